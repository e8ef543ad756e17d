/*
 * Builds a frame that edits several XML documents, each held in a JXMLPanel and shown either as
 * tabs in a tabbed pane or as internal frames on a desktop pane. Whichever of the two sits as the
 * split pane's top component is the current view, and most methods branch on that test. The panels
 * vector lists every open document in opening order. After each open, close, selection or view
 * change, updateActions re-reads the active panel to refresh the title and the enabled state of
 * the shared editing actions. Closing always goes through closePanel, which may prompt to save and
 * can refuse, so the frame is disposed only when closeAllPanels succeeds.
 */
package com.velbelix.opensphere.xml;

import com.velbelix.logging.ExceptionHandler;
import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.notice.JMessagePane;
import com.velbelix.opensphere.notice.Notice;
import com.velbelix.opensphere.testengine.FileComparator;
import com.velbelix.opensphere.xml.action.CompareAction;
import com.velbelix.opensphere.xml.action.XmlSaveAction;
import com.velbelix.opensphere.xml.comparison.Criterion;
import com.velbelix.opensphere.xml.comparison.XmlComparator;
import com.velbelix.swing.JMDIDesktopPane;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.JTabbedWorkPane;
import com.velbelix.swing.WorkTabProviderAdapter;
import com.velbelix.swing.control.action.ActionClose;
import com.velbelix.swing.control.action.ActionEmpty;
import com.velbelix.swing.control.action.ActionExit;
import com.velbelix.swing.control.action.ActionMDIClose;
import com.velbelix.swing.control.action.ActionMDIIconify;
import com.velbelix.swing.control.action.ActionMDIRestore;
import com.velbelix.swing.control.action.ActionNew;
import com.velbelix.swing.control.action.ActionOpenFile;
import com.velbelix.swing.control.action.ActionToggleWorkTab;
import com.velbelix.swing.control.action.JLFAbstractAction;
import com.japisoft.xmlpad.XMLContainer;
import com.japisoft.xmlpad.action.ActionModel;
import com.japisoft.xmlpad.action.ActionSet;
import com.japisoft.xmlpad.action.XMLAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.xml.transform.TransformerConfigurationException;

/**
 * Multi document UI for editing XML in a MDI/TDI Environment.
 */
public class JMultiDocXMLEditor extends JFrame {

	// repeating XOR keys of the hidden strings
	private static final int[] STRING_KEY = { 10, 64, 26, 37, 23 };
	/**
	 * Used only by the property listener that createInternalFrame attaches to each internal frame.
	 */
	private static final int[] PROPERTY_STRING_KEY = { 119, 83, 63, 25, 22 };

	/**
	 * Decoded once when the class loads, like every other text in this class, before any instance
	 * exists.
	 */
	public static final String appTitle = decode("", STRING_KEY);
	/**
	 * Holds 63 decoded texts, which the rest of the class reads by position from 0 to 62. The
	 * index is the only link between a use and its text, so inserting or removing an entry shifts
	 * every later lookup.
	 */
	private static final String[] strings = decodeAll(new String[] {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "" }, STRING_KEY);
	private static Logger logger = Logger.getLogger(JMultiDocXMLEditor.class.getName());
	/**
	 * Reads strings[62], so it must stay below the strings array: static fields initialise in text
	 * order, and moving it above would read a null array.
	 */
	public static SimpleDateFormat timestampFormat = new SimpleDateFormat(strings[62], Locale.ENGLISH);
	/**
	 * Every open document panel in opening order, whichever view shows it. Each successful open
	 * adds exactly one entry and each successful close removes one; compare reads indexes 0 and 1,
	 * and updateActions tests the count.
	 */
	private Vector<JXMLPanel> panels = new Vector<JXMLPanel>();
	/**
	 * Shared by the tabs and the internal frames, so a panel keeps the same icon when it moves
	 * between views.
	 */
	private static ImageIcon frameIcon = IconLoader.loadIcon(decode("", STRING_KEY));
	/**
	 * Assigned in createMenuBar, where exitOnClose picks the action class.
	 */
	private JLFAbstractAction exitAction;
	private JLFAbstractAction compareAction = new CompareAction();
	private JLFAbstractAction openAction = new ActionOpenFile();
	private JLFAbstractAction toggleWorkTabAction = new ActionToggleWorkTab();
	/**
	 * The two views: only one of them is the split pane's top component at any time, the desktop
	 * being wrapped in a scroll pane.
	 */
	private JMDIDesktopPane desktopPane = new JMDIDesktopPane();
	private JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
	private JLFAbstractAction newAction = new ActionNew();
	private JLFAbstractAction iconifyAction = new ActionMDIIconify();
	private JLFAbstractAction restoreAction = new ActionMDIRestore();
	private JLFAbstractAction mdiCloseAction = new ActionMDIClose();
	/**
	 * These three buttons act on the tab view only, so they are hidden whenever the desktop view
	 * is shown or no document is open.
	 */
	private JButton iconifyButton = new JButton(iconifyAction);
	private JButton restoreButton = new JButton(restoreAction);
	private JButton closeButton = new JButton(mdiCloseAction);
	private ActionEmpty closeDocAction = new ActionEmpty(strings[49], strings[51], strings[41], 'C');
	private ActionEmpty closeAllAction = new ActionEmpty(strings[44], strings[43],
			strings[40], 'A');
	private ActionEmpty nodeDefinitionAction = new ActionEmpty(
			strings[37], strings[48], strings[45], 'C');
	/**
	 * Both layout items belong to one button group in createMenuBar; they pass view modes 1 and 2
	 * to setViewLayout.
	 */
	private JRadioButtonMenuItem layoutItemOne = new JRadioButtonMenuItem(strings[38], true);
	JRadioButtonMenuItem layoutItemTwo = new JRadioButtonMenuItem(strings[39], false);
	/**
	 * Although built from XmlSaveAction, its listener calls saveActivePanel, which toggles the
	 * active panel's comparison flag; updateActions sets its check state from that flag.
	 */
	private JCheckBoxMenuItem modifiedItem = new JCheckBoxMenuItem(new XmlSaveAction());
	/**
	 * Its state is passed as the final argument to every comparator call in compare.
	 */
	private JCheckBoxMenuItem optionItem = new JCheckBoxMenuItem(strings[46], false);
	/**
	 * Filled in createMenuBar with one radio item per comparison type; getSelectedComparison and
	 * setSelectedComparison read and write it by item text.
	 */
	private ButtonGroup choiceGroup = new ButtonGroup();
	private JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	JTabbedWorkPane workPane;

	private XmlComparator comparator = new XmlComparator();

	/**
	 * Static and read at two times: when the menu is built, to choose the exit action, and on each
	 * close, to decide whether System.exit runs. It must therefore be set before the constructor
	 * runs for the menu to match.
	 */
	protected static boolean exitOnClose;

	/**
	 * Restores a string hidden with a repeating XOR key.
	 */
	private static String decode(String hidden, int[] key) {
		// Each character is XORed with key[i % key.length]. With the five-entry STRING_KEY,
		// character 7 uses key[2], which is 26. XOR undoes itself, so the same key maps results
		// back. An empty input gives an empty string, and intern makes equal results share one
		// instance.
		char[] chars = hidden.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ key[i % key.length]);
		}
		return new String(chars).intern();
	}

	/**
	 * Keeps length and order, so indexes into the result match indexes into the input.
	 */
	private static String[] decodeAll(String[] hidden, int[] key) {
		String[] result = new String[hidden.length];
		for (int i = 0; i < hidden.length; i++) {
			result[i] = decode(hidden[i], key);
		}
		return result;
	}

	/**
	 * Constructor
	 * 
	 * @param docs
	 *            The (file) name of documents to open.
	 * @throws TransformerConfigurationException
	 */
	public JMultiDocXMLEditor(String[] docs) throws TransformerConfigurationException {
		// A null flag array opens every document editable.
		this(docs, null);
	}

	/**
	 * Constructor
	 * 
	 * @param docs
	 *            The (file) name of documents to open.
	 * @param docROFlags
	 *            The read-only flag of each document, or null.
	 * @throws TransformerConfigurationException
	 */
	public JMultiDocXMLEditor(String[] docs, boolean[] docROFlags) throws TransformerConfigurationException {
		super(strings[47]);

		// Sizing comes first, so the frame covers the screen before any component is laid out in
		// it.
		fitToScreen();
		setIconImage(Toolkit.getDefaultToolkit().createImage(
				JMultiDocXMLEditor.class.getResource(strings[42])));
		// The frame never closes by itself; the listener below disposes it only after every panel
		// agreed to close, so a cancelled save prompt keeps the window open.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (closeAllPanels()) {
					dispose();
					if (exitOnClose) {
						System.exit(0);
					}
				}
			}
		});

		desktopPane.setSizeFactorInternalFrame(0.8f);

		// Selecting another tab retitles the frame and re-points the shared actions at that tab's
		// container.
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				updateActions();
			}
		});
		// The work pane gets the split pane and the toggle action, and the bottom starts empty;
		// compare later shows the work tabs there.
		workPane = new JTabbedWorkPane(splitPane, toggleWorkTabAction);
		splitPane.setTopComponent(tabbedPane);
		splitPane.setBottomComponent(null);

		getContentPane().add(buildToolBars(), strings[52]);
		getContentPane().add(splitPane, strings[50]);
		setJMenuBar(createMenuBar());

		// docROFlags is indexed in step with docs, so a non-null flag array needs at least
		// docs.length entries. A null docs array skips the loop entirely.
		for (int i = 0; docs != null && i < docs.length; i++) {
			openPanel(new File(docs[i]), docROFlags == null ? false : docROFlags[i], false);
		}

		// Runs after all files are opened, so the title and actions reflect the last panel
		// selected.
		updateActions();
		setVisible(true);
	}

	/**
	 * Builds the toolbar strip: file and library action toolbars grouped on one side, and the
	 * three tab-view buttons in their own toolbar on the other.
	 */
	private JPanel buildToolBars() {
		JToolBar actionToolBar = new JToolBar();
		JToolBar fileToolBar = new JToolBar();

		actionToolBar.setFloatable(false);
		// ActionModel is static and shared, so New and Load are taken out before the library
		// builds its toolbar. This leaves them off that toolbar, since this class supplies its own
		// new and open actions; they are put back in the file group right after.
		ActionModel.removeActionByName(ActionSet.NEW_ACTION);
		ActionModel.removeActionByName(ActionSet.LOAD_ACTION);
		ActionModel.buildToolBar(actionToolBar);
		Component[] comps = actionToolBar.getComponents();
		// Only plain buttons are resized to 24 by 24; other toolbar components keep their own
		// size.
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof JButton) {
				((JButton) comps[i]).setPreferredSize(new Dimension(24, 24));
			}
		}

		// Failing to restore New and Load is only logged, and the toolbar is still built.
		try {
			ActionModel.addActionForGroup(ActionModel.FILE_GROUP, ActionSet.NEW_ACTION);
			ActionModel.addActionForGroup(ActionModel.FILE_GROUP, ActionSet.LOAD_ACTION);
		}
		catch (Exception e) {
			logger.warning(strings[61]);
			logger.throwing(JMultiDocXMLEditor.class.getName(), strings[60], e);
		}

		// Wraps the library's format action: it first runs the usual format through notifyAction,
		// then removes every bookmark from that container.
		final XMLAction formatAction = (XMLAction) ActionModel.getActionByName(ActionSet.FORMAT_ACTION);
		formatAction.setActionDelegate(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				formatAction.notifyAction();
				formatAction.getXMLContainer().getBookmarkContext().getModel().removeAllBookmarks();
			}
		});

		actionToolBar.add(compareAction).setPreferredSize(new Dimension(24, 24));
		compareAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				compare();
			}
		});
		// Starts disabled; this class never enables it itself.
		toggleWorkTabAction.setEnabled(false);
		actionToolBar.add(toggleWorkTabAction).setPreferredSize(new Dimension(24, 24));
		toggleWorkTabAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				workPane.toggleWorkTabs();
			}
		});
		fileToolBar.setFloatable(false);
		fileToolBar.add(newAction).setPreferredSize(new Dimension(24, 24));
		newAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				newDocument();
			}
		});
		fileToolBar.add(openAction).setPreferredSize(new Dimension(24, 24));
		openAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openDocument();
			}
		});
		// The three view buttons show only their icons and cannot take focus, so clicking them
		// leaves keyboard focus in the editor. Iconify moves every tab to the desktop minimised,
		// restore moves them unminimised, and close shuts the selected tab.
		iconifyButton.setPreferredSize(new Dimension(20, 20));
		iconifyButton.setText("");
		iconifyButton.setRequestFocusEnabled(false);
		iconifyButton.setFocusable(false);
		iconifyButton.setFocusPainted(false);
		iconifyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				switchToDesktop(true);
			}
		});
		restoreButton.setPreferredSize(new Dimension(20, 20));
		restoreButton.setText("");
		restoreButton.setRequestFocusEnabled(false);
		restoreButton.setFocusable(false);
		restoreButton.setFocusPainted(false);
		restoreButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				switchToDesktop(false);
			}
		});
		closeButton.setPreferredSize(new Dimension(20, 20));
		closeButton.setText("");
		closeButton.setRequestFocusEnabled(false);
		closeButton.setFocusable(false);
		closeButton.setFocusPainted(false);
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeActivePanel();
			}
		});

		// The left side packs the file toolbar and the action toolbar with no gaps between them.
		JPanel leftToolBarPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		leftToolBarPanel.add(fileToolBar);
		leftToolBarPanel.add(actionToolBar);

		JToolBar rightToolBar = new JToolBar();
		rightToolBar.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		rightToolBar.setFloatable(false);
		rightToolBar.add(iconifyButton);
		rightToolBar.add(restoreButton);
		rightToolBar.add(closeButton);

		JPanel toolbarPanel = new JPanel(new BorderLayout());
		toolbarPanel.add(leftToolBarPanel, strings[58]);
		toolbarPanel.add(rightToolBar, strings[59]);

		return toolbarPanel;
	}

	/**
	 * Wires the document actions into menus, mostly by looking up shared library actions by name.
	 * These are the same instances setDocumentActionsEnabled toggles, so menu items and toolbar
	 * stay in step.
	 */
	private JMenuBar createMenuBar() {
		JMenuBar bar = new JMenuBar();

		closeDocAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeActivePanel();
			}
		});
		closeAllAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeAllPanels();
			}
		});
		// The class is fixed once here. A later change to exitOnClose still changes whether the
		// listener below ends the process.
		exitAction = exitOnClose ? new ActionExit() : new ActionClose();
		exitAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (closeAllPanels()) {
					dispose();
					if (exitOnClose) {
						System.exit(0);
					}
				}
			}
		});
		JMenu fileMenu = new JMenu(strings[22]);
		fileMenu.setMnemonic('F');
		fileMenu.add(newAction);
		fileMenu.add(openAction);
		fileMenu.addSeparator();
		fileMenu.add(closeDocAction);
		fileMenu.add(closeAllAction);
		fileMenu.addSeparator();
		fileMenu.add(ActionModel.getActionByName(ActionSet.SAVE_ACTION));
		fileMenu.add(ActionModel.getActionByName(ActionSet.SAVEAS_ACTION));
		fileMenu.addSeparator();
		fileMenu.add(exitAction);
		bar.add(fileMenu);
		JMenu editMenu = new JMenu(strings[27]);
		editMenu.setMnemonic('E');
		editMenu.add(ActionModel.getActionByName(ActionSet.UNDO_ACTION));
		editMenu.add(ActionModel.getActionByName(ActionSet.REDO_ACTION));
		editMenu.addSeparator();
		editMenu.add(ActionModel.getActionByName(ActionSet.CUT_ACTION));
		editMenu.add(ActionModel.getActionByName(ActionSet.COPY_ACTION));
		editMenu.add(ActionModel.getActionByName(ActionSet.PASTE_ACTION));
		bar.add(editMenu);
		JMenu searchMenu = new JMenu(strings[25]);
		searchMenu.setMnemonic('S');
		searchMenu.add(ActionModel.getActionByName(ActionSet.SEARCH_ACTION));
		bar.add(searchMenu);
		// A local group keeps the two layout items exclusive; choiceGroup is separate, so the
		// comparison items do not interfere with them.
		final ButtonGroup modeGroup = new ButtonGroup();
		layoutItemOne.setMnemonic('X');
		modeGroup.add(layoutItemOne);
		layoutItemOne.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setViewLayout(1);
			}
		});
		layoutItemTwo.setMnemonic('F');
		modeGroup.add(layoutItemTwo);
		layoutItemTwo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setViewLayout(2);
			}
		});
		modifiedItem.setMnemonic('R');
		modifiedItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveActivePanel();
			}
		});
		JMenu viewMenu = new JMenu(strings[26]);
		viewMenu.setMnemonic('V');
		viewMenu.addSeparator();
		viewMenu.add(modifiedItem);
		viewMenu.addSeparator();
		viewMenu.add(ActionModel.getActionByName(ActionSet.SPLIT_ACTION));
		bar.add(viewMenu);
		// Syncs layoutItemTwo with the active panel before the menu is used: selected only when
		// that panel is in view mode 2. Nothing happens with no active panel.
		viewMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JXMLPanel panel = getActivePanel();

				if (panel != null) {
					layoutItemTwo.setSelected(panel.getViewMode() == 2 ? true
							: false);
				}
			}
		});
		// The dialog is a single shared instance; focus goes back to this frame after showing it.
		nodeDefinitionAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JXMLNodeDefinitionDialog.getInstance().setVisible(true);
				requestFocus();
			}
		});

		JMenu toolsMenu = new JMenu(strings[23]);
		toolsMenu.setMnemonic('T');
		toolsMenu.add(ActionModel.getActionByName(ActionSet.PARSE_ACTION));
		toolsMenu.add(ActionModel.getActionByName(ActionSet.FORMAT_ACTION));
		toolsMenu.add(ActionModel.getActionByName(ActionSet.COMMENT_ACTION));
		toolsMenu.addSeparator();
		toolsMenu.add(compareAction);
		toolsMenu.addSeparator();
		toolsMenu.add(nodeDefinitionAction);
		// Adds one radio item per FileComparator.COMPARISON_TYPES entry, preselecting the one
		// whose text equals strings[29], then appends the option check box below a separator.
		JMenu menu = new JMenu(new ActionEmpty(strings[30], strings[24],
				strings[28], 'O'));
		for (String choice : FileComparator.COMPARISON_TYPES) {
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(choice);
			if (choice.equals(strings[29])) {
				item.setSelected(true);
			}
			menu.add(item);
			choiceGroup.add(item);
		}
		menu.addSeparator();

		menu.add(optionItem);
		toolsMenu.add(menu);

		bar.add(toolsMenu);

		bar.add(desktopPane.getMenuWindow());

		return bar;
	}

	/**
	 * Selects the first item whose text equals the given type. An unknown type leaves the current
	 * selection unchanged.
	 */
	public void setSelectedComparison(String type) {
		for (Enumeration<AbstractButton> buttons = choiceGroup.getElements(); buttons.hasMoreElements();) {
			AbstractButton button = buttons.nextElement();

			if (button.getText().equals(type)) {
				button.setSelected(true);
				break;
			}
		}
	}

	/**
	 * The cast holds because createMenuBar adds only JRadioButtonMenuItem entries to choiceGroup.
	 * If no item is selected, strings[36] is returned instead.
	 */
	public String getSelectedComparison() {
		for (Enumeration<AbstractButton> buttons = choiceGroup.getElements(); buttons.hasMoreElements();) {
			JRadioButtonMenuItem button = (JRadioButtonMenuItem) buttons.nextElement();

			if (button.isSelected()) {
				return button.getText();
			}
		}

		return strings[36];
	}

	public void setOptionSelected(boolean state) {
		optionItem.setSelected(state);
	}

	/**
	 * Returns the currently active panel or null if there isn't one.
	 */
	public JXMLPanel getActivePanel() {
		JXMLPanel panel = null;

		if (splitPane.getTopComponent() == tabbedPane) {
			panel = (JXMLPanel) tabbedPane.getSelectedComponent();
		}
		else if (desktopPane.getSelectedFrame() != null) {
			if (desktopPane.getSelectedFrame().getContentPane().getComponentCount() > 0) {
				panel = (JXMLPanel) desktopPane.getSelectedFrame().getContentPane().getComponent(0);
			}
		}

		return panel;
	}

	/**
	 * Sets the bounds to the full screen size, from the origin.
	 */
	public void fitToScreen() {
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		setBounds(0, 0, d.width, d.height);
	}

	/**
	 * Has no effect when no document is active.
	 */
	public void setViewLayout(int layout) {
		JXMLPanel panel = getActivePanel();

		if (panel != null) {
			panel.setViewMode(layout);
		}
	}

	/**
	 * Despite the name, this toggles the active panel's comparison flag rather than saving.
	 * Turning it off with a non-empty comparison list first asks for confirmation. If the answer
	 * is no, the flag stays set and updateActions puts the check box back, since the menu item
	 * already flipped its own state.
	 */
	public void saveActivePanel() {
		JXMLPanel panel = getActivePanel();

		if (panel == null) {
			return;
		}

		if (panel.isComparisonShown()) {
			List comparisonList = panel.getComparisonList();

			if (comparisonList != null && comparisonList.size() > 0) {
				if (JOptionPane.showConfirmDialog(panel, strings[56],
						strings[57], JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
					updateActions();
					return;
				}
			}

			panel.setComparisonShown(false);
		}
		else {
			panel.setComparisonShown(true);
		}

		updateActions();
	}

	/**
	 * Runs only through compareAction, which updateActions enables only with exactly two panels of
	 * which one has its comparison flag set. That panel becomes the left side and supplies the
	 * criteria; the other is the right side. The view is forced to the desktop, unminimised, and a
	 * fresh message tab in the work pane collects the output.
	 */
	public void compare() {
		boolean result = true;
		com.velbelix.opensphere.xml.comparison.Criterion[] criteria;

		switchToDesktop(false);

		JMessagePane textOutPane = new JMessagePane();
		WorkTabProviderAdapter messageWorkTab = new WorkTabProviderAdapter(textOutPane, strings[14], IconLoader.loadIcon(strings[15]));

		workPane.showWorkTabs(true);
		workPane.addWorkTab(messageWorkTab);
		this.validate();

		JXMLPanel leftPanel;
		JXMLPanel rightPanel;
		if (panels.get(0).isComparisonShown()) {
			leftPanel = panels.get(0);
			rightPanel = panels.get(1);
		}
		else {
			leftPanel = panels.get(1);
			rightPanel = panels.get(0);
		}
		// Both panels clear their comparison rules before this run marks new results.
		leftPanel.resetComparisonRules();
		rightPanel.resetComparisonRules();

		// re-add the frame of the left panel to the desktop
		JInternalFrame[] frames = desktopPane.getAllFrames();
		// Removing and re-adding the left panel's frame changes its position among the desktop's
		// frames before tiling lays them out.
		for (int i = 0; i < frames.length; i++) {
			if (frames[i].getContentPane().getComponent(0) == leftPanel) {
				desktopPane.remove(frames[i]);
				desktopPane.add(frames[i]);
				break;
			}
		}
		desktopPane.tileFramesVertically();

		textOutPane.addMessage(
				strings[12] + timestampFormat.format(new Date()),
				strings[7]);

		criteria = leftPanel.getComparisonArray();

		Vector<Notice> errors = new Vector<Notice>();
		// The selected text picks the method. strings[2] compares whole documents; strings[16]
		// uses compareWithCriteria; any other text, including the fallback from
		// getSelectedComparison, uses compareByCriteria.
		String option = getSelectedComparison();
		textOutPane.addMessage(strings[6],
				strings[8]);
		textOutPane.addMessage(strings[13] + option,
				strings[11]);
		textOutPane.refresh();

		if (option.equals(strings[2])) {
			result = comparator.compareDocuments(leftPanel.getXmlText(), rightPanel.getXmlText(), true, true,
					false, null, null, errors, "", optionItem.isSelected());
		}

		else if (option.equals(strings[16])) {
			// In the two criteria modes, an exception counts as a failed comparison, and its
			// message goes to the output pane instead of propagating.
			try {
				result = comparator.compareWithCriteria(leftPanel.getXmlText(), rightPanel.getXmlText(), criteria,
						errors, "", false, optionItem.isSelected());
			}
			catch (Exception e) {
				result = false;
				textOutPane.addMessage(e.getMessage(), strings[17]);
			}
		}
		else {
			try {
				result = comparator.compareByCriteria(leftPanel.getXmlText(), rightPanel.getXmlText(), criteria,
						errors, "", optionItem.isSelected());
			}
			catch (Exception e) {
				result = false;
				textOutPane.addMessage(e.getMessage(), strings[3]);
			}
		}

		// Differences collected by the comparator are shown as notices before the final verdict
		// line.
		if (errors.size() > 0) {
			Notice[] diffArray = new Notice[errors.size()];
			diffArray = errors.toArray(diffArray);
			textOutPane.addNotices(diffArray);
			textOutPane.refresh();
		}

		if (result) {
			textOutPane.addMessage(strings[4],
					strings[10]);
		}
		else {
			textOutPane.addMessage(strings[9],
					strings[5]);
		}
	}

	/**
	 * Switches to using the desktop pane for all open windows.
	 * 
	 * @param iconify
	 *            iconify all windows.
	 */
	final void switchToDesktop(boolean iconify) {
		Component selectedPanel = tabbedPane.getSelectedComponent();
		int dividerLocation = splitPane.getDividerLocation();

		desktopPane.setSize(splitPane.getTopComponent().getSize());
		splitPane.setTopComponent(new JScrollPane(desktopPane));
		splitPane.setDividerLocation(dividerLocation);

		this.validate();

		JInternalFrame active = null;

		// This local array shadows the panels field and lists tab components. Putting each one
		// into an internal frame takes it out of the tabbed pane, since a component has one
		// parent, so the loop walks this snapshot rather than live indexes. When the loop ends the
		// tabbed pane is empty.
		Component[] panels = tabbedPane.getComponents();
		for (int i = 0; i < panels.length; i++) {
			JInternalFrame ifr = createInternalFrame(panels[i].getName(), (JXMLPanel) panels[i]);

			// The frame made from the previously selected tab becomes the active one and is
			// brought to the front.
			if (selectedPanel == panels[i]) {
				active = ifr;
			}
			// A vetoed minimise is only logged; that frame stays open and the loop continues.
			if (iconify) {
				try {
					ifr.setIcon(true);
				}
				catch (PropertyVetoException pve) {
					logger.warning(strings[21]);
					logger.throwing(JMultiDocXMLEditor.class.getName(), strings[18], pve);
				}
			}
		}

		if (active != null) {
			active.moveToFront();
			try {
				active.setSelected(true);
			}
			catch (PropertyVetoException pve) {
				logger.warning(strings[20]);
				logger.throwing(JMultiDocXMLEditor.class.getName(), strings[19], pve);
			}
		}

		// The tab-view buttons are hidden because they act on tabs, and none remain.
		iconifyButton.setVisible(false);
		restoreButton.setVisible(false);
		closeButton.setVisible(false);
	}

	/**
	 * Switches to using tabbed pane for all open windows.
	 */
	final void switchToTabs() {
		Component activePanel = desktopPane.getSelectedFrame().getContentPane().getComponent(0);

		int dividerLocation = splitPane.getDividerLocation();
		splitPane.setTopComponent(tabbedPane);
		splitPane.setDividerLocation(dividerLocation);

		JInternalFrame[] frames = desktopPane.getAllFrames();
		for (int i = 0; i < frames.length; i++) {
			Component panel = frames[i].getContentPane().getComponent(0);
			panel.setName(frames[i].getTitle());
			tabbedPane.addTab(frames[i].getTitle(), frameIcon, panel);
		}

		desktopPane.removeAll();
		tabbedPane.setSelectedComponent(activePanel);
		activePanel.requestFocus();
		iconifyButton.setVisible(true);
		restoreButton.setVisible(true);
		closeButton.setVisible(true);
	}

	/**
	 * Updates the title and the enabled state of the document actions.
	 */
	protected void updateActions() {
		if (panels.size() == 0) {
			setTitle(strings[35]);
			setDocumentActionsEnabled(false);
			closeDocAction.setEnabled(false);
			closeAllAction.setEnabled(false);
		}
		else {
			JXMLPanel panel = null;

			if (splitPane.getTopComponent() == tabbedPane) {
				panel = (JXMLPanel) tabbedPane.getSelectedComponent();
				tabbedPane.setTitleAt(tabbedPane.getSelectedIndex(), panel.getName());
			}
			else if (desktopPane.getSelectedFrame() != null) {
				if (desktopPane.getSelectedFrame().getContentPane().getComponentCount() == 0) {
					return;
				}

				panel = (JXMLPanel) desktopPane.getSelectedFrame().getContentPane().getComponent(0);
				desktopPane.getSelectedFrame().setTitle(panel.getName());
			}

			if (panel == null) {
				setTitle(strings[34]);
				setDocumentActionsEnabled(false);
				modifiedItem.setSelected(false);
				closeDocAction.setEnabled(false);
			}
			else {
				setDocumentActionsEnabled(true);
				setTitle(strings[33]
						+ panel.getDocumentName().replace('\\', '/'));
				XMLContainer container = panel.getContainer();
				container.getView().requestFocus();
				ActionModel.resetActionState(container);
				closeDocAction.setEnabled(true);
				modifiedItem.setSelected(panel.isComparisonShown());
			}
			closeAllAction.setEnabled(true);
		}

		if (panels.size() == 2) { // comparison needs exactly one of the two panels showing it
			JXMLPanel panel1 = panels.get(0);
			JXMLPanel panel2 = panels.get(1);
			// This is an exclusive or of the two flags: (true, false) or (false, true) enables
			// compare, while (true, true) or (false, false) disables it.
			boolean b = (panel1.isComparisonShown() && !panel2.isComparisonShown())
					|| (!panel1.isComparisonShown() && panel2.isComparisonShown());
			compareAction.setEnabled(b);
		}
		else { // disable compare button
			compareAction.setEnabled(false);
		}
	}

	/**
	 * Switches all twelve shared library actions together, so menus and toolbars follow the same
	 * state.
	 */
	private void setDocumentActionsEnabled(boolean enabled) {
		ActionModel.setEnabledAction(ActionSet.SAVE_ACTION, enabled);
		ActionModel.setEnabledAction(ActionSet.SAVEAS_ACTION, enabled);
		ActionModel.setEnabledAction(ActionSet.SEARCH_ACTION, enabled);
		ActionModel.setEnabledAction(ActionSet.UNDO_ACTION, enabled);
		ActionModel.setEnabledAction(ActionSet.REDO_ACTION, enabled);
		ActionModel.setEnabledAction(ActionSet.CUT_ACTION, enabled);
		ActionModel.setEnabledAction(ActionSet.PASTE_ACTION, enabled);
		ActionModel.setEnabledAction(ActionSet.COPY_ACTION, enabled);
		ActionModel.setEnabledAction(ActionSet.FORMAT_ACTION, enabled);
		ActionModel.setEnabledAction(ActionSet.PARSE_ACTION, enabled);
		ActionModel.setEnabledAction(ActionSet.COMMENT_ACTION, enabled);
		ActionModel.setEnabledAction(ActionSet.SPLIT_ACTION, enabled);
	}

	/**
	 * Creates a new document.
	 */
	public void newDocument() {
		// With no file and no dialog, openPanel loads nothing and the panel gets the next untitled
		// name.
		openPanel(null, false, false);
	}

	/**
	 * Opens an existing document.
	 */
	public void openDocument() {
		// Passes a null file with openDialog set, so loadDocument is called with a null file. The
		// resulting panel still gets an untitled name, because naming tests only the file.
		openPanel(null, false, true);
	}

	/**
	 * Increases once per panel opened without a file and is never reset. Two new documents get
	 * numbers 1 and 2; after closing both, the next is 3.
	 */
	private int untitledCount;

	/**
	 * Creates a new document panel.
	 * 
	 * @param file
	 *            The file to open.
	 * @param isReadOnly
	 *            Open the document read-only.
	 * @param openDialog
	 *            Load a document even when no file is given.
	 */
	private void openPanel(File file, boolean isReadOnly, boolean openDialog) {
		String documentName = "";
		try {
			JXMLPanel panel = new JXMLPanel(this, isReadOnly, false);

			panel.getContainer().getUIAccessibility().setToolBarAvailable(false);

			if (file != null || openDialog) {
				if (!((JXMLPanel.CustomXMLContainer) panel.getContainer()).loadDocument(file, null)) {
					return;
				}
			}

			// The first open document turns the shared actions back on, which the last close had
			// switched off.
			if (panels.size() == 0) {
				setDocumentActionsEnabled(true);
			}

			if (file == null) {
				documentName = strings[53] + ++untitledCount + strings[55];
			}
			else {
				documentName = file.getName();
			}

			panel.setName(documentName);

			panels.add(panel);

			if (splitPane.getTopComponent() == tabbedPane) {
				tabbedPane.addTab(panel.getName(), frameIcon, panel);
				// Selecting the new tab fires the change listener, which runs updateActions for
				// this panel.
				tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);

				iconifyButton.setVisible(true);
				restoreButton.setVisible(true);
				closeButton.setVisible(true);
			}
			else {
				createInternalFrame(panel.getName(), panel);
			}
		}
		catch (Throwable t) {
			JOptionDialog.showException(strings[54], t);
		}
	}

	/**
	 * The frame is resizable, closable, maximisable and iconifiable, with the panel as the only
	 * content. Closing does nothing by default, so the listener asks closePanel and disposes the
	 * frame only if the panel agreed.
	 */
	private JInternalFrame createInternalFrame(String title, final JXMLPanel panel) {
		JInternalFrame iframe = new JInternalFrame(title, true, true, true, true);
		iframe.setFrameIcon(frameIcon);
		iframe.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);

		iframe.addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameActivated(InternalFrameEvent e) {
				updateActions();
			}

			public void internalFrameClosing(InternalFrameEvent e) {
				if (closePanel(panel))
					e.getInternalFrame().dispose();
			}
		});
		// When the property named strings[1] changes from Boolean of strings[2] to Boolean of
		// strings[0], the whole view goes back to tabs. The inner strings field shadows the class
		// table, so indexes here refer to this three-entry array.
		iframe.addPropertyChangeListener(new PropertyChangeListener() {
			private final String[] strings = decodeAll(new String[] { "", "", "" }, PROPERTY_STRING_KEY);

			public void propertyChange(PropertyChangeEvent e) {
				if (e.getPropertyName().equals(strings[1])
						&& e.getOldValue() != null && e.getOldValue().equals(new Boolean(strings[2]))
						&& e.getNewValue() != null && e.getNewValue().equals(new Boolean(strings[0]))) {
					switchToTabs();
				}
			}
		});
		iframe.getContentPane().setLayout(new BorderLayout());
		iframe.getContentPane().add(panel, strings[32]);

		desktopPane.add(iframe);

		return iframe;
	}

	/**
	 * Closes the active document panel (and active document).
	 */
	final void closeActivePanel() {
		JXMLPanel panel;

		if (splitPane.getTopComponent() == tabbedPane) {
			panel = (JXMLPanel) tabbedPane.getSelectedComponent();
		}
		else {
			panel = (JXMLPanel) desktopPane.getSelectedFrame().getContentPane().getComponent(0);
		}

		closePanel(panel);
	}

	/**
	 * Closes a document panel.
	 * 
	 * @param panel
	 *            The panel containing the document.
	 */
	private boolean closePanel(JXMLPanel panel) {
		if (panel.needsSave()) {
			int conf = JOptionPane.showConfirmDialog(this, strings[1] + panel.getName()
							+ "", strings[0], JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE);

			if (conf == JOptionPane.YES_OPTION) {
				XMLContainer container = panel.getContainer();

				if (!ActionModel.activeActionByName(ActionSet.SAVE_ACTION, container,
						container.getUIAccessibility().getEditor())) {
					return false;
				}
			}

			if (conf == JOptionPane.CANCEL_OPTION || conf == JOptionPane.CLOSED_OPTION) {
				return false;
			}
		}

		panels.remove(panel);

		// With the last document gone, the shared actions and tab-view buttons are switched off
		// here, as updateActions does not touch the buttons.
		if (panels.size() == 0) {
			setDocumentActionsEnabled(false);
			iconifyButton.setVisible(false);
			restoreButton.setVisible(false);
			closeButton.setVisible(false);
		}

		panel.getContainer().dispose();

		if (splitPane.getTopComponent() == tabbedPane) {
			tabbedPane.remove(panel);
			updateActions();
			return true;
		}

		JInternalFrame[] iframes = desktopPane.getAllFrames();
		for (int i = 0; i < iframes.length; i++) {
			if (iframes[i].getContentPane().getComponent(0) == panel) {
				iframes[i].dispose();
				break;
			}
		}

		updateActions();
		return true;
	}

	/**
	 * Closes all open panels.
	 * 
	 * @return true unless closing a panel was cancelled or failed
	 */
	public boolean closeAllPanels() {
		if (splitPane.getTopComponent() == tabbedPane) {
			for (int i = tabbedPane.getTabCount() - 1; i >= 0; i--) {
				tabbedPane.setSelectedIndex(i);

				if (!closePanel((JXMLPanel) tabbedPane.getComponentAt(i))) {
					return false;
				}
			}
			return true;
		}

		JInternalFrame[] iframes = desktopPane.getAllFrames();

		for (int i = 0; i < iframes.length; i++) {
			desktopPane.setSelectedFrame(iframes[i]);

			if (!closePanel((JXMLPanel) iframes[i].getContentPane().getComponent(0))) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Runs the editor from the command line
	 * 
	 * @param args
	 *            A array of files to open.
	 */
	public static void main(String[] args) {
		if (args.length < 1) {
			System.out.println(strings[31]);
			return;
		}
		ExceptionHandler exceptionHandler;
		exceptionHandler = new ExceptionHandler(true);
		exceptionHandler.register(new EditorLauncher(args));
	}
}
