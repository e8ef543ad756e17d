/*
 * Models a JMS message as a tree node: header fields, a list of typed properties, and at most one
 * body child (text, bytes, map or stream). There are three constructors: the default one gives an
 * empty text body, the Element one reads what createElement writes, and the Message one makes a
 * read-only copy of a received message. createElement tags the body with a "kind" attribute that
 * the Element constructor uses to pick which node to rebuild, and toJmsMessage turns the fields
 * back into a message of a session. String fields are kept non-null through str, so later code
 * tests isEmpty without null checks.
 */
package com.velbelix.opensphere.msg.jms;

import com.velbelix.opensphere.editors.mapeditor.SettingValue;
import com.velbelix.opensphere.msg.GenericMessage;
import com.velbelix.opensphere.msg.jms.editors.JJMSMsgEditor;
import com.velbelix.opensphere.msg.ui.AbstractMsgEditorPanel;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageEOFException;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * A JMS message: its headers, its properties and its body (the one child
 * node: text, map, stream or bytes; none for a plain message).
 */
public class JMSMessage extends GenericMessage {
	private static final long serialVersionUID = 1L;

	/** kind of the files holding JMS messages (and their extension) */
	public static final String FILE_TYPE = "jms";

	static final String TAG = "jmsMessage";
	static final String TEXT = "text";
	static final String PROPERTY = "property";

	/**
	 * These start as a persistent delivery mode and the JMS default priority. A missing XML
	 * attribute keeps them.
	 */
	private int deliveryMode = DeliveryMode.PERSISTENT;
	private long timeToLive;
	private int priority = Message.DEFAULT_PRIORITY;
	private String correlationId = "";
	private String jmsType = "";
	private String replyTo = "";
	private String messageId = "";
	private long timestamp;
	private String destination = "";
	/**
	 * Properties are kept in order. toJmsMessage skips entries whose name is null or empty.
	 */
	private LinkedList<SettingValue> properties = new LinkedList<SettingValue>();
	private boolean readOnly;

	/** a message with an empty text body. */
	public JMSMessage() {
		addChild(new JmsTextMessage(""));
	}

	/** reads a message from the element written by {@link #createElement(boolean)}. */
	public JMSMessage(Element e) {
		// A missing attribute keeps the default, while a non-numeric value throws
		// NumberFormatException.
		deliveryMode = intAttr(e, "deliveryMode", deliveryMode);
		priority = intAttr(e, "priority", priority);
		timeToLive = e.attributeValue("timeToLive") == null ? 0 : Long.parseLong(e.attributeValue("timeToLive"));
		timestamp = e.attributeValue("timestamp") == null ? 0 : Long.parseLong(e.attributeValue("timestamp"));
		correlationId = str(e.attributeValue("correlationId"));
		jmsType = str(e.attributeValue("type"));
		replyTo = str(e.attributeValue("replyTo"));
		messageId = str(e.attributeValue("messageId"));
		destination = str(e.attributeValue("destination"));
		Element props = e.element("properties");
		if (props != null) {
			for (Iterator<?> it = props.elementIterator(PROPERTY); it.hasNext();) {
				Element p = (Element) it.next();
				properties.add(new SettingValue(p.attributeValue("type"), p.attributeValue("name"), p.getText(), false));
			}
		}
		Element body = e.element("body");
		// Only the first child of the body element is used. An unknown kind, or no body element,
		// leaves the message without a body, so getBody returns null.
		if (body != null && body.elements().size() > 0) {
			Element b = (Element) body.elements().get(0);
			String kind = body.attributeValue("kind");
			if (TEXT.equals(kind))
				addChild(new JmsTextMessage(b.getText()));
			else if (MessageBodyNode.TAG.equals(kind))
				addChild(new MessageBodyNode(b));
			else if ("map".equals(kind))
				addChild(new MapMessageNode(b));
			else if ("stream".equals(kind))
				addChild(new JmsFolderNode(b));
		}
	}

	/** a read-only copy of a received JMS message. */
	public JMSMessage(Message m) throws JMSException {
		// Only copies of received messages are marked read-only.
		readOnly = true;
		deliveryMode = m.getJMSDeliveryMode();
		priority = m.getJMSPriority();
		correlationId = str(m.getJMSCorrelationID());
		jmsType = str(m.getJMSType());
		replyTo = str(JMSProvider.getDestinationName(m.getJMSReplyTo()));
		messageId = str(m.getJMSMessageID());
		timestamp = m.getJMSTimestamp();
		destination = str(JMSProvider.getDestinationName(m.getJMSDestination()));
		// JMS expiration is an absolute time, so the time to live is expiration minus timestamp,
		// clamped at 0. For example, timestamp 1000 and expiration 6000 give 5000, and expiration
		// 0 gives 0.
		timeToLive = m.getJMSExpiration() == 0 ? 0 : Math.max(0, m.getJMSExpiration() - m.getJMSTimestamp());
		for (Enumeration<?> en = m.getPropertyNames(); en.hasMoreElements();) {
			String n = (String) en.nextElement();
			properties.add(new SettingValue(n, m.getObjectProperty(n)));
		}
		// A message of none of these four types gets no body child.
		if (m instanceof TextMessage) {
			addChild(new JmsTextMessage(str(((TextMessage) m).getText())));
		} else if (m instanceof BytesMessage) {
			addChild(new MessageBodyNode(JMSMessageFactory.readBytes((BytesMessage) m)));
		} else if (m instanceof MapMessage) {
			MapMessageNode map = new MapMessageNode("");
			MapMessage mm = (MapMessage) m;
			for (Enumeration<?> en = mm.getMapNames(); en.hasMoreElements();) {
				String n = (String) en.nextElement();
				map.addChild(new MapEntryNode(new SettingValue(n, mm.getObject(n))));
			}
			addChild(map);
		} else if (m instanceof StreamMessage) {
			JmsFolderNode stream = new JmsFolderNode();
			StreamMessage sm = (StreamMessage) m;
			// The stream is reset to its start, then values are read until MessageEOFException.
			// Each value is named by its position: "0", "1", and so on.
			sm.reset();
			try {
				for (int i = 0;; i++)
					stream.addChild(new MapEntryNode(new SettingValue(Integer.toString(i), sm.readObject())));
			} catch (MessageEOFException eof) {
				// end of the stream
			}
			addChild(stream);
		}
	}

	private static int intAttr(Element e, String n, int dflt) {
		String v = e.attributeValue(n);
		return v == null ? dflt : Integer.parseInt(v);
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	/** the body node, null for a message without body. */
	public AbstractMessageNode getBody() {
		// The body is always child 0.
		return getChildCount() == 0 ? null : (AbstractMessageNode) getChildAt(0);
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public LinkedList<SettingValue> getProperties() {
		return properties;
	}

	public void setProperties(LinkedList<SettingValue> properties) {
		this.properties = properties == null ? new LinkedList<SettingValue>() : properties;
	}

	public String getCorrelationId() {
		return correlationId;
	}

	public void setCorrelationId(String correlationId) {
		this.correlationId = str(correlationId);
	}

	public long getTimeToLive() {
		return timeToLive;
	}

	public void setTimeToLive(long timeToLive) {
		this.timeToLive = timeToLive;
	}

	public int getDeliveryMode() {
		return deliveryMode;
	}

	public void setDeliveryMode(int deliveryMode) {
		this.deliveryMode = deliveryMode;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getJmsType() {
		return jmsType;
	}

	public void setJmsType(String jmsType) {
		this.jmsType = str(jmsType);
	}

	public String getReplyTo() {
		return replyTo;
	}

	public void setReplyTo(String replyTo) {
		this.replyTo = str(replyTo);
	}

	public String getMessageId() {
		return messageId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getDestination() {
		return destination;
	}

	/** the XML text of the message (headers, properties and body). */
	public String getContent() {
		return createElement(false).asXML();
	}

	/** the body of a bytes message, null for other bodies. */
	public BytesPayload getPayload() {
		AbstractMessageNode b = getBody();
		// A new BytesPayload wraps the node's bytes on each call.
		return b instanceof MessageBodyNode ? new BytesPayload(((MessageBodyNode) b).getBytes()) : null;
	}

	/** builds the JMS message to send in the given session. */
	public Message toJmsMessage(Session session) throws JMSException {
		AbstractMessageNode b = getBody();
		// With no body, a plain session message is created.
		Message m = b == null ? session.createMessage() : b.toMessage(session);
		// Empty header strings are not set, so the message keeps whatever the session gave it. The
		// reply-to name is always made into a queue of the session.
		if (!correlationId.isEmpty())
			m.setJMSCorrelationID(correlationId);
		if (!jmsType.isEmpty())
			m.setJMSType(jmsType);
		if (!replyTo.isEmpty())
			m.setJMSReplyTo(session.createQueue(replyTo));
		// Of the numeric headers, only delivery mode and priority are set here. Time to live,
		// timestamp, message id and destination are not applied.
		m.setJMSDeliveryMode(deliveryMode);
		m.setJMSPriority(priority);
		for (SettingValue p : properties) {
			if (p.getName() != null && !p.getName().isEmpty())
				m.setObjectProperty(p.getName(), p.getValue());
		}
		return m;
	}

	@Override
	public AbstractMsgEditorPanel getEditor() {
		// The editor is built on first use and reused afterwards.
		if (editor == null)
			editor = new JJMSMsgEditor(this);
		return editor;
	}

	@Override
	public Element getElement() {
		return createElement(false);
	}

	@Override
	public Element createElement(boolean isXmlLeaf) {
		Element e = DocumentHelper.createElement(TAG);
		e.addAttribute("deliveryMode", Integer.toString(deliveryMode));
		e.addAttribute("priority", Integer.toString(priority));
		e.addAttribute("timeToLive", Long.toString(timeToLive));
		e.addAttribute("correlationId", correlationId);
		e.addAttribute("type", jmsType);
		e.addAttribute("replyTo", replyTo);
		// These are written only when set, matching the "" and 0 the Element constructor uses when
		// they are missing.
		if (!messageId.isEmpty())
			e.addAttribute("messageId", messageId);
		if (timestamp != 0)
			e.addAttribute("timestamp", Long.toString(timestamp));
		if (!destination.isEmpty())
			e.addAttribute("destination", destination);
		Element props = e.addElement("properties");
		for (SettingValue p : properties) {
			Element pe = props.addElement(PROPERTY);
			pe.addAttribute("name", p.getName());
			pe.addAttribute("type", p.getTypeName());
			pe.setText(p.valueAsString());
		}
		AbstractMessageNode b = getBody();
		if (b != null) {
			Element body = e.addElement("body");
			// The kind values must match those checked in the Element constructor. Any body that
			// is neither text, bytes nor map is written with kind "stream".
			if (b instanceof JmsTextMessage) {
				body.addAttribute("kind", TEXT);
				body.addElement(TEXT).setText(((JmsTextMessage) b).getValue());
			} else if (b instanceof MessageBodyNode) {
				body.addAttribute("kind", MessageBodyNode.TAG);
				body.add(b.toXml());
			} else {
				body.addAttribute("kind", b instanceof MapMessageNode ? "map" : "stream");
				body.add(b.toXml(false));
			}
		}
		return e;
	}

	@Override
	public boolean updateNode(String path, boolean selected) {
		return false;
	}

	@Override
	public Object evaluate(Object[] data) {
		return null;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean isSpecial() {
		return false;
	}

	@Override
	public String getDescription() {
		AbstractMessageNode b = getBody();
		// A correlation id "42" adds " 42" after the body's text, and "Message" stands in when
		// there is no body.
		return (b == null ? "Message" : b.toString()) + (correlationId.isEmpty() ? "" : " " + correlationId);
	}

	@Override
	public String toString() {
		return getDescription();
	}
}
