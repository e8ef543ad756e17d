/*
 * Stand-in for the japisoft xmlpad XML editor component (not served by any registry), written from
 * its callers (JXMLPanel, JMultiDocXMLEditor, SubVarMarkerChooser, RvMsg, JRvMsgFieldEditor).
 * The text a new document starts with.
 */
package com.japisoft.xmlpad.editor;

public class XMLTemplate {

	private String comment;

	public void setComment(String comment) {
		this.comment = comment;
	}

	/** An XML declaration followed by the comment, if any. */
	public String getText() {
		String text = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		if (comment != null && !comment.isEmpty()) {
			text += "<!--" + comment.replace("--", "- -") + "-->\n";
		}
		return text;
	}
}
