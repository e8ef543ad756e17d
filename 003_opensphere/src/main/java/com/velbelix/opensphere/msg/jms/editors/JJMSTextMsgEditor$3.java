/*
 * Swing action that redoes the last undone text edit held in its owning JJMSTextMsgEditor's
 * undoManager. installUndoRedo fills that manager from the text area's document and binds this
 * action to a keystroke. A failed redo is logged at SEVERE through the owner's logger rather than
 * thrown to the caller.
 */
package com.velbelix.opensphere.msg.jms.editors;

import java.awt.event.ActionEvent;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotRedoException;

class JJMSTextMsgEditor$3 extends AbstractAction {

	private static final long serialVersionUID = 1L;

	JJMSTextMsgEditor$3(final JJMSTextMsgEditor editor, String name) {
		super(name);
		owner = editor;
	}

	final JJMSTextMsgEditor owner;

	public void actionPerformed(ActionEvent evt) {
		try {
			// Checking canRedo first makes the action do nothing when no undone edit is waiting.
			if (owner.undoManager.canRedo()) {
				owner.undoManager.redo();
			}
		} catch (CannotRedoException e) {
			JJMSTextMsgEditor.logger.log(Level.SEVERE, logMessage, e);
		}
	}

	private static final String logMessage;
	// decodes the log message
	static {
		char[] val = "".toCharArray();
		int index = 0;
		while (val.length > index) {
			char d = val[index];

			// Each character is XORed with one of five keys chosen by its position modulo 5, so
			// index 8 uses the case 3 key.
			switch (index % 5) {
			case 0:
				val[index] = (char) (d ^ 'u');
				break;
			case 1:
				val[index] = (char) (d ^ '9');
				break;
			case 2:
				val[index] = (char) (d ^ ' ');
				break;
			case 3:
				val[index] = (char) (d ^ ':');
				break;
			default:
				val[index] = (char) (d ^ '/');
				break;
			}
			index++;
		}

		String str2 = String.valueOf(val).intern();
		logMessage = str2;
	}
}
