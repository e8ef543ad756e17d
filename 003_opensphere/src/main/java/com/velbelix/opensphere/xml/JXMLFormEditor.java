package com.velbelix.opensphere.xml;

import com.japisoft.fastparser.swing.SwingNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The form view of the XML panel: the selected element as a form, one row per attribute and per child
 * element that holds only text; below it a detail component (the element view).
 */
public class JXMLFormEditor extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final JPanel form = new JPanel( new GridBagLayout());
	private Component detail;

	/**
	 * @param panel the XML panel the form shows nodes of
	 */
	public JXMLFormEditor(JXMLPanel panel)
	{
		super( new BorderLayout());
		JPanel top = new JPanel( new BorderLayout());
		top.add( form, BorderLayout.NORTH);
		add( new JScrollPane( top), BorderLayout.CENTER);
	}

	/** Shows an element (for a text, its element). */
	public void showNode(SwingNode node)
	{
		// Cleared first, so a null node leaves an empty form.
		clear();
		if( node == null)
			return;
		// A text or attribute shows its parent element, which must be a SwingNode.
		SwingNode element = node.isText() || node.isAttribute() ? (SwingNode) node.getParent() : node;
		form.setBorder( BorderFactory.createTitledBorder( element.getXPathLocation()));
		int row = 0;
		List<SwingNode> attributes = element.getViewAttributeNodes();
		if( attributes != null)
		{
			for( SwingNode attribute : attributes)
				addRow( row++, "@" + attribute.toString(), attribute.getValue());
		}
		// Only text children and elements holding a single text become rows. In
		// <a><b>x</b><c><d/></c></a>, b gives the row "b" = x and c is skipped.
		for( int i = 0; i < element.getChildCount(); i++)
		{
			SwingNode child = (SwingNode) element.getChildAt( i);
			if( child.isText())
				addRow( row++, "text()", child.getNodeContent());
			else if( child.getChildCount() == 1 && ((SwingNode) child.getChildAt( 0)).isText())
				addRow( row++, child.getNodeContent(), ((SwingNode) child.getChildAt( 0)).getNodeContent());
		}
		revalidate();
		repaint();
	}

	private void addRow(int row, String label, String value)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.insets = new Insets( 2, 4, 2, 4);
		c.anchor = GridBagConstraints.WEST;
		form.add( new JLabel( label), c);
		JTextField field = new JTextField( value);
		// Read-only: the form shows values but never writes them back.
		field.setEditable( false);
		// Fields sit in column 1 and take all extra width; labels keep their size.
		c.gridx = 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		form.add( field, c);
	}

	/** Puts a component below the form (null: none). */
	public void setDetailComponent(Component component)
	{
		// The previous component is removed, so at most one sits below the form.
		if( detail != null)
			remove( detail);
		detail = component;
		if( component != null)
			add( component, BorderLayout.SOUTH);
		revalidate();
	}

	public void clear()
	{
		form.removeAll();
		form.setBorder( null);
		revalidate();
		repaint();
	}
}
