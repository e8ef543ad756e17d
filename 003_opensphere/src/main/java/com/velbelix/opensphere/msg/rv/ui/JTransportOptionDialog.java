/*
 * Lets the user view and edit the service, network and daemon that define an RV daemon transport,
 * and optionally the string encoding that TibrvMsg applies to all messages. The constructor lays
 * out three labelled text fields in a grid. When asked, it adds an encoding panel, then places
 * both in the custom panel that JOkCancelDialog provides. The setters write both the stored values
 * and the text boxes. OK runs applyFields to copy the text back into the stored values and apply
 * the encoding, while Cancel refills the text boxes from the stored values. getTransport and
 * getSummary read only the stored values, so unsaved edits in the text boxes do not affect them.
 */
package com.velbelix.opensphere.msg.rv.ui;

import com.velbelix.opensphere.msg.rv.RvMsgFormat;
import com.velbelix.swing.JOkCancelDialog;
import com.velbelix.swing.JOptionDialog;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvRvdTransport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class JTransportOptionDialog extends JOkCancelDialog {
   /**
    * serviceField and daemonField below are created from these initial values, so these
    * declarations must stay above them; network starts null and its field starts empty.
    */
   protected String service = strings[7];
   protected String network;
   protected String daemon = strings[6];
   protected JTextField serviceField = new JTextField(this.service, 30);
   protected JTextField networkField = new JTextField(30);
   protected JTextField daemonField = new JTextField(this.daemon, 30);
   /**
    * Three rows and one column, with a 2-pixel gap between rows.
    */
   private JPanel gridPanel = new JPanel(new GridLayout(3, 1, 0, 2));
   protected JCheckBox encodingCheckBox;
   protected JTextField encodingField;
   protected JPanel encodingPanel;
   protected JPanel contentPanel;
   private static final long serialVersionUID = 1L;
   /**
    * Filled by the static block at the end of the class; the instance initializers above read it,
    * which works because static initialization finishes before any instance is built.
    */
   private static final String[] strings;

   public JTransportOptionDialog(String title) {
      this(title, false);
   }

   public JTransportOptionDialog(String title, boolean showEncoding) {
      this(title, showEncoding, true);
   }

   /**
    * Passing false for packDialog skips pack(), so a subclass can add components first and pack
    * the dialog itself.
    */
   protected JTransportOptionDialog(String title, boolean showEncoding, boolean packDialog) {
      super(title);
      // Every label and field takes its height from the service field's preferred height, so all
      // rows line up.
      int height = this.serviceField.getPreferredSize().height;
      JLabel serviceLabel = new JLabel(strings[10]);
      serviceLabel.setPreferredSize(new Dimension(80, height));
      this.serviceField.setPreferredSize(new Dimension(150, height));
      JPanel servicePanel = new JPanel(new BorderLayout());
      servicePanel.add(serviceLabel, strings[14]);
      servicePanel.add(this.serviceField, strings[15]);
      JLabel networkLabel = new JLabel(strings[4]);
      networkLabel.setPreferredSize(new Dimension(80, height));
      JPanel networkPanel = new JPanel(new BorderLayout());
      networkPanel.add(networkLabel, strings[19]);
      networkPanel.add(this.networkField, strings[2]);
      JLabel daemonLabel = new JLabel(strings[21]);
      daemonLabel.setPreferredSize(new Dimension(80, height));
      JPanel daemonPanel = new JPanel(new BorderLayout());
      daemonPanel.add(daemonLabel, strings[11]);
      daemonPanel.add(this.daemonField, strings[1]);
      this.gridPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(strings[18]), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
      this.gridPanel.add(servicePanel);
      this.gridPanel.add(networkPanel);
      this.gridPanel.add(daemonPanel);
      this.contentPanel = new JPanel(new BorderLayout(5, 0));
      this.contentPanel.add(this.gridPanel, strings[12]);
      if(showEncoding) {
         // The checkbox starts selected, and the field disabled, when no encoding is set or the
         // current one equals TibrvMsg.DEFAULT_ENCODING.
         String currentEncoding = TibrvMsg.getStringEncoding();
         this.encodingField = new JTextField();
         this.encodingField.setText(TibrvMsg.getStringEncoding());
         JLabel encodingLabel = new JLabel(strings[20]);
         encodingLabel.setPreferredSize(new Dimension(80, height));
         this.encodingField.setPreferredSize(new Dimension(100, height));
         JPanel encodingRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
         encodingRow.add(encodingLabel);
         encodingRow.add(this.encodingField);
         this.encodingCheckBox = new JCheckBox(strings[9], currentEncoding == null || currentEncoding.equals(TibrvMsg.DEFAULT_ENCODING));
         if(this.encodingCheckBox.isSelected()) {
            this.encodingField.setEnabled(false);
         }

         this.encodingCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
         // Selecting the box replaces any typed text with the default encoding and locks the
         // field; clearing the box only unlocks the field and does not bring back the earlier
         // text.
         this.encodingCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
               if(JTransportOptionDialog.this.encodingCheckBox.isSelected()) {
                  JTransportOptionDialog.this.encodingField.setText(TibrvMsg.DEFAULT_ENCODING);
                  JTransportOptionDialog.this.encodingField.setEnabled(false);
                  if(!JRvPropertyDialog.fallThrough) {
                     return;
                  }
               }

               JTransportOptionDialog.this.encodingField.setEnabled(true);
            }
         });
         this.encodingPanel = new JPanel(new BorderLayout());
         this.encodingPanel.add(this.encodingCheckBox, strings[3]);
         this.encodingPanel.add(encodingRow, strings[5]);
         this.encodingPanel.add(new JPanel(), strings[8]);
         this.encodingPanel.setBorder(BorderFactory.createTitledBorder(strings[13]));
         this.contentPanel.add(this.encodingPanel, strings[22]);
      }

      // The layout is replaced before anything is added, so the content panel and filler panel go
      // into a BorderLayout.
      this.getCustomPanel().setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      this.getCustomPanel().setLayout(new BorderLayout());
      this.getCustomPanel().add(this.contentPanel, strings[16]);
      this.getCustomPanel().add(new JPanel(), strings[17]);
      if(packDialog) {
         this.pack();
      }

   }

   /**
    * Needs a dialog built with showEncoding true, because encodingField stays null otherwise.
    */
   public void resetEncodingField() {
      this.encodingField.setText(TibrvMsg.getStringEncoding());
   }

   /**
    * Read-only fields get the dialog's background colour as a visual cue; the encoding controls
    * are changed only when they were created.
    */
   public void setFieldsEditable(boolean editable) {
      this.serviceField.setEditable(editable);
      this.networkField.setEditable(editable);
      this.daemonField.setEditable(editable);
      this.serviceField.setBackground(editable?Color.white:this.getBackground());
      this.networkField.setBackground(editable?Color.white:this.getBackground());
      this.daemonField.setBackground(editable?Color.white:this.getBackground());
      if(this.encodingCheckBox != null) {
         this.encodingCheckBox.setEnabled(editable);
         this.encodingField.setEditable(editable);
         this.encodingField.setBackground(editable?Color.white:this.getBackground());
      }

   }

   public boolean isServiceEditable() {
      return this.serviceField.isEditable();
   }

   /**
    * Updates the stored value and the visible text together, showing null as an empty field.
    */
   public void setService(String service) {
      this.service = service;
      this.serviceField.setText(service == null?"":service);
   }

   public void setNetwork(String network) {
      this.network = network;
      this.networkField.setText(network == null?"":network);
   }

   public void setDaemon(String daemon) {
      this.daemon = daemon;
      this.daemonField.setText(daemon == null?"":daemon);
   }

   /**
    * A null transport clears all three values instead of reading from it.
    */
   public void setTransport(TibrvRvdTransport transport) {
      if(transport == null) {
         this.setService("");
         this.setNetwork("");
         this.setDaemon("");
         if(!JRvPropertyDialog.fallThrough) {
            return;
         }
      }

      this.setService(transport.getService());
      this.setNetwork(transport.getNetwork());
      this.setDaemon(transport.getDaemon());
   }

   public void setConnection(String service, String network, String daemon) {
      this.setService(service);
      this.setNetwork(network);
      this.setDaemon(daemon);
   }

   /**
    * Reads the live text, not the stored value; an empty field gives null.
    */
   public String getService() {
      return this.serviceField.getText().equals("")?null:this.serviceField.getText();
   }

   public String getNetwork() {
      return this.networkField.getText().equals("")?null:this.networkField.getText();
   }

   public String getDaemon() {
      return this.daemonField.getText().equals("")?null:this.daemonField.getText();
   }

   /**
    * Needs the encoding controls; a selected checkbox always returns the default encoding,
    * whatever the text field holds.
    */
   public String getEncoding() {
      return this.encodingCheckBox.isSelected()?TibrvMsg.DEFAULT_ENCODING:this.encodingField.getText();
   }

   public JPanel getEncodingPanel() {
      return this.encodingPanel;
   }

   public JPanel getContentPanel() {
      return this.contentPanel;
   }

   public JPanel getGridPanel() {
      return this.gridPanel;
   }

   /**
    * Built from the stored values, so edits made since the last OK or setter call are ignored.
    */
   public TibrvRvdTransport getTransport() throws TibrvException {
      return RvMsgFormat.createTransport(this.service, this.network, this.daemon);
   }

   /**
    * Joins the non-null parts with no separator; for example, service "7500", network null and
    * daemon "tcp:7500" give "7500tcp:7500", and all three null give "".
    */
   public String getSummary() {
      return this.service == null && this.network == null && this.daemon == null?"":(this.service == null?"":this.service) + "" + (this.network == null?"":this.network) + "" + (this.daemon == null?"":this.daemon);
   }

   @Override
   protected void butOkActionPerformed(ActionEvent event) {
      // If the encoding is rejected, the error is shown and the dialog stays open because the
      // parent's OK handling is skipped.
      try {
         this.applyFields();
      } catch (UnsupportedEncodingException e) {
         JOptionDialog.showException(strings[23], e);
         return;
      }

      super.butOkActionPerformed(event);
   }

   /**
    * The three connection values are stored before the encoding is tried, so a rejected encoding
    * still leaves the new service, network and daemon in place.
    */
   public void applyFields() throws UnsupportedEncodingException {
      this.service = this.serviceField.getText().equals("")?null:this.serviceField.getText();
      this.network = this.networkField.getText().equals("")?null:this.networkField.getText();
      this.daemon = this.daemonField.getText().equals("")?null:this.daemonField.getText();
      if(this.encodingCheckBox != null) {
         try {
            String encoding = this.encodingCheckBox.isSelected()?TibrvMsg.DEFAULT_ENCODING:this.encodingField.getText();
            TibrvMsg.setStringEncoding(encoding);
         } catch (UnsupportedEncodingException e) {
            // Moves focus to the encoding field so the user can correct it, then passes the error
            // on to the caller.
            this.encodingField.requestFocus();
            throw e;
         }
      }
   }

   /**
    * Discards unsaved edits by refilling the text boxes from the stored values; the encoding field
    * is left as it is.
    */
   @Override
   protected void butCancelActionPerformed(ActionEvent event) {
      this.serviceField.setText(this.service == null?"":this.service);
      this.networkField.setText(this.network == null?"":this.network);
      this.daemonField.setText(this.daemon == null?"":this.daemon);
      super.butCancelActionPerformed(event);
   }

   /**
    * Opens the dialog on its own, with the encoding panel, using the system look and feel.
    */
   public static void main(String[] args) {
      try {
         UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
         JTransportOptionDialog dialog = new JTransportOptionDialog(strings[0], true);
         dialog.centerDialog();
         dialog.setVisible(true);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   // Decodes the obfuscated string table; each character is XORed with a five-value rolling key
   static {
      String[] encoded = {
         "", "", "", "", "", "", "", "", "", "", "", "",
         "", "", "", "", "", "", "", "", "", "", "", ""
      };
      String[] values = new String[24];
      for(int index = 0; index < values.length; index++) {
         char[] chars = encoded[index].toCharArray();
         int position = 0;
         while(position < chars.length) {
            int key;
            // The key repeats every five characters; for example, position 7 uses the same key as
            // position 2.
            switch(position % 5) {
            case 0:
               key = 94;
               break;
            case 1:
               key = 23;
               break;
            case 2:
               key = 81;
               break;
            case 3:
               key = 36;
               break;
            default:
               key = 13;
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
