/*
 * Shows two messages side by side as trees so the user can link their nodes. showComparison builds
 * a tree for each message, gives both trees and the right message's existing associations to a
 * JTreeNodeLinker, and puts that linker in place of the panel's previous contents.
 * applyAssociations later copies the linker's current associations back into the right message,
 * which getMessage returns.
 */
package com.velbelix.opensphere.msg.ui;

import com.velbelix.opensphere.msg.GenericMessage;
import com.velbelix.swing.tree.JTreeNodeLinker;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class MessageLinkPanel extends JPanel {
    /**
     * Three strings set once in the static block: two go to the linker alongside the trees, and
     * one is the BorderLayout constraint for the linker.
     */
    private static final String[] s;
    
    private static final long serialVersionUID = 1L;
    private JMsgEditor editor;
    private GenericMessage message;
    private JTreeNodeLinker linker;

	/** Panel that hosts JTreeNodeLinker to link the nodes of two Messages. */
	public MessageLinkPanel(JMsgEditor editor) {
		this.editor = editor;
		setLayout( new BorderLayout() );
	}
	
	public void showComparison( GenericMessage left, GenericMessage right ) {
		// Only the right message is kept, because its association array is what the linker edits
		// and applyAssociations writes back.
		message = right;
		MsgTree tree1 = new MsgTree(editor, left);
		left.setTree(tree1);
		MsgTree tree2 = new MsgTree(editor, right);
		right.setTree(tree2);
		
		linker = new JTreeNodeLinker( tree1, s[2], tree2, s[0], right.getAssociationArray(), true);

		// Removing everything first means a repeated call swaps the old linker out instead of
		// adding a second one; validate then lays the panel out again.
		removeAll();
		add( linker, s[1] );
		validate();
	}
	
	/** associations may have changed, transfer to message. */
	public boolean applyAssociations() {
		// Does nothing before the first showComparison, and returns true in every case.
		if( message != null && linker != null ) {
            message.setAssociationArray( linker.getAssociations() );
		}
		return true;
	}

    public GenericMessage getMessage() {
        return message;
	}

    static {
        s = new String[]{ decode(""), decode(""), decode("") };
    }

    /** xor-decodes an embedded string literal. */
    private static String decode(String text) {
        // Each char is XORed with a key picked by its index modulo 5, so the five keys repeat;
        // e.g. index 7 gives 7 % 5 = 2 and key 41.
        char[] chars = text.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
