/*
 * Holds a plain text variable whose value is returned unchanged on every read, with no advancing
 * between reads.
 */
package com.velbelix.opensphere.substitution;

import org.dom4j.Element;

public class SubVarString extends SubVariable<SubVarString> {
    
    public SubVarString(final String name) {
        super(name);
    }
    
    public SubVarString(final String name, final String value) {
        super(name, value);
    }
    
    public SubVarString(final SubVarString other) {
        super(other);
    }
    
    public SubVarString(final Element xml) {
        super(xml);
    }
    
    @Override
    public boolean isCacheable() {
        return true;
    }
    
    @Override
    public SubVarType getType() {
        return SubVarType.String;
    }
    
    @Override
    public boolean isVolatile() {
        return false;
    }
    
    @Override
    public String getValue() {
        // When the inherited resolved field holds a value, it takes precedence over the stored raw
        // value.
        return resolved == null ? value : resolved;
    }
}
