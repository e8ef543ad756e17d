package com.velbelix.opensphere.msg.jms.admin;

import com.velbelix.swing.JOptionDialog;
import com.tibco.tibjms.admin.DestinationInfo;
import com.tibco.tibjms.admin.QueueInfo;
import com.tibco.tibjms.admin.TibjmsAdmin;
import com.tibco.tibjms.admin.TopicInfo;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Class used to select a destination from the list of available destinations in a TIBCO EMS broker.
 */
public class EMSHelper implements JMSAdmin {
	/**
	 * logger used by this class
	 */
	private static Logger log = Logger.getLogger(EMSHelper.class.getName());

	private JEMSConDefDialog conDefDlg;

	@Override
	public String chooseDestination(Component parent, Map<String, Object> conProps, String destinationType) {
		TibjmsAdmin admin = null;
		try {
			// show the connection data entry dialog
			if (conDefDlg == null) {
				conDefDlg = new JEMSConDefDialog();
				conDefDlg.centerDialog();
			}
			conDefDlg.setConProperties(conProps);
			conDefDlg.setVisible(true);

			// if dialog was closed without pressing OK then return now
			if (conDefDlg.wasClosedWith() == JMQConDefDialog.BUT_CANCEL)
				return null;

			// create TIBCO EMS administrator in order to query the EMS broker
			admin = new TibjmsAdmin(conDefDlg.getServerURL(), conDefDlg.getUserName(), conDefDlg.getUserPassword());
			// Holds QueueInfo, TopicInfo, or both as DestinationInfo, depending on the requested
			// type.
			Object[] os;
			if (destinationType.equals("ANY")) {
				QueueInfo[] queueInfos = admin.getQueues();
				TopicInfo[] topicInfos = admin.getTopics();
				// Either lookup may return null, which counts as zero. For example, 3 queues and 2
				// topics give a 5-element array with the topics starting at index 3.
				int queueCount = queueInfos == null ? 0 : queueInfos.length;
				int topicCount = topicInfos == null ? 0 : topicInfos.length;
				os = new DestinationInfo[queueCount + topicCount];
				if (queueInfos != null)
					System.arraycopy(queueInfos, 0, os, 0, queueCount);
				if (topicInfos != null)
					System.arraycopy(topicInfos, 0, os, queueCount, topicCount);
			} else if (destinationType.equals("QUEUE"))
				os = admin.getQueues();
			else if (destinationType.equals("TOPIC"))
				os = admin.getTopics();
			else
				throw new Exception("Invalid JMS destination type " + destinationType + " (valid types are " + "ANY" + ", "
						+ "QUEUE" + " and " + "TOPIC" + ")");

			// Finding nothing at all is reported as an error, while finding only $sys destinations
			// leads to the informational message further down.
			if (os == null || os.length == 0)
				throw new Exception("No destination of type " + destinationType + " could be found at " + conDefDlg.getServerURL());

			// create list of possible destinations (excluding EMS $sys destinations)
			List<DestInfoWrapper> destInfoWrappers = new ArrayList<DestInfoWrapper>();
			// The type prefix is shown only in the mixed "ANY" list, where queues and topics would
			// otherwise look alike.
			boolean showDestType = destinationType.equals("ANY");
			for (int i = 0; i < os.length; i++) {
				// EMS system destinations starting with "$sys." are left out of the choice.
				if (!((DestinationInfo) os[i]).getName().startsWith("$sys."))
					destInfoWrappers.add(new DestInfoWrapper(os[i], showDestType));
			}

			if (destInfoWrappers.size() == 0) {
				JOptionPane.showMessageDialog(parent, "No " + destinationType + " destination could be found.", "No Data Found", JOptionPane.INFORMATION_MESSAGE);
				return null;
			}

			// show a dialog to choose a destination
			DestInfoWrapper selItem = (DestInfoWrapper) JOptionDialog.showObjectChooser(parent, destinationType + " Destinations", destInfoWrappers.toArray(), 500, 300);
			if (selItem == null)
				return null;

			// return selected destination to caller
			if (destinationType.equals("ANY")) {
				if (selItem.getDestinationName().startsWith("$sys.")) { // TODO not needed; they are excluded above anyway !!
					return selItem.getDestinationName();
				} else if (selItem.destInfo instanceof QueueInfo)
					return "$sys.monitor.Q.*." + selItem.getDestinationName();
				else
					return "$sys.monitor.T.*." + selItem.getDestinationName();
			}

			return selItem.getDestinationName();
		} catch (Throwable t) {
			JOptionDialog.showException(parent, "Error", "Cannot show destinations", t);
		} finally {
			try {
				if (admin != null)
					admin.close();
			} catch (Exception ex) {
				log.log(Level.SEVERE, "Error closing EMS administrator", ex);
			}
		}

		// Reached only after an exception has been shown to the user.
		return null;
	}

	@Override
	public JMSAdmin clone() {
		return new EMSHelper();
	}

	/**
	 * Main method to test this class
	 */
	public static void main(String[] args) {
		try {
			Map<String, Object> conProps = new HashMap<String, Object>();
			conProps.put("serverUrl", "tcp://localhost:7222");
			conProps.put("userName", "admin");
			EMSHelper emsHelper = new EMSHelper();
			emsHelper.chooseDestination(null, conProps, "QUEUE");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
