package com.velbelix.swing.control.action;

/**
 * A listener-forwarding action without icon, e.g. for menus.
 */
@SuppressWarnings("serial")
public class ActionEmpty extends JLFAbstractAction {

	public ActionEmpty(String name, String shortDescription, String longDescription, char mnemonic) {
		// Icon and key stroke are always null. The rest comes from the caller.
		init(name, null, shortDescription, longDescription, mnemonic, null);
	}
}
