/*
 * Collects SonicMQ JMX connection settings in a modal OK/Cancel dialog: broker URLs, user
 * credentials and the three parts of the broker MBean name. Callers prefill the URL field with
 * setConProperties, show the dialog with setVisible(true), and then read the values through
 * getters that trim the text and return null for blank fields. Showing the dialog snapshots every
 * field, so Cancel can restore them. OK keeps the dialog open while any required field is blank.
 */
package com.velbelix.opensphere.msg.jms.admin;

import com.velbelix.swing.JOkCancelDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Map;

import javax.naming.Context;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

class JSonicMQConDefDialog extends JOkCancelDialog {
    /**
     * Snapshot of the field texts, taken each time the dialog is shown; Cancel writes these back
     * so that edits are discarded.
     */
    String origBrokerURLs;
    String origUserName;
    String origUserPassword;
    String origMBeanDomain;
    String origMBeanContainer;
    String origMBeanID;

    /**
     * These defaults stay in place until the user edits them; setConProperties only ever
     * overwrites the broker URL field.
     */
    JTextField tfBrokerURLs = new JTextField("tcp://localhost:2506", 20);
    JTextField tfUserName = new JTextField("Administrator", 20);
    JTextField tfPassword = new JTextField("Administrator", 20);
    JTextField tfMBeanDomain = new JTextField("Domain1", 20);
    JTextField tfMBeanContainer = new JTextField("DomainManager", 20);
    JTextField tfMBeanID = new JTextField("MgmtBroker", 20);

    /*************************************************************************
     * Initialize
     ************************************************************************/

    JSonicMQConDefDialog() {
	super("Choose SonicMQ JMX Connection");
	tfBrokerURLs.setToolTipText("comma separated list of URLs");

	// Six rows in a single column, one per field.
	JPanel panelFields = new JPanel(new GridLayout(6, 1));
	panelFields.add(getFieldPanel("Broker URLs", tfBrokerURLs));
	panelFields.add(getFieldPanel("User Name", tfUserName));
	panelFields.add(getFieldPanel("User Password", tfPassword));
	panelFields.add(getFieldPanel("MBean Domain", tfMBeanDomain));
	panelFields.add(getFieldPanel("MBean Container", tfMBeanContainer));
	panelFields.add(getFieldPanel("MBean ID", tfMBeanID));

	getCustomPanel().setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	getCustomPanel().add(panelFields, BorderLayout.NORTH);
	// In BorderLayout, NORTH gets only its preferred height and CENTER takes the remaining space,
	// so this empty panel keeps the field rows packed at the top when the dialog grows.
	getCustomPanel().add(new JPanel(), BorderLayout.CENTER);

	pack();
    }

    private JPanel getFieldPanel(String label, JComponent field) {
	JPanel panelField = new JPanel(new BorderLayout());
	JLabel lbLabel = new JLabel(label + ":");
	// The fixed 120-pixel width lines up all fields. This runs from the constructor before pack(),
	// so getHeight() is still 0, and the row height comes from the field instead.
	lbLabel.setPreferredSize(new Dimension(120, tfBrokerURLs.getHeight()));
	panelField.add(lbLabel, BorderLayout.WEST);
	panelField.add(field, BorderLayout.CENTER);
	return panelField;
    }

    @Override
    public void setVisible(boolean b) {
	// The snapshot is taken only when showing, so hiding after OK or Cancel does not replace it.
	if (b) {
	    // maintain the values
	    origBrokerURLs = tfBrokerURLs.getText();
	    origUserName = tfUserName.getText();
	    origUserPassword = tfPassword.getText();
	    origMBeanDomain = tfMBeanDomain.getText();
	    origMBeanContainer = tfMBeanContainer.getText();
	    origMBeanID = tfMBeanID.getText();
	}
	super.setVisible(b);
    }

    @Override
    protected void butCancelActionPerformed(ActionEvent e) {
	// reset the original values
	tfBrokerURLs.setText(origBrokerURLs);
	tfUserName.setText(origUserName);
	tfPassword.setText(origUserPassword);
	tfMBeanDomain.setText(origMBeanDomain);
	tfMBeanContainer.setText(origMBeanContainer);
	tfMBeanID.setText(origMBeanID);
	super.butCancelActionPerformed(e);
    }

    @Override
    protected void butOkActionPerformed(ActionEvent e) {
	// Each failed check returns before the superclass handler, so the dialog stays open with focus
	// on the first blank required field. User name and password may be blank, and their getters
	// then return null.
	if (getBrokerURLs() == null) {
	    JOptionPane.showMessageDialog(this, "The broker URLs must be defined", "Missing Entry", JOptionPane.ERROR_MESSAGE);
	    tfBrokerURLs.requestFocus();
	    return;
	}

	if (getMBeanDomain() == null) {
	    JOptionPane.showMessageDialog(this, "The MBean domain must be defined", "Missing Entry", JOptionPane.ERROR_MESSAGE);
	    tfMBeanDomain.requestFocus();
	    return;
	}

	if (getMBeanContainer() == null) {
	    JOptionPane.showMessageDialog(this, "The MBean container must be defined", "Missing Entry", JOptionPane.ERROR_MESSAGE);
	    tfMBeanContainer.requestFocus();
	    return;
	}

	if (getMBeanID() == null) {
	    JOptionPane.showMessageDialog(this, "The MBean ID must be defined", "Missing Entry", JOptionPane.ERROR_MESSAGE);
	    tfMBeanID.requestFocus();
	    return;
	}

	super.butOkActionPerformed(e);
    }

    /**
     * Set the current connection properties.
     * 
     * @param conProps
     *            JMS connection properties to set.
     */
    public void setConProperties(Map<String, Object> conProps) {
	String brokerUrls = (String) conProps.get(Context.PROVIDER_URL);
	if (brokerUrls != null && !brokerUrls.equals("")) {
	    tfBrokerURLs.setText(brokerUrls);
	    return;
	}
	brokerUrls = (String) conProps.get("brokerURL");
	if (brokerUrls != null && !brokerUrls.equals("")) {
	    tfBrokerURLs.setText(brokerUrls);
	    return;
	}
	brokerUrls = (String) conProps.get("connectionURLs");
	if (brokerUrls != null && !brokerUrls.equals("")) {
	    tfBrokerURLs.setText(brokerUrls);
	    return;
	}

	String brokerHostName = (String) conProps.get("brokerHostName");
	Integer brokerPort = (Integer) conProps.get("brokerPort");
	if (brokerHostName == null || brokerHostName.equals(""))
	    brokerHostName = "localhost";
	if (brokerPort == null)
	    brokerPort = new Integer(2506);
	tfBrokerURLs.setText("tcp://" + brokerHostName + ":" + brokerPort);
    }

    public String getBrokerURLs() {
	// Trimming means input of only spaces yields null, which is the same result
	// butOkActionPerformed treats as missing.
	String serverURL = tfBrokerURLs.getText().trim();
	return serverURL.equals("") ? null : serverURL;
    }

    public String getUserName() {
	String userName = tfUserName.getText().trim();
	return userName.equals("") ? null : userName;
    }

    public String getPassword() {
	String userPassword = tfPassword.getText().trim();
	return userPassword.equals("") ? null : userPassword;
    }

    public String getMBeanDomain() {
	String domain = tfMBeanDomain.getText().trim();
	return domain.equals("") ? null : domain;
    }

    public String getMBeanContainer() {
	String container = tfMBeanContainer.getText().trim();
	return container.equals("") ? null : container;
    }

    public String getMBeanID() {
	String id = tfMBeanID.getText().trim();
	return id.equals("") ? null : id;
    }
}
