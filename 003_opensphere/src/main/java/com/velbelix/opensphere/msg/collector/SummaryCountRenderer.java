/*
 * Colours count cells. From column 10 onward, any positive Long value gets a red background; null
 * values and selected cells get light gray; all others are white. The red check comes first, so a
 * positive count stays red even when its row is selected.
 */
package com.velbelix.opensphere.msg.collector;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class SummaryCountRenderer
    extends DefaultTableCellRenderer
{
    @Override
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column )
    {
        Component cell = super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
        // Values in these columns must be Long; any other non-null type throws at this cast.
        if ( column >= 10 && value != null && ( (Long) value ) > 0 )
        {
            cell.setBackground( new Color( 255, 90, 90 ) );
        }
        else if ( value == null || isSelected )
        {
            cell.setBackground( Color.lightGray );
        }
        else
        {
            cell.setBackground( Color.white );
        }

        return cell;
    }
}
