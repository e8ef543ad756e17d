package com.velbelix.opensphere.xml;

import com.japisoft.fastparser.node.SimpleNode;
import com.japisoft.fastparser.swing.SwingNode;
import com.japisoft.xmlpad.editor.XMLEditor;
import com.velbelix.swing.tree.DynamicTreeNode;

import java.awt.Component;

/**
 * A node of a parsed XML document in the program's trees, with the nodes below it; its detail view is
 * the XML editor the document was parsed from.
 */
public class XmlNode extends DynamicTreeNode
{
	private static final long serialVersionUID = 1L;

	/**
	 * Transient: not serialized, so after deserialization both are null; getDetailView tests the
	 * editor.
	 */
	private final transient SimpleNode node;
	private final transient XMLEditor editor;

	public XmlNode(SimpleNode node, XMLEditor editor)
	{
		this.node = node;
		this.editor = editor;
		name = node.toString();
		// The whole subtree is built here, one XmlNode per child, all sharing the editor.
		for( int i = 0; i < node.getChildCount(); i++)
			addChildDontRefreshTree( new XmlNode( (SimpleNode) node.getChildAt( i), editor));
	}

	@Override
	public String getToolTipText()
	{
		// Only a SwingNode knows its location.
		return node instanceof SwingNode ? ((SwingNode) node).getXPathLocation() : null;
	}

	@Override
	public Component getDetailView()
	{
		return editor == null ? null : editor.getXMLContainer().getView();
	}
}
