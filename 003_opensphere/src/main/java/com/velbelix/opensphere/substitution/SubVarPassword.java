/*
 * Password kind of substitution variable: getValue returns the stored value unchanged for
 * substitution, while toString returns only the name, so anywhere that prints the variable shows
 * its name.
 */
package com.velbelix.opensphere.substitution;

import org.dom4j.Element;

/**
 * A variable holding a password: replaced like a string, never shown in clear.
 */
public class SubVarPassword extends SubVariable<SubVarPassword> {

    public SubVarPassword(String name) {
        super(name);
    }

    public SubVarPassword(String name, String value) {
        super(name, value);
    }

    public SubVarPassword(SubVarPassword other) {
        super(other);
    }

    public SubVarPassword(Element xml) {
        super(xml);
    }

    @Override
    public SubVarType getType() {
        return SubVarType.Password;
    }

    @Override
    public boolean isVolatile() {
        // Not volatile: each use yields the same value until setValue changes it.
        return false;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name;
    }
}
