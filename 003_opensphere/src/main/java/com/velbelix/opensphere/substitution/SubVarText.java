/*
 * Substitution variable whose stored value is script text: each getValue call prepares and runs
 * that text in the engine for the first name in FuncDef.ENGINE_NAMES and returns the output.
 */
package com.velbelix.opensphere.substitution;

import com.velbelix.opensphere.script.FuncDef;
import com.velbelix.opensphere.script.ScriptEngine;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.dom4j.Element;

/**
 * A variable whose value is the result of a script, run on each use.
 */
public class SubVarText extends SubVariable<SubVarText> {

    private static final Logger LOG = Logger.getLogger(SubVarText.class.getName());

    public SubVarText(String name) {
        super(name);
    }

    public SubVarText(String name, String script) {
        super(name, script);
    }

    public SubVarText(SubVarText other) {
        super(other);
    }

    public SubVarText(Element xml) {
        super(xml);
    }

    public ScriptEngine getScriptEngine() {
        return FuncDef.engineFor(FuncDef.ENGINE_NAMES[0]);
    }

    @Override
    public SubVarType getType() {
        return SubVarType.Text;
    }

    @Override
    public boolean isVolatile() {
        // Volatile because the script runs anew on each use, so two markers in one text can get
        // different results.
        return true;
    }

    /**
     * @return the script's result, or null if the script fails
     */
    @Override
    public String getValue() {
        ScriptEngine engine = getScriptEngine();
        try {
            engine.prepare(value, null);
            return engine.execute();
        } catch (Exception e) {
            LOG.log(Level.WARNING, name, e);
            return null;
        }
    }
}
