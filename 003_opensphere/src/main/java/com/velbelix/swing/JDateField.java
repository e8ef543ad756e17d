package com.velbelix.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JFormattedTextField;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;

/**
 * A text field for a date in a given format; text that does not parse is reverted when the field
 * loses the focus.
 */
@SuppressWarnings("serial")
public class JDateField extends JFormattedTextField {

	private static final Icon DEFAULT_ICON = new CalendarIcon();

	public JDateField(DateFormat format) {
		setFormatterFactory(new DefaultFormatterFactory(new DateFormatter(format)));
		// Valid text is committed when the focus leaves, invalid text reverted.
		setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
	}

	public JDateField(String pattern) {
		this(new SimpleDateFormat(pattern));
	}

	public void setDate(Date date) {
		setValue(date);
	}

	/** The date typed; text that cannot be read gives the last valid date. */
	public Date getDate() {
		try {
			// Commits typed text that is not yet committed. The result is null if no valid date
			// was ever set.
			commitEdit();
		} catch (ParseException e) {
			// keep the last valid value
		}
		return (Date) getValue();
	}

	/** A small calendar icon that marks date values. */
	public static Icon getDefaultIcon() {
		return DEFAULT_ICON;
	}

	private static class CalendarIcon implements Icon {
		public int getIconWidth() {
			return 16;
		}

		public int getIconHeight() {
			return 16;
		}

		public void paintIcon(Component c, Graphics graphics, int x, int y) {
			// Works on a copy so the translation, colour and stroke do not reach the caller's
			// Graphics.
			Graphics2D g = (Graphics2D) graphics.create();
			g.translate(x, y);
			g.setColor(Color.white);
			g.fillRect(1, 2, 14, 13);
			g.setColor(new Color(180, 40, 40));
			g.fillRect(1, 2, 14, 4);
			g.setColor(Color.darkGray);
			g.setStroke(new BasicStroke(1f));
			g.drawRect(1, 2, 14, 13);
			// Two rows of four 2x2 day marks at a 3-pixel pitch, below the red header.
			for (int row = 0; row < 2; row++)
				for (int col = 0; col < 4; col++)
					g.fillRect(3 + col * 3, 8 + row * 3, 2, 2);
			g.dispose();
		}
	}
}
