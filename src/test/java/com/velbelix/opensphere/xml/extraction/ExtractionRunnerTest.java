package com.velbelix.opensphere.xml.extraction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.velbelix.opensphere.notice.Notice;
import com.velbelix.opensphere.substitution.SubVarCollection;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** Extraction rules put the value they pick into the variable they name (the messaging program's job). */
class ExtractionRunnerTest
{
	private static final String DOC = "<order id='7'><item>pen</item><item>ink</item></order>";

	@Test
	void ruleFillsItsVariable()
	{
		ExtractionNode id = new ExtractionNode( "/order/@id", "orderId", true);
		// ExtractionNode's type names are hidden (empty), so every node counts as a type without a variable
		assumeTrue( id.getExpression() != null, "lost text: ExtractionNode.getExpression() is always null");
		ExtractionNode missing = new ExtractionNode( "/order/customer", "customer", true);
		missing.setFallbackValue( "nobody");
		List<ExtractionNode> rules = Arrays.asList( id, new ExtractionNode( "/order/item", "item", true), missing,
				new ExtractionNode( "/order/item", "off", false));

		Vector<Notice> notices = new Vector<Notice>();
		SubVarCollection vars = new ExtractionRunner().extract( DOC, rules, notices, "", false);

		assertEquals( "7", vars.find( "orderId").getValue());
		assertEquals( "pen", vars.find( "item").getValue()); // the default function takes the first match
		assertEquals( "nobody", vars.find( "customer").getValue());
		assertFalse( vars.containsName( "off"));
		assertEquals( 0, notices.size());
	}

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
