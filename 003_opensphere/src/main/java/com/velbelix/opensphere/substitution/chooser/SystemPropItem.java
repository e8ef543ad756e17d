package com.velbelix.opensphere.substitution.chooser;

import javax.swing.JMenuItem;

/**
 * A menu item offering a system property; {@link #toString()} gives its name.
 */
public class SystemPropItem extends JMenuItem {

    private static final long serialVersionUID = 1L;

    private final String name;

    public SystemPropItem(String name) {
        super(name);
        this.name = name;
        setToolTipText(System.getProperty(name));
    }

    @Override
    public String toString() {
        return name;
    }
}
