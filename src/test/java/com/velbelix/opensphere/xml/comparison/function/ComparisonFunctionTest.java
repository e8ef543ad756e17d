/*
 * Checks every comparison function against a table of rows, each holding the function, the node's
 * text (null when the node is missing), the expected text and the decision that matches must
 * return. The loop asserts each row's decision and records the function's simple class name. The
 * number of names recorded is then held against Criterion.allFunctions(), so a function left
 * without rows fails the test. Two last calls check that a true third argument makes the
 * comparison ignore case.
 */
package com.velbelix.opensphere.xml.comparison.function;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velbelix.opensphere.xml.comparison.Criterion;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/** Each comparison function's decision on a node's text (null: the node does not exist). */
class ComparisonFunctionTest
{
	/**
	 * Packs one case in the order the loop reads it back: index 0 is the function, 1 the actual
	 * text, 2 the expected text and 3 the decision, boxed so that assertEquals compares it with
	 * the returned boolean.
	 */
	private static Object[] row(ComparisonFunction f, String actual, String expected, boolean result)
	{
		return new Object[] { f, actual, expected, result };
	}

	@Test
	void decisions()
	{
		List<Object[]> table = Arrays.asList(
				row( new CFEqual(), "abc", "abc", true),
				row( new CFEqual(), "abc", "abd", false),
				row( new CFEqual(), "1.0", "1", true), // numbers compare as numbers
				row( new CFEqual(), null, "abc", false),
				row( new CFNotEqual(), "abc", "abd", true),
				row( new CFNotEqual(), "abc", "abc", false),
				row( new CFNotEqual(), null, "abc", false),
				row( new CFLessThan(), "9", "10", true), // not as text
				row( new CFLessThan(), "10", "10", false),
				row( new CFLessThan(), "apple", "banana", true),
				row( new CFGreaterThan(), "10", "9", true),
				row( new CFGreaterThan(), "10", "10", false),
				row( new CFLessOrEqual(), "10", "10", true),
				row( new CFLessOrEqual(), "11", "10", false),
				row( new CFGreaterOrEqual(), "10", "10", true),
				row( new CFGreaterOrEqual(), "9", "10", false),
				row( new CFEmpty(), "", null, true),
				row( new CFEmpty(), "x", null, false),
				row( new CFEmpty(), null, null, false),
				row( new CFNotEmpty(), "x", null, true),
				row( new CFNotEmpty(), "", null, false),
				row( new CFLength(), "abcd", "4", true),
				row( new CFLength(), "abc", "4", false),
				row( new CFContains(), "hello world", "o w", true),
				row( new CFContains(), "hello", "x", false),
				row( new CFIsContainedIn(), "o w", "hello world", true),
				row( new CFIsContainedIn(), "hello world", "o w", false),
				row( new CFStartsWith(), "hello", "he", true),
				row( new CFStartsWith(), "hello", "lo", false),
				row( new CFEndsWith(), "hello", "lo", true),
				row( new CFEndsWith(), "hello", "he", false),
				row( new CFMatches(), "AB-123", "[A-Z]+-\\d+", true),
				row( new CFMatches(), "AB-12x", "[A-Z]+-\\d+", false),
				row( new CFExistsNot(), null, null, true),
				row( new CFExistsNot(), "", null, false));

		// Keyed by class name, so several rows of one function count once; only the size is read,
		// never the values.
		Map<String, Boolean> covered = new TreeMap<String, Boolean>();
		for( Object[] r : table)
		{
			ComparisonFunction f = (ComparisonFunction) r[0];
			// The third argument is false in every table row, so case counts there; the message
			// names the function and its texts, such as CFEqual(abc, abd), so the failing row can
			// be found.
			assertEquals( r[3], f.matches( (String) r[1], (String) r[2], false),
					f.getClass().getSimpleName() + "(" + r[1] + ", " + r[2] + ")");
			covered.put( f.getClass().getSimpleName(), true);
		}
		// Compares counts, not names: a function in allFunctions with no row leaves covered one
		// short and fails here.
		assertEquals( Criterion.allFunctions().length, covered.size(), "every function has rows");
		assertEquals( true, new CFEqual().matches( "ABC", "abc", true), "ignoring case");
		// The pattern [A-Z]+ accepts the lower-case ab-1 only when case is ignored, so the flag
		// must reach the regular expression too.
		assertEquals( true, new CFMatches().matches( "ab-1", "[A-Z]+-\\d+", true), "ignoring case");
	}
}
