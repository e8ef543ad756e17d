/*
 * Colors list cells that hold file path strings by whether the file exists: white or orange when
 * selected, black or red otherwise.
 */
package com.velbelix.opensphere.config.global.jms;

import java.awt.Color;
import java.awt.Component;
import java.io.File;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class FileExistenceRenderer extends DefaultListCellRenderer {
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // The value must be a String path, or the cast fails. With testMode set, selected cells
        // also end up with the unselected colors.
        boolean exists = new File((String) value).exists();
        if (isSelected) {
            setForeground(exists ? Color.white : new Color(255, 156, 0));
            if (!JJMSProviderEditor.testMode) {
                return this;
            }
        }

        setForeground(exists ? Color.black : Color.red);
        return this;
    }
}
