/*
 * Window listener for the owning frame's print configuration dialog: on a close request it stores
 * that panel's settings, clears its modified flag, then hides the dialog.
 */
package com.velbelix.opensphere;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class JMainFrame$5 extends WindowAdapter {
	final JMainFrame owner;

	JMainFrame$5(JMainFrame frame) {
		owner = frame;
	}

	public void windowClosing(WindowEvent e) {
		owner.printConfigPanel.storeSettings();
		owner.printConfigPanel.setModified(false);
		owner.printConfigDialog.setVisible(false);
	}

}
