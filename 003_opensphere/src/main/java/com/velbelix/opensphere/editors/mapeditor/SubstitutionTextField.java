/*
 * Text field that answers substitution queries by handing them to the nearest enclosing container
 * that implements SubstitutionContext. That container is found by walking up the parent chain on
 * each query. When none exists, for example before the field is added to a container, both name
 * queries return null.
 */
package com.velbelix.opensphere.editors.mapeditor;

import java.awt.Container;

import javax.swing.JTextField;

import com.velbelix.opensphere.substitution.SubstitutionContext;

public class SubstitutionTextField extends JTextField implements SubstitutionContext {

    public SubstitutionTextField() {
        super();
    }

    public SubstitutionTextField(int columns) {
        super(columns);
    }

    @Override
    public String[] getDefinedVariableNames() {
        SubstitutionContext parent = findSubstitutionParent();
        if (parent == null) {
            return null;
        }

        return parent.getDefinedVariableNames();
    }

    @Override
    public String[] getBindVariableNames() {
        SubstitutionContext parent = findSubstitutionParent();
        if (parent == null) {
            return null;
        }

        return parent.getBindVariableNames();
    }

    /**
     * Stops at the first ancestor implementing the interface; the closing instanceof check yields
     * null when the chain runs out.
     */
    public SubstitutionContext findSubstitutionParent() {
        Container parent = this.getParent();

        while (parent != null && !(parent instanceof SubstitutionContext)) {
            parent = parent.getParent();
        }

        if (parent instanceof SubstitutionContext) {
            return (SubstitutionContext) parent;
        }
        return null;
    }
}
