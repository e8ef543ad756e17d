/*
 * Tree view for message nodes that belongs to one JMsgEditor, set up white, not editable, without
 * root handles and with 18-pixel rows. Selection changes pass the last selected node to the
 * inherited toolbar when one is attached.
 */
package com.velbelix.opensphere.msg.ui;

import com.velbelix.swing.tree.JControlTree;

import java.awt.Color;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeNode;

public class MsgTree extends JControlTree {
    private static final long serialVersionUID = 1L;

    JMsgEditor msgEditor;

    public MsgTree(JMsgEditor msgEditor, TreeNode root) {
        super(root);

        this.msgEditor = msgEditor;

        setBackground(Color.white);
        setEditable(false);
        setShowsRootHandles(false);
        setRowHeight(18);
    }

    public void treeNodeSelectionChanged(TreeSelectionEvent e) {
        TreeNode node = (TreeNode) getLastSelectedPathComponent();

        // The toolbar may be absent, so it is checked for null first.
        if (toolbar != null) {

            toolbar.setCurrentNode(node);
        }
    }

    public JMsgEditor getMsgEditor() {
        return msgEditor;
    }

}
