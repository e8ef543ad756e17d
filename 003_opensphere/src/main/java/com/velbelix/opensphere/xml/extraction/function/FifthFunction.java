package com.velbelix.opensphere.xml.extraction.function;

/**
 * Takes the value of the fifth node the rule's path matches.
 */
public class FifthFunction extends ExtractionFunction
{
	public FifthFunction()
	{
		// The fifth match, list index 4; fewer than five matches give null.
		super( 5);
	}
}
