package com.velbelix.opensphere;

/**
 * Flag read by dialogs; behaviour changes only when it is non-zero. Nothing sets it.
 */
public final class RuntimeFlags {

	/**
	 * Static and non-final, so any code in the program can change it at run time.
	 */
	public static int state = 0;

	private RuntimeFlags() {
	}
}
