package com.velbelix.opensphere.xml.comparison.function;

/**
 * Passes when the node's text starts with the value.
 */
public class CFStartsWith extends ComparisonFunction
{
	@Override
	protected boolean test(String actual, String expected, boolean ignoreCase)
	{
		// Both sides are lowercased when ignoring case; an empty value always passes.
		return fold( actual, ignoreCase).startsWith( fold( expected, ignoreCase));
	}

	@Override
	public String toString()
	{
		return "starts with";
	}
}
