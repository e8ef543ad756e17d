package com.velbelix.opensphere.msg.jms.admin;

import com.velbelix.swing.JOptionDialog;
import com.ibm.mq.MQException;
import com.ibm.mq.pcf.PCFException;
import com.ibm.mq.pcf.PCFMessage;
import com.ibm.mq.pcf.PCFMessageAgent;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Lets the user pick an IBM MQ queue by sending a PCF inquiry to a local or remote queue manager.
 * destinationType is used only in the message texts, so queue names are returned even when topics
 * are requested.
 */
public class IBMMQHelper implements JMSAdmin {
	/**
	 * logger used by this class
	 */
	private static Logger log = Logger.getLogger(IBMMQHelper.class.getName());

	private JMQConDefDialog conDefDlg;

	@Override
	public String chooseDestination(Component parent, Map<String, Object> conProps, String destinationType) {
		PCFMessageAgent agent = null;
		try {
			// show the connection data entry dialog
			if (conDefDlg == null) {
				conDefDlg = new JMQConDefDialog();
				conDefDlg.centerDialog();
			}
			conDefDlg.setConProperties(conProps);
			conDefDlg.setVisible(true);

			// if dialog was closed without pressing OK then return now
			if (conDefDlg.wasClosedWith() == JMQConDefDialog.BUT_CANCEL)
				return null;

			// create message agent to query the PCF server
			if (conDefDlg.isConToLocalQM())
				agent = new PCFMessageAgent(conDefDlg.getQueueManagerName());
			else {
				// A remote connection goes through host, port and channel; a local one needs only
				// the queue manager name.
				agent = new PCFMessageAgent(conDefDlg.getHostName(), conDefDlg.getPort(), conDefDlg.getChannel());
			}

			log.info("Connected.");

			// inquire queue names (MQCMD_INQUIRE_Q_NAMES)
			PCFMessage request = new PCFMessage(18);
			// Add parameter - return names of all queues (MQCA_Q_NAME, MQIA_Q_TYPE = MQQT_ALL)
			request.addParameter(2016, "*");
			// Together with the "*" name filter, this selects queues of every type.
			request.addParameter(20, 1001);
			PCFMessage response[];

			log.info("Sending PCF request... ");
			response = agent.send(request);
			log.info("Received reply.");

			// MQCACF_Q_NAMES
			String[] names = (String[]) response[0].getParameterValue(3011);

			// Remove MQ system queues
			List<String> destinations = new ArrayList<String>();
			for (int i = 0; i < names.length; i++) {
				// Queues starting with "SYSTEM." are MQ's own and are hidden from the list.
				if (!names[i].startsWith("SYSTEM."))
					destinations.add(names[i]);
			}

			// if no destination available then show a message and return to caller
			if (destinations.size() == 0) {
				JOptionPane.showMessageDialog(parent, "No " + destinationType + " destination could be found.", "No Data Found", JOptionPane.INFORMATION_MESSAGE);
				return null;
			}

			// show a dialog to choose a destination
			Collections.sort(destinations);
			return (String) JOptionDialog.showObjectChooser(parent, destinationType + " Destinations", destinations.toArray(), 500, 300);
		} catch (PCFException pcfe) {
			System.err.println("Error in response: ");
			Object obj = pcfe.exceptionSource;
			// The exception source is assumed to hold the PCF response messages, which are logged
			// before the error dialog is shown.
			PCFMessage[] msgs = (PCFMessage[]) obj;
			for (int i = 0; i < msgs.length; i++)
				log.info(msgs[i].toString());
			JOptionDialog.showException("Error", pcfe);
		} catch (Throwable t) {
			JOptionDialog.showException("Error", t);
		} finally {
			if (agent != null)
				try {
					agent.disconnect();
				} catch (MQException ex) {
					log.log(Level.WARNING, "Cannot disconnect PCF message agent", ex);
				}
		}

		return null;
	}

	@Override
	public JMSAdmin clone() {
		return new IBMMQHelper();
	}

	/**
	 * Main method to test this class
	 */
	public static void main(String[] args) {
		IBMMQHelper ibmMqHelper = new IBMMQHelper();
		ibmMqHelper.chooseDestination(null, Collections.<String, Object>emptyMap(), "QUEUE");
	}
}
