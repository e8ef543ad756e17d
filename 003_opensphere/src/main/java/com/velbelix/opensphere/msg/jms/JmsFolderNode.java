/*
 * Represents one folder in a JMS message tree, holding map-entry nodes and nested folders, and
 * serves as the body model for a stream message. A folder is built from XML by recursing over its
 * child elements, written back with toXml, and turned into a StreamMessage by writing each child
 * in order, with nested folders becoming nested stream messages. The editor panel reads the
 * children through getItems and pushes edits back through rebuildChildren, which swaps in new
 * children while keeping the tree's expansion and selection. addChild sets addingChild around the
 * insert and editor refresh, so a rebuildChildren call that arrives meanwhile returns without
 * rebuilding.
 */
package com.velbelix.opensphere.msg.jms;

import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.editors.mapeditor.SettingValue;
import com.velbelix.opensphere.msg.BaseMessageNode;
import com.velbelix.opensphere.msg.jms.editors.MapPropertyEditorPanel;
import com.velbelix.opensphere.msg.ui.AbstractMsgEditorPanel;
import com.velbelix.swing.tree.DynamicTreeNode;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.swing.ImageIcon;
import javax.swing.tree.TreePath;

import org.dom4j.Element;
import org.dom4j.tree.BaseElement;

public class JmsFolderNode extends AbstractMessageNode {
    private static final long serialVersionUID = 1;

    /**
     * True only while addChild is inserting a folder child; cleared in addChild's finally block
     * and checked by rebuildChildren.
     */
    private boolean addingChild;
    /**
     * Checked at the start of rebuildChildren and reset to false in its finally block.
     */
    private boolean refreshing;
    /**
     * Lookup table filled by the static block; indices 1, 2, 4 and 7 are XML element names, 8 and
     * 9 are message property names, 10 and 11 are display texts, 3, 5 and 6 are error message
     * parts, and 0 names folder entries in getItems.
     */
    private static final String[] strings;
    private static ImageIcon folderIcon;
    private static final String typeTag;
    private static final String folderTag;

    static {
        // Decode the class's string constants
        typeTag = decode("");
        folderTag = decode("");

        final String[] stringArray = new String[12];
        for (int index = 0; index < stringArray.length; index++) {
            stringArray[index] = decode("");
        }
        strings = stringArray;

        folderIcon = IconLoader.getIcon(decode(""));
        label = decode("");
    }

    /**
     * XOR-decodes an encoded string constant with a repeating five-character key.
     */
    private static String decode(final String encoded) {
        final char[] buffer = encoded.toCharArray();
        for (int index = 0; index < buffer.length; index++) {
            int keyChar;
            // The key character is picked by position modulo 5, so the key repeats every five
            // characters; applying the same XOR again restores the input.
            switch (index % 5) {
            case 0:
                keyChar = 58;
                break;
            case 1:
                keyChar = 46;
                break;
            case 2:
                keyChar = 111;
                break;
            case 3:
                keyChar = 50;
                break;
            default:
                keyChar = 119;
            }
            buffer[index] = (char) (buffer[index] ^ keyChar);
        }
        // Interning lets equal decoded constants share a single instance.
        return new String(buffer).intern();
    }

    public JmsFolderNode() {
        super();
    }

    /**
     * Children are added in document order. Each element is either a map entry or a nested folder,
     * which is parsed recursively; any other element name throws IllegalArgumentException. An
     * element with no children gives an empty folder.
     */
    public JmsFolderNode(final Element xml) {
        super();

        for (final Iterator iterator = xml.elements().iterator(); iterator.hasNext();) {
            final Element xNode = (Element) iterator.next();

            if (xNode.getName().equals(strings[7])) {
                addChild(new MapEntryNode(new SettingValue(xNode)));
            } else if (xNode.getName().equals(strings[4])) {
                addChild(new JmsFolderNode(xNode));
            } else {
                throw new IllegalArgumentException(strings[5] + xNode.getName() + strings[6]);
            }
        }
    }

    @Override
    public void addChild (final DynamicTreeNode newChild) {
        try {
            if (newChild instanceof JmsFolderNode) {
                addingChild = true;
            }
            super.addChild(newChild);

            if (editor != null) {
                ((MapPropertyEditorPanel) editor).refresh();
            }
        } finally {
            addingChild = false;
        }
    }

    @Override
    public boolean isMovable () {
        return false;
    }

    /**
     {@inheritDoc}
     */
    @Override
    public javax.swing.Icon getNodeImage (boolean isExpanded) {
        return folderIcon;
    }

    @Override
    public org.dom4j.Element toXml () {
        // The root element name depends on placement: index 2 when the parent is a JMSMessage,
        // index 1 for a folder nested in another folder.
        final Element xRoot = new BaseElement(strings[getParent() instanceof JMSMessage ? 2 :1]);

        // A null children list means nothing was ever added, so an empty element is returned.
        if (children != null) {
            for (Object xMapChild : children) {
                if (xMapChild instanceof MapEntryNode) {
                    xRoot.add(((MapEntryNode) xMapChild).toXml());
                } else if (xMapChild instanceof JmsFolderNode) {
                    xRoot.add(((JmsFolderNode) xMapChild).toXml());
                } else {
                    // Any child that is neither a map entry nor a folder aborts serialization.
                    throw new RuntimeException(strings[3] + xMapChild.getClass().getName());
                }
            }
        }

        return xRoot;
    }

    @Override
    public org.dom4j.Element toXml (boolean exporting) {
        // The exporting flag makes no difference; the output is the same either way.
        return toXml();
    }

    @Override
    public boolean isLeafNode () {
        return false;
    }

    /**
     {@inheritDoc}
     */
    @Override
    public void setExpanded (boolean expand) {}

    @Override
    public boolean isEditable () {
        return false;
    }

    @Override
    public boolean acceptAsDependent (DynamicTreeNode node) {
        // accept maps and folders
        if(node == this || isDirectDependent(node) || isAncestor(node))
            return false;
        else if(node instanceof JmsFolderNode || node instanceof MapEntryNode)
            return true;
        else
            return false;
    }

    /**
     {@inheritDoc}
     */
    @Override
    public javax.swing.JPopupMenu getPopupMenu () {
        MenuStreamMsg stringMenu = new MenuStreamMsg(this);
        return stringMenu.getPopupMenu();
    }

    @Override
    public String toString() {
        // Follows the same top-level versus nested rule as toXml.
        return strings[getParent() instanceof JMSMessage ? 10 : 11];
    }

    public MapPropertyEditorPanel getEditor () {
        // Created on first request and cached in the inherited editor field, so both
        // getEditorPanel and getDetailView return the same panel.
        if(editor == null)
            editor = new MapPropertyEditorPanel(this);
        return (MapPropertyEditorPanel)editor;
    }

    public void addFolder() {
        addChild(new JmsFolderNode());
    }

    static String label;

    /**
     * Replaces the children with props, keeping their order. A folder value is reinserted as the
     * same node; any other value is wrapped in a new MapEntryNode. Selection is restored by name:
     * if a child named "a" was selected and props holds b then a, the new "a" entry is selected;
     * if no name matches, the folder itself is selected. With no tree attached, only the children
     * change.
     */
    synchronized public void rebuildChildren(LinkedList<SettingValue> props)
    {
        if(addingChild || refreshing)
            return;

        try
        {
            Enumeration expandedRows = null;
            BaseMessageNode selectedNode = null;
            BaseMessageNode selectedTreeNode = null;
            boolean selectedChild = false;

            if(tree != null)
            {
                // Expanded paths and the selection are captured before the children are cleared,
                // while the old child nodes are still in the tree.
                expandedRows = tree.getExpandedDescendants(tree.getTreePath(this));
                TreePath tp = tree.getSelectionPath();
                if(tp != null)
                {
                    selectedNode = (BaseMessageNode)tp.getLastPathComponent();
                    if(selectedNode == this)
                        selectedTreeNode = this;
                    else if(selectedNode instanceof MapEntryNode && selectedNode.getParent() == this)
                        selectedChild = true;
                }
            }

            // addChildDontRefreshTree avoids a tree event per child; a single nodeStructureChanged
            // is fired afterwards instead.
            if(children != null)
                children.clear();

            SettingValue prop;
            MapEntryNode newChild;

            for (int i = 0; i < props.size(); ++i) {
                prop = props.get(i);
                if(prop.getValue() instanceof JmsFolderNode)
                    addChildDontRefreshTree((JmsFolderNode)prop.getValue());
                else
                {
                    newChild = new MapEntryNode(prop);
                    addChildDontRefreshTree(newChild);

                    if(selectedTreeNode == null && selectedChild)
                    {
                        if(((MapEntryNode)selectedNode).getSettingValue().getName().equals(prop.getName()))
                        {
                            selectedTreeNode = newChild;
                        }
                    }
                }
            }

            if(tree == null)
                return;
            // A structure change collapses this subtree, so the saved expanded paths are reopened
            // after it.
            tree.getTreeModel().nodeStructureChanged(this);
            if(expandedRows != null)
            {
                while(expandedRows.hasMoreElements())
                {
                    tree.expandPath((TreePath)expandedRows.nextElement());
                }
            }
            if(selectedTreeNode == null && selectedChild)
                selectedTreeNode = this;
            if(selectedTreeNode != null)
                tree.setSelected(selectedTreeNode, true);
        }
        finally
        {
            refreshing = false;
        }
    }

    public void addItem(SettingValue item) {
        // The tree is notified explicitly after the entry is added.
        addChild(new MapEntryNode(item));
        if(tree != null)
            tree.getTreeModel().nodeStructureChanged(this);
    }

    public LinkedList<SettingValue> getItems() {
        LinkedList<SettingValue> map = new LinkedList<SettingValue>();
        SettingValue sp = null;

        for (final java.util.Enumeration iterator = children(); iterator.hasMoreElements();) {
            final Object treeNode = iterator.nextElement();
            if(treeNode instanceof JmsFolderNode)
            {
                JmsFolderNode jfn = (JmsFolderNode)treeNode;
                // A folder child is passed as a SettingValue whose value is the folder node
                // itself, which rebuildChildren recognizes and reinserts unchanged.
                sp = new SettingValue(strings[0], jfn.getName(), jfn, false);
                map.add(sp);
            }
            else
                map.add(((MapEntryNode)treeNode).getSettingValue());
        }
        return map;
    }

    @Override
    public String getTypeName() {
        return label;
    }

    public StreamMessage toStreamMessage(final Session sess) throws JMSException {
        StreamMessage msg = sess.createStreamMessage();

        Object nextChild;
        SettingValue next;

        for (final Enumeration iterator = children(); iterator.hasMoreElements();) {
            nextChild = iterator.nextElement();
            if (nextChild instanceof JmsFolderNode) {
                // When the session needs type hints, a boolean property is set once a folder is
                // written; property 8 marks entries with a non-simple value type. Once set, a
                // property stays set for the rest of the message.
                if (requiresTypeHints(sess))
                    msg.setBooleanProperty(strings[9], true);
                msg.writeObject(((JmsFolderNode) nextChild).toStreamMessage(sess));
            } else {
                next = ((MapEntryNode) nextChild).getSettingValue();
                if (requiresTypeHints(sess) && !next.isSimpleType())
                    msg.setBooleanProperty(strings[8], true);

                msg.writeObject(next.getValue());
            }
        }
        // Puts the body in read-only mode and rewinds the stream, so readers start at the first
        // value written.
        msg.reset();

        return msg;
    }

    @Override
    public void removeChildReference (DynamicTreeNode node) {

        super.removeChildReference(node);

        // Refreshes only when the editor already exists, as addChild does.
        MapPropertyEditorPanel mf = (MapPropertyEditorPanel)editor;
        if (mf != null)
            mf.refresh();

    }

    @Override
    public Message toMessage(Session sess) throws JMSException {
        return toStreamMessage(sess);
    }

    @Override
    public AbstractMsgEditorPanel getEditorPanel() {
        return getEditor();
    }

    @Override
    public Component getDetailView() {
        return getEditor();
    }
}
