package com.velbelix.opensphere.msg.collector;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velbelix.opensphere.LostText;
import com.velbelix.opensphere.msg.jms.JMSProvider;
import com.velbelix.opensphere.msg.jms.Property;
import com.velbelix.opensphere.msg.jms.PropertyList;

import java.net.ServerSocket;

import javax.jms.Connection;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.Test;

/**
 * The JMS topic detector counts the messages sent to its topic on an embedded broker.
 */
class JmsTopicDetectorTest {

	@Test
	void topicListenerCountsMessagesSentToTheBroker() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String url = "tcp://127.0.0.1:" + port;
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector(url);
		broker.start();
		JMsgDetector detector = null;
		try {
			JMSProvider provider = JMSMsgListener.localProvider();
			PropertyList config = new PropertyList();
			config.add(new Property("brokerURL", url, "java.lang.String"));
			provider.setTopicConfig(config);
			JmsTopicListener listener = LostText.assumeBuilt(() -> new JmsTopicListener(provider));
			detector = LostText.assumeBuilt(() -> new JMsgDetector(listener));
			detector.subjectField.setText("T");
			detector.start();
			for (int i = 0; i < 100 && listener.session == null; i++) {
				Thread.sleep(50);
			}
			Thread.sleep(300);

			Connection connection = new ActiveMQConnectionFactory(url).createConnection();
			try {
				Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
				MessageProducer producer = session.createProducer(session.createTopic("T"));
				for (int i = 0; i < 3; i++) {
					producer.send(session.createTextMessage("message " + i));
				}
			} finally {
				connection.close();
			}
			for (int i = 0; i < 100 && listener.summary.getEntryCount() < 3; i++) {
				Thread.sleep(50);
			}
			assertEquals(3, listener.summary.getEntryCount());
			assertEquals("T", listener.summary.getEntry(0).type);
		} finally {
			if (detector != null) {
				detector.stop();
				detector.dispose();
			}
			broker.stop();
		}
	}
}
