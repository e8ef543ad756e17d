/*
 * A dialog that edits the program class name and parameters of an ExecutableNode. Each time it is
 * shown, it reloads the node's type and parameters into the text field and the table. OK writes
 * them back, marks the project modified and then runs the inherited OK handling. The add button
 * appends a row with empty name and value.
 */
package com.velbelix.opensphere;

import com.velbelix.swing.JOkCancelDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Edits a node known only by its program type: the program's class and its parameters.
 */
public class PropertyEditor extends JOkCancelDialog {
	private static final long serialVersionUID = 1L;

	private final ExecutableNode node;
	private final JTextField typeField = new JTextField(40);
	private final DefaultTableModel model = new DefaultTableModel(new Object[] { "Parameter", "Value" }, 0);
	private final JTable table = new JTable(model);

	public PropertyEditor(ExecutableNode node) {
		super("Program of " + node.getName(), true);
		this.node = node;

		JPanel typePanel = new JPanel(new BorderLayout(5, 0));
		typePanel.add(new JLabel("Program class:"), BorderLayout.WEST);
		typePanel.add(typeField, BorderLayout.CENTER);

		JPanel rowButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton add = new JButton("Add parameter");
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				model.addRow(new Object[] { "", "" });
			}
		});
		rowButtons.add(add);

		JPanel panel = getCustomPanel();
		panel.setLayout(new BorderLayout(5, 5));
		panel.add(typePanel, BorderLayout.NORTH);
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		panel.add(rowButtons, BorderLayout.SOUTH);
		setSize(500, 350);
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Reloading on each show discards table edits from an earlier cancelled session. The
			// rows are cleared first so parameters are not listed twice.
			typeField.setText(node.type == null ? "" : node.type);
			model.setRowCount(0);
			if (node.parameters != null)
				for (Parameter p : node.parameters)
					model.addRow(new Object[] { p.name, p.value });
			centerDialog();
		}
		super.setVisible(visible);
	}

	@Override
	protected void butOkActionPerformed(ActionEvent evt) {
		// Commits a cell still being edited; otherwise its typed text would not yet be in the
		// model and would be lost.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		node.type = typeField.getText().trim();
		java.util.List<Parameter> list = new java.util.ArrayList<Parameter>();
		for (int i = 0; i < model.getRowCount(); i++) {
			// Rows whose name is blank after trimming are dropped, while values are kept
			// untrimmed. Rows ("  port ", " 80") and ("", "x") give one Parameter, port=" 80".
			String name = String.valueOf(model.getValueAt(i, 0)).trim();
			if (name.length() > 0)
				list.add(new Parameter(name, String.valueOf(model.getValueAt(i, 1))));
		}
		// No parameters are stored as null rather than an empty array, which setVisible's null
		// check handles.
		node.parameters = list.isEmpty() ? null : list.toArray(new Parameter[list.size()]);
		RuntimeEnv.getInstance().setProjectModified();
		super.butOkActionPerformed(evt);
	}
}
