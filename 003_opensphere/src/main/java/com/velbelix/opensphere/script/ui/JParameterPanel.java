/*
 * A Swing row for editing one script parameter, with a text field for the value, a combo box of
 * ParamDef.TYPES for the type, and a toolbar button that removes the row from its parent.
 * setParameter fills the controls from a ParamDef and getParameter builds a new one from them, so
 * the panel keeps no ParamDef of its own. The container of the rows can hide the remove button
 * through setRemoveVisible, which depends on the button created by createToolBar in the
 * constructor.
 */
package com.velbelix.opensphere.script.ui;

import com.velbelix.swing.control.action.ActionRemoveRow;
import com.velbelix.swing.control.action.JLFAbstractAction;
import com.velbelix.opensphere.script.ParamDef;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public class JParameterPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Each panel has its own action instance, so its listener removes only this row.
	 */
	private JLFAbstractAction removeAction = new ActionRemoveRow();

	private JTextField textField = new JTextField();
	private JComboBox typeBox = new JComboBox(ParamDef.TYPES);
	private JButton removeButton;

	public JParameterPanel(ParamDef parameter) {
		super(new BorderLayout(0, 0));
		// The combo box takes the text field's preferred height so both line up, with its width
		// fixed at 80 pixels.
		typeBox.setPreferredSize(new Dimension(80, textField
				.getPreferredSize().height));

		JPanel fieldPanel = new JPanel(new BorderLayout(10, 0));
		fieldPanel.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
		// The string constraints name BorderLayout regions for the label and the field inside
		// fieldPanel.
		fieldPanel.add(new JLabel(strings[4]), strings[1]);
		fieldPanel.add(textField, strings[5]);
		JPanel typePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		typePanel.add(new JLabel(strings[6]));
		typePanel.add(typeBox);
		typePanel.add(createToolBar());
		JPanel container = new JPanel(new BorderLayout(0, 0));
		container.add(fieldPanel, strings[0]);
		container.add(typePanel, strings[2]);
		add(container, strings[3]);
		// setParameter runs last because it writes into textField and typeBox, which must already
		// be set up.
		setParameter(parameter);
	}

	private JToolBar createToolBar() {
		removeAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				JParameterPanel.this.removeSelf();
			}
		});
		JToolBar toolBar = new JToolBar();
		toolBar.setBorder(null);
		toolBar.setFloatable(false);
		toolBar.setOpaque(false);
		toolBar.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		// JToolBar.add(Action) creates and returns the button; it is kept so setRemoveVisible can
		// toggle it later.
		removeButton = toolBar.add(removeAction);
		removeButton.setPreferredSize(new Dimension(24, 24));
		return toolBar;
	}

	public String getValue() {
		return textField.getText().trim();
	}

	/**
	 * Uses the same trimming as getValue, so a field holding only whitespace counts as empty.
	 */
	public boolean isFilled() {
		return !textField.getText().trim().isEmpty();
	}

	@Override
	public void requestFocus() {
		// Focus goes to the text field, so focusing the row lands the caret where the value is
		// typed.
		textField.requestFocus();
	}

	public void setRemoveVisible(boolean isVisible) {
		removeButton.setVisible(isVisible);
	}

	public void removeSelf() {
		// The parent is captured before removal, and it must be a JComponent for the cast;
		// invalidate and updateUI then lay out the remaining rows again.
		JComponent parent = (JComponent) getParent();
		getParent().remove(this);
		parent.invalidate();
		parent.updateUI();
	}

	public void setParameter(ParamDef parameter) {
		if (parameter == null) {
			// A null parameter clears the text; outside debug mode the method returns here and
			// leaves the type selection unchanged.
			textField.setText("");
			if (!JScriptEditor.debug) {
				return;
			}
		}
		textField.setText(parameter.getValue());
		typeBox.setSelectedItem(parameter.getType());
	}

	public ParamDef getParameter() {
		// Unlike getValue, the text is passed untrimmed; each call builds a new ParamDef.
		return new ParamDef(textField.getText(), (String) typeBox
				.getSelectedItem());
	}

	private static final String[] strings;
	static {
		// Filled once at class load, before any panel is built, with the layout constraints and
		// label texts used in the constructor.
		String[] __strings = new String[7];
		__strings[0] = decode("");
		__strings[1] = decode("");
		__strings[2] = decode("");
		__strings[3] = decode("");
		__strings[4] = decode("");
		__strings[5] = decode("");
		__strings[6] = decode("");
		strings = __strings;
	}

	// Reverses the position-keyed XOR applied to the stored strings.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int key;
			// The key cycles every five characters; position 3, for example, gives 3 % 5 = 3 and
			// key 92.
			switch (pos % 5) {
			case 0:
				key = 98;
				break;
			case 1:
				key = 62;
				break;
			case 2:
				key = 7;
				break;
			case 3:
				key = 92;
				break;
			default:
				key = 53;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
		}
		return new String(chars).intern();
	}
}
