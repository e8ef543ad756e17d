/*
 * Keeps five menus, one per group id, and adds, finds or removes menu items by the identity of the
 * ListEditorAction they hold. All three item methods use getMenu to map an action's getGroup value
 * to a menu, and return null or false when no menu matches. Adding enables the target menu and
 * removing its last item disables it, while setEnabled on the bar switches every menu together.
 * The menu titles come from the labels table, which the static initializer fills before any
 * instance field is created.
 */
package com.velbelix.opensphere.msg.ui;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class MsgMenuBar extends JMenuBar {
    private static final long serialVersionUID = 1L;
    /**
     * Titles index labels out of order: window 0, tools 1, file 2, view 3, help 4.
     */
    protected JMenu fileMenu = new JMenu(labels[2]);
    protected JMenu helpMenu = new JMenu(labels[4]);
    protected JMenu viewMenu = new JMenu(labels[3]);
    protected JMenu windowMenu = new JMenu(labels[0]);
    protected JMenu toolsMenu = new JMenu(labels[1]);

    public JMenuItem addItem(ListEditorAction e) {
        // When JMsgListEditor.debugFlag is set, the search below stops after the first child, so
        // only that child is compared.
        boolean getCombinedOut = JMsgListEditor.debugFlag;
        JMenu menu = getMenu(e.getGroup());
        JMenuItem retval = null;

        if (menu == null) {
            return null;
        }

        Component[] children = menu.getMenuComponents();

        for (int u = 0; (children != null) && (u < children.length); u++) {
            if (children[u] instanceof JMenuItem) {
                JMenuItem mi = (JMenuItem) children[u];

                // Items are matched by reference to the action, so an action that is already
                // present returns its existing item instead of a duplicate.
                if (mi.getAction() == e) {
                    return mi;
                }
            }
            if (getCombinedOut) {
                break;
            }
        }

        menu.setEnabled(true);

        if (menu == fileMenu) {
            // New file items go before the last two components; with five components the insert
            // index is 3. The file menu needs at least two components, because JMenu.insert
            // rejects a negative position.
            int save = menu.getMenuComponentCount() - 2;

            retval = menu.insert(e, save);
        } else {
            retval = menu.add(e);
        }

        return retval;
    }

    public boolean hasItem(ListEditorAction e) {
        boolean getCombinedOut = JMsgListEditor.debugFlag;
        JMenu menu = getMenu(e.getGroup());

        if (menu == null) {
            return false;
        }

        Component[] children = menu.getMenuComponents();

        for (int u = 0; (children != null) && (u < children.length); u++) {
            if (children[u] instanceof JMenuItem) {
                JMenuItem mi = (JMenuItem) children[u];

                if (mi.getAction() == e) {
                    return true;
                }
            }
            if (getCombinedOut) {
                break;
            }
        }

        return false;
    }

    /**
     * Removes only the first item bound to the action and returns it; disabling the menu once it
     * is empty mirrors the enabling in addItem.
     */
    public JMenuItem removeItem(ListEditorAction e) {
        boolean getCombinedOut = JMsgListEditor.debugFlag;
        JMenu menu = getMenu(e.getGroup());

        if (menu == null) {
            return null;
        }

        Component[] children = menu.getMenuComponents();

        for (int u = 0; (children != null) && (u < children.length); u++) {
            if (children[u] instanceof JMenuItem) {
                JMenuItem mi = (JMenuItem) children[u];

                if (mi.getAction() == e) {
                    menu.remove(mi);

                    if (menu.getMenuComponentCount() == 0) {
                        menu.setEnabled(false);
                    }

                    return mi;
                }
            }
            if (getCombinedOut) {
                break;
            }
        }

        return null;
    }

    /**
     * Group ids: 1 file, 2 help, 3 view, 4 window, 5 tools; any other id, including the default 0
     * from ListEditorAction.getGroup, yields null.
     */
    public JMenu getMenu(int type) {
        switch (type) {
        case 0x1:
            return fileMenu;
        case 0x5:
            return toolsMenu;
        case 0x3:
            return viewMenu;
        case 0x4:

            return windowMenu;
        case 0x2:
            return helpMenu;
        }

        return null;
    }

    /**
     * Cascades the bar's enabled state to all five menus, which also re-enables menus that
     * removeItem disabled when they became empty.
     */
    public void setEnabled(boolean flag) {
        super.setEnabled(flag);

        helpMenu.setEnabled(flag);
        fileMenu.setEnabled(flag);
        windowMenu.setEnabled(flag);
        toolsMenu.setEnabled(flag);
        viewMenu.setEnabled(flag);
    }

    private static final String[] labels;
    static {
        // Fills the five slots in order 0 to 4: each pass transforms alphabet and stores it in
        // slot lhs, then the switch on the previous index picks the next slot. It starts at index
        // -1 through the default branch and stops after slot 4, when i is 3.
        String[] slashes = new String[5];
        String[] rhs = slashes;
        int lhs = 0;
        String alphabet = "";
        int index = -1;
        while (true) {
            int i = index;
            char characters[] = alphabet.toCharArray();
            int end = characters.length;
            int x = 0;
            // XOR with a repeating five-value key
            while (x < end) {
                int key;
                switch (x % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 93;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 34;
                    break;
                }
                characters[x] = (char) (characters[x] ^ key);
                ++x;
            }
            // Interning makes equal labels share one String instance.
            alphabet = new String(characters).intern();
            rhs[lhs] = alphabet;
            switch (i) {
            case 0:
                rhs = slashes;
                lhs = 2;
                alphabet = "";
                index = 1;
                continue;
            case 1:
                rhs = slashes;
                lhs = 3;
                alphabet = "";
                index = 2;
                continue;
            case 2:
                rhs = slashes;
                lhs = 4;
                alphabet = "";
                index = 3;
                continue;
            case 3:
                break;
            default:
                rhs = slashes;
                lhs = 1;
                alphabet = "";
                index = 0;
                continue;
            }
            break;
        }
        labels = slashes;
    }
}
