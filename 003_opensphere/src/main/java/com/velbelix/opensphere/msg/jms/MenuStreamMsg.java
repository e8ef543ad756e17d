package com.velbelix.opensphere.msg.jms;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

/**
 * Popup menu of a stream body node: add a nested stream, remove the node.
 */
public class MenuStreamMsg {

	private final JmsFolderNode node;

	public MenuStreamMsg(JmsFolderNode node) {
		this.node = node;
	}

	public JPopupMenu getPopupMenu() {
		JPopupMenu menu = new JPopupMenu();
		// For a read-only message both add and remove are disabled.
		boolean editable = !node.getMessage().isReadOnly();
		menu.add(new AbstractAction("Add stream") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// Unlike map entries, no name is asked for.
				node.addFolder();
			}
		}).setEnabled(editable);
		node.addRemoveItem(menu, editable);
		return menu;
	}
}
