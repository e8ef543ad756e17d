package com.velbelix.swing.table;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field that takes only text whose whole content, after typing, matches a pattern
 * (the pattern must accept the partial input met while typing, e.g. a lone minus sign).
 */
abstract class FilteredTextField extends JTextField {
	private static final long serialVersionUID = 1L;

	FilteredTextField(final String pattern) {
		setDocument(new PlainDocument() {
			private static final long serialVersionUID = 1L;

			@Override
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				if (str == null)
					return;
				String current = getText(0, getLength());
				String next = current.substring(0, offs) + str + current.substring(offs);
				if (!next.matches(pattern)) {
					Toolkit.getDefaultToolkit().beep();
					return;
				}
				super.insertString(offs, str, a);
			}
		});
	}
}
