/*
 * Builds one set of Swing actions for a message list editor (file, row editing, navigation, pane
 * toggles and search) and sends each action's event to a method on the current JMsgListEditor. The
 * constructor stores the menu bar and tool bar it is given, then initListeners attaches one
 * listener per action and sets the initial enabled states. Each listener reads the editor field
 * only when it fires, so setEditor can change the target after construction. Nothing here watches
 * the editor, so updateActionStates must be called whenever editor state changes. Labels for the
 * three custom actions come from a static table decoded once at class load.
 */
package com.velbelix.opensphere.msg.ui;

import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.xml.action.XmlLoadAction;
import com.velbelix.opensphere.xml.action.XmlSaveAction;
import com.velbelix.swing.control.action.ActionAddRow;
import com.velbelix.swing.control.action.ActionCopyRow;
import com.velbelix.swing.control.action.ActionFind;
import com.velbelix.swing.control.action.ActionMoveDown;
import com.velbelix.swing.control.action.ActionMoveUp;
import com.velbelix.swing.control.action.ActionNavigateFirst;
import com.velbelix.swing.control.action.ActionNavigateLast;
import com.velbelix.swing.control.action.ActionNavigateNext;
import com.velbelix.swing.control.action.ActionNavigatePrevious;
import com.velbelix.swing.control.action.ActionOpenFile;
import com.velbelix.swing.control.action.ActionRemoveRow;
import com.velbelix.swing.control.action.ActionSave;
import com.velbelix.swing.control.action.ActionSaveAs;
import com.velbelix.swing.control.action.ActionSearchAgain;
import com.velbelix.swing.control.action.DefaultAction;
import com.velbelix.swing.control.action.JLFAbstractAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;

public class ActionRedirector {

    /**
     * Decoded strings looked up by position; the fields below use indices 0 to 10, so the table
     * must keep at least eleven entries in this order.
     */
    private static final String[] labels;

    static {
        // Resource strings are stored XOR-encoded and decoded once at class load.
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", ""};
        // One decoded slot for each encoded entry, at the same index.
        labels = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            labels[index] = decode(encoded[index]);
        }
    }

    /**
     * Each char is XORed with a key that repeats every five positions, so running the method twice
     * gives back the input; an empty input gives an empty result.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            // The position within the five-step cycle picks the key; for example, position 7 gives
            // 7 % 5 = 2 and uses the case 2 key.
            switch (pos % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * Field initializers run before the constructor body, so every icon and action already exists
     * when initListeners attaches listeners.
     */
    private Icon primaryIcon = IconLoader.getIcon(labels[0]);
    private Icon secondaryIcon = IconLoader.getIcon(labels[4]);
    protected JLFAbstractAction openAction = new ActionOpenFile();
    protected JLFAbstractAction saveAction = new ActionSave();
    protected JLFAbstractAction saveAsAction = new ActionSaveAs();
    protected JLFAbstractAction addRowAction = new ActionAddRow();
    protected JLFAbstractAction copyRowAction = new ActionCopyRow();
    protected JLFAbstractAction removeRowAction = new ActionRemoveRow();
    protected JLFAbstractAction moveUpAction = new ActionMoveUp();
    protected JLFAbstractAction moveDownAction = new ActionMoveDown();
    protected JLFAbstractAction xmlSaveAction = new XmlSaveAction();
    protected JLFAbstractAction xmlLoadAction = new XmlLoadAction();
    /**
     * Reload and validate share primaryIcon, while merge below uses secondaryIcon; all three take
     * their text arguments from the decoded label table.
     */
    protected JLFAbstractAction reloadAction = new DefaultAction(labels[1], primaryIcon, labels[6], labels[3], 'R');
    protected JLFAbstractAction validateAction = new DefaultAction(labels[2], primaryIcon, labels[8], labels[9], 'V');
    protected JLFAbstractAction mergeAction = new DefaultAction(labels[10], secondaryIcon, labels[5], labels[7], 'M');
    protected JLFAbstractAction firstAction = new ActionNavigateFirst();
    protected JLFAbstractAction nextAction = new ActionNavigateNext();
    protected JLFAbstractAction previousAction = new ActionNavigatePrevious();
    protected JLFAbstractAction lastAction = new ActionNavigateLast();
    protected JLFAbstractAction findAction = new ActionFind();
    protected JLFAbstractAction findAgainAction = new ActionSearchAgain();
    private MsgMenuBar messageContext;
    private MsgToolBar messageSelection;
    /**
     * Package-private and may be null until setEditor is called; updateActionStates checks for
     * null before it reads this field.
     */
    JMsgListEditor editor;

    public ActionRedirector(MsgMenuBar messageContext, MsgToolBar messageSelection) {
        // Leaves the editor null, so the updateActionStates call made during construction starts
        // in its all-disabled branch.
        this(messageContext, messageSelection, null);
    }

    public ActionRedirector(MsgMenuBar messageContext, MsgToolBar messageSelection, JMsgListEditor editor) {
        this.messageContext = messageContext;
        this.messageSelection = messageSelection;
        this.editor = editor;
        // Must come after the editor is assigned, because initListeners ends by calling
        // updateActionStates, which reads the editor.
        initListeners();
    }

    public MsgMenuBar getMessageContext() {
        return messageContext;
    }

    public MsgToolBar getMessageSelection() {
        return messageSelection;
    }

    public JMsgListEditor getEditor() {
        return editor;
    }

    /**
     * No listener has to be registered again, since each one looks up this field when it fires;
     * the enabled states are then recomputed for the new editor.
     */
    public void setEditor(JMsgListEditor editor) {
        this.editor = editor;
        updateActionStates();
    }

    /**
     * Every listener calls a method on the editor, so it needs a non-null editor when fired;
     * updateActionStates disables all actions while there is none.
     */
    private void initListeners() {

        this.openAction.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                editor.saveMessages();
            }
        });
        this.saveAction.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                editor.saveFile(false);
            }
        });
        this.saveAsAction.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                editor.saveFile(true);
            }
        });
        this.addRowAction.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                editor.loadMessages();
            }
        });
        this.copyRowAction.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                editor.copySelectedMessage();
            }
        });
        this.removeRowAction.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                editor.deleteSelectedRow();
            }
        });
        this.moveUpAction.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                editor.moveUp();
            }
        });
        this.moveDownAction.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                editor.moveDown();
            }
        });
        this.xmlSaveAction.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Passes the negation of the current visibility, so each firing flips the pane;
                // the first-pane, bottom and compare actions below use the same toggle.
                editor.showSecondBottom(!editor.isSecondPaneShown());
            }
        });
        this.xmlLoadAction.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                editor.showFirstBottom(!editor.isFirstPaneShown());
            }
        });
        this.reloadAction.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                editor.showSecondBottom(!editor.isSecondBottomShown());
            }
        });
        this.validateAction.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                editor.showFirstBottom(!editor.isFirstBottomShown());
            }
        });
        this.mergeAction.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                editor.switchView(!editor.isCompareShown());
            }
        });
        this.firstAction.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                editor.selectRow(0);
            }
        });
        this.previousAction.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Steps one row up from the table selection, so row 3 goes to 2; previousAction is
                // enabled only when selectedRow > 0.
                editor.selectRow(editor.table.getSelectedRow() - 1);
            }
        });
        this.nextAction.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Steps one row down, so row 3 goes to 4; nextAction is enabled only while
                // selectedRow + 1 < messageCount.
                editor.selectRow(editor.table.getSelectedRow() + 1);
            }
        });
        this.lastAction.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The last index is the row count minus one, so with 10 rows it selects row 9.
                editor.selectRow(editor.table.getRowCount() - 1);
            }
        });
        this.findAction.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                editor.findText();
            }
        });
        this.findAgainAction.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                editor.searchMessages(true, null);
            }
        });

        // Sets the initial enabled states once every listener is in place.
        updateActionStates();
    }

    /**
     * Recomputes every action's enabled flag from the current editor, table selection and message
     * count.
     */
    public void updateActionStates() {
        boolean debug = JMsgListEditor.debugFlag;
        // With no editor, no table or a disabled editor, every action is turned off; the method
        // returns here unless debugFlag is set, in which case it goes on to the rules below.
        if (editor == null || editor.getTable() == null || !editor.isEnabled()) {
            openAction.setEnabled(false);
            saveAction.setEnabled(false);
            saveAsAction.setEnabled(false);
            addRowAction.setEnabled(false);
            copyRowAction.setEnabled(false);
            removeRowAction.setEnabled(false);
            moveUpAction.setEnabled(false);
            moveDownAction.setEnabled(false);
            firstAction.setEnabled(false);
            nextAction.setEnabled(false);
            previousAction.setEnabled(false);
            lastAction.setEnabled(false);
            xmlSaveAction.setEnabled(false);
            xmlLoadAction.setEnabled(false);
            reloadAction.setEnabled(false);
            validateAction.setEnabled(false);
            mergeAction.setEnabled(false);
            findAction.setEnabled(false);
            findAgainAction.setEnabled(false);
            if (!debug) {
                return;
            }
        }

        // The selected row is -1 when the table has no selection, which is standard JTable
        // behaviour and drives the navigation checks below.
        int messageCount = editor.getMessageCount();
        int maxCount = editor.getMaxRows();
        int selectedRow = editor.getTable().getSelectedRow();
        openAction.setEnabled(editor.fileOpenEnabled);

        // Save and Save As need at least one message and any one of the four editor capabilities;
        // debugFlag then turns both off again.
        if (messageCount > 0
                && (editor.isFilterEnabled() || editor.isPopupAllowed() || editor.isTableEnabled() || editor.isInsertAllowed())) {
            saveAction.setEnabled(true);
            saveAsAction.setEnabled(true);
            if (debug) {
                saveAction.setEnabled(false);
                saveAsAction.setEnabled(false);
            }
        } else {
            saveAction.setEnabled(false);
            saveAsAction.setEnabled(false);
        }
        // Adding needs free room; with maxCount 10, add is enabled at 9 messages and disabled at
        // 10. Copy also needs at least one message to exist.
        addRowAction.setEnabled(editor.popupAllowed && (messageCount < maxCount));
        copyRowAction.setEnabled(messageCount > 0 && editor.popupAllowed && (messageCount < maxCount));
        removeRowAction.setEnabled(messageCount > 0 && editor.popupAllowed);
        // Move up needs a row above the selection; move down needs a row below it, so row 4 of 5
        // messages fails because 5 < 5 is false.
        moveUpAction.setEnabled((selectedRow > 0) && editor.popupAllowed);
        moveDownAction.setEnabled((selectedRow + 1 < messageCount) && editor.popupAllowed);
        // With row 0 of 3 selected, first and previous are off while next and last are on; with
        // row 2 of 3 selected, next and last are off.
        firstAction.setEnabled(selectedRow > 0 && messageCount > 0);
        nextAction.setEnabled(selectedRow >= 0 && (selectedRow + 1 < messageCount));
        previousAction.setEnabled(selectedRow > 0);
        lastAction.setEnabled(selectedRow >= 0 && (selectedRow + 1 < messageCount));

        // Once past the guard, both XML toggles are always enabled; validate, reload and merge
        // follow the pane and compare state of the editor.
        xmlSaveAction.setEnabled(true);
        xmlLoadAction.setEnabled(true);
        validateAction.setEnabled(editor.isFirstPaneShown());
        reloadAction.setEnabled(editor.isSecondPaneShown());
        mergeAction.setEnabled(editor.isCompareActive());

        findAction.setEnabled(messageCount > 0);
        // Find-again needs at least one message and also needs the editor's searching flag to be
        // true.
        findAgainAction.setEnabled(messageCount > 0 && editor.searching);
    }
}
