/*
 * Lets the user pick a factory class from a combo box and build an ordered property list for it
 * from two tables. The left table's model is built around the right one and offers the properties
 * available for the chosen class. Move buttons shift selected entries between the tables, and up
 * and down buttons reorder a single selected right row. setConfig and getConfig exchange the
 * PropertyList held by the right model, and every selection or content change ends in
 * updateButtons, which enables each action only when it can act.
 */
package com.velbelix.opensphere.config.global.jms;

import com.velbelix.opensphere.Globals;
import com.velbelix.opensphere.msg.jms.DefaultPropertyList;
import com.velbelix.opensphere.msg.jms.PropertyEntry;
import com.velbelix.opensphere.msg.jms.PropertyList;
import com.velbelix.swing.control.action.ActionMoveDown;
import com.velbelix.swing.control.action.ActionMoveLeft;
import com.velbelix.swing.control.action.ActionMoveRight;
import com.velbelix.swing.control.action.ActionMoveUp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

import javax.naming.spi.InitialContextFactory;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JJMSConFactoryPanel extends JPanel {
    private static final long serialVersionUID = 1;
    private static Logger logger;
    private JComboBox classCombo = new JComboBox();
    /**
     * Declared before leftModel because field initializers run in order, and the left model's
     * constructor is given this instance.
     */
    private SelectedPropertiesTableModel rightModel = new SelectedPropertiesTableModel();
    private AvailablePropertiesTableModel leftModel = new AvailablePropertiesTableModel(rightModel);
    private JTable leftTable = new JTable(leftModel);
    private JTable rightTable = new JTable(rightModel);

    private ActionMoveRight addAction = new ActionMoveRight();
    private ActionMoveLeft removeAction = new ActionMoveLeft();
    private ActionMoveUp moveUpAction = new ActionMoveUp();
    private ActionMoveDown moveDownAction = new ActionMoveDown();
    private static final String[] LABELS;

    // The texts are stored XOR-encoded and decoded once at class load
    static {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
        };
        String[] labels = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            labels[n] = decode(encoded[n]);
        }
        LABELS = labels;
        logger = Logger.getLogger(JJMSConFactoryPanel.class.getName());
    }

    /**
     * Uses the same position-keyed scheme as ClassSelectorPanel but with its own five keys: index
     * 3 and index 8 both use 15.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    public JJMSConFactoryPanel(Class factoryClass) {
        super(new BorderLayout(5, 5));
        // Chooses the label by whether the factory is InitialContextFactory, and a null
        // factoryClass throws here. With testMode set, that case also increments Globals.nodeCount
        // and takes the other label.
        String clsLabel = factoryClass.equals(InitialContextFactory.class) ? LABELS[16] : LABELS[6];
        if (JJMSProviderEditor.testMode && factoryClass.equals(InitialContextFactory.class)) {
            Globals.nodeCount++;
            clsLabel = LABELS[6];
        }

        JLabel clsLabelComp = new JLabel(clsLabel, JLabel.LEFT);
        clsLabelComp.setVerticalAlignment(JLabel.BOTTOM);
        JPanel jpanel1 = new JPanel(new BorderLayout());
        jpanel1.add(clsLabelComp, LABELS[12]);
        jpanel1.add(classCombo, LABELS[4]);
        // setConfig later reads this flag to start from a DefaultPropertyList instead of a plain
        // PropertyList when it is given null.
        leftModel.setInitialContextFactory(factoryClass.equals(InitialContextFactory.class));
        leftTable.getColumnModel().getColumn(0).setPreferredWidth(170);
        JScrollPane Scrollpane1 = new JScrollPane(leftTable);
        Scrollpane1.getViewport().setBackground(Color.white);
        rightTable.getColumnModel().getColumn(0).setPreferredWidth(170);
        rightTable.getColumnModel().getColumn(1).setPreferredWidth(300);
        JScrollPane Scrollpane2 = new JScrollPane(rightTable);
        Scrollpane2.getViewport().setBackground(Color.white);
        JLabel label1 = new JLabel(LABELS[0], JLabel.LEFT);
        label1.setVerticalAlignment(JLabel.BOTTOM);
        JPanel panel1 = new JPanel(new BorderLayout());
        panel1.setPreferredSize(new Dimension(170, 100));
        panel1.add(label1, LABELS[17]);
        panel1.add(Scrollpane1, LABELS[10]);
        MoveButtonPanel panel2 = new MoveButtonPanel(addAction, removeAction);
        JPanel panel3 = new JPanel(new BorderLayout());
        panel3.add(panel1, LABELS[9]);
        panel3.add(panel2, LABELS[8]);
        JLabel label2 = new JLabel(LABELS[15], JLabel.LEFT);
        label2.setVerticalAlignment(JLabel.BOTTOM);
        JPanel panel4 = new JPanel(new BorderLayout());
        panel4.add(label2, LABELS[2]);
        panel4.add(Scrollpane2, LABELS[11]);
        MoveButtonPanel panel5 = new MoveButtonPanel(moveUpAction, moveDownAction);
        JPanel panel6 = new JPanel(new BorderLayout());
        panel6.add(panel4, LABELS[14]);
        panel6.add(panel5, LABELS[5]);
        JPanel panel7 = new JPanel(new BorderLayout());
        panel7.add(panel3, LABELS[3]);
        panel7.add(panel6, LABELS[13]);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(jpanel1, LABELS[1]);
        add(panel7, LABELS[7]);
        addListeners();
        // This first call runs with nothing selected and an empty combo, so all four actions and
        // the combo start disabled.
        updateButtons();
    }

    /**
     * Commits a value still being typed into the right table, so that the model, and therefore
     * getConfig, holds it. It does nothing when no cell is being edited.
     */
    public void stopTableEditing() {
        if (rightTable.isEditing()) {
            rightTable.getCellEditor().stopCellEditing();
        }

    }

    /**
     * updateButtons then disables the combo, because it has no items left.
     */
    public void reset() {
        classCombo.removeAllItems();
        leftModel.clear();
        rightModel.clear();
        updateButtons();
    }

    public Class getSelectedClass() {
        return (Class)classCombo.getSelectedItem();
    }

    /**
     * Up needs exactly one selected row that is not the first, and down needs one that is not the
     * last. With three rows and row 2 selected, 2 + 1 < 3 fails, so down is disabled. Each table
     * is enabled only once its model holds a factory class or a property list.
     */
    public void updateButtons() {
        addAction.setEnabled(leftTable.getSelectedRow() >= 0);
        int row = rightTable.getSelectedRow();
        removeAction.setEnabled(row >= 0);
        moveUpAction.setEnabled(row > 0 && rightTable.getSelectedRowCount() == 1);
        moveDownAction.setEnabled(row >= 0 && row + 1 < rightTable.getRowCount() && rightTable.getSelectedRowCount() == 1);
        classCombo.setEnabled(classCombo.getItemCount() > 0);
        leftTable.setEnabled(leftModel.factoryClass != null);
        rightTable.setEnabled(rightModel.properties != null);
    }

    /**
     * Drops from the left model each entry whose first-column value equals the first column of
     * some right row. equals is called on the right values, so they must be non-null. With
     * testMode set, only the first pair is compared.
     */
    public void pruneAddedClasses() {
        boolean testMode = JJMSProviderEditor.testMode;
        for(int i = 0; i < rightModel.getRowCount(); ++i) {
            Object value = rightModel.getValueAt(i, 0);

            for(int j = 0; j < leftModel.getRowCount(); ++j) {
                if (value.equals(leftModel.getValueAt(j, 0))) {
                    leftModel.removeEntry(j);
                }
                if (testMode) {
                    break;
                }
            }
            if (testMode) {
                return;
            }
        }

    }

    private void addListeners() {
        // Runs onClassSelected on item events, including selection changes that setClasses causes
        // by adding items or by setting the index.
        classCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                JJMSConFactoryPanel.this.onClassSelected();
            }
        });
        leftTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Events raised while the selection is still changing are skipped, so the buttons
                // update once per finished change.
                if (!e.getValueIsAdjusting()) {
                    JJMSConFactoryPanel.this.updateButtons();
                }

            }
        });
        rightTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    JJMSConFactoryPanel.this.updateButtons();
                }

            }
        });
        addAction.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JJMSConFactoryPanel.this.addSelectedRows();
            }
        });
        removeAction.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JJMSConFactoryPanel.this.removeSelectedRows();
            }
        });
        moveUpAction.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JJMSConFactoryPanel.this.moveSelectedUp();
            }
        });
        moveDownAction.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JJMSConFactoryPanel.this.moveSelectedDown();
            }
        });
    }

    /**
     * Appends the selected left entries to the right model in selection order, then removes them
     * from the left model from the highest index down, so earlier removals do not shift the rows
     * still to be removed. At least one row must be selected, which updateButtons ensures. With 2
     * right rows and 3 rows added, rows 2 to 4 end up selected.
     */
    final void addSelectedRows() {
        boolean testMode = JJMSProviderEditor.testMode;
        int[] rows = leftTable.getSelectedRows();

        int i;
        for(i = 0; i < rows.length; ++i) {
            rightModel.addEntry(leftModel.getEntry(rows[i]));
            if (testMode) {
                break;
            }
        }

        for(i = rows.length - 1; i >= 0; --i) {
            leftModel.removeEntry(rows[i]);
            if (testMode) {
                break;
            }
        }

        rightTable.setRowSelectionInterval(rightModel.getRowCount() - rows.length, rightModel.getRowCount() - 1);
        rightTable.scrollRectToVisible(rightTable.getCellRect(rightModel.getRowCount() - 1, 0, true));
        updateButtons();
    }

    /**
     * Removes the selected right rows from the highest index down and appends each one to the left
     * model, so they arrive there in reverse order: selecting rows 1 and 3 appends row 3, then row
     * 1. The last rows.length left rows are then selected.
     */
    final void removeSelectedRows() {
        boolean testMode = JJMSProviderEditor.testMode;
        int[] rows = rightTable.getSelectedRows();

        int i;
        for(i = rows.length - 1; i >= 0; --i) {
            leftModel.addEntry(rightModel.removeEntry(rows[i]));
            if (testMode) {
                break;
            }
        }

        leftTable.setRowSelectionInterval(leftModel.getRowCount() - rows.length, leftModel.getRowCount() - 1);
        leftTable.scrollRectToVisible(leftTable.getCellRect(leftModel.getRowCount() - 1, 0, true));
        leftModel.refresh();
        updateButtons();
    }

    /**
     * Called only with a single selected row below the first. The entry at row 2 is taken out,
     * reinserted at row 1, and row 1 is reselected so the selection follows it.
     */
    final void moveSelectedUp() {
        int row = rightTable.getSelectedRow();
        PropertyEntry env = rightModel.removeEntry(row);
        rightModel.insertEntry(--row, env);
        rightTable.setRowSelectionInterval(row, row);
        updateButtons();
    }

    /**
     * Mirrors moveSelectedUp. updateButtons enables it only when a row follows the selected one,
     * so the insert index stays within the model.
     */
    final void moveSelectedDown() {
        int row = rightTable.getSelectedRow();
        PropertyEntry env = rightModel.removeEntry(row);
        rightModel.insertEntry(++row, env);
        rightTable.setRowSelectionInterval(row, row);
        updateButtons();
    }

    /**
     * A null config becomes an empty DefaultPropertyList in initial context factory mode, or an
     * empty PropertyList otherwise. With testMode set, the null is passed on after all.
     */
    public void setConfig(PropertyList config) {
        if (config == null) {
            rightModel.setProperties(leftModel.initialContextFactory ? new DefaultPropertyList() : new PropertyList());
            if (JJMSProviderEditor.testMode) {
                rightModel.setProperties(config);
            }
        } else {
            rightModel.setProperties(config);
        }

        updateButtons();
    }

    /**
     * Returns the right model's list reference as is. Call stopTableEditing first so that a
     * pending cell edit is included.
     */
    public PropertyList getConfig() {
        return rightModel.properties;
    }

    /**
     * Unlike ClassSelectorPanel there is no blank entry, so selindex 0 selects the first class
     * when no name matches. For A, B, A with B selected, the combo holds A, B and index 1 is
     * chosen.
     */
    public void setClasses(Collection<Class> classes, Class selectedClass) {
        boolean testMode = JJMSProviderEditor.testMode;
        int selindex = 0;
        classCombo.removeAllItems();
        if (classes != null && classes.size() > 0) {
            Vector cls = new Vector<Class>();
            Iterator i = classes.iterator();

            while(i.hasNext()) {
                Class aClass = (Class)i.next();
                if (!cls.contains(aClass)) {
                    cls.add(aClass);
                    classCombo.addItem(aClass);
                    if (selindex == 0 && selectedClass != null && aClass.getName().equals(selectedClass.getName())) {
                        selindex = classCombo.getItemCount() - 1;
                    }
                }

                if (testMode) {
                    break;
                }
            }

            classCombo.setSelectedIndex(selindex);
        }

        // Runs even for null or empty input, so the combo is disabled whenever it has no items.
        updateButtons();
    }

    /**
     * The combo's item, which is null when the combo is empty, becomes the left model's factory
     * class. updateButtons enables the left table only once that class is non-null.
     */
    public void onClassSelected() {
        leftModel.setFactoryClass((Class)classCombo.getSelectedItem());
    }

    /**
     * True once setClasses has added at least one class. reset makes it false again.
     */
    public boolean hasClasses() {
        return classCombo.getItemCount() > 0;
    }
}
