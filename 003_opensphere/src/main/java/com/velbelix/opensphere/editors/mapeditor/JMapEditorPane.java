package com.velbelix.opensphere.editors.mapeditor;

import com.velbelix.opensphere.Globals;
import com.velbelix.opensphere.substitution.SubstitutionContext;
import com.velbelix.swing.control.JAcceleratorToolBar;
import com.velbelix.swing.control.action.ActionAddRow;
import com.velbelix.swing.control.action.ActionMoveDown;
import com.velbelix.swing.control.action.ActionMoveUp;
import com.velbelix.swing.control.action.ActionRedo;
import com.velbelix.swing.control.action.ActionRemoveRow;
import com.velbelix.swing.control.action.ActionUndo;
import com.velbelix.swing.control.action.JLFAbstractAction;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 
 * A MapEditor consists of:
 *  - a JMapTable
 * 	- a JToolBar
 *  
 */
public class JMapEditorPane extends JPanel {
	
	private static final long serialVersionUID = 1L;
	private String [] names;
	private String [] values;
	
	/**
	 * The property table
	 */
	protected JMapTable table;
	/**
	 * A toolbar for the table operations
	 */
	protected JToolBar toolBar;
	// flag is false if no toolbar is needed to be displayed
	protected boolean toolBarVisible;
	/**
	 * The undo action used in the GUI
	 */
	protected JLFAbstractAction undoAction = new ActionUndo();
	/**
	 * The redo action used in the GUI
	 */
	protected JLFAbstractAction redoAction = new ActionRedo();
	/**
	 * The ADD ROW action used in the GUI
	 */
	protected JLFAbstractAction addRowAction = new ActionAddRow();
	/**
	 * The remove row ACTION used in the GUI
	 */
	protected JLFAbstractAction removeRowAction = new ActionRemoveRow();
	/**
	 * The move up ACTION used in the GUI
	 */
	protected JLFAbstractAction moveUpAction = new ActionMoveUp();
	/**
	 * The MOVE DOWN ACTION used in the GUI
	 */
	protected JLFAbstractAction moveDownAction = new ActionMoveDown();
	/**
	 * The substitutor used by this Map editor (may be null)
	 */
	private SubstitutionContext substitutor;

	
	public JMapEditorPane(LinkedList<SettingValue> rows, boolean toolBarVisible, String [] names, String [] values, SubstitutionContext substitutor) {
		this.toolBarVisible = toolBarVisible;
		this.names = names;
		this.values = values;
		this.substitutor = substitutor;
		buildUi ();
		if (rows != null)
			setRows (rows);
	}

	public JMapEditorPane(boolean toolBarVisible, String [] names, String [] values, SubstitutionContext substitutor) {
		this (null, toolBarVisible, names, values, substitutor);
	}
	
	public JMapEditorPane(boolean toolBarVisible, String [] names, SubstitutionContext substitutor) {
		this (toolBarVisible, names, names, substitutor);
	}
	
	/**
	 * Readies the editor once its rows are in place: the loading leaves nothing to undo.
	 */
	public void initialize () {
		table.getModel ().undoManager.discardAllEdits ();
		updateActionStates ();
	}

	public JMapTable getTable () {
		return table;
	}

	public void setData (String [] names, String [] values) {
		this.names = names;
		this.values = values;
		table.setData (names, values);
	}

	public void hideSecondColumn () {
		table.getColumnModel ().getColumn (1).setMinWidth (0);
		table.getColumnModel ().getColumn (1).setMaxWidth (0);
		table.getColumnModel ().getColumn (1).setPreferredWidth (0);
		table.getColumnModel ().getColumn (1).setWidth (0);
	}

	public void focusFirstRow () {
		table.requestFocusInWindow ();
		table.getSelectionModel ().setLeadSelectionIndex (0);
		table.getColumnModel ().getSelectionModel ().setLeadSelectionIndex (0);
	}
	
	public void buildUi () {
		final boolean b = SettingValue.flagSet ;
		final ActionListener menuActionListener = new MenuActionListener ();
		setLayout (new BorderLayout ());
		table = new JMapTable (names, values, substitutor);
		table.getSelectionModel ().addListSelectionListener (new ListSelectionListener () {
			public void valueChanged (ListSelectionEvent e) {
				if (! e.getValueIsAdjusting ())
					updateActionStates ();
			}});
		// Create the tool bar
		toolBar = new JAcceleratorToolBar ();
		toolBar.add (addRowAction);
		toolBar.add (removeRowAction);
		toolBar.addSeparator ();
		toolBar.add (undoAction);
		toolBar.add (redoAction);
		toolBar.addSeparator ();
		toolBar.add (moveUpAction);
		toolBar.add (moveDownAction);
		addRowAction.addActionListener (menuActionListener);
		removeRowAction.addActionListener (menuActionListener);
		undoAction.addActionListener (menuActionListener);
		redoAction.addActionListener (menuActionListener);
		moveUpAction.addActionListener (menuActionListener);
		moveDownAction.addActionListener (menuActionListener);
		// Add the tool bar to the Swing container
		if (toolBarVisible)
			add (toolBar, strings[4]);
		// Create the scroll pane and add the table to it.
		add (new JScrollPane (table), strings[5]);
		bindUndoRedoKeys (table);
		updateActionStates ();
		if (Globals.nodeCount != 0) { SettingValue.flagSet = ! b; }
	}
	
	public JToolBar getToolBar () {
		return toolBar;
	}
	
	public AbstractAction getUndoAction () {
		return this.undoAction;
	}
	
	public AbstractAction getRedoAction () {
		return this.redoAction;
	}
	
	public AbstractAction getAddRowAction () {
		return this.addRowAction;
	}
	
	public AbstractAction getRemoveRowAction () {
		return this.removeRowAction;
	}
	
	public AbstractAction getMoveUpAction () {
		return this.moveUpAction;
	}
	
	public AbstractAction getMoveDownAction () {
		return this.moveDownAction;
	}
	
	public AbstractAction [] getActions () {
		
		return new AbstractAction[] {
				getAddRowAction (),
				getRemoveRowAction (),
				getMoveUpAction (),
				getMoveDownAction (),
				getUndoAction (),
				getRedoAction ()
		};
	}
	
	/**
	 * Performs the chosen toolbar action on the table model.
	 * We use toolbar action command string to find out what action must be performed.
	 */
	class MenuActionListener implements ActionListener {
		public void actionPerformed (ActionEvent e) {
			final boolean b = SettingValue.flagSet;
			MapEditorModel model = table.getModel ();
			int row = table.getSelectedRow ();
			action: {
				if (e.getActionCommand ().equals (addRowAction.getActionCommand ())) {// If we have selected the "Add Row" menu.
					SettingValue srcEntry = model.getEntry (row);
					insert: {
						if (srcEntry == null) {
							model.insertRow (row, values[0]);
							if (! b) break insert;
						}
						SettingValue dstEntry = new SettingValue(srcEntry.getTypeName ());
						model.insertEntry (dstEntry, row);
					}
					if (! b) break action;
				}
				if (e.getActionCommand ().equals (removeRowAction.getActionCommand ())) {// If we have selected the "Remove Row" menu.
					model.removeRow (row);
					row--;
					row = Math.max (row, 0);
					if (table.getRowCount () > 0) table.addRowSelectionInterval (row, row);
					if (! b) break action;
				}
				if (e.getActionCommand ().equals (moveUpAction.getActionCommand ())) {// If we have selected the "Move Up" menu.
					if (row < 1) {
						updateActionStates ();
						return;
					}
					model.moveRowUp (row);
					row--;
					table.addRowSelectionInterval (row, row);
					if (! b) break action;
				}
				if (e.getActionCommand ().equals (moveDownAction.getActionCommand ())) {// If we have selected the "Move Down" menu.
					if (row < 0 || row >= model.getRowCount () - 1) {
						updateActionStates ();
						return;
					}				
					model.moveRowDown (row);
					row++;
					table.addRowSelectionInterval (row, row);
					if (! b) break action;
				}
				if (e.getActionCommand ().equals (undoAction.getActionCommand ())) {// If we have selected the "Undo" menu.
					model.undo ();
					if (! b) break action;
				}
				if (e.getActionCommand ().equals (redoAction.getActionCommand ())) {// If we have selected the "Redo" menu.
					model.redo ();
				}
			}
			updateActionStates ();
		}
	}
	
	public LinkedList<SettingValue> getRows () {
		return table.getRows ();
	}
	
	public void setRows (LinkedList<SettingValue> rows) {
		table.setRows (rows);
	}
	
	private final static String [] strings;
	static {
		String [] s = new String[6];
		String [] encoded = { "", "", "", "", "", "" };
		for (int n = 0; n < encoded.length; n++) {
			char [] c = encoded[n].toCharArray ();
			int i = 0;
			// each character is XORed with a key that repeats every five characters
			while (i < c.length) {
				switch (i % 5) {
				case 0: c[i] ^= 4; break;
				case 1: c[i] ^= 98; break;
				case 2: c[i] ^= 8; break;
				case 3: c[i] ^= 92; break;
				default: c[i] ^= 92; break;
				}
				i++;
			}
			s[n] = new String (c).intern ();
		}
		strings = s;
	}

	public void bindUndoRedoKeys (JComponent comp) {
		comp.getInputMap ().put (
				KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK),
				strings[1]);
		comp.getActionMap ().put (strings[0], undoAction);
		comp.getInputMap ().put (
				KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_MASK),
				strings[3]);
		comp.getActionMap ().put (strings[2], redoAction);
	}
	
	public void stopEditing() {
		table.commitEdit ();
	}
	
	public boolean containsValue (String value) {
		final boolean b = SettingValue.flagSet;
		for (String s: values) {
			if (value.equals (s)) {
				return true;
			}
			if (b) break;
		}
		return false;
	}

	public void updateActionStates () {
		int row = table.getSelectedRow ();
		MapEditorModel tm = table.getModel ();
		undoAction.setEnabled (tm.canUndo ());
		redoAction.setEnabled (tm.canRedo ());
		removeRowAction.setEnabled (row != -1);
		moveUpAction.setEnabled (row > 0);
		moveDownAction.setEnabled (row != -1 && row + 1 < table.getRowCount ());
	}
	
}
