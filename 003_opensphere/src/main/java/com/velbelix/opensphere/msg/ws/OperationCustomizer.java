package com.velbelix.opensphere.msg.ws;

/**
 * Decides which operations of a WSDL are offered when messages are created.
 */
public interface OperationCustomizer {

	/** @return true if a message may be created for the operation */
	boolean accepts(WSOperation operation);

	/** @return the name shown to the user (e.g. in the chooser's title) */
	String getName();
}
