package com.velbelix.swing;

import javax.swing.JComboBox;

/**
 * A combo box that shows names and holds a value for each: the i-th name stands for the i-th
 * value.
 */
@SuppressWarnings("serial")
public class JLinkedComboBox extends JComboBox<Object> {

	private final Object[] names;
	private final Object[] values;

	public JLinkedComboBox(Object[] names, Object[] values) {
		// The arrays are kept as given, so changing them later changes the lookups.
		super(names);
		this.names = names;
		this.values = values;
	}

	/** The value of the selected name, or null when nothing is selected. */
	public Object getSelectedValue() {
		Object name = getSelectedItem();
		// Pairs stop at the shorter array. With duplicate names the first one's value is returned.
		for (int i = 0; i < names.length && i < values.length; i++)
			if (names[i] == null ? name == null : names[i].equals(name))
				return values[i];
		return null;
	}

	/** Selects the name of the value; a value that is not held leaves the selection as it is. */
	public void setSelectedValue(Object value) {
		for (int i = 0; i < names.length && i < values.length; i++)
			if (values[i] == null ? value == null : values[i].equals(value)) {
				setSelectedItem(names[i]);
				return;
			}
	}
}
