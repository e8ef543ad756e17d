package com.velbelix.opensphere.msg.rv.action;

import com.velbelix.swing.control.action.JLFAbstractAction;

/**
 * Menu action of RV messages and fields: turns the string fields holding a message into nested messages. The menu adds the listener doing the work.
 */
@SuppressWarnings("serial")
public class EnableAction extends JLFAbstractAction {

	public EnableAction() {
		// 'E' is the key letter. The conversion is done by the listener the menu adds.
		init("Enable", null, "Enable", "Turns the string fields holding a message into nested messages", 'E', null);
	}
}
