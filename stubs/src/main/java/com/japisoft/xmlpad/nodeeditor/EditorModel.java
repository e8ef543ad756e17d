/*
 * Stand-in for the japisoft xmlpad XML editor component (not served by any registry), written from
 * its callers (JXMLPanel, JMultiDocXMLEditor, SubVarMarkerChooser, RvMsg, JRvMsgFieldEditor).
 * The editors a double click on a tree node opens.
 */
package com.japisoft.xmlpad.nodeeditor;

import com.japisoft.fastparser.swing.SwingNode;
import com.japisoft.xmlpad.XMLContainer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EditorModel {

	/** Edits a node of a document. */
	public interface Editor {

		boolean accept(SwingNode node);

		void edit(XMLContainer container, SwingNode node);
	}

	private static final List<Editor> editors = new CopyOnWriteArrayList<Editor>();

	private EditorModel() {
	}

	public static void addEditor(Editor editor) {
		editors.add(editor);
	}

	/** The first editor that accepts the node, or null. */
	public static Editor getEditor(SwingNode node) {
		for (Editor e : editors) {
			if (e.accept(node)) {
				return e;
			}
		}
		return null;
	}
}
