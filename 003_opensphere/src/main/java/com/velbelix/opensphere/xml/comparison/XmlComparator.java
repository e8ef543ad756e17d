package com.velbelix.opensphere.xml.comparison;

import com.velbelix.opensphere.notice.Notice;
import com.velbelix.opensphere.xml.comparison.function.ComparisonFunction;

import java.io.StringReader;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.InvalidXPathException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * Compares two XML documents: the expected (reference) one, which carries the rules, and the actual one.
 * <p>
 * A rule ({@link Criterion}) names a node by an XPath expression; its function decides on the text of that
 * node in the actual document. A value starting with '/' that selects a node of the expected document
 * stands for that node's text; any other value is taken as it is. Compound rules pass when all their
 * enabled children pass. Each difference found is added to the notices as an error.
 */
public class XmlComparator
{
	/** Notice type of a difference (the message pane's error type). */
	public static final String ERROR = "error";

	/** Notice type of a passed check, verbose (the message pane's success type). */
	public static final String INFO = "success";

	/**
	 * Compares two documents node by node: elements, their text and (optionally) their attributes. Nodes
	 * that a rule names are decided by the rule instead of by equality.
	 *
	 * @param expected the reference document
	 * @param actual the document to check
	 * @param trimText ignore leading and trailing white space of texts
	 * @param compareAttributes compare attributes too
	 * @param ignoreCase compare texts regardless of case
	 * @param excludedPaths XPath expressions of nodes left out of the comparison, or null
	 * @param criteria rules, or null
	 * @param notices receives the differences
	 * @param source prefix of each notice text (the name of the comparing step, or "")
	 * @param verbose also report the checks that pass
	 * @return true when no difference was found
	 */
	public boolean compareDocuments(String expected, String actual, boolean trimText, boolean compareAttributes,
			boolean ignoreCase, Collection<String> excludedPaths, Criterion[] criteria, Vector<Notice> notices,
			String source, boolean verbose)
	{
		try
		{
			return diff( expected, actual, trimText, compareAttributes, ignoreCase, excludedPaths, criteria, notices,
					source, verbose);
		}// try
		catch( ComparisonException ex)
		{
			notices.add( new Notice( ERROR, null, source + ex.getMessage()));
			return false;
		}// catch
	}// compareDocuments()

	/**
	 * Compares the whole documents, deciding the nodes the rules name by the rules.
	 *
	 * @param ignoreCase compare texts regardless of case
	 * @param verbose also report the checks that pass
	 * @throws ComparisonException if a document cannot be read or a rule is invalid
	 */
	public boolean compareWithCriteria(String expected, String actual, Criterion[] criteria, Vector<Notice> notices,
			String source, boolean ignoreCase, boolean verbose) throws ComparisonException
	{
		return diff( expected, actual, true, true, ignoreCase, null, criteria, notices, source, verbose);
	}// compareWithCriteria()

	/**
	 * Checks the rules only; nodes no rule names are not compared.
	 *
	 * @param verbose also report the checks that pass
	 * @throws ComparisonException if a document cannot be read or a rule is invalid
	 */
	public boolean compareByCriteria(String expected, String actual, Criterion[] criteria, Vector<Notice> notices,
			String source, boolean verbose) throws ComparisonException
	{
		Document expDoc = parse( expected);
		Document actDoc = parse( actual);
		return criteria == null || checkAll( expDoc, actDoc, criteria, notices, source, false, verbose);
	}// compareByCriteria()

	private boolean diff(String expected, String actual, boolean trimText, boolean compareAttributes,
			boolean ignoreCase, Collection<String> excludedPaths, Criterion[] criteria, Vector<Notice> notices,
			String source, boolean verbose) throws ComparisonException
	{
		Document expDoc = parse( expected);
		Document actDoc = parse( actual);

		Set<String> skipped = new HashSet<String>();
		if( excludedPaths != null)
		{
			for( String path : excludedPaths)
			{
				addPaths( expDoc, path, skipped);
				addPaths( actDoc, path, skipped);
			}// for
		}// if
		if( criteria != null)
		{
			for( Criterion criterion : criteria)
			{
				if( criterion != null)
					addRulePaths( expDoc, actDoc, criterion, skipped);
			}// for
		}// if

		Map<String, String> expValues = collect( expDoc, trimText, compareAttributes);
		Map<String, String> actValues = collect( actDoc, trimText, compareAttributes);
		boolean result = true;
		for( Map.Entry<String, String> entry : expValues.entrySet())
		{
			String path = entry.getKey();
			if( skipped.contains( path))
				continue;
			String actValue = actValues.get( path);
			if( actValue == null)
			{
				result = false;
				notices.add( new Notice( ERROR, null, source + path + ": missing"));
			}// if
			else if( !(ignoreCase ? actValue.equalsIgnoreCase( entry.getValue()) : actValue.equals( entry.getValue())))
			{
				result = false;
				notices.add( new Notice( ERROR, null, source + path + ": '" + actValue + "' instead of '"
						+ entry.getValue() + "'"));
			}// else if
		}// for
		for( String path : actValues.keySet())
		{
			if( !skipped.contains( path) && !expValues.containsKey( path))
			{
				result = false;
				notices.add( new Notice( ERROR, null, source + path + ": unexpected"));
			}// if
		}// for

		if( criteria != null && !checkAll( expDoc, actDoc, criteria, notices, source, ignoreCase, verbose))
			result = false;
		return result;
	}// diff()

	private boolean checkAll(Document expDoc, Document actDoc, Criterion[] criteria, Vector<Notice> notices,
			String source, boolean ignoreCase, boolean verbose) throws ComparisonException
	{
		boolean result = true;
		for( Criterion criterion : criteria)
		{
			if( criterion != null && !check( expDoc, actDoc, criterion, notices, source, ignoreCase, verbose))
				result = false;
		}// for
		return result;
	}// checkAll()

	/** Decides one rule; reports a failure (and, verbose, a pass). */
	private boolean check(Document expDoc, Document actDoc, Criterion criterion, Vector<Notice> notices,
			String source, boolean ignoreCase, boolean verbose) throws ComparisonException
	{
		if( !criterion.isEnabled())
			return true;
		if( criterion.hasChildren())
		{
			boolean result = true;
			for( Criterion child : criterion.getChildArray())
			{
				if( !check( expDoc, actDoc, child, notices, source, ignoreCase, verbose))
					result = false;
			}// for
			return result;
		}// if

		String path = criterion.getName();
		ComparisonFunction function = criterion.getFunction();
		String actValue = firstText( actDoc, path, true);
		String value = null;
		if( function.needsValue())
		{
			value = criterion.getEffectiveValue();
			if( value != null && value.startsWith( "/"))
			{
				String refValue = firstText( expDoc, value, true);
				if( refValue != null)
					value = refValue;
			}// if
		}// if
		boolean passed;
		try
		{
			passed = function.matches( actValue, value, ignoreCase);
		}// try
		catch( RuntimeException ex)
		{
			throw new ComparisonException( path + ": " + function + " " + value + ": " + ex.getMessage());
		}// catch
		String text = source + path + ": " + (actValue == null ? "(none)" : "'" + actValue + "'") + " " + function
				+ (function.needsValue() ? " '" + value + "'" : "");
		if( !passed)
			notices.add( new Notice( ERROR, null, text + " failed"));
		else if( verbose)
			notices.add( new Notice( INFO, null, text));
		return passed;
	}// check()

	/** Text of the first node the expression selects, or null. */
	private static String firstText(Document doc, String xpath, boolean trim) throws ComparisonException
	{
		List<Node> nodes = select( doc, xpath);
		if( nodes.isEmpty())
			return null;
		String text = nodes.get( 0).getStringValue();
		return trim ? text.trim() : text;
	}// firstText()

	@SuppressWarnings("unchecked")
	private static List<Node> select(Document doc, String xpath) throws ComparisonException
	{
		if( xpath == null || xpath.trim().isEmpty())
			throw new ComparisonException( "rule without node");
		try
		{
			return doc.selectNodes( xpath);
		}// try
		catch( InvalidXPathException ex)
		{
			throw new ComparisonException( xpath + ": " + ex.getMessage());
		}// catch
		catch( RuntimeException ex)
		{
			throw new ComparisonException( xpath + ": " + ex.getMessage());
		}// catch
	}// select()

	private static void addPaths(Document doc, String xpath, Set<String> paths) throws ComparisonException
	{
		for( Node node : select( doc, xpath))
		{
			paths.add( node.getUniquePath());
			if( node instanceof Element)
			{
				// the whole subtree is left out: descendants and the attributes of all of them
				for( Object o : node.selectNodes( "descendant::* | descendant-or-self::*/@*"))
					paths.add( ((Node) o).getUniquePath());
			}// if
		}// for
	}// addPaths()

	private static void addRulePaths(Document expDoc, Document actDoc, Criterion criterion, Set<String> paths)
			throws ComparisonException
	{
		if( !criterion.isEnabled())
			return;
		if( criterion.hasChildren())
		{
			for( Criterion child : criterion.getChildArray())
				addRulePaths( expDoc, actDoc, child, paths);
			return;
		}// if
		for( Node node : select( expDoc, criterion.getName()))
			paths.add( node.getUniquePath());
		for( Node node : select( actDoc, criterion.getName()))
			paths.add( node.getUniquePath());
	}// addRulePaths()

	/** Unique path of every element (with its own text) and attribute, in document order. */
	private static Map<String, String> collect(Document doc, boolean trimText, boolean withAttributes)
	{
		Map<String, String> values = new LinkedHashMap<String, String>();
		collect( doc.getRootElement(), trimText, withAttributes, values);
		return values;
	}// collect()

	private static void collect(Element element, boolean trimText, boolean withAttributes, Map<String, String> values)
	{
		String text = element.getText();
		values.put( element.getUniquePath(), trimText ? text.trim() : text);
		if( withAttributes)
		{
			for( Iterator<?> it = element.attributeIterator(); it.hasNext();)
			{
				Attribute attribute = (Attribute) it.next();
				values.put( attribute.getUniquePath(), attribute.getValue());
			}// for
		}// if
		for( Iterator<?> it = element.elementIterator(); it.hasNext();)
			collect( (Element) it.next(), trimText, withAttributes, values);
	}// collect()

	private static Document parse(String xml) throws ComparisonException
	{
		if( xml == null)
			throw new ComparisonException( "no document");
		try
		{
			return new SAXReader().read( new StringReader( xml));
		}// try
		catch( DocumentException ex)
		{
			throw new ComparisonException( ex.getMessage());
		}// catch
	}// parse()
}// class XmlComparator
