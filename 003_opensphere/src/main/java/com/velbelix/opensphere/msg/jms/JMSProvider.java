/*
 * Describes one JMS provider and turns that description into live JMS objects. The XML constructor
 * loads the listed classes through getClassLoader, a loader over the provider's jars that is built
 * once and cached. Factories are made in one of two ways. createQueueConnectionFactory and
 * createTopicConnectionFactory instantiate a factory class and set its bean properties, first from
 * the provider defaults and then from the caller's list. lookupConnectionFactory and
 * lookupDestination instead build a JNDI environment from contextConfig plus the caller's list.
 * JMSProgram.getType picks the JNDI path when its settings use JNDI, otherwise the queue factory
 * if a queue class is set, else the topic factory.
 */
package com.velbelix.opensphere.msg.jms;

import com.velbelix.opensphere.msg.jms.admin.JMSAdmin;
import com.velbelix.opensphere.msg.jms.xml.XmlFactoryClass;
import com.velbelix.opensphere.msg.jms.xml.XmlJmsProvider;
import com.velbelix.opensphere.msg.jms.xml.XmlLibrary;
import com.velbelix.opensphere.msg.jms.xml.XmlProperties;
import com.velbelix.opensphere.msg.jms.xml.XmlQueueConnectionFactory;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

/**
 * A JMS provider: its client jars, its JNDI context factory, its queue and
 * topic connection factory classes with their bean properties, and the admin
 * helper that lists its destinations.
 */
public class JMSProvider implements Cloneable {

	private String name;
	private String[] libraries;
	private Collection<Class> contextClasses = new LinkedHashSet<Class>();
	private Collection<Class> queueClasses = new LinkedHashSet<Class>();
	private Collection<Class> topicClasses = new LinkedHashSet<Class>();
	private InitialContextFactory contextFactory;
	private DefaultPropertyList contextConfig;
	private Class queueFactoryClass;
	private PropertyList queueConfig;
	private Class topicFactoryClass;
	private PropertyList topicConfig;
	private JMSAdmin admin;
	/**
	 * Built lazily by getClassLoader. setLibraries drops it when the jar list changes, so the next
	 * call builds a new loader.
	 */
	private transient ClassLoader loader;
	/**
	 * Set to true by createFactory and by a successful lookupConnectionFactory. This class never
	 * sets it back to false.
	 */
	private transient boolean connected;

	/**
	 * Only the jar list is set here; name, factory classes and configs stay null until their
	 * setters are called.
	 */
	public JMSProvider(String[] libraries) {
		this.libraries = libraries;
	}

	/**
	 * Creates the provider kept in the provider file: loads its classes from
	 * its libraries and creates its admin helper.
	 *
	 * @param xml          the provider entry of the provider file
	 * @param adminClasses the known admin helper classes
	 * @param jarPaths     the jars holding the admin helpers
	 */
	public JMSProvider(XmlJmsProvider xml, List<Class> adminClasses, String[] jarPaths) throws Exception {
		this.name = xml.getName();
		List<String> libs = new ArrayList<String>();
		if (xml.getXmlClasspath() != null && xml.getXmlClasspath().getLibs() != null) {
			for (XmlLibrary lib : xml.getXmlClasspath().getLibs())
				libs.add(lib.getValue());
		}
		// libraries must be filled before getClassLoader, because the loader is built from them
		// once and then cached.
		this.libraries = libs.toArray(new String[libs.size()]);
		ClassLoader cl = getClassLoader();

		if (xml.getXmlFactoryClasses() != null && xml.getXmlFactoryClasses().getFactoryClasses() != null) {
			for (XmlFactoryClass fc : xml.getXmlFactoryClasses().getFactoryClasses()) {
				Class c = cl.loadClass(fc.getClazz());
				// valueOf throws IllegalArgumentException when the type text is not a FactoryType
				// constant. jndi and queue have their own sets; every other constant goes to
				// topicClasses.
				switch (com.velbelix.opensphere.msg.jms.xml.FactoryType.valueOf(fc.getType())) {
				case jndi:
					contextClasses.add(c);
					break;
				case queue:
					queueClasses.add(c);
					break;
				default:
					topicClasses.add(c);
					break;
				}
			}
		}
		if (xml.getXmlJndiContext() != null) {
			// The context factory is created through its no-arg constructor. contextConfig is read
			// even when no factory class is given.
			if (xml.getXmlJndiContext().getFactoryInitialClass() != null)
				contextFactory = (InitialContextFactory) cl.loadClass(xml.getXmlJndiContext().getFactoryInitialClass())
						.getDeclaredConstructor().newInstance();
			contextConfig = toDefaultList(xml.getXmlJndiContext().getJndiXmlProperties());
		}
		XmlQueueConnectionFactory q = xml.getXmlQueueConnectionFactory();
		if (q != null) {
			// An entry without a class leaves queueFactoryClass null but still keeps queueConfig.
			// createQueueConnectionFactory then falls back to the topic class and the topic
			// config.
			queueFactoryClass = q.getClazz() == null ? null : cl.loadClass(q.getClazz());
			queueConfig = toList(q.getConFactoryXmlProperties());
		}
		// The topic factory entry is read through the same XmlQueueConnectionFactory type as the
		// queue entry.
		XmlQueueConnectionFactory t = xml.getTopicConnectionFactoryXml();
		if (t != null) {
			topicFactoryClass = t.getClazz() == null ? null : cl.loadClass(t.getClazz());
			topicConfig = toList(t.getConFactoryXmlProperties());
		}
		// The admin helper is chosen by matching the class name against adminClasses, and the
		// first match ends the search. It is then loaded by name through a new loader whose search
		// path is the provider jars followed by jarPaths.
		if (xml.getAdminClass() != null && adminClasses != null) {
			for (Class c : adminClasses) {
				if (c.getName().equals(xml.getAdminClass())) {
					List<URL> urls = new ArrayList<URL>();
					for (String p : libraries)
						urls.add(new File(p).toURI().toURL());
					for (String p : jarPaths == null ? new String[0] : jarPaths)
						urls.add(new File(p).toURI().toURL());
					ClassLoader acl = new URLClassLoader(urls.toArray(new URL[urls.size()]), JMSAdmin.class.getClassLoader());
					admin = (JMSAdmin) acl.loadClass(c.getName()).getDeclaredConstructor().newInstance();
					break;
				}
			}
		}
	}

	/**
	 * A missing properties element gives an empty list rather than null.
	 */
	private static PropertyList toList(XmlProperties p) throws Exception {
		return p == null ? new PropertyList() : new PropertyList(p.getXmlProperties());
	}

	/**
	 * Same as toList, but an absent element yields DefaultPropertyList.create().
	 */
	private static DefaultPropertyList toDefaultList(XmlProperties p) throws Exception {
		return p == null ? DefaultPropertyList.create() : new DefaultPropertyList(p.getXmlProperties());
	}

	/** class loader over the provider's libraries (the application's loader for classes it already has). */
	public synchronized ClassLoader getClassLoader() throws Exception {
		// Synchronized so concurrent callers share one loader. URLClassLoader asks its parent
		// first, so classes this class's own loader can find come from there, not from the
		// provider jars.
		if (loader == null) {
			List<URL> urls = new ArrayList<URL>();
			if (libraries != null) {
				for (String p : libraries)
					urls.add(new File(p).toURI().toURL());
			}
			loader = new URLClassLoader(urls.toArray(new URL[urls.size()]), JMSProvider.class.getClassLoader());
		}
		return loader;
	}

	// ---- configuration -------------------------------------------------------

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String[] getLibraries() {
		return libraries;
	}

	public void setLibraries(String[] libraries) {
		// Arrays.equals compares contents, so an equal new array keeps the cached loader. Classes
		// already loaded through the old loader stay as they are.
		if (!Arrays.equals(this.libraries, libraries))
			loader = null;
		this.libraries = libraries;
	}

	public Collection<Class> getContextClasses() {
		return contextClasses;
	}

	public void setContextClasses(Collection<Class> c) {
		contextClasses = c;
	}

	public Collection<Class> getQueueClasses() {
		return queueClasses;
	}

	public void setQueueClasses(Collection<Class> c) {
		queueClasses = c;
	}

	public Collection<Class> getTopicClasses() {
		return topicClasses;
	}

	public void setTopicClasses(Collection<Class> c) {
		topicClasses = c;
	}

	public InitialContextFactory getContextFactory() {
		return contextFactory;
	}

	public void setContextFactory(InitialContextFactory f) {
		contextFactory = f;
	}

	/** class name of the JNDI initial context factory, null if none. */
	public String getFactoryInitialClass() {
		return contextFactory == null ? null : contextFactory.getClass().getName();
	}

	/**
	 * The JNDI environment of the provider.
	 * @param contextName name of the JNDI context entry (only one is kept)
	 */
	public DefaultPropertyList getContextConfig(String contextName) {
		// contextName is ignored; the single contextConfig is returned for any name.
		return contextConfig;
	}

	public void setContextConfig(DefaultPropertyList config) {
		contextConfig = config;
	}

	public Class getQueueFactoryClass() {
		return queueFactoryClass;
	}

	public void setQueueFactoryClass(Class c) {
		queueFactoryClass = c;
	}

	public PropertyList getQueueConfig() {
		return queueConfig;
	}

	public void setQueueConfig(PropertyList config) {
		queueConfig = config;
	}

	public Class getTopicFactoryClass() {
		return topicFactoryClass;
	}

	public void setTopicFactoryClass(Class c) {
		topicFactoryClass = c;
	}

	public PropertyList getTopicConfig() {
		return topicConfig;
	}

	public void setTopicConfig(PropertyList config) {
		topicConfig = config;
	}

	public JMSAdmin getAdmin() {
		return admin;
	}

	public void setAdmin(JMSAdmin admin) {
		this.admin = admin;
	}

	/** whether a connection of this provider has been opened. */
	public boolean isConnected() {
		return connected;
	}

	/** the provider's acknowledge mode is a non-standard one: none here. */
	public boolean usesCustomAcknowledgeMode() {
		return false;
	}

	public String getDescription() {
		StringBuilder sb = new StringBuilder(name == null ? "" : name);
		// With a queue class the result is the name, the class name and the queue pairs. Without
		// one, only the JNDI factory class is added. The topic class never appears.
		if (queueFactoryClass != null)
			sb.append(" ").append(queueFactoryClass.getName()).append(" ").append(queueConfig == null ? "" : queueConfig.toPairString());
		else if (contextFactory != null)
			sb.append(" ").append(getFactoryInitialClass());
		return sb.toString();
	}

	// ---- connecting ---------------------------------------------------------------

	/** a queue connection factory of the provider's queue factory class with the given bean properties. */
	public QueueConnectionFactory createQueueConnectionFactory(PropertyList connectionProperties) throws Exception {
		// With no queue class set, the topic class and topicConfig are used instead. The cast
		// throws ClassCastException if that class does not implement QueueConnectionFactory.
		return (QueueConnectionFactory) createFactory(queueFactoryClass != null ? queueFactoryClass : topicFactoryClass,
				queueFactoryClass != null ? queueConfig : topicConfig, connectionProperties);
	}

	/** a topic connection factory of the provider's topic factory class with the given bean properties. */
	public TopicConnectionFactory createTopicConnectionFactory(PropertyList connectionProperties) throws Exception {
		// Mirror of createQueueConnectionFactory: without a topic class, the queue class and
		// queueConfig are used.
		return (TopicConnectionFactory) createFactory(topicFactoryClass != null ? topicFactoryClass : queueFactoryClass,
				topicFactoryClass != null ? topicConfig : queueConfig, connectionProperties);
	}

	/**
	 * The class needs a public-or-declared no-arg constructor. Defaults are applied before the
	 * caller's properties, so a caller value overrides a default of the same name.
	 */
	private Object createFactory(Class c, PropertyList defaults, PropertyList props) throws Exception {
		if (c == null)
			throw new JMSException("No connection factory class is defined for provider " + name);
		Object f = c.getDeclaredConstructor().newInstance();
		apply(f, defaults);
		apply(f, props);
		connected = true;
		return f;
	}

	private static void apply(Object bean, PropertyList props) throws Exception {
		if (props == null)
			return;
		BeanInfo info = Introspector.getBeanInfo(bean.getClass());
		for (Property p : props) {
			// Null or empty values are skipped, so they leave earlier settings in place. For
			// example, a default host "a" followed by caller host "" keeps "a".
			if (p.getValue() == null || p.getValue().isEmpty())
				continue;
			for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
				Method w = pd.getWriteMethod();
				// Names match without regard to case, and only the first writable descriptor is
				// set. The text is converted to the setter's parameter type. A property with no
				// matching setter is ignored.
				if (w != null && pd.getName().equalsIgnoreCase(p.getName())) {
					w.invoke(bean, Property.convert(p.getValue(), pd.getPropertyType()));
					break;
				}
			}
		}
	}

	private Context createContext(PropertyList props) throws Exception {
		if (contextFactory == null)
			throw new JMSException("No JNDI context factory is defined for provider " + name);
		Hashtable<String, Object> env = new Hashtable<String, Object>();
		// contextConfig is read first, then props, so a key in props replaces the same key from
		// the provider config. Empty values are left out in both lists.
		for (PropertyList l : new PropertyList[] { contextConfig, props }) {
			if (l != null) {
				for (Property p : l) {
					if (p.getValue() != null && !p.getValue().isEmpty())
						env.put(p.getName(), p.getTypedValue());
				}
			}
		}
		// Put last, so it replaces any INITIAL_CONTEXT_FACTORY key from the lists. The context
		// comes straight from the factory instance held here.
		env.put(Context.INITIAL_CONTEXT_FACTORY, getFactoryInitialClass());
		return contextFactory.getInitialContext(env);
	}

	/**
	 * Looks up the connection factory in JNDI; its name is the primary value of
	 * the connection properties.
	 */
	public Object lookupConnectionFactory(PropertyList connectionProperties) throws Exception {
		Context ctx = createContext(connectionProperties);
		try {
			// The JNDI name is the primary value of the connection properties. The context is
			// closed even when the lookup throws, and connected is set only after a successful
			// lookup.
			Object f = ctx.lookup(connectionProperties.getPrimaryValue(true));
			connected = true;
			return f;
		} finally {
			ctx.close();
		}
	}

	/** looks up a destination in JNDI. */
	public Destination lookupDestination(PropertyList connectionProperties, String destinationName) throws Exception {
		Context ctx = createContext(connectionProperties);
		try {
			return (Destination) ctx.lookup(destinationName);
		} finally {
			ctx.close();
		}
	}

	// ---- helpers --------------------------------------------------------------

	/** the name of a queue or topic, null for none. */
	public static String getDestinationName(Destination d) throws JMSException {
		if (d == null)
			return null;
		if (d instanceof Queue)
			return ((Queue) d).getQueueName();
		if (d instanceof Topic)
			return ((Topic) d).getTopicName();
		// Other destination kinds fall back to toString.
		return d.toString();
	}

	/** a text telling the kind and name of a destination, null for none. */
	public static String getRoutingString(Destination d) throws JMSException {
		if (d == null)
			return null;
		// The temporary kinds are tested first because TemporaryQueue extends Queue and
		// TemporaryTopic extends Topic. A temporary queue named Q1 gives "temporary queue Q1".
		String kind = d instanceof TemporaryQueue ? "temporary queue"
				: d instanceof TemporaryTopic ? "temporary topic" : d instanceof Queue ? "queue" : d instanceof Topic ? "topic" : "destination";
		return kind + " " + getDestinationName(d);
	}

	@Override
	public JMSProvider clone() {
		try {
			// super.clone shares every field, including loader, contextFactory and the Class
			// objects. The lines below give the clone its own sets and library array, plus the
			// results of clone() on the configs and admin.
			JMSProvider p = (JMSProvider) super.clone();
			p.libraries = libraries == null ? null : libraries.clone();
			p.contextClasses = new LinkedHashSet<Class>(contextClasses);
			p.queueClasses = new LinkedHashSet<Class>(queueClasses);
			p.topicClasses = new LinkedHashSet<Class>(topicClasses);
			p.contextConfig = contextConfig == null ? null : contextConfig.clone();
			p.queueConfig = queueConfig == null ? null : queueConfig.clone();
			p.topicConfig = topicConfig == null ? null : topicConfig.clone();
			p.admin = admin == null ? null : admin.clone();
			return p;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		// The JNDI factory is compared by class name. The class sets, admin and connected are not
		// compared.
		if (!(o instanceof JMSProvider))
			return false;
		JMSProvider p = (JMSProvider) o;
		return Objects.equals(name, p.name) && Arrays.equals(libraries, p.libraries)
				&& Objects.equals(getFactoryInitialClass(), p.getFactoryInitialClass())
				&& Objects.equals(queueFactoryClass, p.queueFactoryClass) && Objects.equals(topicFactoryClass, p.topicFactoryClass)
				&& Objects.equals(contextConfig, p.contextConfig) && Objects.equals(queueConfig, p.queueConfig)
				&& Objects.equals(topicConfig, p.topicConfig);
	}

	@Override
	public int hashCode() {
		// Only name is hashed; providers equal under equals have equal names, so their hashes
		// match.
		return Objects.hashCode(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
