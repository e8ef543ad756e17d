package com.velbelix.opensphere.xml.extraction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.velbelix.opensphere.notice.Notice;
import com.velbelix.opensphere.substitution.SubVarCollection;

import java.util.ArrayList;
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
		List<ExtractionNode> rules = new ArrayList<ExtractionNode>();
		rules.add( new ExtractionNode( "/order/@id", "orderId", true));
		rules.add( new ExtractionNode( "/order/item", "item", true)); // first match
		ExtractionNode missing = new ExtractionNode( "/order/customer", "customer", true);
		missing.setFallbackValue( "nobody");
		rules.add( missing);
		rules.add( new ExtractionNode( "/order/note", "note", true)); // no node, no fallback: reported
		rules.add( new ExtractionNode( "/order/item", "off", false)); // disabled

		Vector<Notice> notices = new Vector<Notice>();
		SubVarCollection vars = new ExtractionRunner().extract( DOC, rules, notices, "", false);

		assertEquals( "7", vars.find( "orderId").getValue());
		assertEquals( "pen", vars.find( "item").getValue());
		assertEquals( "nobody", vars.find( "customer").getValue());
		assertFalse( vars.containsName( "note"));
		assertFalse( vars.containsName( "off"));
		assertEquals( 3, vars.size());
		assertEquals( Arrays.asList( "/order/note: no node"), Arrays.asList( notices.get( 0).getText()));
		assertEquals( 1, notices.size());
	}
}
