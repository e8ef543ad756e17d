package com.velbelix.opensphere.xml.extraction;

import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.notice.Notice;
import com.velbelix.opensphere.substitution.SubVarCollection;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * Runs extraction rules on a document. A terminal rule puts the text of the node its path selects (the
 * match its function picks, else its fallback value) into the substitution variable its expression
 * names; a direct rule with children runs the children on the node it selects; a constant rule applies
 * its data store function with the variables extracted.
 */
public class ExtractionRunner
{
	/** Notice type of a rule that could not be run (the message pane's error type). */
	public static final String ERROR = "error";

	/** Notice type of a value extracted, debugging (the message pane's success type). */
	public static final String INFO = "success";

	/**
	 * @param xml the document
	 * @param rules the extraction rules
	 * @param notices receives the rules that failed (and, debugging, the values extracted)
	 * @param source prefix of each notice text
	 * @param debug report each value extracted
	 * @return the variables extracted
	 */
	public SubVarCollection extract(String xml, List<ExtractionNode> rules, Vector<Notice> notices, String source,
			boolean debug)
	{
		// Names and values are parallel lists sharing each index; the same name may be added more
		// than once.
		List<String> names = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		List<ExtractionNode> dataStoreRules = new ArrayList<ExtractionNode>();
		// A parse error, or any failure while running, stops the remaining rules, but the
		// variables found so far are still returned.
		try
		{
			Document doc = new SAXReader().read( new StringReader( xml));
			for( ExtractionNode rule : rules)
			{
				run( doc, rule, names, values, dataStoreRules, notices, source, debug);
			}
		}
		catch( Exception ex)
		{
			notices.add( new Notice( ERROR, null, source + ex.getMessage()));
		}
		SubVarCollection variables = new SubVarCollection( names.toArray( new String[names.size()]),
				values.toArray( new String[values.size()]));
		// Data store functions run after every extraction, so they see all variables whatever the
		// rule order.
		for( ExtractionNode rule : dataStoreRules)
		{
			try
			{
				int rows = RuntimeEnv.getInstance().getDataStore().applyFunction( rule.getDataStoreFunction(), variables);
				if( debug)
				{
					notices.add( new Notice( INFO, null, source + rule.getDataStoreFunction() + ": " + rows));
				}
			}
			catch( Exception ex)
			{
				// One failing function does not stop the others.
				notices.add( new Notice( ERROR, null, source + rule.getDataStoreFunction() + ": " + ex.getMessage()));
			}
		}
		return variables;
	}

	private void run(Node context, ExtractionNode rule, List<String> names, List<String> values,
			List<ExtractionNode> dataStoreRules, Vector<Notice> notices, String source, boolean debug)
	{
		if( !rule.isEnabled())
		{
			return;
		}
		// Only constant rules with a data store function are deferred; any other constant rule is
		// handled by the path code below.
		if( rule.isConstant() && rule.getDataStoreFunction() != null)
		{
			dataStoreRules.add( rule);
			return;
		}
		List<Node> matches = new ArrayList<Node>();
		// A rule without a value gets no matches, so only its fallback can give it a value.
		if( rule.hasValue())
		{
			try
			{
				for( Object match : context.selectNodes( rule.getValue()))
				{
					matches.add( (Node) match);
				}
			}
			catch( RuntimeException ex)
			{
				// An invalid path reports an error and skips the rule together with its children.
				notices.add( new Notice( ERROR, null, source + rule.getValue() + ": " + ex.getMessage()));
				return;
			}
		}
		Node picked = rule.getFunction().pick( matches);
		// A direct rule with children only sets the context node; it extracts no variable itself.
		if( rule.isDirectType() && rule.hasChildren())
		{
			if( picked == null)
			{
				notices.add( new Notice( ERROR, null, source + rule.getValue() + ": no node"));
				return;
			}
			for( ExtractionNode child : rule.getChildrenArray())
			{
				// Child paths are evaluated relative to the picked node.
				run( picked, child, names, values, dataStoreRules, notices, source, debug);
			}
			return;
		}
		String value;
		if( picked != null)
		{
			value = picked.getStringValue().trim();
		}
		else if( rule.hasFallbackValue())
		{
			// The fallback is used only when nothing is picked, not when the picked text is empty.
			value = rule.getResolvedValue();
		}
		else
		{
			notices.add( new Notice( ERROR, null, source + rule.getValue() + ": no node"));
			return;
		}
		if( rule.getExpression() == null)
		{
			notices.add( new Notice( ERROR, null, source + rule.getValue() + ": no variable"));
			return;
		}
		names.add( rule.getExpression());
		values.add( value);
		if( debug)
		{
			notices.add( new Notice( INFO, null, source + rule.getExpression() + " = " + value));
		}
	}
}
