package com.velbelix.opensphere.xml.comparison.function;

/**
 * Passes when the node is greater than the value.
 */
public class CFGreaterThan extends ComparisonFunction
{
	@Override
	protected boolean test(String actual, String expected, boolean ignoreCase)
	{
		// Numerically "2" > "10" is false; as text it would be true.
		return compare( actual, expected, ignoreCase) > 0;
	}

	@Override
	public String toString()
	{
		return ">";
	}
}
