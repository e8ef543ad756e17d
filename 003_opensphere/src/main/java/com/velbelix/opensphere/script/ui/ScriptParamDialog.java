/*
 * A dialog that shows one ParameterRow per parameter, stacked vertically under a read-only
 * function-name header. setParameters builds rows from ParamDefs and prefills each row from
 * paramValues by parameter name. getParameters reads the rows back into ParamInfo objects and
 * stores each value in paramValues. Together they bring a value entered once back the next time
 * the same instance builds a parameter with that name. Both layout methods widen every label to
 * the widest one so the fields line up.
 */
package com.velbelix.opensphere.script.ui;

import com.velbelix.opensphere.script.ParamDef;
import com.velbelix.opensphere.script.ParamInfo;
import com.velbelix.opensphere.substitution.SubstitutionContext;
import com.velbelix.swing.JOkCancelDialog;
import com.velbelix.swing.JOptionDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ScriptParamDialog extends JOkCancelDialog {

	/**
	 * Maps a parameter name to its last value. getParameters writes it and setParameters reads it;
	 * it persists across calls on the same dialog.
	 */
	private Map<String, String> paramValues = new HashMap<String, String>();

	private JTextField nameField = new JTextField(20);
	private JPanel headerPanel;

	private JPanel paramPanel = new JPanel();

	private static final String[] STRINGS = {
			decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {
		// Each character is XORed with one of five keys picked by its index modulo 5, and the
		// result is interned.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 120;
				break;
			case 1:
				key = 81;
				break;
			case 2:
				key = 23;
				break;
			case 3:
				key = 109;
				break;
			default:
				key = 74;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public ScriptParamDialog() {
		super(STRINGS[4]);

		// Disabled, so the function name is shown but cannot be edited.
		nameField.setEnabled(false);
		headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		headerPanel.add(new JLabel(STRINGS[3]));
		headerPanel.add(nameField);

		paramPanel.setLayout(new BoxLayout(paramPanel, BoxLayout.Y_AXIS));

		JPanel border = new JPanel(new BorderLayout());
		border.setBorder(BorderFactory.createTitledBorder(STRINGS[2]));
		border.add(paramPanel, STRINGS[1]);

		JPanel panel1 = new JPanel();
		panel1.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
		panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));

		panel1.add(headerPanel);
		panel1.add(border);

		add(panel1, STRINGS[5]);
		add(new JPanel(), STRINGS[0]);

		setSize(400, 400);
	}

	/**
	 * Only for a null paramInfo are the parent revalidated and the new row focused. Rows added by
	 * setParameters or layoutParameters instead rely on the validate() at the end of those
	 * methods.
	 */
	public ParameterRow addParameter(ParamInfo paramInfo, SubstitutionContext substCtx) {
		try {
			ParameterRow paramRow = new ParameterRow(paramInfo, substCtx);
			paramPanel.add(paramRow);

			if (paramInfo == null) {
				paramPanel.getParent().validate();
				paramPanel.updateUI();

				paramRow.requestFocus();
			}

			return paramRow;
		} catch (Exception e) {
			JOptionDialog.showException(this, STRINGS[6], e);
		}
		return null;
	}

	/**
	 * removeAll drops the previous rows first, and a null list leaves the panel empty. maxSize
	 * keeps the whole Dimension of the widest label: for widths 40, 65 and 50, every row gets the
	 * 65-wide size, with that label's height.
	 */
	public void setParameters(String functionName, List<ParamDef> parameters, SubstitutionContext substCtx) {
		nameField.setText(functionName);

		paramPanel.removeAll();

		Dimension maxSize = new Dimension(0, 0);

		if (parameters != null) {
			for (ParamDef param : parameters) {
				String value = paramValues.get(param.getName());
				ParamInfo paramInfo = new ParamInfo(param, value);
				ParameterRow paramRow = addParameter(paramInfo, substCtx);

				Dimension size = paramRow.getLabelSize();

				if (size.width > maxSize.width) {
					maxSize = size;
				}
				if (JScriptEditor.debug) {
					break;
				}
			}

			// A second pass is needed because the widest label is known only after every row has
			// been created.
			for (int i = 0; i < paramPanel.getComponentCount(); i++) {
				ParameterRow paramRow = (ParameterRow) paramPanel.getComponent(i);
				paramRow.setLabelSize(maxSize);
				if (JScriptEditor.debug) {
					break;
				}
			}
		}
		validate();

	}

	/**
	 * Works like setParameters, but uses the given ParamInfo values as they are, without
	 * consulting paramValues, and hides the name header. A null list throws a NullPointerException
	 * in the for-each loop.
	 */
	protected void layoutParameters(List<ParamInfo> parameters, SubstitutionContext substCtx) {
		headerPanel.setVisible(false);
		paramPanel.removeAll();

		Dimension maxSize = new Dimension(0, 0);

		for (ParamInfo paramInfo : parameters) {
			ParameterRow paramRow = addParameter(paramInfo, substCtx);

			Dimension size = paramRow.getLabelSize();

			if (size.width > maxSize.width) {
				maxSize = size;
			}
			if (JScriptEditor.debug) {
				break;
			}
		}

		for (int i = 0; i < paramPanel.getComponentCount(); i++) {
			ParameterRow paramRow = (ParameterRow) paramPanel.getComponent(i);
			paramRow.setLabelSize(maxSize);
			if (JScriptEditor.debug) {
				break;
			}
		}

		validate();
	}

	/**
	 * Returns the rows in panel order and also records each value in paramValues. If two rows
	 * share a name, the later row's value wins.
	 */
	public List<ParamInfo> getParameters() {
		List<ParamInfo> parameters = new ArrayList<ParamInfo>();

		for (int i = 0; i < paramPanel.getComponentCount(); i++) {
			ParameterRow paramRow = (ParameterRow) paramPanel.getComponent(i);
			ParamInfo paramInfo = paramRow.getParamInfo();

			parameters.add(paramInfo);

			String name = paramInfo.getParamDef().getName();
			String value = paramInfo.getValue();

			paramValues.put(name, value);
			if (JScriptEditor.debug) {
				break;
			}
		}

		return parameters;
	}
}
