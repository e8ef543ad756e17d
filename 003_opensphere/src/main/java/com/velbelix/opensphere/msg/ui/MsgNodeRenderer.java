/*
 * Renders each message node as the inherited label, given the node's own icon, font and tooltip,
 * inside a container that may also hold a comparison or extraction checkbox. The checkbox appears
 * only for editable nodes and shows the node's current state under the JMsgEditor mode. It uses
 * the same layout as MsgNodeEditor, so a row looks the same while it is being edited.
 */
package com.velbelix.opensphere.msg.ui;

import com.velbelix.opensphere.msg.BaseMessageNode;
import com.velbelix.opensphere.xml.comparison.ui.ComparisonIcons;
import com.velbelix.opensphere.xml.extraction.ui.ExtractionIcons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class MsgNodeRenderer extends DefaultTreeCellRenderer implements ComparisonIcons, ExtractionIcons {
    private static final long serialVersionUID = 1L;

    private JMsgEditor msgEditor;

    private static final String[] constraints;

    static {
        // Same XOR scheme as the editor, but with its own key; slots 0 and 1 are the BorderLayout
        // constraints for the label and the checkbox.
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
                    key = 56;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 123;
                    break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            decoded[slot] = new String(chars).intern();
        }
        constraints = decoded;
    }

    public MsgNodeRenderer(JMsgEditor msgEditor) {
        this.msgEditor = msgEditor;
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        BaseMessageNode node = (BaseMessageNode) value;

        // DefaultTreeCellRenderer supplies the selection colours and text before the icon, font
        // and tooltip are replaced.
        JLabel renderer = (JLabel) super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

        renderer.setIcon(node.getNodeImage(expanded));
        renderer.setFont(tree.getFont());
        renderer.setToolTipText(node.getToolTipText());

        JCheckBox checkbox = null;

        if (node.isEditable()) {

            // Comparison mode wins if both modes are reported; otherwise no checkbox is made and
            // only the label goes into the container.
            if (msgEditor.isComparisonMode()) {
                boolean boxSelected = node.hasComparison();

                checkbox = new JCheckBox("", boxSelected);

                checkbox.setIcon(boxSelected ? COMPARISON_ICON : NO_COMPARISON_ICON);

            } else if (msgEditor.isExtractionMode()) {
                boolean boxSelected = node.hasExtraction();

                checkbox = new JCheckBox("", boxSelected);

                checkbox.setIcon(boxSelected ? EXTRACTION_ICON : NO_EXTRACTION_ICON);
            }

            if (checkbox != null) {
                checkbox.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 3));
                checkbox.setBackground(Color.white);

                // Greys the text of unchecked rows unless they are selected, so selected rows keep
                // the selection colour.
                if ((!checkbox.isSelected()) && (!selected)) {
                    renderer.setForeground(Color.gray);
                }
            }
        }

        JComponent rv = new JComponent() {
            private static final long serialVersionUID = 1L;
        };

        // The tooltip is repeated on the container because the container, not the label, is the
        // component returned to the tree.
        rv.setToolTipText(node.getToolTipText());
        rv.setLayout(new BorderLayout());

        if (checkbox != null) {
            rv.add(checkbox, constraints[1]);
        }
        rv.add(renderer, constraints[0]);

        return rv;

    }
}
