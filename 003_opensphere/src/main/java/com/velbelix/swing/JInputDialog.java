package com.velbelix.swing;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A modal dialog that asks for one value: a text whose length lies between a minimum and a
 * maximum ({@link #TYPE_TEXT}) or a whole number between a minimum and a maximum
 * ({@link #TYPE_INTEGER}). OK is refused while the input breaks the limits.
 */
@SuppressWarnings("serial")
public class JInputDialog extends JOkCancelDialog {

	private static final int TYPE_TEXT = 1000;
	private static final int TYPE_INTEGER = 1100;

	private final JTextField inputField = new JTextField(20);
	private final int type;
	private final long min;
	private final long max;
	private int buttonAction;

	public JInputDialog(Frame owner, String title, String message, String label, int type, int min, int max) {
		super(owner, title, true);
		this.type = type;
		// The int limits are kept as long to compare with the parsed long value.
		this.min = min;
		this.max = max;

		JPanel fieldPanel = new JPanel(new BorderLayout(5, 0));
		fieldPanel.add(new JLabel(label), BorderLayout.WEST);
		fieldPanel.add(inputField, BorderLayout.CENTER);
		getCustomPanel().setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		getCustomPanel().add(new JLabel(message), BorderLayout.NORTH);
		getCustomPanel().add(fieldPanel, BorderLayout.CENTER);
		pack();
		// With a null owner the dialog is centered on the screen.
		setLocationRelativeTo(owner);
	}

	public void setDefaultValue(String value) {
		inputField.setText(value);
		inputField.selectAll();
	}

	/** The text entered. */
	public String getInput() {
		// Trimmed; the limits are checked against this trimmed text.
		return inputField.getText().trim();
	}

	/** 1 if the dialog was left with OK, 0 if it was cancelled. */
	public int getButtonAction() {
		return buttonAction;
	}

	@Override
	public void setVisible(boolean b) {
		if (b)
			buttonAction = 0;
		super.setVisible(b);
	}

	@Override
	protected void butOkActionPerformed(ActionEvent e) {
		// On a broken limit the dialog stays open and the field gets the focus back.
		String error = check(getInput());
		if (error != null) {
			JOptionPane.showMessageDialog(this, error, getTitle(), JOptionPane.ERROR_MESSAGE);
			inputField.requestFocus();
			return;
		}
		buttonAction = 1;
		super.butOkActionPerformed(e);
	}

	@Override
	protected void butCancelActionPerformed(ActionEvent e) {
		buttonAction = 0;
		super.butCancelActionPerformed(e);
	}

	/** Null if the input keeps the limits, else what is wrong. */
	private String check(String input) {
		// Any type other than TYPE_INTEGER is checked as text. "", "12a" and numbers beyond long
		// all fail to parse.
		if (type == TYPE_INTEGER) {
			long value;
			try {
				value = Long.parseLong(input);
			} catch (NumberFormatException ex) {
				return "Please enter a whole number.";
			}
			if (value < min || value > max)
				return "Please enter a number from " + min + " to " + max + ".";
			return null;
		}
		// Counts trimmed characters, so with a minimum of 1 blank input is refused.
		if (input.length() < min || input.length() > max)
			return "Please enter " + min + " to " + max + " characters.";
		return null;
	}
}
