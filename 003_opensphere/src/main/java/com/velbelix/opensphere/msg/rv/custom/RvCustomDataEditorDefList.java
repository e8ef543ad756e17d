/*
 * Keeps a list of custom data editor definitions and writes it as XML: the element has no
 * attributes or text, and each definition becomes a child element.
 */
package com.velbelix.opensphere.msg.rv.custom;

import com.velbelix.xml.XMLSupplier;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.dom4j.Element;

/**
 * The custom data editor definitions of a project or listener definition.
 */
public class RvCustomDataEditorDefList extends Vector<RvCustomDataEditorDef> implements XMLSupplier {

	private static final long serialVersionUID = 1L;

	static final String TAG = "customDataEditors";

	public RvCustomDataEditorDefList() {
	}

	public RvCustomDataEditorDefList(Element element) {
		// Reads only the direct children with the definition tag; other children are skipped.
		for (Iterator<?> it = element.elementIterator(RvCustomDataEditorDef.TAG); it.hasNext();) {
			add(new RvCustomDataEditorDef((Element) it.next()));
		}
	}

	/**
	 * Copies each definition, so editing the copy leaves this list unchanged.
	 */
	public RvCustomDataEditorDefList copy() {
		RvCustomDataEditorDefList copy = new RvCustomDataEditorDefList();
		for (RvCustomDataEditorDef def : this) {
			copy.add(def.copy());
		}
		return copy;
	}

	@Override
	public String getTagName() {
		return TAG;
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Map getAttributes() {
		return null;
	}

	@Override
	public String getText() {
		return null;
	}

	@Override
	public String getCData() {
		return null;
	}

	@Override
	public XMLSupplier[] getDependents() {
		// An empty list yields null instead of an empty array.
		return isEmpty() ? null : toArray(new XMLSupplier[size()]);
	}
}
