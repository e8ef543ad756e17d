/*
 * Builds a message editor panel with two bottom tabs, the header table first and the properties
 * editor second, both backed by one JMSMessage. Selecting a row in either table builds a search
 * string and sends it to whichever view of the message's own editor is active. Edits stay in the
 * tables until isReady writes the properties and header values back into the message.
 * loadFromMessage goes the other way and only reloads the properties.
 */
package com.velbelix.opensphere.msg.jms.editors;

import com.velbelix.opensphere.msg.jms.JMSMessage;
import com.velbelix.opensphere.msg.jms.JMSMessageFactory;
import com.velbelix.opensphere.msg.jms.header.JMSHeaderTableModel;
import com.velbelix.opensphere.msg.ui.AbstractMsgEditorPanel;
import com.velbelix.opensphere.msg.ui.JMsgEditor;
import com.velbelix.swing.JOkCancelDialog;

import java.awt.BorderLayout;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JJMSMsgEditor extends AbstractMsgEditorPanel {
	private static final long serialVersionUID = 1L;
	private JTabbedPane		 tabbedPane;
	private JMSHeaderTableModel headerModel;

	JJMSPropertiesEditor	 propertiesEditor;
	JMSHeaderTable			 headerTable;
	private JMSMessage		 jmsMessage;
	private static final String[] labels={decode(""),decode(""),decode(""),decode(""),decode(""),decode(""),decode(""),decode("")};
	
	// Reverses the per-character XOR applied to the stored strings.
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 90;
				break;
			case 1:
				mask = 16;
				break;
			case 2:
				mask = 69;
				break;
			case 3:
				mask = 47;
				break;
			default:
				mask = 111;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	public JJMSMsgEditor(JMSMessage jmsMessage) {
		this.jmsMessage = jmsMessage;
		propertiesEditor = new JJMSPropertiesEditor(this, jmsMessage);
		headerModel = new JMSHeaderTableModel(jmsMessage);
		// A read-only message passes null instead of this panel as the table's second argument.
		headerTable = new JMSHeaderTable(headerModel, jmsMessage.isReadOnly() ? null : this);
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		JScrollPane scrollPane = new JScrollPane(headerTable);
		scrollPane.getViewport().setBackground(this.getBackground());
		panel.add(scrollPane, labels[3]);
		tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
		tabbedPane.addTab(labels[2], panel);
		tabbedPane.addTab(labels[0], propertiesEditor);
		this.setLayout(new BorderLayout());
		add(tabbedPane, labels[1]);
		addListeners();
	}

	private void addListeners() {

		headerTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Only settled selections are handled, so dragging across rows starts one search
				// instead of one per intermediate step.
				if (!e.getValueIsAdjusting()) {
					onHeaderRowSelected(headerTable.getSelectedRow());
				}
			}
		});

		propertiesEditor.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					onPropertyRowSelected(propertiesEditor.getTable().getSelectedRow());
				}
			}
		});
	}

	private void onHeaderRowSelected(int row) {
	
		// A cleared selection reports row -1 and is ignored. Otherwise the search text is
		// labels[5] followed by the row's column 0 value.
		if (row >= 0)
			
			applyToEditor(labels[5]
					+ headerTable.getModel().getValueAt(row, 0));
	}

	private void onPropertyRowSelected(int row) {
	
		// Same as for headers, but with labels[4] and the property row's column 1 value.
		if (row >= 0)
			applyToEditor(labels[4]
					+ propertiesEditor.getTable().getModel().getValueAt(row, 1));
	}

	private void applyToEditor(String text) {

		JMsgEditor editor = jmsMessage.getMsgEditor();
		// The text view wins when it is active; if neither view is active, nothing is searched.
		if (editor.isTextViewActive()) {
			editor.getTextView().find(text, false);
			return;
		}
		if (editor.isRawViewActive()) {
			editor.getRawView().find(text, false);
		}
	}

	public JMSHeaderTable getHeaderTable() {
		return headerTable;
	}

	public JJMSPropertiesEditor getPropertiesEditor() {
		return propertiesEditor;
	}

	public void showHeaderTab() {
		// Tab indices follow the addTab order in the constructor: the header panel is 0 and the
		// properties editor is 1.
		tabbedPane.setSelectedIndex(0);
	}

	public void showPropertiesTab() {
		tabbedPane.setSelectedIndex(1);
	}

	public JComponent[] getToolComponents() {
		return new JComponent[] { headerTable, propertiesEditor.getTable() };
	}

	public String getTitle() {
		return "";
	}

	public void setTitle(String title) {		
	}

	public void loadFromMessage() {
		propertiesEditor.setRows(this.jmsMessage.getProperties());
	}

	public boolean isReady() {
		
		
		// Open cell edits are committed first, otherwise a value still being typed would not reach
		// the models read below.
		if (headerTable.isEditing())

			headerTable.stopEditing();
		
		if (propertiesEditor.getTable().isEditing())

			propertiesEditor.stopEditing();
		
		
		jmsMessage.setProperties(propertiesEditor.getRows());
		
		// Header values are read by fixed row: 0 is delivery mode, 1 time to live, 2 priority, 3
		// correlation id, 4 type and 8 reply-to.
		jmsMessage.setCorrelationId(headerModel.getValueAt(3, 1) + "");

		try {
			long live = Long.parseLong(headerModel.getValueAt(1, 1) + "");
			
			// A negative value such as -5 is clamped to 0, while text that does not parse, e.g.
			// "abc", falls through to Long.MAX_VALUE.
			if (live < 0)
				live = 0;
			jmsMessage.setTimeToLive(live);
		} catch (Exception e) {
			jmsMessage.setTimeToLive(Long.MAX_VALUE);
		}

		
		// Unlike the time to live, these parses have no fallback. A non-numeric cell throws
		// NumberFormatException out of isReady before the remaining fields are set.
		jmsMessage.setDeliveryMode(Integer.parseInt( headerModel.getValueAt(0, 1) + ""));
		
		jmsMessage.setPriority(Integer.parseInt( headerModel.getValueAt(2, 1) + ""));
		
		jmsMessage.setJmsType(headerModel.getValueAt(4, 1) + "");
		
		jmsMessage.setReplyTo(headerModel.getValueAt(8, 1) + "");
		return true;

	}

	/**
	 * Runs the panel on its own in an OK/Cancel dialog, showing a fresh message from the factory
	 * with an English locale and the system look and feel. Any failure is only printed.
	 */
	public static void main(String[] argv) {
		try {
			Locale.setDefault(Locale.ENGLISH);
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

			JMSMessageFactory jmsMessageFactory = new JMSMessageFactory();
			JMSMessage jmsMessage = jmsMessageFactory.createMessage();
			JJMSMsgEditor jmsMsgEditor = new JJMSMsgEditor(jmsMessage);

			JOkCancelDialog dialog = new JOkCancelDialog(labels[7]);
			dialog.getCustomPanel().add(jmsMsgEditor, labels[6]);
			dialog.pack();
			dialog.centerDialog();
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
