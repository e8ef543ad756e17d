/*
 * Unchecked exception that carries only a message text.
 */
package com.velbelix.opensphere.msg.collector.chart;

public class ChartException
    extends RuntimeException
{
    public ChartException( String message )
    {
        super( message );
    }
}
