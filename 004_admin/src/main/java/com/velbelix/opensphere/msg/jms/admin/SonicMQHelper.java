package com.velbelix.opensphere.msg.jms.admin;

import com.velbelix.swing.JOptionDialog;
import com.sonicsw.mf.jmx.client.JMSConnectorAddress;
import com.sonicsw.mf.jmx.client.JMSConnectorClient;
import com.sonicsw.mf.mgmtapi.runtime.ProxyRuntimeException;
import com.sonicsw.mq.common.runtime.IQueueData;
import com.sonicsw.mq.mgmtapi.runtime.IBrokerProxy;
import com.sonicsw.mq.mgmtapi.runtime.MQProxyFactory;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Logger;

import javax.management.ObjectName;
import javax.naming.Context;
import javax.swing.JOptionPane;

/**
 * Provides the interface to the SonicMQ server. The SonicMQ jars must be added to the classpath.
 *
 * @see JMSAdmin
 */
public class SonicMQHelper implements JMSAdmin {
    /**
     * Lists SonicMQ queues through the management API proxy for one broker MBean.
     */
    private static Logger log = Logger.getLogger(SonicMQHelper.class.getName());

    private JSonicMQConDefDialog conDefDlg;

    /**
     * Show the available destinations for the connection properties.
     *
     * @param parent          Parent component to use for the dialogs.
     * @param conProps        JMS connection properties to use.
     * @param destinationType Type of destination to query (i.e. QUEUE or TOPIC).
     * @return Name of the selected destination or <b>null</b>.
     */
    public String chooseDestination(Component parent, Map<String, Object> conProps, String destinationType) {
	JMSConnectorClient connector = null;
	// Only queues can be listed. TOPIC is refused before the dialog appears.
	if (destinationType.equals("TOPIC")) {
	    JOptionPane.showMessageDialog(parent, "Topic lookup is not supported with SonicMQ", "Not Supported", JOptionPane.INFORMATION_MESSAGE);
	    return null;
	}

	try {
	    if (conDefDlg == null) {
		conDefDlg = new JSonicMQConDefDialog();
		conDefDlg.centerDialog();
	    }

	    // show the dialog for the connection properties
	    conDefDlg.setConProperties(conProps);
	    conDefDlg.setVisible(true);
	    if (conDefDlg.wasClosedWith() == JMQConDefDialog.BUT_CANCEL)
		return null;

	    // The dialog guarantees a non-null URL, domain, container and ID here. The user and
	    // password may be null.
	    connector = getConnector(conDefDlg.getBrokerURLs(), conDefDlg.getUserName(), conDefDlg.getPassword());
	    IBrokerProxy broker = getBrokerProxy(connector, conDefDlg.getMBeanDomain(), conDefDlg.getMBeanContainer(), conDefDlg.getMBeanID());
	    // A null argument is passed to getQueues; an empty or null result is reported to the user.
	    ArrayList<IQueueData> queues = broker.getQueues(null);
	    if (queues == null || queues.size() == 0) {
		JOptionPane.showMessageDialog(parent, "No " + destinationType + " destination could be found.", "No Data Found", JOptionPane.INFORMATION_MESSAGE);
		return null;
	    }

	    String[] queueNames = new String[queues.size()];
	    for (int i = 0; i < queueNames.length; i++)
		queueNames[i] = queues.get(i).getQueueName();

	    Arrays.sort(queueNames);
	    return (String) JOptionDialog.showObjectChooser(parent, destinationType + " Destinations", queueNames, 500, 300);
	} catch (ProxyRuntimeException ex) {
	    JOptionDialog.showException("Error", "Cannot show available destinations" + "\n\n"
		    + "Adding SonicMQ JAR files to the 'libext' directory of this program may solve the problem", ex);
	} catch (Throwable ex) {
	    JOptionDialog.showException("Error", "Cannot show available destinations", ex);
	} finally {
	    // The connector is disconnected on every path once it was created, including after the
	    // chooser returns.
	    if (connector != null)
		connector.disconnect();
	}

	return null;
    }

    /**
     * Clone itself and return the new instance.
     */
    @Override
    public JMSAdmin clone() {
	return new SonicMQHelper();
    }

    //---------------------------------------------------------- private methods

    /**
     * Utility method to create a JMSConnectorClient for the given cluster.
     */
    private static JMSConnectorClient getConnector(String urls, String user, String pwd) throws Exception {
	// define the environment properties
	Hashtable env = new Hashtable();
	// The URLs string is passed unchanged and may be a comma separated list, as the dialog tooltip
	// says.
	env.put("ConnectionURLs", urls);
	if (user != null)
	    env.put("DefaultUser", user);
	if (pwd != null)
	    env.put("DefaultPassword", pwd);

	JMSConnectorAddress address = new JMSConnectorAddress(env);
	JMSConnectorClient connector = new JMSConnectorClient();
	// The connect timeout is 10000 ms.
	connector.connect(address, 10000L);
	return connector;
    }

    /**
     * Utility method to retrieve an IBrokerProxy.
     */
    private static IBrokerProxy getBrokerProxy(JMSConnectorClient connector, String domain, String container, String id) throws Exception {
	// Example: Domain1, DomainManager and MgmtBroker give "Domain1.DomainManager:ID=MgmtBroker". A
	// character not allowed in an ObjectName throws MalformedObjectNameException.
	ObjectName jmxName = new ObjectName(domain + "." + container + ":ID=" + id);
	return MQProxyFactory.createBrokerProxy(connector, jmxName);
    }

    //----------------------------------------------------- main() method

    /**
     * Main method to allow for testing.
     */
    public static void main(String[] args) {
	try {
	    Map<String, Object> conProps = new HashMap<String, Object>();
	    conProps.put(Context.PROVIDER_URL, "tcp://broker.example:2506");

	    SonicMQHelper sonicMqHelper = new SonicMQHelper();
	    sonicMqHelper.chooseDestination(null, conProps, "QUEUE");
	    sonicMqHelper.chooseDestination(null, conProps, "TOPIC");
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }

}
