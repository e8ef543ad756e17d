package com.velbelix.swing;

import com.velbelix.swing.text.CheckingDocument;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * A text field for whole numbers between a minimum and a maximum. Only digits (and a leading
 * minus sign when the minimum is negative) can be typed; when the field loses the focus its text
 * is set to the nearest value inside the range.
 */
@SuppressWarnings("serial")
public class JIntegerField extends JTextField {

	private final long min;
	private final long max;

	public JIntegerField(long value, long min, long max) {
		this.min = min;
		this.max = max;
		setDocument(new IntegerDocument());
		setHorizontalAlignment(JTextField.RIGHT);
		// Wide enough for the longer limit: -100..5000 gives 4 columns.
		setColumns(Math.max(String.valueOf(min).length(), String.valueOf(max).length()));
		setValue(value);
		addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Rewrites the text with the clamped value: an empty field in the range 5..9
				// becomes "5".
				setValue(getLongValue());
			}
		});
	}

	/** Shows the value, moved inside the range first. */
	public void setValue(long value) {
		setText(String.valueOf(clamp(value)));
	}

	/** The value typed, moved inside the range; an empty or incomplete entry counts as 0. */
	public long getLongValue() {
		long value;
		try {
			// "", a lone "-" and digits beyond long all end up as 0 before clamping.
			value = Long.parseLong(getText().trim());
		} catch (NumberFormatException e) {
			value = 0;
		}
		return clamp(value);
	}

	public int getIntValue() {
		return (int) getLongValue();
	}

	public Number getValue() {
		return Long.valueOf(getLongValue());
	}

	private long clamp(long value) {
		return Math.max(min, Math.min(max, value));
	}

	/** Rejects any insertion that would not leave a (partial) whole number. */
	private class IntegerDocument extends CheckingDocument {
		@Override
		public String check(String newValue) {
			// The empty text and a lone "-" pass so that typing can start. A minus is allowed only
			// when min is negative.
			if (!newValue.matches(min < 0 ? "-?\\d*" : "\\d*"))
				throw new IllegalArgumentException(newValue);
			return newValue;
		}
	}
}
