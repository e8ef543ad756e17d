/*
 * Maps Rendezvous field type codes to names, editor choices and table alignment, and converts
 * field values to and from text. formatValue and parseValue are built to round-trip: arrays print
 * as "[a, b]" and elements() reads that form back, and byte data prints as hex, which parseHex
 * reads back. Parse failures of any kind come out as IllegalArgumentException naming the text and
 * the type. createTransport is the one entry point that opens Rendezvous before building a
 * transport.
 */
package com.velbelix.opensphere.msg.rv;

import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvRvdTransport;
import com.tibco.tibrv.TibrvXml;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.SwingConstants;

/**
 * Rendezvous field types: their names, the text form of their values and the creation of transports.
 */
public final class RvMsgFormat {

	/** pattern of dates entered in the field editors. */
	public static final String DATE_FORMAT = "yyyy-MM-dd";
	/** pattern of the text form of datetime (type 3) values. */
	public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	/** scalar types offered in the editors. */
	private static final short[] SCALAR_TYPES = { 8, 9, 3, 7, 14, 15, 16, 17, 18, 19, 20, 21, 24, 25, 26, 27, 47, 1 };
	/** array types offered in the editors. */
	private static final short[] ARRAY_TYPES = { 34, 35, 36, 37, 38, 39, 40, 41, 44, 45, 48 };

	private RvMsgFormat() {
	}

	/** Creates a transport, opening Rendezvous first if needed. */
	public static TibrvRvdTransport createTransport(String service, String network, String daemon) throws TibrvException {
		// Rendezvous is opened only while it is not yet valid, so repeated transport creation
		// reuses the open state.
		if (!Tibrv.isValid()) {
			Tibrv.open(2);
		}
		return new TibrvRvdTransport(service, network, daemon);
	}

	public static boolean isArrayType(short type) {
		// Type 49 counts as an array here although ARRAY_TYPES does not offer it in the editors.
		return (type >= 34 && type <= 45) || type == 48 || type == 49;
	}

	/** Whether values of the type are shown with brackets (the array types). */
	public static boolean isDecorated(short type) {
		return isArrayType(type);
	}

	public static boolean isUserType(short type) {
		// Codes in this range are parsed as hex bytes by parseValue.
		return type >= 128 && type <= 255;
	}

	public static Short[] getTypes(boolean array) {
		// A new boxed array is built on every call, so callers may change it without affecting the
		// constants.
		short[] types = array ? ARRAY_TYPES : SCALAR_TYPES;
		Short[] result = new Short[types.length];
		for (int i = 0; i < types.length; i++) {
			result[i] = Short.valueOf(types[i]);
		}
		return result;
	}

	public static Short[] getTypeValues(boolean array) {
		return getTypes(array);
	}

	public static String[] getTypeNames(boolean array) {
		return getTypeNames(false, array);
	}

	/** Names of the scalar or array types, with the user types 128 to 255 if asked. */
	public static String[] getTypeNames(boolean userTypes, boolean array) {
		List<String> names = new ArrayList<String>();
		for (Short type : getTypes(array)) {
			names.add(TibrvMsg.getTypeName(type.shortValue()));
		}
		if (userTypes) {
			// Appends 128 names after the scalar or array ones, in code order.
			for (short t = 128; t <= 255; t++) {
				names.add(TibrvMsg.getTypeName(t));
			}
		}
		return names.toArray(new String[names.size()]);
	}

	public static String[] getNames(boolean userTypes, boolean array) {
		return getTypeNames(userTypes, array);
	}

	/** The type code of a type name, or -1. */
	public static short getType(String name) {
		// Linear search over codes 0 to 255; the lowest code whose name matches wins.
		for (short t = 0; t <= 255; t++) {
			if (TibrvMsg.getTypeName(t).equals(name)) {
				return t;
			}
		}
		return -1;
	}

	public static int getHorizontalAlignment(short type) {
		switch (type) {
		// Only the numeric scalar types are right-aligned; 27 and all other types stay left.
		case 14: case 15: case 16: case 17: case 18: case 19: case 20: case 21: case 24: case 25: case 26:
			return SwingConstants.RIGHT;
		default:
			return SwingConstants.LEFT;
		}
	}

	/** The text form of a value of the type. */
	public static String formatValue(Object value, short type) {
		if (value == null) {
			return "";
		}
		// Strings, including values kept as text, pass through unchanged whatever the type.
		if (value instanceof String) {
			return (String) value;
		}
		if (value instanceof Date) {
			return new SimpleDateFormat(DATETIME_FORMAT).format((Date) value);
		}
		// The mask keeps negative bytes positive: {10, -1} prints as "0aff", not with a
		// sign-extended "ffffffff".
		if (value instanceof byte[] && type != 34) { // opaque and user types in hex, an i8array as its numbers
			StringBuilder sb = new StringBuilder();
			for (byte b : (byte[]) value) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		}
		if (value instanceof TibrvXml) {
			return new String(((TibrvXml) value).getBytes());
		}
		// Any other array prints through reflection, e.g. int[]{1, 2} as "[1, 2]", which
		// elements() parses back.
		if (value.getClass().isArray()) {
			StringBuilder sb = new StringBuilder("[");
			int n = java.lang.reflect.Array.getLength(value);
			for (int i = 0; i < n; i++) {
				if (i > 0) {
					sb.append(", ");
				}
				sb.append(java.lang.reflect.Array.get(value, i));
			}
			return sb.append(']').toString();
		}
		return value.toString();
	}

	/** The value of the type written in the text. */
	public static Object parseValue(String text, short type) {
		// Numbers are parsed from the trimmed text, while types 8 and 47 keep the untrimmed text
		// so whitespace survives.
		String s = text == null ? "" : text.trim();
		try {
			switch (type) {
			case 1: return new TibrvMsg();
			// Empty text yields the current time rather than an error.
			case 3: return s.isEmpty() ? new Date() : new SimpleDateFormat(DATETIME_FORMAT).parse(s);
			case 7: return parseHex(s);
			case 8: return text == null ? "" : text;
			// Never fails: anything but "true" in any case or "1" is false.
			case 9: return Boolean.valueOf(s.equalsIgnoreCase("true") || s.equals("1"));
			// Empty text and out-of-range values such as "200" throw NumberFormatException,
			// reported below as IllegalArgumentException.
			case 14: return Byte.valueOf(s);
			case 15: case 16: return Short.valueOf(s);
			case 17: case 18: case 26: return Integer.valueOf(s);
			case 19: case 20: return Long.valueOf(s);
			case 21: return new BigInteger(s);
			case 24: return Float.valueOf(s);
			case 25: return Double.valueOf(s);
			case 27: return s;
			case 47: return new TibrvXml((text == null ? "" : text).getBytes());
			// "[1, 2, 3]" becomes the elements "1", "2", "3" and then a three-byte array.
			case 34: { String[] e = elements(s); byte[] a = new byte[e.length]; for (int i = 0; i < e.length; i++) a[i] = Byte.parseByte(e[i]); return a; }
			case 35: case 36: { String[] e = elements(s); short[] a = new short[e.length]; for (int i = 0; i < e.length; i++) a[i] = Short.parseShort(e[i]); return a; }
			case 37: case 38: { String[] e = elements(s); int[] a = new int[e.length]; for (int i = 0; i < e.length; i++) a[i] = Integer.parseInt(e[i]); return a; }
			case 39: case 40: case 41: { String[] e = elements(s); long[] a = new long[e.length]; for (int i = 0; i < e.length; i++) a[i] = Long.parseLong(e[i]); return a; }
			case 44: { String[] e = elements(s); float[] a = new float[e.length]; for (int i = 0; i < e.length; i++) a[i] = Float.parseFloat(e[i]); return a; }
			case 45: { String[] e = elements(s); double[] a = new double[e.length]; for (int i = 0; i < e.length; i++) a[i] = Double.parseDouble(e[i]); return a; }
			case 48: return elements(s);
			// Codes without a case, such as 49, get the original untrimmed text back.
			default: return isUserType(type) ? parseHex(s) : text;
			}
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("'" + text + "' is no " + TibrvMsg.getTypeName(type) + " value", e);
		} catch (ParseException e) {
			throw new IllegalArgumentException("'" + text + "' is no date of the form " + DATETIME_FORMAT, e);
		}
	}

	private static String[] elements(String s) {
		// Brackets are removed only as a matching pair, so "1, 2" and "[1, 2]" give the same
		// elements.
		if (s.startsWith("[") && s.endsWith("]")) {
			s = s.substring(1, s.length() - 1);
		}
		// "[]" or blank text gives an empty array; "1,,2" instead yields an empty element that
		// fails numeric parsing.
		if (s.trim().isEmpty()) {
			return new String[0];
		}
		String[] e = s.split(",");
		for (int i = 0; i < e.length; i++) {
			e[i] = e[i].trim();
		}
		return e;
	}

	private static byte[] parseHex(String s) {
		String h = s.replaceAll("\\s", "");
		// "0a ff" is stripped to "0aff" and gives {10, -1}; an odd digit count is rejected before
		// any parsing.
		if (h.length() % 2 != 0) {
			throw new NumberFormatException("odd number of hex digits");
		}
		byte[] b = new byte[h.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
