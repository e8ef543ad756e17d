package com.velbelix.opensphere.msg.rv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgField;
import com.tibco.tibrv.TibrvRvdTransport;
import com.velbelix.opensphere.LostText;
import com.velbelix.opensphere.msg.GenericMessage;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Publishing, subscribing, simulated replies and the file form of RV messages, on the RV stand-in's bus
 * (each test class on its own free daemon port).
 */
class RvPubSubTest {

	static String daemon;

	@BeforeAll
	static void freeDaemonPort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			daemon = "tcp:" + s.getLocalPort();
		}
	}

	static <T extends RvProgram> T onTestTransport(T program) {
		program.setUseProjectTransport(false);
		program.setRvdService("7500");
		program.setRvdNetwork("");
		program.setRvdDaemon(daemon);
		return program;
	}

	static RvMsg message(String subject, String field, Object value) throws Exception {
		TibrvMsg msg = new TibrvMsg();
		msg.setSendSubject(subject);
		msg.add(field, value);
		return new RvMsg(msg, false);
	}

	/** Runs the subscriber in a thread until it listens; returns the thread. */
	static Thread listen(RvSubscriber subscriber) throws InterruptedException {
		Thread t = new Thread(subscriber::execute);
		t.start();
		for (int i = 0; i < 100 && subscriber.getState() != 20; i++) {
			Thread.sleep(50);
		}
		assertEquals(20, subscriber.getState(), "subscriber does not listen");
		return t;
	}

	static RvSubscriber subscriber(String subject, GenericMessage... expected) throws Exception {
		RvSubscriber subscriber = onTestTransport(LostText.assumeBuilt(RvSubscriber::new));
		subscriber.setSubject(subject);
		subscriber.setTimeout(3);
		List<GenericMessage> list = new ArrayList<GenericMessage>();
		for (GenericMessage m : expected) {
			list.add(m);
		}
		subscriber.setExpectedMessages(list);
		return subscriber;
	}

	static void publish(RvMsg... messages) throws Exception {
		RvPublisher publisher = onTestTransport(LostText.assumeBuilt(RvPublisher::new));
		List<GenericMessage> list = new ArrayList<GenericMessage>();
		for (RvMsg m : messages) {
			list.add(m);
		}
		publisher.setMessages(list);
		publisher.execute();
		assertEquals(40, publisher.getState(), publisher.getErrorMessages());
	}

	@Test
	void publishedMessageReachesWildcardSubscriberWithItsFields() throws Exception {
		RvSubscriber subscriber = subscriber("orders.*.>", message("orders.eu.new.big", "id", "A-17"));
		Thread t = listen(subscriber);
		publish(message("orders.eu.new.big", "id", "A-17"));
		t.join(5000);

		assertEquals(40, subscriber.getState(), subscriber.getErrorMessages());
		TibrvMsg received = (TibrvMsg) subscriber.getMessageSummary().getEntry(0).source;
		assertEquals("orders.eu.new.big", received.getSendSubject());
		assertEquals("A-17", received.get("id"));
	}

	@Test
	void subscriberFailsOnAnotherMessageOrOnTimeout() throws Exception {
		RvSubscriber other = subscriber("prices.>", message("prices.eur", "rate", "1.10"));
		Thread t = listen(other);
		publish(message("prices.eur", "rate", "1.25"));
		t.join(6000);
		assertEquals(60, other.getState(), "a message other than the expected one must fail the step");

		RvSubscriber timedOut = subscriber("quiet.>", message("quiet.x", "a", "b"));
		timedOut.setTimeout(1);
		long start = System.currentTimeMillis();
		listen(timedOut).join(6000);
		assertEquals(60, timedOut.getState(), "a missing expected message must fail the step");
		assertTrue(System.currentTimeMillis() - start < 5000);
	}

	@Test
	void messageCountLimitEndsTheStepAndFailsOnExceedingWhenSet() throws Exception {
		RvSubscriber limited = subscriber("ticks.>");
		limited.setEnableMsgNumLimit(true);
		limited.setMaxNumOfMsgs(1);
		Thread t = listen(limited);
		publish(message("ticks.a", "n", "1"));
		t.join(5000);
		assertEquals(40, limited.getState(), limited.getErrorMessages());

		RvSubscriber strict = subscriber("ticks.>");
		strict.setEnableMsgNumLimit(true);
		strict.setMaxNumOfMsgs(1);
		strict.setErrorOnExceedingMsg(true);
		t = listen(strict);
		publish(message("ticks.a", "n", "1"), message("ticks.b", "n", "2"));
		t.join(5000);
		assertEquals(60, strict.getState(), "a message over the limit must fail the step");
	}

	@Test
	void requestGetsTheSimulatorsReply() throws Exception {
		RvApplicationSimulator simulator = onTestTransport(LostText.assumeBuilt(RvApplicationSimulator::new));
		simulator.setSubject("bank.balance.*");
		List<GenericMessage> requests = new ArrayList<GenericMessage>();
		requests.add(message("bank.balance.*", "account", "42"));
		simulator.setExpectedMessages(requests);
		List<GenericMessage> replies = new ArrayList<GenericMessage>();
		replies.add(message(null, "balance", Double.valueOf(99.5)));
		simulator.setReplyMessages(replies);
		Thread t = listen(simulator);
		try {
			TibrvRvdTransport transport = RvMsgFormat.createTransport("7500", "", daemon);
			TibrvMsg request = new TibrvMsg();
			request.setSendSubject("bank.balance.get");
			request.add("account", "42");
			TibrvMsg reply = transport.sendRequest(request, 5);
			assertNotNull(reply, "no reply from the simulator");
			assertEquals(99.5, reply.get("balance"));
		} finally {
			simulator.onFinish();
			t.join(3000);
		}
	}

	static RvMsg nestedAndArrays() throws Exception {
		TibrvMsg inner = new TibrvMsg();
		inner.add("qty", Integer.valueOf(3));
		inner.add("codes", new String[] { "x", "y, z" });
		TibrvMsg msg = new TibrvMsg();
		msg.add("nested", inner);
		msg.add("values", new int[] { 1, -2, 3 }, (short) 38);
		msg.add("weights", new double[] { 0.5, 2.25 }, (short) 45);
		return new RvMsg(msg, false);
	}

	@Test
	void nestedAndArrayFieldsSurviveTheFileForm() throws Exception {
		RvMsg rvMsg = nestedAndArrays();
		List<TibrvMsgField> read = new ArrayList<TibrvMsgField>();
		for (int i = 0; i < rvMsg.getChildCount(); i++) {
			String xml = ((RvMsgField) rvMsg.getChildAt(i)).getElement().asXML();
			read.add(new RvMsgField(DocumentHelper.parseText(xml).getRootElement()).toTibrvMsgField());
		}

		TibrvMsg nested = (TibrvMsg) read.get(0).data;
		assertEquals(1, read.get(0).type);
		assertEquals(3, nested.get("qty"));
		String[] codes = (String[]) nested.get("codes");
		assertEquals(2, codes.length);
		assertEquals("y, z", codes[1]);
		assertEquals("[1, -2, 3]", java.util.Arrays.toString((int[]) read.get(1).data));
		assertEquals(38, read.get(1).type);
		assertEquals("[0.5, 2.25]", java.util.Arrays.toString((double[]) read.get(2).data));
		// an i8array is kept as its numbers, not as opaque hex
		String i8 = new RvMsgField(new TibrvMsgField("small", new byte[] { 1, -2 }, (short) 34)).getElement().asXML();
		assertEquals("[1, -2]", java.util.Arrays.toString(
				(byte[]) new RvMsgField(DocumentHelper.parseText(i8).getRootElement()).toTibrvMsgField().data));
	}

	/** The message around its fields: its element and attribute names are lost text. */
	@Test
	void messageWithItsFieldsSurvivesTheFileForm() throws Exception {
		RvMsg rvMsg = nestedAndArrays();
		assumeFalse(rvMsg.getElement().getName().isEmpty(), "lost text: RV messages are saved as <>");
		RvMsg back = new RvMsg(DocumentHelper.parseText(rvMsg.getElement().asXML()).getRootElement());
		assertEquals(3, back.getChildCount());
	}
}
