package com.velbelix.opensphere.config.global.jms;

import com.velbelix.opensphere.msg.jms.PropertyEntry;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.naming.Context;
import javax.swing.table.AbstractTableModel;

/**
 * The properties a connection factory class can be given (its bean
 * properties with a setter), or for a JNDI context factory the standard
 * JNDI environment entries; those already chosen are left out.
 */
public class AvailablePropertiesTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	/**
	 * Offered instead of bean properties when the factory is a JNDI initial context factory; each
	 * is typed as String.
	 */
	private static final String[] JNDI_NAMES = { Context.PROVIDER_URL, Context.SECURITY_PRINCIPAL, Context.SECURITY_CREDENTIALS,
			Context.SECURITY_AUTHENTICATION, Context.URL_PKG_PREFIXES, Context.DNS_URL, Context.AUTHORITATIVE, Context.BATCHSIZE,
			Context.REFERRAL, Context.SECURITY_PROTOCOL, Context.LANGUAGE };

	private final SelectedPropertiesTableModel selected;
	private final List<PropertyEntry> entries = new ArrayList<PropertyEntry>();

	/** the factory class whose properties are listed, null if none */
	Class factoryClass;

	/** the factory is a JNDI initial context factory */
	boolean initialContextFactory;

	public AvailablePropertiesTableModel(SelectedPropertiesTableModel selected) {
		this.selected = selected;
	}

	/**
	 * Must be set before setFactoryClass, which reads it. Changing it alone does not rebuild the
	 * list.
	 */
	public void setInitialContextFactory(boolean b) {
		initialContextFactory = b;
	}

	/** lists the properties of the given factory class not chosen yet. */
	public void setFactoryClass(Class c) {
		factoryClass = c;
		entries.clear();
		if (c != null) {
			if (initialContextFactory) {
				for (String n : JNDI_NAMES)
					entries.add(new PropertyEntry(n, String.class, ""));
			} else {
				// If introspection fails, no bean properties are listed for the class.
				try {
					BeanInfo info = Introspector.getBeanInfo(c);
					for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
						Class t = pd.getPropertyType();
						// Only writable properties of a primitive, String, Number or Boolean type
						// are listed, since their values can be entered as text.
						if (pd.getWriteMethod() != null && t != null && (t.isPrimitive() || t == String.class
								|| Number.class.isAssignableFrom(t) || t == Boolean.class))
							entries.add(new PropertyEntry(pd.getName(), t, ""));
					}
				} catch (Exception e) {
					// no bean properties
				}
			}
			// Names already in the selected table are left out, so a property cannot be chosen
			// twice.
			for (int i = 0; i < selected.getRowCount(); i++) {
				Object name = selected.getValueAt(i, 0);
				entries.removeIf(en -> en.getName().equals(name));
			}
		}
		refresh();
	}

	public void clear() {
		factoryClass = null;
		entries.clear();
		fireTableDataChanged();
	}

	public PropertyEntry getEntry(int row) {
		return entries.get(row);
	}

	public PropertyEntry removeEntry(int row) {
		PropertyEntry e = entries.remove(row);
		fireTableRowsDeleted(row, row);
		return e;
	}

	public void addEntry(PropertyEntry e) {
		entries.add(e);
		// Appends at the end without sorting; refresh restores name order.
		fireTableRowsInserted(entries.size() - 1, entries.size() - 1);
	}

	/** sorts the entries by name. */
	public void refresh() {
		entries.sort(Comparator.comparing(PropertyEntry::getName));
		fireTableDataChanged();
	}

	public int getRowCount() {
		return entries.size();
	}

	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		return column == 0 ? "Property" : "Type";
	}

	public Object getValueAt(int row, int column) {
		PropertyEntry e = entries.get(row);
		// Column 1 shows the simple type name, for example int or String.
		return column == 0 ? e.getName() : e.getType().getSimpleName();
	}
}
