/*
 * Window listener for the owning frame's security dialog: on a close request it stores the
 * security panel's settings, clears its modified flag, then hides the dialog.
 */
package com.velbelix.opensphere;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class JMainFrame$6 extends WindowAdapter {

	final JMainFrame owner;

	JMainFrame$6(JMainFrame frame) {
		owner = frame;
	}

	public void windowClosing(WindowEvent e) {
		owner.securityPanel.storeSettings();
		owner.securityPanel.setModified(false);
		owner.securityDialog.setVisible(false);
	}

}
