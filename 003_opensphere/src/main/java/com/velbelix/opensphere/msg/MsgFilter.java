/*
 * Holds one message filter as four values (name, expression and the inverted and regex flags) and
 * stores them as the attributes of an XML element tagged msgFilter. getAttributes writes the same
 * four attribute names that the Element constructor reads back.
 */
package com.velbelix.opensphere.msg;

import com.velbelix.xml.XMLSupplier;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.dom4j.Element;

/**
 * A filter on message content: an expression, matched as text or as a
 * regular expression, optionally inverted.
 */
public class MsgFilter implements XMLSupplier {

	public static final String TAG = "msgFilter";

	private String name;
	private String expression;
	private boolean inverted;
	private boolean regex;

	public MsgFilter(String name, String expression, boolean inverted, boolean regex) {
		this.name = name;
		this.expression = expression;
		this.inverted = inverted;
		this.regex = regex;
	}

	/** reads the filter from the element written by {@link #getAttributes()}. */
	public MsgFilter(Element element) {
		// A missing attribute gives a null name or expression, and Boolean.parseBoolean reads null
		// or any text other than "true" (in any case) as false.
		this(element.attributeValue("name"), element.attributeValue("expression"),
				Boolean.parseBoolean(element.attributeValue("inverted")),
				Boolean.parseBoolean(element.attributeValue("regex")));
	}

	public String getName() {
		return name;
	}

	public String getExpression() {
		return expression;
	}

	public boolean isInverted() {
		return inverted;
	}

	public boolean isRegex() {
		return regex;
	}

	public String toHtml() {
		// For example, name "A", inverted, regex and expression "x.*" give "A: !~x.*"; a null name
		// drops the "A: " prefix.
		return (name == null ? "" : name + ": ") + (inverted ? "!" : "") + (regex ? "~" : "") + expression;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MsgFilter))
			return false;
		MsgFilter f = (MsgFilter) o;
		// equals and hashCode use the same four fields, so equal filters collide as keys of hash
		// sets and maps.
		return Objects.equals(name, f.name) && Objects.equals(expression, f.expression)
				&& inverted == f.inverted && regex == f.regex;
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, expression, inverted, regex);
	}

	@Override
	public String toString() {
		// An unnamed filter is labelled by its expression, which gives null if both are null.
		return name == null ? expression : name;
	}

	public String getTagName() {
		return TAG;
	}

	public String getText() {
		return null;
	}

	public String getCData() {
		return null;
	}

	public Map<String, String> getAttributes() {
		Map<String, String> m = new HashMap<String, String>();
		// A null name or expression is left out and reads back as null; both flags are always
		// written.
		if (name != null)
			m.put("name", name);
		if (expression != null)
			m.put("expression", expression);
		m.put("inverted", Boolean.toString(inverted));
		m.put("regex", Boolean.toString(regex));
		return m;
	}

	public XMLSupplier[] getDependents() {
		return null;
	}
}
