/*
 * Shows a modal table of WSDL operations, one row per distinct operation. The user selects rows
 * and switches each one between request and response with a combo box, and sets build options with
 * check boxes. The caller fills the table with setOperations, may call setOptions, then blocks in
 * showDialog; after OK it reads getSelection, getSoapContext and isSimpleLabelSelected. The
 * operations and directions lists are parallel: index i of directions holds the message chosen for
 * operation i, and the inner table model reads and writes both by row.
 */
package com.velbelix.opensphere.msg.ws.ui;

import com.velbelix.opensphere.msg.ws.WSOperation;
import com.velbelix.ws.builder.core.SoapContext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Lets the user pick operations of a WSDL (each as request or response) and the options
 * the SOAP messages are built with.
 */
public class JSoapMsgChooserDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/** {@link #showDialog()}: cancelled */
	public static final int CANCEL = 0;
	/** {@link #showDialog()}: operations chosen */
	public static final int OK = 1;
	/** {@link #showDialog()}: the user wants another WSDL; also the option offering it */
	public static final int OTHER_WSDL = 2;

	private static final String REQUEST = "Request";
	private static final String RESPONSE = "Response";

	/**
	 * Kept index-aligned with directions; the two lists are only rebuilt together, in
	 * setOperations.
	 */
	private final List<WSOperation> operations = new ArrayList<WSOperation>();
	private final List<String> directions = new ArrayList<String>();
	private final OperationTableModel model = new OperationTableModel();
	private final JTable table = new JTable(model);

	private final JCheckBox optionalBox = new JCheckBox("Build optional elements", true);
	private final JCheckBox headersBox = new JCheckBox("Always build headers", true);
	private final JCheckBox typeCommentBox = new JCheckBox("Comment the type of each value", false);
	private final JCheckBox skipCommentsBox = new JCheckBox("No comments", false);
	private final JCheckBox exampleBox = new JCheckBox("Example values instead of ?", false);
	private final JCheckBox simpleLabelBox = new JCheckBox("Label messages with the binding name", false);
	private final JButton otherButton = new JButton("Other WSDL...");

	/**
	 * Set by close and read by showDialog; it stays CANCEL when the window is closed from its
	 * frame, since only the buttons call close.
	 */
	private int result = CANCEL;

	public JSoapMsgChooserDialog() {
		setModal(true);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Column 2 is the only editable column (see isCellEditable), and its combo offers just the
		// two labels, so setValueAt only ever receives REQUEST or RESPONSE.
		table.getColumnModel().getColumn(2)
				.setCellEditor(new DefaultCellEditor(new JComboBox<String>(new String[] { REQUEST, RESPONSE })));

		JPanel options = new JPanel(new GridLayout(0, 2));
		options.setBorder(BorderFactory.createTitledBorder("Options"));
		options.add(optionalBox);
		options.add(headersBox);
		options.add(typeCommentBox);
		options.add(skipCommentsBox);
		options.add(exampleBox);
		options.add(simpleLabelBox);

		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(e -> close(OK));
		cancel.addActionListener(e -> close(CANCEL));
		otherButton.addActionListener(e -> close(OTHER_WSDL));
		// Stays hidden until setOptions asks for it.
		otherButton.setVisible(false);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(otherButton);
		buttons.add(ok);
		buttons.add(cancel);

		JPanel south = new JPanel(new BorderLayout());
		south.add(options, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.SOUTH);

		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(520, 240));
		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);
	}

	private void close(int how) {
		// An open combo edit is committed first, so the direction just picked reaches directions
		// before the caller reads getSelection.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		result = how;
		setVisible(false);
	}

	/** @param options {@link #OTHER_WSDL} offers a button to choose another WSDL */
	public void setOptions(int options) {
		// Read as a bit mask: any value with bit 2 set, such as OTHER_WSDL itself, shows the
		// button, and 0 hides it.
		otherButton.setVisible((options & OTHER_WSDL) != 0);
	}

	/** Lists the operations (one row per operation, duplicates dropped). */
	public void setOperations(List<WSOperation> list) {
		operations.clear();
		directions.clear();
		for (WSOperation op : list) {
			// contains relies on WSOperation's equals, so the first of two equal operations keeps
			// its row and its initial direction.
			if (!operations.contains(op)) {
				operations.add(op);
				directions.add(op.isInput() ? REQUEST : RESPONSE);
			}
		}
		// Tells the table that the whole model changed; the first row is then selected, so
		// pressing OK without a click still yields one operation.
		model.fireTableDataChanged();
		if (!operations.isEmpty())
			table.setRowSelectionInterval(0, 0);
	}

	/**
	 * Shows the dialog until it is closed.
	 * @return {@link #OK}, {@link #CANCEL} or {@link #OTHER_WSDL}
	 */
	public int showDialog() {
		// Reset so that an earlier run's answer never leaks through; because the dialog is modal,
		// setVisible blocks here until close hides it.
		result = CANCEL;
		setVisible(true);
		return result;
	}

	/** @return the operations selected, each in the direction chosen; null if none */
	public WSOperation[] getSelection() {
		// Selected view rows are used directly as list indices; the table has no row sorter, so
		// they match the model rows.
		int[] rows = table.getSelectedRows();
		if (rows.length == 0)
			return null;
		WSOperation[] selection = new WSOperation[rows.length];
		for (int i = 0; i < rows.length; i++) {
			WSOperation op = operations.get(rows[i]);
			boolean request = REQUEST.equals(directions.get(rows[i]));
			// Keeps the operation when its own direction matches the choice and otherwise takes
			// its counterpart. For example, an input operation whose row was switched to Response
			// gives request false and isInput true, so getCounterpart() is returned.
			selection[i] = op.isInput() == request ? op : op.getCounterpart();
		}
		return selection;
	}

	public SoapContext getSoapContext() {
		// Only five of the six boxes feed the context; the label box is read separately through
		// isSimpleLabelSelected.
		return SoapContext.builder().alwaysBuildHeaders(headersBox.isSelected()).buildOptional(optionalBox.isSelected())
				.skipComments(skipCommentsBox.isSelected()).typeComment(typeCommentBox.isSelected())
				.exampleContent(exampleBox.isSelected()).build();
	}

	public boolean isSimpleLabelSelected() {
		return simpleLabelBox.isSelected();
	}

	private class OperationTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			return operations.size();
		}

		public int getColumnCount() {
			return 3;
		}

		@Override
		public String getColumnName(int col) {
			// Any column other than 0 and 1 is named Message, matching the fallback in getValueAt
			// below.
			return col == 0 ? "Interface" : col == 1 ? "Operation" : "Message";
		}

		public Object getValueAt(int row, int col) {
			WSOperation op = operations.get(row);
			return col == 0 ? op.getInterfaceName() : col == 1 ? op.getOperationName() : directions.get(row);
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			return col == 2;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			// Only reached for column 2, the single editable column, so col is not checked.
			directions.set(row, (String) value);
		}
	}
}
