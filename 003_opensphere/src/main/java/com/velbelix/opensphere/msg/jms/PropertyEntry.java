package com.velbelix.opensphere.msg.jms;

/**
 * A row of the connection factory property tables: a settable property of
 * the factory class, with its type and current value.
 */
public class PropertyEntry {

	private final String name;
	private final Class type;
	private String value;

	public PropertyEntry(String name, Class type, String value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Class getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Property toProperty() {
		// Primitive types round-trip through typeFor. Any other class is reloaded by name, and one
		// that cannot be found there fails with IllegalStateException.
		try {
			return new Property(name, value, type.getName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
