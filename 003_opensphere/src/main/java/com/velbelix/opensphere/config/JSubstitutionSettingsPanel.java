/*
 * Edits the two markers that enclose a substitution variable and opens a dialog for the variables
 * themselves. The marker fields and the dialog's OK both set the modified flag. On store, the
 * markers go into the shared SubVarSettings from RuntimeEnv and those settings are saved, and a
 * failure is reported in a dialog instead of being thrown.
 */
package com.velbelix.opensphere.config;

import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.substitution.JSubstitutionVarDialog;
import com.velbelix.opensphere.substitution.SubVarSettings;
import com.velbelix.swing.JOkCancelDialog;
import com.velbelix.swing.JOptionDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Edits the markers that enclose a substitution variable in a text, and opens the editor of the variables.
 */
public class JSubstitutionSettingsPanel extends JSettingsPanel {
	private static final long serialVersionUID = 1L;

	private final JTextField startField = new JTextField(8);
	private final JTextField endField = new JTextField(8);

	public JSubstitutionSettingsPanel() {
		super();
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 4, 4, 4);
		c.anchor = GridBagConstraints.WEST;
		// Grid layout: the start marker goes in row 0 and the end marker in row 1, each with its
		// label in column 0 and its field in column 1. The Variables button sits in row 2, column
		// 0.
		add(new JLabel("Variable start marker"), c);
		c.gridx = 1;
		add(startField, c);
		c.gridx = 0;
		c.gridy = 1;
		add(new JLabel("Variable end marker"), c);
		c.gridx = 1;
		add(endField, c);
		c.gridx = 0;
		c.gridy = 2;
		JButton variablesButton = new JButton("Variables...");
		variablesButton.addActionListener(e -> editVariables());
		add(variablesButton, c);
		// Markers are loaded before the listeners are attached, so loading does not mark the panel
		// modified.
		loadSettings();
		startField.getDocument().addDocumentListener(modifiedListener);
		endField.getDocument().addDocumentListener(modifiedListener);
	}

	public void loadSettings() {
		SubVarSettings settings = RuntimeEnv.getInstance().getSubVarSettings();
		startField.setText(settings.getMarkerStart());
		endField.setText(settings.getMarkerEnd());
		setModified(false);
	}

	/**
	 * Opens the editor of the substitution variables; what it takes over is saved when this panel's dialog closes.
	 */
	private void editVariables() {
		// The dialog gets the same SubVarSettings instance that storeSettings later saves.
		JSubstitutionVarDialog dialog = new JSubstitutionVarDialog(RuntimeEnv.getInstance().getSubVarSettings());
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		// Only OK sets the flag, so storeSettings goes on to save. Cancel leaves the flag as it
		// was.
		if (dialog.wasClosedWith() == JOkCancelDialog.BUT_OK)
			setModified(true);
	}

	public void storeSettings() {
		if (!isModified())
			return;
		RuntimeEnv env = RuntimeEnv.getInstance();
		// Unlike the properties panel, the marker text is stored untrimmed, so leading or trailing
		// blanks become part of a marker.
		env.getSubVarSettings().setMarkers(startField.getText(), endField.getText());
		try {
			env.saveSubVarSettings();
		} catch (Exception e) {
			JOptionDialog.showException("Substitution settings not saved", e);
		}
	}
}
