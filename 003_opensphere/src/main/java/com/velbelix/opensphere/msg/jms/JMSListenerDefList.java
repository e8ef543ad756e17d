package com.velbelix.opensphere.msg.jms;

import com.velbelix.xml.XMLSupplier;

import java.util.Map;
import java.util.Vector;

import org.dom4j.Element;

/**
 * The saved JMS listener definitions, written to and read from an XML file.
 */
public class JMSListenerDefList extends Vector<JMSListenerDef> implements XMLSupplier {
	private static final long serialVersionUID = 1L;

	public JMSListenerDefList() {
	}

	/** reads the definitions of the root element of a listener file. */
	public JMSListenerDefList(Element root) throws Exception {
		// Reading stops at the first definition that fails; none are added then.
		addAll(JMSListenerDef.readAll(root));
	}

	public String getTagName() {
		// The root tag written here; its children are the definitions' own elements.
		return "jmsListeners";
	}

	public String getText() {
		return null;
	}

	public String getCData() {
		return null;
	}

	public Map<String, String> getAttributes() {
		return null;
	}

	public XMLSupplier[] getDependents() {
		// Each definition writes itself as a child element, in list order.
		return toArray(new XMLSupplier[size()]);
	}
}
