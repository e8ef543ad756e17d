package com.sonicsw.mq.mgmtapi.runtime;

import com.sonicsw.mf.jmx.client.JMSConnectorClient;
import com.sonicsw.mf.mgmtapi.runtime.ProxyRuntimeException;

import javax.management.ObjectName;

/**
 * Stand-in for the Sonic MQ management API (MQProxyFactory): a connector of
 * this stand-in never connects, so no broker proxy can be created.
 */
public class MQProxyFactory {

	public static IBrokerProxy createBrokerProxy(JMSConnectorClient connector, ObjectName name) {
		throw new ProxyRuntimeException("No Sonic management connection for " + name);
	}
}
