/*
 * Stores a system property name as its value and looks it up on every read, so getValue returns
 * the current setting, or null if the property is unset.
 */
package com.velbelix.opensphere.substitution;

import org.dom4j.Element;

public class SubVarSystemProp extends SubVariable<SubVarSystemProp> {
	
	public SubVarSystemProp(final String name) {
		super(name);
		// Starts on the first key the enumeration yields, which is in no fixed order.
		setValue(System.getProperties().keys().nextElement().toString());
	}
	
	public SubVarSystemProp(final String name, final String value) {
		super(name, value);
	}
	
	public SubVarSystemProp(final SubVarSystemProp other) {
		super(other);
	}
	
	public SubVarSystemProp(final Element xml) {
		super(xml);
	}
	
	@Override
	public SubVarType getType() {
		return SubVarType.SystemProperty;
	}
	
	@Override
	public boolean isVolatile() {
		return false;
	}
	
	@Override
	public String getValue() {
		return System.getProperty(value);
	}
}
