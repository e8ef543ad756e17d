package com.velbelix.opensphere.xml.action;

import com.velbelix.swing.control.action.JLFAbstractAction;

/**
 * Preset action (a check box menu item): shows or hides the extraction rules of the document.
 */
public class XmlLoadAction extends JLFAbstractAction
{
	private static final long serialVersionUID = 1L;

	public XmlLoadAction()
	{
		// Its texts are about showing the extraction rules; it carries no icon.
		setName( "Extraction rules");
		setShortDescription( "Show the extraction rules");
		setLongDescription( "Shows or hides the extraction rules saved with the document");
	}
}
