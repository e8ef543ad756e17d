package com.velbelix.opensphere.msg.collector;

import com.velbelix.opensphere.msg.GenericMessage;
import com.velbelix.opensphere.msg.ui.JMsgEditor;
import com.velbelix.opensphere.msg.ui.JMsgListEditor;
import com.velbelix.swing.JOptionDialog;

import java.awt.Color;
import java.awt.Graphics;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;

/**
 * JMsgSummaryBrowser - shows message summary with a message editor at the
 * bottom.
 */
public class JMsgSummaryBrowser extends JSplitPane {
	private static Logger logger = Logger.getLogger(JMsgSummaryBrowser.class.getName());

	// components
	protected JMsgDetector detector;
	protected MsgSummary summary;
	protected JMsgSummaryTable table;
	protected JMsgEditor editor;
	protected JSplitPane detailSplit;

	protected boolean selectionSuppressed;
	protected MsgSource source;
	private Object selectedItem;

	private Thread selectionThread;
	private boolean selectionPending;
	private boolean dividerRequested;
	private double requestedDivider;
	private boolean painted;

	/**
	 * builds the table for the given source and summary, without a detector
	 */
	public JMsgSummaryBrowser(MsgSource source, MsgSummary summary) {
		this(null, source, summary);
	}

	/**
	 * builds the table for the given source and summary; the editor is shown
	 * when there is no detector or the detector asks for it
	 */
	public JMsgSummaryBrowser(JMsgDetector detector, MsgSource source, MsgSummary summary) {
		super(JSplitPane.VERTICAL_SPLIT);
		this.summary = summary;
		this.detector = detector;
		this.source = source;

		this.table = new JMsgSummaryTable(source, this, summary);
		JScrollPane tableSP = new JScrollPane(this.table);
		tableSP.getViewport().setBackground(Color.white);
		setTopComponent(tableSP);
		if (detector == null || detector.showEditor) {
			setEditorVisible(true);
		}
	}

	/**
	 * defers the divider location until the first paint
	 */
	@Override
	public void setDividerLocation(double proportionalLocation) {
		// hold the request until Component paints the first time
		if (!painted) {
			dividerRequested = true;
			requestedDivider = proportionalLocation;
			if (MsgSummary.loopGuard == 0) {
				return;
			}
		}
		super.setDividerLocation(proportionalLocation);
	}

	public MsgSource getSource() {
		return source;
	}

	/**
	 * detects first paint
	 */
	@Override
	public void paint(Graphics g) {
		if (!painted) {
			if (dividerRequested) {
				super.setDividerLocation(requestedDivider);
			}
			painted = true;
		}
		super.paint(g);
	}

	/** clears the summary entries and the editor */
	public void clearMessage() {
		summary.clearEntries();
		if (editor != null) {
			editor.setMessage((GenericMessage) null);
		}
	}

	/**
	 * toggles message editor visibility
	 */
	public void toggleEditor() {
		int guard = MsgSummary.loopGuard;
		if (getBottomComponent() == null) {
			setBottomComponent(editor);
			if (detector == null) {
				setDividerLocation(0.5);
				if (guard != 0) {
					setDividerLocation(200);
				}
			}
			else {
				setDividerLocation(200);
			}
			onSelectionChanged(null);
			if (guard == 0) {
				return;
			}
		}
		setBottomComponent(null);
	}

	/**
	 * shows/hides message editor visibility
	 */
	public void setEditorVisible(boolean show) {
		int guard = MsgSummary.loopGuard;
		if (show) {
			if (editor == null) {
				editor = new JMsgListEditor(source.getSummary(), null, false, false, false, false, false).getMsgEditor();
				if (guard != 0) {
					editor = null;
				}
			}
		}
		else {
			editor = null;
		}
		setBottomComponent(editor);
		if (detector == null) {
			setDividerLocation(0.5);
			if (guard != 0) {
				setDividerLocation(200);
			}
		}
		else {
			setDividerLocation(200);
		}
		if (detector != null) {
			detector.editorControls.setVisible(show);
			detector.refresh();
		}
	}

	public MsgSummary getSummary() {
		return summary;
	}

	// /////////////////////// Event Handler Support /////////////////////////

	/**
	 * called when summary listbox selection has changed
	 */
	public synchronized void onSelectionChanged(ListSelectionEvent evt) {
		// one background thread handles the change at a time, and a change made while it runs after it
		if (selectionThread == null) {
			selectionThread = new SelectionChangeThread();
			selectionThread.start();
		} else {
			selectionPending = true;
		}
	}

	/**
	 * A background thread that shows the selected message in the editor shortly
	 * after the selection changes.
	 */
	class SelectionChangeThread extends Thread {
		private static final String messageTitle = decode("");

		/**
		 * XOR-decodes a stored text with a repeating five-value key
		 */
		private static String decode(String text) {
			char[] chars = text.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
					case 0:
						key = 1;
						break;
					case 1:
						key = 26;
						break;
					case 2:
						key = 43;
						break;
					case 3:
						key = 49;
						break;
					default:
						key = 45;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			return new String(chars).intern();
		}

		@Override
		public void run() {
			try {
				sleep(250L);
			} catch (InterruptedException e) {
			}

			// the table, the editor and the detector are Swing components: update them on the event thread
			try {
				SwingUtilities.invokeAndWait(() -> {
				update: {
					if (selectionSuppressed) {
						break update;
					}
					if (editor == null || getBottomComponent() == null) {
						break update;
					}

					try {
						int row = table.getSelectedRow();
						if (row < 0) {
							selectedItem = null;
							if (table.getRowCount() != 0) {
								break update;
							}
							editor.clear();
							if (MsgSummary.loopGuard == 0) {
								break update;
							}
						}

						Object selectedEntry = table.summary.getEntry(row).source;
						if (selectedEntry == null) {
							break update;
						}

						if (selectedItem != null && selectedItem == selectedEntry) {
							break update;
						}

						selectedItem = selectedEntry;
						GenericMessage msg = source.getSummary().toMessage(selectedEntry);
						editor.setMessage(msg);
					} catch (Exception e) {
						JOptionDialog.showException(messageTitle, e);
					}
				}

				if (detector != null) {
					detector.refresh();
				}
				});
			} catch (InterruptedException | InvocationTargetException e) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}

			synchronized (JMsgSummaryBrowser.this) {
				selectionThread = null;
				if (selectionPending) {
					selectionPending = false;
					onSelectionChanged(null);
				}
			}
		}
	}

}
