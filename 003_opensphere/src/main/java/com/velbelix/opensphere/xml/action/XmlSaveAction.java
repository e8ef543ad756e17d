package com.velbelix.opensphere.xml.action;

import com.velbelix.swing.control.action.JLFAbstractAction;

/**
 * Preset action (a check box menu item): shows or hides the comparison rules of the document.
 */
public class XmlSaveAction extends JLFAbstractAction
{
	private static final long serialVersionUID = 1L;

	public XmlSaveAction()
	{
		// Its texts are about showing the comparison rules; it carries no icon.
		setName( "Comparison rules");
		setShortDescription( "Show the comparison rules");
		setLongDescription( "Shows or hides the comparison rules saved with the document");
	}
}
