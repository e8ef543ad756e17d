/*
 * Collects a host, port, user name, password and SSL flag in a dialog with OK and Cancel buttons.
 * A document listener on the host field calls setItemState on every edit, so the port field is
 * enabled only while the host holds non-blank text. Showing the dialog records every field and
 * Cancel restores them. OK is not overridden, so no field is required before the superclass
 * handles it. The string getters trim the text and return null for blank input.
 */
package com.velbelix.opensphere.msg.jms.admin;

import com.velbelix.swing.JIntegerField;
import com.velbelix.swing.JOkCancelDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

@SuppressWarnings("serial")
class JOpenMQConDefDialog extends JOkCancelDialog {

	String origHost;
	int origPort;
	String origUserName;
	String origUserPassword;
	boolean origUseSSL;

	JTextField tfHost = new JTextField(20);
	JIntegerField ifPort = new JIntegerField(7979L, 1L, 65535L);
	JTextField tfUserName = new JTextField(20);
	JTextField tfUserPassword = new JTextField(20);
	JCheckBox cbUseSSL = new JCheckBox("Use SSL");

	JOpenMQConDefDialog() {
		super("Choose JMX Connection");
		// The listener covers insertions, removals and attribute changes, so typing, deleting and
		// setText all re-evaluate the port state.
		tfHost.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				setItemState();
			}

			public void removeUpdate(DocumentEvent e) {
				setItemState();
			}

			public void changedUpdate(DocumentEvent e) { setItemState(); }
		});

		JPanel panelFields = new JPanel(new GridLayout(5, 1));
		panelFields.add(getFieldPanel("Host", tfHost));
		panelFields.add(getFieldPanel("Port", ifPort));
		panelFields.add(getFieldPanel("User Name", tfUserName));
		panelFields.add(getFieldPanel("User Password", tfUserPassword));
		// A null label gives the checkbox a row without a label.
		panelFields.add(getFieldPanel(null, cbUseSSL));

		getCustomPanel().setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		getCustomPanel().add(panelFields, BorderLayout.NORTH);
		getCustomPanel().add(new JPanel(), BorderLayout.CENTER);
		
		// The host starts empty, so the port field starts disabled.
		setItemState();

		pack();
	}

	private JPanel getFieldPanel(String label, JComponent field) {
		JPanel panelField = new JPanel(new BorderLayout());
		// With no label, no JLabel is added and the field takes the whole row.
		if (label != null) {
			JLabel lbLabel = new JLabel(label + ":");
			lbLabel.setPreferredSize(new Dimension(120, tfHost.getHeight()));
			panelField.add(lbLabel, BorderLayout.WEST);
		}
		panelField.add(field, BorderLayout.CENTER);

		return panelField;
	}

	public void setItemState() {
		// Example: a host of "  " trims to empty, so getHost returns null and the port is disabled
		// with the dialog's background; a host of "mq1" enables the port with a white background.
		if (getHost() == null) {
			ifPort.setEnabled(false);
			ifPort.setBackground(getBackground());
		} else {
			ifPort.setEnabled(true);
			ifPort.setBackground(Color.white);
		}
	}

	@Override
	public void setVisible(boolean b) {
		if (b) {
			origHost = tfHost.getText();
			origPort = ifPort.getIntValue();
			origUserName = tfUserName.getText();
			origUserPassword = tfUserPassword.getText();
			origUseSSL = cbUseSSL.isSelected();
		}
		super.setVisible(b);
	}

	@Override
	protected void butCancelActionPerformed(ActionEvent e) {
		// setText fires the host document listener, so the port's enabled state follows the
		// restored host before the port value is restored.
		tfHost.setText(origHost);
		ifPort.setValue(origPort);
		tfUserName.setText(origUserName);
		tfUserPassword.setText(origUserPassword);
		cbUseSSL.setSelected(origUseSSL);
		super.butCancelActionPerformed(e);
	}

	public String getHost() {
		String serverURL = tfHost.getText().trim();
		return serverURL.equals("") ? null : serverURL;
	}

	/**
	 * Returns the field's value even while the field is disabled because the host is blank.
	 */
	public int getPort() {
		return ifPort.getIntValue();
	}

	public String getUserName() {
		String userName = tfUserName.getText().trim();
		return userName.equals("") ? null : userName;
	}

	public String getUserPassword() {
		String userPassword = tfUserPassword.getText().trim();
		return userPassword.equals("") ? null : userPassword;
	}

	public boolean isSSL() {
		return cbUseSSL.isSelected();
	}

	public void setHost(String serverURL) {
		tfHost.setText(serverURL);
	}

	public void setPort(int port) {
		ifPort.setValue(port);
	}

	public void setUserName(String userName) {
		tfUserName.setText(userName);
	}

	public void setUserPassword(String password) {
		tfUserPassword.setText(password);
	}

	public void setSSL(boolean b) {
		cbUseSSL.setSelected(b);
	}

}
