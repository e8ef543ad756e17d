package com.velbelix.opensphere.xml.comparison.function;

import java.math.BigDecimal;

/**
 * The test a comparison rule applies to one node. Functions are stateless: two instances of the
 * same class are equal, and the class name is what a saved rule keeps.
 */
public abstract class ComparisonFunction
{
	/**
	 * Whether the function compares the node with a value; false when it tests the node alone.
	 */
	public boolean needsValue()
	{
		return true;
	}

	/**
	 * Decides the rule for one node.
	 *
	 * @param actual the node's text, null when the node does not exist
	 * @param expected the value to compare with (null for functions that need none)
	 * @param ignoreCase compare text regardless of case
	 * @return true when the node passes
	 */
	public boolean matches(String actual, String expected, boolean ignoreCase)
	{
		// An absent node fails every function that does not override this method; a missing value
		// fails only the functions that need one.
		if( actual == null || (needsValue() && expected == null))
			return false;
		return test( actual, expected, ignoreCase);
	}

	/** Decides the rule for an existing node (and a value, where the function needs one). */
	protected abstract boolean test(String actual, String expected, boolean ignoreCase);

	/**
	 * Orders two values: as numbers when both are numbers, otherwise as text.
	 */
	protected static int compare(String a, String b, boolean ignoreCase)
	{
		try
		{
			// Trimming applies only to the numeric parse, and the text fallback keeps white space.
			// "1e2" equals "100" here.
			return new BigDecimal( a.trim()).compareTo( new BigDecimal( b.trim()));
		}// try
		catch( NumberFormatException ex)
		{
			return ignoreCase ? a.compareToIgnoreCase( b) : a.compareTo( b);
		}// catch
	}// compare()

	protected static String fold(String s, boolean ignoreCase)
	{
		return ignoreCase ? s.toLowerCase() : s;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Equality by class lets a combo box select the function a rule holds, even when it is a
		// different instance.
		return obj != null && obj.getClass() == getClass();
	}

	@Override
	public int hashCode()
	{
		return getClass().hashCode();
	}
}
