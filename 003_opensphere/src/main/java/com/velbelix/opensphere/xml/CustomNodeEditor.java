package com.velbelix.opensphere.xml;

import com.japisoft.fastparser.swing.SwingNode;
import com.japisoft.xmlpad.XMLContainer;
import com.japisoft.xmlpad.nodeeditor.EditorModel;

import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Edits a text node of the XML panel's tree: asks for the new text and puts it, escaped, in place of
 * the old one in the document.
 */
public class CustomNodeEditor implements EditorModel.Editor
{
	public boolean accept(SwingNode node)
	{
		return node != null && node.isText() && node.getStartOffset() >= 0;
	}

	public void edit(XMLContainer container, SwingNode node)
	{
		JTextComponent editor = container.getUIAccessibility().getEditor();
		String text = editor.getText();
		int start = node.getStartOffset();
		// The text runs to the next '<'; without one nothing is edited.
		int end = text.indexOf( '<', start);
		if( start > text.length() || end < 0)
			return;
		String raw = text.substring( start, end);
		int lead = raw.length() - raw.replaceAll( "^\\s+", "").length();
		int trail = raw.length() - raw.replaceAll( "\\s+$", "").length();
		// Text that is only whitespace is left alone.
		if( lead + trail >= raw.length())
			return;
		String value = JOptionPane.showInputDialog( container.getView(), ((SwingNode) node.getParent()).getNodeContent(),
				node.getNodeContent());
		if( value == null)
			return;
		// & is escaped first, or the & of the other entities would be escaped again.
		String escaped = value.replace( "&", "&amp;").replace( "<", "&lt;").replace( ">", "&gt;");
		try
		{
			// Only the trimmed text is replaced, so indentation stays. For "  ab\n", lead is 2 and
			// trail is 1, so 2 characters are replaced.
			editor.getDocument().remove( start + lead, raw.length() - lead - trail);
			editor.getDocument().insertString( start + lead, escaped, null);
		}
		catch( BadLocationException ex)
		{
			// the text changed since it was parsed: leave it
		}
	}
}
