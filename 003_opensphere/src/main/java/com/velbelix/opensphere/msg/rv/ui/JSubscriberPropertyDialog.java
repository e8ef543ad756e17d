/*
 * Builds and drives a Swing property dialog that edits one RvSubscriber, reusing widgets inherited
 * from JRvPropertyDialog such as nameField, protocolBox, ledgerPanel, retentionPanel and
 * replyEditor. The constructor lays out three tabs: general properties, the expected-message
 * editor and the reply editor. loadFromSubscriber copies the subscriber's state into the widgets.
 * The OK handler checks the input and then calls applyChanges, which writes the widgets back into
 * the same subscriber and refreshes the main frame's tree. updateControls keeps each limit field
 * editable only while its checkbox is selected. As a SubstitutionContext, the dialog offers
 * extraction expressions from the first expected message as bind variable names.
 */
package com.velbelix.opensphere.msg.rv.ui;

import com.velbelix.opensphere.JMainFrame;
import com.velbelix.opensphere.Globals;
import com.velbelix.opensphere.Dependable;
import com.velbelix.opensphere.ExecutionStates;
import com.velbelix.opensphere.msg.GenericMessage;
import com.velbelix.opensphere.msg.rv.RvApplicationSimulator;
import com.velbelix.opensphere.msg.rv.RvMsgFactory;
import com.velbelix.opensphere.msg.rv.RvSubscriber;
import com.velbelix.opensphere.msg.ui.JMsgFilterPanel;
import com.velbelix.opensphere.msg.ui.JMsgListEditor;
import com.velbelix.opensphere.msg.ui.JMsgRetentionDefPanel;
import com.velbelix.opensphere.substitution.SubstitutionContext;
import com.velbelix.opensphere.substitution.chooser.SubVarMarkerChooser;
import com.velbelix.opensphere.xml.extraction.ExtractionNode;
import com.velbelix.swing.JIntegerField;
import com.velbelix.swing.JOptionDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * Dialog for editing properties of RvSubscriber
 */
public class JSubscriberPropertyDialog extends JRvPropertyDialog implements Dependable, SubstitutionContext {

	private static final long serialVersionUID = 1L;
	private JTabbedPane tabbedPane = new JTabbedPane();

	private JTextField subjectField = new JTextField();
	/**
	 * The static strings table is filled when the class initializes, so it is ready before these
	 * instance initializers read it.
	 */
	private JCheckBox enableMsgNumLimitBox = new JCheckBox(strings[16], false);
	/**
	 * butOkActionPerformed refuses a value of 0 here when the limit is enabled and
	 * errorOnExceedingMsgBox is not ticked.
	 */
	private JIntegerField maxNumOfMsgsField = new JIntegerField(1, 0, 100000);
	/**
	 * Created without its own text; the label beside it is a separate JLabel added in the
	 * constructor.
	 */
	private JCheckBox errorOnExceedingMsgBox = new JCheckBox("", false);

	private JCheckBox enableIdleRunTimeLimitBox = new JCheckBox(strings[7], false);
	private JIntegerField maxNumOfIdleSecsField = new JIntegerField(1, 1, 100000);
	/**
	 * Its text is rebuilt on every updateControls call, with a suffix added while the
	 * message-number limit is also enabled.
	 */
	private JCheckBox errorOnIdleTimeLimitBox = new JCheckBox("", false);

	private JIntegerField timeoutField = new JIntegerField(0, 0, Integer.MAX_VALUE);
	private JCheckBox replyAsBunchBox = new JCheckBox(strings[1], false);

	/**
	 * Placed inside the subscription section; loadFromSubscriber fills it with setFilter, and
	 * applyChanges reads it back with getFilter.
	 */
	protected JMsgFilterPanel filterPanel = new JMsgFilterPanel(false);

	/**
	 * The object this dialog edits: loadFromSubscriber reads from it and applyChanges writes into
	 * it.
	 */
	protected RvSubscriber subscriber;
	/**
	 * Bound to the edited subscriber and handed to replyEditor, while expMsgEditor gets its own
	 * RvMsgFactory built with no arguments.
	 */
	protected RvMsgFactory msgFactory;
	protected JMsgListEditor expMsgEditor;

	/**
	 * Constructor
	 * 
	 * @param subscriber
	 *            - edited RvSubscriber
	 */

	public JSubscriberPropertyDialog(RvSubscriber subscriber) throws Exception {
		// The title is strings[2] followed by the subscriber's name, so the subscriber must be
		// non-null before any field is assigned.
		super(strings[2] + subscriber.getName());	//$NON-NLS-1$
		boolean flag = JRvPropertyDialog.debug;
		
		this.subscriber = subscriber;
		msgFactory = new RvMsgFactory(subscriber);

		Border lineBorder = BorderFactory.createEtchedBorder();

		JLabel nameLabel = new JLabel(strings[14]);
		nameLabel.setBounds(10, 15, 100, 21);
		nameField.setBounds(155, 15, 160, fieldHeight);
		JPanel namePanel = new JPanel();
		// With a null layout the setBounds calls above place the children, and the fixed preferred
		// size gives the panel a height because a null layout computes none.
		namePanel.setLayout(null);
		namePanel.setPreferredSize(new Dimension(100, 40));
		namePanel.add(nameLabel);
		namePanel.add(nameField);

		SubVarMarkerChooser.install(subjectField);
		JLabel subjectLabel = new JLabel(strings[17]);
		subjectLabel.setPreferredSize(new Dimension(140, 21));
		JPanel subjectPanel = new JPanel(new java.awt.BorderLayout());
		subjectPanel.add(subjectLabel, strings[15]);
		subjectPanel.add(subjectField, strings[10]);
		JLabel protocolLabel = new JLabel(strings[19]);
		protocolLabel.setPreferredSize(new Dimension(140, 21));

		protocolBox.setPreferredSize(new Dimension(160, fieldHeight));
		JPanel protocolPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		protocolPanel.add(protocolLabel);
		protocolPanel.add(protocolBox);
		JLabel timeoutLabel = new JLabel(strings[25]);
		timeoutLabel.setPreferredSize(new Dimension(140, 21));
		timeoutField.setPreferredSize(new Dimension(160, fieldHeight));
		JPanel timeoutPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		timeoutPanel.add(timeoutLabel);
		timeoutPanel.add(timeoutField);
		timeoutPanel.add(new JLabel(strings[26]));

		// subject, protocol, timeout and message filter inputs
		JPanel subscriptionPanel = new JPanel();
		subscriptionPanel.setLayout(new BoxLayout(subscriptionPanel, BoxLayout.Y_AXIS));
		subscriptionPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(lineBorder, strings[18]),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		subscriptionPanel.add(subjectPanel);
		subscriptionPanel.add(protocolPanel);
		subscriptionPanel.add(timeoutPanel);
		subscriptionPanel.add(filterPanel);

		// Re-running updateControls on each click makes the count field and its error box follow
		// this checkbox; bufMsgsListener is also attached to this box further down.
		enableMsgNumLimitBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateControls();
			}
		});
		maxNumOfMsgsField.setToolTipText(strings[22]);
		enableMsgNumLimitBox.setPreferredSize(new Dimension(140, fieldHeight));
		JPanel enableMsgNumLimitPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		enableMsgNumLimitPanel.add(enableMsgNumLimitBox);
		enableMsgNumLimitPanel.add(maxNumOfMsgsField);
		enableMsgNumLimitPanel.add(new JLabel(strings[11]));
		enableMsgNumLimitPanel.add(errorOnExceedingMsgBox);
		enableMsgNumLimitPanel.add(new JLabel(strings[8]));
		enableIdleRunTimeLimitBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateControls();
			}
		});
		maxNumOfIdleSecsField.setToolTipText(strings[23]);
		JPanel enableIdleRunTimeLimitPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		enableIdleRunTimeLimitBox.setPreferredSize(new Dimension(140, fieldHeight));
		enableIdleRunTimeLimitPanel.add(enableIdleRunTimeLimitBox);
		enableIdleRunTimeLimitPanel.add(maxNumOfIdleSecsField);
		enableIdleRunTimeLimitPanel.add(new JLabel(strings[12]));
		enableIdleRunTimeLimitPanel.add(errorOnIdleTimeLimitBox);
		// Two rows, one for the message-number limit and one for the idle-time limit, with 2
		// pixels between them.
		JPanel limitsPanel = new JPanel(new GridLayout(2, 1, 0, 2 /*Y insets */));
		limitsPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(lineBorder, strings[3]),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		limitsPanel.add(enableMsgNumLimitPanel);
		limitsPanel.add(enableIdleRunTimeLimitPanel);

		// warns when messages are buffered without a message number limit
		ActionListener bufMsgsListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The warning appears only when buffering is on and no message-number limit is
				// selected; updateControls runs either way.
				if (retentionPanel.isBufMsgs() && !enableMsgNumLimitBox.isSelected())
					JOptionPane	.showMessageDialog(JSubscriberPropertyDialog.this, 
										texts[1],
										texts[0],
										JOptionPane.WARNING_MESSAGE);
				updateControls();
			}
		};
		enableMsgNumLimitBox.addActionListener(bufMsgsListener);
		// Replaces the inherited retentionPanel with a new one whose own callback calls
		// retentionChanged; bufMsgsListener is then added so that toggling buffering also triggers
		// the warning check.
		retentionPanel = new JMsgRetentionDefPanel(strings[4], 
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						retentionChanged();
					}
				});
		retentionPanel.addActionListener(bufMsgsListener);
		// Uses a fresh RvMsgFactory rather than msgFactory, and switches the list into expected
		// mode after validating the subscriber's expected messages.
		expMsgEditor = new JMsgListEditor(new RvMsgFactory(), null, true, true, true, true, true);
		expMsgEditor.setMode(1);
		expMsgEditor.validateMessages(subscriber.getExpectedMessages());
		expMsgEditor.getMessageList().setExpectedMode(true);
		replyAsBunchBox.setFocusPainted(false);
		JPanel replyAsBunchBoxPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		replyAsBunchBoxPanel.add(replyAsBunchBox);
		// Assigns the inherited replyEditor, built on the subscriber-bound factory.
		replyEditor = new JMsgListEditor(msgFactory, null, false);

		JPanel replyPanel = new JPanel(new BorderLayout());
		replyPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		replyPanel.add(replyAsBunchBoxPanel, strings[20]);
		replyPanel.add(replyEditor, strings[24]);
		
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		mainPanel.add(namePanel);
		mainPanel.add(dividerPanel);
		mainPanel.add(subscriptionPanel);
		mainPanel.add(limitsPanel);
		mainPanel.add(retentionPanel);
		JPanel propertiesPanel = new JPanel(new BorderLayout());
		propertiesPanel.add(mainPanel, strings[5]);
		propertiesPanel.add(new JPanel(), strings[21]);

		tabbedPane.addTab(strings[0], propertiesPanel);
		tabbedPane.addTab(strings[9], expMsgEditor);
		tabbedPane.addTab(strings[6], replyPanel);
		getCustomPanel().setLayout(new BorderLayout());
		getCustomPanel().add(tabbedPane, strings[13]);

		// The window is packed before the first tab is selected and updateControls runs, so with
		// every checkbox starting unticked both limit fields start read-only with the dialog
		// background.
		pack();
		tabbedPane.setSelectedIndex(0);
		updateControls();
		nameField.requestFocus();
		if(flag)
		Globals.nodeCount++;
	}

	/**
	 * Not called by the constructor, so the widgets show the subscriber's values only after a
	 * caller invokes this. Messages are validated before they are set in each editor, and compare
	 * mode is turned on only when the subscriber is an RvApplicationSimulator.
	 */
	public void loadFromSubscriber() {
		expMsgEditor.validateMessages(subscriber.getExpectedMessages());
		expMsgEditor.setMessages(subscriber.getExpectedMessages());
		replyEditor.validateMessages(subscriber.getReplyMessages());
		replyEditor.setMessages(subscriber.getReplyMessages());
		if (subscriber instanceof RvApplicationSimulator) {
			replyEditor.setCompareMode(true);
		}
		setNodeName(subscriber.getName());
		setUseProjectTransport(subscriber.isUseProjectTransport());
		setRvdService(subscriber.getRvdService());
		setRvdNetwork(subscriber.getRvdNetwork());
		setRvdDaemon(subscriber.getRvdDaemon());
		setSubject(subscriber.getSubject());
		setProtocol(subscriber.getProtocol());
		setTimeout(subscriber.getTimeout());
		// setSelected does not fire ActionEvents, so the checkbox listeners stay silent here; the
		// setEnabled call at the end runs updateControls and brings the dependent fields back in
		// line.
		setEnableMsgNumLimit(subscriber.isEnableMsgNumLimit());
		setMaxNumOfMsgs(subscriber.getMaxNumOfMsgs());
		setErrorOnExceedingMsg(subscriber.isErrorOnExceedingMsg());
		setEnableIdleRunTimeLimit(subscriber.isEnableIdleRunTimeLimit());
		setMaxNumOfIdleSecs(subscriber.getMaxNumOfIdleSecs());
		setErrorOnIdleTimeLimit(subscriber.isErrorOnIdleTimeLimit());
		retentionPanel.setMessageTableSize(subscriber.getMessageTableSize());
		retentionPanel.setBufMsgs(subscriber.isBufMsgs());
		retentionPanel.setMsgBufferFilePath(subscriber.getMsgBufferFilePath());
		setReplyAsBunch(subscriber.isReplyAsBunch());
		filterPanel.setFilter(subscriber.getMessageFilter());
		ledgerPanel.setCmName(subscriber.getCmName());
		ledgerPanel.setLedgerName(subscriber.getLedgerName());
		ledgerPanel.setRequestOld(subscriber.isRequestOld());
		ledgerPanel.setSyncLedger(subscriber.isSyncLedger());
		// The message files are loaded only after every other property, once both editors already
		// hold the subscriber's message lists.
		loadMsgFile(subscriber.getExpMsgFilePath(), expMsgEditor);
		loadMsgFile(subscriber.getReplyMsgFilePath(), replyEditor);
		// The whole dialog is disabled while the subscriber is PREPARED or RUNNING and enabled in
		// any other state.
		this.setEnabled(subscriber.getState() != ExecutionStates.PREPARED && subscriber.getState() != ExecutionStates.RUNNING);
	}

	public void setSubject(String value) {
		subjectField.setText(value);
	}

	/**
	 * Trims the field and turns a blank result into null; for example "  A.B " gives "A.B", and "
	 * " gives null.
	 */
	public String getSubject() {
		String tmp = subjectField.getText().trim();
		if (tmp.equals(""))
			return null;
		else
			return tmp;
	}

	public void setEnableMsgNumLimit(boolean value) {
		enableMsgNumLimitBox.setSelected(value);
	}

	public boolean isEnableMsgNumLimit() {
		return enableMsgNumLimitBox.isSelected();
	}

	public void setMaxNumOfMsgs(int value) {
		maxNumOfMsgsField.setValue(value);
	}

	public int getMaxNumOfMsgs() {
		return maxNumOfMsgsField.getIntValue();
	}

	public void setErrorOnExceedingMsg(boolean value) {
		errorOnExceedingMsgBox.setSelected(value);
	}

	public boolean isErrorOnExceedingMsg() {
		return errorOnExceedingMsgBox.isSelected();
	}

	public void setEnableIdleRunTimeLimit(boolean value) {
		enableIdleRunTimeLimitBox.setSelected(value);
	}

	public boolean isEnableIdleRunTimeLimit() {
		return enableIdleRunTimeLimitBox.isSelected();
	}

	public void setMaxNumOfIdleSecs(int value) {
		maxNumOfIdleSecsField.setValue(value);
	}

	public int getMaxNumOfIdleSecs() {
		return maxNumOfIdleSecsField.getIntValue();
	}

	public void setErrorOnIdleTimeLimit(boolean value) {
		errorOnIdleTimeLimitBox.setSelected(value);
	}

	public boolean isErrorOnIdleTimeLimit() {
		return errorOnIdleTimeLimitBox.isSelected();
	}

	public void setTimeout(int value) {
		timeoutField.setValue(value);
	}

	public int getTimeout() {
		return timeoutField.getIntValue();
	}

	public void setReplyAsBunch(boolean value) {
		replyAsBunchBox.setSelected(value);
	}

	public boolean isReplyAsBunch() {
		return replyAsBunchBox.isSelected();
	}

	/**
	 * Runs the base class first, then updateControls, then sets the enabled flag on each of this
	 * class's own widgets, so these explicit settings come last.
	 */
	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
		updateControls();
		subjectField.setEnabled(isEnabled);
		enableMsgNumLimitBox.setEnabled(isEnabled);
		maxNumOfMsgsField.setEnabled(isEnabled);
		errorOnExceedingMsgBox.setEnabled(isEnabled);
		enableIdleRunTimeLimitBox.setEnabled(isEnabled);
		maxNumOfIdleSecsField.setEnabled(isEnabled);
		errorOnIdleTimeLimitBox.setEnabled(isEnabled);
		timeoutField.setEnabled(isEnabled);
		replyAsBunchBox.setEnabled(isEnabled);
		filterPanel.setEnabled(isEnabled);
	}

	@Override
	public void updateControls() {
		// A limit value can be typed only while its enabling checkbox is selected; its background
		// is white when editable and otherwise matches the dialog.
		maxNumOfMsgsField.setEditable(enableMsgNumLimitBox.isSelected());
		maxNumOfMsgsField.setBackground(maxNumOfMsgsField.isEditable() ? Color.white : this.getBackground());
		errorOnExceedingMsgBox.setEnabled(enableMsgNumLimitBox.isSelected());
		maxNumOfIdleSecsField.setEditable(enableIdleRunTimeLimitBox.isSelected());
		maxNumOfIdleSecsField.setBackground(maxNumOfIdleSecsField.isEditable() ? Color.white : this.getBackground());
		errorOnIdleTimeLimitBox.setEnabled(enableIdleRunTimeLimitBox.isSelected());
		// The label is strings[27], followed by strings[28] only while the message-number limit is
		// enabled.
		errorOnIdleTimeLimitBox.setText(strings[27] + (enableMsgNumLimitBox.isSelected() ? strings[28] : ""));
		// The base class's updateControls runs after this class's fields are adjusted.
		super.updateControls();
	}

	/**
	 * Compares by reference against the direct children of the content pane only, so components
	 * nested deeper inside panels or tabs are not matched.
	 */
	public boolean containsComponent(Component component) {
		boolean flag = JRvPropertyDialog.debug;
		for (int i = 0; i < getContentPane().getComponentCount(); i++) {
			if (getContentPane().getComponent(i) == component)
				return true;
		  if(flag)
			  break;
		}
		return false;
	}

	@Override
	protected void applyChanges() {
		boolean flag = JRvPropertyDialog.debug;
		
		// Pending edits in both message editors are committed first, so the storeMessages calls
		// below read the finished lists.
		expMsgEditor.validateEdits();
		replyEditor.validateEdits();
		subscriber.setName(getNodeName());
		subscriber.setUseProjectTransport(isUseProjectTransport());
		subscriber.setRvdService(getRvdService());
		subscriber.setRvdNetwork(getRvdNetwork());
		subscriber.setRvdDaemon(getRvdDaemon());
		// The boolean argument tells storeMessages which list to store: true for the expected
		// messages and false for the replies.
		storeMessages(subscriber, expMsgEditor, true, strings[30]);
		storeMessages(subscriber, replyEditor, false, strings[29]);
		
		// A null path is stored when the editor has no current file; otherwise its absolute path
		// is stored.
		if (expMsgEditor.getCurrentFile() == null) {
			subscriber.setExpMsgFilePath(null);
			 if(flag)
				 subscriber.setExpMsgFilePath(expMsgEditor.getCurrentFile().getAbsolutePath());
		} else
			subscriber.setExpMsgFilePath(expMsgEditor.getCurrentFile().getAbsolutePath());
		
		if (replyEditor.getCurrentFile() == null) {
			subscriber.setReplyMsgFilePath(null);
			 if(flag)
				 subscriber.setReplyMsgFilePath(replyEditor.getCurrentFile().getAbsolutePath());
		} else
			subscriber.setReplyMsgFilePath(replyEditor.getCurrentFile().getAbsolutePath());
		
		String subject1 = subscriber.getSubject();
		
		// The subscriber is updated only when the text differs from the stored subject, or when no
		// subject is stored; an empty field stores null. For example, stored "A" with field "A"
		// makes no call, and stored null with an empty field calls setSubject(null).
		if (subject1 == null || !subject1.equals(subjectField.getText()))// set only if changed
			subscriber.setSubject(subjectField.getText().equals("") ? null : subjectField.getText());

		subscriber.setProtocol((String) protocolBox.getSelectedItem());
		subscriber.setTimeout(timeoutField.getIntValue());
		subscriber.setEnableMsgNumLimit(enableMsgNumLimitBox.isSelected());
		subscriber.setMaxNumOfMsgs(maxNumOfMsgsField.getIntValue());
		subscriber.setErrorOnExceedingMsg(errorOnExceedingMsgBox.isSelected());
		subscriber.setEnableIdleRunTimeLimit(enableIdleRunTimeLimitBox.isSelected());
		subscriber.setMaxNumOfIdleSecs(maxNumOfIdleSecsField.getIntValue());
		subscriber.setErrorOnIdleTimeLimit(errorOnIdleTimeLimitBox.isSelected());
		// The base class's applyChanges runs between the limit settings and the retention, filter,
		// reply and ledger settings.
		super.applyChanges();
		subscriber.setMessageTableSize(retentionPanel.getMessageTableSize());
		subscriber.setBufMsgs(retentionPanel.isBufMsgs());
		subscriber.setMessageFilter(filterPanel.getFilter());
		subscriber.setReplyAsBunch(replyAsBunchBox.isSelected());
		subscriber.setMsgBufferFilePath(retentionPanel.getMsgBufferFilePath());
		subscriber.setCmName(ledgerPanel.getCmName());
		subscriber.setLedgerName(ledgerPanel.getLedgerName());
		subscriber.setRequestOld(ledgerPanel.isRequestOld());
		subscriber.setSyncLedger(ledgerPanel.isSyncLedger());
		// The tree is refreshed only when a main frame instance exists.
		if (JMainFrame.getInstance() != null)
			JMainFrame.getInstance().refreshTreeKeepPosition(false);
		replyEditor.switchView(false);
	}

	@Override
	protected void butOkActionPerformed(ActionEvent e) {
		// For example, with the limit enabled, a count of 0 and the error box unticked, an error
		// dialog is shown, focus moves to the count field, and the dialog stays open.
		if (enableMsgNumLimitBox.isSelected()
				&& maxNumOfMsgsField.getValue().intValue() == 0
				&& !errorOnExceedingMsgBox.isSelected()) {
			JOptionPane.showMessageDialog(this, strings[31],
					strings[33], JOptionPane.ERROR_MESSAGE);
			maxNumOfMsgsField.requestFocus();
			return;
		}
		// The retention panel gets its own validation pass; if it fails, nothing is applied.
		if (!retentionPanel.validateInput())
			return;
		// applyChanges and the base handler share one try, so an exception while applying skips
		// the base handler and only shows the error.
		try {
			applyChanges();
			super.butOkActionPerformed(e);
		} catch (Exception e1) {
			JOptionDialog.showException(strings[32], e1);
		}
	}

	@Override
	public String[] getBindVariableNames() {
		boolean flag = JRvPropertyDialog.debug;
		
		// Returns null when there are no expected messages. Otherwise it returns the expressions
		// of the terminal extraction nodes of the first expected message only, looking at the top
		// level and one level of children. For example, a terminal A and a node B with a terminal
		// child C give A's and C's expressions; duplicates are kept.
		if (expMsgEditor.getMessageCount() > 0) {
			GenericMessage msg;
			List al = new ArrayList();

			msg = expMsgEditor.getMessages().get(0);
			// A null first message yields an empty array rather than null.
			if (msg != null)
				for (Iterator li = msg.getExtractions().iterator(); li.hasNext();) {
					ExtractionNode cn = (ExtractionNode) li.next();
					if (cn.isTerminal())
						al.add(cn.getExpression());
					if (cn.hasChildren())
						for (Iterator lilf = cn.cloneChildren().iterator(); lilf.hasNext();) {
							ExtractionNode cnlf = (ExtractionNode) lilf.next();
							if (cnlf.isTerminal())
								al.add(cnlf.getExpression());
							if(flag)
								break;
						}
					if(flag)
						break;
				}

			return (String[]) al.toArray(new String[al.size()]);
		} else
			return null;
	}

	/**
	 * Returns null, so no variable names are supplied from this method.
	 */
	@Override
	public String[] getDefinedVariableNames() {
		return null;
	}
	
	// Obfuscated string tables
	private static final String[] strings = new String[34];
	/**
	 * Holds the texts used by the warning dialog shown from bufMsgsListener.
	 */
	private static final String[] texts = new String[2];
	static
	{
		// Each entry of the strings table is decoded with one five-value key, and the texts table
		// below uses a different key.
		String[] encodedStrings = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		for (int i = 0; i < encodedStrings.length; i++)
			strings[i] = decode(encodedStrings[i], 127, 14, 74, 119, 92);
		String[] encodedTexts = { "", "" };
		for (int i = 0; i < encodedTexts.length; i++)
			texts[i] = decode(encodedTexts[i], 16, 28, 66, 125, 126);
	}

	// XOR-decodes a string with a rotating five-value key
	private static String decode(String encoded, int key0, int key1, int key2, int key3, int key4) {
		// toCharArray returns a new array, so the characters are changed in that copy and the
		// input string is left as it is.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key is chosen by position modulo 5; for example, index 7 gives 7 % 5 = 2 and
			// uses key2, and index 10 wraps back to key0.
			switch (i % 5) {
			case 0:
				key = key0;
				break;
			case 1:
				key = key1;
				break;
			case 2:
				key = key2;
				break;
			case 3:
				key = key3;
				break;
			default:
				key = key4;
				break;
			}
			// XOR with the same key is its own inverse, so applying the same keys a second time
			// gives back the input characters.
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning returns the pooled String instance, so equal decoded values are the same
		// object.
		return new String(chars).intern();
	}
}
