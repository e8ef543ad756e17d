package com.velbelix.swing.tree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

/**
 * Edits the name of an {@link EditableTreeNode} in place: a second, slow click on the
 * selected node (or F2 / startEditingAtPath) shows a text field beside the node's icon;
 * Enter stops editing, which renames the node through the tree's model.
 */
public class XTreeNodeEditor extends AbstractCellEditor implements TreeCellEditor {
	private static final long serialVersionUID = 1L;

	/** Two clicks nearer than this (ms) are a double click, not a request to edit. */
	private static final long DOUBLE_CLICK_TIME = 400;

	/** The text field holding the name being edited. */
	protected JTextField editor;

	/** The tree being edited. */
	protected JTree tree;

	/** The node being edited. */
	protected EditableTreeNode node;

	/** Time (ms) of the last click on the selected node, 0 if none. */
	protected long lastClick;

	public XTreeNodeEditor(JControlTree tree) {
		this.tree = tree;
		editor = new JTextField();
		editor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopCellEditing();
			}
		});
	}

	/**
	 * Puts the text into the editor field, all selected.
	 */
	public void prepareEditor(String text) {
		editor.setText(text);
		editor.selectAll();
	}

	/**
	 * @return a label showing the node's icon, holding the text field beside it
	 */
	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
			boolean leaf, int row) {
		Icon icon = null;
		if (value instanceof DynamicTreeNode)
			icon = ((DynamicTreeNode) value).getNodeImage(expanded);

		JLabel label = new JLabel(icon);
		label.setLayout(new BorderLayout());
		int gap = icon == null ? 0 : icon.getIconWidth() + 4;
		label.setBorder(BorderFactory.createEmptyBorder(0, gap, 0, 0));
		label.setHorizontalAlignment(JLabel.LEFT);
		label.add(editor, BorderLayout.CENTER);
		// a label sizes itself by its icon and text only: make room for the field
		Dimension field = editor.getPreferredSize();
		label.setPreferredSize(new Dimension(gap + Math.max(field.width + 20, 120),
				Math.max(field.height, icon == null ? 0 : icon.getIconHeight())));

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				editor.requestFocusInWindow();
			}
		});
		return label;
	}

	/**
	 * Editing starts on a slow second click on the selected editable node, or without an
	 * event (startEditingAtPath) on the selected editable node.
	 */
	@Override
	public boolean isCellEditable(EventObject event) {
		if (event != null && !(event instanceof MouseEvent))
			return false;

		TreePath path;
		if (event == null) {
			path = tree.getSelectionPath();
		} else {
			MouseEvent me = (MouseEvent) event;
			path = tree.getPathForLocation(me.getX(), me.getY());
			if (path == null || !path.equals(tree.getSelectionPath()) || me.getClickCount() != 1) {
				lastClick = 0;
				return false;
			}
			long now = System.currentTimeMillis();
			boolean slowSecondClick = lastClick != 0 && now - lastClick > DOUBLE_CLICK_TIME;
			lastClick = now;
			if (!slowSecondClick)
				return false;
		}

		if (path == null || !(path.getLastPathComponent() instanceof EditableTreeNode))
			return false;
		node = (EditableTreeNode) path.getLastPathComponent();
		if (!node.isEditable())
			return false;
		prepareEditor(node.toString());
		lastClick = 0;
		return true;
	}

	public Object getCellEditorValue() {
		return editor.getText();
	}
}
