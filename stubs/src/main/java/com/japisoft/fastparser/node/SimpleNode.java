/*
 * Stand-in for the japisoft fastparser node (the xmlpad XML editor's parser, not served by any
 * registry). Written from its callers (JXMLPanel, RvMsg): one node of a parsed XML document, an element,
 * a text or an attribute, with its place in the source text, usable as a Swing tree node.
 */
package com.japisoft.fastparser.node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

public class SimpleNode implements TreeNode {

	/** Kinds of node. */
	public static final int ELEMENT = 0, TEXT = 1, ATTRIBUTE = 2;

	protected final int kind;
	protected final String name;
	protected String content;
	protected SimpleNode parent;
	protected final List<SimpleNode> children = new ArrayList<SimpleNode>();
	protected final List<SimpleNode> attributes = new ArrayList<SimpleNode>();

	/** Offset in the source text where the node's content starts (after an element's start tag). */
	protected int startOffset = -1;

	/**
	 * @param kind ELEMENT, TEXT or ATTRIBUTE
	 * @param name element or attribute name (null for texts)
	 * @param content text or attribute value (null for elements)
	 */
	public SimpleNode(int kind, String name, String content) {
		this.kind = kind;
		this.name = name;
		this.content = content;
	}

	/** Adds a child element or text, or (for ATTRIBUTE nodes) an attribute. */
	public void addNode(SimpleNode node) {
		node.parent = this;
		if (node.kind == ATTRIBUTE) {
			attributes.add(node);
		} else {
			children.add(node);
		}
	}

	public int getStartOffset() {
		return startOffset;
	}

	public void setStartOffset(int offset) {
		startOffset = offset;
	}

	/**
	 * The node at an XPath location such as {@code /a/b[2]/@c} or {@code /a/text()}, below this node's
	 * document root.
	 *
	 * @param nearest when no node is at the location, return the deepest node found on the way
	 *            instead of null
	 */
	public SimpleNode getNodeForXPathLocation(String location, boolean nearest) {
		SimpleNode root = this;
		while (root.parent != null) {
			root = root.parent;
		}
		if (location == null) {
			return nearest ? root : null;
		}
		String[] steps = location.split("/");
		SimpleNode current = null;
		for (String step : steps) {
			if (step.isEmpty()) {
				continue;
			}
			SimpleNode next = null;
			if (current == null) {
				next = root.matches(step, 1) ? root : null;
			} else if (step.startsWith("@")) {
				for (SimpleNode a : current.attributes) {
					if (a.name.equals(step.substring(1))) {
						next = a;
					}
				}
			} else if (step.equals("text()")) {
				for (SimpleNode c : current.children) {
					if (c.kind == TEXT && next == null) {
						next = c;
					}
				}
			} else {
				int index = 1;
				int bracket = step.indexOf('[');
				String elementName = step;
				if (bracket > 0 && step.endsWith("]")) {
					elementName = step.substring(0, bracket);
					try {
						index = Integer.parseInt(step.substring(bracket + 1, step.length() - 1));
					} catch (NumberFormatException e) {
						index = 1;
					}
				}
				int count = 0;
				for (SimpleNode c : current.children) {
					if (c.kind == ELEMENT && c.name.equals(elementName) && ++count == index) {
						next = c;
						break;
					}
				}
			}
			if (next == null) {
				return nearest ? (current == null ? root : current) : null;
			}
			current = next;
		}
		return current == null ? (nearest ? root : null) : current;
	}

	private boolean matches(String step, int index) {
		String n = step.indexOf('[') > 0 ? step.substring(0, step.indexOf('[')) : step;
		return kind == ELEMENT && name.equals(n);
	}

	// TreeNode: elements and texts are tree children; attributes are not shown in the tree

	public TreeNode getChildAt(int childIndex) {
		return children.get(childIndex);
	}

	public int getChildCount() {
		return children.size();
	}

	public TreeNode getParent() {
		return parent;
	}

	public int getIndex(TreeNode node) {
		return children.indexOf(node);
	}

	public boolean getAllowsChildren() {
		return kind == ELEMENT;
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	public Enumeration<? extends TreeNode> children() {
		return Collections.enumeration(children);
	}

	@Override
	public String toString() {
		return kind == TEXT ? content : name;
	}
}
