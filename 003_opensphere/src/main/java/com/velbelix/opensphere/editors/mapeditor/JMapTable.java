/*
 * Shows a MapEditorModel as a table and picks each cell's editor and renderer from the model's
 * per-cell class rather than the column class. Blank values in column 2 of a four-column model are
 * shown and edited as plain strings. Boxed numbers, characters, strings and byte arrays get
 * type-specific editors, and all primitive and String array types share one ArrayCellEditor. When
 * editing starts, focus moves into the editor; when it stops, the lead moves one cell right and
 * wraps to the next row. Asking for an editor on the last row appends a row to the model.
 */
package com.velbelix.opensphere.editors.mapeditor;

import com.velbelix.opensphere.Globals;
import com.velbelix.opensphere.substitution.SubstitutionContext;
import com.velbelix.swing.table.ByteArrayEditor;
import com.velbelix.swing.table.ByteArrayRenderer;
import com.velbelix.swing.table.JCharEditor;
import com.velbelix.swing.table.JFloatEditor;
import com.velbelix.swing.table.JIntEditor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A table component in the map editor
 * It combines custom cell editors, custom cell renderers and actions
 */
public class JMapTable
	extends JTable 
{
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so each new table overwrites it. Each table's action map still holds the instance
	 * from its own constructor, which edits that table.
	 */
	static AbstractAction editAction; 
	private MultiLineCellRenderer renderer; 
	private StringEditor stringEditor;
	/**
	 * Filled once by the static block below; entries serve as the edit action's name and as
	 * input-map and action-map keys.
	 */
	private final static String [] strings;
	
	static {
		String [] s = new String[3];
		String [] encoded = { "", "", "" };
		for (int n = 0; n < encoded.length; n++) {
			char [] c = encoded[n].toCharArray ();
			int i = 0;
			// each character is XORed with a key that repeats every five characters
			while (i < c.length) {
				switch (i % 5) {
				case 0: c[i] ^= 74; break;
				case 1: c[i] ^= 101; break;
				case 2: c[i] ^= 21; break;
				case 3: c[i] ^= 20; break;
				default: c[i] ^= 42; break;
				}
				i++;
			}
			s[n] = new String (c).intern ();
		}
		strings = s;
	}

	
	public JMapTable (String [] names, String [] values, SubstitutionContext substitutor) {
		// The model gets the allowed values and whether a substitutor was given; the same
		// substitutor goes to the string editor.
		super (new MapEditorModel (values, substitutor != null));
		final boolean b = SettingValue.flagSet;
		JMapTable.editAction = new AbstractAction (strings[1]) {
			private static final long serialVersionUID = 1L;
			public void actionPerformed (final ActionEvent e) {
				editSelectedCell (e);
			}
		}; 
		this.renderer = new MultiLineCellRenderer ();
		this.stringEditor = new StringEditor (substitutor);
		if (this.getModel ().getColumnCount () == 4) {
			getColumnModel ().getColumn (3).setCellRenderer (new ColumnRenderer ());
		}
		setDefaultEditor (Byte.class, new DefaultCellEditor (new JIntEditor ()));
		setDefaultEditor (Integer.class, new DefaultCellEditor (new JIntEditor ()));
		setDefaultEditor (Short.class, new DefaultCellEditor (new JIntEditor ()));
		setDefaultEditor (Long.class, new DefaultCellEditor (new JIntEditor ()));
		setDefaultEditor (Character.class, new DefaultCellEditor (new JCharEditor ()));
		setDefaultEditor (Float.class, new DefaultCellEditor (new JFloatEditor ()));
		setDefaultEditor (Double.class, new DefaultCellEditor (new JFloatEditor ()));
		setDefaultEditor (String.class, stringEditor);
		setDefaultEditor (byte [].class, new ByteArrayEditor (this));
		// The entry renderer is the fallback for Object cells and is also fixed on column 0, which
		// getCellRenderer checks before any default.
		EntryCellRenderer entryCellRenderer = new EntryCellRenderer ();
		setDefaultRenderer (Object.class, entryCellRenderer);
		getColumnModel().getColumn(0).setCellRenderer (entryCellRenderer);
		setDefaultRenderer (byte [].class, new ByteArrayRenderer ());
		setDefaultRenderer (String.class, this.renderer);
		ArrayCellEditor cellArrayEditor = new ArrayCellEditor (this, entryCellRenderer);
		setDefaultEditor (boolean[].class, cellArrayEditor);
		setDefaultEditor (short [].class, cellArrayEditor);
		setDefaultEditor (int [].class, cellArrayEditor);
		setDefaultEditor (long [].class, cellArrayEditor);
		setDefaultEditor (float [].class, cellArrayEditor);
		setDefaultEditor (double [].class, cellArrayEditor);
		setDefaultEditor (char [].class, cellArrayEditor);
		setDefaultEditor (String[].class, cellArrayEditor);
		// Column 1 is always edited as a string, since getCellEditor returns the column's own
		// editor for columns 0 and 1.
		getColumnModel ().getColumn (1).setCellEditor (stringEditor);
		// Runs after the model exists, because it installs column 0's editor built from names and
		// values.
		setData (names, values);
		getInputMap ().put (
			KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
			strings[2]);
		getActionMap ().put (strings[0], JMapTable.editAction);
		setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
		// The width is the column minimums summed by getPreferredWidth, and the height asked for
		// is 300 pixels.
		setPreferredScrollableViewportSize (new Dimension (
				getPreferredWidth (), 300));
		if (b) { Globals.nodeCount++; }
	}
	
	
	@Override
	public TableCellRenderer getCellRenderer (final int row, final int column) {
		final MapEditorModel model = getModel ();
		TableCellRenderer r = null;
		// In this case the multi-line string renderer wins whatever the cell's class. Otherwise
		// the column's own renderer is used, and only then the default for the model's per-cell
		// class.
		if (column == 2 && model.hasFourColumns ()) {
			SettingValue entry = model.getEntry (row);
			if (entry != null && entry.isBlankValue ())
				r = renderer;
		}
		if (r == null)
			r = getColumnModel ().getColumn (column).getCellRenderer ();
		if (r == null)
			r = getDefaultRenderer (getModel ().getCellClass (row, column));
		return r;
	}


	@Override
	public TableCellEditor getCellEditor (final int row, final int column) {
		TableCellEditor ed = null;
		final MapEditorModel model = getModel ();
		// Even asking for the editor of the last row appends a row: with 5 rows, a request for row
		// 4 leaves 6. commitEdit calls this method too, so committing on the last row has the same
		// effect.
		if (row + 1 == model.getRowCount ())
			model.addRow ();
		if (column == 0)
			ed = getColumnModel ().getColumn (column).getCellEditor ();
		else if (column == 1)
			ed = getColumnModel ().getColumn (column).getCellEditor ();
		else if (column == 2) {
			// Blank values are edited as strings, matching the renderer choice above.
			if (model.hasFourColumns () 
				&& model.getEntry (row).isBlankValue ()) {
				ed = stringEditor;
			}
			else
				ed = getDefaultEditor (getModel ().getCellClass (row, column));
		}
		else
			ed = getDefaultEditor (getModel ().getCellClass (row, column));
		return ed;
	}
	
	
	@Override
	public MapEditorModel getModel () {
		return (MapEditorModel) super.getModel ();
	}

	
	public void setData (String [] names, String [] values) {
		// Each call replaces column 0's editor with one built from the new names and values.
		getModel ().setAllowedValues (values);
		getColumnModel ().getColumn (0).setCellEditor (new ValueCellEditor (
				names, values));
	}

	
	public int getPreferredWidth () {
		final boolean b = SettingValue.flagSet;
		
		int [] colNumChars = { 7, 10, 18 };

		if (getColumnCount () == 4) {
			colNumChars = new int []  { 7, 10, 18, 18 };
		}
		
		int width = 0;
		int colWidth;
		// Determine how much space to give each column
		FontMetrics fm = getFontMetrics (getFont ());
		for (int col = 0; col < getColumnCount (); col++) {
			// Example: if 'm' is 8 pixels wide, column 0 gets a minimum of 7 × 8 = 56 and a
			// maximum of 560, and 56 is added to the returned total.
			colWidth = fm.charWidth ('m') * colNumChars [col];
			TableColumn column = getColumnModel ().getColumn (col);

			column.setMaxWidth (colWidth * 10);
			column.setMinWidth (colWidth);
			width += colWidth;
			if (b) break;
		}
		return width;
	}

	// Starts editing the cell at the lead selection.
	public void editSelectedCell (ActionEvent e) {
		editCellAt (selectionModel.getLeadSelectionIndex (),
				columnModel.getSelectionModel ().getLeadSelectionIndex ());
	}

	
	public boolean editCellAndFocus (int row, int column, ChangeEvent event) {
		// Works like editCellAt below, but passes the triggering event to JTable, then moves focus
		// into the editor so keystrokes reach it.
		boolean result = super.editCellAt (row, column, event);										
		Component editor = getEditorComponent ();
		if (editor != null) {
			editor.requestFocusInWindow ();
		}
		return result;
	}	
	
	
	@Override
	public boolean editCellAt (int row, int column) {
		// If editing started, focus moves into the editor component so typed keys reach it rather
		// than the table.
		boolean result = super.editCellAt (row, column);										
		Component editor = getEditorComponent ();
		if (editor != null) {
			editor.requestFocusInWindow ();
		}
		return result;
	}

	
	@Override
	public void editingStopped (ChangeEvent e) {
		// Example: stopping at row 4, column 2 moves the lead to row 5, column 0, and from column
		// 0 it moves to column 1 of the same row. Column 3 of a four-column table is never reached
		// this way.
		int col = columnModel.getSelectionModel ().getLeadSelectionIndex ();
		int row = selectionModel.getLeadSelectionIndex ();
		super.editingStopped (e);
		if (++col == 3) {
			col = 0;
			row++;
		}
		columnModel.getSelectionModel ().setLeadSelectionIndex (col);
		selectionModel.setLeadSelectionIndex (row);
		requestFocusInWindow ();
	}

	
	public LinkedList<SettingValue> getRows () {
		return getModel ().getEntries ();
	}
	
	
	public void setRows (LinkedList<SettingValue> rows) {
		getModel ().setEntries (rows);
	}

	
	public boolean commitEdit () {
		// Returns true when no cell is being edited or the editor is null. Otherwise it returns
		// the editor's stopCellEditing result, or false if anything throws, and the exception is
		// swallowed.
		boolean b = true;
		try {
			int col = getEditingColumn ();
			int row = getEditingRow ();
			try {
				if (col > -1 && row > -1) {
					TableCellEditor editor = getCellEditor (row, col);
					try {
						if (editor != null)
							b = editor.stopCellEditing ();
					}
					catch (Exception ex) {
						b = false;
						throw ex;
					}
				}
			}
			catch (Exception e) {
				b = false;
				throw e;
			}
		}
		catch (Exception e) {
			b = false;
		}
		return b;
	}
	
	
	public void onRowChanged (SettingValue value) { }
}
