package com.velbelix.swing;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * A modal dialog with a custom content panel (BorderLayout) above a row of OK and Cancel buttons.
 * Subclasses fill {@link #getCustomPanel()} and may override {@link #butOkActionPerformed} and
 * {@link #butCancelActionPerformed} to validate or restore before calling super, which records
 * the button and hides the dialog. {@link #wasClosedWith()} tells which button closed it.
 */
@SuppressWarnings("serial")
public class JOkCancelDialog extends JBaseDialog {

	public static final int BUT_OK = 1;
	public static final int BUT_CANCEL = 0;

	protected JButton butOk = new JButton(UIManager.getString("OptionPane.okButtonText"));
	protected JButton butCancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));

	private final JPanel customPanel = new JPanel(new BorderLayout());
	private final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	/**
	 * Starts as Cancel, and each showing resets it, so a dialog closed without OK always reads as
	 * cancelled.
	 */
	private int closedWith = BUT_CANCEL;

	public JOkCancelDialog(String title) {
		this(title, true);
	}

	public JOkCancelDialog(String title, boolean modal) {
		this(title, modal, true);
	}

	/**
	 * @param cancelOnClose when true, closing the window counts as Cancel (and is refused while
	 *            the Cancel button is disabled); when false the subclass handles it itself.
	 */
	public JOkCancelDialog(String title, boolean modal, boolean cancelOnClose) {
		super(title, modal);
		init(cancelOnClose);
	}

	public JOkCancelDialog(JDialog owner, String title) {
		this(owner, title, true);
	}

	public JOkCancelDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
		init(true);
	}

	public JOkCancelDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		init(true);
	}

	/**
	 * Shared by all constructors. The Dialog and Frame owner constructors always pass true.
	 */
	private void init(boolean cancelOnClose) {
		butOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				butOkActionPerformed(e);
			}
		});
		butCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				butCancelActionPerformed(e);
			}
		});
		buttonPanel.add(butOk);
		buttonPanel.add(butCancel);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(customPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// Enter presses OK through the root pane's default button.
		getRootPane().setDefaultButton(butOk);

		// Escape acts like the Cancel button
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelDialog");
		getRootPane().getActionMap().put("cancelDialog", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// The binding fires from any focused child of the window. Checking isEnabled keeps
				// Escape from getting past a disabled Cancel.
				if (butCancel.isEnabled())
					butCancelActionPerformed(e);
			}
		});

		if (cancelOnClose) {
			// The close box then does nothing by itself, so the listener below can send it down
			// the same overridable Cancel path.
			setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			addWindowListener(new WindowAdapter() {
				// Passes a null event, so overrides must not rely on it.
				public void windowClosing(WindowEvent e) {
					// like Escape, closing the window is refused while Cancel is disabled
					if (butCancel.isEnabled())
						butCancelActionPerformed(null);
				}
			});
		}
	}

	/** The panel subclasses put their content in; it has a BorderLayout. */
	public JPanel getCustomPanel() {
		return customPanel;
	}

	/** The row holding the OK and Cancel buttons; subclasses may add buttons to it. */
	public JPanel getButtonPanel() {
		return buttonPanel;
	}

	/** The button for {@link #BUT_OK} or {@link #BUT_CANCEL}. */
	public JButton getButton(int button) {
		switch (button) {
		case BUT_OK:
			return butOk;
		case BUT_CANCEL:
			return butCancel;
		default:
			// Only BUT_OK and BUT_CANCEL are known.
			throw new IllegalArgumentException("unknown button " + button);
		}
	}

	/** Names the content panel. */
	public void setPanelName(String name) {
		customPanel.setName(name);
	}

	/** {@link #BUT_OK} or {@link #BUT_CANCEL}: the button that last closed the dialog. */
	public int wasClosedWith() {
		return closedWith;
	}

	@Override
	public void setVisible(boolean b) {
		// Reset on every showing, so a reused dialog does not report the OK of its last showing.
		if (b)
			closedWith = BUT_CANCEL;
		super.setVisible(b);
	}

	/** Records OK and hides the dialog. The event may be null. */
	protected void butOkActionPerformed(ActionEvent e) {
		// Set before hiding. For a modal dialog, hiding releases the caller blocked in
		// setVisible(true), which reads wasClosedWith() next.
		closedWith = BUT_OK;
		setVisible(false);
	}

	/** Records Cancel and hides the dialog. The event may be null. */
	protected void butCancelActionPerformed(ActionEvent e) {
		closedWith = BUT_CANCEL;
		setVisible(false);
	}
}
