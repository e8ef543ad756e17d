/*
 * Models a numeric counter variable: each getValue call returns the current number and then
 * advances it by the increment. The running number lives in the inherited resolved field, and
 * value holds the start. The increment is kept as text and comes from an XML attribute, a copy or
 * setIncrement, and getAttributes adds it to the superclass attributes. Both value and increment
 * must parse as long before the first read.
 */
package com.velbelix.opensphere.substitution;

import java.util.Map;

import org.dom4j.Element;

public class SubVarSequence extends SubVariable<SubVarSequence> {
    
    /**
     * Stays empty for a variable built from a name alone, so setIncrement must run before getValue
     * or getIncrementValue; their parsing throws NumberFormatException on empty text.
     */
    private String increment = "";
    
    private static final String[] decodedStrings = new String[] {
            decode(""),
            decode(""),
            decode("")
        };
    
    public SubVarSequence(final String name) {
        super(name);
        value = "";
    }
    
    public SubVarSequence(final Element xml) {
        super(xml);
        increment = xml.attributeValue(decodedStrings[1]);
    }
    
    public SubVarSequence(final SubVarSequence other) {
        super(other);
        increment = other.increment;
    }
    
    // stored strings are masked with a repeating five-char XOR key
    private static String decode(final String encoded) {
        final int[] key = { 47, 9, 120, 58, 61 };
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = (char) (chars[index] ^ key[index % 5]);
        }
        return new String(chars).intern();
    }
    
    @Override
    public boolean isAccumulating() {
        return true;
    }
    
    @Override
    public SubVarType getType() {
        return SubVarType.Sequence;
    }
    
    @Override
    public void setValue(final String value) {
        try {
            // Parsing only validates and the text itself is stored, so "abc" is rejected with
            // IllegalArgumentException while "007" is kept as written.
            Long.parseLong(value);
        }
        catch (final Exception x) {
            throw new IllegalArgumentException(decodedStrings[2]);
        }
        this.value = value;
    }
    
    @Override
    public boolean isVolatile() {
        return true;
    }
    
    @Override
    public String getValue() {
        try {
            // Example: with value 10 and increment 5, the first call returns 10 and leaves
            // resolved at 15; the next call returns 15 and leaves 20.
            final String newValue = resolved == null ? value : resolved;
            advance();
            return newValue;
        }
        catch (IllegalArgumentException t) {
            throw t;
        }
    }
    
    @Override
    public boolean isPersistent() {
        return true;
    }
    
    private void advance() {
        // advances the sequence
        try {
            if (resolved == null) {
                resolved = "" + (Long.parseLong(value) + Long.parseLong(increment));
            }
            else {
                resolved = "" + (Long.parseLong(resolved) + Long.parseLong(increment));
            }
        }
        catch (IllegalArgumentException t) {
            throw t;
        }
    }
    
    public long getIncrementValue() {
        try {
            // A null increment reads as zero instead of failing to parse.
            if (increment == null) {
                return 0;
            }
            return Long.parseLong(increment);
        }
        catch (IllegalArgumentException t) {
            throw t;
        }
    }
    
    public String getIncrement() {
        return increment;
    }
    
    public void setIncrement(final long value) {
        increment = "" + value;
    }
    
    @Override
    public Map<String, String> getAttributes() {
        final Map<String, String> attributes = super.getAttributes();
        attributes.put(decodedStrings[0], increment);
        return attributes;
    }
}
