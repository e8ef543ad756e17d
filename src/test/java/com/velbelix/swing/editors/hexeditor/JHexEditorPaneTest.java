/*
 * Drives JHexEditorPane through its view's key listeners, as typing would, and checks the bytes it
 * holds. Hex digits overwrite bytes, digits typed past the end append, and after Tab a character
 * goes in as its own bytes. Backspace removes the last byte and a read-only pane ignores typing.
 * Search steps through occurrences in turn, and UTF-16 text replaces two bytes per character with
 * no byte order mark.
 */
package com.velbelix.swing.editors.hexeditor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

class JHexEditorPaneTest {

	private static void type(JHexEditorPane pane, char c) {
		// straight to the listeners: dispatching would go to the (absent) focus owner
		for (KeyListener l : pane.view.getKeyListeners())
			l.keyTyped(new KeyEvent(pane.view, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
	}

	private static void press(JHexEditorPane pane, int key) {
		for (KeyListener l : pane.view.getKeyListeners())
			l.keyPressed(new KeyEvent(pane.view, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
	}

	@Test
	void typedHexOverwritesAndAppendsBytes() {
		JHexEditorPane pane = new JHexEditorPane(new byte[] { 1, 2 }, true);
		// Trace: a then B fill both digits of the first byte, 1 becomes 0xAB; End and Right go
		// past the last byte, where f f append 0xFF; after Tab, Z is appended as its code, giving
		// AB 02 FF 5A.
		type(pane, 'a');
		type(pane, 'B');
		press(pane, KeyEvent.VK_END);
		press(pane, KeyEvent.VK_RIGHT);
		type(pane, 'f');
		type(pane, 'f');
		press(pane, KeyEvent.VK_TAB);
		type(pane, 'Z');
		assertArrayEquals(new byte[] { (byte) 0xAB, 2, (byte) 0xFF, 'Z' }, pane.getData());

		// Removes the Z just typed, the last byte.
		press(pane, KeyEvent.VK_BACK_SPACE);
		assertArrayEquals(new byte[] { (byte) 0xAB, 2, (byte) 0xFF }, pane.getData());

		pane.setEditable(false);
		// After setEditable(false) the digit must change nothing; the length stays 3.
		type(pane, '0');
		assertEquals(3, pane.getData().length, "a read-only pane takes no input");
	}

	@Test
	void searchFindsEachOccurrenceInTurn() {
		JHexEditorPane pane = new JHexEditorPane("ab-ab".getBytes(), false);
		assertTrue(pane.search("ab"));
		// The data ab-ab holds two occurrences; each call must find the next one, and a third call
		// finds none.
		assertTrue(pane.search("ab"), "the second occurrence");
		assertFalse(pane.search("ab"));
		// Empty data must give false rather than fail.
		pane.setData(new byte[0]);
		assertFalse(pane.search("x"));
	}

	@Test
	void searchTakesTheUpperCasedTextOfACaseBlindFind() {
		// BaseMessageNode.search upper-cases the text when case does not matter
		JHexEditorPane pane = new JHexEditorPane("say hello".getBytes(), false);
		// The data holds only lower-case hello, so the pane must match this upper-cased text
		// without regard to case.
		assertTrue(pane.search("HELLO"));
		assertFalse(pane.search("HELLO"), "only one occurrence");
	}

	@Test
	void utf16TextIsTypedWithoutAByteOrderMark() {
		// h and i as big-endian UTF-16 units; with UTF-16 chosen and Tab pressed, H must replace
		// the first two bytes with 0 and H, adding no FE FF mark, which Java's UTF-16 encoder
		// would otherwise write first.
		JHexEditorPane pane = new JHexEditorPane(new byte[] { 0, 'h', 0, 'i' }, true);
		chooseCharset(pane, "UTF-16");
		press(pane, KeyEvent.VK_TAB);
		type(pane, 'H');
		assertArrayEquals(new byte[] { 0, 'H', 0, 'i' }, pane.getData());
	}

	/** Picks the charset in the pane's own charset box, as the user does. */
	private static void chooseCharset(Container c, String name) {
		// Walks the components depth first and sets the name on every combo box it meets, not only
		// the first.
		for (Component child : c.getComponents()) {
			if (child instanceof JComboBox)
				((JComboBox<?>) child).setSelectedItem(name);
			else if (child instanceof Container)
				chooseCharset((Container) child, name);
		}
	}
}
