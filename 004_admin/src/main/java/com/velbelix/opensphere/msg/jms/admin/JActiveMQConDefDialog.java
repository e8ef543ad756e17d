/*
 * Dialog that asks for an ActiveMQ broker URL, user name and password in three labelled text
 * fields. setConProperties prefills them from a property map. setVisible(true) saves the current
 * text so Cancel can put it back, and OK is refused while the URL is blank. The getters trim the
 * text and return null for blank fields.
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

/**
 * Dialog to get the ActiveMQ connection definition from the user.
 */
class JActiveMQConDefDialog extends JOkCancelDialog {
	/**
	 * Snapshot of the fields taken each time the dialog is shown, used to undo edits on Cancel.
	 */
	String origBrokerUrl;
	String origUserName;
	String origUserPassword;
	JTextField tfBrokerURL = new JTextField(20);
	JTextField tfUserName = new JTextField(20);
	JTextField tfUserPassword = new JTextField(20);

	/**
	 * Constructor.
	 */
	JActiveMQConDefDialog() {
		super("Choose ActiveMQ Connection");

		// Three rows, one column, one row per labelled field.
		JPanel panelFields = new JPanel(new GridLayout(3, 1));

		panelFields.add(getFieldPanel("Broker URL", tfBrokerURL));
		panelFields.add(getFieldPanel("User Name", tfUserName));
		panelFields.add(getFieldPanel("User Password", tfUserPassword));

		getCustomPanel().setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		getCustomPanel().add(panelFields, BorderLayout.NORTH);
		// The empty centre panel takes any extra height, so the field rows keep their preferred
		// size at the top.
		getCustomPanel().add(new JPanel(), BorderLayout.CENTER);

		pack();
	}

	/**
	 * Creates the panel holding one labeled field of the dialog.
	 */
	private JPanel getFieldPanel(String label, JComponent field) {
		JPanel panelField = new JPanel(new BorderLayout());

		JLabel lbLabel = new JLabel(label + ":");
		// A fixed width of 120 makes every label equally wide, so all fields start in the same
		// column.
		lbLabel.setPreferredSize(new Dimension(120, tfBrokerURL.getHeight()));
		panelField.add(lbLabel, BorderLayout.WEST);
		panelField.add(field, BorderLayout.CENTER);
		return panelField;
	}

	/**
	 * Show or hide the dialog.
	 */
	public void setVisible(boolean b) {
		if (b) {
			// The snapshot is retaken on every show, so Cancel restores the values from the latest
			// opening.
			origBrokerUrl = tfBrokerURL.getText();
			origUserName = tfUserName.getText();
			origUserPassword = tfUserPassword.getText();
		}
		super.setVisible(b);
	}

	/**
	 * Invoked when Cancel button is pressed.
	 */
	protected void butCancelActionPerformed(ActionEvent e) {
		// Restores the texts before the dialog closes, so the getters read the old values after a
		// cancel.
		tfBrokerURL.setText(origBrokerUrl);
		tfUserName.setText(origUserName);
		tfUserPassword.setText(origUserPassword);
		super.butCancelActionPerformed(e);
	}

	/**
	 * Invoked when OK button is pressed.
	 */
	protected void butOkActionPerformed(ActionEvent e) {
		// A URL of only spaces also counts as missing; the dialog stays open with focus on the URL
		// field.
		if (getBrokerURL() == null) {
			JOptionPane.showMessageDialog(this, "The provider URL must be defined", "Missing Entry", JOptionPane.ERROR_MESSAGE);
			tfBrokerURL.requestFocus();
			return;
		}

		super.butOkActionPerformed(e);
	}

	/**
	 * Sets the dialog properties.
	 *
	 * @param conProps dialog properties
	 */
	public void setConProperties(Map<String, Object> conProps) {
		// The "brokerURL" key wins over the JNDI provider URL key, for example when both are set.
		String serverUrl = (String) conProps.get("brokerURL");
		if (serverUrl == null)
			serverUrl = (String) conProps.get("java.naming.provider.url");
		String userName = (String) conProps.get("userName");
		String userPassword = (String) conProps.get("userPassword");
		// Missing or empty values leave the field unchanged rather than clearing it.
		if (serverUrl != null && !serverUrl.equals(""))
			tfBrokerURL.setText(serverUrl);
		if (userName != null && !userName.equals(""))
			tfUserName.setText(userName);
		if (userPassword != null && !userPassword.equals(""))
			tfUserPassword.setText(userPassword);
	}

	public String getBrokerURL() {
		String serverURL = tfBrokerURL.getText().trim();
		return serverURL.equals("") ? null : serverURL;
	}

	public String getUserName() {
		String userName = tfUserName.getText().trim();
		return userName.equals("") ? null : userName;
	}

	public String getUserPassword() {
		// The password is trimmed like the other fields, so leading or trailing spaces are
		// dropped.
		String userPassword = tfUserPassword.getText().trim();
		return userPassword.equals("") ? null : userPassword;
	}

	/**
	 * The setters store the text exactly as given; trimming happens only in the getters.
	 */
	public void setBrokerURL(String serverURL) {
		tfBrokerURL.setText(serverURL);
	}

	public void setUserName(String userName) {
		tfUserName.setText(userName);
	}

	public void setUserPassword(String password) {
		tfUserPassword.setText(password);
	}
}
