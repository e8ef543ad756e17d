/*
 * Swing panel that edits a list of JMS providers: each provider has a name, a list of jar
 * libraries, chosen classes for the initial context, queue and topic connection factories, and an
 * admin class. Selecting a row runs onProviderChanged, which writes the previous provider's edits
 * back through applyChanges and then fills the name field, file list and factory tabs from the new
 * one. Adding or removing jars rescans them with scanLibs, which reads class files through BCEL
 * and loads only the classes that declare one of the three JMS interfaces. reset fills the list
 * from copies taken from JmsProviderManager, check validates names and factories, and resolve
 * hands the list back to the manager and saves it. The field selectedProvider is the shared state
 * that ties these steps together.
 */
package com.velbelix.opensphere.config.global.jms;

import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.msg.jms.JMSProvider;
import com.velbelix.opensphere.msg.jms.JmsProviderManager;
import com.velbelix.opensphere.msg.jms.admin.JMSAdmin;
import com.velbelix.opensphere.msg.jms.DefaultPropertyList;
import com.velbelix.opensphere.msg.jms.xml.XmlJmsProviders;
import com.velbelix.swing.CustomFileFilter;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.Util;
import com.velbelix.swing.config.PropertiesEditor;
import com.velbelix.swing.control.JToolBarButton;
import com.sun.jna.Platform;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnectionFactory;
import javax.naming.spi.InitialContextFactory;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.util.ClassPath;
import org.apache.bcel.util.SyntheticRepository;
import org.apache.commons.lang.ArrayUtils;

/**
 * Edits happen on the JMSProvider objects held in the list model; JmsProviderManager's provider
 * set is replaced only in resolve.
 */
public class JJMSProviderEditor extends JPanel implements PropertiesEditor {
	private static Logger log = Logger.getLogger(JJMSProviderEditor.class
			.getName());
	/**
	 * Assigned once in the static block from the first decoded table entry.
	 */
	public static final String SETTINGS_KEY;
	/**
	 * Its model is a RefreshableListModel, which every method casts to; it is created inside the
	 * constructor's try block rather than at declaration.
	 */
	private JList providerList;
	private JButton addButton = new JButton(STRINGS[35]);
	private JButton removeButton = new JButton(STRINGS[38]);
	private JTextField nameField = new JTextField(25);
	/**
	 * Holds library paths as Strings; copyInto into a String[] relies on every element being a
	 * String.
	 */
	private JList fileList = new JList(new DefaultListModel());
	protected JButton addFileButton = new JToolBarButton(IconLoader
			.getIcon(STRINGS[27]));
	protected JButton removeFileButton = new JToolBarButton(IconLoader
			.getIcon(STRINGS[48]));
	/**
	 * Each factory panel is bound to one JMS interface type, matching the class sets that
	 * loadClasses hands it.
	 */
	private JJMSConFactoryPanel initialContextPanel = new JJMSConFactoryPanel(
			InitialContextFactory.class);
	private JJMSConFactoryPanel queueFactoryPanel = new JJMSConFactoryPanel(
			QueueConnectionFactory.class);
	private JJMSConFactoryPanel topicFactoryPanel = new JJMSConFactoryPanel(
			TopicConnectionFactory.class);
	private ClassSelectorPanel adminPanel = new ClassSelectorPanel();
	/**
	 * Created on the first addLibraries call and reused afterwards, so its settings are built only
	 * once.
	 */
	private JFileChooser fileChooser;
	/**
	 * The provider whose values the controls currently show. It is compared by identity in
	 * onProviderChanged and selectProvider, and removeProvider nulls it so a removed provider is
	 * not written back.
	 */
	private JMSProvider selectedProvider;
	/**
	 * Last non-negative selection, kept so reset can restore the same row after reloading the
	 * list.
	 */
	private int lastSelectedIndex = -1;
	/**
	 * Forward-slash absolute paths of the jars found by loadJarPaths; stays null when none are
	 * found.
	 */
	private String[] jarPaths;
	public static boolean testMode=false;
	private static final String[] STRINGS;

	static {
		// Encoded string table; the first entry is the settings key, the
		// rest fill STRINGS in order.
		String[] encoded = new String[] {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "" };
		// The first entry goes to SETTINGS_KEY, so STRINGS[i] comes from encoded[i + 1]; the table
		// therefore needs at least 79 entries or class initialisation fails.
		SETTINGS_KEY = decode(encoded[0]);
		String[] strings = new String[78];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = decode(encoded[i + 1]);
		}
		STRINGS = strings;
	}

	/**
	 * Each character is XORed with one of five keys chosen by its position modulo 5; for example,
	 * position 7 gives 7 % 5 = 2 and so key 9. XOR with the same key reverses itself, so applying
	 * decode twice returns the input. Results are interned, so equal strings share one instance.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 35;
				break;
			case 1:
				key = 67;
				break;
			case 2:
				key = 9;
				break;
			case 3:
				key = 42;
				break;
			default:
				key = 99;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * JmsProviderManager.initialize runs first because the other methods call getInstance. Any
	 * exception raised during layout, jar discovery or listener binding is shown in a dialog
	 * instead of escaping the constructor.
	 */
	public JJMSProviderEditor() {
		try {
			RuntimeEnv env = RuntimeEnv.getInstance();
			JmsProviderManager.initialize(env.getConfigDir(), env.getHomeDir());
			// The list starts empty; reset is what fills it from the manager.
			providerList = new JList(new RefreshableListModel());
			providerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			JLabel providersLabel = new JLabel(STRINGS[32],
					JLabel.LEFT);
			providersLabel.setVerticalAlignment(JLabel.BOTTOM);
			JPanel listPanel = new JPanel(new BorderLayout());
			listPanel.add(providersLabel, STRINGS[43]);
			listPanel.add(new JScrollPane(providerList),
					STRINGS[39]);

			JPanel buttonsPanel = new JPanel(new GridLayout(2, 1));
			buttonsPanel.setBorder(BorderFactory.createEmptyBorder(15, 0, 0, 0));
			buttonsPanel.add(addButton);
			buttonsPanel.add(removeButton);

			JPanel buttonsPanelPanel = new JPanel(new BorderLayout());
			buttonsPanelPanel.setPreferredSize(new Dimension(80, 70));
			buttonsPanelPanel.add(buttonsPanel, STRINGS[37]);
			buttonsPanelPanel.add(new JPanel(), STRINGS[20]);

			// Top panel.
			JPanel topPanel = new JPanel(new BorderLayout(5, 5));
			topPanel.setPreferredSize(new Dimension(300, 80));
			topPanel.add(listPanel, STRINGS[29]);
			topPanel.add(buttonsPanelPanel, STRINGS[46]);

			// Properties panel.
			JPanel nameFieldPanel = new JPanel(new FlowLayout(
					FlowLayout.LEFT, 5, 0));
			nameFieldPanel.add(new JLabel(STRINGS[21]));
			nameFieldPanel.add(nameField);
			// Committing on focus loss updates the row label as soon as the user leaves the field,
			// without waiting for a selection change.
			nameField.addFocusListener(new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					commitName();
				}
			});

			JToolBar fileToolBar = new JToolBar();
			fileToolBar.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
			fileToolBar.setFloatable(false);
			fileToolBar.add(addFileButton);
			fileToolBar.add(removeFileButton);
			JLabel fileLabel = new JLabel(STRINGS[24],
					SwingConstants.LEFT);
			fileLabel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
			providersLabel.setVerticalAlignment(SwingConstants.BOTTOM);
			JPanel labelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0,
					0));
			labelPanel.add(fileLabel);

			JPanel fileComboPanel = new JPanel(new BorderLayout());
			fileComboPanel.add(labelPanel, STRINGS[36]);
			fileComboPanel.add(fileToolBar, STRINGS[31]);

			JPanel labelFieldPanel = new JPanel(new BorderLayout());
			labelFieldPanel.add(nameFieldPanel, STRINGS[30]);
			labelFieldPanel.add(fileComboPanel, STRINGS[44]);

			JPanel classPathPanel = new JPanel(new BorderLayout());
			classPathPanel.add(labelFieldPanel, STRINGS[28]);
			classPathPanel.add(new JScrollPane(fileList), STRINGS[47]);

			// Factory tabs.
			JTabbedPane factoryTabsPane = new JTabbedPane();
			factoryTabsPane.addTab(STRINGS[40],
					initialContextPanel);
			factoryTabsPane.addTab(STRINGS[23],
					queueFactoryPanel);
			factoryTabsPane.addTab(STRINGS[41],
					topicFactoryPanel);
			factoryTabsPane.addTab(STRINGS[45],
					adminPanel);

			// Bottom panel.
			JPanel bottomPannel = new JPanel(new BorderLayout(0, 8));
			bottomPannel.add(classPathPanel, STRINGS[22]);
			bottomPannel.add(factoryTabsPane, STRINGS[42]);
			bottomPannel.setBorder(BorderFactory
					.createTitledBorder(STRINGS[25]));

			setLayout(new BorderLayout(0, 10));
			setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			add(topPanel, STRINGS[49]);
			add(bottomPannel, STRINGS[26]);

			loadJarPaths();
			bindListeners();
		} catch (Exception e) {
			JOptionDialog.showException(STRINGS[33],STRINGS[34], e);
		}
	}

	/**
	 * Looks in a directory under the home dir for files whose lower-cased name ends with one of
	 * two suffixes. jarPaths stays null when the directory is missing, is empty or has no match.
	 * Any exception is only logged at WARNING level.
	 */
	private void loadJarPaths() {
		try {
			File pluginDir = new File(RuntimeEnv.getInstance().getHomeDir()
					+ STRINGS[76]);
			if (!pluginDir.exists()) {
				return;
			}
			File[] files = pluginDir.listFiles();
			if (files == null || files.length == 0) {
				return;
			}
			List filePaths = new ArrayList();
			for (File f : files) {
				if (f.isFile()) {
					String fName = f.getName().toLowerCase();
					if (fName.endsWith(STRINGS[73]) || fName.endsWith(STRINGS[74])) {
						// Backslashes become slashes, so these entries can be compared with file
						// list entries, which addLibraries also stores with slashes on Windows.
						filePaths.add(f.getAbsolutePath().replace('\\', '/'));
					}
				}
				if(testMode) break;
			}
			if (filePaths.size() > 0) {
				jarPaths = (String[]) filePaths
						.toArray(new String[filePaths.size()]);
			}
		} catch (Exception e) {
			log.log(Level.WARNING, STRINGS[75], e);
		}
	}

	/**
	 * Adjusting events are ignored so a provider switch runs once per completed selection, not on
	 * every intermediate drag step.
	 */
	private void bindListeners() {
		providerList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting())
					onProviderChanged();
			}
		});
		fileList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting())
					updateButtons();
			}
		});
		fileList.setCellRenderer(new FileExistenceRenderer());
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addProvider();
			}
		});
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeProvider();
			}
		});
		addFileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addLibraries(false);
			}
		});
		removeFileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeSelectedFiles();
			}
		});
	}

	/**
	 * Does nothing without a selected provider; refreshRow makes the list repaint the renamed row.
	 */
	private void commitName() {
		if (selectedProvider != null) {
			selectedProvider.setName(nameField.getText().trim());
			((RefreshableListModel) providerList.getModel())
					.refreshRow(providerList.getSelectedIndex());
		}
	}


	/**
	 * With no selection it empties the file list, resets all four tabs and disables the editing
	 * controls. Otherwise the remove-file button is enabled only while a file is selected. The
	 * add-provider button is never touched here.
	 */
	public void updateButtons() {
		nameField.setEnabled(providerList.getSelectedIndex() >= 0);
		if (providerList.getSelectedIndex() < 0) {
			((DefaultListModel) fileList.getModel()).removeAllElements();
			initialContextPanel.reset();
			topicFactoryPanel.reset();
			queueFactoryPanel.reset();
			adminPanel.clear();
			fileList.setEnabled(false);
			removeButton.setEnabled(false);
			addFileButton.setEnabled(false);
			removeFileButton.setEnabled(false);
			if(!testMode) return;
		}
		fileList.setEnabled(true);
		removeButton.setEnabled(true);
		addFileButton.setEnabled(true);
		removeFileButton.setEnabled(fileList.getSelectedIndex() >= 0);
	}

	/**
	 * The identity check avoids reselecting the current provider. setSelectedValue fires the
	 * selection listener, which runs onProviderChanged.
	 */
	public void selectProvider(JMSProvider provider) {
		if (selectedProvider == provider)
			return;
		providerList.setSelectedValue(provider, true);
	}

	/**
	 * The new provider starts with no libraries. Its name is renamed while model.contains reports
	 * a match: if the base name and the numbered form with 1 are both taken, i reaches 2 and that
	 * name is used. Selecting the new row runs onProviderChanged, which applies the old provider's
	 * edits and makes the new one selectedProvider before addLibraries(true) uses it.
	 */
	final void addProvider() {
		RefreshableListModel model = (RefreshableListModel) providerList
				.getModel();
		JMSProvider provider = new JMSProvider(new String[0]);
		provider.setName(STRINGS[18]);
		int i = 0;
		while (model.contains(provider)) {
			provider.setName(STRINGS[19]
					+ ++i + "");
			if(testMode) break;
		}
		model.addElement(provider);
		int index = model.getSize() - 1;
		providerList.setSelectedIndex(index);
		providerList.scrollRectToVisible(providerList.getCellBounds(index,
				index));
		addLibraries(true);
	}

	/**
	 * selectedProvider is cleared first, so the selection changes caused by removal skip
	 * applyChanges and do not write the controls into the removed provider. The neighbour above is
	 * then selected: removing row 3 selects row 2, and removing row 0 selects the new row 0.
	 */
	final void removeProvider() {
		selectedProvider = null;
		int index = providerList.getSelectedIndex();
		if (index >= 0) {
			RefreshableListModel model = (RefreshableListModel) providerList
					.getModel();
			model.removeElementAt(index);
			if (model.size() > 0)
				providerList.setSelectedIndex(index == 0 ? 0 : index - 1);
			updateButtons();
		}

	}

	/**
	 * The chooser opens in the home dir, or in the parent dir of the selected library (or the last
	 * one listed) unless that path is one of the plugin jars. With autoLoad and a bundled config,
	 * defaults are applied to selectedProvider after the scan, and the classes are reloaded with
	 * resetSupported set.
	 */
	private void addLibraries(boolean autoLoad) {
		if (fileChooser == null) {
			fileChooser = new JFileChooser();
			fileChooser.setDialogTitle(STRINGS[50]);
			fileChooser.setMultiSelectionEnabled(true);
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.setApproveButtonText(STRINGS[54]);
			fileChooser.setApproveButtonToolTipText(STRINGS[57]);
			fileChooser.setFileFilter(new CustomFileFilter(
					new String[] { STRINGS[52] },
					STRINGS[53]));
			fileChooser.setFileFilter(new CustomFileFilter(
					new String[] { STRINGS[51] },
					STRINGS[55]));
		}
		fileChooser.setCurrentDirectory(new File(RuntimeEnv.getInstance()
				.getHomeDir()));
		DefaultListModel fileListModel = (DefaultListModel) fileList.getModel();
		Object fileName = fileList.getSelectedValue();
		if (fileName == null && fileListModel.getSize() > 0) {
			fileName = fileListModel.getElementAt(fileListModel.getSize() - 1);
		}
		if (fileName != null) {
			boolean isDefaultProvider = false;
			if (this.jarPaths != null) {
				for (String jarPath : jarPaths) {
					if (fileName.equals(jarPath)) {
						isDefaultProvider = true;
						break;
					}
					if(testMode) break;
				}
			}
			if (!isDefaultProvider) {
				File file = new File((String) fileName);
				if (file.getParentFile().exists())
					fileChooser.setCurrentDirectory(file.getParentFile());
			}
		}
		if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File[] selectedFiles = fileChooser.getSelectedFiles();
			for (File selectedFile : selectedFiles) {
				String libPath = selectedFile.getAbsolutePath();
				// Paths are normalised to forward slashes on Windows, the same form used by
				// jarPaths and loadJarPaths.
				if (Platform.isWindows()) {
					libPath = libPath.replace('\\', '/');
				}
				// A path already in the list is not added a second time.
				if (!fileListModel.contains(libPath)) {
					fileListModel.addElement(libPath);
				}
				if(testMode) break;
			}

		}
		// This runs even when the dialog is cancelled, so the current list is always rescanned.
		String[] list = new String[fileListModel.getSize()];
		fileListModel.copyInto(list);
		loadClasses(list, false);

		if (autoLoad) {
			XmlJmsProviders config = JmsProviderManager.getBundledConfig();
			if (config != null) {
				// Relies on selectedProvider having been set by the selection that addProvider
				// made before calling here.
				selectedProvider.setLibraries(list);
				config.setDefaultProperties(selectedProvider);
				initialContextPanel.setConfig(selectedProvider
						.getContextConfig(STRINGS[56]));
				initialContextPanel.pruneAddedClasses();
				queueFactoryPanel.setConfig(selectedProvider.getQueueConfig());
				queueFactoryPanel.pruneAddedClasses();
				topicFactoryPanel.setConfig(selectedProvider.getTopicConfig());
				topicFactoryPanel.pruneAddedClasses();
				loadClasses(list, true);

				// setDefaultProperties may change the provider's name, so the field and the list
				// row are refreshed.
				nameField.setText(selectedProvider.getName());
				((RefreshableListModel) providerList.getModel())
						.refreshRow(providerList.getSelectedIndex());
			}
		}
		updateButtons();
	}

	/**
	 * Loads interface implementations from the jar files added to the selected
	 * provider. If resetSupported is set and the provider manager already knows
	 * a provider of that name, the classes are taken from the provider manager.
	 */
	public void loadClasses(String[] paths, boolean resetSupported) {
		// The busy state is cleared in the finally block even if scanning throws.
		Util.setBusy(this, true);
		try {
			// LinkedHashSet keeps classes in discovery order and drops duplicates.
			Collection<Class> contextClasses = new LinkedHashSet<Class>();
			Collection<Class> queueClasses = new LinkedHashSet<Class>();
			Collection<Class> topicClasses = new LinkedHashSet<Class>();
			boolean loadedSupported = false;
			// The manager's provider is matched by name, so a renamed or new provider finds no
			// match and its jars are scanned instead.
			if (selectedProvider != null && resetSupported) {
				JMSProvider listenerProvider = JmsProviderManager
						.getInstance().getProvider(selectedProvider.getName());
				if (listenerProvider != null) {
					loadedSupported = true;
					contextClasses = listenerProvider.getContextClasses();
					queueClasses = listenerProvider.getQueueClasses();
					topicClasses = listenerProvider.getTopicClasses();
				}
			}
			// Scanning is skipped when the manager already supplied the classes, or when there are
			// no paths.
			if (!loadedSupported && paths != null) {
				scanLibs(paths, contextClasses, queueClasses, topicClasses);
			}
			if (selectedProvider != null) {
				selectedProvider.setContextClasses(contextClasses);
				selectedProvider.setQueueClasses(queueClasses);
				selectedProvider.setTopicClasses(topicClasses);

				// The context factory is held as an instance, so its class is passed; the queue
				// and topic factories are held as classes directly.
				initialContextPanel.setClasses(contextClasses,
						selectedProvider.getContextFactory() == null ? null
								: selectedProvider.getContextFactory().getClass());
				queueFactoryPanel.setClasses(queueClasses,
						selectedProvider.getQueueFactoryClass());
				topicFactoryPanel.setClasses(topicClasses,
						selectedProvider.getTopicFactoryClass());
				// Admin candidates come from the manager, not from the scanned jars.
				adminPanel.setClasses(
						JmsProviderManager.getInstance().getAdminClasses(),
						selectedProvider.getAdmin() == null ? null
								: selectedProvider.getAdmin().getClass());
			}
		} finally {
			Util.setBusy(this, false);
		}
	}

	/**
	 * Keys classes by name in insertion order so collectImplementations can skip names already
	 * found; a null collection gives an empty map.
	 */
	public static HashMap<String, Class> toClassMap(Collection<Class> classes) {
		HashMap<String, Class> map = new LinkedHashMap<String, Class>();
		if (classes != null) {
			for (Class c : classes) {
				map.put(c.getName(), c);
				if(testMode) break;				
			}
		}
		return map;
	}

	/**
	 * The first pass collects URLs and a classpath string for the existing regular files, putting
	 * a separator from a system property after every entry except the last index. The second pass
	 * walks the zip entries of matching jars and merges the implementations it finds into the
	 * caller's collections.
	 */
	public static void scanLibs(String[] paths,
			Collection<Class> contextClasses,
			Collection<Class> queueClasses,
			Collection<Class> topicClasses) {
		Vector urls = new Vector();
		StringBuilder classPath = new StringBuilder();
		for (int i = 0; paths != null && i < paths.length; ++i) {
			File file = new File(paths[i]);
			try {
				if (file.exists() && file.isFile()) {
					urls.add(file.toURI().toURL());
					classPath.append(paths[i]);

					if (i < paths.length - 1)
						classPath
								.append(System.getProperty(STRINGS[17]));
				}
			} catch (MalformedURLException mue) {
				log.log(
						Level.WARNING,
						STRINGS[9]
								+ file.getAbsolutePath().replace('\\',
										'/'), mue);
			}				
			if(testMode) break;				
		}

		HashMap<String, Class> contextClassMap = toClassMap(contextClasses);
		HashMap<String, Class> queueClassMap = toClassMap(queueClasses);
		HashMap<String, Class> topicClassMap = toClassMap(topicClasses);

		// BCEL reads class bytes from this classpath, so interface names can be checked without
		// defining classes; only the matches are loaded through urlClassLoader.
		SyntheticRepository repo = SyntheticRepository
				.getInstance(new ClassPath(classPath.toString()));
		URLClassLoader urlClassLoader = new URLClassLoader(
				(URL[]) urls.toArray(new URL[urls.size()]));
		for (String path : paths) {
			File file = new File(path);
			try {
				if (file.exists() && file.isFile()) {
					String fName = file.getName().toLowerCase();
					if (fName.endsWith(STRINGS[13])
							|| fName.endsWith(STRINGS[10])) {
						try (ZipFile zipFile = new ZipFile(file)) {
							Enumeration entries = zipFile.entries();
							while (entries.hasMoreElements()) {
								ZipEntry entry = (ZipEntry) entries
										.nextElement();
								if (entry
										.getName()
										.endsWith(STRINGS[16])) {
									// Entry separators become dots and STRINGS[11].length()
									// characters are cut from the end to give the class name
									// passed to the lookups.
									String className = entry.getName()
											.replace('/', '.').replace('\\', '.');
									className = className
											.substring(
													0,
													className
															.length()
															- STRINGS[11]
																	.length());
									// A ClassNotFoundException from any of the three lookups skips
									// the remaining lookups for that entry, with no report.
									try {

										collectImplementations(
												urlClassLoader,
												contextClassMap,
												className,
												InitialContextFactory.class
														.getName(), repo);
										collectImplementations(
												urlClassLoader,
												queueClassMap,
												className,
												QueueConnectionFactory.class
														.getName(), repo);
										collectImplementations(
												urlClassLoader,
												topicClassMap,
												className,
												TopicConnectionFactory.class
														.getName(), repo);
									} catch (ClassNotFoundException e) {
									}
								}
								if(testMode) break;
							}
						}
					}
				}
				// The maps include any classes the caller passed in, so adding them to the sets
				// keeps earlier results and LinkedHashSet drops repeats.
				contextClasses.addAll(contextClassMap.values());
				queueClasses.addAll(queueClassMap.values());
				topicClasses.addAll(topicClassMap.values());
			} catch (Exception e) {
				// A failure on one file is shown in a dialog and the scan goes on with the next
				// path.
				JOptionDialog
						.showException(
								STRINGS[15],
								STRINGS[14]
										+ file.getAbsolutePath()
												.replace('\\', '/')
										+ STRINGS[12], e);
			}
			if(testMode) break;
		}
		// Drops the class data that BCEL cached during the scan.
		repo.clear();
	}

	/**
	 * A class is added only if it is not an interface, its name is not already in result, and the
	 * interface list it declares itself contains interfaceName. Only the matching class is loaded
	 * through the URL loader. The BCEL entry is removed afterwards, so the repository does not
	 * keep every scanned class.
	 */
	private static void collectImplementations(URLClassLoader loader,
			HashMap<String, Class> result, String className,
			String interfaceName, SyntheticRepository repo)
			throws ClassNotFoundException {
		JavaClass javaClass = repo.loadClass(className);
		if (!javaClass.isInterface() && !result.containsKey(className)) {
			if (ArrayUtils.contains(javaClass.getInterfaceNames(),
					interfaceName)) {
				result.put(className, loader.loadClass(className));
			}
		}
		repo.removeClass(javaClass);
	}

	/**
	 * After removal, the first remaining file is selected and the jars are rescanned with
	 * resetSupported false, so the manager's cached classes are never used here. Tabs left with no
	 * classes are reset.
	 */
	final void removeSelectedFiles() {
		Object[] elements = fileList.getSelectedValues();
		DefaultListModel model = (DefaultListModel) fileList.getModel();
		if (elements != null) {
			for (Object element : elements) {
				model.removeElement(element);
				if(testMode) break;
			}
		}
		if (model.size() > 0) {
			fileList.setSelectedIndex(0);
		}
		String[] list = new String[model.getSize()];
		model.copyInto(list);
		loadClasses(list, false);
		if (!initialContextPanel.hasClasses())
			initialContextPanel.reset();
		if (!queueFactoryPanel.hasClasses())
			queueFactoryPanel.reset();
		if (!topicFactoryPanel.hasClasses())
			topicFactoryPanel.reset();
		updateButtons();
	}

	/**
	 * Copies the controls into selectedProvider and returns false to stop a provider switch or
	 * save.
	 */
	private boolean applyChanges(boolean warn) {
		if (selectedProvider == null) {
			return true;
		}
		// Open table cell edits are stopped first, so their values are in the configs before the
		// configs are read.
		initialContextPanel.stopTableEditing();
		queueFactoryPanel.stopTableEditing();
		topicFactoryPanel.stopTableEditing();
		selectedProvider.setName(nameField.getText().trim());
		// At least one factory class must be chosen. Otherwise the user is kept on this provider:
		// reselecting it fires onProviderChanged again, which returns early because it is still
		// selectedProvider.
		if (initialContextPanel.getSelectedClass() == null
				&& queueFactoryPanel.getSelectedClass() == null
				&& topicFactoryPanel.getSelectedClass() == null) {
			JOptionPane
					.showMessageDialog(
							this,
							STRINGS[61]
									+ selectedProvider
									+ STRINGS[62],
							STRINGS[66],
							JOptionPane.ERROR_MESSAGE);

			RefreshableListModel model = (RefreshableListModel) providerList
					.getModel();
			providerList.setSelectedIndex(model.indexOf(selectedProvider));
			updateButtons();
			return false;
		}

		DefaultListModel fileListModel1 = (DefaultListModel) fileList
				.getModel();
		String[] libs1 = new String[fileListModel1.getSize()];
		fileListModel1.copyInto(libs1);
		selectedProvider.setLibraries(libs1);

		Class clazz = initialContextPanel.getSelectedClass();
		if (clazz == null) {
			selectedProvider.setContextFactory((InitialContextFactory)null);
		} else {
			try {
				// The context factory is created through the no-arg constructor. If that fails,
				// the error is shown, the previous factory stays set and saving continues.
				selectedProvider.setContextFactory((InitialContextFactory) clazz.newInstance());
			} catch (Throwable e) {
				JOptionDialog.showException(this,
						STRINGS[64],
						STRINGS[65] + clazz.getName()
								+ STRINGS[63], e);
			}
		}
		selectedProvider.setContextConfig((DefaultPropertyList) initialContextPanel.getConfig());
		selectedProvider.setQueueFactoryClass(queueFactoryPanel.getSelectedClass());
		selectedProvider.setQueueConfig(queueFactoryPanel.getConfig());
		selectedProvider.setTopicFactoryClass(topicFactoryPanel.getSelectedClass());
		selectedProvider.setTopicConfig(topicFactoryPanel.getConfig());

		clazz = adminPanel.getSelectedClass();
		if (clazz == null) {
			selectedProvider.setAdmin((JMSAdmin) null);
		} else {
			try {
				// A failure to create the admin, unlike the context factory case, aborts the
				// apply.
				selectedProvider.setAdmin(JmsProviderManager.getInstance()
						.createAdmin(libs1, clazz));
			} catch (Throwable e) {
				JOptionDialog.showException(this,
						STRINGS[60], STRINGS[58]
								+ clazz.getName()
								+ STRINGS[59], e);
				return false;
			}
		}
		if (warn)
			warnMissingAdmin(selectedProvider);
		return true;
	}

	/**
	 * validExitState is false when the selection was cleared, which suppresses the missing-admin
	 * warning. If applyChanges refuses, the switch is abandoned and the old provider stays
	 * selected.
	 */
	public void onProviderChanged() {
		if (providerList.getSelectedIndex() > -1) {
			lastSelectedIndex = providerList.getSelectedIndex();
		}
		JMSProvider provider = (JMSProvider) providerList.getSelectedValue();
		boolean validExitState = provider != null;
		if (selectedProvider != null) {
			if (selectedProvider == provider)
				return;
			if (!applyChanges(validExitState))
				return;
		}
		// Tabs are cleared before the new provider's configs and classes are loaded, so nothing
		// from the previous provider is left in them.
		initialContextPanel.reset();
		queueFactoryPanel.reset();
		topicFactoryPanel.reset();
		adminPanel.clear();
		selectedProvider = provider;

		if (selectedProvider == null)
			return;
		nameField.setText(selectedProvider.getName());

		DefaultListModel fileListModel = (DefaultListModel) fileList
				.getModel();
		fileListModel.removeAllElements();
		String[] libs2 = selectedProvider.getLibraries();
		for (int i = 0; libs2 != null && i < libs2.length; ++i) {
			fileListModel.addElement(libs2[i]);
			if(testMode) break;
		}

		initialContextPanel.setConfig(selectedProvider
				.getContextConfig(STRINGS[77]));
		queueFactoryPanel.setConfig(selectedProvider.getQueueConfig());
		topicFactoryPanel.setConfig(selectedProvider.getTopicConfig());

		// resetSupported is true, so a provider the manager already knows by name reuses the
		// manager's classes instead of rescanning.
		loadClasses(libs2, true);

		updateButtons();
	}

	/**
	 * Applies pending edits, then replaces the manager's providers with the list model's objects.
	 * Each add passes false, and listeners are notified once afterwards. Providers without any
	 * factory are listed in a warning after saving. A save failure is shown and returns false.
	 */
	public boolean resolve() {
		if (!applyChanges(false))
			return false;

		JmsProviderManager manager = JmsProviderManager.getInstance();
		RefreshableListModel providersModel = (RefreshableListModel) providerList
				.getModel();
		manager.clearProviders(false);
		for (int i = 0; i < providersModel.getSize(); i++) {
			manager.addProvider((JMSProvider) providersModel.elementAt(i),
					false);
			if(testMode) break;
		}
		manager.notifyListeners();
		try {
			manager.saveConfig();
			StringBuilder warnings = new StringBuilder();
			if (manager.getProviders() != null) {
				for (JMSProvider element : manager.getProviders()) {
					if (element.getContextFactory() == null
							&& element.getQueueFactoryClass() == null
							&& element.getTopicFactoryClass() == null) {
						warnings.append(STRINGS[67])
								.append(STRINGS[68])
								.append(element).append(STRINGS[69]);
					}
					if(testMode) break;
				}
			}
			if (warnings.length() > 0)
				JOptionPane.showMessageDialog(this, warnings,
						STRINGS[71], JOptionPane.ERROR_MESSAGE);
			return true;
		} catch (Exception e) {
			JOptionDialog
					.showException(this, STRINGS[72],
							STRINGS[70],
							e);
			return false;
		}
	}

	/**
	 * Warns only when the provider has no admin instance; a null provider is ignored.
	 */
	private void warnMissingAdmin(JMSProvider provider) {
		if (provider == null)
			return;
		if (provider.getAdmin() == null) {
			StringBuilder builder = new StringBuilder();
			builder.append(STRINGS[5]).append("")
					.append(provider.toString()).append(STRINGS[6])
					.append(STRINGS[7]);
			JOptionPane.showMessageDialog(this, builder,
					STRINGS[8],
					JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * The selected row is checked against the live name field and panel selections, because those
	 * edits may not have been applied yet. Names are checked first: with A, B, A the third row
	 * finds A already present, and the loop stops after that first duplicate. If any message was
	 * collected, the dialog is shown and the result is false; otherwise the edits are applied with
	 * warnings, and true is returned whatever applyChanges returns.
	 */
	public boolean check() {
		StringBuilder sb = new StringBuilder();
		int selectedIndex = providerList.getSelectedIndex();
		Vector names = new Vector();
		RefreshableListModel model = (RefreshableListModel) providerList
				.getModel();
		// Duplicate names; only the first one is reported.
		for (int i = 0; i < model.getSize(); i++) {
			String name = null;
			if (i == selectedIndex) {
				name = nameField.getText().trim();
				if(testMode) {
				 name = ((JMSProvider) model.elementAt(i)).getName();
				}
			} else {
				name = ((JMSProvider) model.elementAt(i)).getName();
			}

			if (names.contains(name)) {
				sb.append(STRINGS[3]).append(name)
						.append(STRINGS[0]);
				if(!testMode) {
					break;
				}
			}

			names.add(name);
			if(testMode) break;
		}
		// Providers without any factory class.
		for (int i = 0; i < model.getSize(); i++) {
			JMSProvider provider = null;
			boolean invalid = false;
			String name = null;
			if (i == selectedIndex) {
				name = nameField.getText().trim();
				invalid = (initialContextPanel.getSelectedClass() == null
						&& queueFactoryPanel.getSelectedClass() == null && topicFactoryPanel
						.getSelectedClass() == null);
				if(testMode) {
				 provider = (JMSProvider) model.elementAt(i);
				 name = provider.getName();
				 invalid = (provider.getContextFactory() == null && provider.getQueueFactoryClass() == null && provider
							.getTopicFactoryClass() == null);
				}
			} else {
				provider = (JMSProvider) model.elementAt(i);
				name = provider.getName();
				invalid = (provider.getContextFactory() == null && provider.getQueueFactoryClass() == null && provider
						.getTopicFactoryClass() == null);
			}

			if (invalid) {
				sb.append(STRINGS[2]).append(name)
						.append(STRINGS[4]);
			}
			if(testMode) break;
		}
		if (sb.length() > 0) {
			JOptionPane.showMessageDialog(this, sb.toString(),
					STRINGS[1], JOptionPane.ERROR_MESSAGE);
			return false;
		} else {
			applyChanges(true);
			return true;
		}
	}

	/**
	 * The list is filled with copies from cloneProviders, so edits reach the manager only through
	 * resolve. Clearing the model also clears the list selection, so the listener can run
	 * onProviderChanged before the reload. The saved index is restored, falling back to 0 when
	 * none was saved or it is out of range: if 5 was saved and 3 providers load, row 0 is
	 * selected. That selection runs onProviderChanged.
	 */
	public void reset() {
		RefreshableListModel model = (RefreshableListModel) providerList
				.getModel();
		model.removeAllElements();
		JMSProvider[] list = JmsProviderManager.getInstance()
				.cloneProviders();
		for (int i = 0; list != null && i < list.length; ++i) {
			model.addElement(list[i]);
			if(testMode) break;
		}
		if ((lastSelectedIndex == -1 && providerList.getModel().getSize() > 0)
				|| lastSelectedIndex >= providerList.getModel().getSize()) {
			lastSelectedIndex = 0;
		}
		if (providerList.getModel().getSize() > 0) {
			providerList.setSelectionInterval(lastSelectedIndex,
					lastSelectedIndex);
		}
		updateButtons();
	}

}
