/*
 * Renders the cells of a message-field table, building new Swing components on every call. Column
 * 0 shows the name with the node's image. Column 1 shows a right-aligned id. Column 2 shows the
 * formatted value, with an icon or a check box chosen by the field's type code. Any other column
 * shows the type name. Rows come from the RvNodeTableModel. Backgrounds show selection, or whether
 * the model allows editing the cell.
 */
package com.velbelix.opensphere.msg.rv.editors;

import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.msg.rv.RvMsgFormat;
import com.velbelix.opensphere.msg.rv.RvNodeTableModel;
import com.velbelix.swing.JDateField;
import com.tibco.tibrv.TibrvMsg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

public class RvMsgFieldTableCellRenderer extends DefaultTableCellRenderer {
	
	private static final long serialVersionUID = 1;

	/**
	 * Five-entry mask that decode cycles through by character position, as in the editor class.
	 */
	private static final int[] KEY = { 9, 107, 33, 70, 20 };
	private static final String[] strings = {
		decode(""), decode(""), decode(""), decode("")
	};
	/**
	 * Both icons load once when the class initialises. The editor reuses blobIcon through
	 * getBlobIcon, so the two classes show the same icon.
	 */
	private static ImageIcon blobIcon = IconLoader.loadIcon(decode(""));
	private static ImageIcon defaultIcon = IconLoader.loadIcon(decode(""));

	protected Border border = BorderFactory.createEmptyBorder(0, 2, 0, 2);
	protected Color background = new JPanel().getBackground();
	protected RvNodeTableModel model;

	public RvMsgFieldTableCellRenderer(RvNodeTableModel model) {
		super();
		this.model = model;
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ KEY[i % 5]);
		}
		return new String(chars).intern();
	}

	public static ImageIcon getBlobIcon() {
		return blobIcon;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JComponent result = null;
		JLabel label = new JLabel();
		JLabel icon = new JLabel();

		label.setFont(label.getFont().deriveFont(Font.PLAIN));
		label.setBorder(border);
		label.setOpaque(true);

		if (column == 0) {
			label.setText(value == null ? "" : value.toString());
			// A null name renders as empty text instead of failing.
			label.setIcon(model.getNode(row).getNodeImage(false));
			result = label;
		}
		else if (column == 1) {
			// The id column assumes a non-null value.
			label.setText(value.toString());
			label.setHorizontalAlignment(JLabel.RIGHT);
			result = label;
		}
		else if (column == 2) {
			short type = model.getNode(row).getType();
			label.setText(RvMsgFormat.formatValue(value, type));
			// Type codes without a case keep an empty icon label. Type 9 replaces the label with a
			// check box and skips the composite below.
			switch (type) {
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
				icon.setIcon(blobIcon);
				break;
			case 3:
				icon.setIcon(JDateField.getDefaultIcon());
				break;
			case 9:
				JCheckBox checkBox = new JCheckBox();
				checkBox.setOpaque(true);
				checkBox.setHorizontalAlignment(JCheckBox.CENTER);
				checkBox.setSelected(((Boolean)value).booleanValue());
				result = checkBox;
				break;
			}
			if (result == null) {
				label.setHorizontalAlignment(RvMsgFormat.getHorizontalAlignment(type));
				icon.setFont(label.getFont());
				icon.setOpaque(true);
				// An anonymous JComponent with a BorderLayout holds the value label and the icon
				// label at positions taken from the strings table.
				result = new JComponent() {
					private static final long serialVersionUID = 1;
				};
				result.setLayout(new BorderLayout());
				result.add(label, strings[1]);
				result.add(icon, strings[2]);
			}
		}
		else {
			short type = model.getNode(row).getType();
			label.setText(TibrvMsg.getTypeName(type));
			// Type 1 rows show the type name alone, with no icon.
			if (type == 1) {
				result = label;
			}
			else {
				icon.setIcon(defaultIcon);
				icon.setFont(label.getFont());
				icon.setOpaque(true);
				result = new JComponent() {
					private static final long serialVersionUID = 1;
				};
				result.setLayout(new BorderLayout());
				result.add(label, strings[3]);
				result.add(icon, strings[0]);
			}
		}

		// Selected cells return early and keep the selection foreground. Unselected cells are
		// white when the model allows editing and use the panel colour otherwise, and they take
		// the table's foreground.
		if (isSelected) {
			result.setBackground(table.getSelectionBackground());
			label.setBackground(table.getSelectionBackground());
			label.setForeground(table.getSelectionForeground());
			icon.setBackground(table.getSelectionBackground());
			return result;
		}
		else {
			if (model.isCellEditable(row, column)) {
				result.setBackground(Color.white);
				label.setBackground(Color.white);
				icon.setBackground(Color.white);
			}
			else {
				result.setBackground(background);
				label.setBackground(background);
				icon.setBackground(background);
			}
		}
		label.setForeground(table.getForeground());

		return result;

	}

}
