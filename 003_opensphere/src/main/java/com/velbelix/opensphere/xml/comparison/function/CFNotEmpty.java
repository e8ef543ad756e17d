/*
 * Value-less rule function that passes when the node exists with non-empty text; the base matches
 * already fails a missing node.
 */
package com.velbelix.opensphere.xml.comparison.function;

/**
 * Passes when the node has text.
 */
public class CFNotEmpty extends ComparisonFunction
{
	@Override
	public boolean needsValue()
	{
		return false;
	}

	@Override
	protected boolean test(String actual, String expected, boolean ignoreCase)
	{
		return !actual.isEmpty();
	}

	@Override
	public String toString()
	{
		return "not empty";
	}
}
