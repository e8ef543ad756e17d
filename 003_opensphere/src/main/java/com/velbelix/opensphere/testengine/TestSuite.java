package com.velbelix.opensphere.testengine;

import com.velbelix.opensphere.ActionType;
import com.velbelix.opensphere.ExecutionStates;
import com.velbelix.opensphere.Globals;
import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.JMainFrame;
import com.velbelix.opensphere.JMainToolBar;
import com.velbelix.opensphere.ReportPublisher;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.notice.JMessagePane;
import com.velbelix.opensphere.testengine.publish.FileImageSource;
import com.velbelix.opensphere.testengine.publish.PublishNode;
import com.velbelix.opensphere.testengine.publish.Publisher;
import com.velbelix.swing.tree.DynamicTreeNode;
import com.velbelix.xml.XMLWriter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * A test suite: test cases run one after the other.
 */
public class TestSuite extends Globals implements FileImageSource {
	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(TestSuite.class.getName());
	static ImageIcon tabIcon = IconLoader.loadIcon("testsuite.gif");
	static ImageIcon nodeIcon = IconLoader.loadIcon("testsuite.gif");

	/** Set to stop a sequence of suites started by {@link #run(boolean)}. */
	static volatile boolean stopRequested;

	public static final String TAG = "testsuite";

	/** The suite's log, shown in a work tab ({@link TestSuite$2}). */
	JMessagePane noticePanel = new JMessagePane();

	private boolean enabled = true;
	private volatile boolean running;
	private volatile boolean stopped;
	private File outputFile;

	public TestSuite(DynamicTreeNode parent) {
		super(TestCase.uniqueName(parent instanceof Globals ? (Globals) parent : null, "Test suite "));
	}

	public TestSuite(String name) {
		super(name);
	}

	/**
	 * Reads a suite written by {@link #getDependents()}.
	 */
	public TestSuite(Element element) throws Exception {
		super(element);
		// Only test case elements are read; other child elements are ignored.
		for (Iterator<?> it = element.elementIterator(TestCase.TAG); it.hasNext();) {
			Element e = (Element) it.next();
			addChildDontRefreshTree(new TestCase(this, e));
		}
	}

	public void addChild(TestCase testCase) {
		super.addChild(testCase);
		RuntimeEnv.getInstance().setProjectModified();
	}

	public TestCase getTestCase(int index) {
		return (TestCase) getChildAt(index);
	}

	// ------------------------------------------------------------------ execution

	/**
	 * Starts (true) or stops (false) the suite.
	 */
	public void run(boolean start) {
		if (start) {
			if (running)
				return;
			// The flag is static and shared by all suites, so stopping any one suite also requests
			// stop of every sequence started by run.
			stopRequested = false;
			new TestSuite$6(new TestSuite[] { this }).start();
		} else {
			stopRequested = true;
			stopped = true;
			for (int i = 0; i < getChildCount(); i++)
				getTestCase(i).stop();
		}
	}

	/** Runs the suite in a worker thread. */
	public void startExecution() {
		if (running)
			return;
		// Set before the thread starts, so a second call made meanwhile is ignored.
		running = true;
		new TestSuite$3(this).start();
	}

	/**
	 * Runs the active test cases one after the other, each from its start step,
	 * waiting for each to finish.
	 *
	 * @return the final state
	 */
	public Object runTests() {
		// Set here as well, so the suite can also be run directly in the caller's thread.
		running = true;
		stopped = false;
		noticePanel.addMessage("Test suite started: " + this, TestCase.STYLE_INFO);
		try {
			// A stop is noticed between cases; the running case ends through its own stop().
			for (int i = 0; i < getChildCount() && !stopped; i++) {
				TestCase tc = getTestCase(i);
				if (!tc.isActive())
					continue;
				tc.execute(true);
				// Polls every 100 ms. An interrupt stops the case, and the loop still waits until
				// it is no longer running.
				while (tc.isRunning()) {
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
						tc.stop();
					}
				}
				noticePanel.addMessage(tc + ": " + ExecutionStates.getName(tc.getState()),
						tc.getState() == ExecutionStates.DONE ? TestCase.STYLE_SUCCESS : TestCase.STYLE_ERROR);
			}
		} catch (RuntimeException e) {
			// A runtime error ends the remaining cases; running is cleared in the finally block
			// all the same.
			logger.throwing(TestSuite.class.getName(), "runTests", e);
			noticePanel.addMessage(e.toString(), TestCase.STYLE_ERROR);
		} finally {
			running = false;
		}
		// Read only after running is cleared; otherwise it would always be RUNNING.
		int state = getState();
		noticePanel.addMessage("Test suite " + this + " finished: " + ExecutionStates.getName(state),
				state == ExecutionStates.DONE ? TestCase.STYLE_SUCCESS : TestCase.STYLE_ERROR);
		if (tree != null)
			javax.swing.SwingUtilities.invokeLater(() -> tree.refreshTreeKeepPosition(false));
		return Integer.valueOf(state);
	}

	/** Clears the results and runs the suite again. */
	public void restart() {
		clear();
		run(true);
	}

	/** Clears the results of all cases and the suite's log. */
	public void clear() {
		if (running)
			return;
		for (int i = 0; i < getChildCount(); i++)
			getTestCase(i).clear();
		noticePanel.clear();
	}

	/**
	 * @return running (20) while running; else failed (60) if a case failed, done
	 *         (40) if all active cases are done, idle (0) otherwise
	 */
	public int getState() {
		// A running or failed case decides at once, even if inactive. Done needs at least one case
		// and every active case done: cases DONE and inactive IDLE give DONE, while no cases give
		// IDLE.
		if (running)
			return ExecutionStates.RUNNING;
		boolean done = getChildCount() > 0;
		for (int i = 0; i < getChildCount(); i++) {
			TestCase tc = getTestCase(i);
			int s = tc.getState();
			if (s == ExecutionStates.RUNNING)
				return ExecutionStates.RUNNING;
			if (s == ExecutionStates.FAILED || s == ExecutionStates.PREPARATION_FAILED)
				return ExecutionStates.FAILED;
			if (tc.isActive() && s != ExecutionStates.DONE)
				done = false;
		}
		return done ? ExecutionStates.DONE : ExecutionStates.IDLE;
	}

	/** @return the state, or -1 when the suite has no case */
	public int getStatus() {
		return getChildCount() == 0 ? -1 : getState();
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isSelected() {
		return enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isRunnable() {
		return enabled && !running && getChildCount() > 0;
	}

	public boolean isPublishable() {
		int s = getState();
		return s == ExecutionStates.DONE || s == ExecutionStates.FAILED;
	}

	public boolean canClear() {
		return !running;
	}

	public boolean canRestart() {
		return !running && getChildCount() > 0;
	}

	// ------------------------------------------------------------------ tree

	/**
	 * Adds a copy of the suite (written and read back) after it.
	 */
	public void copy() throws Exception {
		StringWriter out = new StringWriter();
		// Writing and reading back gives a copy that shares no cases or steps with the original.
		// "Suite A" is named "Suite A 1", or the next free number.
		XMLWriter.write(out, this, null, null);
		Element e = new SAXReader().read(new StringReader(out.toString())).getRootElement();
		TestSuite copy = new TestSuite(e);
		copy.name = TestCase.uniqueName((Globals) getParent(), getName() + " ");
		((DynamicTreeNode) getParent()).addChild(((DynamicTreeNode) getParent()).getIndex(this) + 1, copy);
		RuntimeEnv.getInstance().setProjectModified();
	}

	/** @return the node removing this suite on request: the parent suite, else the suite itself */
	public TestSuite getHandler() {
		return getParent() instanceof TestSuite ? (TestSuite) getParent() : this;
	}

	/**
	 * Removes the node (a case of this suite, or the suite itself) from its parent.
	 */
	public void handle(Globals node, String command) {
		// The node is stopped before it is detached, so no run goes on outside the tree.
		if (node instanceof TestSuite)
			((TestSuite) node).run(false);
		else if (node instanceof TestCase)
			((TestCase) node).stop();
		if (node.getParent() instanceof DynamicTreeNode)
			((DynamicTreeNode) node.getParent()).removeChildReference(node);
		else
			node.removeFromParent();
		RuntimeEnv.getInstance().setProjectModified();
	}

	/** Lets the user rename the suite. */
	public void showProperties() throws Exception {
		TestCase.rename(this);
	}

	@Override
	public Icon getNodeImage(boolean expanded) {
		return nodeIcon;
	}

	@Override
	public JPopupMenu getPopupMenu() {
		return new TestSuiteMenu(this).getPopupMenu();
	}

	/**
	 * The suite's log with buttons to run and stop it; the tool bar's button
	 * ADD_TESTCASE adds a test case to it.
	 */
	@Override
	public Component getDetailView() {
		if (JMainFrame.getInstance() != null) {
			JMainToolBar toolbar = JMainFrame.getInstance().getToolBar();
			toolbar.setButtonEnabled(ActionType.ADD_TESTCASE, true);
			// Set each time the view is shown, so the button adds cases to the suite shown last.
			toolbar.setActionListener(ActionType.ADD_TESTCASE, e -> addChild(new TestCase(this)), true);
			JMainFrame.getInstance().mainPanel.addWorkTab(new TestSuite$2(this));
		}
		JToolBar bar = new JToolBar();
		bar.setFloatable(false);
		JButton runButton = new JButton("Run");
		runButton.addActionListener(e -> run(true));
		bar.add(runButton);
		JButton stopButton = new JButton("Stop");
		stopButton.addActionListener(e -> run(false));
		bar.add(stopButton);
		JButton clearButton = new JButton("Clear");
		clearButton.addActionListener(e -> clear());
		bar.add(clearButton);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(bar, BorderLayout.NORTH);
		panel.add(new JScrollPane(noticePanel), BorderLayout.CENTER);
		return panel;
	}

	@Override
	public String getTagName() {
		return TAG;
	}

	// ------------------------------------------------------------------ publishing

	/**
	 * Publishes the report of the suites into the publishing folder.
	 */
	public static void export(TestSuite[] suites) throws IOException {
		ReportPublisher publisher = RuntimeEnv.getInstance().getPublisher();
		(publisher instanceof Publisher ? (Publisher) publisher : new Publisher()).publish(suites);
	}

	/**
	 * Writes the suite's report (a table of its cases with their results and the
	 * suite's log) and the reports of its cases.
	 */
	public void exportHtml(File dir) throws IOException {
		// the page is written where the index links it (PublishNode: the suite's path, then the page's name)
		outputFile = new File(TestCase.fileName(toString()) + ".html");
		File page = new File(dir, new PublishNode(new PublishNode(new TestSuite[0]), this).getDetailView());
		outputFile = new File(page.getParentFile(), outputFile.getName()); // the page, unless the path has no separators
		page.getParentFile().mkdirs();
		// Case reports are written first; an IOException from one ends the export before the
		// suite's own page.
		for (int i = 0; i < getChildCount(); i++)
			getTestCase(i).exportHtml(dir);

		javax.swing.table.DefaultTableModel model = new javax.swing.table.DefaultTableModel(
				new Object[] { "Name", "Result" }, 0);
		model.addRow(new Object[] { toString(), ExecutionStates.getName(getState()) });
		// An empty row separates the suite's own result from its cases.
		model.addRow(new Object[] { "", "" });
		for (int i = 0; i < getChildCount(); i++) {
			TestCase tc = getTestCase(i);
			model.addRow(new Object[] { tc.toString(), ExecutionStates.getName(tc.getState()) });
		}
		TestCase.writeReport(page, toString(),
				TestCase.reportTable(model, new TestSuite$4(this), 1, "Test cases"),
				TestCase.reportTable(noticePanel.getTableModel(), new TestSuite$5(this), 0, "Log"));
	}

	public File getFile() {
		return outputFile;
	}

	public String getImage(boolean expanded) {
		return "testsuite" + getState() + ".png";
	}
}
