package com.velbelix.opensphere.xml.extraction.function;

/**
 * Takes the value of the first node the rule's path matches.
 */
public class DefaultFunction extends ExtractionFunction
{
	public DefaultFunction()
	{
		// The first match, list index 0; no match gives null.
		super( 1);
	}
}
