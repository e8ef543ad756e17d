/*
 * Dialog for editing an ordered list of column names in a one-column table, with toolbar actions
 * to move, add and remove rows. Construction installs a model built from the given names, lays out
 * toolbar and table, wires listeners and sets the action states. Each row operation first commits
 * any cell edit in progress, and updateButtons keeps the actions in step with the selection. OK
 * closes the dialog only when every name passes validation, after which callers read the names
 * with getColumnNames.
 */
package com.velbelix.opensphere.database;

import com.velbelix.swing.JOkCancelDialog;
import com.velbelix.swing.control.action.ActionAddRow;
import com.velbelix.swing.control.action.ActionMoveDown;
import com.velbelix.swing.control.action.ActionMoveUp;
import com.velbelix.swing.control.action.ActionRemoveRow;
import com.velbelix.swing.control.action.JLFAbstractAction;
import com.velbelix.util.XString;
import com.velbelix.opensphere.xml.XmlConverter;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class JColumnDefinitionDialog extends JOkCancelDialog
{
    private static final long serialVersionUID = 1L;

    /**
     * Holds one column name per row in its only column; setColumns replaces its model.
     */
    private JTable table = new JTable();
    
    /**
     * Toolbar actions whose enabled states come from updateButtons and whose clicks reach the row
     * methods through the listener classes.
     */
    protected JLFAbstractAction moveUpAction = new ActionMoveUp();
    protected JLFAbstractAction moveDownAction = new ActionMoveDown();
    protected JLFAbstractAction addRowAction = new ActionAddRow();
    protected JLFAbstractAction removeRowAction = new ActionRemoveRow();

    /**
     * Dialog strings built once at class load; the code uses them by fixed index as titles, the
     * column header, layout constraints and error texts.
     */
    private static final String[] messages=new String[]{
    	decrypt(""),
    	decrypt(""),
		decrypt(""),
		decrypt(""),
		decrypt(""),
		decrypt(""),
		decrypt(""),
		decrypt(""),
		decrypt(""),
		decrypt(""),
		decrypt(""),
		decrypt(""),
		decrypt("")
	};
    public JColumnDefinitionDialog(String[] columns)
    {
        super(messages[8]);
        init(columns);
    }

    public JColumnDefinitionDialog(JDialog owner, String[] columns)
    {
        super(owner, messages[12]);
        init(columns);
    }

    /**
     * Listeners are attached after the first model is installed, then updateButtons runs directly
     * so the actions match the initial selection.
     */
    private void init(String[] columns)
    {
        setColumns(columns);

        JToolBar tb = new JToolBar();
        tb.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        tb.setFloatable(false);
        tb.add(moveUpAction);
        tb.add(moveDownAction);
        tb.add(addRowAction);
        tb.add(removeRowAction);

        // Single selection, because every row method works on the one index from getSelectedRow.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setBackground(Color.white);

        JScrollPane sp = new JScrollPane(table);
        sp.getViewport().setBackground(Color.white);

        getCustomPanel().add(tb, messages[10]);
        getCustomPanel().add(sp, messages[11]);
        getCustomPanel().setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        addListeners();
        updateButtons();

        setSize(400, 300);
    }

    /**
     * Each listener holds this dialog: selection changes refresh the buttons, and the four actions
     * call moveRow2 with -1 or 1, addRow and removeRow2.
     */
    private void addListeners()
    {
        table.getSelectionModel().addListSelectionListener(new JColumnDefinitionDialog$1(this));

        moveUpAction.addActionListener(new JColumnDefinitionDialog$2(this));
        moveDownAction.addActionListener(new JColumnDefinitionDialog$3(this));
        addRowAction.addActionListener(new JColumnDefinitionDialog$4(this));
        removeRowAction.addActionListener(new JColumnDefinitionDialog$5(this));
    }

    /**
     * Builds a fresh model with one row per name, in array order; a null array gives an empty
     * table. The first row is selected when any exist, so for {"a","b"} remove and move-down are
     * enabled but move-up is not.
     */
    public void setColumns(String[] columns)
    {
        DefaultTableModel model = new DefaultTableModel(new String[]{messages[9]}, 0);
        for (int i = 0; columns != null && i < columns.length; i++)
        {
            model.insertRow(i, new Object[]{columns[i]});
        }
        table.setModel(model);
        if (table.getRowCount() > 0)
        {
            table.setRowSelectionInterval(0, 0);
        }
        updateButtons();
    }

    final void addRow()
    {
        // Commits the pending edit so its text lands in the right row before insertion shifts the
        // indices.
        if (table.isEditing())
        {
            table.getCellEditor().stopCellEditing();
        }
        int selRow = table.getSelectedRow();
        if (selRow < 0) // No row selected, so insert at end
        {
            selRow = table.getRowCount() - 1;
        }
        // With 3 rows and none selected, selRow becomes 2 and the new row goes in at index 3; an
        // empty table gets it at 0.
        int row = selRow + 1;
        ((DefaultTableModel) table.getModel()).insertRow(row, new Object[]{""});
        table.setRowSelectionInterval(row, row);
        table.scrollRectToVisible(table.getCellRect(row, 1, true));
        // Opens the editor on the blank row so the user can type the name at once.
        table.editCellAt(row, 0);
        table.requestFocus();
    }

    /**
     * Expects a selected row and a target index inside the table; updateButtons enables the move
     * actions only when that holds. For example, selRow 2 with direction -1 moves the row to index
     * 1 and the selection follows it.
     */
    public void moveRow2(int direction)
    {
        if (table.isEditing())
        {
            table.getCellEditor().stopCellEditing();
        }
        int selRow = table.getSelectedRow();
        ((DefaultTableModel) table.getModel()).moveRow(selRow, selRow, selRow + direction);
        table.setRowSelectionInterval(selRow + direction, selRow + direction);
        table.scrollRectToVisible(table.getCellRect(selRow + direction, 1, true));

        updateButtons();
    }

    /**
     * After deleting, selects the row above the removed one, or row 0 if the first row went;
     * removing row 2 of 3 selects row 1. An emptied table keeps no selection, so updateButtons
     * disables all three row actions.
     */
    public void removeRow2()
    {
        if (table.isEditing())
        {
            table.getCellEditor().stopCellEditing();
        }
        int row = table.getSelectedRow();
        ((DefaultTableModel) table.getModel()).removeRow(row);
        if (table.getRowCount() > 0)
        {
            row--;
            if (row < 0)
            {
                row = 0;
            }
            table.setRowSelectionInterval(row, row);
        }

        updateButtons();
    }

    final void updateButtons()
    {
        // Remove needs a selection, move-up a row above, move-down a row below; with 3 rows and
        // row 2 selected, only move-down is disabled.
        int row = table.getSelectedRow();

        removeRowAction.setEnabled(row >= 0);
        moveUpAction.setEnabled(row > 0);
        moveDownAction.setEnabled((row >= 0) && (row + 1 < table.getRowCount()));
    }

    @Override
    protected void butOkActionPerformed(ActionEvent evt)
    {
        // Checks names in row order and stops at the first failure: blank, not a valid XML name,
        // or equal to an earlier name. The bad row is selected, an error is shown and its editor
        // opened, and the method returns without closing.
        if (table.isEditing())
        {
            table.getCellEditor().stopCellEditing();
        }
        Vector colNames = new Vector();

        DefaultTableModel model = (DefaultTableModel) table.getModel();
        for (int row = 0; row < model.getRowCount(); row++)
        {
            // Trimmed only for checking; the model keeps the text as typed, which getColumnNames
            // returns.
            String name = ((String) model.getValueAt(row, 0)).trim();

            if (name.equals(""))
            {
                table.setRowSelectionInterval(row, row);

                JOptionPane.showMessageDialog(this,
                		messages[3],
                		messages[5], JOptionPane.ERROR_MESSAGE);

                table.editCellAt(row, 0);
                table.requestFocus();

                return;
            }

            if (!XmlConverter.isValidXmlName(name))
            {
                table.setRowSelectionInterval(row, row);

                JOptionPane.showMessageDialog(this,
                                              messages[7],
                                              messages[2],
                                              JOptionPane.ERROR_MESSAGE);

                table.editCellAt(row, 0);
                table.requestFocus();

                return;
            }

            // Comparison uses trimmed names, so " a" and "a" count as duplicates.
            if (colNames.contains(name))
            {
                table.setRowSelectionInterval(row, row);

                JOptionPane.showMessageDialog(this,
                		messages[4],
                		messages[6], JOptionPane.ERROR_MESSAGE);

                table.editCellAt(row, 0);
                table.requestFocus();

                return;
            }
            colNames.add(name);
        }

        // Reached only when every row passed, so the dialog closes with OK.
        super.butOkActionPerformed(evt);
    }

    /**
     * Commits any pending edit, then copies the cell values untrimmed in row order.
     */
    public String[] getColumnNames()
    {
        if (table.isEditing())
        {
            table.getCellEditor().stopCellEditing();
        }
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        String[] columnNames = new String[model.getRowCount()];
        for (int i = 0; i < columnNames.length; i++)
        {
            columnNames[i] = (String) model.getValueAt(i, 0);
        }
        return columnNames;
    }

    /**
     * Standalone entry point: prints one XML-name check, shows an empty dialog, and on OK prints
     * the names joined by messages[1].
     */
    public static void main(String[] args)
    {
    	System.out.println(XmlConverter.isValidXmlName(messages[0]));
    	
        JColumnDefinitionDialog acd = new JColumnDefinitionDialog(null, null);
        acd.centerDialog();
        acd.setVisible(true);

        if (acd.wasClosedWith() == JColumnDefinitionDialog.BUT_OK)
        {
            System.out.println(XString.getListedElements(acd.getColumnNames(),messages[1]));
        }
    }
    /**
     * XORs each character with one of five keys cycled by index modulo 5, then interns the result.
     */
    private static String decrypt(String str) {
    	char[] v=str.toCharArray();
    	for (int i=0, k=v.length;i<k;i++) {    		
    		int key=0;
    		switch(i%5){
    			case 0:key=106;
    			break;
    			case 1:key=42;
    			break;
    			case 2:key=32;
    			break;
    			case 3:key=17;
    			break;
    			default:key=20;
    			break;
    		}
    		v[i]=(char) (v[i] ^ key);
    	}
    	return new String(v).intern();
    }
}
