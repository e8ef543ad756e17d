/*
 * Keeps a named property as text together with a Class for its type. typeFor turns a type name
 * into that Class, and getTypedValue converts the text to the type only when asked. The
 * XMLSupplier methods write the property as a "property" element with name and type attributes and
 * the value as the element text. equals and hashCode both use name, value and type, so two
 * properties with the same text but different types differ.
 */
package com.velbelix.opensphere.msg.jms;

import com.velbelix.xml.XMLSupplier;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A named, typed property kept as text: an entry of a {@link PropertyList}.
 */
public class Property implements JmsProperty, XMLSupplier, Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	public String name;
	private String value;
	private Class type;

	/**
	 * @param name     property name
	 * @param value    value as text
	 * @param typeName class name of the value's type; null or empty for String
	 */
	public Property(String name, String value, String typeName) throws ClassNotFoundException {
		this.name = name;
		this.value = value;
		this.type = typeFor(typeName);
	}

	/**
	 * Primitive names are matched here because Class.forName cannot load "int" or "long". Every
	 * other name goes through Class.forName and throws ClassNotFoundException if the class is
	 * unknown. For example, "int" gives Integer.TYPE, while "java.lang.Long" gives Long.class.
	 */
	static Class typeFor(String typeName) throws ClassNotFoundException {
		if (typeName == null || typeName.isEmpty())
			return String.class;
		switch (typeName) {
		case "int":
			return Integer.TYPE;
		case "long":
			return Long.TYPE;
		case "boolean":
			return Boolean.TYPE;
		case "short":
			return Short.TYPE;
		case "byte":
			return Byte.TYPE;
		case "double":
			return Double.TYPE;
		case "float":
			return Float.TYPE;
		default:
			return Class.forName(typeName);
		}
	}

	public String getName() {
		return name;
	}

	public Class getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public String getStringValue() {
		return value;
	}

	public void setStringValue(String value) {
		this.value = value;
	}

	/** the value converted to the property's type. */
	public Object getTypedValue() {
		return convert(value, type);
	}

	static Object convert(String value, Class type) {
		// Null text stays null for every type. String and Object types return the text untouched,
		// without trimming.
		if (value == null || type == String.class || type == Object.class)
			return value;
		// A primitive and its wrapper take the same branch, and the text is trimmed first, so " 42
		// " with type int gives Integer 42. Text that is not a number throws
		// NumberFormatException. Boolean.valueOf never throws: any text except "true" in any case
		// gives false.
		if (type == Integer.TYPE || type == Integer.class)
			return Integer.valueOf(value.trim());
		if (type == Long.TYPE || type == Long.class)
			return Long.valueOf(value.trim());
		if (type == Boolean.TYPE || type == Boolean.class)
			return Boolean.valueOf(value.trim());
		if (type == Short.TYPE || type == Short.class)
			return Short.valueOf(value.trim());
		if (type == Byte.TYPE || type == Byte.class)
			return Byte.valueOf(value.trim());
		if (type == Double.TYPE || type == Double.class)
			return Double.valueOf(value.trim());
		if (type == Float.TYPE || type == Float.class)
			return Float.valueOf(value.trim());
		// Any other type, such as char or a custom class, gets the raw text back unconverted.
		return value;
	}

	@Override
	public Property clone() {
		try {
			// The copy is shallow, but the fields are String and Class, which cannot change, so
			// the clone and the original share no state that could be changed.
			return (Property) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Property))
			return false;
		Property p = (Property) o;
		return Objects.equals(name, p.name) && Objects.equals(value, p.value) && Objects.equals(type, p.type);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, value, type);
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}

	public String getTagName() {
		return "property";
	}

	public String getText() {
		return value;
	}

	public String getCData() {
		return null;
	}

	public Map<String, String> getAttributes() {
		Map<String, String> m = new HashMap<String, String>();
		m.put("name", name);
		// For a primitive type, getName gives "int" or a similar name, which typeFor maps back to
		// the same Class. A String property gives "java.lang.String", so the type attribute
		// survives a round trip.
		m.put("type", type.getName());
		return m;
	}

	public XMLSupplier[] getDependents() {
		return null;
	}
}
