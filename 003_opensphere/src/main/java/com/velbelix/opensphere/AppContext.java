package com.velbelix.opensphere;

/**
 * The application's context, handed to the parts that register themselves with the running program
 * (message factories, folder nodes).
 */
public class AppContext {

	/**
	 * Set once at construction and never replaced.
	 */
	private final RuntimeEnv env;

	public AppContext(RuntimeEnv env) {
		this.env = env;
	}

	public RuntimeEnv getRuntimeEnv() {
		return env;
	}
}
