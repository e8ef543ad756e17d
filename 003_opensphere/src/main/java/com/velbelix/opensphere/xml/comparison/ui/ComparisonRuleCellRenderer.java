/*
 * Renders one cell of a comparison-rule table in which every cell holds its row's Criterion. The
 * compound column is drawn as a centred check box and every other column as text taken from the
 * rule. Disabled rules are drawn grey unless they are selected.
 */
package com.velbelix.opensphere.xml.comparison.ui;

import com.velbelix.opensphere.xml.comparison.ComparisonRuleList;
import com.velbelix.opensphere.xml.comparison.Criterion;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows one column of a comparison rule ({@link ComparisonRuleList} rows hold a {@link Criterion} in
 * every cell); disabled rules are grey.
 */
public class ComparisonRuleCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	private final JCheckBox compoundBox = new JCheckBox();

	public ComparisonRuleCellRenderer()
	{
		compoundBox.setHorizontalAlignment( SwingConstants.CENTER);
		// The box is opaque so that the per-cell background, the selection colour or the table
		// colour, is actually painted.
		compoundBox.setOpaque( true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
	{
		Criterion rule = (Criterion) value;
		if( column == ComparisonRuleList.COMPOUND_COLUMN)
		{
			compoundBox.setSelected( rule.isCompound());
			compoundBox.setBackground( isSelected ? table.getSelectionBackground() : table.getBackground());
			return compoundBox;
		}
		String text;
		switch( column)
		{
		case ComparisonRuleList.NAME_COLUMN:
			text = rule.getName();
			break;
		case ComparisonRuleList.FUNCTION_COLUMN:
			text = String.valueOf( rule.getFunction());
			break;
		case ComparisonRuleList.VALUE_COLUMN:
			// A function that needs no value leaves this cell blank, even when the rule still
			// holds a value.
			text = rule.getFunction().needsValue() ? rule.getValue() : "";
			break;
		default:
			// Any other column shows the effective name only when the rule has an alias, and is
			// blank otherwise.
			text = rule.hasAlias() ? rule.getEffectiveName() : "";
			break;
		}
		super.getTableCellRendererComponent( table, text, isSelected, hasFocus, row, column);
		// setForeground also changes the colour this shared renderer uses for later unselected
		// cells. An enabled rule must therefore reset it, or it would stay grey after a disabled
		// one. Selected cells keep the colour set by super.
		if( !rule.isEnabled() && !isSelected)
			setForeground( Color.gray);
		else if( !isSelected)
			setForeground( table.getForeground());
		return this;
	}
}
