package com.velbelix.opensphere.msg.jms;

/**
 * A typed, named configuration value of a JMS provider (JNDI environment
 * entry or connection factory bean property).
 */
public interface JmsProperty {

	/**
	 * The JNDI environment key or bean property name of the value.
	 */
	String getName();

	/** the type the value is converted to when it is applied */
	Class getType();

	/** the value as text */
	String getValue();
}
