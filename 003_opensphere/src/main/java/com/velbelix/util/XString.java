package com.velbelix.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Static string helpers: replacing, splitting and joining, null-tolerant comparison and the
 * conversion of primitive arrays to and from separated lists.
 * <p>
 * Where a separator is empty or null, the parts are joined with one blank and split at runs of
 * white space.
 */
public class XString {

	private XString() {
	}

	/** Replaces every occurrence of {@code from} in {@code s}; an empty {@code from} changes nothing. */
	public static String replace(String s, String from, String to) {
		if (s == null || from == null || from.length() == 0)
			return s;
		// A null replacement counts as "", so every occurrence of from is then deleted.
		return s.replace(from, to == null ? "" : to);
	}

	/**
	 * Splits at each occurrence of the separator. Empty parts are kept, so "a,,b" gives three
	 * parts. A null string gives an empty array.
	 */
	public static String[] split(String s, String separator) {
		if (s == null)
			return new String[0];
		if (separator == null || separator.length() == 0) {
			String trimmed = s.trim();
			// Without a separator, a blank string gives no parts, unlike the separator case below,
			// where "" gives one empty part.
			return trimmed.length() == 0 ? new String[0] : trimmed.split("\\s+");
		}
		List<String> parts = new ArrayList<String>();
		int start = 0;
		int pos;
		// The search resumes after the separator, so occurrences never overlap: "a,,,b" split at
		// ",," gives "a" and ",b".
		while ((pos = s.indexOf(separator, start)) >= 0) {
			parts.add(s.substring(start, pos));
			start = pos + separator.length();
		}
		// The rest after the last separator is always added, so "a," gives "a" and "".
		parts.add(s.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	/** Joins the elements with the separator; a null array gives "". */
	public static String getListedElements(String[] elements, String separator) {
		if (elements == null)
			return "";
		// The blank matches split's white space case, so joining and splitting again gives back
		// the same parts if none of them holds white space.
		String sep = separator == null || separator.length() == 0 ? " " : separator;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < elements.length; i++) {
			if (i > 0)
				sb.append(sep);
			// A null element is written as "null".
			sb.append(elements[i]);
		}
		return sb.toString();
	}

	/**
	 * Compares two strings that may be null.
	 *
	 * @param nullEqualsEmpty whether null and "" count as equal
	 */
	public static boolean isEqual(String a, String b, boolean nullEqualsEmpty) {
		if (nullEqualsEmpty) {
			if (a == null)
				a = "";
			if (b == null)
				b = "";
		}
		// Without nullEqualsEmpty, null equals only null.
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Array.get boxes the elements of any primitive array, and each is written with
	 * String.valueOf, so {1, 2} with "," gives "1,2". A null array gives null here, not "".
	 */
	private static String join(Object array, int length, String separator) {
		if (array == null)
			return null;
		String[] parts = new String[length];
		for (int i = 0; i < length; i++)
			parts[i] = String.valueOf(java.lang.reflect.Array.get(array, i));
		return getListedElements(parts, separator);
	}

	/** The trimmed, non-empty parts of a separated list; a null or blank string has none. */
	private static String[] parts(String s, String separator) {
		// Unlike split, parts are trimmed and empty ones dropped, so " 1, ,2 " with "," gives "1"
		// and "2".
		if (s == null || s.trim().length() == 0)
			return new String[0];
		String[] parts = split(s.trim(), separator);
		List<String> kept = new ArrayList<String>();
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			if (part.length() > 0)
				kept.add(part);
		}
		return kept.toArray(new String[kept.size()]);
	}

	public static String booleanArray2String(boolean[] array, String separator) {
		// A null array gives null.
		return join(array, array == null ? 0 : array.length, separator);
	}

	public static String shortArray2String(short[] array, String separator) {
		return join(array, array == null ? 0 : array.length, separator);
	}

	public static String intArray2String(int[] array, String separator) {
		return join(array, array == null ? 0 : array.length, separator);
	}

	public static String longArray2String(long[] array, String separator) {
		return join(array, array == null ? 0 : array.length, separator);
	}

	public static String floatArray2String(float[] array, String separator) {
		return join(array, array == null ? 0 : array.length, separator);
	}

	public static String doubleArray2String(double[] array, String separator) {
		return join(array, array == null ? 0 : array.length, separator);
	}

	public static boolean[] string2BooleanArray(String s, String separator) {
		String[] p = parts(s, separator);
		boolean[] a = new boolean[p.length];
		for (int i = 0; i < p.length; i++)
			a[i] = Boolean.parseBoolean(p[i]);
		return a;
	}

	/** @throws NumberFormatException if a part is not a short */
	public static short[] string2ShortArray(String s, String separator) {
		String[] p = parts(s, separator);
		short[] a = new short[p.length];
		for (int i = 0; i < p.length; i++)
			a[i] = Short.parseShort(p[i]);
		return a;
	}

	/** @throws NumberFormatException if a part is not an int */
	public static int[] string2IntArray(String s, String separator) {
		String[] p = parts(s, separator);
		int[] a = new int[p.length];
		for (int i = 0; i < p.length; i++)
			a[i] = Integer.parseInt(p[i]);
		return a;
	}

	/** @throws NumberFormatException if a part is not a long */
	public static long[] string2LongArray(String s, String separator) {
		String[] p = parts(s, separator);
		long[] a = new long[p.length];
		for (int i = 0; i < p.length; i++)
			a[i] = Long.parseLong(p[i]);
		return a;
	}

	/** @throws NumberFormatException if a part is not a float */
	public static float[] string2FloatArray(String s, String separator) {
		String[] p = parts(s, separator);
		float[] a = new float[p.length];
		for (int i = 0; i < p.length; i++)
			a[i] = Float.parseFloat(p[i]);
		return a;
	}

	/** @throws NumberFormatException if a part is not a double */
	public static double[] string2DoubleArray(String s, String separator) {
		String[] p = parts(s, separator);
		double[] a = new double[p.length];
		for (int i = 0; i < p.length; i++)
			a[i] = Double.parseDouble(p[i]);
		return a;
	}
}
