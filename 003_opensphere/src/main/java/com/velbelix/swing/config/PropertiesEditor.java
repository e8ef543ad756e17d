package com.velbelix.swing.config;

/**
 * An editor of a group of settings, shown in a settings dialog.
 */
public interface PropertiesEditor {

	/**
	 * @return true if the values entered are valid (may tell the user what is wrong)
	 */
	boolean check();

	/**
	 * Takes the values entered over into the settings.
	 * @return true if done
	 */
	boolean resolve();

	/**
	 * Shows the settings' current values again, dropping what was entered.
	 */
	void reset();
}
