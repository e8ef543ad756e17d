package com.velbelix.opensphere.substitution;

/**
 * Interface that enables a bean to reset itself to its start state.
 */
public interface ResetableBean
{
    /**
     * Resets the bean to its defaults.
     */
    void reset();
}
