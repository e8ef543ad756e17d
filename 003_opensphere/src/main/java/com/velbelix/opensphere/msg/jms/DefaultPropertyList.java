/*
 * A PropertyList whose only differences from its parent are the XML tag name it reports and a
 * static factory method. Each constructor passes its input straight to the PropertyList
 * constructor with the same argument, which does all the parsing. The static initializer fills the
 * tag name and the two public default constants through decode when the class loads, before any
 * instance can report its tag.
 */
package com.velbelix.opensphere.msg.jms;

import com.velbelix.opensphere.msg.jms.xml.XmlProperties;
import com.velbelix.opensphere.msg.jms.xml.XmlProperty;
import com.velbelix.opensphere.util.CloneUtil;

import java.util.List;

import org.dom4j.Element;

public class DefaultPropertyList extends PropertyList
{
	private static final long serialVersionUID = 1L;
	public final static String DEFAULT_TYPE;
	public final static String DEFAULT_NAME;
	private final static String TAG_NAME;

	static
	{
		TAG_NAME = decode("");
		DEFAULT_TYPE = decode("");
		DEFAULT_NAME = decode("");
	}

	/**
	 * Decodes a string constant by XOR with a repeating five-value key.
	 */
	private static String decode(String str)
	{
		char[] chars = str.toCharArray();
		for (int count = 0; count < chars.length; count++)
		{
			int key;
			// The index modulo five picks the key, so characters 0, 5, 10 and so on share the same
			// key.
			switch (count % 5)
			{
				case 0:
					key = 8;
					break;
				case 1:
					key = 13;
					break;
				case 2:
					key = 31;
					break;
				case 3:
					key = 5;
					break;
				default:
					key = 104;
			}
			chars[count] = (char) (chars[count] ^ key);
		}
		return new String(chars).intern();
	}

	public DefaultPropertyList()
	{
		super();
	}

	public DefaultPropertyList(Element rootEl) throws Exception
	{
		super(rootEl);
	}

	public DefaultPropertyList(XmlProperties xmlProperties) throws Exception
	{
		super(xmlProperties);
	}

	public DefaultPropertyList(List<XmlProperty> xmlProperties) throws ClassNotFoundException
	{
		super(xmlProperties);
	}

	@Override
	public DefaultPropertyList clone()
	{
		return CloneUtil.deepClone(this);
	}

	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}

	public static DefaultPropertyList create()
	{
		// Returns a DefaultPropertyListImpl instance typed as this class, not a plain
		// DefaultPropertyList.
		return new DefaultPropertyListImpl();
	}

	/**
	 * Prints the tag name of a new, empty list.
	 */
	public static void main(String[] s)
	{
		DefaultPropertyList dpl = new DefaultPropertyList();
		System.out.println(dpl.getTagName());
	}
}
