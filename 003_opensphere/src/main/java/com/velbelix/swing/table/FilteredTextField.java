package com.velbelix.swing.table;

import com.velbelix.swing.text.CheckingDocument;

import javax.swing.JTextField;

/**
 * A text field that takes only text whose whole content, after typing, matches a pattern
 * (the pattern must accept the partial input met while typing, e.g. a lone minus sign).
 */
abstract class FilteredTextField extends JTextField {
	private static final long serialVersionUID = 1L;

	FilteredTextField(final String pattern) {
		setDocument(new CheckingDocument() {
			private static final long serialVersionUID = 1L;

			@Override
			public String check(String newValue) {
				// String.matches must cover the whole text; the exception makes CheckingDocument
				// refuse the insertion with a beep.
				if (!newValue.matches(pattern))
					throw new IllegalArgumentException(newValue);
				return newValue;
			}
		});
	}
}
