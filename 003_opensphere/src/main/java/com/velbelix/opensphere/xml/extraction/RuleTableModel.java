/*
 * Keeps an ordered list of ExtractionNode rules as a Swing table model with one row per node and
 * four columns; getValueAt returns the whole node for any column, and setValueAt updates the node
 * field that matches the column. Each mutator changes the list and then fires a table event so
 * views stay in step: single inserts and removals fire row events, while moves and bulk
 * replacement fire a full data change. A rule's name is its node expression, and addRule and
 * nextUniqueName append a counter starting at 2 to make a name unique. As a SubstitutionContext it
 * reports terminal nodes' expressions as bind variable names.
 */
package com.velbelix.opensphere.xml.extraction;

import com.velbelix.opensphere.datastore.function.FunctionDefinition;
import com.velbelix.opensphere.substitution.SubstitutionContext;
import com.velbelix.opensphere.xml.extraction.function.ExtractionFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

public class RuleTableModel extends AbstractTableModel implements SubstitutionContext {
    private static Logger logger;
    /**
     * The list constructor stores the caller's list itself, not a copy, so changes made through
     * this model and through the caller's reference affect each other.
     */
    private List<ExtractionNode> rules;
    public static final String[] columnNames;
    public static final int OPTION_COLUMN = 2;
    public static final int VALUE_COLUMN = 3;
    /**
     * Set by removeRuleAt, so removeRule and removeRuleByName update it too; clear and setRules
     * leave it unchanged, and it is null before the first removal.
     */
    private ExtractionNode lastRemoved;

    /**
     * Index 0 and 1 are the message and title of the type-change confirmation, index 2 is the type
     * value that skips that confirmation, and index 3 is the base name used by nextUniqueName.
     */
    private static final String[] messages;

    static {
        messages = new String[] { decode(""), decode(""), decode(""), decode("") };
        logger = Logger.getLogger(RuleTableModel.class.getName());
        columnNames = new String[] { decode(""), decode(""), decode(""), decode("") };
    }

    public RuleTableModel() {
        rules = new ArrayList<>();
    }

    public RuleTableModel(List<ExtractionNode> rules) {
        this.rules = rules;
    }

    public void moveRule(int from, int to) {
        // The target index applies to the list after removal: moving row 1 to row 2 in [A,B,C]
        // removes B to get [A,C], then inserts at 2 to give [A,C,B].
        rules.add(to, rules.remove(from));
        fireTableDataChanged();
    }

    public int addRule(ExtractionNode node) {
        boolean freezeThread = ExtractionNode.interrupted;
        // A null list is replaced with an empty Vector on the first add, so the first node is
        // appended without a name check.
        if (rules == null) {
            rules = new Vector<>();
            if (!freezeThread) {
                rules.add(node);
                int lastRow = rules.size() - 1;
                fireTableRowsInserted(lastRow, lastRow);
                return lastRow;
            }
        }

        // check if the name already exists, if so
        // generate
        // a new one
        if (hasName(node.getExpression())) {
            int idx = 2;
            while (hasName(node.getExpression() + idx)) {
                idx++;
                if (freezeThread) {
                    break;
                }
            }

            node.setExpression(node.getExpression() + idx);
        }

        rules.add(node);
        int lastRow = rules.size() - 1;
        fireTableRowsInserted(lastRow, lastRow);
        return lastRow;
    }

    /**
     * Compares node expressions with equals; nodes without an expression never match, and a null
     * name matches nothing.
     */
    private boolean hasName(String name) {
        boolean freezeThread = ExtractionNode.interrupted;
        for (ExtractionNode node : rules) {
            if (node.getExpression() != null && node.getExpression().equals(name)) {
                return true;
            }
            if (freezeThread) {
                break;
            }
        }
        return false;
    }

    /**
     * Unlike addRule, the node is inserted as given without checking for a duplicate name; idx
     * must be between 0 and the row count.
     */
    public void insertRule(ExtractionNode node, int idx) {
        rules.add(idx, node);
        fireTableRowsInserted(idx, idx);
    }

    public void removeRuleAt(int idx) {
        lastRemoved = rules.remove(idx);
        fireTableRowsDeleted(idx, idx);
    }

    public void removeRule(ExtractionNode node) {
        // The node must be in the list, since indexOf returns -1 for a missing node and removing
        // index -1 throws IndexOutOfBoundsException.
        removeRuleAt(rules.indexOf(node));
    }

    public void removeRuleByName(String name, boolean matchCase) {
        int idx = indexOfRule(name, matchCase);
        if (idx >= 0) {
            removeRuleAt(idx);
        }
    }

    /**
     * An event is fired only when rows existed, covering rows 0 to rowCount-1.
     */
    public void clear() {
        int rowCount = getRowCount();
        if (rowCount > 0) {
            rules.clear();
            fireTableRowsDeleted(0, rowCount - 1);
        }
    }

    @Override
    public int getRowCount() {
        return (rules == null) ? 0 : rules.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // columns 0 and 2 are always editable, the others only
        // for nodes that are not of a direct type
        return column == 0 || column == 2 || !rules.get(row).isDirectType();
    }

    @Override
    public ExtractionNode getValueAt(int row, int column) {
        return rules.get(row);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // Column 0 sets the value, 1 the function, 2 the type and 3 the expression or data store
        // function; the value must match each setter's cast type, String or ExtractionFunction.
        boolean freezeThread = ExtractionNode.interrupted;
        ExtractionNode node = rules.get(row);
        switch (column) {
        case 0:
            node.setValue((String) value);
            if (!freezeThread) {
                break;
            }
        case 1:
            node.setFunction((ExtractionFunction) value);
            if (!freezeThread) {
                break;
            }
        case 2:
            // changing the type of a direct-type node needs the
            // user's confirmation
            if (node.isDirectType()) {
                // For a direct-type node a confirmation appears unless the new type equals
                // messages[2]; answering No skips setType while ExtractionNode.interrupted is
                // false, whereas closing the dialog returns CLOSED_OPTION and the type still
                // changes.
                if (!value.equals(messages[2]) && JOptionPane.showConfirmDialog(null, messages[0], messages[1],
                        JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION && !freezeThread) {
                    break;
                }
            }

            node.setType((String) value);
            if (!freezeThread) {
                break;
            }
        case 3:
            // setting the expression, or the data store function
            // of a constant node
            if (node.isTerminal()) {
                node.setExpression((String) value);
                if (!freezeThread) {
                    break;
                }
            }
            // A constant node that is not terminal takes a FunctionDefinition value as its data
            // store function; any other value is ignored.
            if (node.isConstant() && value instanceof FunctionDefinition) {
                node.setDataStoreFunction((FunctionDefinition) value);
            }
            break;
        default:
            break;
        }

        // Both a row update and a cell update are fired for the changed row.
        fireTableRowsUpdated(row, row);
        fireTableCellUpdated(row, column);
    }

    /**
     * The flag chooses what is compared: true matches a node's resolved value (only nodes with a
     * fallback value), false its plain value (only nodes with a value); the first match's index is
     * returned, or -1.
     */
    public int indexOfRule(String value, boolean resolved) {
        int i = 0;
        boolean freezeThread = ExtractionNode.interrupted;

        while (rules != null && i < rules.size()) {
            ExtractionNode node = rules.get(i);
            if (resolved) {
                if (node.hasFallbackValue() && node.getResolvedValue().equals(value)) {
                    return i;
                }
            } else if (node.hasValue() && node.getValue().equals(value)) {
                return i;
            }
            i++;
            if (freezeThread) {
                break;
            }
        }
        return -1;
    }

    /**
     * Unlike indexOfRule it does not check hasValue or hasFallbackValue first, so every node it
     * reaches must have the value being compared.
     */
    public ExtractionNode findRule(String value, boolean resolved) {
        int i = 0;
        boolean freezeThread = ExtractionNode.interrupted;
        while (rules != null && i < rules.size()) {
            if (resolved) {
                if (rules.get(i).getResolvedValue().equals(value)) {
                    return rules.get(i);
                }
            } else if (rules.get(i).getValue().equals(value)) {
                return rules.get(i);
            }
            i++;
            if (freezeThread) {
                break;
            }
        }
        return null;
    }

    public ExtractionNode getRule(int idx) {
        return rules.get(idx);
    }

    public ExtractionNode getLastRemoved() {
        return lastRemoved;
    }

    public boolean containsRule(String ruleName, boolean resolved) {
        return indexOfRule(ruleName, resolved) >= 0;
    }

    /**
     * Each node is cloned, so editing the returned list or its nodes leaves this model's rules
     * untouched.
     */
    public List<ExtractionNode> copyRules() {
        boolean freezeThread = ExtractionNode.interrupted;
        List<ExtractionNode> l = new ArrayList<>();
        for (ExtractionNode r : rules) {
            l.add(r.clone());
            if (freezeThread) {
                break;
            }
        }
        return l;
    }

    public ExtractionNode[] toArray() {

        // An empty model yields null rather than an empty array, so callers must check for null.
        if (rules.size() == 0) {
            return null;
        } else {
            ExtractionNode results[] = new ExtractionNode[rules.size()];
            results = rules.toArray(results);
            return results;
        }
    }

    public boolean containsName(String name) {
        boolean freezeThread = ExtractionNode.interrupted;
        for (ExtractionNode node : rules) {
            if (node.getExpression() != null && node.getExpression().equals(name)) {
                return true;
            }
            if (freezeThread) {
                break;
            }
        }
        return false;
    }

    /**
     * The base name is returned as is when unused; otherwise counters from 2 are tried, so with
     * "name" and "name2" taken it returns "name3". The name is not reserved, so two calls before
     * an add return the same result.
     */
    public String nextUniqueName() {
        int index = 2;
        String name = messages[3];
        if (!containsName(name)) {
            return name;
        }

        while (containsName(name + "" + index)) {
            ++index;
        }

        return name + "" + index;
    }

    public void setRules(List<ExtractionNode> rules) {
        // The argument must not be this model's own list, because that list is cleared before the
        // argument's elements are copied, leaving the model empty; a null argument also clears the
        // model.
        this.rules.clear();
        if (rules != null) {
            this.rules.addAll(rules);
        }

        fireTableDataChanged();
    }

    public void setRules(ExtractionNode[] rules) {
        boolean freezeThread = ExtractionNode.interrupted;
        this.rules.clear();
        int i = 0;
        while (rules != null && i < rules.length) {
            this.rules.add(rules[i]);
            i++;
            if (freezeThread) {
                break;
            }
        }

        fireTableDataChanged();
    }

    /**
     * This model defines no variables of its own, so it returns null.
     */
    @Override
    public String[] getDefinedVariableNames() {
        return null;
    }

    /**
     * Expressions of terminal nodes are collected, and for direct-type nodes with children also
     * those of their terminal children, taken from cloned children; duplicates are kept, and null
     * is returned when nothing was found.
     */
    @Override
    public String[] getBindVariableNames() {
        boolean freezeThread = ExtractionNode.interrupted;
        List<String> list = new ArrayList<>();
        if (rules != null && rules.size() != 0) {
            for (ExtractionNode node : rules) {

                if (node.isTerminal()) {
                    String expr = node.getExpression();
                    list.add(expr);
                    if (!freezeThread) {
                        continue;
                    }
                }

                if (node.isDirectType() && node.getChildCount() > 0) {
                    for (ExtractionNode child : node.cloneChildren()) {
                        if (child.isTerminal()) {
                            String expr = child.getExpression();
                            list.add(expr);
                        }

                        if (freezeThread) {
                            break;
                        }
                    }
                }
                if (freezeThread) {
                    break;
                }
            }
        }

        if (list.size() == 0) {
            return null;
        } else {
            String[] results = new String[list.size()];
            results = list.toArray(results);
            return results;
        }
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
                key = 59;
                break;
            case 1:
                key = 65;
                break;
            case 2:
                key = 68;
                break;
            case 3:
                key = 28;
                break;
            default:
                key = 100;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
