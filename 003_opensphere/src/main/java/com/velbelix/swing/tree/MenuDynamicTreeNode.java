package com.velbelix.swing.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.tree.TreeNode;

/**
 * The popup menu of a {@link DynamicTreeNode}. Subclasses add their own items and the
 * standard items by key ({@link #addMenuItem(String)}); the standard items act on the
 * node and its tree. Subclasses handle their own items in
 * {@link #actionPerformed(ActionEvent)} and {@link #setItemState()}, calling super.
 */
public class MenuDynamicTreeNode extends JMenu implements ActionListener {
	private static final long serialVersionUID = 1L;

	public static final String RENAME = "Rename";
	public static final String DELETE = "Delete";
	public static final String CUT = "Cut";
	public static final String COPY = "Copy";
	public static final String PASTE = "Paste";
	public static final String MOVE_UP = "Move Up";
	public static final String MOVE_DOWN = "Move Down";
	public static final String EXPAND_ALL = "Expand All";
	public static final String COLLAPSE_ALL = "Collapse All";

	/** The node copied or cut last, shared by all trees. */
	private static DynamicTreeNode clipboard;

	/** The node this menu acts on. */
	protected DynamicTreeNode node;

	/** The standard items added, by key. */
	private final Map<String, JMenuItem> items = new LinkedHashMap<String, JMenuItem>();

	public MenuDynamicTreeNode(DynamicTreeNode node) {
		this.node = node;
	}

	/**
	 * Adds the standard item of the given key; an unknown key gives an item with the key as
	 * its text, left to the subclass to handle.
	 */
	public JMenuItem addMenuItem(String key) {
		JMenuItem item = new JMenuItem(key);
		item.setActionCommand(key);
		item.addActionListener(this);
		add(item);
		items.put(key, item);
		return item;
	}

	/**
	 * Runs the standard item chosen.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command == null || e.getSource() != items.get(command))
			return;
		JControlTree tree = node.getTree();
		DynamicTreeNode parent = node.getParent() instanceof DynamicTreeNode ? (DynamicTreeNode) node.getParent() : null;

		if (RENAME.equals(command)) {
			if (tree != null && tree.isEditable()) {
				tree.startEditingAtPath(tree.getTreePath(node));
			} else {
				String newName = JOptionPane.showInputDialog(tree, RENAME, node.getName());
				if (newName != null && tree != null)
					tree.getTreeModel().valueForPathChanged(tree.getTreePath(node), newName);
			}
		} else if (DELETE.equals(command)) {
			if (parent != null && node.isRemoveable())
				parent.removeChildReference(node);
		} else if (COPY.equals(command)) {
			clipboard = (DynamicTreeNode) node.clone();
		} else if (CUT.equals(command)) {
			if (parent != null && node.isRemoveable()) {
				clipboard = node;
				parent.removeChildReference(node);
			}
		} else if (PASTE.equals(command)) {
			if (clipboard != null && node.acceptAsDependent(clipboard)) {
				DynamicTreeNode copy = (DynamicTreeNode) clipboard.clone();
				node.addChild(copy);
				if (tree != null)
					tree.setSelected(copy, true);
			}
		} else if (MOVE_UP.equals(command) || MOVE_DOWN.equals(command)) {
			if (parent != null) {
				int index = parent.getIndex(node) + (MOVE_UP.equals(command) ? -1 : 1);
				if (index >= 0 && index < parent.getChildCount()) {
					parent.removeChildReference(node);
					parent.addChild(index, node);
					if (tree != null)
						tree.setSelected(node, true);
				}
			}
		} else if (EXPAND_ALL.equals(command) || COLLAPSE_ALL.equals(command)) {
			if (tree != null)
				expand(tree, node, EXPAND_ALL.equals(command));
		}
	}

	private static void expand(JControlTree tree, TreeNode n, boolean expand) {
		for (int i = 0; i < n.getChildCount(); i++)
			expand(tree, n.getChildAt(i), expand);
		if (expand)
			tree.expandPath(tree.getTreePath(n));
		else if (n.getParent() != null)
			tree.collapsePath(tree.getTreePath(n));
	}

	/**
	 * Enables the standard items that fit the node's state.
	 */
	public void setItemState() {
		TreeNode parent = node.getParent();
		int index = parent == null ? -1 : parent.getIndex(node);
		for (Map.Entry<String, JMenuItem> entry : items.entrySet()) {
			String key = entry.getKey();
			boolean enabled = true;
			if (RENAME.equals(key))
				enabled = node.isNameEditable();
			else if (DELETE.equals(key) || CUT.equals(key))
				enabled = parent != null && node.isRemoveable();
			else if (PASTE.equals(key))
				enabled = clipboard != null && node.acceptAsDependent(clipboard);
			else if (MOVE_UP.equals(key))
				enabled = index > 0;
			else if (MOVE_DOWN.equals(key))
				enabled = parent != null && index < parent.getChildCount() - 1;
			entry.getValue().setEnabled(enabled);
		}
	}
}
