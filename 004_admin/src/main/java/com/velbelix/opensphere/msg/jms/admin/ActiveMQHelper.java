/*
 * Lets a user pick a queue or topic name from an ActiveMQ broker. chooseDestination shows a
 * connection dialog, connects with what was entered, starts an advisory-based DestinationSource,
 * gathers normal and temporary destination names of the requested kind, sorts them and offers them
 * in a chooser. Cancel, an empty result or any Throwable gives null. The finally block stops the
 * source before closing the connection it depends on.
 */
package com.velbelix.opensphere.msg.jms.admin;

import com.velbelix.swing.JOptionDialog;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.swing.JOptionPane;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.advisory.DestinationSource;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTempQueue;
import org.apache.activemq.command.ActiveMQTempTopic;
import org.apache.activemq.command.ActiveMQTopic;

public class ActiveMQHelper implements JMSAdmin {
	/**
	 * logger used by this class
	 */
	private static Logger log = Logger.getLogger(ActiveMQHelper.class.getName());

	/**
	 * Created on the first call and kept, so values typed in one call are still there in the next;
	 * clone does not copy it.
	 */
	private JActiveMQConDefDialog conDefDlg;

	@Override
	public String chooseDestination(Component parent, Map<String, Object> conProps, String destinationType) {
		ActiveMQConnection con = null;
		DestinationSource destSource = null;
		try {
			// show the connection data entry dialog
			if (conDefDlg == null) {
				conDefDlg = new JActiveMQConDefDialog();
				conDefDlg.centerDialog();
			}
			// Only non-empty properties overwrite the fields, so earlier entries survive when the
			// map lacks a key.
			conDefDlg.setConProperties(conProps);
			conDefDlg.setVisible(true);

			// if dialog was closed without pressing OK then return now
			if (conDefDlg.wasClosedWith() == JMQConDefDialog.BUT_CANCEL) {
				return null;
			}

			// create connection to ActiveMQ broker
			String brokerURL = conDefDlg.getBrokerURL();
			// getBrokerURL gives null for a blank field, in which case the JNDI provider URL from
			// conProps is used instead.
			if (brokerURL == null)
				brokerURL = (String) conProps.get("java.naming.provider.url");
			ActiveMQConnectionFactory connectionFactory;
			// Blank user name or password fields arrive here as null.
			connectionFactory = new ActiveMQConnectionFactory(conDefDlg.getUserName(), conDefDlg.getUserPassword(), brokerURL);

			con = (ActiveMQConnection) connectionFactory.createConnection();
			// A JMS connection delivers no messages until started, so the advisories read by
			// DestinationSource depend on this call.
			con.start();

			// create an ActiveMQ destination source to get available destinations from the broker
			destSource = new DestinationSource(con);
			destSource.start();
			// the advisories naming the existing destinations arrive asynchronously after start
			Thread.sleep(1000);

			// get the list of destinations of requested type
			List<String> destNames = new ArrayList<String>();
			// The comparison is case-sensitive and any other value, such as "TOPIC", lists topics;
			// a null type throws and ends in the error dialog.
			if (destinationType.equals("QUEUE")) {
				Set<ActiveMQQueue> queueSet = destSource.getQueues();
				if (queueSet != null) {
					for (ActiveMQQueue queue : queueSet) {
						destNames.add(queue.getQueueName());
					}
				}

				Set<ActiveMQTempQueue> tempQueueSet = destSource.getTemporaryQueues();
				if (tempQueueSet != null) {
					for (ActiveMQTempQueue queue : tempQueueSet) {
						destNames.add(queue.getQueueName());
					}
				}
			} else {
				Set<ActiveMQTopic> topicSet = destSource.getTopics();
				if (topicSet != null) {
					for (ActiveMQTopic topic : topicSet) {
						destNames.add(topic.getTopicName());
					}
				}

				Set<ActiveMQTempTopic> tempTopicSet = destSource.getTemporaryTopics();
				if (tempTopicSet != null) {
					for (ActiveMQTempTopic topic : tempTopicSet) {
						destNames.add(topic.getTopicName());
					}
				}
			}

			// if no destination available then show a message and return to caller
			if (destNames.size() == 0) {
				// An empty list is reported as information, not as an error.
				JOptionPane.showMessageDialog(parent, "No " + destinationType + " destination could be found.", "No Data Found", JOptionPane.INFORMATION_MESSAGE);
				return null;
			}

			// show a dialog to choose a destination
			Collections.sort(destNames);
			// The array holds only Strings, so the chosen element can be cast back to a
			// destination name.
			return (String) JOptionDialog.showObjectChooser(parent, destinationType + " Destinations", destNames.toArray(), 500, 300);
		} catch (Throwable ex) {
			JOptionDialog.showException("Error", "Cannot show available destinations", ex);
			return null;
		} finally {
			if (destSource != null) {
				try {
					destSource.stop();
				} catch (JMSException e) {
					log.log(Level.WARNING, "cannot close ActiveMQ destination source", e);
				}
			}

			if (con != null) {
				try {
					con.close();
				} catch (JMSException e) {
					log.log(Level.WARNING, "cannot close ActiveMQ connection", e);
				}
			}
		}
	}

	/**
	 * Returns a new helper with no dialog, so the copy starts with no remembered connection
	 * entries.
	 */
	@Override
	public JMSAdmin clone() {
		return new ActiveMQHelper();
	}

	/**
	 * Main method to test this class
	 */
	public static void main(String[] args) {
		// Manual check against a local broker: lists queues, then topics, with one instance so the
		// second call reuses the dialog.
		try {
			Map<String, Object> conProps = new HashMap<String, Object>();
			conProps.put("java.naming.provider.url", "tcp://localhost:61616");
			ActiveMQHelper activeMqHelper = new ActiveMQHelper();
			activeMqHelper.chooseDestination(null, conProps, "QUEUE");

			activeMqHelper.chooseDestination(null, conProps, "TOPIC");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
