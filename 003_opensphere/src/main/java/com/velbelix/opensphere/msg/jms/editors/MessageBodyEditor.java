package com.velbelix.opensphere.msg.jms.editors;

import com.velbelix.opensphere.msg.jms.MessageBodyNode;
import com.velbelix.opensphere.msg.ui.AbstractMsgEditorPanel;
import com.velbelix.opensphere.substitution.chooser.SubVarMarkerChooser;
import com.velbelix.opensphere.xml.JXMLPanel;
import com.velbelix.swing.editors.hexeditor.JHexEditorPane;

import java.awt.BorderLayout;
import java.io.UnsupportedEncodingException;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel with hex and XML/text editors for a message body
 */
public class MessageBodyEditor extends AbstractMsgEditorPanel implements ChangeListener
{
   private static final long serialVersionUID = 1L;

   private MessageBodyNode body;
   private JHexEditorPane hexEditor;

   private JTabbedPane tabs = new JTabbedPane( JTabbedPane.BOTTOM );

   /**
    * Constructor
    * 
    * @param body message body node
    */
   public MessageBodyEditor( MessageBodyNode body )
   {
      super();
      this.body = body;

      xmlPanel = new JXMLPanel( false, false );
      hexEditor = new JHexEditorPane( this.body.getBytes(), true );

      if( !body.getMessage().isReadOnly() )
         SubVarMarkerChooser.installOnXmlWithDefinition( xmlPanel.getContainer(), this );

      tabs.addTab( labels[2], hexEditor );
      tabs.addTab( labels[1], xmlPanel );

      setLayout( new BorderLayout() );
      add( tabs, labels[0] );
      tabs.addChangeListener( this );
      loadContent();
   }

   /**
    * {@inheritDoc} based on selected subpanel return specialized toolbar
    */
   @Override
   public JComponent[] getToolComponents()
   {
      if( tabs.getSelectedIndex() == 0 )
      {
         return new JComponent[] {hexEditor};
      }
      return new JComponent[] { xmlPanel.getContainer().getUIAccessibility().getEditor() };
   }

   /** {@inheritDoc} */
   @Override
   public void stateChanged( ChangeEvent changeEvent )
   {
      if( tabs.getSelectedComponent() != xmlPanel )
      {
         try
         {
            hexEditor.setData( xmlPanel.getXmlText().getBytes( hexEditor.getCharsetName() ) );
         }
         catch( UnsupportedEncodingException e )
         {
            JOptionPane.showMessageDialog( this, labels[8] + hexEditor.getCharsetName()
                  + labels[7] + labels[11], labels[10], JOptionPane.WARNING_MESSAGE );
            hexEditor.setData( xmlPanel.getXmlText().getBytes() );
         }
      }
      else
      {
         try
         {
            xmlPanel.setXmlText( new String( hexEditor.getData(), hexEditor.getCharsetName() ) );
         }
         catch( UnsupportedEncodingException e )
         {
            JOptionPane.showMessageDialog( this, labels[12] + hexEditor.getCharsetName()
                  + labels[9] + labels[13], labels[14], JOptionPane.WARNING_MESSAGE );
            xmlPanel.setXmlText( new String( hexEditor.getData() ) );
         }
      }
   }
   /** {@inheritDoc} */
   @Override
   public String getTitle()
   {
      return "";
   }
   /** {@inheritDoc} */
   @Override
   public void setTitle( String title )
   {
      // do nothing
   }

   /**
    * load message body data into both the hex editor and the XML panel, switch to the XML tab when comparison or
    * extraction is shown
    */
   public void loadContent()
   {
      // load data from message
      hexEditor.setData( body.getBytes() );
      try
      {
         xmlPanel.setXmlText( new String( body.getBytes(), hexEditor.getCharsetName() ) );
      }
      catch( UnsupportedEncodingException e )
      {
         JOptionPane.showMessageDialog( this, labels[16] + hexEditor.getCharsetName()
               + labels[17], labels[15], JOptionPane.WARNING_MESSAGE );
         xmlPanel.setXmlText( new String( hexEditor.getData() ) );
      }
      applyMessageState( body );
      loadMessage( body );

      if( xmlPanel.isComparisonShown() || xmlPanel.isExtractionShown() )
      {
         // switch to XML / default tab
         tabs.setSelectedIndex( 1 );
      }
   }

   /**
    * {@inheritDoc} stores the content of the active tab (XML __or__ hex) into the message body
    */
   @Override
   public boolean isReady()
   {
      // read data from editor panel and save into message
      if( tabs.getSelectedComponent() == xmlPanel )
      {
         try
         {
            body.setBytes( xmlPanel.getXmlText().getBytes( hexEditor.getCharsetName() ) );
         }
         catch( UnsupportedEncodingException e )
         {
            JOptionPane.showMessageDialog( this, labels[3] + hexEditor.getCharsetName()
                  + labels[6] + labels[4], labels[5], JOptionPane.WARNING_MESSAGE );
            body.setBytes( xmlPanel.getXmlText().getBytes() );
         }
      }
      else
      {
         body.setBytes( hexEditor.getData() );
      }
      storeMessage( body );
      return true;
   }

   /**
    * Set active tab to XML/text or hex tab
    * 
    * @param xmlTab <code>true</code> if XML/text tab should be activated, <code>false</code> if hex tab should be activated
    */
   public void selectTab( boolean xmlTab )
   {
      if( tabs != null )
         tabs.setSelectedIndex( xmlTab ? 1 : 0 );
   }

   // strings are stored XOR-obfuscated
   private static String decode( String encoded )
   {
      char[] chars = encoded.toCharArray();
      for( int i = 0; i < chars.length; i++ )
      {
         int key;
         switch( i % 5 )
         {
            case 0:
               key = 81;
               break;
            case 1:
               key = 75;
               break;
            case 2:
               key = 108;
               break;
            case 3:
               key = 21;
               break;
            default:
               key = 113;
               break;
         }
         chars[i] = (char)( chars[i] ^ key );
      }
      return new String( chars ).intern();
   }

   private static final String[] labels = {
         decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" ),
         decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" ),
         decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" ) };

}
