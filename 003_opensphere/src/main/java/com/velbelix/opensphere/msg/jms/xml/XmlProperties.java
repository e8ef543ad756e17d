/*
 * Binds the property children of a properties element to a list of XmlProperty objects. toString
 * prints the list, or "null" when it was never set.
 */
package com.velbelix.opensphere.msg.jms.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/** a list of properties */
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlProperties {
	@XmlElement(name = "property")
	private List<XmlProperty> xmlProperties;

	public List<XmlProperty> getXmlProperties() {
		return xmlProperties;
	}

	public void setXmlProperties(List<XmlProperty> xmlProperties) {
		this.xmlProperties = xmlProperties;
	}

	@Override
	public String toString() {
		return String.valueOf(xmlProperties);
	}
}
