/*
 * A substitution variable whose stored value is an environment variable name, read from the
 * process environment each time its value is asked for.
 */
package com.velbelix.opensphere.substitution;

import org.dom4j.Element;

/**
 * A variable whose value is the environment variable it names.
 */
public class SubVarEnvironmentVariable extends SubVariable<SubVarEnvironmentVariable> {

    public SubVarEnvironmentVariable(String name, String environmentName) {
        super(name, environmentName);
    }

    public SubVarEnvironmentVariable(SubVarEnvironmentVariable other) {
        super(other);
    }

    public SubVarEnvironmentVariable(Element xml) {
        super(xml);
    }

    @Override
    public SubVarType getType() {
        return SubVarType.EnvironmentVariable;
    }

    @Override
    public boolean isVolatile() {
        return false;
    }

    @Override
    public String getValue() {
        // Returns null when no environment variable of that name is defined.
        return System.getenv(value);
    }
}
