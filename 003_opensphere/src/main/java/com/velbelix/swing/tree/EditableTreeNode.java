package com.velbelix.swing.tree;

/**
 * A tree node whose label can be edited in place by an {@link XTreeNodeEditor}.
 */
public interface EditableTreeNode {

	/**
	 * @return true if the node may be edited at all
	 */
	boolean isEditable();

	/**
	 * @return true if the node carries a single value (a leaf value), false if it is a container
	 */
	boolean isSimpleValue();
}
