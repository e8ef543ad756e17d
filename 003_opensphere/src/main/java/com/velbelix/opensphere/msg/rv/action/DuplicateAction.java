package com.velbelix.opensphere.msg.rv.action;

import com.velbelix.swing.control.action.JLFAbstractAction;

/**
 * Menu action of RV messages and fields: inserts a copy of the field after it. The menu adds the listener doing the work.
 */
@SuppressWarnings("serial")
public class DuplicateAction extends JLFAbstractAction {

	public DuplicateAction() {
		// 'U' is the key letter. The copy itself is made by the menu's listener.
		init("Duplicate", null, "Duplicate", "Inserts a copy of the field after it", 'U', null);
	}
}
