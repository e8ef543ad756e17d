/*
 * Presents the RvMsg entries in the inherited messages list as a four-column Swing table: subject,
 * enabled flag, reply flag and serialized size. Reads and writes go straight to the RvMsg at the
 * row index. When firstRowLocked is set, row 0 shows blank flag cells, can't be edited there, and
 * is drawn in a red font with a bottom separator. A lazily created renderer and editor turn the
 * flag columns into centered check boxes and the subject into a text field. The editor captures
 * its value before the table hands it to setValueAt.
 */
package com.velbelix.opensphere.msg.rv;

import com.velbelix.opensphere.msg.MsgTableModel;
import com.velbelix.opensphere.msg.ui.JMsgListEditor;
import com.velbelix.swing.JOptionDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

/**
 * Table model that holds subscriber message data
 */
public class RvSubscriberMsgTableModel extends MsgTableModel {

	private static final long serialVersionUID = 1L;

	private static Logger log = Logger.getLogger(JMsgListEditor.class.getName());

	/**
	 * The renderer and editor are each created on first request and reused by every later call.
	 */
	private DefaultTableCellRenderer cellRenderer;

	private TableCellEditor cellEditor;

	// **************************************************************************************************************************************************
	// ABSTRACT TABLE MODEL IMPLEMNTATION
	// **************************************************************************************************************************************************

	@Override
	public int getColumnCount() {

		return 4;
	}

	@Override
	public String getColumnName(int columnIndex) {

		if (columnIndex == 0)
			return strings[7];
		else if (columnIndex == 1)
			return strings[5];
		else if (columnIndex == 2)
			return strings[6];
		else if (columnIndex == 3)
			return strings[4];
		else
			return null;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {

		if (columnIndex == 0) { // subject name

			return true;

		} else if (columnIndex == 1) {

			if (firstRowLocked && rowIndex == 0) // locked first row cannot be disabled
				return false;

			return true;

		} else if (columnIndex == 2) {

			// The reply flag is editable only for unlocked rows with a non-empty subject, so a row
			// whose subject is null or "" can't be switched to replying.
			if (firstRowLocked && rowIndex == 0) // locked first row should not reply
				return false;

			String subjectName = (String) getValueAt(rowIndex, 0);

			if (subjectName == null || subjectName.equals(""))
				return false;

			return true;

		} else
			return false;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {

		try {

			RvMsg msg = (RvMsg) messages.get(rowIndex);

			if (columnIndex == 0)
				return msg.getSendSubject();
			else if (columnIndex == 1) {

				// Locked row 0 returns an empty String instead of a Boolean. The renderer draws
				// that row as labels, so it never casts this value.
				if (firstRowLocked && rowIndex == 0) // locked first row cannot be disabled
					return "";

				return new Boolean(msg.isEnabled());

			} else if (columnIndex == 2) {

				if (firstRowLocked && rowIndex == 0) // locked first row should not reply
					return "";

				return new Boolean((msg.isReplying()));

			} else if (columnIndex == 3)
				return new Integer(msg.toTibrvMsg().getAsBytes().length);
			else
				return null;

		}

		// log and return a placeholder on unexpected errors
		catch (Exception e) {

			// Any error, such as a row index outside messages, is logged with its row and column,
			// and a fixed placeholder is shown instead of failing the paint.
			log.log(Level.SEVERE, strings[8] + rowIndex + strings[9] + columnIndex);
			return strings[10];
		}
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

		log.info(strings[0] + aValue + strings[1] + rowIndex + strings[3] + columnIndex + "");

		// use try to catch unexpected errrors
		try {

			// Column 3 has no branch, so edits to it are ignored. A wrong value type for columns 1
			// or 2 throws ClassCastException, which is reported through an exception dialog rather
			// than rethrown.
			RvMsg msg = (RvMsg) messages.get(rowIndex);

			if (columnIndex == 0) {

				msg.setSendSubject((String) aValue);

			} else if (columnIndex == 1)
				msg.setEnabled(((Boolean) aValue).booleanValue());
			else if (columnIndex == 2)
				msg.setReplying(((Boolean) aValue).booleanValue());

		} catch (Exception e) {

			JOptionDialog.showException(strings[2], e);
		}
	}

	@Override
	public int getColumnWidth(int column) {

		if (column == 0) {

			// The subject column takes most of the width; column 3 falls through to the 100
			// default.
			return 800;
		} else if (column == 1) {

			return 80;
		} else if (column == 2) {

			return 80;
		}

		return 100;
	}

	@Override
	public DefaultTableCellRenderer getCellRenderer() {

		if (cellRenderer == null)
			cellRenderer = new SubscriberMsgTableCellRenderer();

		return cellRenderer;
	}

	@Override
	public TableCellEditor getCellEditor() {

		if (cellEditor == null)
			cellEditor = new SubscriberTableCellEditor();

		return cellEditor;
	}

	class SubscriberMsgTableCellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean cellSelected, int row, int column) {

			JComponent comp;

			// use label for name, size and the locked first row
			if (!((firstRowLocked && row == 0) || column == 0 || column == 3)) {

				// Check boxes are used only for flag columns 1 and 2 outside the locked row, where
				// getValueAt returns Boolean values.
				JCheckBox chkBox = new JCheckBox();
				chkBox.setHorizontalAlignment(JCheckBox.CENTER);
				chkBox.setSelected(((Boolean) value).booleanValue());
				comp = chkBox;

			}

			else {

				// Boolean and null values render as empty text. Integer sizes from column 3 are
				// right-aligned below.
				JLabel label = new JLabel(value == null ? "" : (value instanceof Boolean ? "" : value.toString()));

				if (value != null && value instanceof Number)
					label.setHorizontalAlignment(JLabel.RIGHT);

				label.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
				label.setFont(label.getFont().deriveFont(Font.PLAIN));
				comp = label;

			}

			comp.setOpaque(true);

			if (firstRowLocked && row == 0) {

				// Locked row 0 gets a 2-pixel black bottom line wrapped around its existing
				// border, separating it from the rows below.
				comp.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createMatteBorder(0, 0, 2, 0, Color.black), comp.getBorder()));
			}

			if (selected) {

				if (firstRowLocked && row == 0) {

					comp.setBackground(Color.lightGray); // darker color
					// for the locked first row
					comp.setForeground(Color.red); // font color will indicate that row is not selectable

				} else {

					comp.setBackground(table.getSelectionBackground());
					comp.setForeground(table.getSelectionForeground());
				}
			} else {

				// Unselected cells that isCellEditable rejects, e.g. the reply cell of a row with
				// no subject, get a light gray background.
				if (!table.getModel().isCellEditable(row, column)) {

					// special color for cells that are not editable
					comp.setBackground(Color.lightGray);
				} else {
					comp.setBackground(table.getBackground());
				}
				if (firstRowLocked && row == 0) {
					comp.setForeground(Color.red); // font color will
					// indicate that row is not
					// selectable
				} else {
					comp.setForeground(table.getForeground());
				}
			}

			// A reply check box that can't be edited is also drawn disabled; other read-only cells
			// keep only the gray background.
			if (!table.getModel().isCellEditable(row, column)) {
				if (column == 2)
					comp.setEnabled(false);
			}

			return comp;
		}
	}

	/**
	 * TABLE CELL EDITOR
	 */
	class SubscriberTableCellEditor extends DefaultCellEditor {

		private static final long serialVersionUID = 1L;

		/**
		 * One text field and one check box are reused for every edit, and
		 * getTableCellEditorComponent picks between them by column.
		 */
		JTextField textField = new JTextField();
		JCheckBox checkBox = new JCheckBox();

		Object value;

		public SubscriberTableCellEditor() {
			// The field passed to super is never shown: editorComponent is swapped per cell, and
			// getCellEditorValue returns the captured value instead of the super editor's.
			super(new JTextField());

			checkBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {

					// A click on the check box ends editing at once, so a single click commits the
					// toggled flag to the model.
					stopCellEditing();
				}
			});

			checkBox.setBackground(Color.white);
			checkBox.setHorizontalAlignment(JCheckBox.CENTER);
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row, int column) {

			// Column 0 edits the subject as text. Every other editable column is a flag, whose
			// value must be a Boolean here.
			if (column == 0) {
				textField.setText((String) value);
				editorComponent = textField;
			} else {
				checkBox.setSelected(((Boolean) value).booleanValue());
				editorComponent = checkBox;
			}

			return editorComponent;
		}

		@Override
		public boolean stopCellEditing() {

			// The value is captured before super.stopCellEditing() notifies the table. The table
			// then reads getCellEditorValue and passes that value to setValueAt.
			if (editorComponent == checkBox) {

				this.value = new Boolean(checkBox.isSelected());
			} else {

				this.value = textField.getText();
			}

			return super.stopCellEditing();
		}

		@Override
		public Object getCellEditorValue() {
			return value;
		}
	}

	// ----------------------------------------------------------------------------------------------------------------------------------------------
	// STRINGS
	// ----------------------------------------------------------------------------------------------------------------------------------------------
	private static final String[] strings = {
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode("")
	};

	// XOR decoding of the obfuscated string literals
	private static String decode(String s) {

		char[] chars = s.toCharArray();

		// Same scheme as the other decode methods, with this file's five keys applied by index mod
		// 5.
		for (int i = 0; i < chars.length; i++) {

			int key;

			switch (i % 5) {
				case 0:
					key = 38;
					break;
				case 1:
					key = 89;
					break;
				case 2:
					key = 124;
					break;
				case 3:
					key = 72;
					break;
				default:
					key = 89;
					break;
			}

			chars[i] = (char) (chars[i] ^ key);
		}

		return new String(chars).intern();
	}
}
