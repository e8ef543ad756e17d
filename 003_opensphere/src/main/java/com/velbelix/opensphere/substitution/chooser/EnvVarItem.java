package com.velbelix.opensphere.substitution.chooser;

import javax.swing.Icon;

/**
 * A menu item offering an environment variable; {@link #toString()} gives its name.
 */
public class EnvVarItem extends MarkerItem {

    private static final long serialVersionUID = 1L;

    public EnvVarItem(String name) {
        super(name, (Icon) null);
        // The tooltip shows the value at construction time. An unset variable gives null and so no
        // tooltip.
        setToolTipText(System.getenv(name));
    }
}
