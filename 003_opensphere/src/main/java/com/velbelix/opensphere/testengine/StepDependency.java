package com.velbelix.opensphere.testengine;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;

/**
 * The user object of a flow chart edge: the step at the edge's target runs after
 * the step at its source has finished.
 * <ul>
 * <li>immediate: the target is notified as soon as the source has finished;</li>
 * <li>triggered: like immediate, and it suppresses the lazy dependencies of the same source;</li>
 * <li>lazy: the target is notified only if no triggered dependency of the source was.</li>
 * </ul>
 */
public class StepDependency {
	public static final int IMMEDIATE = 0;
	public static final int LAZY = 1;
	public static final int TRIGGERED = 2;

	private final DefaultEdge edge;
	private int kind;

	public StepDependency(DefaultEdge edge, int kind) {
		this.edge = edge;
		this.kind = kind;
		// Registers itself as the edge's user object; the flow chart finds dependencies only
		// through this.
		edge.setUserObject(this);
	}

	public int getKind() {
		return kind;
	}

	public boolean isImmediate() {
		return kind == IMMEDIATE;
	}

	public boolean isLazy() {
		return kind == LAZY;
	}

	public boolean isTriggered() {
		return kind == TRIGGERED;
	}

	public TestStep getSource() {
		return stepOf(edge.getSource());
	}

	public TestStep getTarget() {
		return stepOf(edge.getTarget());
	}

	/**
	 * Returns null when the edge end is not a port, or when the port's cell holds no step.
	 */
	private static TestStep stepOf(Object port) {
		if (!(port instanceof DefaultPort))
			return null;
		Object cell = ((DefaultPort) port).getParent();
		if (cell instanceof DefaultGraphCell && ((DefaultGraphCell) cell).getUserObject() instanceof TestStep)
			return (TestStep) ((DefaultGraphCell) cell).getUserObject();
		return null;
	}

	@Override
	public String toString() {
		// Empty, so the edge is drawn without a label text.
		return "";
	}
}
