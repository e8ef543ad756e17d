/*
 * A modal find dialog. Find, Enter, Escape, Cancel and the window's close box all end in close,
 * which records the button and hides the dialog. The caller's blocking setVisible(true) then
 * returns, and the caller reads the text, both options and getLastButtonAction. Each showing
 * resets the result to CANCEL and selects the old search text.
 */
package com.velbelix.swing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/**
 * A modal search dialog: the text to find, whether to search from the start and whether case
 * matters. After it closes, {@link #getLastButtonAction()} tells whether it was left with Find
 * ({@link #FIND}) or cancelled ({@link #CANCEL}).
 */
@SuppressWarnings("serial")
public class JFindReplaceDialog extends JBaseDialog {

	private static final int CANCEL = 0;
	private static final int FIND = 10;

	private final JTextField searchField = new JTextField(25);
	private final JCheckBox chbFromStart = new JCheckBox("Search from start");
	private final JCheckBox chbMatchCase = new JCheckBox("Match case");
	private final JButton butFind = new JButton("Find");
	private final JButton butCancel = new JButton("Cancel");
	/**
	 * Starts as CANCEL, so a dialog left any way other than Find reports a cancel.
	 */
	private int lastButtonAction = CANCEL;

	public JFindReplaceDialog() {
		super("Find", true);
		JPanel searchPanel = new JPanel(new BorderLayout(5, 0));
		searchPanel.add(new JLabel("Find:"), BorderLayout.WEST);
		searchPanel.add(searchField, BorderLayout.CENTER);
		JPanel optionPanel = new JPanel(new GridLayout(2, 1));
		optionPanel.add(chbFromStart);
		optionPanel.add(chbMatchCase);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(butFind);
		buttonPanel.add(butCancel);

		JPanel content = new JPanel(new BorderLayout(0, 5));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		content.add(searchPanel, BorderLayout.NORTH);
		content.add(optionPanel, BorderLayout.CENTER);
		content.add(buttonPanel, BorderLayout.SOUTH);
		setContentPane(content);

		butFind.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close(FIND);
			}
		});
		butCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close(CANCEL);
			}
		});
		// Pressing Enter in the dialog acts as Find.
		getRootPane().setDefaultButton(butFind);
		// Escape anywhere in the window maps to the cancel action registered below.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelDialog");
		getRootPane().getActionMap().put("cancelDialog", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				close(CANCEL);
			}
		});
		// The close box must not simply hide the dialog. The window listener routes it through
		// close so the result is recorded as CANCEL.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close(CANCEL);
			}
		});
		pack();
		// Comes after pack so that centring uses the packed size.
		centerDialog();
	}

	private void close(int action) {
		// The result is recorded before hiding, because hiding releases the caller waiting in
		// setVisible(true).
		lastButtonAction = action;
		setVisible(false);
	}

	@Override
	public void setVisible(boolean b) {
		if (b) {
			// Clears a Find left over from the previous showing. Selecting the old text lets
			// typing replace it.
			lastButtonAction = CANCEL;
			searchField.selectAll();
			searchField.requestFocusInWindow();
		}
		// Called last because showing this modal dialog blocks until it is hidden, so the reset
		// must come first.
		super.setVisible(b);
	}

	public String getSearchText() {
		return searchField.getText();
	}

	public boolean isSelectedSearchFromStart() {
		return chbFromStart.isSelected();
	}

	public boolean isSelectedMatchCase() {
		return chbMatchCase.isSelected();
	}

	/** {@link #FIND} (10) if the dialog was left with Find, else {@link #CANCEL} (0). */
	public int getLastButtonAction() {
		return lastButtonAction;
	}
}
