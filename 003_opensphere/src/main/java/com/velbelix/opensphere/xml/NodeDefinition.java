package com.velbelix.opensphere.xml;

import java.io.File;

import javax.swing.ImageIcon;

/**
 * How the XML editor shows elements of one name: with an icon, and labelled by the value of one of
 * their attributes (text attribute) followed by another (title attribute).
 */
public class NodeDefinition
{
	private final String name;
	private final String type;
	private final String description;
	private final String iconFileName;
	private final String textAttribute;
	private final String titleAttribute;
	/**
	 * Loaded lazily and cached once found; a missing file is looked for again on the next call.
	 */
	private ImageIcon icon;

	public NodeDefinition(String name, String type, String description, String iconFileName, String textAttribute,
			String titleAttribute)
	{
		this.name = name;
		this.type = type;
		this.description = description;
		this.iconFileName = iconFileName;
		this.textAttribute = textAttribute;
		this.titleAttribute = titleAttribute;
	}

	/** Element name. */
	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}

	public String getDescription()
	{
		return description;
	}

	/** Icon file in {@link JXMLNodeDefinitionDialog#iconDirectory}, or null. */
	public String getIconFileName()
	{
		return iconFileName;
	}

	/** Attribute whose value labels the element, or null. */
	public String getTextAttribute()
	{
		return textAttribute;
	}

	/** Attribute whose value is added to the label, or null. */
	public String getTitleAttribute()
	{
		return titleAttribute;
	}

	/** The icon, or null when there is none or its file does not exist. */
	public ImageIcon getIcon()
	{
		if( icon == null && iconFileName != null)
		{
			// Resolved against the icon directory at the time of the first successful load; a
			// later change does not affect a loaded icon.
			File file = new File( JXMLNodeDefinitionDialog.iconDirectory, iconFileName);
			// The check makes a missing file give null rather than an ImageIcon.
			if( file.isFile())
				icon = new ImageIcon( file.getPath());
		}
		return icon;
	}
}
