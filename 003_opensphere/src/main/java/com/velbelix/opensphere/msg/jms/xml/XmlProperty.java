/*
 * Binds one property element: name and type come from its attributes, and value from its text. All
 * three are kept as plain text with no conversion. toString joins them, so name "host", type
 * "java.lang.String" and value "q1" print as host(java.lang.String)=q1.
 */
package com.velbelix.opensphere.msg.jms.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/** a typed property: JNDI environment entry or connection factory bean property */
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlProperty {
	@XmlAttribute(name = "name")
	private String name;

	@XmlAttribute(name = "type")
	private String type;

	@XmlValue
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return name + "(" + type + ")=" + value;
	}
}
