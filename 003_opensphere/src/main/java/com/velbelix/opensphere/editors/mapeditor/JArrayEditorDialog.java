/*
 * Lets a user edit an array-valued table cell in a separate dialog holding a numbered map editor
 * pane with its toolbar. The dialog is tied to the outer table's cell editor. OK commits any edit
 * still open inside the pane and then stops the outer cell edit. Cancel, and closing the window,
 * end the inner edit and cancel the outer one. setValue loads the content before the dialog is
 * shown.
 */
package com.velbelix.opensphere.editors.mapeditor;

import com.velbelix.swing.JOkCancelDialog;
import com.velbelix.swing.Util;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.TableCellEditor;

/**
 * Entries with arrays (of simple types such as int) are edited in a Dialog
 */
public class JArrayEditorDialog extends JOkCancelDialog {
	private static final long serialVersionUID = 1L;
	protected JMapEditorPane mapPane;
	protected JTable table;
	protected TableCellEditor cellEditor;
	private static final String [] strings;
	static {
		String [] s = new String[3];
		String [] encoded = { "", "", "" };
		for (int n = 0; n < encoded.length; n++) {
			char [] c = encoded[n].toCharArray ();
			int i = 0;
			// each character is XORed with a key that repeats every five characters
			while (i < c.length) {
				switch (i % 5) {
				case 0: c[i] ^= 92; break;
				case 1: c[i] ^= 80; break;
				case 2: c[i] ^= 28; break;
				case 3: c[i] ^= 5; break;
				default: c[i] ^= 58; break;
				}
				i++;
			}
			s[n] = new String (c).intern ();
		}
		strings = s;
	}
	
	public JArrayEditorDialog (JTable table, TableCellEditor cellEditor) {
		super (Util.getDialog (table), strings[1], false);
		this.table = table;
		this.cellEditor = cellEditor;
		mapPane = new JMapEditorPane(true, new String [0], null);
		mapPane.getTable ().getModel ().setNumbered (true);
		getCustomPanel ().add (mapPane, strings[0]);
		// Closing the window does nothing by itself; the listener below routes it through the
		// cancel path, so the outer cell editor is not left editing.
		setDefaultCloseOperation (WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener (new WindowAdapter () {
			@Override
			public void windowClosing(WindowEvent e) {
				butCancelActionPerformed (null);
			}
		});
		pack ();
	}

	public void setValue (String s) {
		// The one string serves as both the name list and the allowed values.
		String [] values = new String[] {s};
		mapPane.setData (values, values);
	}

	@Override
	protected void butOkActionPerformed(ActionEvent evt) {
		// The pane's pending edit is committed first, so it is not left open when the outer editor
		// stops.
		mapPane.stopEditing ();
		cellEditor.stopCellEditing ();
		super.butOkActionPerformed (evt);
	}

	@Override
	protected void butCancelActionPerformed(ActionEvent evt) {
		mapPane.stopEditing ();
		cellEditor.cancelCellEditing ();
		super.butCancelActionPerformed (evt);
	}

	public static void main (String [] args) {
		JTable table = new JTable ();
		ArrayCellEditor cellEditor = new ArrayCellEditor (table, new EntryCellRenderer ());
		JArrayEditorDialog dlg = new JArrayEditorDialog (table, cellEditor);
		dlg.setValue (strings[2]);
		dlg.mapPane.focusFirstRow ();
		dlg.setLocationRelativeTo (table);
		dlg.setVisible (true);
	}
	
}
