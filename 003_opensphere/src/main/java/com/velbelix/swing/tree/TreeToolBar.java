package com.velbelix.swing.tree;

import javax.swing.tree.TreeNode;

/**
 * A tool bar that follows the selection of a {@link JControlTree}: the tree tells it
 * the node that is selected now, so that it can enable the actions fitting that node.
 */
public interface TreeToolBar {

	void setCurrentNode(TreeNode node);
}
