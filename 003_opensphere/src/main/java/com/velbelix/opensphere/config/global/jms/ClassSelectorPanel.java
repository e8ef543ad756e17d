/*
 * Shows a labelled combo box, disabled until filled, from which the user picks one class.
 * setClasses fills it with a blank first entry followed by each distinct class and preselects the
 * class whose name matches a given one. getSelectedClass maps the blank entry back to null, and
 * clear empties and disables the combo again.
 */
package com.velbelix.opensphere.config.global.jms;

import java.awt.BorderLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ClassSelectorPanel extends JPanel {
    private static final long serialVersionUID = 1;
    private JComboBox classCombo = new JComboBox();
    private static final String[] LABELS;

    // The texts are stored XOR-encoded and decoded once at class load
    static {
        String[] encoded = { "", "", "", "", "" };
        String[] labels = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            labels[n] = decode(encoded[n]);
        }
        LABELS = labels;
    }

    /**
     * Each character is flipped with one of five keys chosen by its position modulo 5, so index 7
     * uses the key for remainder 2, which is 107.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * LABELS entries supply both the label text and the BorderLayout constraint strings, so each
     * index must stay matched to its use here.
     */
    public ClassSelectorPanel() {
        super(new BorderLayout(5, 5));
        classCombo.setEnabled(false);
        JLabel label = new JLabel(LABELS[2], JLabel.LEFT);
        label.setVerticalAlignment(JLabel.BOTTOM);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(label, LABELS[0]);
        panel.add(classCombo, LABELS[3]);
        this.setLayout(new BorderLayout(5, 5));
        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        this.add(panel, LABELS[4]);
        this.add(new JPanel(), LABELS[1]);
    }

    public void setClasses(List<Class> classes, Class selectedClass) {
        boolean testMode = JJMSProviderEditor.testMode;
        int selindex = 0;
        classCombo.removeAllItems();
        // The blank entry at index 0 lets the user choose no class, and it makes selindex 0 mean
        // that no match has been found yet.
        classCombo.addItem("");
        if (classes != null && classes.size() > 0) {
            Vector cls = new Vector();
            classCombo.setEnabled(true);

            for (int i = 0; i < classes.size(); ++i) {
                Class aClass = classes.get(i);
                // Vector.contains compares with equals, so a class listed twice appears only once.
                if (!cls.contains(aClass)) {
                    cls.add(aClass);
                    classCombo.addItem(classes.get(i));
                    // Only the first name match is kept. For classes A and B with B selected, the
                    // combo holds blank, A, B and selindex becomes 2.
                    if (selindex == 0 && selectedClass != null && selectedClass.getName().equals(aClass.getName())) {
                        selindex = classCombo.getItemCount() - 1;
                    }
                }

                // With testMode set, only the first class is examined and the combo ends up
                // disabled below.
                if (testMode) {
                    break;
                }
            }

            classCombo.setSelectedIndex(selindex);
            if (!testMode) {
                return;
            }
        }

        // Reached for null or empty input, which leaves only the blank entry.
        classCombo.setEnabled(false);
    }

    public Class getSelectedClass() {
        Object selectedItem = classCombo.getSelectedItem();
        return "".equals(selectedItem) ? null : (Class) selectedItem;
    }

    public void clear() {
        classCombo.removeAllItems();
        classCombo.setEnabled(false);
    }
}
