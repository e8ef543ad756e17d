/*
 * Maps one factoryClass element, a type and a class name, each bound to a child element by field
 * access. equals and hashCode both use the same two fields, so a Set of these keeps one entry per
 * type and class pair. compareTo orders by class name first and then by type. toString joins
 * decoded STRINGS entries with the quoted field values.
 */
package com.velbelix.opensphere.msg.jms.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class XmlFactoryClass implements Comparable<XmlFactoryClass>
{
    @XmlElement(name = "type")
    private String type;

    @XmlElement(name = "class")
    private String clazz;

    /**
     * toString reads these entries in the order 1, 2, 0, each ahead of a field value or the
     * closing brace.
     */
    private static final String[] STRINGS = {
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
                    key = 58;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getClazz()
    {
        return clazz;
    }

    public void setClazz(String clazz)
    {
        this.clazz = clazz;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        XmlFactoryClass that = (XmlFactoryClass)o;

        // Neither field is checked for null, so a null clazz or type throws NullPointerException
        // here, and also in hashCode and compareTo; both fields must be set before instances are
        // compared or hashed.
        if (!clazz.equals(that.clazz))
        {
            return false;
        }
        if (!type.equals(that.type))
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // The result is 31 * type.hashCode() + clazz.hashCode(). It covers exactly the fields
        // equals compares, so equal objects get equal hashes.
        int result = type.hashCode();
        result = 31 * result + clazz.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append(STRINGS[1]);
        sb.append(STRINGS[2]).append(type).append('\'');
        sb.append(STRINGS[0]).append(clazz).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int compareTo(XmlFactoryClass o)
    {
        // A null argument makes any instance compare as greater.
        if (o == null)
        {
            return 1;
        }
        else
        {
            // For example, class names a.B and a.C decide the order by class name alone; only
            // equal class names fall through to comparing type, so ties on both return 0, which is
            // consistent with equals.
            final int i = clazz.compareTo(o.clazz);
            if (i != 0)
            {
                return i;
            }
            else
            {
                return type.compareTo(o.type);
            }
        }
    }
}
