/*
 * Shows the cell editor's detail dialog, then clears its showPending flag after setVisible
 * returns; the returned Object carries no data.
 */
package com.velbelix.opensphere.notice;

import com.velbelix.swing.process.SwingWorker;

class JMessagePane$MessageTableCellEditor$3 extends SwingWorker
{
	final JMessagePane.MessageTableCellEditor editor;

	JMessagePane$MessageTableCellEditor$3( JMessagePane.MessageTableCellEditor tableCellEditor )
	{
		editor = tableCellEditor;
	}

	@Override
	public Object construct()
	{
		editor.detailDialog.setVisible( true );
		editor.showPending = false;
		return new Object();
	}
}
