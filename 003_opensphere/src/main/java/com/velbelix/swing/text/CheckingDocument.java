package com.velbelix.swing.text;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A plain document that lets a subclass check each insertion: {@link #check(String)} is
 * given the whole text as it would be after the insertion; an exception refuses the
 * insertion (with a beep), and a returned text other than the one given replaces the
 * document's content.
 */
public abstract class CheckingDocument extends PlainDocument {
	private static final long serialVersionUID = 1L;

	/**
	 * @param newValue the document's text after the insertion
	 * @return the text the document shall hold
	 * @throws Exception if the new text is not acceptable
	 */
	public abstract String check(String newValue) throws Exception;

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		// Empty insertions bypass the check.
		if (str == null || str.length() == 0) {
			super.insertString(offs, str, a);
			return;
		}
		String current = getText(0, getLength());
		// The text as it would become, e.g. "12" with "3" inserted at offset 1 is checked as
		// "132".
		String newValue = current.substring(0, offs) + str + current.substring(offs);
		String checked;
		try {
			checked = check(newValue);
		} catch (Exception e) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		// Null counts as accepting the text unchanged. Only insertions are checked, never
		// removals.
		if (checked == null || checked.equals(newValue)) {
			super.insertString(offs, str, a);
		} else {
			// The whole content is replaced by the checked text.
			super.remove(0, getLength());
			super.insertString(0, checked, a);
		}
	}
}
