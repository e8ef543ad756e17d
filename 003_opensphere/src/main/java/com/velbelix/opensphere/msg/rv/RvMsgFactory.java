package com.velbelix.opensphere.msg.rv;

import com.velbelix.opensphere.msg.GenericMessage;
import com.velbelix.opensphere.msg.MsgFactory;
import com.velbelix.opensphere.msg.MsgTableModel;
import com.velbelix.opensphere.msg.ui.ListEditorAction;
import com.velbelix.swing.JOptionDialog;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvRvdTransport;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.dom4j.Element;

/**
 * The RV kind of messages: creates {@link RvMsg}s, converts them from and to {@link TibrvMsg}s and reads them
 * from their XML form. A factory made for a subscriber lists its expected messages with their subscriber
 * columns.
 */
public class RvMsgFactory implements MsgFactory, Comparable<Object> {

	/** The transport and publisher the messages of this factory are sent with. */
	public static class Connection {
		private TibrvRvdTransport transport;
		private RvPublisher publisher;

		public TibrvRvdTransport getTransport() {
			return transport;
		}

		public void setTransport(TibrvRvdTransport transport) {
			this.transport = transport;
			if (publisher != null && transport != null) {
				publisher.setTibrvRvdTransport(transport);
			}
		}

		public RvPublisher getPublisher() {
			if (publisher == null) {
				publisher = new RvPublisher();
				// The transport reaches the publisher whichever of setTransport and getPublisher
				// is called first.
				if (transport != null) {
					publisher.setTibrvRvdTransport(transport);
				}
			}
			return publisher;
		}
	}

	private final RvSubscriber subscriber;
	private final Connection connection = new Connection();

	public RvMsgFactory() {
		this(null);
	}

	public RvMsgFactory(RvSubscriber subscriber) {
		this.subscriber = subscriber;
	}

	public Connection getConnection() {
		return connection;
	}

	public RvSubscriber getSubscriber() {
		return subscriber;
	}

	/** An {@link RvMsg} as it is, or a received {@link TibrvMsg} as a message (sent without substitution). */
	@Override
	public GenericMessage toMessage(Object obj) {
		// A null passes through as null, and any message that is already a GenericMessage is
		// returned unchanged.
		if (obj == null || obj instanceof GenericMessage) {
			return (GenericMessage) obj;
		}
		try {
			// Anything else must be a TibrvMsg. A wrong class or a failed conversion comes out as
			// IllegalArgumentException.
			RvMsg msg = new RvMsg((TibrvMsg) obj, false);
			msg.setSubstitutionDisabled(true);
			return msg;
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/** The {@link TibrvMsg} of an {@link RvMsg}. */
	@Override
	public Object fromMessage(Object msg) {
		if (msg instanceof RvMsg) {
			try {
				return ((RvMsg) msg).toTibrvMsg();
			} catch (Exception e) {
				throw new IllegalArgumentException(e.getMessage(), e);
			}
		}
		// An object that is not an RvMsg is returned unchanged.
		return msg;
	}

	@Override
	public GenericMessage readMessage(Element xml) {
		try {
			// On an unreadable element the error is shown in a dialog and null is returned, so
			// callers have to handle null.
			return new RvMsg(xml);
		} catch (Exception e) {
			JOptionDialog.showException(e.getMessage(), e);
			return null;
		}
	}

	@Override
	public MsgTableModel createTableModel() {
		// Only a factory made for a subscriber gets the table model with the subscriber columns.
		return subscriber != null ? new RvSubscriberMsgTableModel() : new MessageTableModel();
	}

	@Override
	public String getName() {
		return "TIBCO RV";
	}

	@Override
	public Icon getIcon() {
		return RvMsg.ICON;
	}

	@Override
	public String getDescription() {
		return "TIBCO Rendezvous message";
	}

	@Override
	public ListEditorAction[] getActions() {
		return null;
	}

	/** A new message with one string field. */
	@Override
	public RvMsg createMessage(JComponent parent) {
		try {
			RvMsg msg = new RvMsg(new TibrvMsg(), false);
			// Type 8 is the string type, which is also the default type of a new field.
			msg.addField((short) 8);
			return msg;
		} catch (Exception e) {
			JOptionDialog.showException(e.getMessage(), e);
			return null;
		}
	}

	/** A new message with one string field, for a parent window. */
	public RvMsg createMessage(java.awt.Component parent) {
		return createMessage((JComponent) null);
	}

	@Override
	public GenericMessage[] createMessages(JComponent parent) {
		RvMsg msg = createMessage(parent);
		return msg == null ? null : new GenericMessage[] { msg };
	}

	@Override
	public int compareTo(Object o) {
		// Only the class name is compared, so two factories of the same class compare as 0, which
		// agrees with equals and hashCode.
		return getClass().getName().compareTo(o.getClass().getName());
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass();
	}

	@Override
	public int hashCode() {
		return getClass().hashCode();
	}
}
