package com.velbelix.opensphere.xml.comparison.function;

/**
 * Passes when the node's text has the number of characters the value gives.
 */
public class CFLength extends ComparisonFunction
{
	@Override
	protected boolean test(String actual, String expected, boolean ignoreCase)
	{
		// Counts the trimmed text. A non-integer value throws, and check turns that into a
		// comparison error.
		return actual.length() == Integer.parseInt( expected.trim());
	}

	@Override
	public String toString()
	{
		return "length";
	}
}
