package com.velbelix.opensphere.msg.collector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.velbelix.opensphere.LostText;
import com.velbelix.opensphere.msg.jms.JMSProvider;
import com.velbelix.opensphere.msg.jms.Property;
import com.velbelix.opensphere.msg.jms.PropertyList;
import com.velbelix.swing.JOkCancelDialog;

import java.awt.Window;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.swing.SwingUtilities;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The JMS detectors as the toolbar opens them, on an embedded broker. The destination list is split with a
 * lost delimiter (into characters), so each test listens on a one-letter destination.
 */
class JmsDetectorsTest {

	static BrokerService broker;
	static String url;

	@BeforeAll
	static void startBroker() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			url = "tcp://127.0.0.1:" + s.getLocalPort();
		}
		broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector(url);
		broker.start();
	}

	@AfterAll
	static void stopBroker() throws Exception {
		broker.stop();
	}

	static JMSProvider provider() throws Exception {
		JMSProvider provider = JMSMsgListener.localProvider();
		PropertyList config = new PropertyList();
		config.add(new Property("brokerURL", url, "java.lang.String"));
		provider.setTopicConfig(config);
		provider.setQueueConfig(config);
		return provider;
	}

	static void send(Destination destination, int count) throws Exception {
		Connection connection = new ActiveMQConnectionFactory(url).createConnection();
		try {
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageProducer producer = session.createProducer(destination);
			for (int i = 0; i < count; i++) {
				producer.send(session.createTextMessage("message " + i));
			}
		} finally {
			connection.close();
		}
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
	}

	/** Opens the detector window over the listener and starts it on the destination. */
	static JMsgDetector start(JMSMsgListener listener, String destination) throws Exception {
		JMsgDetector detector = LostText.assumeBuilt(() -> new JMsgDetector(listener));
		detector.subjectField.setText(destination);
		detector.start();
		return detector;
	}

	@Test
	void topicListenerCountsMessagesSentToTheBroker() throws Exception {
		JmsTopicListener listener = LostText.assumeBuilt(() -> new JmsTopicListener(provider()));
		JMsgDetector detector = start(listener, "T");
		try {
			waitFor(() -> listener.session != null);
			Thread.sleep(300);
			send(new ActiveMQTopic("T"), 3);
			waitFor(() -> listener.summary.getEntryCount() >= 3);
			assertEquals(3, listener.summary.getEntryCount());
			assertEquals("T", listener.summary.getEntry(0).type);
		} finally {
			detector.stop();
			detector.dispose();
		}
	}

	static BrowseNoticeDialog notice() {
		for (Window w : Window.getWindows()) {
			if (w instanceof BrowseNoticeDialog && w.isShowing())
				return (BrowseNoticeDialog) w;
		}
		return null;
	}

	@Test
	void queueMonitorListsTheMessagesOfAQueue() throws Exception {
		send(new ActiveMQQueue("Q"), 2);
		JMSQueueBrowser monitor = LostText.assumeBuilt(() -> new JMSQueueBrowser(provider()));
		JMsgDetector detector = start(monitor, "Q");
		try {
			// the first browsed message brings up a notice that browsing leaves the messages on the queue
			waitFor(() -> notice() != null);
			BrowseNoticeDialog notice = notice();
			assertNotNull(notice, "no browse notice");
			SwingUtilities.invokeAndWait(() -> notice.getButton(JOkCancelDialog.BUT_OK).doClick());
			waitFor(() -> monitor.getSummaries().length > 0 && monitor.getSummaries()[0].getEntryCount() >= 2);
			assertEquals("Q", monitor.getSummaries()[0].getTitle());
			assertEquals(2, monitor.getSummaries()[0].getEntryCount());
		} finally {
			detector.stop();
			detector.dispose();
		}
	}
}
