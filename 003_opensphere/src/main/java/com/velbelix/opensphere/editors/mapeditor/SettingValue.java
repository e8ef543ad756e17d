/*
 * Holds one named, typed setting for a map editor and converts it between Java values, strings and
 * dom4j XML elements. The type is kept as a name string, such as "int", "string" or "int[]", and
 * that name picks how setValue parses text, how valueAsString formats the value and how toElement
 * writes it. The XML constructor and toElement are meant to mirror each other, so byte arrays
 * travel as Base64 and string arrays as child elements. XML names come from the strings table,
 * which the static block fills once at class load, before any instance can read it.
 */
package com.velbelix.opensphere.editors.mapeditor;

import com.velbelix.util.XString;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.Element;
import org.dom4j.tree.BaseElement;

public class SettingValue
{

    private String typeName;
    private String name;
    private Object value;

    private boolean blankValue;

    public final static String emptyString = "";

    /**
     * Primitive names come from the primitive Class objects, giving lowercase names like "int"
     * that match what typeNameOf returns for boxed values.
     */
    public final static String byteTypeName = Byte.TYPE.getSimpleName();
    public final static String booleanTypeName = Boolean.TYPE.getSimpleName();
    public final static String intTypeName = Integer.TYPE.getSimpleName();
    public final static String shortTypeName = Short.TYPE.getSimpleName();
    public final static String longTypeName = Long.TYPE.getSimpleName();
    public final static String floatTypeName = Float.TYPE.getSimpleName();
    public final static String doubleTypeName = Double.TYPE.getSimpleName();
    public final static String charTypeName = Character.TYPE.getSimpleName();
    /**
     * Lowercased by hand, so a String setting is named "string", unlike the array name "String[]"
     * below.
     */
    public final static String stringTypeName = String.class.getSimpleName().toLowerCase();

    public final static String byteArrayTypeName = byte[].class.getSimpleName();
    public final static String booleanArrayTypeName = boolean[].class.getSimpleName();
    public final static String intArrayTypeName = int[].class.getSimpleName();
    public final static String shortArrayTypeName = short[].class.getSimpleName();
    public final static String longArrayTypeName = long[].class.getSimpleName();
    public final static String floatArrayTypeName = float[].class.getSimpleName();
    public final static String doubleArrayTypeName = double[].class.getSimpleName();
    public final static String charArrayTypeName = char[].class.getSimpleName();
    public final static String stringArrayTypeName = String[].class.getSimpleName();

    /**
     * Byte arrays count as simple here and also appear in arrayTypeNames, so isSimpleType is true
     * for "byte[]".
     */
    public final static List<String> simpleTypeNames = Arrays.asList(stringTypeName, byteTypeName, booleanTypeName,
                                                                     intTypeName, shortTypeName, longTypeName, floatTypeName,
                                                                     doubleTypeName, charTypeName, byteArrayTypeName);

    public final static List<String> arrayTypeNames = Arrays.asList(byteArrayTypeName, booleanArrayTypeName,
                                                                    intArrayTypeName, shortArrayTypeName, longArrayTypeName,
                                                                    floatArrayTypeName, doubleArrayTypeName, charArrayTypeName,
                                                                    stringArrayTypeName);

    /** the types a map message entry may have, and the further types of a settings map */
    public final static String MAP_TYPE_1 = stringTypeName, MAP_TYPE_2 = byteTypeName, MAP_TYPE_3 = booleanTypeName,
            MAP_TYPE_4 = intTypeName, MAP_TYPE_5 = shortTypeName, MAP_TYPE_6 = longTypeName, MAP_TYPE_7 = floatTypeName,
            MAP_TYPE_8 = doubleTypeName, MAP_TYPE_9 = charTypeName, MAP_TYPE_10 = byteArrayTypeName;
    public final static String EXTRA_TYPE_1 = booleanArrayTypeName, EXTRA_TYPE_2 = intArrayTypeName,
            EXTRA_TYPE_3 = shortArrayTypeName, EXTRA_TYPE_4 = longArrayTypeName, EXTRA_TYPE_5 = floatArrayTypeName,
            EXTRA_TYPE_6 = doubleArrayTypeName, EXTRA_TYPE_7 = charArrayTypeName, EXTRA_TYPE_8 = stringArrayTypeName;

    /** when set, loops over entries stop after the first */
    public static boolean flagSet;

    public SettingValue() {
	// Empty name and value with blank off, so the setting starts as an empty string setting.
	this(stringTypeName, emptyString, emptyString, false);
    }

    public SettingValue(String typeName) {
	// A null value makes the four-argument constructor store defaultValueOf(typeName), which
	// throws IllegalArgumentException for an unknown name.
	this(typeName, emptyString, null, false);
    }

    /**
     * Infers the type from the value, for example ("zoom", 5) gives type "int" holding Integer 5;
     * a null value gives type "string" and leaves the value null.
     */
    public SettingValue(String name, Object value) {

	this.name = name;

	if (value == null) {
	    typeName = stringTypeName;
	} else {
	    typeName = typeNameOf(value);
	    setValue(value);
	}
    }

    public SettingValue(String typeName, String name, Object value, boolean blankValue) {
	this.typeName = typeName;
	this.name = name;
	// Set before setValue, because a blank setting keeps a String value as raw text instead of
	// parsing it.
	this.blankValue = blankValue;
	if (value == null) {
	    this.value = defaultValueOf(typeName);
	} else {
	    // Strings are parsed to the type, so ("int", "n", "42", false) stores Integer 42;
	    // non-String objects are stored as given.
	    setValue(value);
	}
    }

    public SettingValue(SettingValue value) {
	// The value object is passed on as is, so array values end up shared between the original and
	// the copy.
	this(value.getTypeName(), value.getName(), value.getValue(), value.isBlankValue());
    }

    public SettingValue(Element settingValueElement) {
	// setTypeName runs while the value is still null and leaves only a provisional value; each
	// branch below replaces it.
	setTypeName(settingValueElement.valueOf(strings[4]));
	name = settingValueElement.valueOf(strings[0]);

	if (settingValueElement.attributeValue(strings[5]) != null) {
	    blankValue = settingValueElement.attributeValue(strings[2]).equals(strings[1]);
	}

	if (typeName.equals(stringArrayTypeName)) {
	    List<?> elements = settingValueElement.elements(strings[3]);
	    if ((elements == null) || (elements.size() == 0)) {
		setValue(new String[0]);
	    } else {
		String[] arrayElements = new String[elements.size()];
		for (int i = 0; i < elements.size(); i++) {
		    // Each child element gives one array entry, in document order.
		    arrayElements[i] = ((Element) elements.get(i)).getText();
		}
		setValue(arrayElements);
	    }
	} else {
	    String textValue = settingValueElement.getText();
	    if (typeName.equals(byteArrayTypeName)) {
		// Decoded directly because setValue would take the string's raw bytes instead of undoing
		// the Base64 written by valueAsString.
		value = Base64.decodeBase64(textValue);
	    } else {
		setValue(textValue);
	    }
	}
    }

    public boolean isSimpleType() {
	return simpleTypeNames.contains(typeName);
    }

    public boolean isPlainType() {
	return simpleTypeNames.contains(typeName);
    }

    public Element toElement() {
	// Type, name and blank flag go into attributes; the value goes into the element body in a form
	// chosen by type.
	Element element = new BaseElement(strings[7]);
	element.addAttribute(strings[12], typeName);
	element.addAttribute(strings[8], name);
	element.addAttribute(strings[9], blankValue ? strings[13] : strings[10]);

	if (typeName.equals(charTypeName) || typeName.equals(stringTypeName) || typeName.equals(byteArrayTypeName) || typeName.equals(charArrayTypeName)) {
	    // These types go in CDATA so their text survives XML escaping unchanged; byte arrays are
	    // Base64 at this point.
	    element.addCDATA(valueAsString());
	} else if (typeName.equals(stringArrayTypeName)) {
	    // A null array writes no child elements, which reads back as an empty String array.
	    for (int i = 0; ((value != null) && (i < ((String[]) value).length)); i++) {
		Element arrayElement = new BaseElement(strings[11]);
		arrayElement.addCDATA(((String[]) value)[i]);
		element.add(arrayElement);
	    }
	} else {
	    element.addText(valueAsString());
	}

	return element;
    }

    public String getTypeName() {

	return typeName;
    }

    public String getName() {

	return name;
    }

    public boolean isBlankValue() {

	return blankValue;
    }

    public void setBlankValue(boolean blankValue) {

	this.blankValue = blankValue;
	if (blankValue) {
	    value = emptyString;
	} else {
	    value = defaultValueOf(typeName);
	}
    }

    public Object getValue() {

	return value;
    }

    /**
     * Each array type has its own formatter; all other types, including String, fall through to
     * string concatenation, which turns a null value into "null".
     */
    public String valueAsString() {

	if (typeName.equals(booleanArrayTypeName)) {
	    return XString.booleanArray2String((boolean[]) value, emptyString);
	}

	if (typeName.equals(byteArrayTypeName)) {
	    return Base64.encodeBase64String((byte[]) value);
	}

	if (typeName.equals(shortArrayTypeName)) {
	    return XString.shortArray2String((short[]) value, emptyString);
	}

	if (typeName.equals(intArrayTypeName)) {
	    return XString.intArray2String((int[]) value, emptyString);
	}

	if (typeName.equals(longArrayTypeName)) {
	    return XString.longArray2String((long[]) value, emptyString);
	}

	if (typeName.equals(floatArrayTypeName)) {
	    return XString.floatArray2String((float[]) value, emptyString);
	}

	if (typeName.equals(doubleArrayTypeName)) {
	    return XString.doubleArray2String((double[]) value, emptyString);
	}

	if (typeName.equals(charArrayTypeName)) {
	    return String.valueOf((char[]) value);
	}

	if (typeName.equals(stringArrayTypeName)) {
	    return XString.getListedElements((String[]) value, strings[14]);
	}

	return emptyString + value;
    }

    public void setValue(Object value) {

	// Only String input on a non-blank setting is parsed; any other object, and any value of a
	// blank setting, is stored without checks.
	if (value instanceof String && !blankValue) {
	    String string = (String) value;
	    if (typeName.equals(booleanTypeName)) {
		this.value = new Boolean(string);
	    } else if (typeName.equals(intTypeName)) {
		// Number parsing throws NumberFormatException on bad text, for example "abc" for an int
		// setting; callers such as setTypeName catch this.
		this.value = new Integer(string);
	    } else if (typeName.equals(byteTypeName)) {
		this.value = new Byte(string);
	    } else if (typeName.equals(shortTypeName)) {
		this.value = new Short(string);
	    } else if (typeName.equals(charTypeName)) {
		// Keeps only the first character and throws on an empty string.
		this.value = new Character(string.charAt(0));
	    } else if (typeName.equals(longTypeName)) {
		this.value = new Long(string);
	    } else if (typeName.equals(floatTypeName)) {
		this.value = new Float(string);
	    } else if (typeName.equals(doubleTypeName)) {
		this.value = new Double(string);
	    } else if (typeName.equals(stringArrayTypeName)) {
		this.value = new String[0];
	    } else if (typeName.equals(booleanArrayTypeName)) {
		this.value = XString.string2BooleanArray(string, emptyString);
	    } else if (typeName.equals(intArrayTypeName)) {
		this.value = XString.string2IntArray(string, emptyString);
	    } else if (typeName.equals(byteArrayTypeName)) {
		// Uses the platform default charset, not Base64 like the XML path.
		this.value = string.getBytes();
	    } else if (typeName.equals(shortArrayTypeName)) {
		this.value = XString.string2ShortArray(string, emptyString);
	    } else if (typeName.equals(charArrayTypeName)) {
		this.value = string.toCharArray();
	    } else if (typeName.equals(longArrayTypeName)) {
		this.value = XString.string2LongArray(string, emptyString);
	    } else if (typeName.equals(floatArrayTypeName)) {
		this.value = XString.string2FloatArray(string, emptyString);
	    } else if (typeName.equals(doubleArrayTypeName)) {
		this.value = XString.string2DoubleArray(string, emptyString);
	    } else if (typeName.equals(charArrayTypeName)) {
		this.value = string.toCharArray();
	    } else {
		this.value = value;
	    }
	} else {
	    this.value = value;
	}
    }

    public void setName(String name) {

	this.name = name;
    }

    /**
     * Maps boxed values to primitive names and treats null as a string; any other object gets its
     * class's simple name, so an int[] gives "int[]" and a String[] gives "String[]".
     */
    public static String typeNameOf(Object value) {

	if (value == null || value instanceof String) {

	    return stringTypeName;
	} else if (value instanceof Boolean) {
	    return booleanTypeName;
	} else if (value instanceof Byte) {
	    return byteTypeName;
	} else if (value instanceof Short) {
	    return shortTypeName;
	} else if (value instanceof Character) {
	    return charTypeName;
	} else if (value instanceof Integer) {

	    return intTypeName;
	} else if (value instanceof Long) {
	    return longTypeName;
	} else if (value instanceof Float) {
	    return floatTypeName;
	} else if (value instanceof Double) {
	    return doubleTypeName;
	} else {
	    return value.getClass().getSimpleName();
	}
    }

    /**
     * Matching ignores case, so "Int" also yields 0; boolean settings default to true and char
     * settings to a space.
     */
    public static Object defaultValueOf(String typeName) {

	if (typeName.equalsIgnoreCase(booleanTypeName)) {

	    return Boolean.TRUE;
	} else if (typeName.equalsIgnoreCase(intTypeName)) {
	    return 0;
	} else if (typeName.equalsIgnoreCase(byteTypeName)) {

	    return (byte) 0;
	} else if (typeName.equalsIgnoreCase(shortTypeName)) {
	    return (short) 0;
	} else if (typeName.equalsIgnoreCase(charTypeName)) {
	    return (char) 32;
	} else if (typeName.equalsIgnoreCase(longTypeName)) {
	    return (long) 0;
	} else if (typeName.equalsIgnoreCase(floatTypeName)) {
	    return (float) 0;
	} else if (typeName.equalsIgnoreCase(doubleTypeName)) {
	    return (double) 0;
	} else if (typeName.equalsIgnoreCase(stringArrayTypeName)) {
	    return new String[0];
	} else if (typeName.equalsIgnoreCase(booleanArrayTypeName)) {
	    return new boolean[0];
	} else if (typeName.equalsIgnoreCase(byteArrayTypeName)) {
	    return new byte[0];
	} else if (typeName.equalsIgnoreCase(shortArrayTypeName)) {
	    return new short[0];
	} else if (typeName.equalsIgnoreCase(intArrayTypeName)) {
	    return new int[0];
	} else if (typeName.equalsIgnoreCase(longArrayTypeName)) {
	    return new long[0];
	} else if (typeName.equalsIgnoreCase(floatArrayTypeName)) {
	    return new float[0];
	} else if (typeName.equalsIgnoreCase(doubleArrayTypeName)) {
	    return new double[0];
	} else if (typeName.equalsIgnoreCase(charArrayTypeName)) {
	    return new char[0];
	} else if (typeName.equalsIgnoreCase(stringTypeName)) {
	    return emptyString;
	} else {
	    // Names outside the known set end here; the message is a prefix from the strings table
	    // followed by the bad name.
	    throw new IllegalArgumentException(strings[6] + typeName);
	}
    }

    public static String getElementName() {
	return strings[15];
    }

    public void copyFrom(SettingValue sourceSetting) {

	// The type is copied first so that setValue below parses the source value under the source
	// type.
	setTypeName(sourceSetting.getTypeName());
	setName(sourceSetting.getName());
	setValue(sourceSetting.getValue());
	setBlankValue(sourceSetting.isBlankValue());
    }

    /**
     * When the type name changes, the current value is turned into text and re-parsed under the
     * new type; for example "7" moves cleanly from string to int, while "abc" fails and the int
     * default 0 is used instead.
     */
    public void setTypeName(String typeName) {

	if (this.typeName != typeName) {
	    this.typeName = typeName;
	    try {
		setValue(valueAsString());
	    } catch (Exception e) {
		value = defaultValueOf(typeName);
	    }
	}
    }

    /**
     * Matches text in the name first and then in the value's string form; byte arrays are decoded
     * with the default charset instead of being printed as an array object.
     */
    public boolean containsText(String text, boolean caseSensitive) {

	String stringValue;
	if (byteArrayTypeName.equals(typeName)) {
	    stringValue = new String((byte[]) value);
	} else {
	    stringValue = emptyString + value;
	}

	if (caseSensitive) {
	    if (name.indexOf(text) != -1) {
		return true;
	    }
	    // The case-sensitive branch returns here, so the lowercase check below only runs for
	    // case-insensitive searches.
	    return stringValue.indexOf(text) != -1;
	} else {
	    if (name.toLowerCase().indexOf(text.toLowerCase()) != -1) {
		return true;
	    }
	}

	if (stringValue.toLowerCase().indexOf(text.toLowerCase()) != -1) {
	    return true;
	}

	return false;
    }

    @Override
    public String toString() {
	// Array values print in Java's default array form here, not in the valueAsString format.
	return name + " " + value;
    }

    public String toXml() {
	// Serializes the same element that toElement builds, through dom4j's asXML.
	return toElement().asXML();
    }

    // XML element and attribute names, kept encoded and decoded at class load
    private static final String[] strings;

    static {
	// Runs once at class load, so every instance and static method sees the decoded values already
	// in place.
	firstDecoded = decode("");
	secondDecoded = decode("");
	thirdDecoded = decode("");

	strings = new String[] { decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
		decode("") };
    }

    /**
     * XORs each character with one of five fixed values chosen by its position modulo 5, so the
     * key repeats every five characters, and applying the same pass again restores the input.
     */
    private static String decode(String encoded) {
	char[] toDecode = encoded.toCharArray();
	for (int i = 0; i < toDecode.length; i++) {
	    int decodeCharValue;
	    switch (i % 5) {
	    case 0:
		decodeCharValue = 112;
		break;

	    case 1:
		decodeCharValue = 56;
		break;

	    case 2:
		decodeCharValue = 57;
		break;

	    case 3:
		decodeCharValue = 92;
		break;

	    default:
		decodeCharValue = 111;
		break;
	    }
	    toDecode[i] = (char) (toDecode[i] ^ decodeCharValue);
	}
	// Interning makes equal decoded strings share one instance.
	return (new String(toDecode)).intern();
    }

    public static final String firstDecoded;

    public static final String thirdDecoded;

    public static final String secondDecoded;
}
