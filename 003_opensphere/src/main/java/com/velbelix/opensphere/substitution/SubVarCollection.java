package com.velbelix.opensphere.substitution;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered set of substitution variables, e.g. the values of one row of a driving rowset or
 * the values extracted from a received message.
 */
public class SubVarCollection implements Iterable<SubVariable<?>> {

    private final List<SubVariable<?>> variables = new ArrayList<SubVariable<?>>();

    public SubVarCollection() {
    }

    /**
     * Builds string variables from names and their values (a missing value counts as empty).
     */
    public SubVarCollection(String[] names, String[] values) {
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                // A missing or null value becomes "", e.g. names {a, b} with values {x} give a=x
                // and b=""; extra values are ignored.
                String value = (values != null && i < values.length && values[i] != null) ? values[i] : "";
                variables.add(new SubVarString(names[i], value));
            }
        }
    }

    @Override
    public Iterator<SubVariable<?>> iterator() {
        return variables.iterator();
    }

    public int size() {
        return variables.size();
    }

    public boolean contains(SubVariable<?> variable) {
        return variables.contains(variable);
    }

    public boolean containsName(String name) {
        return find(name) != null;
    }

    /**
     * @return the variable of that name, or null
     */
    public SubVariable<?> find(String name) {
        for (SubVariable<?> variable : variables) {
            // The first variable of that name wins; unnamed variables and a null name never match.
            if (variable.getName() != null && variable.getName().equals(name)) {
                return variable;
            }
        }
        return null;
    }

    public void add(SubVariable<?> variable) {
        variables.add(variable);
    }

    public List<SubVariable<?>> toList() {
        // A copy, so changing the list leaves the collection as it is.
        return new ArrayList<SubVariable<?>>(variables);
    }
}
