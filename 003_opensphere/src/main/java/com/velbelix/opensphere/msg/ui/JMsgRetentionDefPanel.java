package com.velbelix.opensphere.msg.ui;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Part of the messaging dialogs that sets how many messages are kept in the
 * message table and whether (and where) all messages are buffered to a file.
 */
public class JMsgRetentionDefPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JTextField tableSizeField = new JTextField("100", 6);
	private final JCheckBox bufferBox = new JCheckBox("Buffer messages to file");
	private final JTextField fileField = new JTextField(25);
	private final JButton browseButton = new JButton("...");

	/**
	 * @param title      border title
	 * @param browseAction called when the user asks to choose the buffer file
	 */
	public JMsgRetentionDefPanel(String title, ActionListener browseAction) {
		super(new GridLayout(0, 1));
		setBorder(BorderFactory.createTitledBorder(title));
		JPanel size = new JPanel(new FlowLayout(FlowLayout.LEFT));
		size.add(new JLabel("Messages kept"));
		size.add(tableSizeField);
		JPanel buf = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buf.add(bufferBox);
		buf.add(fileField);
		buf.add(browseButton);
		add(size);
		add(buf);
		// A null action leaves the browse button doing nothing.
		if (browseAction != null)
			browseButton.addActionListener(browseAction);
		bufferBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateControls();
			}
		});
		// Brings the file controls in line with the buffer box, which starts unticked.
		updateControls();
	}

	/** notified when buffering is switched on or off. */
	public void addActionListener(ActionListener l) {
		bufferBox.addActionListener(l);
	}

	/**
	 * Reads isEnabled, so it must run after the panel's own state has changed. The file field and
	 * browse button are usable only while buffering is ticked.
	 */
	public void updateControls() {
		boolean en = isEnabled();
		tableSizeField.setEnabled(en);
		bufferBox.setEnabled(en);
		fileField.setEnabled(en && bufferBox.isSelected());
		browseButton.setEnabled(en && bufferBox.isSelected());
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		updateControls();
	}

	/** checks the entries, shows what is wrong and returns false if unusable. */
	public boolean validateInput() {
		String error = null;
		// The file path is checked only while buffering is on. The size check comes first, so only
		// one error is shown.
		if (getMessageTableSize() < 1)
			error = "The number of messages kept must be a positive number.";
		else if (isBufMsgs() && getMsgBufferFilePath().trim().isEmpty())
			error = "No buffer file is given.";
		if (error != null) {
			JOptionPane.showMessageDialog(this, error, null, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	public boolean isBufMsgs() {
		return bufferBox.isSelected();
	}

	public void setBufMsgs(boolean b) {
		bufferBox.setSelected(b);
		updateControls();
	}

	public int getMessageTableSize() {
		try {
			// Text that is not an integer, an empty field included, gives -1, which validateInput
			// reports as not positive.
			return Integer.parseInt(tableSizeField.getText().trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public void setMessageTableSize(int size) {
		tableSizeField.setText(Integer.toString(size));
	}

	public String getMsgBufferFilePath() {
		return fileField.getText();
	}

	public void setMsgBufferFilePath(String path) {
		fileField.setText(path == null ? "" : path);
	}

	/**
	 * Applies the retention settings to the message list editor showing the
	 * messages: it keeps no more rows than the message table size.
	 */
	public static void applyRetention(JMsgRetentionDefPanel panel, JMsgListEditor editor) {
		int size = panel.getMessageTableSize();
		// A size below 1, unparsable text included, leaves the editor's row limit as it was.
		if (editor != null && size > 0)
			editor.setMaxRows(size);
	}
}
