package com.velbelix.opensphere.msg.jms.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/** a queue or topic connection factory of a provider: class and bean properties */
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlQueueConnectionFactory {

	/** control flag of the provider conversion; stays false (true stops loops after one item) */
	@XmlTransient
	public static boolean singlePass = false;

	/**
	 * The element is named "class" in the XML, but the field cannot be, since class is a reserved
	 * word in Java.
	 */
	@XmlElement(name = "class")
	private String clazz;

	@XmlElement(name = "properties")
	private XmlProperties conFactoryXmlProperties;

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public XmlProperties getConFactoryXmlProperties() {
		return conFactoryXmlProperties;
	}

	public void setConFactoryXmlProperties(XmlProperties conFactoryXmlProperties) {
		this.conFactoryXmlProperties = conFactoryXmlProperties;
	}

	@Override
	public String toString() {
		// Unset parts print as "null", so an empty factory gives "null null".
		return clazz + " " + conFactoryXmlProperties;
	}
}
