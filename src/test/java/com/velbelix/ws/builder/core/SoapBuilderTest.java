/*
 * Writes a document/literal WSDL with one operation to a temporary file, loads it into a
 * SoapBuilder and builds the input and output envelopes of PlaceOrder. The input is built without
 * optional parts and without comments, then parsed with dom4j to check names, namespaces, the ?
 * placeholder text, the required attribute and the missing optional element. The output is built
 * with optional parts and example content, and its orderId must read 0. setContext comes before
 * each build, so each envelope reflects the settings given just before it.
 */
package com.velbelix.ws.builder.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.xml.namespace.QName;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.velbelix.ws.builder.soap.WsdlUtils;

public class SoapBuilderTest {

	/**
	 * Target namespace of both the definitions and the schema; generated elements are expected in
	 * it.
	 */
	public static final String TNS = "urn:test:orders";

	/** A document/literal WSDL with one operation, PlaceOrder, for the tests. */
	public static final String WSDL = "<?xml version='1.0'?>\n"
			+ "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/'"
			+ " xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:tns='" + TNS + "' targetNamespace='" + TNS + "'>"
			+ "<types><xs:schema targetNamespace='" + TNS + "' elementFormDefault='qualified'>"
			+ "<xs:complexType name='Item'><xs:sequence><xs:element name='sku' type='xs:string'/>"
			+ "<xs:element name='note' type='xs:string' minOccurs='0'/></xs:sequence>"
			+ "<xs:attribute name='qty' type='xs:int' use='required'/></xs:complexType>"
			+ "<xs:element name='PlaceOrder'><xs:complexType><xs:sequence>"
			+ "<xs:element name='customer' type='xs:string'/><xs:element name='item' type='tns:Item' maxOccurs='unbounded'/>"
			+ "</xs:sequence></xs:complexType></xs:element>"
			+ "<xs:element name='PlaceOrderResponse'><xs:complexType><xs:sequence>"
			+ "<xs:element name='orderId' type='xs:long'/></xs:sequence></xs:complexType></xs:element>"
			+ "</xs:schema></types>"
			+ "<message name='PlaceOrderIn'><part name='body' element='tns:PlaceOrder'/></message>"
			+ "<message name='PlaceOrderOut'><part name='body' element='tns:PlaceOrderResponse'/></message>"
			+ "<portType name='Orders'><operation name='PlaceOrder'><input message='tns:PlaceOrderIn'/>"
			+ "<output message='tns:PlaceOrderOut'/></operation></portType>"
			+ "<binding name='OrdersSoap' type='tns:Orders'><soap:binding style='document' transport='http://schemas.xmlsoap.org/soap/http'/>"
			+ "<operation name='PlaceOrder'><soap:operation soapAction='urn:PlaceOrder'/>"
			+ "<input><soap:body use='literal'/></input><output><soap:body use='literal'/></output></operation></binding>"
			+ "<service name='OrderService'><port name='OrdersPort' binding='tns:OrdersSoap'>"
			+ "<soap:address location='http://example.invalid:8080/ws/orders'/></port></service>"
			+ "</definitions>";

	/**
	 * Files.writeString writes UTF-8, which is also what an XML parser assumes for this header
	 * with no encoding declaration.
	 */
	static File writeWsdl(Path dir) throws Exception {
		File f = dir.resolve("orders.wsdl").toFile();
		Files.writeString(f.toPath(), WSDL);
		return f;
	}

	@Test
	void inputAndOutputEnvelopesCarryTheOperationElements(@TempDir Path dir) throws Exception {
		// The builder reads the WSDL from a URL, so the temporary file goes in as a file: URL.
		SoapBuilder builder = new SoapBuilder(writeWsdl(dir).toURI().toURL());
		Binding binding = builder.getDefinition().getBinding(new QName(TNS, "OrdersSoap"));
		// Null input and output names pick the operation by its name alone; the binding has only
		// one PlaceOrder.
		BindingOperation bop = binding.getBindingOperation("PlaceOrder", null, null);
		assertEquals("urn:PlaceOrder", WsdlUtils.getSoapAction(bop));

		// buildOptional(false) is what leaves the minOccurs='0' note out of the item below.
		builder.setContext(SoapContext.builder().buildOptional(false).skipComments(true).build());
		Document in = DocumentHelper.parseText(builder.buildSoapMessageFromInput(SoapBuilder.getOperation(binding, bop)));
		// dom4j looks up Body by its local name, whatever prefix the envelope uses.
		Element body = in.getRootElement().element("Body");
		Element order = (Element) body.elements().get(0);
		assertEquals("PlaceOrder", order.getName());
		assertEquals(TNS, order.getNamespaceURI());
		Element item = order.element("item");
		assertEquals(TNS, item.getNamespaceURI(), "local elements are qualified by elementFormDefault");
		// An xs:string built without example content gets the ? placeholder.
		assertEquals("?", item.elementText("sku"));
		assertNotNull(item.attribute("qty"), "required attribute");
		assertNull(item.element("note"), "optional element left out");

		// With example content, the xs:long orderId gets 0 in place of the placeholder.
		builder.setContext(SoapContext.builder().buildOptional(true).exampleContent(true).build());
		String out = builder.buildSoapMessageFromOutput(SoapBuilder.getOperation(binding, bop));
		Element response = (Element) DocumentHelper.parseText(out).getRootElement().element("Body").elements().get(0);
		assertEquals("PlaceOrderResponse", response.getName());
		assertEquals("0", response.elementText("orderId"));
	}
}
