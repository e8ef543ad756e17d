/*
 * Stand-in for the japisoft xmlpad XML editor component (not served by any registry), written from
 * its callers (JXMLPanel, JMultiDocXMLEditor, SubVarMarkerChooser, RvMsg, JRvMsgFieldEditor).
 * Joins the tree to the rest of the container: a selected node is shown in the element view, a
 * clicked one also in the text, a double-clicked one opened in its node editor.
 */
package com.japisoft.xmlpad.tree;

import com.japisoft.fastparser.node.SimpleNode;
import com.japisoft.fastparser.swing.SwingNode;
import com.japisoft.xmlpad.XMLContainer;
import com.japisoft.xmlpad.nodeeditor.EditorModel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class TreeListeners extends MouseAdapter implements TreeSelectionListener {

	private final XMLContainer container;

	public TreeListeners(XMLContainer container) {
		this.container = container;
	}

	private JTree tree() {
		return container.getUIAccessibility().getTree();
	}

	/** Selects the node at an XPath location (or the nearest one found on the way). */
	public void selectNodeFromPath(String xpath) {
		Object root = tree().getModel().getRoot();
		if (!(root instanceof SimpleNode)) {
			return;
		}
		SimpleNode node = ((SimpleNode) root).getNodeForXPathLocation(xpath, true);
		if (node instanceof SwingNode && ((SwingNode) node).isAttribute()) {
			node = (SimpleNode) node.getParent();
		}
		if (node != null) {
			TreePath path = XMLContainer.pathOf(node);
			tree().setSelectionPath(path);
			tree().scrollPathToVisible(path);
		}
	}

	/** Shows the selected node in the element view and the text; a double click opens its editor. */
	@Override
	public void mouseClicked(MouseEvent e) {
		Object selected = tree().getLastSelectedPathComponent();
		if (!(selected instanceof SwingNode)) {
			return;
		}
		SwingNode node = (SwingNode) selected;
		container.showNode(node, true);
		if (e != null && e.getClickCount() == 2) {
			EditorModel.Editor editor = EditorModel.getEditor(node);
			if (editor != null) {
				editor.edit(container, node);
			}
		}
	}

	public void valueChanged(TreeSelectionEvent e) {
		TreePath path = e.getNewLeadSelectionPath();
		container.showNode(path == null ? null : (SwingNode) path.getLastPathComponent(), false);
	}
}
