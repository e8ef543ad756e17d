/*
 * Stand-in for the japisoft xmlpad XML editor component (not served by any registry), written from
 * its callers (JXMLPanel, JMultiDocXMLEditor, SubVarMarkerChooser, RvMsg, JRvMsgFieldEditor).
 * Bookmarks shown with an icon and a line colour.
 */
package com.japisoft.xmlpad.bookmark;

import java.awt.Color;

import javax.swing.Icon;

public class DefaultBookmarkContext implements BookmarkContext {

	private final BookmarkModel model = new BookmarkModel();
	private final Icon icon;
	private final Color color;

	public DefaultBookmarkContext(Icon icon, Color color) {
		this.icon = icon;
		this.color = color;
	}

	public BookmarkModel getModel() {
		return model;
	}

	public Icon getIcon() {
		return icon;
	}

	public Color getColor() {
		return color;
	}
}
