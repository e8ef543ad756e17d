/*
 * Lets the user edit copies of the substitution settings' variables in a table, add a variable of
 * the kind chosen in the combo box, and remove the selected row. The dialog's list is the table's
 * data: VariableTableModel reads and writes it row by row, and every change fires the matching
 * table event. OK commits any open cell edit and hands the list to the settings. Cancel also
 * commits it, then reloads copies, so the stored variables stay as they were.
 */
package com.velbelix.opensphere.substitution;

import com.velbelix.swing.JOkCancelDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Edits the variables of the substitution settings: kind, name, value and, for sequences and
 * string appenders, the increment or suffix. OK stores them in the settings.
 */
public class JSubstitutionVarDialog extends JOkCancelDialog {

    private static final long serialVersionUID = 1L;

    private static final String[] COLUMNS = { "Kind", "Name", "Value", "Increment / suffix" };

    private final SubVarSettings settings;
    private final List<SubVariable<?>> variables = new ArrayList<SubVariable<?>>();
    private final VariableTableModel model = new VariableTableModel();
    private final JTable table = new JTable(model);
    private final JComboBox kindBox = new JComboBox(SubVarType.values());

    public JSubstitutionVarDialog(SubVarSettings settings) {
        super("Substitution variables", true);
        this.settings = settings;
        // One editor instance serves both the value column and the increment or suffix column.
        SubVarTableCellEditor editor = new SubVarTableCellEditor(this);
        table.getColumnModel().getColumn(2).setCellEditor(editor);
        table.getColumnModel().getColumn(3).setCellEditor(editor);
        JButton addButton = new JButton("+");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addVariable((SubVarType) kindBox.getSelectedItem());
            }
        });
        JButton removeButton = new JButton("-");
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int row = table.getSelectedRow();
                if (row >= 0) {
                    // Any open cell edit is committed before the row is removed, so it is written
                    // to its own row before the rows below shift up.
                    stopEditing();
                    variables.remove(row);
                    model.fireTableRowsDeleted(row, row);
                }
            }
        });
        JPanel tools = new JPanel(new FlowLayout(FlowLayout.LEFT));
        tools.add(kindBox);
        tools.add(addButton);
        tools.add(removeButton);
        JPanel panel = getCustomPanel();
        panel.setLayout(new BorderLayout());
        panel.add(tools, BorderLayout.NORTH);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        setSize(700, 400);
        loadVariables();
    }

    /**
     * Shows the settings' variables again, discarding the edits.
     */
    public void loadVariables() {
        variables.clear();
        for (SubVariable<?> variable : settings.getVariables()) {
            // Copies keep edits away from the settings' own variables until OK passes this list to
            // setVariables.
            variables.add(variable.copy());
        }
        model.fireTableDataChanged();
    }

    public List<SubVariable<?>> getVariables() {
        // This is the live list, including unsaved edits.
        return variables;
    }

    private void addVariable(SubVarType kind) {
        // The name comes only from the row count: with two rows the new variable is var3, whatever
        // names the rows already have.
        String name = "var" + (variables.size() + 1);
        SubVariable<?> variable;
        switch (kind) {
        case SystemProperty:
            // Each kind starts with a fixed default: the user.name property, a sequence at 1
            // stepping by 1, empty text, or the PATH environment variable.
            variable = new SubVarSystemProp(name, "user.name");
            break;
        case Sequence:
            SubVarSequence sequence = new SubVarSequence(name);
            sequence.setValue("1");
            sequence.setIncrement(1);
            variable = sequence;
            break;
        case StringAppender:
            SubVarStringAppender appender = new SubVarStringAppender(name, "");
            appender.setSuffix("");
            variable = appender;
            break;
        case UUID:
            variable = new SubVarUUID(name);
            break;
        case Text:
            variable = new SubVarText(name, "");
            break;
        case Password:
            variable = new SubVarPassword(name, "");
            break;
        case EnvironmentVariable:
            variable = new SubVarEnvironmentVariable(name, "PATH");
            break;
        default:
            variable = new SubVarString(name, "");
        }
        variables.add(variable);
        // The new row is always the last index, so only that row is announced to the table.
        model.fireTableRowsInserted(variables.size() - 1, variables.size() - 1);
    }

    private void stopEditing() {
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
    }

    @Override
    protected void butOkActionPerformed(ActionEvent evt) {
        // A value still being typed is committed first; otherwise it would be missing from the
        // list handed to the settings.
        stopEditing();
        settings.setVariables(variables);
        super.butOkActionPerformed(evt);
    }

    @Override
    protected void butCancelActionPerformed(ActionEvent evt) {
        stopEditing();
        // Reloading drops the edits, so the dialog starts from the stored variables the next time
        // it is shown.
        loadVariables();
        super.butCancelActionPerformed(evt);
    }

    private class VariableTableModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        public int getRowCount() {
            return variables.size();
        }

        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMNS[column];
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            SubVariable<?> v = variables.get(row);
            // The name is always editable, the value is editable for every kind but UUID, and the
            // fourth column only for sequences and string appenders; the kind column never is.
            return column == 1 || (column == 2 && v.getType() != SubVarType.UUID)
                    || (column == 3 && (v instanceof SubVarSequence || v instanceof SubVarStringAppender));
        }

        public Object getValueAt(int row, int column) {
            SubVariable<?> v = variables.get(row);
            switch (column) {
            case 0:
                return v.getType();
            case 1:
                return v.getName();
            case 2:
                // Passwords are shown masked rather than as their raw value.
                return v instanceof SubVarPassword ? "********" : v.getRawValue();
            default:
                if (v instanceof SubVarSequence) {
                    return ((SubVarSequence) v).getIncrement();
                }
                // Kinds without an increment or suffix show an empty cell.
                return v instanceof SubVarStringAppender ? ((SubVarStringAppender) v).getSuffix() : "";
            }
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            SubVariable<?> v = variables.get(row);
            // A null edit counts as empty text.
            String text = value == null ? "" : value.toString();
            // Names are trimmed, but values and suffixes are kept as typed. An increment must
            // parse as a long; otherwise Long.parseLong throws NumberFormatException and the
            // increment stays unchanged.
            if (column == 1) {
                v.setName(text.trim());
            } else if (column == 2) {
                v.setValue(text);
            } else if (column == 3 && v instanceof SubVarSequence) {
                ((SubVarSequence) v).setIncrement(Long.parseLong(text.trim()));
            } else if (column == 3 && v instanceof SubVarStringAppender) {
                ((SubVarStringAppender) v).setSuffix(text);
            }
            // The row is redrawn after every edit, even when the column changed nothing.
            fireTableRowsUpdated(row, row);
        }
    }
}
