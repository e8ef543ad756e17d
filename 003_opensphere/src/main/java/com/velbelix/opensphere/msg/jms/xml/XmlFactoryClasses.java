/*
 * JAXB-mapped wrapper for a set of factoryClass elements, each read into an XmlFactoryClass by
 * field access. The getter and setter pass the set through as is, and toString prints it after two
 * decoded STRINGS entries and before a closing brace.
 */
package com.velbelix.opensphere.msg.jms.xml;

import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class XmlFactoryClasses
{
    /**
     * Since this is a Set, entries that are equal by XmlFactoryClass.equals (same type and class)
     * appear once. XmlJmsProvider fills it with a LinkedHashSet, which keeps insertion order.
     */
    @XmlElement(name = "factoryClass")
    private Set<XmlFactoryClass> factoryClasses;

    /**
     * toString uses entry 1 and then entry 0.
     */
    private static final String[] STRINGS = {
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
            // The key index is i % 5; for example, i = 7 gives index 2, the same key as the third
            // character.
            switch (i % 5)
            {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public Set<XmlFactoryClass> getFactoryClasses()
    {
        return factoryClasses;
    }

    public void setFactoryClasses(Set<XmlFactoryClass> factoryClasses)
    {
        this.factoryClasses = factoryClasses;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append(STRINGS[1]);
        // The set prints through its own toString, which calls each XmlFactoryClass toString.
        sb.append(STRINGS[0]).append(factoryClasses);
        sb.append('}');
        return sb.toString();
    }
}
