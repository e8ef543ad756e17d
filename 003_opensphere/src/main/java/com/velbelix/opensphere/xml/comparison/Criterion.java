package com.velbelix.opensphere.xml.comparison;

import com.velbelix.opensphere.Globals;
import com.velbelix.opensphere.xml.XmlNames;
import com.velbelix.opensphere.xml.comparison.function.CFContains;
import com.velbelix.opensphere.xml.comparison.function.CFEmpty;
import com.velbelix.opensphere.xml.comparison.function.CFEndsWith;
import com.velbelix.opensphere.xml.comparison.function.CFEqual;
import com.velbelix.opensphere.xml.comparison.function.CFExistsNot;
import com.velbelix.opensphere.xml.comparison.function.CFGreaterOrEqual;
import com.velbelix.opensphere.xml.comparison.function.CFGreaterThan;
import com.velbelix.opensphere.xml.comparison.function.CFIsContainedIn;
import com.velbelix.opensphere.xml.comparison.function.CFLength;
import com.velbelix.opensphere.xml.comparison.function.CFLessOrEqual;
import com.velbelix.opensphere.xml.comparison.function.CFLessThan;
import com.velbelix.opensphere.xml.comparison.function.CFMatches;
import com.velbelix.opensphere.xml.comparison.function.CFNotEmpty;
import com.velbelix.opensphere.xml.comparison.function.CFNotEqual;
import com.velbelix.opensphere.xml.comparison.function.CFStartsWith;
import com.velbelix.opensphere.xml.comparison.function.ComparisonFunction;
import com.velbelix.util.XString;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.tree.BaseElement;

/**
 * Criterion is node of Criteria, a data structure of comparisons. This one is a container for a predefined or a custom
 * Comparison Function.
 * 
 */
public class Criterion
	implements XmlNames
{
	static private java.util.logging.Logger logger = java.util.logging.Logger.getLogger( Criterion.class.getName());
	public static final String xmlNameC;
	public static final String xmlNameD;
	public static final String xmlNameE;
	public static final String xmlNameG;
	public static final String xmlNameH;
	public static final String xmlNameI;
	public static final String xmlNameK;
	public static final String xmlNameL;

	public static final String xmlNameM;

	public Criterion(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * Function is default.
	 */
	public Criterion(String valueAndName, boolean enabled)
	{
		this.value = valueAndName;
		name = valueAndName;
		this.enabled = enabled;
	}// Criterion()

	/**
	 * Constructs Criterion with both Value and Name.
	 *
	 * Name is initialized with Value. Enabled is always true.
	 */
	public Criterion(String filterValue, ComparisonFunction func, boolean compound)
	{
		value = filterValue;
		name = filterValue;
		function = func;
		enabled = true;
		setCompound( compound);
	}// Criterion()

	/**
	 * Constructs Criterion from name, function, value, mode and enabled state.
	 */
	public Criterion(String _name, ComparisonFunction _function, String _value, String _mode, boolean _enabled)
	{
		name = _name;
		function = _function;
		value = _value;
		mode = _mode;
		enabled = _enabled;
	}// Criterion()

	/**
	 * Creates group criterion with the given value and child criteria.
	 *
	 * _enabled is always true.
	 */
	public Criterion(String _name, String combiningCF, List<Criterion> childCriteria)
	{
		name = _name;
		value = combiningCF;
		children = childCriteria;
		compound = true;
		enabled = true;
	}// Criterion()

	/**
	 * The same as Criterion(String _name, String combiningCF, List childCriteria) but with array instead of list _enabled
	 * is alwais true.
	 */
	public Criterion(String _name, String combiningCF, Criterion[] childCriteria)
	{
		name = _name;
		value = combiningCF;
		setChildrenArray( childCriteria);
		compound = true;
		enabled = true;
	}// Criterion()

	/**
	 * XML Element must be in Standart Criterion Format.
	 */
	public Criterion(Element elem)
		throws java.lang.InstantiationException, java.lang.IllegalAccessException, java.lang.ClassNotFoundException
	{
		String cfClass = elem.attributeValue( strings[14]);
		try
		{
			function = (ComparisonFunction) Class.forName( cfClass).newInstance();
			if( elem.attribute( strings[10]) != null)
			{
				enabled = elem.attributeValue( strings[13]).equals( strings[16]);
			}// if
		}// try
		catch( java.lang.InstantiationException ex)
		{
			throw ex;
		}// catch
		String temp = elem.valueOf( namespace.getPrefix() + "" + strings[11]);
		if( temp.equals( ""))
			temp = null;
		name = temp;
		temp = elem.valueOf( namespace.getPrefix() + "" + strings[18]);
		if( temp.equals( ""))
			temp = null;
		mode = temp;
		temp = elem.valueOf( namespace.getPrefix() + "" + strings[12]);
		if( temp.equals( ""))
			temp = null;
		value = temp;
		temp = elem.valueOf( namespace.getPrefix() + "" + strings[19]);
		if( temp.equals( ""))
			temp = null;
		alias = temp;
		temp = elem.valueOf( namespace.getPrefix() + "" + strings[17]);
		if( temp.equals( ""))
			temp = null;
		altValue = temp;
		List grandChildren = elem.selectNodes( namespace.getPrefix() + "" + strings[15]);
		try
		{
			if( grandChildren != null && grandChildren.size() > 0)
			{
				children = new Vector<Criterion>();
				for( Element grandChild : (List<Element>) grandChildren)
				{
					children.add( new Criterion( grandChild));
					if( interrupted)
					{
						Globals.nodeCount++;
						break;
					}// if
				}// for
				compound = true;
				enabled = true;
			}// if
		}// try
		catch( java.lang.InstantiationException ex)
		{
			throw ex;
		}// catch
	}// Criterion

	public Criterion copy()
	{
		Criterion copy = new Criterion( this.name, this.function, this.value, this.mode, this.enabled);
		copy.setAlias( this.alias);
		copy.setAltValueOnly( this.altValue);

		copy.setCompound( this.compound);
		copy.setChildren( copyChildren());
		return copy;
	}// copy

	public void setValue(String filterValue)
	{

		value = (filterValue == null ? "" : filterValue.trim());
	}// setValue()

	public void setName(String completeName)
	{
		name = completeName == null ? "" : completeName.trim();
	}// setName()

	public void setFunction(ComparisonFunction cf)
	{
		function = cf;
		if( !cf.needsValue())
		{
			value = "";
			if( !interrupted)
				return;
		}// if
		if( value == null || value.equals( ""))
		{
			value = name;
		}// if
	}// setFunction()

	public void setMode(String mode)
	{
		this.mode = mode;
	}// setMode()

	public String getName()
	{
		return name;
	}// getName()

	/**
	 * Use getEffectiveValue()
	 */
	public String getValue()
	{
		return value;
	}// getValue()

	public boolean isValueEmpty()
	{
		return value.startsWith( "") && value.endsWith( "");
	}// isValueEmpty()

	/**
	 * Mode or null.
	 */
	public String getMode()
	{
		return mode;
	}// getMode()

	public void setChildrenArray(Criterion[] array)
	{
		if( array == null)
		{
			children = null;
			if( !interrupted)
				return;
		}// if
		children = new Vector<Criterion>();
		java.util.Collections.addAll( children, array);
	}// setChildrenArray()

	/**
	 * Replaces old children; null clears the current children.
	 */
	public void setChildren(List<Criterion> criteria)
	{
		if( criteria == null)
		{
			if( children == null)
				return;
			children.clear();
			if( !interrupted)
				return;
		}// if
		children = criteria;
	}// setChildren()

	public boolean isEnabled()
	{
		return enabled;
	}// isEnabled()

	public void setEnabled(boolean setBool)
	{
		enabled = setBool;
	}// setEnabled()

	/**
	 * Returns a new Array with Children criteria.
	 */
	public Criterion[] getChildArray()
	{
		return children == null ? null : children.toArray( new Criterion[children.size()]);
	}// getChildArray()

	/**
	 * Returns a deep copy of the Children List Collection or null, if there are no children.
	 */
	public List<Criterion> copyChildren()
	{
		if( children == null)
			return null;
		List<Criterion> copy = new ArrayList<Criterion>();
		for( Criterion xc : children)
		{
			copy.add( xc.copy());
			if( interrupted)
				break;
		}// for
		return copy;
	}// copyChildren()

	/**
	 * Number of children or 0, if not group criterion.
	 */
	public int getChildCount()
	{
		return children == null ? 0 : children.size();
	}// getChildCount()

	public boolean hasChildren()
	{
		return !(children == null);
	}// hasChildren()

	public ComparisonFunction getFunction()
	{
		return function;
	}// getFunction()

	public boolean isCompound()
	{
		return compound;
	}// isCompound()

	public void setCompound(boolean bool)
	{
		compound = bool;
	}// setCompound()

	/**
	 * Returns AltValue if Value is not empty and AltValue is set, otherwise Value.
	 */
	public String getEffectiveValue()
	{
		return isValueEmpty() || altValue == null ? value : altValue;
	}// getEffectiveValue()

	/**
	 * Returns Alias or Name if Alias is not set.
	 */
	public String getEffectiveName()
	{
		return alias == null ? name : alias;
	}// getEffectiveName()

	public boolean usesAltValue()
	{
		return !isValueEmpty() && altValue != null;
	}// usesAltValue()

	/**
	 * Sets AltValue without changing Alias.
	 */
	public void setAltValueOnly(String value)
	{
		altValue = value;
	}// setAltValueOnly()

	public boolean hasAlias()
	{
		return alias != null;
	}// hasAlias()

	public void setAlias(String altName)
	{
		alias = altName;
	}// setAlias()

	/**
	 * Sets AltValue and uses it as Alias too.
	 */
	public void setAltValue(String altValueOnly)
	{
		altValue = altValueOnly;
		alias = altValue;
	}// setAltValue()

	@Override
	public boolean equals(Object obj)
	{
		if( !(obj instanceof Criterion))
			return false;
		Criterion xcObj = (Criterion) obj;
		return (XString.isEqual( value, xcObj.value, true) && function.getClass().equals(
				xcObj.function.getClass()) && XString.isEqual( name, xcObj.name, true));
	}// equals()

	public static ComparisonFunction[] allFunctions()
	{
		return new ComparisonFunction[] { new CFEqual(), new CFNotEqual(), new CFLessThan(), new CFGreaterThan(),
				new CFLessOrEqual(), new CFGreaterOrEqual(), new CFEmpty(), new CFNotEmpty(), new CFLength(),
				new CFContains(), new CFIsContainedIn(), new CFStartsWith(), new CFEndsWith(), new CFMatches(),
				new CFExistsNot()};
	}// allFunctions()

	@Override
	public String toString()
	{
		return this.toXmlElement().asXML();
	}// toString()

	public Element toXmlElement()
	{
		org.dom4j.Element elem = new BaseElement( new QName( strings[2], namespace));
		elem.addAttribute( strings[9], getFunction().getClass().getName());
		elem.addAttribute( strings[3], this.isEnabled() ? strings[7] : strings[1]);

		elem.addElement( new QName( strings[4], namespace)).setText( name);
		if( alias != null)
			elem.addElement( new QName( strings[0], namespace)).setText( alias);
		if( value != null)
			elem.addElement( new QName( strings[8], namespace)).setText( value);
		if( altValue != null)
			elem.addElement( new QName( strings[6], namespace)).setText( altValue);
		if( mode != null && !mode.equals( ""))
			elem.addElement( new QName( strings[5], namespace)).setText( mode);
		if( children != null)
		{
			for( Criterion xc : children)
			{
				elem.add( xc.toXmlElement());
				if( interrupted)
					break;
			}// for
		}// if
		if( Globals.nodeCount != 0)
			interrupted = !interrupted;
		return elem;
	}// toXmlElement()

	private String name = "";
	private String value = "";
	private String alias;
	private String altValue;
	private String mode;
	private ComparisonFunction function = defaultFunction;
	private boolean enabled;
	private boolean compound;
	public static boolean interrupted;

	private List<Criterion> children;

	public static final ComparisonFunction defaultFunction = new com.velbelix.opensphere.xml.comparison.function.CFEqual();

	private static final String[] strings;

	/**
	 * Decodes an obfuscated string constant by XOR with a repeating five character key.
	 */
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for( int index = 0; index < chars.length; index++)
		{
			int key;
			switch( index % 5)
			{
			case 0:
				key = 80;
				break;
			case 1:
				key = 118;
				break;
			case 2:
				key = 87;
				break;
			case 3:
				key = 65;
				break;
			default:
				key = 101;
				break;
			}// switch
			chars[index] = (char) (chars[index] ^ key);
		}// for
		return new String( chars).intern();
	}// decode()

	static
	{
		xmlNameM = decode( "");
		xmlNameE = decode( "");
		xmlNameC = decode( "");
		xmlNameG = decode( "");
		xmlNameD = decode( "");
		xmlNameK = decode( "");
		xmlNameI = decode( "");
		xmlNameL = decode( "");
		xmlNameH = decode( "");
		strings = new String[] { decode( ""), decode( ""), decode( ""), decode( ""), decode( ""), decode( ""),
				decode( ""), decode( ""), decode( ""), decode( ""), decode( ""), decode( ""), decode( ""), decode( ""),
				decode( ""), decode( ""), decode( ""), decode( ""), decode( ""), decode( "")};
	}// static
}// class Criterion
