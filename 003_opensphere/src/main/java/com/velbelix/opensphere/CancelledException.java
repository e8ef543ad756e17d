package com.velbelix.opensphere;

/**
 * Thrown when the user cancels an action, e.g. closes a name dialog without entering a name.
 */
public class CancelledException extends Exception {
	/**
	 * A fixed serial version keeps serialized instances readable after the class changes.
	 */
	private static final long serialVersionUID = 1L;

	public CancelledException() {
		super();
	}

	public CancelledException(String message) {
		super(message);
	}
}
