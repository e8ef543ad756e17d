/*
 * Collects the options of a message comparison in a property dialog. Built for a comparison step,
 * it shows the name and the reference and compared file boxes; built with no node, it shows only
 * the comparison type, the excluded paths and the two check boxes. The constructor fills every
 * field through the setters before building the grid. On OK the values are written back into the
 * node when it is a MsgComparator, and then the base dialog's OK handling runs. Excluded paths
 * travel as one comma-separated string.
 */
package com.velbelix.opensphere.msg.ui;

import com.velbelix.opensphere.AbstractExecutable;
import com.velbelix.opensphere.JNodePropertyDialog;
import com.velbelix.opensphere.testengine.MsgComparator;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Options of a message comparison: the files compared (for the comparison
 * step), the comparison's name, the paths not compared and whether equal
 * messages are reported too.
 */
public class JMsgCompareOptionDialog extends JNodePropertyDialog {
	private static final long serialVersionUID = 1L;

	/** separator of the excluded paths in the text field */
	static final String SEPARATOR = ",";

	private final AbstractExecutable node;
	private final JComboBox<String> refPathBox = new JComboBox<String>();
	private final JComboBox<String> pathBox = new JComboBox<String>();
	private final JTextField compareTypeField = new JTextField(20);
	private final JTextField excludedField = new JTextField(40);
	private final JCheckBox verboseBox = new JCheckBox("Report equal messages too");
	private final JCheckBox popupBox = new JCheckBox("Show the messages side by side");

	/** the options of the multi-message editor's comparison. */
	public JMsgCompareOptionDialog(JFrame frame, String title, String excludedPathsText, boolean verbose) {
		// With no node the name and file rows are never added to the panel, so the null path lists
		// and empty type only reset hidden or unused fields.
		this(frame, null, false, null, null, "", excludedPathsText, verbose);
		setTitle(title);
	}

	/** the options of a comparison step. */
	public JMsgCompareOptionDialog(JFrame frame, AbstractExecutable node, boolean popupDialog, Collection<String> refPaths,
			Collection<String> paths, String compareType, String excludedPathsText, boolean verbose) {
		super(frame, null, false);
		this.node = node;
		// Editable boxes let the user type a path that is not among the offered ones.
		refPathBox.setEditable(true);
		pathBox.setEditable(true);
		setRefPaths(refPaths);
		setPaths(paths);
		setPopupDialog(popupDialog);
		setCompareType(compareType);
		setExcludedPathsText(excludedPathsText);
		setVerbose(verbose);
		// Two columns, each label to the left of its field; zero rows lets the grid grow with
		// every pair added, and the two check boxes share the last row.
		JPanel p = new JPanel(new GridLayout(0, 2, 5, 5));
		// nameField belongs to the base dialog; the name and file rows are shown only when editing
		// a step.
		if (node != null) {
			p.add(new JLabel("Name"));
			p.add(nameField);
			p.add(new JLabel("Reference file"));
			p.add(refPathBox);
			p.add(new JLabel("File"));
			p.add(pathBox);
		}
		p.add(new JLabel("Comparison"));
		p.add(compareTypeField);
		p.add(new JLabel("Paths not compared"));
		p.add(excludedField);
		p.add(verboseBox);
		p.add(popupBox);
		getCustomPanel().setLayout(new BorderLayout());
		getCustomPanel().add(p, BorderLayout.CENTER);
		pack();
	}

	public void setRefPaths(Collection<String> paths) {
		// Clearing first makes repeated calls replace the list instead of adding to it; null
		// leaves the box empty.
		refPathBox.removeAllItems();
		if (paths != null)
			for (String s : paths)
				refPathBox.addItem(s);
	}

	public void setPaths(Collection<String> paths) {
		pathBox.removeAllItems();
		if (paths != null)
			for (String s : paths)
				pathBox.addItem(s);
	}

	public void setPopupDialog(boolean popup) {
		popupBox.setSelected(popup);
	}

	public String getCompareType() {
		return compareTypeField.getText().trim();
	}

	public void setCompareType(String type) {
		compareTypeField.setText(type == null ? "" : type);
	}

	public String[] getExcludedPaths() {
		List<String> l = new ArrayList<String>();
		// Example: " a/b, ,c " splits into " a/b", " " and "c ", which gives ["a/b", "c"], since
		// blank entries are dropped and the rest are trimmed.
		for (String s : excludedField.getText().split(SEPARATOR)) {
			if (!s.trim().isEmpty())
				l.add(s.trim());
		}
		return l.toArray(new String[l.size()]);
	}

	public void setExcludedPaths(String[] paths) {
		// Null gives an empty field.
		setExcludedPathsText(paths == null ? "" : String.join(SEPARATOR, paths));
	}

	public void setExcludedPathsText(String text) {
		excludedField.setText(text == null ? "" : text);
	}

	public boolean isVerbose() {
		return verboseBox.isSelected();
	}

	public void setVerbose(boolean verbose) {
		verboseBox.setSelected(verbose);
	}

	@Override
	protected void butOkActionPerformed(ActionEvent e) {
		// Only a MsgComparator node receives the values; for any other node, or none, only the
		// base OK handling runs. A null selected item leaves the comparator's path as it was.
		if (node instanceof MsgComparator) {
			MsgComparator c = (MsgComparator) node;
			c.setName(nameField.getText().trim());
			if (refPathBox.getSelectedItem() != null)
				c.setMsgRefFilePath(refPathBox.getSelectedItem().toString());
			if (pathBox.getSelectedItem() != null)
				c.setMsgFilePath(pathBox.getSelectedItem().toString());
			c.setCompareType(getCompareType());
			// Re-joins the cleaned list, so " a, ,b" is stored as "a,b".
			c.setExcludedPaths(String.join(SEPARATOR, getExcludedPaths()));
			c.setVerbose(isVerbose());
			c.setPopupDialog(popupBox.isSelected());
		}
		super.butOkActionPerformed(e);
	}
}
