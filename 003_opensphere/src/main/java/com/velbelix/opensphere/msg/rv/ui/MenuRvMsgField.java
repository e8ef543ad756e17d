/*
 * Builds the context menu for a single message field. The choice of actions depends on the field's
 * type code and on whether its owner was editable when the menu was built. A type-1 field gets
 * enable and disable actions, which forward fixed codes to performFieldAction. If editable, a
 * type-1 field also gets add-child, and other fields get duplicate (type-1 fields get it too only
 * when JRvPropertyDialog.fallThrough is set). Fixed menu items follow, plus three more when the
 * field has a parent and is editable. setItemState later only turns on or off actions that were
 * already chosen.
 */
package com.velbelix.opensphere.msg.rv.ui;

import com.velbelix.opensphere.msg.BaseMessageNode;
import com.velbelix.opensphere.msg.rv.RvMsgField;
import com.velbelix.opensphere.msg.rv.action.AddChildAction;
import com.velbelix.opensphere.msg.rv.action.DisableAction;
import com.velbelix.opensphere.msg.rv.action.DuplicateAction;
import com.velbelix.opensphere.msg.rv.action.EnableAction;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.tree.MenuDynamicTreeNode;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class MenuRvMsgField extends MenuDynamicTreeNode {
   private EnableAction enableAction = new EnableAction();
   private DisableAction disableAction = new DisableAction();
   private AddChildAction addChildAction = new AddChildAction();
   private DuplicateAction duplicateAction = new DuplicateAction();
   private RvMsgField field;
   private static final long serialVersionUID = 1L;
   private static final String[] strings;

   public MenuRvMsgField(RvMsgField messageField) {
      super(messageField);
      this.field = messageField;
      if(this.field.getType() == 1) {
         this.enableAction.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
               MenuRvMsgField.this.runAction((short)1);
            }
         });
         this.disableAction.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
               MenuRvMsgField.this.runAction((short)8);
            }
         });
         this.add(this.enableAction);
         this.add(this.disableAction);
      }

      // Read once here to decide which actions exist; later changes to editability only affect
      // enabled states through setItemState.
      boolean editable = this.field.getOwner().isEditable();
      addActions: {
         if(editable) {
            if(this.field.getType() == 1) {
               this.addChildAction.addActionListener(new ActionListener() {
                  @Override
                  public void actionPerformed(ActionEvent event) {
                     // Appends a new child field of type code 8, named after that type's name,
                     // with empty data.
                     MenuRvMsgField.this.field.addChild(new RvMsgField(new TibrvMsgField(TibrvMsg.getTypeName((short)8), "", (short)8)));
                  }
               });
               this.add(this.addChildAction);
               if(!JRvPropertyDialog.fallThrough) {
                  break addActions;
               }
            }

            this.duplicateAction.addActionListener(new ActionListener() {
               @Override
               public void actionPerformed(ActionEvent event) {
                  MenuRvMsgField.this.insertCopy();
               }
            });
            this.add(this.duplicateAction);
         }
      }

      this.addSeparator();
      this.addMenuItem(strings[2]);
      this.addMenuItem(strings[3]);
      // These extra items appear only for a field that has a parent, and only while editable.
      if(messageField.getParent() != null && editable) {
         this.addMenuItem(strings[4]);
         this.addMenuItem(strings[5]);
         this.addSeparator();
         this.addMenuItem(strings[6]);
      }

      this.setItemState();
   }

   /**
    * Any failure from the field action is shown in an error dialog instead of being thrown from
    * the listener.
    */
   private void runAction(short action) {
      try {
         this.field.performFieldAction(action);
      } catch (Exception e) {
         JOptionDialog.showException(strings[1], e);
      }

   }

   /**
    * Puts the copy right after the original; for example, a field at index 2 gets its copy at
    * index 3. The copy's flags are cleared first. The parent must be a BaseMessageNode, and any
    * failure, including a failed cast, is shown in a dialog.
    */
   private void insertCopy() {
      try {
         int index = this.field.getParent().getIndex(this.field);
         RvMsgField copy = this.field.duplicate();
         copy.setFlags(0);
         ((BaseMessageNode)this.field.getParent()).addChild(index + 1, copy);
      } catch (Exception e) {
         JOptionDialog.showException(strings[0], e);
      }

   }

   @Override
   public void setItemState() {
      super.setItemState();
      // Read again on every call, so the enabled states follow the owner's current editability.
      boolean editable = this.field.getOwner().isEditable();
      // Type-1 fields toggle their enable, disable and add-child actions; other fields toggle only
      // duplicate.
      if(this.field.getType() == 1) {
         this.enableAction.setEnabled(editable);
         this.disableAction.setEnabled(editable);
         this.addChildAction.setEnabled(editable);
         if(!JRvPropertyDialog.fallThrough) {
            return;
         }
      }

      this.duplicateAction.setEnabled(editable);
   }

   // Decodes the obfuscated string table; each character is XORed with a five-value rolling key
   static {
      // One entry for each index used by this class's menu items and error titles.
      String[] encoded = { "", "", "", "", "", "", "" };
      String[] values = new String[7];
      for(int index = 0; index < values.length; index++) {
         char[] chars = encoded[index].toCharArray();
         int position = 0;
         while(position < chars.length) {
            int key;
            switch(position % 5) {
            case 0:
               key = 117;
               break;
            case 1:
               key = 38;
               break;
            case 2:
               key = 119;
               break;
            case 3:
               key = 125;
               break;
            default:
               key = 29;
               break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
         }
         values[index] = new String(chars).intern();
      }
      strings = values;
   }
}
