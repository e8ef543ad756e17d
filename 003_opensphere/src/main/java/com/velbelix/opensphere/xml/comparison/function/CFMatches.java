package com.velbelix.opensphere.xml.comparison.function;

/**
 * Passes when the node's text matches the regular expression the value gives.
 */
public class CFMatches extends ComparisonFunction
{
	@Override
	protected boolean test(String actual, String expected, boolean ignoreCase)
	{
		// The whole text must match, not just a part of it; an invalid pattern throws, which
		// aborts the comparison.
		return java.util.regex.Pattern.compile( expected, ignoreCase ? java.util.regex.Pattern.CASE_INSENSITIVE : 0).matcher( actual).matches();
	}

	@Override
	public String toString()
	{
		return "matches";
	}
}
