package com.velbelix.opensphere.substitution.chooser;

import javax.swing.JMenuItem;

/**
 * A menu item offering an environment variable; {@link #toString()} gives its name.
 */
public class EnvVarItem extends JMenuItem {

    private static final long serialVersionUID = 1L;

    private final String name;

    public EnvVarItem(String name) {
        super(name);
        this.name = name;
        setToolTipText(System.getenv(name));
    }

    @Override
    public String toString() {
        return name;
    }
}
