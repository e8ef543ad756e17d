package com.velbelix.opensphere;

import com.velbelix.swing.tree.DynamicTreeNode;
import com.velbelix.xml.XMLSupplier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * Base node of the project tree: a named node with an HTML description, written to the project file as one element
 * whose children are the description and the child nodes.
 * <p>
 * Also holds guard flags read throughout the program; they change behaviour only when non-zero and nothing sets them.
 */
public class Globals extends DynamicTreeNode implements XMLSupplier {
	private static final long serialVersionUID = 1L;

	/** Guard flags; behaviour changes only when they are non-zero. */
	public static int nodeCount = 0;
	/**
	 * These are public, static and mutable, shared by every node of every project.
	 */
	public static int counter = 0;
	public static int debugFlag = 0;

	static final String ATT_NAME = "name";
	static final String TAG_DESCRIPTION = "description";

	protected String description;

	public Globals() {
	}

	public Globals(String name) {
		this.name = name;
	}

	/**
	 * Reads the name and description of an element written by {@link #getAttributes()} and {@link #getDependents()}.
	 */
	public Globals(Element element) {
		// A missing name attribute gives null, which FolderNode.addChild treats as an unnamed node
		// that the user must name.
		this.name = element.attributeValue(ATT_NAME);
		this.description = element.elementText(TAG_DESCRIPTION);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	// ------------------------------------------------------------------ XMLSupplier

	public String getTagName() {
		return "node";
	}

	public Map<String, String> getAttributes() {
		Map<String, String> map = new HashMap<String, String>();
		map.put(ATT_NAME, getName());
		return map;
	}

	public String getText() {
		return null;
	}

	public String getCData() {
		return null;
	}

	/**
	 * @return the description element, followed by the child nodes that can be written
	 */
	public XMLSupplier[] getDependents() {
		List<XMLSupplier> list = new ArrayList<XMLSupplier>();
		// No description element is written for a null description, and reading that element back
		// also gives null.
		if (description != null)
			list.add(new TextElement(TAG_DESCRIPTION, description));
		for (int i = 0; i < getChildCount(); i++) {
			// Children that are not XMLSupplier are left out of the project file.
			if (getChildAt(i) instanceof XMLSupplier)
				list.add((XMLSupplier) getChildAt(i));
		}
		return list.toArray(new XMLSupplier[list.size()]);
	}

	/**
	 * An element holding only text.
	 */
	static class TextElement implements XMLSupplier {
		private final String tag;
		private final String text;

		TextElement(String tag, String text) {
			this.tag = tag;
			this.text = text;
		}

		public String getTagName() {
			return tag;
		}

		public Map<String, String> getAttributes() {
			return null;
		}

		public String getText() {
			return null;
		}

		/**
		 * The text is supplied as CDATA rather than plain text; getText stays null.
		 */
		public String getCData() {
			return text;
		}

		public XMLSupplier[] getDependents() {
			return null;
		}
	}
}
