package com.velbelix.opensphere.substitution.chooser;

import javax.swing.Icon;
import javax.swing.JMenuItem;

/**
 * A menu item offering a variable name; {@link #toString()} gives the name to insert.
 */
public class MarkerItem extends JMenuItem {

    private static final long serialVersionUID = 1L;

    private final String key;

    public MarkerItem(String key, Icon icon) {
        super(key, icon);
        this.key = key;
    }

    /**
     * @param value the variable's current value, shown beside its name
     */
    public MarkerItem(String key, String value, Icon icon) {
        // The label may show "key = value", but toString stays the bare key, because that is the
        // text inserted.
        super(value == null ? key : key + " = " + value, icon);
        this.key = key;
        // A null value leaves the item without a tooltip.
        setToolTipText(value);
    }

    @Override
    public String toString() {
        return key;
    }
}
