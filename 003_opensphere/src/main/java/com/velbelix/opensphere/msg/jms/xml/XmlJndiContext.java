/*
 * Binds a provider's JNDI context: factoryInitial names the initial context factory class, which
 * XmlJmsProviders compares with the scanned classes, and properties holds the environment entries.
 * Each field stays null when its element is absent, and toString then prints "null" for it.
 */
package com.velbelix.opensphere.msg.jms.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/** the JNDI initial context of a provider: factory class and environment */
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlJndiContext {
	@XmlElement(name = "factoryInitial")
	private String factoryInitialClass;

	@XmlElement(name = "properties")
	private XmlProperties jndiXmlProperties;

	public String getFactoryInitialClass() {
		return factoryInitialClass;
	}

	public void setFactoryInitialClass(String factoryInitialClass) {
		this.factoryInitialClass = factoryInitialClass;
	}

	public XmlProperties getJndiXmlProperties() {
		return jndiXmlProperties;
	}

	public void setJndiXmlProperties(XmlProperties jndiXmlProperties) {
		this.jndiXmlProperties = jndiXmlProperties;
	}

	@Override
	public String toString() {
		return factoryInitialClass + " " + jndiXmlProperties;
	}
}
