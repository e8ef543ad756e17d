package com.velbelix.opensphere.msg.jms.ui;

import com.velbelix.opensphere.JNodePropertyDialog;
import com.velbelix.opensphere.msg.jms.JMSMsgProducer;
import com.velbelix.opensphere.msg.jms.JMSProgram;
import com.velbelix.opensphere.msg.ui.JMsgListEditor;
import com.velbelix.opensphere.msg.ui.JMsgRetentionDefPanel;

/**
 * Base of the property dialogs of the JMS steps: the step's name, its
 * connection settings and its message retention.
 */
public abstract class OptionDialogBase extends JNodePropertyDialog {
	private static final long serialVersionUID = 1L;

	protected final JMSProgram editedObject;
	protected final JJMSConnectionDefPanel connectionPanel;
	protected JMsgRetentionDefPanel retentionPanel;

	/**
	 * @param program the step edited
	 * @param titles  the dialog's title first
	 */
	public OptionDialogBase(JMSProgram program, String[] titles) {
		// The first title, or null when titles is null or empty.
		super(titles != null && titles.length > 0 ? titles[0] : null, false);
		this.editedObject = program;
		// The destination type can be changed here (typeFixed is false).
		this.connectionPanel = new JJMSConnectionDefPanel(program.getProvider(), program.getSettings().destinationType, false);
	}

	/** takes the entries over into the step. */
	protected void saveValues() {
		editedObject.setName(nameField.getText().trim());
		connectionPanel.storeSettings(editedObject.getSettings());
		// Null until a subclass sets up a retention panel, so retention is left out until then.
		if (retentionPanel != null) {
			editedObject.setMessageTableSize(retentionPanel.getMessageTableSize());
			editedObject.setBufMsgs(retentionPanel.isBufMsgs());
			editedObject.setMsgBufferFilePath(retentionPanel.getMsgBufferFilePath());
		}
	}

	/** shows the step's settings. */
	public void loadValues() {
		nameField.setText(editedObject.getName());
		connectionPanel.loadSettings(editedObject.getSettings());
		if (retentionPanel != null) {
			retentionPanel.setMessageTableSize(editedObject.getMessageCount());
			retentionPanel.setBufMsgs(editedObject.isBufferMessages());
			retentionPanel.setMsgBufferFilePath(editedObject.getMsgBufferFilePath());
		}
	}

	/** shows the step's current settings. */
	public void updateFields() {
		loadValues();
	}

	/** enables the controls according to the entries. */
	public void updateControls() {
		if (retentionPanel != null)
			retentionPanel.updateControls();
	}

	/** applies the entries without closing the dialog. */
	public void onApply() {
		// When the check fails, a message is shown and nothing is saved.
		if (connectionPanel.checkInput())
			saveValues();
	}

	/**
	 * Hands the messages of the list editor to the producer and saves them to
	 * the editor's file when it has one.
	 */
	public void storeMessages(JMSMsgProducer producer, JMsgListEditor listEditor, boolean ask, String ext) {
		// The messages are always handed over. Saving happens only when the editor has a current
		// file.
		producer.setMessageList(listEditor.getMessages());
		if (listEditor.getCurrentFile() != null)
			saveFile(producer, listEditor, ask, ext);
	}
}
