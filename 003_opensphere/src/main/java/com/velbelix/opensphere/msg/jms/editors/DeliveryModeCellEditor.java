/*
 * A combo-box cell editor for a message delivery mode. Its list holds two display names, but
 * callers read and write the mode as an Integer: index 0 stands for 2 and index 1 for 1. The
 * nested renderer draws either a name string or one of those integers as label text.
 */
package com.velbelix.opensphere.msg.jms.editors;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class DeliveryModeCellEditor extends JComboBox {
	private static final long serialVersionUID = 1L;
	static final int PERSISTENT_INDEX = 0;
	static final int NON_PERSISTENT_INDEX = 1;
	/**
	 * Order matters, because the two index constants address this array: the first entry is shown
	 * for value 2 and the second for value 1.
	 */
	static String[] modeNames = { decode(""), decode("") };

	public DeliveryModeCellEditor() {
		super(modeNames);
		setRenderer(new DeliveryModeCellRenderer());
	}

	// Reverses the per-character XOR applied to the stored strings.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			// The mask repeats every five characters, so index 7 gives 7 % 5 = 2 and mask 50.
			switch (i % 5) {
			case 0:
				mask = 7;
				break;
			case 1:
				mask = 77;
				break;
			case 2:
				mask = 50;
				break;
			case 3:
				mask = 94;
				break;
			default:
				mask = 63;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	/**
	 * With no selection the index is -1, which yields 0, a value the setter below never selects.
	 */
	public Object getSelectedItem() {
		
		if (getSelectedIndex() == NON_PERSISTENT_INDEX)
			return new Integer(1);
		if (getSelectedIndex() == PERSISTENT_INDEX)
			return new Integer(2);
		return new Integer(0);
	}

	/**
	 * Non-numeric input skips the mapping and goes to the base class unchanged; null becomes the
	 * text "null" and fails the parse. Numbers other than 1 and 2 leave the selection as it was.
	 */
	public void setSelectedItem(Object anObject) {
		
		int i;
		try {
			i = new Integer("" + anObject);
		} catch (Throwable e) {
			super.setSelectedItem(anObject);
			return;
		}
		if (i == 2)
			super.setSelectedItem(modeNames[PERSISTENT_INDEX]);
		if (i == 1)
			super.setSelectedItem(modeNames[NON_PERSISTENT_INDEX]);
	}

	public int getMaximumRowCount() {
		return modeNames.length;
	}

	class DeliveryModeCellRenderer extends JLabel implements ListCellRenderer {
		private static final String unknownText = decode("");

		// Reverses the per-character XOR applied to the stored string.
		private static String decode(String s) {
			char[] chars = s.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 5) {
				case 0:
					mask = 118;
					break;
				case 1:
					mask = 28;
					break;
				case 2:
					mask = 76;
					break;
				case 3:
					mask = 99;
					break;
				default:
					mask = 5;
					break;
				}
				chars[i] = (char) (chars[i] ^ mask);
			}
			return new String(chars).intern();
		}

		public boolean isOpaque() {
			return true;
		}

		public Component getListCellRendererComponent(JList list, Object value,

		int index, boolean isSelected, boolean cellHasFocus) {

			// Strings are shown as they are, and Integers 1 and 2 are mapped back to their names.
			// Any other Integer gets the fallback text.
			if (value instanceof String)
				setText("" + value);
			else if (((Integer) value).intValue() == 1)
				setText(modeNames[NON_PERSISTENT_INDEX]);
			else if (((Integer) value).intValue() == 2)
				setText(modeNames[PERSISTENT_INDEX]);
			else
				setText(unknownText);

			// Only the selected row gets a black outline, and the colours follow the list's
			// selection state.
			setBorder(isSelected ? BorderFactory.createLineBorder(Color.BLACK)
					: null);

			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			return this;
		}
	}



}
