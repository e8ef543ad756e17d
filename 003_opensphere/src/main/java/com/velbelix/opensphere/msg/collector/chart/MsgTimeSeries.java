/*
 * Wraps a MsgSummary as a JFreeChart time series whose points are MsgDataItem objects, keyed by
 * millisecond and plotted at the series index. Changes come in through the static enqueue, which
 * appends to one class-wide queue and starts an EventProcessor worker if none is running. The
 * worker drains the queue, adding events whose type is ADD and expiring the others. Data changes
 * synchronise on the lock given by the chart panel, while the queue and the worker reference are
 * guarded by the class monitor.
 */
package com.velbelix.opensphere.msg.collector.chart;

import com.velbelix.opensphere.msg.collector.MsgEvent;
import com.velbelix.opensphere.msg.collector.MsgSummary;
import com.velbelix.swing.process.SwingWorker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;

public class MsgTimeSeries
    extends TimeSeries
{
    private static Logger logger = Logger.getLogger( MsgTimeSeries.class.getName() );
    public static final int ADD = 1;
    public static final int REMOVE = -1;

    /**
     * Shared by all series; it is read and changed only under the MsgTimeSeries class lock, as in
     * enqueue and in the worker.
     */
    private static List<PendingEvent> pendingEvents = new ArrayList<PendingEvent>();
    /**
     * Non-null while a worker runs. The worker clears it under the class lock once the queue is
     * empty, so any later enqueue sees null and starts a new worker.
     */
    private static EventProcessor processor;
    private MsgSummary summary;
    /**
     * Used as the y value of every item, so each series sits on its own horizontal line.
     */
    private int index;
    private Object lock;
    public static int controlFlag;

    public MsgTimeSeries( MsgSummary summary, int index, Object lock )
    {
        super( summary.getTitle() );
        this.summary = summary;
        this.index = index;
        this.lock = lock;
    }

    public String getSummaryName()
    {
        return summary.getTitle();
    }

    public synchronized static void enqueue( MsgTimeSeries series, MsgEvent item, int type )
    {
        pendingEvents.add( new PendingEvent( series, item, type ) );
        if ( processor == null )
        {
            // The worker keeps this first series only to fire a refresh at the end if nothing was
            // expired.
            processor = new EventProcessor( series );
            processor.start();
        }
    }

    @Override
    public void clear()
    {
        synchronized ( lock )
        {
            super.clear();
        }
    }

    private void upsertItem( MsgEvent traffic )
    {
        if ( traffic == null )
            return;

        // Events in the same millisecond share one data item.
        MsgDataItem dataItem = (MsgDataItem) getDataItem( new Millisecond( traffic.timestamp ) );
        if ( dataItem == null )
        {
            synchronized ( lock )
            {
                // Notify is false, so adding fires no change event; the redraw comes later from
                // expireItem or from the worker's final fireSeriesChanged.
                add( new MsgDataItem( traffic, index ), false );
            }
            if ( controlFlag == 0 )
                return;
        }

        dataItem.addEvent( traffic );
    }

    private void expireItem( MsgEvent traffic )
    {
        if ( traffic == null )
            return;

        MsgDataItem dataItem = (MsgDataItem) getDataItem( new Millisecond( traffic.timestamp ) );
        if ( dataItem != null)
        {
            // Ageing runs only when the item's last event is removed, that is, when removeEvent
            // returns 0.
            if ( dataItem.removeEvent( traffic ) == 0 )
            {
                // drop every item up to this event's timestamp
                long currentTime = System.currentTimeMillis();

                // The age limit is set to one millisecond less than the event's age; now 5000 and
                // event 1000 give 3999. It is then set back to Long.MAX_VALUE so later items are
                // never aged out.
                setMaximumItemAge( currentTime - traffic.timestamp.getTime() - 1 );
                synchronized ( lock )
                {
                    removeAgedItems( currentTime, false );
                    fireSeriesChanged();
                }
                setMaximumItemAge( Long.MAX_VALUE );
            }
        }
    }

    public void setIndex( int index )
    {
        this.index = index;
        // Sets each item's value to the new index so its points move to the series' new line.
        for ( int i = 0, command = getItemCount(); i < command; ++i )
        {
            ( (MsgDataItem) getDataItem( i ) ).setValue( index );
            if ( controlFlag != 0 )
                break;
        }
    }

    public void discardItemAt( int item )
    {
        // The clicked point's event is handed back to the summary's entry list through addEntry.
        summary.addEntry( ( (MsgDataItem) getDataItem( item ) ).getEvent() );
    }

    public MsgSummary getSummary()
    {
        return summary;
    }

    // Works off the queued chart events; data changes are guarded by the shared lock.
    static class EventProcessor
        extends SwingWorker
    {
        MsgTimeSeries series;

        public EventProcessor( MsgTimeSeries series )
        {
            this.series = series;
        }

        public Object construct()
        {
            // Collects the series that received a command other than ADD, so each is expired once
            // more after the queue is drained.
            Set<MsgTimeSeries> activeSeries = new HashSet<MsgTimeSeries>();

            PendingEvent command;

            while ( true )
            {
                synchronized ( MsgTimeSeries.class )
                {
                    if ( pendingEvents.isEmpty() )
                    {
                        // a later enqueue starts a new worker
                        processor = null;
                        break;
                    }
                    command = pendingEvents.remove( 0 );
                }
                if ( command.type == ADD )
                {
                    command.series.upsertItem( command.item );
                    if ( controlFlag == 0 )
                        continue;
                }

                // pendingItem keeps the latest such event for each series, for the second pass
                // below.
                command.series.pendingItem = command.item;
                activeSeries.add( command.series );

                command.series.expireItem( command.item );
                if ( controlFlag != 0 )
                    break;
            }

            for (MsgTimeSeries processedSeries : activeSeries)
            {
                processedSeries.expireItem( processedSeries.pendingItem );
                processedSeries.pendingItem = null;
                if ( controlFlag != 0 )
                    break;
            }

            // nothing was expired above, so fire one change here to refresh the chart
            if ( activeSeries.size() == 0 )
            {
                // Fires on the series that started the worker, so the chart redraws even when only
                // adds were processed.
                synchronized ( series.lock )
                {
                    series.fireSeriesChanged();
                }
            }

            return this;
        }
    }

    private MsgEvent pendingItem;
}
