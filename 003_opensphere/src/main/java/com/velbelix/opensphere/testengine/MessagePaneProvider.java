package com.velbelix.opensphere.testengine;

import com.velbelix.opensphere.notice.JMessagePane;

/**
 * A step program that keeps its own message pane; its notices are added to the
 * step's published report.
 */
public interface MessagePaneProvider {
	public JMessagePane getMessagePane();
}
