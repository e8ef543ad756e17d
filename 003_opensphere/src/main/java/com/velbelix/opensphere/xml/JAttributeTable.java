/*
 * Shows one selected element as a two-column table: two header rows for its name and XPath
 * location, then one row per attribute with its name and value. setSelectedNode caches the element
 * and its attribute list, and the inner model reads them; a row index maps to an attribute by
 * subtracting HEADER_ROWS. A click in the first column of an attribute row adds or removes that
 * attribute's rule in whichever of the panel's comparison or extraction modes is shown. Rules are
 * matched by the panel's node key for the attribute.
 */
package com.velbelix.opensphere.xml;

import com.japisoft.fastparser.swing.SwingNode;
import com.japisoft.xmlpad.elementview.ElementView;
import com.velbelix.opensphere.xml.comparison.ComparisonRuleList;
import com.velbelix.opensphere.xml.extraction.RuleTableModel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The element view of the XML panel: the selected element (name and location in the two header rows)
 * and its attributes. In comparison or extraction mode the first column marks the attributes that have
 * a rule; a click there adds or removes the rule.
 */
public class JAttributeTable extends JTable implements ElementView
{
	private static final long serialVersionUID = 1L;

	/**
	 * Rows 0 and 1 hold the element's name and location, so attribute rows start at 2.
	 */
	private static final int HEADER_ROWS = 2;

	private final JXMLPanel panel;
	private final JScrollPane view;
	private SwingNode element;
	private List<SwingNode> attributes;

	public JAttributeTable(JXMLPanel panel)
	{
		this.panel = panel;
		setModel( new AttributeModel());
		setTableHeader( null);
		setDefaultRenderer( Object.class, new AttributeCellRenderer( this));
		view = new JScrollPane( this);
		addMouseListener( new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				int row = rowAtPoint( e.getPoint());
				// Clicks on header rows or in the value column are ignored.
				if( row >= HEADER_ROWS && columnAtPoint( e.getPoint()) == 0)
					toggleRule( row);
			}
		});
	}

	public JComponent getView()
	{
		return view;
	}

	public void setSelectedNode(SwingNode node)
	{
		element = node;
		// A null node empties the table because the row count then drops to zero.
		attributes = node == null ? null : node.getViewAttributeNodes();
		((AbstractTableModel) getModel()).fireTableDataChanged();
	}

	public boolean isComparisonMode()
	{
		return panel.isComparisonShown();
	}

	public boolean isExtractionMode()
	{
		return panel.isExtractionShown();
	}

	public boolean isComparisonRowSelected(int row)
	{
		ComparisonRuleList rules = panel.getComparisonRules();
		SwingNode attribute = attributeAt( row);
		// False when there is no rule list or the row is a header or out of range, so header rows
		// never count as ruled.
		return rules != null && attribute != null && rules.containsRule( panel.nodeKey( attribute), false);
	}

	public boolean isExtractionRowSelected(int row)
	{
		RuleTableModel rules = panel.getValueDefs();
		SwingNode attribute = attributeAt( row);
		return rules != null && attribute != null && rules.containsRule( panel.nodeKey( attribute), false);
	}

	private SwingNode attributeAt(int row)
	{
		// Example: row 2 maps to attribute 0, while rows 0, 1 and any row past the list give null.
		int index = row - HEADER_ROWS;
		return attributes != null && index >= 0 && index < attributes.size() ? attributes.get( index) : null;
	}

	private void toggleRule(int row)
	{
		SwingNode attribute = attributeAt( row);
		if( attribute == null)
			return;
		String key = panel.nodeKey( attribute);
		// Comparison mode is checked first, so it wins when both are shown; with neither shown the
		// click only repaints.
		if( isComparisonMode())
		{
			// A rule is removed through the rule list but added through the comparison panel.
			if( isComparisonRowSelected( row))
				panel.getComparisonRules().removeRuleByName( key, false);
			else
				panel.getComparisonPanel().addRuleByName( key);
		}
		else if( isExtractionMode())
		{
			// An extraction rule is added with the attribute's display name and its key.
			if( isExtractionRowSelected( row))
				panel.getValueDefs().removeRuleByName( key, false);
			else
				panel.getValueDefPanel().addRule( attribute.toString(), key);
		}
		// Repaints so the first column shows the changed rule.
		repaint();
	}

	/** Rows: element name, element location, then one per attribute (name, value). */
	private class AttributeModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		public int getRowCount()
		{
			// With no element there are zero rows, so getValueAt never reads a null element.
			return element == null ? 0 : HEADER_ROWS + (attributes == null ? 0 : attributes.size());
		}

		public int getColumnCount()
		{
			return 2;
		}

		public Object getValueAt(int row, int column)
		{
			if( row == 0)
				return column == 0 ? "Element" : element.getNodeContent();
			if( row == 1)
				return column == 0 ? "Location" : element.getXPathLocation();
			SwingNode attribute = attributeAt( row);
			// Only attribute rows reach this line, and the row count keeps them within the list.
			return column == 0 ? attribute.toString() : attribute.getValue();
		}
	}
}
