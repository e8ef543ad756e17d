package com.velbelix.web.element;

import java.awt.Color;

/**
 * Helpers for writing HTML.
 */
public class HtmlHelper {

	private HtmlHelper() {
	}

	/** Escapes the characters HTML gives a meaning: &amp;, &lt;, &gt; and the double quote. */
	public static String replaceSpecialCharacters(String s) {
		if (s == null)
			return null;
		// Sixteen extra chars leave room for a few entities before the builder grows.
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** The color as an HTML color value, "#rrggbb"; null for no color. */
	public static String getColorHtmlHexString(Color color) {
		if (color == null)
			return null;
		// Two lowercase hex digits per channel, and alpha is dropped: new Color(255, 0, 128) gives
		// "#ff0080".
		return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
	}
}
