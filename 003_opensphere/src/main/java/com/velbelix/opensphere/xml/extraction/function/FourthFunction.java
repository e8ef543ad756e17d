package com.velbelix.opensphere.xml.extraction.function;

/**
 * Takes the value of the fourth node the rule's path matches.
 */
public class FourthFunction extends ExtractionFunction
{
	public FourthFunction()
	{
		// The fourth match, list index 3; fewer than four matches give null.
		super( 4);
	}
}
