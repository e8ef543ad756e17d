/*
 * Provides an editable combo box whose list holds DataFunction values and whose editor shows
 * whether the current value came from that list. Picking a list entry reaches the custom Editor's
 * setItem, which keeps the object and shows its text with an icon and a highlight. Typing clears
 * that object, so the model's selection becomes the typed String. The flags updatingItem and
 * itemSuppressed stop these two paths from setting each other off. setDisabled blanks and disables
 * the whole box, and the renderer highlights list cells found in the value list.
 */
package com.velbelix.opensphere.datastore.function.ui;

import com.velbelix.opensphere.datastore.function.DataFunction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Editable combo box which highlights the values of its list
 */
public class JValueComboBox extends JComboBox
{

    private static final long serialVersionUID = 1L;

    /** Background for an item taken from the value list */
    public static final Color HIGHLIGHT_COLOR = new Color(180, 255, 180);

    /**
     * This is null after the default constructor, and then the renderer highlights nothing.
     */
    private List<DataFunction> values;

    private Editor editor;

    /**
     * While this is true, updateState keeps the box disabled and empty whatever is selected.
     */
    private boolean disabled;

    /**
     * This is set while setItem writes text into the field, so the document listener ignores that
     * change instead of treating it as typing.
     */
    private boolean updatingItem;

    /**
     * Default constructor.
     */
    public JValueComboBox()
    {
        super();
        initEditor();
    }

    /**
     * Constructor.
     *
     * @param values Values that can be edited.
     */
    public JValueComboBox(DataFunction[] values)
    {
        super(values);
        // The list is a view over the caller's array and is used only for the renderer's contains
        // check.
        this.values = Arrays.asList(values);
        initEditor();
    }

    private void initEditor()
    {
        editor = new Editor();
        // The combo shows the custom editor's component only when it is editable.
        setEditable(true);
        setRenderer(new ValueListCellRenderer());
        setEditor(editor);
        // Selection changes fire an action event, and the refresh then re-applies the highlight
        // and icon for the chosen item.
        addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                refreshEditor();
            }
        });
    }

    /**
     * @return Combo editor field.
     */
    public JTextField getEditorField()
    {
        return editor.getTextField();
    }

    /**
     * Sets the disabled state.
     *
     * @param disabled Disabled state.
     */
    public void setDisabled(boolean disabled)
    {
        // The flag is stored before the refresh because updateState reads it.
        this.disabled = disabled;
        refreshEditor();
    }

    /**
     * Updates the editor rendering.
     */
    public void refreshEditor()
    {
        editor.updateState();
    }

    /**
     * Decodes an XOR-encoded string.
     */
    private static String decode(String text)
    {
        // Each character is XORed with one of five fixed keys, chosen by its index modulo 5, and
        // the result is interned.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Combo box editor.
     */
    class Editor extends BasicComboBoxEditor
    {
        private JLabel iconLabel = new JLabel();

        /**
         * This empty anonymous JComponent is the container the combo displays as its editor; it
         * holds the text field and the icon label.
         */
        private JComponent panel = new JComponent()
        {
        };

        /**
         * The object last passed to setItem, kept so a DataFunction survives while the field holds
         * only its text; it becomes null once the user types.
         */
        private Object item;

        /**
         * This is true while typed text is pushed into the model, so the setItem callback that
         * follows returns without rewriting the field during its own document notification.
         */
        private boolean itemSuppressed;

        /** Constraint constants. */
        private static final String[] CONSTRAINTS = new String[] { decode(""), decode("") };

        /**
         * Constructor.
         */
        Editor()
        {
            iconLabel.setBackground(HIGHLIGHT_COLOR);
            iconLabel.setOpaque(true);
            // editor is the text field inherited from BasicComboBoxEditor; it is wrapped in panel
            // rather than shown directly.
            editor.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
            if (UIManager.getLookAndFeel() instanceof MetalLookAndFeel)
            {
                panel.setBorder(BorderFactory.createLineBorder(Color.gray));
            }
            panel.setLayout(new BorderLayout());
            // Both CONSTRAINTS entries act as BorderLayout positions, one for the text field and
            // one for the icon label.
            panel.add(editor, CONSTRAINTS[1]);
            panel.add(iconLabel, CONSTRAINTS[0]);

            editor.getDocument().addDocumentListener(new DocumentListener()
            {
                @Override
                public void removeUpdate(DocumentEvent e)
                {
                    onEditorChanged();
                }

                @Override
                public void insertUpdate(DocumentEvent e)
                {
                    onEditorChanged();
                }

                @Override
                public void changedUpdate(DocumentEvent e)
                {
                    onEditorChanged();
                }
            });
        }

        private void onEditorChanged()
        {
            // Example: choosing a list entry calls setItem, whose setText fires this listener
            // while updatingItem is true, so nothing happens. Typing a letter afterwards clears
            // item, selects the typed String in the model and removes the highlight.
            if (!updatingItem)
            {
                try
                {
                    itemSuppressed = true;
                    item = null;
                    getModel().setSelectedItem(getItem());
                    updateState();
                }
                finally
                {
                    itemSuppressed = false;
                }
            }
        }

        @Override
        public JComponent getEditorComponent()
        {
            return panel;
        }

        /**
         * @return Editor component.
         */
        public JTextField getTextField()
        {
            return editor;
        }

        @Override
        public Object getItem()
        {
            // With no stored object, the base editor supplies a value taken from the field's text.
            return item == null ? super.getItem() : item;
        }

        @Override
        public void setItem(Object item)
        {
            if (itemSuppressed)
            {
                return;
            }
            this.item = item;

            try
            {
                updatingItem = true;
                // Only the local parameter becomes empty; the field item stays null, so getItem
                // later reads the text.
                if (item == null)
                {
                    item = "";
                }
                editor.setText(item.toString());
            }
            finally
            {
                updatingItem = false;
            }
            // This runs after the guard is released, so it sees the newly stored item.
            updateState();
        }

        /**
         * Updates the editor state to match the current editing state.
         */
        public void updateState()
        {
            if (disabled)
            {
                // setEnabled here is the outer combo box's method, so the whole box is disabled.
                setEnabled(false);
                iconLabel.setVisible(false);
                editor.setText("");
                // The panel must already sit inside a parent here; the field takes that parent's
                // background.
                editor.setBackground(panel.getParent().getBackground());
                return;
            }

            setEnabled(true);

            // Only a stored DataFunction counts as a list value; typed text that matches an
            // entry's text is still a String and stays white.
            if (item instanceof DataFunction)
            {
                iconLabel.setVisible(true);
                iconLabel.setIcon(((DataFunction)item).getIcon());
                editor.setBackground(HIGHLIGHT_COLOR);
            }
            else
            {
                iconLabel.setVisible(false);
                editor.setBackground(Color.WHITE);
            }
        }
    }

    /**
     * Renderer that highlights the listed values and shows their icons.
     */
    class ValueListCellRenderer extends DefaultListCellRenderer
    {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            Component cell = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // Selected rows keep the list's selection colour and disabled cells are left alone;
            // values are matched with equals through contains.
            if (!isSelected && cell.isEnabled() && values != null && values.contains(value))
            {
                cell.setBackground(JDataStoreFieldPanel.HIGHLIGHT_COLOR);
            }
            // The base class returns this renderer as the cell, so an icon set here appears on the
            // returned component.
            if (value instanceof DataFunction)
                setIcon(((DataFunction)value).getIcon());
            return cell;
        }
    }
}
