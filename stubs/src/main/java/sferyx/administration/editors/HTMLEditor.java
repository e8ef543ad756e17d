package sferyx.administration.editors;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Stand-in for the sferyx HTML editor component: an editable HTML {@link JEditorPane} whose content is read and set
 * as HTML text. Only the members the program calls are here; the tool bar options are accepted and ignored.
 */
public class HTMLEditor extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JEditorPane editorPane = new JEditorPane("text/html", "");

	/**
	 * The flags choose the tool bars and menus of the original editor; this stand-in has none.
	 */
	public HTMLEditor(boolean b1, boolean b2, boolean b3, boolean b4, boolean b5, boolean b6) {
		super(new BorderLayout());
		add(new JScrollPane(editorPane), BorderLayout.CENTER);
	}

	/** The original hides the named tool bar items; this stand-in has no tool bar. */
	public void setRemovedToolbarItems(String items) {
	}

	public void setContent(String content) {
		editorPane.setText(content == null ? "" : content);
		editorPane.setCaretPosition(0);
	}

	/**
	 * @return the HTML content, or "" when the document holds no text
	 */
	public String getContent() {
		try {
			if (editorPane.getDocument().getText(0, editorPane.getDocument().getLength()).trim().length() == 0)
				return "";
		} catch (javax.swing.text.BadLocationException e) {
			// whole document: cannot happen
		}
		return editorPane.getText();
	}

	@Override
	public void requestFocus() {
		editorPane.requestFocus();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		editorPane.setEditable(enabled);
	}
}
