package com.velbelix.swing;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Something shown as a tab of a {@link JTabbedWorkPane}: its component, title and icon. Before
 * the tab is closed, {@link #workTabWillBeRemoved()} may veto by throwing; its message is shown.
 */
public interface WorkTabProvider {

	JComponent getComponent();

	String getTitle();

	Icon getIcon();

	/**
	 * Throwing keeps the tab open. Returning normally lets it close.
	 */
	void workTabWillBeRemoved() throws Exception;

	/**
	 * Called only after the tab has been removed.
	 */
	void workTabWasRemoved();
}
