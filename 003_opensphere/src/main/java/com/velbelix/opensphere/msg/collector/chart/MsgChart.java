package com.velbelix.opensphere.msg.collector.chart;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;

/**
 * The chart of the message detector: draws while holding the lock its series are changed under.
 */
public class MsgChart extends JFreeChart {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient: after deserialization the lock is null and draw would fail.
	 */
	private final transient Object lock;

	public MsgChart(XYPlot plot, Object lock) {
		super(plot);
		this.lock = lock;
	}

	@Override
	public void draw(Graphics2D g2, Rectangle2D chartArea, Point2D anchor, ChartRenderingInfo info) {
		// Drawing holds the lock the series are changed under, so it never sees a series
		// half-updated.
		synchronized (lock) {
			super.draw(g2, chartArea, anchor, info);
		}
	}
}
