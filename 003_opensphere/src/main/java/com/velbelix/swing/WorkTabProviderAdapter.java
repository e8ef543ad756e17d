package com.velbelix.swing;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A work tab for a given component, title and icon that can always be closed.
 */
public class WorkTabProviderAdapter implements WorkTabProvider {

	private final JComponent component;
	private final String title;
	private final Icon icon;

	public WorkTabProviderAdapter(JComponent component, String title, Icon icon) {
		this.component = component;
		this.title = title;
		this.icon = icon;
	}

	public JComponent getComponent() {
		return component;
	}

	public String getTitle() {
		return title;
	}

	public Icon getIcon() {
		return icon;
	}

	/**
	 * Never throws, so this tab can always be closed.
	 */
	public void workTabWillBeRemoved() throws Exception {
	}

	/**
	 * There is nothing to release after removal.
	 */
	public void workTabWasRemoved() {
	}
}
