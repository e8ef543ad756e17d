package com.velbelix.xml;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes a tree of {@link XMLSupplier}s as an XML document: each supplier becomes an element with
 * its attributes, followed by its escaped text, its CDATA section and its dependents as child
 * elements, indented one level deeper.
 */
public class XMLWriter {

	private static final String DEFAULT_ENCODING = "UTF-8";
	private static final String DEFAULT_INDENT = "  ";
	private static final String LINE_SEPARATOR = "\n";

	private XMLWriter() {
	}

	/** Writes the document to the file, UTF-8 encoded. */
	public static void write(File file, XMLSupplier root) throws IOException {
		// The stream is encoded with the same encoding the declaration names.
		Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), DEFAULT_ENCODING));
		try {
			write(out, root, DEFAULT_ENCODING, null);
		} finally {
			// Closes the file even when writing throws.
			out.close();
		}
	}

	/**
	 * @param encoding the encoding named in the XML declaration; null for UTF-8
	 * @param indent the text that indents each level; null for two blanks
	 */
	public static void write(Writer out, XMLSupplier root, String encoding, String indent) throws IOException {
		out.write("<?xml version=\"1.0\" encoding=\"" + (encoding == null ? DEFAULT_ENCODING : encoding) + "\"?>");
		out.write(LINE_SEPARATOR);
		writeElement(out, root, indent == null ? DEFAULT_INDENT : indent, 0);
		// Flushes but does not close: the caller keeps ownership of the writer.
		out.flush();
	}

	@SuppressWarnings("rawtypes")
	private static void writeElement(Writer out, XMLSupplier node, String indent, int level) throws IOException {
		writeIndent(out, indent, level);
		String tag = node.getTagName();
		out.write('<');
		// Tag names and attribute keys are written without escaping, so they must already be valid
		// XML names.
		out.write(tag);
		Map attributes = node.getAttributes();
		if (attributes != null) {
			for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				// A null key or value drops the whole attribute instead of writing "null".
				if (entry.getKey() == null || entry.getValue() == null)
					continue;
				out.write(' ');
				out.write(entry.getKey().toString());
				out.write("=\"");
				out.write(escape(entry.getValue().toString(), true));
				out.write('"');
			}
		}
		String text = node.getText();
		String cdata = node.getCData();
		XMLSupplier[] dependents = node.getDependents();
		// An array holding only nulls counts as no children, so the element is self-closed.
		boolean hasChildren = false;
		if (dependents != null)
			for (XMLSupplier dependent : dependents)
				hasChildren |= dependent != null;

		if (text == null && cdata == null && !hasChildren) {
			out.write("/>");
			out.write(LINE_SEPARATOR);
			return;
		}
		out.write('>');
		// Text and CDATA follow the start tag on the same line, text first. Child elements come
		// after both.
		if (text != null)
			out.write(escape(text, false));
		if (cdata != null) {
			// "]]>" cannot stand inside a CDATA section: close it there and open a new one
			out.write("<![CDATA[");
			// Example: a]]>b is written as <![CDATA[a]]]]><![CDATA[>b]]>, which reads back as
			// a]]>b.
			out.write(cdata.replace("]]>", "]]]]><![CDATA[>"));
			out.write("]]>");
		}
		if (hasChildren) {
			out.write(LINE_SEPARATOR);
			for (XMLSupplier dependent : dependents)
				if (dependent != null)
					writeElement(out, dependent, indent, level + 1);
			// The end tag is indented only when children were written on their own lines. A
			// text-only element closes on its own line.
			writeIndent(out, indent, level);
		}
		out.write("</");
		out.write(tag);
		out.write('>');
		out.write(LINE_SEPARATOR);
	}

	private static void writeIndent(Writer out, String indent, int level) throws IOException {
		for (int i = 0; i < level; i++)
			out.write(indent);
	}

	private static String escape(String s, boolean attribute) {
		// The 16 extra characters leave room for a few escapes before the buffer grows.
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append(attribute ? "&quot;" : "\"");
				break;
			case '\n':
				// XML parsers normalize a raw newline, tab or CR in an attribute value to a space,
				// so attributes get character references. Text escapes only CR, which parsers
				// would turn into a newline.
				sb.append(attribute ? "&#10;" : "\n");
				break;
			case '\r':
				sb.append("&#13;");
				break;
			case '\t':
				sb.append(attribute ? "&#9;" : "\t");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
