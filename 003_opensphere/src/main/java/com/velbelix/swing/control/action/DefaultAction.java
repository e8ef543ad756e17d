package com.velbelix.swing.control.action;

import javax.swing.Icon;

/**
 * A listener-forwarding action with the given name, icon, tool tip, long description and mnemonic.
 */
@SuppressWarnings("serial")
public class DefaultAction extends JLFAbstractAction {

	public DefaultAction(String name, Icon icon, String shortDescription, String longDescription, char mnemonic) {
		// Never sets an accelerator; a mnemonic of zero leaves the mnemonic unset.
		init(name, icon, shortDescription, longDescription, mnemonic, null);
	}
}
