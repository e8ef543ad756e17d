/*
 * Holds listener definitions as a Vector of RvListenerDef. The list can be rebuilt from a dom4j
 * element and written back out through XMLSupplier, with each definition becoming one child
 * element. Reading goes element to list through the Element constructor. Writing goes list to XML
 * through getTagName and getDependents.
 */
package com.velbelix.opensphere.msg.rv;

import com.velbelix.xml.XMLSupplier;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.dom4j.Element;

public class RvListenerDefList extends Vector<RvListenerDef> implements XMLSupplier
{

	private static final long serialVersionUID = 1L;
	public static final String TAG;
	private static final String[] strings;
	static {
		TAG = decode("");
		strings = new String[]{decode(""), decode(""), decode("")};
	}

	/**
	 * Restores an obfuscated string constant by XOR-ing each character with a rotating key.
	 */
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		int pos = 0;
		while (pos < chars.length)
		{
			int key;
			switch (pos % 5)
			{
				case 0:
					key = 85;
					break;
				case 1:
					key = 115;
					break;
				case 2:
					key = 100;
					break;
				case 3:
					key = 14;
					break;
				default:
					key = 106;
					break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
			pos++;
		}
		return new String(chars).intern();
	}

	public RvListenerDefList()
	{
		super();

	}

	public RvListenerDefList(Element elem)
	{
		super();

		// The element's name must match the expected tag. Any other name aborts construction with
		// a RuntimeException whose message ends with the name that was found.
		if (!elem.getName().equals(strings[0]))
		{
			throw new RuntimeException(strings[1] + elem.getName());
		}
		// Every child element is parsed, whatever its name, and the definitions keep the
		// document's order.
		Iterator it = elem.elementIterator();
		while (it.hasNext())
		{
			add(new RvListenerDef((Element) it.next()));
		}
	}

	/**
	 * Builds the clone from copy() on each entry instead of Vector's clone, so the new list does
	 * not share definition objects with this one.
	 */
	public RvListenerDefList clone()
	{
		RvListenerDefList newList = new RvListenerDefList();
		for (int i = 0; i < size(); i++)
		{
			newList.add(get(i).copy());
		}
		return newList;
	}

	/* ------------ XMLSupplier ----------- */

	public String getTagName()
	{
		return strings[2];
	}

	/**
	 * No attributes, text or CDATA are supplied; the element carries only its child definitions.
	 */
	public Map getAttributes()
	{
		return null;
	}

	public String getText()
	{
		return null;
	}

	public String getCData()
	{
		return null;
	}

	public XMLSupplier[] getDependents()
	{
		if (size() == 0)
		{
			// An empty list yields null rather than an empty array, so callers must handle null.
			return null;
		}
		XMLSupplier ret[] = new XMLSupplier[size()];
		for (int i = 0; i < ret.length; i++)
		{
			// Each entry is cast to XMLSupplier, so every definition must implement it to be
			// written out.
			ret[i] = (XMLSupplier) elementAt(i);
		}
		return ret;
	}

}
