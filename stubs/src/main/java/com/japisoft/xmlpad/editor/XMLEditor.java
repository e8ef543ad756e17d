/*
 * Stand-in for the japisoft xmlpad XML editor component (not served by any registry), written from
 * its callers (JXMLPanel, JMultiDocXMLEditor, SubVarMarkerChooser, RvMsg, JRvMsgFieldEditor).
 * The text view of a container.
 */
package com.japisoft.xmlpad.editor;

import com.japisoft.xmlpad.XMLContainer;

import java.awt.Font;

import javax.swing.JTextArea;

public class XMLEditor extends JTextArea {

	private static final long serialVersionUID = 1L;

	private final XMLContainer container;

	public XMLEditor(XMLContainer container) {
		this.container = container;
		setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		setTabSize(2);
	}

	public XMLContainer getXMLContainer() {
		return container;
	}
}
