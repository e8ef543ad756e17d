package com.sonicsw.mf.jmx.client;

import java.util.Hashtable;

/**
 * Stand-in for the Sonic MQ management API (JMSConnectorAddress), which no
 * public registry serves: the connection environment of a management
 * connector (ConnectionURLs, DefaultUser, DefaultPassword).
 */
public class JMSConnectorAddress {
	private final Hashtable env;

	public JMSConnectorAddress(Hashtable env) {
		this.env = env;
	}

	public Hashtable getEnvironment() {
		return env;
	}
}
