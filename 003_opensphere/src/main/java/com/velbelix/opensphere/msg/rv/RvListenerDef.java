/*
 * Holds one saved listener definition of the message detector and converts it to and from a dom4j
 * element. The element constructor reads the attributes and the optional filter and
 * custom-definition children, while getAttributes and getDependents write the same data back
 * through the XMLSupplier contract. parseTypes is shared by that constructor and isValidTypes, so
 * whatever the validator accepts can also be loaded. copy gives an editable duplicate whose
 * decoder types and custom definitions are separate objects.
 */
package com.velbelix.opensphere.msg.rv;

import com.velbelix.opensphere.msg.MsgFilter;
import com.velbelix.opensphere.msg.rv.custom.RvCustomDataEditorDefList;
import com.velbelix.util.XString;
import com.velbelix.xml.XMLSupplier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * A saved listener definition of the message detector: transport, string encoding, subjects, filter and the
 * custom data editor options.
 */
public class RvListenerDef implements XMLSupplier {

	/**
	 * Element name returned by getTagName; the element constructor does not check it.
	 */
	static final String TAG = "rvListener";

	private String name;
	private String transport;
	private String encoding;
	private String description;
	private String subjects;
	private MsgFilter filter;
	private String encoderClass;
	private short[] decoderTypes;
	private RvCustomDataEditorDefList customDefinitions;

	public RvListenerDef() {
	}

	public RvListenerDef(Element element) {
		name = element.attributeValue("name");
		transport = element.attributeValue("transport");
		encoding = element.attributeValue("encoding");
		description = element.attributeValue("description");
		subjects = element.attributeValue("subjects");
		encoderClass = element.attributeValue("encoderClass");
		// A bad attribute such as "0" or "x" makes parseTypes throw, which aborts the whole
		// constructor.
		decoderTypes = parseTypes(element.attributeValue("decoderTypes"));
		Element f = element.element(MsgFilter.TAG);
		filter = f == null ? null : new MsgFilter(f);
		// A throwaway list is built only to learn its tag name, so the lookup uses the same name
		// that list writes.
		Element c = element.element(new RvCustomDataEditorDefList().getTagName());
		customDefinitions = c == null ? null : new RvCustomDataEditorDefList(c);
	}

	public RvListenerDef copy() {
		RvListenerDef copy = new RvListenerDef();
		copy.name = name;
		copy.transport = transport;
		copy.encoding = encoding;
		copy.description = description;
		copy.subjects = subjects;
		// The filter is shared by reference with the original, unlike the decoder types and custom
		// definitions below.
		copy.filter = filter;
		copy.encoderClass = encoderClass;
		copy.decoderTypes = decoderTypes == null ? null : decoderTypes.clone();
		copy.customDefinitions = customDefinitions == null ? null : customDefinitions.copy();
		return copy;
	}

	/** Whether the text lists type codes (separated by blanks or commas) of 1 to 255; empty is valid. */
	public static boolean isValidTypes(String types) {
		// Short.parseShort throws NumberFormatException, a subclass of IllegalArgumentException,
		// so both bad numbers and out-of-range codes land in this catch.
		try {
			parseTypes(types);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	static short[] parseTypes(String types) {
		// Null or blank text gives null, not an empty array, so "no types" is stored as null.
		if (types == null || types.trim().isEmpty()) {
			return null;
		}
		// Semicolons also separate codes: "3, 7;200" splits into 3, 7 and 200.
		String[] parts = types.trim().split("[\\s,;]+");
		short[] result = new short[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = Short.parseShort(parts[i]);
			// Parsing as short first means "300" gets past parseShort but fails this check, and
			// "70000" fails parseShort itself.
			if (result[i] < 1 || result[i] > 255) {
				throw new IllegalArgumentException("type out of range: " + parts[i]);
			}
		}
		return result;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTransport() {
		return transport;
	}

	public void setTransport(String transport) {
		this.transport = transport;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSubjects() {
		return subjects;
	}

	public void setSubjects(String subjects) {
		this.subjects = subjects;
	}

	public MsgFilter getFilter() {
		return filter;
	}

	public void setFilter(MsgFilter filter) {
		this.filter = filter;
	}

	public String getEncoderClass() {
		return encoderClass;
	}

	public void setEncoderClass(String encoderClass) {
		this.encoderClass = encoderClass;
	}

	public short[] getDecoderTypes() {
		return decoderTypes;
	}

	public void setDecoderTypes(short[] decoderTypes) {
		this.decoderTypes = decoderTypes;
	}

	public RvCustomDataEditorDefList getCustomDefinitions() {
		return customDefinitions;
	}

	public void setCustomDefinitions(RvCustomDataEditorDefList customDefinitions) {
		this.customDefinitions = customDefinitions;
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
		m.put("transport", transport);
		m.put("encoding", encoding);
		m.put("description", description);
		m.put("subjects", subjects);
		m.put("encoderClass", encoderClass);
		// The blank separator is one that parseTypes splits on, so the written text reads back
		// into the same codes.
		m.put("decoderTypes", XString.shortArray2String(decoderTypes, " "));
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
		List<XMLSupplier> deps = new ArrayList<XMLSupplier>();
		if (filter != null) {
			deps.add(filter);
		}
		// An empty custom list is not written, so after a reload customDefinitions is null instead
		// of an empty list.
		if (customDefinitions != null && !customDefinitions.isEmpty()) {
			deps.add(customDefinitions);
		}
		// Returns null rather than an empty array when there is neither a filter nor custom
		// definitions.
		return deps.isEmpty() ? null : deps.toArray(new XMLSupplier[deps.size()]);
	}

	@Override
	public String toString() {
		return name;
	}
}
