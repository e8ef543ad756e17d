package com.velbelix.opensphere.xml.action;

import com.velbelix.opensphere.xml.comparison.ui.ComparisonIcons;
import com.velbelix.swing.control.action.JLFAbstractAction;

/**
 * Preset action: compares the two open documents by the rules of the one that shows them.
 */
public class CompareAction extends JLFAbstractAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * Sets only the name, icon and texts.
	 */
	public CompareAction()
	{
		setName( "Compare");
		setIcon( ComparisonIcons.COMPARISON_ICON);
		setShortDescription( "Compare the documents");
		setLongDescription( "Compares the two documents by the comparison rules of one of them");
	}
}
