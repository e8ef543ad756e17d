/*
 * Holds one saved JMS listener definition and writes it as XML through XMLSupplier: name,
 * connection and selector go out as attributes, and the settings and the optional filter go out as
 * child elements, which the Element constructor reads back. The provider is not stored on its own;
 * it is found from the connection name when getConnection or getSettings is called, and cached in
 * the settings.
 */
package com.velbelix.opensphere.msg.jms;

import com.velbelix.opensphere.msg.MsgFilter;
import com.velbelix.xml.XMLSupplier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * A saved JMS listener definition: name, connection (provider and its
 * properties), destination, message selector and message filter.
 */
public class JMSListenerDef implements XMLSupplier {

	static final String TAG = "jmsListener";

	private String name = "";
	private String connectionName = "";
	private String messageSelector = "";
	private MsgFilter filter;
	private final JMSProgram.Settings settings = new JMSProgram.Settings(null);

	public JMSListenerDef() {
	}

	/** reads a definition written by {@link #getAttributes()} and {@link #getDependents()}. */
	public JMSListenerDef(Element e) throws Exception {
		// Missing attributes are read as empty strings, and the settings and filter elements are
		// optional, so a sparse element still loads.
		name = e.attributeValue("name", "");
		connectionName = e.attributeValue("connection", "");
		messageSelector = e.attributeValue("selector", "");
		Element s = e.element(JMSProgram.Settings.TAG);
		if (s != null)
			settings.read(s);
		Element f = e.element(MsgFilter.TAG);
		if (f != null)
			filter = new MsgFilter(f);
	}

	/**
	 * The copy shares the same MsgFilter object. The properties go through clone, and null stays
	 * null.
	 */
	public JMSListenerDef copy() {
		JMSListenerDef d = new JMSListenerDef();
		d.name = name;
		d.connectionName = connectionName;
		d.messageSelector = messageSelector;
		d.filter = filter;
		d.settings.provider = settings.provider;
		d.settings.destinationName = settings.destinationName;
		d.settings.destinationType = settings.destinationType;
		d.settings.useJndi = settings.useJndi;
		d.settings.properties = settings.properties == null ? null : settings.properties.clone();
		return d;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getConnectionName() {
		return connectionName;
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	/** the provider of the connection, null if it is not known. */
	public JMSProvider getConnection() {
		// The provider is looked up again when none is cached or when its name differs from
		// connectionName. For example, after setConnectionName("b") a cached provider "a" is
		// replaced on the next call.
		if (settings.provider == null || !settings.provider.getName().equals(connectionName)) {
			try {
				settings.provider = JmsProviderManager.getInstance().getProvider(connectionName);
			} catch (RuntimeException notInitialized) {
				// A failing lookup returns null but leaves any previously cached provider in the
				// settings.
				return null;
			}
		}
		return settings.provider;
	}

	public String getDestinationName() {
		return settings.destinationName;
	}

	public void setDestinationName(String destinationName) {
		settings.destinationName = destinationName == null ? "" : destinationName;
	}

	public void setDestinationType(String destinationType) {
		settings.destinationType = destinationType == null ? "" : destinationType;
	}

	public void setConnectionProperties(PropertyList properties) {
		settings.properties = properties;
	}

	public String getMessageSelector() {
		return messageSelector;
	}

	public void setMessageSelector(String messageSelector) {
		this.messageSelector = messageSelector == null ? "" : messageSelector;
	}

	public MsgFilter getFilter() {
		return filter;
	}

	public void setFilter(MsgFilter filter) {
		this.filter = filter;
	}

	/** the connection settings of the listener. */
	public JMSProgram.Settings getSettings() {
		// This is called only to refresh settings.provider from the connection name; its result is
		// not needed here.
		getConnection();
		return settings;
	}

	public String getTagName() {
		return TAG;
	}

	public String getText() {
		return null;
	}

	public String getCData() {
		return null;
	}

	/**
	 * These keys must match the names the Element constructor reads.
	 */
	public Map<String, String> getAttributes() {
		Map<String, String> m = new HashMap<String, String>();
		m.put("name", name);
		m.put("connection", connectionName);
		m.put("selector", messageSelector);
		return m;
	}

	/**
	 * The settings are always written, and the filter only when one is set.
	 */
	public XMLSupplier[] getDependents() {
		List<XMLSupplier> l = new ArrayList<XMLSupplier>();
		l.add(settings);
		if (filter != null)
			l.add(filter);
		return l.toArray(new XMLSupplier[l.size()]);
	}

	/**
	 * Each child named TAG becomes one definition and other children are skipped. One bad element
	 * throws and no list is returned.
	 */
	static List<JMSListenerDef> readAll(Element root) throws Exception {
		List<JMSListenerDef> l = new ArrayList<JMSListenerDef>();
		for (Iterator<?> it = root.elementIterator(TAG); it.hasNext();)
			l.add(new JMSListenerDef((Element) it.next()));
		return l;
	}

	@Override
	public String toString() {
		return name;
	}
}
