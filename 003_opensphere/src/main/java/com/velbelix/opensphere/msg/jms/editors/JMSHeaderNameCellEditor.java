package com.velbelix.opensphere.msg.jms.editors;

import com.velbelix.opensphere.msg.jms.JMSMessage;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Editor of the header name column: the names are fixed, the text can only
 * be selected and copied.
 */
class JMSHeaderNameCellEditor extends DefaultCellEditor {
	private static final long serialVersionUID = 1L;

	/**
	 * The text field stays non-editable, so stopping the edit returns the text it started with.
	 */
	JMSHeaderNameCellEditor(JTable table, JMSMessage message) {
		super(new JTextField());
		((JTextField) getComponent()).setEditable(false);
	}
}
