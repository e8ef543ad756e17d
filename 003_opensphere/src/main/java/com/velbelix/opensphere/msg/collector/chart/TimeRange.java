/*
 * Pair of millisecond bounds that the chart panel draws as a background band.
 */
package com.velbelix.opensphere.msg.collector.chart;

public class TimeRange
{
    public TimeRange( long start, long end )
    {
        this.start = start;
        this.end = end;
    }

    long start, end;
}
