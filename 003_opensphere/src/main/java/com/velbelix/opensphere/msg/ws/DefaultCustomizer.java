package com.velbelix.opensphere.msg.ws;

/**
 * Offers every operation, request and response.
 */
public class DefaultCustomizer implements OperationCustomizer {

	/**
	 * The customizer WSProgram falls back on when the program is not one itself.
	 */
	public boolean accepts(WSOperation operation) {
		return true;
	}

	public String getName() {
		return "SOAP";
	}
}
