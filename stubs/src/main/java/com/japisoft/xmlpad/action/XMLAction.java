/*
 * Stand-in for the japisoft xmlpad XML editor component (not served by any registry), written from
 * its callers (JXMLPanel, JMultiDocXMLEditor, SubVarMarkerChooser, RvMsg, JRvMsgFieldEditor).
 * An editor action. It works on the current container (see {@link ActionModel#resetActionState}); a
 * delegate, when set, replaces its own work when the action is performed, while
 * {@link #notifyAction()} always does the action's own work.
 */
package com.japisoft.xmlpad.action;

import com.japisoft.xmlpad.XMLContainer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public abstract class XMLAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private Action delegate;

	public void setActionDelegate(Action delegate) {
		this.delegate = delegate;
	}

	/** The container the action works on. */
	public XMLContainer getXMLContainer() {
		return ActionModel.getCurrentContainer();
	}

	/** Whether the action is shown in the editor's context menu. */
	public boolean isPopable() {
		return false;
	}

	/** Does the action's own work; false when it failed or was cancelled. */
	public abstract boolean notifyAction();

	public void actionPerformed(ActionEvent e) {
		perform(e);
	}

	/** Runs the delegate, if any, else the action's own work. */
	boolean perform(ActionEvent e) {
		if (delegate != null) {
			delegate.actionPerformed(e);
			return true;
		}
		return getXMLContainer() != null && notifyAction();
	}
}
