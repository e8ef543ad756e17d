package com.velbelix.opensphere.msg.jms.xml;

/**
 * Kind of a scanned connection factory class of a provider.
 */
public enum FactoryType {
	/**
	 * Constant names are lowercase, and name() returns them exactly as written.
	 */
	jndi, queue, topic
}
