package com.velbelix.opensphere.script;

/**
 * The engine behind a script editor opened on its own, outside a function definition.
 */
public class ScriptEditorContext extends ScriptEngine {

    /**
     * Overrides nothing, so it compiles and runs exactly as ScriptEngine does.
     */
    public ScriptEditorContext() {
        super();
    }
}
