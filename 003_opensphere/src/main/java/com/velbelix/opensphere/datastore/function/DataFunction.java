package com.velbelix.opensphere.datastore.function;

import javax.swing.ImageIcon;

/**
 * A value a row function takes from the running step instead of a fixed text (e.g. an
 * extracted value). Implementations have a public no-argument constructor: they are stored by
 * class name.
 */
public interface DataFunction {

    /**
     * Implementations are rebuilt by class name, so the key cannot come from constructor
     * arguments.
     */
    Object getKey();

    ImageIcon getIcon();
}
