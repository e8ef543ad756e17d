/*
 * Reads a WSDL once, with its imported definitions and every schema reachable from them, and turns
 * binding operations into sample SOAP envelopes. The constructor parses the WSDL and collects
 * namespace prefixes. It then hands each schema element to one shared SampleXmlGenerator, which
 * writes the sample content of parts. Each build picks the SOAP version and the style, writes a
 * Header with the header parts and a Body with the remaining parts (inside an operation wrapper
 * for rpc), then declares every namespace on the Envelope and pretty-prints it. The context set
 * here is applied to the generator at the start of each build, so a change takes effect on the
 * next build.
 */
package com.velbelix.ws.builder.core;

import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Import;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.extensions.schema.SchemaImport;
import javax.wsdl.extensions.schema.SchemaReference;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.extensions.soap12.SOAP12Binding;
import javax.wsdl.extensions.soap12.SOAP12Body;
import javax.wsdl.extensions.soap12.SOAP12Header;
import javax.wsdl.extensions.soap12.SOAP12Operation;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

import com.velbelix.ws.builder.soap.WsdlUtils;
import com.velbelix.ws.builder.soap.domain.OperationWrapper;

/**
 * Reads a WSDL (with its imports and schemas) and builds sample SOAP envelopes for the
 * input or output of its binding operations, following the binding's SOAP version,
 * style (document or rpc), body parts and headers, and the schema types of the parts.
 */
public class SoapBuilder {

	/**
	 * Envelope namespaces: the 1.2 one is used only when the binding carries a SOAP 1.2 binding
	 * extension, the 1.1 one otherwise.
	 */
	static final String SOAP11_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String SOAP12_ENV = "http://www.w3.org/2003/05/soap-envelope";

	/**
	 * Parsed in the constructor with imports loaded; build also resolves header messages and the
	 * rpc target namespace through it.
	 */
	private final Definition definition;
	/**
	 * Holds the schemas of the whole definition tree and is shared by all builds, which is why
	 * build is synchronized.
	 */
	private final SampleXmlGenerator generator;
	/**
	 * Builder defaults: Header always written, optional items built, comments kept, no type
	 * comments, "?" placeholders instead of example values.
	 */
	private SoapContext context = SoapContext.builder().build();

	/**
	 * Parsing happens here, so a missing or malformed WSDL fails the construction with
	 * WSDLException rather than a later build.
	 */
	public SoapBuilder(URL wsdl) throws WSDLException {
		WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
		// Verbose off keeps the reader from printing its progress; import loading on fills
		// Import.getDefinition, which addSchemas needs to reach imported definitions.
		reader.setFeature("javax.wsdl.verbose", false);
		reader.setFeature("javax.wsdl.importDocuments", true);
		definition = reader.readWSDL(wsdl.toExternalForm());

		// Maps namespace URI to prefix; the first non-empty prefix met for a URI wins, and the
		// default namespace (null or empty prefix) is left out.
		Map<String, String> prefixes = new HashMap<String, String>();
		for (Object e : definition.getNamespaces().entrySet()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) e;
			String prefix = (String) entry.getKey();
			String ns = (String) entry.getValue();
			if (prefix != null && !prefix.isEmpty() && !prefixes.containsKey(ns))
				prefixes.put(ns, prefix);
		}
		// The generator must exist before addSchemas runs, since each schema is passed to it.
		generator = new SampleXmlGenerator(prefixes);
		// One visited set serves both definitions and schemas, so a cycle of imports or includes
		// is followed only once.
		addSchemas(definition, new HashSet<Object>());
	}

	public Definition getDefinition() {
		return definition;
	}

	public void setContext(SoapContext context) {
		this.context = context;
	}

	/**
	 * Builds no state from this builder; the binding and operation should come from
	 * getDefinition(), because build resolves header messages through this definition.
	 */
	public static OperationWrapper getOperation(Binding binding, BindingOperation operation) {
		return new OperationWrapper(binding, operation);
	}

	/**
	 * Input builds the request; output builds the response, whose rpc wrapper gets the "Response"
	 * suffix.
	 */
	public String buildSoapMessageFromInput(OperationWrapper operation) {
		return build(operation, true);
	}

	public String buildSoapMessageFromOutput(OperationWrapper operation) {
		return build(operation, false);
	}

	// ------------------------------------------------------------------ schemas

	private void addSchemas(Definition def, Set<Object> done) {
		// Set.add returns false for an already visited definition, which ends the recursion on
		// cyclic or repeated imports.
		if (!done.add(def))
			return;
		// getTypes is null when the definition has no types section.
		if (def.getTypes() != null) {
			for (Object o : def.getTypes().getExtensibilityElements())
				if (o instanceof Schema)
					addSchema((Schema) o, done);
		}
		// Import values are lists per namespace; an import whose definition was not loaded is
		// skipped.
		for (Object list : def.getImports().values())
			for (Object imp : (Collection<?>) list)
				if (((Import) imp).getDefinition() != null)
					addSchemas(((Import) imp).getDefinition(), done);
	}

	/**
	 * An unresolved import, include or redefine yields a null schema, which is skipped here.
	 */
	private void addSchema(Schema schema, Set<Object> done) {
		if (schema == null || !done.add(schema))
			return;
		// Each schema goes to the generator before the schemas it references, so the outer schema
		// is added first.
		generator.addSchema(schema.getElement());
		for (Object list : schema.getImports().values())
			for (Object imp : (Collection<?>) list)
				addSchema(((SchemaImport) imp).getReferencedSchema(), done);
		for (Object inc : schema.getIncludes())
			addSchema(((SchemaReference) inc).getReferencedSchema(), done);
		for (Object red : schema.getRedefines())
			addSchema(((SchemaReference) red).getReferencedSchema(), done);
	}

	// ------------------------------------------------------------------ envelope

	private synchronized String build(OperationWrapper wrapper, boolean input) {
		// Applied on every call so the current context is used; synchronized keeps another thread
		// from changing the generator's context halfway through a build.
		generator.setContext(context);
		Binding binding = wrapper.getBinding();
		BindingOperation bop = wrapper.getBindingOperation();
		Operation op = bop.getOperation();

		// A binding with neither SOAP 1.1 nor 1.2 binding extension is treated as SOAP 1.1.
		boolean soap12 = WsdlUtils.getExtensiblityElement(binding.getExtensibilityElements(), SOAP12Binding.class) != null;
		String envNs = soap12 ? SOAP12_ENV : SOAP11_ENV;
		// Only the exact value "rpc" selects rpc; any other style, including the "document"
		// fallback, writes parts straight into the Body.
		boolean rpc = "rpc".equals(style(binding, bop));

		List<?> ext;
		Message message;
		// Either side may be missing, as for a one-way operation with no output; ext and message
		// are then null and the Body stays empty.
		if (input) {
			ext = bop.getBindingInput() == null ? null : bop.getBindingInput().getExtensibilityElements();
			message = op.getInput() == null ? null : op.getInput().getMessage();
		} else {
			ext = bop.getBindingOutput() == null ? null : bop.getBindingOutput().getExtensibilityElements();
			message = op.getOutput() == null ? null : op.getOutput().getMessage();
		}

		Document doc = DocumentHelper.createDocument();
		// Prefix "soap" for 1.2 and "soapenv" for 1.1.
		Namespace soapenv = Namespace.get(soap12 ? "soap" : "soapenv", envNs);
		Element envelope = doc.addElement(org.dom4j.QName.get("Envelope", soapenv));

		// headers
		List<Object[]> headers = headerParts(ext);
		// With alwaysBuildHeaders an empty Header element is written even when the binding
		// declares no header.
		if (context.isAlwaysBuildHeaders() || !headers.isEmpty()) {
			Element header = envelope.addElement(org.dom4j.QName.get("Header", soapenv));
			for (Object[] h : headers)
				writePart(header, (Part) h[0]);
		}

		// body
		Element body = envelope.addElement(org.dom4j.QName.get("Body", soapenv));
		if (message != null) {
			List<?> partNames = null;
			String bodyNs = null;
			// A SOAP 1.1 body extension is looked for first, then a 1.2 one; with neither,
			// partNames stays null and every part of the message is taken.
			ExtensibilityElement soapBody = WsdlUtils.getExtensiblityElement(ext, SOAPBody.class);
			if (soapBody != null) {
				partNames = ((SOAPBody) soapBody).getParts();
				bodyNs = ((SOAPBody) soapBody).getNamespaceURI();
			} else if ((soapBody = WsdlUtils.getExtensiblityElement(ext, SOAP12Body.class)) != null) {
				partNames = ((SOAP12Body) soapBody).getParts();
				bodyNs = ((SOAP12Body) soapBody).getNamespaceURI();
			}
			List<?> parts = message.getOrderedParts(partNames);
			// Only when the body names no parts: header parts of the same message are removed so
			// they are not written twice. Example: message Req has parts auth and data, a header
			// takes Req/auth, so the Body gets only data.
			if (partNames == null) {
				// parts sent as headers are not in the body
				for (Object[] h : headers)
					if (message.getQName().equals(h[1]))
						parts.remove(h[0]);
			}

			Element parent = body;
			// Rpc wraps the parts in an element named after the operation, in the body's namespace
			// or else the target namespace; output of getQuote gives getQuoteResponse.
			if (rpc) {
				if (bodyNs == null || bodyNs.isEmpty())
					bodyNs = definition.getTargetNamespace();
				parent = body.addElement(generator.qname(new QName(bodyNs, op.getName() + (input ? "" : "Response"))));
			}
			for (Object p : parts)
				writePart(parent, (Part) p);
		}

		// all namespaces on the envelope
		declareNamespaces(envelope, envelope);

		StringWriter out = new StringWriter();
		// Pretty printed with a three-blank indent and no XML declaration; the result is trimmed
		// of the trailing line break.
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setSuppressDeclaration(true);
		format.setIndent("   ");
		XMLWriter writer = new XMLWriter(out, format);
		try {
			writer.write(doc);
			writer.close();
		} catch (IOException e) {
			// A StringWriter does not do real I/O, so the checked exception is rethrown unchecked
			// instead of being declared.
			throw new IllegalStateException(e);
		}
		return out.toString().trim();
	}

	/**
	 * Walks the tree depth first and adds each element's namespace unless its prefix is already
	 * bound on the Envelope, so the first URI seen for a prefix is the one declared; attribute
	 * namespaces are not collected.
	 */
	private void declareNamespaces(Element envelope, Element e) {
		Namespace ns = e.getNamespace();
		if (ns != null && !ns.getURI().isEmpty() && envelope.getNamespaceForPrefix(ns.getPrefix()) == null)
			envelope.add(ns);
		for (Object child : e.elements())
			declareNamespaces(envelope, (Element) child);
	}

	/**
	 * An element part writes that global element; a type part writes an element named after the
	 * part with that type; a part with neither writes nothing.
	 */
	private void writePart(Element parent, Part part) {
		if (part.getElementName() != null)
			generator.writeGlobalElement(parent, part.getElementName());
		else if (part.getTypeName() != null)
			generator.writeTypedElement(parent, part.getName(), null, part.getTypeName());
	}

	/** @return {part, message name} of each header of the binding input or output */
	private List<Object[]> headerParts(List<?> ext) {
		// With no extensions (side missing) the list is empty.
		List<Object[]> result = new ArrayList<Object[]>();
		if (ext == null)
			return result;
		for (Object o : ext) {
			QName messageName = null;
			String partName = null;
			// Non-header extensions leave messageName null and are skipped below.
			if (o instanceof SOAPHeader) {
				messageName = ((SOAPHeader) o).getMessage();
				partName = ((SOAPHeader) o).getPart();
			} else if (o instanceof SOAP12Header) {
				messageName = ((SOAP12Header) o).getMessage();
				partName = ((SOAP12Header) o).getPart();
			}
			if (messageName == null)
				continue;
			Message m = definition.getMessage(messageName);
			// A header naming a message or part that this definition cannot resolve is dropped
			// instead of failing the build.
			if (m == null || m.getPart(partName) == null)
				continue;
			// The message name is kept so build can tell header parts taken from the body's own
			// message.
			result.add(new Object[] { m.getPart(partName), messageName });
		}
		return result;
	}

	/**
	 * Style precedence: SOAP 1.1 operation, SOAP 1.2 operation, SOAP 1.1 binding, SOAP 1.2
	 * binding, and "document" when none sets it.
	 */
	private static String style(Binding binding, BindingOperation bop) {
		List<?> opExt = bop.getExtensibilityElements();
		SOAPOperation so = (SOAPOperation) WsdlUtils.getExtensiblityElement(opExt, SOAPOperation.class);
		if (so != null && so.getStyle() != null)
			return so.getStyle();
		SOAP12Operation so12 = (SOAP12Operation) WsdlUtils.getExtensiblityElement(opExt, SOAP12Operation.class);
		if (so12 != null && so12.getStyle() != null)
			return so12.getStyle();
		SOAPBinding sb = (SOAPBinding) WsdlUtils.getExtensiblityElement(binding.getExtensibilityElements(), SOAPBinding.class);
		if (sb != null && sb.getStyle() != null)
			return sb.getStyle();
		SOAP12Binding sb12 = (SOAP12Binding) WsdlUtils.getExtensiblityElement(binding.getExtensibilityElements(), SOAP12Binding.class);
		if (sb12 != null && sb12.getStyle() != null)
			return sb12.getStyle();
		return "document";
	}
}
