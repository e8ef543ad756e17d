package com.velbelix.opensphere;

import com.velbelix.opensphere.notice.JConsole;
import com.velbelix.swing.tree.DynamicTreeNode;
import com.velbelix.xml.XMLSupplier;
import com.velbelix.xml.XMLWriter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * A node of the project tree that holds one program ({@link AbstractExecutable}), or - for a node known only by its
 * program type - runs the program through a {@link ProgramExecutor}. The node shows the program's editor and its
 * console, runs and stops it, and writes it to the project file.
 */
public class ExecutableNode extends Globals implements StateListener {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(ExecutableNode.class.getName());

	static final String TAG = "executable";
	static final String TAG_PROGRAM = "program";
	static final String TAG_NOTES = "notes";
	static final String ATT_CLASS = "class";
	static final String ATT_TYPE = "type";
	static final String ATT_DEFAULT = "default";
	static final String ATT_EXTRA = "extra";

	/**
	 * Program classes offered when a new node is added to a folder; those not in the build are left out. The message
	 * comparator works only as a step of a test case (it compares the files of the other steps) and is not offered.
	 */
	static final String[] PROGRAM_CLASSES = { "com.velbelix.opensphere.testengine.Sleeper",
			"com.velbelix.opensphere.database.SQLProcessor", "com.velbelix.opensphere.database.SQLSelectViewer",
			"com.velbelix.opensphere.msg.jms.JMSMsgProducer",
			"com.velbelix.opensphere.msg.jms.JMSQueueBrowser", "com.velbelix.opensphere.msg.rv.RvPublisher",
			"com.velbelix.opensphere.msg.rv.RvSubscriber", "com.velbelix.opensphere.msg.ws.WsClient",
			"com.velbelix.opensphere.msg.ws.WsServer" };

	protected static ImageIcon nodeIcon = IconLoader.loadIcon("");

	/** The default value last entered in a node's properties. */
	private static String lastDefaultValue = "";

	/** Class name of the program, for nodes run by a {@link ProgramExecutor}. */
	protected String type;
	protected JConsole console;
	protected PropertyEditor propertyEditor;
	protected AbstractExecutable holdingNode;
	protected ProgramExecutor executor;
	protected Parameter[] parameters;
	protected JTabbedPane tabs;
	protected Component detailView;

	protected String defaultValue;
	protected String notes;
	protected String extra;
	protected boolean readOnly;

	public ExecutableNode() {
	}

	/**
	 * Adds a new node to the folder: asks for the program type, creates the program and names the node.
	 */
	public ExecutableNode(FolderNode folder) {
		// When the user cancels, the node is left without a program and is never added to the
		// folder.
		AbstractExecutable program = chooseProgram(folder);
		if (program == null)
			return;
		onNodeUpdate(program);
		// Cleared after onNodeUpdate, so the node reaches addChild without a name while the
		// program keeps its own.
		name = null;
		try {
			folder.addChild(this);
		} catch (CancelledException e) {
			// The add was cancelled, so the node drops its program.
			holdingNode = null;
		}
	}

	public ExecutableNode(DynamicTreeNode parent) {
		setParent(parent);
	}

	/**
	 * Reads a node from its element in the project file.
	 */
	public ExecutableNode(DynamicTreeNode parent, Element element) throws Exception {
		super(element);
		setParent(parent);
		notes = element.elementText(TAG_NOTES);
		defaultValue = element.attributeValue(ATT_DEFAULT);
		extra = element.attributeValue(ATT_EXTRA);
		type = element.attributeValue(ATT_TYPE);

		Element programElement = element.element(TAG_PROGRAM);
		// Without a program element the node is run by a ProgramExecutor from its type and its own
		// parameters.
		if (programElement == null) {
			parameters = readParameters(element);
			return;
		}
		// The class named in the project file must be an AbstractExecutable with a public
		// no-argument constructor.
		AbstractExecutable program = (AbstractExecutable) Class.forName(programElement.attributeValue(ATT_CLASS))
				.getDeclaredConstructor().newInstance();
		program.setName(programElement.attributeValue(ATT_NAME));
		Parameter[] params = readParameters(programElement);
		// Bad parameters are only logged, so the node still loads.
		try {
			program.setParameters(params);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Parameters of " + getName() + " could not be set", e);
		}
		// Every child except the parameters goes to setDependentNode; a failure skips only that
		// element.
		for (Iterator<?> it = programElement.elementIterator(); it.hasNext();) {
			Element child = (Element) it.next();
			if (child.getName().equals(Parameter.TAG))
				continue;
			try {
				program.setDependentNode(child);
			} catch (Throwable e) {
				logger.log(Level.WARNING, "Element " + child.getName() + " of " + getName() + " could not be set", e);
			}
		}
		// Called last so the program is fully set up first; a name read from the element then
		// overrides the program's name.
		onNodeUpdate(program);
	}

	private static Parameter[] readParameters(Element element) {
		List<Parameter> list = new ArrayList<Parameter>();
		for (Iterator<?> it = element.elementIterator(Parameter.TAG); it.hasNext();) {
			Element p = (Element) it.next();
			list.add(new Parameter(p.attributeValue(Parameter.ATT_NAME), p.attributeValue(Parameter.ATT_VALUE)));
		}
		// Null rather than an empty array when there are none; getDependents relies on that check.
		return list.isEmpty() ? null : list.toArray(new Parameter[list.size()]);
	}

	/**
	 * Asks the user for the type of a new program and creates it.
	 *
	 * @return the new program, or null when cancelled
	 */
	private static AbstractExecutable chooseProgram(FolderNode folder) {
		List<String> names = new ArrayList<String>();
		List<Class<?>> classes = new ArrayList<Class<?>>();
		// Missing classes, non-programs and abstract classes are left out; Throwable also covers a
		// NoClassDefFoundError.
		for (String className : PROGRAM_CLASSES) {
			try {
				Class<?> c = Class.forName(className);
				if (AbstractExecutable.class.isAssignableFrom(c) && !java.lang.reflect.Modifier.isAbstract(c.getModifiers())) {
					classes.add(c);
					names.add(c.getSimpleName());
				}
			} catch (Throwable e) {
				// not in this build
			}
		}
		if (names.isEmpty()) {
			JOptionPane.showMessageDialog(folder.getTree(), "No program types are available.");
			return null;
		}
		Object choice = JOptionPane.showInputDialog(folder.getTree(), "Type of the new program:", "Add New Executable",
				JOptionPane.QUESTION_MESSAGE, null, names.toArray(), names.get(0));
		if (choice == null)
			return null;
		try {
			// Looked up by simple name, so two classes with the same simple name resolve to the
			// first.
			return (AbstractExecutable) classes.get(names.indexOf(choice)).getDeclaredConstructor().newInstance();
		} catch (Exception x) {
			// An InvocationTargetException is unwrapped, so the constructor's own exception is
			// logged and shown.
			Throwable e = x instanceof java.lang.reflect.InvocationTargetException ? x.getCause() : x;
			logger.log(Level.SEVERE, "Program " + choice + " could not be created", e);
			JOptionPane.showMessageDialog(folder.getTree(), "Program " + choice + " could not be created: " + e);
			return null;
		}
	}

	// ------------------------------------------------------------------ program

	/**
	 * Makes the given program the one this node holds.
	 */
	public void onNodeUpdate(AbstractExecutable node) {
		// Stops listening to the previous program before the new one takes its place.
		if (holdingNode != null && holdingNode != node)
			holdingNode.removeListener(this);
		holdingNode = node;
		if (node == null)
			return;
		type = node.getClass().getName();
		node.setHoldingNode(this);
		// A name the node already has wins and is pushed to the program; otherwise the node takes
		// the program's name.
		if (name == null)
			name = node.getName();
		else if (!name.equals(node.getName()))
			node.setName(name);
		node.addListener(this);
		if (console != null)
			node.setConsole(console);
		// Dropped so the next getDetailView builds the editor of the new program.
		detailView = null;
	}

	/**
	 * @return the program this node holds, or null
	 */
	public AbstractExecutable onFinish() {
		return holdingNode;
	}

	public String getType() {
		return type;
	}

	/**
	 * @return the name of the program to run, for nodes run by a {@link ProgramExecutor}
	 */
	public String getHoldingNode() {
		return name;
	}

	public void onExecutionEvent(ExecutionEvent evt) {
		if (evt.getType() != ExecutionEvent.STATE_CHANGED)
			return;
		// The tree and buttons are updated on the event dispatch thread, whatever thread the event
		// arrived on.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (tree != null) {
					tree.refreshTreeKeepPosition(false);
					if (tree.getSelectedNode() == ExecutableNode.this)
						updateRunButtons();
				}
			}
		});
	}

	/**
	 * Enables the tool bar's start and stop buttons as the node's state allows.
	 */
	public void updateRunButtons() {
		boolean running = getState() == ExecutionStates.RUNNING;
		// Start needs something to run: a program or a type.
		ActionType.START.getjButton().setEnabled(!running && (holdingNode != null || type != null));
		ActionType.STOP.getjButton().setEnabled(running);
	}

	/**
	 * @return the window in which the program runs and writes its notices
	 */
	public JConsole getFrame() {
		// Created on first use and handed to the program; onNodeUpdate passes it on when the
		// program changes later.
		if (console == null) {
			console = new JConsole(this, true);
			if (holdingNode != null)
				holdingNode.setConsole(console);
		}
		return console;
	}

	/**
	 * @return the program's window, or null while it has none
	 */
	public JConsole getWindow() {
		return console;
	}

	/**
	 * Runs the program.
	 */
	public void execute() {
		// A running node is never started a second time.
		if (getState() == ExecutionStates.RUNNING)
			return;
		if (holdingNode != null) {
			getFrame().startNode(holdingNode);
		} else if (type != null) {
			// Substitution variables in the name and type are replaced at every run, and each run
			// gets a new executor.
			executor = new ProgramExecutor(RuntimeEnv.getInstance().replaceSubstitutionVars(getHoldingNode()),
					RuntimeEnv.getInstance().replaceSubstitutionVars(type), parameters);
			executor.addStateListener(this);
			getFrame().startExecutor(executor);
		}
	}

	/**
	 * Stops the program.
	 */
	public void finish() {
		// The console exists once the node has been run, since execute always goes through
		// getFrame.
		if (console != null)
			console.stop();
	}

	public boolean isDone() {
		int state = getState();
		return state == ExecutionStates.DONE || state == ExecutionStates.FAILED
				|| state == ExecutionStates.PREPARATION_FAILED;
	}

	/**
	 * The program's state takes precedence over the executor's; with neither, the node is idle.
	 */
	public int getState() {
		if (holdingNode != null)
			return holdingNode.getState();
		if (executor != null)
			return executor.getState();
		return ExecutionStates.IDLE;
	}

	/**
	 * Removes the node from its parent, after asking when {@code confirm} is set.
	 */
	public void remove(boolean confirm) {
		if (confirm && JOptionPane.showConfirmDialog(tree, "Remove " + getName() + "?", "Remove",
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		// Stopped before it is detached and its program disposed.
		finish();
		if (getParent() instanceof DynamicTreeNode)
			((DynamicTreeNode) getParent()).removeChildReference(this);
		else
			removeFromParent();
		if (holdingNode != null) {
			holdingNode.removeListener(this);
			holdingNode.dispose();
		}
		RuntimeEnv.getInstance().setProjectModified();
	}

	// ------------------------------------------------------------------ properties

	public static String getDefaultValue() {
		return lastDefaultValue;
	}

	public String getValue() {
		return defaultValue;
	}

	public void setDefaultValue(String value) {
		defaultValue = value;
		// Null is not recorded, so the last non-null value stays the one offered.
		if (value != null)
			lastDefaultValue = value;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) throws Exception {
		this.extra = extra;
	}

	public boolean isReadOnly() {
		// A running node is always read-only, whatever the flag says.
		return readOnly || getState() == ExecutionStates.RUNNING;
	}

	@Override
	public void setName(String name) throws Exception {
		// Only an actual change of name is checked.
		if (name != null && !name.equals(this.name))
			checkName(name);
		super.setName(name);
		// Keeps the program's name in step with the node's name.
		if (holdingNode != null && name != null && !name.equals(holdingNode.getName()))
			holdingNode.setName(name);
		if (console != null)
			console.setTitle(name);
	}

	/**
	 * Refuses a name another node of the same parent has.
	 *
	 * @throws IllegalArgumentException with the reason
	 */
	@Override
	public void checkName(String newName) {
		// Blank names are refused. Sibling names are compared exactly, including case, and only
		// against DynamicTreeNode children.
		if (newName == null || newName.trim().length() == 0)
			throw new IllegalArgumentException("The name must not be empty.");
		if (getParent() != null) {
			for (int i = 0; i < getParent().getChildCount(); i++) {
				Object sibling = getParent().getChildAt(i);
				if (sibling != this && sibling instanceof DynamicTreeNode
						&& newName.equals(((DynamicTreeNode) sibling).getName()))
					throw new IllegalArgumentException("There is already a node named " + newName + ".");
			}
		}
	}

	/**
	 * @return the base name followed by the first number that no sibling uses as a name
	 */
	public String createUniqueName(String base) {
		// Numbering starts at 1: with "Sleeper 1" and "Sleeper 2" taken, base "Sleeper" gives
		// "Sleeper 3".
		for (int n = 1;; n++) {
			String candidate = base + " " + n;
			try {
				checkName(candidate);
				return candidate;
			} catch (IllegalArgumentException e) {
				// taken
			}
		}
	}

	/**
	 * Shows the node's property dialog.
	 */
	public void showProperties() {
		// A node without a program but with its own property editor shows that editor directly.
		if (holdingNode == null && propertyEditor != null) {
			propertyEditor.setVisible(true);
			return;
		}
		ProjectActions actions = RuntimeEnv.getInstance().getProjectActions();
		if (actions != null)
			actions.showProperties(this);
	}

	public boolean isShowPropertiesEnabled() {
		return holdingNode != null || propertyEditor != null;
	}

	// ------------------------------------------------------------------ tree node

	@Override
	public Icon getNodeImage(boolean open) {
		return holdingNode != null ? holdingNode.getIcon() : nodeIcon;
	}

	@Override
	public String getToolTipText() {
		String state = ExecutionStates.getName(getState());
		return holdingNode == null ? state : holdingNode.getTypeName() + ": " + state;
	}

	@Override
	public boolean isEditable() {
		return !isReadOnly();
	}

	@Override
	public JPopupMenu getPopupMenu() {
		JPopupMenu menu = new JPopupMenu();
		JMenuItem run = new JMenuItem("Run");
		run.setEnabled(getState() != ExecutionStates.RUNNING);
		run.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				execute();
			}
		});
		menu.add(run);
		JMenuItem stop = new JMenuItem("Stop");
		stop.setEnabled(getState() == ExecutionStates.RUNNING);
		stop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				finish();
			}
		});
		menu.add(stop);
		if (holdingNode != null) {
			JMenuItem edit = new JMenuItem("Edit program...");
			edit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// If refresh fails, the error is shown and the project is not marked
						// modified.
						holdingNode.refresh();
					} catch (RuntimeException x) {
						com.velbelix.swing.JOptionDialog.showException("The program " + getName() + " cannot be edited", x);
						return;
					}
					RuntimeEnv.getInstance().setProjectModified();
				}
			});
			menu.add(edit);
			JMenuItem[] items = holdingNode.getMenuItems();
			if (items != null && items.length > 0) {
				menu.addSeparator();
				for (JMenuItem item : items)
					menu.add(item);
			}
		}
		menu.addSeparator();
		JMenuItem properties = new JMenuItem("Properties...");
		properties.setEnabled(isShowPropertiesEnabled());
		properties.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showProperties();
			}
		});
		menu.add(properties);
		JMenuItem remove = new JMenuItem("Remove");
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				remove(true);
			}
		});
		menu.add(remove);
		return menu;
	}

	/**
	 * @return tabs with the program's editor and its console
	 */
	@Override
	public Component getDetailView() {
		// Built once and kept until onNodeUpdate clears it.
		if (detailView == null) {
			tabs = new JTabbedPane();
			JComponent editor = holdingNode == null ? null : holdingNode.createComponent();
			if (editor != null)
				tabs.addTab(holdingNode.getTypeName(), editor);
			tabs.addTab("Console", getFrame().getMessagePane());
			detailView = tabs;
		}
		return detailView;
	}

	/**
	 * @return the exported report of this node, or null
	 */
	public File getFile() {
		return null;
	}

	/**
	 * @return the file name of the node's image in an exported report
	 */
	public String getImage(boolean detail) {
		// The program's simple class name, or "node", followed by the state number.
		return (holdingNode == null ? "node" : holdingNode.getClass().getSimpleName()) + getState() + ".png";
	}

	/**
	 * @return this node as an element, as it is written to the project file
	 */
	public Element getElement() throws Exception {
		// Written as XML and parsed back, so the element is exactly what the project file
		// receives.
		StringWriter out = new StringWriter();
		XMLWriter.write(out, this, null, null);
		Document doc = DocumentHelper.parseText(out.toString());
		return doc.getRootElement();
	}

	// ------------------------------------------------------------------ XMLSupplier

	@Override
	public String getTagName() {
		return TAG;
	}

	@Override
	public Map<String, String> getAttributes() {
		Map<String, String> map = super.getAttributes();
		// The type attribute is written only for executor-run nodes; a held program records its
		// class in its program element.
		if (holdingNode == null && type != null)
			map.put(ATT_TYPE, type);
		if (defaultValue != null)
			map.put(ATT_DEFAULT, defaultValue);
		if (extra != null)
			map.put(ATT_EXTRA, extra);
		return map;
	}

	@Override
	public XMLSupplier[] getDependents() {
		List<XMLSupplier> list = new ArrayList<XMLSupplier>();
		for (XMLSupplier s : super.getDependents())
			list.add(s);
		if (notes != null)
			list.add(new TextElement(TAG_NOTES, notes));
		// Either the program element or the loose parameters, mirroring what the reading
		// constructor expects.
		if (holdingNode != null)
			list.add(new ProgramElement(holdingNode));
		else if (parameters != null)
			for (Parameter p : parameters)
				list.add(p);
		return list.toArray(new XMLSupplier[list.size()]);
	}

	/**
	 * The element of the program: its class, its name and the elements it supplies.
	 */
	static class ProgramElement implements XMLSupplier {
		private final AbstractExecutable program;

		ProgramElement(AbstractExecutable program) {
			this.program = program;
		}

		public String getTagName() {
			return TAG_PROGRAM;
		}

		public Map<String, String> getAttributes() {
			Map<String, String> map = new HashMap<String, String>();
			map.put(ATT_CLASS, program.getClass().getName());
			map.put(ATT_NAME, program.getName());
			return map;
		}

		public String getText() {
			return null;
		}

		public String getCData() {
			return null;
		}

		public XMLSupplier[] getDependents() {
			XMLSupplier[] dependents = program.getDependents();
			// Null passes through. Null entries are dropped, and elements without a tag name are
			// dropped with a warning because they cannot be written.
			if (dependents == null)
				return null;
			List<XMLSupplier> list = new ArrayList<XMLSupplier>();
			for (XMLSupplier d : dependents) {
				if (d == null)
					continue;
				if (d.getTagName() == null || d.getTagName().length() == 0) {
					logger.warning("An element of " + program.getName() + " has no name and is not saved");
					continue;
				}
				list.add(d);
			}
			return list.toArray(new XMLSupplier[list.size()]);
		}
	}
}
