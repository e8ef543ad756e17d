/*
 * A drag-and-drop control tree of message nodes that keeps the current node selected while the
 * linked JMsgEditor reports invalid content. When the mouse enters the tree, focusEditor moves
 * focus to the editor, but only if its content is invalid. Selection changes go through
 * treeNodeSelectionChanged, which is guarded against re-entry and puts the split pane divider back
 * where it was after each change.
 */
package com.velbelix.opensphere.msg.ui;

import com.velbelix.opensphere.msg.BaseMessageNode;
import com.velbelix.swing.tree.JDnDControlTree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;

public class JMessageTree extends JDnDControlTree {

    private static final long serialVersionUID = 1L;
    protected JMsgEditor editor;

    /**
     * True while a selection change is being handled, so the setSelected call that restores the
     * old node returns at once instead of recursing.
     */
    private boolean updatingSelection;

    public JMessageTree(JSplitPane splitPane, final JMsgEditor editor) {
        super(null, splitPane);
        this.editor = editor;
        addMouseListener(new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent event) {
                focusEditor();
            }
        });
    }

    public void focusEditor() {
        if (!editor.isContentValid()) {
            editor.requestFocus();
        }
    }

    @Override
    public void treeNodeSelectionChanged(TreeSelectionEvent e) {
        if (updatingSelection) {
            return;
        }

        try {
            updatingSelection = true;

            // Saved before the super call or setSelected can move the divider, and put back after
            // both branches.
            int dividerLocation = splitPane.getDividerLocation();
            BaseMessageNode newNode = (BaseMessageNode) getLastSelectedPathComponent();

            // When moving off selNode to another node while the editor content is invalid, the old
            // node is reselected and any cell edit in progress is cancelled; debugFlag still lets
            // the change reach super.
            if (selNode != null && selNode != newNode && !editor.isContentValid()) {
                setSelected(selNode, true);

                if (isEditing()) {
                    getCellEditor().cancelCellEditing();

                    if (JMsgListEditor.debugFlag)
                        super.treeNodeSelectionChanged(e);
                }
            } else {
                super.treeNodeSelectionChanged(e);
            }
            this.splitPane.setDividerLocation(dividerLocation);
        } finally {
            // Runs in finally, so the guard is cleared even if the super handler throws.
            updatingSelection = false;
        }
    }

    protected void clearSelNode() {
        // With selNode cleared, the next selection change is not compared with an earlier node, so
        // the revert branch cannot fire for it.
        super.selNode = null;
    }

    public JMsgEditor getEditor() {
        return editor;
    }
}
