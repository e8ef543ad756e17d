package com.velbelix.opensphere.substitution.chooser;

import javax.swing.Icon;

/**
 * A menu item offering a system property; {@link #toString()} gives its name.
 */
public class SystemPropItem extends MarkerItem {

    private static final long serialVersionUID = 1L;

    public SystemPropItem(String name) {
        super(name, (Icon) null);
        // The tooltip shows the value at construction time. An unset property gives null and so no
        // tooltip.
        setToolTipText(System.getProperty(name));
    }
}
