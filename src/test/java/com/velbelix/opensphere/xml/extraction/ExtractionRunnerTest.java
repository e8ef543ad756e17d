/*
 * Runs one extraction rule whose path finds no node in the document and checks that no variable is
 * set and that exactly one notice, naming the path, is reported.
 */
package com.velbelix.opensphere.xml.extraction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velbelix.opensphere.notice.Notice;
import com.velbelix.opensphere.substitution.SubVarCollection;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** Extraction rules put the value they pick into the variable they name (the messaging program's job). */
class ExtractionRunnerTest
{
	/**
	 * Has no note element, so the rule's path /order/note finds nothing.
	 */
	private static final String DOC = "<order id='7'><item>pen</item><item>ink</item></order>";

	@Test
	void ruleWithoutNodeOrFallbackIsReported()
	{
		Vector<Notice> notices = new Vector<Notice>();
		SubVarCollection vars = new ExtractionRunner().extract( DOC,
				Arrays.asList( new ExtractionNode( "/order/note", "note", true)), notices, "", false);
		assertEquals( 0, vars.size());
		assertEquals( 1, notices.size());
		assertEquals( "/order/note: no node", notices.get( 0).getText());
	}
}
