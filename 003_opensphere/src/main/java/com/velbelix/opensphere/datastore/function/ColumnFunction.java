/*
 * Holds one column binding of a data store row function and converts it to and from a binding
 * element. The value is either text or a DataFunction. A function is persisted only by its class
 * name and rebuilt as a fresh instance when read back, so any state it carries is not kept.
 */
package com.velbelix.opensphere.datastore.function;

import org.dom4j.Element;
import org.dom4j.tree.BaseElement;

/**
 * Binds a column of a data store table to the value a row function writes into it: a text
 * (substitution markers allowed) or a {@link DataFunction}. An ignored binding leaves the column
 * as it is.
 */
public class ColumnFunction implements Cloneable {

    private static final String TAG = "binding";
    private static final String ATTR_NAME = "column";
    private static final String ATTR_IGNORED = "ignored";
    private static final String ATTR_KEY = "key";
    private static final String ATTR_FUNCTION = "function";

    private String name;
    private Object value;
    private boolean ignored;
    private boolean key;

    public ColumnFunction(String name, String value, boolean ignored) {
        this.name = name;
        // A null text is stored as empty, so a text binding never holds null.
        this.value = value == null ? "" : value;
        this.ignored = ignored;
    }

    public ColumnFunction(String name, DataFunction value, boolean ignored) {
        this.name = name;
        this.value = value;
        this.ignored = ignored;
    }

    public ColumnFunction(Element element) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        this.name = element.attributeValue(ATTR_NAME);
        // Absent ignored or key attributes parse as false.
        this.ignored = Boolean.parseBoolean(element.attributeValue(ATTR_IGNORED));
        this.key = Boolean.parseBoolean(element.attributeValue(ATTR_KEY));
        String functionClass = element.attributeValue(ATTR_FUNCTION);
        if (functionClass != null) {
            // The class is loaded without initialization and then instantiated through its
            // no-argument constructor; asSubclass throws ClassCastException for a class that is
            // not a DataFunction.
            this.value = Class.forName(functionClass, false, ColumnFunction.class.getClassLoader())
                    .asSubclass(DataFunction.class).newInstance();
        } else {
            this.value = element.getText();
        }
    }

    public String getName() {
        return name;
    }

    public String getColumnName() {
        return name;
    }

    /**
     * @return a String or a {@link DataFunction}
     */
    public Object getValue() {
        return value;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public boolean isChecked() {
        return ignored;
    }

    public boolean isKey() {
        return key;
    }

    @Override
    public ColumnFunction clone() {
        try {
            // The copy is shallow: a DataFunction value is shared with the original.
            return (ColumnFunction) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public Element toElement() {
        Element element = new BaseElement(TAG);
        element.addAttribute(ATTR_NAME, name);
        element.addAttribute(ATTR_IGNORED, String.valueOf(ignored));
        // key is written only when true, since its absence reads back as false.
        if (key) {
            element.addAttribute(ATTR_KEY, String.valueOf(key));
        }
        if (value instanceof DataFunction) {
            element.addAttribute(ATTR_FUNCTION, value.getClass().getName());
        } else if (value != null) {
            element.setText(value.toString());
        }
        return element;
    }

    @Override
    public String toString() {
        // E.g. column amount bound to 10 prints amount=10, and prints amount= once the binding is
        // ignored.
        return name + "=" + (ignored ? "" : String.valueOf(value));
    }
}
