package com.velbelix.opensphere.substitution;

/**
 * The kinds of substitution variables.
 */
public enum SubVarType {
    /**
     * The constant's name is written as the type attribute of the saved XML.
     */
    String,
    SystemProperty,
    Sequence,
    StringAppender,
    UUID,
    Text,
    Password,
    EnvironmentVariable
}
