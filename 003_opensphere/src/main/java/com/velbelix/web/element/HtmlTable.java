package com.velbelix.web.element;

import javax.swing.table.TableModel;

/**
 * Writes the content of a TableModel as an HTML table: an optional title row, a header row with
 * the column names and one row per model row, each cell formatted by the renderer.
 */
public class HtmlTable {

	/** Vertical alignment codes for {@link #setCellVerticalAlignment(int[])}. */
	static final int VALIGN_TOP = 2000, VALIGN_MIDDLE = 2001, VALIGN_BOTTOM = 2002;

	private final TableModel model;
	/**
	 * An anonymous subclass that keeps all the defaults: escaped text, not bold, default color.
	 */
	private AbstractHtmlTableCellRenderer renderer = new AbstractHtmlTableCellRenderer() {
	};
	private String backgroundColor;
	/**
	 * The border attribute is always written, 0 included.
	 */
	private int border = 1;
	/**
	 * A negative width leaves out the width attribute.
	 */
	private int width = -1;
	private boolean widthInPercent;
	private String cssClassHeaderRow;
	private int[] verticalAlignments;
	private int[] colWidths;
	private boolean colWidthsInPercent;
	private String title;

	public HtmlTable(TableModel model) {
		this.model = model;
	}

	public void setRenderer(AbstractHtmlTableCellRenderer renderer) {
		this.renderer = renderer;
	}

	/** The table's background as an HTML color; null for none. */
	public void setBackgroundColor(String color) {
		this.backgroundColor = color;
	}

	public void setBorder(int border) {
		this.border = border;
	}

	/** The table width in pixels or, if percent is set, in percent of the page; negative for none. */
	public void setWidth(int width, boolean percent) {
		this.width = width;
		this.widthInPercent = percent;
	}

	/** The CSS class of the header row. */
	public void setCSSClassHeaderRow(String cssClass) {
		this.cssClassHeaderRow = cssClass;
	}

	/** One code per column: 2000 top, 2001 middle, 2002 bottom. */
	public void setCellVerticalAlignment(int[] alignments) {
		this.verticalAlignments = alignments;
	}

	/**
	 * One width per column, negative for no fixed width.
	 *
	 * @param percent whether the widths are percentages (which should then sum up to 100)
	 *            rather than pixels
	 */
	public void setColWidths(int[] widths, boolean percent) {
		this.colWidths = widths;
		this.colWidthsInPercent = percent;
	}

	/** A title written in a row of its own above the header row; null for none. */
	public void setTableTitle(String title) {
		this.title = title;
	}

	/**
	 * @param withHeader whether the column names are written as a header row
	 */
	public String toHTML(boolean withHeader) {
		int columns = model.getColumnCount();
		StringBuilder sb = new StringBuilder();
		sb.append("<table border=\"").append(border).append('"');
		if (width >= 0)
			sb.append(" width=\"").append(width).append(widthInPercent ? "%" : "").append('"');
		if (backgroundColor != null)
			sb.append(" bgcolor=\"").append(backgroundColor).append('"');
		sb.append(">\n");

		// The colspan equals the column count, so the title cell spans the whole row.
		if (title != null)
			sb.append("<tr><td colspan=\"").append(columns).append("\"><b>").append(title).append("</b></td></tr>\n");

		if (withHeader) {
			sb.append("<tr");
			if (cssClassHeaderRow != null)
				sb.append(" class=\"").append(cssClassHeaderRow).append('"');
			sb.append('>');
			for (int col = 0; col < columns; col++) {
				sb.append("<th");
				appendWidth(sb, col);
				sb.append('>').append(HtmlHelper.replaceSpecialCharacters(String.valueOf(model.getColumnName(col))))
						.append("</th>");
			}
			sb.append("</tr>\n");
		}

		// The row count is read again on each pass, so the model gives the rows at the time of
		// writing.
		for (int row = 0; row < model.getRowCount(); row++) {
			sb.append("<tr>");
			for (int col = 0; col < columns; col++) {
				sb.append("<td");
				// Column widths go on the header cells when there is a header row, otherwise on
				// the cells of every row.
				if (!withHeader)
					appendWidth(sb, col);
				// Vertical alignment is set on data cells only, never on header cells.
				String valign = getVerticalAlignment(col);
				if (valign != null)
					sb.append(" valign=\"").append(valign).append('"');
				sb.append('>');
				// The font tag is opened before <b> and closed after </b>, so the tags nest.
				String color = renderer.getTextColor(this, row, col);
				boolean bold = renderer.isBold(this, row, col);
				if (color != null)
					sb.append("<font color=\"").append(color).append("\">");
				if (bold)
					sb.append("<b>");
				sb.append(renderer.formatValue(this, row, col, model.getValueAt(row, col)));
				if (bold)
					sb.append("</b>");
				if (color != null)
					sb.append("</font>");
				sb.append("</td>");
			}
			sb.append("</tr>\n");
		}
		sb.append("</table>\n");
		return sb.toString();
	}

	private void appendWidth(StringBuilder sb, int col) {
		// Columns past the end of the array, or with a negative width, get no width attribute.
		if (colWidths != null && col < colWidths.length && colWidths[col] >= 0)
			sb.append(" width=\"").append(colWidths[col]).append(colWidthsInPercent ? "%" : "").append('"');
	}

	private String getVerticalAlignment(int col) {
		// Columns past the end of the array, or with a code other than the three VALIGN values,
		// get no valign attribute.
		if (verticalAlignments == null || col >= verticalAlignments.length)
			return null;
		switch (verticalAlignments[col]) {
		case VALIGN_TOP:
			return "top";
		case VALIGN_MIDDLE:
			return "middle";
		case VALIGN_BOTTOM:
			return "bottom";
		default:
			return null;
		}
	}
}
