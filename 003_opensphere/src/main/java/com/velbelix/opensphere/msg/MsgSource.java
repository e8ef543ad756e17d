package com.velbelix.opensphere.msg;

import com.velbelix.opensphere.msg.ui.ListEditorAction;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.dom4j.Element;

/**
 * A kind of message (JMS, RV, SOAP...): creates, converts and reads the
 * messages of its kind and supplies the table model listing them.
 */
public interface MsgSource {

	/** converts a native message (or a message of this kind) into a generic message. */
	GenericMessage toMessage(Object obj);

	/** converts a generic message of this kind into its native form. */
	Object fromMessage(Object msg);

	/** reads one message of this kind from its XML element. */
	GenericMessage readMessage(Element xml);

	/** creates the table model listing messages of this kind. */
	MsgTableModel createTableModel();

	String getName();

	Icon getIcon();

	String getDescription();

	/** actions added to the list editor's menus, or null. */
	ListEditorAction[] getActions();

	/** creates one new message, asking the user where needed. */
	GenericMessage createMessage(JComponent parent);

	/** creates new messages, asking the user where needed. */
	GenericMessage[] createMessages(JComponent parent);

	/** extension of the message files of this kind (without the dot). */
	default String getFileExtension() {
		// Kinds whose files are not XML override this.
		return "xml";
	}

	/** description of the message files of this kind, used by file choosers. */
	default String getFileDescription() {
		// Defaults to the kind's description.
		return getDescription();
	}
}
