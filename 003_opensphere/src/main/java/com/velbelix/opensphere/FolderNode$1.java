/*
 * Action listener that adds a new child folder under the owning folder node; a CancelledException
 * from creating or adding it is caught and ignored.
 */
package com.velbelix.opensphere;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FolderNode$1 implements ActionListener { // Add New Folder
	final FolderNode owner;

	FolderNode$1(FolderNode node) {
		owner = node;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			owner.addChild(new FolderNode(owner.context, owner));
		} catch (CancelledException ex) {
		}
	}

}
