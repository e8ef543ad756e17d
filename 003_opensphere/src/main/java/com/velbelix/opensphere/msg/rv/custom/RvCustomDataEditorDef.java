package com.velbelix.opensphere.msg.rv.custom;

import com.velbelix.xml.XMLSupplier;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Element;

/**
 * A custom data editor definition: the editor class (a JCustomDataEditor) used for the fields whose name or
 * id matches the key, for the decoder type and format given.
 */
public class RvCustomDataEditorDef implements XMLSupplier {

	static final String TAG = "customDataEditor";

	private String name;
	private String key;
	private String format;
	private String editorClass;
	private String decoderTypes;

	public RvCustomDataEditorDef() {
	}

	/**
	 * Attributes missing from the element leave their fields null.
	 */
	public RvCustomDataEditorDef(Element element) {
		name = element.attributeValue("name");
		key = element.attributeValue("key");
		format = element.attributeValue("format");
		editorClass = element.attributeValue("editorClass");
		decoderTypes = element.attributeValue("decoderTypes");
	}

	/**
	 * All fields are immutable strings, so the copy is independent of the original.
	 */
	public RvCustomDataEditorDef copy() {
		RvCustomDataEditorDef copy = new RvCustomDataEditorDef();
		copy.name = name;
		copy.key = key;
		copy.format = format;
		copy.editorClass = editorClass;
		copy.decoderTypes = decoderTypes;
		return copy;
	}

	/** Whether the definition is for a field of the name or id and type. */
	public boolean matches(String fieldName, int fieldId, short type) {
		// A definition without a key matches no field.
		if (key == null || key.isEmpty()) {
			return false;
		}
		// The key is compared with the name and with the id as decimal text, so key "12" matches
		// id 12 and also a field named "12".
		boolean keyMatches = key.equals(fieldName) || key.equals(String.valueOf(fieldId));
		// A null or empty decoderTypes allows any type. Otherwise the trimmed text must equal the
		// type code, e.g. " 3 " matches type 3.
		return keyMatches && (decoderTypes == null || decoderTypes.isEmpty()
				|| decoderTypes.trim().equals(String.valueOf(type)));
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getEditorClass() {
		return editorClass;
	}

	public void setEditorClass(String editorClass) {
		this.editorClass = editorClass;
	}

	/** The type code (as text) of the fields the definition decodes, or null for any. */
	public String getDecoderTypes() {
		return decoderTypes;
	}

	public void setDecoderTypes(String decoderTypes) {
		this.decoderTypes = decoderTypes;
	}

	@Override
	public String getTagName() {
		return TAG;
	}

	@Override
	public Map<String, String> getAttributes() {
		// XMLWriter leaves out the attributes without a value
		Map<String, String> m = new HashMap<String, String>();
		m.put("name", name);
		m.put("key", key);
		m.put("format", format);
		m.put("editorClass", editorClass);
		m.put("decoderTypes", decoderTypes);
		return m;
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
		return null;
	}

	@Override
	public String toString() {
		// Null for a definition without a name.
		return name;
	}
}
