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
		boolean editable = !node.getMessage().isReadOnly();
		menu.add(new AbstractAction("Add map") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				String name = JOptionPane.showInputDialog(null, "Name of the map");
				if (name != null && !name.trim().isEmpty())
					node.addChild(new MapMessageNode(name.trim()));
			}
		}).setEnabled(editable);
		menu.add(new AbstractAction("Add entry") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				String name = JOptionPane.showInputDialog(null, "Name of the entry");
				if (name != null && !name.trim().isEmpty())
					node.addChild(new MapEntryNode(new SettingValue(name.trim(), "")));
			}
		}).setEnabled(editable);
		menu.add(new AbstractAction("Remove") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				if (node.getParent() instanceof com.velbelix.swing.tree.DynamicTreeNode)
					((com.velbelix.swing.tree.DynamicTreeNode) node.getParent()).removeChildReference(node);
			}
		}).setEnabled(editable && !(node.getParent() instanceof JMSMessage));
		return menu;
	}
}
