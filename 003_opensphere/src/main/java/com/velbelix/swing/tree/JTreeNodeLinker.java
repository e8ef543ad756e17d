package com.velbelix.swing.tree;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Shows two trees side by side with lines between linked nodes. When editable, the
 * selected node of the left tree is linked to the selected node of the right tree with
 * the Link button, and the links of the selected nodes are removed with Unlink.
 * Nodes are identified by their path strings ({@link DynamicTreeNode#getPathString()}).
 */
public class JTreeNodeLinker extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JTree left;
	private final JTree right;
	private final JScrollPane leftScroll;
	private final JScrollPane rightScroll;
	private final List<TreeNodeAssociation> associations = new ArrayList<TreeNodeAssociation>();
	private final LinkCanvas canvas = new LinkCanvas();
	private final JButton linkButton = new JButton("Link");
	private final JButton unlinkButton = new JButton("Unlink");

	public JTreeNodeLinker(JTree left, String leftTitle, JTree right, String rightTitle, TreeNodeAssociation[] initial,
			boolean editable) {
		this.left = left;
		this.right = right;
		if (initial != null) {
			for (TreeNodeAssociation a : initial)
				if (a != null)
					associations.add(a);
		}

		leftScroll = new JScrollPane(left);
		leftScroll.setBorder(BorderFactory.createTitledBorder(leftTitle));
		rightScroll = new JScrollPane(right);
		rightScroll.setBorder(BorderFactory.createTitledBorder(rightTitle));

		JPanel trees = new JPanel();
		trees.setLayout(new BoxLayout(trees, BoxLayout.X_AXIS));
		trees.add(leftScroll);
		trees.add(canvas);
		trees.add(rightScroll);

		setLayout(new BorderLayout());
		add(trees, BorderLayout.CENTER);

		if (editable) {
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
			buttons.add(linkButton);
			buttons.add(unlinkButton);
			add(buttons, BorderLayout.SOUTH);
			linkButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					linkSelected();
				}
			});
			unlinkButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					unlinkSelected();
				}
			});
		}

		// redraw the lines whenever a tree moves, opens or closes, or the selection changes
		ChangeListener scrolled = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				canvas.repaint();
			}
		};
		leftScroll.getViewport().addChangeListener(scrolled);
		rightScroll.getViewport().addChangeListener(scrolled);
		TreeExpansionListener expanded = new TreeExpansionListener() {
			public void treeExpanded(TreeExpansionEvent event) {
				canvas.repaint();
			}

			public void treeCollapsed(TreeExpansionEvent event) {
				canvas.repaint();
			}
		};
		left.addTreeExpansionListener(expanded);
		right.addTreeExpansionListener(expanded);
		TreeSelectionListener selected = new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				updateButtons();
				canvas.repaint();
			}
		};
		left.addTreeSelectionListener(selected);
		right.addTreeSelectionListener(selected);
		updateButtons();
	}

	/** @return the links now drawn */
	public TreeNodeAssociation[] getAssociations() {
		return associations.toArray(new TreeNodeAssociation[associations.size()]);
	}

	private void linkSelected() {
		String l = selectedPath(left);
		String r = selectedPath(right);
		if (l == null || r == null)
			return;
		TreeNodeAssociation a = new TreeNodeAssociation(l, r);
		if (!associations.contains(a))
			associations.add(a);
		updateButtons();
		canvas.repaint();
	}

	private void unlinkSelected() {
		String l = selectedPath(left);
		String r = selectedPath(right);
		for (int i = associations.size() - 1; i >= 0; i--) {
			TreeNodeAssociation a = associations.get(i);
			if (a.getLeftPath().equals(l) || a.getRightPath().equals(r))
				associations.remove(i);
		}
		updateButtons();
		canvas.repaint();
	}

	private void updateButtons() {
		String l = selectedPath(left);
		String r = selectedPath(right);
		linkButton.setEnabled(l != null && r != null);
		boolean linked = false;
		for (TreeNodeAssociation a : associations)
			linked |= a.getLeftPath().equals(l) || a.getRightPath().equals(r);
		unlinkButton.setEnabled(linked);
	}

	private static String selectedPath(JTree tree) {
		TreePath p = tree.getSelectionPath();
		return p == null ? null : pathOf(p);
	}

	/** The path string of the node at the end of the tree path. */
	static String pathOf(TreePath p) {
		Object node = p.getLastPathComponent();
		if (node instanceof DynamicTreeNode)
			return ((DynamicTreeNode) node).getPathString();
		StringBuilder sb = new StringBuilder();
		for (Object o : p.getPath())
			sb.append(DynamicTreeNode.SEPARATOR).append(o);
		return sb.toString();
	}

	/**
	 * @return the tree path of the node with the given path string, or null
	 */
	static TreePath find(JTree tree, String path) {
		Object root = tree.getModel().getRoot();
		if (!(root instanceof TreeNode))
			return null;
		return find(new TreePath(root), path);
	}

	private static TreePath find(TreePath p, String path) {
		if (pathOf(p).equals(path))
			return p;
		TreeNode n = (TreeNode) p.getLastPathComponent();
		for (Enumeration<? extends TreeNode> e = n.children(); e.hasMoreElements();) {
			TreePath found = find(p.pathByAddingChild(e.nextElement()), path);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * The strip between the trees; draws a line for each link, from the row of the left
	 * node (or of its nearest visible ancestor) to the row of the right node.
	 */
	private class LinkCanvas extends JComponent {
		private static final long serialVersionUID = 1L;

		LinkCanvas() {
			setPreferredSize(new Dimension(60, 100));
			setMinimumSize(new Dimension(40, 0));
			setMaximumSize(new Dimension(80, Integer.MAX_VALUE));
		}

		private int rowCenter(JTree tree, JScrollPane scroll, String path) {
			TreePath p = find(tree, path);
			if (p == null)
				return -1;
			while (p.getParentPath() != null && !tree.isVisible(p))
				p = p.getParentPath();
			Rectangle r = tree.getPathBounds(p);
			if (r == null)
				return -1;
			Rectangle view = scroll.getViewport().getViewRect();
			int y = r.y + r.height / 2;
			y = Math.max(view.y, Math.min(view.y + view.height, y));
			return SwingUtilities.convertPoint(tree, 0, y, this).y;
		}

		@Override
		protected void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			String selLeft = selectedPath(left);
			String selRight = selectedPath(right);
			for (TreeNodeAssociation a : associations) {
				int y1 = rowCenter(left, leftScroll, a.getLeftPath());
				int y2 = rowCenter(right, rightScroll, a.getRightPath());
				if (y1 < 0 || y2 < 0)
					continue;
				boolean hot = a.getLeftPath().equals(selLeft) || a.getRightPath().equals(selRight);
				g2.setColor(hot ? Color.red : Color.blue);
				g2.setStroke(new BasicStroke(hot ? 2f : 1f));
				g2.drawLine(0, y1, getWidth(), y2);
			}
			g2.dispose();
		}
	}
}
