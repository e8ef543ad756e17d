package com.velbelix.opensphere.substitution;

/**
 * A place that offers variable names to the substitution marker chooser: the names its own
 * definitions provide (e.g. the columns of a driving rowset) and the names bound from received
 * data (e.g. values extracted from a message).
 */
public interface SubstitutionContext {

    /**
     * @return names of the variables defined for this context, or null
     */
    String[] getDefinedVariableNames();

    /**
     * @return names of the variables bound from received data, or null
     */
    String[] getBindVariableNames();
}
