package com.velbelix.opensphere.testengine;

import com.velbelix.opensphere.notice.JMessagePane;

/**
 * A step program that is set up through its own options dialog and reports its
 * results in its own message pane.
 */
public interface ConfigurableStep extends MessagePaneProvider {
	/**
	 * This is the same method as in MessagePaneProvider, so one implementation satisfies both
	 * interfaces.
	 */
	@Override
	public JMessagePane getMessagePane();
}
