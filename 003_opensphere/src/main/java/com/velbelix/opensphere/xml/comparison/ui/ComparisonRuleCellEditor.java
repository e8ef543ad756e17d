/*
 * Cell editor for comparison rule tables: every cell holds the whole Criterion, so the column
 * decides which component edits it and which rule field fills it. The component chosen is kept in
 * current, and getCellEditorValue returns a function, a Boolean or text accordingly, matching the
 * casts ComparisonRuleList.setValueAt makes per column.
 */
package com.velbelix.opensphere.xml.comparison.ui;

import com.velbelix.opensphere.xml.comparison.ComparisonRuleList;
import com.velbelix.opensphere.xml.comparison.Criterion;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

/**
 * Edits one column of a comparison rule: text for the node, value and alternative value, a choice of
 * the functions, a check box for the compound flag. The table stores the result through
 * {@link ComparisonRuleList#setValueAt}.
 */
public class ComparisonRuleCellEditor extends AbstractCellEditor implements TableCellEditor
{
	private static final long serialVersionUID = 1L;

	private final JTextField textField = new JTextField();
	private final JComboBox functionBox = new JComboBox( Criterion.allFunctions());
	private final JCheckBox compoundBox = new JCheckBox();

	/**
	 * Component returned by the latest getTableCellEditorComponent call; it decides what type
	 * getCellEditorValue hands back.
	 */
	private Component current;

	public ComparisonRuleCellEditor()
	{
		// Enter in the text field, a choice in the combo box or a click on the check box ends
		// editing at once, so the value reaches the model without leaving the cell.
		ActionListener stop = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				stopCellEditing();
			}
		};
		textField.addActionListener( stop);
		functionBox.addActionListener( stop);
		compoundBox.addActionListener( stop);
		compoundBox.setHorizontalAlignment( SwingConstants.CENTER);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		Criterion rule = (Criterion) value;
		switch( column)
		{
		case ComparisonRuleList.FUNCTION_COLUMN:
			functionBox.setSelectedItem( rule.getFunction());
			current = functionBox;
			break;
		case ComparisonRuleList.COMPOUND_COLUMN:
			compoundBox.setSelected( rule.isCompound());
			current = compoundBox;
			break;
		case ComparisonRuleList.NAME_COLUMN:
			textField.setText( rule.getName());
			current = textField;
			break;
		case ComparisonRuleList.VALUE_COLUMN:
			textField.setText( rule.getValue());
			current = textField;
			break;
		default:
			textField.setText( rule.hasAlias() ? rule.getEffectiveName() : "");
			current = textField;
			break;
		}
		return current;
	}

	public Object getCellEditorValue()
	{
		if( current == functionBox)
			return functionBox.getSelectedItem();
		// Boolean for the compound column; setValueAt counts anything but Boolean.TRUE as false.
		if( current == compoundBox)
			return Boolean.valueOf( compoundBox.isSelected());
		return textField.getText();
	}
}
