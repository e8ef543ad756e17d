package com.velbelix.opensphere;

/**
 * Publishes the report of a node of the project tree (a test step, case or suite).
 */
public interface ReportPublisher {

	/**
	 * The command string is passed on to the implementation unchanged.
	 */
	void publish(Globals node, String command);
}
