package com.velbelix.opensphere.msg.ws.ui;

import com.velbelix.opensphere.msg.MsgTableModel;
import com.velbelix.opensphere.msg.ws.WSMessage;

/**
 * Table of web-service messages: binding (interface), operation, request or response,
 * and the binding location the message is sent to.
 */
public class WSMsgTableModel extends MsgTableModel {
	private static final long serialVersionUID = 1L;

	/**
	 * Order must match the cases of getValueAt and the widths of getColumnWidth.
	 */
	private static final String[] COLUMNS = { "Interface", "Operation", "Message", "Location" };

	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int col) {
		return COLUMNS[col];
	}

	public Object getValueAt(int row, int col) {
		// Every row must be a WSMessage; any other message type fails this cast.
		WSMessage m = (WSMessage) messages.get(row);
		switch (col) {
		case 0:
			return m.getInterfaceName();
		case 1:
			return m.getOperationName();
		case 2:
			return m.isInput() ? "Request" : "Response";
		// Column 3 and any higher index give the location.
		default:
			return m.getBindingLocation();
		}
	}

	@Override
	public int getColumnWidth(int column) {
		return column == 3 ? 250 : 150;
	}
}
