/*
 * Stand-in for the japisoft xmlpad XML editor component (not served by any registry), written from
 * its callers (JXMLPanel, JMultiDocXMLEditor, SubVarMarkerChooser, RvMsg, JRvMsgFieldEditor).
 * Where an editor keeps its bookmarks (marked lines).
 */
package com.japisoft.xmlpad.bookmark;

public interface BookmarkContext {

	BookmarkModel getModel();

	/** The bookmarked lines of a document (the program only clears them; nothing marks lines here). */
	class BookmarkModel {

		public void removeAllBookmarks() {
		}
	}
}
