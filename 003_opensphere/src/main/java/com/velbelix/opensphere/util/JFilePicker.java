/*
 * Lays out a label, a 30-column text field and a browse button in a centered flow panel. Clicking
 * the button opens the single JFileChooser in open or save mode and writes the chosen file's
 * absolute path into the field, which getPath returns. Filters added through addFilter, and any
 * settings made through getChooser, apply to that same chooser.
 */
package com.velbelix.opensphere.util;

import com.velbelix.opensphere.Globals;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JFilePicker extends JPanel
{
    private String description;
    private String buttonText;
    private JLabel label;
    private JTextField pathField;
    private JButton browseButton;
    private JFileChooser chooser;
    
    /**
     * Starts at 0, which matches neither OPEN nor SAVE, so the browse button does nothing until
     * setMode is called with one of them.
     */
    private int mode;
    public final static int OPEN = 1;
    public final static int SAVE = 2;

    public JFilePicker( String description, String buttonText )
    {
        super();
        int flag = Base64Strings.counter;
        this.description = description;
        this.buttonText = buttonText;
        chooser = new JFileChooser();
        setLayout( new FlowLayout( FlowLayout.CENTER, 5, 5 ) );
        label = new JLabel( description );
        pathField = new JTextField( 30 );
        browseButton = new JButton( buttonText );
        browseButton.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent evt )
            {
                onBrowse( evt );
            }
        } );
        add( label );
        add( pathField );
        add( browseButton );
        if( flag != 0 )
            Globals.nodeCount++;
    }
    private void onBrowse( ActionEvent evt )
    {
        // Cancelling or closing the dialog returns early, which leaves the field text as it was.
        if( mode == OPEN )
        {
            int option = chooser.showOpenDialog( this );
            if( option != JFileChooser.APPROVE_OPTION )
                return;
            pathField.setText( chooser.getSelectedFile().getAbsolutePath() );
        }
        if( mode == SAVE )
        {
            int option = chooser.showSaveDialog( this );
            if( option != JFileChooser.APPROVE_OPTION )
                return;
            pathField.setText( chooser.getSelectedFile().getAbsolutePath() );
        }
    }
    /**
     * A file passes the filter if it is a directory or its lower-cased name ends with extension,
     * so an extension with upper-case letters never matches a file.
     */
    public void addFilter( String extension, String description )
    {
        ExtensionFileFilter filter = new ExtensionFileFilter( extension, description );
        chooser.addChoosableFileFilter( filter );
    }
    public void setMode( int mode )
    {
        this.mode = mode;
    }
    public String getPath()
    {
        return pathField.getText();
    }
    public JFileChooser getChooser()
    {
        return chooser;
    }
}
