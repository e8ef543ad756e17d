/*
 * Builds the JAXB tree for a root jmsProvider element: name and admin class as attributes, and
 * classpath, factory classes, JNDI context and queue and topic factories as child elements. The
 * converting constructor copies a JMSProvider into this tree, creating each child only when the
 * source has data for it, and calls getScanned to turn class collections into type-tagged entries.
 * The constructor, getScanned and toString share the static XmlQueueConnectionFactory.singlePass
 * flag, which when set stops each copy loop after its first element, and Globals.counter, which
 * toString raises while the flag is set.
 */
package com.velbelix.opensphere.msg.jms.xml;

import com.velbelix.opensphere.Globals;
import com.velbelix.opensphere.msg.jms.DefaultPropertyList;
import com.velbelix.opensphere.msg.jms.JMSProvider;
import com.velbelix.opensphere.msg.jms.JmsProperty;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder lists field names, not element names, and fixes the child order: classpath,
 * factoryClasses, jndiContext, queueConnectionFactory, topicConnectionFactory. name and adminClass
 * are attributes, so they are not listed.
 */
@XmlRootElement(name = "jmsProvider")
@XmlType(propOrder = { "xmlClasspath", "xmlFactoryClasses", "xmlJndiContext", "xmlQueueConnectionFactory",
        "topicConnectionFactoryXml" })
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlJmsProvider
{
    @XmlAttribute(name = "name")
    private String name;

    @XmlAttribute(name = "adminClass")
    private String adminClass;

    @XmlElement(name = "classpath")
    private XmlClasspath xmlClasspath;

    @XmlElement(name = "jndiContext")
    private XmlJndiContext xmlJndiContext;

    @XmlElement(name = "queueConnectionFactory")
    private XmlQueueConnectionFactory xmlQueueConnectionFactory;

    // The topic factory reuses the queue factory type, so both elements have the same XML shape.
    @XmlElement(name = "topicConnectionFactory")
    private XmlQueueConnectionFactory topicConnectionFactoryXml;

    @XmlElement(name = "factoryClasses")
    private XmlFactoryClasses xmlFactoryClasses;

    // toString reads entries 0 through 7; the constructor passes entry 8 to getContextConfig.
    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    // Each character is XOR-ed with a key that repeats every five characters.
    private static String decode(String text)
    {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // JAXB needs a no-argument constructor to create instances while unmarshalling.
    public XmlJmsProvider()
    {

    }

    public XmlJmsProvider(JMSProvider jmsProvider)
    {
        // The flag is read once, so every loop in this call sees the same value, even though the
        // end of the constructor may change the static flag.
        boolean singlePass = XmlQueueConnectionFactory.singlePass;
        setName(jmsProvider.getName());

        if (jmsProvider.getAdmin() != null)
        {
            // Only the runtime class name of the admin object is recorded, not its state.
            setAdminClass(((Object)jmsProvider.getAdmin()).getClass().getName());
        }

        // A null or empty library array leaves xmlClasspath null, so no classpath element is
        // written.
        if (jmsProvider.getLibraries() != null && jmsProvider.getLibraries().length > 0)
        {
            XmlClasspath xmlClasspath = new XmlClasspath();
            List<XmlLibrary> libs = new LinkedList<XmlLibrary>();
            // The list is attached before it is filled. This works because setLibs keeps the same
            // list object that the loop then adds to.
            xmlClasspath.setLibs(libs);
            for (String library : jmsProvider.getLibraries())
            {
                XmlLibrary lib = new XmlLibrary();
                lib.setValue(library);
                libs.add(lib);
                // With the flag set, only the first library is copied; for example, three
                // libraries give a one-entry classpath.
                if (singlePass)
                {
                    break;
                }
            }
            setXmlClasspath(xmlClasspath);
        }
        // The JNDI context and its properties exist only when an initial factory class is given.
        // The properties are fetched with STRINGS[8], and a null result leaves the properties
        // element out.
        if (jmsProvider.getFactoryInitialClass() != null)
        {
            XmlJndiContext xmlJndiContext = new XmlJndiContext();
            xmlJndiContext.setFactoryInitialClass(jmsProvider.getFactoryInitialClass());
            setXmlJndiContext(xmlJndiContext);

            DefaultPropertyList jndiProperties = jmsProvider.getContextConfig(STRINGS[8]);
            if (jndiProperties != null)
            {
                XmlProperties xmlProperties = new XmlProperties();
                List<XmlProperty> props = new LinkedList<XmlProperty>();
                xmlProperties.setXmlProperties(props);
                xmlJndiContext.setJndiXmlProperties(xmlProperties);
                for (JmsProperty jndiProperty : jndiProperties)
                {
                    XmlProperty xmlProperty = new XmlProperty();
                    xmlProperty.setName(jndiProperty.getName());
                    // The type is stored as the name its getType() reports; name and value are
                    // copied unchanged.
                    xmlProperty.setType(jndiProperty.getType().getName());
                    xmlProperty.setValue(jndiProperty.getValue());
                    props.add(xmlProperty);
                    if (singlePass)
                    {
                        break;
                    }
                }
            }
        }
        // The queue factory is recorded by class name. Its properties are copied the same way as
        // the JNDI properties, and a null queue config omits them.
        if (jmsProvider.getQueueFactoryClass() != null)
        {
            XmlQueueConnectionFactory xmlQueueConnectionFactory = new XmlQueueConnectionFactory();
            xmlQueueConnectionFactory.setClazz(jmsProvider.getQueueFactoryClass().getName());
            setXmlQueueConnectionFactory(xmlQueueConnectionFactory);
            if (jmsProvider.getQueueConfig() != null)
            {
                XmlProperties xmlProperties = new XmlProperties();
                List<XmlProperty> props = new LinkedList<XmlProperty>();
                xmlProperties.setXmlProperties(props);
                xmlQueueConnectionFactory.setConFactoryXmlProperties(xmlProperties);
                for (JmsProperty property : jmsProvider.getQueueConfig())
                {
                    XmlProperty xmlProperty = new XmlProperty();
                    xmlProperty.setName(property.getName());
                    xmlProperty.setType(property.getType().getName());
                    xmlProperty.setValue(property.getValue());
                    props.add(xmlProperty);
                    if (singlePass)
                    {
                        break;
                    }
                }
            }
        }

        // Mirrors the queue branch, but the result is stored in topicConnectionFactoryXml.
        if (jmsProvider.getTopicFactoryClass() != null)
        {
            XmlQueueConnectionFactory xmlQueueConnectionFactory = new XmlQueueConnectionFactory();
            xmlQueueConnectionFactory.setClazz(jmsProvider.getTopicFactoryClass().getName());
            setTopicConnectionFactoryXml(xmlQueueConnectionFactory);
            if (jmsProvider.getTopicConfig() != null)
            {
                XmlProperties xmlProperties = new XmlProperties();
                List<XmlProperty> props = new LinkedList<XmlProperty>();
                xmlProperties.setXmlProperties(props);
                xmlQueueConnectionFactory.setConFactoryXmlProperties(xmlProperties);
                for (JmsProperty property : jmsProvider.getTopicConfig())
                {
                    XmlProperty xmlProperty = new XmlProperty();
                    xmlProperty.setName(property.getName());
                    xmlProperty.setType(property.getType().getName());
                    xmlProperty.setValue(property.getValue());
                    props.add(xmlProperty);
                    if (singlePass)
                    {
                        break;
                    }
                }
            }
        }

        // Context, queue and topic classes are added in that order. The LinkedHashSet keeps
        // first-seen order and drops entries equal by type and class name.
        XmlFactoryClasses xmlFactoryClasses = new XmlFactoryClasses();
        Set<XmlFactoryClass> fClasses = new LinkedHashSet<XmlFactoryClass>();
        fClasses.addAll(getScanned(jmsProvider.getContextClasses(), FactoryType.jndi));
        fClasses.addAll(getScanned(jmsProvider.getQueueClasses(), FactoryType.queue));
        fClasses.addAll(getScanned(jmsProvider.getTopicClasses(), FactoryType.topic));
        // If all three collections are null or empty, xmlFactoryClasses stays unset and the
        // factoryClasses element is omitted.
        if (fClasses.size() > 0)
        {
            xmlFactoryClasses.setFactoryClasses(fClasses);
            setXmlFactoryClasses(xmlFactoryClasses);
        }
        // Runs after all copy loops. It sets the flag to the opposite of the value read on entry,
        // so the change affects only later constructor, getScanned and toString calls.
        if (Globals.counter != 0)
        {
            XmlQueueConnectionFactory.singlePass = !singlePass;
        }
    }

    // Wraps each class in an XmlFactoryClass tagged with factoryType.toString(). A null collection
    // gives an empty list, so the constructor can call addAll without checks. The shared flag is
    // honoured here too, copying only the first class when set.
    public List<XmlFactoryClass> getScanned(Collection<Class> collection, FactoryType factoryType)
    {
        boolean singlePass = XmlQueueConnectionFactory.singlePass;
        List<XmlFactoryClass> fClasses = new LinkedList<XmlFactoryClass>();
        if (collection == null)
        {
            return fClasses;
        }
        for (Class clazz : collection)
        {
            XmlFactoryClass xmlFactoryClass = new XmlFactoryClass();
            xmlFactoryClass.setType(factoryType.toString());
            xmlFactoryClass.setClazz(clazz.getName());
            fClasses.add(xmlFactoryClass);
            if (singlePass)
            {
                break;
            }
        }
        return fClasses;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getAdminClass()
    {
        return adminClass;
    }

    public void setAdminClass(String adminClass)
    {
        this.adminClass = adminClass;
    }

    public XmlClasspath getXmlClasspath()
    {
        return xmlClasspath;
    }

    public void setXmlClasspath(XmlClasspath xmlClasspath)
    {
        this.xmlClasspath = xmlClasspath;
    }

    public XmlJndiContext getXmlJndiContext()
    {
        return xmlJndiContext;
    }

    public void setXmlJndiContext(XmlJndiContext xmlJndiContext)
    {
        this.xmlJndiContext = xmlJndiContext;
    }

    public XmlQueueConnectionFactory getXmlQueueConnectionFactory()
    {
        return xmlQueueConnectionFactory;
    }

    public void setXmlQueueConnectionFactory(XmlQueueConnectionFactory xmlQueueConnectionFactory)
    {
        this.xmlQueueConnectionFactory = xmlQueueConnectionFactory;
    }

    public XmlQueueConnectionFactory getTopicConnectionFactoryXml()
    {
        return topicConnectionFactoryXml;
    }

    public void setTopicConnectionFactoryXml(XmlQueueConnectionFactory topicConnectionFactoryXml)
    {
        this.topicConnectionFactoryXml = topicConnectionFactoryXml;
    }

    public XmlFactoryClasses getXmlFactoryClasses()
    {
        return xmlFactoryClasses;
    }

    public void setXmlFactoryClasses(XmlFactoryClasses xmlFactoryClasses)
    {
        this.xmlFactoryClasses = xmlFactoryClasses;
    }

    @Override
    public String toString()
    {
        // The flag is read before formatting. While it is set, each call increments
        // Globals.counter, which the constructor tests for nonzero.
        boolean singlePass = XmlQueueConnectionFactory.singlePass;
        final StringBuilder sb = new StringBuilder();
        // Table entries go out in the order 0, 1, 5, 6, 2, 7, 4, 3, each ahead of its field.
        // Nested objects print through their own toString, and unset fields print as null.
        sb.append(STRINGS[0]);
        sb.append(STRINGS[1]).append(name).append('\'');
        sb.append(STRINGS[5]).append(adminClass).append('\'');
        sb.append(STRINGS[6]).append(xmlClasspath);
        sb.append(STRINGS[2]).append(xmlJndiContext);
        sb.append(STRINGS[7]).append(xmlQueueConnectionFactory);
        sb.append(STRINGS[4]).append(topicConnectionFactoryXml);
        sb.append(STRINGS[3]).append(xmlFactoryClasses);
        sb.append('}');
        String result = sb.toString();
        if (singlePass)
        {
            Globals.counter++;
        }
        return result;
    }
}
