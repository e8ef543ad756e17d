package com.velbelix.opensphere.msg.jms;

/**
 * The property list {@link DefaultPropertyList#create()} hands out: a JNDI
 * environment that starts empty.
 */
public class DefaultPropertyListImpl extends DefaultPropertyList {
	private static final long serialVersionUID = 1L;

	public DefaultPropertyListImpl() {
		// No properties are added; the list starts empty.
		super();
	}
}
