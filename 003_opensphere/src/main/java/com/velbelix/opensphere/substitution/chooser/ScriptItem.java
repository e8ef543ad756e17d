/*
 * Menu item labelled with a script function's name; getInsertText writes a marked call to that
 * function, listing its declared parameter names in order as the arguments.
 */
package com.velbelix.opensphere.substitution.chooser;

import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.script.FuncDef;
import com.velbelix.opensphere.script.ParamDef;
import com.velbelix.opensphere.substitution.SubVarSettings;
import com.velbelix.opensphere.substitution.SubstitutionContext;

import javax.swing.JMenuItem;

/**
 * A menu item offering a call of a script function, its parameters named as arguments.
 */
public class ScriptItem extends JMenuItem {

    private static final long serialVersionUID = 1L;

    private final FuncDef function;

    public ScriptItem(FuncDef function, SubstitutionContext context) {
        super(function.getName());
        this.function = function;
    }

    /**
     * @return the marked call, e.g. <code>${name(a, b)}</code>
     */
    public String getInsertText() {
        StringBuilder call = new StringBuilder(function.getName()).append('(');
        // The separator starts empty and becomes ", " after the first parameter, so a function f
        // with parameters a and b gives f(a, b), and one with none gives f().
        String separator = "";
        for (ParamDef param : function.getParameters()) {
            call.append(separator).append(param.getName());
            separator = ", ";
        }
        call.append(')');
        // Markers are read from the global settings at call time; with the defaults the result is
        // ${f()}.
        SubVarSettings settings = RuntimeEnv.getInstance().getSubVarSettings();
        return settings.getMarkerStart() + call + settings.getMarkerEnd();
    }

    @Override
    public String toString() {
        return function.getName();
    }
}
