/*
 * Builds the popup menu of a map body node. Two actions ask for a name and add either a nested map
 * or an entry with an empty value; the node's own remove item comes last. Every item is disabled
 * when the message is read-only.
 */
package com.velbelix.opensphere.msg.jms;

import com.velbelix.opensphere.editors.mapeditor.SettingValue;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Popup menu of a map body node: add a nested map, remove the node.
 */
public class MenuMapMsg {

	private final MapMessageNode node;

	public MenuMapMsg(MapMessageNode node) {
		this.node = node;
	}

	public JPopupMenu getPopupMenu() {
		JPopupMenu menu = new JPopupMenu();
		// Read-only is checked once, when the menu is built.
		boolean editable = !node.getMessage().isReadOnly();
		menu.add(new AbstractAction("Add map") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				String name = askName("Name of the map");
				if (name != null)
					node.addChild(new MapMessageNode(name));
			}
		}).setEnabled(editable);
		menu.add(new AbstractAction("Add entry") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				String name = askName("Name of the entry");
				if (name != null)
					node.addChild(new MapEntryNode(new SettingValue(name, "")));
			}
		}).setEnabled(editable);
		node.addRemoveItem(menu, editable);
		return menu;
	}

	/** The name the user enters, trimmed; null if none. */
	private static String askName(String prompt) {
		String name = JOptionPane.showInputDialog(null, prompt);
		// Cancel or blank input returns null, and then nothing is added. The result is trimmed, so
		// "  rate " becomes "rate".
		return name == null || name.trim().isEmpty() ? null : name.trim();
	}
}
