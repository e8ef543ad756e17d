/*
 * Writes a small XMLSupplier tree to a file with XMLWriter and reads it back with dom4j. The
 * checks cover escaping of quotes, angle brackets and ampersands in attributes and text, CDATA
 * holding ]]>, a null attribute value and a null dependent.
 */
package com.velbelix.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLWriterTest {

	/**
	 * Builds an anonymous supplier; with no dependents it returns null rather than an empty array,
	 * so leaves reach the writer as null.
	 */
	static XMLSupplier node(String tag, Map<String, String> attributes, String text, String cdata, XMLSupplier... dependents) {
		return new XMLSupplier() {
			public String getTagName() { return tag; }
			public Map<String, String> getAttributes() { return attributes; }
			public String getText() { return text; }
			public String getCData() { return cdata; }
			public XMLSupplier[] getDependents() { return dependents.length == 0 ? null : dependents; }
		};
	}

	@Test
	void treeWrittenToFileReadsBackWithDom4j(@TempDir Path dir) throws Exception {
		Map<String, String> attrs = new LinkedHashMap<>();
		attrs.put("name", "a \"quoted\" <value> & more");
		// A null value must leave the attribute out; the count check below expects name alone.
		attrs.put("skipped", null);
		XMLSupplier root = node("registry", null, null, null,
				node("script", attrs, "if (a < b && c > d) x();", null),
				node("body", null, null, "raw <xml/> with ]]> inside"),
				null,
				node("group", null, null, null, node("leaf", null, null, null)));

		File file = dir.resolve("out.xml").toFile();
		XMLWriter.write(file, root);

		Document doc = new SAXReader().read(file);
		Element r = doc.getRootElement();
		assertEquals("registry", r.getName());
		assertEquals(3, r.elements().size());
		Element script = r.element("script");
		assertEquals("a \"quoted\" <value> & more", script.attributeValue("name"));
		assertEquals(1, script.attributeCount());
		assertEquals("if (a < b && c > d) x();", script.getText());
		// ]]> cannot stand inside a single CDATA section, so this text must still read back whole
		// after writing.
		assertEquals("raw <xml/> with ]]> inside", r.element("body").getText());
		assertEquals("leaf", ((Element) r.element("group").elements().get(0)).getName());
	}
}
