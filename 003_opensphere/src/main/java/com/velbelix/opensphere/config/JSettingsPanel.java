package com.velbelix.opensphere.config;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A panel of global settings: shows the stored settings and stores the edited ones.
 */
public abstract class JSettingsPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Set by edits through the listener and cleared by loadSettings; the storeSettings methods
	 * write nothing while it is false.
	 */
	private boolean modified;

	/** Marks the panel modified when a document it listens to changes. */
	protected final DocumentListener modifiedListener = new DocumentListener() {
		public void insertUpdate(DocumentEvent e) {
			setModified(true);
		}

		public void removeUpdate(DocumentEvent e) {
			setModified(true);
		}

		// Attribute changes count as modifications too.
		public void changedUpdate(DocumentEvent e) {
			setModified(true);
		}
	};

	/** Shows the stored settings. */
	public abstract void loadSettings();

	/** Stores the shown settings. */
	public abstract void storeSettings();

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}
}
