package com.velbelix.opensphere.script;

/**
 * A function call found in a text: the document that resolves it and the call itself.
 */
public class ScriptLookup {

    private final ScriptDocument document;
    private final String key;

    /**
     * Package-private, so only classes of the script package create lookups.
     */
    ScriptLookup(ScriptDocument document, String key) {
        this.document = document;
        this.key = key;
    }

    public ScriptDocument getDocument() {
        return document;
    }

    /**
     * @return the call, written as <code>name(arg, ...)</code>
     */
    public String getKey() {
        return key;
    }
}
