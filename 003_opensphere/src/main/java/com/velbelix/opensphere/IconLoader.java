package com.velbelix.opensphere;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Loads the program's icons from the class path (folder {@code images/}); an empty or unknown name gives a blank
 * placeholder icon.
 */
public final class IconLoader {

	/** Guard flag; changes behaviour only when non-zero. Nothing sets it. */
	public static int mode = 0;

	private static final String ICON_FOLDER = "/images/";
	private static final int PLACEHOLDER_SIZE = 16;

	private static final Map<String, ImageIcon> cache = new HashMap<String, ImageIcon>();

	private IconLoader() {
	}

	/**
	 * Synchronized because the cache is a plain HashMap. Null maps to the empty key. Each name is
	 * searched once and kept, placeholder included, so a missing file is never searched again.
	 */
	public static synchronized ImageIcon loadIcon(String name) {
		String key = name == null ? "" : name;
		ImageIcon icon = cache.get(key);
		if (icon == null) {
			URL url = key.isEmpty() ? null : find(key);
			icon = url == null ? placeholder() : new ImageIcon(url);
			cache.put(key, icon);
		}
		return icon;
	}

	public static ImageIcon getIcon(String name) {
		return loadIcon(name);
	}

	public static ImageIcon load(String name) {
		return loadIcon(name);
	}

	public static ImageIcon IconLoader(String name) {
		return loadIcon(name);
	}

	private static URL find(String name) {
		// Looked up under images/ first, then from the class path root, e.g. "a.png" tries
		// /images/a.png, then /a.png.
		URL url = IconLoader.class.getResource(ICON_FOLDER + name);
		if (url == null)
			url = IconLoader.class.getResource(name.startsWith("/") ? name : "/" + name);
		return url;
	}

	private static ImageIcon placeholder() {
		// A new ARGB image is fully transparent, so this is a blank 16x16 icon.
		return new ImageIcon(new BufferedImage(PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, BufferedImage.TYPE_INT_ARGB));
	}
}
