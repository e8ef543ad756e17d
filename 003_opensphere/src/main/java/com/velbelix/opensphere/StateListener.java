package com.velbelix.opensphere;

/**
 * Listener notified when an executable changes its execution state.
 */
public interface StateListener {

	void onExecutionEvent(ExecutionEvent evt);
}
