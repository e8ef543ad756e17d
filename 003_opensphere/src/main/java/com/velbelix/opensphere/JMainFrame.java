/*
 * Builds the main window and runs the program's start-up. main prepares the runtime environment,
 * the JMS providers, the message factories and the test-suite reader, then creates the frame on
 * the Swing event thread and reopens the last project. The frame keeps itself in a static field,
 * so static helpers such as getTree and save can reach it and the environment's project.
 * setProject swaps the tree and resets the detail view, and each node the tree passes on goes
 * through showNode into the detail panel and the Start and Stop buttons. Project commands first go
 * through confirmClose, so unsaved changes are offered for saving, and exit stores the window
 * geometry in the settings before ending the process.
 */
package com.velbelix.opensphere;

import com.velbelix.opensphere.config.JPropertiesSettingsPanel;
import com.velbelix.opensphere.config.JSecuritySettingsPanel;
import com.velbelix.opensphere.config.JSettingsPanel;
import com.velbelix.opensphere.config.JSubstitutionSettingsPanel;
import com.velbelix.opensphere.config.global.jms.JJMSProviderEditor;
import com.velbelix.opensphere.config.project.JRvCustomOptionsEditor;
import com.velbelix.opensphere.msg.MsgSource;
import com.velbelix.opensphere.msg.collector.JMsgDetector;
import com.velbelix.opensphere.msg.collector.JmsTopicListener;
import com.velbelix.opensphere.msg.collector.RvMessageListener;
import com.velbelix.opensphere.msg.jms.JMSMessageFactory;
import com.velbelix.opensphere.msg.jms.JMSProvider;
import com.velbelix.opensphere.msg.jms.JmsProviderManager;
import com.velbelix.opensphere.msg.rv.RvMsgFactory;
import com.velbelix.opensphere.msg.ui.ClassAvailability;
import com.velbelix.opensphere.msg.ui.JMsgDialog;
import com.velbelix.opensphere.msg.ui.JMultiMsgDocEditor;
import com.velbelix.opensphere.msg.ws.WSMessageFactory;
import com.velbelix.opensphere.testengine.TestSuite;
import com.velbelix.opensphere.testengine.publish.Publisher;
import com.velbelix.opensphere.xml.JMultiDocXMLEditor;
import com.velbelix.swing.JOkCancelDialog;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.JTabbedWorkPane;
import com.velbelix.swing.config.PropertiesEditor;
import com.velbelix.swing.editors.hexeditor.JHexEditorPane;
import com.velbelix.swing.tree.JControlTree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.tree.TreeNode;

/**
 * The main window: menu bar, tool bar, the project tree on the left, the selected node's detail view with the work
 * tabs below it on the right, and the status bar. One instance per program.
 */
public class JMainFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	/**
	 * These key strings are what stored settings are looked up by, so changing one, including the
	 * divider key as spelled, loses the saved value; exit writes the geometry keys and the project
	 * commands write KEY_LAST_PROJECT.
	 */
	static final String KEY_X = "mainframe.x";
	static final String KEY_Y = "mainframe.y";
	static final String KEY_WIDTH = "mainframe.width";
	static final String KEY_HEIGHT = "mainframe.height";
	static final String KEY_DIVIDER = "mainframe.splitpane.devider.location";
	static final String KEY_OPEN_LAST = "project.openlast";
	static final String KEY_LAST_PROJECT = "project.last";
	static final String KEY_BACKUP = "project.backuponsave";
	static final String KEY_AUTOSAVE = "messages.autosave";

	/**
	 * Set by the constructor, so it holds the last frame built; the static accessors read it and
	 * return null before any frame exists.
	 */
	private static JMainFrame instance;

	private final RuntimeEnv env;
	private final JMainToolBar toolBar;
	private final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	private final JSplitPane workSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	private final JPanel detailPanel = new JPanel(new BorderLayout());
	private final JScrollPane treeScrollPane = new JScrollPane();
	private final WindowMenu windowMenu = new WindowMenu();
	/**
	 * Null while no project is open; setProject replaces it for each project.
	 */
	private JControlTree tree;
	/**
	 * The node last passed to showNode; Start and Stop act on it, and setProject clears it.
	 */
	private TreeNode selectedNode;

	/** The work tabs below the detail view. */
	public JTabbedWorkPane mainPanel;

	/**
	 * Built together on the first showSettings call and reused afterwards, one dialog per panel.
	 */
	JSettingsPanel substitutionPanel;
	JDialog substitutionDialog;
	JSettingsPanel emailPanel;
	JDialog emailDialog;
	JSettingsPanel printConfigPanel;
	JDialog printConfigDialog;
	JSettingsPanel securityPanel;
	JDialog securityDialog;

	/**
	 * Starts the program: the home folder may be given as the only argument (default {@code ~/.opensphere}).
	 */
	public static void main(String[] args) {
		// The default locale is set before any Swing component is created.
		Locale.setDefault(Locale.ENGLISH);
		// A look and feel that cannot be set is ignored, and the Swing default stays.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			// keep the default look and feel
		}
		final RuntimeEnv env = RuntimeEnv.getInstance();
		// The optional argument is applied before initialize is called.
		if (args.length > 0)
			env.setHomeDirectory(args[0]);
		env.initialize();
		// A failure to read the JMS providers is only logged, and start-up goes on; the JMS menu
		// commands read the providers again when they are used.
		try {
			JmsProviderManager.initialize(env.getConfigDir(), env.getHomeDir());
		} catch (Exception e) {
			java.util.logging.Logger.getLogger(JMainFrame.class.getName()).log(java.util.logging.Level.WARNING,
					"The JMS providers could not be read from " + env.getConfigDir(), e);
		}

		// The RV factory is added only when the environment reports RV as available, matching the
		// RV item of the Tools menu.
		Set<Object> factories = new HashSet<Object>();
		factories.add(new JMSMessageFactory());
		factories.add(new WSMessageFactory());
		if (env.isRvAvailable())
			factories.add(new RvMsgFactory());
		ClassAvailability.registerFactories(env.getContext(), factories);
		// Registered before any project is read. While it parses, FolderNode hands elements with
		// this tag to the registered reader; without the registration they would be logged as
		// unknown and left out.
		FolderNode.registerChildType(TestSuite.TAG, TestSuite::new);

		// The window is shown before the last project is opened, so a project that fails to open
		// still leaves a visible window, with an error dialog from openProject.
		SwingUtilities.invokeLater(() -> {
			JMainFrame frame = new JMainFrame(env);
			frame.setVisible(true);
			frame.openLastProject();
		});
	}

	public JMainFrame(RuntimeEnv env) {
		super(env.getProductInfo());
		this.env = env;
		// instance is set first, so getInstance, getTree and the other static accessors work for
		// code that runs while the rest of the frame is built.
		instance = this;
		env.setMainFrame(this);
		MainActions actions = new MainActions(this);
		env.setProjectActions(actions);
		env.setPublisher(new Publisher());

		// Closing the window does nothing by itself; ClosingListener routes it to exit, which
		// confirmClose can cancel.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new ClosingListener());
		setGlassPane(new DisabledGlassPane());

		toolBar = new JMainToolBar(this);
		toolBar.setFloatable(false);
		// The work pane gets the vertical split and the toggle action. The split starts with no
		// bottom component, so only the detail panel shows at first.
		mainPanel = new JTabbedWorkPane(workSplitPane, new ToggleWorkTabsAction());
		workSplitPane.setTopComponent(detailPanel);
		workSplitPane.setBottomComponent(null);
		// When the split is resized, 70% of the extra height goes to the detail view on top.
		workSplitPane.setResizeWeight(0.7);
		splitPane.setLeftComponent(treeScrollPane);
		splitPane.setRightComponent(workSplitPane);
		// Defaults to 200 pixels when no divider location was saved.
		splitPane.setDividerLocation(env.getIntProperty(KEY_DIVIDER, 200));

		// Start and Stop act on whatever node showNode recorded as selected.
		ActionType.START.getjButton().addActionListener(e -> startSelected());
		ActionType.STOP.getjButton().addActionListener(e -> stopSelected());
		ActionType.TOGGLE_WORK_TABS.getjButton().setEnabled(true);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(toolBar, BorderLayout.NORTH);
		getContentPane().add(splitPane, BorderLayout.CENTER);
		getContentPane().add(env.getStatusBar(), BorderLayout.SOUTH);
		setJMenuBar(createMenuBar());

		// Uses the saved geometry, or 50,50 at 950 by 700 on the first run.
		setBounds(env.getIntProperty(KEY_X, 50), env.getIntProperty(KEY_Y, 50), env.getIntProperty(KEY_WIDTH, 950),
				env.getIntProperty(KEY_HEIGHT, 700));
		setMinimumSize(new Dimension(400, 300));
		// Called last because it updates the tool bar and the Start and Stop buttons, which must
		// exist by now; it leaves the frame showing the no-project label.
		setProject(null);
	}

	// ------------------------------------------------------------------ static access

	public static JMainFrame getInstance() {
		return instance;
	}

	/**
	 * The same instance as getInstance, typed for callers that need a JFrame or a Component.
	 */
	public static JFrame getMainFrame() {
		return instance;
	}

	public static Component getFrame() {
		return instance;
	}

	/**
	 * @return the project tree, or null while no project is open
	 */
	public static JControlTree getTree() {
		// Also null before any frame has been built.
		return instance == null ? null : instance.tree;
	}

	public static WindowMenu getWindowMenu() {
		return instance == null ? null : instance.windowMenu;
	}

	/**
	 * @return true if message lists may be saved to files of the program nodes' folders
	 */
	public static boolean isFileSaveEnabled() {
		// Defaults to true when the setting is absent.
		return RuntimeEnv.getInstance().getBooleanProperty(KEY_AUTOSAVE, true);
	}

	/**
	 * Saves the open project, asking for a file when it has none yet.
	 */
	public static void save() throws Exception {
		// With no open project, nothing happens and no exception is thrown.
		Project project = RuntimeEnv.getInstance().getProject();
		if (project == null)
			return;
		// A backup is made only when the setting is on and the project file already exists, so the
		// first save of a new project makes none.
		if (RuntimeEnv.getInstance().getBooleanProperty(KEY_BACKUP, false) && project.getFile().exists()) {
			File backup = new File(project.getFile().getPath() + ".bak");
			// The old backup is deleted first because Files.copy without REPLACE_EXISTING fails
			// when the target exists; the backup path is the project path with .bak appended.
			backup.delete();
			java.nio.file.Files.copy(project.getFile().toPath(), backup.toPath());
		}
		project.save();
		RuntimeEnv.getInstance().getStatusBar().setMessage("Project saved to " + project.getFile());
	}

	/**
	 * Opens the dialog to create and edit messages of a chosen kind.
	 */
	public static void openMessageDialog() {
		try {
			// Null means no source was chosen, and the dialog is then not opened.
			MsgSource source = ClassAvailability.chooseSource();
			if (source == null)
				return;
			JMsgDialog dialog = new JMsgDialog(source, source.getName(), false);
			dialog.setLocationRelativeTo(instance);
			dialog.setVisible(true);
		} catch (Exception e) {
			JOptionDialog.showException("The message dialog cannot be opened", e);
		}
	}

	/**
	 * Opens the editor to compare message documents.
	 */
	public static void openMultiMessageDocEditor() {
		try {
			JMultiMsgDocEditor editor = new JMultiMsgDocEditor();
			editor.setVisible(true);
		} catch (Exception e) {
			JOptionDialog.showException("The message documents editor cannot be opened", e);
		}
	}

	public static void showHelp() {
		RuntimeEnv env = RuntimeEnv.getInstance();
		JOptionPane.showMessageDialog(instance, env.getProductInfo() + "\n\nHome folder: " + env.getHomeDirectory()
				+ "\nSettings: " + env.getConfigDir() + "/" + RuntimeEnv.PROPERTIES_FILE
				+ "\n\nFile > New project creates a project; right-click a folder to add folders and programs,"
				+ "\nselect a program and press Start to run it.", "Help", JOptionPane.INFORMATION_MESSAGE);
	}

	// ------------------------------------------------------------------ parts

	public JSplitPane getSplitPane() {
		return splitPane;
	}

	public JMainToolBar getToolBar() {
		return toolBar;
	}

	public TreeNode getSelectedNode() {
		return selectedNode;
	}

	/**
	 * Does nothing while no project tree exists.
	 */
	public void refreshTreeKeepPosition(boolean reload) {
		if (tree != null)
			tree.refreshTreeKeepPosition(reload);
	}

	private JMenuBar createMenuBar() {
		JMenuBar bar = new JMenuBar();

		JMenu file = new JMenu("File");
		file.setMnemonic(KeyEvent.VK_F);
		// menuItem turns these key codes into menu shortcuts; 0 means no shortcut.
		file.add(menuItem("New project...", KeyEvent.VK_N, e -> newProject()));
		file.add(menuItem("Open project...", KeyEvent.VK_O, e -> openProject()));
		file.add(menuItem("Save project", KeyEvent.VK_S, e -> saveProject()));
		file.add(menuItem("Save project as...", 0, e -> saveProjectAs()));
		file.add(menuItem("Close project", 0, e -> closeProject()));
		file.addSeparator();
		file.add(menuItem("Exit", KeyEvent.VK_Q, e -> exit()));
		bar.add(file);

		JMenu project = new JMenu("Project");
		project.add(menuItem("RV transport...", 0, e -> editRvTransport()));
		// Does nothing while no project is open; errors from building the editor are shown in a
		// dialog.
		project.add(menuItem("RV custom editors...", 0, e -> {
			try {
				if (env.getProject() != null)
					showPropertiesEditor("RV custom editors", new JRvCustomOptionsEditor(env.getProject()));
			} catch (Exception x) {
				JOptionDialog.showException("The RV custom editors cannot be edited", x);
			}
		}));
		bar.add(project);

		JMenu options = new JMenu("Options");
		// The numbers index the panel and dialog arrays in showSettings (0 substitution, 1 e-mail,
		// 2 print, 3 security), so this order must match theirs.
		options.add(menuItem("Substitution...", 0, e -> showSettings(0)));
		options.add(menuItem("E-mail...", 0, e -> showSettings(1)));
		options.add(menuItem("Print...", 0, e -> showSettings(2)));
		options.add(menuItem("Security...", 0, e -> showSettings(3)));
		options.addSeparator();
		options.add(menuItem("JMS providers...", 0, e -> {
			try {
				// The providers are read again from the configuration and home folders before the
				// editor is built.
				JmsProviderManager.initialize(env.getConfigDir(), env.getHomeDir());
				showPropertiesEditor("JMS providers", new JJMSProviderEditor());
			} catch (Exception x) {
				JOptionDialog.showException("The JMS providers cannot be edited", x);
			}
		}));
		bar.add(options);

		JMenu tools = new JMenu("Tools");
		tools.add(menuItem("XML editor", 0, e -> openXmlEditor()));
		tools.add(menuItem("Hex editor", 0, e -> openHexEditor()));
		tools.add(menuItem("Message dialog", 0, e -> openMessageDialog()));
		tools.add(menuItem("Message documents editor", 0, e -> openMultiMessageDocEditor()));
		// Offered only when RV is available, like the RV message factory added in main.
		if (env.isRvAvailable())
			tools.add(menuItem("RV message detector", 0, e -> openRvMessageDetector()));
		tools.add(menuItem("JMS topic message detector", 0, e -> openJmsTopicMessageDetector()));
		tools.add(menuItem("JMS queue message detector", 0, e -> openJmsQueueMessageDetector()));
		bar.add(tools);

		windowMenu.setText("Window");
		bar.add(windowMenu);

		JMenu help = new JMenu("Help");
		help.add(menuItem("Help", KeyEvent.VK_F1, e -> showHelp()));
		bar.add(help);
		return bar;
	}

	private static JMenuItem menuItem(String text, int key, java.awt.event.ActionListener listener) {
		JMenuItem item = new JMenuItem(text);
		// F1 gets no modifier; any other non-zero key gets the platform's menu shortcut mask, so
		// VK_S becomes Ctrl+S on Windows and Command+S on macOS; 0 gives no accelerator.
		if (key == KeyEvent.VK_F1)
			item.setAccelerator(KeyStroke.getKeyStroke(key, 0));
		else if (key != 0)
			item.setAccelerator(KeyStroke.getKeyStroke(key, java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
		item.addActionListener(listener);
		return item;
	}

	// ------------------------------------------------------------------ project

	/**
	 * Shows the project in the tree (or an empty tree when null).
	 */
	public void setProject(Project project) {
		// The environment's project is replaced first, and in both branches the old selection and
		// detail view are dropped.
		env.setProject(project);
		selectedNode = null;
		detailPanel.removeAll();
		if (project == null) {
			tree = null;
			// With no project the tree field is null, and getTree reports that null to callers.
			treeScrollPane.setViewportView(new JLabel(" No project is open.", JLabel.LEFT));
			setTitle(env.getProductInfo());
		} else {
			tree = new JControlTree(project.getRoot());
			// The tree passes nodes to this callback, and showNode displays them.
			tree.setToolBar(node -> showNode(node));
			treeScrollPane.setViewportView(tree);
			tree.setSelected(project.getRoot(), true);
			setTitle(env.getProductInfo() + " - " + project.getFile());
			// The modified flag is cleared last, so the project counts as unchanged right after it
			// is shown.
			project.setModified(false);
		}
		toolBar.updateProjectButtons(project);
		// Start and Stop stay disabled until showNode gets an executable node.
		ActionType.START.getjButton().setEnabled(false);
		ActionType.STOP.getjButton().setEnabled(false);
		// revalidate and repaint are needed because components were removed and added after the
		// panel was laid out.
		detailPanel.revalidate();
		detailPanel.repaint();
	}

	/**
	 * Shows the selected node's detail view and enables the tool bar's buttons for it.
	 */
	private void showNode(TreeNode node) {
		selectedNode = node;
		// These two are disabled on every selection, and nothing in this class enables them again.
		ActionType.ADD_TESTCASE.getjButton().setEnabled(false);
		ActionType.EXPORT.getjButton().setEnabled(false);
		// An executable node sets Start and Stop from its own state; any other node disables both.
		if (node instanceof ExecutableNode)
			((ExecutableNode) node).updateRunButtons();
		else {
			ActionType.START.getjButton().setEnabled(false);
			ActionType.STOP.getjButton().setEnabled(false);
		}
		Component view = null;
		// A detail view that throws is reported and the panel is left empty; a node that is not a
		// DynamicTreeNode also leaves it empty.
		try {
			if (node instanceof com.velbelix.swing.tree.DynamicTreeNode)
				view = ((com.velbelix.swing.tree.DynamicTreeNode) node).getDetailView();
		} catch (Exception e) {
			JOptionDialog.showException("The node " + node + " cannot be shown", e);
		}
		detailPanel.removeAll();
		if (view != null)
			detailPanel.add(view, BorderLayout.CENTER);
		detailPanel.revalidate();
		detailPanel.repaint();
	}

	private void startSelected() {
		// Only executable nodes run. The buttons are refreshed right after execute, so Start and
		// Stop match the new state.
		if (selectedNode instanceof ExecutableNode) {
			((ExecutableNode) selectedNode).execute();
			((ExecutableNode) selectedNode).updateRunButtons();
		}
	}

	private void stopSelected() {
		if (selectedNode instanceof ExecutableNode)
			((ExecutableNode) selectedNode).finish();
	}

	/**
	 * @return false if the user cancels closing the open project
	 */
	private boolean confirmClose() {
		// No question is asked when there is no project or nothing has changed.
		Project project = env.getProject();
		if (project == null || !project.isModified())
			return true;
		int answer = JOptionPane.showConfirmDialog(this, "Save the changes to " + project.getName() + "?", "Close project",
				JOptionPane.YES_NO_CANCEL_OPTION);
		// Cancel and closing the dialog both keep the project open; Yes closes only if saving
		// succeeds; No drops the changes and closes.
		if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION)
			return false;
		if (answer == JOptionPane.YES_OPTION)
			return saveProject();
		return true;
	}

	private JFileChooser projectChooser() {
		JFileChooser chooser = new JFileChooser(env.getDefaultDirectory());
		chooser.setFileFilter(Project.FILE_FILTER);
		return chooser;
	}

	private static File withExtension(File file) {
		// The extension is added only to names without a dot, so "tests" becomes "tests." plus
		// Project.EXTENSION, while "tests.v2" is kept as typed.
		return file.getName().contains(".") ? file : new File(file.getPath() + "." + Project.EXTENSION);
	}

	public void newProject() {
		// The open project is offered for saving before it is replaced.
		if (!confirmClose())
			return;
		JFileChooser chooser = projectChooser();
		chooser.setDialogTitle("New project");
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		Project project = new Project(env.getContext(), withExtension(chooser.getSelectedFile()));
		setProject(project);
		// Saved at once, so the new project file exists on disk and becomes the remembered
		// project.
		saveProject();
	}

	public void openProject() {
		if (!confirmClose())
			return;
		JFileChooser chooser = projectChooser();
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			openProject(chooser.getSelectedFile());
	}

	public void openProject(File file) {
		try {
			setProject(Project.open(env.getContext(), file));
			// The path is remembered only after the project has opened without error.
			env.setProperty(KEY_LAST_PROJECT, file.getAbsolutePath());
		} catch (Exception e) {
			JOptionDialog.showException("The project " + file + " cannot be opened", e);
		}
	}

	void openLastProject() {
		String last = env.getProperty(KEY_LAST_PROJECT);
		// Opens automatically only when the setting is on (the default), a path was remembered,
		// and that path still names an existing file.
		if (env.getBooleanProperty(KEY_OPEN_LAST, true) && last != null && new File(last).isFile())
			openProject(new File(last));
	}

	/**
	 * @return true if saved
	 */
	public boolean saveProject() {
		try {
			// save does nothing without a project, so this also returns true in that case.
			save();
			if (env.getProject() != null)
				env.setProperty(KEY_LAST_PROJECT, env.getProject().getFile().getAbsolutePath());
			return true;
		} catch (Exception e) {
			JOptionDialog.showException("The project cannot be saved", e);
			return false;
		}
	}

	public void saveProjectAs() {
		Project project = env.getProject();
		if (project == null)
			return;
		JFileChooser chooser = projectChooser();
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		try {
			// The title and the remembered path are updated only when saveAs did not throw.
			project.saveAs(withExtension(chooser.getSelectedFile()));
			setTitle(env.getProductInfo() + " - " + project.getFile());
			env.setProperty(KEY_LAST_PROJECT, project.getFile().getAbsolutePath());
		} catch (Exception e) {
			JOptionDialog.showException("The project cannot be saved", e);
		}
	}

	public void closeProject() {
		if (confirmClose())
			setProject(null);
	}

	/**
	 * Ends the program after the open project is saved or given up; keeps the window's place in the settings.
	 */
	public void exit() {
		if (!confirmClose())
			return;
		// Geometry is stored as strings and the settings are written before the process ends;
		// System.exit ends the program even while other windows are open.
		env.setProperty(KEY_X, "" + getX());
		env.setProperty(KEY_Y, "" + getY());
		env.setProperty(KEY_WIDTH, "" + getWidth());
		env.setProperty(KEY_HEIGHT, "" + getHeight());
		env.setProperty(KEY_DIVIDER, "" + splitPane.getDividerLocation());
		env.saveProperties();
		dispose();
		System.exit(0);
	}

	private void editRvTransport() {
		Project project = env.getProject();
		if (project == null)
			return;
		// Each prompt starts from the current value; cancelling any of the three leaves the
		// transport unchanged.
		String service = JOptionPane.showInputDialog(this, "RV service", project.getService());
		if (service == null)
			return;
		String network = JOptionPane.showInputDialog(this, "RV network", project.getNetwork());
		if (network == null)
			return;
		String daemon = JOptionPane.showInputDialog(this, "RV daemon", project.getDaemon());
		if (daemon == null)
			return;
		// Answers are trimmed and blanks are stored as null, so "  " becomes null and " x "
		// becomes "x".
		project.setTransport(service.trim().isEmpty() ? null : service.trim(),
				network.trim().isEmpty() ? null : network.trim(), daemon.trim().isEmpty() ? null : daemon.trim());
		project.setModified(true);
	}

	// ------------------------------------------------------------------ settings

	private void showSettings(int which) {
		// All four panels and dialogs are built on the first call only and reused afterwards,
		// whichever index that call asked for.
		if (substitutionDialog == null) {
			substitutionPanel = new JSubstitutionSettingsPanel();
			substitutionDialog = settingsDialog("Substitution", substitutionPanel);
			substitutionDialog.addWindowListener(new JMainFrame$3(this));
			emailPanel = new JPropertiesSettingsPanel(
					new String[] { "mail.smtp.host", "mail.smtp.port", "mail.from", "mail.to" },
					new String[] { "SMTP host", "SMTP port", "Sender", "Recipients" }, new boolean[4]);
			emailDialog = settingsDialog("E-mail", emailPanel);
			emailDialog.addWindowListener(new JMainFrame$4(this));
			printConfigPanel = new JPropertiesSettingsPanel(new String[] { RuntimeEnv.KEY_PRINT_HEADER },
					new String[] { "Page header" }, new boolean[1]);
			printConfigDialog = settingsDialog("Print", printConfigPanel);
			printConfigDialog.addWindowListener(new JMainFrame$5(this));
			securityPanel = new JSecuritySettingsPanel();
			securityDialog = settingsDialog("Security", securityPanel);
			securityDialog.addWindowListener(new JMainFrame$6(this));
		}
		// which must be 0 to 3, and it indexes both arrays in the same order.
		JSettingsPanel[] panels = { substitutionPanel, emailPanel, printConfigPanel, securityPanel };
		JDialog[] dialogs = { substitutionDialog, emailDialog, printConfigDialog, securityDialog };
		// Settings are loaded afresh on every opening, so the panel shows the current values
		// rather than whatever was left in it last time.
		panels[which].loadSettings();
		dialogs[which].setLocationRelativeTo(this);
		// The dialog is modal, so this call returns only after it is hidden.
		dialogs[which].setVisible(true);
	}

	/**
	 * A dialog showing a settings panel; closing it stores the settings (listeners JMainFrame$3..$6).
	 */
	private JDialog settingsDialog(String title, JSettingsPanel panel) {
		JDialog dialog = new JDialog(this, title, true);
		// The window's close button alone does not hide the dialog; the listener that showSettings
		// adds handles the close.
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.getContentPane().add(panel, BorderLayout.CENTER);
		dialog.setSize(500, 300);
		return dialog;
	}

	private void showPropertiesEditor(String title, PropertiesEditor editor) {
		// The modal dialog returns here after OK or Cancel, both handled by EditorDialog.
		EditorDialog dialog = new EditorDialog(this, title, editor);
		dialog.setSize(800, 600);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}

	// ------------------------------------------------------------------ tools

	public void openXmlEditor() {
		try {
			JMultiDocXMLEditor editor = new JMultiDocXMLEditor(new String[0]);
			editor.setVisible(true);
		} catch (Exception e) {
			JOptionDialog.showException("The XML editor cannot be opened", e);
		}
	}

	public void openHexEditor() {
		// Stays empty when the file choice is cancelled; a read failure shows the error and opens
		// no editor.
		byte[] data = new byte[0];
		JFileChooser chooser = new JFileChooser(env.getDefaultDirectory());
		chooser.setDialogTitle("Hex editor: file to open (cancel for an empty document)");
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			try {
				data = java.nio.file.Files.readAllBytes(chooser.getSelectedFile().toPath());
			} catch (Exception e) {
				JOptionDialog.showException("The file cannot be read", e);
				return;
			}
		}
		JFrame frame = new JFrame("Hex editor");
		frame.getContentPane().add(new JHexEditorPane(data, true), BorderLayout.CENTER);
		frame.setSize(700, 500);
		frame.setLocationRelativeTo(this);
		frame.setVisible(true);
	}

	private void showDetector(JMsgDetector detector) {
		// A width of 0 means the detector has never been sized, so it gets 900 by 600; a detector
		// that already has a size keeps it.
		if (detector.getWidth() == 0)
			detector.setSize(900, 600);
		detector.setLocationRelativeTo(this);
		detector.setVisible(true);
	}

	public void openRvMessageDetector() {
		try {
			showDetector(new JMsgDetector(new RvMessageListener()));
		} catch (Throwable e) {
			JOptionDialog.showException("The RV message detector cannot be opened", e);
		}
	}

	/**
	 * @return the JMS provider chosen by the user, or null
	 */
	private JMSProvider chooseJmsProvider() throws Exception {
		// The providers are read again on each call, so definitions edited under Options are seen.
		JmsProviderManager.initialize(env.getConfigDir(), env.getHomeDir());
		JMSProvider[] providers = JmsProviderManager.getInstance().getProviders();
		// With no provider defined, the user is told where to add one and nothing opens.
		if (providers == null || providers.length == 0) {
			JOptionPane.showMessageDialog(this, "No JMS provider is defined (Options > JMS providers).");
			return null;
		}
		// A single provider is used without asking; otherwise the chosen one is returned, or null
		// when the input dialog is cancelled.
		if (providers.length == 1)
			return providers[0];
		return (JMSProvider) JOptionPane.showInputDialog(this, "JMS provider", "JMS provider",
				JOptionPane.QUESTION_MESSAGE, null, providers, providers[0]);
	}

	public void openJmsTopicMessageDetector() {
		try {
			JMSProvider provider = chooseJmsProvider();
			// A null provider means nothing was chosen, so no detector is opened.
			if (provider != null)
				showDetector(new JMsgDetector(new JmsTopicListener(provider)));
		} catch (Throwable e) {
			JOptionDialog.showException("The JMS topic message detector cannot be opened", e);
		}
	}

	public void openJmsQueueMessageDetector() {
		try {
			JMSProvider provider = chooseJmsProvider();
			if (provider != null)
				showDetector(new JMsgDetector(new com.velbelix.opensphere.msg.collector.JMSQueueBrowser(provider)));
		} catch (Throwable e) {
			JOptionDialog.showException("The JMS queue message detector cannot be opened", e);
		}
	}

	// ------------------------------------------------------------------ member classes

	/**
	 * The Window menu: lists the windows of the desktop selected last (a test case's desktop).
	 */
	public static class WindowMenu extends JMenu implements MenuListener {
		private static final long serialVersionUID = 1L;
		/**
		 * The desktop menu whose items are mirrored; null until select is called.
		 */
		private JMenu source;

		WindowMenu() {
			addMenuListener(this);
		}

		/**
		 * Makes the menu list the items of the given desktop's window menu.
		 */
		public void select(JMenu menu) {
			source = menu;
		}

		public void menuSelected(MenuEvent e) {
			// The items are rebuilt each time the menu opens, so they follow the source menu's
			// current items.
			removeAll();
			if (source == null) {
				JMenuItem none = new JMenuItem("No windows");
				none.setEnabled(false);
				add(none);
				return;
			}
			// The source menu's own listeners run first, so it can fill in its items before they
			// are copied.
			for (MenuListener l : source.getMenuListeners())
				l.menuSelected(new MenuEvent(source));
			for (int i = 0; i < source.getItemCount(); i++) {
				final JMenuItem item = source.getItem(i);
				// JMenu.getItem returns null for separators and other components that are not menu
				// items, and these become separators here.
				if (item == null) {
					addSeparator();
					continue;
				}
				// Each copy keeps the text, icon and enabled state; a click on it calls doClick(0)
				// on the original with no press delay, so the original's listeners do the work.
				JMenuItem copy = new JMenuItem(item.getText(), item.getIcon());
				copy.setEnabled(item.isEnabled());
				copy.addActionListener(ev -> item.doClick(0));
				add(copy);
			}
		}

		public void menuDeselected(MenuEvent e) {
		}

		public void menuCanceled(MenuEvent e) {
		}
	}

	/** Ends the program when the window is closed. */
	class ClosingListener extends WindowAdapter {
		@Override
		public void windowClosing(WindowEvent e) {
			// confirmClose inside exit can cancel, and the window then stays open.
			exit();
		}
	}

	/** Shows and hides the work tabs. */
	class ToggleWorkTabsAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		ToggleWorkTabsAction() {
			super("Work tabs");
		}

		public void actionPerformed(ActionEvent e) {
			mainPanel.toggleWorkTabs();
		}
	}

	/** A dialog showing a settings editor; OK takes the entered values over when they are valid. */
	static class EditorDialog extends JOkCancelDialog {
		private static final long serialVersionUID = 1L;
		private final PropertiesEditor editor;

		EditorDialog(Frame owner, String title, PropertiesEditor editor) {
			super(owner, title, true);
			this.editor = editor;
			getCustomPanel().setLayout(new BorderLayout());
			getCustomPanel().add((JComponent) editor, BorderLayout.CENTER);
		}

		@Override
		protected void butOkActionPerformed(ActionEvent evt) {
			// OK closes only when check passes and resolve then succeeds; resolve is not called
			// when check fails, and on either failure the dialog stays open.
			if (editor.check() && editor.resolve())
				super.butOkActionPerformed(evt);
		}

		@Override
		protected void butCancelActionPerformed(ActionEvent evt) {
			// Cancel resets the editor before the dialog closes, so entered values are dropped.
			editor.reset();
			super.butCancelActionPerformed(evt);
		}
	}
}
