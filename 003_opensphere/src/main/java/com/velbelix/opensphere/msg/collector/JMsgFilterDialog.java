package com.velbelix.opensphere.msg.collector;

import com.velbelix.opensphere.msg.ui.JMsgFilterPanel;
import com.velbelix.swing.JOkCancelDialog;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

/**
 * Asks for a message filter of the detector, and whether it makes a new summary or replaces the selected one.
 */
public class JMsgFilterDialog extends JOkCancelDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked by default, so the filter makes a new summary unless the user unticks it.
	 */
	public JCheckBox newSummaryCheckBox = new JCheckBox("Add as a new summary", true);
	public JMsgFilterPanel filterPanel = new JMsgFilterPanel(true);

	public JMsgFilterDialog() {
		super("Message filter");
		getCustomPanel().setLayout(new BorderLayout());
		getCustomPanel().setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		getCustomPanel().add(filterPanel, BorderLayout.CENTER);
		getCustomPanel().add(newSummaryCheckBox, BorderLayout.SOUTH);
		// Pack before centering, so that centerDialog works from the dialog's final size.
		pack();
		centerDialog();
	}

	/** Whether the filter makes a new summary. */
	public boolean isCreateNew() {
		return newSummaryCheckBox.isSelected();
	}
}
