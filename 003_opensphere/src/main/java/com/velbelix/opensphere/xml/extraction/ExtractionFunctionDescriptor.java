/*
 * Describes one data function for the extraction code: its key, display text and icon are static
 * values built once in the static initializer, and getKey, toString and getIcon return them
 * unchanged, so every instance reports the same values. The icon is loaded through IconLoader when
 * the class is initialized.
 */
package com.velbelix.opensphere.xml.extraction;

import com.velbelix.opensphere.datastore.function.DataFunction;
import com.velbelix.opensphere.IconLoader;

import javax.swing.ImageIcon;

public class ExtractionFunctionDescriptor implements DataFunction {

	public static final ImageIcon icon;
	public static final String name;
	private static final String[] labels;

	static {
		name = decode("");
		labels = new String[] { decode(""), decode("") };
		icon = IconLoader.loadIcon(decode(""));
	}

	@Override
	public Object getKey() {
		return labels[0];
	}

	@Override
	public ImageIcon getIcon() {
		return icon;
	}

	@Override
	public String toString() {
		return labels[1];
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 20;
				break;
			case 1:
				key = 111;
				break;
			case 2:
				key = 97;
				break;
			case 3:
				key = 32;
				break;
			default:
				key = 25;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
