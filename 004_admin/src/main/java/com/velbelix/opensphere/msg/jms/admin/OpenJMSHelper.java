package com.velbelix.opensphere.msg.jms.admin;

import com.velbelix.swing.JOptionDialog;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.jms.Destination;
import javax.jms.Queue;
import javax.jms.Topic;
import javax.naming.Context;
import javax.swing.JOptionPane;

import org.exolab.jms.administration.AdminConnectionFactory;
import org.exolab.jms.administration.JmsAdminServerIfc;

/**
 * Provides the interface to the OpenJMS server. The OpenJMS JAR file must be added to the classpath.
 *
 * @see JMSAdmin
 */
public class OpenJMSHelper implements JMSAdmin {
	/**
	 * Connects to OpenJMS, lists every destination and keeps only those matching the requested
	 * type.
	 */
	private static Logger log = Logger.getLogger(OpenJMSHelper.class.getName());

	private JOpenJMSConDefDialog conDefDlg;

	/**
	 * Show the available destinations for the connection properties.
	 * 
	 * @param parent
	 *            Parent component to use for the dialogs.
	 * @param conProps
	 *            JMS connection properties to use.
	 * @param destinationType
	 *            Type of destination to query (i.e. QUEUE or TOPIC).
	 * @return Name of the selected destination or <b>null</b>.
	 */
	public String chooseDestination(Component parent, Map<String, Object> conProps, String destinationType) {
		JmsAdminServerIfc admin = null;
		try {
			// The dialog is created once and reused, so entries the user confirmed are kept for
			// the next call. Only the fields present in conProps are refreshed.
			if (conDefDlg == null) {
				conDefDlg = new JOpenJMSConDefDialog();
				conDefDlg.centerDialog();
			}

			// show the dialog for the connection properties
			conDefDlg.setConProperties(conProps);
			conDefDlg.setVisible(true);
			// A cancelled dialog returns null before any connection is opened, so the finally
			// block has nothing to close.
			if (conDefDlg.wasClosedWith() == JMQConDefDialog.BUT_CANCEL)
				return null;

			// Create an administrative connection to the server
			admin = AdminConnectionFactory.create(conDefDlg.getProviderURL(), conDefDlg.getUserName(), conDefDlg.getUserPassword());
			// The server returns queues and topics together. A type other than "QUEUE" or "TOPIC"
			// matches nothing and ends in the "No ... destination" message.
			List<Destination> allDests = admin.getAllDestinations();
			List<String> selDests = new ArrayList<String>();
			for (Destination destination : allDests) {
				if (destinationType.equals("QUEUE") && (destination instanceof Queue))
					selDests.add(((Queue) destination).getQueueName());
				else if (destinationType.equals("TOPIC") && (destination instanceof Topic))
					selDests.add(((Topic) destination).getTopicName());
			}

			if (selDests.size() == 0) {
				JOptionPane.showMessageDialog(parent, "No " + destinationType + " destination could be found.",
						"No Data Found", JOptionPane.INFORMATION_MESSAGE);
				return null;
			}

			// Sorted so the chooser lists names alphabetically.
			Collections.sort(selDests);
			return (String) JOptionDialog.showObjectChooser(parent, destinationType + " Destinations", selDests.toArray(), 500,
					300);
		} catch (Throwable ex) {
			// Any failure, including a missing OpenJMS class, is shown to the user and the method
			// falls through to return null.
			JOptionDialog.showException("Error", "Cannot show available destinations", ex);
		} finally {
			// The admin connection is closed on every path once it was created, including a return
			// from inside try.
			if (admin != null)
				admin.close();
		}

		return null;
	}

	/** Clone itself and return the new instance. */
	@Override
	public JMSAdmin clone() {
		return new OpenJMSHelper();
	}

	//----------------------------------------------------- main() method

	/**
	 * Main method to allow for testing.
	 */
	public static void main(String[] args) {
		try {
			Map<String, Object> conProps = new HashMap<String, Object>();
			conProps.put(Context.PROVIDER_URL, "tcp://localhost:3035/");

			OpenJMSHelper openJmsHelper = new OpenJMSHelper();
			openJmsHelper.chooseDestination(null, conProps, "QUEUE");
			openJmsHelper.chooseDestination(null, conProps, "TOPIC");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
