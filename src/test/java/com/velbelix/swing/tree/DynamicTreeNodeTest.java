package com.velbelix.swing.tree;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DynamicTreeNodeTest {

	/** A folder-like node with the acceptance rule the program's nodes use (JmsFolderNode). */
	static class Folder extends DynamicTreeNode {
		private static final long serialVersionUID = 1L;

		Folder(String name) {
			this.name = name;
		}

		@Override
		public boolean acceptAsDependent(DynamicTreeNode node) {
			return node != this && !isDirectDependent(node) && !isAncestor(node);
		}
	}

	@Test
	void childrenAddedAndRemovedReachTheTree() {
		Folder root = new Folder("root");
		Folder a = new Folder("a");
		root.addChild(a);
		JControlTree tree = new JControlTree(root);
		assertSame(tree, a.getTree());

		Folder b = new Folder("b");
		a.addChild(b);
		assertSame(tree, b.getTree(), "an added child learns the tree");
		tree.expandPath(tree.getTreePath(a));
		assertEquals(3, tree.getRowCount());

		a.removeChildReference(b);
		assertEquals(2, tree.getRowCount());
		assertNull(b.getParent());
	}

	@Test
	void pathStringLeadsBackToTheNode() {
		Folder root = new Folder("msg");
		Folder a = new Folder("a");
		Folder b = new Folder("b");
		Folder c = new Folder("c");
		root.addChild(a);
		a.addChild(b);
		root.addChild(c);

		assertEquals("/msg/a/b", b.getPathString());
		// GenericMessage resolves a stored path with its first character cut off
		assertSame(b, root.getReferencedNode(b.getPathString().substring(1)));
		assertNull(root.getReferencedNode("msg/a/x"));

		assertSame(c, a.getSuccessorExcludeChildren(), "the successor skips a's children");
		assertSame(c, b.getSuccessorExcludeChildren(), "and climbs to the next sibling of an ancestor");
		assertNull(c.getSuccessorExcludeChildren());
	}

	@Test
	void dragMovesOnlyWhereAccepted() {
		Folder root = new Folder("root");
		Folder a = new Folder("a");
		Folder b = new Folder("b");
		root.addChild(a);
		a.addChild(b);
		JDnDControlTree tree = new JDnDControlTree(root, null);

		assertFalse(tree.moveNode(a, b), "a node cannot move below its own child");
		assertFalse(tree.moveNode(b, a), "nor onto its parent again");
		assertTrue(tree.moveNode(b, root));
		assertSame(root, b.getParent());
		assertEquals(0, a.getChildCount());
		assertSame(b, tree.getSelectedNode());
	}

	@Test
	void nameEditedInTheTreeRenamesTheNode() {
		Folder root = new Folder("root");
		Folder a = new Folder("a");
		root.addChild(a);
		JControlTree tree = new JControlTree(root);

		tree.getTreeModel().valueForPathChanged(tree.getTreePath(a), "renamed");
		assertEquals("renamed", a.getName());
	}
}
