package com.velbelix.opensphere;

import com.velbelix.opensphere.script.ScriptRegistry;
import com.velbelix.opensphere.datastore.DataStore;
import com.velbelix.opensphere.substitution.SubVarCollection;
import com.velbelix.opensphere.substitution.SubVarSettings;
import com.velbelix.opensphere.substitution.SubVariable;
import com.velbelix.xml.XMLWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import org.dom4j.io.SAXReader;

/**
 * The program's runtime environment: its home folder ({@code ~/.opensphere}) with the settings in
 * {@code bin/tool.properties} as the installer writes them, the paths programs resolve their files against, the
 * substitution of variables, the open project, the data store, the main window and its status bar.
 */
public class RuntimeEnv {
	private static final Logger logger = Logger.getLogger(RuntimeEnv.class.getName());

	public static final String PRODUCT_NAME = "OpenSphere";

	public static final String KEY_PROJECT_DIRECTORY = "project.directory";
	public static final String KEY_PRINT_HEADER = "print.header";

	static final String HOME_FOLDER = ".opensphere";
	static final String CONFIG_FOLDER = "bin";
	static final String PROPERTIES_FILE = "tool.properties";
	static final String SUBSTITUTION_FILE = "substitution.xml";
	/** The JMS provider file the installer writes into the settings folder. */

	private static RuntimeEnv instance;

	/**
	 * Forward slashes on every platform, e.g. "C:\Users\x" gives "C:/Users/x/.opensphere".
	 */
	private String homeDir = System.getProperty("user.home").replace('\\', '/') + "/" + HOME_FOLDER;
	private String baseDir;
	private String appName = PRODUCT_NAME;
	private final Properties properties = new Properties();
	private boolean initialized;

	private final AppContext context = new AppContext(this);
	private ProjectActions projectActions;
	private ReportPublisher publisher;
	private final StatusBar statusBar = new StatusBar();
	private SubVarSettings subVarSettings = new SubVarSettings();
	private volatile SubVarCollection runVariables;
	private Project project;
	private DataStore dataStore;
	private JFrame mainFrame;

	protected RuntimeEnv() {
	}

	/**
	 * Lazy and synchronized, so concurrent first calls get the same instance.
	 */
	public static synchronized RuntimeEnv getInstance() {
		if (instance == null)
			instance = new RuntimeEnv();
		return instance;
	}

	/**
	 * Creates the home folder's parts and reads the settings: {@code bin/tool.properties} (written with the
	 * installer's defaults when missing) and the substitution settings.
	 */
	public synchronized void initialize() {
		new File(getConfigDir()).mkdirs();
		File propertiesFile = new File(getConfigDir(), PROPERTIES_FILE);
		// Cleared so a repeated initialize, e.g. after setHomeDirectory, keeps no values from the
		// previous home.
		properties.clear();
		// An unreadable file leaves the settings empty and is not overwritten. Defaults are
		// written only when the file is missing.
		if (propertiesFile.exists()) {
			try (InputStream in = new FileInputStream(propertiesFile)) {
				properties.load(in);
			} catch (IOException e) {
				logger.log(Level.WARNING, "Settings " + propertiesFile + " could not be read", e);
			}
		} else {
			setDefaults();
			saveProperties();
		}
		File substitutionFile = new File(getConfigDir(), SUBSTITUTION_FILE);
		if (substitutionFile.exists()) {
			try {
				// If reading fails, the substitution settings held before are kept.
				subVarSettings = new SubVarSettings(new SAXReader().read(substitutionFile).getRootElement());
			} catch (Exception e) {
				logger.log(Level.WARNING, "Substitution settings " + substitutionFile + " could not be read", e);
			}
		}
		try {
			// A failure here is logged and does not stop initialization.
			ScriptRegistry.initialize(getScriptsDir());
		} catch (Exception e) {
			logger.log(Level.WARNING, "Script functions " + getScriptsDir() + " could not be read", e);
		}
		// Comes after loading the settings, so the folder named there is the one created.
		new File(getDefaultDirectory()).mkdirs();
		// Set even when some of the reads above failed.
		initialized = true;
	}

	/** The values the installer writes to tool.properties. */
	private void setDefaults() {
		properties.setProperty("mainframe.x", "50");
		properties.setProperty("mainframe.y", "50");
		properties.setProperty("mainframe.width", "950");
		properties.setProperty("mainframe.height", "700");
		properties.setProperty(KEY_PROJECT_DIRECTORY, homeDir + "/projects");
		properties.setProperty("mainframe.splitpane.devider.location", "200");
		properties.setProperty("test.publishing.directory", "");
		properties.setProperty("project.openlast", "true");
		properties.setProperty("project.backuponsave", "false");
		properties.setProperty("messages.autosave", "true");
		properties.setProperty("messages.backuponsave", "false");
		properties.setProperty("messages.stringdata.escape", "false");
		properties.setProperty("messages.stringdata.cdata", "true");
		properties.setProperty("gui.xml.editor.hide.comprule.panel", "false");
		properties.setProperty("gui.msg.editor.hide.comprule.panel", "false");
		properties.setProperty("gui.xml.editor.hide.attribute.panel", "false");
		properties.setProperty("gui.msg.detector.tab.infront", "true");
		properties.setProperty("update.startup.check.updates", "true");
	}

	public boolean isInitialized() {
		return initialized;
	}

	// ------------------------------------------------------------------ settings

	public String getProperty(String key) {
		return properties.getProperty(key);
	}

	public String getProperty(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	public int getIntProperty(String key, int defaultValue) {
		try {
			// A missing key parses "" and gives the default; " 42 " gives 42.
			return Integer.parseInt(properties.getProperty(key, "").trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public boolean getBooleanProperty(String key, boolean defaultValue) {
		String value = properties.getProperty(key);
		// A present value other than "true" (any case) gives false, not the default.
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public void setProperty(String key, String value) {
		// null removes the key, so the getters fall back to their defaults.
		if (value == null)
			properties.remove(key);
		else
			properties.setProperty(key, value);
	}

	/**
	 * Writes the settings to {@code bin/tool.properties}.
	 */
	public synchronized void saveProperties() {
		File dir = new File(getConfigDir());
		dir.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, PROPERTIES_FILE))) {
			properties.store(out, PRODUCT_NAME + " General Properties");
		} catch (IOException e) {
			logger.log(Level.WARNING, "Settings could not be written", e);
		}
	}

	// ------------------------------------------------------------------ folders

	public String getHomeDirectory() {
		return homeDir;
	}

	public String getHomeDir() {
		return getHomeDirectory();
	}

	public void setHomeDirectory(String dir) {
		// A relative folder is made absolute against the working directory. initialize must run
		// again to read the new home's settings; until then getCurrentSession returns null.
		homeDir = normalizePath(new File(dir).getAbsolutePath());
		initialized = false;
	}

	public void setHomeDir(String dir) {
		setHomeDirectory(dir);
	}

	/** @return the folder of the settings files ({@code bin} in the home folder) */
	public String getConfigDir() {
		return homeDir + "/" + CONFIG_FOLDER;
	}

	public File getPropertiesDirectory() {
		return new File(getConfigDir());
	}

	public String getScriptsDir() {
		return homeDir + "/scripts";
	}

	/** @return the folder where projects are kept */
	public String getDefaultDirectory() {
		// Follows the home folder unless the setting is present.
		return normalizePath(properties.getProperty(KEY_PROJECT_DIRECTORY, homeDir + "/projects"));
	}

	public String getDefaultPath() {
		return getDefaultDirectory();
	}

	/**
	 * @return the folder program paths are relative to: the set base folder, else the open project's folder, else the
	 *         default project folder
	 */
	public String getBaseDir() {
		// The set base folder wins over the project's folder.
		if (baseDir != null)
			return baseDir;
		if (project != null && project.getDirectory() != null)
			return normalizePath(project.getDirectory());
		return getDefaultDirectory();
	}

	public String getBasePath() {
		return getBaseDir();
	}

	public void setBaseDir(String dir) {
		baseDir = dir == null ? null : normalizePath(dir);
	}

	// ------------------------------------------------------------------ paths

	/** @return the path with forward slashes */
	public String normalizePath(String path) {
		return path == null ? null : path.replace('\\', '/');
	}

	/**
	 * @return the path relative to the base folder if it lies below it, else the path itself
	 */
	public String relativize(String path) {
		return relativeTo(getBaseDir(), path);
	}

	public String toRelativePath(String path) {
		return relativize(path);
	}

	/**
	 * @return the path relative to the open project's folder if it lies below it, else the path itself
	 */
	public String toProjectPath(String path) {
		if (project == null || project.getDirectory() == null)
			return normalizePath(path);
		return relativeTo(normalizePath(project.getDirectory()), path);
	}

	/** @return the path as a program parameter stores it */
	public String toParameterPath(String path) {
		return toProjectPath(path);
	}

	/**
	 * @return the path with its variables replaced, made absolute against the base folder when relative
	 */
	public String resolvePath(String path) {
		if (path == null)
			return null;
		String resolved = normalizePath(replaceSubstitutionVars(path));
		// The absolute check is made after the variables are replaced.
		if (new File(resolved).isAbsolute())
			return resolved;
		// E.g. base "/p" and "data/in.xml" give "/p/data/in.xml".
		return normalizePath(new File(getBaseDir(), resolved).getPath());
	}

	/**
	 * The base gets a trailing slash so that "/p/ab" is not taken as lying below "/p/a". E.g. base
	 * "/p/a" and "/p/a/x.xml" give "x.xml". A path equal to the base, or lying elsewhere, is
	 * returned normalized but otherwise unchanged.
	 */
	private String relativeTo(String base, String path) {
		if (path == null)
			return null;
		String p = normalizePath(path);
		if (base == null || base.length() == 0)
			return p;
		String b = base.endsWith("/") ? base : base + "/";
		return p.startsWith(b) ? p.substring(b.length()) : p;
	}

	// ------------------------------------------------------------------ substitution

	public SubVarSettings getSubVarSettings() {
		return subVarSettings;
	}

	/**
	 * Writes the substitution settings to the home folder.
	 */
	public void saveSubVarSettings() throws IOException {
		new File(getConfigDir()).mkdirs();
		XMLWriter.write(new File(getConfigDir(), SUBSTITUTION_FILE), subVarSettings);
	}

	/**
	 * @return the text with the global variables, script calls and data store references replaced
	 */
	public String replaceSubstitutionVars(String text) {
		return substitute(text, null);
	}

	/**
	 * @return the text with the run's variables (without any given, those kept from received messages), the global
	 *         variables, script calls and data store references replaced
	 */
	public String substitute(String text, SubVarCollection variables) {
		if (text == null)
			return null;
		// Given variables replace the kept ones entirely; the two are not merged.
		return subVarSettings.substitute(text, variables != null ? variables : runVariables, getDataStore());
	}

	/**
	 * Keeps the variables extracted from a received message for the texts substituted later; a new value replaces
	 * the one kept under its name.
	 */
	public synchronized void keepVariables(SubVarCollection extracted) {
		// The extracted collection itself is extended and kept, not copied. runVariables is
		// volatile, so substitute in other threads sees the new collection without taking the
		// lock.
		if (extracted == null)
			return;
		if (runVariables != null)
			for (SubVariable<?> variable : runVariables)
				if (!extracted.containsName(variable.getName()))
					extracted.add(variable);
		runVariables = extracted;
	}

	public boolean containsVariables(String text) {
		// Only looks for the start marker.
		return text != null && text.contains(subVarSettings.getMarkerStart());
	}

	/**
	 * @return the context of the running program; null until {@link #initialize()} ran
	 */
	public AppContext getCurrentSession() {
		return initialized ? context : null;
	}

	public AppContext getContext() {
		return context;
	}

	// ------------------------------------------------------------------ project, data

	public Project getProject() {
		return project;
	}

	public Project getActiveProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
		// Dropped so the next getDataStore opens the store beside the new project.
		this.dataStore = null;
	}

	/**
	 * @return the project actions of the user interface, or null when none is set
	 */
	public ProjectActions getProjectActions() {
		return projectActions;
	}

	public void setProjectActions(ProjectActions actions) {
		projectActions = actions;
	}

	/**
	 * Marks the open project as changed since it was saved.
	 */
	public void setProjectModified() {
		if (project != null)
			project.setModified(true);
	}

	/**
	 * @return the data store of the open project (folder {@code datastore} beside the project file), or of the home
	 *         folder when no project is open
	 */
	public synchronized DataStore getDataStore() {
		// Created on first use; the folder is fixed by the project open at that moment.
		if (dataStore == null) {
			String dir = project != null && project.getDirectory() != null ? project.getDirectory() : homeDir;
			dataStore = new DataStore(new File(dir, "datastore"));
		}
		return dataStore;
	}

	/**
	 * @return the publisher of test reports set by the user interface, or null when none is set
	 */
	public ReportPublisher getPublisher() {
		return publisher;
	}

	public void setPublisher(ReportPublisher publisher) {
		this.publisher = publisher;
	}

	// ------------------------------------------------------------------ user interface

	public JFrame getMainFrame() {
		return mainFrame;
	}

	public void setMainFrame(JFrame frame) {
		mainFrame = frame;
	}

	public StatusBar getStatusBar() {
		return statusBar;
	}

	public String getPrintHeader() {
		return properties.getProperty(KEY_PRINT_HEADER, getApplicationName());
	}

	// ------------------------------------------------------------------ identity

	public String getProductName() {
		return PRODUCT_NAME;
	}

	public String getProductInfo() {
		return PRODUCT_NAME;
	}

	public String getApplicationName() {
		return appName;
	}

	public void setAppName(String name) {
		// null or empty falls back to the product name.
		appName = name == null || name.length() == 0 ? PRODUCT_NAME : name;
	}

	/**
	 * @return true if the TIBCO Rendezvous classes can be loaded
	 */
	public boolean isRvAvailable() {
		// Throwable is caught, not only ClassNotFoundException, so an error while loading or
		// initializing the class also counts as unavailable.
		try {
			Class.forName("com.tibco.tibrv.Tibrv");
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
}
