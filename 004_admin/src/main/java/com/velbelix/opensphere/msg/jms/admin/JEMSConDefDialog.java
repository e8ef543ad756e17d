/*
 * Collects a server URL, user name and password through three labelled text fields in a dialog
 * with OK and Cancel buttons. Each time the dialog is shown, setVisible records the field text,
 * and Cancel writes that record back, so a cancelled edit returns to the values from the last
 * showing. OK reaches the superclass only once the URL and user name are non-blank. The getters
 * trim the text and return null for blank input. setConProperties fills fields from a map and
 * leaves a field unchanged when its entry is missing or empty.
 */
package com.velbelix.opensphere.msg.jms.admin;

import com.velbelix.swing.JOkCancelDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
class JEMSConDefDialog extends JOkCancelDialog {

	String origServerUrl;
	String origUserName;
	String origUserPassword;

	JTextField tfServerURL = new JTextField(20);
	JTextField tfUserName = new JTextField(20);
	JTextField tfUserPassword = new JTextField(20);

	JEMSConDefDialog() {
		super("Choose EMS Connection");
		// Default user name; setConProperties keeps it unless the map supplies a non-empty
		// "userName".
		tfUserName.setText("admin");
		
		JPanel panelFields = new JPanel(new GridLayout(4, 1));
		panelFields.add(getFieldPanel("Server URL", tfServerURL));
		panelFields.add(getFieldPanel("User Name", tfUserName));
		panelFields.add(getFieldPanel("User Password", tfUserPassword));
		
		getCustomPanel().setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// The fields sit at NORTH and an empty panel fills CENTER, which takes any extra height so
		// the rows stay packed at the top.
		getCustomPanel().add(panelFields, BorderLayout.NORTH);
		getCustomPanel().add(new JPanel(), BorderLayout.CENTER);

		pack();
	}
	
	/**
	 * Builds one row: the label, with ":" appended and a fixed preferred width of 120 pixels so
	 * the labels line up across rows, goes in WEST, and the field stretches in CENTER.
	 */
	private JPanel getFieldPanel(String label, JComponent field) {
		JPanel panelField = new JPanel(new BorderLayout());
		JLabel lbLabel = new JLabel(label + ":");
		lbLabel.setPreferredSize(new Dimension(120, tfServerURL.getHeight()));
		panelField.add(lbLabel, BorderLayout.WEST);
		panelField.add(field, BorderLayout.CENTER);
		return panelField;
	}
	
	@Override
	public void setVisible(boolean b) {
		// Records values only when showing, so hiding the dialog never overwrites the values that
		// Cancel restores.
		if (b) {
			origServerUrl = tfServerURL.getText();
			origUserName = tfUserName.getText();
			origUserPassword = tfUserPassword.getText();
		}
		super.setVisible(b);
	}

	@Override
	protected void butCancelActionPerformed(ActionEvent e) {
		tfServerURL.setText(origServerUrl);
		tfUserName.setText(origUserName);
		tfUserPassword.setText(origUserPassword);
		super.butCancelActionPerformed(e);
	}

	@Override
	protected void butOkActionPerformed(ActionEvent e) {
		// The early return skips the superclass OK handling and moves focus to the missing field.
		// Example: a URL of "   " trims to "", so getServerURL returns null and the error is
		// shown.
		if (getServerURL() == null) {
			JOptionPane.showMessageDialog(this, "The server URL must be defined",
					"Missing Entry", JOptionPane.ERROR_MESSAGE);
			tfServerURL.requestFocus();
			return;
		}

		if (getUserName() == null) {
			JOptionPane.showMessageDialog(this, "The user name must be defined",
					"Missing Entry", JOptionPane.ERROR_MESSAGE);
			tfUserName.requestFocus();
			return;
		}
		
		super.butOkActionPerformed(e);
	}

	public void setConProperties(Map<String, Object> conProps) {
		String serverUrl = (String) conProps.get("serverUrl");
		String userName = (String) conProps.get("userName");
		String userPassword = (String) conProps.get("userPassword");
		
		// A missing or empty entry keeps the current text, for example the default "admin" user
		// name.
		if (serverUrl != null && !serverUrl.equals(""))
			tfServerURL.setText(serverUrl);
		if (userName != null && !userName.equals(""))
			tfUserName.setText(userName);
		if (userPassword != null && !userPassword.equals(""))
			tfUserPassword.setText(userPassword);
	}

	public String getServerURL() {
		String serverURL = tfServerURL.getText().trim();
		// Whitespace-only input becomes null, so callers test for null rather than for an empty
		// string.
		return serverURL.equals("") ? null : serverURL;
	}

	public String getUserName() {
		String userName = tfUserName.getText().trim();
		return userName.equals("") ? null : userName;
	}

	public String getUserPassword() {
		String userPassword = tfUserPassword.getText().trim();
		return userPassword.equals("") ? null : userPassword;
	}

	public void setServerURL(String serverURL) {
		tfServerURL.setText(serverURL);
	}

	public void setUserName(String userName) {
		tfUserName.setText(userName);
	}

	public void setUserPassword(String password) {
		tfUserPassword.setText(password);
	}

}
