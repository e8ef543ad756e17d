/*
 * Renders cells of a JAttributeTable as an opaque label. The first two rows get a header
 * background, and later rows alternate two backgrounds. In column 0 of a non-empty data row, an
 * icon shows whether that row is chosen in the table's comparison or extraction mode. The font and
 * the three background colors come from UIManager keys held in STRINGS, with fixed fallbacks when
 * a key has no entry. Swing reuses this one label for every cell, so each call resets the text and
 * icon before setting them.
 */
package com.velbelix.opensphere.xml;

import java.awt.Color;
import java.awt.Component;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import com.velbelix.opensphere.xml.comparison.ui.ComparisonIcons;
import com.velbelix.opensphere.xml.extraction.ui.ExtractionIcons;

class AttributeCellRenderer extends
		JLabel implements TableCellRenderer
{
	private static Logger logger;

	private JAttributeTable attributeTable;
	private Color headerBackground;
	private Color evenRowBackground = null;
	private Color oddRowBackground = null;
	String text = null;
	int lastRow = 0;
	private static final String[] STRINGS;

	// Strings are stored encoded and decoded when the class is loaded.
	static
	{
		String[] encoded = { "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++)
		{
			decoded[i] = decode(encoded[i]);
		}
		STRINGS = decoded;
		logger = Logger.getLogger(JAttributeTable.class.getName());
	}

	/**
	 * Reverses the stored encoding by XOR-ing each character with one of five keys, picked by the
	 * character's position modulo 5, and interns the result.
	 */
	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 65;
					break;
				case 1:
					key = 88;
					break;
				case 2:
					key = 74;
					break;
				case 3:
					key = 35;
					break;
				default:
					key = 96;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public AttributeCellRenderer(JAttributeTable attributeTable)
	{
		this.attributeTable = attributeTable;
		setOpaque(true);
		setFont(UIManager.getFont(STRINGS[2]));
		// UIManager lookups may return null, in which case the setters fall back to fixed colors;
		// for example, odd rows then get RGB 240,240,240.
		setHeaderBackground(UIManager.getColor(STRINGS[3]));
		setEvenRowBackground(UIManager.getColor(STRINGS[0]));
		setOddRowBackground(UIManager.getColor(STRINGS[1]));
	}

	public void setHeaderBackground(Color color)
	{
		if (color == null)
		{
			color = new Color(230, 230, 230);
		}
		headerBackground = color;
	}

	public void setEvenRowBackground(Color c)
	{
		if (c == null)
		{
			c = new Color(255, 255, 255);
		}
		
		evenRowBackground = c;
	}

	public void setOddRowBackground(Color c)
	{
		if (c == null)
		{
			c = new Color(240, 240, 240);
		}
		
		oddRowBackground = c;
	}

	/**
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// The value must be null or a String; null shows as empty text.
		if (value == null)
		{
			setText("");
		}
		else
		{
			setText((String)value);
		}
		lastRow = row;
		// The label is shared across cells, so without this an icon left from an earlier cell
		// would show here.
		setIcon(null);//clear previous
		// set color of the cells based on type (header, even, odd)
		if (row < 2)
		{
			setBackground(headerBackground);
		}
		else
		{
			// Data rows alternate starting at row 2: row 2 takes the even color and row 3 the odd
			// one.
			setBackground((row % 2 == 0) ? evenRowBackground : oddRowBackground);
			if(column == 0 && (value != null && !value.equals("")))
			{
				// Comparison mode is checked first, so when both modes are on only the comparison
				// icon appears.
				if (attributeTable.isComparisonMode())
				{
					setIcon(attributeTable.isComparisonRowSelected(lastRow) ?
								ComparisonIcons.COMPARISON_ICON :
								ComparisonIcons.NO_COMPARISON_ICON);
				}
				else 
				if (attributeTable.isExtractionMode())
				{
					setIcon(attributeTable.isExtractionRowSelected(lastRow) ? ExtractionIcons.EXTRACTION_ICON : ExtractionIcons.NO_EXTRACTION_ICON);
				}
			}
		}
		return this;
	}
}
