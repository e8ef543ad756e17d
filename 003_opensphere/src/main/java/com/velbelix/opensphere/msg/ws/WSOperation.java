package com.velbelix.opensphere.msg.ws;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;

/**
 * One direction of an operation of a SOAP binding: its request (input) or its
 * response (output), the unit a web-service message is built for.
 */
public class WSOperation {

	/** Direction name of a response; any other direction is a request. */
	public static final String OUTPUT = "output";

	private final Binding binding;
	private final BindingOperation bindingOperation;
	private final String soapAction;
	private final boolean input;

	public WSOperation(Binding binding, BindingOperation bindingOperation, String soapAction, String dir) {
		// A null, blank or other direction makes a request. "output" in any case, with or without
		// blanks around it, makes a response.
		this(binding, bindingOperation, soapAction, !OUTPUT.equalsIgnoreCase(dir == null ? "" : dir.trim()));
	}

	private WSOperation(Binding binding, BindingOperation bindingOperation, String soapAction, boolean input) {
		this.binding = binding;
		this.bindingOperation = bindingOperation;
		this.soapAction = soapAction == null ? "" : soapAction;
		this.input = input;
	}

	/** @return the other direction of the same operation */
	public WSOperation getCounterpart() {
		// Shares the binding, the binding operation and the SOAP action; only the direction flips.
		return new WSOperation(binding, bindingOperation, soapAction, !input);
	}

	public Binding getBinding() {
		return binding;
	}

	public BindingOperation getBindingOperation() {
		return bindingOperation;
	}

	public String getSoapAction() {
		return soapAction;
	}

	public boolean isInput() {
		return input;
	}

	/**
	 * A response is never posted to an endpoint: its message is labelled with the
	 * binding's name rather than the endpoint path.
	 */
	public boolean isSimpleLabel() {
		return !input;
	}

	/** @return the local name of the binding */
	public String getInterfaceName() {
		return binding.getQName().getLocalPart();
	}

	public String getOperationName() {
		return bindingOperation.getName();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof WSOperation))
			return false;
		WSOperation w = (WSOperation) o;
		// Two operations are equal by binding name, operation name and direction. The SOAP action
		// is not compared.
		return w.input == input && w.binding.getQName().equals(binding.getQName())
				&& w.getOperationName().equals(getOperationName());
	}

	@Override
	public int hashCode() {
		// Built from the same three parts as equals. Adding 1 for a request lets the two
		// directions of one operation hash differently.
		return binding.getQName().hashCode() * 31 + getOperationName().hashCode() + (input ? 1 : 0);
	}

	@Override
	public String toString() {
		return getInterfaceName() + "." + getOperationName() + (input ? " (request)" : " (response)");
	}
}
