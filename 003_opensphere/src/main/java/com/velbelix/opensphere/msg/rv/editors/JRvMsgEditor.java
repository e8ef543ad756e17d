/*
 * Swing panel that edits a message's send subject, reply subject and field table, split across two
 * bottom tabs. The constructor builds the layout and then calls setMessage, which installs the
 * message's table model, renderer and cell editor, fills the two subject fields, and starts a
 * LazyDataLoader that fills the read-only detail area. saveEdits and applyChanges write the
 * subject fields back to the bound message. updateEditability, setOverrideEnabled and
 * onOverrideToggled share the editable state of the reply field and the override checkbox.
 * configureCheckBoxes adds per-subject flag checkboxes whose icons later tell applySubjectFlags
 * and applyValueFlags which message rule to update.
 */
package com.velbelix.opensphere.msg.rv.editors;

import com.velbelix.opensphere.msg.rv.RvMsg;
import com.velbelix.opensphere.msg.rv.ui.JPublisherPropertyDialog;
import com.velbelix.opensphere.msg.ui.JMsgListEditor;
import com.velbelix.opensphere.substitution.chooser.SubVarMarkerChooser;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.process.SwingWorker;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

/**
 * User interface for editing an RV message subject, reply subject, and its
 * fields.
 * 
 */
public class JRvMsgEditor extends RvMsgTablePanel {
	private static final long serialVersionUID = 1L;
	private static Logger log = Logger.getLogger(JRvMsgEditor.class.getName());

	/**
	 * Decoded once at class initialisation and then used by index for labels, layout constraints
	 * and fixed texts throughout the panel.
	 */
	private static final String[] strings = decodeAll(new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "" }, new int[] { 30, 103, 59, 67, 125 });
	/**
	 * Decoded the same way and used only by LazyDataLoader, for its placeholder text and its log
	 * message.
	 */
	private static final String[] loaderStrings = decodeAll(new String[] { "", "" }, new int[] { 92, 124, 31, 54, 69 });

	protected CardLayout cardLayout = new CardLayout();
	protected JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
	/**
	 * Starts at 0, so the editor tab is selected first; the tab listener keeps it in step with the
	 * tabbed pane.
	 */
	protected int selectedTab;
 	protected JPanel editorPanel = new JPanel(new BorderLayout());
 	protected JTextField subjectField = new JTextField();
 	protected JPanel subjectPanel = new JPanel(new BorderLayout(0, 2));
	protected JTextField valueField = new JTextField();
	protected JPanel valuePanel = new JPanel(new BorderLayout(0, 2));
	protected JCheckBox subjectCheckBox;
	protected JCheckBox valueCheckBox;   
  	protected JTextArea detailArea = new JTextArea();
 	/**
 	 * The loader for the currently bound message; setMessage interrupts it before replacing it.
 	 */
 	protected LazyDataLoader dataLoader;
 	protected JCheckBox overrideCheckBox = new JCheckBox(strings[4]);
 	protected boolean modified;
 	protected RvMsg message;

 	/**
 	 * Reverses the XOR masking of the embedded string constants.
 	 */
 	private static String[] decodeAll(String[] encoded, int[] key) {
 		// Each character is XORed with the key entry at its position modulo the key length, so a
 		// five-entry key repeats every five characters; for example, the character at position 7
 		// uses key[2].
 		String[] decoded = new String[encoded.length];
 		for (int index = 0; index < encoded.length; index++) {
 			char[] chars = encoded[index].toCharArray();
 			for (int pos = 0; pos < chars.length; pos++) {
 				chars[pos] = (char) (chars[pos] ^ key[pos % key.length]);
 			}
 			// The result is interned, so equal decoded texts share one pooled instance.
 			decoded[index] = new String(chars).intern();
 		}
 		return decoded;
 	}

 	/**
 	 * Builds editor for the passed message.
 	 * @param message
 	 */
 	public JRvMsgEditor(RvMsg message) {
  		super(true);
 		// The message is dereferenced here, so a null message makes construction fail; the
 		// substitution chooser is attached to both fields only when the message allows
 		// substitution.
 		if (!message.isSubstitutionDisabled()) {
			SubVarMarkerChooser.installWithDefinition(subjectField, this);
			SubVarMarkerChooser.installWithDefinition(valueField, this);
 		}
		// One text-field row height, reused for the labels and checkboxes so that every row lines
		// up with the fields.
		int height = subjectField.getPreferredSize().height; 		
		detailArea.setEditable(false);
 		detailArea.setBackground(getBackground());
 		detailArea.setWrapStyleWord(true);
 		detailArea.setLineWrap(true);
 		// The font is taken from a fresh text field so the detail text matches the subject fields
 		// rather than the text-area default.
 		detailArea.setFont(new JTextField().getFont());

		subjectPanel.add(subjectField, strings[12]);
 		JLabel label = new JLabel(strings[7]);
 		// Both row labels are 80 pixels wide, so the subject and reply fields start at the same x
 		// position.
 		label.setPreferredSize(new Dimension(80, height));
 		JPanel panel = new JPanel(new BorderLayout());
 		panel.add(label, strings[20]);
 		panel.add(subjectPanel, strings[14]);

		valuePanel.add(valueField, strings[8]);
 		JLabel label1 = new JLabel(strings[13]);
		label1.setPreferredSize(new Dimension(80, height));
		overrideCheckBox.setPreferredSize(new Dimension(60, height));
		overrideCheckBox.addActionListener(new ActionListener() {
 			@Override
 			public void actionPerformed(ActionEvent e) {
 				onOverrideToggled();
 			}
 		});
 		JPanel panel1 = new JPanel(new BorderLayout());
 		panel1.add(label1, strings[21]);
		panel1.add(valuePanel, strings[5]);
 		panel1.add(overrideCheckBox, strings[18]);

 		JLabel label2 = new JLabel(strings[3]);
		label2.setVerticalAlignment(SwingConstants.BOTTOM);
		label2.setPreferredSize(new Dimension(100, height));
 		JPanel panel2 = new JPanel(new BorderLayout(0, 2));
 		panel2.add(panel, strings[17]);
 		panel2.add(panel1, strings[16]);
 		panel2.add(label2, strings[19]);
 		editorPanel.add(panel2, strings[6]);

 		JScrollPane pane = new JScrollPane(detailArea,
 				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
 				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		editorPanel.add(pane, strings[15]);

		editorPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
  		tabbedPane.addTab(strings[9], editorPanel);
		tabbedPane.addTab(strings[10], scrollPane);
		// The initial selection is set before the change listener is attached, so it does not
		// trigger the tree selection below.
		tabbedPane.setSelectedIndex(selectedTab);
 		tabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
 				// Events that leave the index unchanged are ignored; returning to tab 0 reselects
 				// this message in its tree.
 				if (selectedTab != tabbedPane.getSelectedIndex()) {
 					if (tabbedPane.getSelectedIndex() == 0) {
 						JRvMsgEditor.this.message.getTree().setSelected(JRvMsgEditor.this.message, true);
 					}
 					selectedTab = tabbedPane.getSelectedIndex();
 				}
 			}
 		});

		setLayout(new BorderLayout());
 		add(tabbedPane, strings[11]);

		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		// Override enablement is re-evaluated each time the panel is shown, because the hosting
		// dialog and its selected type can differ between showings.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
 				refreshFromParent();
 			}
 		});
 		// setMessage must run before updateEditability, which reads the bound message's list
 		// editor.
 		setMessage(message);
 		updateEditability();
 	}

	@Override
	public boolean isEditable3() {
		// Reports true only while the second tab, the field table, is selected.
		return tabbedPane.getSelectedIndex() == 1;
	}
	
 	@Override
 	public JTextComponent[] getTextComponents() {
		return new JTextComponent[] { subjectField, valueField };
 	}
 	
 	/**
 	 * Enables the override checkbox only when hosted by a matching publisher
 	 * property dialog.
 	 */
 	public void refreshFromParent() {
 		// Walks up the ancestors, and the nearest JPublisherPropertyDialog decides the result;
 		// with no such ancestor the override is disabled, which also clears its selection.
 		Component parent = getParent();
		while (parent != null) {
 			if (parent instanceof JPublisherPropertyDialog) {
 				setOverrideEnabled(((JPublisherPropertyDialog) parent).getSelectedType().equals(
 						strings[2]));
 				return;
 			}
 			parent = parent.getParent();
		}
 		setOverrideEnabled(false);
	}

	/**
 	 * Determines whether the override reply subject checkbox is visible.
 	 * 
 	 * @param b visible
 	 */
 	public void setOverrideVisible(boolean b) {
 		overrideCheckBox.setVisible(b);
	}

 	/**
 	 * Handles when the override reply subject checkbox is toggled.
 	 */
	private void onOverrideToggled() {
		// Selecting the override fills the reply field with a fixed text and locks it; deselecting
		// it clears the field and makes it editable again.
		if (overrideCheckBox.isSelected()) {
 			valueField.setText(strings[26]);
 			valueField.setEditable(false);
 			valueField.setBackground(getBackground());
 		} else {
 			valueField.setText("");
 			valueField.setEditable(true);
			valueField.setBackground(Color.white);
 		}
 	}

 	/**
 	 * Validates and stores changes that may have been made to the message.
 	 * @throws Exception The exception
 	 */
 	public void saveEdits() throws Exception {
		// Any table cell being edited is stopped first, so its typed value reaches the model
		// before the message is saved.
		if (table.isEditing()) {
 			table.getCellEditor().stopCellEditing();
 		}
 		if (message == null) {
 			return;
 		}
 		// Read-only fields are skipped, so a message whose table is disabled keeps its stored
 		// subjects; empty text is stored as null, so "" becomes null.
 		if (subjectField.isEditable()) {
			String t = subjectField.getText();
			message.setSendSubject(t.equals("") ? null : t);
  		}
 		// The reply subject is also saved when the override checkbox is visible, even if the field
 		// is locked, so the fixed override text is stored.
 		if (valueField.isEditable() || overrideCheckBox.isVisible()) {
 			String t = valueField.getText();
 			message.setReplySubject(t.equals("") ? null : t);
 		}
 	}

 	/**
 	 * Sets the send subject text.
 	 * 
 	 * @param str string
 	 */
 	public void setSubject(String str) {
 		subjectField.setText(str);
 	}

 	/**
 	 * Sets the reply subject text.
 	 * 
 	 * @param str value string
 	 */
 	public void setValue(String str) {
 		valueField.setText(str);
	}

 	/**
 	 * Used to determine if the message is bound to this message editor
 	 * @param message message
 	 * @return true if bound to this message, false otherwise
	 */
 	public boolean isBoundTo(RvMsg message) {
 		// Compares by reference, and a null on either side is never bound.
 		return this.message != null && message != null && this.message == message;
	}

	@Override
	public boolean applyChanges() {
		// Returns false after showing the exception in a dialog, so callers can keep the editor
		// open.
		try {
			saveEdits();
	 		return true;
 		} catch (Exception e) {
 			JOptionDialog.showException(strings[27], e);
 			return false;
 		}
 	}

 	/**
 	 * Binds the editor to the passed message and reloads its contents.
 	 * @param message message
	 */
 	public void setMessage(RvMsg message) {
 		// callSetters is true when the same message is bound again; in that case the text fields
 		// are not reloaded, so text the user has typed is kept.
 		boolean callSetters = this.message == message;
 		this.message = message;
 		if (message != null) {
			// Column widths are saved before the model is replaced and restored afterwards,
			// because setModel rebuilds the table columns.
			saveColumnWidths();
 			table.setModel(message.getTableModel());
 			RvMsgFieldTableCellRenderer renderer = new RvMsgFieldTableCellRenderer(
					message.getTableModel());
 			RvMsgFieldTableCellEditor editor = new RvMsgFieldTableCellEditor(
					message, renderer);
  			table.setDefaultRenderer(Object.class, renderer);
 			table.setDefaultEditor(Object.class, editor);
 			restoreColumnWidths();

 			if (callSetters == false) {
 				subjectField.setText(this.message.getSendSubject());
 				subjectField.setCaretPosition(0);
 				String replySubject = this.message.getReplySubject();
 				valueField.setText(replySubject);
 				valueField.setCaretPosition(0);
 				// The override is selected only when the stored reply subject equals the fixed
 				// override text; a null reply subject leaves it cleared.
 				overrideCheckBox.setSelected(replySubject != null
 						&& replySubject.equals(strings[22]));
 			}
 			// The previous loader is interrupted; its result would be discarded anyway by the
 			// identity check in finished.
 			if (dataLoader != null) {
 				dataLoader.interrupt();
 			}
 			dataLoader = new LazyDataLoader(message);
 			dataLoader.start();
 			configureCheckBoxes(message.getMsgListEditor());
		}
	}

	/**
	 * Updates check box state.
	 * @param jListEditor The message list editor
	 */
	@Override
	public void configureCheckBoxes(JMsgListEditor jListEditor) {
		// The checkboxes appear only while the list editor shows one of its two panes; otherwise
		// existing ones are hidden.
		if (jListEditor != null && (jListEditor.isSecondPaneShown() || jListEditor.isFirstPaneShown())) {
			// Both checkboxes are created together on first need, so a non-null subjectCheckBox
			// implies a non-null valueCheckBox, and their listeners are attached only once.
			if (subjectCheckBox == null) {
				subjectCheckBox = new JCheckBox();
				subjectCheckBox.setPreferredSize(new Dimension(20, subjectField.getPreferredSize().height));
				subjectPanel.add(subjectCheckBox, strings[1]);
				valueCheckBox = new JCheckBox();
				valueCheckBox.setPreferredSize(new Dimension(20, valueField.getPreferredSize().height));
				valuePanel.add(valueCheckBox, strings[0]);

				subjectCheckBox.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent event) {
						applySubjectFlags();
					}

				});

				valueCheckBox.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent event) {
						applyValueFlags();
					}

				});
			}

			subjectCheckBox.setVisible(true);
			valueCheckBox.setVisible(true);

			// When both panes are shown, the second pane takes precedence and the checkboxes get
			// comparison icons; the icon chosen here is what the apply methods read back.
			if (jListEditor.isSecondPaneShown()) {
				subjectCheckBox.setIcon(NO_COMPARISON_ICON);
				subjectCheckBox.setSelectedIcon(COMPARISON_ICON);
				valueCheckBox.setIcon(NO_COMPARISON_ICON);
				valueCheckBox.setSelectedIcon(COMPARISON_ICON);

				subjectCheckBox.setSelected(message.hasComparisonRule());
				valueCheckBox.setSelected(message.hasChangeRule());
			} else {
				subjectCheckBox.setIcon(NO_EXTRACTION_ICON);
				subjectCheckBox.setSelectedIcon(EXTRACTION_ICON);
				valueCheckBox.setIcon(NO_EXTRACTION_ICON);
				valueCheckBox.setSelectedIcon(EXTRACTION_ICON);

				subjectCheckBox.setSelected(message.hasExtraction2());
				valueCheckBox.setSelected(message.hasExtractionAlt());
			}

		} else if (subjectCheckBox != null) {
			subjectCheckBox.setVisible(false);
			valueCheckBox.setVisible(false);
		}
	}

	final void applySubjectFlags() {
		// The mode is detected by icon identity: NO_COMPARISON_ICON is set only in the second-pane
		// branch, so any other icon means extraction mode.
		if (subjectCheckBox.getIcon() == NO_COMPARISON_ICON) {
			message.updateComparisonRule(subjectCheckBox.isSelected());
		} else {
			message.updateExtraction(subjectCheckBox.isSelected());
		}
 	}

	final void applyValueFlags() {
		// Uses the same icon test as applySubjectFlags, but updates the change rule or the
		// alternate extraction.
		if (valueCheckBox.getIcon() == NO_COMPARISON_ICON) {
			message.updateChangeRule(valueCheckBox.isSelected());
		} else {
			message.updateExtractionAlt(valueCheckBox.isSelected());
		}
	}	

	/**
	 * Updates swing editability based on the message's list editor.
	 */
	public void updateEditability() {
 		// With no list editor, or with its table disabled, both fields become read-only with the
 		// panel background, and the override checkbox is hidden.
 		if (message.getMsgListEditor() == null || !message.getMsgListEditor().isTableEnabled()) {
 			overrideCheckBox.setVisible(false);
			subjectField.setEditable(false);
 			subjectField.setBackground(getBackground());
 			valueField.setEditable(false);
 			valueField.setBackground(getBackground());
 		} else {
 			overrideCheckBox.setVisible(true);
 			subjectField.setEditable(true);
 			subjectField.setBackground(Color.white);
 			// When the table is enabled, the reply field stays locked while the override is
 			// selected, matching onOverrideToggled.
 			if (!overrideCheckBox.isSelected()) {
 				valueField.setEditable(true);
 				valueField.setBackground(Color.white);
			} else {
 				valueField.setEditable(false);
 				valueField.setBackground(getBackground());
 			}
 		}
 	}

 	/**
 	 * Returns send subject.
 	 * @return String
 	 */
 	public String getSubject() {
 		return subjectField.getText();
 	}

 	/**
 	 * Returns reply subject.
 	 * @return String
 	 */
 	public String getValue() {
 		return valueField.getText();
 	}

 	/**
 	 * Returns override checkbox state
 	 * @return boolean
 	 */
 	public boolean isOverrideActive() {
 		// A selected checkbox that is hidden counts as inactive.
 		return overrideCheckBox.isVisible() && overrideCheckBox.isSelected();
 	}

 	/**
 	 * Sets override active.
 	 * @param b
 	 */
 	public void setOverrideSelected(boolean b) {
 		overrideCheckBox.setSelected(b);
 	}

 	/**
 	 * Enables/disables override checkbox.
 	 * @param b
 	 */
 	public void setOverrideEnabled(boolean b) {
		// Disabling the override also clears its selection, and clears the reply field when it
		// still holds the fixed override text.
		if (b) {
 			overrideCheckBox.setEnabled(true);
 		} else {
 			overrideCheckBox.setEnabled(false);
 			overrideCheckBox.setSelected(false);
 			if (valueField.getText().equals(strings[23])) {
 				valueField.setText("");
 			}
 		}
 		// the fields stay read-only while the message's table is disabled (see updateEditability)
 		if (!overrideCheckBox.isSelected() && subjectField.isEditable()) {
 			// An editable subject field stands in for an enabled table here.
 			valueField.setEditable(true);
 			valueField.setBackground(Color.white);
 		}
 	}

 	/**
 	 * Returns message property.
 	 * @return RvMsg
 	 */
 	public RvMsg getMessage() {
 		return message;
 	}

 	@Override
 	public String toString() {
 		// Joins both field texts with fixed separators, using the current field contents rather
 		// than the saved message.
 		return strings[25] + subjectField.getText() + strings[24]
 				+ valueField.getText();
 	}

 	/**
 	 * Selects a row for a message.
 	 * @param message
 	 */
 	public void selectMessageRow(RvMsg message) {
  		int row = ((RvMsg) table.getModel()).getIndex(message);
 		// A negative index means the message is not in the model, and then nothing is selected.
 		if (row >= 0) {
 			table.setRowSelectionInterval(row, row);
 			table.scrollRectToVisible(table.getCellRect(row, row, true));
 		}
 	}
 		 
	@Override
	public String getHelpText() {
		return null;
	}

	public void setStatusText(String text) {
	}
	
	/**
	 * Threaded loading of message detail.
	 */
	public class LazyDataLoader extends SwingWorker {
 		/**
 		 * The message this loader was created for; finished compares it with the editor's current
 		 * message.
 		 */
 		private RvMsg message;
 		private String text;

 		/**
 		 * Constructor for Loader.
		 * @param message
 		 */
 		public LazyDataLoader(RvMsg message) {
 			this.message = message;
 			// Runs in the constructor on the caller's thread, so the placeholder text appears
 			// before loading starts.
 			detailArea.setText(loaderStrings[1]);
 		}

 		/**
 		 * Loads the message detail text.
 		 * @return Object result.
 		 */
 		public Object construct() {
 			try {
 				// On failure the text stays null, so finished leaves the placeholder in place and
 				// only the warning is logged.
 				text = message.toFlatString();
 			} catch (Exception ex) {
				log.log(Level.WARNING, loaderStrings[0], ex);
 			}
 			return this;
		}

 		// shows the text on the event thread, unless another message is shown by now
 		public void finished() {
 			// The result is dropped when the editor has been bound to another message in the
 			// meantime.
 			if (text != null && JRvMsgEditor.this.message == message) {
 				detailArea.setText(text);
 				detailArea.setCaretPosition(0);
 			}
 		}
 	}
}
