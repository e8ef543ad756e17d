/*
 * Stand-in for the japisoft xmlpad XML editor component (not served by any registry), written from
 * its callers (JXMLPanel, JMultiDocXMLEditor, SubVarMarkerChooser, RvMsg, JRvMsgFieldEditor).
 * Bookmarks shown with an icon and a line colour (given by the callers; not drawn by this stand-in).
 */
package com.japisoft.xmlpad.bookmark;

import java.awt.Color;

import javax.swing.Icon;

public class DefaultBookmarkContext implements BookmarkContext {

	private final BookmarkModel model = new BookmarkModel();

	public DefaultBookmarkContext(Icon icon, Color color) {
	}

	public BookmarkModel getModel() {
		return model;
	}
}
