/*
 * Edits a MsgFilter in one row of fields. getFilter builds a new filter from the fields on each
 * call, setFilter copies a filter into them and clear resets them all. The name field is added to
 * the panel only when it is built as named; otherwise getFilter passes a null name.
 */
package com.velbelix.opensphere.msg.ui;

import com.velbelix.opensphere.msg.MsgFilter;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits a message filter: an optional name, the expression, and whether it is
 * a regular expression and whether it is inverted.
 */
public class JMsgFilterPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final boolean named;
	private final JTextField nameField = new JTextField(10);
	private final JTextField expressionField = new JTextField(25);
	private final JCheckBox regexBox = new JCheckBox("Regular expression");
	private final JCheckBox invertedBox = new JCheckBox("Inverted");

	/**
	 * @param named whether the filter has a name field
	 */
	public JMsgFilterPanel(boolean named) {
		super(new FlowLayout(FlowLayout.LEFT));
		this.named = named;
		setBorder(BorderFactory.createTitledBorder("Filter"));
		if (named) {
			add(new JLabel("Name"));
			add(nameField);
		}
		add(new JLabel("Expression"));
		add(expressionField);
		add(regexBox);
		add(invertedBox);
	}

	/** the filter entered, null if no expression is entered. */
	public MsgFilter getFilter() {
		String expr = expressionField.getText();
		// An empty expression means no filter; the expression is not trimmed, so one made only of
		// spaces still yields a filter.
		if (expr == null || expr.isEmpty())
			return null;
		// A blank name becomes null, so a named panel with no name entered gives the same filter
		// as an unnamed one.
		String name = named ? nameField.getText().trim() : "";
		return new MsgFilter(name.isEmpty() ? null : name, expr, invertedBox.isSelected(), regexBox.isSelected());
	}

	public void setFilter(MsgFilter filter) {
		if (filter == null) {
			clear();
			return;
		}
		// Null parts of the filter show as empty fields.
		nameField.setText(filter.getName() == null ? "" : filter.getName());
		expressionField.setText(filter.getExpression() == null ? "" : filter.getExpression());
		regexBox.setSelected(filter.isRegex());
		invertedBox.setSelected(filter.isInverted());
	}

	public void clear() {
		nameField.setText("");
		expressionField.setText("");
		regexBox.setSelected(false);
		invertedBox.setSelected(false);
	}

	public void setFilterEditable(boolean editable) {
		// Text fields stay enabled but read-only, so their text can still be selected, while the
		// check boxes can only be disabled.
		nameField.setEditable(editable);
		expressionField.setEditable(editable);
		regexBox.setEnabled(editable);
		invertedBox.setEnabled(editable);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Disabling a Swing panel does not disable its children, so each field is switched as
		// well.
		super.setEnabled(enabled);
		nameField.setEnabled(enabled);
		expressionField.setEnabled(enabled);
		regexBox.setEnabled(enabled);
		invertedBox.setEnabled(enabled);
	}
}
