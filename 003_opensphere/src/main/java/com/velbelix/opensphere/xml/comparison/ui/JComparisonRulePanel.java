/*
 * Builds a Swing panel that shows a ComparisonRuleList as a single-selection table, with a
 * right-aligned toolbar of move, add and remove actions above it. The constructor connects each
 * action's listener to one panel method, and a selection listener re-runs updateButtonStates so
 * the actions' enabled states follow the selected row and the row count. Most of the add, move and
 * remove methods first stop any open cell edit, then change the model through ComparisonRuleList
 * and reselect a row through selectRow, which also scrolls that row into view. Callers can replace
 * the model with setRuleModel and watch the selection through addSelectionListener.
 */
package com.velbelix.opensphere.xml.comparison.ui;

import com.velbelix.opensphere.xml.comparison.Criterion;
import com.velbelix.opensphere.xml.comparison.ComparisonRuleList;
import com.velbelix.swing.control.action.ActionAddRow;
import com.velbelix.swing.control.action.ActionMoveDown;
import com.velbelix.swing.control.action.ActionMoveUp;
import com.velbelix.swing.control.action.ActionRemoveAll;
import com.velbelix.swing.control.action.ActionRemoveRow;
import com.velbelix.swing.control.action.JLFAbstractAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JComparisonRulePanel extends JPanel {
    /**
     * Its model is set through setRuleModel, and getRuleModel and the edit methods cast it back to
     * ComparisonRuleList.
     */
    private JTable table;
    /**
     * Each action is placed on the toolbar, its listener calls one panel method, and only
     * updateButtonStates changes whether it is enabled.
     */
    protected JLFAbstractAction moveUpAction;
    protected JLFAbstractAction moveDownAction;
    protected JLFAbstractAction addRowAction;
    protected JLFAbstractAction removeRowAction;
    protected JLFAbstractAction removeAllAction;
    public static int stopFlag;

    /**
     * Filled once by the static initializer; index 0 is the confirmation message and index 1 its
     * title in removeAllRows, indexes 2 to 5 are layout constraints, and index 6 is the toolbar
     * label's text.
     */
    private static final String[] labels;

    static {
        String[] encoded = { "", "", "", "", "", "", "" };
        labels = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            labels[i] = decode(encoded[i]);
        }
    }

    public JComparisonRulePanel(ComparisonRuleList comparisonRuleList) {
        moveUpAction = new ActionMoveUp();
        moveDownAction = new ActionMoveDown();
        addRowAction = new ActionAddRow();
        removeRowAction = new ActionRemoveRow();
        removeAllAction = new ActionRemoveAll();

        // The actions must exist before setRuleModel runs, because it calls updateButtonStates,
        // which calls setEnabled on every action.
        setPreferredSize(new Dimension(100, 100));

        table = new JTable();
        setRuleModel(comparisonRuleList);

        table.setDefaultRenderer(Object.class, new ComparisonRuleCellRenderer());
        table.setDefaultEditor(Object.class, new ComparisonRuleCellEditor());
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // This selection is made before the selection listener is added, so the button states for
        // it are set by the updateButtonStates call at the end of the constructor.
        if (table.getRowCount() > 0) {
            selectRow(0);
        }

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Only the final event of a selection gesture updates the buttons; intermediate
                // events during a drag are ignored.
                if (!e.getValueIsAdjusting()) {
                    onSelectionChanged(e);
                }

            }
        });
        moveUpAction.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveSelectedUp();
            }

        });
        moveDownAction.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                moveSelectedDown();
            }

        });
        addRowAction.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                addRow();
            }

        });
        removeRowAction.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                removeSelectedRow();
            }

        });

        removeAllAction.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                removeAllRows();
            }

        });

        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        // Right-aligned flow layout with no horizontal or vertical gaps, so the buttons sit flush
        // against the panel's right edge.
        toolBar.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));

        toolBar.add(moveUpAction);
        toolBar.add(moveDownAction);
        toolBar.addSeparator();
        toolBar.add(addRowAction);
        toolBar.add(removeRowAction);
        toolBar.add(removeAllAction);

        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(new JLabel(labels[6]), labels[4]);
        buttonPanel.add(toolBar, labels[3]);

        setLayout(new BorderLayout());
        add(buttonPanel, labels[2]);
        add(new JScrollPane(table), labels[5]);

        updateButtonStates();
    }

    public void addSelectionListener(ListSelectionListener listener) {
        table.getSelectionModel().addListSelectionListener(listener);
    }

    /**
     * Returns the Criterion at the selected row (any column yields the row's rule), or null when
     * getSelectedRow reports -1 for no selection.
     */
    public Criterion getSelectedRule() {
        int selected = table.getSelectedRow();
        if (selected >= 0) {
            return getRuleModel().getValueAt(selected, 0);
        }
        return null;
    }

    public ComparisonRuleList getRuleModel() {
        return (ComparisonRuleList) table.getModel();
    }

    public void setRuleModel(ComparisonRuleList model) {
        table.setModel(model);
        // Preferred widths are set for the first four columns, which must exist; the fifth is
        // sized only when the model has one.
        table.getColumnModel().getColumn(0).setPreferredWidth(200);
        table.getColumnModel().getColumn(1).setPreferredWidth(100);
        table.getColumnModel().getColumn(2).setPreferredWidth(200);
        table.getColumnModel().getColumn(3).setPreferredWidth(150);
        if (table.getColumnModel().getColumnCount() > 4) {
            table.getColumnModel().getColumn(4).setPreferredWidth(80);
        }

        updateButtonStates();
    }

    public void stopEditing() {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
    }

    /**
     * Adds the criterion through addRule and selects the row index it returns; unlike
     * addRuleByName, this does not stop an open edit first.
     */
    public void selectRule(Criterion criterion) {
        int criterionIdx = getRuleModel().addRule(criterion);
        selectRow(criterionIdx);
    }

    /**
     * The index must lie within the current rows, since JTable.setRowSelectionInterval throws
     * IllegalArgumentException otherwise.
     */
    public void selectRow(int index) {
        table.setRowSelectionInterval(index, index);
        Rectangle rect = table.getCellRect(index, 0, false);
        if (rect != null) {
            table.scrollRectToVisible(rect);
        }
    }

    public void addRuleByName(String name) {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }

        // The new Criterion takes the given name, Criterion.defaultFunction and false, and the row
        // index returned by addRule is selected.
        int ndx = ((ComparisonRuleList) table.getModel()).addRule(new Criterion(name, Criterion.defaultFunction, false));
        selectRow(ndx);
    }

    public void addRow() {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }

        int ndx = ((ComparisonRuleList) table.getModel()).addRule(new Criterion(true));
        selectRow(ndx);
        // Opens the editor on the new row's first column and requests focus, so the user can type
        // into the new rule straight away.
        table.editCellAt(ndx, 0);
        table.requestFocus();
    }

    public void selectRuleByName(String ruleName, boolean caseSensitive) {
        ComparisonRuleList model = (ComparisonRuleList) table.getModel();
        int criterionIdx = model.indexOfRule(ruleName, caseSensitive);
        if (criterionIdx >= 0) {
            selectRow(criterionIdx);
        }
    }

    public void removeSelectedRow() {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        
        ComparisonRuleList model;
        int newSelectedRow;
        // The selection is read before removal because removing the row changes what the table
        // reports as selected.
        int selectedRow = table.getSelectedRow();

        model = (ComparisonRuleList) table.getModel();
        model.removeRuleAt(table.getSelectedRow());

        // The row above the removed one is selected: removing row 3 selects row 2, and removing
        // row 0 selects the row that moved into position 0; nothing is selected once the table is
        // empty.
        newSelectedRow = selectedRow == 0 ? 0 : selectedRow - 1;
        if (table.getRowCount() > 0) {
            selectRow(newSelectedRow);
        }
    }

    public void removeAllRows() {
        int stop = stopFlag;
        ComparisonRuleList ruleList;
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }

        // Only tables with two or more rows ask for confirmation; a single row is removed without
        // a dialog.
        if (table.getRowCount() > 1) {
            if (JOptionPane.showConfirmDialog(this, labels[0], labels[1], JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
        }

        ruleList = (ComparisonRuleList) table.getModel();
        // Rows are removed one at a time from index 0, one removeRuleAt call each, until the model
        // reports no rows.
        while (ruleList.getRowCount() > 0) {
            ruleList.removeRuleAt(0);
            if (stop != 0) {
                break;
            }
        }
    }

    public void moveSelectedUp() {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }

        // Relies on updateButtonStates having disabled this action when row 0 or no row is
        // selected; for row 2 the rule moves to row 1 and the selection follows it.
        int selectedRow = table.getSelectedRow();

        ((ComparisonRuleList) table.getModel()).moveRule(selectedRow, selectedRow - 1);
        selectRow(selectedRow - 1);
    }

    public void moveSelectedDown() {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }

        // Relies on updateButtonStates having disabled this action on the last row; for row 1 of 3
        // the rule moves to row 2 and the selection follows it.
        int selectedRow = table.getSelectedRow();

        ((ComparisonRuleList) table.getModel()).moveRule(selectedRow, selectedRow + 1);
        selectRow(selectedRow + 1);
    }

    public void updateButtonStates() {
        int selectedRow = table.getSelectedRow();
        int totalRows = table.getRowCount();

        // With 3 rows and row 2 selected, move down is off (2 is not below 2) while move up and
        // remove are on; with no selection (-1) only remove all can be on, and only when rows
        // exist. The add action is never disabled here.
        moveDownAction.setEnabled(totalRows > 1 && selectedRow >= 0 && selectedRow < (totalRows - 1));
        moveUpAction.setEnabled(selectedRow > 0);
        removeRowAction.setEnabled(selectedRow >= 0); // one row selected
        removeAllAction.setEnabled(totalRows > 0);
    }

    private void onSelectionChanged(ListSelectionEvent event) {
        updateButtonStates();
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String s) {
        // Each character is XORed with one of five fixed values chosen by its index modulo 5, and
        // the resulting string is interned.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
