package com.velbelix.opensphere.xml.comparison.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * Icons that mark whether a node has a comparison rule.
 */
public interface ComparisonIcons
{
	/** The node has a comparison rule. */
	Icon COMPARISON_ICON = new RuleBoxIcon( true, new Color( 40, 90, 180));

	/** The node has no comparison rule. */
	Icon NO_COMPARISON_ICON = new RuleBoxIcon( false, new Color( 40, 90, 180));

	/**
	 * A small check box drawn in a colour, ticked or empty (the program ships no image files).
	 */
	class RuleBoxIcon implements Icon
	{
		private final boolean checked;
		private final Color color;

		public RuleBoxIcon(boolean checked, Color color)
		{
			this.checked = checked;
			this.color = color;
		}

		public int getIconWidth()
		{
			// The box is 13 pixels because drawRect(0, 0, 12, 12) covers 13 pixels per side.
			return 13;
		}

		public int getIconHeight()
		{
			return 13;
		}

		public void paintIcon(Component c, Graphics graphics, int x, int y)
		{
			// A copy is used so that translation, stroke and hints do not leak to the caller; it
			// is disposed at the end.
			Graphics2D g = (Graphics2D) graphics.create();
			g.translate( x, y);
			g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor( Color.white);
			g.fillRect( 0, 0, 12, 12);
			g.setColor( checked ? color : Color.gray);
			g.drawRect( 0, 0, 12, 12);
			if( checked)
			{
				g.setStroke( new BasicStroke( 2f));
				// The tick is two 2-pixel strokes inside the box.
				g.drawLine( 3, 6, 5, 9);
				g.drawLine( 5, 9, 10, 3);
			}
			g.dispose();
		}
	}
}
