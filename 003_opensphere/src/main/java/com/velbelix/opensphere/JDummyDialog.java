package com.velbelix.opensphere;

import javax.swing.JDialog;

/*
 * An invisible modal dialog that hides itself shortly after being shown.
 */
class JDummyDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	public JDummyDialog() {
		setModal(true);
		setUndecorated(true);
		setSize(0,0);
	}


	/*
	 * Show the dummy dialog. It is hidden again after 200 ms, since
	 * as a modal dialog it would otherwise block the main frame.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible)
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
					JDummyDialog.super.setVisible(false);
				}
			}.start();
		
		super.setVisible(visible);
	}
}
