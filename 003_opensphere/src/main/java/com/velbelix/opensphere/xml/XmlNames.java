package com.velbelix.opensphere.xml;

import org.dom4j.Namespace;

/**
 * Names shared by the classes that write and read the program's own XML (rules, functions,
 * message files).
 */
public interface XmlNames
{
	/** Namespace of the program's own elements. */
	Namespace namespace = Namespace.get("vx", "urn:com.velbelix.opensphere");
}
