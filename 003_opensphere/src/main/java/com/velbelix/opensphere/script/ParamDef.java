package com.velbelix.opensphere.script;

/**
 * A named, typed parameter of a script function ({@link FuncDef}).
 */
public class ParamDef {

    /** The types a parameter may have; its value is handed to the script converted to this type. */
    public static final String[] TYPES = { "String", "Integer", "Long", "Double", "Boolean" };

    public static final String DEFAULT_TYPE = TYPES[0];

    private final String name;
    private final String type;

    public ParamDef(String name, String type) {
        // A null name becomes empty; names are trimmed.
        this.name = name == null ? "" : name.trim();
        // A null type becomes "String".
        this.type = type == null ? DEFAULT_TYPE : type;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the text the parameter panel shows, which is the parameter's name
     */
    public String getValue() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * Converts a text into a value of this parameter's type.
     */
    Object convert(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        // Type names match case-sensitively; text that is not a number throws
        // NumberFormatException.
        if (type.equals("Integer")) {
            return Integer.valueOf(t);
        } else if (type.equals("Long")) {
            return Long.valueOf(t);
        } else if (type.equals("Double")) {
            return Double.valueOf(t);
        } else if (type.equals("Boolean")) {
            // Any text but "true", ignoring case, gives false.
            return Boolean.valueOf(t);
        }
        // String and unknown types keep the text untrimmed.
        return text;
    }

    @Override
    public String toString() {
        return name;
    }
}
