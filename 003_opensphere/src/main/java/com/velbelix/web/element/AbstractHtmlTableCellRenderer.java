package com.velbelix.web.element;

/**
 * Decides how {@link HtmlTable} writes each cell of the table model: the cell text, whether it is
 * bold and its text color. The defaults write the escaped value, not bold, in the table's color.
 */
public abstract class AbstractHtmlTableCellRenderer {

	public AbstractHtmlTableCellRenderer() {
	}

	/** The HTML written for the cell; by default the value's text, escaped ("" for null). */
	public Object formatValue(HtmlTable table, int row, int column, Object value) {
		// HtmlTable appends this result as it is, so an override that returns plain text has to
		// escape it itself.
		return value == null ? "" : HtmlHelper.replaceSpecialCharacters(value.toString());
	}

	/**
	 * A bold cell's value is wrapped in <b>, inside any font tag.
	 */
	public boolean isBold(HtmlTable table, int row, int column) {
		return false;
	}

	/** The cell's text color as an HTML color, or null for the default color. */
	public String getTextColor(HtmlTable table, int row, int column) {
		return null;
	}
}
