/*
 * Tests a Rendezvous message summary: its sequence count as messages are added and removed, its
 * subject filter in plain, inverted and regular-expression form, and the chart series attached to
 * it. The chart tests poll for up to five seconds, because the series may not show a change at
 * once.
 */
package com.velbelix.opensphere.msg.collector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tibco.tibrv.TibrvMsg;
import com.velbelix.opensphere.msg.MsgFilter;
import com.velbelix.opensphere.msg.collector.chart.MsgDataItem;
import com.velbelix.opensphere.msg.collector.chart.MsgTimeSeries;
import com.velbelix.opensphere.msg.rv.RvMsgFactory;

import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The RV message detector: summaries per subject filter with their counts, and the filter rules.
 */
class RvDetectorTest {

	/**
	 * The message has a send subject and one "text" field; the filter tests match on this content.
	 */
	static TibrvMsg msg(String subject, String text) throws Exception {
		TibrvMsg m = new TibrvMsg();
		m.setSendSubject(subject);
		m.add("text", text);
		return m;
	}

	@Test
	void summaryCountsTheMessagesItHolds() throws Exception {
		// Summary of at most 10 messages with an empty filter pattern; both messages that are
		// added are counted.
		MsgSummary summary = new RvMessageSummary(new RvMsgFactory(), 10, new MsgFilter("s", "", false, false), null);
		summary.addMessage(msg("a.x", "1"), "a.x", null);
		summary.addMessage(msg("a.y", "2"), "a.y", null);
		// The sequence number follows the count held: 2 after two adds, 1 after removeLast.
		assertEquals(2, summary.getSequenceNumber());
		summary.removeLast();
		assertEquals(1, summary.getSequenceNumber());
	}

	@Test
	void filterKeepsOnlyMatchingMessages() throws Exception {
		RvMsgFactory factory = new RvMsgFactory();
		RvMessageSummary plain = new RvMessageSummary(factory, 10, new MsgFilter("p", "EUR", false, false), null);
		RvMessageSummary inverted = new RvMessageSummary(factory, 10, new MsgFilter("i", "EUR", true, false), null);
		RvMessageSummary regex = new RvMessageSummary(factory, 10, new MsgFilter("r", "rate=\"1\\.[0-9]+\"", false, true), null);

		// eur contains "EUR" in its subject, and its rate field "1.25" is what the regex must
		// find. usd's text "EU" is only part of "EUR", so the plain filter rejects it, and with
		// the third argument true the result is reversed.
		TibrvMsg eur = msg("fx.EUR", "x");
		eur.add("rate", "1.25");
		TibrvMsg usd = msg("fx.USD", "EU");

		assertTrue(plain.accepts(eur));
		assertFalse(plain.accepts(usd));
		assertFalse(inverted.accepts(eur));
		assertTrue(inverted.accepts(usd));
		assertTrue(regex.accepts(eur));
		assertFalse(regex.accepts(usd));
	}

	@Test
	void shrinkingTheSummaryTakesEveryDroppedMessageOffItsChart() throws Exception {
		MsgSummary summary = new RvMessageSummary(new RvMsgFactory(), 10, new MsgFilter("s", "", false, false), null);
		MsgTimeSeries series = new MsgTimeSeries(summary, 1, new Object());
		// The series is attached to the summary so that it follows the summary's changes.
		summary.setTimeSeries(series);
		// All three events carry the same time, one second in the past, so time alone does not
		// tell them apart on the chart.
		Date sameMillisecond = new Date(System.currentTimeMillis() - 1000);
		MsgEvent last = null;
		for (int i = 0; i < 3; i++)
			summary.addEntry(last = new MsgEvent(sameMillisecond, "source", "message " + i, (String) null));
		// Shrinking to one message keeps only the newest event, last.
		summary.setMaxSize(1);
		MsgDataItem point = null;
		// Checks every 20 ms for up to 5 seconds until the single chart point holds last.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			point = series.getItemCount() == 1 ? (MsgDataItem) series.getDataItem(0) : null;
			if (point != null && point.getEvent() == last)
				break;
		}
		assertSame(last, point.getEvent(), "the chart point keeps only the message left in the summary");
	}

	@Test
	void aFullSummaryChartsOnlyTheMessagesItTook() throws Exception {
		// A summary of at most 2 messages receives three events at once, 1 ms apart with the
		// oldest first.
		MsgSummary summary = new RvMessageSummary(new RvMsgFactory(), 2, new MsgFilter("s", "", false, false), null);
		MsgTimeSeries series = new MsgTimeSeries(summary, 1, new Object());
		summary.setTimeSeries(series);
		java.util.List<MsgEvent> events = new java.util.ArrayList<MsgEvent>();
		for (int i = 0; i < 3; i++)
			events.add(new MsgEvent(new Date(System.currentTimeMillis() - 1000 + i), "source", "message " + i, (String) null));
		summary.addEntries(events);
		for (long end = System.currentTimeMillis() + 5000; series.getItemCount() < 2 && System.currentTimeMillis() < end; )
			Thread.sleep(20);
		// The first point holds events[1]: event 0 did not fit in the summary, so it never reached
		// the chart.
		assertSame(events.get(1), ((MsgDataItem) series.getDataItem(0)).getEvent(), "the oldest message did not fit");
	}
}
