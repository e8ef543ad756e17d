/*
 * Holds one queued chart command: the target series, the event, and an int type that the worker
 * compares with ADD.
 */
package com.velbelix.opensphere.msg.collector.chart;

import com.velbelix.opensphere.msg.collector.MsgEvent;

class PendingEvent
{
    MsgTimeSeries series;
    MsgEvent item;
    int type;

    public PendingEvent( MsgTimeSeries series, MsgEvent item, int type )
    {
        this.series = series;
        this.item = item;
        this.type = type;
    }
}
