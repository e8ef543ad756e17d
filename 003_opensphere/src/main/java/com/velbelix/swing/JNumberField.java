package com.velbelix.swing;

import java.text.DecimalFormat;
import java.text.ParsePosition;

import javax.swing.JTextField;

/**
 * A text field for a whole number between a minimum and a maximum, shown in a DecimalFormat
 * pattern (an empty pattern shows the plain number).
 */
@SuppressWarnings("serial")
public class JNumberField extends JTextField {

	private final DecimalFormat format;
	private final Integer min;
	private final Integer max;
	private final boolean nullable;

	/**
	 * @param pattern the DecimalFormat pattern of the shown number
	 * @param min the least value, null for none
	 * @param max the greatest value, null for none
	 * @param nullable whether an empty field stands for null (otherwise for the minimum, or 0)
	 */
	public JNumberField(String pattern, Integer value, Integer min, Integer max, boolean nullable) {
		this.format = pattern == null || pattern.length() == 0 ? new DecimalFormat() : new DecimalFormat(pattern);
		// Grouping is on only when the pattern itself has a comma, so an empty pattern shows
		// "12345" rather than the locale's "12,345".
		this.format.setGroupingUsed(pattern != null && pattern.indexOf(',') >= 0);
		// Parsing stops at a decimal separator, so "12.5" leaves the position short of the end and
		// counts as not a number.
		this.format.setParseIntegerOnly(true);
		this.min = min;
		this.max = max;
		this.nullable = nullable;
		setHorizontalAlignment(JTextField.RIGHT);
		setText(value == null ? "" : format.format(clamp(value.longValue())));
	}

	/**
	 * The number typed, moved inside the range. Text that is not a number gives the empty value.
	 */
	public Integer getValue() {
		String text = getText().trim();
		ParsePosition pos = new ParsePosition(0);
		Number n = text.length() == 0 ? null : format.parse(text, pos);
		// Leftover text such as "12abc" makes the whole entry invalid rather than reading 12.
		if (n == null || pos.getIndex() != text.length()) {
			if (nullable)
				return null;
			return Integer.valueOf((int) clamp(0));
		}
		return Integer.valueOf((int) clamp(n.longValue()));
	}

	/**
	 * Compared as long. With min 1 and max 10, 0 becomes 1 and 42 becomes 10. A null bound leaves
	 * that side open.
	 */
	private long clamp(long v) {
		if (min != null && v < min.intValue())
			v = min.intValue();
		if (max != null && v > max.intValue())
			v = max.intValue();
		return v;
	}
}
