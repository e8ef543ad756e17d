/*
 * Shows message summaries as time series on a JFreeChart plot with a dark background, a hidden
 * range axis and a white domain crosshair. Each added summary becomes a MsgTimeSeries in one
 * shared TimeSeriesCollection, numbered from 1 in the order added. Removing a series renumbers the
 * rest so the numbers stay contiguous. One lock object is handed to the chart and to every series,
 * clicking a plotted point asks its series to discard that item, and optional time ranges are
 * drawn as pale red background bands.
 */
package com.velbelix.opensphere.msg.collector.chart;

import com.velbelix.opensphere.msg.collector.MsgSummary;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.io.InvalidObjectException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartTheme;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.urls.StandardXYURLGenerator;
import org.jfree.chart.urls.XYURLGenerator;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.Layer;
import org.jfree.ui.LengthAdjustmentType;

public class JMsgChartPanel
    extends JPanel
{
    private static Logger logger = Logger.getLogger( JMsgChartPanel.class.getName() );
    private JFreeChart chart;
    private XYPlot plot;
    private TimeSeriesCollection seriesCollection = new TimeSeriesCollection();
    /**
     * This object is passed to MsgChart and to every MsgTimeSeries, which synchronise on it around
     * data changes.
     */
    private Object lock = new Object();

    private static final String[] labels = new String[]
        { decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" ) };

    public JMsgChartPanel( List<TimeRange> markers )
    {
        super( new BorderLayout() );

        // Margins of 0.5% at each end keep the edge points off the plot border.
        DateAxis x1 = new DateAxis();
        x1.setLowerMargin( 0.005 );
        x1.setUpperMargin( 0.005 );

        // Margins of 12% above and below leave room around the lines, and the range need not
        // include zero.
        NumberAxis y1 = new NumberAxis();
        y1.setAutoRangeIncludesZero( false );
        y1.setUpperMargin( 0.12 );
        y1.setLowerMargin( 0.12 );

        // The renderer is null at first and is set further down once it is configured.
        plot = new XYPlot( seriesCollection, x1, y1, null );

        chart = new MsgChart( plot, lock );

        ChartTheme theme = new StandardChartTheme( labels[1] );
        theme.apply( chart );

        XYToolTipGenerator toolTipGenerator = StandardXYToolTipGenerator.getTimeSeriesInstance();
        XYURLGenerator urlGenerator = new StandardXYURLGenerator();

        // The constructor turns shapes off, but the base-shape calls below turn filled shapes back
        // on, so each point is drawn with a marker.
        XYLineAndShapeRenderer renderer1 = new XYLineAndShapeRenderer( true, false );

        renderer1.setBaseToolTipGenerator( toolTipGenerator );
        renderer1.setURLGenerator( urlGenerator );
        renderer1.setBaseShapesVisible( true );
        renderer1.setBaseShapesFilled( true );
        renderer1.setSeriesStroke( 0, new BasicStroke( 2.0f ) );
        renderer1.setSeriesStroke( 1, new BasicStroke( 2.0f ) );

        // This replaces the time-series tool-tip generator set above, so each tool tip is the data
        // item's own toString.
        renderer1.setBaseToolTipGenerator( new MsgToolTipGenerator() );

        plot.setRenderer( renderer1 );
        plot.getRangeAxis().setVisible( false );
        plot.setDomainCrosshairVisible( true );
        plot.setDomainCrosshairPaint( Color.white );
        plot.setRangeCrosshairVisible( false );

        plot.setBackgroundPaint( Color.darkGray );
        plot.setRangeGridlinesVisible( false );
        plot.setDomainGridlinesVisible( false );

        if ( markers != null )
        {
            for ( TimeRange marker : markers )
            {
                addIntervalMarker( marker.start, marker.end );
            }
        }

        LegendTitle legend = chart.getLegend();

        legend.setBackgroundPaint( Color.darkGray );
        legend.setItemPaint( Color.white );

        // Minimum draw sizes of 0 and maximums of 10000 let the chart render at the panel's real
        // size rather than scaled; all six option flags are on.
        ChartPanel panel = new ChartPanel( chart, 0, 0, 0, 0, 10000, 10000, true, true, true, true, true, true );
        panel.setMouseZoomable( true );
        panel.addChartMouseListener( new ChartMouseListener()
        {
            public void chartMouseClicked( ChartMouseEvent chartmouseevent )
            {
                if ( chartmouseevent.getEntity() instanceof XYItemEntity )
                {
                    // The entity's series and item indexes map straight into seriesCollection,
                    // because that collection is the plot's dataset.
                    XYItemEntity entity = (XYItemEntity) chartmouseevent.getEntity();

                    MsgTimeSeries series =
                        (MsgTimeSeries) seriesCollection.getSeries( entity.getSeriesIndex() );
                    // The clicked point's event goes back to its summary through discardItemAt.
                    series.discardItemAt( entity.getItem() );
                }
            }

            public void chartMouseMoved( ChartMouseEvent chartmouseevent )
            {
                if ( chartmouseevent.getEntity() instanceof XYItemEntity )
                    setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
                else
                    setCursor( Cursor.getDefaultCursor() );
            }
        } );
        // The chart panel is added with a string layout constraint taken from labels.
        add( panel, labels[2] );
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode( String encoded )
    {
        char[] chars = encoded.toCharArray();
        for ( int i = 0; i < chars.length; i++ )
        {
            int key;
            switch ( i % 5 )
            {
            case 0:
                key = 66;
                break;
            case 1:
                key = 16;
                break;
            case 2:
                key = 118;
                break;
            case 3:
                key = 92;
                break;
            default:
                key = 41;
                break;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }

    public void addSeries( MsgSummary summary )
    {
        // The index is the current count plus 1, so the first series gets 1; the summary then
        // keeps a reference to its series.
        MsgTimeSeries series = new MsgTimeSeries( summary, seriesCollection.getSeriesCount() + 1, lock );
        seriesCollection.addSeries( series );
        summary.setTimeSeries( series );
    }

    /**
     * Matches by summary title. A match is a clash unless it belongs to excluded, so a summary can
     * keep its own name when renamed. With a null excluded, any match is a clash. For example,
     * name A with excluded set to A's own summary returns false unless another series is also
     * titled A.
     */
    public boolean isNameTaken( String name, MsgSummary excluded )
    {
        List series = seriesCollection.getSeries();
        for ( int i = 0; series != null && i < series.size(); ++i )
        {
            MsgTimeSeries candidate = (MsgTimeSeries) series.get( i );
            if ( candidate.getSummaryName().equals( name ) )
            {
                if ( excluded == null || candidate.getSummary() != excluded )
                    return true;
            }
        }

        return false;
    }

    public void removeSeries( MsgTimeSeries series )
    {
        seriesCollection.removeSeries( series );
        // After a removal, indexes are reset to 1..n in collection order; removing the second of
        // three changes the third's index from 3 to 2.
        for ( int i = 0; i < seriesCollection.getSeriesCount(); ++i )
        {
            ( (MsgTimeSeries) seriesCollection.getSeries( i ) ).setIndex( i + 1 );
        }

        try
        {
            // A validation failure is logged as a warning and not rethrown.
            seriesCollection.validateObject();
        }
        catch ( InvalidObjectException e )
        {
            logger.log( Level.WARNING, labels[3], e );
        }

        logger.info( labels[4] + seriesCollection.getSeriesCount() );
    }

    public void clearSeries()
    {
        seriesCollection.removeAllSeries();

        try
        {
            seriesCollection.validateObject();
        }
        catch ( InvalidObjectException e )
        {
            logger.log( Level.WARNING, labels[0], e );
        }
    }

    public boolean hasSeries()
    {
        return seriesCollection.getSeriesCount() > 0;
    }

    /**
     * Start and end are millisecond times on the date axis, passed to IntervalMarker unchanged and
     * drawn behind the data.
     */
    public void addIntervalMarker( long start, long end )
    {
        Marker marker = new IntervalMarker( start, end );
        marker.setLabelOffsetType( LengthAdjustmentType.EXPAND );
        marker.setPaint( new Color( 255, 160, 160 ) );
        plot.addDomainMarker( marker, Layer.BACKGROUND );
    }

    /**
     * Finds the series and item by index in the panel's own collection rather than in the dataset
     * argument; each item must be a MsgDataItem.
     */
    class MsgToolTipGenerator
        extends StandardXYToolTipGenerator
    {
        public String generateToolTip( XYDataset dataset, int seriesIndex, int item )
        {
            MsgTimeSeries series = (MsgTimeSeries) seriesCollection.getSeries( seriesIndex );
            MsgDataItem dataItem = (MsgDataItem) series.getDataItem( item );
            return dataItem.toString();
        }
    }
}
