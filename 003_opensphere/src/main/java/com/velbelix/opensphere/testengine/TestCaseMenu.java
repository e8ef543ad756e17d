/*
 * Builds the context menu for one TestCase tree node and keeps its items in step with the test
 * case. A static initializer runs before any menu exists: it turns the embedded strings into keys,
 * item texts and icon names with a repeating XOR helper. The constructor builds the items,
 * registers the menu as their listener, and then syncs their state. actionPerformed works out
 * which item was clicked by comparing its current text with entries of messages, and calls the
 * matching TestCase operation. setItemState sets the toggle item's text and icon and enables the
 * step and halt items from the test case's active flag and status.
 */
package com.velbelix.opensphere.testengine;

import com.velbelix.opensphere.AppContext;
import com.velbelix.opensphere.Dependable;
import com.velbelix.opensphere.ExecutionStates;
import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.notice.JMessagePane;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.tree.MenuDynamicTreeNode;

import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

/**
 * Provides a context sensitive menu operating on a TestCase object.
 */
public class TestCaseMenu extends MenuDynamicTreeNode implements Dependable {
    private static final long serialVersionUID = 1L;

    /**
     * The menu's logger.
     */
    static Logger logger;

    /**
     * Icon of the toggle item while the test case is not active.
     */
    private static ImageIcon stopIcon;

    /**
     * Icon of the toggle item while the test case is active.
     */
    private static ImageIcon startIcon;

    /**
     * Icon of the step item.
     */
    private static ImageIcon runIcon;

    /**
     * Icon of the halt item.
     */
    private static ImageIcon abortIcon;

    /**
     * Icon shared by the reload, save and help items.
     */
    private static ImageIcon toolIcon;

    /*
     * Keys decoded in the static initializer.
     */
    protected static final String propertiesKey;

    protected static final String groupKey;

    public static final String nameKey;

    protected static final String valueKey;

    protected static final String hostKey;

    protected static final String idKey;

    protected static final String pathKey;

    /**
     * Decoded menu texts.
     */
    private static final String[] messages;

    static {
        propertiesKey = decode("");
        groupKey = decode("");
        nameKey = decode("");
        valueKey = decode("");
        hostKey = decode("");
        idKey = decode("");
        pathKey = decode("");

        // Every slot from 0 to 24 is filled. The instance fields, the constructor, actionPerformed
        // and setItemState all reach these texts by index, so the positions must stay fixed.
        String[] table = new String[25];
        table[0] = decode("");
        table[1] = decode("");
        table[2] = decode("");
        table[3] = decode("");
        table[4] = decode("");
        table[5] = decode("");
        table[6] = decode("");
        table[7] = decode("");
        table[8] = decode("");
        table[9] = decode("");
        table[10] = decode("");
        table[11] = decode("");
        table[12] = decode("");
        table[13] = decode("");
        table[14] = decode("");
        table[15] = decode("");
        table[16] = decode("");
        table[17] = decode("");
        table[18] = decode("");
        table[19] = decode("");
        table[20] = decode("");
        table[21] = decode("");
        table[22] = decode("");
        table[23] = decode("");
        table[24] = decode("");
        messages = table;

        logger = Logger.getLogger(AppContext.class.getName());

        // The icons are set here, before any instance exists, so the item field initializers below
        // always see them loaded.
        stopIcon = IconLoader.getIcon(decode(""));
        startIcon = IconLoader.getIcon(decode(""));
        runIcon = IconLoader.getIcon(decode(""));
        abortIcon = IconLoader.getIcon(decode(""));
        toolIcon = IconLoader.getIcon(decode(""));
    }

    /**
     * The menu items.
     */
    private JMenuItem toggleItem = new JMenuItem(messages[13], startIcon);
    /**
     * Each menu gets its own items. Clicks are matched by text, so changing an item's text in
     * setItemState also changes which branch of actionPerformed it matches.
     */
    private JMenuItem stepItem = new JMenuItem(messages[21], runIcon);
    private JMenuItem haltItem = new JMenuItem(messages[15], abortIcon);
    private JMenuItem reloadItem = new JMenuItem(messages[19], toolIcon);
    private JMenuItem saveItem = new JMenuItem(messages[20], toolIcon);
    private JMenuItem helpItem = new JMenuItem(messages[14], toolIcon);

    /**
     * The test component represented by this menu.
     */
    private TestCase testCase;

    /**
     * Creates a new TestCaseMenu.
     *
     * @param tc The test component represented by this menu.
     */
    public TestCaseMenu(TestCase tc) {

        super(tc);
        testCase = tc;

        // The menu itself listens to each of its own items, so every click on them goes through
        // actionPerformed.
        toggleItem.addActionListener(this);
        add(toggleItem);

        stepItem.addActionListener(this);
        add(stepItem);

        haltItem.addActionListener(this);
        add(haltItem);

        addSeparator();

        // These entries are added through the superclass helper rather than as fields, so this
        // class keeps no reference to them.
        addMenuItem(messages[18]);
        addMenuItem(messages[22]);
        addMenuItem(messages[16]);
        addMenuItem(messages[12]);

        addSeparator();

        reloadItem.addActionListener(this);
        add(reloadItem);

        saveItem.addActionListener(this);
        add(saveItem);

        addMenuItem(messages[17]);

        addSeparator();

        helpItem.addActionListener(this);
        add(helpItem);

        // This runs last, after testCase is assigned and every item has been added, so the new
        // menu starts out reflecting the test case's current state.
        setItemState();
    }

    /**
     * Invoked when an action occurs, calling listener's logics when applicable.
     *
     * @param event The activation event to process.
     */
    @Override
    public void actionPerformed(final ActionEvent event) {

        // The flag is read once, before the superclass handler runs, and that value decides for
        // the whole dispatch whether later branches are also tried.
        boolean fallThrough = TestCase.fallThrough;

        super.actionPerformed(event);

        JMenuItem source = (JMenuItem) event.getSource();

        // These three texts return right after the superclass handler, without calling the test
        // case.
        if (source.getText().equals(messages[9]) || source.getText().equals(messages[3]) ||
                source.getText().equals(messages[7])) {
            return;
        }

        try {

            // Unless the flag is set, only the first matching item is handled
            if (source.getText().equals(messages[10])) {
                // This branch runs the test case with execute(true); the next branch uses
                // execute(false).
                testCase.execute(true);
                if (!fallThrough) {
                    return;
                }
            }

            if (source.getText().equals(messages[1])) {
                testCase.execute(false);
                if (!fallThrough) {
                    return;
                }
            }

            if (source.getText().equals(messages[4])) {
                // The message pane is cleared before reset is called.
                testCase.setMessagePane((JMessagePane) null);
                testCase.reset();
                if (!fallThrough) {
                    return;
                }
            }
            if (source.getText().equals(messages[0])) {
                testCase.open();
                if (!fallThrough) {
                    return;
                }
            }
            if (source.getText().equals(messages[2])) {
                // Instead of acting on the test case directly, this branch hands it to its owner
                // along with messages[5].
                testCase.getOwner().handle(testCase, messages[5]);
                if (!fallThrough) {
                    return;
                }
            }

            if (source.getText().equals(messages[8])) {
                testCase.clear();
                if (!fallThrough) {
                    return;
                }
            }

            if (source.getText().equals(messages[11])) {
                testCase.showProperties();
            }

        } catch (Exception e) {
            // Any exception from the calls above is shown through JOptionDialog.showException with
            // messages[6]; it is not passed on to the event thread.
            JOptionDialog.showException(messages[6], e);
            return;
        }
    }

    /**
     * Enables/disables the items depending on the test scenario's state.
     */
    @Override
    public void setItemState() {

        // The superclass update runs first. A menu with no test case keeps whatever state that
        // update left.
        super.setItemState();
        if (testCase == null) {
            return;
        }

        // Trace of the three cases: active with the flag off gives startIcon and messages[23];
        // active with the flag on, and any inactive case, give stopIcon and messages[24].
        if (testCase.isActive()) {
            toggleItem.setIcon(startIcon);
            toggleItem.setText(messages[23]);
            if (TestCase.fallThrough) {
                toggleItem.setIcon(stopIcon);
                toggleItem.setText(messages[24]);
            }
        } else {
            toggleItem.setIcon(stopIcon);
            toggleItem.setText(messages[24]);
        }

        int state = testCase.getStatus();

        // Step needs an active test case whose status is none of -1, PREPARED and RUNNING; for
        // example, RUNNING disables it. Halt is enabled exactly when the status is PREPARED or
        // RUNNING, so the two are never enabled together.
        stepItem.setEnabled(state != -1 && state != ExecutionStates.PREPARED &&
                state != ExecutionStates.RUNNING && testCase.isActive());

        haltItem.setEnabled(state == ExecutionStates.PREPARED || state == ExecutionStates.RUNNING);
    }

    /**
     * Reverses the XOR encoding of an embedded string.
     */
    private static String decode(final String encoded) {
        // toCharArray returns a new array, so changing chars leaves the argument unchanged.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int what;
            // The key repeats every five characters: indices 0 to 4 use 27, 9, 106, 112 and 83,
            // and index 7 uses 106 because 7 % 5 is 2. XOR with the same key undoes itself, so the
            // same pattern both encodes and decodes.
            switch (index % 5) {
                case 0:
                    what = 27;
                    break;
                case 1:
                    what = 9;
                    break;
                case 2:
                    what = 106;
                    break;
                case 3:
                    what = 112;
                    break;
                default:
                    what = 83;
                    break;
            }
            chars[index] = (char) (chars[index] ^ what);
            index++;
        }
        // Interning makes equal decoded texts share one instance. The comparisons in
        // actionPerformed still use equals.
        return new String(chars).intern();
    }
}
