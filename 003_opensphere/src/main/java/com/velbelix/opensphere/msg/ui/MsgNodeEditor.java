/*
 * Supplies the in-place tree cell editor for message nodes, wrapping the inherited label editor
 * with a comparison or extraction checkbox chosen by the JMsgEditor mode. Clicking the checkbox
 * writes the new state back through JMsgEditor, ends editing and refreshes the tree without moving
 * its position. isCellEditable limits editing to mouse events on editable selected nodes, while
 * getCellEditorValue and the focus listener keep names that are not editable unchanged.
 * currentItem is set by each getTreeCellEditorComponent call and read by the other methods, so
 * that call must come first.
 */
package com.velbelix.opensphere.msg.ui;

import com.velbelix.opensphere.msg.BaseMessageNode;
import com.velbelix.opensphere.xml.comparison.ui.ComparisonIcons;
import com.velbelix.opensphere.xml.extraction.ui.ExtractionIcons;
import com.velbelix.swing.tree.EditableTreeNode;
import com.velbelix.swing.tree.JControlTree;
import com.velbelix.swing.tree.XTreeNodeEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;

public class MsgNodeEditor extends XTreeNodeEditor implements FocusListener, ComparisonIcons, ExtractionIcons {
    private static final long serialVersionUID = 1L;

    /**
     * These match the literal values 0 and 1 that the checkbox listeners pass to toggleCheckbox.
     */
    private static final int TYPE_COMPARISON = 0;

    private static final int TYPE_EXTRACTION = 1;

    /**
     * Row of the previous editable mouse event; it is -1 until the first one.
     */
    protected int lastRow = -1;

    private JMsgEditor msgEditor;

    private JControlTree controlTree;

    private BaseMessageNode currentItem;

    private static final String[] constraints;

    static {
        // Each string is XORed character by character with the key for its position mod 5 and
        // interned; slots 0 and 1 become the BorderLayout constraints for the label and the
        // checkbox.
        String[] encoded = { "", "" };
        String[] decoded = new String[encoded.length];
        for (int slot = 0; slot < encoded.length; slot++) {
            char[] chars = encoded[slot].toCharArray();
            int pos = 0;
            // XOR with a repeating five-value key
            while (pos < chars.length) {
                int key;
                switch (pos % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 106;
                    break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            decoded[slot] = new String(chars).intern();
        }
        constraints = decoded;
    }

    public MsgNodeEditor(JMsgEditor msgEditor) {
        super(msgEditor.getTree());
        this.msgEditor = msgEditor;
        this.controlTree = msgEditor.getTree();
    }

    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
        // Stored for toggleCheckbox, getCellEditorValue and focusGained, which act on the node
        // last handed to the editor.
        currentItem = (BaseMessageNode) value;

        final JLabel component = (JLabel) super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);

        installFocusListener();

        component.setOpaque(true);

        // Any press on the label ends editing without committing a value.
        component.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                cancelCellEditing();
            }
        });

        JCheckBox checkbox = null;

        // Comparison mode is checked first, so if both modes report true the extraction checkbox
        // is not built.
        if (msgEditor.isComparisonMode()) {

            boolean selected = currentItem.hasComparison();

            checkbox = new JCheckBox("", selected);
            checkbox.setIcon(selected ? COMPARISON_ICON : NO_COMPARISON_ICON);
            checkbox.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 3));
            checkbox.setBackground(Color.white);
            // Both handlers pass type 0, so the comparison state is toggled.
            checkbox.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    toggleCheckbox(0, e);
                }

                public void mouseEntered(MouseEvent e) {
                    toggleCheckbox(0, e);
                }
            });
        } else if (msgEditor.isExtractionMode()) {
            boolean selected = currentItem.hasExtraction();

            checkbox = new JCheckBox("", selected);
            checkbox.setIcon(selected ? EXTRACTION_ICON : NO_EXTRACTION_ICON);
            checkbox.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 3));
            checkbox.setBackground(Color.white);
            checkbox.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    toggleCheckbox(1, e);
                }

                public void mouseEntered(MouseEvent e) {
                    toggleCheckbox(1, e);
                }
            });
        }

        // An empty anonymous JComponent serves as the BorderLayout container for the optional
        // checkbox and the label.
        JComponent rv = new JComponent() {
            private static final long serialVersionUID = 1L;
        };

        rv.setLayout(new BorderLayout());

        if (checkbox != null) {
            rv.add(checkbox, constraints[1]);
        }
        rv.add(component, constraints[0]);

        component.setBackground(tree.getBackground());

        return rv;
    }

    /**
     * Flips the checkbox that fired the event, then records the new state on the node through
     * msgEditor. Type 0 sets comparison, and also extraction when JMsgListEditor.debugFlag is set;
     * any other type sets extraction. The editor text is reset to the node name before
     * stopCellEditing ends the edit, and the tree is then refreshed keeping its position.
     */
    private void toggleCheckbox(int type, MouseEvent e) {
        JCheckBox cb = (JCheckBox) e.getSource();

        cb.setSelected(!cb.isSelected());

        if (type == 0) {
            msgEditor.setComparisonSelected(currentItem, cb.isSelected());

            if (JMsgListEditor.debugFlag) {
                msgEditor.setExtractionSelected(currentItem, cb.isSelected());
            }
        } else {
            msgEditor.setExtractionSelected(currentItem, cb.isSelected());
        }
        if (editor != null) {
            editor.setText(currentItem.getName());
        }
        stopCellEditing();
        controlTree.refreshTreeKeepPosition(false);
    }

    /**
     * Starts editing only for mouse events on a selected, editable node.
     */
    @Override
    public boolean isCellEditable(EventObject event) {
        if (event instanceof MouseEvent) {
            if (tree.getLastSelectedPathComponent() instanceof EditableTreeNode) {
                node = (EditableTreeNode) tree.getLastSelectedPathComponent();
                if (!node.isEditable()) {
                    return false;
                }

                MouseEvent me = (MouseEvent) event;

                // A second event on the same row as the previous one updates the inherited
                // lastClick time: clicks on row 3 and then row 3 again set it, while row 3 and
                // then row 4 do not.
                int row = tree.getRowForLocation(me.getX(), me.getY());

                if (row == lastRow) {
                    lastClick = System.currentTimeMillis();
                }
                lastRow = row;

                // Loads the node's string form into the editor and marks the event consumed before
                // editing starts.
                prepareEditor(node.toString());

                me.consume();
                return true;
            }

            return false;
        }
        return false;
    }

    @Override
    public Object getCellEditorValue() {
        // Names that are not editable always come back as the node's current name, so committing
        // an edit cannot rename them.
        if (currentItem.isNameEditable()) {
            return super.getCellEditorValue();
        }
        return currentItem.getName();

    }

    @Override
    public void focusGained(FocusEvent e) {
        // When the editor gains focus on a node whose name is not editable, its text is restored
        // and editing is cancelled at once.
        if (!currentItem.isNameEditable()) {
            if (editor != null) {
                editor.setText(currentItem.getName());
            }
            cancelCellEditing();
        }

    }

    @Override
    public void focusLost(FocusEvent e) {
    }

    private void installFocusListener() {
        boolean install = true;
        boolean singlePass = JMsgListEditor.debugFlag;

        // This runs on every getTreeCellEditorComponent call, so it first checks for this listener
        // to avoid adding it repeatedly; with JMsgListEditor.debugFlag set, only the first
        // listener is compared.
        FocusListener[] listeners = editor.getFocusListeners();

        if (listeners != null) {
            for (FocusListener l : listeners) {
                if (l == this) {
                    install = false;
                    break;
                }
                if (singlePass) {
                    break;
                }
            }
        }
        if (install) {
            editor.addFocusListener(this);
        }
    }

}
