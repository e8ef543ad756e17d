/*
 * Stand-in for the japisoft xmlpad XML editor component (not served by any registry), written from
 * its callers (JXMLPanel, JMultiDocXMLEditor, SubVarMarkerChooser, RvMsg, JRvMsgFieldEditor).
 * Told when the document of an editor changes.
 */
package com.japisoft.xmlpad;

public interface DocumentStateListener {

	/** The user changed the text. */
	void documentModified(XMLContainer container);

	/** A new text was set, loaded or saved: it is unmodified now. */
	void newDocument(XMLContainer container);
}
