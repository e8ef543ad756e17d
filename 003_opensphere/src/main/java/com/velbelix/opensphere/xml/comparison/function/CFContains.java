package com.velbelix.opensphere.xml.comparison.function;

/**
 * Passes when the node's text contains the value.
 */
public class CFContains extends ComparisonFunction
{
	@Override
	protected boolean test(String actual, String expected, boolean ignoreCase)
	{
		// Both sides are lowercased when ignoring case; an empty value always passes.
		return fold( actual, ignoreCase).contains( fold( expected, ignoreCase));
	}

	@Override
	public String toString()
	{
		return "contains";
	}
}
