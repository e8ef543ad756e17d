/*
 * Shows a document's extraction rules in a single-selection table, with one ExtractionNode filling
 * every cell of its row. Toolbar actions move the selected rule up or down or remove it. Both
 * display and text editing take their text from columnText, so what is shown and what is edited
 * match. The function and type columns edit through combo boxes. Each change to the rows first
 * ends any running cell edit and then reselects a row. The three actions follow the selected row
 * through the selection listener.
 */
package com.velbelix.opensphere.xml.extraction.ui;

import com.velbelix.opensphere.xml.extraction.ExtractionNode;
import com.velbelix.opensphere.xml.extraction.RuleTableModel;
import com.velbelix.swing.control.action.ActionMoveDown;
import com.velbelix.swing.control.action.ActionMoveUp;
import com.velbelix.swing.control.action.ActionRemoveRow;
import com.velbelix.swing.control.action.JLFAbstractAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The extraction rules of a document: a table of {@link ExtractionNode}s (node, function, type, variable)
 * with buttons to move and remove rules.
 */
public class JValueDefPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	/** Guard flag, never set. */
	public static boolean fallThrough;

	private final RuleTableModel model;
	private final ExtractionCellTable table = new ExtractionCellTable();
	private final JLFAbstractAction moveUpAction = new ActionMoveUp();
	private final JLFAbstractAction moveDownAction = new ActionMoveDown();
	private final JLFAbstractAction removeRowAction = new ActionRemoveRow();

	public JValueDefPanel(RuleTableModel model)
	{
		this.model = model;
		setPreferredSize( new Dimension( 100, 100));
		table.setModel( model);
		// Single selection makes getSelectedRow the one rule that the move and remove actions act
		// on.
		table.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
		table.setDefaultRenderer( Object.class, new RuleRenderer());
		// Each TextEditor is given the column whose columnText the edit should start from.
		table.getColumnModel().getColumn( 0).setCellEditor( new TextEditor( 0));
		table.getColumnModel().getColumn( 1).setCellEditor(
				new DefaultCellEditor( new JComboBox( ExtractionNode.createDefaultFunctions())));
		table.getColumnModel().getColumn( RuleTableModel.OPTION_COLUMN).setCellEditor(
				new DefaultCellEditor( new JComboBox( ExtractionNode.VALID_TYPES.toArray())));
		table.getColumnModel().getColumn( RuleTableModel.VALUE_COLUMN).setCellEditor( new TextEditor( 3));

		// Every selection change re-evaluates which toolbar actions apply.
		table.getSelectionModel().addListSelectionListener( new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				updateButtonStates();
			}
		});
		moveUpAction.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				moveSelected( -1);
			}
		});
		moveDownAction.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				moveSelected( 1);
			}
		});
		removeRowAction.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				removeSelected();
			}
		});

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable( false);
		toolBar.setLayout( new FlowLayout( FlowLayout.RIGHT, 0, 0));
		toolBar.add( moveUpAction);
		toolBar.add( moveDownAction);
		toolBar.addSeparator();
		toolBar.add( removeRowAction);

		setLayout( new BorderLayout());
		add( toolBar, BorderLayout.NORTH);
		add( new JScrollPane( table), BorderLayout.CENTER);
		// This runs once here because no selection event has fired yet. With no row selected, all
		// three actions start disabled.
		updateButtonStates();
	}

	public RuleTableModel getRuleTableModel()
	{
		return model;
	}

	/**
	 * Adds a rule that puts the text of the node with the given key into a variable named after the node.
	 */
	public void addRule(String name, String key)
	{
		// A running edit is ended first so that its text reaches its rule before the model's rows
		// change.
		stopEditing();
		int row = model.addRule( new ExtractionNode( key, name, true));
		selectRow( row);
	}

	public void selectRuleByName(String key, boolean resolved)
	{
		// A key that is not found gives a negative index and leaves the selection as it is.
		int row = model.indexOfRule( key, resolved);
		if( row >= 0)
		{
			selectRow( row);
		}
	}

	public void addSelectionListener(ListSelectionListener listener)
	{
		table.getSelectionModel().addListSelectionListener( listener);
	}

	public ExtractionNode getSelectedRule()
	{
		int row = table.getSelectedRow();
		// Returns null when no row is selected.
		return row >= 0 ? model.getRule( row) : null;
	}

	public void refresh()
	{
		stopEditing();
		model.fireTableDataChanged();
		updateButtonStates();
	}

	private void stopEditing()
	{
		if( table.isEditing())
		{
			table.getCellEditor().stopCellEditing();
		}
	}

	private void selectRow(int row)
	{
		table.setRowSelectionInterval( row, row);
		table.scrollRectToVisible( table.getCellRect( row, 0, true));
	}

	private void moveSelected(int delta)
	{
		stopEditing();
		int row = table.getSelectedRow();
		int target = row + delta;
		// For example, with three rules, row 0 and delta -1 give target -1 and nothing happens.
		// Row 1 and delta 1 move the rule to row 2 and select it there, which fires the selection
		// listener.
		if( row >= 0 && target >= 0 && target < model.getRowCount())
		{
			model.moveRule( row, target);
			selectRow( target);
		}
	}

	private void removeSelected()
	{
		stopEditing();
		int row = table.getSelectedRow();
		if( row >= 0)
		{
			model.removeRuleAt( row);
			if( model.getRowCount() > 0)
			{
				// Selects the rule above the removed one, or row 0 when the first rule was
				// removed. Removing row 3 selects row 2; removing row 0 selects the rule that
				// moved up into row 0.
				selectRow( Math.max( 0, row - 1));
			}
		}
		// Also runs when the table has become empty and no row was selected again.
		updateButtonStates();
	}

	private void updateButtonStates()
	{
		int row = table.getSelectedRow();
		// With three rows, row 0 disables only move up, row 2 disables only move down, and no
		// selection (-1) disables all three actions.
		moveUpAction.setEnabled( row > 0);
		moveDownAction.setEnabled( row >= 0 && row < model.getRowCount() - 1);
		removeRowAction.setEnabled( row >= 0);
	}

	/** Text of one column of a rule. */
	static String columnText(ExtractionNode rule, int column)
	{
		Object text;
		switch( column)
		{
		case 0:
			text = rule.getValue();
			break;
		case 1:
			text = rule.getFunction();
			break;
		case RuleTableModel.OPTION_COLUMN:
			text = rule.getType();
			break;
		default:
			// The last column prefers the rule's data store function and falls back to its
			// expression.
			text = rule.getDataStoreFunction() != null ? rule.getDataStoreFunction() : rule.getExpression();
			break;
		}
		// A null field is shown as an empty string rather than "null".
		return text == null ? "" : text.toString();
	}

	/** Shows each column of a rule (every cell of a row holds the rule). */
	private static class RuleRenderer extends DefaultTableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column)
		{
			// Every cell holds the whole rule, so the column alone decides which text is shown.
			ExtractionNode rule = (ExtractionNode) value;
			super.getTableCellRendererComponent( table, columnText( rule, column), isSelected, hasFocus, row, column);
			// This is set for every cell because one renderer instance paints them all. A disabled
			// rule is drawn in the disabled style.
			setEnabled( rule.isEnabled());
			return this;
		}
	}

	/** Edits the text of one column of a rule. */
	private static class TextEditor extends DefaultCellEditor
	{
		private static final long serialVersionUID = 1L;
		private final int column;

		TextEditor(int column)
		{
			super( new JTextField());
			// The column is fixed at construction, so the text the edit starts with does not
			// depend on the col argument.
			this.column = column;
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col)
		{
			// Starts the edit from the column's text instead of the rule's own string form.
			return super.getTableCellEditorComponent( table, columnText( (ExtractionNode) value, column), isSelected,
					row, col);
		}
	}
}
