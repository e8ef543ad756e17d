package com.velbelix.opensphere.script;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.util.List;

import javax.script.ScriptException;

import org.codehaus.groovy.control.CompilationFailedException;

/**
 * Compiles and runs the source of a script function with Groovy. The parameters of the function
 * are bound as variables of their names; the value of the script is the function's result.
 */
public class ScriptEngine {

    public static final String GROOVY = "Groovy";

    private String source;
    private List<ParamInfo> parameters;
    private Script compiled;

    public String getName() {
        return GROOVY;
    }

    public String getDefaultScript() {
        return "return \"\"\n";
    }

    /**
     * Sets the source and the parameter values of the next compile or run.
     */
    public void prepare(String source, List<ParamInfo> parameters) {
        // A null source runs as an empty script.
        this.source = source == null ? "" : source;
        this.parameters = parameters;
        // Dropping the compiled script makes the next execute compile the new source instead of
        // running the old one.
        this.compiled = null;
    }

    public void compile() throws ScriptCompileException {
        try {
            compiled = new GroovyShell().parse(source);
        } catch (CompilationFailedException e) {
            // Cleared so that a failed compile never leaves an earlier script to run.
            compiled = null;
            throw new ScriptCompileException(e);
        }
    }

    /**
     * Runs the prepared source (compiling it first if needed).
     *
     * @return the script's value as text, or null when it has none
     */
    public String execute() throws ScriptException {
        if (compiled == null) {
            compile();
        }
        // A new binding on each run, so values of an earlier run never remain.
        Binding binding = new Binding();
        if (parameters != null) {
            for (ParamInfo info : parameters) {
                ParamDef def = info.getParamDef();
                try {
                    binding.setVariable(def.getName(), def.convert(info.getValue()));
                } catch (NumberFormatException e) {
                    // Only a failed number conversion is caught here; the parameter name tells
                    // which value was wrong.
                    throw new ScriptException(def.getName() + ": " + e.getMessage());
                }
            }
        }
        compiled.setBinding(binding);
        try {
            Object result = compiled.run();
            return result == null ? null : result.toString();
        } catch (RuntimeException e) {
            // This constructor takes no cause, so it is attached with initCause.
            ScriptException failure = new ScriptException(e.toString());
            failure.initCause(e);
            throw failure;
        }
    }
}
