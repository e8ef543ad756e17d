/*
 * Holds an ordered list of Property objects and converts it to and from XML and text. A list is
 * filled from a dom4j element, where each child becomes one Property, or from XmlProperty beans.
 * Lookups scan the list in order and compare names exactly, returning the first match. Tag names,
 * attribute names and separators come from lookupTable, which the static initializer builds when
 * the class loads. As an XMLSupplier the list has no text, CData or attributes of its own and
 * exposes each Property as a dependent. Equality ignores order.
 */
package com.velbelix.opensphere.msg.jms;

import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.msg.jms.xml.XmlProperties;
import com.velbelix.opensphere.msg.jms.xml.XmlProperty;
import com.velbelix.opensphere.util.CloneUtil;
import com.velbelix.xml.XMLSupplier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.dom4j.Element;

/**
 * Represents a list of Property objects.
 */
public class PropertyList extends ArrayList<Property> implements XMLSupplier, Serializable
{
	public final static String PROPERTIES_TAG;
	public final static String ITEM_TAG;
	public final static String VERSION_TAG;
	private final static long serialVersionUID = -4531169155959547107L;
	/**
	 * Sets the three public tags and all fourteen lookupTable slots, then assigns lookupTable once
	 * every slot is filled.
	 */
	static
	{
		String[] xrefStrings = new String[14];
		PROPERTIES_TAG = decode("");
		ITEM_TAG = decode("");
		VERSION_TAG = decode("");
		xrefStrings[0] = decode("");
		xrefStrings[1] = decode("");
		xrefStrings[2] = decode("");
		xrefStrings[3] = decode("");
		xrefStrings[4] = decode("");
		xrefStrings[5] = decode("");
		xrefStrings[6] = decode("");
		xrefStrings[7] = decode("");
		xrefStrings[8] = decode("");
		xrefStrings[9] = decode("");
		xrefStrings[10] = decode("");
		xrefStrings[11] = decode("");
		xrefStrings[12] = decode("");
		xrefStrings[13] = decode("");
		lookupTable = xrefStrings;
	}
	private final static String[] lookupTable;

	/**
	 * Decodes a string constant by XOR with a repeating five-value key.
	 */
	private static String decode(String str)
	{
		char[] chars = str.toCharArray();
		for (int count = 0; count < chars.length; count++)
		{
			int key;
			// XOR with the same key is its own inverse, so running decode twice on a string gives
			// back the input.
			switch (count % 5)
			{
				case 0:
					key = 122;
					break;
				case 1:
					key = 14;
					break;
				case 2:
					key = 94;
					break;
				case 3:
					key = 125;
					break;
				default:
					key = 30;
			}
			chars[count] = (char) (chars[count] ^ key);
		}
		return new String(chars).intern();
	}

	public PropertyList()
	{
	}

	public PropertyList(Element rootEl) throws Exception
	{
		super();

		// A null element gives an empty list instead of an exception.
		if (rootEl != null)
		{
			Iterator it = rootEl.elementIterator();
			Property property;
			while (it.hasNext())
			{
				Element el = (Element) it.next();
				// The name comes from the lookupTable[8] attribute, the value from the element
				// text and the third argument from the lookupTable[7] attribute; dom4j returns
				// null for a missing attribute.
				property = new Property(el.attributeValue(lookupTable[8]), el.getText(), el.attributeValue(lookupTable[7]));
				this.add(property);
			}
		}
	}

	public PropertyList(XmlProperties xmlProperties) throws Exception
	{
		// Calls getXmlProperties on the argument, so xmlProperties itself must not be null, while
		// a null or empty inner list gives an empty PropertyList.
		this(xmlProperties.getXmlProperties());
	}

	public PropertyList(List<XmlProperty> xmlProperties) throws ClassNotFoundException
	{
		super();

		if (xmlProperties != null && xmlProperties.size() > 0)
		{
			Property property;
			Iterator<XmlProperty> it = xmlProperties.iterator();
			while (it.hasNext())
			{
				XmlProperty xmlProp = it.next();
				property = new Property(xmlProp.getName(), xmlProp.getValue(), xmlProp.getType());
				this.add(property);
			}
		}
	}

	public String toPairString()
	{

		StringBuilder sb = new StringBuilder();

		if (this != null)
		{
			Iterator<Property> i = this.iterator();

			while (i.hasNext())
			{
				Property property = i.next();

				// A property whose value is null or empty is left out. The separator is added only
				// after the builder already holds text, so skipped entries never leave a leading
				// or doubled separator.
				if (property.getValue() != null && !property.getValue().equals(""))
				{
					sb.append(sb.length() == 0 ? "" : lookupTable[12]).append(property.getName()).append(lookupTable[13]).append(property.getValue());
				}
			}
		}
		return sb.toString();
	}

	public String toLabelledString()
	{
		StringBuilder sb = new StringBuilder();

		if (this != null)
		{
			Iterator<Property> i = this.iterator();

			while (i.hasNext())
			{
				Property property = i.next();

				String text = property.getName();

				// Split camel case names into words and capitalize the first letter
				if (text != null)
				{
					StringBuilder builderTemp = new StringBuilder();
					int previousChar = 0;
					// A space goes after a lowercase letter that is followed by an uppercase one.
					// For the name fooBarBaz this gives foo Bar Baz, and the next step capitalises
					// it to Foo Bar Baz.
					for (char c : text.toCharArray())
					{
						builderTemp.append(c);
						previousChar++;
						if (previousChar + 1 < text.toCharArray().length && Character.isLowerCase(c)
								&& Character.isUpperCase(text.toCharArray()[previousChar]))
						{
							builderTemp.append(" ");
						}
					}
					text = builderTemp.toString();
					text = text.substring(0, 1).toUpperCase() + text.substring(1, text.length());
				}
				// Each property is written as lookupTable[1], label, lookupTable[3], value,
				// lookupTable[2], with nothing added between properties.
				sb.append(lookupTable[1]).append(text).append(lookupTable[3]).append(property.getValue()).append(lookupTable[2]);
			}
		}
		return sb.toString();
	}

	@Override
	public PropertyList clone()
	{
		return CloneUtil.deepClone(this);
	}

	public String getPrimaryValue(boolean applySubstitutions)
	{
		Iterator i = this.iterator();

		while (i.hasNext())
		{
			Property property = (Property) i.next();

			// Only the first property named by lookupTable[6] counts, and null is returned if
			// there is none.
			if (property.getName().equals(lookupTable[6]))
			{
				if (applySubstitutions)
				{
					// With substitution on, the string value goes through RuntimeEnv's
					// replaceSubstitutionVars before it is returned.
					return RuntimeEnv.getInstance().replaceSubstitutionVars(property.getStringValue());
				}
				else
				{
					return property.getStringValue();
				}
			}
		}
		return null;
	}

	public String getSecondaryValue(boolean applySubstitutions)
	{
		Iterator i = this.iterator();

		while (i.hasNext())
		{
			Property property = (Property) i.next();

			if (property.getName().equals(lookupTable[0]))
			{
				if (applySubstitutions)
				{
					return RuntimeEnv.getInstance().replaceSubstitutionVars(property.getStringValue());
				}
				else
				{
					return property.getStringValue();
				}
			}
		}
		return null;
	}

	public PropertyList copyWithSubstitution(boolean applySubstitution, boolean includePrimaryAndSecondary)
	{
		PropertyList returnList = new PropertyList();

		Iterator i = this.iterator();

		while (i.hasNext())
		{
			Property property = (Property) i.next();

			// When includePrimaryAndSecondary is false, properties named by lookupTable[10] or
			// lookupTable[11] are left out of the copy.
			if (!includePrimaryAndSecondary
					&& (property.getName().equals(lookupTable[10]) || property.getName().equals(lookupTable[11])))
			{
				continue;
			}
			Property copy = property.clone();

			// Substitution reads the original property's string value and writes the result only
			// to the clone that goes into returnList.
			if (applySubstitution)
			{
				copy.setStringValue(RuntimeEnv.getInstance().replaceSubstitutionVars(property.getStringValue()));
			}
			returnList.add(copy);
		}
		return returnList;
	}

	/**
	 * Return true if this PropertyList equals another PropertyList. Two Property Lists are equal if each Property value is the same (order does not matter).
	 */
	@Override
	public boolean equals(Object object)
	{

		// The sizes are checked first. Then each name in this list is looked up in the other list,
		// so order does not matter. If a name appears twice, only its first match in the other
		// list is compared.
		if (object == null || !(object instanceof PropertyList) || ((PropertyList) object).size() != this.size())
		{
			return false;
		}

		PropertyList listB = (PropertyList) object;

		Iterator i = this.iterator();

		while (i.hasNext())
		{
			Property propA = (Property) i.next();
			Property propB = listB.getProperty(propA.getName());

			// No property there or property mismatch
			if (propB == null || !propA.equals(propB))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Attempts to return the Property from the List with the given name. Uses String.equals to compare.
	 * 
	 * @param name
	 *            The key of the property to retrieve.
	 * @return the Property or null if one was not found.
	 */
	public Property getProperty(String name)
	{
		Iterator i = this.iterator();
		while (i.hasNext())
		{
			Property p = (Property) i.next();
			// A null argument never matches, because equals returns false for null.
			if (p.name.equals(name))
			{
				return p;
			}
		}
		return null;
	}

	public Property removeProperty(String name)
	{
		Iterator i = this.iterator();
		while (i.hasNext())
		{
			Property p = (Property) i.next();
			if (p.name.equals(name))
			{
				// Removes through the iterator, which keeps the scan valid as the list shrinks;
				// every property with the name is removed, not just the first.
				i.remove();
			}
		}
		return null;
	}

	/**
	 * Returns true if a property with the name exists. Uses String.equals to compare.
	 * 
	 * @param name
	 *            The name of the property to retrieve.
	 * @return true if a property is found with the given name.
	 */
	public boolean hasProperty(String name)
	{
		return getProperty(name) != null;
	}

	public Object getPropertyValue(String name)
	{
		Iterator iter = iterator();
		while (iter.hasNext())
		{
			Property prop = (Property) iter.next();
			if (prop.name.equals(name))
			{
				return prop.getValue();
			}
		}
		return null;
	}

	public String getPropertyString(String name)
	{
		Iterator iter = iterator();
		while (iter.hasNext())
		{
			Property prop = (Property) iter.next();
			if (prop.name.equals(name))
			{
				// Returns getStringValue(), whereas getPropertyValue above returns the raw value
				// object.
				return prop.getStringValue();
			}
		}
		return null;
	}

	public String getTagName()
	{
		return lookupTable[9];
	}

	public String getText()
	{
		return null;
	}

	public String getCData()
	{
		return null;
	}

	public Map<String, String> getAttributes()
	{
		return null;
	}

	public XMLSupplier[] getDependents()
	{
		Iterator iter = iterator();
		Vector<XMLSupplier> v = new Vector<XMLSupplier>();
		while (iter.hasNext())
		{
			// Adds one dependent per Property, in list order.
			v.add((Property) iter.next());
		}
		return v.toArray(new XMLSupplier[v.size()]);
	}

	@Override
	public String toString()
	{
		// The result starts with lookupTable[4], and lookupTable[5] goes between the entries, each
		// written by Property.toString.
		StringBuilder sb = new StringBuilder(lookupTable[4]);
		for (int idx = 0; idx < this.size(); idx++)
		{
			sb.append((idx == 0 ? "" : lookupTable[5]) + this.get(idx).toString());
		}

		sb.append("");
		return sb.toString();
	}
}
