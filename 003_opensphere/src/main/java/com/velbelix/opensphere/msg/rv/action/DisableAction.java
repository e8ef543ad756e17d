package com.velbelix.opensphere.msg.rv.action;

import com.velbelix.swing.control.action.JLFAbstractAction;

/**
 * Menu action of RV messages and fields: turns the nested messages into string fields holding their text. The menu adds the listener doing the work.
 */
@SuppressWarnings("serial")
public class DisableAction extends JLFAbstractAction {

	public DisableAction() {
		// 'D' is the key letter. The work is done by the listener the menu adds.
		init("Disable", null, "Disable", "Turns the nested messages into string fields holding their text", 'D', null);
	}
}
