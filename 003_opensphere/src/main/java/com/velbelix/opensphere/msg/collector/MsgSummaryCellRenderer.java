/*
 * Renders MsgSummary rows in a table. Column 1 shows a right-aligned sequence number, column 2 a
 * progress bar of entry count against maximum size, and any other column a label of the string
 * value. A new component is built on every call, so no state carries between cells, and selection
 * only switches the background between light gray and white.
 */
package com.velbelix.opensphere.msg.collector;

import java.awt.Color;
import java.awt.Component;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class MsgSummaryCellRenderer
    extends DefaultTableCellRenderer
{
    private static Logger logger = Logger.getLogger( MsgSummaryCellRenderer.class.getName() );

    public MsgSummaryCellRenderer()
    {
        setOpaque( true );
    }

    @Override
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column )
    {
        JComponent cell;

        // Values in columns 1 and 2 must be MsgSummary and all others String, or the casts throw.
        if ( column == 1 )
        {
            cell = new JLabel( "" + ( (MsgSummary) value ).getSequenceNumber() );
            ( (JLabel) cell ).setHorizontalAlignment( javax.swing.SwingConstants.RIGHT );
        }
        else if ( column == 2 )
        {
            long countLong = ( (MsgSummary) value ).getEntryCount();
            int maxLong = ( (MsgSummary) value ).getMaxSize();

            cell = new JProgressBar( 0, maxLong );
            ( (JProgressBar) cell ).setBorder( null );
            ( (JProgressBar) cell ).setStringPainted( true );
            ( (JProgressBar) cell ).setBorderPainted( false );
            ( (JProgressBar) cell ).setString( countLong + "/" + maxLong );
            int count = 0;
            // The count is clamped so the bar never passes its maximum, while the text still shows
            // the true count, such as 120/100.
            count = (int) ( countLong > maxLong ? maxLong : countLong );
            ( (JProgressBar) cell ).setValue( count );
            // The colour moves from yellow toward red as the bar fills. Empty gives a remainder of
            // 1.0, so red 255 and green 220; half gives red 227 and green 110; full gives red 200
            // and green 0.
            double percentComplete = 1 - ( (JProgressBar) cell ).getPercentComplete();
            int red = 200 + (int) ( percentComplete * 55.0 );
            int green = (int) ( percentComplete * 220.0 );
            cell.setForeground( new Color( red, green, 0 ) );
        }
        else
        {
            cell = new JLabel( (String) value );
        }

        cell.setOpaque( true );

        if ( isSelected )
            cell.setBackground( Color.lightGray );
        else
            cell.setBackground( Color.white );

        return cell;
    }
}
