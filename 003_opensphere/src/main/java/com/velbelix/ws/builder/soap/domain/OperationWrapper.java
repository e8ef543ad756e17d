package com.velbelix.ws.builder.soap.domain;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.xml.namespace.QName;

/**
 * An operation of a binding, the unit a SOAP message is built for.
 */
public class OperationWrapper {

	private final Binding binding;
	private final BindingOperation bindingOperation;

	/**
	 * Neither argument is checked. getBindingName needs a non-null binding.
	 */
	public OperationWrapper(Binding binding, BindingOperation bindingOperation) {
		this.binding = binding;
		this.bindingOperation = bindingOperation;
	}

	public QName getBindingName() {
		return binding.getQName();
	}

	public Binding getBinding() {
		return binding;
	}

	public BindingOperation getBindingOperation() {
		return bindingOperation;
	}
}
