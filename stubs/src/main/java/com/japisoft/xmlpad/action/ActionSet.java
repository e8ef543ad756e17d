/*
 * Stand-in for the japisoft xmlpad XML editor component (not served by any registry), written from
 * its callers (JXMLPanel, JMultiDocXMLEditor, SubVarMarkerChooser, RvMsg, JRvMsgFieldEditor).
 * Names of the editor's built-in actions.
 */
package com.japisoft.xmlpad.action;

public interface ActionSet {
	String NEW_ACTION = "new";
	String LOAD_ACTION = "load";
	String SAVE_ACTION = "save";
	String SAVEAS_ACTION = "saveAs";
	String UNDO_ACTION = "undo";
	String REDO_ACTION = "redo";
	String CUT_ACTION = "cut";
	String COPY_ACTION = "copy";
	String PASTE_ACTION = "paste";
	String SEARCH_ACTION = "search";
	String FORMAT_ACTION = "format";
	String PARSE_ACTION = "parse";
	String COMMENT_ACTION = "comment";
	String SPLIT_ACTION = "split";
}
