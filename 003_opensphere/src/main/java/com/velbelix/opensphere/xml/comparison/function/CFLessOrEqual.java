package com.velbelix.opensphere.xml.comparison.function;

/**
 * Passes when the node is less than or equal to the value.
 */
public class CFLessOrEqual extends ComparisonFunction
{
	@Override
	protected boolean test(String actual, String expected, boolean ignoreCase)
	{
		// "5.00" <= "5" passes, because numbers compare by value regardless of scale.
		return compare( actual, expected, ignoreCase) <= 0;
	}

	@Override
	public String toString()
	{
		return "<=";
	}
}
