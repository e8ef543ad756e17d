package com.velbelix.opensphere.xml;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class IconCellRenderer extends DefaultTableCellRenderer
{
	Map iconCache = new Hashtable();

	/**
	 * Returns the default table cell renderer.
	 * 
	 * @param table the <code>JTable</code>
	 * @param value value to assign to the cell
	 * @param isSelected true if cell is selected
	 * @param hasFocus true if cell has focus
	 * @param row the row of the cell to render
	 * @param column the column of the cell to render
	 * @return the default table cell renderer
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent
	 */
	@Override
	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		NodeDefinition rnd = (NodeDefinition) value;
		setOpaque(true);
		setIcon(null);
		if (column == 0)
		{
			setText(rnd.getName());
			setHorizontalAlignment(SwingConstants.LEFT);
		}
		else
		if (column == 1)
		{
			setText(rnd.getType());
			setHorizontalAlignment(SwingConstants.LEFT);
		}
		else
		if (column == 2)
		{
			setText(rnd.getDescription());
			setHorizontalAlignment(SwingConstants.LEFT);
		}
		else
		{
			setText("");
			if (rnd.getIconFileName() != null)
			{
				ImageIcon icon = (ImageIcon) iconCache.get(rnd.getIconFileName());
				if (icon == null)
				{
					icon = new ImageIcon(
							JXMLNodeDefinitionDialog.iconDirectory + "/" + rnd.getIconFileName());
					iconCache.put(rnd.getIconFileName(), icon);
				}
				setIcon(icon);
			}
			setHorizontalAlignment(SwingConstants.CENTER);
		}
		if (isSelected)
		{
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		}
		else
		{
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}
		return this;
	}
}
