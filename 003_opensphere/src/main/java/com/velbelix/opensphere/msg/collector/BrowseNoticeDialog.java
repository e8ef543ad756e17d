package com.velbelix.opensphere.msg.collector;

import com.velbelix.swing.JOkCancelDialog;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Tells the user, when the queue monitor sees its first message, that browsing a queue shows its messages
 * without taking them off; can be suppressed for the following browses.
 */
public class BrowseNoticeDialog extends JOkCancelDialog {

	private static final long serialVersionUID = 1L;

	private final JCheckBox suppressBox = new JCheckBox("Do not show this notice again");

	public BrowseNoticeDialog() {
		super("Queue browsing", false);
		getCustomPanel().setLayout(new BorderLayout());
		getCustomPanel().setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getCustomPanel().add(new JLabel("The queue's messages are browsed: they stay on the queue."), BorderLayout.CENTER);
		getCustomPanel().add(suppressBox, BorderLayout.SOUTH);
		// Packs before centering so the centering uses the final size.
		pack();
		centerDialog();
	}

	/**
	 * Read after the dialog closes to decide whether to show the notice again.
	 */
	public boolean isSuppressed() {
		return suppressBox.isSelected();
	}
}
