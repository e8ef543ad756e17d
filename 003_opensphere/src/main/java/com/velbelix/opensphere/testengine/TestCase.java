package com.velbelix.opensphere.testengine;

import com.velbelix.opensphere.AbstractExecutable;
import com.velbelix.opensphere.ExecutionEvent;
import com.velbelix.opensphere.ExecutionStates;
import com.velbelix.opensphere.Globals;
import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.JMainFrame;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.StateListener;
import com.velbelix.opensphere.notice.JMessagePane;
import com.velbelix.opensphere.testengine.publish.FileImageSource;
import com.velbelix.opensphere.testengine.publish.PublishNode;
import com.velbelix.swing.JMDIDesktopPane;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.tree.DynamicTreeNode;
import com.velbelix.web.element.AbstractHtmlTableCellRenderer;
import com.velbelix.web.element.HtmlHelper;
import com.velbelix.web.element.HtmlTable;
import com.velbelix.xml.XMLElement;
import com.velbelix.xml.XMLSupplier;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.dom4j.Element;
import org.jgraph.graph.DefaultGraphCell;

/**
 * A test case: a flow chart of {@link TestStep}s starting at a start step. Run,
 * the steps follow their dependencies; the case has finished when no step is
 * running any more, and has failed when one of its steps failed.
 */
public class TestCase extends Globals implements StateListener, FileImageSource {
	private static final long serialVersionUID = 1L;

	static Logger logger = Logger.getLogger(TestCase.class.getName());
	static ImageIcon tabIcon = IconLoader.loadIcon("testcase.gif");
	static ImageIcon nodeIcon = IconLoader.loadIcon("testcase.gif");

	/** Guard flags; they change behaviour only when set, and nothing sets them. */
	static boolean controlFlag;
	static boolean active;
	static boolean fallThrough;
	static boolean alternateMode;

	static final String TAG = "testcase";
	static final String TAG_DEPENDENCY = "dependency";
	static final String STYLE_INFO = "info";
	static final String STYLE_ERROR = JMessagePane.ERROR;
	static final String STYLE_SUCCESS = JMessagePane.SUCCESS;

	/** The case's log, shown in a work tab ({@link TestCase$1}). */
	JMessagePane noticePanel = new JMessagePane();
	/** The flow chart. */
	JTestCaseFlowChart view;
	/** Set when the chart needs repainting ({@link TestCase$2} repaints it). */
	volatile boolean repaintNeeded;
	StepTableModel stepTableModel = new StepTableModel(this);

	private JMessagePane messagePane;
	private TestStep firstStep;
	private boolean caseActive = true;
	private boolean tabbedView;
	private volatile boolean stopped;
	private volatile boolean running;
	private int lastState = ExecutionStates.IDLE;
	private File outputFile;
	private JSplitPane graphComponent;
	private JTabbedPane stepTabs;
	private JMDIDesktopPane desktopPane;
	private TestCase$2 repainter;

	/**
	 * Creates an empty test case (with its start step) for the suite; the caller
	 * adds it to the suite.
	 */
	public TestCase(TestSuite suite) {
		super(uniqueName(suite, "Test case "));
		view = new JTestCaseFlowChart(this);
		// Cells deleted from the chart remove their steps from the case. Insert events carry no
		// removed cells, which removeSteps accepts.
		view.model.addGraphModelListener(e -> removeSteps(e.getChange().getRemoved()));
		firstStep = new TestStep(this, TestStep.DEFAULT_TYPE);
		attach(firstStep);
		nameStep(firstStep, "Start");
	}

	/**
	 * Reads a test case written by {@link #getDependents()}: its steps (the first
	 * is the start step) and the dependencies between them.
	 */
	public TestCase(TestSuite suite, Element element) throws Exception {
		super(element);
		view = new JTestCaseFlowChart(this);
		view.model.addGraphModelListener(e -> removeSteps(e.getChange().getRemoved()));
		// Dependencies name their steps by child index, so they are applied only after every step
		// has been read and attached.
		List<Element> deps = new ArrayList<Element>();
		for (Iterator<?> it = element.elementIterator(); it.hasNext();) {
			Element e = (Element) it.next();
			if (e.getName().equals(TAG_DEPENDENCY)) {
				deps.add(e);
			} else if (!e.getName().equals("description")) {
				TestStep step = new TestStep(this, e);
				// The first step element becomes the start step, so getDependents must keep
				// writing the steps first and in child order.
				if (firstStep == null)
					firstStep = step;
				attach(step);
			}
		}
		// A case read without any step still gets a start step, left unnamed here.
		if (firstStep == null) {
			firstStep = new TestStep(this, TestStep.DEFAULT_TYPE);
			attach(firstStep);
		}
		for (Element e : deps) {
			// A missing source or target makes parseInt throw, and the case fails to load; a
			// missing kind reads as 0.
			int source = Integer.parseInt(e.attributeValue("source"));
			int target = Integer.parseInt(e.attributeValue("target"));
			addDependency((TestStep) getChildAt(source), (TestStep) getChildAt(target),
					Integer.parseInt(e.attributeValue("kind", "0")));
		}
	}

	/**
	 * The first free number wins: with "Test case 1" and "Test case 3" present, the result is
	 * "Test case 2". A null parent gives the prefix with 1.
	 */
	static String uniqueName(Globals parent, String prefix) {
		int n = 1;
		while (true) {
			String name = prefix + n;
			boolean used = false;
			for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
				if (name.equals(parent.getChildAt(i).toString()))
					used = true;
			}
			if (!used)
				return name;
			n++;
		}
	}

	// ------------------------------------------------------------------ steps

	/** Makes the step a child of this case and puts its cell into the chart. */
	private void attach(TestStep step) {
		// A step is added to the children only once. If its parent is already this case but it is
		// not yet a child, it is appended to the vector directly; add() is used only for other
		// steps. The chart cell and the table are updated on every call.
		if (getIndex(step) < 0) {
			if (step.getParent() == this) {
				if (children == null)
					children = new Vector();
				children.add(step);
			} else {
				add(step);
			}
			step.setTree(tree);
			// The tree hears only of newly added steps.
			if (tree != null)
				tree.getTreeModel().nodesWereInserted(this, new int[] { getIndex(step) });
		}
		view.insertStep(step);
		stepTableModel.fireTableDataChanged();
	}

	/**
	 * Removes the steps whose cells were deleted from the chart.
	 */
	private void removeSteps(Object[] cells) {
		for (int i = 0; cells != null && i < cells.length; i++) {
			if (cells[i] instanceof DefaultGraphCell) {
				Object value = ((DefaultGraphCell) cells[i]).getUserObject();
				// The start step is never removed, even when its cell is deleted, and steps that
				// are no longer children are skipped.
				if (value instanceof TestStep && value != firstStep && getIndex((TestStep) value) >= 0)
					((TestStep) value).remove(false);
			}
		}
		stepTableModel.fireTableDataChanged();
	}

	/**
	 * Adds a step running the given program.
	 */
	public TestStep addStep(AbstractExecutable program) {
		TestStep step = new TestStep(this);
		step.onNodeUpdate(program);
		attach(step);
		nameStep(step, program.getClass().getSimpleName());
		return step;
	}

	/** Gives the step a name no other step of the case has, unless it has a name. */
	private static void nameStep(TestStep step, String base) {
		// A name that is not blank is kept; a failure to name the step is only logged, and the
		// step stays unnamed.
		if (step.getName() != null && step.getName().trim().length() > 0)
			return;
		try {
			step.setName(step.createUniqueName(base));
		} catch (Exception e) {
			logger.warning("Step not named: " + e);
		}
	}

	/**
	 * Lets the target step run after the source step.
	 */
	public StepDependency addDependency(TestStep source, TestStep target, int kind) {
		return view.connect(source, target, kind);
	}

	public TestStep getFirstStep() {
		return firstStep;
	}

	public StepDependency[] getOutgoingDependencies(TestStep step) {
		return view.getDependencies(step, true);
	}

	public TestStep[] getPredecessors(TestStep step) {
		StepDependency[] deps = view.getDependencies(step, false);
		TestStep[] steps = new TestStep[deps.length];
		for (int i = 0; i < deps.length; i++)
			steps[i] = deps[i].getSource();
		return steps;
	}

	public TestStep[] getSuccessors(TestStep step) {
		StepDependency[] deps = view.getDependencies(step, true);
		TestStep[] steps = new TestStep[deps.length];
		for (int i = 0; i < deps.length; i++)
			steps[i] = deps[i].getTarget();
		return steps;
	}

	public int getPredecessorCount(TestStep step) {
		return view.getDependencies(step, false).length;
	}

	// ------------------------------------------------------------------ execution

	/**
	 * Runs the case from its start step.
	 *
	 * @param reset whether the results of the last run are cleared first
	 */
	public void execute(boolean reset) {
		if (running)
			return;
		if (reset)
			reset();
		stopped = false;
		running = true;
		// Removing before adding keeps this case registered once per program over repeated runs,
		// so each state event triggers one check.
		for (int i = 0; i < getChildCount(); i++) {
			AbstractExecutable program = ((TestStep) getChildAt(i)).onFinish();
			if (program != null) {
				program.removeListener(this);
				program.addListener(this);
			}
		}
		getMessagePane().addMessage("Test case started: " + this, STYLE_INFO);
		// A start step that got no start time ran nothing and would never send an event, so the
		// case fails at once.
		firstStep.execute();
		if (firstStep.getStartTime() == null)
			finished(ExecutionStates.FAILED);
	}

	/**
	 * Stops the case: no further step is started, and the running ones are finished.
	 */
	public void stop() {
		if (!running)
			return;
		// Set before the running steps are finished, so the run counts as failed; finished() then
		// ends it and later checks do nothing.
		stopped = true;
		for (int i = 0; i < getChildCount(); i++) {
			TestStep step = (TestStep) getChildAt(i);
			if (isInProgress(step))
				step.finish();
		}
		finished(ExecutionStates.FAILED);
	}

	@Override
	public void onExecutionEvent(ExecutionEvent evt) {
		if (evt.getType() == ExecutionEvent.STATE_CHANGED)
			checkFinished();
	}

	private static boolean isInProgress(TestStep step) {
		return step.getStartTime() != null && step.getEndTime() == null;
	}

	/**
	 * Ends the run once no step is in progress any more. A step starts its
	 * successors right after it has finished, so the run ends only when no step
	 * is in progress a moment later as well.
	 */
	private void checkFinished() {
		if (!running || isAnyInProgress())
			return;
		Thread check = new Thread(() -> {
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				// check at once
			}
			// The check runs 200 ms later on its own thread and repeats both tests under the
			// case's lock, so a step that started its successors in the meantime keeps the run
			// going. Every state event can start such a thread; only the first to find nothing in
			// progress ends the run.
			synchronized (TestCase.this) {
				if (!running || isAnyInProgress())
					return;
				// A stopped run counts as failed even when every step finished; otherwise one
				// failed or preparation-failed step makes the case fail.
				int state = stopped ? ExecutionStates.FAILED : ExecutionStates.DONE;
				for (int i = 0; i < getChildCount(); i++) {
					int s = ((TestStep) getChildAt(i)).getState();
					if (s == ExecutionStates.FAILED || s == ExecutionStates.PREPARATION_FAILED)
						state = ExecutionStates.FAILED;
				}
				finished(state);
			}
		}, "End of " + this);
		// Daemon, so a pending check never keeps the JVM alive.
		check.setDaemon(true);
		check.start();
	}

	private boolean isAnyInProgress() {
		for (int i = 0; i < getChildCount(); i++) {
			if (isInProgress((TestStep) getChildAt(i)))
				return true;
		}
		return false;
	}

	private synchronized void finished(int state) {
		// Only the first call records the state and logs; stop(), an early start failure and the
		// delayed checks may all call it.
		if (!running)
			return;
		lastState = state;
		running = false;
		getMessagePane().addMessage("Test case " + this + " finished: " + ExecutionStates.getName(state),
				state == ExecutionStates.DONE ? STYLE_SUCCESS : STYLE_ERROR);
		// Table, chart and tree are updated on the event thread.
		SwingUtilities.invokeLater(() -> {
			stepTableModel.fireTableDataChanged();
			refreshView();
			if (tree != null)
				tree.refreshTreeKeepPosition(false);
		});
	}

	public int getState() {
		return running ? ExecutionStates.RUNNING : lastState;
	}

	/** @return the state, or -1 when the case has no step to run */
	public int getStatus() {
		// With fewer than two children the case holds only its start step.
		return getChildCount() < 2 ? -1 : getState();
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isStopped() {
		return stopped;
	}

	public boolean isActive() {
		return caseActive;
	}

	public boolean isTabbedView() {
		return tabbedView;
	}

	/**
	 * Clears the results of the last run.
	 */
	public void reset() {
		if (running)
			return;
		for (int i = 0; i < getChildCount(); i++) {
			TestStep step = (TestStep) getChildAt(i);
			step.getFrame(); // the step's console, cleared by the step
			step.reset();
		}
		lastState = ExecutionStates.IDLE;
		stopped = false;
		stepTableModel.fireTableDataChanged();
	}

	/** Clears the results and the log. */
	public void clear() {
		reset();
		noticePanel.clear();
	}

	public JMessagePane getMessagePane() {
		return messagePane != null ? messagePane : noticePanel;
	}

	/** Sets the pane the steps log to; null logs to the case's own log. */
	public void setMessagePane(JMessagePane pane) {
		messagePane = pane;
	}

	/** Shows a step's result pane in a tab below the chart while the step runs. */
	public void stepStarted(String name, JMessagePane pane, Icon icon) {
		getMessagePane().addMessage("Step started: " + name, STYLE_INFO);
		SwingUtilities.invokeLater(() -> {
			JTabbedPane tabs = getStepTabs();
			// Tabs are found by name: a step that runs again replaces its tab, and steps with the
			// same name share one.
			int index = tabs.indexOfTab(name);
			if (index >= 0)
				tabs.removeTabAt(index);
			tabs.addTab(name, icon, new JScrollPane(pane));
		});
	}

	public void stepFinished(String name, JMessagePane pane, Icon icon) {
		getMessagePane().addMessage("Step finished: " + name, STYLE_INFO);
		SwingUtilities.invokeLater(() -> {
			int index = getStepTabs().indexOfTab(name);
			if (index >= 0)
				getStepTabs().setIconAt(index, icon);
		});
	}

	/**
	 * Executes a command of the flow chart's tool bar.
	 */
	public void handleCommand(String command) {
		try {
			if (JTestCaseFlowChart.CMD_STOP.equals(command)) {
				stop();
			} else if (JTestCaseFlowChart.CMD_RESET.equals(command)) {
				reset();
			} else if (JTestCaseFlowChart.CMD_CONNECT.equals(command)) {
				Object[] cells = view.graph.getSelectionCells();
				List<TestStep> steps = new ArrayList<TestStep>();
				for (int i = 0; i < cells.length; i++) {
					Object value = view.graph.getModel().getValue(cells[i]);
					if (value instanceof TestStep)
						steps.add((TestStep) value);
				}
				// Exactly two selected steps are connected; the first in the list is the source.
				// Other selections do nothing.
				if (steps.size() == 2)
					addDependency(steps.get(0), steps.get(1), StepDependency.IMMEDIATE);
			} else if (JTestCaseFlowChart.CMD_ADD_WAIT.equals(command)) {
				Sleeper sleeper = new Sleeper();
				addStepAfterSelection(sleeper);
				sleeper.refresh();
			} else if (JTestCaseFlowChart.CMD_ADD_COMPARE.equals(command)) {
				TestStep step = new TestStep(this);
				MsgComparator comparator = new MsgComparator(step);
				step.onNodeUpdate(comparator);
				attach(step);
				nameStep(step, "Compare");
			}
			// Stop and reset leave the project unmodified; every other command, even an unknown
			// one, marks it modified.
			if (!JTestCaseFlowChart.CMD_STOP.equals(command) && !JTestCaseFlowChart.CMD_RESET.equals(command))
				RuntimeEnv.getInstance().setProjectModified();
		} catch (Exception e) {
			JOptionDialog.showException(toString(), e);
		}
	}

	private void addStepAfterSelection(AbstractExecutable program) {
		Object selected = view.graph.getSelectionCell();
		Object value = selected == null ? null : view.graph.getModel().getValue(selected);
		TestStep step = addStep(program);
		if (value instanceof TestStep)
			addDependency((TestStep) value, step, StepDependency.IMMEDIATE);
	}

	// ------------------------------------------------------------------ view

	public void refreshView() {
		repaintNeeded = true;
		// The flag is set either way; the repainter, once it exists, repaints in place of this
		// call.
		if (repainter == null)
			view.getComponent().repaint();
	}

	public void selectStep(TestStep step) {
		view.selectStep(step);
	}

	public JTestCaseFlowChart.JTestCaseGraph getGraph() {
		return view.getGraph();
	}

	/**
	 * The chart above a tabbed pane with the step table, the step windows and the
	 * result panes of the running steps.
	 */
	public Component getGraphComponent() {
		if (graphComponent == null) {
			JTable table = new JTable(stepTableModel);
			table.getColumnModel().getColumn(0).setCellEditor(new StepInitCellEditor());
			getStepTabs().insertTab("Steps", null, new JScrollPane(table), null, 0);
			getStepTabs().insertTab("Step windows", null, getDesktopPane(), null, 1);
			graphComponent = new JSplitPane(JSplitPane.VERTICAL_SPLIT, view, getStepTabs());
			graphComponent.setResizeWeight(0.7);
		}
		// The repainter starts only with a main window and only once per case.
		if (repainter == null && JMainFrame.getInstance() != null) {
			repainter = new TestCase$2(this);
			repainter.start();
		}
		return graphComponent;
	}

	private JTabbedPane getStepTabs() {
		if (stepTabs == null)
			stepTabs = new JTabbedPane(JTabbedPane.BOTTOM);
		return stepTabs;
	}

	/** The desktop holding the windows of the steps. */
	public JMDIDesktopPane getDesktopPane() {
		if (desktopPane == null)
			desktopPane = new JMDIDesktopPane();
		// Frames without a parent are added on every call, so frames of steps added later appear
		// too.
		for (int i = 0; i < getChildCount(); i++) {
			TestStep step = (TestStep) getChildAt(i);
			if (step.getFrame() != null && step.getFrame().getParent() == null)
				desktopPane.add(step.getFrame());
		}
		return desktopPane;
	}

	/** The flow chart; the case's log is shown in a work tab. */
	@Override
	public Component getDetailView() {
		if (JMainFrame.getInstance() != null)
			JMainFrame.getInstance().mainPanel.addWorkTab(new TestCase$1(this));
		return getGraphComponent();
	}

	/** Shows the case in the main window, its log in a work tab. */
	public void open() {
		if (JMainFrame.getInstance() == null)
			return;
		if (JMainFrame.getTree() != null)
			JMainFrame.getTree().setSelected(this, true);
		JMainFrame.getInstance().mainPanel.addWorkTab(new TestCase$1(this));
	}

	/** Lets the user rename the case. */
	public void showProperties() throws Exception {
		rename(this);
	}

	/** Asks the user for a new name of a case or suite and renames it. */
	static void rename(DynamicTreeNode node) throws Exception {
		Object name = JOptionPane.showInputDialog(JMainFrame.getInstance(), "Name", node.toString(),
				JOptionPane.PLAIN_MESSAGE, null, null, node.getName());
		if (name != null && !name.toString().trim().equals("")) {
			node.checkName(name.toString());
			node.setName(name.toString().trim());
			RuntimeEnv.getInstance().setProjectModified();
			if (node.getTree() != null)
				node.getTree().refreshTreeKeepPosition(false);
		}
	}

	/** @return the suite handling this case's remove command */
	public TestSuite getOwner() {
		return (TestSuite) getParent();
	}

	@Override
	public Icon getNodeImage(boolean expanded) {
		return nodeIcon;
	}

	@Override
	public JPopupMenu getPopupMenu() {
		return new TestCaseMenu(this).getPopupMenu();
	}

	// ------------------------------------------------------------------ publishing

	/**
	 * Writes the case's report: a table of its steps with their results and the
	 * case's log, and the report of each step.
	 *
	 * @param dir the publishing folder (that of the index)
	 */
	public void exportHtml(File dir) throws IOException {
		// each page is written where the index links it (PublishNode: the case's path, then the page's name)
		outputFile = new File(fileName(toString()) + ".html");
		PublishNode node = new PublishNode(new PublishNode(new PublishNode(new TestSuite[0]), getOwner()), this);
		File page = new File(dir, node.getDetailView());
		outputFile = new File(page.getParentFile(), outputFile.getName()); // the page, unless the path has no separators
		page.getParentFile().mkdirs();
		for (int i = 0; i < getChildCount(); i++) {
			TestStep step = (TestStep) getChildAt(i);
			try {
				// written into the page's folder (or beside its name), then moved where the index links it
				step.exportHtml(new File(page.getParentFile(), "."));
				// Step reports are matched to the index's pages by position, so the PublishNode's
				// children must follow the case's children in order.
				Files.move(step.getFile().toPath(), new File(dir, node.getChildren()[i].getDetailView()).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
				step.exportImage(dir.getAbsolutePath() + File.separator);
			} catch (Exception e) {
				logger.warning("Step " + step + " not exported: " + e);
			}
		}

		DefaultTableModel model = new DefaultTableModel(new Object[] { "Name", "Result", "Runs", "Duration [s]" }, 0);
		model.addRow(new Object[] { toString(), ExecutionStates.getName(getState()), "", "" });
		for (int i = 0; i < getChildCount(); i++) {
			TestStep step = (TestStep) getChildAt(i);
			model.addRow(new Object[] { step.toString(), ExecutionStates.getName(step.getState()),
					"" + step.getRunCount(), step.getDuration() < 0 ? "" : "" + step.getDuration() });
		}
		writeReport(page, toString(), reportTable(model, new TestCase$7(this), 1, "Steps"),
				reportTable(noticePanel.getTableModel(), new TestCase$8(this), 0, "Log"));
	}

	/**
	 * Every character outside letters, digits, "_", "." and "-" becomes "_": "Test case 1" gives
	 * "Test_case_1". "a b" and "a_b" give the same file name.
	 */
	static String fileName(String name) {
		return name.replaceAll("[^A-Za-z0-9_.-]", "_");
	}

	/** @return a table of a report, as wide as the page */
	static HtmlTable reportTable(TableModel model, AbstractHtmlTableCellRenderer renderer, int border, String title) {
		HtmlTable table = new HtmlTable(model);
		table.setRenderer(renderer);
		table.setBorder(border);
		table.setWidth(98, true);
		table.setTableTitle(title);
		return table;
	}

	/** Writes a report page: the title as heading, the table of results and the log below it. */
	static void writeReport(File file, String title, HtmlTable results, HtmlTable log) throws IOException {
		// FileWriter writes in the platform's default encoding; the writer is closed even when
		// writing fails.
		BufferedWriter writer = new BufferedWriter(new FileWriter(file));
		try {
			writer.write("<html><head><title>" + HtmlHelper.replaceSpecialCharacters(title)
					+ "</title></head><body>\n");
			writer.write("<h1>" + HtmlHelper.replaceSpecialCharacters(title) + "</h1>\n");
			writer.write(results.toHTML(true));
			writer.write("\n<br/>\n");
			writer.write(log.toHTML(true));
			writer.write("\n</body></html>\n");
		} finally {
			writer.close();
		}
	}

	public File getFile() {
		return outputFile;
	}

	public String getImage(boolean expanded) {
		// The name carries the state number: state 40 gives "testcase40.png".
		return "testcase" + getState() + ".png";
	}

	// ------------------------------------------------------------------ XML

	@Override
	public String getTagName() {
		return TAG;
	}

	/** @return the steps, then one element per dependency (indexes of source and target step) */
	@Override
	public XMLSupplier[] getDependents() {
		List<XMLSupplier> list = new ArrayList<XMLSupplier>();
		XMLSupplier[] own = super.getDependents();
		for (int i = 0; own != null && i < own.length; i++)
			list.add(own[i]);
		StepDependency[] deps = view.getDependencies();
		for (int i = 0; i < deps.length; i++) {
			Map<String, String> attr = new HashMap<String, String>();
			// Indexes are child positions, as the reading constructor resolves them with
			// getChildAt; reordering children before saving changes which steps they name.
			attr.put("source", "" + getIndex(deps[i].getSource()));
			attr.put("target", "" + getIndex(deps[i].getTarget()));
			attr.put("kind", "" + deps[i].getKind());
			list.add(new XMLElement(TAG_DEPENDENCY, attr));
		}
		return list.toArray(new XMLSupplier[list.size()]);
	}
}
