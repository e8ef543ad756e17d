/*
 * Builds a form with one labelled text field per key of tool.properties. It fills the fields from
 * RuntimeEnv, marks the panel modified on any edit, and on store writes the trimmed values back
 * and saves the properties.
 */
package com.velbelix.opensphere.config;

import com.velbelix.opensphere.RuntimeEnv;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Edits a set of keys of tool.properties, one text field each.
 */
public class JPropertiesSettingsPanel extends JSettingsPanel {
	private static final long serialVersionUID = 1L;

	private final String[] keys;
	private final JTextField[] fields;

	/**
	 * @param keys   the keys of tool.properties
	 * @param labels their labels
	 * @param secret for each key whether its value is hidden while typed
	 */
	public JPropertiesSettingsPanel(String[] keys, String[] labels, boolean[] secret) {
		// The three arrays must match by index, and labels and secret must be at least as long as
		// keys. Row i puts label i in column 0 and field i in column 1, and only the field
		// stretches horizontally.
		super();
		this.keys = keys;
		this.fields = new JTextField[keys.length];
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 4, 4, 4);
		c.anchor = GridBagConstraints.WEST;
		for (int i = 0; i < keys.length; i++) {
			fields[i] = secret[i] ? new JPasswordField(30) : new JTextField(30);
			c.gridx = 0;
			c.gridy = i;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			add(new JLabel(labels[i]), c);
			c.gridx = 1;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(fields[i], c);
		}
		// Fields are filled before the document listeners are added, so this initial load does not
		// mark the panel modified.
		loadSettings();
		for (JTextField f : fields)
			f.getDocument().addDocumentListener(modifiedListener);
	}

	public void loadSettings() {
		for (int i = 0; i < keys.length; i++)
			fields[i].setText(RuntimeEnv.getInstance().getProperty(keys[i], ""));
		setModified(false);
	}

	/**
	 * Does nothing unless an edit happened since the last load. Otherwise every key is written,
	 * even unchanged ones, with surrounding blanks trimmed, before a single save.
	 */
	public void storeSettings() {
		if (!isModified())
			return;
		RuntimeEnv env = RuntimeEnv.getInstance();
		for (int i = 0; i < keys.length; i++)
			env.setProperty(keys[i], fields[i].getText().trim());
		env.saveProperties();
	}
}
