package com.velbelix.opensphere.msg.jms;

/**
 * File resource types of the JMS programs.
 */
class UiFlags {
	/** the message buffer file: a file of JMS messages */
	static final String BUFFER_FILE = JMSMessage.FILE_TYPE;

	/**
	 * Holds only constants; it is never instantiated.
	 */
	private UiFlags() {
	}
}
