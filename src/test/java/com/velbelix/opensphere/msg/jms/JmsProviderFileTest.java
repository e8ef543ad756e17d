/*
 * Reads the bundled default provider file with JAXB, using JmsProviderManager's class list, and
 * checks that setDefaultProperties fills a provider whose queue factory classes include
 * ActiveMQConnectionFactory. The defaults should supply its name, its queue factory class and a
 * local broker URL.
 */
package com.velbelix.opensphere.msg.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velbelix.opensphere.msg.jms.xml.XmlJmsProviders;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashSet;

import javax.xml.bind.JAXBContext;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.Test;

/** The bundled provider defaults. */
class JmsProviderFileTest {

	@Test
	void bundledDefaultsFillAProviderWhoseJarsHoldTheirFactory() throws Exception {
		XmlJmsProviders defaults;
		// try-with-resources closes the resource stream once unmarshalling is done.
		try (InputStream in = XmlJmsProviders.class.getResourceAsStream("/com/velbelix/opensphere/msg/jms/defaultJmsProviders.xml")) {
			defaults = (XmlJmsProviders) JAXBContext.newInstance(JmsProviderManager.xmlClasses).createUnmarshaller().unmarshal(in);
		}
		JMSProvider p = new JMSProvider(new String[0]);
		// The provider's queue factory classes hold only ActiveMQConnectionFactory.
		// setDefaultProperties is expected to pick the matching default entry and return true.
		p.setQueueClasses(new LinkedHashSet<Class>(Collections.singleton(ActiveMQConnectionFactory.class)));
		assertTrue(defaults.setDefaultProperties(p));
		assertEquals("ActiveMQ 5", p.getName());
		assertEquals(ActiveMQConnectionFactory.class, p.getQueueFactoryClass());
		assertEquals("tcp://127.0.0.1:61616", p.getQueueConfig().getPropertyString("brokerURL"));
	}
}
