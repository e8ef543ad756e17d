package com.velbelix.web.menu;

/**
 * A node of a tree menu published as a web page: the image and tool tip shown for it, the page
 * its link opens (getDetailView) in the given target frame, and its place in the tree.
 */
public interface TreeMenuNode {

	/** The image file of the node, open or closed. */
	String getNodeImage(boolean expanded);

	String getToolTipText();

	/** The page the node links to. */
	String getDetailView();

	/** The frame the linked page opens in. */
	String getTarget();

	TreeMenuNode getParent();

	boolean isLeaf();

	TreeMenuNode[] getChildren();
}
