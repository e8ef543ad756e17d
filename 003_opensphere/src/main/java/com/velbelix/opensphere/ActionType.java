/*
 * Describes each tool bar action by an icon file name, a short text sign and a tool tip, and gives
 * it one lazily built button. getjButton loads the icon and, if it did not load completely, paints
 * the sign with GlyphIcon instead. The button is cached in the constant, so every caller that
 * enables or listens to an action works on the same instance.
 */
package com.velbelix.opensphere;

import com.velbelix.swing.control.JToolBarButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * The actions of the main tool bar, each with one button shared by all who enable it or listen to it.
 */
public enum ActionType {
	SAVE("save.png", "S", "Save project"),
	ADD_FOLDER("add_folder.png", "+F", "Add folder"),
	ADD_TESTSUITE("add_testsuite.png", "+S", "Add test suite"),
	ADD_TESTCASE("add_testcase.png", "+C", "Add test case"),
	IMPORT("import.png", "Im", "Import"),
	EXPORT("export.png", "Ex", "Export"),
	START("start.png", "\u25B6", "Start"),
	STOP("stop.png", "\u25A0", "Stop"),
	XML_EDITOR("xml_editor.png", "X", "XML editor"),
	HEX_EDITOR("hex_editor.png", "H", "Hex editor"),
	MSG_DLG("msg_dialog.png", "M", "Message dialog"),
	MULTI_MSG_DOC_EDITOR("multi_msg_editor.png", "MM", "Message documents editor"),
	RV_MSG_DETECTOR("rv_detector.png", "RV", "RV message detector"),
	JMS_TOPIC_MSG_DETECTOR("jms_topic_detector.png", "JT", "JMS topic message detector"),
	JMS_QUEUE_MSG_DETECTOR("jms_queue_detector.png", "JQ", "JMS queue message detector"),
	TOGGLE_WORK_TABS("toggle_work_tabs.png", "W", "Show or hide the work tabs"),
	PUBLISH_TEST("publish.png", "P", "Publish test reports"),
	EXPORT_WAR("export_war.png", "WAR", "Export the reports as web archive"),
	HELP("help.png", "?", "Help");

	private final String iconName;
	private final String glyph;
	private final String toolTip;
	/**
	 * Mutable state in an enum constant: set once by getjButton and then shared.
	 */
	private JButton button;

	ActionType(String iconName, String glyph, String toolTip) {
		this.iconName = iconName;
		this.glyph = glyph;
		this.toolTip = toolTip;
	}

	/**
	 * @return the button of this action, created on first use
	 */
	public synchronized JButton getjButton() {
		// The method locks the constant, so two threads asking at once still get one button.
		if (button == null) {
			ImageIcon icon = IconLoader.loadIcon(iconName);
			// The loaded icon is used only when its status is COMPLETE and it has a description;
			// otherwise the sign is drawn.
			button = new JToolBarButton(icon.getImageLoadStatus() == java.awt.MediaTracker.COMPLETE
					&& icon.getDescription() != null ? icon : new GlyphIcon(glyph));
			button.setToolTipText(toolTip);
		}
		return button;
	}

	/**
	 * Draws the action's short sign where no icon file is found.
	 */
	static class GlyphIcon implements Icon {
		private static final int SIZE = 16;
		private final String glyph;

		GlyphIcon(String glyph) {
			this.glyph = glyph;
		}

		public int getIconWidth() {
			return SIZE;
		}

		public int getIconHeight() {
			return SIZE;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			// A copy keeps the hint, colour and font changes off the caller's Graphics; it is
			// released by dispose below.
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2.setColor(c != null && !c.isEnabled() ? Color.gray : new Color(30, 60, 120));
			// Longer signs get smaller type: "WAR" is drawn at 8 points, "+F" at 10 and "S" at 13.
			g2.setFont(new Font(Font.SANS_SERIF, Font.BOLD, glyph.length() > 2 ? 8 : glyph.length() > 1 ? 10 : 13));
			FontMetrics fm = g2.getFontMetrics();
			// Centres the text in the 16-pixel square; the baseline sits half the
			// ascent-minus-descent below the middle.
			g2.drawString(glyph, x + (SIZE - fm.stringWidth(glyph)) / 2, y + (SIZE + fm.getAscent() - fm.getDescent()) / 2);
			g2.dispose();
		}
	}
}
