/*
 * Adds nothing to its base class: it always reports ready, offers no tool components, has no title
 * and ignores setTitle.
 */
package com.velbelix.opensphere.msg.ui;

import javax.swing.JComponent;

public class DefaultMsgEditorPanel extends AbstractMsgEditorPanel {
	private static final long serialVersionUID = 1L;
	
	/** this editor is always ready. */
	@Override
	public boolean isReady() {
		return true;
	}

	
	@Override
	public JComponent[] getToolComponents() {
		return null;
	}


	@Override
	public String getTitle() {
		return null;
	}


	@Override
	public void setTitle(String title) {
	}
}
