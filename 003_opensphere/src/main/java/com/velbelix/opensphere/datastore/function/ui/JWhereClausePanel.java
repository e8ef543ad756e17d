/*
 * Builds one editable condition row of a row function dialog: a connector label, column and
 * comparison combos, a value combo and a remove button. getComparison turns the current choices
 * into a ComparisonFunction, and setComparison loads one back into the combos. Removing the row
 * takes it out of its parent and asks the owning dialog to update its buttons.
 */
package com.velbelix.opensphere.datastore.function.ui;

import com.velbelix.opensphere.datastore.function.ComparisonFunction;
import com.velbelix.opensphere.datastore.function.DataFunction;
import com.velbelix.opensphere.substitution.SubstitutionContext;
import com.velbelix.opensphere.substitution.chooser.SubVarMarkerChooser;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One condition of a row function: a column, a comparison and the value compared with. Rows
 * match when all conditions hold.
 */
public class JWhereClausePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JAlterRowFunctionDialog dialog;
    private final JLabel connectorLabel = new JLabel("and");
    private final JComboBox columnCombo;
    private final JComboBox functionCombo = new JComboBox(ComparisonFunction.functions);
    private final JValueComboBox valueCombo;

    public JWhereClausePanel(JAlterRowFunctionDialog dialog, String[] columnNames, DataFunction[] functions,
            SubstitutionContext context) {
        super(new FlowLayout(FlowLayout.LEFT, 5, 2));
        this.dialog = dialog;
        // A null column list gives an empty column combo; a null function list gives a value combo
        // without function entries.
        columnCombo = new JComboBox(columnNames == null ? new String[0] : columnNames);
        valueCombo = functions == null ? new JValueComboBox() : new JValueComboBox(functions);
        // Hooks the context's substitution variable chooser to the value's editor field.
        SubVarMarkerChooser.installWithDefinitionTracked(valueCombo.getEditorField(), context, false);
        JButton removeButton = new JButton("-");
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeSelf();
            }
        });
        add(connectorLabel);
        add(columnCombo);
        add(functionCombo);
        add(valueCombo);
        add(removeButton);
    }

    /**
     * Shows or hides the connector, which the first condition does not need.
     */
    public void setConnectorEnabled(boolean enabled) {
        connectorLabel.setEnabled(enabled);
    }

    public void setComparison(ComparisonFunction comparison) {
        // For a column name not in the list, the non-editable combo keeps its current selection.
        columnCombo.setSelectedItem(comparison.getKey());
        for (int i = 0; i < functionCombo.getItemCount(); i++) {
            // Comparisons match by the class of their function. The loop does not stop at a match,
            // so the last matching entry wins; with no match the selection is unchanged.
            if (functionCombo.getItemAt(i).getClass().equals(comparison.getFunction().getClass())) {
                functionCombo.setSelectedIndex(i);
            }
        }
        valueCombo.setSelectedItem(comparison.getValue());
    }

    public ComparisonFunction getComparison() {
        Object value = valueCombo.getSelectedItem();
        com.velbelix.opensphere.xml.comparison.function.ComparisonFunction function =
                (com.velbelix.opensphere.xml.comparison.function.ComparisonFunction) functionCombo.getSelectedItem();
        // A DataFunction value yields a function-valued comparison; any other value is taken as
        // text, and a missing value becomes an empty string.
        if (value instanceof DataFunction) {
            return new ComparisonFunction((String) columnCombo.getSelectedItem(), function, (DataFunction) value);
        }
        return new ComparisonFunction((String) columnCombo.getSelectedItem(), function, value == null ? "" : value.toString());
    }

    @Override
    public void requestFocus() {
        columnCombo.requestFocus();
    }

    private void removeSelf() {
        JComponent parent = (JComponent) getParent();
        parent.remove(this);
        // Revalidate and repaint lay out and redraw the remaining conditions; updateButtons then
        // lets the dialog react to one fewer condition.
        parent.revalidate();
        parent.repaint();
        dialog.updateButtons();
    }
}
