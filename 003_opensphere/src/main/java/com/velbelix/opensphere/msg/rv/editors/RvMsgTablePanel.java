/*
 * Base for editor panels built around a single-selection JTable in a scroll pane. It supplies
 * neutral defaults for the AbstractMsgEditorPanel methods and copies column widths to and from an
 * array kept by subclasses.
 */
package com.velbelix.opensphere.msg.rv.editors;

import com.velbelix.opensphere.msg.ui.AbstractMsgEditorPanel;

import com.velbelix.opensphere.msg.ui.JMsgListEditor;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

public abstract class RvMsgTablePanel extends AbstractMsgEditorPanel {
	
	private static final long serialVersionUID = 1;

	/**
	 * Empty by default. A subclass must size it to at least the table's column count before
	 * saveColumnWidths or restoreColumnWidths run.
	 */
	protected int[] columnWidths = new int[] {};
	protected JTable table;
	protected JScrollPane scrollPane;

	/**
	 * Shared by all panels: when true, only the first column's width is saved and restored.
	 */
	public static boolean bypass = false;

	/**
	 * With hasTable false, table and scrollPane stay null, so the width methods, selectRow and
	 * getScrollPane need a panel built with a table.
	 */
	public RvMsgTablePanel(boolean hasTable) {
		super();
		if (hasTable) {
			table = new JTable();
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.setBackground((new JPanel()).getBackground());
			table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
			scrollPane = new JScrollPane(table);
			scrollPane.getViewport().setBackground(new JPanel().getBackground());
		}
	}

	protected void saveColumnWidths() {
		TableColumnModel model = table.getColumnModel();
		for (int i = 0; model != null && i < model.getColumnCount(); i++) {
			columnWidths[i] = model.getColumn(i).getWidth();
			if (bypass) {
				break;
			}
		}
	}

	/**
	 * Sets preferred widths rather than actual ones, leaving the table's resize mode to settle the
	 * final layout.
	 */
	public void restoreColumnWidths() {
		TableColumnModel model = table.getColumnModel();
		for (int i = 0; model != null && i < model.getColumnCount(); i++) {
			model.getColumn(i).setPreferredWidth(columnWidths[i]);
			if (bypass) {
				break;
			}
		}
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	public abstract boolean isEditable3();

	/** the title of the panel. */
	protected String title;

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public JComponent[] getToolComponents() {
		return null;
	}

	/** the text components searched and offered substitution markers. */
	public JTextComponent[] getTextComponents() {
		return new JTextComponent[0];
	}

	/** takes the edits over into the message; false if they are not valid. */
	public boolean applyChanges() {
		return true;
	}

	/** shows the rule check boxes as the list editor's panes need them. */
	public void configureCheckBoxes(JMsgListEditor listEditor) {
	}

	public String getHelpText() {
		return null;
	}

	/** whether a table cell is being edited. */
	public boolean isEditing() {
		// Null-safe, so panels built without a table report false.
		return table != null && table.isEditing();
	}

	@Override
	public String[] getDefinedVariableNames() {
		return null;
	}

	@Override
	public String[] getBindVariableNames() {
		return null;
	}

	/**
	 * Selects exactly one row; the index must lie within the table's row count.
	 */
	public void selectRow(int index) {
		table.setRowSelectionInterval(index, index);
	}

}
