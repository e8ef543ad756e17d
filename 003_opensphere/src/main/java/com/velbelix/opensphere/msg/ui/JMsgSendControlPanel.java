package com.velbelix.opensphere.msg.ui;

import com.velbelix.opensphere.database.DrivingRowsetDef;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Part of the producer and client dialogs that sets how messages are sent:
 * driven by the rows of a rowset, or a number of iterations (or forever),
 * with an interval between sends.
 */
public class JMsgSendControlPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final Object context;
	private final JCheckBox useRowsetBox = new JCheckBox("Driving rowset");
	private final JLabel rowsetLabel = new JLabel();
	private final JTextField iterationsField = new JTextField("1", 6);
	private final JCheckBox foreverBox = new JCheckBox("Forever");
	private final JTextField intervalField = new JTextField("0", 6);
	private DrivingRowsetDef drivingRowsetDef;
	private String intervalType = "";

	/**
	 * @param context  the dialog the panel is part of
	 * @param title    border title
	 * @param intervalLabel label of the interval field
	 */
	public JMsgSendControlPanel(Object context, String title, String intervalLabel) {
		super(new GridLayout(0, 1));
		this.context = context;
		setBorder(BorderFactory.createTitledBorder(title));
		JPanel rowset = new JPanel(new FlowLayout(FlowLayout.LEFT));
		rowset.add(useRowsetBox);
		rowset.add(rowsetLabel);
		JPanel iter = new JPanel(new FlowLayout(FlowLayout.LEFT));
		iter.add(new JLabel("Iterations"));
		iter.add(iterationsField);
		iter.add(foreverBox);
		JPanel interval = new JPanel(new FlowLayout(FlowLayout.LEFT));
		interval.add(new JLabel(intervalLabel));
		interval.add(intervalField);
		add(rowset);
		add(iter);
		add(interval);
		ActionListener refresh = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshControls();
			}
		};
		useRowsetBox.addActionListener(refresh);
		foreverBox.addActionListener(refresh);
		refreshControls();
	}

	/** notified when the rowset or forever choice changes. */
	public void addSendControlListener(ActionListener l) {
		useRowsetBox.addActionListener(l);
		foreverBox.addActionListener(l);
	}

	/** enables the fields according to the choices made. */
	public void refreshControls() {
		boolean en = isEnabled();
		useRowsetBox.setEnabled(en);
		// A driving rowset decides how often messages are sent, so it disables both the iteration
		// count and the forever box. Forever alone disables only the count. The interval applies
		// in every mode.
		boolean rows = useRowsetBox.isSelected();
		iterationsField.setEnabled(en && !rows && !foreverBox.isSelected());
		foreverBox.setEnabled(en && !rows);
		intervalField.setEnabled(en);
		// The label shows the current rowset definition, so it is refreshed whenever the
		// definition is set.
		rowsetLabel.setText(drivingRowsetDef == null ? "" : drivingRowsetDef.getDescription());
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		refreshControls();
	}

	/**
	 * Checks the entries; shows what is wrong and returns false if they are not usable.
	 * @param program the program the settings are for
	 */
	public boolean checkSettings(Object program) {
		String error = null;
		// The checks run in order and only the first problem is shown. The iteration count is
		// checked only when neither a rowset nor forever is chosen. The interval is always
		// checked, and 0 is allowed.
		if (isUseDrivingRowset() && drivingRowsetDef == null)
			error = "No driving rowset is defined.";
		else if (!isUseDrivingRowset() && !isInvokeForEver() && parse(iterationsField, -1) < 1)
			error = "The number of iterations must be a positive number.";
		else if (parse(intervalField, -1) < 0)
			error = "The interval must be a number of 0 or more.";
		if (error != null) {
			JOptionPane.showMessageDialog(this, error, null, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * Returns dflt when the text is not an integer, e.g. empty or "1.5". The checks pass -1 so
	 * such text fails. The getters pass 1 and 0, so unchecked text still gives a usable count and
	 * interval.
	 */
	private static int parse(JTextField f, int dflt) {
		try {
			return Integer.parseInt(f.getText().trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	public boolean isUseDrivingRowset() {
		return useRowsetBox.isSelected();
	}

	public void setUseDrivingRowset(boolean b) {
		useRowsetBox.setSelected(b);
		refreshControls();
	}

	public DrivingRowsetDef getDrivingRowsetDef() {
		return drivingRowsetDef;
	}

	public void setDrivingRowsetDef(DrivingRowsetDef def) {
		this.drivingRowsetDef = def;
		refreshControls();
	}

	public int getNumberOfIterations() {
		return parse(iterationsField, 1);
	}

	public void setNumberOfIterations(int n) {
		iterationsField.setText(Integer.toString(n));
	}

	public boolean isInvokeForEver() {
		return foreverBox.isSelected();
	}

	public void setInvokeForEver(boolean b) {
		foreverBox.setSelected(b);
		refreshControls();
	}

	public int getOpInvocationInterval() {
		return parse(intervalField, 0);
	}

	public void setOpInvocationInterval(int interval) {
		intervalField.setText(Integer.toString(interval));
	}

	public String getOpInvocIntervalType() {
		return intervalType;
	}

	/**
	 * Only stored: no control of this panel shows or edits it.
	 */
	public void setOpInvocIntervalType(String type) {
		intervalType = type;
	}
}
