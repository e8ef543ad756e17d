/*
 * Shows the direct children of one BaseMessageNode as table rows. Each child is treated as an
 * RvMsgField with four columns: name, id, data and type. Nothing is cached, so every call looks up
 * the row again through root.getChildAt. Whether a cell can be edited comes from the field's own
 * flags. Read and write errors are reported in an exception dialog instead of being thrown, and a
 * failed read returns null.
 */
package com.velbelix.opensphere.msg.rv;

import com.velbelix.opensphere.msg.BaseMessageNode;
import com.velbelix.swing.JOptionDialog;

import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

public class RvNodeTableModel extends AbstractTableModel
{

	private static final long serialVersionUID = 1L;
	private static Logger logger;
	private BaseMessageNode root;
	private static final String[] strings;
	static {
		strings = new String[]{decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};

		logger = Logger.getLogger(RvNodeTableModel.class.getName());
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
					key = 55;
					break;
				case 1:
					key = 96;
					break;
				case 2:
					key = 70;
					break;
				case 3:
					key = 7;
					break;
				default:
					key = 39;
					break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
			pos++;
		}
		return new String(chars).intern();
	}

	public RvNodeTableModel(BaseMessageNode node)
	{
		super();
		root = node;
	}

	public int getRowCount()
	{
		// The row count is read live from the node, so added or removed children show up on the
		// next query.
		return root.getChildCount();
	}

	public int getColumnCount()
	{
		return 4;
	}

	public String getColumnName(int col)
	{
		if (col == 0)
		{
			return strings[6];
		}
		else if (col == 1)
		{
			return strings[8];
		}
		else if (col == 2)
		{
			return strings[9];
		}
		else
		{
			return strings[7];
		}
	}

	public Class<?> getColumnClass(int col)
	{
		return Object.class;
	}

	public boolean isCellEditable(int row, int col)
	{
		RvMsgField n = (RvMsgField) root.getChildAt(row);
		switch (col)
		{
			case 0:
				return n.isNameEditable();
			case 1:
				return n.isEditable();
			case 2:
				// When the field's type is 1, neither data nor type can be edited, whatever the
				// field's own flags allow.
				return ((n.isDataEditable()) && !(n.getType() == 1));
			case 3:
				return ((n.isTypeEditable()) && !(n.getType() == 1));
		}
		// Columns outside 0 to 3 are never editable.
		return false;
	}

	public Object getValueAt(int row, int col)
	{
		Object ret;
		try
		{
			RvMsgField n = (RvMsgField) root.getChildAt(row);
			if (col == 0)
			{
				ret = n.toString();
			}
			else if (col == 1)
			{
				// The id is boxed as an Integer, which is also the type setValueAt casts column 1
				// back to.
				ret = new Integer(n.getId());
			}
			else if (col == 2)
			{
				ret = n.getData();
			}
			else
			{
				ret = new Short(n.getType());
			}
		}
		catch (Exception e)
		{
			JOptionDialog.showException(strings[10], e);
			ret = null;
		}
		return ret;
	}

	public void setValueAt(Object obj, int row, int col)
	{
		// The log line is written before the update is tried, so it appears even when the update
		// fails. A null value is logged with an empty class name.
		logger.fine(strings[3] + (obj == null ? strings[0] : obj.toString()) + strings[1] + row + strings[5] + col + strings[4] + (obj == null ? "" : obj.getClass().getName()));
		try
		{
			RvMsgField n = (RvMsgField) root.getChildAt(row);
			switch (col)
			{
				case 0:
					n.setName((String) obj);
					break;
				case 1:
					// Any value that is not an Integer fails the cast, and the error goes to the
					// dialog below.
					n.setId(((Integer) obj).intValue());
					break;
				case 2:
					n.setData(obj);
					break;
				default:
					// Every column other than 0 to 2 writes the type, and the value must be a
					// Short.
					n.setType(((Short) obj).shortValue());
					break;
			}
		}
		catch (Exception e)
		{
			JOptionDialog.showException(strings[2], e);
		}
	}

	public RvMsgField getNode(int row)
	{
		// Unlike getValueAt, this method does not catch errors, so a bad row index or a child that
		// is not an RvMsgField throws to the caller.
		return (RvMsgField) root.getChildAt(row);
	}

}
