/*
 * Shows the known key store definitions in an editable three-column table of name, URL and
 * password. Add appends an empty row and Remove deletes the selected row. Any change to the table
 * model marks the panel modified, and storing replaces the whole set of definitions and saves the
 * properties.
 */
package com.velbelix.opensphere.config;

import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.ssl.KeyStoreDef;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * Edits the named key stores that secured connections can choose.
 */
public class JSecuritySettingsPanel extends JSettingsPanel {
	private static final long serialVersionUID = 1L;

	private final DefaultTableModel model = new DefaultTableModel(new Object[] { "Name", "Key store URL", "Password" }, 0);
	private final JTable table = new JTable(model);

	public JSecuritySettingsPanel() {
		super();
		setLayout(new BorderLayout(5, 5));
		add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton add = new JButton("Add");
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				model.addRow(new Object[] { "", "", "" });
			}
		});
		JButton remove = new JButton("Remove");
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int row = table.getSelectedRow();
				// With no row selected, getSelectedRow gives -1 and nothing is removed.
				if (row >= 0)
					model.removeRow(row);
			}
		});
		buttons.add(add);
		buttons.add(remove);
		add(buttons, BorderLayout.SOUTH);
		// The table is filled before the model listener is attached, so loading rows does not
		// count as a change.
		loadSettings();
		model.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				setModified(true);
			}
		});
	}

	public void loadSettings() {
		// Clearing the rows first means a reload shows exactly the stored definitions and not
		// duplicates.
		model.setRowCount(0);
		for (KeyStoreDef def : KeyStoreDef.getAll())
			model.addRow(new Object[] { def.getName(), def.getURL(), def.getPassword() });
		setModified(false);
	}

	public void storeSettings() {
		// A cell still being edited is committed first, so its value reaches the model and its
		// change event sets the modified flag before the check below.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		if (!isModified())
			return;
		List<KeyStoreDef> defs = new ArrayList<KeyStoreDef>();
		for (int i = 0; i < model.getRowCount(); i++) {
			String name = String.valueOf(model.getValueAt(i, 0)).trim();
			// Rows with a blank name are dropped. The URL is trimmed but the password is kept
			// exactly as typed.
			if (name.length() > 0)
				defs.add(new KeyStoreDef(name, String.valueOf(model.getValueAt(i, 1)).trim(),
						String.valueOf(model.getValueAt(i, 2))));
		}
		// The new list replaces all previous definitions, so removed rows disappear from the
		// stored settings.
		KeyStoreDef.setAll(defs);
		RuntimeEnv.getInstance().saveProperties();
	}
}
