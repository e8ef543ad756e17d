/*
 * Collects an OpenJMS provider URL, user name and password through three labelled text fields in a
 * dialog with OK and Cancel buttons. Showing the dialog records the text and Cancel restores it,
 * so a cancelled edit returns to the values from the last showing. Only the provider URL is
 * required before OK reaches the superclass. The getters trim the text and return null for blank
 * input, so the user name and password may come back null.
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
class JOpenJMSConDefDialog extends JOkCancelDialog {

	String origProviderUrl;
	String origUserName;
	String origUserPassword;

	JTextField tfProviderURL = new JTextField(20);
	JTextField tfUserName = new JTextField(20);
	JTextField tfUserPassword = new JTextField(20);

	JOpenJMSConDefDialog() {
		super("Choose OpenJMS Connection");
		// One grid row for each of the three fields.
		JPanel panelFields = new JPanel(new GridLayout(3, 1));
		panelFields.add(getFieldPanel("Provider URL", tfProviderURL));
		panelFields.add(getFieldPanel("User Name", tfUserName));
		panelFields.add(getFieldPanel("User Password", tfUserPassword));
		
		getCustomPanel().setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		getCustomPanel().add(panelFields, BorderLayout.NORTH);
		getCustomPanel().add(new JPanel(), BorderLayout.CENTER);

		pack();
	}
	
	/**
	 * The label gets a fixed preferred width of 120 pixels so labels line up; the field stretches
	 * in CENTER.
	 */
	private JPanel getFieldPanel(String label, JComponent field) {
		JPanel panelField = new JPanel(new BorderLayout());
		JLabel lbLabel = new JLabel(label + ":");
		lbLabel.setPreferredSize(new Dimension(120, tfProviderURL.getHeight()));
		panelField.add(lbLabel, BorderLayout.WEST);
		panelField.add(field, BorderLayout.CENTER);
		return panelField;
	}
	
	@Override
	public void setVisible(boolean b) {
		// Records values only when showing, so hiding the dialog leaves the values for Cancel
		// untouched.
		if (b) {
			origProviderUrl = tfProviderURL.getText();
			origUserName = tfUserName.getText();
			origUserPassword = tfUserPassword.getText();
		}
		super.setVisible(b);
	}

	@Override
	protected void butCancelActionPerformed(ActionEvent e) {
		tfProviderURL.setText(origProviderUrl);
		tfUserName.setText(origUserName);
		tfUserPassword.setText(origUserPassword);
		super.butCancelActionPerformed(e);
	}

	@Override
	protected void butOkActionPerformed(ActionEvent e) {
		// The early return skips the superclass OK handling and puts focus on the URL field; a URL
		// of only spaces counts as missing.
		if (getProviderURL() == null) {
			JOptionPane.showMessageDialog(this, "The provider URL must be defined",
					"Missing Entry", JOptionPane.ERROR_MESSAGE);
			tfProviderURL.requestFocus();
			return;
		}
		
		super.butOkActionPerformed(e);
	}

	public void setConProperties(Map<String, Object> conProps) {
		// The URL comes from the standard JNDI provider URL key, while the credentials use plain
		// keys. A missing or empty entry keeps the current text, and a value that is not a String
		// throws ClassCastException.
		String serverUrl = (String) conProps.get("java.naming.provider.url");
		String userName = (String) conProps.get("userName");
		String userPassword = (String) conProps.get("userPassword");
		
		if (serverUrl != null && !serverUrl.equals(""))
			tfProviderURL.setText(serverUrl);
		if (userName != null && !userName.equals(""))
			tfUserName.setText(userName);
		if (userPassword != null && !userPassword.equals(""))
			tfUserPassword.setText(userPassword);
	}

	public String getProviderURL() {
		String serverURL = tfProviderURL.getText().trim();
		return serverURL.equals("") ? null : serverURL;
	}

	public String getUserName() {
		String userName = tfUserName.getText().trim();
		return userName.equals("") ? null : userName;
	}

	/**
	 * The password is trimmed too, so surrounding spaces are dropped: " pw " becomes "pw".
	 */
	public String getUserPassword() {
		String userPassword = tfUserPassword.getText().trim();
		return userPassword.equals("") ? null : userPassword;
	}

	public void setProviderURL(String serverURL) {
		tfProviderURL.setText(serverURL);
	}

	public void setUserName(String userName) {
		tfUserName.setText(userName);
	}

	public void setUserPassword(String password) {
		tfUserPassword.setText(password);
	}

}
