package com.velbelix.opensphere.msg.collector.chart;

import com.velbelix.opensphere.msg.collector.MsgEvent;

import java.util.ArrayList;
import java.util.List;

import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeriesDataItem;

/**
 * A point of a summary's time series: the message events of one millisecond, drawn at the series' index.
 */
public class MsgDataItem extends TimeSeriesDataItem {

	private static final long serialVersionUID = 1L;

	private final List<MsgEvent> events = new ArrayList<MsgEvent>();

	public MsgDataItem(MsgEvent event, int index) {
		// The point sits at the event's millisecond; its y value is the series index.
		super(new Millisecond(event.timestamp), index);
		events.add(event);
	}

	public synchronized void addEvent(MsgEvent event) {
		events.add(event);
	}

	/** Removes the event; returns the number of events left. */
	public synchronized int removeEvent(MsgEvent event) {
		events.remove(event);
		// Only one equal occurrence is removed; an event not held leaves the count unchanged.
		return events.size();
	}

	public void setValue(int index) {
		// Boxed, because the item's value is a Number.
		setValue(Integer.valueOf(index));
	}

	/** The series hands out copies of its items; the point itself is returned so that setValue moves it. */
	@Override
	public Object clone() {
		return this;
	}

	/** The first event of the point, or null. */
	public synchronized MsgEvent getEvent() {
		// Empty only after removeEvent took the last event; the constructor always adds one.
		return events.isEmpty() ? null : events.get(0);
	}

	@Override
	public synchronized String toString() {
		MsgEvent e = getEvent();
		if (e == null) {
			return "";
		}
		// For example "3 messages, first: " followed by the type and the detail in brackets.
		return (events.size() > 1 ? events.size() + " messages, first: " : "") + e.type
				+ (e.detail == null ? "" : " (" + e.detail + ")");
	}
}
