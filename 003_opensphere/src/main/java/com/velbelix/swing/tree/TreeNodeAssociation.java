package com.velbelix.swing.tree;

import java.io.Serializable;

/**
 * A link between a node of a left tree and a node of a right tree, each given by its
 * path string (see {@link DynamicTreeNode#getPathString()}), as drawn in a {@link JTreeNodeLinker}.
 */
public class TreeNodeAssociation implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String leftPath;
	private final String rightPath;

	public TreeNodeAssociation(String leftPath, String rightPath) {
		this.leftPath = leftPath;
		this.rightPath = rightPath;
	}

	public String getLeftPath() {
		return leftPath;
	}

	public String getRightPath() {
		return rightPath;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TreeNodeAssociation))
			return false;
		TreeNodeAssociation a = (TreeNodeAssociation) o;
		return leftPath.equals(a.leftPath) && rightPath.equals(a.rightPath);
	}

	@Override
	public int hashCode() {
		return leftPath.hashCode() * 31 + rightPath.hashCode();
	}

	@Override
	public String toString() {
		return leftPath + " -> " + rightPath;
	}
}
