/*
 * Checks that the connection panel's browse button asks its provider's admin helper for a
 * destination and takes the returned name. A stub admin records the broker URL from the provider's
 * queue configuration and the destination type it is asked for.
 */
package com.velbelix.opensphere.msg.jms.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.velbelix.opensphere.msg.jms.JMSProvider;
import com.velbelix.opensphere.msg.jms.Property;
import com.velbelix.opensphere.msg.jms.PropertyList;
import com.velbelix.opensphere.msg.jms.admin.JMSAdmin;

/** The connection panel browses the destinations through the admin helper of its provider. */
class JJMSConnectionDefPanelTest {

	@Test
	void browseAsksTheProvidersAdminAndTakesTheChosenName() throws Exception {
		// A provider with no arguments; only the queue configuration and the admin set below
		// matter to this test.
		JMSProvider provider = new JMSProvider(new String[0]);
		PropertyList config = new PropertyList();
		config.add(new Property("brokerURL", "tcp://127.0.0.1:61616", null));
		provider.setQueueConfig(config);
		List<Object> asked = new ArrayList<Object>();
		// The stub records the broker URL it receives among the environment values and the
		// destination type, then always answers "ORDERS".
		provider.setAdmin(new JMSAdmin() {
			public String chooseDestination(Component parent, Map<String, Object> envVars, String destinationType) {
				asked.add(envVars.get("brokerURL"));
				asked.add(destinationType);
				return "ORDERS";
			}

			// Returns itself, so if the panel clones the admin, the copy still records into the
			// same list.
			public JMSAdmin clone() {
				return this;
			}
		});
		// Opened for topics, so the admin is expected to be asked for the topic destination type.
		JJMSConnectionDefPanel panel = new JJMSConnectionDefPanel(provider, JJMSConnectionDefPanel.TOPIC, false);
		SwingUtilities.invokeAndWait(() -> browseButton(panel).doClick());
		assertEquals(List.of("tcp://127.0.0.1:61616", JMSAdmin.DEST_TYPE_TOPIC), asked);
		assertEquals("ORDERS", panel.getDestinationName());
	}

	/**
	 * Searches the component tree depth first and returns the first button whose text is "...", or
	 * null when there is none.
	 */
	private static AbstractButton browseButton(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && "...".equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			AbstractButton found = child instanceof Container ? browseButton((Container) child) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
