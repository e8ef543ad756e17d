package com.velbelix.swing.table;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the value of a cell that is edited with a combo box. A DefaultTableCellRenderer, as the tables that use it
 * set its background per cell.
 */
public class ComboTableCellRenderer extends DefaultTableCellRenderer {
	/**
	 * Adds nothing; all rendering is inherited from DefaultTableCellRenderer.
	 */
	private static final long serialVersionUID = 1L;
}
