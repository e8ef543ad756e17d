/*
 * Edits the properties of a JMS message producer in a tabbed dialog: name, send type, time to
 * live, request timeout, error-on-timeout flag, send-loop settings, retention and the message
 * list. The constructor stores the producer and builds the controls. loadValues copies producer
 * state into the controls, and saveValues copies it back once the send-control settings pass their
 * check. onApply and the OK button validate the retention and connection panels before saving.
 * updateControls keeps the enabled state of send-type-dependent controls in step with the current
 * selection. As a SubstitutionContext, the dialog offers the driving rowset's column names as
 * variables.
 */
package com.velbelix.opensphere.msg.jms.ui;

import com.velbelix.opensphere.database.DrivingRowsetDef;
import com.velbelix.opensphere.msg.GenericMessage;
import com.velbelix.opensphere.msg.jms.JMSMessage;
import com.velbelix.opensphere.msg.jms.JMSMsgProducer;
import com.velbelix.opensphere.msg.ui.ClassAvailability;
import com.velbelix.opensphere.msg.ui.JMsgListEditor;
import com.velbelix.opensphere.msg.ui.JMsgRetentionDefPanel;
import com.velbelix.opensphere.msg.ui.JMsgSendControlPanel;
import com.velbelix.opensphere.substitution.SubstitutionContext;
import com.velbelix.swing.JIntegerField;
import com.velbelix.swing.JOptionDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

public class JMSMsgProducerPropertyDialog extends OptionDialogBase implements SubstitutionContext
{

	private static final long serialVersionUID = 1L;
	private JMSMsgProducer producer;
	/**
	 * Offers exactly two send types; the chosen item is saved as the producer's send type string.
	 */
	private JComboBox<String> sendTypeBox = new JComboBox<String>(new String[] { strings[7], strings[12] });
	/**
	 * Time to live in seconds, starting at 0 and limited to 0..Integer.MAX_VALUE.
	 */
	private JIntegerField timeToLiveField = new JIntegerField(0L, 0L, Integer.MAX_VALUE);
	/**
	 * Starts at 10 and accepts 0 to 10000.
	 */
	private JIntegerField requestTimeoutField = new JIntegerField(10L, 0L, 10000L);

	private JCheckBox errorOnTimeoutBox = new JCheckBox("", false);

	/**
	 * Holds the driving-rowset, interval and iteration settings that saveValues, loadValues and
	 * getDefinedVariableNames read; it receives this dialog at construction.
	 */
	JMsgSendControlPanel sendControlPanel = new JMsgSendControlPanel(this, strings[9], strings[6]);

	/**
	 * Created in buildLayout; stays null if that construction throws.
	 */
	private JMsgListEditor listEditor = null;

	protected JButton actionButton = new JButton(strings[8]);
	/**
	 * Assigned in the static initializer, so it exists before any instance is built.
	 */
	private static Logger logger;

	public JMSMsgProducerPropertyDialog(JMSMsgProducer jmsMsgProducer)
	{
		super(jmsMsgProducer, new String[] { strings[11], strings[10] });
		// The producer must be set before buildLayout, which reads its message definition to
		// create the list editor.
		producer = jmsMsgProducer;
		buildLayout();
	}

	@Override
	protected void saveValues()
	{

		try

		{
			// The check runs before any setter, so a rejected configuration leaves the producer
			// unchanged.
			if (!sendControlPanel.checkSettings(producer))
				throw new RuntimeException(strings[1]);

			producer.setName(nameField.getText().trim());
			producer.setSendType((String) sendTypeBox.getSelectedItem());
			producer.setTimeToLiveSecs(timeToLiveField.getLongValue());
			producer.setRequestTimeout(requestTimeoutField.getIntValue());
			producer.setErrorOnRequestTimeout((errorOnTimeoutBox.isSelected()));
			// After the messages are stored, the editor is marked unmodified so the same edits are
			// not treated as pending.
			storeMessages(producer, listEditor, false, strings[0]);
			listEditor.setModified(false);
			// An editor with no current file clears the producer's message file path instead of
			// keeping an old one.
			if (listEditor.getCurrentFile() == null)
			{
				producer.setMsgFilePath(null);
			}
			else
			{
				producer.setMsgFilePath(listEditor.getCurrentFile().getAbsolutePath());
			}
			producer.setUseDrivingRowset(sendControlPanel.isUseDrivingRowset());
			producer.setDrivingRowsetDef(sendControlPanel.getDrivingRowsetDef());
			producer.setSendForEver(sendControlPanel.isInvokeForEver());
			producer.setMsgInterval(sendControlPanel.getOpInvocationInterval());
			producer.setMsgIntervalType(sendControlPanel.getOpInvocIntervalType());
			producer.setNumberOfIterations(sendControlPanel.getNumberOfIterations());
			JMsgRetentionDefPanel.applyRetention(retentionPanel, listEditor);
			// Subclass fields are written first and the superclass save runs last.
			super.saveValues();

		}
		catch (RuntimeException ex)
		{

			throw ex;
		}
	}

	@Override
	public void loadValues()
	{
		try

		{
			// With no producer there is nothing to copy, so the controls keep their defaults.
			if (producer == null)
				return;
			nameField.setText(producer.getName());
			sendTypeBox.setSelectedItem(producer.getSendType());
			timeToLiveField.setValue(producer.getTimeToLiveSecs());
			requestTimeoutField.setValue(producer.getRequestTimeout());
			errorOnTimeoutBox.setSelected(producer.isErrorOnRequestTimeout());
			sendControlPanel.setDrivingRowsetDef(producer.getDrivingRowsetDef());
			sendControlPanel.setUseDrivingRowset(producer.isUseDrivingRowset());
			sendControlPanel.setInvokeForEver(producer.isSendForEver());
			sendControlPanel.setOpInvocationInterval(producer.getMsgInterval());
			sendControlPanel.setOpInvocIntervalType(producer.getMsgIntervalType());
			sendControlPanel.setNumberOfIterations(producer.getNumberOfIterations());

			try
			{
				// Each stored JMS message is rebuilt through the producer's message definition
				// from its content alone, giving the editor a list of generic messages in the same
				// order.
				listEditor.setCurrentFile(producer.getMsgFile());
				List<JMSMessage> sourceList = producer.getMessageList();
				List<GenericMessage> targetList = new LinkedList<GenericMessage>();
				for (int index = 0; index < sourceList.size(); index++)
				{
					JMSMessage msg = sourceList.get(index);
					targetList.add(producer.getMsgDef().createMessage(msg.getContent()));

				}
				listEditor.setMessages(targetList);
			}
			catch (Exception ex)
			{
				// A failure while loading messages is only reported; the superclass load and
				// updateControls still run afterwards.
				JOptionDialog.showException(strings[4], ex);
			}
			super.loadValues();
			updateControls();

		}
		catch (Exception ex)
		{
			throw ex;
		}
	}

	public void buildLayout()
	{
		Border tabBorder = BorderFactory.createEtchedBorder();

		@SuppressWarnings("serial")
		JTabbedPane optionPane = new JTabbedPane();

		Box controlsPanel = Box.createVerticalBox();

		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		// The name field's preferred height sets the height of the send-type label and combo box,
		// so both line up with the text field at 120 pixels wide.
		int buttonHeight = nameField.getPreferredSize().height;
		try
		{
			listEditor = new JMsgListEditor(producer.getMsgDef(), null, false);
		}
		catch (Throwable ex)
		{
			JOptionDialog.showException(strings[29], ex);
			// The listener and the retention panel are still built after this failure, and
			// listEditor stays null.
			logger.log(Level.SEVERE, strings[18], ex);
		}

		topPanel.add(new JLabel(strings[14]));

		topPanel.add(nameField);

		connectionPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(tabBorder, strings[23]),
				BorderFactory.createEmptyBorder(0, 5, 0, 0)));

		JPanel optionsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		optionsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(tabBorder, strings[24]),
				BorderFactory.createEmptyBorder(0, 5, 0, 0)));

		JLabel sendTypeLabel = new JLabel(strings[17], JLabel.LEFT);
		sendTypeLabel.setPreferredSize(new Dimension(120, buttonHeight));
		sendTypeBox.setPreferredSize(new Dimension(120, buttonHeight));
		optionsPanel.add(sendTypeLabel);
		optionsPanel.add(sendTypeBox);

		optionsPanel.add(new JLabel(strings[19]));
		optionsPanel.add(requestTimeoutField);
		optionsPanel.add(new JLabel(strings[15]));
		optionsPanel.add(timeToLiveField);
		optionsPanel.add(new JLabel(strings[13]));
		JPanel errorOnTimeoutPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
		errorOnTimeoutPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(tabBorder,
				strings[27]), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		errorOnTimeoutPanel.add(errorOnTimeoutBox);
		errorOnTimeoutPanel.add(new JLabel(strings[21]));

		ActionListener sendChangeListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				// Shared by the send-control and retention panels: whenever either changes, it
				// warns if message buffering and endless sending are both on, then refreshes the
				// controls.
				if (retentionPanel.isBufMsgs() && sendControlPanel.isInvokeForEver())
					JOptionPane.showMessageDialog(JMSMsgProducerPropertyDialog.this, messages[0], messages[1],
							JOptionPane.WARNING_MESSAGE);
				updateControls();
			}

			// Decoded with its own five-value key, separate from the class-wide strings.
			private final String[] messages = unmask(new String[] { "", "" }, new int[] { 28, 70, 60, 107, 37 });
		};
		sendControlPanel.addSendControlListener(sendChangeListener);

		retentionPanel = new JMsgRetentionDefPanel(strings[16], new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				browseFile();
			}
		});

		retentionPanel.addActionListener(sendChangeListener);

		actionButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The extra button saves through onApply, which leaves the dialog open.
				onApply();
			}
		});
		getButtonPanel().add(actionButton);
		controlsPanel.add(topPanel);

		controlsPanel.add(connectionPanel);

		controlsPanel.add(optionsPanel);
		controlsPanel.add(sendControlPanel);
		controlsPanel.add(errorOnTimeoutPanel);
		controlsPanel.add(retentionPanel);

		JPanel controlsPanelHolder = new JPanel(new BorderLayout());
		controlsPanelHolder.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		controlsPanelHolder.add(controlsPanel, strings[26]);
		controlsPanelHolder.add(new JPanel(), strings[28]);

		optionPane.add(strings[25], controlsPanelHolder);

		optionPane.add(strings[20], listEditor);

		getCustomPanel().setLayout(new BorderLayout());
		getCustomPanel().add(optionPane, strings[22]);

		pack();
		setResizable(true);
		// Each send-type change re-runs updateControls so the timeout controls follow the
		// selection.
		sendTypeBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				updateControls();
			}
		});

	}

	@Override
	public String[] getDefinedVariableNames()
	{

		// Column names are returned only when a driving rowset is both enabled and defined;
		// otherwise null means no variables.
		if (sendControlPanel.isUseDrivingRowset())
		{
			DrivingRowsetDef driveDef = sendControlPanel.getDrivingRowsetDef();
			if (driveDef != null)
				return driveDef.getColumnNames();
		}
		return null;
	}

	@Override
	public String[] getBindVariableNames()
	{
		// No bind variables are offered.
		return null;

	}

	@Override
	public void onApply()
	{
		try
		{
			// Retention input is validated before the connection check, and saving happens only if
			// both pass; any exception, including a failed send-control check in saveValues, is
			// shown in a dialog.
			if (retentionPanel.validateInput())
			{
				if (connectionPanel.checkInput())
				{
					saveValues();
				}
			}
		}
		catch (Exception ex)
		{
			JOptionDialog.showException(strings[5], ex);
		}
	}

	@Override
	protected void butOkActionPerformed(ActionEvent evt)
	{
		try
		{
			if (retentionPanel.validateInput())
			{
				if (connectionPanel.checkInput())
				{
					saveValues();
					// The superclass OK handling runs only after a successful save, so a failure
					// skips it.
					super.butOkActionPerformed(evt);
				}
			}
		}
		catch (Exception ex)
		{
			JOptionDialog.showException(strings[2], ex);
		}
	}

	public void browseFile()
	{
		String path = ClassAvailability.selectBufferFile(editedObject.getMsgDef(), retentionPanel.getMsgBufferFilePath());

		// A null or empty path means nothing was chosen, so the current buffer file path is kept.
		if ((path == null) || (path.equals("")))
			return;
		retentionPanel.setMsgBufferFilePath(path);

		updateControls();
	}

	@Override
	public void setEnabled(boolean arg0)
	{
		super.setEnabled(arg0);
		actionButton.setEnabled(arg0);
		sendTypeBox.setEnabled(arg0);
		timeToLiveField.setEnabled(arg0);
		requestTimeoutField.setEnabled(arg0);
		sendControlPanel.setEnabled(arg0);
		errorOnTimeoutBox.setEnabled(arg0);
		retentionPanel.setEnabled(arg0);
		listEditor.setEnabled(arg0);

		// Re-run after enabling, so the timeout controls go back to disabled when the selected
		// send type does not allow them, even if arg0 is true.
		updateControls();
	}

	@Override
	public void updateControls()
	{
		super.updateControls();

		try

		{

			// Request timeout and error-on-timeout are enabled only when the selection equals
			// strings[3]; otherwise they are disabled and the box is cleared, so saveValues then
			// stores false for the flag.
			if (sendTypeBox.getSelectedItem().equals(strings[3]))
			{
				requestTimeoutField.setEnabled(true);
				errorOnTimeoutBox.setEnabled(true);

			}
			else
			{
				requestTimeoutField.setEnabled(false);
				errorOnTimeoutBox.setEnabled(false);
				errorOnTimeoutBox.setSelected(false);

			}
			sendControlPanel.refreshControls();
			retentionPanel.updateControls();

		}
		catch (RuntimeException ex)
		{
			throw ex;
		}

	}

	// strings are stored XOR-masked with a repeating five-value key
	private static String[] unmask(String[] masked, int[] key)
	{
		// Each character is XORed with key[pos % key.length]; with the five-value key {31, 94, 97,
		// 78, 11}, position 7 uses key[2], which is 97. Each result is interned.
		String[] result = new String[masked.length];
		for (int index = 0; index < masked.length; index++)
		{
			char[] chars = masked[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++)
				chars[pos] = (char) (chars[pos] ^ key[pos % key.length]);
			result[index] = new String(chars).intern();
		}
		return result;
	}

	private static final String[] strings;
	static
	{
		// Runs at class initialization, before any instance field initializer reads strings, and
		// sets the logger afterwards.
		strings = unmask(new String[] { "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "" },
				new int[] { 31, 94, 97, 78, 11 });
		logger = Logger.getLogger(JMSMsgProducerPropertyDialog.class.getName());
	}
}
