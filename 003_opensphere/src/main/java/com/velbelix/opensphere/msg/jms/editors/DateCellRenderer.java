/*
 * Renders a cell holding a millisecond count as formatted date text, building a new label on each
 * call instead of returning the renderer itself. The date pattern is a class constant computed
 * once by decode at class load, and selected cells take the table's selection colours.
 */
package com.velbelix.opensphere.msg.jms.editors;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class DateCellRenderer extends DefaultTableCellRenderer
{
   private static final long serialVersionUID = 1L;

   @Override
   public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected,
         boolean hasFocus, int row, int column )
   {
      // Precondition: the cell value must be a Number, and its long value is read as milliseconds
      // since the epoch, as Date(long) defines.
      long num = ( (Number)value ).longValue();
      Date date = new Date( num );
      String stringDate = new SimpleDateFormat( dateFormat ).format( date );
      JLabel label = new JLabel( stringDate );
      // The label must be opaque for a background to be painted; unselected cells keep the label's
      // default colours.
      label.setOpaque( true );

      if( isSelected )
      {
         label.setForeground( table.getSelectionForeground() );
         label.setBackground( table.getSelectionBackground() );
      }

      return label;
   }

   // strings are stored XOR-obfuscated
   private static String decode( String encoded )
   {
      char[] chars = encoded.toCharArray();
      // Each character is XORed with the key picked by its index mod 5; for example, index 7 gives
      // 7 % 5 = 2 and key 112.
      for( int i = 0; i < chars.length; i++ )
      {
         int key;
         switch( i % 5 )
         {
            case 0:
               key = 44;
               break;
            case 1:
               key = 46;
               break;
            case 2:
               key = 112;
               break;
            case 3:
               key = 47;
               break;
            default:
               key = 85;
               break;
         }
         chars[i] = (char)( chars[i] ^ key );
      }
      return new String( chars ).intern();
   }

   private static final String dateFormat = decode( "" );
}
