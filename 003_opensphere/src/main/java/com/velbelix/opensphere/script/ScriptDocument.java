package com.velbelix.opensphere.script;

import javax.swing.text.DefaultStyledDocument;

/**
 * The document of the script editor; it also resolves calls of the registered functions.
 */
public class ScriptDocument extends DefaultStyledDocument {

    private static final long serialVersionUID = 1L;

    public ScriptDocument() {
        super();
    }

    /**
     * Runs the registered function that a call names and returns its result.
     *
     * @param key a call written as <code>name(arg, ...)</code>
     * @return the result, or the call unchanged when no such function is registered
     * @throws IllegalStateException when the function does not compile or fails
     */
    public String resolve(String key) {
        // A key that is not a call, or names no registered function, comes back unchanged, so the
        // marked text can stay as it was.
        FuncDef.Call call = FuncDef.Call.parse(key);
        if (call == null) {
            return key;
        }
        FuncDef def = ScriptRegistry.getInstance().findScript(call.name);
        if (def == null) {
            return key;
        }
        try {
            return def.call(call.arguments);
        } catch (Exception e) {
            // The message leads with the function name, and the cause is kept.
            throw new IllegalStateException(call.name + ": " + e.getMessage(), e);
        }
    }
}
