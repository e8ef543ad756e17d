package com.velbelix.swing.tree;

import java.awt.Component;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A tree node that knows the {@link JControlTree} showing it, so that changes to its
 * children are reported to the tree's model, and that supplies what the tree shows for
 * it: its name, icon, tool tip, popup menu and detail view.
 * <p>
 * Nodes are addressed by path strings: the names from the root down, each preceded by
 * {@link #SEPARATOR} (see {@link #getPathString()} and {@link #getReferencedNode(String)}).
 */
public class DynamicTreeNode extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 1L;

	/** Separator of the names in a path string. */
	public static final String SEPARATOR = "/";

	/** The tree showing this node, or null. */
	protected transient JControlTree tree;

	/** The node's name. */
	protected String name;

	public DynamicTreeNode() {
		super();
	}

	// ------------------------------------------------------------------ tree

	public JControlTree getTree() {
		return tree;
	}

	/**
	 * Sets the tree showing this node and all nodes below it.
	 */
	public void setTree(JControlTree tree) {
		this.tree = tree;
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				Object child = children.elementAt(i);
				if (child instanceof DynamicTreeNode)
					((DynamicTreeNode) child).setTree(tree);
			}
		}
	}

	// ------------------------------------------------------------------ hooks

	public String getName() {
		return name;
	}

	public void setName(String name) throws Exception {
		this.name = name;
	}

	/**
	 * Checks a new name before the node is renamed.
	 * @throws Exception with the reason when the name is refused
	 */
	public void checkName(String newName) throws Exception {
		if (newName == null || newName.trim().length() == 0)
			throw new IllegalArgumentException("The name must not be empty.");
	}

	/** @return the component that shows this node's details, or null */
	public Component getDetailView() {
		return null;
	}

	/** @return the icon of this node, or null for the tree's default */
	public Icon getNodeImage(boolean expanded) {
		return null;
	}

	public String getToolTipText() {
		return null;
	}

	/** @return the popup menu of this node, or null */
	public JPopupMenu getPopupMenu() {
		return null;
	}

	public boolean isEditable() {
		return true;
	}

	/** @return true if the name can be changed by editing the node in the tree */
	public boolean isNameEditable() {
		return isEditable();
	}

	public boolean isSelectable() {
		return true;
	}

	/** @return true if the node may be deleted from its parent */
	public boolean isRemoveable() {
		return true;
	}

	/**
	 * @return true if the given node may become a child of this node (drop, paste);
	 *         by default no node is accepted
	 */
	public boolean acceptAsDependent(DynamicTreeNode node) {
		return false;
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * A copy of this node and of the nodes below it, not attached to any parent or tree.
	 */
	@Override
	public Object clone() {
		// DefaultMutableTreeNode.clone gives a node with no parent and no children, so the
		// children are cloned and added here one by one; children that are not DynamicTreeNodes
		// are left out.
		DynamicTreeNode copy = (DynamicTreeNode) super.clone();
		// The copy belongs to no tree until it is added somewhere.
		copy.tree = null;
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				Object child = children.elementAt(i);
				if (child instanceof DynamicTreeNode)
					copy.add((DynamicTreeNode) ((DynamicTreeNode) child).clone());
			}
		}
		return copy;
	}

	// ------------------------------------------------------------------ children

	/**
	 * Appends a child and reports it to the tree's model.
	 */
	public void addChild(DynamicTreeNode child) {
		addChild(getChildCount(), child);
	}

	/**
	 * Inserts a child at the given index and reports it to the tree's model.
	 */
	public void addChild(int index, DynamicTreeNode child) {
		// Inserted first, so the index reported to the model is the child's actual position.
		insert(child, index);
		// Hands this node's tree down to the child and to every node below it.
		child.setTree(tree);
		if (tree != null)
			tree.getTreeModel().nodesWereInserted(this, new int[] { index });
	}

	/**
	 * Appends a child without telling the tree; the caller reports the change
	 * (e.g. with nodeStructureChanged) after a batch of additions.
	 */
	public void addChildDontRefreshTree(DynamicTreeNode child) {
		add(child);
		// The child still learns the tree, so later changes below it are reported.
		child.setTree(tree);
	}

	/**
	 * Removes a child of this node and reports it to the tree's model.
	 */
	public void removeChildReference(DynamicTreeNode child) {
		// The index is taken before removal because the model event needs it; nodes that are not
		// children are ignored.
		int index = getIndex(child);
		if (index < 0)
			return;
		remove(index);
		if (tree != null)
			tree.getTreeModel().nodesWereRemoved(this, new int[] { index }, new Object[] { child });
	}

	/** @return true if the node is a child of this node */
	public boolean isDirectDependent(DynamicTreeNode node) {
		return node != null && node.getParent() == this;
	}

	/** @return true if the node is this node's parent, grand parent... */
	public boolean isAncestor(DynamicTreeNode node) {
		// isNodeAncestor is true for the node itself, which is excluded here.
		return node != null && node != this && isNodeAncestor(node);
	}

	/**
	 * @return the node following this node and the nodes below it: its next sibling,
	 *         else the next sibling of the nearest ancestor that has one, else null
	 */
	public DynamicTreeNode getSuccessorExcludeChildren() {
		// Example: for a last child whose parent has a next sibling, that sibling is returned; the
		// node's own children are never visited. A next sibling that is not a DynamicTreeNode
		// gives null.
		TreeNode n = this;
		while (n != null) {
			TreeNode p = n.getParent();
			if (p == null)
				return null;
			int index = p.getIndex(n);
			if (index + 1 < p.getChildCount()) {
				TreeNode next = p.getChildAt(index + 1);
				return next instanceof DynamicTreeNode ? (DynamicTreeNode) next : null;
			}
			n = p;
		}
		return null;
	}

	// ------------------------------------------------------------------ paths

	/**
	 * @return the names of the nodes from the root down to this node, each preceded by
	 *         {@link #SEPARATOR}
	 */
	public String getPathString() {
		// Example: root "a" with child "b" gives "/a/b"; a null name appears as "null".
		String own = SEPARATOR + getName();
		if (parent instanceof DynamicTreeNode)
			return ((DynamicTreeNode) parent).getPathString() + own;
		return own;
	}

	/**
	 * Finds a node of this node's tree by its path string (the leading separator may be left out).
	 * @return the node, or null if there is none
	 */
	public DynamicTreeNode getReferencedNode(String path) {
		if (path == null)
			return null;
		TreeNode root = getRoot();
		if (!(root instanceof DynamicTreeNode))
			return null;
		// Only one leading separator is dropped.
		if (path.startsWith(SEPARATOR))
			path = path.substring(SEPARATOR.length());

		Vector<String> names = new Vector<String>();
		int start = 0;
		while (true) {
			// Splits on every separator: "a//b" gives a, an empty name and b, and a trailing
			// separator gives an empty last name.
			int end = path.indexOf(SEPARATOR, start);
			if (end < 0) {
				names.add(path.substring(start));
				break;
			}
			names.add(path.substring(start, end));
			start = end + SEPARATOR.length();
		}

		DynamicTreeNode node = (DynamicTreeNode) root;
		// The first name must be the root's, whichever node of the tree is asked.
		if (!equalNames(names.get(0), node.getName()))
			return null;
		for (int i = 1; i < names.size() && node != null; i++) {
			DynamicTreeNode found = null;
			for (int c = 0; c < node.getChildCount(); c++) {
				TreeNode child = node.getChildAt(c);
				// With duplicate names the first matching child wins.
				if (child instanceof DynamicTreeNode && equalNames(names.get(i), ((DynamicTreeNode) child).getName())) {
					found = (DynamicTreeNode) child;
					break;
				}
			}
			// When no child matches, node becomes null, which ends the loop and the search.
			node = found;
		}
		return node;
	}

	private static boolean equalNames(String a, String b) {
		// A null name matches "null", the text getPathString writes for it.
		return a.equals(b == null ? "null" : b);
	}
}
