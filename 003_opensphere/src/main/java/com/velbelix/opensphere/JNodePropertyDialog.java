/*
 * Provides an abstract base dialog that edits a tree node's name in a text field and its
 * description in an HTML editor. Each of the three shorter constructors calls the five-argument
 * one, which uses the runtime's main frame as owner when none is given and loads any non-null node
 * through setNode. setNode fills the fields and registers a single focus listener that reselects
 * the node in the main tree whenever the dialog regains focus. saveFile lets subclasses choose a
 * default file for a message list editor before it saves.
 */
package com.velbelix.opensphere;

import com.velbelix.opensphere.msg.ui.JMsgListEditor;
import com.velbelix.swing.JOkCancelDialog;
import com.velbelix.swing.tree.DynamicTreeNode;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.apache.commons.lang.NotImplementedException;

import sferyx.administration.editors.HTMLEditor;

/**
 * Base dialog to edit a node name and a node content
 * 
 */
public abstract class JNodePropertyDialog extends JOkCancelDialog {

	private static final long serialVersionUID = 1L;
	public JTextField nameField = new JTextField(25);
	protected HTMLEditor contentEditor = new HTMLEditor(false, false, true, false, false, true);
	protected DynamicTreeNode node;
	protected DialogFocusListener focusListener;

	/**
	 * 
	 * @param title
	 * @param modal
	 */
	public JNodePropertyDialog(String title, boolean modal) {

		this(null, null, null, title, modal);
	}

	/**
	 * @param frame
	 * @param title
	 * @param modal
	 */
	public JNodePropertyDialog(JFrame frame, String title, boolean modal) {

		this(frame, null, null, title, modal);
	}

	/**
	 * @param node
	 * @param title
	 * @param modal
	 */
	public JNodePropertyDialog(Globals node, String title, boolean modal) {

		this(null, node, null, title, modal);
	}

	/**
	 * @param frame
	 * @param node
	 * @param picto
	 * @param title
	 * @param modal
	 */
	public JNodePropertyDialog(JFrame frame, DynamicTreeNode node, String picto, String title, boolean modal) {

		// A null frame makes RuntimeEnv's main frame the owner of the dialog.
		super(frame == null ? RuntimeEnv.getInstance().getMainFrame() : frame, title, modal);

		// Removes the toolbar items given by strings[0] from the content editor; the static array
		// is already filled at class load, before any constructor runs.
		contentEditor.setRemovedToolbarItems(strings[0]);

		if (node != null)
			setNode(node);
	}

	/**
	 * 
	 * @param node
	 */
	public void setNode(DynamicTreeNode node) {

		this.node = node;
		// node must be non-null, because its name is read at once; only a Globals node loads its
		// description, and other nodes leave the editor content unchanged.
		nameField.setText(node.getName());
		if (node instanceof Globals)
			contentEditor.setContent(((Globals) node).getDescription());
		// The null check registers the listener only once, so repeated setNode calls do not add
		// more listeners.
		if (focusListener == null) {
			focusListener = new DialogFocusListener();
			addWindowFocusListener(focusListener);
		}
	}

	@Override
	public void setVisible(boolean visible) {

		// Before showing, the name field requests focus and OK becomes the default button, so
		// Enter triggers OK.
		if (visible) {
			nameField.requestFocus();
			getRootPane().setDefaultButton(butOk);
		}

		super.setVisible(visible);
		// setInsideScreen is called only after super.setVisible(true) has returned.
		if (visible)
			setInsideScreen();
	}

	public void reset() {

		throw new NotImplementedException();
	}

	/**
	 * 
	 * @param name
	 */
	public void setNodeName(String name) {

		nameField.setText(name);
	}

	/**
	 * @return the trimmed name, or null when empty
	 */
	public String getNodeName() {

		// For example, "  my node " yields "my node", and a blank or whitespace-only field yields
		// null.
		String s = nameField.getText().trim();
		return s.equals("") ? null : s;
	}

	/**
	 * 
	 * @param content
	 */
	public void setContent(String content) {

		contentEditor.setContent(content);
	}

	/**
	 * @return the content, or null when empty
	 */
	public String getContent() {

		String content = contentEditor.getContent();
		// Unlike getNodeName, no trimming is done, so only an exactly empty content becomes null.
		return content.equals("") ? null : content;
	}

	public void focusContent() {

		contentEditor.requestFocus();
	}

	public void setEnabled(boolean enabled) {

		// Only the name field and the OK button change; the content editor keeps its state.
		nameField.setEnabled(enabled);
		butOk.setEnabled(enabled);
	}

	/**
	 * 
	 * @param node
	 * @param msgListEditor
	 * @param ask
	 * @param ext
	 */
	public void saveFile(AbstractExecutable node, JMsgListEditor msgListEditor, boolean ask, String ext) {

		// A default file is chosen only when the editor has none yet, file saving is enabled and
		// the node has a path; otherwise the editor saves with whatever file it already has.
		if (msgListEditor.getCurrentFile() == null && JMainFrame.isFileSaveEnabled() && node.getPath() != null) {
			String path, type;
			if (ask) {
				path = node.getPath() + "" + node.getName().replace(' ', '_') + strings[3] + ext;
				type = strings[2];
			} else {
				// For example, path "/p/", name "my case" and ext ".xml" give "/p/my_case.xml";
				// the ask branch inserts strings[3] before the extension.
				path = node.getPath() + "" + node.getName().replace(' ', '_') + "" + ext;
				type = strings[4];
			}
			File f = new File(path);
			// response starts at 0, which equals JOptionPane.YES_OPTION, so a file that does not
			// exist yet is used without asking, and an existing file only after Yes.
			int response = 0;
			if (f.exists()) {
				response = JOptionPane.showConfirmDialog(this, strings[7] + type + strings[5] + path + strings[6], strings[1], JOptionPane.YES_NO_OPTION);
			}
			if (response == JOptionPane.YES_OPTION)
				msgListEditor.setCurrentFile(f);
		}

		// Runs in every case, even when no default file was set above.
		msgListEditor.saveFile(false);
	}

	// LISTENERS DEFINITIONS
	// -------------------------------------------------------------------------------------------------------------------------------------
	class DialogFocusListener extends WindowAdapter {

		public void windowGainedFocus(WindowEvent event) {

			// Only setNode adds this listener, so node has been set by the time it fires; the tree
			// may still be null, which is why it is checked first.
			if (isVisible() && JMainFrame.getTree() != null)
				JMainFrame.getTree().setSelected(node, true);
		}
	}

	/**
	 * Labels and message pieces used by the constructor and saveFile, looked up by index.
	 */
	private static final String[] strings = { unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), unmask(""), unmask("") };

	/**
	 * Restores a text stored XOR-masked in the class file.
	 */
	private static String unmask(String masked) {

		// Uses the same position-based XOR as the toolbar's unmask but with its own five keys; for
		// example, index 4 falls to the default key 68.
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 64;
				break;
			case 1:
				key = 47;
				break;
			case 2:
				key = 31;
				break;
			case 3:
				key = 79;
				break;
			default:
				key = 68;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
