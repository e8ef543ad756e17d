package com.velbelix.opensphere.msg.jms;

import com.velbelix.opensphere.LostText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velbelix.opensphere.msg.jms.xml.XmlJmsProviders;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashSet;

import javax.xml.bind.JAXBContext;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.jndi.ActiveMQInitialContextFactory;
import org.junit.jupiter.api.Test;

/** The provider file (jmsProvider.xml) and the bundled provider defaults. */
class JmsProviderFileTest {

	@Test
	void providerFileWrittenAndReadBack() throws Exception {
		LostText.assumeJmsProviderFilesReadable();
		File dir = Files.createTempDirectory("sphere").toFile();
		JmsProviderManager manager = managerOf(dir);

		JMSProvider p = new JMSProvider(new String[0]);
		p.setName("ActiveMQ 5");
		p.setContextFactory(new ActiveMQInitialContextFactory());
		p.setContextConfig(DefaultPropertyList.create());
		p.getContextConfig(null).add(new Property("java.naming.provider.url", "tcp://127.0.0.1:61616", null));
		p.setQueueFactoryClass(ActiveMQConnectionFactory.class);
		PropertyList config = new PropertyList();
		config.add(new Property("brokerURL", "tcp://127.0.0.1:61616", "java.lang.String"));
		config.add(new Property("useAsyncSend", "true", "boolean"));
		p.setQueueConfig(config);
		p.setQueueClasses(new LinkedHashSet<Class>(Collections.singleton(ActiveMQConnectionFactory.class)));
		manager.addProvider(p, false);
		manager.saveConfig();

		JMSProvider[] read = managerOf(dir).getProviders();
		assertEquals(1, read.length);
		JMSProvider back = read[0];
		assertEquals(p, back);
		assertEquals(p.getQueueClasses(), back.getQueueClasses());
		assertTrue(back.createQueueConnectionFactory(null) instanceof ActiveMQConnectionFactory);
		assertEquals("tcp://127.0.0.1:61616",
				((ActiveMQConnectionFactory) back.createQueueConnectionFactory(null)).getBrokerURL());
	}

	/** A new manager of a settings folder, as the program starts one (it adds the provider file's name itself). */
	static JmsProviderManager managerOf(File dir) throws Exception {
		Field instance = JmsProviderManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		JmsProviderManager.initialize(dir.getPath(), dir.getPath());
		return JmsProviderManager.getInstance();
	}

	@Test
	void bundledDefaultsFillAProviderWhoseJarsHoldTheirFactory() throws Exception {
		XmlJmsProviders defaults;
		try (InputStream in = XmlJmsProviders.class.getResourceAsStream("/com/velbelix/opensphere/msg/jms/defaultJmsProviders.xml")) {
			defaults = (XmlJmsProviders) JAXBContext.newInstance(JmsProviderManager.xmlClasses).createUnmarshaller().unmarshal(in);
		}
		JMSProvider p = new JMSProvider(new String[0]);
		p.setQueueClasses(new LinkedHashSet<Class>(Collections.singleton(ActiveMQConnectionFactory.class)));
		assertTrue(defaults.setDefaultProperties(p));
		assertEquals("ActiveMQ 5", p.getName());
		assertEquals(ActiveMQConnectionFactory.class, p.getQueueFactoryClass());
		assertEquals("tcp://127.0.0.1:61616", p.getQueueConfig().getPropertyString("brokerURL"));
	}
}
