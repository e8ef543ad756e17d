package com.velbelix.opensphere.xml.comparison.function;

/**
 * Passes when the node equals the value (as numbers when both are numbers).
 */
public class CFEqual extends ComparisonFunction
{
	@Override
	protected boolean test(String actual, String expected, boolean ignoreCase)
	{
		// "1.0" equals "1"; the texts are compared only when either side is not a number.
		return compare( actual, expected, ignoreCase) == 0;
	}

	@Override
	public String toString()
	{
		return "=";
	}
}
