/*
 * Stand-in for the japisoft xmlpad XML editor component (not served by any registry), written from
 * its callers (JXMLPanel, JMultiDocXMLEditor, SubVarMarkerChooser, RvMsg, JRvMsgFieldEditor).
 * Where an editor keeps its bookmarks (marked lines).
 */
package com.japisoft.xmlpad.bookmark;

import java.util.TreeSet;

public interface BookmarkContext {

	BookmarkModel getModel();

	/** The bookmarked lines of a document. */
	class BookmarkModel {

		private final TreeSet<Integer> lines = new TreeSet<Integer>();

		public void addBookmark(int line) {
			lines.add(line);
		}

		public boolean isBookmarked(int line) {
			return lines.contains(line);
		}

		public void removeAllBookmarks() {
			lines.clear();
		}
	}
}
