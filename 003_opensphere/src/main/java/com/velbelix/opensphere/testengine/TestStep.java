/*
 * Wraps one executable program as a step in a test case's graph and runs it when its predecessors
 * finish. The constructors build a step from a type string, an existing node or a stored XML
 * element, and each path registers the step as a listener on its held node or executor through
 * setupStep. execute() starts either the held node or a new ProgramExecutor. State changes come
 * back through onExecutionEvent, which recolours the graph cell, records finish or abort times and
 * calls onPredecessorFinished on the targets of outgoing dependencies, so a run spreads through
 * the graph. startTime, finishTime and abortTime drive getState and getDuration, and reset()
 * clears them. The parent is always cast to TestCase, and cellView must be set before reset,
 * execute, finish or any state event.
 */
package com.velbelix.opensphere.testengine;

import com.velbelix.opensphere.AbstractExecutable;
import com.velbelix.opensphere.ActionType;
import com.velbelix.opensphere.Dependable;
import com.velbelix.opensphere.ExecutableNode;
import com.velbelix.opensphere.ExecutionEvent;
import com.velbelix.opensphere.ExecutionStates;
import com.velbelix.opensphere.JMainFrame;
import com.velbelix.opensphere.JMainToolBar;
import com.velbelix.opensphere.ProgramExecutor;
import com.velbelix.opensphere.PropertyEditor;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.StateListener;
import com.velbelix.opensphere.notice.JConsole;
import com.velbelix.opensphere.notice.JMessagePane;
import com.velbelix.opensphere.notice.Notice;
import com.velbelix.opensphere.testengine.publish.FileImageSource;
import com.velbelix.swing.JMDIDesktopPane;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.LayeredIcon;
import com.velbelix.util.XString;
import com.velbelix.web.element.AbstractHtmlTableCellRenderer;
import com.velbelix.web.element.HtmlHelper;
import com.velbelix.web.element.HtmlTable;
import com.velbelix.xml.XMLSupplier;
import com.velbelix.xml.XMLWriter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;

/**
 * A test step executes an ExecutableNode (program) and stores the respective
 * results.
 * 
 */
public class TestStep extends ExecutableNode implements StateListener, FileImageSource, Dependable, XMLSupplier {
	private static Logger log = Logger.getLogger(TestStep.class.getName());

	public static final Color idleColor = new Color(-51);
	public static final Color runningColor = new Color(120, 255, 120);
	public static final Color errorColor = new Color(255, 90, 90);

	/**
	 * decode never reads the strings table, so these constants can be computed here, before the
	 * static block further down fills that table.
	 */
	public static final String DEFAULT_TAG = decode("", 94, 26, 39, 63, 74);
	public static final String DEFAULT_TYPE = decode("", 94, 26, 39, 63, 74);
	
	private boolean autoRun;

	private File outputFile;

	private Rectangle bounds;
	/**
	 * Persisted by getAttributes as an RGB int and rebuilt with new Color(int) by the XML
	 * constructor.
	 */
	private Color color = idleColor;
	JMessagePane messagePane;
	/**
	 * Incremented on each DONE state event and set back to zero by reset().
	 */
	private int runCount;
	private Date startTime;
	/**
	 * finishTime is set by a DONE event or finish(); abortTime is set on failure. getState reports
	 * FAILED while abortTime is non-null, and getEndTime prefers finishTime.
	 */
	private Date finishTime, abortTime;
	/**
	 * Counts predecessor-finished notifications since the last reset; onPredecessorFinished
	 * compares it with the test case's predecessor count.
	 */
	private int completedCount;
	/**
	 * Graph vertex whose user object is this step; every constructor creates one.
	 */
	private DefaultGraphCell cell;
	/**
	 * Must be supplied through setCellView before reset, execute, finish or a state event, because
	 * those change its attributes without a null check.
	 */
	private CellView cellView;

	/**
	 * When false and the test case uses a tabbed view, getDetailView returns the stored detail
	 * view instead of the graph.
	 */
	private boolean active = true;

	/**
	 * Creates a new test step using default settings.
	 */
	public TestStep(TestCase testCase) {
		// No held node or executor exists yet, so setupStep is not called here.
		cell = new DefaultGraphCell(this);
		this.setParent(testCase);
	}

	/**
	 * Creates a new test step using an ExecutableNode type string.
	 */
	public TestStep(TestCase tc, String type) throws IllegalArgumentException {
		cell = new DefaultGraphCell(this);
		this.setParent(tc);
		// The type string selects the kind of step. One value holds a DummyProgram. Another
		// creates a named step with its own console and property editor. Any other value is logged
		// and rejected with IllegalArgumentException.
		if (type.equals(strings[21])){
			this.onNodeUpdate(new DummyProgram(strings[22]));
			
		} else if (type.equals(strings[27])) {
			this.name = createUniqueName(strings[26]);
			console = new JConsole(this, true);
			propertyEditor = new PropertyEditor(this);
			showProperties();
		} else {
			log.severe(strings[25] + type + strings[24] );
			throw new IllegalArgumentException(strings[28] + type + strings[23]);
		}
		setupStep();
	}

	/**
	 * Creates a new test step using an ExecutableNode.
	 */
	public TestStep(TestCase testCase, ExecutableNode node) throws Exception {
		super(testCase);
		cell = new DefaultGraphCell(this);
		// Without an onFinish program, only the node's type is copied, and execute() later runs it
		// through a ProgramExecutor. Otherwise the program becomes the held node.
		if (node.onFinish() == null) {
			type = node.getType();
		} else
			this.onNodeUpdate(node.onFinish());
		selectStepElement(node.getElement());
		setupStep();
	}

	public TestStep(TestCase tc, Element elem) throws Exception {
		// selectStepElement is static so it can run inside the super call before the instance
		// exists. It hands the superclass the nested step element when there is one, otherwise the
		// element itself.
		super(tc, selectStepElement(elem));
		cell = new DefaultGraphCell(this);
		// Links the held node back to this step.
		if (this.holdingNode != null) this.holdingNode.setHoldingNode(this);

		try {
			this.name = elem.attributeValue(strings[37]);
			if (elem.attributeValue(strings[38]) != null){
				autoRun = elem.attributeValue(strings[41]).equals(strings[42]);
			}
			// Geometry is read only when a position attribute exists. A missing width or height
			// falls back to 100 by 60. For example, a step stored with only x, y and a colour gets
			// a 100x60 rectangle at (x, y). The colour attribute is parsed unconditionally here,
			// so a missing or non-numeric value makes Integer.parseInt throw NumberFormatException
			// out of the constructor.
			if (elem.attributeValue("") != null) {
				int x = Integer.parseInt(elem.attributeValue(""));
				int y = Integer.parseInt(elem.attributeValue(""));
				int w = (elem.attributeValue(strings[36]) == null)?100:Integer.parseInt(elem.attributeValue(strings[35]));
				int h = (elem.attributeValue(strings[43]) == null)?60:Integer.parseInt(elem.attributeValue(strings[39]));
				bounds = new Rectangle(x, y, w, h);
				int c = Integer.parseInt(elem.attributeValue(strings[40]));
				color = new Color(c);
			}
			this.setupStep();
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public void onNodeUpdate(AbstractExecutable node) {
		super.onNodeUpdate(node);
		setupStep();
	}
	
	/**
	 * Every step except the test case's first step can be copied.
	 */
	public boolean isCopyable(){
		return !this.isFirstStep();
	}
	
	@Override
	public Object clone(){		
		try {
			StringWriter out = new StringWriter();
			XMLWriter.write(out, this, null, null);
			SAXReader reader = new SAXReader(strings[55]);
			Document doc = reader.read(new StringReader(out.toString()));
			Element e = doc.getRootElement();
			TestStep newInstance = new TestStep(null,e);
			return newInstance;
		} catch (Exception e) {
			JOptionDialog.showException(strings[56], strings[57] + this.getPathString(), e);
		}
		return null;
	}

	/**
	 * Searches only the direct children for the first element with the step tag name; it returns
	 * te itself when none matches.
	 */
	private static Element selectStepElement(Element te) {		
		Iterator it = te.elementIterator();
		while (it.hasNext()) {
			Element e = (Element) it.next();
			if (e.getName().equals(strings[0])) {
				return e;
			}
		}
		return te;
	}

	public void setCell(DefaultGraphCell cell) {
		this.cell = cell;
	}

	public DefaultGraphCell getCell() {
		return cell;
	}

	public CellView getCellView() {
		return cellView;
	}

	public void setCellView(CellView cellView) {
		this.cellView = cellView;
	}

	public Color getColor() {
		return color;
	}

	public String getStatusText() {
		// The first step always reports one fixed text. Other steps report the executor's state
		// text, then the held node's state name, and otherwise an empty string.
		if (((TestCase) this.parent).getFirstStep() == this){
			  return strings[63];
		}
		if (this.executor != null) return strings[62] + executor.getStateText()+"";
		if (holdingNode != null) return holdingNode.getStateName();

		return "";
	}

	/**
	 * Registers this step with whichever of the held node and the executor exist; when both are
	 * null nothing is registered.
	 */
	private void setupStep() {
		if (this.holdingNode != null) {
			holdingNode.addListener(this);
		}
		if (executor != null)
			executor.addStateListener(this);

	}

	/**
	 * Clears counters and timestamps, so getState returns IDLE afterwards. Then it restores a
	 * 1-pixel black border and light grey background on the cell. It needs console and cellView to
	 * be non-null.
	 */
	public void reset() {
		console.getMessagePane().clear();
		this.runCount = 0;
		this.completedCount = 0;
		this.startTime = null;
		this.finishTime = null;
		this.abortTime = null;
		AttributeMap attr = new AttributeMap();
		GraphConstants.setLineWidth(attr, 1.0f);
		GraphConstants.setLineColor(attr, Color.black);
		GraphConstants.setBackground(attr, Color.lightGray);
		cellView.changeAttributes(((TestCase) this.parent).getGraph().getGraphLayoutCache(), attr);
		((TestCase) this.parent).refreshView();

	}

	/**
	 * Resets the step and then checks the held node. With no held node it returns READY. Otherwise
	 * it returns the held node's value, and when that value is not READY it first drains the
	 * node's queued notices into the test case's message pane. execute() treats any non-READY
	 * result as a reason to stop before starting.
	 */
	public int run() {
		log.info(strings[100] + this + strings[98] );
		this.reset();
		if (this.holdingNode != null) {
			int state = this.holdingNode.getType();
			if (state != ExecutionStates.READY){
				while(holdingNode.hasNotices()){
					Notice notice = holdingNode.pollNotice();
					((TestCase) this.parent).getMessagePane().addMessage(notice.text, notice.style);
				}
				
			}
			log.info(strings[102] + this + strings[97] + ExecutionStates.getStateName(state) );
			return state;
		} else {
			log.info(strings[101] + this + strings[99] );
			return ExecutionStates.READY;
		}
	}

	public int getRunCount() {
		return this.runCount;
	}

	/**
	 * Gets the duration of the latest execution round.
	 * 
	 * @return The duration in seconds.
	 */
	public long getDuration() {
		// Because && binds tighter, this reads: no start, or neither finish nor abort. Example: a
		// start at 10:00:00.000 and a finish at 10:00:02.600 give 2600 ms, 2600/1000 = 2.6, which
		// rounds to 3.
		if (this.startTime == null || this.finishTime == null && this.abortTime == null) {
			return -1;
		} else {
			return Math.round(((this.finishTime != null ? this.finishTime.getTime() : this.abortTime.getTime())
					- this.startTime.getTime()) / 1000d);
		}
	}

	public Rectangle getBounds() {
		return this.bounds;

	}

	public Color getFillColor() {
		return this.color;
	}

	public TestCase getTestCase() {
		return (TestCase) this.parent;
	}

	public Date getStartTime() {
		return this.startTime;
	}


	public Date getEndTime() {
		return (this.finishTime != null) ? this.finishTime : this.abortTime;
	}

	/**
	 * Recurses through predecessors of predecessors, so it is true for any step upstream, not only
	 * for direct predecessors.
	 */
	public boolean dependsOn(TestStep step) {
		TestStep[] steps = ((TestCase) parent).getPredecessors(this);
		for (int i = 0; i < steps.length; i++) {
			if (steps[i] == step)
				return true;
			else if (steps[i].dependsOn(step))
				return true;
		}
		return false;
	}

	/**
	 * Checks direct successors only, unlike dependsOn.
	 */
	public boolean isLinkedTo(TestStep step) {
		TestStep[] outLinks = ((TestCase) parent).getSuccessors(this);
		for (int i = 0; i < outLinks.length; i++) {
			if (outLinks[i] == step)
				return true;
		}
		return false;
	}
	
	/**
	 * A step without a parent, such as one produced by clone(), counts as first only if it holds a
	 * DummyProgram.
	 */
	public boolean isFirstStep() {
		if (this.parent == null) //is dummy step?
			return this.holdingNode instanceof DummyProgram;
		else
			return ((TestCase) this.parent).getFirstStep() == this;
	}

	@Override
	public void onExecutionEvent(ExecutionEvent evt) {
		// Only STATE_CHANGED events are handled. A failure state stamps abortTime and paints the
		// cell red. DONE stamps finishTime, increments runCount and paints the cell idle. Then,
		// unless the test case is stopped, DONE notifies dependents.
		log.fine(strings[73] + this.toString() + strings[76] + ExecutionStates.getStateName(this.getState()) + "");
		if (evt.getType() == ExecutionEvent.STATE_CHANGED) {
			int state;
			AttributeMap attr = new AttributeMap();
			GraphConstants.setIcon(attr, getNodeImage(false));
			if ((state = this.getState()) == ExecutionStates.PREPARATION_FAILED
					|| state == ExecutionStates.FAILED) {
				this.abortTime = new Date();
				((TestCase) this.parent).getMessagePane().addMessage(strings[74] + this.toString() , strings[67]);
				GraphConstants.setBackground(attr, errorColor);
			} else if (state == ExecutionStates.DONE) {
				this.finishTime = new Date();
				// The success message appears only if no failure was recorded and the held program
				// is not a DummyProgram.
				if (this.abortTime == null && !(this.onFinish() instanceof DummyProgram)) {
					((TestCase) this.parent).getMessagePane().addMessage(strings[79] + this.toString() + strings[69], strings[68]);
				}
				this.runCount++;
				GraphConstants.setBackground(attr, idleColor);
				if (!((TestCase) this.parent).isStopped()) {
					// set when a triggered dependency has already run its target
					boolean calledLazy = false;
					TestStep lazyTrigger = null;
					log.fine(strings[70] + this.toString() + strings[66] );
					StepDependency[] deps = ((TestCase) this.parent).getOutgoingDependencies(this);
					for (int i = 0; deps != null &&  i < deps.length; i++) {
						// Immediate targets are notified at once. For lazy targets only the last
						// one seen is remembered. Triggered targets are notified and also cancel
						// the lazy one. Other dependencies are only logged. Example: with [lazy A,
						// triggered B], only B is notified; with [lazy A, immediate C], C is
						// notified in the loop and A after it.
						if (deps[i].isImmediate()) {
							log.fine(strings[75] + deps[i].getTarget().toString() + strings[78] );
							deps[i].getTarget().onPredecessorFinished();
						} else if (deps[i].isLazy()) {
							lazyTrigger = deps[i].getTarget();
						} else if (deps[i].isTriggered()) {
							log.fine(strings[80] + deps[i].getTarget().toString() + strings[72] );
							calledLazy = true;
							deps[i].getTarget().onPredecessorFinished();
						} else {
							log.fine(strings[71] + deps[i].getTarget().toString() + strings[77]); 
						}
					}
					if (!calledLazy && lazyTrigger != null) {
						log.fine(strings[81] + lazyTrigger.toString());
						lazyTrigger.onPredecessorFinished();
					}
				}
			}
			// For every state change, the icon and background gathered above are applied, and the
			// graph, tree and step table are refreshed.
			cellView.changeAttributes(((TestCase) this.parent).getGraph().getGraphLayoutCache(), attr);
			((TestCase) parent).refreshView();
			if (this.tree != null) this.tree.refreshTreeKeepPosition(false);
			((TestCase) this.parent).stepTableModel.fireTableDataChanged();
		}
	}

	/**
	 * Removes this test step, but not the underlying onFinish node. The first
	 * step of a test case can not be removed.
	 * 
	 * @param confirm
	 *            If set, the first step is protected and the graph cell is
	 *            removed as well.
	 */
	@Override
	public void remove(boolean confirm) {
		// With confirm, the first step is refused with an error dialog. Any other step is detached
		// from its graph cell and the cell is removed before the superclass removal. Without
		// confirm, the graph cell stays.
		if (confirm) {
			if (this.isFirstStep()) {
				new Exception().printStackTrace();
				JOptionPane.showMessageDialog(tree, strings[64], strings[65],
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			cell.setUserObject(null);
			((TestCase) parent).getGraph().removeCell(cell);
		}
		super.remove(confirm);
	}

	/**
	 * Called when a preceding step has finished; this step is executed once
	 * all preceding steps are done.
	 */
	public void onPredecessorFinished() {
		// Example: with three predecessors, the third call brings completedCount to 3 and starts
		// execution. Further calls overshoot the count and start nothing until reset() zeroes it.
		int c = ((TestCase) this.parent).getPredecessorCount(this)	;
		log.fine(strings[29] + (this.completedCount + 1) + strings[30] + c);
		if (++this.completedCount == c) {
			this.execute();
		}
	}

	@Override
	public void execute() {
		// Returns without starting when isDone() holds or the test case has been stopped.
		if (this.isDone() || ((TestCase) this.parent).isStopped()){
			return;
		}
		// An auto-run step first calls run(). A non-READY result reports the problem, refreshes
		// the tree, calls finish() and returns without starting the program.
		if (this.autoRun) {
			JMessagePane monitor = ((TestCase) this.parent).getMessagePane();
			monitor.addMessage(strings[89] + this, strings[83]);
			int state = this.run();
			if (state != ExecutionStates.READY) {
				log.fine(strings[85] + ExecutionStates.getStateName(state));
				monitor.addMessage(strings[90] + this + strings[91], strings[87]);
				JMainFrame.getTree().refreshTreeKeepPosition(false);
				this.finish();
				return;
			} else {
				if (!(this.holdingNode instanceof DummyProgram)){
					monitor.addMessage(strings[88] + this + strings[92], strings[93]);
				}
			}
		}
		if (!(this.onFinish() instanceof DummyProgram)){
			((TestCase) this.parent).getMessagePane().addMessage(strings[82] + this.toString(), strings[84]);
		}
		// Marks the start of a round and clears the previous finish time, so getState leaves IDLE
		// and getDuration waits for the new end.
		this.startTime = new Date();
		this.finishTime = null;
		AttributeMap attr = new AttributeMap();
		GraphConstants.setBackground(attr, runningColor);
		cellView.changeAttributes(((TestCase) this.parent).getGraph().getGraphLayoutCache(), attr);
		RuntimeEnv.getInstance().getStatusBar().setMessage(strings[86]);
		// Without an onFinish program, a ProgramExecutor is built from the held node's name and
		// type after substitution-variable replacement. Both this step and the test case listen to
		// it, and the frame starts it. Otherwise the frame starts the held node directly.
		if (this.onFinish() == null) {	
			String hNodeName = RuntimeEnv.getInstance().replaceSubstitutionVars(this.getHoldingNode());
			String hType = RuntimeEnv.getInstance().replaceSubstitutionVars(this.getType());
			executor = new ProgramExecutor(hNodeName,hType, this.parameters);
			executor.addStateListener(this);
			executor.addStateListener((TestCase)parent);
			this.getFrame().startExecutor(executor);
		} else {
			this.getFrame().startNode(this.holdingNode);
		}
		((TestCase) this.parent).refreshView();
	}

	@Override
	public void finish() {
		// Proceeds only while isDone() is true, that is, in state PREPARED, READY or RUNNING.
		if (!this.isDone()) return;		
		((TestCase) this.parent).getMessagePane().addMessage(strings[58] + this.toString(), strings[59]);
		this.finishTime = new Date();
		
		this.getFrame().stop();
		AttributeMap attr = new AttributeMap();
		GraphConstants.setBackground(attr, idleColor);
		cellView.changeAttributes(((TestCase) this.parent).getGraph().getGraphLayoutCache(), attr);
		((TestCase) this.parent).refreshView();
	}

	@Override
	public boolean isDone() {
		// True for PREPARED, READY and RUNNING; false for IDLE, FAILED, DONE and any other state.
		int eventType = getState();
		return (eventType == ExecutionStates.PREPARED || eventType == ExecutionStates.READY || eventType == ExecutionStates.RUNNING);
	}

	@Override
	public int getState() {
		// The order of checks matters. A step that never started is IDLE, and a recorded abort is
		// FAILED before the executor or held node is consulted. The executor branch needs executor
		// to be non-null whenever there is no held node.
		if (this.startTime == null)
			return ExecutionStates.IDLE;
		else if (this.abortTime != null)
			return ExecutionStates.FAILED;
		else if (holdingNode == null) {
			return executor.getState();
		} else
			return super.getState();

	}

	public static String[] getTypeNames() {
		return new String [] { strings[51] };
	}

	/**
	 * The key is ignored; the shared nodeIcon is always returned.
	 */
	public static ImageIcon getIcon(String key) {
		return nodeIcon;
	}

	@Override
	public Icon getNodeImage(boolean open){
		return super.getNodeImage(open);
	}

	@Override
	public String getToolTipText(){
		return strings[61] + super.getToolTipText();
	}

	@Override
	public JPopupMenu getPopupMenu(){
		return new StepMenu(this).getPopupMenu();
	}

	protected void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public Component getDetailView() {
		// For every step but the first, the toolbar's export button is enabled and wired to
		// publish this step with a fixed command.
		JMainToolBar toolbar = JMainFrame.getInstance().getToolBar();
		if (!this.isFirstStep()) {
			toolbar.setButtonEnabled(ActionType.EXPORT, true);
			toolbar.setButtonToolTip(ActionType.EXPORT,	strings[53] + this.toString() + strings[52]);
			toolbar.setActionListener(ActionType.EXPORT, new ActionListener() {
				private final String command = decode("", 37, 124, 21, 28, 97);

				@Override
				public void actionPerformed(ActionEvent arg0) {
					RuntimeEnv.getInstance().getPublisher().publish(TestStep.this, command);
				}
			}, true);
		}
		// An inactive step in tabbed view adds its console pane as a tab when tabs exist and
		// returns the stored detail view. Otherwise it brings its frame forward, selects itself in
		// the graph and returns the graph component.
		if (((TestCase) this.parent).isTabbedView() && !this.active) {
			if (tabs != null) {
				tabs.add(console.getMessagePane(), strings[54]);
			}
			return detailView;
		}

		JMDIDesktopPane testEng = ((TestCase) this.parent).getDesktopPane();
		JMainFrame.getWindowMenu().select(testEng.getMenuWindow());
		testEng.setSelectedFrame(this.getFrame());
		
		this.getFrame().moveToFront();

		((TestCase) this.parent).selectStep(this);
		return ((TestCase) this.parent).getGraphComponent();
	}

	/**
	 * The file name comes from rootDir and getImage, which includes the current state. An existing
	 * file is left alone, so each name is written once. A LayeredIcon writes its own PNG. Other
	 * icons are painted into an ARGB buffer of the icon's size and written with ImageIO. Any
	 * exception is wrapped in an IOException naming the path.
	 */
	public void exportImage(String rootDir) throws IOException {
		String image = rootDir + "" + this.getImage(false);
		try {
			if (new File(image).exists()) return;

			Icon icon = getNodeImage(false);
			if (icon instanceof LayeredIcon) {
				((LayeredIcon) icon).writeAsPNG(image);
				return;
			}

			File file = new File(image);
			BufferedImage img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = img.createGraphics();
			// A throwaway Container serves only as the component argument paintIcon requires.
			icon.paintIcon(new Container(), g2, 0, 0);
			

			ImageIO.write(img, strings[94], file);

		} catch (Exception e) {
			throw new IOException(strings[95] + image, e);
		}
	}

	public void exportHtml(File file) throws IOException {
		// Backslashes become forward slashes, and the step name is appended without spaces. The
		// path is kept in outputFile, which getFile returns afterwards.
		String htmlFileName = file.getAbsolutePath().replace('\\', '/') + "" +
			XString.replace(this.toString(), " " , "") + strings[9];
		this.outputFile = new File(htmlFileName);
		
		try {
			messagePane = null;
			HtmlTable log = null;
			//get message pane from present onFinish instance
			if (this.onFinish() instanceof MessagePaneProvider){
				messagePane = ((MessagePaneProvider)this.onFinish()).getMessagePane();
			}
			
			//create HTML table, if message pane exists and is not empty
			if (messagePane != null &&	messagePane.getTableModel().getRowCount() > 0){
				log = new HtmlTable(messagePane.getTableModel());
				log.setRenderer(new AbstractHtmlTableCellRenderer() {
					private final String[] rendererStrings = {
							decode("", 97, 26, 113, 8, 110),
							decode("", 97, 26, 113, 8, 110),
							decode("", 97, 26, 113, 8, 110) };

					public Object formatValue(HtmlTable table, int row, int col, Object value){
						if (value == null) {
							return "";
						}
						// Special characters are escaped first, then each space is replaced, so
						// the inserted replacement is not escaped again.
						return XString.replace(HtmlHelper.replaceSpecialCharacters(value.toString()), " ", rendererStrings[0]);
					}					
					
					public boolean isBold(HtmlTable table, int row, int column){
						return false;
					}
					
					public String getTextColor(HtmlTable table, int row, int column){
						// Column -1 makes the model return the whole Notice for the row, and its
						// style picks the success, error or default colour.
						Notice notice = (Notice)messagePane.getTableModel().getValueAt(row, -1);
						Color color;
						
						if (notice.style.equals(rendererStrings[2])){
							color = messagePane.getSuccessColor();
						}
						else if (notice.style.equals(rendererStrings[1])){
							color = messagePane.getErrorColor();
						}
						else {
							color = messagePane.getTextColor();
						}
						
						return HtmlHelper.getColorHtmlHexString(color);
					}					
				});
				
				log.setBackgroundColor(HtmlHelper.getColorHtmlHexString(
																				messagePane.getBackgroundColor()));			
				log.setBorder(0);
				log.setWidth(98, true);
				log.setCSSClassHeaderRow(strings[2]);
				//set column widths, if more than 1 column
				if (messagePane.getTableModel().getColumnCount() > 1){
					log.setCellVerticalAlignment(new int[] {
						2000, 2000 } );
					log.setColWidths(new int[]{ 150, -1},
							/* sumOfColWidthsShouldSumUpTo100percent */false);
				}
			        log.setTableTitle(strings[1]);
			}
		    
			//create HTML scheme
			HtmlTable html = new HtmlTable(this.getFrame().getMessagePane().getTableModel());				
			html.setRenderer(new AbstractHtmlTableCellRenderer() {
				private final String[] rendererStrings = {
						decode("", 112, 100, 62, 58, 63),
						decode("", 112, 100, 62, 58, 63) };

				public Object formatValue(HtmlTable table, int row, int col, Object value){
					if (value == null) {
						return "";
					}
					return HtmlHelper.replaceSpecialCharacters(value.toString());
				}
				
				public boolean isBold(HtmlTable table, int row, int column){
					return false;
				}
				
				public String getTextColor(HtmlTable table, int row, int column){
					Notice notice = (Notice)TestStep.this.getFrame().getMessagePane().getTableModel()
					  .getValueAt(row, -1);
					Color color;
					
					if (notice.style.equals(rendererStrings[0])){
						color = TestStep.this.getFrame().getInfoColor();
					}
					else if (notice.style.equals(rendererStrings[1])){
						color = TestStep.this.getFrame().getErrorColor();
					}
					else {
						color = TestStep.this.getFrame().getTextColor();
					}
					
					return HtmlHelper.getColorHtmlHexString(color);
				}
				
			});
			
			html.setBackgroundColor(HtmlHelper.getColorHtmlHexString(
																			this.getFrame().getBackgroundColor()));			
			html.setBorder(0);
			html.setWidth(98, true);
			html.setCSSClassHeaderRow(strings[16]);
			html.setCellVerticalAlignment(new int[] {
					2000, 2000 } );
		
			html.setColWidths(new int[] {
					/*Time column*/160, /*Value column*/-1}, 
					/*sumOfColWidthsShouldSumUpTo100percent*/false);
		
			html.setTableTitle(strings[18]);
			
			BufferedWriter writer = new BufferedWriter(new FileWriter(
											outputFile));
			// The page is written in order: heading with the step name, status text with newlines
			// replaced, the optional log table, the main table, and the closing text.
			writer.write(strings[7] + this.toString() + strings[10] + strings[5]);
			writer.write(strings[11]);
			writer.write(strings[6] + this.toString() + strings[15]);
			writer.write(strings[20] + 
								XString.replace(
										getStatusText(), 
										"\n",
										strings[19])
					+ strings[14]);
			
			if (log != null) {
						writer.write(strings[17] + log.toHTML(true) + strings[8]);
			}
			
			writer.write(strings[12] + html.toHTML(true) + strings[13]);
			writer.write(strings[3]);
			writer.close();
			
		} catch (IOException e) {
			// Inside the catch, the HtmlTable local named log is out of scope, so log refers to
			// the static Logger again.
			log.log(Level.WARNING, strings[4] + htmlFileName	, e);
			throw e;
		}
	}

	@Override
	public File getFile() {
		return this.outputFile;
	}

	@Override
	public String getImage(boolean detailView) {
		// Without an onFinish program, the name is a fixed prefix plus the state number plus a
		// suffix. Otherwise the class name is split on a separator from the string table, and its
		// last piece plus the state number plus a suffix is used.
		String image = null;
		if (this.onFinish() == null) {
			image = strings[34] + this.getState() + strings[33];
		} else {
			String[] classNames = this.onFinish().getClass().getName().split(strings[31]);
			image = classNames[classNames.length-1] + this.getState() + strings[32];
		}
		return image;
	}

	@Override
	public boolean isShowPropertiesEnabled() {
		return true;
	}

	public boolean isAutoRun() {
		return autoRun;
	}

	public void setAutoRun(boolean autoRun) {
		this.autoRun = autoRun;
	}
	
	public void setAutoRunFrom(String s){
		// A null argument throws NullPointerException; any string other than the expected entry
		// turns auto-run off.
		this.autoRun = s.equals(strings[96]);
	}


	public void setColor(Color color) {
		this.color = color;
	}

	public void deleteNode() {
		this.remove(true);
	}

	public JMenuItem[] getMenuItems() {
		return null;
	}

	public boolean isExportable() {
		return true;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public String getTagName() {
		return strings[60];
	}

	@Override
	public Map getAttributes() {
		// The cell's current bounds take priority over the stored ones, so a step dragged in the
		// graph saves its new position. The casts truncate, so 12.7 becomes 12. The name is stored
		// only when there is no held node, and the colour as an RGB int.
		Rectangle2D r  = GraphConstants.getBounds(this.cell.getAttributes());
		if (r == null) r = this.bounds;

		Hashtable attr = new Hashtable();
		if (holdingNode == null){
			attr.put(strings[45], this.name);
		}
		attr.put(strings[47], (this.autoRun)?strings[44]:strings[49]);
		attr.put("", "" + (int) r.getX());
		attr.put("", "" + (int) r.getY());
		attr.put(strings[48], "" + (int) r.getWidth());
		attr.put(strings[50], "" + (int) r.getHeight());
		attr.put(strings[46], "" + this.color.getRGB());
		return attr;
	}

	/**
	 * Holds 103 entries, indexed 0 to 102 throughout the class. The static block fills it once at
	 * class load, before any instance can use it.
	 */
	private static final String[] strings = new String[103];
	  static {
	    for (int i = 0; i < strings.length; i++) {
	      strings[i] = decode("", 94, 26, 39, 63, 74);
	    }
	  }

	  /**
	   * Decodes an obfuscated string constant with a five-character XOR key.
	   */
	  private static String decode(String encoded, int key0, int key1, int key2, int key3, int key4) {
		  // Each character is XORed with one of the five keys chosen by its position modulo 5.
		  // Position 7 gives 7 % 5 = 2, so key2 applies. The result is interned, so equal results
		  // share one String instance.
		  char[] bytes = encoded.toCharArray();
		  int i = 0;
		  while (i < bytes.length) {
			  switch(i%5) {
			  case 0: bytes[i] = (char)(bytes[i] ^ key0); break;
			  case 1: bytes[i] = (char)(bytes[i] ^ key1); break;
			  case 2: bytes[i] = (char)(bytes[i] ^ key2); break;
			  case 3: bytes[i] = (char)(bytes[i] ^ key3); break;
			  default: bytes[i] = (char)(bytes[i] ^ key4);
			  }
			  i++;
		  }
		  return new String(bytes).intern();
	  }
}
