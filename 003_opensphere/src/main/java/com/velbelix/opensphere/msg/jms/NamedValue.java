package com.velbelix.opensphere.msg.jms;

public interface NamedValue
{

	/**
	 * Returns a string value.
	 * 
	 * @return The value.
	 */
	public abstract String getValue();

	/**
	 * Sets a string value.
	 * 
	 * @param value
	 *            The value.
	 */
	public abstract void setValue(String value);

}
