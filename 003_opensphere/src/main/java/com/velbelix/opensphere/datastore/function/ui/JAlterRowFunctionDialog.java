/*
 * Lets the user pick a data table, shows one field panel per column of that table and an optional
 * list of comparison rows, and converts that state to and from a FunctionDefinition.
 * populateDataStores fills the table combo and rebuilds the field panels. The listeners rebuild
 * the panels when the table changes and add a blank comparison row when the mode or the add-row
 * action asks for one. setFunction loads a saved definition into the controls, and getFunction
 * reads them back. The updating flag stops the table combo listener from rebuilding while the
 * combo is being refilled, and updateButtons runs after each structural change to keep the
 * controls in step.
 */
package com.velbelix.opensphere.datastore.function.ui;

import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.datastore.DataTable;
import com.velbelix.opensphere.datastore.function.ColumnFunction;
import com.velbelix.opensphere.datastore.function.ComparisonFunction;
import com.velbelix.opensphere.datastore.function.DataFunction;
import com.velbelix.opensphere.datastore.function.FunctionDefinition;
import com.velbelix.opensphere.substitution.SubstitutionContext;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.control.action.ActionAddRow;
import com.velbelix.swing.control.action.JLFAbstractAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public class JAlterRowFunctionDialog extends OptionDialogBase {
    private static final long serialVersionUID = 1L;
    /**
     * Public constants filled by the static initializer through decode, so they are not
     * compile-time constants and are read only after class initialization.
     */
    public final static String FIELD_PREFIX;
    public final static String SEPARATOR;
    protected JLFAbstractAction addRowAction = new ActionAddRow();
    /**
     * The two mode choices; other methods compare the selected item against entries of strings to
     * decide whether the comparison rows and options panel are in use.
     */
    private JComboBox modeCombo = new JComboBox(new String[] { strings[32], strings[27] });
    private JComboBox dataStoreCombo = new JComboBox();
    private JPanel fieldsPanel = new JPanel();
    private JPanel whereClausesPanel = new JPanel();
    private JPanel optionsPanel = new JPanel(new BorderLayout());
    private JCheckBox matchAllCheckBox = new JCheckBox(strings[30]);
    /**
     * Column functions shared with every field panel and comparison panel created later, matched
     * by position to the selected table's columns in rebuildFieldPanels.
     */
    private DataFunction[] functions;
    private SubstitutionContext substitutionContext;
    /**
     * Set while populateDataStores refills the table combo, so the combo's action events, fired by
     * removeAllElements and addItem, do not each trigger a rebuild; populateDataStores rebuilds
     * once itself at the end.
     */
    boolean updating;
    private static final String[] strings;

    static {
        SEPARATOR = decode("");
        FIELD_PREFIX = decode("");
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        // The array size must match the count of entries in encoded, or the loop reads past its
        // end or leaves trailing nulls.
        String[] decoded = new String[39];
        for (int i = 0; i < decoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;
    }

    // Reverses the character-wise XOR applied to the string constants
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            chars[i] = (char) (chars[i] ^ keyFor(i));
            i++;
        }
        return new String(chars).intern();
    }

    /**
     * Picks the key for a character from its position, repeating with a period of five, so
     * positions 0, 5, 10 share a key, as do 1, 6, 11, and so on.
     */
    private static int keyFor(int index) {
        switch (index % 5) {
            case 0:
                return 60;
            case 1:
                return 22;
            case 2:
                return 13;
            case 3:
                return 13;
            default:
                return 119;
        }
    }

    public JAlterRowFunctionDialog(DataFunction[] funcs) {
        super(strings[25]);
        this.functions = funcs;
        // The text field is never shown; it only supplies a 15-column preferred size so the table
        // combo has a steady width whatever its items are.
        JTextField tf = new JTextField(15);
        dataStoreCombo.setPreferredSize(tf.getPreferredSize());
        JPanel topPnl = new JPanel(new FlowLayout(FlowLayout.LEFT));
        topPnl.add(modeCombo);
        topPnl.add(new JLabel(strings[33]));
        topPnl.add(dataStoreCombo);
        fieldsPanel.setLayout(new BoxLayout(fieldsPanel, BoxLayout.Y_AXIS));
        JPanel fieldsPanelThatScrolls = new JPanel(new BorderLayout());
        fieldsPanelThatScrolls.setBorder(BorderFactory.createTitledBorder(strings[26]));
        fieldsPanelThatScrolls.add(fieldsPanel, strings[23]);
        JPanel scrollingPnl = new JPanel(new BorderLayout());
        scrollingPnl.setBorder(BorderFactory.createLineBorder(Color.lightGray));
        scrollingPnl.add(whereClausesPanel, strings[28]);
        JPanel matchAllCheckBoxPnl = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        matchAllCheckBoxPnl.add(matchAllCheckBox);
        whereClausesPanel.setLayout(new BoxLayout(whereClausesPanel, BoxLayout.Y_AXIS));
        optionsPanel.setBorder(BorderFactory.createTitledBorder(strings[34]));
        optionsPanel.add(createToolBar(), strings[29]);
        optionsPanel.add(scrollingPnl, strings[22]);
        optionsPanel.add(matchAllCheckBoxPnl, strings[20]);
        JPanel topContainer = new JPanel();
        topContainer.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        topContainer.setLayout(new BoxLayout(topContainer, BoxLayout.Y_AXIS));
        topContainer.add(topPnl);
        topContainer.add(fieldsPanelThatScrolls);
        topContainer.add(optionsPanel);
        JPanel customPnl = new JPanel(new BorderLayout());
        customPnl.add(topContainer, strings[31]);
        customPnl.add(new JPanel(), strings[21]);
        getCustomPanel().add(new JScrollPane(customPnl), strings[24]);
        // Listeners are attached before populateDataStores, whose updating flag keeps the combo
        // listener from rebuilding during the first fill.
        addListeners();
        populateDataStores(null);
        setSize(new Dimension(500, 500));
        centerDialog();
    }

    public void setFunctions(DataFunction[] functions) {
        // Only stores the array; existing panels keep the functions they were built with until the
        // next rebuildFieldPanels or addWhereClausePanel.
        this.functions = functions;
    }

    private JToolBar createToolBar() {
        JToolBar tb = new JToolBar();
        tb.setBorder(null);
        tb.setFloatable(false);
        tb.setOpaque(false);
        tb.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        tb.add(addRowAction);
        return tb;
    }

    private JDataStoreFieldPanel addFieldPanel(ColumnFunction cf, boolean addToStart) {
        // The panel also gets the current substitution context, so it must be created after
        // populateDataStores has set that context.
        JDataStoreFieldPanel fieldPanel = new JDataStoreFieldPanel(this, cf, functions, addToStart, substitutionContext);
        fieldsPanel.add(fieldPanel);
        return fieldPanel;
    }

    public JWhereClausePanel addWhereClausePanel(ComparisonFunction wc) {
        JWhereClausePanel whercl;
        try {
            // This local array of column names shadows the static strings field only inside the
            // try block; the catch below still reads the static field. If no table is selected,
            // the cast gives null and getTable throws, which is caught, reported and turned into a
            // null result.
            String[] strings = ((DataTable)dataStoreCombo.getSelectedItem()).getTable().getColumnNames();
            whercl = new JWhereClausePanel(this, strings, functions, substitutionContext);

            whereClausesPanel.add(whercl);
            // A null comparison means a blank row added by the user, so the layout is refreshed,
            // buttons updated and focus moved to the row; a given comparison is being restored, so
            // only its value is set and the caller finishes the layout.
            if (wc == null) {
                whereClausesPanel.getParent().validate();
                whereClausesPanel.updateUI();
                updateButtons();
                whercl.requestFocus();
            } else {
                whercl.setComparison(wc);
            }
        } catch (Exception exc) {
            JOptionDialog.showException(this, strings[0], exc);
            return null;
        }
        return whercl;
    }

    public void clearWhereClauses() {
        // Invalidating the panel before validating its parent makes the layout be recomputed after
        // the rows are removed.
        whereClausesPanel.removeAll();
        whereClausesPanel.invalidate();
        whereClausesPanel.getParent().validate();
        whereClausesPanel.updateUI();
        updateButtons();
    }

    private void addListeners() {
        modeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onModeChanged();
            }
        });
        dataStoreCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Skipped during populateDataStores, which calls rebuildFieldPanels itself once
                // refilling is done.
                if (!updating) rebuildFieldPanels();
            }
        });
        addRowAction.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addWhereClausePanel((ComparisonFunction) null);
            }
        });
    }

    public void populateDataStores(SubstitutionContext c) {
        updating = true;
        try {
            substitutionContext = c;
            fieldsPanel.removeAll();
            whereClausesPanel.removeAll();
            ((DefaultComboBoxModel)dataStoreCombo.getModel()).removeAllElements();
            for (DataTable dt : RuntimeEnv.getInstance().getDataStore().getTables()) {
                try {
                    // Tables with no columns are left out, so every combo item has at least one
                    // field panel; a table whose column count throws is reported and skipped, and
                    // the loop goes on with the rest.
                    if (dt.getTable().getColumnCount() > 0) {
                        dataStoreCombo.addItem(dt);
                    }
                } catch (Exception ex) {
                    JOptionDialog.showException(this, strings[17],
                            strings[19] + dt.getName() + strings[18], ex);
                }
            }
            rebuildFieldPanels();
        } finally {
            updating = false;
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // With no usable tables the dialog is not shown at all; an error message appears instead,
        // and hiding still goes through normally.
        if (visible && dataStoreCombo.getItemCount() == 0) {
            JOptionPane.showMessageDialog(this, strings[16], strings[15], JOptionPane.ERROR_MESSAGE);
            return;
        }
        super.setVisible(visible);
    }

    public void onModeChanged() {
        // When the selected mode needs comparisons and none exist, one blank row is added so the
        // user has one to fill in.
        if (modeCombo.getSelectedItem().equals(strings[4])) {
            if (whereClausesPanel.getComponentCount() == 0) {
                addWhereClausePanel((ComparisonFunction) null);
            }
        }
        updateButtons();
    }

    protected void addDataStore(DataTable dt) {
        try {
            // Applies the same rule as populateDataStores: a table with zero columns is rejected
            // and the error is shown instead of the table being added.
            if (dt.getTable().getColumnCount() == 0) throw new IllegalArgumentException(strings[35]);
            dataStoreCombo.addItem(dt);
        } catch (Exception e) {
            JOptionDialog.showException(this, strings[36], e);
        }
    }

    public void rebuildFieldPanels() {
        fieldsPanel.removeAll();
        whereClausesPanel.removeAll();
        DataTable t = (DataTable) dataStoreCombo.getSelectedItem();
        JDataStoreFieldPanel tempPnl = null;
        Dimension size = new Dimension(0, 0);
        if (t != null) {
            try {
                // Despite its name, this array holds the selected table's column names, one field
                // panel per entry.
                String[] invalidChars = t.getTable().getColumnNames();
                for (int i = 0; i < invalidChars.length; i++) {
                    ColumnFunction cf;
                    // Defaults to an empty String when no function exists at this column index, so
                    // a functions array shorter than the column list, or null, still yields a
                    // ColumnFunction for each column.
                    Object df = "";
                    if (functions != null && i < functions.length) {
                        df = functions[i];
                    }
                    if (df instanceof String) {
                        cf = new ColumnFunction(invalidChars[i], (String)df, false);
                    } else {
                        cf = new ColumnFunction(invalidChars[i], (DataFunction)df, false);
                    }
                    // The second argument is true only when the table has more than one column.
                    tempPnl = addFieldPanel(cf, invalidChars.length > 1);
                    // Tracks the widest label; with label widths 80, 120 and 95, size ends as the
                    // 120-wide dimension, which the loop below applies to every panel so the
                    // inputs line up.
                    if (size.width < tempPnl.getLabelSize().getWidth()) {
                        size = tempPnl.getLabelSize();
                    }
                }
            } catch (Exception e) {
                JOptionDialog.showException(this, strings[2], e);
            }
        }
        for (int i = 0; i < fieldsPanel.getComponentCount(); i++) {
            ((JDataStoreFieldPanel)fieldsPanel.getComponent(i)).setLabelSize(size);
        }
        // Rebuilding clears all comparison rows, so in the comparison mode a blank row is put
        // back.
        if (modeCombo.getSelectedItem().equals(strings[3])) {
            if (whereClausesPanel.getComponentCount() == 0) {
                addWhereClausePanel((ComparisonFunction) null);
            }
        }
        validate();
        repaint();
        updateButtons();
    }

    /**
     * Returns the first field panel whose function name equals the given name, or null when none
     * matches; setFunction uses it to map saved bindings to columns.
     */
    protected JDataStoreFieldPanel findFieldPanel(String name) {
        for (int i = 0; i < fieldsPanel.getComponentCount(); i++) {
            JDataStoreFieldPanel fieldPnl = (JDataStoreFieldPanel) fieldsPanel.getComponent(i);
            if (fieldPnl.getFunctionName().equals(name)) {
                return fieldPnl;
            }
        }
        return null;
    }

    public void setFunction(FunctionDefinition def, SubstitutionContext c) {
        // Starts from a fresh state: this refills the table combo, clears all panels and stores
        // the new substitution context.
        populateDataStores(c);
        if (def != null) {
            boolean foundType = false;
            for (int i = 0; i < dataStoreCombo.getItemCount(); i++) {
                // Tables are matched by their toString value, the same value getFunction stores as
                // the definition's name.
                if (dataStoreCombo.getItemAt(i).toString().equals(def.getName())) {
                    // Selecting the item fires the combo listener, which rebuilds the field panels
                    // for this table since updating is false by now.
                    dataStoreCombo.setSelectedIndex(i);
                    foundType = true;
                    break;
                }
            }
            // An unknown table name shows an error and stops, leaving the controls as
            // populateDataStores set them up.
            if (!foundType) {
                JOptionPane.showMessageDialog(this, strings[11] + def.getName() + strings[12],
                        strings[10], JOptionPane.ERROR_MESSAGE);
                updateButtons();
                return;
            }
            List whereClauses = def.getColumnsCopy();
            if (whereClauses == null || whereClauses.size() == 0) {
                modeCombo.setSelectedItem(strings[13]);
            } else {
                modeCombo.setSelectedItem(strings[5]);
                // Changing the mode may already have added a blank row through onModeChanged, so
                // rows are cleared before the saved comparisons are restored in order.
                whereClausesPanel.removeAll();
                for (ComparisonFunction wc : (List<ComparisonFunction>) whereClauses) {
                    addWhereClausePanel(wc);
                }
            }
            // All field panels are checked first; only the columns that have a saved binding are
            // then set from that binding.
            for (int i = 0; i < fieldsPanel.getComponentCount(); i++) {
                ((JDataStoreFieldPanel)fieldsPanel.getComponent(i)).setChecked(true);
            }
            for (ColumnFunction bd : def.getBindingsCopy()) {
                JDataStoreFieldPanel fieldPnl = findFieldPanel(bd.getColumnName());
                if (fieldPnl == null) {
                    // A binding for a column the table no longer has is reported as a warning and
                    // skipped; the remaining bindings are still applied.
                    JOptionPane.showMessageDialog(this, strings[6] + bd.getColumnName() +
                            strings[8] + def.getName() + strings[9],
                            strings[7], JOptionPane.WARNING_MESSAGE);
                } else {
                    fieldPnl.setFunction(bd);
                }
            }
            matchAllCheckBox.setSelected(def.isKeyed());
        }
        updateButtons();
    }

    public FunctionDefinition getFunction() {
        // Returns null when there are no tables, since there is no name to give the definition.
        if (dataStoreCombo.getItemCount() == 0) return null;
        FunctionDefinition f = new FunctionDefinition();
        f.setName(dataStoreCombo.getSelectedItem().toString());
        List bindings = new ArrayList();
        for (int i = 0; i < fieldsPanel.getComponentCount(); i++) {
            JDataStoreFieldPanel fpanel = (JDataStoreFieldPanel) fieldsPanel.getComponent(i);
            // Only unchecked field panels become bindings, so a column left checked is not part of
            // the result.
            if (!fpanel.isChecked()) {
                bindings.add(fpanel.buildFunction());
            }
        }
        f.setBindings(bindings);

        // Comparisons and the match-all setting are read only in the comparison mode; in the other
        // mode no columns are set and keyed is always false.
        if (modeCombo.getSelectedItem().equals(strings[14])) {
            List columns = new ArrayList();
            for (int i = 0; i < whereClausesPanel.getComponentCount(); i++) {
                JWhereClausePanel whereClause = (JWhereClausePanel) whereClausesPanel.getComponent(i);
                columns.add(whereClause.getComparison());
            }
            f.setColumns(columns);
            f.setKeyed(matchAllCheckBox.isSelected());
        } else {
            f.setKeyed(false);
        }
        return f;
    }

    @Override
    public void updateButtons() {
        addRowAction.setEnabled(dataStoreCombo.getItemCount() > 0);
        optionsPanel.setVisible(modeCombo.getSelectedItem().equals(strings[1]));
        butOk.setEnabled(dataStoreCombo.getItemCount() > 0);
        // The first row's connector is disabled when it is the only row and enabled once there are
        // more; with no rows nothing is changed.
        if (whereClausesPanel.getComponentCount() == 1) {
            ((JWhereClausePanel) whereClausesPanel.getComponent(0)).setConnectorEnabled(false);
        } else if (whereClausesPanel.getComponentCount() > 1) {
            ((JWhereClausePanel) whereClausesPanel.getComponent(0)).setConnectorEnabled(true);
        }
    }

    @Override
    protected void butOkActionPerformed(java.awt.event.ActionEvent evt) {
        // The OK action goes ahead only when at least one field panel is unchecked, which matches
        // getFunction building bindings from unchecked panels alone; otherwise a warning is shown
        // and the dialog stays open.
        boolean foundhasEnabled = false;
        for (int i = 0; i < fieldsPanel.getComponentCount(); i++) {
            JDataStoreFieldPanel fpanel = (JDataStoreFieldPanel) fieldsPanel.getComponent(i);
            if (!fpanel.isChecked()) {
                foundhasEnabled = true;
                break;
            }
        }
        if (!foundhasEnabled) {
            JOptionPane.showMessageDialog(this, strings[37], strings[38], JOptionPane.WARNING_MESSAGE);
            return;
        }
        super.butOkActionPerformed(evt);
    }

}
