package com.velbelix.opensphere.msg.ui;

import com.velbelix.opensphere.msg.MsgSource;

import java.awt.BorderLayout;

import javax.swing.JDialog;

/**
 * Dialog showing a list of messages of one kind in a message list editor.
 */
public class JMsgDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final JMsgListEditor messagePanel;

	public JMsgDialog(MsgSource source, String title, boolean modal) {
		setTitle(title);
		setModal(modal);
		messagePanel = new JMsgListEditor(source, null, false, true, false, false, false);
		getContentPane().add(messagePanel, BorderLayout.CENTER);
		// Closing only hides the dialog, so the caller may show it again.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		pack();
	}

	public JMsgListEditor getMessagePanel() {
		return messagePanel;
	}
}
