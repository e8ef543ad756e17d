/*
 * Edits rows of the substitution-variable table in the given dialog, choosing the editing
 * component by column and by the row's variable type. getTableCellEditorComponent records the
 * column, variable and component in fields. stopCellEditing then calls readValue, which reads that
 * component, rejects empty text, checks the text against the variable and stores the result for
 * getCellEditorValue. Text variables are edited through a shared script dialog that opens when the
 * text field is shown and ends the edit when focus returns. A failed check shows the error and
 * keeps the editor open.
 */
package com.velbelix.opensphere.substitution;

import com.velbelix.opensphere.script.ScriptEngine;
import com.velbelix.opensphere.script.ui.ScriptEditorDialog;
import com.velbelix.swing.JOkCancelDialog;
import com.velbelix.swing.JOptionDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Arrays;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class SubVarTableCellEditor extends DefaultCellEditor {

    /**
     * Reads the static messages array, which is filled before any instance field initializer runs.
     */
    private JComboBox choiceBox = new JComboBox<String>(new String[] { messages[2], messages[5], messages[4], messages[3] });
    
    private JPasswordField passwordField = new JPasswordField();
    private JTextField textField = new JTextField();
    /**
     * Created on the first text edit with that variable's script engine and reused for every later
     * edit.
     */
    private ScriptEditorDialog scriptDialog;
    private JSubstitutionVarDialog dialog;
    private SubVariable<?> variable;
    private Component editor;
    private int column;
    /**
     * Last text accepted by readValue, which getCellEditorValue returns.
     */
    private String value;
    
    private final static String[] messages = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };
    
    public SubVarTableCellEditor(final JSubstitutionVarDialog dialog) {
        super(new JTextField());
        this.dialog = dialog;
        textField.addAncestorListener(new AncestorListener() {
            
            @Override
            public void ancestorRemoved(final AncestorEvent event) {
            }
            
            @Override
            public void ancestorMoved(final AncestorEvent event) {
            }
            
            @Override
            public void ancestorAdded(final AncestorEvent event) {
                // Adding the text field to the table opens the script editor, so the script dialog
                // takes the place of typing in the cell.
                openDialog((SubVarText) variable);
            }
        });
        textField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(final FocusEvent event) {
	            // Focus comes back after openDialog requests it; closing with OK commits the
	            // script text through stopCellEditing, and any other close drops the edit.
	            if (scriptDialog.wasClosedWith() == JOkCancelDialog.BUT_OK) {
		            stopCellEditing();
	            } else {
		            cancelCellEditing();
	            }
            }
        });
    }

    // stored strings are masked with a repeating five-char XOR key
    private static String decode(final String encoded) {
        final int[] key = { 32, 32, 98, 24, 32 };
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ key[index % 5]);
        }
        return new String(chars).intern();
    }
    
    /* (non-Javadoc)
     * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
     */
    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,
            final int row, final int column) {
        this.column = column;
        variable = dialog.getVariables().get(row);
        // Column 2 holds the value. Password, text, system-property and environment variables get
        // their own editors, and any other type falls through to the default text field.
        if (column == 2) {
	        if (variable instanceof SubVarPassword) {
	            passwordField.setText(variable.getRawValue());
	            return editor = passwordField;
	        }
	        else if (variable instanceof SubVarText) {
	            textField.setText(variable.getRawValue());
	            return editor = textField;
	        }
	        else if (variable instanceof SubVarSystemProp) {
	            return createSystemPropEditor((String) value);
	        }
	        else if (variable instanceof SubVarEnvironmentVariable) {
	        	return createEnvironmentEditor((String) value);
	        }
        }
        else if (column == 4) {
            // Column 4 uses the shared choice box and does not update editor, so stopCellEditing
            // refocuses choiceBox directly for this column.
            choiceBox.setSelectedItem(value);
            return choiceBox;
        }
        return editor = super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
    
    private void openDialog(final SubVarText variable) {
        final ScriptEngine engine = variable.getScriptEngine();
        if (scriptDialog == null) {
            scriptDialog = new ScriptEditorDialog(engine);
            scriptDialog.centerDialog();
        }
        scriptDialog.setScriptText(variable.getRawValue());
        scriptDialog.setVisible(true);
        textField.requestFocus();
    }
    
    private JComponent createSystemPropEditor(final String selected) {
        final Object[] propertyKeys = System.getProperties().keySet().toArray();
        // Keys are sorted so the list reads in order, and choosing an entry commits at once
        // through stopCellEditing.
        Arrays.sort(propertyKeys);
        final JComboBox options = new JComboBox<Object>(propertyKeys);
        editor = options;
        options.setSelectedItem(selected);
        options.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                stopCellEditing();
            }
        });
        return options;
    }

	private JComponent createEnvironmentEditor(final String selected) {
		final Object[] propertyKeys = System.getenv().keySet().toArray();
		Arrays.sort(propertyKeys);
		final JComboBox options = new JComboBox<Object>(propertyKeys);
		editor = options;
		options.setSelectedItem(selected);
		options.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				stopCellEditing();
			}
		});
		return options;
	}

    /**
     * Ends editing without readValue, so no check runs and value keeps its previous contents.
     */
    public void stopEditing() {
        super.stopCellEditing();
    }

    @Override
    public boolean stopCellEditing() {
        try {
            value = readValue();
        }
        catch (final Exception x) {
            // On a failed check the error is shown, focus returns to the active component, and
            // false keeps the cell in edit mode.
            JOptionDialog.showException(dialog, messages[6], x);
            if (column == 4) {
                choiceBox.requestFocus();
            }
            else {
                editor.requestFocus();
            }
            return false;
        }
        return super.stopCellEditing();
    }
    
    @Override
    public Object getCellEditorValue() {
        return value;
    }
    
    public String readValue() throws Exception {
        String text = "";
        // The text comes from the component chosen in getTableCellEditorComponent; anything
        // without its own branch, including the default editor, is read as a JTextField.
        if ((column == 2 && variable instanceof SubVarPassword)) {
            text = new String(passwordField.getPassword());
        }
        else if ((column == 2 && variable instanceof SubVarText)) {
            text = scriptDialog.getScriptText();
        }
        else if ((column == 2 && editor instanceof JComboBox)) {
	        text = (String) ((JComboBox<?>) editor).getSelectedItem();
        }
        else if ((column == 2 && variable instanceof SubVarSystemProp)) {
            text = scriptDialog.getScriptText();
        }
        else if ((column == 4)) {
            text = (String) choiceBox.getSelectedItem();
        }
        else {
            text = ((JTextField) editor).getText();
        }
        // Empty text is refused in every column except a string appender's value, where an empty
        // start is allowed.
        if (text.isEmpty()) {
            if (variable instanceof SubVarStringAppender && column == 2) {
                // allow editing to be empty for string appender values
            }
            else {
                throw new Exception(messages[1]);
            }
        }
        switch (column) {
            case 2 :
                // The value is tried on a copy, so the row's variable stays unchanged, but
                // setValue can still throw; a sequence given "abc" fails here and stopCellEditing
                // reports it.
                final SubVariable<?> setter = variable.copy();
                setter.setValue(text);
                break;
            case 3 :
                // Column 3 text for a sequence must parse as a long, or the error carries its own
                // message.
                if (variable instanceof SubVarSequence) {
                    try {
                        Long.parseLong(text);
                    }
                    catch (final Exception x) {
                        throw new Exception(messages[0]);
                    }
                }
                break;
            default :
        }
        return text;
    }
}
