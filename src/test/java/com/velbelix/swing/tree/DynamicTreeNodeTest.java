/*
 * Builds small trees of JmsFolderNode to check the tree library through them. A JControlTree
 * follows added and removed children in its row count and hands itself to new children. Path
 * strings resolve back to their nodes, and the successor search skips a node's own children.
 * JDnDControlTree.moveNode refuses a move into a node's own subtree or onto its current parent.
 */
package com.velbelix.swing.tree;

import static org.junit.jupiter.api.Assertions.*;

import com.velbelix.opensphere.msg.jms.JmsFolderNode;

import org.junit.jupiter.api.Test;

/** The tree library under the program's own nodes: the folders of a JMS map message. */
class DynamicTreeNodeTest {

	static JmsFolderNode folder(String name) throws Exception {
		JmsFolderNode f = new JmsFolderNode();
		f.setName(name);
		return f;
	}

	@Test
	void treeFollowsAddedAndRemovedNodes() throws Exception {
		JmsFolderNode root = folder("root");
		JmsFolderNode a = folder("a");
		root.addChild(a);
		// Made after a is added, so a learns the tree at creation; b, added below, tests a child
		// added later.
		JControlTree tree = new JControlTree(root);
		assertSame(tree, a.getTree());

		JmsFolderNode b = folder("b");
		a.addChild(b);
		assertSame(tree, b.getTree(), "an added child learns the tree");
		tree.expandPath(tree.getTreePath(a));
		// Rows are root, a and, once a is expanded, b; removing b leaves two.
		assertEquals(3, tree.getRowCount());

		a.removeChildReference(b);
		assertEquals(2, tree.getRowCount());
		assertNull(b.getParent());
	}

	@Test
	void pathStringLeadsBackToTheNode() throws Exception {
		JmsFolderNode root = folder("msg");
		JmsFolderNode a = folder("a");
		JmsFolderNode b = folder("b");
		JmsFolderNode c = folder("c");
		root.addChild(a);
		a.addChild(b);
		root.addChild(c);

		// GenericMessage resolves a stored path with its first character cut off
		assertSame(b, root.getReferencedNode(b.getPathString().substring(1)));
		// A path whose last step names no child gives null.
		assertNull(root.getReferencedNode("msg/a/x"));

		// the message editor's search goes on past a node's children
		assertSame(c, b.getSuccessorExcludeChildren(), "climbs to the next sibling of an ancestor");
		// c is the last child of root, with no later sibling at any level above it, so nothing
		// follows.
		assertNull(c.getSuccessorExcludeChildren());
	}

	@Test
	void dragMovesOnlyWhereAccepted() throws Exception {
		JmsFolderNode root = folder("root");
		JmsFolderNode a = folder("a");
		JmsFolderNode b = folder("b");
		root.addChild(a);
		a.addChild(b);
		JDnDControlTree tree = new JDnDControlTree(root, null);

		assertFalse(tree.moveNode(a, b), "a node cannot move below its own child");
		assertFalse(tree.moveNode(b, a), "nor onto its parent again");
		// A move to a new parent succeeds: b leaves a, hangs below root and becomes the selection.
		assertTrue(tree.moveNode(b, root));
		assertSame(root, b.getParent());
		assertEquals(0, a.getChildCount());
		assertSame(b, tree.getSelectedNode());
	}
}
