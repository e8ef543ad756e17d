package com.velbelix.swing;

import javax.swing.JFileChooser;

/**
 * The library's file chooser: a JFileChooser whose "all files" filter is offered after the custom
 * filters added to it, so the last one added stays selected.
 */
@SuppressWarnings("serial")
public class JCustomFileChooser extends JFileChooser {

	public JCustomFileChooser() {
		super();
	}

	@Override
	public void addChoosableFileFilter(javax.swing.filechooser.FileFilter filter) {
		// setAcceptAllFileFilterUsed(true) adds the accept-all filter back through this method;
		// passing it on avoids recursing.
		if (filter == getAcceptAllFileFilter()) { // re-added by setAcceptAllFileFilterUsed below
			super.addChoosableFileFilter(filter);
			return;
		}
		boolean all = isAcceptAllFileFilterUsed();
		// Dropping and re-adding the accept-all filter places it after the new filter.
		setAcceptAllFileFilterUsed(false);
		super.addChoosableFileFilter(filter);
		setAcceptAllFileFilterUsed(all);
		setFileFilter(filter);
	}
}
