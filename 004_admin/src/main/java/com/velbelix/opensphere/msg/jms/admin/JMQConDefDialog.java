/*
 * Collects queue manager connection settings in one of two modes chosen by a checkbox: local,
 * which needs only a queue manager name, or remote, which uses host, port and channel.
 * setItemState enables and colours the fields for the current mode; it runs from the constructor,
 * on each checkbox click and on Cancel. setVisible(true) records the checkbox and every field, and
 * Cancel restores them, so a cancelled edit returns to the values from the last showing. OK
 * reaches the superclass only after the fields that the current mode needs are non-blank; the
 * string getters trim the text and return null for blank input.
 */
package com.velbelix.opensphere.msg.jms.admin;

import com.velbelix.swing.JIntegerField;
import com.velbelix.swing.JOkCancelDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
class JMQConDefDialog extends JOkCancelDialog {

	boolean origLocalMQ;
	String origQmName;
	String origHostName;
	int origPort;
	String origChannel;
	
	/**
	 * Selected means local mode; its state decides which fields setItemState enables and which
	 * ones butOkActionPerformed checks.
	 */
	JCheckBox chbLocalMQ = new JCheckBox("Connect to local queue manager");
	JTextField tfQmName = new JTextField(20);
	JTextField tfHostName = new JTextField(20);
	JIntegerField ifPort = new JIntegerField(1414L, 1L, 65534L);
	JTextField tfChannel = new JTextField(20);

	JMQConDefDialog() {
		super("Choose MQ Connection");
		
		chbLocalMQ.setFocusPainted(false);
		// Re-runs setItemState on each user click so the enabled fields follow the chosen mode.
		chbLocalMQ.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setItemState();
			}
		});
		
		JPanel panelFields = new JPanel(new GridLayout(4, 1));
		panelFields.add(getFieldPanel("Queue Manager", tfQmName));
		panelFields.add(getFieldPanel("Host Name", tfHostName));
		panelFields.add(getFieldPanel("Port", ifPort));
		panelFields.add(getFieldPanel("Channel", tfChannel));

		JPanel panelNorth = new JPanel(new BorderLayout());
		// The checkbox sits above the field rows, all packed at the top of the custom panel.
		panelNorth.add(chbLocalMQ, BorderLayout.NORTH);
		panelNorth.add(panelFields, BorderLayout.CENTER);
		
		getCustomPanel().setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		getCustomPanel().add(panelNorth, BorderLayout.NORTH);
		getCustomPanel().add(new JPanel(), BorderLayout.CENTER);
		
		// Applies the starting mode before packing; the checkbox starts unselected, so host, port
		// and channel are enabled and the queue manager field is disabled.
		setItemState();

		pack();
	}
	
	private JPanel getFieldPanel(String label, JComponent field) {
		JPanel panelField = new JPanel(new BorderLayout());
		JLabel lbLabel = new JLabel(label + ":");
		lbLabel.setPreferredSize(new Dimension(120, tfQmName.getHeight()));
		panelField.add(lbLabel, BorderLayout.WEST);
		panelField.add(field, BorderLayout.CENTER);
		return panelField;
	}
	
	/**
	 * Enabled fields get a white background and disabled fields get the dialog's background. Local
	 * mode also moves focus to the queue manager field, and remote mode moves focus to the host
	 * field.
	 */
	public void setItemState() {
		boolean bConToLocalQM = chbLocalMQ.isSelected();
		tfQmName.setEnabled(bConToLocalQM);
		tfHostName.setEnabled(!bConToLocalQM);
		ifPort.setEnabled(!bConToLocalQM);
		tfChannel.setEnabled(!bConToLocalQM);

		tfQmName.setBackground(bConToLocalQM ? Color.WHITE : getBackground());
		tfHostName.setBackground(bConToLocalQM ? getBackground() : Color.WHITE);
		ifPort.setBackground(bConToLocalQM ? getBackground() : Color.WHITE);
		tfChannel.setBackground(bConToLocalQM ? getBackground() : Color.WHITE);
		
		if (bConToLocalQM) {
			tfQmName.requestFocus();
			// Each time local mode is applied, this replaces whatever text the host field held.
			tfHostName.setText("localhost");
		} else
			tfHostName.requestFocus();
	}
	
	public void setConProperties(Map<String, Object> conProps) {
		String queueManager = (String) conProps.get("queueManager");
		String hostName = (String) conProps.get("hostName");
		String channel = (String) conProps.get("channel");
		
		if (queueManager != null && !queueManager.equals(""))
			tfQmName.setText(queueManager);
		if (hostName != null && !hostName.equals(""))
			tfHostName.setText(hostName);
		// Tested with containsKey rather than a null check; the value is cast to Integer, so a
		// port entry of any other type throws ClassCastException.
		if (conProps.containsKey("port"))
			ifPort.setValue((Integer) conProps.get("port"));
		if (channel != null && !channel.equals(""))
			tfChannel.setText(channel);
	}
	
	@Override
	public void setVisible(boolean b) {
		if (b) {
			// Records the checkbox together with the fields so that Cancel can restore the mode as
			// well as the text.
			origLocalMQ = chbLocalMQ.isSelected();
			origQmName = tfQmName.getText();
			origHostName = tfHostName.getText();
			origPort = ifPort.getIntValue();
			origChannel = tfChannel.getText();
		}
		super.setVisible(b);
	}

	@Override
	protected void butCancelActionPerformed(ActionEvent e) {
		// setSelected does not fire the checkbox's action listener, so setItemState is called
		// directly before the field values are restored.
		chbLocalMQ.setSelected(origLocalMQ);
		setItemState();
		// Restoring the text after setItemState matters: in local mode setItemState writes
		// "localhost" into the host field, and the restore that follows replaces it with the host
		// text that was recorded.
		tfQmName.setText(origQmName);
		tfHostName.setText(origHostName);
		ifPort.setValue(origPort);
		tfChannel.setText(origChannel);
		super.butCancelActionPerformed(e);
	}

	@Override
	protected void butOkActionPerformed(ActionEvent e) {
		// Validation follows the mode. Local mode checks only the queue manager name; remote mode
		// checks the host and the channel. The port is not checked here.
		if (chbLocalMQ.isSelected()) {
			if (getQueueManagerName() == null) {
				JOptionPane.showMessageDialog(this, "The queue manager name must be defined",
						"Missing Entry", JOptionPane.ERROR_MESSAGE);
				tfQmName.requestFocus();
				return;
			}
		} else {
			if (getHostName() == null) {
				JOptionPane.showMessageDialog(this, "The host name must be defined",
						"Missing Entry", JOptionPane.ERROR_MESSAGE);
				tfHostName.requestFocus();
				return;
			}

			if (getHostName() == null) {
				JOptionPane.showMessageDialog(this, "The host name must be defined",
						"Missing Entry", JOptionPane.ERROR_MESSAGE);
				tfHostName.requestFocus();
				return;
			}

			if (getChannel() == null) {
				JOptionPane.showMessageDialog(this, "The channel must be defined",
						"Missing Entry", JOptionPane.ERROR_MESSAGE);
				tfChannel.requestFocus();
				return;
			}
		}
		
		super.butOkActionPerformed(e);
	}

	/**
	 * Reports the checkbox state, not whether any field has content.
	 */
	public boolean isConToLocalQM() {
		return chbLocalMQ.isSelected();
	}
	
	public String getQueueManagerName() {
		String queueManager = tfQmName.getText().trim();
		return queueManager.equals("") ? null : queueManager;
	}

	public String getHostName() {
		String hostName = tfHostName.getText().trim();
		return hostName.equals("") ? null : hostName;
	}

	public int getPort() {
		return ifPort.getIntValue();
	}

	public String getChannel() {
		String channel = tfChannel.getText().trim();
		return channel.equals("") ? null : channel;
	}

	public void setQueueManagerName(String qmName) {
		tfQmName.setText(qmName);
	}

	public void setHostName(String host) {
		tfHostName.setText(host);
	}

	public void setPort(int port) {
		ifPort.setValue(port);
	}

	public void setChannel(String channel) {
		tfChannel.setText(channel);
	}

}
