/*
 * A dialog that wraps a JScriptEditor for one ScriptEngine and is titled with that engine's name.
 * OK runs checkScript and closes only when it throws nothing; otherwise the exception is shown and
 * the dialog stays open. setScriptText also switches Cancel on or off, depending on whether the
 * editor ends up holding text.
 */
package com.velbelix.opensphere.script.ui;

import com.velbelix.opensphere.script.ParamInfo;
import com.velbelix.opensphere.script.ScriptEditorContext;
import com.velbelix.opensphere.script.ScriptEngine;
import com.velbelix.swing.JOkCancelDialog;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.control.action.ActionAddRow;
import com.velbelix.swing.control.action.JLFAbstractAction;

import java.awt.event.ActionEvent;
import java.util.List;

public class ScriptEditorDialog extends JOkCancelDialog {
	protected JLFAbstractAction addAction = new ActionAddRow();

	private JScriptEditor editor;

	private static final String[] STRINGS = { decode(""), decode(""), decode("") };

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {
		// Each character is XORed with one of five keys picked by its index modulo 5, and the
		// result is interned.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 62;
				break;
			case 1:
				key = 56;
				break;
			case 2:
				key = 77;
				break;
			case 3:
				key = 115;
				break;
			default:
				key = 64;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public ScriptEditorDialog(ScriptEngine script) {
		super(script.getName() + STRINGS[0]);

		editor = new JScriptEditor(script);
		getCustomPanel().add(editor, STRINGS[1]);

		setSize(900, 600);
	}

	public void setScript(ScriptEngine script) {
		editor.setScript(script);
	}

	public void setScriptText(String script) {
		setScriptText(script, null);
	}

	/**
	 * Cancel state is based on the editor's text after setting, not on the argument. Empty text
	 * disables Cancel, and any text enables it.
	 */
	public void setScriptText(String script, List<ParamInfo> parameters) {
		editor.setScriptText(script);
		editor.setArguments(parameters);

		if (editor.getScriptText().isEmpty()) {
			butCancel.setEnabled(false);
			if (!JScriptEditor.debug) {
				return;
			}
		}
		butCancel.setEnabled(true);
	}

	public String getScriptText() {
		return editor.getScriptText();
	}

	/**
	 * Focus is requested on the inner editor before the dialog is shown, so typing goes straight
	 * into the script.
	 */
	public void setVisible(boolean show) {
		if (show) {
			editor.getEditor().requestFocus();
		}
		super.setVisible(show);
	}

	protected void butOkActionPerformed(ActionEvent evt) {
		try {
			// If checkScript throws, the exception is shown and super is skipped, so the dialog
			// stays open for correction.
			editor.checkScript();
			super.butOkActionPerformed(evt);
		} catch (Exception e) {

			JOptionDialog.showException(this, STRINGS[2], e);
		}

	}

	public static void main(String[] args) {
		ScriptEditorDialog dlg = new ScriptEditorDialog(new ScriptEditorContext());
		dlg.centerDialog();
		dlg.setVisible(true);

		System.exit(0);
	}
}
