/*
 * Stand-in for the japisoft xmlpad XML editor component (not served by any registry), written from
 * its callers (JXMLPanel, JMultiDocXMLEditor, SubVarMarkerChooser, RvMsg, JRvMsgFieldEditor).
 * The actions of the editor's context menu.
 */
package com.japisoft.xmlpad;

import com.japisoft.xmlpad.action.XMLAction;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

public class PopupModel {

	private final List<Action> actions = new ArrayList<Action>();

	public void addAction(Action action) {
		if (!actions.contains(action)) {
			actions.add(action);
		}
	}

	public void removeAction(Action action) {
		actions.remove(action);
	}

	/** The actions the context menu shows: all but XML actions that are not popable. */
	public List<Action> getActions() {
		List<Action> shown = new ArrayList<Action>();
		for (Action a : actions) {
			if (!(a instanceof XMLAction) || ((XMLAction) a).isPopable()) {
				shown.add(a);
			}
		}
		return shown;
	}
}
