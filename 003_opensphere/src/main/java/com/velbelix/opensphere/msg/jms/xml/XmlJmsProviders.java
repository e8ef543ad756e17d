/*
 * Binds the root of the provider file to a list of known providers, one for each jmsProvider
 * element. setDefaultProperties goes through that list in order. It applies the first known
 * provider whose JNDI, queue or topic factory class name matches a class found for the given
 * provider. Any failure is logged and reported as false instead of being thrown.
 */
package com.velbelix.opensphere.msg.jms.xml;

import com.velbelix.opensphere.msg.jms.DefaultPropertyList;
import com.velbelix.opensphere.msg.jms.JMSProvider;
import com.velbelix.opensphere.msg.jms.PropertyList;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of the provider file (jmsProvider.xml) and of the bundled provider
 * defaults.
 */
@XmlRootElement(name = "jmsProviders")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlJmsProviders {

	/**
	 * The list is null when the file has no jmsProvider element, and takeOver treats that as no
	 * match.
	 */
	@XmlElement(name = "jmsProvider")
	private List<XmlJmsProvider> xmlJmsProviders;

	public List<XmlJmsProvider> getXmlJmsProviders() {
		return xmlJmsProviders;
	}

	public void setXmlJmsProviders(List<XmlJmsProvider> xmlJmsProviders) {
		this.xmlJmsProviders = xmlJmsProviders;
	}

	/**
	 * Takes over name, factories and properties of the first known provider
	 * whose factory classes are among the classes found in the given
	 * provider's libraries.
	 *
	 * @return true if a known provider matched
	 */
	public boolean setDefaultProperties(JMSProvider provider) {
		try {
			return takeOver(provider);
		} catch (Exception e) {
			// By the time an exception arrives, takeOver may already have set the provider's name
			// or some factories, and those changes stay in place.
			java.util.logging.Logger.getLogger(XmlJmsProviders.class.getName()).log(java.util.logging.Level.WARNING,
					"cannot take over the known provider settings", e);
			return false;
		}
	}

	private boolean takeOver(JMSProvider provider) throws Exception {
		if (xmlJmsProviders == null)
			return false;
		for (XmlJmsProvider known : xmlJmsProviders) {
			// Each of the three parts may be missing. A missing part gives a null name, and find
			// returns null for it.
			String jndi = known.getXmlJndiContext() == null ? null : known.getXmlJndiContext().getFactoryInitialClass();
			String queue = known.getXmlQueueConnectionFactory() == null ? null : known.getXmlQueueConnectionFactory().getClazz();
			String topic = known.getTopicConnectionFactoryXml() == null ? null : known.getTopicConnectionFactoryXml().getClazz();
			Class jndiClass = find(provider.getContextClasses(), jndi);
			Class queueClass = find(provider.getQueueClasses(), queue);
			Class topicClass = find(provider.getTopicClasses(), topic);
			// One matching kind is enough to use this entry. For example, a known provider with
			// only a matching queue class sets the name, queue factory and queue config, and
			// leaves JNDI and topic unchanged.
			if (jndiClass == null && queueClass == null && topicClass == null)
				continue;
			provider.setName(known.getName());
			if (jndiClass != null) {
				// The JNDI factory is built through its no-argument constructor. If that fails,
				// the exception ends in setDefaultProperties returning false after the name has
				// already been set.
				provider.setContextFactory((javax.naming.spi.InitialContextFactory) jndiClass.getDeclaredConstructor().newInstance());
				XmlProperties p = known.getXmlJndiContext().getJndiXmlProperties();
				// Missing JNDI properties fall back to DefaultPropertyList.create(), while missing
				// factory properties give an empty PropertyList.
				provider.setContextConfig(p == null ? DefaultPropertyList.create() : new DefaultPropertyList(p.getXmlProperties()));
			}
			if (queueClass != null) {
				provider.setQueueFactoryClass(queueClass);
				XmlProperties p = known.getXmlQueueConnectionFactory().getConFactoryXmlProperties();
				provider.setQueueConfig(p == null ? new PropertyList() : new PropertyList(p.getXmlProperties()));
			}
			if (topicClass != null) {
				provider.setTopicFactoryClass(topicClass);
				XmlProperties p = known.getTopicConnectionFactoryXml().getConFactoryXmlProperties();
				provider.setTopicConfig(p == null ? new PropertyList() : new PropertyList(p.getXmlProperties()));
			}
			// The loop stops at the first match, even one that matched only one kind, so later
			// entries are never tried.
			return true;
		}
		return false;
	}

	/**
	 * Matches on the exact fully qualified class name, and returns null for a null collection, a
	 * null name or no match.
	 */
	private static Class find(java.util.Collection<Class> classes, String name) {
		if (classes == null || name == null)
			return null;
		for (Class c : classes) {
			if (c.getName().equals(name))
				return c;
		}
		return null;
	}

	@Override
	public String toString() {
		return String.valueOf(xmlJmsProviders);
	}
}
