package com.velbelix.opensphere.substitution;

import com.velbelix.xml.XMLSupplier;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Element;

/**
 * A named substitution variable. Its marker in a text (see {@link SubVarSettings}) is replaced by
 * {@link #getValue()}; volatile kinds yield a new value on each use.
 *
 * @param <T> the concrete kind, for its copy constructor
 */
public abstract class SubVariable<T> implements XMLSupplier {

    static final String TAG = "variable";
    static final String ATTR_NAME = "name";
    static final String ATTR_TYPE = "type";
    static final String ATTR_VALUE = "value";

    protected String name;
    /** the value as the user set it */
    protected String value;
    /** the current value of kinds that advance on each use, else null */
    protected String resolved;

    protected SubVariable(String name) {
        this.name = name;
        this.value = "";
    }

    protected SubVariable(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The argument must be a SubVariable, or the cast throws ClassCastException. The resolved
     * state is copied too, so a copy continues from where its source has advanced to.
     */
    protected SubVariable(T other) {
        SubVariable<?> source = (SubVariable<?>) other;
        this.name = source.name;
        this.value = source.value;
        this.resolved = source.resolved;
    }

    /**
     * A missing value attribute reads as an empty string, so the value is never null after
     * loading. The name can still be null.
     */
    protected SubVariable(Element xml) {
        this.name = xml.attributeValue(ATTR_NAME);
        this.value = xml.attributeValue(ATTR_VALUE);
        if (this.value == null) {
            this.value = "";
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the value that replaces the variable's marker
     */
    public abstract String getValue();

    public abstract SubVarType getType();

    public abstract boolean isVolatile();

    /**
     * @return the value as set, without evaluating it
     */
    public String getRawValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        // Clears the advanced state, because it was derived from the old value.
        this.resolved = null;
    }

    /**
     * @return a copy made by the kind's copy constructor
     */
    public SubVariable<?> copy() {
        try {
            // Needs a public constructor whose parameter is the concrete class itself. A kind
            // without one makes copy throw IllegalStateException carrying the class name.
            return getClass().getConstructor(getClass()).newInstance(this);
        } catch (Exception e) {
            throw new IllegalStateException(getClass().getName(), e);
        }
    }

    public String getDescription() {
        return "(" + getType() + ")";
    }

    public boolean isCacheable() {
        return false;
    }

    public boolean isAccumulating() {
        return false;
    }

    public boolean isPersistent() {
        return false;
    }

    public boolean isReusable() {
        return true;
    }

    @Override
    public String getTagName() {
        return TAG;
    }

    @Override
    public Map<String, String> getAttributes() {
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put(ATTR_NAME, name);
        attributes.put(ATTR_TYPE, getType().name());
        attributes.put(ATTR_VALUE, value);
        return attributes;
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public String getCData() {
        return null;
    }

    @Override
    public XMLSupplier[] getDependents() {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        // The classes must match exactly, so two kinds with the same name and value are not equal.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        SubVariable<?> other = (SubVariable<?>) obj;
        // resolved is ignored, so a copy equals its source however far either has advanced.
        return same(name, other.name) && same(value, other.value);
    }

    @Override
    public int hashCode() {
        // Hashes the name only. This stays consistent with equals, since equal variables share
        // their name.
        return name == null ? 0 : name.hashCode();
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        return name;
    }
}
