/*
 * Swing options panel that adds comparison settings to the CSV options panel: a mode selector, a
 * value field with a hint label, a comparison-function selector and one checkbox. Changing the
 * mode clears the value field and calls updateRowLimitEnabled, which shows or hides the field and
 * hint, sets the hint text for the chosen mode and then lays the panel out again. The value
 * getters return the field text only when the selected mode matches, and the setters switch the
 * mode before filling the field. All labels and mode names come from the static strings table,
 * which is built once when the class is initialized.
 */
package com.velbelix.opensphere.testengine;

import com.velbelix.opensphere.database.JPanelCsvOptions;
import com.velbelix.opensphere.xml.comparison.Criterion;
import com.velbelix.opensphere.xml.comparison.function.ComparisonFunction;
import com.velbelix.swing.JOkCancelDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JPanelCsvCompareOptions extends JPanelCsvOptions {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the mode names; getMode returns the selected entry, and the getters, setters and
     * updateRowLimitEnabled compare it with entries of strings using equals.
     */
    private JComboBox modeBox = new JComboBox(new String[] {
            strings[8], strings[7],
            strings[9]});

    private JTextField valueField = new JTextField(20);

    private JLabel hintLabel = new JLabel();

    /**
     * Lists the functions from Criterion.allFunctions; getFunction casts the selection back to
     * ComparisonFunction.
     */
    private JComboBox functionBox = new JComboBox(Criterion.allFunctions());

    private JCheckBox optionCheckBox = new JCheckBox(strings[13], false);

    public JPanelCsvCompareOptions() {
        // Each mode change empties the value field so text typed under one mode is not carried
        // into another, then reapplies visibility and hint text.
        modeBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                valueField.setText("");
                updateRowLimitEnabled();
            }
        });

        JLabel lbMode = new JLabel(strings[6]);
        JLabel lbFunction = new JLabel(strings[12]);
        // Gives the mode label the same preferred size as the function label, so the controls in
        // both left-aligned rows start at the same offset.
        lbMode.setPreferredSize(lbFunction.getPreferredSize());

        JPanel compOptionsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 2));
        compOptionsPanel.add(lbMode);
        compOptionsPanel.add(modeBox);
        JPanel modePanel = new JPanel(new BorderLayout(0, 0));
        modePanel.add(compOptionsPanel, strings[14]);

        JPanel patternPanel = new JPanel(new BorderLayout(0, 0));
        patternPanel.add(hintLabel, strings[11]);
        patternPanel.add(valueField, strings[5]);

        JPanel comparePanel = new JPanel(new BorderLayout(0, 0));
        comparePanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        comparePanel.add(modePanel, strings[10]);
        comparePanel.add(patternPanel, strings[4]);

        JPanel functionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 2));
        functionPanel.add(lbFunction);
        functionPanel.add(functionBox);
        functionPanel.add(optionCheckBox);

        add(comparePanel);
        add(functionPanel);

        // Sets the initial visibility and hint for the mode selected at construction, since the
        // listener only runs on later changes.
        updateRowLimitEnabled();
    }

    public String getMode() {
        return (String) modeBox.getSelectedItem();
    }

    public void setMode(String mode) {
        modeBox.setSelectedItem(mode);
    }

    public String getLiteralValue() {
        // Returns the field text only when the selected mode equals strings[15]; under any other
        // mode it returns null.
        if (getMode().equals(strings[15])) {
            return valueField.getText();
        }

        return null;
    }

    public void setLiteralValue(String value) {
        // Null or blank input leaves the mode and the field untouched. Otherwise the mode is
        // switched first, because setMode can fire the mode listener, which clears the field, so
        // the text must be set afterwards to survive.
        if ((value != null) && (!value.trim().equals(""))) {
            setMode(strings[21]);
            valueField.setText(value);
        }
    }

    public String getPatternValue() {
        if (getMode().equals(strings[19])) {
            return valueField.getText();
        }

        return null;
    }

    public void setPatternValue(String value) {
        // Same order as setLiteralValue: the mode is set first and the text second, so the
        // listener's clearing does not wipe out the new value.
        if ((value != null) && (!value.trim().equals(""))) {
            setMode(strings[20]);
            valueField.setText(value);
        }
    }

    public ComparisonFunction getFunction() {
        return (ComparisonFunction) functionBox.getSelectedItem();
    }

    public void setFunction(ComparisonFunction function) {
        functionBox.setSelectedItem(function);
    }

    public boolean isOptionChecked() {
        return optionCheckBox.isSelected();
    }

    public void setOptionChecked(boolean option) {
        optionCheckBox.setSelected(option);
    }

    @Override
    public void updateRowLimitEnabled() {
        // Reads TestCase.active once and lets the superclass update its own controls before this
        // panel adjusts the value field and hint.
        boolean active = TestCase.active;
        super.updateRowLimitEnabled();

        // Under this mode the field and hint are hidden. When TestCase.active is false the panel
        // refreshes and returns here; when it is true the checks below still run.
        if (modeBox.getSelectedItem().equals(strings[1])) {
            valueField.setVisible(false);
            hintLabel.setVisible(false);

            if (!active) {
                hintLabel.updateUI();
                validate();
                repaint();
                return;
            }
        }

        // Under this mode the hint shows strings[3], which is replaced by strings[2] when
        // TestCase.active is true; every other mode shows the field with strings[2].
        if (modeBox.getSelectedItem().equals(strings[0])) {
            valueField.setVisible(true);
            hintLabel.setVisible(true);
            hintLabel.setText(strings[3]);
            if (active) {
                valueField.setVisible(true);
                hintLabel.setVisible(true);
                hintLabel.setText(strings[2]);
            }
        } else {
            valueField.setVisible(true);
            hintLabel.setVisible(true);
            hintLabel.setText(strings[2]);
        }
        // Refreshes the hint label, then revalidates and repaints so the layout reflows after the
        // visibility changes.
        hintLabel.updateUI();
        validate();
        repaint();
    }

    /**
     * Shows the panel alone in an OK/Cancel dialog, next to an empty panel, so the layout can be
     * checked by hand.
     */
    public static void main(String[] args) {
        JOkCancelDialog dialog = new JOkCancelDialog(strings[17]);

        dialog.getCustomPanel().add(new JPanelCsvCompareOptions(), strings[16]);
        dialog.getCustomPanel().add(new JPanel(), strings[18]);

        dialog.pack();
        dialog.centerDialog();
        dialog.setVisible(true);
    }
    /**
     * Filled by the static block below. The instance field initializers read it, which works
     * because class initialization finishes before any instance is built.
     */
    private static final String[] strings;
    static {
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            // Each char is XORed with a key chosen by its position modulo 5, so the keys repeat
            // every five chars; for example, position 7 gives 7 % 5 = 2 and key 25.
            while (position < chars.length) {
                int key;
                switch (position % 5) {
                case 0:
                    key = 58;
                    break;

                case 1:
                    key = 51;
                    break;

                case 2:
                    key = 25;
                    break;

                case 3:
                    key = 70;
                    break;

                default:
                    key = 120;
                    break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            // Interns each result so that equal entries share one instance.
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }
}
