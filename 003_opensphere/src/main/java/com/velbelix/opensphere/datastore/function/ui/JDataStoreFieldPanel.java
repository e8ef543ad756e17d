/*
 * Builds one editable row for a column function: a name label, an editor and an optional checkbox,
 * laid out with BorderLayout. With no possible values the editor is a plain text field; otherwise
 * it is a JValueComboBox whose list holds those values. The checkbox state drives
 * updateEditorState, which disables and blanks the editor while checked. setFunction pushes a
 * function of the same name into the widgets, and buildFunction reads the editor and checkbox back
 * into a new ColumnFunction of that name.
 */
package com.velbelix.opensphere.datastore.function.ui;

import com.velbelix.opensphere.datastore.function.ColumnFunction;
import com.velbelix.opensphere.datastore.function.DataFunction;
import com.velbelix.opensphere.substitution.SubstitutionContext;
import com.velbelix.opensphere.substitution.chooser.SubVarMarkerChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * UI component that represents a row alter function
 */
public class JDataStoreFieldPanel extends JPanel
{
    private static final long serialVersionUID = 1L;

    /** Background for values taken from the list of possible values */
    public static final Color HIGHLIGHT_COLOR = new Color(180, 255, 180);

    /**
     * The function the panel was built or last reset for; setFunction only accepts one of the same
     * name, and buildFunction reuses only that name.
     */
    private ColumnFunction function;

    private JAlterRowFunctionDialog dialog;

    private JLabel label = new JLabel();

    private JComponent editorComponent;

    /**
     * Its text comes from MESSAGES, which is filled in when the class is initialised, before any
     * instance field runs.
     */
    private JCheckBox checkBox = new JCheckBox(MESSAGES[1]);

    /**
     * Ctor.
     *
     * @param dialog Parent dialog.
     * @param function Function to build panel for.
     * @param possibleValues Array of possible values for the editable column.
     * @param value Flag indicating if it has its own checkbox.
     * @param context Context to use to resolve substitution variables.
     */
    public JDataStoreFieldPanel(JAlterRowFunctionDialog dialog, ColumnFunction function, DataFunction[] possibleValues, boolean value,
            SubstitutionContext context)
    {
        super(new BorderLayout(0, 0));
        this.dialog = dialog;
        this.function = function;

        // String concatenation turns a null name into the text null instead of passing null to the
        // label.
        label.setText(function.getName() + "");
        label.setBorder(BorderFactory.createEmptyBorder(1, 10, 1, 10));
        // This must be set before the closing updateEditorState call, which reads it.
        checkBox.setSelected(function.isChecked());

        if (possibleValues == null || possibleValues.length == 0)
        {
            editorComponent = new JTextField();
            // A checked function shows no value; updateEditorState would blank the field anyway.
            if (!function.isChecked())
            {
                ((JTextField)editorComponent).setText(function.getValue().toString());
            }
            SubVarMarkerChooser.installWithDefinitionTracked((JTextField)editorComponent, context, false);
        }
        else
        {
            editorComponent = new JValueComboBox(possibleValues);
            // The substitution chooser is attached to the combo's inner text field, the part the
            // user types into.
            SubVarMarkerChooser.installWithDefinitionTracked(((JValueComboBox)editorComponent).getEditorField(), context, false);
            if (!function.isChecked())
            {
                ((JValueComboBox)editorComponent).setSelectedItem(function.getValue());
            }
        }

        // MESSAGES entries 2 to 4 serve as the BorderLayout constraints for the label, the editor
        // and the checkbox.
        add(label, MESSAGES[2]);
        add(editorComponent, MESSAGES[3]);
        // When value is false the checkbox is never shown, but its state, taken from the function,
        // still disables the editor and still goes into buildFunction.
        if (value)
        {
            add(checkBox, MESSAGES[4]);
        }

        // The listener is registered before the first update, so later toggles, by the user or by
        // setChecked, keep the editor in step.
        addCheckListener();
        updateEditorState();
    }

    /**
     * Resets the panel to a new function.
     *
     * @param function Function to reset to.
     */
    public void setFunction(ColumnFunction function)
    {
        // Only a function for the same column may replace the current one; a different name
        // throws, with the current name appended to the message.
        if (!this.function.getName().equals(function.getName()))
        {
            throw new IllegalArgumentException(MESSAGES[0] + this.function.getName());
        }

        this.function = function;
        // Changing the selection here can fire the item listener early; the final
        // updateEditorState settles the state once the value is written.
        checkBox.setSelected(function.isChecked());
        // Unlike the constructor, this writes the value even when the function is checked; the
        // closing updateEditorState then clears or disables it.
        if (editorComponent instanceof JTextComponent)
        {
            ((JTextComponent)editorComponent).setText(function.getValue().toString());
        }
        else
        {
            ((JValueComboBox)editorComponent).setSelectedItem(function.getValue());
        }
        updateEditorState();
    }

    private void addCheckListener()
    {
        checkBox.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                updateEditorState();
            }
        });
    }

    @Override
    public void requestFocus()
    {
        editorComponent.requestFocus();
    }

    /**
     * Removes self from parent.
     */
    public void removeSelf()
    {
        // The parent is captured before removal because getParent returns null afterwards; it must
        // be a JComponent or the cast fails.
        JComponent parent = (JComponent)getParent();
        getParent().remove(this);
        parent.invalidate();
        parent.updateUI();
        // The dialog refreshes its buttons now that this row is gone.
        dialog.updateButtons();
    }

    /**
     * @return Function name.
     */
    public String getFunctionName()
    {
        return function.getName();
    }

    /**
     * Builds a function from the UI.
     *
     * @return Built function.
     */
    public ColumnFunction buildFunction()
    {
        Object value;
        // A combo yields whatever its model holds: a DataFunction picked from the list, or a
        // String the user typed.
        if (editorComponent instanceof JValueComboBox)
        {
            value = ((JValueComboBox)editorComponent).getSelectedItem();
        }
        else
        {
            value = ((JTextComponent)editorComponent).getText();
        }

        // A String becomes a literal value; anything else, including null, goes to the
        // DataFunction constructor. Example: typing abc gives ColumnFunction(name, "abc",
        // checked).
        if (value instanceof String)
        {
            return new ColumnFunction(function.getName(), (String)value, checkBox.isSelected());
        }
        else
        {
            return new ColumnFunction(function.getName(), (DataFunction)value, checkBox.isSelected());
        }
    }

    /**
     * @return Size of the label inside the panel.
     */
    public Dimension getLabelSize()
    {
        // This is the preferred size, not the laid-out size, and it pairs with setLabelSize.
        return label.getPreferredSize();
    }

    /**
     * @param labelSize Preferred label size.
     */
    public void setLabelSize(Dimension labelSize)
    {
        this.label.setPreferredSize(labelSize);
    }

    /**
     * @return Whether the checkbox is selected.
     */
    public boolean isChecked()
    {
        return checkBox.isSelected();
    }

    /**
     * @param checked Whether the checkbox is selected.
     */
    public void setChecked(boolean checked)
    {
        checkBox.setSelected(checked);
        updateEditorState();
    }

    /** Updates the editor component. */
    public void updateEditorState()
    {
        // When checked, the editor is disabled and takes the panel background; a text field is
        // emptied here, and a combo clears itself through setDisabled.
        if (checkBox.isSelected())
        {
            editorComponent.setEnabled(false);
            editorComponent.setBackground(getBackground());
            if (editorComponent instanceof JValueComboBox)
            {
                ((JValueComboBox)editorComponent).setDisabled(true);
            }
            else
            {
                ((JTextComponent)editorComponent).setText("");
            }
        }
        else
        {
            // Unchecking re-enables the editor but restores no text, so a text field stays empty
            // until the user types or setFunction runs.
            editorComponent.setEnabled(true);
            editorComponent.setBackground(Color.WHITE);
            if (editorComponent instanceof JValueComboBox)
            {
                ((JValueComboBox)editorComponent).setDisabled(false);
            }
            else
            {
                editorComponent.setBackground(Color.WHITE);
            }
        }
    }

    /**
     * Decodes an XOR-encoded string.
     */
    private static String decode(String text)
    {
        // Each character is XORed with one of five fixed keys, chosen by its index modulo 5 (index
        // 7 uses the case 2 key), and the result is interned.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 103;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Resources for <code>JDataStoreFieldPanel</code>.
     */
    private static final String[] MESSAGES = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("") };
}
