package com.velbelix.swing;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * An icon made of a base icon with an overlay icon drawn over it, both aligned at the top left
 * corner; the size is that of the larger of the two.
 */
@SuppressWarnings("serial")
public class LayeredIcon extends ImageIcon {

	private final BufferedImage image;

	public LayeredIcon(ImageIcon base, ImageIcon overlay) {
		// At least 1, since BufferedImage rejects zero sizes. Base 16x16 with overlay 8x24 gives
		// 16x24. Two null icons give a transparent 1x1.
		int w = Math.max(1, Math.max(width(base), width(overlay)));
		int h = Math.max(1, Math.max(height(base), height(overlay)));
		image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		if (base != null)
			g.drawImage(base.getImage(), 0, 0, null);
		// Drawn second, so the overlay covers the base wherever it is opaque.
		if (overlay != null)
			g.drawImage(overlay.getImage(), 0, 0, null);
		g.dispose();
		setImage(image);
	}

	private static int width(ImageIcon icon) {
		return icon == null ? 0 : icon.getIconWidth();
	}

	private static int height(ImageIcon icon) {
		return icon == null ? 0 : icon.getIconHeight();
	}

	/** Writes the combined image to the file as PNG. */
	public void writeAsPNG(String path) throws IOException {
		// ImageIO.write returns false rather than throwing when no writer exists.
		if (!ImageIO.write(image, "png", new File(path)))
			throw new IOException("No PNG writer available");
	}
}
