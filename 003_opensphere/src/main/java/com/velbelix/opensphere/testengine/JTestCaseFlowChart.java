package com.velbelix.opensphere.testengine;

import com.velbelix.opensphere.IconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.BorderFactory;

import org.jgraph.JGraph;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphContext;
import org.jgraph.graph.GraphModel;

/**
 * The flow chart of a test case: one cell per {@link TestStep}, one edge per
 * {@link StepDependency}, and a tool bar to run, edit and arrange it.
 */
public class JTestCaseFlowChart extends JPanel {
	private static final long serialVersionUID = 1L;

	/** Action commands of the buttons passed on to {@link TestCase#handleCommand(String)}. */
	public static final String CMD_ADD_WAIT = "addWaitStep";
	public static final String CMD_ADD_COMPARE = "addCompareStep";
	public static final String CMD_CONNECT = "connect";
	public static final String CMD_STOP = "stop";
	public static final String CMD_RESET = "reset";

	/**
	 * Loaded once for the class and shared by all charts.
	 */
	static ImageIcon portsVisibleIcon = IconLoader.loadIcon("portsVisible.gif");
	static ImageIcon portsHiddenIcon = IconLoader.loadIcon("portsHidden.gif");

	final TestCase testCase;
	final GraphModel model;
	final JTestCaseGraph graph;
	final JButton portsButton;

	public JTestCaseFlowChart(TestCase testCase) {
		super(new BorderLayout());
		this.testCase = testCase;
		this.model = new DefaultGraphModel();
		// The graph is built on this model, which getDependencies later queries directly.
		this.graph = new JTestCaseGraph(model);

		JToolBar bar = new JToolBar();
		bar.setFloatable(false);
		bar.add(new JButton(new JTestCaseFlowChart$1(this, "Run")));
		addCommandButton(bar, "Stop", CMD_STOP);
		addCommandButton(bar, "Reset", CMD_RESET);
		bar.addSeparator();
		addCommandButton(bar, "Add wait step", CMD_ADD_WAIT);
		addCommandButton(bar, "Add compare step", CMD_ADD_COMPARE);
		addCommandButton(bar, "Connect", CMD_CONNECT);
		bar.add(new JButton(new JTestCaseFlowChart$2(this, "Properties")));
		addButton(bar, "Delete", new JTestCaseFlowChart$4(this));
		bar.addSeparator();
		portsButton = new JButton("Ports", portsHiddenIcon);
		portsButton.addActionListener(new JTestCaseFlowChart$3(this));
		bar.add(portsButton);
		addButton(bar, "1:1", new JTestCaseFlowChart$5(this));
		addButton(bar, "Zoom in", new JTestCaseFlowChart$6(this));
		addButton(bar, "Zoom out", new JTestCaseFlowChart$7(this));
		bar.addSeparator();
		addButton(bar, "Group", new JTestCaseFlowChart$8(this));
		addButton(bar, "Ungroup", new JTestCaseFlowChart$9(this));
		addButton(bar, "To front", new JTestCaseFlowChart$10(this));
		addButton(bar, "To back", new JTestCaseFlowChart$11(this));

		add(bar, BorderLayout.NORTH);
		add(new JScrollPane(graph), BorderLayout.CENTER);
		// a step's menu (run, properties, edit program, remove) on a right click on its cell
		graph.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseReleased(java.awt.event.MouseEvent e) {
				Object cell = graph.getFirstCellForLocation(e.getX(), e.getY());
				// Only a right click on a cell whose user object is a step opens its menu. Edges,
				// ports and empty space are ignored.
				if (javax.swing.SwingUtilities.isRightMouseButton(e) && cell instanceof DefaultGraphCell
						&& ((DefaultGraphCell) cell).getUserObject() instanceof TestStep)
					((TestStep) ((DefaultGraphCell) cell).getUserObject()).getPopupMenu().show(graph, e.getX(), e.getY());
			}
		});
	}

	private static void addButton(JToolBar bar, String text, java.awt.event.ActionListener listener) {
		JButton button = new JButton(text);
		button.addActionListener(listener);
		bar.add(button);
	}

	private void addCommandButton(JToolBar bar, String text, String command) {
		JButton button = new JButton(text);
		// The command string, not the label, identifies the button when the command is handled.
		button.setActionCommand(command);
		button.addActionListener(new JTestCaseFlowChart$12(this));
		bar.add(button);
	}

	/** The component repainted when the steps' states change. */
	public JComponent getComponent() {
		return graph;
	}

	public JTestCaseGraph getGraph() {
		return graph;
	}

	/** Runs the test case from its start step. */
	public void executeAction() {
		testCase.execute(true);
	}

	/**
	 * Adds a cell (with one port) for the step at its stored bounds, or below the
	 * cells present.
	 */
	public void insertStep(TestStep step) {
		DefaultGraphCell cell = step.getCell();
		// A cell gets its single port only once, so reinserting a step doesn't add a second.
		// connect expects the port to be child 0.
		if (cell.getChildCount() == 0)
			cell.add(new DefaultPort());
		Rectangle bounds = step.getBounds();
		if (bounds == null) {
			// Default grid of four columns 150 apart and rows 100 apart. With 5 roots present the
			// cell goes to (170, 120), sized 100 x 60. Edges and groups count as roots too, so
			// slots can be skipped.
			int n = DefaultGraphModel.getRoots(model).length;
			bounds = new Rectangle(20 + (n % 4) * 150, 20 + (n / 4) * 100, 100, 60);
		}
		AttributeMap attr = new AttributeMap();
		GraphConstants.setBounds(attr, bounds);
		GraphConstants.setBackground(attr, step.getColor());
		GraphConstants.setOpaque(attr, true);
		GraphConstants.setBorderColor(attr, Color.black);
		// The icon attribute is set only when the step has a node image.
		if (step.getNodeImage(false) != null)
			GraphConstants.setIcon(attr, step.getNodeImage(false));
		Map<Object, Object> nested = new Hashtable<Object, Object>();
		nested.put(cell, attr);
		graph.getGraphLayoutCache().insert(new Object[] { cell }, nested, null, null, null);
		// The view exists only after the insert, so it is fetched afterwards and handed to the
		// step.
		step.setCellView(graph.getGraphLayoutCache().getMapping(cell, false));
	}

	/**
	 * Adds an edge from one step's cell to another's.
	 */
	public StepDependency connect(TestStep source, TestStep target, int kind) {
		// Relies on insertStep having added the port as the first child. For a cell never
		// inserted, getChildAt throws.
		DefaultPort sourcePort = (DefaultPort) source.getCell().getChildAt(0);
		DefaultPort targetPort = (DefaultPort) target.getCell().getChildAt(0);
		DefaultEdge edge = new DefaultEdge();
		// The constructor makes the dependency the edge's user object, which is how
		// getDependencies finds it again.
		StepDependency dependency = new StepDependency(edge, kind);
		AttributeMap attr = new AttributeMap();
		GraphConstants.setLineEnd(attr, GraphConstants.ARROW_CLASSIC);
		GraphConstants.setEndFill(attr, true);
		// Immediate edges are solid and lazy edges are dashed 3 on 3. Any other kind, such as
		// triggered, is dashed 8 on 3.
		if (kind != StepDependency.IMMEDIATE)
			GraphConstants.setDashPattern(attr, new float[] { kind == StepDependency.LAZY ? 3f : 8f, 3f });
		Map<Object, Object> nested = new Hashtable<Object, Object>();
		nested.put(edge, attr);
		ConnectionSet cs = new ConnectionSet();
		cs.connect(edge, sourcePort, targetPort);
		// The edge and its connections go in one insert, so the edge is attached to both ports
		// from the start.
		graph.getGraphLayoutCache().insert(new Object[] { edge }, nested, cs, null, null);
		return dependency;
	}

	/** @return the dependencies leaving (outgoing) or reaching the step's cell */
	public StepDependency[] getDependencies(TestStep step, boolean outgoing) {
		Object[] edges = outgoing ? DefaultGraphModel.getOutgoingEdges(model, step.getCell())
				: DefaultGraphModel.getIncomingEdges(model, step.getCell());
		List<StepDependency> list = new ArrayList<StepDependency>();
		for (int i = 0; i < edges.length; i++) {
			Object value = ((DefaultEdge) edges[i]).getUserObject();
			// Skips edges without a dependency and dependencies that no longer join two steps.
			if (isConnected(value))
				list.add((StepDependency) value);
		}
		return list.toArray(new StepDependency[list.size()]);
	}

	/** @return all dependencies of the chart */
	public StepDependency[] getDependencies() {
		List<StepDependency> list = new ArrayList<StepDependency>();
		Object[] all = DefaultGraphModel.getAll(model);
		for (int i = 0; i < all.length; i++) {
			if (all[i] instanceof DefaultEdge && isConnected(((DefaultEdge) all[i]).getUserObject()))
				list.add((StepDependency) ((DefaultEdge) all[i]).getUserObject());
		}
		return list.toArray(new StepDependency[list.size()]);
	}

	/** @return whether the value is a dependency whose edge still joins two steps (not a deleted step's) */
	private static boolean isConnected(Object value) {
		return value instanceof StepDependency && ((StepDependency) value).getSource() != null
				&& ((StepDependency) value).getTarget() != null;
	}

	public void selectStep(TestStep step) {
		graph.setSelectionCell(step.getCell());
		graph.scrollCellToVisible(step.getCell());
	}

	public void toFront(Object[] cells) {
		graph.getGraphLayoutCache().toFront(graph.getGraphLayoutCache().getMapping(cells));
	}

	public void toBack(Object[] cells) {
		graph.getGraphLayoutCache().toBack(graph.getGraphLayoutCache().getMapping(cells));
	}

	/**
	 * Puts the cells into a new group cell.
	 */
	public void groupCells(Object[] cells) {
		// A null or empty selection does nothing.
		if (cells == null || cells.length == 0)
			return;
		// Puts the cells into model order before grouping them.
		cells = graph.order(cells);
		DefaultGraphCell group = new DefaultGraphCell();
		graph.getGraphLayoutCache().insertGroup(group, cells);
	}

	/**
	 * Dissolves the selected group cells, keeping their children.
	 */
	public void ungroupCells(Object[] cells) {
		if (cells == null || cells.length == 0)
			return;
		graph.getGraphLayoutCache().ungroup(cells);
	}

	/**
	 * The graph component of the flow chart; edges are moved by a
	 * {@link CustomEdgeHandle}.
	 */
	public static class JTestCaseGraph extends JGraph {
		private static final long serialVersionUID = 1L;

		public JTestCaseGraph(GraphModel model) {
			super(model);
			// The factory is set before any cell exists, so every edge view is created by it.
			getGraphLayoutCache().setFactory(new StepViewFactory());
			// Cells can't be cloned, edited in place, or have edge ends dragged off their ports.
			// Edges therefore keep both ends, and their dependencies resolve to steps.
			setCloneable(false);
			setDisconnectable(false);
			setEditable(false);
			setGridEnabled(true);
			setAntiAliased(true);
			setBorder(BorderFactory.createEmptyBorder());
		}

		/**
		 * Removes a cell, its ports and the edges connected to them.
		 */
		public void removeCell(Object cell) {
			// The two true flags also remove the cell's ports and the edges connected to them.
			getGraphLayoutCache().remove(new Object[] { cell }, true, true);
		}

		/** Creates the edge views with the custom handle. */
		class StepViewFactory extends DefaultCellViewFactory {
			private static final long serialVersionUID = 1L;

			@Override
			protected EdgeView createEdgeView(Object cell) {
				return new JTestCaseFlowChart$JTestCaseGraph$1(JTestCaseGraph.this, cell);
			}
		}

		/**
		 * Edge handle that keeps edges straight: no control points are added or
		 * removed by clicking on an edge.
		 */
		public class CustomEdgeHandle extends EdgeView.EdgeHandle {
			private static final long serialVersionUID = 1L;

			public CustomEdgeHandle(EdgeView edge, GraphContext ctx) {
				super(edge, ctx);
			}

			@Override
			public boolean isAddPointEvent(java.awt.event.MouseEvent event) {
				return false;
			}

			@Override
			public boolean isRemovePointEvent(java.awt.event.MouseEvent event) {
				return false;
			}
		}
	}
}
