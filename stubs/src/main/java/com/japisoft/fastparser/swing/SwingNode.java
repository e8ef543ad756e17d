/*
 * Stand-in for the japisoft fastparser Swing node (the xmlpad XML editor's tree node, not served by
 * any registry). Written from its caller JXMLPanel: a parsed node as the editor's tree shows it, with
 * its XPath location and attributes.
 */
package com.japisoft.fastparser.swing;

import com.japisoft.fastparser.node.SimpleNode;

import java.util.ArrayList;
import java.util.List;

public class SwingNode extends SimpleNode {

	public SwingNode(int kind, String name, String content) {
		super(kind, name, content);
	}

	public boolean isText() {
		return kind == TEXT;
	}

	public boolean isAttribute() {
		return kind == ATTRIBUTE;
	}

	/** Element or attribute name; the text of a text node. */
	public String getNodeContent() {
		return kind == TEXT ? content : name;
	}

	/** Value of an attribute of this element, or null. */
	public String getAttribute(String attributeName) {
		for (SimpleNode a : attributes) {
			if (((SwingNode) a).name.equals(attributeName)) {
				return ((SwingNode) a).content;
			}
		}
		return null;
	}

	/** Value of an attribute node. */
	public String getValue() {
		return content;
	}

	/** The attribute nodes of this element (null when it has none). */
	public List<SwingNode> getViewAttributeNodes() {
		if (attributes.isEmpty()) {
			return null;
		}
		List<SwingNode> list = new ArrayList<SwingNode>();
		for (SimpleNode a : attributes) {
			list.add((SwingNode) a);
		}
		return list;
	}

	/**
	 * XPath location of the node, such as {@code /a/b[2]}, {@code /a/@c} or {@code /a/text()}; an index
	 * is given only where siblings have the same name.
	 */
	public String getXPathLocation() {
		SwingNode p = (SwingNode) parent;
		if (kind == ATTRIBUTE) {
			return p.getXPathLocation() + "/@" + name;
		}
		if (kind == TEXT) {
			return p.getXPathLocation() + "/text()";
		}
		String step = name;
		if (p != null) {
			int same = 0;
			int index = 0;
			for (SimpleNode node : p.children) {
				SwingNode c = (SwingNode) node;
				if (c.kind == ELEMENT && c.name.equals(name)) {
					same++;
					if (c == this) {
						index = same;
					}
				}
			}
			if (same > 1) {
				step = name + "[" + index + "]";
			}
		}
		return (p == null ? "" : p.getXPathLocation()) + "/" + step;
	}
}
