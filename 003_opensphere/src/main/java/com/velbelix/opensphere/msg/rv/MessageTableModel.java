/*
 * Shows a list of messages as a two-column table. The first column is the message description and
 * the only editable cell. The second is the character length of the message's Tibrv string form.
 * Each row is read from the inherited messages list and cast to RvMsg, so the list must hold only
 * RvMsg entries. Column widths are fixed at 800 and 100, and no custom renderer is supplied.
 */
package com.velbelix.opensphere.msg.rv;

import com.velbelix.opensphere.msg.GenericMessage;
import com.velbelix.opensphere.msg.MsgTableModel;

import java.util.List;

import javax.swing.table.DefaultTableCellRenderer;

public class MessageTableModel extends MsgTableModel
{

	private static final long serialVersionUID = 1L;
	private static final String[] strings;
	static {
		strings = new String[]{decode(""), decode("")};
	}

	/**
	 * Restores an obfuscated string constant by XOR-ing each character with a rotating key.
	 */
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		int pos = 0;
		while (pos < chars.length)
		{
			int key;
			switch (pos % 5)
			{
				case 0:
					key = 119;
					break;
				case 1:
					key = 102;
					break;
				case 2:
					key = 95;
					break;
				case 3:
					key = 13;
					break;
				default:
					key = 33;
					break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
			pos++;
		}
		// Interning lets each restored constant share one String instance with equal literals.
		return new String(chars).intern();
	}

	public MessageTableModel()
	{
		super();
	}

	public MessageTableModel(List<GenericMessage> msgs)
	{
		super(msgs);
	}

	public int getColumnCount()
	{
		return 2;
	}

	public String getColumnName(int col)
	{
		if (col == 0)
		{
			return strings[0];
		}
		else
		{
			return strings[1];
		}
	}

	public Class<?> getColumnClass(int col)
	{
		if (col == 0)
		{
			return String.class;
		}
		else
		{
			return Integer.class;
		}
	}

	public boolean isCellEditable(int row, int col)
	{
		return (col == 0);
	}

	public Object getValueAt(int row, int col)
	{
		// A list entry that is not an RvMsg fails this cast with a ClassCastException, which is
		// not caught here.
		RvMsg m = (RvMsg) (messages.get(row));
		if (col == 0)
		{
			return m.getDescription();
		}
		else
		{
			// The length is worked out fresh on every read by converting and printing the whole
			// message. A large message therefore costs a full conversion each time the cell is
			// painted.
			try
			{
				String str = m.toTibrvMsg().toString();

				return new Integer(str.length());
			}
			catch (Exception except)
			{
				// If the conversion throws, the cell shows an empty string instead of a number.
				return "";
			}
		}
	}

	public void setValueAt(Object value, int row, int col)
	{
		RvMsg m = (RvMsg) (messages.get(row));
		// Only column 0 takes a value, which matches isCellEditable; writes to any other column
		// are silently ignored.
		switch (col)
		{
			case 0:
				m.setSendSubject((String) value);
				// The subject is written to both the message and its editor so the two hold the
				// same value after an edit.
				m.getEditor2().setSubject((String) value);
				break;
		}
	}

	@Override
	public int getColumnWidth(int col)
	{
		switch (col)
		{
			case 0:
				return 800;
			default:
				return 100;
		}
	}

	@Override
	public DefaultTableCellRenderer getCellRenderer()
	{
		return null;
	}
}
