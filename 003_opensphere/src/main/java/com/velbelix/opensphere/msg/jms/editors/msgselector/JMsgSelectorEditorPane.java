/*
 * Provides a Swing text pane for editing message selectors. Its document restyles the lines
 * touched by each insert or removal, token by token. A zig-zag painter underlines the one range
 * set through highlightRange, and undo and redo actions are bound to key strokes. Focus events
 * from the owning dialog drive the Parser: a fresh one is started on focus gain, and requestStop
 * is called on focus loss and on finalization. The static creationCount, raised by the document
 * constructor when Globals.nodeCount is nonzero, changes how the painter and tokenizer loops and
 * branches run.
 */
package com.velbelix.opensphere.msg.jms.editors.msgselector;

import com.velbelix.opensphere.Globals;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.WindowConstants;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.plaf.TextUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

/**
 * Text pane for editing message selectors with syntax highlighting,
 * zig-zag range highlighting and undo/redo key bindings.
 */
public class JMsgSelectorEditorPane extends JTextPane implements WindowFocusListener
{
	private static final long serialVersionUID = 1L;

	/**
	 * Built with this pane but started only in windowGainedFocus, which first calls requestStop on
	 * the previous instance and then replaces it.
	 */
	Parser parser = new Parser(this);

	/**
	 * Receives this pane as its window focus listener, so the dialog's focus events start and stop
	 * parsing.
	 */
	JDialog dialog;

	ZigzagPainter painter = new ZigzagPainter();

	/**
	 * Tag of the single zig-zag highlight now installed, or null when there is none;
	 * clearHighlight uses it to remove the previous range.
	 */
	Object highlightTag = null;

	/**
	 * Replaced in installEditorBindings; the edit listener and both actions read this field when
	 * they run, so they always use the current manager.
	 */
	UndoManager undoManager = new UndoManager();

	/**
	 * Zero means no minimum on that axis in getPreferredSize.
	 */
	private int rows;
	private int columns;
	/**
	 * Zero means not yet measured; each value is computed from the current font on first use and
	 * then kept.
	 */
	private int cachedLineHeight;
	private int cachedCharWidth;
	/*
	 * Static Fields.
	 */
	public static int creationCount;
	/**
	 * Eight action names and key-stroke strings read by installEditorBindings, filled by the
	 * static initializer below.
	 */
	private static final String[] bindingNames;

	/*
	 * Initialize
	 */
	static
	{
		// Each character at index i is XOR-ed with one of five fixed seeds chosen by i mod 5, so
		// an entry of n characters decodes to n characters.
		String[] encoded = { "", "", "", "", "", "", "", "" };
		String[] array = new String[8];
		for (int arrIdx = 0; arrIdx < array.length; arrIdx++)
		{
			char[] data2chars = encoded[arrIdx].toCharArray();
			int length = data2chars.length;
			int i = 0;
			while (i < length)
			{
				int seed;
				switch (i % 5)
				{
				case 0:
					seed = 80;
					break;
				case 1:
					seed = 33;
					break;
				case 2:
					seed = 85;
					break;
				case 3:
					seed = 23;
					break;
				default:
					seed = 40;
				}
				data2chars[i] ^= seed;
				i++;
			}
			// Interning lets equal decoded names share one String instance.
			array[arrIdx] = new String(data2chars).intern();
		}
		bindingNames = array;
	}

	// Paints zig-zag underlines
	class ZigzagPainter implements Highlighter.HighlightPainter
	{
		/**
		 * Used for every later paint; setColor affects only highlights painted after the change.
		 */
		Color color = Color.RED; // Default color

		public ZigzagPainter()
		{
		}

		public Color getColor()
		{
			return color;
		}

		public void setColor(Color c)
		{
			color = c;
		}

		/**
		 * Maps both offsets to view rectangles and draws 3 pixels above each line's bottom edge.
		 * Example: start.y 10 and height 16 give lineY1 23. Any exception, such as one from
		 * modelToView, is swallowed, so painting just stops.
		 */
		@Override
		public void paint(Graphics g, int p1, int p2, Shape bounds, JTextComponent c)
		{

			try
			{
				TextUI mapper = c.getUI();
				Rectangle start = mapper.modelToView(c, p1);
				Rectangle end = mapper.modelToView(c, p2);

				Rectangle b = bounds.getBounds(); // view's original bounds
				int x1 = start.x; // starting x and y
				int x2 = end.x + end.width;
				int y1 = start.y;
				int y2 = end.y;
				int lineY1 = y1 + start.height - 3;
				int lineY2 = y2 + end.height - 3;
				try
				{
					g.setColor(color);
					if (y1 == y2)
					{ // single line
						drawZigzag(g, x1, x2 - x1, lineY1);
						// When creationCount is nonzero, the single-line case does not return and
						// goes on to the multi-line drawing below.
						if (creationCount == 0)
							return;
					}
				}
				catch (Throwable e)
				{
					throw e;
				}
				// First line runs from p1 to the right edge of the bounds.
				drawZigzag(g, x1, b.x + b.width - x1, lineY1);
				// Middle rows step by the first line's height while y does not pass y2, the top of
				// the last line. Example: y1 0, y2 32, height 16 give first 13, one middle at 29,
				// final at 45.
				int y = lineY1 + start.height;
				while (y <= y2)
				{ // run to end line
					drawZigzag(g, b.x, b.width, y);
					y += start.height;
					if (creationCount != 0)
						break;
				}
				drawZigzag(g, b.x, x2 - b.x, lineY2); // final segment
			}
			catch (Throwable e)
			{
			}
		}

		/**
		 * Draws 2-pixel diagonal segments that alternately fall and rise 2 pixels until at least w
		 * pixels are covered, so w of zero or less draws nothing. Example: w 5 draws three
		 * segments ending at x+6. When creationCount is nonzero the loop ends after one segment.
		 */
		public void drawZigzag(Graphics g, int x, int w, int y)
		{
			int height = 2; // vertical displacement in pixels
			int width = 2; // distance between peaks in pixels
			int i = 0;
			while (i < w)
			{ // loop until x-extent
				g.drawLine(x, y, x + width, y + height);
				x += width;
				y += height;
				height = -1 * height; // new direction
				i += width;
				if (creationCount != 0)
					break;
			}
		}
	}

	/**
	 * The styled document must be set before installEditorBindings, because that method attaches
	 * its undo listener to the current document. The dialog must be non-null. The tool tip delays
	 * are set on the shared ToolTipManager, so they apply to every component.
	 */
	public JMsgSelectorEditorPane(JDialog jdialog, int rows, int columns)
	{
		setDocument(new HighLightSyntaxe());
		dialog = jdialog;
		dialog.addWindowFocusListener(this);
		ToolTipManager.sharedInstance().setInitialDelay(500);
		ToolTipManager.sharedInstance().setDismissDelay(5000);
		ToolTipManager.sharedInstance().setReshowDelay(2000);
		installEditorBindings(this);
		this.rows = rows;
		this.columns = columns;
	}

	/**
	 * Asks the parser to stop when this pane is collected.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		parser.requestStop();
	}

	/**
	 * Highlight for a particular range
	 */
	public void highlightRange(int begin, int end)
	{
		// Turns 1-based begin and end into 0-based offsets clamped to at most length-1. Example: 3
		// and 7 in a 20-character document give 2 and 6.
		int b = Math.max(0, begin - 1);
		int e = Math.max(0, end - 1);
		b = Math.min(b, getDocument().getLength() - 1); // ensure proper
		e = Math.min(e, getDocument().getLength() - 1); // bounds
		// Clearing first keeps at most one range underlined; if addHighlight then fails, no
		// highlight remains.
		clearHighlight();
		try
		{
			highlightTag = getHighlighter().addHighlight(b, e, painter);
		}
		catch (BadLocationException throwable)
		{
		}
	}

	/**
	 * Clear any existing highlighted range
	 */
	public void clearHighlight()
	{
		if (highlightTag != null)
		{
			// Repaints only when a highlight was actually removed.
			getHighlighter().removeHighlight(highlightTag);
			highlightTag = null;
			repaint();
		}
	}

	/**
	 * Restarts the parser when focus is gained
	 */
	@Override
	public void windowGainedFocus(WindowEvent e)
	{
		// starts a new parser
		parser.requestStop();
		// A new instance is made because the old one has been asked to stop; parsing is started
		// only here, on focus gain.
		parser = new Parser(this);
		parser.start();
	}

	/**
	 * Stops the parser when focus is lost.
	 */
	@Override
	public void windowLostFocus(WindowEvent e)
	{
		parser.requestStop();
	}

	/**
	 * Adds undo and redo key mappings and their bindings to the JTextPane
	 *
	 * @param pane
	 *            The JTextPane
	 */
	public void installEditorBindings(JTextPane pane)
	{
		// A new manager drops any earlier undo history; the listener is added to the pane's
		// document as it stands now.
		undoManager = new UndoManager();
		pane.getDocument().addUndoableEditListener(new UndoableEditListener()
		{
			@Override
			public void undoableEditHappened(UndoableEditEvent evt)
			{
				undoManager.addEdit(evt.getEdit());
			}
		});

		// get and install the undo key mapping
		pane.getActionMap().put(bindingNames[5], new AbstractAction(bindingNames[6])
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent certificate)
			{
				// canUndo prevents most failures, and the catch absorbs a CannotUndoException that
				// is still thrown.
				try
				{
					if (undoManager.canUndo())
						undoManager.undo();
				}
				catch (CannotUndoException cue)
				{
				}
			}
		});
		// Maps the key stroke parsed from entry 1 to the action key held in entry 0.
		pane.getInputMap().put(KeyStroke.getKeyStroke(bindingNames[1]), bindingNames[0]);

		// get and install the redo key mapping
		pane.getActionMap().put(bindingNames[2], new AbstractAction(bindingNames[7])
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent certificate)
			{
				// Same guard as undo: canRedo first, and a CannotRedoException is swallowed.
				try
				{
					if (undoManager.canRedo())
						undoManager.redo();
				}
				catch (CannotRedoException cue)
				{
				}
			}
		});
		// Maps the key stroke parsed from entry 4 to the action key held in entry 3.
		pane.getInputMap().put(KeyStroke.getKeyStroke(bindingNames[4]), bindingNames[3]);
	}

	// white tooltip background
	@Override
	public JToolTip createToolTip()
	{
		// Keeps the default tool tip and changes only its background colour.
		JToolTip tip = super.createToolTip();
		tip.setBackground(Color.WHITE);
		return tip;
	}

	// constraining dimensions ----------------------------------------------

	protected int getLineHeight()
	{
		if (cachedLineHeight == 0)
		{
			FontMetrics metrics = getFontMetrics(getFont());
			cachedLineHeight = metrics.getHeight();
		}
		return cachedLineHeight;
	}

	protected int getCharWidth()
	{
		if (cachedCharWidth == 0)
		{
			FontMetrics metrics = getFontMetrics(getFont());
			// Width of 'm' is the unit for one column.
			cachedCharWidth = metrics.charWidth('m');
		}
		return cachedCharWidth;
	}

	@Override
	public Dimension getPreferredSize()
	{
		// Each axis takes the larger of the UI's size and the rows or columns size. Example: 50
		// columns, 'm' 8 px wide, insets 2 and 2 give at least 404 px.
		Dimension baseSize = super.getPreferredSize();

		// Falls back to 400 by 400 when the superclass gives no size.
		Dimension enforcedSize = baseSize == null ? new Dimension(400, 400) : baseSize;
		Insets insets = getInsets();
		if (columns != 0)
			enforcedSize.width = Math.max(enforcedSize.width, columns * getCharWidth() + insets.left + insets.right);
		if (rows != 0)
			enforcedSize.height = Math.max(enforcedSize.height, rows * getLineHeight() + insets.top + insets.bottom);
		return enforcedSize;
	}

	/**
	 * Shows the pane alone in a scrollable dialog sized for 50 rows and 50 columns.
	 */
	public static void main(String[] args)
	{
		JDialog dialog = new JDialog();
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		JMsgSelectorEditorPane jep = new JMsgSelectorEditorPane(dialog, 50, 50);
		dialog.setContentPane(new JScrollPane(jep));
		dialog.pack();
		dialog.setVisible(true);
	}

	/**
	 * Styled document that, after each insert or remove, finds the enclosing line span and
	 * restyles it token by token through highlightSpan.
	 */
	class HighLightSyntaxe extends DefaultStyledDocument
	{
		private static final long serialVersionUID = 1L;

		SimpleAttributeSet stringStyle = new SimpleAttributeSet();
		SimpleAttributeSet operatorStyle = new SimpleAttributeSet();
		SimpleAttributeSet keywordStyle = new SimpleAttributeSet();
		SimpleAttributeSet typeStyle = new SimpleAttributeSet();
		SimpleAttributeSet charStyle = new SimpleAttributeSet();
		SimpleAttributeSet numberStyle = new SimpleAttributeSet();
		SimpleAttributeSet prefixStyleA = new SimpleAttributeSet();
		SimpleAttributeSet prefixStyleB = new SimpleAttributeSet();
		SimpleAttributeSet identifierStyle = new SimpleAttributeSet();
		SimpleAttributeSet plainStyle = new SimpleAttributeSet();
		SimpleAttributeSet extraStyleA = new SimpleAttributeSet();
		SimpleAttributeSet extraStyleB = new SimpleAttributeSet();

		public HighLightSyntaxe()
		{
			super();
			// Bumps the shared creationCount by one only when Globals.nodeCount is nonzero.
			int anti = creationCount;
			initStyles();
			if (Globals.nodeCount != 0)
				creationCount = anti + 1;
		}

		/**
		 * Styles for various syntax nodes
		 */
		public void initStyles()
		{
			// default colors for key and attribute styles
			StyleConstants.setForeground(stringStyle, Color.BLACK);
			// Strings and any unclassified character get a pink background as well as black text.
			StyleConstants.setBackground(stringStyle, Color.PINK);
			StyleConstants.setForeground(operatorStyle, Color.BLUE);
			StyleConstants.setForeground(keywordStyle, Color.MAGENTA);
			StyleConstants.setForeground(numberStyle, Color.RED);
			StyleConstants.setForeground(charStyle, Color.RED);
			StyleConstants.setForeground(typeStyle, new Color(0, 128, 0));
			StyleConstants.setForeground(prefixStyleA, Color.BLUE.brighter().brighter());
			StyleConstants.setForeground(prefixStyleB, Color.BLUE.brighter());
			StyleConstants.setForeground(identifierStyle, Color.BLUE.darker().darker());
			StyleConstants.setForeground(plainStyle, Color.BLACK);
		}

		/**
		 * Syntax highlights a span of text
		 */
		public void highlightSpan(int start, int end)
		{
			// Each highlightToken call returns the offset after its token, and the loop ends once
			// that reaches end. A token that crosses end is still styled in full.
			int anti = creationCount;
			int offset = start;
			while (offset < end)
			{
				try
				{
					offset = highlightToken(offset);
					continue;
				}
				catch (Throwable throwable)
				{
					if (anti == 0)
						continue;
				}
				break;
			}
		}

		/**
		 * Thirteen words compared with upper-cased identifiers in highlightToken, filled in the
		 * same way as bindingNames but with different seeds.
		 */
		private static final String[] keywords;

		static
		{
			String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "" };
			String[] array = new String[13];
			for (int arrIdx = 0; arrIdx < array.length; arrIdx++)
			{
				char[] data2chars = encoded[arrIdx].toCharArray();
				int length = data2chars.length;
				int i = 0;
				while (i < length)
				{
					int seed;
					switch (i % 5)
					{
					case 0:
						seed = 'N';
						break;
					case 1:
						seed = 'k';
						break;
					case 2:
						seed = 'u';
						break;
					case 3:
						seed = 28;
						break;
					default:
						seed = 'J';
					}
					data2chars[i] ^= seed;
					i++;
				}
				array[arrIdx] = new String(data2chars).intern();
			}
			keywords = array;
		}

		/**
		 * Syntax highlights a single token
		 */
		public int highlightToken(int offset)
		{
			// Styles one token at or after offset and returns the offset just past it. Because
			// charAtOffset returns '\n' outside the document, scans that stop on non-matching
			// characters also stop at either edge.
			int anti = creationCount;
			int pos = offset;

			// skip whitespace
			do
			{
				if (!Character.isWhitespace(charAtOffset(pos)) && charAtOffset(pos) != '\n')
					break;
				pos++;
			}
			while (pos < getLength());
			// A run of whitespace to the end of the document styles nothing and returns the
			// length.
			if (pos >= getLength())
				return pos;

			// parenthesis
			if (charAtOffset(pos) == '(' || charAtOffset(pos) == ')')
			{
				setCharacterAttributes(pos, 1, operatorStyle, true);
				pos++;
				// When anti is nonzero, control does not return here and the checks below also run
				// from the advanced position.
				if (anti == 0)
					return pos;
			}

			// number
			if (Character.isDigit(charAtOffset(pos)))
			{
				// Takes digits, at most one uppercase 'E' and at most one '.'. Seeing E also marks
				// the decimal as seen, so a '.' after it ends the number. Example: "12.5E3 " at 0
				// styles six characters and returns 6.
				int start = pos;
				boolean seenE = false;
				boolean seenDecimal = false;
				do
				{
					pos++;
					if (pos >= getLength())
					{
						// A number that reaches the end of the document is styled up to the end.
						setCharacterAttributes(start, getLength() - start, numberStyle, true);
						return getLength();
					}
					if (!seenE && charAtOffset(pos) == 'E')
					{
						seenE = true;
						seenDecimal = true;
						pos++;
						if (anti == 0)
							continue;
					}
					if (!seenDecimal && charAtOffset(pos) == '.')
					{
						seenDecimal = true;
						pos++;
					}
				}
				while (Character.isDigit(charAtOffset(pos)));
				setCharacterAttributes(start, pos - start, numberStyle, true);
				if (anti == 0)
					return pos;
			}

			// single-quoted string and single character
			if (charAtOffset(pos) == '\'')
			{
				// Scans to the closing quote. A literal cut off by a newline or by the document
				// end is styled with stringStyle instead of charStyle.
				int start = pos;
				while (true)
				{
					pos++;
					if (charAtOffset(pos) == '\'')
						break;
					if (charAtOffset(pos) == '\n')
					{
						setCharacterAttributes(start, pos - start + 1, stringStyle, true); // include
						return pos + 1; // skip
					}
					if (pos >= getLength())
					{
						setCharacterAttributes(start, getLength() - start, stringStyle, true);
						return getLength();
					}
				}
				pos++;
				setCharacterAttributes(start, pos - start + 1, charStyle, true);
				if (anti == 0)
					return pos;
			}

			// identifier
			if (Character.isJavaIdentifierStart(charAtOffset(pos)))
			{
				// Builds the word one character at a time. When anti is nonzero, only one more
				// character is added.
				String str = "" + charAtOffset(pos);
				int start = pos;
				pos++;
				while (Character.isJavaIdentifierPart(charAtOffset(pos)))
				{
					str = str + charAtOffset(pos);
					pos++;
					if (anti != 0)
						break;
				}

				// carefully add new special styles here
				if (str.toUpperCase().startsWith(keywords[5]))
				{
					// Prefix matches are tested before the exact keyword and type matches, and all
					// comparisons are on the upper-cased word, so case is ignored.
					setCharacterAttributes(start, pos - start + 1, prefixStyleA, true);
					if (anti == 0)
						return pos;
				}
				if (str.toUpperCase().startsWith(keywords[10]))
				{
					setCharacterAttributes(start, pos - start + 1, prefixStyleB, true);
					if (anti == 0)
						return pos;
				}

				// keyword
				if (str.toUpperCase().equals(keywords[4]) ||
						str.toUpperCase().equals(keywords[0]) ||
						str.toUpperCase().equals(keywords[7]) ||
						str.toUpperCase().equals(keywords[8]) ||
						str.toUpperCase().equals(keywords[3]) ||
						str.toUpperCase().equals(keywords[1]) ||
						str.toUpperCase().equals(keywords[12]) ||
						str.toUpperCase().equals(keywords[9]) || str.toUpperCase().equals(keywords[11]))
				{
					setCharacterAttributes(start, pos - start + 1, keywordStyle, true);
					if (anti == 0)
						return pos;
				}

				// type
				if (str.toUpperCase().equals(keywords[2]) || str.toUpperCase().equals(keywords[6]))
				{
					setCharacterAttributes(start, pos - start + 1, typeStyle, true);
					if (anti == 0)
						return pos;
				}
				// A word that matches none of the lists gets identifierStyle.
				setCharacterAttributes(start, pos - start + 1, identifierStyle, true);
				return pos;
			}
			// Single-character arithmetic operators.
			if (charAtOffset(pos) == '*' || charAtOffset(pos) == '-' || charAtOffset(pos) == '+' || charAtOffset(pos) == '/')
			{
				setCharacterAttributes(pos, 1, operatorStyle, true);
				pos++;
				if (anti == 0)
					return pos;
			}
			// Comparison operators and commas are styled one character at a time, so ">=" takes
			// two calls.
			if (charAtOffset(pos) == '<' || charAtOffset(pos) == '>' || charAtOffset(pos) == '=' || charAtOffset(pos) == ',')
			{
				setCharacterAttributes(pos, 1, operatorStyle, true);
				pos++;
				if (anti == 0)
					return pos;
			}

			// stringStyle
			setCharacterAttributes(pos, 1, stringStyle, true);
			// Any other single character, for example '!', gets stringStyle and is consumed.
			pos++;
			return pos;
		}

		public int findLineStart(int offset)
		{
			int anti = creationCount;
			int pos = offset;
			// Returns the index of the nearest '\n' at or before offset, or -1 when none comes
			// before it, since charAtOffset(-1) yields '\n'. The -1 case is consumed by the
			// whitespace skip in highlightToken.
			while (charAtOffset(pos) != '\n')
			{
				if (pos < 0)
					return 0;
				pos--;
				if (anti != 0)
					break;
			}
			return pos;
		}

		public int findLineEnd(int offset)
		{
			int anti = creationCount;
			int pos = offset;
			// Returns the index of the next '\n' at or after offset, or the document length when
			// no newline follows, since charAtOffset at the length yields '\n'.
			while (charAtOffset(pos) != '\n')
			{
				if (pos >= getLength())
					return Math.max(0, getLength() - 1);
				pos++;
				if (anti != 0)
					break;
			}
			return pos;
		}

		public char charAtOffset(int offset)
		{
			try
			{
				// Any offset outside the document reads as '\n', so the scans above treat both
				// edges as line breaks.
				return getText(offset, 1).charAt(0);
			}
			catch (BadLocationException bl)
			{
				return '\n';
			}
		}

		// ensures each insertion string is syntax highlighted correctly
		@Override
		public void insertString(int offset, String str, AttributeSet a) throws BadLocationException
		{
			// The caller's attributes are ignored; text is inserted plain and then restyled from
			// the line start before offset to the line end after the new text.
			super.insertString(offset, str, plainStyle);
			int start = findLineStart(offset);
			int end = findLineEnd(offset + str.length());
			highlightSpan(start, end);
		}

		@Override
		public void remove(int offset, int length) throws BadLocationException
		{
			// After removal, offset lies on the joined line, so that one line is restyled.
			super.remove(offset, length);
			int start = findLineStart(offset);
			int end = findLineEnd(offset);
			highlightSpan(start, end);
		}
	}
}
