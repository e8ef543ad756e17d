/*
 * Keeps a single shared registry of JMS providers, sorted by name, and saves it as XML through
 * JAXB. initialize must succeed before getInstance can be used. The private constructor creates
 * the config file if it is missing, scans the jars in a directory for classes that directly
 * implement JMSAdmin, then reads the config and builds a JMSProvider for each entry. Callers
 * change the map with addProvider or clearProviders, can notify registered listeners, and write
 * the map back with saveConfig. createAdmin instantiates one of the found admin classes through a
 * new class loader built from the scanned jars plus extra dependency paths.
 */
package com.velbelix.opensphere.msg.jms;

import com.velbelix.opensphere.config.global.jms.JJMSProviderEditor;
import com.velbelix.opensphere.msg.jms.admin.JMSAdmin;
import com.velbelix.opensphere.msg.jms.xml.XmlClasspath;
import com.velbelix.opensphere.msg.jms.xml.XmlFactoryClass;
import com.velbelix.opensphere.msg.jms.xml.XmlFactoryClasses;
import com.velbelix.opensphere.msg.jms.xml.XmlJmsProvider;
import com.velbelix.opensphere.msg.jms.xml.XmlJmsProviders;
import com.velbelix.opensphere.msg.jms.xml.XmlJndiContext;
import com.velbelix.opensphere.msg.jms.xml.XmlLibrary;
import com.velbelix.opensphere.msg.jms.xml.XmlProperties;
import com.velbelix.opensphere.msg.jms.xml.XmlProperty;
import com.velbelix.opensphere.msg.jms.xml.XmlQueueConnectionFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.io.filefilter.WildcardFileFilter;

/**
 * Singleton
 *
 */
public class JmsProviderManager {

	/**
	 * Strings used by the constructor and getInstance, picked by index; each one passes through
	 * decode when the class initializes.
	 */
	private static final String[] lookupStrings = new String[] { decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode("") };
	private static final Logger logger = Logger.getLogger(JmsProviderManager.class.getName());
	private XmlJmsProviders config;
	/**
	 * Keyed by provider name. TreeMap keeps the keys in name order, so getFirstProvider and
	 * findConnectedProvider choose by that order, and a later provider with the same name replaces
	 * the earlier one.
	 */
	private SortedMap<String, JMSProvider> providers;
	private File configFile;
	private static XmlJmsProviders bundledConfig;

	private static JmsProviderManager instance;
	/**
	 * Absolute paths of the scanned jars, in listFiles order; the field stays null when the
	 * scanned directory does not exist.
	 */
	private String[] jarPaths;
	private List<Class> adminClasses;
	/**
	 * The marshaller and unmarshaller are created once in the static block and shared by the
	 * instance; they stay null if JAXB setup throws.
	 */
	private static Marshaller marshaller;
	private static Unmarshaller unmarshaller;
	private List<JmsProviderListener> listeners;
	public static final Class[] xmlClasses = { XmlClasspath.class, XmlFactoryClass.class, XmlFactoryClasses.class, XmlJmsProvider.class, XmlJmsProviders.class,
			XmlJndiContext.class, XmlLibrary.class, XmlProperties.class, XmlProperty.class, XmlQueueConnectionFactory.class };

	private JmsProviderManager(final String sphereHome, final String baseDirPath) throws Exception {
		listeners = new ArrayList<JmsProviderListener>();
		providers = new TreeMap<String, JMSProvider>();
		adminClasses = new LinkedList<Class>();

		{
			String configFilePath = sphereHome + lookupStrings[7];
			logger.info(lookupStrings[2] + configFilePath + "");
			configFile = new File(configFilePath);

			// A missing file is created and at once written with an empty provider list, so the
			// unmarshal step below always has a document to read.
			if (!configFile.exists()) {
				boolean fileCreated = configFile.createNewFile();
				if (!fileCreated) {
					throw new IOException(lookupStrings[3] + configFilePath + "");
				}
				// create empty config
				saveConfig();
			}
		}

		String jarPath;
		{

			// Jars are scanned only when this directory exists; otherwise adminClasses stays
			// empty.
			File baseDir = new File(baseDirPath + lookupStrings[9]);
			if (baseDir.exists()) {
				// find jars
				WildcardFileFilter fileFilter = new WildcardFileFilter(lookupStrings[6]);
				File[] jarFiles = baseDir.listFiles((java.io.FileFilter) fileFilter);

				// build classloader
				Vector<URL> v = new Vector<URL>();
				jarPaths = new String[jarFiles.length];

				for (int i = 0; i < jarFiles.length; i++) {
					// Backslashes are turned into forward slashes, so the stored paths use one
					// separator on every platform.
					jarPaths[i] = jarFiles[i].getAbsolutePath().replace('\\', '/');
					v.add(jarFiles[i].toURI().toURL());
				}
				// One loader over all jars lets a class from one jar resolve types from another
				// while it is being inspected.
				URLClassLoader cl = new URLClassLoader(v.toArray(new URL[v.size()]));

				// find JMS admin implementations in each jar
				for (File jarFile : jarFiles) {

					@SuppressWarnings("resource")
					ZipFile zf = new ZipFile(jarFile);

					for (Enumeration<? extends ZipEntry> en = zf.entries(); en.hasMoreElements();) {
						ZipEntry zipEntry = en.nextElement();
						// Matching entry names become class names by turning separators into dots
						// and cutting a fixed-length suffix. A class that fails to load ends the
						// whole constructor with an exception.
						if (zipEntry.getName().endsWith(lookupStrings[8])) {
							jarPath = zipEntry.getName().replace('/', '.').replace('\\', '.');
							Class<?> cl2 = cl.loadClass(jarPath.substring(0, jarPath.length() - lookupStrings[5].length()));
							boolean isAdmin = false;

							// Only interfaces the class declares directly are checked, so JMSAdmin
							// inherited through a superclass is not seen. Comparing names instead
							// of Class objects keeps the match independent of which loader defined
							// JMSAdmin.
							for (Class<?> c : cl2.getInterfaces()) {
								if (c.getName().equals(JMSAdmin.class.getName())) {
									isAdmin = true;
									break;
								}
							}
							if (isAdmin) {
								adminClasses.add(cl2);
							}
						}
					}

				}
			}
		}

		// read jms providers xml
		{
			config = (XmlJmsProviders) unmarshaller.unmarshal(new FileInputStream(configFile.getPath()));
			// create providers
			if (config.getXmlJmsProviders() != null) {
				for (XmlJmsProvider xmlProvider : config.getXmlJmsProviders()) {
					String name = xmlProvider.getName();
					// A provider that fails to build is logged and skipped, so one bad entry does
					// not stop the others from loading.
					try {
						JMSProvider provider = new JMSProvider(xmlProvider, adminClasses, jarPaths);
						providers.put(provider.getName(), provider);
						notifyListeners();
					} catch (Throwable t) {
						logger.log(Level.WARNING, lookupStrings[1] + name + "" + lookupStrings[4], t);
					}
				}
			}
		}

	}

	/**
	 * Should be called just once before getInstance()
	 */
	public static void initialize(String sphereHome, String configDirPath) throws Exception {

		// Later calls are ignored along with their arguments. If the constructor throws, instance
		// stays null, so a later call tries again.
		if (instance == null) {
			instance = new JmsProviderManager(sphereHome, configDirPath);
		}
	}

	public static JmsProviderManager getInstance() {
		if (instance == null) {
			throw new RuntimeException(lookupStrings[0]);
		}
		return instance;
	}

	public void saveConfig() throws JAXBException {

		if (config == null) {
			config = new XmlJmsProviders();
		}
		// The list is rebuilt from the map on every save, so the file shows providers added or
		// cleared since loading; other fields of config are kept.
		List<XmlJmsProvider> xmlProviders = new LinkedList<XmlJmsProvider>();
		config.setXmlJmsProviders(xmlProviders);

		for (JMSProvider provider : providers.values()) {
			xmlProviders.add(new XmlJmsProvider(provider));
		}
		marshaller.marshal(config, configFile);
	}

	/**
	 * Returns the first connected provider in name order, or null if none is connected.
	 */
	public JMSProvider findConnectedProvider() {
		for (JMSProvider provider : providers.values()) {
			if (provider.isConnected()) {
				return provider;
			}
		}
		return null;
	}

	public final JMSProvider getProvider(String name) {
		return providers.get(name);
	}

	public int getProviderCount() {
		return providers == null ? 0 : providers.size();
	}

	/**
	 * Returns null rather than an empty array when there are no providers; cloneProviders passes
	 * that null on.
	 */
	public final JMSProvider[] getProviders() {
		return providers.size() == 0 ? null : providers.values().toArray(new JMSProvider[providers.size()]);
	}

	public final JMSProvider[] cloneProviders() {
		JMSProvider[] cloneList = null;

		JMSProvider[] list = getProviders();

		if (list != null && list.length > 0) {
			cloneList = new JMSProvider[list.length];
			for (int i = 0; i < list.length; i++) {
				cloneList[i] = list[i].clone();
			}
		}
		return cloneList;
	}

	public void clearProviders(boolean notifyListeners) {
		providers.clear();
		if (notifyListeners) {
			notifyListeners();
		}
	}

	public void addProvider(JMSProvider newProvider, boolean notifyListeners) {
		// The TreeMap uses natural key order, so a null name throws NullPointerException, and an
		// existing name is replaced.
		providers.put(newProvider.getName(), newProvider);
		if (notifyListeners) {
			notifyListeners();
		}
	}

	public final JMSProvider getFirstProvider() {
		return (!providers.isEmpty()) ? providers.get(providers.firstKey()) : null;
	}

	public String[] getJarPaths() {
		return jarPaths;
	}

	public void addListener(JmsProviderListener pl) {
		listeners.add(pl);
	}

	public void notifyListeners() {
		// Listeners are called on the caller's thread, in the order they were added.
		for (JmsProviderListener pl : listeners) {
			pl.onProviderChanged(this);
		}
	}

	public List<Class> getAdminClasses() {
		return adminClasses;
	}

	public static XmlJmsProviders getBundledConfig() {
		return bundledConfig;
	}

	/**
	 * adminClass is used only for its name. The class is loaded again through a new loader that
	 * searches dependencyPaths first and then the scanned jars. Its parent is JMSAdmin's loader,
	 * so JMSAdmin resolves to the same type here and the cast works. The class needs an accessible
	 * no-argument constructor.
	 */
	public JMSAdmin createAdmin(String[] dependencyPaths, Class adminClass) throws MalformedURLException, InstantiationException, IllegalAccessException,
			ClassNotFoundException {

		JJMSProviderEditor.class.getResource("");

		List<URL> urls = new LinkedList<URL>();

		// add external depenency paths
		for (String dependencyPath : dependencyPaths) {
			urls.add(new File(dependencyPath).toURI().toURL());
		}

		// add library jar path (this and dependencyPaths give a full
		// classpath of admin class)
		for (String libraryPath : getJarPaths()) {
			urls.add(new File(libraryPath).toURI().toURL());
		}
		URLClassLoader ul = new URLClassLoader(urls.toArray(new URL[urls.size()]), JMSAdmin.class.getClassLoader());

		return (JMSAdmin) ul.loadClass(adminClass.getName()).newInstance();

	}

	// strings are stored XOR-obfuscated
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x2c;
		}
		for (int n = 0; n < chars.length; n++) {
			int key;
			switch (n % 5) {
			case 0:
				key = 123;
				break;
			case 1:
				key = 59;
				break;
			case 2:
				key = 78;
				break;
			case 3:
				key = 60;
				break;
			default:
				key = 44;
				break;
			}
			chars[n] ^= key;
		}
		return new String(chars).intern();
	}

	static {
		// JAXB setup runs once when the class loads. A JAXBException is logged and not rethrown,
		// so any field not yet assigned stays null.
		try {
			JAXBContext context = JAXBContext.newInstance(xmlClasses);
			marshaller = context.createMarshaller();
			marshaller.setProperty(decode(""), Boolean.TRUE);
			unmarshaller = context.createUnmarshaller();
			bundledConfig = (XmlJmsProviders) unmarshaller.unmarshal(JmsProviderManager.class.getResourceAsStream(decode("")));
		} catch (JAXBException e) {
			logger.log(Level.SEVERE, decode(""), e);
			e.printStackTrace();
		}
	}
}
