/*
 * A Swing panel that collects CSV export options: a check box that turns on an optional row limit,
 * the limit itself, and a header text and a footer text. The check box listener enables or
 * disables the limit field to match the box. The getters turn the UI state into plain values: -1
 * for no limit and null for an empty text. The setters do the reverse. Labels come from the static
 * table s, which the class's static initializer fills before any instance field reads s[0].
 */
package com.velbelix.opensphere.database;

import com.velbelix.swing.JIntegerField;
import com.velbelix.swing.JOkCancelDialog;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JPanelCsvOptions extends JPanel
{
   private static final long serialVersionUID = 1L;
   private static final String s[];

   /**
    * The box starts selected, so a new panel reports the limit field's value rather than -1.
    */
   private JCheckBox enableCheckBox = new JCheckBox(s[0], true);
   private JIntegerField rowLimitField = new JIntegerField(1L, 1L, Integer.MAX_VALUE);
   private JTextField headerTextField = new JTextField("", 5);
   private JTextField footerTextField = new JTextField("", 5);

   public JPanelCsvOptions()
   {
      enableCheckBox.setFocusPainted(false);
      // Only user clicks reach this listener, so the limit field follows the box whenever the user
      // toggles it.
      enableCheckBox.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               updateRowLimitEnabled();
            }
         });
      rowLimitField.setColumns(3);

      JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 2));
      panel.add(enableCheckBox);
      panel.add(rowLimitField);
      panel.add(new JLabel(s[2]));
      panel.add(headerTextField);
      panel.add(new JLabel(s[1]));
      panel.add(footerTextField);

      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      add(panel);
   }

   public void updateRowLimitEnabled()
   {
      rowLimitField.setEnabled(enableCheckBox.isSelected());
   }

   public int getRowLimit()
   {
      // -1 stands for "no limit" when the box is cleared; otherwise the field's current integer is
      // returned.
      return enableCheckBox.isSelected() ? rowLimitField.getIntValue() : -1;
   }

   public void setRowLimit(int val)
   {
      // Any val of 0 or less clears the box, so getRowLimit then returns -1. setSelected fires no
      // ActionEvent, so the field's enabled state changes only through updateRowLimitEnabled.
      enableCheckBox.setSelected(val > 0);
      rowLimitField.setValue(val);
   }

   public String getHeaderText()
   {
      String val = headerTextField.getText();
      // An empty field is reported as null. Together with the null-to-empty setter,
      // setHeaderText(null) followed by getHeaderText() gives null.
      return val.equals("") ? null : val;
   }

   public void setHeaderText(String text)
   {
      headerTextField.setText(text == null ? "" : text);
   }

   public String getFooterText()
   {
      String val = footerTextField.getText();
      return val.equals("") ? null : val;
   }

   public void setFooterText(String text)
   {
      footerTextField.setText(text == null ? "" : text);
   }

   /**
    * Shows the panel inside a dialog.
    */
   public static void main(String[] args)
   {
      JOkCancelDialog dlg = new JOkCancelDialog(s[3]);
      // The two panels are added with layout constraints taken from the string table.
      dlg.getCustomPanel().add(new JPanelCsvOptions(), s[5]);
      dlg.getCustomPanel().add(new JPanel(), s[4]);
      dlg.pack();
      dlg.centerDialog();
      dlg.setVisible(true);
   }

   // XOR-decodes the string table
   static
   {
      // Each character is XORed with a key picked by its index mod 5 (15, 86, 19, 126, 109). For
      // example, index 6 gives 6 % 5 = 1, so its key is 86.
      String encoded[] = { "", "", "", "", "", "" };
      String as[] = new String[encoded.length];
      for(int j = 0; j < encoded.length; j++)
      {
         char ac[] = encoded[j].toCharArray();
         int k = 0;
         while (k < ac.length)
         {
            int key;
            switch(k % 5)
            {
            case 0:
               key = 15;
               break;
            case 1:
               key = 86;
               break;
            case 2:
               key = 19;
               break;
            case 3:
               key = 126;
               break;
            default:
               key = 109;
               break;
            }
            ac[k] = (char)(ac[k] ^ key);
            k++;
         }
         as[j] = (new String(ac)).intern();
      }
      s = as;
   }
}
