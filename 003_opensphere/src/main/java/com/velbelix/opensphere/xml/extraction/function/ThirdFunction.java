package com.velbelix.opensphere.xml.extraction.function;

/**
 * Takes the value of the third node the rule's path matches.
 */
public class ThirdFunction extends ExtractionFunction
{
	public ThirdFunction()
	{
		// The third match, list index 2; fewer than three matches give null.
		super( 3);
	}
}
