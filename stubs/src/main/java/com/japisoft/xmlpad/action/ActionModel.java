/*
 * Stand-in for the japisoft xmlpad XML editor component (not served by any registry), written from
 * its callers (JXMLPanel, JMultiDocXMLEditor, SubVarMarkerChooser, RvMsg, JRvMsgFieldEditor).
 * The registry of the editor's actions, by name, and the groups the tool bars show.
 */
package com.japisoft.xmlpad.action;

import com.japisoft.xmlpad.XMLContainer;
import com.japisoft.xmlpad.editor.XMLEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class ActionModel implements ActionSet {

	public static final String FILE_GROUP = "file";
	public static final String EDIT_GROUP = "edit";
	public static final String TOOLS_GROUP = "tools";

	private static final Map<String, XMLAction> actions = new LinkedHashMap<String, XMLAction>();
	private static final Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();

	private static XMLContainer current;

	static {
		add(FILE_GROUP, NEW_ACTION, "New", "N", "ctrl N");
		add(FILE_GROUP, LOAD_ACTION, "Open...", "O", "ctrl O");
		add(FILE_GROUP, SAVE_ACTION, "Save", "S", "ctrl S");
		add(FILE_GROUP, SAVEAS_ACTION, "Save as...", "S+", null);
		add(EDIT_GROUP, UNDO_ACTION, "Undo", "<", "ctrl Z");
		add(EDIT_GROUP, REDO_ACTION, "Redo", ">", "ctrl Y");
		add(EDIT_GROUP, CUT_ACTION, "Cut", "X", "ctrl X");
		add(EDIT_GROUP, COPY_ACTION, "Copy", "C", "ctrl C");
		add(EDIT_GROUP, PASTE_ACTION, "Paste", "V", "ctrl V");
		add(EDIT_GROUP, SEARCH_ACTION, "Find...", "F", "ctrl F");
		add(TOOLS_GROUP, PARSE_ACTION, "Check", "?", "F5");
		add(TOOLS_GROUP, FORMAT_ACTION, "Format", "{}", "ctrl shift F");
		add(TOOLS_GROUP, COMMENT_ACTION, "Comment", "#", "ctrl shift C");
		add(TOOLS_GROUP, SPLIT_ACTION, "Split view", "|", null);
	}

	private static void add(String group, final String name, String label, String glyph, String key) {
		XMLAction action = new XMLAction() {
			private static final long serialVersionUID = 1L;

			public boolean notifyAction() {
				return getXMLContainer() != null && getXMLContainer().runAction(name);
			}

			public boolean isPopable() {
				return true; // shown where put in a popup model (cut, copy, paste)
			}
		};
		action.putValue(Action.NAME, label);
		action.putValue(Action.SHORT_DESCRIPTION, label);
		action.putValue(Action.SMALL_ICON, new GlyphIcon(glyph));
		if (key != null) {
			action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(key));
		}
		actions.put(name, action);
		List<String> names = groups.get(group);
		if (names == null) {
			names = new ArrayList<String>();
			groups.put(group, names);
		}
		names.add(name);
	}

	private ActionModel() {
	}

	public static Action getActionByName(String name) {
		return actions.get(name);
	}

	/** Takes the action out of the tool bars built later (it stays available by name). */
	public static void removeActionByName(String name) {
		for (List<String> names : groups.values()) {
			names.remove(name);
		}
	}

	public static void addActionForGroup(String group, String name) {
		if (!actions.containsKey(name)) {
			throw new IllegalArgumentException("no action " + name);
		}
		List<String> names = groups.get(group);
		if (names == null) {
			throw new IllegalArgumentException("no group " + group);
		}
		if (!names.contains(name)) {
			names.add(name);
		}
	}

	/** Adds a button for each action of each group, groups separated. */
	public static void buildToolBar(JToolBar toolBar) {
		boolean first = true;
		for (List<String> names : groups.values()) {
			if (!first && !names.isEmpty()) {
				toolBar.addSeparator();
			}
			for (String name : names) {
				toolBar.add(actions.get(name)).setHideActionText(true);
				first = false;
			}
		}
	}

	/** Makes the container the one the actions work on. */
	public static void resetActionState(XMLContainer container) {
		current = container;
	}

	public static XMLContainer getCurrentContainer() {
		return current;
	}

	public static void setEnabledAction(String name, boolean enabled) {
		Action action = actions.get(name);
		if (action != null) {
			action.setEnabled(enabled);
		}
	}

	/** Performs an action on a container; false when it failed or was cancelled. */
	public static boolean activeActionByName(String name, XMLContainer container, XMLEditor editor) {
		XMLAction action = actions.get(name);
		if (action == null) {
			return false;
		}
		resetActionState(container);
		return action.perform(new ActionEvent(editor == null ? container.getView() : editor,
				ActionEvent.ACTION_PERFORMED, name));
	}

	/** A small text icon for an action's button. */
	private static class GlyphIcon implements Icon {
		private final String glyph;

		GlyphIcon(String glyph) {
			this.glyph = glyph;
		}

		public int getIconWidth() {
			return 16;
		}

		public int getIconHeight() {
			return 16;
		}

		public void paintIcon(Component c, Graphics graphics, int x, int y) {
			Graphics2D g = (Graphics2D) graphics.create();
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setColor(c != null && !c.isEnabled() ? Color.gray : new Color(40, 60, 110));
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, glyph.length() > 1 ? 9 : 12));
			int w = g.getFontMetrics().stringWidth(glyph);
			g.drawString(glyph, x + (16 - w) / 2, y + 12);
			g.dispose();
		}
	}
}
