package com.velbelix.opensphere.xml.extraction.function;

/**
 * Takes the value of the second node the rule's path matches.
 */
public class SecondFunction extends ExtractionFunction
{
	public SecondFunction()
	{
		// The second match, list index 1; a single match gives null.
		super( 2);
	}
}
