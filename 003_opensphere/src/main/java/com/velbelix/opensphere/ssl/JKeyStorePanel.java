/*
 * Lets the user choose either a named key store or a key store file given by URL and password,
 * through two radio buttons in one group. The combo box is filled from KeyStoreDef.getAll and
 * refilled whenever a key store is set. updateEnabledState enables only the widgets of the chosen
 * option and runs again on each button click and on setEnabled. The file option is selected at
 * start. Getters return the widget values whichever option is selected, so callers check
 * isNamedKeyStore to know which to use.
 */
package com.velbelix.opensphere.ssl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Chooses the key store of a secured connection: one of the named key stores of the security settings, or a key
 * store given by its URL and password.
 */
public class JKeyStorePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JRadioButton namedButton = new JRadioButton("Named key store");
	private final JRadioButton fileButton = new JRadioButton("Key store file");
	private final JComboBox<KeyStoreDef> namedBox = new JComboBox<KeyStoreDef>();
	private final JTextField urlField = new JTextField(30);
	private final JPasswordField passwordField = new JPasswordField(15);

	/**
	 * @param title title of the panel's border
	 */
	public JKeyStorePanel(String title) {
		super(new GridBagLayout());
		// A titled border is added only for a non-empty title.
		if (title != null && title.length() > 0)
			setBorder(BorderFactory.createTitledBorder(title));
		// The group makes the two options mutually exclusive.
		ButtonGroup group = new ButtonGroup();
		group.add(namedButton);
		group.add(fileButton);
		ActionListener update = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateEnabledState();
			}
		};
		namedButton.addActionListener(update);
		fileButton.addActionListener(update);

		// One constraints object is reused. Left cells reset fill and weightx to NONE and 0, right
		// cells set HORIZONTAL and 1, so only the right column stretches. Rows are 0 for named, 1
		// for file and URL, 2 for password.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		add(namedButton, c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		add(namedBox, c);
		c.gridx = 0;
		c.gridy = 1;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		add(fileButton, c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		add(urlField, c);
		c.gridx = 0;
		c.gridy = 2;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0;
		add(new JLabel("Password"), c);
		c.gridx = 1;
		add(passwordField, c);

		// Starts on the file option with its URL and password fields enabled.
		reloadNames();
		fileButton.setSelected(true);
		updateEnabledState();
	}

	private void reloadNames() {
		// Emptied first so repeated reloads do not duplicate entries.
		namedBox.removeAllItems();
		for (KeyStoreDef def : KeyStoreDef.getAll())
			namedBox.addItem(def);
	}

	private void updateEnabledState() {
		// A disabled panel disables everything; otherwise the combo box is enabled only for the
		// named option, and URL and password only for the file option.
		boolean enabled = isEnabled();
		namedButton.setEnabled(enabled);
		fileButton.setEnabled(enabled);
		namedBox.setEnabled(enabled && namedButton.isSelected());
		urlField.setEnabled(enabled && fileButton.isSelected());
		passwordField.setEnabled(enabled && fileButton.isSelected());
	}

	@Override
	public void setEnabled(boolean enabled) {
		// super runs first so isEnabled inside updateEnabledState sees the new value.
		super.setEnabled(enabled);
		updateEnabledState();
	}

	public boolean isNamedKeyStore() {
		return namedButton.isSelected();
	}

	public KeyStoreDef getSelectedKeyStore() {
		return (KeyStoreDef) namedBox.getSelectedItem();
	}

	/**
	 * Same as getSelectedKeyStore: it returns the combo box's selection even when the file option
	 * is chosen, and null when nothing is selected.
	 */
	public KeyStoreDef getKeyStore() {
		return getSelectedKeyStore();
	}

	public String getKeyStoreURL() {
		// The URL is trimmed; the password is returned as typed.
		return urlField.getText().trim();
	}

	public String getKeyStorePassword() {
		return new String(passwordField.getPassword());
	}

	/**
	 * Shows the key store file's URL and password, then selects the key store as {@link #setKeyStore(String)} does.
	 */
	public void setKeyStore(String name, String url, String password) {
		// Null is shown as empty. URL and password are filled even when a named store ends up
		// selected, so both options keep their values.
		urlField.setText(url == null ? "" : url);
		passwordField.setText(password == null ? "" : password);
		setKeyStore(name);
	}

	/**
	 * Selects the named key store, or the key store file when the name is null or unknown.
	 */
	public void setKeyStore(String name) {
		// Reloading first lets key stores defined since the last load be found.
		reloadNames();
		KeyStoreDef def = name == null ? null : KeyStoreDef.find(name);
		if (def != null) {
			// Every entry with a matching name is selected in turn, so the last match wins. An
			// unknown name leaves the combo box selection unchanged and selects the file option.
			for (int i = 0; i < namedBox.getItemCount(); i++)
				if (namedBox.getItemAt(i).getName().equals(name))
					namedBox.setSelectedIndex(i);
			namedButton.setSelected(true);
		} else {
			fileButton.setSelected(true);
		}
		updateEnabledState();
	}
}
