/*
 * Window listener for the owning frame's substitution dialog: on a close request it stores the
 * substitution panel's settings, clears its modified flag, then hides the dialog.
 */
package com.velbelix.opensphere;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class JMainFrame$3 extends WindowAdapter {
	final JMainFrame owner;

	JMainFrame$3(JMainFrame frame) {
		owner = frame;
	}

	public void windowClosing(WindowEvent e) {
		owner.substitutionPanel.storeSettings();
		owner.substitutionPanel.setModified(false);
		owner.substitutionDialog.setVisible(false);
	}

}
