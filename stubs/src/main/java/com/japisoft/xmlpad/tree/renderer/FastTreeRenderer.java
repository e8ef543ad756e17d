/*
 * Stand-in for the japisoft xmlpad XML editor component (not served by any registry), written from
 * its callers (JXMLPanel, JMultiDocXMLEditor, SubVarMarkerChooser, RvMsg, JRvMsgFieldEditor).
 * Draws the tree's nodes: elements by name, texts by their (shortened) text; while the text does not
 * parse, the root shows the error.
 */
package com.japisoft.xmlpad.tree.renderer;

import com.japisoft.xmlpad.XMLContainer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class FastTreeRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	private String error;

	/**
	 * @param container the container whose tree this renderer draws
	 */
	public FastTreeRenderer(XMLContainer container) {
	}

	/** Shows a parse error on the root; null clears it. */
	public void activateError(String message) {
		error = message;
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		String text = String.valueOf(value);
		if (text.length() > 60) {
			text = text.substring(0, 57) + "...";
		}
		super.getTreeCellRendererComponent(tree, text, sel, expanded, leaf, row, hasFocus);
		boolean root = value != null && value == tree.getModel().getRoot();
		if (root && error != null) {
			setForeground(Color.red);
			setToolTipText(error);
		} else {
			setToolTipText(null);
		}
		return this;
	}
}
