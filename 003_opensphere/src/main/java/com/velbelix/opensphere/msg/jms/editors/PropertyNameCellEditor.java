/*
 * Edits a property name cell as free text in a JTextField, and the typed string becomes the cell's
 * value.
 */
package com.velbelix.opensphere.msg.jms.editors;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * Editor of the property name column.
 */
class PropertyNameCellEditor extends DefaultCellEditor {
	private static final long serialVersionUID = 1L;

	PropertyNameCellEditor(JJMSPropertiesEditor properties, JJMSMsgEditor editor) {
		super(new JTextField());
	}
}
