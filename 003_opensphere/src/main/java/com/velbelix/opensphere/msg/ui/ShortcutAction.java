/*
 * Builds a fixed action whose properties are all set in the constructor: an icon loaded by name,
 * text values, the Ctrl+O accelerator and the O mnemonic, each stored under a key taken from the
 * texts table.
 */
package com.velbelix.opensphere.msg.ui;

import com.velbelix.opensphere.IconLoader;
import com.velbelix.swing.control.action.JLFAbstractAction;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

class ShortcutAction extends JLFAbstractAction {
    private static final long serialVersionUID = 1L;

    private static final String[] texts;

    static {
        // Thirteen entries, each XORed by position mod 5 with this class's key and interned; the
        // constructor uses every index from 0 to 12 as a key, a value or the icon name.
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int slot = 0; slot < encoded.length; slot++) {
            char[] chars = encoded[slot].toCharArray();
            int pos = 0;
            // XOR with a repeating five-value key
            while (pos < chars.length) {
                int key;
                switch (pos % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 28;
                    break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            decoded[slot] = new String(chars).intern();
        }
        texts = decoded;
    }

    public ShortcutAction() {
        ImageIcon icon = IconLoader.loadIcon(texts[12]);

        this.putValue(texts[5], texts[2]);
        // The same icon object is stored under two keys.
        this.putValue(texts[9], icon);
        this.putValue(texts[3], icon);
        this.putValue(texts[6], texts[7]);
        this.putValue(texts[10], texts[8]);
        // CTRL_MASK combined with VK_O makes the keystroke Ctrl+O.
        this.putValue(texts[1], KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
        this.putValue(texts[4], new Integer(KeyEvent.VK_O));
        this.putValue(texts[0], texts[11]);
    }
}
