/*
 * Builds sample XML as dom4j elements from XML Schema declarations held as DOM nodes. addSchema
 * must run for each schema first, filling the lookup maps, and setContext must run before writing,
 * since the writers read its flags. writeGlobalElement and writeTypedElement descend through
 * writeElement, writeTypeContent, writeComplex and writeParticle, adding elements, attributes,
 * text and comments to the parent. Recursion is bounded twice: by a depth raised at each element
 * particle and by a stack of the complex types in progress. Namespace prefixes come from the given
 * map; new ones are generated and remembered as further namespaces are met.
 */
package com.velbelix.ws.builder.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.dom4j.Namespace;
import org.w3c.dom.Node;

/**
 * Writes sample XML for declarations of XML Schema documents (DOM): global elements and
 * named types are looked up by their qualified names; complex types give their
 * particles and attributes, simple types a sample value (see {@link SoapContext}).
 */
class SampleXmlGenerator {

	/**
	 * The schema language namespace: it decides which DOM nodes count as declarations and which
	 * type names are built-ins answered by sampleValue.
	 */
	static final String XSD = "http://www.w3.org/2001/XMLSchema";

	/** Deepest nesting written; guards against recursive types. */
	private static final int MAX_DEPTH = 16;

	/**
	 * Keyed by target namespace plus name attribute; a later schema declaring the same name
	 * replaces the earlier entry.
	 */
	private final Map<QName, org.w3c.dom.Element> elements = new HashMap<QName, org.w3c.dom.Element>();
	/**
	 * Complex and simple types share this map, so readers tell them apart by the declaration's
	 * local name.
	 */
	private final Map<QName, org.w3c.dom.Element> types = new HashMap<QName, org.w3c.dom.Element>();
	private final Map<QName, org.w3c.dom.Element> groups = new HashMap<QName, org.w3c.dom.Element>();
	private final Map<QName, org.w3c.dom.Element> attributeGroups = new HashMap<QName, org.w3c.dom.Element>();

	/**
	 * Grows as qname assigns prefixes to namespaces not yet listed.
	 */
	private final Map<String, String> prefixes;
	/**
	 * Read by sample, comment, writeAttribute, writeParticle and sampleValue, so it has to be set
	 * before any writing starts.
	 */
	private SoapContext context;

	/** Complex types being written, outermost first (recursion guard). */
	private final List<org.w3c.dom.Element> typeStack = new ArrayList<org.w3c.dom.Element>();

	/**
	 * @param prefixes preferred prefix for each namespace (e.g. the WSDL's); others get ns1, ns2...
	 */
	SampleXmlGenerator(Map<String, String> prefixes) {
		// A copy, so the prefixes qname adds stay out of the caller's map.
		this.prefixes = new HashMap<String, String>(prefixes);
	}

	void setContext(SoapContext context) {
		this.context = context;
	}

	/** Adds the global declarations of a schema element. */
	void addSchema(org.w3c.dom.Element schema) {
		// DOM gives "" for a missing attribute, so a schema without targetNamespace files its
		// declarations under no namespace.
		String tns = schema.getAttribute("targetNamespace");
		for (Node n = schema.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Skips text, comments and elements of other namespaces; schema children such as
			// import match none of the kinds below and are ignored too.
			if (!isXsd(n))
				continue;
			org.w3c.dom.Element e = (org.w3c.dom.Element) n;
			QName name = new QName(tns, e.getAttribute("name"));
			String kind = e.getLocalName();
			if (kind.equals("element"))
				elements.put(name, e);
			else if (kind.equals("complexType") || kind.equals("simpleType"))
				types.put(name, e);
			else if (kind.equals("group"))
				groups.put(name, e);
			else if (kind.equals("attributeGroup"))
				attributeGroups.put(name, e);
		}
	}

	// ------------------------------------------------------------------ entry points

	/** Writes the global element of the given name below the parent. */
	void writeGlobalElement(org.dom4j.Element parent, QName name) {
		org.w3c.dom.Element decl = elements.get(name);
		if (decl == null) {
			// Passed always=true, so this note appears even when comments are skipped; an empty
			// element of the name is still added.
			comment(parent, "element " + name + " is not declared in the schemas of the WSDL", true);
			parent.addElement(qname(name));
			return;
		}
		// Global elements start at depth 0 and are always written qualified.
		writeElement(parent, decl, true, 0);
	}

	/** Writes an element of the given name (no namespace if null) with the content of the given type. */
	void writeTypedElement(org.dom4j.Element parent, String localName, String namespace, QName type) {
		org.dom4j.Element e = parent.addElement(qname(new QName(namespace == null ? "" : namespace, localName)));
		writeTypeContent(e, type, 0);
	}

	// ------------------------------------------------------------------ declarations

	private void writeElement(org.dom4j.Element parent, org.w3c.dom.Element decl, boolean global, int depth) {
		// A ref is written as the global declaration it names, at the same depth; an unknown ref
		// writes nothing at all.
		if (decl.hasAttribute("ref")) {
			org.w3c.dom.Element target = elements.get(resolve(decl, decl.getAttribute("ref")));
			if (target != null)
				writeElement(parent, target, true, depth);
			return;
		}
		if ("true".equals(decl.getAttribute("abstract")))
			return;
		String tns = schemaOf(decl).getAttribute("targetNamespace");
		// Qualified if global, if form="qualified", or if form is absent and the schema's
		// elementFormDefault is qualified; a local element with form="unqualified" gets no
		// namespace.
		boolean qualified = global || "qualified".equals(decl.getAttribute("form"))
				|| (!decl.hasAttribute("form") && "qualified".equals(schemaOf(decl).getAttribute("elementFormDefault")));
		org.dom4j.Element e = parent.addElement(qname(new QName(qualified ? tns : "", decl.getAttribute("name"))));
		// The element is added before this check, so past the limit it appears empty.
		if (depth > MAX_DEPTH)
			return;

		if (decl.hasAttribute("type")) {
			writeTypeContent(e, resolve(decl, decl.getAttribute("type")), depth);
		} else {
			org.w3c.dom.Element inline = firstXsdChild(decl, "complexType", "simpleType");
			// With neither a type nor an inline type the content is anyType, using the fixed value
			// if one is declared.
			if (inline == null)
				sample(e, decl.hasAttribute("fixed") ? decl.getAttribute("fixed") : null, "anyType");
			else if (inline.getLocalName().equals("complexType"))
				writeComplex(e, inline, depth);
			else
				writeSimple(e, inline);
		}
	}

	private void writeTypeContent(org.dom4j.Element e, QName type, int depth) {
		if (type == null)
			return;
		// Built-in types need no lookup: their sample value is written directly.
		if (XSD.equals(type.getNamespaceURI())) {
			sample(e, null, type.getLocalPart());
			return;
		}
		org.w3c.dom.Element def = types.get(type);
		if (def == null) {
			comment(e, "type " + type + " is not declared in the schemas of the WSDL", false);
			return;
		}
		if (def.getLocalName().equals("complexType"))
			writeComplex(e, def, depth);
		else
			writeSimple(e, def);
	}

	private void writeComplex(org.dom4j.Element e, org.w3c.dom.Element type, int depth) {
		// Counts how often this exact declaration is already in progress: for A inside A inside A,
		// the third call sees 2 and writes nothing.
		int seen = 0;
		for (org.w3c.dom.Element t : typeStack)
			if (t == type)
				seen++;
		if (seen > 1)
			return; // a recursive type: stop after its second level
		typeStack.add(type);
		try {
			writeComplexBody(e, type, depth);
		} finally {
			// The finally pops the entry even when writing throws, keeping the stack balanced for
			// later calls.
			typeStack.remove(typeStack.size() - 1);
		}
	}

	private void writeComplexBody(org.dom4j.Element e, org.w3c.dom.Element type, int depth) {
		// Also runs on extension and restriction elements, so particles and attributes declared
		// inside a derivation are written too.
		for (Node n = type.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!isXsd(n))
				continue;
			org.w3c.dom.Element c = (org.w3c.dom.Element) n;
			String kind = c.getLocalName();
			if (kind.equals("complexContent") || kind.equals("simpleContent")) {
				org.w3c.dom.Element derivation = firstXsdChild(c, "extension", "restriction");
				if (derivation == null)
					continue;
				QName base = resolve(derivation, derivation.getAttribute("base"));
				if (kind.equals("simpleContent")) {
					writeAttributes(e, derivation);
					org.w3c.dom.Element restriction = derivation.getLocalName().equals("restriction") ? derivation : null;
					// For simple content the first enumeration value wins; otherwise the base type
					// supplies the value.
					if (restriction != null && enumeration(restriction) != null)
						sample(e, enumeration(restriction), base.getLocalPart());
					else
						writeTypeContent(e, base, depth);
				} else {
					// An extension writes the base type's content first, then its own particles; a
					// restriction writes only its own body, not the base.
					if (derivation.getLocalName().equals("extension"))
						writeTypeContent(e, base, depth);
					writeComplexBody(e, derivation, depth);
				}
			} else if (kind.equals("attribute") || kind.equals("attributeGroup")) {
				writeAttribute(e, c);
			} else {
				writeParticle(e, c, depth);
			}
		}
	}

	private void writeAttributes(org.dom4j.Element e, org.w3c.dom.Element holder) {
		for (Node n = holder.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (isXsd(n) && (((org.w3c.dom.Element) n).getLocalName().equals("attribute")
					|| ((org.w3c.dom.Element) n).getLocalName().equals("attributeGroup")))
				writeAttribute(e, (org.w3c.dom.Element) n);
		}
	}

	private void writeAttribute(org.dom4j.Element e, org.w3c.dom.Element decl) {
		if (decl.getLocalName().equals("attributeGroup")) {
			// A group ref is looked up among the global attribute groups; an inline group supplies
			// its own children.
			org.w3c.dom.Element group = decl.hasAttribute("ref") ? attributeGroups.get(resolve(decl, decl.getAttribute("ref"))) : decl;
			if (group != null)
				writeAttributes(e, group);
			return;
		}
		if ("prohibited".equals(decl.getAttribute("use")))
			return;
		// Attributes without use="required" are written only when optional content is built.
		if (!"required".equals(decl.getAttribute("use")) && !context.isBuildOptional())
			return;
		// A ref keeps only the local part, so the attribute is added without a namespace.
		String name = decl.hasAttribute("ref") ? resolve(decl, decl.getAttribute("ref")).getLocalPart() : decl.getAttribute("name");
		String value;
		if (decl.hasAttribute("fixed"))
			value = decl.getAttribute("fixed");
		else if (decl.hasAttribute("default"))
			value = decl.getAttribute("default");
		else if (decl.hasAttribute("type"))
			value = sampleValue(resolve(decl, decl.getAttribute("type")));
		else
			value = "?";
		e.addAttribute(name, value);
	}

	private void writeParticle(org.dom4j.Element e, org.w3c.dom.Element p, int depth) {
		String kind = p.getLocalName();
		// Only minOccurs="0" makes a particle optional; an absent minOccurs counts as required.
		boolean optional = "0".equals(p.getAttribute("minOccurs"));
		if (optional && !context.isBuildOptional())
			return;
		if (kind.equals("element")) {
			if (isRepeated(p))
				comment(e, optional ? "Zero or more repetitions:" : "1 or more repetitions:", false);
			else if (optional)
				comment(e, "Optional:", false);
			// Depth rises only at element particles; sequences, choices and groups pass it through
			// unchanged. A repeated element is still written once.
			writeElement(e, p, false, depth + 1);
		} else if (kind.equals("sequence") || kind.equals("all")) {
			for (Node n = p.getFirstChild(); n != null; n = n.getNextSibling())
				if (isXsd(n))
					writeParticle(e, (org.w3c.dom.Element) n, depth);
		} else if (kind.equals("choice")) {
			comment(e, "You have a CHOICE of the next items at this level", false);
			for (Node n = p.getFirstChild(); n != null; n = n.getNextSibling())
				if (isXsd(n)) {
					// Only the first alternative of a choice is written; the break skips the rest.
					writeParticle(e, (org.w3c.dom.Element) n, depth);
					break;
				}
		} else if (kind.equals("group")) {
			// Referenced model groups come from the groups map; an unknown ref writes nothing.
			org.w3c.dom.Element group = p.hasAttribute("ref") ? groups.get(resolve(p, p.getAttribute("ref"))) : p;
			if (group != null)
				for (Node n = group.getFirstChild(); n != null; n = n.getNextSibling())
					if (isXsd(n))
						writeParticle(e, (org.w3c.dom.Element) n, depth);
		} else if (kind.equals("any")) {
			comment(e, "You may enter ANY elements at this point", false);
		}
	}

	private static boolean isRepeated(org.w3c.dom.Element p) {
		String max = p.getAttribute("maxOccurs");
		// An absent maxOccurs reads as "" and is not repeated; a value such as "5" or "unbounded"
		// is.
		return max.equals("unbounded") || (!max.isEmpty() && !max.equals("1") && !max.equals("0"));
	}

	private void writeSimple(org.dom4j.Element e, org.w3c.dom.Element simpleType) {
		// Holds whichever derivation comes first, not only a restriction.
		org.w3c.dom.Element restriction = firstXsdChild(simpleType, "restriction", "list", "union");
		if (restriction == null) {
			sample(e, null, "string");
			return;
		}
		String kind = restriction.getLocalName();
		if (kind.equals("restriction")) {
			String enumValue = enumeration(restriction);
			QName base = restriction.hasAttribute("base") ? resolve(restriction, restriction.getAttribute("base")) : null;
			if (enumValue != null) {
				sample(e, enumValue, base == null ? "string" : base.getLocalPart());
			} else if (base != null && !XSD.equals(base.getNamespaceURI()) && types.get(base) != null) {
				writeSimple(e, types.get(base));
			} else {
				sample(e, null, base == null ? "string" : base.getLocalPart());
			}
		} else if (kind.equals("list") && restriction.hasAttribute("itemType")) {
			// A list gets a single item value.
			writeTypeContent(e, resolve(restriction, restriction.getAttribute("itemType")), 0);
		} else if (kind.equals("union") && restriction.hasAttribute("memberTypes")) {
			// A union is sampled by its first member type only.
			String first = restriction.getAttribute("memberTypes").trim().split("\\s+")[0];
			writeTypeContent(e, resolve(restriction, first), 0);
		} else {
			sample(e, null, "string");
		}
	}

	private static String enumeration(org.w3c.dom.Element restriction) {
		org.w3c.dom.Element en = firstXsdChild(restriction, "enumeration");
		// Only the first enumeration value is used.
		return en == null ? null : en.getAttribute("value");
	}

	// ------------------------------------------------------------------ values

	/** Writes the value (or a sample of the type) as the element's text, with a type comment before it if asked. */
	private void sample(org.dom4j.Element e, String value, String typeName) {
		// dom4j's content list is live, so inserting the comment at the element's index places it
		// just before the element; an element without a parent gets no type comment.
		if (context.isTypeComment() && !context.isSkipComments() && e.getParent() != null) {
			// before the element, so that its value stays free of whitespace
			List<Object> siblings = e.getParent().content();
			siblings.add(siblings.indexOf(e), org.dom4j.DocumentHelper.createComment("type: " + typeName));
		}
		// The type name is looked up in the schema namespace, so "string" gives "string" and
		// unknown names fall back to themselves.
		e.addText(value != null ? value : sampleValue(new QName(XSD, typeName)));
	}

	private String sampleValue(QName type) {
		// With example content off, every value is "?".
		if (!context.isExampleContent())
			return "?";
		// A user simple type yields its first enumeration value or, failing that, its base type's
		// sample; anything else gives "?".
		if (!XSD.equals(type.getNamespaceURI())) {
			org.w3c.dom.Element def = types.get(type);
			if (def != null && def.getLocalName().equals("simpleType")) {
				org.w3c.dom.Element restriction = firstXsdChild(def, "restriction");
				if (restriction != null) {
					String en = enumeration(restriction);
					if (en != null)
						return en;
					if (restriction.hasAttribute("base"))
						return sampleValue(resolve(restriction, restriction.getAttribute("base")));
				}
			}
			return "?";
		}
		String t = type.getLocalPart();
		if (t.equals("boolean"))
			return "false";
		if (t.equals("float") || t.equals("double") || t.equals("decimal"))
			return "0.0";
		// Covers integer, nonNegativeInteger and the other names ending "nteger", plus int, long,
		// short, byte and the unsigned types.
		if (t.endsWith("nteger") || t.equals("int") || t.equals("long") || t.equals("short") || t.equals("byte")
				|| t.startsWith("unsigned"))
			return t.startsWith("negative") ? "-1" : (t.startsWith("positive") ? "1" : "0");
		if (t.equals("dateTime"))
			return "2000-01-01T00:00:00";
		if (t.equals("date"))
			return "2000-01-01";
		if (t.equals("time"))
			return "00:00:00";
		if (t.equals("duration"))
			return "P1D";
		if (t.equals("base64Binary"))
			return "AA==";
		if (t.equals("hexBinary"))
			return "00";
		if (t.equals("anyURI"))
			return "http://example.com";
		// Other built-ins such as string or token get their own type name as the sample.
		return t;
	}

	private void comment(org.dom4j.Element e, String text, boolean always) {
		// always overrides the skip-comments flag.
		if (!context.isSkipComments() || always)
			e.addComment(text);
	}

	// ------------------------------------------------------------------ names

	/** The qualified name the text (prefix:local) stands for at the given schema node. */
	private static QName resolve(org.w3c.dom.Element at, String text) {
		int colon = text.indexOf(':');
		String prefix = colon < 0 ? null : text.substring(0, colon);
		String local = colon < 0 ? text : text.substring(colon + 1);
		// A null prefix asks DOM for the default namespace; "tns:Order" with tns bound resolves to
		// that namespace and Order.
		String ns = at.lookupNamespaceURI(prefix);
		if (ns == null && prefix == null)
			ns = "";
		// An unbound prefix also resolves to no namespace.
		return new QName(ns == null ? "" : ns, local);
	}

	org.dom4j.QName qname(QName name) {
		String ns = name.getNamespaceURI();
		if (ns == null || ns.isEmpty())
			return org.dom4j.QName.get(name.getLocalPart(), Namespace.NO_NAMESPACE);
		String prefix = prefixes.get(ns);
		if (prefix == null || prefix.isEmpty()) {
			// With two prefixes known the new one is ns3; if ns3 is already taken it becomes ns3x,
			// and so on.
			prefix = "ns" + (prefixes.size() + 1);
			while (prefixes.containsValue(prefix))
				prefix = prefix + "x";
			prefixes.put(ns, prefix);
		}
		return org.dom4j.QName.get(name.getLocalPart(), Namespace.get(prefix, ns));
	}

	private static org.w3c.dom.Element schemaOf(org.w3c.dom.Element e) {
		Node n = e;
		while (n != null && !(isXsd(n) && ((org.w3c.dom.Element) n).getLocalName().equals("schema")))
			n = n.getParentNode();
		// Without an enclosing schema element the document's root stands in as the schema.
		return n == null ? e.getOwnerDocument().getDocumentElement() : (org.w3c.dom.Element) n;
	}

	private static boolean isXsd(Node n) {
		return n.getNodeType() == Node.ELEMENT_NODE && XSD.equals(n.getNamespaceURI());
	}

	private static org.w3c.dom.Element firstXsdChild(org.w3c.dom.Element parent, String... kinds) {
		// Returns the first schema child whose local name matches any kind, in document order, or
		// null.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!isXsd(n))
				continue;
			for (String k : kinds)
				if (k.equals(n.getLocalName()))
					return (org.w3c.dom.Element) n;
		}
		return null;
	}
}
