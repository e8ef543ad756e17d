package com.velbelix.opensphere.notice;

import java.io.Serializable;
import java.util.Date;

/**
 * One message of a program or test run: its type (info, warning, error...), the style it is shown in and its text.
 */
public class Notice implements Serializable {
	private static final long serialVersionUID = 1L;

	public String type;
	public String style;
	public String text;
	/**
	 * Set when the notice is made, and shown in the time column.
	 */
	public Date time = new Date();

	/**
	 * @param type  kind of notice
	 * @param style display style; the type is used when null
	 * @param text  the message
	 */
	public Notice(String type, String style, String text) {
		this.type = type;
		// A null style falls back to the type, so a notice of type "error" is drawn with style
		// "error".
		this.style = style == null ? type : style;
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		return text;
	}
}
