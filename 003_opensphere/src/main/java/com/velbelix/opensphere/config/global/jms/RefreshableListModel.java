/*
 * Adds refreshRow, which tells list listeners that the single row at rowIndex changed.
 */
package com.velbelix.opensphere.config.global.jms;

import javax.swing.DefaultListModel;

class RefreshableListModel extends DefaultListModel {
    public void refreshRow(int rowIndex) {
        this.fireContentsChanged(this, rowIndex, rowIndex);
    }
}
