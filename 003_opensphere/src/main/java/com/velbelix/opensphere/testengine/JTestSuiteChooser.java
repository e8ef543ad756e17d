/*
 * Presents a dialog listing test suites and returns the ones the user picked, filtered by a mode
 * flag. Each constructor builds the list from an array, a vector or a set, stores the mode and
 * then calls layoutComponents. layoutComponents installs the renderer, preselects the first row
 * and places the scrolled list into the dialog's custom panel. After the dialog closes,
 * getSelectedSuites reads the selection only if it was closed with OK. It and the inner renderer
 * apply the same test, isEnabled in flag mode and isRunnable otherwise, so highlighting matches
 * what is returned.
 */
package com.velbelix.opensphere.testengine;

import com.velbelix.swing.JOkCancelDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Choose one or more TestSuites from a list.
 */
public class JTestSuiteChooser extends JOkCancelDialog {
	private static final long serialVersionUID = 1L;
	private JList<TestSuite> suiteList;
	/**
	 * When true, rows are tested with isEnabled; when false, with isRunnable.
	 */
	private boolean flagMode = false;
	/**
	 * Filled once by the static initializer below; layoutComponents uses entry 0 as the list
	 * panel's border title and entries 1 and 2 as layout constraints.
	 */
	private static final String[] strings;

	// Builds the string table by XOR-decoding each entry.
	static {
		String[] strings1 = new String[3];
		String[] target = strings1;
		int i = 0;
		String s = "";
		int j = -1;
		// Each outer pass turns the current source text into chars, XORs every char with a key
		// chosen by its position, interns the result and stores it at index i. The switch on j
		// then picks the next index, so slots are filled in the order 0, 1, 2.
		outer: while (true) {
			int current = j;
			char[] chars = s.toCharArray();
			int length = chars.length;
			int pos = 0;
			int limit = length;
			char[] buffer = chars;
			int mode;
			// The mode only decides whether the first inner pass decodes or checks for completion;
			// a longer string reaches mode 0 on the next pass, so every char is decoded either
			// way.
			if (length <= 1) {
				mode = 0;
			} else {
				mode = 1;
			}
			while (true) {
				if (mode == 0 && pos < limit) {
					char[] work = buffer;
					int at = pos;
					while (true) {
						char ch = work[at];
						int key;
						// The key repeats with period 5, for example position 7 gives 7 % 5 = 2
						// and key 107.
						switch (pos % 5) {
						case 0:
							key = 19;
							break;
						case 1:
							key = 43;
							break;
						case 2:
							key = 107;
							break;
						case 3:
							key = 79;
							break;
						default:
							key = 10;
							break;
						}
						work[at] = (char) (ch ^ key);
						pos++;
						// limit is nonzero here because pos < limit held, so exactly one char is
						// decoded per inner pass.
						if (limit != 0) {
							break;
						}
						work = buffer;
						at = limit;
					}
					mode = 1;
					continue;
				}
				// Once all chars are decoded the string is stored; the case for j = 1 publishes
				// the finished array to strings and leaves the loop.
				if (limit <= pos) {
					String value = new String(buffer).intern();
					switch (current) {
					case 0:
						target[i] = value;
						target = strings1;
						i = 2;
						s = "";
						j = 1;
						continue outer;
					case 1:
						target[i] = value;
						strings = strings1;
						break outer;
					default:
						target[i] = value;
						target = strings1;
						i = 1;
						s = "";
						j = 0;
						continue outer;
					}
				}
				mode = 0;
			}
		}
	}

	public JTestSuiteChooser(String title, TestSuite[] tests, boolean flagMode) {
		super(title);
		suiteList = new JList<TestSuite>(tests);
		this.flagMode = flagMode;
		layoutComponents();
	}

	public JTestSuiteChooser(String title, Vector<TestSuite> tests, boolean flagMode) {
		super(title);
		suiteList = new JList<TestSuite>(tests);
		this.flagMode = flagMode;

		layoutComponents();
	}

	public JTestSuiteChooser(String title, Set<TestSuite> suites, boolean flagMode) {
		super(title);
		suiteList = new JList<TestSuite>(suites.toArray(new TestSuite[suites.size()]));
		this.flagMode = flagMode;

		layoutComponents();
	}

	private void layoutComponents() {
		suiteList.setCellRenderer(new TestSuiteCellRenderer());
		// Preselecting row 0 means OK without touching the list still returns the first suite if
		// it passes the mode test; on an empty list JList ignores this index.
		suiteList.setSelectedIndex(0);

		JPanel p = new JPanel(new BorderLayout());
		p.add(new JScrollPane(suiteList), strings[1]);
		p.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), strings[0]));

		JPanel cp = getCustomPanel();
		cp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		cp.add(p, strings[2]);
	}

	/**
	 * Returns null rather than an empty array when the dialog was not closed with OK, nothing is
	 * selected, or no selected suite passes the mode test. For example, with flag mode off and two
	 * selected suites of which one is not runnable, a one-element array results.
	 */
	public TestSuite[] getSelectedSuites() {
		List<TestSuite> list = new ArrayList<TestSuite>();
		if (wasClosedWith() == BUT_OK) {
			List<TestSuite> tcList = suiteList.getSelectedValuesList();
			for (int i = 0; tcList != null && i < tcList.size(); i++) {
				TestSuite t = tcList.get(i);
				if (flagMode) {
					if (t.isEnabled())
						list.add(t);
				} else if (t.isRunnable())
					list.add(t);
			}
		}
		return list.size() == 0 ? null : list.toArray(new TestSuite[list.size()]);
	}

	/**
	 * Draws each suite as a fresh label with its icon. A selected row gets selection colours only
	 * if it passes the same mode test as getSelectedSuites; otherwise it keeps the list
	 * background, and disabled suites get gray text.
	 */
	class TestSuiteCellRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = 1L;

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			TestSuite t = (TestSuite) value;
			JLabel l = new JLabel(t.toString());
			l.setOpaque(true);
			l.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			l.setIcon(t.getNodeImage(false));

			if (isSelected && (flagMode && t.isEnabled() || !flagMode && t.isRunnable())) {
				l.setBackground(list.getSelectionBackground());
				l.setForeground(list.getSelectionForeground());
			} else {
				l.setBackground(list.getBackground());
				l.setForeground(t.isEnabled() ? list.getForeground() : Color.gray);
			}
			return l;
		}

	}
}
