/*
 * Stand-in for the japisoft xmlpad XML editor component (not served by any registry), written from
 * its callers (JXMLPanel, JMultiDocXMLEditor, SubVarMarkerChooser, RvMsg, JRvMsgFieldEditor).
 * Told when the caret moves to another element.
 */
package com.japisoft.xmlpad;

public interface LocationListener {

	void locationChanged(LocationEvent event);
}
