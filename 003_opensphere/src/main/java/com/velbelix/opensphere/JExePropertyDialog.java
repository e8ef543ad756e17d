/*
 * Edits an executable node's properties in a dialog: a name, an optional default value gated by a
 * checkbox, notes and an extra field. The constructor nests BorderLayout and FlowLayout panels
 * inside the parent dialog's custom panel. The checkbox listener calls onDefaultToggled, which may
 * seed the value field and then calls updateEnabledState. On OK, butOkActionPerformed checks and
 * writes the fields to the node one after another, stopping at the first failure with focus on
 * that field, then refreshes the main frame's tree and lets the superclass finish.
 */
package com.velbelix.opensphere;

import com.velbelix.opensphere.substitution.chooser.SubVarMarkerChooser;
import com.velbelix.swing.JOptionDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class JExePropertyDialog extends JNodePropertyDialog {
	private static final long serialVersionUID = 1L;

	/**
	 * Display texts and layout constraint keys, picked only by index in the constructor and the OK
	 * handler, so reordering entries changes every use.
	 */
	private static final String[] labels = new String[]{
		"", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", ""
	};
	JTextField nameField2 = new JTextField();
	JCheckBox defaultCheckBox = new JCheckBox(labels[0]);
	
	JTextField valueField = new JTextField(40);
	JTextArea notesArea = new JTextArea();
	JTextField extraField = new JTextField();

	/**
	 * The same node passed to the superclass, kept with its concrete type so executable-specific
	 * setters can be called.
	 */
	ExecutableNode node2;
	

	/**
	 * Constructor. Creates the property dialog for the given executable node.
	 */
	JExePropertyDialog(ExecutableNode node, String title) {
		super(node, title, false);
		this.node2 = node;

		// The substitution-variable chooser is installed on the value field and the notes area
		// only, not on the name or extra fields.
		SubVarMarkerChooser.install(valueField);
		SubVarMarkerChooser.install(notesArea);
		
		defaultCheckBox.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				onDefaultToggled();
			}
		});

		// Gives the notes area the same font as a single-line text field, so all inputs look
		// alike.
		notesArea.setFont(new JTextField().getFont());

		notesArea.setLineWrap(true);

		notesArea.setWrapStyleWord(true);

		JPanel panel = getCustomPanel();
		panel.setLayout(new BorderLayout());
		JPanel nAmePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		nAmePanel.add(new JLabel(labels[3]));
		nameField2.setPreferredSize(new Dimension(200, nameField2.getPreferredSize().height));
		nAmePanel.add(nameField2);
		
		JPanel radioPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		radioPanel.add(defaultCheckBox);
		
		radioPanel.add(valueField);
		
		JLabel regexInfoLabel = new JLabel(labels[13]);
		regexInfoLabel.setFont(regexInfoLabel.getFont().deriveFont(Font.ITALIC));
		JPanel rpanel = new JPanel(new BorderLayout(0, 5));
		rpanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 15, 0));
		rpanel.add(radioPanel,labels[4]);
		rpanel.add(regexInfoLabel,labels[10]);
		
		JPanel notesPanel = new JPanel(new BorderLayout());
		notesPanel.add(new JLabel(labels[6]), labels[14]);
		notesPanel.add(new JScrollPane(notesArea), labels[11]);
		
		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		centerPanel.add(rpanel,labels[12]);
		centerPanel.add(notesPanel,labels[5]);

		JPanel helpPanel = new JPanel(new BorderLayout());
		helpPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		helpPanel.add(new JLabel(labels[15]),labels[9]);
		helpPanel.add(extraField,labels[1]);

		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(nAmePanel,labels[2]);
		panel.add(centerPanel,labels[7]);
		panel.add(helpPanel,labels[8]);
		
		setSize(new Dimension(800, 300));
		
		nameField2.requestFocus();
	}


	/**
	 * Runs when the checkbox is clicked: if it is now ticked and the value field is blank or only
	 * spaces, the field gets ExecutableNode.getDefaultValue(); for example "  " is replaced, while
	 * "abc" is kept. Enabling is refreshed afterwards either way.
	 */
	private void onDefaultToggled() {
		boolean defaultChecked = defaultCheckBox.isSelected();
		if (defaultChecked && valueField.getText().trim().isEmpty())
			valueField.setText(ExecutableNode.getDefaultValue());
		
		updateEnabledState();
	}
	
	
	/**
	 * Every input and the OK button are enabled only while the node is not read-only; the value
	 * field also needs the checkbox ticked, so an editable node with the box cleared disables just
	 * the value field.
	 */
	public void updateEnabledState() {
		boolean editable = !node2.isReadOnly();
		nameField2.setEnabled(editable);
		defaultCheckBox.setEnabled(editable);
		valueField.setEnabled(editable && defaultCheckBox.isSelected());

		notesArea.setEnabled(editable);
		extraField
				.setEnabled(editable);
		getButton(BUT_OK).setEnabled(editable);  // so you can't save...
	}
	
	
	/**
	 * Action for the "OK" button of this dialog.
	 * Updates the node and refreshes the tree.
	 */
	protected void butOkActionPerformed(java.awt.event.ActionEvent evt) {
		// The trimmed name is written back so the field shows what is saved; a blank name or an
		// exception from setName shows an error and stops before anything else changes.
		String name = nameField2.getText().trim();
		nameField2.setText(name);
		
		try {
			if (name.equals(""))
				throw new Exception(labels[20]);
			node2.setName(name);
		} catch (Exception e) {
			JOptionDialog.showException(labels[16], e);
			nameField2.requestFocus();
			return;
		}
		
		try {
			// Empty notes stop the save with an information message and focus the notes area; by
			// this point the name has already been set on the node.
			if(notesArea.getText().equals("")){
				String message = labels[19];
				JOptionPane.showMessageDialog(this, message, labels[17],
						JOptionPane.INFORMATION_MESSAGE);
				notesArea.requestFocus();
				return;
			}
		}
		catch (Exception e) {
			throw e;
		}
		
		try{
			// If setExtra rejects the text its exception is shown and the save stops, with the
			// name already applied to the node.
			node2.setExtra(extraField.getText());
		}catch (Exception e) {
			JOptionDialog.showException(labels[18], e);
			extraField.requestFocus();
			return;
		}
		
		// While the checkbox is ticked the trimmed value becomes the node's default; when it is
		// cleared the default is set to null.
		if (defaultCheckBox.isSelected()) {
			node2.setDefaultValue(valueField.getText().trim());
			if (IconLoader.mode != 0)
				node2.setDefaultValue(null);
		} else
			node2.setDefaultValue(null);

		node2.setNotes(notesArea.getText().trim());
		
		// The tree is refreshed, keeping its current position, before the superclass handler runs.
		JMainFrame.getInstance().refreshTreeKeepPosition(false);
		super.butOkActionPerformed(evt);
	}

}
