package com.velbelix.opensphere.msg.jms.admin;

import com.velbelix.swing.JOptionDialog;
import com.sun.messaging.AdminConnectionFactory;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.naming.Context;
import javax.swing.JOptionPane;

/**
 * Provides the interface to the Open Message Queue (OpenMQ) server. The OpenMQ jar must be added to the classpath.
 *
 * @see JMSAdmin
 */
public class OpenMessageQueueHelper implements JMSAdmin {
	/**
	 * Lists OpenMQ destinations through the broker's JMX DestinationManager config MBean.
	 */
	private static Logger log = Logger.getLogger(OpenMessageQueueHelper.class.getName());

	private static String DEST_MGR_CONFIG = "com.sun.messaging.jms.server:type=DestinationManager,subtype=Config";

	private JOpenMQConDefDialog conDefDlg;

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
		JMXConnector jmxc = null;
		try {
			if (conDefDlg == null) {
				conDefDlg = new JOpenMQConDefDialog();
				conDefDlg.centerDialog();
			}

			// show the dialog for the connection properties
			conDefDlg.setVisible(true);
			if (conDefDlg.wasClosedWith() == JMQConDefDialog.BUT_CANCEL)
				return null;

			AdminConnectionFactory acf = new AdminConnectionFactory();
			// Without a host, imqAddress is not set and the factory falls back to its own default
			// address.
			if (conDefDlg.getHost() != null) {
				String imqAddress = conDefDlg.getHost() + ":" + conDefDlg.getPort();
				if (conDefDlg.isSSL())
					imqAddress += "/ssljmxrmi";
				acf.setProperty("imqAddress", imqAddress);
			}
			// The JMX connector is closed in the finally block.
			jmxc = acf.createConnection(conDefDlg.getUserName(), conDefDlg.getUserPassword());
			jmxc.connect();
			MBeanServerConnection serverCon = jmxc.getMBeanServerConnection();
			MBeanInfo destManagerConfig = serverCon.getMBeanInfo(new ObjectName(DEST_MGR_CONFIG));

			MBeanOperationInfo[] mbOperInfos = destManagerConfig.getOperations();
			MBeanOperationInfo opInfo = null;
			// The operation is found by name, so its real parameter types can be sent. If it is
			// missing, opInfo stays null and the NullPointerException below goes to the catch
			// block.
			for (MBeanOperationInfo mbOpInfo : mbOperInfos) {
				if (mbOpInfo.getName().equals("getDestinations")) {
					opInfo = mbOpInfo;
					break;
				}
			}

			// Construct the param signature
			MBeanParameterInfo[] paramInfo = opInfo.getSignature();
			String[] signature = null;
			if (paramInfo != null) {
				signature = new String[paramInfo.length];
				for (int i = 0; i < paramInfo.length; i++) {
					signature[i] = paramInfo[i].getType();
				}
			}

			// The invocation passes no parameter values, only the signature.
			Object result = serverCon.invoke(new ObjectName(DEST_MGR_CONFIG), opInfo.getName(), null, signature);
			// Any result that is not an ObjectName array ends in null without a message.
			if (result instanceof ObjectName[]) {
				List<String> destNames = new ArrayList<String>();
				for (ObjectName objName : (ObjectName[]) result) {
					// strip the surrounding quotes from the name
					String destName = objName.getKeyProperty("name").substring(1);
					destName = destName.substring(0, destName.length() - 1);
					// desttype "q" marks queues and "t" marks topics; other values are skipped.
					if (destinationType.equals("QUEUE") && objName.getKeyProperty("desttype").equals("q"))
						destNames.add(destName);
					else if (destinationType.equals("TOPIC") && objName.getKeyProperty("desttype").equals("t"))
						destNames.add(destName);
				}

				if (destNames.size() == 0) {
					JOptionPane.showMessageDialog(parent, "No " + destinationType + " destination could be found.",
							"No Data Found", JOptionPane.INFORMATION_MESSAGE);
					return null;
				}

				Collections.sort(destNames);
				return (String) JOptionDialog.showObjectChooser(parent, destinationType + " Destinations",
						destNames.toArray(), 500, 300);
			}
		} catch (Throwable ex) {
			JOptionDialog.showException("Error", "Cannot show available destinations", ex);
		} finally {
			if (jmxc != null) {
				try {
					jmxc.close();
				} catch (Exception ex) {
					log.fine("Cannot close the JMX connector: " + ex);
				}
			}
		}

		return null;
	}

	/** Clone itself and return the new instance. */
	@Override
	public JMSAdmin clone() {
		return new OpenMessageQueueHelper();
	}

	//----------------------------------------------------- main() method

	/**
	 * Main method to allow for testing.
	 */
	public static void main(String[] args) {
		try {
			Map<String, Object> conProps = new HashMap<String, Object>();
			conProps.put(Context.PROVIDER_URL, "tcp://localhost:61616");

			OpenMessageQueueHelper openMqHelper = new OpenMessageQueueHelper();
			openMqHelper.chooseDestination(null, conProps, "QUEUE");
			openMqHelper.chooseDestination(null, conProps, "TOPIC");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
