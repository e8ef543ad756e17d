package com.velbelix.swing;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories and the files whose names end with one of the given extensions (case does
 * not matter); the description is shown with the extensions in the file chooser.
 */
public class CustomFileFilter extends FileFilter {

	private final String[] extensions;
	private final String description;

	public CustomFileFilter(String extension, String description) {
		this(new String[] { extension }, description);
	}

	public CustomFileFilter(String[] extensions, String description) {
		this.extensions = new String[extensions.length];
		for (int i = 0; i < extensions.length; i++) {
			// A null extension becomes "", and a leading dot is dropped, so ".XML" and "xml" both
			// match "a.xml".
			String ext = extensions[i] == null ? "" : extensions[i].toLowerCase();
			this.extensions[i] = ext.startsWith(".") ? ext.substring(1) : ext;
		}
		this.description = description;
	}

	@Override
	public boolean accept(File f) {
		// Directories always pass so the chooser can still move between folders.
		if (f.isDirectory())
			return true;
		String name = f.getName().toLowerCase();
		for (String ext : extensions)
			if (name.endsWith("." + ext))
				return true;
		return false;
	}

	@Override
	public String getDescription() {
		// "XML files" with {"xml", "xsd"} gives "XML files (*.xml, *.xsd)".
		StringBuilder sb = new StringBuilder(description == null ? "" : description);
		sb.append(" (");
		for (int i = 0; i < extensions.length; i++)
			sb.append(i > 0 ? ", " : "").append("*.").append(extensions[i]);
		return sb.append(')').toString();
	}
}
