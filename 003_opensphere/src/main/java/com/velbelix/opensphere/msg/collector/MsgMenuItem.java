package com.velbelix.opensphere.msg.collector;

import com.velbelix.opensphere.IconLoader;
import com.velbelix.swing.control.action.JLFAbstractAction;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

/**
 * A menu action on the selected message of a summary: the menu sets the message, then calls
 * {@link #execute()}, which hands it to {@link #execute(Object)}.
 */
public abstract class MsgMenuItem extends JLFAbstractAction {

	private static final long serialVersionUID = 1L;

	protected Object message;

	public MsgMenuItem(String name, String shortDescription, String longDescription, char mnemonic, String icon) {
		// A null or empty icon name gives an action without icon instead of a failed load.
		init(name, icon == null || icon.isEmpty() ? null : IconLoader.load(icon), shortDescription, longDescription,
				mnemonic, null);
	}

	public void setMessage(Object message) {
		this.message = message;
	}

	public void execute() {
		execute(message);
	}

	/** Does the action on the message (or, for {@link MsgActionAware}, on the summary). */
	public abstract void execute(Object userData);

	@Override
	public void addActionListener(ActionListener l) {
		super.addActionListener(l);
		// Null listeners are not tracked, so removeAllActionListeners never passes null on.
		if (l != null) {
			added.add(l);
		}
	}

	@Override
	public void removeActionListener(ActionListener l) {
		super.removeActionListener(l);
		// Removes one recorded occurrence; a listener added twice stays tracked once.
		added.remove(l);
	}

	public void removeAllActionListeners() {
		// Loops over a copy, because removeActionListener removes from added while the loop runs.
		for (ActionListener l : new ArrayList<ActionListener>(added)) {
			removeActionListener(l);
		}
	}

	/**
	 * Only listeners added through this class are tracked and removed by removeAllActionListeners.
	 */
	private final List<ActionListener> added = new ArrayList<ActionListener>();
}
