/*
 * Builds a form for choosing a JMS provider, editing its connection properties as name and value
 * rows, and giving a queue or topic destination. loadSettings and storeSettings move the entries
 * to and from a JMSProgram.Settings object. Reads of the table go through getConnectionProperties,
 * which first calls commitEdits so a cell still being typed is included. The provider list comes
 * from the provider manager when it can be reached. Choosing a provider fills the table with that
 * provider's queue configuration only while the table is empty. The browse button asks the
 * provider's admin to pick a destination using the properties currently in the table.
 */
package com.velbelix.opensphere.msg.jms.ui;

import com.velbelix.opensphere.msg.jms.JMSProgram;
import com.velbelix.opensphere.msg.jms.JMSProvider;
import com.velbelix.opensphere.msg.jms.JmsProviderManager;
import com.velbelix.opensphere.msg.jms.Property;
import com.velbelix.opensphere.msg.jms.PropertyList;
import com.velbelix.opensphere.msg.jms.admin.JMSAdmin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * Where a JMS step or listener connects: the provider (connection), its
 * connection properties, and the destination (queue or topic and name).
 */
public class JJMSConnectionDefPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public static final String QUEUE = "Queue";
	public static final String TOPIC = "Topic";

	/** control flag; stays 0 (non-zero makes the callers' loops stop after one item) */
	public static int controlFlag = 0;

	/** the providers to connect with */
	public final JList<JMSProvider> connectionSelector = new JList<JMSProvider>(new DefaultListModel<JMSProvider>());
	private final DefaultTableModel propertyModel = new DefaultTableModel(new Object[] { "Property", "Value" }, 0);
	private final JTable propertyTable = new JTable(propertyModel);
	private final JCheckBox jndiBox = new JCheckBox("JNDI");
	private final JComboBox<String> typeBox = new JComboBox<String>(new String[] { QUEUE, TOPIC });
	private final JTextField destinationField = new JTextField(25);

	/**
	 * @param provider  the provider selected first
	 * @param type      the destination type (queue or topic) selected first
	 * @param typeFixed whether the destination type can be changed
	 */
	public JJMSConnectionDefPanel(JMSProvider provider, String type, boolean typeFixed) {
		super(new BorderLayout(5, 5));
		// The cast holds because the field is created with a DefaultListModel.
		DefaultListModel<JMSProvider> m = (DefaultListModel<JMSProvider>) connectionSelector.getModel();
		try {
			JMSProvider[] all = JmsProviderManager.getInstance().getProviders();
			if (all != null)
				for (JMSProvider p : all)
					m.addElement(p);
		} catch (RuntimeException notInitialized) {
			// no provider manager: only the given provider
		}
		// The contains check keeps the given provider from showing twice when the manager already
		// lists it.
		if (provider != null && !m.contains(provider))
			m.addElement(provider);
		connectionSelector.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		connectionSelector.setVisibleRowCount(3);
		if (provider != null)
			connectionSelector.setSelectedValue(provider, true);
		// The table is filled only while it has no rows, so changing the provider keeps properties
		// that were typed or loaded. Events with getValueIsAdjusting set are skipped, so one
		// selection fills the table only once.
		connectionSelector.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting() && getSelectedConnection() != null && propertyModel.getRowCount() == 0)
				setConnectionProperties(getSelectedConnection().getQueueConfig());
		});
		// Any type other than "Topic", ignoring case and including null, leaves Queue selected,
		// since it is the first item of the combo.
		if (type != null && (type.equalsIgnoreCase(TOPIC)))
			typeBox.setSelectedItem(TOPIC);
		typeBox.setEnabled(!typeFixed);

		JPanel top = new JPanel(new BorderLayout(5, 5));
		top.add(new JScrollPane(connectionSelector), BorderLayout.CENTER);
		JPanel props = new JPanel(new BorderLayout());
		JScrollPane sp = new JScrollPane(propertyTable);
		sp.setPreferredSize(new Dimension(300, 80));
		props.add(sp, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton add = new JButton("+");
		// A new row has an empty name, so getConnectionProperties skips it until a name is typed.
		add.addActionListener(e -> propertyModel.addRow(new Object[] { "", "" }));
		JButton remove = new JButton("-");
		remove.addActionListener(e -> {
			int r = propertyTable.getSelectedRow();
			// getSelectedRow returns -1 when no row is selected, and then nothing is removed.
			if (r >= 0)
				propertyModel.removeRow(r);
		});
		buttons.add(add);
		buttons.add(remove);
		buttons.add(jndiBox);
		props.add(buttons, BorderLayout.SOUTH);
		top.add(props, BorderLayout.EAST);
		JPanel dest = new JPanel(new FlowLayout(FlowLayout.LEFT));
		dest.add(new JLabel("Destination"));
		dest.add(typeBox);
		dest.add(destinationField);
		JButton browse = new JButton("...");
		browse.addActionListener(e -> {
			JMSProvider p = getSelectedConnection();
			// The button does nothing without a selected provider or without an admin for it.
			if (p == null || p.getAdmin() == null)
				return;
			Map<String, Object> conProps = new HashMap<String, Object>();
			for (Property prop : getConnectionProperties())
				conProps.put(prop.getName(), prop.getValue());
			// The admin receives the table's current, unsaved properties as a map of name to text.
			// A null result leaves the destination field as it is.
			String name = p.getAdmin().chooseDestination(this, conProps,
					TOPIC.equals(getDestinationType()) ? JMSAdmin.DEST_TYPE_TOPIC : JMSAdmin.DEST_TYPE_QUEUE);
			if (name != null)
				setDestinationName(name);
		});
		dest.add(browse);
		add(top, BorderLayout.CENTER);
		add(dest, BorderLayout.SOUTH);
		// The selection at 555 was made before the listener was added, so the listener never fired
		// for it. This call fills the table for the first provider instead.
		if (provider != null)
			setConnectionProperties(provider.getQueueConfig());
	}

	public JMSProvider getSelectedConnection() {
		return connectionSelector.getSelectedValue();
	}

	/** ends the editing of the property table. */
	public void commitEdits() {
		// stopCellEditing writes the editor's text into the model; without it, a value still being
		// typed would not be read.
		if (propertyTable.isEditing())
			propertyTable.getCellEditor().stopCellEditing();
	}

	public PropertyList getConnectionProperties() {
		commitEdits();
		PropertyList l = new PropertyList();
		for (int r = 0; r < propertyModel.getRowCount(); r++) {
			// Names are trimmed and blank names skip the row, so a row ("  ", "x") is left out of
			// the list.
			String n = String.valueOf(propertyModel.getValueAt(r, 0)).trim();
			if (n.isEmpty())
				continue;
			try {
				// A null type name makes every property a String. The value text is kept as
				// entered, without trimming.
				l.add(new Property(n, String.valueOf(propertyModel.getValueAt(r, 1)), null));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return l;
	}

	public void setConnectionProperties(PropertyList props) {
		// Clearing first makes the table show exactly the given list, and a null list leaves it
		// empty.
		propertyModel.setRowCount(0);
		if (props != null)
			for (Property p : props)
				propertyModel.addRow(new Object[] { p.getName(), p.getValue() });
	}

	public String getDestinationType() {
		return (String) typeBox.getSelectedItem();
	}

	public String getDestinationName() {
		return destinationField.getText().trim();
	}

	public void setDestinationName(String name) {
		destinationField.setText(name == null ? "" : name);
	}

	public JTextField getDestinationField() {
		return destinationField;
	}

	/** shows the given connection settings. */
	public void loadSettings(JMSProgram.Settings s) {
		// Changing the selection can make the listener fill the table, but the call on the next
		// line replaces the rows with the stored properties. A null provider keeps the current
		// selection.
		if (s.provider != null)
			connectionSelector.setSelectedValue(s.provider, true);
		setConnectionProperties(s.properties);
		jndiBox.setSelected(s.useJndi);
		// Any stored type other than "Topic", ignoring case, shows as Queue.
		typeBox.setSelectedItem(TOPIC.equalsIgnoreCase(s.destinationType) ? TOPIC : QUEUE);
		setDestinationName(s.destinationName);
	}

	/** takes the entries over into the given connection settings. */
	public void storeSettings(JMSProgram.Settings s) {
		s.provider = getSelectedConnection();
		s.properties = getConnectionProperties();
		s.useJndi = jndiBox.isSelected();
		// When the type box is disabled because the type is fixed, the settings keep their own
		// destination type instead of the box's.
		s.destinationType = typeBox.isEnabled() ? getDestinationType() : s.destinationType;
		s.destinationName = getDestinationName();
	}

	/** checks the entries; shows what is missing and returns false if they are incomplete. */
	public boolean checkInput() {
		// The provider is checked before the destination, so only the first missing entry is
		// reported.
		String error = getSelectedConnection() == null ? "No JMS provider is selected."
				: getDestinationName().isEmpty() ? "No destination is given." : null;
		if (error != null) {
			JOptionPane.showMessageDialog(this, error, null, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}


	@Override
	public void setEnabled(boolean enabled) {
		// The type box is left alone here, so its enabled state still follows the typeFixed
		// argument from the constructor.
		super.setEnabled(enabled);
		connectionSelector.setEnabled(enabled);
		propertyTable.setEnabled(enabled);
		destinationField.setEnabled(enabled);
		jndiBox.setEnabled(enabled);
	}
}
