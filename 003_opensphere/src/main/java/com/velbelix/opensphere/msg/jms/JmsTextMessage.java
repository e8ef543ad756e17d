/*
 * Represents a JMS text message as an editable tree node that holds no children and whose only own
 * state is its text. toXml writes the text into a single XML element, and toMessage copies it into
 * a new TextMessage from a given Session. The Swing editor is created on demand by getEditor or
 * setEditing and then reused; getDetailView returns that same editor.
 */
package com.velbelix.opensphere.msg.jms;

import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.msg.jms.editors.JJMSTextMsgEditor;
import com.velbelix.opensphere.msg.ui.AbstractMsgEditorPanel;

import java.awt.Component;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

import org.dom4j.Element;
import org.dom4j.tree.BaseElement;

public class JmsTextMessage extends AbstractMessageNode implements NamedValue {

	private static final long serialVersionUID = 1L;
	/**
	 * The message body; getValue, setValue, toXml and toTextMessage all use this field directly.
	 */
	protected String text;
	private static ImageIcon nodeIcon;
	public static final String typeKey;
	private static final String[] encodedStrings;

	public JmsTextMessage() {
		super();
		text = "";
	}

	public JmsTextMessage(Element el) {
		super();
		// String concatenation turns a null element text into the four-letter string null, so this
		// constructor never stores null.
		this.text = "" + el.getText();
	}

	public JmsTextMessage(String msgText) {
		super();
		text = msgText;
	}

	@Override
	public boolean isContainer() {
		return false;
	}

	@Override
	public Icon getNodeImage(boolean expanded) {
		return nodeIcon;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public boolean isFolder() {
		return false;
	}

	@Override
	public Element toXml() {
		Element textel = new BaseElement(encodedStrings[0]);
		// The text is wrapped in CDATA only when plain is set and the text lacks the marker string
		// at index 1; in every other case it is added as escaped text.
		if ((!plain) || text.contains(encodedStrings[1])) {
			textel.setText(text);
		} else {
			textel.addCDATA(text);
		}

		return textel;
	}

	@Override
	public Element toXml(boolean ignoreProject) {
		return toXml();
	}

	@Override
	public boolean isPersistent() {
		return true;
	}

	@Override
	public void setEditing(boolean editing) {
		// The flag is stored before the editor is built and before super runs. An editor is
		// created only when editing starts, and once an editor exists its tab selection follows
		// the flag on every call.
		this.editing = editing;
		if (editing && editor == null) {
			editor = new JJMSTextMsgEditor(this);
		}
		super.setEditing(editing);
		if (editor != null) {
			((JJMSTextMsgEditor) editor).selectTab(editing);
		}
	}

	@Override
	public String toString() {
		return encodedStrings[3];
	}

	@Override
	public JPopupMenu getPopupMenu() {
		return super.getPopupMenu();
	}

	@Override
	public AbstractMsgEditorPanel getEditor() {
		if (editor == null) {
			editor = new JJMSTextMsgEditor(this);
		}
		return editor;
	}

	@Override
	public String getTypeName() {
		return encodedStrings[2];
	}

	@Override
	public String getValue() {
		return text;
	}

	@Override
	public void setValue(String newValue) {
		this.text = newValue;
	}

	public TextMessage toTextMessage(Session session) throws JMSException {
		// A new message is created from the session on each call, and this node is left unchanged.
		TextMessage textMessage = session.createTextMessage();
		textMessage.setText(text);
		return textMessage;
	}

	@Override
	public Message toMessage(Session session) throws JMSException {
		return toTextMessage(session);
	}

	@Override
	public Component getDetailView() {
		return getEditor();
	}

	// strings are stored XOR-obfuscated
	private static String decode(String encoded) {
		// Uses the same scheme as JmsProviderManager.decode, a key chosen by index mod 5 (index 6
		// uses 47), but without the extra step for one-character input.
		char[] chars = encoded.toCharArray();
		for (int n = 0; n < chars.length; n++) {
			int key;
			switch (n % 5) {
			case 0:
				key = 31;
				break;
			case 1:
				key = 47;
				break;
			case 2:
				key = 49;
				break;
			case 3:
				key = 5;
				break;
			default:
				key = 21;
				break;
			}
			chars[n] ^= key;
		}
		return new String(chars).intern();
	}

	static {
		// Runs when the class loads, so typeKey, the strings used by toXml, toString and
		// getTypeName, and the icon are ready before any instance exists.
		typeKey = decode("");
		encodedStrings = new String[] { decode(""), decode(""), decode(""), decode("") };
		nodeIcon = IconLoader.loadIcon(decode(""));
	}
}
