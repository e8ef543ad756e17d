/*
 * Edits the settings of one WsServer node in a dialog with three tabs: general settings, the
 * expected operations and the response messages. setVisible loads every widget from the server
 * each time it is called, and updateFieldStates then enables or greys out dependent fields.
 * Switching to the expected-operations tab, and pressing OK, rebuilds that list from the current
 * response messages. OK first checks the port, the keystore and the retention input, then saves
 * both editors' files and writes the values back to the server. As a SubstitutionContext, the
 * dialog offers bind variables taken from the expected message that matches the selected response.
 */
package com.velbelix.opensphere.msg.ws.ui;

import com.velbelix.opensphere.JNodePropertyDialog;
import com.velbelix.opensphere.msg.GenericMessage;
import com.velbelix.opensphere.msg.ui.ClassAvailability;
import com.velbelix.opensphere.msg.ui.JMsgListEditor;
import com.velbelix.opensphere.msg.ui.JMsgRetentionDefPanel;
import com.velbelix.opensphere.msg.ws.WSMessage;
import com.velbelix.opensphere.msg.ws.WsServer;
import com.velbelix.opensphere.ssl.JKeyStorePanel;
import com.velbelix.opensphere.substitution.SubstitutionContext;
import com.velbelix.opensphere.substitution.chooser.SubVarMarkerChooser;
import com.velbelix.opensphere.xml.extraction.ExtractionNode;
import com.velbelix.swing.JIntegerField;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.control.action.ActionOpenFile;
import com.velbelix.ws.builder.core.SoapContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JWsServerPropertyDialog extends JNodePropertyDialog implements SubstitutionContext {

	private static final long serialVersionUID = 1L;
	/**
	 * Node being edited. setVisible reads from it, and only butOkActionPerformed writes back to
	 * it, after its checks pass.
	 */
	private WsServer server = null;
	protected JTabbedPane tabs = new JTabbedPane();
	protected JComboBox<String> protocolCombo;
	protected JTextField portField;

	protected JCheckBox terminateAfterCheck = new JCheckBox(
			labels[20]);

	protected JIntegerField maxInvocationsField = new JIntegerField(1L,
			1L, 100000L);
	protected JCheckBox errorOnExceedingCheck = new JCheckBox(
			labels[34]);
	protected JCheckBox abortAfterCheck = new JCheckBox(
			labels[22]);

	protected JIntegerField secIdleTimeField = new JIntegerField(1L,
			1L, 100000L);
	protected JCheckBox errorOnAbortCheck = new JCheckBox(
			labels[30]);
	protected JKeyStorePanel keyStorePanel;

	protected ActionOpenFile openFileAction = new ActionOpenFile();

	protected JMsgListEditor expOpEditor;
	protected JMsgListEditor responseEditor;

	protected JMsgRetentionDefPanel retentionPanel;

	/**
	 * Dialog-wide enabled flag kept by setEnabled. updateFieldStates combines it with the checkbox
	 * states, so a disabled dialog keeps the dependent fields read-only even when their checkboxes
	 * are ticked.
	 */
	private boolean enabled = true;

	private static final String[] labels;

	static {
		// UI texts are stored encoded and decoded once when the class is loaded
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "" };
		// Labels are read by fixed index up to 35, so the encoded table must hold at least 36
		// entries.
		labels = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
			labels[i] = decode(encoded[i]);
	}

	/**
	 * XORs each character with one of five keys, picked by position modulo 5. For example,
	 * positions 0, 5 and 10 share the first key and positions 1 and 6 share the second. The result
	 * is interned, so equal decoded texts share one instance.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 85;
				break;
			case 1:
				key = 55;
				break;
			case 2:
				key = 77;
				break;
			case 3:
				key = 42;
				break;
			default:
				key = 88;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Builds every widget once but fills none with server values; that happens in setVisible. The
	 * editors and panels must exist before addListeners and updateFieldStates run, because both
	 * use them.
	 */
	public JWsServerPropertyDialog(WsServer server) throws Exception {
		super(labels[28]
				+ server.getName(), false);

		this.server = server;
		// The panel name is copied only when the server has one, so the base dialog's own value
		// stays otherwise.
		if (server.getPanelName() != null)
			this.setPanelName(server.getPanelName());

		Border etched = BorderFactory.createEtchedBorder();

		nameField.setPreferredSize(new Dimension(200, nameField
				.getPreferredSize().height));
		JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel label = new JLabel(labels[32]);
		label.setPreferredSize(new Dimension(60, label.getPreferredSize().height));
		panel1.add(label);
		panel1.add(nameField);

		protocolCombo = new JComboBox<String>(new String[] { labels[35],
				labels[33]
		});
		portField = new JTextField(5);
		// The port stays free text and setPort receives the trimmed string. OK checks only that it
		// is not empty, never that it is numeric.
		SubVarMarkerChooser.install(portField);

		JLabel protocolLabel = new JLabel(labels[26]);
		JLabel portLabel = new JLabel(labels[24]);

		protocolCombo.setPreferredSize(new Dimension(70, protocolCombo
				.getPreferredSize().height));
		protocolLabel.setPreferredSize(new Dimension(60, protocolLabel
				.getPreferredSize().height));
		JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel2.add(protocolLabel);
		panel2.add(protocolCombo);
		panel2.add(portLabel);
		panel2.add(portField);

		terminateAfterCheck.setPreferredSize(new Dimension(120, terminateAfterCheck.getPreferredSize().height));
		JPanel panel3 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel3.add(terminateAfterCheck);
		panel3.add(maxInvocationsField);
		panel3.add(new JLabel(labels[27]));
		panel3.add(errorOnExceedingCheck);

		abortAfterCheck.setPreferredSize(new Dimension(120, abortAfterCheck.getPreferredSize().height));
		JPanel panel4 = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel4.add(abortAfterCheck);
		panel4.add(secIdleTimeField);
		panel4.add(new JLabel(labels[16]));
		panel4.add(errorOnAbortCheck);

		JPanel panel5 = new JPanel();
		panel5.setLayout(new BoxLayout(panel5, BoxLayout.Y_AXIS));
		panel5.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder(etched, labels[31]),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		panel5.add(panel3);
		panel5.add(panel4);

		keyStorePanel = new JKeyStorePanel(labels[21]);
		JPanel keyStorePan = new JPanel();
		keyStorePan.setLayout(new BoxLayout(keyStorePan, BoxLayout.Y_AXIS));
		keyStorePan
				.setBorder(BorderFactory
						.createCompoundBorder(
								BorderFactory.createTitledBorder(etched,
										labels[15]),
								BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		keyStorePan.add(keyStorePanel);

		expOpEditor = new JMsgListEditor(server.getServiceModel(), null, false,
				true,
				false,
				false,
				false);
		// The expected-operations editor has no file path of its own; its file is set later
		// through saveFile in the OK handler.
		expOpEditor.showFirstBottom(server.getEditorPane());
		expOpEditor.getMsgEditor().createElement(true);

		retentionPanel = new JMsgRetentionDefPanel(labels[23],
				openFileAction);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.add(panel1);
		mainPanel.add(panel2);
		mainPanel.add(panel5);
		mainPanel.add(keyStorePan);
		mainPanel.add(retentionPanel);

		JPanel panel6 = new JPanel(new BorderLayout());
		panel6.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// These labels are used as BorderLayout constraints, so each must be a valid BorderLayout
		// position name, or add throws IllegalArgumentException.
		panel6.add(mainPanel, labels[17]);
		panel6.add(new JPanel(), labels[19]);

		// Unlike the expected-operations editor, the response editor opens on the server's stored
		// response file path.
		responseEditor = new JMsgListEditor(server.getServiceModel(),
				server.getResponseMsgFilePath(), false);

		// The change listener recognises the second tab by comparing the selected component with
		// expOpEditor, not by tab index.
		tabs.addTab(labels[18], panel6);
		tabs.addTab(labels[29], expOpEditor);
		tabs.addTab(labels[25], responseEditor);

		getContentPane().add(tabs);
		setSize(900, 800);
		centerDialog();
		addListeners();
		// Run last, once the listeners are attached, so the initial enabled and editable states
		// match the default widget values.
		updateFieldStates();
	}

	private void addListeners() {
		// Entering the expected-operations tab resyncs it, so it always has one entry per response
		// message currently listed.
		tabs.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (tabs.getSelectedComponent() == expOpEditor)
					syncMessages();
			}
		});
		protocolCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateFieldStates();
			}
		});
		terminateAfterCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onRetentionChanged();
			}
		});
		abortAfterCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onRetentionChanged();
			}
		});
		// Toggling buffering in the retention panel goes through the same warning and state update
		// as the two limit checkboxes.
		retentionPanel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onRetentionChanged();
			}
		});
		// openFileAction was handed to the retention panel, so its browse control ends up in
		// chooseBufferFile.
		openFileAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				chooseBufferFile();
			}
		});
	}

	@Override
	public String[] getDefinedVariableNames() {
		// Returns null rather than an empty array.
		return null;
	}

	/**
	 * Collects the expressions of terminal extraction nodes, both top-level and direct children;
	 * deeper descendants are not visited. Example: top-level terminal A, plus non-terminal B with
	 * children terminal C and non-terminal D, gives [A, C]. Returns an empty array when no
	 * matching expected message is found.
	 */
	@Override
	public String[] getBindVariableNames() {
		List<String> names = new ArrayList<String>();

		WSMessage msg = findSelectedMessage();
		if (msg != null) {
			for (ExtractionNode node : msg.getExtractions()) {
				if (node.isTerminal())
					names.add(node.getExpression());

				if (node.hasChildren())
					for (ExtractionNode childNode : node.cloneChildren())
						if (childNode.isTerminal())
							names.add(childNode.getExpression());
			}
		}

		return names.toArray(new String[names.size()]);
	}

	/**
	 * Pairs the selected response with an expected message by equal interface and operation names
	 * and returns the first match. Returns null when nothing is selected or nothing matches. Both
	 * editors are assumed to hold WSMessage instances.
	 */
	public WSMessage findSelectedMessage() {
		WSMessage selectedMsg = (WSMessage) responseEditor.getSelectedMessage();
		if (selectedMsg == null)
			return null;
		for (GenericMessage expectedMsg : expOpEditor.getMessages()) {
			WSMessage msg = (WSMessage) expectedMsg;
			if (msg.getInterfaceName().equals(selectedMsg.getInterfaceName())
					&& msg.getOperationName().equals(selectedMsg.getOperationName()))
				return msg;
		}

		return null;
	}

	// Rebuilds the expected operations from the response messages, reusing existing ones where possible
	final void syncMessages() {
		try {
			// This context is used only when a response has no matching expected message and an
			// echo must be built.
			SoapContext context = SoapContext.builder().alwaysBuildHeaders(true).buildOptional(true).skipComments(false)
					.typeComment(true).exampleContent(false).build();

			List<GenericMessage> responseMsgs = responseEditor.getMessages();
			List<GenericMessage> expectedMsgs = expOpEditor.getMessages();

			List<GenericMessage> updatedExpectedMsgs = new ArrayList<GenericMessage>();
			for (GenericMessage msg : responseMsgs) {
				WSMessage storageMsg = findEquivalentMessage(expectedMsgs, (WSMessage) msg);
				if (storageMsg == null)
					storageMsg = server.getServiceModel().createEchoMessage((WSMessage) msg, context);
				try {
					if (storageMsg != null) {
						// Every kept message is re-enabled, including reused ones the user had
						// disabled.
						storageMsg.setEnabled(true);
						updatedExpectedMsgs.add(storageMsg);
					}
				} catch (Exception e) {
					throw e;
				}
			}
			expOpEditor.setMessages(updatedExpectedMsgs);
		} catch (Exception e) {
			JOptionDialog.showException(this, labels[5], e);
		}
	}

	private WSMessage findEquivalentMessage(List<GenericMessage> messages, WSMessage toFind) {
		for (GenericMessage msg : messages) {
			WSMessage wsMsg = (WSMessage) msg;
			if (wsMsg.getInterfaceName().equals(toFind.getInterfaceName())
					&& wsMsg.getOperationName().equals(toFind.getOperationName()))
				return wsMsg;
		}

		return null;
	}

	/**
	 * Warns when buffering is on but neither the invocation limit nor the idle abort is ticked.
	 * Example: buffering on, terminate off, abort off shows the warning. It is only a warning, and
	 * field states are updated either way.
	 */
	public void onRetentionChanged() {
		if (retentionPanel.isBufMsgs() && !(terminateAfterCheck.isSelected())) {
			if (!(abortAfterCheck.isSelected())) {
				JOptionPane.showMessageDialog(this, labels[3], labels[2],
						JOptionPane.WARNING_MESSAGE);

			}
		}
		updateFieldStates();
	}

	public void chooseBufferFile() {
		String path = ClassAvailability.selectBufferFile(server.getServiceModel(),
				retentionPanel.getMsgBufferFilePath());
		// A null path means the chooser was cancelled, so the current buffer path is kept.
		if (path != null)
			retentionPanel.setMsgBufferFilePath(path);
	}

	@Override
	protected void butOkActionPerformed(ActionEvent evt) {
		String port = portField.getText().trim();
		if (port.isEmpty()) {
			JOptionPane.showMessageDialog(this, labels[8]
					, labels[11], JOptionPane.ERROR_MESSAGE);
			portField.requestFocus();
			return;
		}
		if (protocolCombo.getSelectedItem().equals(labels[7]
		) && keyStorePanel.getKeyStore() == null) {
			JOptionPane
					.showMessageDialog(
							this,
							labels[9]
							, labels[13], JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (!retentionPanel.validateInput())
			return;
		try {
			// Resyncs before validating and saving, so the saved expected operations match the
			// final response list even if that tab was never opened.
			syncMessages();
			expOpEditor.validateEdits();
			responseEditor.validateEdits();

			server.setName(nameField.getText());
			saveFile(server, this.expOpEditor, true, labels[10]);
			saveFile(server, this.responseEditor,
					false, labels[6]);
			// Stored paths come from each editor's current file after saveFile; a null current
			// file clears the stored path.
			if (this.expOpEditor.getCurrentFile() == null)
				this.server.setExpOpInvocationsFilePath(null);
			else
				this.server.setExpOpInvocationsFilePath(expOpEditor
						.getCurrentFile().getAbsolutePath());
			if (this.responseEditor.getCurrentFile() == null)
				this.server.setResponseMsgFilePath(null);
			else
				this.server.setResponseMsgFilePath(responseEditor
						.getCurrentFile().getAbsolutePath());
			server.setProtocol((String) protocolCombo.getSelectedItem());
			server.setPort(port);
			server.setTerminateAfter(terminateAfterCheck.isSelected());
			server.setMaxNumOfInvocations(maxInvocationsField.getIntValue());
			server.setErrorOnExceeding(errorOnExceedingCheck.isSelected());
			server.setAbortAfter(abortAfterCheck.isSelected());
			server.setSecIdleTime(secIdleTimeField.getIntValue());
			server.setErrorOnAbort(errorOnAbortCheck.isSelected());
			if (protocolCombo.getSelectedItem().equals(labels[14]
			)) {
				// a named keystore is stored by name, any other by URL and password
				if (keyStorePanel.isNamedKeyStore())
					server.setKeyStoreName(keyStorePanel.getKeyStore().getName());
				else {
					this.server.setKeyStoreName(null);
					this.server.setKeyStoreURL(keyStorePanel.getKeyStoreURL());
					this.server.setKeyStorePassword(keyStorePanel.getKeyStorePassword());
				}
			} else
				this.server.setKeyStoreName(null);
			// Retention is applied to the response editor before its size and buffer settings are
			// stored on the server.
			JMsgRetentionDefPanel.applyRetention(retentionPanel, responseEditor);
			this.server.setMessageTableSize(retentionPanel.getMessageTableSize());
			this.server.setBufMsgs(this.retentionPanel.isBufMsgs());
			this.server.setMsgBufferFilePath(this.retentionPanel.getMsgBufferFilePath());

			// Reached only when everything above succeeded.
			super.butOkActionPerformed(evt);
		} catch (Exception e) {
			JOptionDialog.showException(labels[12], e);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		this.enabled = enabled;
		this.protocolCombo.setEnabled(enabled);
		this.portField.setEnabled(enabled);
		this.terminateAfterCheck.setEnabled(enabled);
		this.abortAfterCheck.setEnabled(enabled);
		this.retentionPanel.setEnabled(enabled);
		this.keyStorePanel.setEnabled(enabled);
		this.expOpEditor.setEnabled(enabled);
		this.responseEditor.setEnabled(enabled);
		updateFieldStates();
	}

	/**
	 * Keystore panel is off for the matching protocol, otherwise it follows the dialog flag. Limit
	 * fields are editable only when the dialog is enabled and their checkbox is ticked. Read-only
	 * fields take the dialog background and editable ones white.
	 */
	public void updateFieldStates() {
		if (protocolCombo.getSelectedItem().equals(labels[4]))
			keyStorePanel.setEnabled(false);
		else
			keyStorePanel.setEnabled(enabled);

		// Unticking the invocation limit clears the error-on-exceeding choice whenever this runs,
		// so that option cannot stay selected without the limit.
		if (!terminateAfterCheck.isSelected())
			errorOnExceedingCheck.setSelected(false);
		maxInvocationsField.setEditable(enabled
				&& terminateAfterCheck.isSelected());
		maxInvocationsField.setBackground(maxInvocationsField.isEditable() ? Color.white
				: this.getBackground());
		errorOnExceedingCheck.setEnabled(terminateAfterCheck.isSelected());

		secIdleTimeField.setEditable(enabled && abortAfterCheck.isSelected());
		secIdleTimeField.setBackground(secIdleTimeField.isEditable() ? Color.white
				: this.getBackground());
		errorOnAbortCheck.setEnabled(enabled && abortAfterCheck.isSelected());

	}

	@Override
	public void setVisible(boolean visible) {
		nameField.setText(server.getName());
		protocolCombo.setSelectedItem(server.getProtocol());
		portField.setText(server.getPort());
		terminateAfterCheck.setSelected(server.isTerminateAfter());
		maxInvocationsField.setValue(server.getMaxNumOfInvocations());
		errorOnExceedingCheck.setSelected(server.isErrorOnExceeding());
		abortAfterCheck.setSelected(server.isAbortAfter());
		secIdleTimeField.setValue(server.getSecIdleTime());
		errorOnAbortCheck.setSelected(server.isErrorOnAbort());
		try {
			keyStorePanel.setKeyStore(server
					.getKeyStoreName(), server.getKeyStoreURL(), server.getKeyStorePassword());
		} catch (Exception e) {
			// A keystore that fails to load is reported and cleared, and the dialog still opens.
			JOptionDialog.showException(labels[0], labels[1], e);
			keyStorePanel.setKeyStore(null);
		}
		this.retentionPanel.setMessageTableSize(this.server.getMessageCount());
		this.retentionPanel.setBufMsgs(this.server.isBufferMessages());
		this.retentionPanel.setMsgBufferFilePath(this.server.getMsgBufferFilePath());
		populateEditor(server.getExpOpInvocations(), expOpEditor);
		populateEditor(server.getResponseMessages(), responseEditor);

		updateFieldStates();
		super.setVisible(visible);
	}

	/**
	 * Null or empty input clears all rows. Otherwise the editor gets the results of cloneMessage,
	 * not the server's own list entries.
	 */
	public void populateEditor(List<WSMessage> msgs, JMsgListEditor edit) {
		if (msgs == null || msgs.size() < 1) {
			edit.deleteAllRows();
			return;
		}
		List<GenericMessage> flat = new ArrayList<GenericMessage>();
		for (WSMessage msg : msgs) {
			flat.add(msg.cloneMessage());
		}
		edit.setMessages(flat);
	}

}
