/*
 * Holds the controls shared by the RV program property dialogs and moves their values in and out
 * as trimmed strings and flags. The transport section in dividerPanel pairs a project-transport
 * checkbox with service, network and daemon fields, which updateControls enables only for the
 * program's own transport. The certified messaging ledger panel follows them. Text getters turn
 * blank input into null. storeMessages and loadMsgFile move messages between a message list editor
 * and a program or a file, and applyChanges does nothing at this level.
 */
package com.velbelix.opensphere.msg.rv.ui;

import com.velbelix.opensphere.msg.GenericMessage;
import com.velbelix.opensphere.msg.rv.RvProgram;
import com.velbelix.opensphere.msg.rv.RvPublisher;
import com.velbelix.opensphere.msg.rv.RvSubscriber;
import com.velbelix.opensphere.msg.ui.JMsgListEditor;
import com.velbelix.opensphere.msg.ui.JMsgRetentionDefPanel;
import com.velbelix.swing.JOkCancelDialog;
import com.velbelix.swing.JOptionDialog;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Base of the property dialogs of the RV publisher and subscriber: node name, transport (the project's or its
 * own service, network and daemon), protocol with the certified messaging ledger, message retention and the
 * reply message editor.
 */
public abstract class JRvPropertyDialog extends JOkCancelDialog {

	private static final long serialVersionUID = 1L;

	/** control flags of the dialogs; they stay off. */
	public static boolean debug;
	public static boolean fallThrough;

	/**
	 * Height of every row built by row.
	 */
	protected static final int fieldHeight = 21;

	/** warning shown when messages are buffered without a message number limit (title, text). */
	protected static final String[] texts = { "Message buffering",
			"Messages are buffered without a limit on their number: the buffer file may grow large." };

	protected JTextField nameField = new JTextField();
	protected JComboBox<String> protocolBox = new JComboBox<String>(new String[] { "Reliable", "Certified" });
	protected JMsgRetentionDefPanel retentionPanel;
	protected LedgerPanel ledgerPanel = new LedgerPanel();
	protected JMsgListEditor replyEditor;
	/**
	 * Transport section, one control per grid row: checkbox, service, network and daemon rows,
	 * then the ledger panel.
	 */
	protected JPanel dividerPanel = new JPanel(new GridLayout(0, 1, 0, 2));

	private final JCheckBox projectTransportBox = new JCheckBox("Use the project's transport", true);
	private final JTextField serviceField = new JTextField();
	private final JTextField networkField = new JTextField();
	private final JTextField daemonField = new JTextField();

	public JRvPropertyDialog(String title) {
		super(title);
		dividerPanel.setBorder(BorderFactory.createTitledBorder("Transport"));
		dividerPanel.add(projectTransportBox);
		dividerPanel.add(row("Service", serviceField));
		dividerPanel.add(row("Network", networkField));
		dividerPanel.add(row("Daemon", daemonField));
		dividerPanel.add(ledgerPanel);
		// Clicking the checkbox enables or disables the own transport fields.
		projectTransportBox.addActionListener(e -> updateControls());
	}

	/**
	 * Puts a 140-pixel label and a 300-pixel field side by side, both fieldHeight tall, with no
	 * gaps.
	 */
	static JPanel row(String label, java.awt.Component field) {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		JLabel l = new JLabel(label);
		l.setPreferredSize(new java.awt.Dimension(140, fieldHeight));
		field.setPreferredSize(new java.awt.Dimension(300, fieldHeight));
		p.add(l);
		p.add(field);
		return p;
	}

	/** The certified messaging settings: name, ledger file, request old and synchronous ledger. */
	public static class LedgerPanel extends JPanel {
		private static final long serialVersionUID = 1L;
		private final JTextField cmNameField = new JTextField();
		private final JTextField ledgerNameField = new JTextField();
		private final JCheckBox requestOldBox = new JCheckBox("Request old");
		private final JCheckBox syncLedgerBox = new JCheckBox("Synchronous ledger");

		LedgerPanel() {
			super(new GridLayout(0, 1, 0, 2));
			add(row("CM name", cmNameField));
			add(row("Ledger file", ledgerNameField));
			JPanel flags = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			flags.add(requestOldBox);
			flags.add(syncLedgerBox);
			add(flags);
		}

		public String getCmName() {
			return empty(cmNameField.getText());
		}

		public void setCmName(String value) {
			cmNameField.setText(value);
		}

		public String getLedgerName() {
			return empty(ledgerNameField.getText());
		}

		public void setLedgerName(String value) {
			ledgerNameField.setText(value);
		}

		public boolean isRequestOld() {
			return requestOldBox.isSelected();
		}

		public void setRequestOld(boolean value) {
			requestOldBox.setSelected(value);
		}

		public boolean isSyncLedger() {
			return syncLedgerBox.isSelected();
		}

		public void setSyncLedger(boolean value) {
			syncLedgerBox.setSelected(value);
		}

		/**
		 * JPanel does not pass its enabled state on to its children, so each control is switched
		 * here.
		 */
		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			cmNameField.setEnabled(enabled);
			ledgerNameField.setEnabled(enabled);
			requestOldBox.setEnabled(enabled);
			syncLedgerBox.setEnabled(enabled);
		}
	}

	/**
	 * Trims the text; null or blank gives null, so "  svc " becomes "svc" and "   " becomes null.
	 */
	static String empty(String s) {
		return s == null || s.trim().isEmpty() ? null : s.trim();
	}

	public String getNodeName() {
		return nameField.getText();
	}

	public void setNodeName(String name) {
		nameField.setText(name);
	}

	public boolean isUseProjectTransport() {
		return projectTransportBox.isSelected();
	}

	public void setUseProjectTransport(boolean value) {
		projectTransportBox.setSelected(value);
		// setSelected does not fire the action listener, so the fields are updated here.
		updateControls();
	}

	public String getRvdService() {
		return empty(serviceField.getText());
	}

	public void setRvdService(String value) {
		serviceField.setText(value);
	}

	public String getRvdNetwork() {
		return empty(networkField.getText());
	}

	public void setRvdNetwork(String value) {
		networkField.setText(value);
	}

	public String getRvdDaemon() {
		return empty(daemonField.getText());
	}

	public void setRvdDaemon(String value) {
		daemonField.setText(value);
	}

	public void setProtocol(String protocol) {
		// null keeps the current choice; a name not in the list also leaves the selection
		// unchanged, since the box is not editable.
		if (protocol != null) {
			protocolBox.setSelectedItem(protocol);
		}
	}

	/** Called when the retention settings change. */
	protected void retentionChanged() {
		updateControls();
	}

	/** Enables the own transport fields when the project's transport is not used. */
	public void updateControls() {
		// The own fields need the checkbox both cleared and enabled, so disabling the dialog
		// disables them too.
		boolean own = !projectTransportBox.isSelected() && projectTransportBox.isEnabled();
		serviceField.setEnabled(own);
		networkField.setEnabled(own);
		daemonField.setEnabled(own);
	}

	@Override
	public void setEnabled(boolean enabled) {
		nameField.setEnabled(enabled);
		protocolBox.setEnabled(enabled);
		projectTransportBox.setEnabled(enabled);
		ledgerPanel.setEnabled(enabled);
		// Runs after the checkbox is switched, since updateControls reads its enabled state.
		updateControls();
	}

	/** The message files the edited program uses. */
	public Set<String> getDependencyNames() {
		Set<String> names = new HashSet<String>();
		// Only the reply editor's file is listed; with no editor or no file the set is empty.
		if (replyEditor != null && replyEditor.getCurrentFile() != null) {
			names.add(replyEditor.getCurrentFile().getAbsolutePath());
		}
		return names;
	}

	/** Takes over the common settings; subclasses take over their own first. */
	protected void applyChanges() {
	}

	/** Loads the message file into the editor, if there is one. */
	protected void loadMsgFile(String path, JMsgListEditor editor) {
		// Nothing happens for a missing path or editor, and a file that does not exist is skipped
		// silently.
		if (path == null || path.isEmpty() || editor == null) {
			return;
		}
		try {
			// A relative path resolves against the working directory.
			File file = new File(path);
			if (file.exists()) {
				editor.loadFile(file);
			}
		} catch (Exception e) {
			// Load failures are shown in a dialog, not thrown.
			JOptionDialog.showException(this, "Message file", path, e);
		}
	}

	/** Stores the editor's messages in the program: the expected (or published) ones, or the replies. */
	protected void storeMessages(RvProgram program, JMsgListEditor editor, boolean expected, String label) {
		List<GenericMessage> messages = editor.getMessages();
		// Subscribers take the messages as the expected or the reply list, depending on the flag;
		// publishers take them as their messages whatever the flag; other programs are left
		// unchanged.
		if (program instanceof RvSubscriber) {
			if (expected) {
				((RvSubscriber) program).setExpectedMessages(messages);
			} else {
				((RvSubscriber) program).setReplyMessages(messages);
			}
		} else if (program instanceof RvPublisher) {
			((RvPublisher) program).setMessages(messages);
		}
	}
}
