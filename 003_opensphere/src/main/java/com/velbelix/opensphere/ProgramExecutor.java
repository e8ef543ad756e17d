package com.velbelix.opensphere;

import com.velbelix.opensphere.notice.JConsole;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs a program known only by its type (class name), name and parameters: creates it when started, runs it in its
 * own thread and passes its state changes on to the listeners.
 */
public class ProgramExecutor implements StateListener {
	private static final Logger logger = Logger.getLogger(ProgramExecutor.class.getName());

	private final String name;
	private final String type;
	private final Parameter[] parameters;
	private final List<StateListener> listeners = new CopyOnWriteArrayList<StateListener>();

	private AbstractExecutable program;
	private int state = ExecutionStates.IDLE;
	private String error;

	public ProgramExecutor(String name, String type, Parameter[] parameters) {
		this.name = name;
		this.type = type;
		this.parameters = parameters;
	}

	/**
	 * Duplicates are ignored. The copy-on-write list lets listeners be added while events fire
	 * from the program's thread.
	 */
	public void addStateListener(StateListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/**
	 * Before start, or after a failed creation, the executor's own state. Once a program exists,
	 * the program's state.
	 */
	public int getState() {
		return program == null ? state : program.getState();
	}

	public String getStateText() {
		String text = ExecutionStates.getName(getState());
		return error == null ? text : text + ": " + error;
	}

	/**
	 * Creates the program and runs it in a new thread, its notices written to the console.
	 *
	 * @return the running thread, or null if the program could not be created
	 */
	public Thread start(JConsole console) {
		try {
			// The type must name an AbstractExecutable class with an accessible no-argument
			// constructor. Any failure, including a cast or linkage error, is caught as Throwable.
			program = (AbstractExecutable) Class.forName(type).getDeclaredConstructor().newInstance();
			program.setName(name);
			program.setParameters(parameters);
		} catch (Throwable e) {
			logger.log(Level.SEVERE, "Program " + name + " of type " + type + " could not be created", e);
			program = null;
			error = e.toString();
			if (console != null)
				console.addMessage("Program " + name + " of type " + type + " could not be created: " + e, "error");
			setState(ExecutionStates.PREPARATION_FAILED);
			return null;
		}
		// Registered before the thread starts, so no state change of the run is missed.
		program.addListener(this);
		if (console != null)
			program.setConsole(console);
		// A final local, so the thread keeps its own program even if a later start replaces the
		// field.
		final AbstractExecutable started = program;
		Thread thread = new Thread(() -> {
			started.run();
			if (console != null)
				console.drainNotices(started);
		}, "Program " + name);
		// Daemon thread: a running program does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/**
	 * Stops the running program.
	 */
	public void stop() {
		if (program != null && program.getState() == ExecutionStates.RUNNING)
			program.finish();
	}

	private void setState(int newState) {
		state = newState;
		fire(new ExecutionEvent(this, ExecutionEvent.STATE_CHANGED));
	}

	public void onExecutionEvent(ExecutionEvent evt) {
		// Re-sends the program's events with this executor as their source.
		fire(new ExecutionEvent(this, evt.getType()));
	}

	private void fire(ExecutionEvent evt) {
		for (StateListener l : listeners)
			l.onExecutionEvent(evt);
	}
}
