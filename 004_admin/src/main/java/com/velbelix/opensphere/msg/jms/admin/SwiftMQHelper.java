package com.velbelix.opensphere.msg.jms.admin;

import com.velbelix.swing.JInputDialog;
import com.velbelix.swing.JOptionDialog;
import com.swiftmq.admin.cli.CLI;
import com.swiftmq.jndi.InitialContextFactoryImpl;

import java.awt.Component;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Logger;

import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.naming.Context;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Provides the interface to the SwiftMQ server. The SwiftMQ jars must be added to the classpath.
 *
 * @see JMSAdmin
 */
public class SwiftMQHelper implements JMSAdmin {
    /**
     * Lists SwiftMQ destinations through the admin CLI over a JMS queue connection.
     */
    private static Logger log = Logger.getLogger(SwiftMQHelper.class.getName());

    /**
     * Remembered across calls only after a listing succeeds.
     */
    private String routerName = "router1";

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
	Context ctx = null;
	QueueConnection connection = null;
	try {
	    // convert to Hashtable
	    Hashtable env = new Hashtable();
	    // Only java.naming.* entries with non-null values are copied into the JNDI environment.
	    for (String propName : conProps.keySet()) {
		if (propName.startsWith("java.naming.") && conProps.get(propName) != null)
		    env.put(propName, conProps.get(propName));
	    }

	    // The loader's URLs are logged only where it is a URLClassLoader (since Java 9 the
	    // application class loader is not one).
	    for (URL url : this.getClass().getClassLoader() instanceof URLClassLoader cl ? cl.getURLs() : new URL[0])
		log.info("URL: " + url.getPath());

	    ctx = new InitialContextFactoryImpl().getInitialContext(env);
	    // The factory must be bound under the name "QueueConnectionFactory". The connection and
	    // context are closed when this method returns.
	    QueueConnectionFactory connectionFactory = (QueueConnectionFactory) ctx.lookup("QueueConnectionFactory");
	    connection = connectionFactory.createQueueConnection();
	    CLI cli = new CLI(connection);

	    // The input dialog starts empty and does not show the remembered routerName.
	    String tmpRouterName = routerName;
	    JInputDialog inputDialog = new JInputDialog(new JFrame(), "SwiftMQ Router Name",
		    "Please enter the name of the SwiftMQ router", "Router Name", 1000, 1, 25);
	    inputDialog.setVisible(true);
	    // button action 0: the dialog was not confirmed
	    if (inputDialog.getButtonAction() == 0)
		return null;
	    tmpRouterName = inputDialog.getInput();

	    // navigate to the router specific info
	    cli.executeCommand("sr " + tmpRouterName);
	    // Any type other than "QUEUE" lists topics.
	    if ("QUEUE".equals(destinationType))
		cli.executeCommand("cc /sys$queuemanager/queues");
	    else
		cli.executeCommand("cc /sys$topicmanager/topics");

	    String allDestinations[] = cli.getContextEntities();
	    if (allDestinations == null || allDestinations.length == 0) {
		JOptionPane.showMessageDialog(parent, "No " + destinationType + " destination could be found.",
			"No Data Found", JOptionPane.INFORMATION_MESSAGE);
		return null;
	    }

	    Arrays.sort(allDestinations);
	    // The router name is kept only once destinations were found, so a wrong name is not
	    // remembered.
	    routerName = tmpRouterName;
	    return (String) JOptionDialog.showObjectChooser(parent, destinationType + " Destinations - " + routerName,
		    allDestinations, 500, 300);
	} catch (Throwable ex) {
	    JOptionDialog.showException("Error", "Cannot show available destinations", ex);
	} finally {
	    try {
		if (connection != null)
		    connection.close();
	    } catch (Exception ex) {
		log.warning("Cannot close connection: " + ex);
	    }
	    try {
		if (ctx != null)
		    ctx.close();
	    } catch (Exception ex) {
		log.warning("Cannot close context: " + ex);
	    }
	}

	return null;
    }

    /** Clone itself and return the new instance. */
    @Override
    public JMSAdmin clone() {
	return new SwiftMQHelper();
    }

    //----------------------------------------------------- main() method

    /**
     * Main method to allow for testing.
     */
    public static void main(String[] args) {
	try {
	    Map<String, Object> conProps = new HashMap<String, Object>();
	    conProps.put(Context.INITIAL_CONTEXT_FACTORY, "com.swiftmq.jndi.InitialContextFactoryImpl");
	    conProps.put(Context.PROVIDER_URL, "smqp://localhost:4001/timeout=10000");

	    SwiftMQHelper swiftHelper = new SwiftMQHelper();
	    swiftHelper.chooseDestination(null, conProps, "QUEUE");
	    swiftHelper.chooseDestination(null, conProps, "TOPIC");
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }

    /*
     For reference, here are some commands for the SwiftMQ command line to get the list of queues (destinations):

     <pre>
 sr &lt;router name&gt;   - switch to router (change to that router name - for example: router1)
 cc /sys$queuemanager/queues  - to get listing of queues
 cc /sys$topicmanager/topics  - to get listing of topics
     </pre>
     */

}
