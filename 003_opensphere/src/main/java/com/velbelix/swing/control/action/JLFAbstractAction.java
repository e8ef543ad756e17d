package com.velbelix.swing.control.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * An action that does nothing itself: performing it passes the event on to the listeners
 * registered with {@link #addActionListener}. The event they get carries this action's own
 * command ({@link #getActionCommand()}), so one listener can serve several actions.
 */
@SuppressWarnings("serial")
public class JLFAbstractAction extends AbstractAction {

	/**
	 * Numbers every instance, so two actions of the same class still get different commands, e.g.
	 * "...ActionUndo#1" and "...ActionUndo#2".
	 */
	private static final AtomicInteger SEQUENCE = new AtomicInteger();

	/**
	 * Copy-on-write: a listener may add or remove listeners while an event is being passed on, and
	 * the running loop keeps its snapshot.
	 */
	private final CopyOnWriteArrayList<ActionListener> listeners = new CopyOnWriteArrayList<ActionListener>();

	public JLFAbstractAction() {
		putValue(ACTION_COMMAND_KEY, getClass().getName() + "#" + SEQUENCE.incrementAndGet());
	}

	/** Sets the texts, icon, mnemonic and accelerator in one go; null values are left unset. */
	protected void init(String name, Icon icon, String shortDescription, String longDescription, char mnemonic,
			KeyStroke accelerator) {
		if (name != null)
			setName(name);
		if (icon != null)
			setIcon(icon);
		if (shortDescription != null)
			setShortDescription(shortDescription);
		if (longDescription != null)
			setLongDescription(longDescription);
		// Zero means no mnemonic. The character is upper-cased because MNEMONIC_KEY holds a key
		// code, and letter key codes equal the upper-case characters.
		if (mnemonic != 0)
			putValue(MNEMONIC_KEY, Integer.valueOf(Character.toUpperCase(mnemonic)));
		if (accelerator != null)
			putValue(ACCELERATOR_KEY, accelerator);
	}

	public void addActionListener(ActionListener l) {
		// Null is ignored; a listener added twice is called twice.
		if (l != null)
			listeners.add(l);
	}

	public void removeActionListener(ActionListener l) {
		listeners.remove(l);
	}

	public String getActionCommand() {
		return (String) getValue(ACTION_COMMAND_KEY);
	}

	public void setName(String name) {
		putValue(NAME, name);
	}

	public void setIcon(Icon icon) {
		putValue(SMALL_ICON, icon);
	}

	public void setShortDescription(String text) {
		putValue(SHORT_DESCRIPTION, text);
	}

	public void setLongDescription(String text) {
		putValue(LONG_DESCRIPTION, text);
	}

	public String getLongDescription() {
		return (String) getValue(LONG_DESCRIPTION);
	}

	/** Passes the event, with this action's command, to every registered listener. */
	public void actionPerformed(ActionEvent e) {
		// Without an event, the action itself is the source. Otherwise source, id, time and
		// modifiers are kept, and only the command is replaced.
		ActionEvent event = e == null
				? new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand())
				: new ActionEvent(e.getSource(), e.getID(), getActionCommand(), e.getWhen(), e.getModifiers());
		for (ActionListener l : listeners)
			l.actionPerformed(event);
	}
}
