/*
 * Checked exception holding only a caller-supplied message, with no cause attached.
 */
package com.velbelix.opensphere.xml.comparison;

public class ComparisonException extends java.lang.Exception
{
	public ComparisonException(String message)
	{
		super( message);
	}
}
