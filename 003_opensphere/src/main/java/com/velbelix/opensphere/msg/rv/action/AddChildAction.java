package com.velbelix.opensphere.msg.rv.action;

import com.velbelix.swing.control.action.JLFAbstractAction;

/**
 * Menu action of RV messages and fields: adds a copy of the field. The menu adds the listener doing the work.
 */
@SuppressWarnings("serial")
public class AddChildAction extends JLFAbstractAction {

	public AddChildAction() {
		// 'A' is the key letter. Nothing happens until the menu adds its listener.
		init("Add Field", null, "Add Field", "Adds a copy of the field", 'A', null);
	}
}
