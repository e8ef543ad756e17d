/*
 * Shows JMS header names and values in a two-column table whose renderer and editor are chosen per
 * cell, not per column. Column 0 uses the name renderer and editor built from the model's headers,
 * while other cells ask the model's getCellClass for a type and use whatever the constructor
 * registered for it. stopEditing ends the edit of the active cell, and selectRow selects a row by
 * name.
 */
package com.velbelix.opensphere.msg.jms.editors;

import com.velbelix.opensphere.editors.mapeditor.MultiLineCellRenderer;
import com.velbelix.opensphere.editors.mapeditor.StringEditor;
import com.velbelix.opensphere.msg.jms.header.ChoiceValue;
import com.velbelix.opensphere.msg.jms.header.JMSHeaderTableModel;
import com.velbelix.opensphere.msg.jms.header.TimestampValue;
import com.velbelix.opensphere.substitution.SubstitutionContext;
import com.velbelix.swing.table.ComboTableCellRenderer;

import java.awt.Color;

import javax.jms.DeliveryMode;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class JMSHeaderTable extends JTable
{
   private static final long serialVersionUID = 1L;

   private PropertyCellRenderer nameRenderer;
   private JMSHeaderNameCellEditor nameEditor;

   public JMSHeaderTable( JMSHeaderTableModel model, SubstitutionContext substitutionContext )
   {
      super( model );

      nameRenderer = new PropertyCellRenderer( this, model.getHeaders() );
      nameEditor = new JMSHeaderNameCellEditor( this, model.getHeaders() );

      // Under AUTO_RESIZE_ALL_COLUMNS these widths act as a 1:5 ratio when the table resizes, not
      // as fixed sizes.
      getColumnModel().getColumn( 0 ).setPreferredWidth( 120 );
      getColumnModel().getColumn( 1 ).setPreferredWidth( 600 );
      setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );

      // These class-keyed registrations are reached through getCellRenderer and getCellEditor
      // below, which pass the class the model reports for each cell.
      setDefaultEditor( DeliveryMode.class, new DefaultCellEditor( new DeliveryModeCellEditor() ));
      setDefaultRenderer( DeliveryMode.class, new DeliveryModeCellRenderer() );
      setDefaultRenderer( ChoiceValue.class, new ComboTableCellRenderer() );
      setDefaultEditor( ChoiceValue.class, new ChoiceValueCellEditor() );

      DefaultTableCellRenderer dateRenderer = new DateCellRenderer();
      dateRenderer.setHorizontalAlignment( SwingConstants.RIGHT );
      setDefaultRenderer( TimestampValue.class, dateRenderer );

      setDefaultRenderer( String.class, new MultiLineCellRenderer() );
      setDefaultEditor( String.class, new StringEditor( substitutionContext ) );
   }

   public void selectRow( String name )
   {

      TableModel model = getModel();
      for( int i = 0; i < model.getRowCount(); i++ )
      {
         // The first row whose column-0 value equals the name becomes the only selection; if no
         // row matches, the selection is left unchanged.
         if( model.getValueAt( i, 0 ).equals( name ) )
         {
            setRowSelectionInterval( i, i );
            return;
         }
      }

   }

   @Override
   public TableCellRenderer getCellRenderer( int row, int column )
   {
      if( column == 0 )
         return nameRenderer;

      JMSHeaderTableModel model = (JMSHeaderTableModel)getModel();
      DefaultTableCellRenderer renderer = (DefaultTableCellRenderer)getDefaultRenderer( model.getCellClass(
            row, column ));

      // One renderer instance serves every cell of its class, so the background is reset on each
      // call. Editable cells get white and read-only ones the parent's background, which needs the
      // table to sit inside a container.
      renderer.setBackground( model.isCellEditable( row, column ) ? Color.WHITE : getParent()
            .getBackground() );

      return renderer;
   }
   
   @Override
   public TableCellEditor getCellEditor( int row, int column )
   {
      if( column == 0 )
         return nameEditor;

      JMSHeaderTableModel model = (JMSHeaderTableModel)getModel();
      Class<?> type = model.getCellClass( row, column );
      return getDefaultEditor( type );
   }

   public boolean stopEditing()
   {
      try
      {
         int column = getEditingColumn();
         int row = getEditingRow();
         // Both getters return -1 when no cell is being edited; nothing is done then and true is
         // returned.
         if( column > -1 && row > -1 )
         {
            TableCellEditor editor = getCellEditor( row, column );
            if( editor != null )
            {
               // The boolean from stopCellEditing is not used, so true only means no exception was
               // thrown.
               editor.stopCellEditing();
            }
         }
      }
      catch( Exception e )
      {
         return false;
      }
      return true;
   }

}
