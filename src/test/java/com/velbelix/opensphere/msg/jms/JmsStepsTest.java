/*
 * Tests the JMS steps against an embedded ActiveMQ broker that is started once for the class on a
 * free local port. The static url is shared by provider(), which builds the provider as the editor
 * defines it, and by connect(), which opens a started connection directly. The tests send through
 * the provider's queue factory and convert back, check the topic factory fallback, render every
 * header table row, make a request and wait for the reply, and drive ActiveMQHelper's dialogs from
 * the test thread with a few retries.
 */
package com.velbelix.opensphere.msg.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.velbelix.opensphere.editors.mapeditor.SettingValue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import com.velbelix.opensphere.msg.jms.admin.ActiveMQHelper;
import com.velbelix.opensphere.msg.jms.editors.JMSHeaderTable;
import com.velbelix.opensphere.msg.jms.header.JMSHeaderTableModel;
import com.velbelix.swing.JOkCancelDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The JMS steps against an embedded ActiveMQ broker on 127.0.0.1. */
class JmsStepsTest {

	/**
	 * Shared by all tests and stopped in stopBroker.
	 */
	static BrokerService broker;
	static String url;

	@BeforeAll
	static void startBroker() throws Exception {
		int port;
		// Port 0 asks the system for a free port; the socket is closed again so the broker can
		// bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		url = "tcp://127.0.0.1:" + port;
		broker = new BrokerService();
		// The broker is non-persistent and has no JMX, so messages stay in memory and nothing is
		// left on disk.
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector(url);
		broker.start();
		// Waiting here keeps the tests' connections from racing the broker's start.
		broker.waitUntilStarted();
	}

	@AfterAll
	static void stopBroker() throws Exception {
		broker.stop();
		broker.waitUntilStopped();
	}

	/** the provider as defined in the provider editor: the ActiveMQ factory with its broker URL */
	static JMSProvider provider() throws Exception {
		JMSProvider p = new JMSProvider(new String[0]);
		p.setName("ActiveMQ 5");
		p.setQueueFactoryClass(ActiveMQConnectionFactory.class);
		PropertyList config = new PropertyList();
		// The brokerURL property reaches the factory, as the topic test's getBrokerURL check
		// shows.
		config.add(new Property("brokerURL", url, "java.lang.String"));
		p.setQueueConfig(config);
		return p;
	}

	static Connection connect() throws Exception {
		Connection c = new ActiveMQConnectionFactory(url).createConnection();
		// A JMS connection delivers nothing to consumers until it is started.
		c.start();
		return c;
	}

	@Test
	void messageSentThroughTheProviderArrivesWithHeadersPropertiesAndBody() throws Exception {
		JMSMessage m = new JMSMessage();
		((JmsTextMessage) m.getBody()).setValue("<order id=\"7\"/>");
		m.setCorrelationId("corr-7");
		m.setPriority(7);
		m.getProperties().add(new SettingValue("region", "EU"));
		m.getProperties().add(new SettingValue("count", Integer.valueOf(3)));

		Connection c = provider().createQueueConnectionFactory(null).createQueueConnection();
		c.start();
		try {
			Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageConsumer consumer = s.createConsumer(s.createQueue("TEST.DIRECT"));
			Message sent = m.toJmsMessage(s);
			MessageProducer p = s.createProducer(s.createQueue("TEST.DIRECT"));
			// send(Message) stamps the producer's default priority onto the message, so the
			// producer takes the message's priority; otherwise the received priority would not be
			// 7.
			p.setPriority(sent.getJMSPriority());
			p.send(sent);
			// Waits up to 5 seconds; null means nothing arrived.
			Message received = consumer.receive(5000);
			assertNotNull(received);
			JMSMessage back = (JMSMessage) new JMSMessageFactory().toMessage(received);
			assertEquals("<order id=\"7\"/>", ((JmsTextMessage) back.getBody()).getValue());
			assertEquals("corr-7", back.getCorrelationId());
			assertEquals(7, back.getPriority());
			assertEquals("TEST.DIRECT", back.getDestination());
			// The properties are read from the raw JMS message, so their int and String types are
			// checked as sent.
			assertEquals(3, received.getIntProperty("count"));
			assertEquals("EU", received.getStringProperty("region"));
		} finally {
			c.close();
		}
	}

	@Test
	void topicConnectionOfAProviderWithOnlyAQueueFactoryGoesToItsBroker() throws Exception {
		// the topic detectors fall back to the queue factory class: its properties come along
		assertEquals(url, ((ActiveMQConnectionFactory) provider().createTopicConnectionFactory(null)).getBrokerURL());
	}

	@Test
	void headerTableDrawsEveryRowOfNewAndReceivedMessages() throws Exception {
		Connection c = connect();
		try {
			Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageConsumer consumer = s.createConsumer(s.createQueue("TEST.HEADERS"));
			s.createProducer(s.createQueue("TEST.HEADERS")).send(s.createTextMessage("x"));
			// Covers both a new message and one wrapped from a received ActiveMQ message, whose
			// header rows carry real values.
			for (JMSMessage m : new JMSMessage[] { new JMSMessage(), new JMSMessage(consumer.receive(5000)) }) {
				JMSHeaderTable table = new JMSHeaderTable(new JMSHeaderTableModel(m), null);
				// The scroll pane gives the table a parent viewport before its cells are rendered.
				new JScrollPane(table);
				for (int row = 0; row < table.getRowCount(); row++) // the timestamp (row 6) and the choices among them
					assertNotNull(table.prepareRenderer(table.getCellRenderer(row, 1), row, 1));
			}
		} finally {
			c.close();
		}
	}

	@Test
	void requestorGetsTheReplyOnItsTemporaryQueue() throws Exception {
		Connection c = connect();
		try {
			Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// The responder has a session of its own, because a JMS session must not be used from
			// two threads and its listener runs on the session's delivery thread.
			answerRequests(s, "TEST.ASK");
			Session requestSession = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
			JmsRequestor requestor = new JmsRequestor(requestSession, requestSession.createQueue("TEST.ASK"));
			JMSMessage m = new JMSMessage();
			((JmsTextMessage) m.getBody()).setValue("question");
			// Waits up to 5000 ms for the reply.
			Message reply = requestor.requestWithTimeout(m.toJmsMessage(requestSession), 5000);
			assertNotNull(reply);
			assertEquals("answer to question", ((TextMessage) reply).getText());
			requestor.close();
		} finally {
			c.close();
		}
	}

	/** a responder answering each request on its reply-to destination */
	static void answerRequests(Session s, String queue) throws Exception {
		MessageConsumer requests = s.createConsumer(s.createQueue(queue));
		// A producer with no destination names one on each send; here that is the request's
		// reply-to queue.
		MessageProducer replies = s.createProducer(null);
		requests.setMessageListener(request -> {
			try {
				TextMessage answer = s.createTextMessage("answer to " + ((TextMessage) request).getText());
				// The correlation id is copied so the requestor can match the reply to its
				// request.
				answer.setJMSCorrelationID(request.getJMSCorrelationID());
				replies.send(request.getJMSReplyTo(), answer);
			} catch (Exception e) {
				// A message listener cannot throw checked exceptions, so they are wrapped.
				throw new IllegalStateException(e);
			}
		});
	}

	@Test
	void activeMqHelperListsAQueueMadeByTheTest() throws Exception {
		// The helper works through dialogs, so the test is skipped without a display.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb)");
		Connection c = connect();
		try {
			Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// Sending creates the queue on the broker, so the helper can list it.
			s.createProducer(s.createQueue("TEST.ADMIN")).send(s.createTextMessage("x"));
		} finally {
			c.close();
		}
		Map<String, Object> props = new HashMap<String, Object>();
		props.put("brokerURL", url);
		ActiveMQHelper helper = new ActiveMQHelper();
		String chosen = null;
		// the helper reads the broker's destination advisories right after connecting: retry when none came yet
		for (int attempt = 0; attempt < 5 && chosen == null; attempt++) {
			// The windows already showing are recorded, so waitForDialog returns only dialogs the
			// helper opens.
			List<Window> before = new ArrayList<Window>();
			for (Window w : Window.getWindows())
				if (w.isShowing())
					before.add(w);
			// chooseDestination blocks in modal dialogs, so it runs on another thread while this
			// one clicks through them.
			CompletableFuture<String> result = CompletableFuture.supplyAsync(() -> helper.chooseDestination(null, props, "QUEUE"));
			// The first dialog is the connection definition dialog, which is filled from props; OK
			// accepts it.
			clickOk(waitForDialog("JActiveMQConDefDialog", before));
			JDialog next = waitForDialog(null, before);
			JList<?> list = find(next, JList.class);
			int row = -1;
			for (int i = 0; list != null && i < list.getModel().getSize(); i++) {
				if ("TEST.ADMIN".equals(list.getModel().getElementAt(i)))
					row = i;
			}
			if (row >= 0) {
				int selected = row;
				// The selection is made on the event thread before OK is clicked.
				SwingUtilities.invokeAndWait(() -> list.setSelectedIndex(selected));
				clickOk(next);
			} else if (list != null) {
				// the queue's advisory came too late: close the list and try again
				SwingUtilities.invokeAndWait(() -> ((JOkCancelDialog) next).getButton(JOkCancelDialog.BUT_CANCEL).doClick());
			} else {
				// "no destination could be found": close the message and try again
				SwingUtilities.invokeAndWait(() -> find(next, JOptionPane.class).setValue(JOptionPane.OK_OPTION));
			}
			// Waits up to 20 seconds for the choice; the loop goes on while it is null, for at
			// most 5 attempts.
			chosen = result.get(20, TimeUnit.SECONDS);
		}
		assertEquals("TEST.ADMIN", chosen);
	}

	/** a dialog the helper opened: not one of the windows showing before */
	private static JDialog waitForDialog(String simpleName, List<Window> before) throws Exception {
		// Polls every 50 ms for up to 20 seconds. A null simpleName accepts any new dialog except
		// the connection definition dialog.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && !before.contains(w)
						&& (simpleName == null ? !w.getClass().getSimpleName().equals("JActiveMQConDefDialog")
								: w.getClass().getSimpleName().equals(simpleName)))
					return (JDialog) w;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + simpleName);
	}

	private static void clickOk(JDialog d) throws Exception {
		// The dialog is cast to JOkCancelDialog, and its OK button is clicked on the event thread.
		SwingUtilities.invokeAndWait(() -> ((JOkCancelDialog) d).getButton(JOkCancelDialog.BUT_OK).doClick());
	}

	/**
	 * Searches depth-first and returns the first component of the given type, or null if there is
	 * none.
	 */
	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T t = find((Container) child, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}
}
