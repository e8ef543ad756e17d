package com.velbelix.opensphere.msg.collector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvRvdTransport;
import com.velbelix.opensphere.LostText;
import com.velbelix.opensphere.msg.MsgFilter;
import com.velbelix.opensphere.msg.rv.RvMsgFactory;
import com.velbelix.opensphere.msg.rv.RvMsgFormat;

import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

/**
 * The RV message detector: summaries per subject filter with their counts, and the filter rules.
 */
class RvDetectorTest {

	static TibrvMsg msg(String subject, String text) throws Exception {
		TibrvMsg m = new TibrvMsg();
		m.setSendSubject(subject);
		m.add("text", text);
		return m;
	}

	static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
	}

	@Test
	void messagesOnTwoSubjectsGiveTwoSummariesWithTheirCounts() throws Exception {
		String daemon;
		try (ServerSocket s = new ServerSocket(0)) {
			daemon = "tcp:" + s.getLocalPort();
		}
		RvMessageListener listener = LostText.assumeBuilt(() -> new RvMessageListener(null, null, daemon));
		JMsgDetector detector = LostText.assumeBuilt(() -> new JMsgDetector(listener));
		try {
			for (String subject : new String[] { "feed.a", "feed.b" }) {
				RvMessageSummary summary = new RvMessageSummary((RvMsgFactory) listener.getSummary(), 100,
						new MsgFilter(subject, subject + ".", false, false), null);
				listener.summaries.add(summary);
				detector.addSummary(summary);
			}
			detector.subjectField.setText(">");
			detector.start();
			waitFor(() -> listener.dispatcher != null);

			TibrvRvdTransport transport = RvMsgFormat.createTransport(null, null, daemon);
			transport.send(msg("feed.a.x", "1"));
			transport.send(msg("feed.b.y", "2"));
			transport.send(msg("feed.a.z", "3"));
			MsgSummary[] summaries = listener.getSummaries();
			waitFor(() -> summaries[0].getEntryCount() == 3);

			assertEquals(3, summaries.length);
			assertEquals(3, summaries[0].getEntryCount());
			assertEquals(2, summaries[1].getEntryCount());
			assertEquals(1, summaries[2].getEntryCount());
			assertEquals("feed.b.y", summaries[2].getEntry(0).type);
		} finally {
			detector.stop();
			detector.dispose();
		}
	}

	@Test
	void summaryCountsTheMessagesItHolds() throws Exception {
		MsgSummary summary = new RvMessageSummary(new RvMsgFactory(), 10, new MsgFilter("s", "", false, false), null);
		summary.addMessage(msg("a.x", "1"), "a.x", null);
		summary.addMessage(msg("a.y", "2"), "a.y", null);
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
}
