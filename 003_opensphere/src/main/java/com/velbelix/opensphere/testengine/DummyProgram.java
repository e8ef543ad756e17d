package com.velbelix.opensphere.testengine;

import com.velbelix.opensphere.DummyProgramResourceAdapter;
import com.velbelix.opensphere.ExecutionEvent;
import com.velbelix.opensphere.ExecutionStates;

import javax.swing.JComponent;

/**
 * The program of a test case's start step: it does nothing and finishes at once,
 * so that the steps depending on the start step run.
 */
public class DummyProgram extends DummyProgramResourceAdapter {

	public DummyProgram(String name) {
		super(name, true);
	}

	@Override
	public JComponent createComponent() {
		return null;
	}

	@Override
	public String getTypeName() {
		return getName();
	}

	/**
	 * Every call sets READY and notifies listeners, so a start step that has reached DONE becomes
	 * ready again when asked.
	 */
	@Override
	public int getType() {
		state = ExecutionStates.READY;
		notifyListeners(ExecutionEvent.STATE_CHANGED);
		return state;
	}

	@Override
	public void execute() {
		// Reaching DONE at once is what lets the steps depending on the start step run.
		state = ExecutionStates.DONE;
		notifyListeners(ExecutionEvent.STATE_CHANGED);
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void updateState() {
	}

	@Override
	public String getLabel() {
		return getName();
	}
}
