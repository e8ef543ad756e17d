package com.velbelix.opensphere.msg.ws.wsdl;

import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.swing.JOptionDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FileUtils;

/**
 * The WSDL library: the WSDL files of the folder "wsdl" of the configuration directory,
 * from which web-service messages are built. The user picks one with {@link #selectEntry()},
 * adding WSDL files to the folder or removing them there.
 */
public class WsdlRegistry
{
	private static WsdlRegistry instance;

	private final File root;
	private WsdlListModel builders;

	/**
	 * Created on first call, for the folder "wsdl" under the configuration directory.
	 */
	public static synchronized WsdlRegistry getInstance()
	{
		if( instance == null )
		{
			instance = new WsdlRegistry( new File( RuntimeEnv.getInstance().getConfigDir(), "wsdl" ) );
		}
		return instance;
	}

	WsdlRegistry( File root )
	{
		this.root = root;
	}

	/** @return the WSDLs of the library, read on first use */
	public synchronized WsdlListModel getBuilders()
	{
		// The folder is created before the list model reads it.
		if( builders == null )
		{
			root.mkdirs();
			builders = new WsdlListModel( root );
		}
		return builders;
	}

	/**
	 * Lets the user choose a WSDL of the library, adding files to it or removing them.
	 * @return the WSDL chosen, or null if cancelled
	 */
	public WsdlEntry selectEntry()
	{
		final WsdlListModel model = getBuilders();
		final JList<WsdlEntry> list = new JList<WsdlEntry>( model );
		list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		// Preselecting the first entry lets OK return it without a click.
		if( model.getSize() > 0 )
			list.setSelectedIndex( 0 );

		JButton add = new JButton( "Add WSDL..." );
		add.addActionListener( e -> {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileFilter( new FileNameExtensionFilter( "WSDL", "wsdl", "xml" ) );
			if( chooser.showOpenDialog( list ) != JFileChooser.APPROVE_OPTION )
				return;
			File source = chooser.getSelectedFile();
			try
			{
				// Checked before copying, so a file already in the library is never overwritten by
				// one of the same name.
				if( model.containsName( source.getName() ) )
					throw new IllegalArgumentException( "The library already holds a WSDL named " + source.getName() );
				File copy = new File( root, source.getName() );
				FileUtils.copyFile( source, copy );
				model.addFile( copy );
				list.setSelectedIndex( model.getSize() - 1 );
			}
			catch( Exception ex )
			{
				// The error is shown and the library dialog stays open.
				JOptionDialog.showException( "Add WSDL", ex );
			}
		} );
		JButton remove = new JButton( "Remove" );
		remove.addActionListener( e -> {
			int index = list.getSelectedIndex();
			// Nothing selected: nothing to remove.
			if( index < 0 )
				return;
			try
			{
				model.removeAt( index );
			}
			catch( Exception ex )
			{
				JOptionDialog.showException( "Remove WSDL", ex );
			}
		} );

		JPanel buttons = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		buttons.add( add );
		buttons.add( remove );
		JPanel panel = new JPanel( new BorderLayout() );
		JScrollPane scroll = new JScrollPane( list );
		scroll.setPreferredSize( new Dimension( 350, 200 ) );
		panel.add( scroll, BorderLayout.CENTER );
		panel.add( buttons, BorderLayout.SOUTH );

		int answer = JOptionPane.showConfirmDialog( null, panel, "WSDL library", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE );
		// OK with an empty library or no selection returns null as well.
		if( answer != JOptionPane.OK_OPTION )
			return null;
		return list.getSelectedValue();
	}
}
