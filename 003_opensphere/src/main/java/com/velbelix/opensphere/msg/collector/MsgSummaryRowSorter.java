/*
 * Sorts the summary table. Column 0 compares its string values in natural order, and every other
 * column compares MsgSummary values by sequence number, so those columns must hold MsgSummary
 * objects.
 */
package com.velbelix.opensphere.msg.collector;

import java.util.Comparator;

import javax.swing.table.TableRowSorter;

public class MsgSummaryRowSorter
    extends TableRowSorter<JMsgDetector.MsgSummaryTableModel>
{
    private static final Comparator<String> stringComparator = Comparator.comparing( String::toString );
    private static final Comparator<MsgSummary> summaryComparator =
        Comparator.comparing( MsgSummary::getSequenceNumber );

    public MsgSummaryRowSorter( JMsgDetector.MsgSummaryTableModel model )
    {
        super( model );
    }

    @Override
    public Comparator<?> getComparator( int column )
    {
        return column == 0 ? stringComparator : summaryComparator;
    }
}
