/*
 * Stand-in for the japisoft xmlpad XML editor component (not served by any registry), written from
 * its callers (JXMLPanel, JMultiDocXMLEditor, SubVarMarkerChooser, RvMsg, JRvMsgFieldEditor).
 * The element the caret is in.
 */
package com.japisoft.xmlpad;

import java.util.EventObject;

public class LocationEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String xpathLocation;

	public LocationEvent(Object source, String xpathLocation) {
		super(source);
		this.xpathLocation = xpathLocation;
	}

	/** XPath location of the element, such as /a/b[2]. */
	public String getXPathLocation() {
		return xpathLocation;
	}
}
