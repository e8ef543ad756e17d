/*
 * Action listener that creates an ExecutableNode for the owning folder node; the new object is not
 * stored here.
 */
package com.velbelix.opensphere;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FolderNode$2 implements ActionListener { // Add New Executable
	final FolderNode owner;

	FolderNode$2(FolderNode node) {
		owner = node;
	}

	public void actionPerformed(ActionEvent e) {
		new ExecutableNode(owner);
	}

}
