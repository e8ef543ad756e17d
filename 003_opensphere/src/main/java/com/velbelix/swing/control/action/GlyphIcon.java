/*
 * Paints 16 by 16 pixel action icons from strokes and filled triangles, chosen by a shape code.
 * Each preset action builds one with a constant from the list below. paintIcon draws on a private
 * copy of the Graphics, in grey when the host component is disabled. Shape codes outside the list
 * draw nothing.
 */
package com.velbelix.swing.control.action;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * A small icon drawn from lines and triangles, for the preset actions (the library ships no
 * image files).
 */
class GlyphIcon implements Icon {

	/**
	 * Shape codes. Several pairs share one switch branch and differ by one extra stroke, such as
	 * PLUS and MINUS, FIND and FIND_AGAIN, or EXPAND and COLLAPSE.
	 */
	static final int PLUS = 0, MINUS = 1, UP = 2, DOWN = 3, LEFT = 4, RIGHT = 5, CROSS = 6, FIRST = 7,
			LAST = 8, UNDO = 9, REDO = 10, COPY = 11, FIND = 12, FIND_AGAIN = 13, SAVE = 14, SAVE_AS = 15,
			OPEN = 16, NEW = 17, MAXIMIZE = 18, RESTORE = 19, ICONIFY = 20, EXPAND = 21, COLLAPSE = 22,
			TOGGLE_PANE = 23, EXIT = 24, CLEAR = 25;

	/**
	 * Both width and height; every coordinate drawn below lies inside this box.
	 */
	private static final int SIZE = 16;
	private final int shape;

	GlyphIcon(int shape) {
		this.shape = shape;
	}

	public int getIconWidth() {
		return SIZE;
	}

	public int getIconHeight() {
		return SIZE;
	}

	public void paintIcon(Component c, Graphics graphics, int x, int y) {
		// Drawing on a copy keeps the translate, hints, colour and stroke from leaking into the
		// caller's Graphics; the copy is disposed at the end.
		Graphics2D g = (Graphics2D) graphics.create();
		g.translate(x, y);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// A null component counts as enabled and gets the normal colour.
		g.setColor(c != null && !c.isEnabled() ? Color.GRAY : new Color(40, 60, 110));
		g.setStroke(new BasicStroke(2f));
		switch (shape) {
		case PLUS:
		case MINUS:
			g.drawLine(3, 8, 13, 8);
			if (shape == PLUS)
				g.drawLine(8, 3, 8, 13);
			break;
		case UP:
			// The apex at (8,3) and the base from (13,12) to (3,12) make the triangle point up.
			triangle(g, 8, 3, 13, 12, 3, 12);
			break;
		case DOWN:
			triangle(g, 3, 4, 13, 4, 8, 13);
			break;
		case LEFT:
			triangle(g, 3, 8, 12, 3, 12, 13);
			break;
		case RIGHT:
			triangle(g, 4, 3, 13, 8, 4, 13);
			break;
		case CROSS:
		case CLEAR:
			g.drawLine(4, 4, 12, 12);
			g.drawLine(12, 4, 4, 12);
			if (shape == CLEAR)
				g.drawRect(1, 1, 14, 14);
			break;
		case FIRST:
			g.drawLine(3, 3, 3, 13);
			triangle(g, 5, 8, 13, 3, 13, 13);
			break;
		case LAST:
			g.drawLine(13, 3, 13, 13);
			triangle(g, 3, 3, 11, 8, 3, 13);
			break;
		case UNDO:
			// An arc from -90 through 180 degrees is the right half of the ellipse, with the
			// arrowhead at the top left pointing left; REDO draws the left half with the head on
			// the right.
			g.drawArc(4, 4, 9, 8, -90, 180);
			triangle(g, 2, 4, 7, 1, 7, 7);
			break;
		case REDO:
			g.drawArc(3, 4, 9, 8, 90, 180);
			triangle(g, 14, 4, 9, 1, 9, 7);
			break;
		case COPY:
			g.drawRect(2, 2, 8, 8);
			g.drawRect(6, 6, 8, 8);
			break;
		case FIND:
		case FIND_AGAIN:
			g.drawOval(2, 2, 8, 8);
			g.drawLine(9, 9, 14, 14);
			if (shape == FIND_AGAIN)
				g.drawLine(12, 2, 14, 4);
			break;
		case SAVE:
		case SAVE_AS:
			g.drawRect(2, 2, 12, 12);
			g.fillRect(5, 2, 6, 4);
			if (shape == SAVE_AS)
				g.drawLine(6, 11, 10, 11);
			break;
		case OPEN:
			g.drawRect(2, 5, 12, 8);
			g.drawLine(2, 5, 5, 2);
			g.drawLine(5, 2, 8, 5);
			break;
		case NEW:
			g.drawRect(4, 2, 8, 12);
			g.drawLine(9, 2, 12, 5);
			break;
		case MAXIMIZE:
			g.drawRect(3, 3, 10, 10);
			g.drawLine(3, 4, 13, 4);
			break;
		case RESTORE:
			g.drawRect(2, 6, 8, 8);
			g.drawLine(6, 2, 14, 2);
			g.drawLine(14, 2, 14, 10);
			break;
		case ICONIFY:
			g.drawLine(3, 13, 13, 13);
			break;
		case EXPAND:
		case COLLAPSE:
			g.drawRect(2, 2, 12, 12);
			g.drawLine(5, 8, 11, 8);
			if (shape == EXPAND)
				g.drawLine(8, 5, 8, 11);
			break;
		case TOGGLE_PANE:
			g.drawRect(2, 2, 12, 12);
			g.drawLine(2, 10, 14, 10);
			break;
		case EXIT:
			g.drawRect(2, 2, 7, 12);
			g.drawLine(7, 8, 14, 8);
			triangle(g, 14, 8, 11, 5, 11, 11);
			break;
		// Unknown codes draw nothing but still report the full 16-pixel size.
		default:
			break;
		}
		g.dispose();
	}

	private static void triangle(Graphics2D g, int x1, int y1, int x2, int y2, int x3, int y3) {
		// The triangle is filled, so the 2-pixel stroke width does not affect it.
		g.fillPolygon(new Polygon(new int[] { x1, x2, x3 }, new int[] { y1, y2, y3 }, 3));
	}
}
