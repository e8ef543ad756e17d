/*
 * Keeps the edited bytes in a growable array whose first length entries are live, with a caret, a
 * nibble flag, a column flag and a half-open selection. These fields are shared by the outer
 * editing methods and the inner HexView. Key and mouse events arrive at HexView, which calls
 * typed, pressed or clicked; these change the bytes, caret and selection, then call dataChanged or
 * repaint so the view resizes, scrolls to the caret row and repaints. setData resets all caret and
 * selection state, and search moves both onto the match. Painting reads the same fields, drawing
 * one row per 16 bytes plus the row that holds the end position.
 */
package com.velbelix.swing.editors.hexeditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.nio.charset.Charset;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A hex editor: shows bytes as offset, hexadecimal and text columns (16 bytes a row).
 * When editable, hex digits typed in the hex column and characters typed in the text
 * column overwrite the byte at the caret (appending at the end); Insert inserts a zero
 * byte, Delete and Backspace remove one, Tab switches column. The charset chosen above
 * the view is the one the text column, the search and callers converting text use.
 */
public class JHexEditorPane extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Row width; offsets, Home and End, Up and Down, and all column arithmetic depend on it.
	 */
	private static final int BYTES_PER_ROW = 16;
	/**
	 * The choices offered in the box; UTF-16 is swapped for its big-endian form when encoding.
	 */
	private static final String[] CHARSETS = { "UTF-8", "ISO-8859-1", "US-ASCII", "UTF-16" };

	/**
	 * Capacity may exceed length after inserts; only data[0..length) is content, and getData trims
	 * to it.
	 */
	private byte[] data = new byte[0];
	private int length;
	private boolean editable;

	/** Caret: index of the byte, which half of it (hex column), and which column. */
	private int caret;
	/**
	 * In the hex column, true when the next digit goes into the low four bits.
	 */
	private boolean lowNibble;
	/**
	 * True when keys and the caret act on the text column.
	 */
	private boolean inText;

	/** Selected bytes [selStart, selEnd), empty when equal. */
	private int selStart;
	private int selEnd;

	/**
	 * Changing the choice only repaints; the stored bytes stay unchanged.
	 */
	private final JComboBox<String> charsetBox = new JComboBox<String>(CHARSETS);
	final HexView view = new HexView();
	private final JScrollPane scroll = new JScrollPane(view);

	public JHexEditorPane(boolean editable) {
		this(new byte[0], editable);
	}

	public JHexEditorPane(byte[] data, boolean editable) {
		super(new BorderLayout());
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
		top.add(new JLabel("Charset:"));
		top.add(charsetBox);
		charsetBox.addActionListener(e -> view.repaint());
		add(top, BorderLayout.NORTH);
		// Each wheel or arrow step on the scroll bar moves 16 pixels.
		scroll.getVerticalScrollBar().setUnitIncrement(16);
		add(scroll, BorderLayout.CENTER);
		this.editable = editable;
		// setData clones the array, so later changes by the caller do not reach the editor.
		setData(data);
	}

	// ------------------------------------------------------------------ data

	/** @return a copy of the bytes being edited */
	public byte[] getData() {
		// The copy is trimmed to length, so spare capacity left by inserts is not returned.
		return Arrays.copyOf(data, length);
	}

	public void setData(byte[] bytes) {
		// A null array is treated as empty.
		data = bytes == null ? new byte[0] : bytes.clone();
		length = data.length;
		caret = 0;
		lowNibble = false;
		selStart = selEnd = 0;
		view.dataChanged();
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		view.repaint();
	}

	/** @return the name of the charset of the text column */
	public String getCharsetName() {
		return (String) charsetBox.getSelectedItem();
	}

	/** @return the charset for encoding text into bytes, without a byte-order mark */
	private Charset encodingCharset() {
		String name = getCharsetName();
		// Java's UTF-16 encoder writes a byte-order mark, and UTF-16BE writes the same units
		// without one, so typed and searched text lines up with the stored bytes.
		return Charset.forName("UTF-16".equals(name) ? "UTF-16BE" : name);
	}

	public void clearSelection() {
		// Collapses the selection to an empty range at the caret.
		selStart = selEnd = caret;
		view.repaint();
	}

	/**
	 * Finds the text (in the chosen charset) after the current selection, or from the caret,
	 * and selects it.
	 * @return true if found
	 */
	public boolean search(String text) {
		if (text == null || text.length() == 0)
			return false;
		byte[] pattern = text.getBytes(encodingCharset());
		// With a selection, the search starts one past its start, so repeating it finds the next
		// match, even one overlapping the last; otherwise it starts at the caret. For example, a
		// match selected at 10..13 resumes at 11.
		int from = selEnd > selStart ? selStart + 1 : caret;
		// The loop stops once fewer than pattern.length bytes remain, so the compare never reads
		// past length.
		for (int i = Math.max(0, from); i + pattern.length <= length; i++) {
			int k = 0;
			// callers searching regardless of case pass the text upper-cased (BaseMessageNode.search)
			while (k < pattern.length && (data[i + k] == pattern[k] || Character.toUpperCase((char) data[i + k]) == pattern[k]))
				k++;
			// On a full match, the code selects it, puts the caret on its first byte at the high
			// nibble and scrolls to it.
			if (k == pattern.length) {
				selStart = i;
				selEnd = i + pattern.length;
				caret = i;
				lowNibble = false;
				view.showCaret();
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ editing

	private void ensureCapacity(int size) {
		// The array grows to at least double plus 16, so repeated appends copy rarely; for
		// example, capacity 10 needing 11 grows to 36.
		if (size > data.length)
			data = Arrays.copyOf(data, Math.max(size, data.length * 2 + 16));
	}

	private void insertByte(int at, byte b) {
		ensureCapacity(length + 1);
		// Shifts the tail up by one; when at equals length nothing moves and the byte is appended.
		System.arraycopy(data, at, data, at + 1, length - at);
		data[at] = b;
		length++;
	}

	private void deleteByte(int at) {
		// The caller must ensure at < length; the tail shifts down over the removed byte.
		System.arraycopy(data, at + 1, data, at, length - at - 1);
		length--;
	}

	/** Types a character at the caret. */
	void typed(char c) {
		if (!editable)
			return;
		if (inText) {
			// Control characters and DEL are ignored in the text column.
			if (c < 32 || c == 127)
				return;
			// A character may encode to several bytes, such as two in UTF-16. Each byte overwrites
			// the one at the caret or is appended at the end, and the caret advances past all of
			// them.
			byte[] encoded = String.valueOf(c).getBytes(encodingCharset());
			for (byte b : encoded) {
				if (caret == length)
					insertByte(caret, b);
				else
					data[caret] = b;
				caret++;
			}
		} else {
			// Non-hex characters are ignored; digit lies in 0..15.
			int digit = Character.digit(c, 16);
			if (digit < 0)
				return;
			// At the end position, a zero byte is appended first so the digit has a byte to fill.
			if (caret == length)
				insertByte(caret, (byte) 0);
			int v = data[caret] & 0xFF;
			// For example, byte 0x3C with digit A becomes 0xAC on the high nibble or 0x3A on the
			// low one.
			v = lowNibble ? (v & 0xF0) | digit : (digit << 4) | (v & 0x0F);
			data[caret] = (byte) v;
			// Only the second digit moves the caret on to the next byte.
			if (lowNibble)
				caret++;
			lowNibble = !lowNibble;
		}
		// Typing clears any selection.
		selStart = selEnd = caret;
		view.dataChanged();
	}

	/** Handles a key that is not a character. */
	void pressed(KeyEvent e) {
		// The caret before the move, used to anchor a Shift selection.
		int old = caret;
		switch (e.getKeyCode()) {
		case KeyEvent.VK_LEFT:
			// In the hex column, Left first steps from the low to the high nibble, then to the low
			// nibble of the previous byte; in the text column it moves a whole byte.
			if (!inText && lowNibble)
				lowNibble = false;
			else if (caret > 0) {
				caret--;
				lowNibble = !inText;
			}
			break;
		case KeyEvent.VK_RIGHT:
			// Right mirrors Left: from the high nibble to the low one, then to the next byte's
			// high nibble, stopping at length.
			if (!inText && !lowNibble && caret < length)
				lowNibble = true;
			else if (caret < length) {
				caret++;
				lowNibble = false;
			}
			break;
		case KeyEvent.VK_UP:
			// Up and Down keep the nibble and clamp to 0 and length, so Down from the last row
			// lands on the end position.
			caret = Math.max(0, caret - BYTES_PER_ROW);
			break;
		case KeyEvent.VK_DOWN:
			caret = Math.min(length, caret + BYTES_PER_ROW);
			break;
		case KeyEvent.VK_HOME:
			// Home goes to the row start, or to the first byte with Ctrl; for example, caret 37
			// goes to 32.
			caret = e.isControlDown() ? 0 : caret - caret % BYTES_PER_ROW;
			lowNibble = false;
			break;
		case KeyEvent.VK_END:
			// End goes to the row's last byte, capped at length, or to the end with Ctrl; for
			// example, caret 37 goes to 47.
			caret = e.isControlDown() ? length : Math.min(length, caret - caret % BYTES_PER_ROW + BYTES_PER_ROW - 1);
			lowNibble = false;
			break;
		case KeyEvent.VK_PAGE_UP:
			// Page keys move by as many rows as fit in the viewport, and at least one.
			caret = Math.max(0, caret - BYTES_PER_ROW * view.visibleRows());
			break;
		case KeyEvent.VK_PAGE_DOWN:
			caret = Math.min(length, caret + BYTES_PER_ROW * view.visibleRows());
			break;
		case KeyEvent.VK_TAB:
			inText = !inText;
			lowNibble = false;
			break;
		case KeyEvent.VK_INSERT:
			// Insert puts a zero byte at the caret without moving the caret.
			if (editable) {
				insertByte(caret, (byte) 0);
				lowNibble = false;
			}
			break;
		case KeyEvent.VK_DELETE:
			if (editable && caret < length) {
				deleteByte(caret);
				lowNibble = false;
			}
			break;
		case KeyEvent.VK_BACK_SPACE:
			if (editable && caret > 0) {
				// Backspace removes the byte before the caret and moves the caret onto its place.
				deleteByte(--caret);
				lowNibble = false;
			}
			break;
		default:
			// Other keys are left unconsumed, so the shared selection handling below is skipped.
			return;
		}
		e.consume();
		// Shift extends the selection. An empty selection is first anchored at the old caret; then
		// the end that sat at the old caret follows the new caret, and the ends are swapped if
		// they cross. For example, an empty selection at 5 with Shift+Right to 6 gives [5,6).
		if (e.isShiftDown() && e.getKeyCode() != KeyEvent.VK_TAB) {
			if (selStart == selEnd)
				selStart = selEnd = old;
			if (old == selStart)
				selStart = caret;
			else
				selEnd = caret;
			if (selStart > selEnd) {
				int t = selStart;
				selStart = selEnd;
				selEnd = t;
			}
		} else {
			// Any key without Shift, and Tab, collapses the selection at the caret.
			selStart = selEnd = caret;
		}
		// dataChanged also revalidates, because Insert, Delete and Backspace can change the row
		// count.
		view.dataChanged();
	}

	// ------------------------------------------------------------------ view

	/** Paints the rows and takes the keys and clicks. */
	class HexView extends JComponent {
		private static final long serialVersionUID = 1L;

		HexView() {
			setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
			setBackground(Color.white);
			setOpaque(true);
			setFocusable(true);
			// Keeps Tab from moving focus, so pressed can use it to switch columns.
			setFocusTraversalKeysEnabled(false);
			addKeyListener(new KeyAdapter() {
				@Override
				public void keyTyped(KeyEvent e) {
					// Tab, Backspace and DEL arrive through keyPressed instead, and Ctrl or Alt
					// shortcuts are not typed into the data.
					if (!e.isControlDown() && !e.isAltDown() && e.getKeyChar() != '\t' && e.getKeyChar() != '\b'
							&& e.getKeyChar() != KeyEvent.CHAR_UNDEFINED && e.getKeyChar() != 127)
						typed(e.getKeyChar());
				}

				@Override
				public void keyPressed(KeyEvent e) {
					pressed(e);
				}
			});
			addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// Focus is requested first because the caret is painted only while the view
					// has focus.
					requestFocusInWindow();
					clicked(e.getX(), e.getY());
				}
			});
			addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					// The caret is drawn only with focus, so both focus changes repaint.
					repaint();
				}

				@Override
				public void focusLost(FocusEvent e) {
					repaint();
				}
			});
		}

		private FontMetrics fm() {
			return getFontMetrics(getFont());
		}

		int charWidth() {
			return fm().charWidth('0');
		}

		int rowHeight() {
			return fm().getHeight();
		}

		/** Columns in characters: offset (8) + gap, hex (3 a byte) + gap, text. */
		int hexX() {
			// The hex column starts after 8 offset digits and a 2-character gap.
			return 10 * charWidth();
		}

		int textX() {
			// Each byte takes 3 characters (two digits and a space), plus a 2-character gap: 10 +
			// 50 = 60 characters in.
			return hexX() + (BYTES_PER_ROW * 3 + 2) * charWidth();
		}

		int rows() {
			// There is one row more than the full rows, so the end position always has a row; for
			// example, 32 bytes give 3 rows.
			return length / BYTES_PER_ROW + 1;
		}

		int visibleRows() {
			return Math.max(1, scroll.getViewport().getHeight() / rowHeight());
		}

		/**
		 * Revalidating picks up a changed preferred height before the view scrolls to the caret.
		 */
		void dataChanged() {
			revalidate();
			showCaret();
		}

		void showCaret() {
			int row = caret / BYTES_PER_ROW;
			// A 1-pixel-wide rectangle spanning the caret row is enough to bring that row into the
			// viewport.
			scrollRectToVisible(new Rectangle(0, row * rowHeight(), 1, rowHeight()));
			repaint();
		}

		void clicked(int x, int y) {
			int row = y / rowHeight();
			int cw = charWidth();
			int col;
			if (x >= textX()) {
				inText = true;
				col = (x - textX()) / cw;
				lowNibble = false;
			} else {
				inText = false;
				// In the hex column, every 3 characters form one byte: the second character picks
				// the low nibble, and the gap maps to the high one. For example, character 4 is
				// byte 1, low nibble, and clicks left of the column clamp to byte 0.
				int c = Math.max(0, x - hexX()) / cw;
				col = c / 3;
				lowNibble = c % 3 == 1;
			}
			// Clicks past a row's last byte land on byte 15, and clicks below the data land at
			// length.
			col = Math.min(BYTES_PER_ROW - 1, col);
			caret = Math.min(length, row * BYTES_PER_ROW + col);
			// The end position holds no byte yet, so it starts on the high nibble.
			if (caret == length)
				lowNibble = false;
			selStart = selEnd = caret;
			repaint();
		}

		@Override
		public Dimension getPreferredSize() {
			// The width leaves room for 16 text characters plus 2 spare.
			return new Dimension(textX() + (BYTES_PER_ROW + 2) * charWidth(), rows() * rowHeight());
		}

		@Override
		protected void paintComponent(Graphics g) {
			g.setColor(getBackground());
			Rectangle clip = g.getClipBounds();
			g.fillRect(clip.x, clip.y, clip.width, clip.height);
			g.setFont(getFont());
			FontMetrics fm = fm();
			int cw = charWidth();
			int rh = rowHeight();
			// Only the rows the clip touches are painted.
			int first = Math.max(0, clip.y / rh);
			int last = Math.min(rows() - 1, (clip.y + clip.height) / rh);
			Charset cs = Charset.forName(getCharsetName());
			// UTF-16 text cannot be shown byte by byte, so its column shows dots.
			boolean asciiCompatible = !cs.name().startsWith("UTF-16");

			for (int row = first; row <= last; row++) {
				int base = row * BYTES_PER_ROW;
				int y = row * rh + fm.getAscent();
				g.setColor(Color.gray);
				g.drawString(String.format("%08X", base), 0, y);
				// The loop runs up to length inclusive so the caret can be painted at the end
				// position, then breaks before reading a byte there.
				for (int i = 0; i < BYTES_PER_ROW && base + i <= length; i++) {
					int idx = base + i;
					int hx = hexX() + i * 3 * cw;
					int tx = textX() + i * cw;
					if (idx >= selStart && idx < selEnd) {
						g.setColor(new Color(184, 207, 229));
						// The highlight covers the two digits but not the separating space.
						g.fillRect(hx, row * rh, 2 * cw, rh);
						g.fillRect(tx, row * rh, cw, rh);
					}
					if (idx == caret && hasFocus()) {
						// Orange marks an editable caret and light grey a read-only one; in hex,
						// only the active nibble cell is filled.
						g.setColor(editable ? Color.orange : Color.lightGray);
						if (inText)
							g.fillRect(tx, row * rh, cw, rh);
						else
							g.fillRect(hx + (lowNibble ? cw : 0), row * rh, cw, rh);
					}
					if (idx == length)
						break;
					int b = data[idx] & 0xFF;
					g.setColor(editable ? Color.black : Color.darkGray);
					g.drawString(String.format("%02X", b), hx, y);
					// Only printable ASCII 32..126 appears as itself; every other byte shows as a
					// dot.
					char c = asciiCompatible && b >= 32 && b < 127 ? (char) b : '.';
					g.drawString(String.valueOf(c), tx, y);
				}
			}
		}
	}
}
