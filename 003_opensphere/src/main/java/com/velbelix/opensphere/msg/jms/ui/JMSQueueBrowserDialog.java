/*
 * Lays out the property dialog of a queue browser step as a vertical stack: name, connection
 * panel, message selector and pause, filter panel, and retention panel. loadValues and saveValues
 * call the base versions first, which handle the name, connection and retention. They then handle
 * the browser's selector, pause and filter. The OK handler checks retention and connection before
 * saving, and shows any exception in a dialog.
 */
package com.velbelix.opensphere.msg.jms.ui;

import com.velbelix.opensphere.msg.jms.JMSQueueBrowser;
import com.velbelix.opensphere.msg.ui.ClassAvailability;
import com.velbelix.opensphere.msg.ui.JMsgFilterPanel;
import com.velbelix.opensphere.msg.ui.JMsgRetentionDefPanel;
import com.velbelix.swing.JOptionDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Property dialog of the queue browser step: connection and queue, message
 * selector, filter, pause between messages and retention.
 */
public class JMSQueueBrowserDialog extends OptionDialogBase {
	private static final long serialVersionUID = 1L;

	private final JMSQueueBrowser browser;
	private final JTextField selectorField = new JTextField(30);
	private final JTextField timeoutField = new JTextField(6);
	private final JMsgFilterPanel filterPanel = new JMsgFilterPanel(false);

	public JMSQueueBrowserDialog(JMSQueueBrowser browser) {
		super(browser, new String[] { browser.getName() });
		this.browser = browser;
		// The retention panel is set before any load or save, so the base class's retention
		// handling, which it skips while the field is null, takes part. Its action opens the
		// buffer file chooser.
		retentionPanel = new JMsgRetentionDefPanel("Retention", e -> chooseBufferFile());
		Box box = Box.createVerticalBox();
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel("Name"));
		top.add(nameField);
		box.add(top);
		box.add(connectionPanel);
		JPanel options = new JPanel(new FlowLayout(FlowLayout.LEFT));
		options.add(new JLabel("Message selector"));
		options.add(selectorField);
		options.add(new JLabel("Pause (ms)"));
		options.add(timeoutField);
		box.add(options);
		box.add(filterPanel);
		box.add(retentionPanel);
		getCustomPanel().setLayout(new BorderLayout());
		getCustomPanel().add(box, BorderLayout.CENTER);
		pack();
	}

	private void chooseBufferFile() {
		// editedObject is the same browser that was passed to the base constructor. A null path
		// leaves the current file path unchanged.
		String path = ClassAvailability.selectBufferFile(editedObject.getMsgDef(), retentionPanel.getMsgBufferFilePath());
		if (path != null)
			retentionPanel.setMsgBufferFilePath(path);
	}

	@Override
	public void loadValues() {
		super.loadValues();
		selectorField.setText(browser.getMessageSelector());
		timeoutField.setText(Integer.toString(browser.getTimeout()));
		filterPanel.setFilter(browser.getMsgFilter());
	}

	@Override
	protected void saveValues() {
		super.saveValues();
		browser.setMessageSelector(selectorField.getText().trim());
		// An empty pause field is stored as "0". Any other text is passed on trimmed and
		// unchecked.
		browser.setTimeout(timeoutField.getText().trim().isEmpty() ? "0" : timeoutField.getText().trim());
		browser.setMsgFilter(filterPanel.getFilter());
	}

	@Override
	protected void butOkActionPerformed(ActionEvent evt) {
		try {
			// Because && stops early, the connection is checked only after the retention input
			// passes. Values are saved only when both checks pass.
			if (retentionPanel.validateInput() && connectionPanel.checkInput()) {
				saveValues();
				// The browser is updated before the base OK handler runs.
				super.butOkActionPerformed(evt);
			}
		} catch (Exception ex) {
			// Any exception from the checks, the save or the base handler is shown to the user
			// here instead of being passed on.
			JOptionDialog.showException("The settings could not be applied", ex);
		}
	}
}
