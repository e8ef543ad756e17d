package com.velbelix.opensphere.xml.comparison.function;

/**
 * Passes when the value contains the node's text.
 */
public class CFIsContainedIn extends ComparisonFunction
{
	@Override
	protected boolean test(String actual, String expected, boolean ignoreCase)
	{
		// The reverse of "contains": an empty node text always passes.
		return fold( expected, ignoreCase).contains( fold( actual, ignoreCase));
	}

	@Override
	public String toString()
	{
		return "is contained in";
	}
}
