/*
 * Provides the Swing cell editor for a table whose rows are the child fields of a message node,
 * picking an editor component by column and, in the value column, by the field's type code.
 * getTableCellEditorComponent builds a fresh component for each edit and records the column and
 * row field. stopCellEditing reads that component back into the value field, checking it first.
 * getCellEditorValue hands that value to the table. readValue parses the text through RvMsgFormat.
 */
package com.velbelix.opensphere.msg.rv.editors;

import com.velbelix.opensphere.msg.BaseMessageNode;
import com.velbelix.opensphere.msg.rv.RvMsg;
import com.velbelix.opensphere.msg.rv.RvMsgField;
import com.velbelix.opensphere.msg.rv.RvMsgFormat;
import com.velbelix.swing.JBlowUpTextField;
import com.velbelix.swing.JDateField;
import com.velbelix.swing.JLinkedComboBox;
import com.velbelix.swing.JNumberField;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class RvMsgFieldTableCellEditor extends DefaultCellEditor {
	
	private static final long serialVersionUID = 1;

	/**
	 * decode XORs each character with the entry at its position modulo five, so position 6 uses
	 * 75.
	 */
	private static final int[] KEY = { 39, 75, 64, 48, 5 };
	private static final String[] messages = {
		decode(""), decode(""), decode(""), decode(""),
		decode(""), decode(""), decode(""), decode("")
	};
	private static Logger log = Logger.getLogger(RvMsgFieldTableCellEditor.class.getName());

	protected RvMsgFieldTableCellRenderer renderer;
	protected BaseMessageNode tree;
	protected RvMsgField currentNode;
	/**
	 * Column being edited, set by getTableCellEditorComponent; stopCellEditing uses it to choose
	 * how to read the component.
	 */
	protected int editorType;
	/**
	 * Committed result returned by getCellEditorValue; it is reset to null at the start of each
	 * edit and stays null unless stopCellEditing gets past its checks.
	 */
	protected Object value;

	/**
	 * Both constructors store their node as the tree whose child at a table row is the edited
	 * field; editing starts on a single click.
	 */
	public RvMsgFieldTableCellEditor(RvMsg tree, RvMsgFieldTableCellRenderer renderer) {
		super(new JTextField());
		setClickCountToStart(1);
		this.tree = tree;
		this.renderer = renderer;
	}

	public RvMsgFieldTableCellEditor(RvMsgField tree, RvMsgFieldTableCellRenderer renderer) {
		super(new JTextField());
		setClickCountToStart(1);
		this.tree = tree;
		this.renderer = renderer;
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ KEY[i % 5]);
		}
		return new String(chars).intern();
	}

	/**
	 * Replaces editorComponent on every call, so no component is reused between edits, and logs
	 * the incoming value with its class name, or a fixed marker when it is null.
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		log.fine(messages[5] + (value == null ? messages[7] : (value + messages[4] + value.getClass().getName())));

		editorType = column;
		this.value = null;
		currentNode = (RvMsgField) tree.getChildAt(row);

		if (column == 0) {
			editorComponent = new JTextField((String)value);
		}
		else if (column == 1) {
			// The id column is edited as an Integer limited to 0 through 65535.
			editorComponent = new JNumberField(messages[3], (Integer)value, new Integer(0), new Integer(65535), false);
		}
		else if (column == 2) {

			// These type codes must match the renderer's switch so that a cell looks the same
			// while shown and while edited.
			switch (currentNode.getType()) {
			case 7:
			case 8:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
			case 44:
			case 45:
			case 47:
				JBlowUpTextField field = new JBlowUpTextField("", 1002, RvMsgFieldTableCellRenderer.getBlobIcon(), messages[6], new Dimension(500, 300));
                field.getEditorButton().setBorder(BorderFactory.createEmptyBorder());
                field.getEditorButton().setBackground(Color.white);
                field.setText(RvMsgFormat.formatValue(value, currentNode.getType()));
                field.setEditable(true);
                // Closing the blow-up edit dialog commits the cell at once, without a separate
                // Enter or focus change.
                field.addEditDialogButtonActionListener(new ActionListener() {
        			@Override
        			public void actionPerformed(ActionEvent e) {
        				stopCellEditing();
        			}
        		});
                editorComponent = field;
                break;
			case 3:
				JDateField dateField = new JDateField(RvMsgFormat.DATE_FORMAT);
				dateField.setDate((Date)value);
				editorComponent = dateField;
				break;
			case 9:
				// Assumes a type 9 value is a non-null Boolean; ticking the box commits
				// immediately.
				JCheckBox checkBox = new JCheckBox("", ((Boolean)value).booleanValue());
				checkBox.setHorizontalAlignment(JCheckBox.CENTER);
				checkBox.setOpaque(true);
				checkBox.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						stopCellEditing();
					}
				});
				editorComponent = checkBox;
				break;
			default:
				editorComponent = new JTextField(RvMsgFormat.formatValue(value, currentNode.getType()));
				break;
			}
		}
		else {

			boolean decorated = RvMsgFormat.isDecorated(currentNode.getType());
			// Any column other than 0 to 2 edits the type through a combo box of names linked to
			// type values, with the decorated list chosen from the current type.
			JLinkedComboBox comboBox = new JLinkedComboBox(RvMsgFormat.getTypeNames(decorated), RvMsgFormat.getTypeValues(decorated));

			// removes the message type from the choices
			comboBox.removeItem(TibrvMsg.getTypeName((short) 1));

			// The combo box is preselected before its listener is added, so the initial selection
			// does not trigger a commit.
			comboBox.setSelectedValue(value);
			comboBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					stopCellEditing();
				}
			});
			editorComponent = comboBox;

		}

		return editorComponent;
	}

	/**
	 * Returns false to keep the editor open whenever the entry is rejected; only a passing check
	 * reaches super.stopCellEditing, which fires the editing-stopped event.
	 */
	@Override
	public boolean stopCellEditing() {
		if (editorType == 0) {
			value = ((JTextField)editorComponent).getText();
		}
		else if (editorType == 1) {
			value = ((JNumberField)editorComponent).getValue();
		}
		else if (editorType == 2) {
			try {
				value = readValue();
			}
			catch (Exception e) {
				// On a parse error the user chooses: OK keeps the editor open to correct the text,
				// Cancel discards the edit; both return false.
				int answer = JOptionPane.showConfirmDialog(null, e.getMessage(), messages[1], JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
				if (answer == JOptionPane.CANCEL_OPTION) {
					cancelCellEditing();
					return false;
				}
				return false;
			}
		}
		else if (editorType == 3) {
			// The new type is checked by building a throwaway TibrvMsgField from the current data
			// with that type. If the constructor throws, the combo box goes back to the field's
			// current type, or to 8 if reading that type failed, and the editor stays open.
			short currentType = 8;
			value = ((JLinkedComboBox)editorComponent).getSelectedValue();
			try {
				currentType = currentNode.getType();
				new TibrvMsgField("", currentNode.getData(), ((Short)value).shortValue());
			}
			catch (Exception e) {
				String message = e.getMessage().length() != 0 ? e.getMessage() : messages[2];
				JOptionPane.showMessageDialog(null, message, messages[0], JOptionPane.WARNING_MESSAGE);
				((JLinkedComboBox)editorComponent).setSelectedValue(new Short(currentType));
				Toolkit.getDefaultToolkit().beep();
				return false;
			}
		}
		return super.stopCellEditing();
	}

	/**
	 * Null after a cancelled edit, because value is cleared when editing begins.
	 */
	@Override
	public Object getCellEditorValue() {
		return this.value;
	}

	/**
	 * Date, check box and number components return their typed values directly. Text from a
	 * JTextField or JBlowUpTextField goes to RvMsgFormat.parseValue with the field's type, and any
	 * exception from that parse reaches stopCellEditing. A component matching no branch passes
	 * null text to the parser.
	 */
	public Object readValue() throws Exception {
		String s = null;
		Object result = null;
		if (editorComponent instanceof JTextField) {
			s = ((JTextField)editorComponent).getText();
		}
		else if (editorComponent instanceof JDateField) {
			result = ((JDateField)editorComponent).getDate();
			return result;
		}
		else if (editorComponent instanceof JCheckBox) {
			result = new Boolean(((JCheckBox)editorComponent).isSelected());
			return result;
		}
		else if (editorComponent instanceof JNumberField) {
			result = ((JNumberField)editorComponent).getValue();
			return result;
		}
		else if (editorComponent instanceof JBlowUpTextField) {
			s = ((JBlowUpTextField)editorComponent).getText();
		}
		result = RvMsgFormat.parseValue(s, currentNode.getType());
		return result;
	}

}
