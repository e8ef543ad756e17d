package com.velbelix.opensphere.msg.jms.editors;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

/**
 * Editor of the priority header: a choice of the JMS priorities 0 to 9.
 */
class ChoiceValueCellEditor extends DefaultCellEditor {
	private static final long serialVersionUID = 1L;

	/**
	 * The cell value is an Integer, the same type the header model stores for the priority.
	 */
	ChoiceValueCellEditor() {
		super(new JComboBox<Integer>(new Integer[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 }));
	}
}
