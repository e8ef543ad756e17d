/*
 * Models one filter condition, a key, a comparison operator and a comparison value, and converts
 * it to and from a dom4j XML element. The value is either literal text or a DataFunction, which is
 * recorded in XML only by its class name and rebuilt by reflection through instantiate. Attribute
 * and element names come from the XML_NAMES table and the TAG constants, all built once at class
 * load by decode. Two conditions are equal when key and operator match and the values match as
 * text or, for DataFunction values, by class alone.
 */
package com.velbelix.opensphere.datastore.function;

import com.velbelix.opensphere.xml.XmlNames;
import com.velbelix.opensphere.xml.comparison.function.CFContains;
import com.velbelix.opensphere.xml.comparison.function.CFEmpty;
import com.velbelix.opensphere.xml.comparison.function.CFEndsWith;
import com.velbelix.opensphere.xml.comparison.function.CFEqual;
import com.velbelix.opensphere.xml.comparison.function.CFGreaterOrEqual;
import com.velbelix.opensphere.xml.comparison.function.CFGreaterThan;
import com.velbelix.opensphere.xml.comparison.function.CFIsContainedIn;
import com.velbelix.opensphere.xml.comparison.function.CFLength;
import com.velbelix.opensphere.xml.comparison.function.CFLessOrEqual;
import com.velbelix.opensphere.xml.comparison.function.CFLessThan;
import com.velbelix.opensphere.xml.comparison.function.CFMatches;
import com.velbelix.opensphere.xml.comparison.function.CFNotEmpty;
import com.velbelix.opensphere.xml.comparison.function.CFNotEqual;
import com.velbelix.opensphere.xml.comparison.function.CFStartsWith;
import com.velbelix.util.XString;

import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.tree.BaseElement;

public class ComparisonFunction implements XmlNames {
	public static final String TAG_CONDITION = decode("");
	public static final String TAG_KEY = decode("");
	public static final String TAG_FUNCTION = decode("");
	public static final String TAG_VALUE = decode("");
	public static final String TAG_VALUE_TYPE = decode("");
	public static final String TAG_DATA_FUNCTION = decode("");

	/**
	 * Shared instances of all fourteen operators in a fixed order, so callers can offer or look up
	 * the operators without creating new ones.
	 */
	public static final com.velbelix.opensphere.xml.comparison.function.ComparisonFunction[] functions = new com.velbelix.opensphere.xml.comparison.function.ComparisonFunction[] {
			new CFEqual(), new CFNotEqual(), new CFLessThan(), new CFGreaterThan(), new CFLessOrEqual(),
			new CFGreaterOrEqual(), new CFEmpty(), new CFNotEmpty(), new CFLength(), new CFContains(),
			new CFIsContainedIn(), new CFStartsWith(), new CFEndsWith(), new CFMatches() };

	private String key;
	private com.velbelix.opensphere.xml.comparison.function.ComparisonFunction function;
	/**
	 * Holds a String, a DataFunction or null; the String and DataFunction setters are the only
	 * typed ways in, and clone, toElement and equals branch on which of these it holds.
	 */
	private Object value;

	public ComparisonFunction() {
	}

	public ComparisonFunction(final String key,
			final com.velbelix.opensphere.xml.comparison.function.ComparisonFunction function,
			final String value) {
		this.key = key;
		this.function = function;
		this.value = value;
	}

	public ComparisonFunction(final String key,
			final com.velbelix.opensphere.xml.comparison.function.ComparisonFunction function,
			final DataFunction value) {
		this.key = key;
		this.function = function;
		this.value = value;
	}

	/**
	 * Reads the key and the operator class name from attributes and creates the operator
	 * reflectively, so a missing or unsuitable class name surfaces as one of the declared
	 * reflection exceptions.
	 */
	public ComparisonFunction(final Element elemCF) throws InstantiationException, IllegalAccessException,
			ClassNotFoundException {
		setKey(elemCF.attributeValue(XML_NAMES[9]));
		setFunction(instantiate(elemCF.attributeValue(XML_NAMES[7]),
				com.velbelix.opensphere.xml.comparison.function.ComparisonFunction.class));

		// The presence of this attribute selects a class-based value; without it the value is
		// taken as the text of a namespaced child element.
		if (elemCF.attribute(XML_NAMES[6]) != null) {
			// value is given as a class to instantiate
			String dfClassName = elemCF.attributeValue(XML_NAMES[5]);
			value = instantiate(dfClassName, DataFunction.class);
		} else {
			// valueOf evaluates an XPath built from the namespace prefix and the element name, so
			// the child's text becomes the String value.
			setValue(elemCF.valueOf(namespace.getPrefix() + "" + XML_NAMES[8]));
		}
	}

	private static <T> T instantiate(final String className, final Class<T> type) throws InstantiationException,
			IllegalAccessException, ClassNotFoundException {
		// The class is loaded through this class's loader without running its static initializers
		// yet; asSubclass throws ClassCastException when the named class is not a subtype of type.
		final Class<? extends T> cls = Class.forName(className, false, ComparisonFunction.class.getClassLoader())
				.asSubclass(type);
		// newInstance requires an accessible no-argument constructor, which every operator and
		// DataFunction class named in XML must provide.
		return cls.newInstance();
	}

	@Override
	public ComparisonFunction clone() {
		// Builds the copy through the setters rather than super.clone; the key, the operator
		// instance and any DataFunction value are assigned by reference, not duplicated.
		final ComparisonFunction cf = new ComparisonFunction();

		cf.setKey(key);
		cf.setFunction(function);

		if (value instanceof String) {
			cf.setValue((String) value);
		} else {
			cf.setValue((DataFunction) value);
		}

		return cf;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @return the value
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * @return the function
	 */
	public com.velbelix.opensphere.xml.comparison.function.ComparisonFunction getFunction() {
		return function;
	}

	/**
	 * @param function
	 *            the function to set
	 */
	public void setFunction(final com.velbelix.opensphere.xml.comparison.function.ComparisonFunction function) {
		this.function = function;
	}

	/**
	 * @param key
	 *            the key to set
	 */
	public void setKey(final String key) {
		this.key = key;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(final String value) {
		this.value = value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(final DataFunction value) {
		this.value = value;
	}

	public Element toElement() {
		final Element elem = new BaseElement(new QName(XML_NAMES[3], namespace));

		elem.addAttribute(XML_NAMES[1], key);
		elem.addAttribute(XML_NAMES[0], function.getClass().getName());

		if (value instanceof DataFunction) {
			// Only the class name of a DataFunction is written, so any state it holds is lost;
			// reading the element back creates a fresh instance.
			elem.addAttribute(XML_NAMES[2], value.getClass().getName());
		} else {
			elem.addElement(new QName(XML_NAMES[4], namespace)).setText((String) value);
		}

		return elem;
	}

	@Override
	public String toString() {
		return key + " " + function + " " + value;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof ComparisonFunction)) {
			return false;
		}
		ComparisonFunction compFunc = (ComparisonFunction) obj;
		// The key and operator are compared first; any mismatch ends the check before values are
		// looked at.
		if (!this.key.equals(compFunc.getKey())) {
			return false;
		}
		if (!this.function.equals(compFunc.getFunction())) {
			return false;
		}
		if (this.value == null) {
			return compFunc.getValue() == null;
		} else if (this.value instanceof String) {
			if (!(compFunc.getValue() instanceof String)) {
				return false;
			}
			return XString.isEqual((String) this.value, (String) compFunc.getValue(), false);
		} else if (this.value instanceof DataFunction) {
			// DataFunction values count as equal when they are of the same class, matching
			// toElement, which keeps nothing but the class name.
			return compFunc.getValue() != null && this.value.getClass().equals(compFunc.getValue().getClass());
		}
		// Reached only when the value is neither null, String nor DataFunction.
		return false;
	}

	/**
	 * Indexes 0 to 9 are the attribute and element names used by the element constructor and
	 * toElement; they are filled by the static block below.
	 */
	private static final String[] XML_NAMES;

	static {
		XML_NAMES = new String[] { decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode("") };
	}

	// Restores an XOR-encoded string constant.
	private static String decode(final String text) {
		// Each character is XORed with a mask chosen by its position modulo 5; for index 7, 7 % 5
		// = 2 selects mask 17.
		final char[] chars = text.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
			case 0:
				mask = 8;
				break;
			case 1:
				mask = 17;
				break;
			case 2:
				mask = 17;
				break;
			case 3:
				mask = 56;
				break;
			default:
				mask = 47;
				break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		// The result is interned, so equal constants share one String instance.
		return new String(chars).intern();
	}
}
