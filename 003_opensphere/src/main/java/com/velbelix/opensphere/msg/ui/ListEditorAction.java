/*
 * Base for actions in the message list editor: subclasses implement perform on a JMsgListEditor
 * and may override isAvailable and getGroup.
 */
package com.velbelix.opensphere.msg.ui;

import com.velbelix.swing.control.action.JLFAbstractAction;

public abstract class ListEditorAction extends JLFAbstractAction {
    private static final long serialVersionUID = 1L;
    public static final int CHECKED_ICON = 0;
    public static final int UNCHECKED_ICON = 1;
    public static final int CHECKED_ALT_ICON = 2;
    public static final int UNCHECKED_ALT_ICON = 3;
    public static final int MENU_ITEM_FIRST = 4;
    public static final int MENU_ITEM_SECOND = 5;

    public boolean isAvailable() {
        return true;
    }

    public abstract void perform(JMsgListEditor msgEditor);

    // group flag (see MenuBar group ids)
    public int getGroup() {
        // The default 0 matches no menu in MsgMenuBar.getMenu, so addItem returns null for such
        // actions and adds no menu item.
        return 0;
    }

}
