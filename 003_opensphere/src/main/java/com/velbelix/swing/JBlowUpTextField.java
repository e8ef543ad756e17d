package com.velbelix.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * A one-line text field with a button that "blows it up": the button opens a dialog with a large
 * text area holding the same text. Leaving that dialog with OK takes its text over and then
 * notifies the listeners added with {@link #addEditDialogButtonActionListener}.
 */
@SuppressWarnings("serial")
public class JBlowUpTextField extends JPanel {

	private final JTextField textField = new JTextField();
	private final JButton editorButton;
	private final String dialogTitle;
	private final Dimension dialogSize;
	/**
	 * Lets a listener add listeners while being notified without a
	 * ConcurrentModificationException.
	 */
	private final CopyOnWriteArrayList<ActionListener> dialogListeners = new CopyOnWriteArrayList<ActionListener>();

	/**
	 * @param text the initial text
	 * @param type the kind of content, a code of the family used by JInputDialog (1000 and up);
	 *            every kind is edited as plain text
	 * @param icon the icon of the button
	 * @param dialogTitle the title of the large editor
	 * @param dialogSize the size of the large editor
	 */
	public JBlowUpTextField(String text, int type, Icon icon, String dialogTitle, Dimension dialogSize) {
		super(new BorderLayout());
		this.dialogTitle = dialogTitle;
		this.dialogSize = dialogSize;
		textField.setText(text);
		editorButton = new JButton(icon);
		// Not focusable, so a click leaves the focus in the text field.
		editorButton.setFocusable(false);
		editorButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openEditor(e);
			}
		});
		add(textField, BorderLayout.CENTER);
		add(editorButton, BorderLayout.EAST);
	}

	private void openEditor(ActionEvent e) {
		JTextArea area = new JTextArea(textField.getText());
		// A field that is not editable gives a read-only view in the large editor.
		area.setEditable(textField.isEditable());
		JOkCancelDialog dialog = new JOkCancelDialog(Util.getDialog(this), dialogTitle);
		dialog.getCustomPanel().add(new JScrollPane(area), BorderLayout.CENTER);
		dialog.setSize(dialogSize);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		dialog.dispose();
		// Text is taken over and listeners are told only after OK on an editable field.
		if (dialog.wasClosedWith() == JOkCancelDialog.BUT_OK && textField.isEditable()) {
			textField.setText(area.getText());
			// The event's source is this panel, not the button, and it carries the button's action
			// command.
			ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, e.getActionCommand());
			for (ActionListener l : dialogListeners)
				l.actionPerformed(event);
		}
	}

	public JButton getEditorButton() {
		return editorButton;
	}

	public String getText() {
		return textField.getText();
	}

	public void setText(String text) {
		textField.setText(text);
	}

	public void setEditable(boolean editable) {
		textField.setEditable(editable);
	}

	/** Listeners told when the large editor was left with OK and its text taken over. */
	public void addEditDialogButtonActionListener(ActionListener l) {
		dialogListeners.add(l);
	}
}
