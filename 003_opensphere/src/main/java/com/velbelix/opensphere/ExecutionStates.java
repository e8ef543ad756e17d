/*
 * Maps the integer execution state codes to display names. getName and getStateName give the same
 * result, and a code outside the seven listed falls back to a generic name.
 */
package com.velbelix.opensphere;

/**
 * Execution state codes used by executables, and their names.
 */
public final class ExecutionStates {

	public static final int IDLE = 0;
	public static final int PREPARED = 5;
	public static final int PREPARATION_FAILED = 10;
	public static final int READY = 15;
	public static final int RUNNING = 20;
	public static final int DONE = 40;
	public static final int FAILED = 60;

	private ExecutionStates() {
	}

	public static String getName(int state) {
		switch (state) {
		case IDLE:
			return "idle";
		case PREPARED:
			return "prepared";
		case PREPARATION_FAILED:
			return "preparation failed";
		case READY:
			return "ready";
		case RUNNING:
			return "running";
		case DONE:
			return "done";
		case FAILED:
			return "failed";
		default:
			// An unknown code such as 30 gives "state 30" rather than null.
			return "state " + state;
		}
	}

	public static String getStateName(int state) {
		return getName(state);
	}
}
