/*
 * Stand-in for the japisoft xmlpad XML editor component (not served by any registry), written from
 * its callers (JXMLPanel, JMultiDocXMLEditor, SubVarMarkerChooser, RvMsg, JRvMsgFieldEditor).
 * The view below the tree that shows the selected element (its attributes).
 */
package com.japisoft.xmlpad.elementview;

import com.japisoft.fastparser.swing.SwingNode;

import javax.swing.JComponent;

public interface ElementView {

	JComponent getView();

	/** Shows the node selected in the tree (null: none). */
	void setSelectedNode(SwingNode node);
}
