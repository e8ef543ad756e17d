/*
 * Builds an OK/Cancel dialog holding a directory path field, an interval field and two mutually
 * exclusive radio buttons, with getters and setters so a caller can fill it before showing it and
 * read it back afterwards. The remove action's enabled state tracks whether a path is present, and
 * setPath, the remove listener, chooseFile and setEnabled each keep it in step. The directory
 * chooser is created on first use and reused after that.
 */
package com.velbelix.opensphere.msg.collector;

import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.RuntimeFlags;
import com.velbelix.swing.JIntegerField;
import com.velbelix.swing.JOkCancelDialog;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.control.action.ActionOpenFile;
import com.velbelix.swing.control.action.ActionRemove;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class JMsgSequenceOptionsDialog extends JOkCancelDialog {
	private ActionOpenFile openAction;
	private ActionRemove removeAction;

	private JTextField pathField = new JTextField(60);
	private JIntegerField intervalField = new JIntegerField(1000L, 1L, 10000000L);
	private JRadioButton firstRadio = new JRadioButton(JMsgSequenceOptionsDialog.TEXTS[8]);
	/**
	 * Selected at construction, so one of the two grouped buttons is on from the start.
	 */
	private JRadioButton secondRadio = new JRadioButton(JMsgSequenceOptionsDialog.TEXTS[1], true);

	private JFileChooser fileChooser;

	/**
	 * Display texts and layout constraints, filled once by the static block below; code throughout
	 * the class reads them by fixed index.
	 */
	private static final String[] TEXTS;

	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		// Each entry is decoded into the same index, so TEXTS keeps the positional order that the
		// constructor and chooseFile rely on.
		for (int index = 0; index < encoded.length; index++) {
			decoded[index] = decode(encoded[index]);
		}
		TEXTS = decoded;
	}

	/**
	 * XOR-decodes a stored text with a repeating five-value key
	 */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key cycles with position: index 7 gives 7 % 5 = 2, so key 66.
			switch (i % 5) {
				case 0:
					key = 85;
					break;
				case 1:
					key = 12;
					break;
				case 2:
					key = 66;
					break;
				case 3:
					key = 100;
					break;
				default:
					key = 118;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning returns the pooled instance for equal text.
		return new String(chars).intern();
	}

	public JMsgSequenceOptionsDialog() {
		super(TEXTS[5]);
		int guard = MsgSummary.loopGuard;
		// Grouping means selecting one radio button deselects the other.
		ButtonGroup group = new ButtonGroup();
		group.add(firstRadio);
		group.add(secondRadio);

		openAction = new ActionOpenFile();
		openAction.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				chooseFile();
			}
		});
		JButton openButton = new JButton(openAction);
		// Clearing the text and fixing a 25x25 size keeps this button compact and the same size as
		// the remove button.
		openButton.setText("");
		openButton.setFocusPainted(false);
		openButton.setPreferredSize(new Dimension(25, 25));

		removeAction = new ActionRemove();
		// Starts disabled because the path field starts empty; setPath or a chosen directory
		// enables it.
		removeAction.setEnabled(false);
		removeAction.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Clearing the field makes getPath return null, which is why the action disables
				// itself right after.
				pathField.setText(null);
				removeAction.setEnabled(false);
			}
		});
		JButton removeButton = new JButton(removeAction);
		removeButton.setText("");
		removeButton.setFocusPainted(false);
		removeButton.setPreferredSize(new Dimension(25, 25));

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		buttonPanel.add(openButton);
		buttonPanel.add(removeButton);

		JLabel label = new JLabel(TEXTS[3]);
		label.setVerticalAlignment(SwingConstants.BOTTOM);

		JPanel filePanel = new JPanel(new BorderLayout());
		// Children are placed by BorderLayout constraint strings taken from TEXTS.
		filePanel.add(label, TEXTS[4]);
		filePanel.add(buttonPanel, TEXTS[0]);
		filePanel.add(pathField, TEXTS[2]);

		JPanel intervalPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		intervalPanel.add(new JLabel(TEXTS[10]));
		intervalPanel.add(intervalField);
		intervalPanel.add(new JLabel(TEXTS[12]));

		JPanel dialogPanel = new JPanel();
		dialogPanel.setLayout(new BoxLayout(dialogPanel, BoxLayout.Y_AXIS));
		dialogPanel.add(firstRadio);
		dialogPanel.add(secondRadio);

		JPanel p2 = new JPanel(new BorderLayout());
		p2.add(dialogPanel, TEXTS[7]);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.setBorder(BorderFactory.createTitledBorder(TEXTS[11]));
		mainPanel.add(filePanel);
		mainPanel.add(intervalPanel);
		mainPanel.add(p2);

		getCustomPanel().add(mainPanel, TEXTS[6]);
		getCustomPanel().add(new JPanel(), TEXTS[9]);

		// Packing after all panels are added sizes the dialog to their preferred sizes, including
		// the 60-column path field.
		pack();
		if (RuntimeFlags.state != 0) {
			guard++;
			MsgSummary.loopGuard = guard;
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		openAction.setEnabled(enabled);
		// Remove stays off while the field is empty even when the dialog is enabled, matching the
		// rule kept by setPath and the listeners.
		removeAction.setEnabled(enabled && getPath() != null);
		pathField.setEnabled(enabled);
		intervalField.setEnabled(enabled);
		firstRadio.setEnabled(enabled);
		secondRadio.setEnabled(enabled);
	}

	/**
	 * returns the entered path, or null if it is empty
	 */
	public String getPath() {
		// Whitespace-only text counts as empty: "  " trims to "" and yields null.
		String path = pathField.getText().trim();
		if (path.equals("")) {
			return null;
		}
		return path;
	}

	/**
	 * returns the entered interval
	 */
	public int getInterval() {
		return intervalField.getValue().intValue();
	}

	/**
	 * returns true if the first radio button is selected
	 */
	public boolean isFirstRadioSelected() {
		return firstRadio.isSelected();
	}

	public void setPath(String path) {
		pathField.setText(path);
		// Remove is enabled exactly when a non-null path is passed.
		removeAction.setEnabled(path != null);
	}

	public void setInterval(int value) {
		intervalField.setValue(value);
	}

	public void setFirstRadioSelected(boolean value) {
		firstRadio.setSelected(value);
	}

	private void chooseFile() {
		try {
			// The chooser is created once and kept, so later calls reuse its configuration and
			// state.
			if (fileChooser == null) {
				fileChooser = new JFileChooser();
				fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
				fileChooser.setDialogTitle(TEXTS[14]);
			}
			// Starts the chooser at the entered path or, when there is none, at the runtime base
			// directory joined with a fixed suffix.
			String path = getPath() == null ? RuntimeEnv.getInstance().getBaseDir() + TEXTS[15] : getPath();
			if (MsgSummary.loopGuard != 0) {
				path = getPath();
			}
			fileChooser.setSelectedFile(new File(path));
			if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				path = fileChooser.getSelectedFile().getAbsolutePath();
				// Backslashes become forward slashes, so C:\data\out is stored as C:/data/out and
				// stored paths use one separator.
				path = path.replace('\\', '/');
				pathField.setText(path);
				removeAction.setEnabled(true);
			}
		} catch (Exception ex) {
			// Any failure while preparing or showing the chooser is reported in an exception
			// dialog instead of propagating to the action listener.
			JOptionDialog.showException(TEXTS[16], TEXTS[13], ex);
		}
	}
}
