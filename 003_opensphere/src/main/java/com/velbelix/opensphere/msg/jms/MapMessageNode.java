/*
 * Represents a JMS map message, or a named group nested inside one, as an editable tree node whose
 * children are map entry nodes and further map nodes. A tree can be built from XML and written
 * back to XML. It can also be turned into a JMS MapMessage recursively, with each nested group
 * becoming a nested MapMessage. A single lazily created MapEditorPanel edits the children:
 * toEntries hands it the children as a list of setting values, and setEntries rebuilds the
 * children from its edited list. The addingChild and refreshing flags stop a rebuild from starting
 * while a child is being added or a rebuild is already running.
 */
package com.velbelix.opensphere.msg.jms;

import com.velbelix.swing.tree.DynamicTreeNode;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.Session;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

import org.dom4j.Element;
import org.dom4j.tree.BaseElement;

import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.editors.mapeditor.SettingValue;
import com.velbelix.opensphere.msg.BaseMessageNode;
import com.velbelix.opensphere.msg.jms.editors.MapEditorPanel;
import com.velbelix.opensphere.msg.ui.AbstractMsgEditorPanel;

public class MapMessageNode
  extends AbstractMessageNode
{
  private static final long serialVersionUID = 1L;
  private static ImageIcon nodeIcon = IconLoader.loadIcon(decode(""));
  /**
   * The first ten map types; allEditorNames holds these same ten followed by eight extra types.
   */
  public static String[] editorNames = { SettingValue.MAP_TYPE_1, SettingValue.MAP_TYPE_2, SettingValue.MAP_TYPE_3, SettingValue.MAP_TYPE_4, SettingValue.MAP_TYPE_5, SettingValue.MAP_TYPE_6, SettingValue.MAP_TYPE_7, SettingValue.MAP_TYPE_8, SettingValue.MAP_TYPE_9, SettingValue.MAP_TYPE_10 };
  public static final String[] allEditorNames = { SettingValue.MAP_TYPE_1, SettingValue.MAP_TYPE_2, SettingValue.MAP_TYPE_3, SettingValue.MAP_TYPE_4, SettingValue.MAP_TYPE_5, SettingValue.MAP_TYPE_6, SettingValue.MAP_TYPE_7, SettingValue.MAP_TYPE_8, SettingValue.MAP_TYPE_9, SettingValue.MAP_TYPE_10, SettingValue.EXTRA_TYPE_1, SettingValue.EXTRA_TYPE_2, SettingValue.EXTRA_TYPE_3, SettingValue.EXTRA_TYPE_4, SettingValue.EXTRA_TYPE_5, SettingValue.EXTRA_TYPE_6, SettingValue.EXTRA_TYPE_7, SettingValue.EXTRA_TYPE_8 };
  

  private static final String kindName = decode("");
  private static final String attrName = decode("");
  
  static final String tagName = decode("");
  

  // set while a nested map node is being added, so that editor refreshes do not rebuild the children
  private boolean addingChild;
  

  // set while the children are being rebuilt from the editor's entries
  private boolean refreshing;
  
  /**
   * Texts used below by index, from 0 to 17.
   */
  private static final String[] strings = { decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };
  
  // XOR-decodes an obfuscated string literal with the repeating key 7, 10, 78, 58, 7
  private static String decode(String s)
  {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 7;
          break;
        case 1:
          key = 10;
          break;
        case 2:
          key = 78;
          break;
        case 3:
          key = 58;
          break;
        default:
          key = 7;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interning makes equal results share one String instance.
    return new String(chars).intern();
  }
  

  public MapMessageNode()
  {
    // Passes a fixed name, which decode never makes null, so the input dialog in the next
    // constructor is not shown.
    this(strings[17]);
  }
  

  public MapMessageNode(String name)
  {
    // Asks the user for a name; if the dialog is cancelled, showInputDialog returns null and the
    // name stays null.
    if (name == null)
      name = JOptionPane.showInputDialog(null, strings[6], strings[7], JOptionPane.QUESTION_MESSAGE);
    this.name = name;
  }
  

  public MapMessageNode(Element element)
  {
    this.name = element.attributeValue(strings[11]);
    if (this.name == null) {
      this.name = strings[16];
    }
    // Child elements are handled in document order: entry elements become MapEntryNode children
    // and nested map elements are built recursively. Any other element name throws
    // IllegalArgumentException with that name in the message, which aborts the whole construction.
    List list = element.elements();
    for (Iterator elementIterator = list.iterator(); elementIterator.hasNext();) { Element e = (Element)elementIterator.next();
      try {
        if (e.getName().equals(strings[12])) {
          SettingValue setting = new SettingValue(e);
          MapEntryNode node = new MapEntryNode(setting);
          addChild(node);
        } else if (e.getName().equals(strings[13])) {
          MapMessageNode node = new MapMessageNode(e);
          addChild(node);
        }
        else {
          throw new IllegalArgumentException(strings[14] + e.getName() + strings[15]);
        }
      }
      catch (IllegalArgumentException ex) {
        throw ex;
      }
    }
  }
  
  @Override
  public void addChild(DynamicTreeNode node)
  {
    try {
      if ((node instanceof MapMessageNode)) {
        // Only nested map children raise the flag; while it is set, setEntries returns at once, so
        // the editor refresh below cannot rebuild the children in the middle of the add.
        this.addingChild = true;
      }
      super.addChild(node);
      if (this.editor != null) {
        ((MapEditorPanel)this.editor).refresh();
      }
    } finally {
      // Cleared in finally so that a failing add cannot leave setEntries blocked for good.
      this.addingChild = false; }
  }
  
  @Override
  public boolean isLocked()
  {
    return false;
  }
  
  @Override
  public Icon getNodeImage(boolean expanded)
  {
    return nodeIcon;
  }
  
  @Override
  public Element toXml()
  {
    BaseElement root;
    
    // A map directly under a JMSMessage is written with its own tag and no name attribute; a
    // nested group gets the group tag and its name as an attribute.
    if ((getParent() instanceof JMSMessage)) {
      root = new BaseElement(strings[5]);
    } else {
      root = new BaseElement(strings[2]);
      root.addAttribute(strings[3], getName());
    }
    if (this.children != null) {
      // Children are written in order, and any child that is neither an entry nor a map raises a
      // RuntimeException naming its class.
      Iterator childIterator = this.children.iterator(); for (;;) { if (!childIterator.hasNext()) break; Object o = childIterator.next();
        try {
          if ((o instanceof MapEntryNode))
            root.add(((MapEntryNode)o).toXml());
          else if ((o instanceof MapMessageNode)) {
            root.add(((MapMessageNode)o).toXml());
          } else
            throw new RuntimeException(strings[4] + o.getClass().getName());
        } catch (IllegalArgumentException e) {
          throw e;
        }
      }
    }
    return root;
  }
  

  @Override
  public Element toXml(boolean remote)
  {
    // The remote flag is ignored; the output is the same either way.
    return toXml();
  }
  
  @Override
  public boolean isExpandable()
  {
    return false;
  }
  
  @Override
  public void setExpanded(boolean expanded) {}
  
  @Override
  public boolean isEditable()
  {
    return true;
  }
  
  @Override
  public boolean isSpecial()
  {
    return false;
  }
  
  @Override
  public boolean acceptAsDependent(DynamicTreeNode child)
  {
    try {
      // Rejects the node itself, its existing direct dependents and its ancestors, since adopting
      // an ancestor would make a cycle; only map and entry nodes are accepted after that.
      if ((child == this) || (isDirectDependent(child)) || (isAncestor(child)))
        return false;
      if (((child instanceof MapMessageNode)) || ((child instanceof MapEntryNode)))
        return true;
      return false;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }
  
  @Override
  public void setName(String newName)
  {
    this.name = newName;
  }
  
  @Override
  public String toString()
  {
    return this.name + strings[9];
  }
  
  @Override
  public JPopupMenu getPopupMenu()
  {
    MenuMapMsg menu = new MenuMapMsg(this);
    return menu.getPopupMenu();
  }
  
  public MapEditorPanel getEditor()
  {
    try {
      // Created once and reused, so getEditorPanel and getDetailView return the same panel.
      if (this.editor == null) {
        this.editor = new MapEditorPanel(this);
      }
      return (MapEditorPanel)this.editor;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }
  
  public void addNewGroup() {
    // The null name makes the constructor prompt the user for the group name.
    addChild(new MapMessageNode((String)null));
  }
  
  public void addEntry(SettingValue sv) {
    try {
      MapEntryNode node = new MapEntryNode(sv);
      addChild(node);
      // The tree model is only told about the change when the node is attached to a tree.
      if (this.tree != null) {
        this.tree.getTreeModel().nodeStructureChanged(this);
      }
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }
  
  public synchronized void setEntries(LinkedList<SettingValue> settings)
  {
    // Rebuilds that arrive while a child is being added or while a rebuild is already running are
    // dropped.
    if ((this.addingChild) || (this.refreshing)) {
      return;
    }
    this.refreshing = true;
    try
    {
      // remember expanded paths and the selection so they can be restored after the rebuild
      Enumeration<?> expanded = null;
      BaseMessageNode selectedNode = null;
      BaseMessageNode selectedEntryNode = null;
      boolean inThisGroup = false;
      if (this.tree != null) {
        expanded = this.tree.getExpandedDescendants(this.tree.getTreePath(this));
        TreePath selectedPath = this.tree.getSelectionPath();
        if (selectedPath != null) {
          selectedNode = (BaseMessageNode)selectedPath.getLastPathComponent();
          // If the group itself is selected, it is selected again after the rebuild; inThisGroup
          // marks a selected entry that is a direct child of this group.
          if (selectedNode == this) {
            selectedEntryNode = this;
          } else
            try {
              if (((selectedNode instanceof MapEntryNode)) && (selectedNode.getParent() == this)) {
                inThisGroup = true;
              }
            } catch (IllegalArgumentException e) {
              throw e;
            }
        }
      }
      try { if (this.children != null) { this.children.clear();
        }
      } catch (IllegalArgumentException e) { throw e; }
      for (int i = 0; i < settings.size(); i++) {
        SettingValue sv = settings.get(i);
        // Nested map values are the existing node objects, as put there by toEntries, so they are
        // reattached under their possibly edited names rather than copied.
        if ((sv.getValue() instanceof MapMessageNode)) {
          MapMessageNode msgNode = (MapMessageNode)sv.getValue();
          msgNode.setName(sv.getName());
          addChildDontRefreshTree(msgNode);
        } else {
          MapEntryNode node = new MapEntryNode(sv);
          addChildDontRefreshTree(node);
          if (selectedEntryNode == null) {
            try {
              // The cast holds because inThisGroup is only true for a MapEntryNode. The first
              // rebuilt entry with the selected name takes the selection: with entries a and b and
              // a selected, the new node for a is chosen.
              if ((inThisGroup) && (((MapEntryNode)selectedNode).getSettingValue().getName().equals(sv.getName()))) {
                selectedEntryNode = node;
              }
            }
            catch (IllegalArgumentException e) {
              throw e;
            }
          }
        }
      }
      try {
        if (this.tree != null) {
          this.tree.getTreeModel().nodeStructureChanged(this);
          if (expanded != null) {
            while (expanded.hasMoreElements()) {
              this.tree.expandPath((TreePath)expanded.nextElement());
            }
          }
          // If the selected entry's name is gone after the edit, selection falls back to the
          // group.
          if ((selectedEntryNode == null) && (inThisGroup)) {
            selectedEntryNode = this;
          }
          if (selectedEntryNode != null) {
            this.tree.setSelected(selectedEntryNode, true);
            // Returning here still runs the finally block, which clears refreshing.
            return;
          }
        } } catch (IllegalArgumentException e) { throw e; }
    }
    finally
    {
      this.refreshing = false;
    }
  }
  
  public LinkedList<SettingValue> toEntries() {
    // Children become setting values in child order: entries give their own SettingValue object,
    // and nested maps are wrapped with the node itself as the value, which setEntries recognises.
    // A child of any other type causes a ClassCastException.
    LinkedList<SettingValue> list = new LinkedList();
    
    Enumeration<?> children = children();
    while (children.hasMoreElements()) {
      Object obj = children.nextElement();
      try {
        if ((obj instanceof MapMessageNode)) {
          MapMessageNode msgNode = (MapMessageNode)obj;
          list.add(new SettingValue(strings[8], msgNode.getName(), msgNode, false));
        } else {
          list.add(((MapEntryNode)obj).getSettingValue());
        }
      } catch (IllegalArgumentException e) {
        throw e;
      }
    }
    return list;
  }
  
  @Override
  public String getTypeName()
  {
    return strings[10];
  }
  

  public MapMessage toMapMessage(Session session)
    throws JMSException
  {
    // Nested groups are converted recursively and stored under their group name. Since a
    // MapMessage holds one value per name, a later child with the same name replaces an earlier
    // one.
    MapMessage mapMessage = session.createMapMessage();
    Enumeration<?> children = children();
    while (children.hasMoreElements()) {
      Object obj = children.nextElement();
      if ((obj instanceof MapMessageNode)) {
        MapMessageNode msgNode = (MapMessageNode)obj;
        try {
          // When requiresTypeHints(session) is true, a boolean property is set to mark that the
          // message holds a nested map.
          if (requiresTypeHints(session)) {
            mapMessage.setBooleanProperty(strings[0], true);
          }
        } catch (JMSException e) {
          throw e;
        }
        mapMessage.setObject(msgNode.getName(), msgNode.toMapMessage(session));
      } else {
        SettingValue sv = ((MapEntryNode)obj).getSettingValue();
        try {
          // With type hints required, a separate boolean property marks any entry whose value is
          // not of a simple type.
          if ((requiresTypeHints(session)) && 
            (!sv.isSimpleType())) {
            mapMessage.setBooleanProperty(strings[1], true);
          }
        }
        catch (JMSException e) {
          throw e;
        }
        mapMessage.setObject(sv.getName(), sv.getValue());
      }
    }
    return mapMessage;
  }
  
  @Override
  public void removeChildReference(DynamicTreeNode child)
  {
    super.removeChildReference(child);
    // The editor is refreshed so that its entries match the remaining children.
    if (this.editor != null) {
      ((MapEditorPanel)this.editor).refresh();
    }
  }
  
  @Override
  public Message toMessage(Session session) throws JMSException
  {
    return toMapMessage(session);
  }
  
  @Override
  public AbstractMsgEditorPanel getEditorPanel()
  {
    return getEditor();
  }
  
  @Override
  public Component getDetailView()
  {
    return getEditor();
  }
}
