/*
 * Swing action that undoes the last text edit held in its owning JJMSTextMsgEditor's undoManager.
 * installUndoRedo fills that manager from the text area's document and binds this action to a
 * keystroke. A failed undo is logged at SEVERE through the owner's logger rather than thrown to
 * the caller.
 */
package com.velbelix.opensphere.msg.jms.editors;

import java.awt.event.ActionEvent;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.undo.CannotUndoException;

class JJMSTextMsgEditor$2 extends AbstractAction {

	private static final long serialVersionUID = 1L;

	JJMSTextMsgEditor$2(final JJMSTextMsgEditor editor, String name) {
		super(name);
		owner = editor;
	}

	final JJMSTextMsgEditor owner;

	public void actionPerformed(ActionEvent evt) {
		try {
			// Checking canUndo first makes the action do nothing when there is nothing to undo.
			if (owner.undoManager.canUndo()) {
				owner.undoManager.undo();
			}
		} catch (CannotUndoException e) {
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
			// index 7 uses the case 2 key.
			switch (index % 5) {
			case 0:
				val[index] = (char) (d ^ '\u0012');
				break;
			case 1:
				val[index] = (char) (d ^ 'o');
				break;
			case 2:
				val[index] = (char) (d ^ 'u');
				break;
			case 3:
				val[index] = (char) (d ^ '8');
				break;
			default:
				val[index] = (char) (d ^ '\u001e');
				break;
			}
			index++;
		}

		String str2 = String.valueOf(val).intern();
		logMessage = str2;
	}
}
