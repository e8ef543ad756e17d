/*
 * Builds a popup menu node for one TestSuite and turns menu clicks into calls on that suite.
 * Labels and icons are static values filled once by the static block through decode, and each new
 * menu's items take them when the menu is created. The constructor lays out the items, registers
 * this object as their listener and syncs item states. actionPerformed matches the clicked item's
 * text against the label table, and setItemState rechecks the suite's running flag and status to
 * relabel and enable items.
 */
package com.velbelix.opensphere.testengine;

import com.velbelix.opensphere.CancelledException;
import com.velbelix.opensphere.Dependable;
import com.velbelix.opensphere.ExecutionStates;
import com.velbelix.opensphere.IconLoader;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.tree.MenuDynamicTreeNode;

import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

public class TestSuiteMenu extends MenuDynamicTreeNode implements Dependable {
	private static final long serialVersionUID = 1L;
	static Logger log = Logger.getLogger(TestSuiteMenu.class.getName());
	private static ImageIcon defaultIcon;
	private static ImageIcon alternateIcon;
	private static ImageIcon secondaryIcon;
	private static ImageIcon tertiaryIcon;
	private static ImageIcon quaternaryIcon;
	private static ImageIcon quinaryIcon;
	private static ImageIcon senaryIcon;
	protected static final String menuKey;
	protected static final String itemKey;
	protected static final String actionKey;
	protected static final String commandKey;
	private static final String iconKey;
	private static final String textKey;
	protected static final String labelKey;
	public static final String suiteKey;
	public static final String nodeKey;
	/**
	 * These initializers index menuLabels and read the icons; class initialization, including the
	 * static block, finishes before any instance exists, so both are already filled here. Several
	 * items share senaryIcon.
	 */
	private JMenuItem toggleItem = new JMenuItem(menuLabels[3], alternateIcon);
	private JMenuItem restartItem = new JMenuItem(menuLabels[4],
			secondaryIcon);
	private JMenuItem clearItem = new JMenuItem(menuLabels[6],
			tertiaryIcon);
	private JMenuItem propertiesItem = new JMenuItem(menuLabels[9],
			quaternaryIcon);
	private JMenuItem enableItem = new JMenuItem(menuLabels[2], quinaryIcon);
	private JMenuItem addItem = new JMenuItem(menuLabels[10], senaryIcon);
	private JMenuItem removeItem = new JMenuItem(menuLabels[7], senaryIcon);
	private JMenuItem stopItem = new JMenuItem(menuLabels[5], senaryIcon);
	private TestSuite suite;
	private static final String[] menuLabels;

	static {

		textKey = decode("");
		labelKey = decode("");
		actionKey = decode("");
		menuKey = decode("");
		nodeKey = decode("");
		commandKey = decode("");
		itemKey = decode("");
		suiteKey = decode("");
		iconKey = decode("");

		menuLabels = new String[] {
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), decode(""), decode(""), decode(""), decode(""),
				decode(""), };

		defaultIcon = IconLoader.loadIcon(decode(""));
		alternateIcon = IconLoader.loadIcon(decode(""));
		secondaryIcon = IconLoader.loadIcon(decode(""));
		tertiaryIcon = IconLoader.loadIcon(decode(""));
		quaternaryIcon = IconLoader.loadIcon(decode(""));
		quinaryIcon = IconLoader.loadIcon(decode(""));
		senaryIcon = IconLoader.loadIcon(decode(""));

	}

	/**
	 * Restores an embedded string literal by reversing its XOR masking.
	 */
	private static String decode(String encoded) {
		// XOR with a fixed mask is its own inverse, so this loop undoes the masking; the mask
		// cycles every five characters, e.g. index 7 gives 7 % 5 = 2 and so mask 120.
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
			case 0:
				mask = 111;
				break;
			case 1:
				mask = 114;
				break;
			case 2:
				mask = 120;
				break;
			case 3:
				mask = 118;
				break;
			default:
				mask = 58;
				break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		// intern makes equal decoded texts share one instance, though comparisons elsewhere still
		// use equals.
		return new String(chars).intern();
	}

	/**
	 * Items go in a fixed order, grouped by separators; entries added through the inherited
	 * addMenuItem are not kept in fields here, while the field items stay reachable for
	 * setItemState.
	 */
	public TestSuiteMenu(TestSuite testsuite) {
		super(testsuite);

		suite = testsuite;
		toggleItem.addActionListener(this);
		add(toggleItem);

		restartItem.addActionListener(this);
		add(restartItem);

		clearItem.addActionListener(this);
		add(clearItem);
		addSeparator();

		propertiesItem.addActionListener(this);
		add(propertiesItem);

		addSeparator();
		addMenuItem(menuLabels[13]);

		addMenuItem(menuLabels[14]);

		addMenuItem(menuLabels[11]);

		addMenuItem(menuLabels[8]);

		addSeparator();

		addItem.addActionListener(this);
		add(addItem);

		removeItem.addActionListener(this);
		add(removeItem);

		addMenuItem(menuLabels[12]);

		addSeparator();

		enableItem.addActionListener(this);
		add(enableItem);

		stopItem.addActionListener(this);
		add(stopItem);
		// Runs last so the toggle text and enabled flags match the suite's state as soon as the
		// menu exists.
		setItemState();

	}

	@Override
	public void actionPerformed(ActionEvent actionevent) {

		// Read before super.actionPerformed so the whole dispatch uses one value; when false, the
		// first matching label ends the handler, and when true, checks go on down the list, so an
		// item whose text also matches a later label runs that action as well.
		boolean flag = TestCase.alternateMode;

		super.actionPerformed(actionevent);
		JMenuItem jmenuitem;
		jmenuitem = (JMenuItem) actionevent.getSource();
		try {
			// Dispatch is by the item's current text, so the toggle item reaches whichever branch
			// matches the label setItemState last gave it.
			if (jmenuitem.getText().equals(menuLabels[16])) {
				suite.run(true);
				if (!flag)
					return;
			}
			if (jmenuitem.getText().equals(menuLabels[18])) {
				suite.run(false);
				if (!flag)
					return;
			}
			if (jmenuitem.getText().equals(menuLabels[24])) {
				suite.clear();
				if (!flag)
					return;
			}
			if (jmenuitem.getText().equals(menuLabels[19])) {
				suite.restart();
				if (!flag)
					return;
			}
			if (jmenuitem.getText().equals(menuLabels[15])) {
				suite.addChild(new TestCase(suite));
				if (!flag)
					return;
			}
			if (jmenuitem.getText().equals(menuLabels[25])) {
				suite.getHandler().handle(suite, menuLabels[22]);
				if (!flag)
					return;
			}
			if (jmenuitem.getText().equals(menuLabels[17])) {
				suite.copy();
				if (!flag)
					return;
			}
			if (jmenuitem.getText().equals(menuLabels[23])) {
				suite.showProperties();
				if (!flag)
					return;
			}
			if (jmenuitem.getText().equals(menuLabels[20])) {
				// This last branch needs no early return because nothing follows it.
				TestSuite.export((new TestSuite[] { suite }));
			}
		} catch (CancelledException cancelled) {
			// a cancelled action needs no report
		} catch (Throwable throwable) {
			// Any other failure, including Errors, is shown in a dialog with menuLabels[21]
			// instead of propagating to the event thread.
			JOptionDialog.showException(menuLabels[21], throwable);
		}
	}

	@Override
	public void setItemState() {

		int i;

		// The parent's state update runs first; suite stays null until the constructor's
		// assignment, so this guard keeps any earlier call from dereferencing it.
		super.setItemState();
		if (suite == null)
			return;
		// Only a running suite outside alternateMode gets alternateIcon and menuLabels[1]; in
		// alternateMode, or when the suite is idle, the toggle shows defaultIcon and
		// menuLabels[0].
		if (suite.isRunning()) {
			toggleItem.setIcon(alternateIcon);
			toggleItem.setText(menuLabels[1]);
			if (TestCase.alternateMode) {
				toggleItem.setIcon(defaultIcon);
				toggleItem.setText(menuLabels[0]);
			}
		} else {
			toggleItem.setIcon(defaultIcon);
			toggleItem.setText(menuLabels[0]);
		}
		boolean flag1 = suite.canClear();
		i = suite.getStatus();
		restartItem.setEnabled(suite.canRestart());
		clearItem.setEnabled(flag1);
		// enableItem is usable only when the suite's status is DONE or FAILED; any other status
		// disables it.
		enableItem.setEnabled(i == ExecutionStates.DONE || i == ExecutionStates.FAILED);

	}

}
