/*
 * Rule function that passes only when the node is missing: it overrides matches, so the null text
 * the base class would reject becomes the pass.
 */
package com.velbelix.opensphere.xml.comparison.function;

/**
 * Passes when the node does not exist.
 */
public class CFExistsNot extends ComparisonFunction
{
	@Override
	public boolean needsValue()
	{
		return false;
	}

	@Override
	public boolean matches(String actual, String expected, boolean ignoreCase)
	{
		return actual == null;
	}

	@Override
	protected boolean test(String actual, String expected, boolean ignoreCase)
	{
		return false;
	}

	@Override
	public String toString()
	{
		return "exists not";
	}
}
