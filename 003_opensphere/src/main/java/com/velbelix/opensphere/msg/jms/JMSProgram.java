package com.velbelix.opensphere.msg.jms;

import com.velbelix.opensphere.ExecutionEvent;
import com.velbelix.opensphere.ExecutionStates;
import com.velbelix.opensphere.msg.MessagingProgram;
import com.velbelix.opensphere.msg.collector.MsgSummary;
import com.velbelix.xml.XMLSupplier;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;

import org.dom4j.Element;

/**
 * Base of the JMS test steps (producer, queue browser): the connection
 * settings (provider, destination, connection properties), connecting to the
 * provider, and the summary of the messages sent and received.
 */
public abstract class JMSProgram extends MessagingProgram {

	protected JMSMessageFactory factory;
	protected Settings settings;
	protected ConnectionFactory connectionFactory;
	protected Connection connection;
	protected Session session;
	protected Destination destination;
	protected volatile boolean stopped;

	public JMSProgram(String name, JMSProvider provider) {
		this(name, null, provider);
	}

	public JMSProgram(String name, JMSMessageFactory factory, JMSProvider provider) {
		super(name, true);
		// With no factory given, the step uses a factory of its own.
		this.factory = factory == null ? new JMSMessageFactory() : factory;
		this.settings = new Settings(provider);
		this.summary = new MsgSummary(name, this.factory, 100);
	}

	/**
	 * Connects to the provider: creates the connection factory and the
	 * connection of the settings.
	 *
	 * @return 5 when connected, 10 when it failed
	 */
	@Override
	public int getType() {
		resetBuffer();
		// A destination from an earlier connection is not kept.
		destination = null;
		try {
			JMSProvider provider = settings.provider;
			if (provider == null)
				throw new JMSException("No JMS provider is defined for " + getName());
			// JNDI lookup wins when set. Otherwise the queue factory is used if the provider has a
			// queue class, else the topic factory.
			if (settings.useJndi)
				connectionFactory = (ConnectionFactory) provider.lookupConnectionFactory(settings.properties);
			else if (provider.getQueueFactoryClass() != null)
				connectionFactory = provider.createQueueConnectionFactory(settings.properties);
			else
				connectionFactory = provider.createTopicConnectionFactory(settings.properties);
			connection = connectionFactory.createConnection();
			state = ExecutionStates.PREPARED;
		} catch (Exception e) {
			// Any failure, including a missing provider, only sets the failed state; nothing is
			// thrown to the caller.
			logException(e, false, true);
			state = ExecutionStates.PREPARATION_FAILED;
		}
		// Listeners are told of the new state on success and on failure alike.
		notifyListeners(ExecutionEvent.STATE_CHANGED);
		return state;
	}

	/** ends a run: closes the message buffer file. */
	public void finishRun() throws Exception {
		finishBuffer();
	}

	/** asks the running step to stop. */
	public void requestStop() {
		// Volatile, so a stop asked from another thread is seen by the running step.
		stopped = true;
	}

	@Override
	public void onFinish() {
		requestStop();
	}

	@Override
	public void dispose() {
		// Close errors are ignored. The field is cleared, so a second dispose does nothing.
		if (connection != null) {
			try {
				connection.close();
			} catch (JMSException e) {
				// already closed
			}
			connection = null;
		}
	}

	@Override
	public String getLabel() {
		return getSummary();
	}

	/** HTML description of the step's settings. */
	public abstract String getSummary();

	/** files the step reads or writes. */
	public abstract Set<String> getReferencedFiles();

	/** the message kind of the step's messages. */
	public JMSMessageFactory getMsgDef() {
		return factory;
	}

	public JMSProvider getProvider() {
		return settings.provider;
	}

	public Settings getSettings() {
		return settings;
	}

	public String getDestinationName() {
		return settings.destinationName;
	}

	public void setDestinationName(String name) {
		// Null is stored as "", so the setter never leaves the name null.
		settings.destinationName = name == null ? "" : name;
	}

	/** the connection properties of the settings as text. */
	public String getProviderUrl() {
		return settings.properties == null ? "" : settings.properties.toPairString();
	}

	@Override
	public void setDependentNode(Element node) throws Throwable {
		// Only the settings element is read here; every other element goes to the superclass.
		if (node.getName().equals(Settings.TAG))
			settings.read(node);
		else
			super.setDependentNode(node);
	}

	/**
	 * Where and how a JMS step connects: provider, destination and connection
	 * properties (the factory bean properties, or the JNDI environment and
	 * the JNDI name of the factory as primary value when JNDI is used).
	 */
	public static class Settings implements XMLSupplier {
		static final String TAG = "jmsSettings";

		public JMSProvider provider;
		public String destinationName = "";
		public String destinationType = "";
		public PropertyList properties = new PropertyList();
		public boolean useJndi;

		public Settings(JMSProvider provider) {
			this.provider = provider;
		}

		void read(Element e) throws Exception {
			String p = e.attributeValue("provider");
			// The provider is replaced only when the file names a different one that the manager
			// knows. An unknown name keeps the current provider.
			if (p != null && (provider == null || !p.equals(provider.getName()))) {
				try {
					JMSProvider known = JmsProviderManager.getInstance().getProvider(p);
					if (known != null)
						provider = known;
				} catch (RuntimeException notInitialized) {
					// no provider manager: keep the provider given
				}
			}
			// Missing attributes read as "". A missing useJndi reads as false.
			destinationName = e.attributeValue("destinationName", "");
			destinationType = e.attributeValue("destinationType", "");
			useJndi = Boolean.parseBoolean(e.attributeValue("useJndi"));
			// The properties are replaced, not merged; with no property elements the list ends up
			// empty.
			properties = new PropertyList();
			for (Iterator<?> it = e.elementIterator("property"); it.hasNext();) {
				Element pe = (Element) it.next();
				properties.add(new Property(pe.attributeValue("name"), pe.getText(), pe.attributeValue("type")));
			}
		}

		public String getTagName() {
			return TAG;
		}

		public String getText() {
			return null;
		}

		public String getCData() {
			return null;
		}

		public Map<String, String> getAttributes() {
			Map<String, String> m = new HashMap<String, String>();
			// With no provider the attribute is left out, and read then keeps whatever provider it
			// is given.
			if (provider != null)
				m.put("provider", provider.getName());
			m.put("destinationName", destinationName);
			m.put("destinationType", destinationType);
			m.put("useJndi", Boolean.toString(useJndi));
			return m;
		}

		public XMLSupplier[] getDependents() {
			// Each property is written as a dependent of the settings element.
			List<Property> l = properties;
			return l.toArray(new XMLSupplier[l.size()]);
		}
	}
}
