/*
 * Tests XmlComparator against one reference order and a rule list built with ComparisonRuleList:
 * equal documents pass, a change is reported by its node path, rules decide their nodes instead of
 * equality, a disabled group decides nothing, attributes and structure are compared, excluded
 * paths drop whole subtrees, and compareByCriteria checks only the rules. Each actual document is
 * the reference with a string replaced.
 */
package com.velbelix.opensphere.xml.comparison;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velbelix.opensphere.notice.Notice;
import com.velbelix.opensphere.xml.comparison.function.CFGreaterThan;
import com.velbelix.opensphere.xml.comparison.function.CFNotEmpty;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/** Comparing a reference document, with its rule list, to another document (the editor's compare job). */
class XmlComparatorTest
{
	private static final String REFERENCE = "<order id='7'><customer>Ann</customer><total>10.50</total>"
			+ "<date>2026-01-01</date></order>";

	/** The rules as the editor's rule panel holds them. */
	private static Criterion[] rules()
	{
		ComparisonRuleList list = new ComparisonRuleList( false);
		list.addRule( new Criterion( "/order/customer", Criterion.defaultFunction, false));
		// addRule returns the row index, which setValueAt then uses to set the function and value
		// columns of that rule.
		int row = list.addRule( new Criterion( "/order/total", Criterion.defaultFunction, false));
		list.setValueAt( new CFGreaterThan(), row, ComparisonRuleList.FUNCTION_COLUMN);
		list.setValueAt( "5", row, ComparisonRuleList.VALUE_COLUMN);
		row = list.addRule( new Criterion( "/order/date", Criterion.defaultFunction, false));
		list.setValueAt( new CFNotEmpty(), row, ComparisonRuleList.FUNCTION_COLUMN);
		return list.toArray();
	}

	/**
	 * compare replaces this on each call, so the assertions read only the notices of the latest
	 * call.
	 */
	private static Vector<Notice> notices = new Vector<Notice>();

	private static boolean compare(String actual) throws ComparisonException
	{
		notices = new Vector<Notice>();
		// compareWithCriteria trims texts and compares attributes, and case counts; with verbose
		// off, rules that pass add no notice.
		return new XmlComparator().compareWithCriteria( REFERENCE, actual, rules(), notices, "", false, false);
	}

	@Test
	void equalDocumentsPassAndAChangedValueIsReported() throws Exception
	{
		assertTrue( compare( REFERENCE));
		assertEquals( 0, notices.size());
		assertFalse( compare( REFERENCE.replace( "Ann", "Bob")));
		// Exactly one notice: the customer node is named by a rule, so it is left out of the
		// equality pass and only the rule reports it.
		assertEquals( 1, notices.size());
		assertTrue( notices.get( 0).getText().contains( "/order/customer"), notices.get( 0).getText());
	}

	@Test
	void ruleDecidesItsNodeInsteadOfEquality() throws Exception
	{
		// total changed but still > 5, date changed but not empty: both pass by their rules
		assertTrue( compare( REFERENCE.replace( "10.50", "99").replace( "2026-01-01", "2027-12-31")));
		// total no longer > 5
		assertFalse( compare( REFERENCE.replace( "10.50", "3")));
		// "3" is not greater than 5, so the total rule fails; its node was skipped in the equality
		// pass, so this is the only notice.
		assertTrue( notices.get( 0).getText().contains( "/order/total"), notices.get( 0).getText());
		// a disabled group decides nothing: its children's nodes are compared by equality
		Criterion group = new Criterion( "group", null, new Criterion[] { rules()[0] });
		// check returns true for a disabled group, and addRulePaths adds none of its nodes, so
		// customer falls back to equality and "Bob" fails.
		group.setEnabled( false);
		assertFalse( new XmlComparator().compareWithCriteria( REFERENCE, REFERENCE.replace( "Ann", "Bob"),
				new Criterion[] { group }, notices, "", false, false));
	}

	@Test
	void structureAndAttributesAreCompared() throws Exception
	{
		assertFalse( compare( REFERENCE.replace( "id='7'", "id='8'")));
		assertTrue( notices.get( 0).getText().contains( "/order/@id"));
		// Swapping date for note: the rule node /order/date is not reported as missing, but
		// CFNotEmpty fails on the absent node; /order/note is not in the reference, so it is
		// reported as unexpected.
		assertFalse( compare( REFERENCE.replace( "<date>2026-01-01</date>", "<note/>")));
		assertEquals( 2, notices.size()); // the rule on the missing date fails, the extra note is unexpected
	}

	@Test
	void excludedPathLeavesOutTheWholeSubtree() throws Exception
	{
		String doc = "<order><head><stamp at='7'>7</stamp></head><total>10</total></order>";
		Vector<Notice> found = new Vector<Notice>();
		// Replacing "7" changes both the stamp text and its at attribute, but addPaths skips
		// /order/head along with all of its descendants and their attributes. The total is
		// unchanged, so the documents compare equal.
		assertTrue( new XmlComparator().compareDocuments( doc, doc.replace( "7", "8"), true, true, false,
				java.util.Collections.singleton( "/order/head"), null, found, "", false), String.valueOf( found));
	}

	@Test
	void byCriteriaChecksOnlyTheRules() throws Exception
	{
		Vector<Notice> found = new Vector<Notice>();
		// No rule names the id attribute, and compareByCriteria skips the equality pass, so the
		// changed id passes.
		assertTrue( new XmlComparator().compareByCriteria( REFERENCE, REFERENCE.replace( "id='7'", "id='8'"), rules(),
				found, "", false));
		assertFalse( new XmlComparator().compareByCriteria( REFERENCE, REFERENCE.replace( "Ann", "Bob"), rules(),
				found, "", false));
	}
}
