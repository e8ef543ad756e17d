/*
 * Renders each property-name cell of a JTable as one reused JLabel, colored by selection state and
 * given an icon that shows whether a comparison or an extraction rule exists for that name. The
 * rule lookups go through the JMSMessage passed in, using a key made of a prefix plus the cell
 * text. The static JJMSPropertiesEditor.flowFlag is read on every paint; when nonzero, selected
 * cells get the unselected colors and the icon is cleared. The prefix array is filled once at
 * class load by the static block.
 */
package com.velbelix.opensphere.msg.jms.editors;

import com.velbelix.opensphere.msg.jms.JMSMessage;
import com.velbelix.opensphere.msg.ui.JMsgEditor;
import com.velbelix.opensphere.xml.comparison.ui.ComparisonIcons;
import com.velbelix.opensphere.xml.extraction.ui.ExtractionIcons;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PropertyCellRenderer extends DefaultTableCellRenderer implements ComparisonIcons, ExtractionIcons {
	private static final long serialVersionUID = 1L;

	/**
	 * The same label is returned for every cell, so each call must reset its text, colors and
	 * icon.
	 */
	private JLabel label = new JLabel();

	private JMSMessage jmsEditor;
	private Color selectionBackground;
	private Color selectionForeground;
	private Color defaultBackground;

	public PropertyCellRenderer(JTable table, JMSMessage jmsEditor) {
		super();
		this.jmsEditor = jmsEditor;
		// Colors are captured once here, so later changes to the table's selection colors are not
		// picked up.
		selectionBackground = table.getSelectionBackground();
		selectionForeground = table.getSelectionForeground();
		defaultBackground = label.getBackground();
		// Without opacity the label would not paint its background color.
		label.setOpaque(true);
	}

	/**
	 * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object,
	 *      boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		int aborting = JJMSPropertiesEditor.flowFlag;

		// A non-String value throws ClassCastException here.
		label.setText((String)value);
		if (isSelected) {
			label.setBackground(selectionBackground);
			label.setForeground(selectionForeground);

			if (aborting != 0) {
				label.setBackground(defaultBackground);
				label.setForeground(Color.BLACK);
			}
		} else {
			label.setBackground(defaultBackground);
			label.setForeground(Color.BLACK);
		}
		// The comparison icon wins over the extraction icon, because the method returns early when
		// the flag is zero.
		JMsgEditor editor = jmsEditor.getMsgEditor();
		if (editor == null) {
			label.setIcon(null);
			if (aborting == 0) {
				return label;
			}
		}
		if (editor.isComparisonEnabled()) {
			// Slot 0 of the prefixes forms comparison keys, for example prefixes[0] + "name".
			boolean hasComparison = jmsEditor.getComparisonTable().findRule(prefixes[0] + value, false) != null;
			label.setIcon(hasComparison ? COMPARISON_ICON : NO_COMPARISON_ICON);
			if (aborting == 0) {
				return label;
			}
		}
		// Reached when comparison is off, or when comparison is on and the flag is nonzero.
		if (editor.isExtractionEnabled()) {
			boolean hasExtraction = jmsEditor.getExtractionTable().findRule(prefixes[1] + value, false) != null;
			label.setIcon(hasExtraction ? EXTRACTION_ICON : NO_EXTRACTION_ICON);
			if (aborting != 0) {
				label.setIcon(null);
			}
		} else {
			label.setIcon(null);
		}
		return label;
	}

	/**
	 * Slot 1 of the prefixes forms extraction keys.
	 */
	private static final String[] prefixes;

	// Decodes the encoded key prefixes at class load time.
	static {
		String[] strings = new String[2];
		String[] target = strings;
		int index = 0;
		String encoded = "h6";
		int nextState = -1;
		outer: while (true) {
			int state = nextState;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int limit = length;
			char[] buffer = chars;
			int phase;
			if (length <= 1) {
				phase = 0;
			} else {
				phase = 1;
			}
			while (true) {
				if (phase == 0) {
					char[] work = buffer;
					int workPos = pos;
					while (true) {
						char ch = work[workPos];
						int key;
						// The XOR key cycles through five values chosen by the character position
						// modulo 5.
						switch (pos % 5) {
							case 0:
								key = 71;
								break;
							case 1:
								key = 118;
								break;
							case 2:
								key = 72;
								break;
							case 3:
								key = 3;
								break;
							default:
								key = 50;
								break;
						}
						work[workPos] = (char) (ch ^ key);
						pos++;
						if ((limit = limit) != 0) {
							break;
						}
						work = buffer;
						workPos = limit;
					}
					phase = 1;
					continue;
				}
				if ((limit = limit) <= pos) {
					String decoded = new String(buffer).intern();
					int end = limit;
					// Starting state -1 stores the first result in slot 0 and loops once more for
					// slot 1; state 0 stores that result and publishes the array.
					switch (state) {
						case 0:
							target[index] = decoded;
							prefixes = strings;
							break outer;
						default:
							target[index] = decoded;
							target = strings;
							index = 1;
							encoded = "h6";
							nextState = 0;
							continue outer;
					}
				}
				phase = 0;
			}
		}
	}
}
