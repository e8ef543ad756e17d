package com.velbelix.opensphere.msg.jms.editors;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer of the property name column: marks the properties that have a
 * comparison rule (in comparison mode) or an extraction rule (in extraction
 * mode).
 */
class PropertyNameCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	private final JJMSPropertiesEditor properties;

	PropertyNameCellRenderer(JJMSPropertiesEditor properties, JJMSMsgEditor editor) {
		this.properties = properties;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		// The super call resets the font from the table. The style is then set on every call
		// because this single renderer paints all rows, and a bold font must not carry over to the
		// next row.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		boolean marked = (properties.isEditingAllowed() && properties.hasComparisonRule(row))
				|| (properties.isViewAllowed() && properties.hasExtractionRule(row));
		setFont(getFont().deriveFont(marked ? java.awt.Font.BOLD : java.awt.Font.PLAIN));
		return this;
	}
}
