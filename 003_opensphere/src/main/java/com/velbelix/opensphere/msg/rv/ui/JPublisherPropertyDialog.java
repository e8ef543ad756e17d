/*
 * Shows an RV publisher's settings in a dialog with two tabs, one of property rows and one of its
 * messages, and writes them back on OK. The constructor adds the name, protocol and transport
 * widgets inherited from the parent dialog next to its own fields, then loads the publisher's
 * values into all of them. applyChanges copies the same values back. butOkActionPerformed runs
 * applyChanges before the parent's OK handling, so a failure skips that handling and shows the
 * exception. The dialog is disabled while the publisher is PREPARED or RUNNING.
 */
package com.velbelix.opensphere.msg.rv.ui;

import com.velbelix.opensphere.ExecutionStates;
import com.velbelix.opensphere.msg.GenericMessage;
import com.velbelix.opensphere.msg.rv.RvMsgFactory;
import com.velbelix.opensphere.msg.rv.RvPublisher;
import com.velbelix.opensphere.msg.ui.JMsgListEditor;
import com.velbelix.swing.JOptionDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Property dialog of the RV publisher: name, transport, protocol, default subject, iterations and interval,
 * and the messages published.
 */
public class JPublisherPropertyDialog extends JRvPropertyDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * The publisher being edited: the constructor reads it and applyChanges writes to it.
	 */
	protected RvPublisher publisher;
	/**
	 * Editor on the Messages tab; its messages and current file are stored back into the publisher
	 * by applyChanges.
	 */
	protected JMsgListEditor msgEditor;
	private final JTextField subjectField = new JTextField();
	private final JTextField iterationsField = new JTextField();
	private final JTextField intervalField = new JTextField();

	public JPublisherPropertyDialog(RvPublisher publisher) throws Exception {
		super("RV Publisher " + publisher.getName());
		this.publisher = publisher;
		JPanel main = new JPanel();
		main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
		main.add(row("Name", nameField));
		main.add(dividerPanel);
		main.add(row("Protocol", protocolBox));
		main.add(row("Default subject", subjectField));
		main.add(row("Iterations", iterationsField));
		main.add(row("Interval (ms)", intervalField));
		msgEditor = new JMsgListEditor(new RvMsgFactory(), null, false);
		JTabbedPane tabs = new JTabbedPane();
		JPanel props = new JPanel(new BorderLayout());
		props.add(main, BorderLayout.NORTH);
		tabs.addTab("Properties", props);
		tabs.addTab("Messages", msgEditor);
		getCustomPanel().setLayout(new BorderLayout());
		getCustomPanel().add(tabs, BorderLayout.CENTER);

		// Load the publisher's current values into the widgets; applyChanges writes the same
		// fields back, in the same order.
		setNodeName(publisher.getName());
		setUseProjectTransport(publisher.isUseProjectTransport());
		setRvdService(publisher.getRvdService());
		setRvdNetwork(publisher.getRvdNetwork());
		setRvdDaemon(publisher.getRvdDaemon());
		setProtocol(publisher.getProtocol());
		ledgerPanel.setCmName(publisher.getCmName());
		ledgerPanel.setLedgerName(publisher.getLedgerName());
		ledgerPanel.setRequestOld(publisher.isRequestOld());
		ledgerPanel.setSyncLedger(publisher.isSyncLedger());
		subjectField.setText(publisher.getSubject());
		// Iterations and interval are shown as plain text, and applyChanges hands the raw text
		// back to the publisher's String setters, so the publisher does the parsing.
		iterationsField.setText(String.valueOf(publisher.getIterations()));
		intervalField.setText(String.valueOf(publisher.getInterval()));
		List<GenericMessage> messages = publisher.getMessages();
		// The stored messages are validated before the editor shows them; loadMsgFile then gets
		// the publisher's message file path for the same editor.
		msgEditor.validateMessages(messages);
		msgEditor.setMessages(messages);
		loadMsgFile(publisher.getMsgFilePath(), msgEditor);
		setSize(800, 600);
		centerDialog();
		// Editing is blocked while a run is prepared or in progress, so settings in use cannot
		// change under it.
		setEnabled(publisher.getState() != ExecutionStates.PREPARED && publisher.getState() != ExecutionStates.RUNNING);
	}

	/** The selected protocol. */
	public String getSelectedType() {
		return (String) protocolBox.getSelectedItem();
	}

	@Override
	protected void applyChanges() {
		// Runs before any setter, so an exception thrown here leaves the publisher untouched.
		msgEditor.validateEdits();
		publisher.setName(getNodeName());
		publisher.setUseProjectTransport(isUseProjectTransport());
		publisher.setRvdService(getRvdService());
		publisher.setRvdNetwork(getRvdNetwork());
		publisher.setRvdDaemon(getRvdDaemon());
		publisher.setProtocol(getSelectedType());
		publisher.setCmName(ledgerPanel.getCmName());
		publisher.setLedgerName(ledgerPanel.getLedgerName());
		publisher.setRequestOld(ledgerPanel.isRequestOld());
		publisher.setSyncLedger(ledgerPanel.isSyncLedger());
		publisher.setSubject(empty(subjectField.getText()));
		publisher.setIterations(iterationsField.getText());
		publisher.setInterval(intervalField.getText());
		storeMessages(publisher, msgEditor, true, null);
		// Stores the absolute path of the editor's current file, or null when the editor has no
		// file.
		publisher.setMsgFilePath(msgEditor.getCurrentFile() == null ? null : msgEditor.getCurrentFile().getAbsolutePath());
		super.applyChanges();
	}

	@Override
	protected void butOkActionPerformed(ActionEvent e) {
		// An exception from applyChanges or from the parent's OK handling is shown in an exception
		// dialog and does not propagate.
		try {
			applyChanges();
			super.butOkActionPerformed(e);
		} catch (Exception ex) {
			JOptionDialog.showException(ex.getMessage(), ex);
		}
	}
}
