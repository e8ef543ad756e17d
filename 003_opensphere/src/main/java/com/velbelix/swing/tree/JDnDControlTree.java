package com.velbelix.swing.tree;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A {@link JControlTree} whose nodes can be moved by drag and drop onto a node that
 * accepts them ({@link DynamicTreeNode#acceptAsDependent(DynamicTreeNode)}), and which
 * shows the detail view of the selected node on the right side of a split pane.
 */
public class JDnDControlTree extends JControlTree {
	private static final long serialVersionUID = 1L;

	/** The split pane whose right side shows the selected node's detail view, or null. */
	protected JSplitPane splitPane;

	/** The node selected last. */
	protected DynamicTreeNode selNode;

	public JDnDControlTree(TreeNode root, JSplitPane splitPane) {
		super(root);
		this.splitPane = splitPane;
		setDragEnabled(true);
		setDropMode(DropMode.ON);
		setTransferHandler(new NodeTransferHandler());
	}

	@Override
	public void treeNodeSelectionChanged(TreeSelectionEvent e) {
		super.treeNodeSelectionChanged(e);

		TreeNode node = getSelectedNode();
		selNode = node instanceof DynamicTreeNode ? (DynamicTreeNode) node : null;
		if (selNode != null && splitPane != null) {
			Component view = selNode.getDetailView();
			if (view != null && splitPane.getRightComponent() != view)
				splitPane.setRightComponent(view);
		}
	}

	/**
	 * Moves a node below a new parent, if the parent accepts it.
	 * @return true if the node was moved
	 */
	public boolean moveNode(DynamicTreeNode node, DynamicTreeNode newParent) {
		if (node == null || newParent == null || node.getParent() == null || !newParent.acceptAsDependent(node)
				|| newParent.isNodeAncestor(node)) // not into itself or below itself
			return false;
		((DynamicTreeNode) node.getParent()).removeChildReference(node);
		newParent.addChild(node);
		setSelected(node, true);
		return true;
	}

	/** The node being dragged, moved within this tree only. */
	private static final DataFlavor NODE_FLAVOR = new DataFlavor(
			DataFlavor.javaJVMLocalObjectMimeType + ";class=" + DynamicTreeNode.class.getName(), "tree node");

	private class NodeTransferHandler extends TransferHandler {
		private static final long serialVersionUID = 1L;

		@Override
		public int getSourceActions(JComponent c) {
			return MOVE;
		}

		@Override
		protected Transferable createTransferable(JComponent c) {
			final TreeNode node = getSelectedNode();
			if (!(node instanceof DynamicTreeNode) || node.getParent() == null)
				return null;
			return new Transferable() {
				public DataFlavor[] getTransferDataFlavors() {
					return new DataFlavor[] { NODE_FLAVOR };
				}

				public boolean isDataFlavorSupported(DataFlavor flavor) {
					return NODE_FLAVOR.equals(flavor);
				}

				public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
					if (!isDataFlavorSupported(flavor))
						throw new UnsupportedFlavorException(flavor);
					return node;
				}
			};
		}

		private DynamicTreeNode dragged(TransferSupport support) {
			try {
				return (DynamicTreeNode) support.getTransferable().getTransferData(NODE_FLAVOR);
			} catch (Exception e) {
				return null;
			}
		}

		private DynamicTreeNode target(TransferSupport support) {
			TreePath path = ((JTree.DropLocation) support.getDropLocation()).getPath();
			if (path == null || !(path.getLastPathComponent() instanceof DynamicTreeNode))
				return null;
			return (DynamicTreeNode) path.getLastPathComponent();
		}

		@Override
		public boolean canImport(TransferSupport support) {
			if (!support.isDrop() || !support.isDataFlavorSupported(NODE_FLAVOR))
				return false;
			DynamicTreeNode node = dragged(support);
			DynamicTreeNode target = target(support);
			return node != null && target != null && node.getTree() == JDnDControlTree.this
					&& target.acceptAsDependent(node);
		}

		@Override
		public boolean importData(TransferSupport support) {
			if (!canImport(support))
				return false;
			return moveNode(dragged(support), target(support));
		}
	}
}
