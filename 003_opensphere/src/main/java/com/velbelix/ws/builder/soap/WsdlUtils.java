package com.velbelix.ws.builder.soap;

import java.util.List;

import javax.wsdl.BindingOperation;
import javax.wsdl.Port;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.extensions.soap12.SOAP12Address;
import javax.wsdl.extensions.soap12.SOAP12Operation;

/**
 * Reads the SOAP (1.1 and 1.2) extensions of WSDL elements.
 */
public final class WsdlUtils {

	private WsdlUtils() {
	}

	/**
	 * @return the first element of the list that is of the given class, or null
	 */
	public static ExtensibilityElement getExtensiblityElement(List<?> elements, Class<?> type) {
		if (elements == null)
			return null;
		for (Object e : elements) {
			// isInstance also matches subclasses and skips null entries. The type should be an
			// ExtensibilityElement type, or the cast throws ClassCastException.
			if (type.isInstance(e))
				return (ExtensibilityElement) e;
		}
		return null;
	}

	/**
	 * @return the address (soap:address location) of the port, or null if it has none
	 */
	public static String getSoapEndpoint(Port port) {
		List<?> elements = port.getExtensibilityElements();
		// When a port has both, the SOAP 1.1 address wins over the SOAP 1.2 one.
		SOAPAddress address = (SOAPAddress) getExtensiblityElement(elements, SOAPAddress.class);
		if (address != null)
			return address.getLocationURI();
		SOAP12Address address12 = (SOAP12Address) getExtensiblityElement(elements, SOAP12Address.class);
		if (address12 != null)
			return address12.getLocationURI();
		return null;
	}

	/**
	 * @return the SOAPAction of the operation, "" if it has none
	 */
	public static String getSoapAction(BindingOperation operation) {
		List<?> elements = operation.getExtensibilityElements();
		SOAPOperation op = (SOAPOperation) getExtensiblityElement(elements, SOAPOperation.class);
		// A SOAP 1.1 element without an action falls through to the SOAP 1.2 element.
		if (op != null && op.getSoapActionURI() != null)
			return op.getSoapActionURI();
		SOAP12Operation op12 = (SOAP12Operation) getExtensiblityElement(elements, SOAP12Operation.class);
		if (op12 != null && op12.getSoapActionURI() != null)
			return op12.getSoapActionURI();
		// Never null, so a missing action reads the same as an empty one.
		return "";
	}
}
