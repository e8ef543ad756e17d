/*
 * Window listener for the owning frame's email dialog: on a close request it stores the email
 * panel's settings, clears its modified flag, then hides the dialog.
 */
package com.velbelix.opensphere;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class JMainFrame$4 extends WindowAdapter {
	final JMainFrame owner;

	JMainFrame$4(JMainFrame frame) {
		owner = frame;
	}

	public void windowClosing(WindowEvent e) {
		owner.emailPanel.storeSettings();
		owner.emailPanel.setModified(false);
		owner.emailDialog.setVisible(false);
	}
}
