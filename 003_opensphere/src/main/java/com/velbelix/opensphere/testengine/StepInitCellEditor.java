/*
 * Table cell editor that shows a test step as a checkbox, preselected from the table model's
 * isActive for that step. Any click on the box ends editing at once. getCellEditorValue then
 * reports the box state as a Boolean for the table to store. The step and model seen in the latest
 * edit stay in fields.
 */
package com.velbelix.opensphere.testengine;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;

class StepInitCellEditor extends DefaultCellEditor {
	private static Logger logger = Logger.getLogger(StepInitCellEditor.class.getName());
	TestStep step;
	StepTableModel tableModel;

	public StepInitCellEditor() {
		super(new JCheckBox());
		// A single click starts editing instead of the default double click.
		setClickCountToStart(1);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		step = (TestStep) value;
		tableModel = (StepTableModel) table.getModel();

		// A new checkbox is built for every edit, so action listeners from earlier edits do not
		// pile up on one component.
		editorComponent = new JCheckBox(value.toString());
		((JCheckBox) editorComponent).setSelected(tableModel.isActive(step));
		((JCheckBox) editorComponent).addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopCellEditing();
			}
		});

		editorComponent.setBackground(table.getBackground());
		editorComponent.setForeground(table.getForeground());

		return editorComponent;
	}

	public Object getCellEditorValue() {
		return new Boolean(((JCheckBox) editorComponent).isSelected());
	}
}
