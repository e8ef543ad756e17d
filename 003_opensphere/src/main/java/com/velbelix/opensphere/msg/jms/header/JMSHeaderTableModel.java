package com.velbelix.opensphere.msg.jms.header;

import com.velbelix.opensphere.msg.jms.JMSMessage;


import javax.jms.DeliveryMode;
import javax.swing.table.AbstractTableModel;

/**
 * The JMS headers of a message as rows of name and value: 0 delivery mode,
 * 1 time to live, 2 priority, 3 correlation id, 4 type, 5 message id,
 * 6 timestamp, 7 destination, 8 reply-to. Rows 5 to 7 are set by the
 * provider and cannot be edited.
 */
public class JMSHeaderTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private static final String[] NAMES = { "JMSDeliveryMode", "TimeToLive", "JMSPriority", "JMSCorrelationID", "JMSType",
			"JMSMessageID", "JMSTimestamp", "JMSDestination", "JMSReplyTo" };
	private static final Class<?>[] CLASSES = { DeliveryMode.class, String.class, ChoiceValue.class, String.class, String.class,
			String.class, TimestampValue.class, String.class, String.class };

	private final JMSMessage message;
	/**
	 * Taken from the message once, in the constructor. Indexes follow NAMES and CLASSES, which
	 * must keep the same length and order.
	 */
	private final Object[] values = new Object[NAMES.length];

	public JMSHeaderTableModel(JMSMessage message) {
		this.message = message;
		values[0] = Integer.valueOf(message.getDeliveryMode());
		values[1] = Long.toString(message.getTimeToLive());
		values[2] = Integer.valueOf(message.getPriority());
		values[3] = message.getCorrelationId();
		values[4] = message.getJmsType();
		values[5] = message.getMessageId();
		values[6] = Long.valueOf(message.getTimestamp());
		values[7] = message.getDestination();
		values[8] = message.getReplyTo();
	}

	/** the message whose headers are shown. */
	public JMSMessage getHeaders() {
		return message;
	}

	/** the class selecting the renderer and editor of a cell. */
	public Class<?> getCellClass(int row, int column) {
		// Column 0 is always a String so names get the default renderer. A row outside 0..8 throws
		// ArrayIndexOutOfBoundsException.
		return column == 0 ? String.class : CLASSES[row];
	}

	public int getRowCount() {
		return NAMES.length;
	}

	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		return column == 0 ? "Header" : "Value";
	}

	public Object getValueAt(int row, int column) {
		return column == 0 ? NAMES[row] : values[row];
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Rows 0 to 4 and 8 are editable, and only while the message is not read-only.
		return column == 1 && !message.isReadOnly() && (row < 5 || row == 8);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		if (column == 1) {
			// The edit is kept in this model's array.
			values[row] = value;
			fireTableCellUpdated(row, column);
		}
	}
}
