package com.velbelix.opensphere.msg.jms;

import com.velbelix.opensphere.msg.GenericMessage;
import com.velbelix.opensphere.msg.MsgFactory;
import com.velbelix.opensphere.msg.MsgTableModel;
import com.velbelix.opensphere.msg.ui.ListEditorAction;

import java.io.ByteArrayOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.swing.Icon;
import javax.swing.JComponent;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The message kind of JMS messages: creates, reads and converts
 * {@link JMSMessage}s.
 */
public class JMSMessageFactory implements MsgFactory {
	private static final Logger logger = Logger.getLogger(JMSMessageFactory.class.getName());

	private JMSProgram program;

	public JMSMessageFactory() {
	}

	/** the program whose messages this factory creates. */
	public void register(JMSProgram program) {
		this.program = program;
	}

	/** a new message with an empty text body. */
	public JMSMessage createMessage() {
		return new JMSMessage();
	}

	/** the message written as XML text (see {@link JMSMessage#getContent()}). */
	public JMSMessage createMessage(String content) throws Exception {
		return new JMSMessage(DocumentHelper.parseText(content).getRootElement());
	}

	@Override
	public JMSMessage createMessage(JComponent parent) {
		return createMessage();
	}

	@Override
	public GenericMessage[] createMessages(JComponent parent) {
		return new GenericMessage[] { createMessage() };
	}

	/** a JMS message as a (read-only) generic message; generic messages are returned as they are. */
	@Override
	public GenericMessage toMessage(Object obj) {
		// A null argument passes through the cast as null. A GenericMessage is returned unchanged.
		// Anything else must be a javax.jms.Message, or the cast throws ClassCastException.
		if (obj == null || obj instanceof GenericMessage)
			return (GenericMessage) obj;
		try {
			return new JMSMessage((Message) obj);
		} catch (JMSException e) {
			logger.log(Level.WARNING, "cannot read the JMS message", e);
			// An unreadable message gives null after the warning, not an exception.
			return null;
		}
	}

	@Override
	public Object fromMessage(Object msg) {
		// Only a JMSMessage is accepted; any other message kind throws ClassCastException.
		return ((JMSMessage) msg).getContent();
	}

	@Override
	public GenericMessage readMessage(Element xml) {
		return new JMSMessage(xml);
	}

	@Override
	public MsgTableModel createTableModel() {
		return new JMSMsgTableModel();
	}

	@Override
	public String getName() {
		return "JMS";
	}

	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public String getDescription() {
		return "JMS messages";
	}

	@Override
	public ListEditorAction[] getActions() {
		return null;
	}

	@Override
	public String getFileExtension() {
		return JMSMessage.FILE_TYPE;
	}

	/** a one-line description of a JMS message. */
	public String describe(Message m) {
		try {
			return m.getClass().getSimpleName() + " " + m.getJMSMessageID() + " correlation " + m.getJMSCorrelationID()
					+ " from " + JMSProvider.getDestinationName(m.getJMSDestination());
		} catch (JMSException e) {
			// If a header cannot be read, the message's own text is used instead of the one-line
			// form.
			return m.toString();
		}
	}

	/** the body of a bytes message (the message is reset after reading). */
	public BytesPayload getPayload(BytesMessage m) {
		try {
			return new BytesPayload(readBytes(m));
		} catch (JMSException e) {
			logger.log(Level.WARNING, "cannot read the bytes message", e);
			// On failure the payload holds null bytes rather than an empty array.
			return new BytesPayload(null);
		}
	}

	static byte[] readBytes(BytesMessage m) throws JMSException {
		// Puts the body in read mode at its first byte, so the copy is complete even if the body
		// was partly read before.
		m.reset();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// readBytes returns -1 at the end of the body. For example, a 10000-byte body is read as
		// 4096 + 4096 + 1808 bytes.
		while ((n = m.readBytes(buf)) > 0)
			out.write(buf, 0, n);
		// Rewinds again so the next reader of the same message also starts at byte 0.
		m.reset();
		return out.toByteArray();
	}

	/** table of JMS messages: body type, correlation id, number of properties. */
	static class JMSMsgTableModel extends MsgTableModel {
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return 3;
		}

		@Override
		public String getColumnName(int col) {
			return col == 0 ? "Message" : col == 1 ? "Correlation ID" : "Properties";
		}

		public Object getValueAt(int row, int col) {
			JMSMessage m = (JMSMessage) messages.get(row);
			switch (col) {
			case 0:
				// A message without a body shows an empty cell.
				return m.getBody() == null ? "" : m.getBody().getTypeName();
			case 1:
				return m.getCorrelationId();
			default:
				// Every column past 1 shows the property count.
				return Integer.valueOf(m.getProperties().size());
			}
		}
	}
}
