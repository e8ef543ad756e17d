/*
 * Binds one library element, whose text content is the path of one jar, to value. toString returns
 * that path unchanged.
 */
package com.velbelix.opensphere.msg.jms.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlValue;

/** a jar of a provider's classpath */
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlLibrary {
	@XmlValue
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
