/*
 * Edits a folder node's items in a JMapEditorPane with its second column hidden. Items are loaded
 * from the source on construction and by refresh. isReady ends any open edit, passes the editor
 * rows to the folder's rebuildChildren and always reports ready. buildLayout creates the editor,
 * so the constructor must call it before initialize.
 */
package com.velbelix.opensphere.msg.jms.editors;

import com.velbelix.opensphere.editors.mapeditor.JMapEditorPane;
import com.velbelix.opensphere.msg.jms.JmsFolderNode;
import com.velbelix.opensphere.msg.jms.MapMessageNode;
import com.velbelix.opensphere.msg.ui.AbstractMsgEditorPanel;

import java.awt.BorderLayout;

import javax.swing.JComponent;

/**
 * Panel editing the items of a folder node in a map editor
 *
 */
public class MapPropertyEditorPanel extends AbstractMsgEditorPanel
{
   private static final long serialVersionUID = 1L;
   private JMapEditorPane mapEditor;
   private JmsFolderNode source;

   public MapPropertyEditorPanel( JmsFolderNode source )
   {
      super();

      this.source = source;

      buildLayout();
      mapEditor.initialize();
   }

   protected void buildLayout()
   {
      setLayout( new BorderLayout() );
      // The last argument is this panel only when the message is not read-only; otherwise it is
      // null.
      mapEditor = new JMapEditorPane( source.getItems(), true, MapMessageNode.editorNames,
            MapMessageNode.allEditorNames, source.getMessage().isReadOnly() ? null : this );
      mapEditor.hideSecondColumn();
      add( mapEditor, constraint );
   }

   public void refresh() {
      mapEditor.setRows(source.getItems());
   }

   @Override
   public JComponent[] getToolComponents() {
      return null;
   }

   @Override
   public String getTitle()
   {
      return "";
   }

   @Override
   public void setTitle( String title )
   {
      // do nothing
   }

   @Override
   public boolean isReady()
   {
      mapEditor.stopEditing();
      // stopEditing runs first so that an edit still open in a cell is ended before getRows is
      // read; the rows then go to rebuildChildren on the folder node.
      source.rebuildChildren( mapEditor.getRows() );
      return true;
   }

   public JMapEditorPane getMapEditor() {
      return mapEditor;
   }

   // strings are stored XOR-obfuscated
   private static String decode( String encoded )
   {
      char[] chars = encoded.toCharArray();
      // Each character is XORed with the key for its index mod 5; index 3 and index 8 both use
      // 106.
      for( int i = 0; i < chars.length; i++ )
      {
         int key;
         switch( i % 5 )
         {
            case 0:
               key = 82;
               break;
            case 1:
               key = 33;
               break;
            case 2:
               key = 62;
               break;
            case 3:
               key = 106;
               break;
            default:
               key = 1;
               break;
         }
         chars[i] = (char)( chars[i] ^ key );
      }
      return new String( chars ).intern();
   }

   /**
    * Computed once at class load and used as the BorderLayout constraint for the editor in
    * buildLayout.
    */
   private static final String constraint = decode( "" );
}
