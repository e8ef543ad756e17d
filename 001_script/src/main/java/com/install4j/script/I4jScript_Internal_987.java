/*
 * Writes the JMS provider configuration file under the user's home for the installer. It loads the
 * bundled default provider list and drops each provider whose component variable is off. For each
 * remaining provider it searches the install directory for jars matching wildcard patterns. The
 * found jars become the provider's classpath and are scanned for factory classes, which are stored
 * on the provider. The edited list is then marshalled as XML over the file, and any exception is
 * shown as an error message that makes eval return false.
 */
package com.install4j.script;

import com.velbelix.opensphere.config.global.jms.JJMSProviderEditor;
import com.velbelix.opensphere.msg.jms.xml.FactoryType;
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
import com.install4j.api.Util;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import org.apache.commons.io.filefilter.WildcardFileFilter;

public class I4jScript_Internal_987 extends com.install4j.runtime.installer.helper.Script {

    private static final long serialVersionUID = 1L;

    /**
     * Returns true once the file is written; the catch below turns any Exception into a shown
     * message and false, so exceptions do not propagate from here.
     */
    private boolean eval(final com.install4j.api.context.InstallerContext context, final com.install4j.api.actions.InstallAction action) throws Exception {
        try {

            // Every bound XML type is listed so the same context can both read the defaults and
            // write the whole provider tree.
            JAXBContext jc = JAXBContext.newInstance(XmlClasspath.class, XmlFactoryClass.class, XmlFactoryClasses.class, XmlJmsProvider.class, XmlJmsProviders.class, XmlJndiContext.class, XmlLibrary.class, XmlProperties.class, XmlProperty.class, XmlQueueConnectionFactory.class);
            Marshaller marshaller = jc.createMarshaller();

            // The parent directory must already exist, otherwise createNewFile throws IOException
            // and the catch reports it.
            final String jmsProviderFile = (String) context.getVariable("sys.userHome") + "/.opensphere/bin/jmsProvider.xml";
            File destFile = new File(jmsProviderFile);
            // An existing file is kept and later overwritten; a missing one is created first, so a
            // failure to create it is reported before any scanning.
            if (!destFile.exists() && !destFile.createNewFile()) {
                throw new IOException("Can not create new JMS provider configuration file at " + jmsProviderFile + "!");
            }
            // The list read from this classpath resource is edited in place and is the object
            // finally written out.
            XmlJmsProviders xmlJmsProviders = (XmlJmsProviders) jc.createUnmarshaller().unmarshal(XmlJmsProviders.class.getResourceAsStream("/com/velbelix/opensphere/msg/jms/defaultJmsProviders.xml"));
            // Indexed by name so each component branch can remove its default entry; if two
            // defaults share a name, the later one wins.
            Map<String, XmlJmsProvider> defaultJmsProviders = new HashMap<String, XmlJmsProvider>();
            for (XmlJmsProvider p : xmlJmsProviders.getXmlJmsProviders()) {
                defaultJmsProviders.put(p.getName(), p);
            }

            // Search plan for one provider: dirs maps a subdirectory of fsHome to a wildcard file
            // pattern, failSafe is an optional second map of the same form, and fsHome is the
            // provider's install directory taken from an installer variable.
            class Dirlibs {

                Map<String, String> dirs;
                Map<String, String> failSafe;
                String fsHome;

                Dirlibs(Map<String, String> dirs, Map<String, String> failSafe, String fsHome) {
                    this.dirs = dirs;
                    this.failSafe = failSafe;
                    this.fsHome = fsHome;
                }
            }
            // Keyed by the provider name as it appears in the default file, so the loop below can
            // look up the plan for each provider that is kept.
            Map<String, Dirlibs> libdirs = new HashMap<String, Dirlibs>();

            // ActiveMQ
            if (context.getBooleanVariable("componentAMQ")) {
                libdirs.put("ActiveMQ 5", new Dirlibs(new HashMap<String, String>() {
                    {
                        put(".", "activemq-all*.jar");
                        put("/lib", "slf4j-api-*.jar");
                        put("/lib", "*activemq-core*.jar");
                        put("/lib/optional", "slf4j-log4j12-*.jar");
                    }
                }, new HashMap<String, String>() {
                    {
                        put("/lib", "*.jar");
                        put("/lib/optional", "slf4j-log4j12-*.jar");
                    }
                }, (String) context.getVariable("activeMQHome")));
            } else {
                // Removing the default object drops this provider from the list that gets
                // marshalled, so the written file lists only selected components.
                xmlJmsProviders.getXmlJmsProviders().remove(defaultJmsProviders.get("ActiveMQ 5"));
            }

            // EMS
            if (context.getBooleanVariable("componentEMS")) {
                // whichEMS 0 searches only TIBCOjms.jar under traHome/lib; any other value takes
                // every jar under emsHome/lib.
                if (((Integer) context.getVariable("whichEMS")).equals(0)) {
                    libdirs.put("Tibco EMS", new Dirlibs(new HashMap<String, String>() {
                        {
                            put("/lib", "TIBCOjms.jar");
                        }
                    }, null, (String) context.getVariable("traHome")));
                } else {
                    libdirs.put("Tibco EMS", new Dirlibs(new HashMap<String, String>() {
                        {
                            put("/lib", "*.jar");
                        }
                    }, null, (String) context.getVariable("emsHome")));
                }
            } else {
                xmlJmsProviders.getXmlJmsProviders().remove(defaultJmsProviders.get("Tibco EMS"));
            }

            // SwiftMq
            if (context.getBooleanVariable("componentSWIFT")) {
                libdirs.put("SwiftMQ", new Dirlibs(new HashMap<String, String>() {
                    {
                        put("/jars", "*.jar");
                    }
                }, null, (String) context.getVariable("swiftMQHome")));
            } else {
                xmlJmsProviders.getXmlJmsProviders().remove(defaultJmsProviders.get("SwiftMQ"));
            }

            // HornetQ
            if (context.getBooleanVariable("componentHornetQ")) {
                libdirs.put("HornetQ", new Dirlibs(new HashMap<String, String>() {
                    {
                        put("/lib", "*.jar");
                    }
                }, null, (String) context.getVariable("hqHome")));
            } else {
                xmlJmsProviders.getXmlJmsProviders().remove(defaultJmsProviders.get("HornetQ"));
            }

            class Executor {

                /**
                 * Gives the provider a fresh empty classpath before searching, so each call starts
                 * from no libraries whatever the default file held. Each matching file goes both
                 * into that classpath and into javaPaths, which feeds the class scan.
                 */
                void searchAddProvider(XmlJmsProvider provider, Dirlibs dirlibs) {

                    XmlClasspath xmlClassPath = new XmlClasspath();
                    List<XmlLibrary> libs = new LinkedList<XmlLibrary>();
                    xmlClassPath.setLibs(libs);
                    provider.setXmlClasspath(xmlClassPath);

                    List<String> javaPaths = new LinkedList<String>();

                    File instlibdir = new File(dirlibs.fsHome);
                    // libsdirs counts pattern entries while resLibdirs counts matched files, so
                    // for a plan with one entry a single matching jar is enough to skip the
                    // fallback.
                    int libsdirs = dirlibs.dirs.size();
                    int resLibdirs = 0;
                    { // search
                        Set<String> keyset = dirlibs.dirs.keySet();
                        for (String dir : keyset) {
                            String filter = dirlibs.dirs.get(dir);
                            WildcardFileFilter wildcardFileFilter = new WildcardFileFilter(filter);
                            // listFiles returns null for a missing or unreadable directory, which
                            // the check below treats like no match.
                            File[] listFiles = new File(instlibdir, dir).listFiles((java.io.FilenameFilter) wildcardFileFilter);
                            if (listFiles != null && listFiles.length > 0) {
                                for (File instlib : listFiles) {
                                    if (instlib.exists()) {
                                        XmlLibrary xmlLibrary = new XmlLibrary();
                                        // Backslashes become slashes so stored paths use one
                                        // separator on every platform, e.g. C:\hq\lib\a.jar
                                        // becomes C:/hq/lib/a.jar.
                                        xmlLibrary.setValue(instlib.getAbsolutePath().replace('\\', '/'));
                                        libs.add(xmlLibrary);
                                        javaPaths.add(xmlLibrary.getValue());
                                        resLibdirs++;
                                    }
                                }
                            }
                        }
                    }
                    // Fallback results are appended to those of the first search rather than
                    // replacing them, so files from a partial first match stay.
                    if (resLibdirs < libsdirs && dirlibs.failSafe != null) { // fail safe
                        Set<String> keyset = dirlibs.failSafe.keySet();
                        for (String dir : keyset) {
                            String filter = dirlibs.failSafe.get(dir);
                            WildcardFileFilter wildcardFileFilter = new WildcardFileFilter(filter);
                            File[] listFiles = new File(instlibdir, dir).listFiles((java.io.FilenameFilter) wildcardFileFilter);
                            if (listFiles != null && listFiles.length > 0) {
                                for (File instlib : listFiles) {
                                    if (instlib.exists()) {
                                        XmlLibrary xmlLibrary = new XmlLibrary();
                                        xmlLibrary.setValue(instlib.getAbsolutePath().replace('\\', '/'));
                                        libs.add(xmlLibrary);
                                        javaPaths.add(xmlLibrary.getValue());
                                        resLibdirs++;
                                    }
                                }
                            }
                        }
                    }

                    // sorting classes by class name
                    Comparator<Class> comparator = new Comparator<Class>() {
                        @Override
                        public int compare(Class o1, Class o2) {
                            return o1.getName().compareTo(o2.getName());
                        }
                    };

                    Set<Class> jndiC = new TreeSet<Class>(comparator);
                    Set<Class> connFactC = new TreeSet<Class>(comparator);
                    Set<Class> destFactC = new TreeSet<Class>(comparator);
                    String[] strjp = new String[javaPaths.size()];
                    JJMSProviderEditor.scanLibs(javaPaths.toArray(strjp), jndiC, connFactC, destFactC);

                    XmlFactoryClasses xmlFactoryClasses = new XmlFactoryClasses();
                    // All three kinds are merged into one naturally ordered TreeSet, which needs
                    // XmlFactoryClass to be Comparable; factory classes are set only when the scan
                    // found at least one.
                    Set<XmlFactoryClass> scanned = new TreeSet<XmlFactoryClass>();
                    scanned.addAll(provider.getScanned(jndiC, FactoryType.jndi));
                    scanned.addAll(provider.getScanned(connFactC, FactoryType.queue));
                    scanned.addAll(provider.getScanned(destFactC, FactoryType.topic));
                    if (scanned.size() > 0) {
                        xmlFactoryClasses.setFactoryClasses(scanned);
                        provider.setXmlFactoryClasses(xmlFactoryClasses);
                    }
                }
            }

            Executor ex = new Executor();

            for (XmlJmsProvider provider : xmlJmsProviders.getXmlJmsProviders()) {
                ex.searchAddProvider(provider, libdirs.get(provider.getName()));
                if (provider.getName().equals("HornetQ")) {
                }
            }

            marshaller.setProperty(javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            marshaller.marshal(xmlJmsProviders, destFile);

            return true;
        } catch (Exception e) {
            Util.showErrorMessage(e.getClass().getName() + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Unpacks args as context and action, runs eval and wraps the boolean result with
     * PrimitiveWrapper.
     */
    protected java.lang.Object evaluate(final java.lang.Object[] args) throws Exception {
        return com.install4j.runtime.util.PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext) args[0], (com.install4j.api.actions.InstallAction) args[1]));
    }

}
