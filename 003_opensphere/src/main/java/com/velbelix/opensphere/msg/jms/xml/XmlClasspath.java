/*
 * JAXB-mapped holder for the list of library entries, bound by field access to repeated library
 * child elements. The getter and setter pass the list through as is, and toString prints it
 * between two entries of the decoded STRINGS table and a closing brace.
 */
package com.velbelix.opensphere.msg.jms.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class XmlClasspath
{
    /**
     * setLibs stores the caller's list object itself, so later changes to that list show up here
     * and in toString.
     */
    @XmlElement(name = "library")
    private List<XmlLibrary> libs;

    /**
     * Decoded once when the class loads; toString uses entry 1 and then entry 0 as its fixed text.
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
            // The key index cycles through 0 to 4; for example, the sixth character (i = 5) uses
            // the same key as the first.
            switch (i % 5)
            {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 108;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal decoded texts share one object.
        return new String(chars).intern();
    }

    public List<XmlLibrary> getLibs()
    {
        return libs;
    }

    public void setLibs(List<XmlLibrary> libs)
    {
        this.libs = libs;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append(STRINGS[1]);
        // The list is appended through its own toString, which prints each XmlLibrary with that
        // element's toString.
        sb.append(STRINGS[0]).append(libs);
        sb.append('}');
        return sb.toString();
    }
}
