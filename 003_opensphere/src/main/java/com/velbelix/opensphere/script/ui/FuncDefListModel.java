/*
 * List model whose fireRowChanged lets the dialog refresh the display of one edited function
 * entry.
 */
package com.velbelix.opensphere.script.ui;

import javax.swing.DefaultListModel;

class FuncDefListModel extends DefaultListModel {

	public void fireRowChanged(int idx) {
		fireContentsChanged(this, idx, idx);
	}

}
