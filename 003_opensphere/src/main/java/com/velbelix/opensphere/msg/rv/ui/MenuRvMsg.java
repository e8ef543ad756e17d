/*
 * Builds the context menu for a message node in the tree. Its two actions forward fixed codes to
 * the RvMsg's performAction, and two plain menu items follow a separator. setItemState enables the
 * two actions only while the message's owner is editable. It runs at the end of construction and
 * again whenever the base menu calls it.
 */
package com.velbelix.opensphere.msg.rv.ui;

import com.velbelix.opensphere.msg.rv.RvMsg;
import com.velbelix.opensphere.msg.rv.action.DisableAction;
import com.velbelix.opensphere.msg.rv.action.EnableAction;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.tree.MenuDynamicTreeNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class MenuRvMsg extends MenuDynamicTreeNode {
   private EnableAction enableAction = new EnableAction();
   private DisableAction disableAction = new DisableAction();
   /**
    * The same object passed to the parent constructor, kept here with its RvMsg type so its
    * actions and owner can be reached.
    */
   private RvMsg controller;
   private static final long serialVersionUID = 1L;
   private static final String[] strings;

   public MenuRvMsg(RvMsg message) {
      super(message);
      this.controller = message;
      this.enableAction.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent event) {
            // Each of the two actions passes its own fixed code to runAction.
            MenuRvMsg.this.runAction((short)1);
         }
      });
      this.disableAction.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent event) {
            MenuRvMsg.this.runAction((short)8);
         }
      });
      this.add(this.enableAction);
      this.add(this.disableAction);
      this.addSeparator();
      this.addMenuItem(strings[1]);
      this.addMenuItem(strings[2]);
      // Called last, so every item exists before its enabled state is set.
      this.setItemState();
   }

   /**
    * Any failure is shown in an error dialog instead of being thrown from the listener.
    */
   private void runAction(short action) {
      try {
         this.controller.performAction(action);
      } catch (Exception e) {
         JOptionDialog.showException(strings[0], e);
      }

   }

   @Override
   public void setItemState() {
      super.setItemState();
      // Read again on every call because the owner's editable state can change while the menu
      // exists.
      boolean editable = this.controller.getOwner().isEditable();
      this.enableAction.setEnabled(editable);
      this.disableAction.setEnabled(editable);
   }

   // Decodes the obfuscated string table; each character is XORed with a five-value rolling key
   static {
      // One entry for each index used by this class's menu items and error title.
      String[] encoded = { "", "", "" };
      String[] values = new String[3];
      for(int index = 0; index < values.length; index++) {
         char[] chars = encoded[index].toCharArray();
         int position = 0;
         while(position < chars.length) {
            int key;
            switch(position % 5) {
            case 0:
               key = 100;
               break;
            case 1:
               key = 106;
               break;
            case 2:
               key = 18;
               break;
            case 3:
               key = 96;
               break;
            default:
               key = 9;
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
