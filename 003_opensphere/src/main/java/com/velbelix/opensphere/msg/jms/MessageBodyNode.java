/*
 * Holds the raw body of a bytes message as a tree node with no children, and moves it between
 * three forms. toXml writes it as base64 text in a "bytes" element, and the Element constructor
 * reads that text back. toMessage copies it into a new BytesMessage from the given session, and
 * getEditor returns an editor panel built on first use. The array is never null, because null
 * input becomes an empty array.
 */
package com.velbelix.opensphere.msg.jms;

import com.velbelix.opensphere.msg.jms.editors.MessageBodyEditor;
import com.velbelix.opensphere.msg.ui.AbstractMsgEditorPanel;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The body of a bytes message.
 */
public class MessageBodyNode extends AbstractMessageNode {
	private static final long serialVersionUID = 1L;

	static final String TAG = "bytes";

	private byte[] bytes;

	public MessageBodyNode(byte[] bytes) {
		// Null becomes an empty array so that toString, toXml and toMessage never see null. A
		// non-null array is stored as given, not copied, so later changes by the caller show in
		// this node.
		this.bytes = bytes == null ? new byte[0] : bytes;
		setAllowsChildren(false);
	}

	/** reads the body written by {@link #toXml()} (base64 text). */
	public MessageBodyNode(Element element) {
		// getTextTrim drops the whitespace around the base64 text, so an indented element still
		// decodes to the same bytes.
		this(Base64.decodeBase64(element.getTextTrim()));
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes == null ? new byte[0] : bytes;
	}

	@Override
	public Element toXml() {
		Element e = DocumentHelper.createElement(TAG);
		e.setText(Base64.encodeBase64String(bytes));
		return e;
	}

	@Override
	public Message toMessage(Session session) throws JMSException {
		BytesMessage m = session.createBytesMessage();
		m.writeBytes(bytes);
		return m;
	}

	@Override
	public AbstractMsgEditorPanel getEditor() {
		// The inherited editor field is filled once and reused on later calls, so all callers
		// share one panel for this node.
		if (editor == null)
			editor = new MessageBodyEditor(this);
		return editor;
	}

	@Override
	public String toString() {
		return "Bytes (" + bytes.length + ")";
	}
}
