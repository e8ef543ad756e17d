package com.velbelix.opensphere.msg.collector;

import com.velbelix.opensphere.msg.collector.chart.JMsgChartPanel;
import com.velbelix.opensphere.msg.collector.chart.MsgTimeSeries;
import com.velbelix.swing.control.action.JLFAbstractAction;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;

/**
 * The message detector window: listens through its {@link MsgListener} on the subjects (or destinations) of
 * the subject field, shows one row per summary with its counts, the messages of the selected summary with their
 * editor, and a chart of the messages over time.
 */
public class JMsgDetector extends JFrame {

	private static final long serialVersionUID = 1L;

	/** set by the standalone launcher: closing the window ends the program. */
	public static boolean launchedStandalone;

	/** the number of messages each summary keeps. */
	public int summaryModel = 1000;
	/** whether the summary browsers show the message editor. */
	public boolean showEditor = true;
	public volatile boolean stopRequested;
	public volatile Thread listenerThread;

	public JTextField subjectField = new JTextField(30);
	public JButton startButton = new JButton("Start");
	public JButton stopButton = new JButton("Stop");
	/** shows or hides the message editor of the summary browser. */
	public JCheckBox editorToggle = new JCheckBox("Editor", true);
	/** the controls shown while the message editor is. */
	public JPanel editorControls = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

	protected final MsgListener listener;
	protected final MsgSummaryTableModel summaryTableModel = new MsgSummaryTableModel();
	protected final JTable summaryTable = new JTable(summaryTableModel);
	protected final JMsgChartPanel chartPanel = new JMsgChartPanel(null);
	protected final JLabel descriptionLabel = new JLabel();
	protected final JSplitPane browserSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	protected final JSplitPane mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	protected JMsgSummaryBrowser browser;
	private boolean modified;
	private final Timer refreshTimer;
	private volatile boolean refreshPending;
	private volatile boolean paused;

	/** The table model of the summaries: title, messages received, messages kept of the maximum. */
	public class MsgSummaryTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private final String[] columns = { "Summary", "Received", "Kept" };

		@Override
		public int getRowCount() {
			// Asks the listener each time, so rows follow summaries added or removed since the
			// last call.
			return listener.getSummaries().length;
		}

		@Override
		public int getColumnCount() {
			return columns.length;
		}

		@Override
		public String getColumnName(int column) {
			return columns[column];
		}

		@Override
		public Class<?> getColumnClass(int column) {
			// The count columns hold the summary itself; the MsgSummary renderer draws its counts.
			return column == 0 ? String.class : MsgSummary.class;
		}

		@Override
		public Object getValueAt(int row, int column) {
			MsgSummary[] summaries = listener.getSummaries();
			// The summaries can change between the row count and this call; a row past the end
			// shows nothing.
			if (row >= summaries.length) {
				return null;
			}
			return column == 0 ? summaries[row].getTitle() : summaries[row];
		}

		public MsgSummary getSummary(int row) {
			MsgSummary[] summaries = listener.getSummaries();
			return row >= 0 && row < summaries.length ? summaries[row] : null;
		}
	}

	public JMsgDetector(MsgListener listener) {
		this.listener = listener;
		// The flag is read only here, so it must be set before the window is created.
		setDefaultCloseOperation(launchedStandalone ? WindowConstants.EXIT_ON_CLOSE : WindowConstants.DISPOSE_ON_CLOSE);
		// Attached first: later steps read the listener's title, actions and summaries. attach
		// sets the description label, which field initializers have already created.
		listener.attach(this);
		setTitle(listener.getTitle());

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.add(new JLabel("Subjects "));
		toolBar.add(subjectField);
		toolBar.add(startButton);
		toolBar.add(stopButton);
		toolBar.addSeparator();
		JLFAbstractAction[] actions = listener.getActions();
		for (int i = 0; actions != null && i < actions.length; i++) {
			toolBar.add(actions[i]);
		}
		toolBar.addSeparator();
		toolBar.add(editorToggle);
		startButton.addActionListener(e -> start());
		stopButton.addActionListener(e -> stop());
		stopButton.setEnabled(false);
		editorToggle.addActionListener(e -> {
			showEditor = editorToggle.isSelected();
			if (browser != null) {
				browser.setEditorVisible(showEditor);
			}
		});

		// With a sorter, view and model rows differ; convert indices whenever a row is passed
		// between them.
		summaryTable.setRowSorter(new MsgSummaryRowSorter(summaryTableModel));
		summaryTable.setDefaultRenderer(MsgSummary.class, new MsgSummaryCellRenderer());
		summaryTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		summaryTable.getSelectionModel().addListSelectionListener(e -> {
			// Ignores adjusting events so a browser is built once per selection.
			if (!e.getValueIsAdjusting()) {
				showSelectedSummary();
			}
		});
		browserSplit.setLeftComponent(new JScrollPane(summaryTable));
		browserSplit.setDividerLocation(300);
		mainSplit.setTopComponent(browserSplit);
		mainSplit.setBottomComponent(chartPanel);
		mainSplit.setResizeWeight(0.7);

		JPanel status = new JPanel(new FlowLayout(FlowLayout.LEFT));
		status.add(descriptionLabel);
		editorControls.add(new JLabel("Select a message to see it in the editor."));
		status.add(editorControls);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(toolBar, BorderLayout.NORTH);
		getContentPane().add(mainSplit, BorderLayout.CENTER);
		getContentPane().add(status, BorderLayout.SOUTH);
		setSize(1000, 700);
		setLocationRelativeTo(null);

		for (MsgSummary summary : listener.getSummaries()) {
			chartPanel.addSeries(summary);
		}
		// Arrivals only set a flag; the summary rows repaint at most every 500 ms, and not while
		// paused.
		refreshTimer = new Timer(500, e -> {
			if (refreshPending && !paused) {
				refreshPending = false;
				summaryTable.repaint();
			}
		});
		refreshTimer.start();
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosed(java.awt.event.WindowEvent e) {
				// Closing the window stops the timer, ends the listening and closes the listener.
				refreshTimer.stop();
				stop();
				listener.close();
			}
		});
		// Selects the first summary, if any.
		selectSummary(0);
	}

	public MsgListener getListener() {
		return listener;
	}

	/** Starts listening in a new thread. */
	public void start() {
		// Only one listener thread runs at a time.
		if (isRunning()) {
			return;
		}
		// A listener that refuses to activate leaves the detector stopped.
		if (!listener.activate()) {
			return;
		}
		stopRequested = false;
		setListening(true);
		listenerThread = new Thread(listener, "MsgDetector");
		// A daemon thread, so a running listener does not keep the program alive.
		listenerThread.setDaemon(true);
		listenerThread.start();
	}

	/** Stops listening. */
	public void stop() {
		// Set before stopping the listener, so its loop sees the request when its connection
		// closes.
		stopRequested = true;
		listener.stopListening();
		setListening(false);
	}

	public boolean isRunning() {
		Thread t = listenerThread;
		return t != null && t.isAlive();
	}

	/** Shows whether the detector listens. */
	public void setListening(boolean listening) {
		// Button states are changed on the event thread, whichever thread calls.
		Runnable r = () -> {
			startButton.setEnabled(!listening);
			stopButton.setEnabled(listening);
			subjectField.setEditable(!listening);
		};
		runOnEdt(r);
	}

	/** Starts listening again, as the queue monitor does after its refresh interval. */
	public void restart() {
		Thread t = listenerThread;
		// Called from the listener thread itself, it does not stop the listener; stopping comes
		// first only from other threads.
		if (t != null && t != Thread.currentThread()) {
			stop();
		}
		// Clearing the field makes start ignore the old thread, which may still be running down.
		listenerThread = null;
		start();
	}

	/** Pauses (or resumes) the repainting of the summary rows. */
	public void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused) {
			// Resuming asks for one repaint, to catch up on messages received while paused.
			refreshPending = true;
		}
	}

	/** Shows the wait cursor while the listener waits for the user. */
	public void setWaiting(boolean waiting) {
		setCursor(java.awt.Cursor.getPredefinedCursor(waiting ? java.awt.Cursor.WAIT_CURSOR : java.awt.Cursor.DEFAULT_CURSOR));
	}

	public void setDescription(String description) {
		descriptionLabel.setText(description);
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isModified() {
		return modified;
	}

	/** Counts a received message: the summary rows are repainted shortly after. */
	public void messageReceived(Date date, Object message, String subject, String replySubject) {
		// Only sets a flag, so any thread may call this; the timer repaints.
		refreshPending = true;
	}

	public MsgSummary getSelectedSummary() {
		int row = summaryTable.getSelectedRow();
		// The selected row is in view order; the model needs its own index.
		return row < 0 ? null : summaryTableModel.getSummary(summaryTable.convertRowIndexToModel(row));
	}

	/** Whether another summary than the given one has the title. */
	public boolean hasSummary(String title, MsgSummary except) {
		for (MsgSummary summary : listener.getSummaries()) {
			// Null titles never match.
			if (summary != except && summary.getTitle() != null && summary.getTitle().equals(title)) {
				return true;
			}
		}
		return false;
	}

	/** Adds the chart series of a summary the listener added. */
	public void addSummary(MsgSummary summary) {
		summary.setDetector(this);
		chartPanel.addSeries(summary);
		refresh();
	}

	public void removeTimeSeries(MsgTimeSeries series) {
		chartPanel.removeSeries(series);
	}

	/** Drops the chart series of all summaries; the listener keeps its main summary. */
	public void clearSummaries() {
		chartPanel.clearSeries();
		for (MsgSummary summary : listener.getSummaries()) {
			// Once cleared, the series are added again by the next selectSummary.
			summary.setTimeSeries(null);
		}
		refresh();
	}

	/** Selects the summary row (in the listener's order); -1 only refreshes the rows. */
	public void selectSummary(int index) {
		Runnable r = () -> {
			summaryTableModel.fireTableDataChanged();
			for (MsgSummary summary : listener.getSummaries()) {
				// Gives a chart series to summaries that have none: new ones, or those cleared by
				// clearSummaries.
				if (summary.getTimeSeries() == null) {
					chartPanel.addSeries(summary);
				}
			}
			if (index >= 0 && index < summaryTableModel.getRowCount()) {
				// The index is in the listener's order, converted to the sorted view.
				int view = summaryTable.convertRowIndexToView(index);
				summaryTable.setRowSelectionInterval(view, view);
			}
		};
		runOnEdt(r);
	}

	/** Runs the change of the display now on the event thread, or later from another thread. */
	private static void runOnEdt(Runnable r) {
		// On the event thread the change is done before this returns; elsewhere it runs later.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}

	private void showSelectedSummary() {
		MsgSummary summary = getSelectedSummary();
		// Reselecting the shown summary keeps its browser.
		if (summary == null || (browser != null && browser.getSummary() == summary)) {
			return;
		}
		browser = new JMsgSummaryBrowser(this, listener, summary);
		// Keeps the divider where it was when the browser is replaced.
		int divider = browserSplit.getDividerLocation();
		browserSplit.setRightComponent(browser);
		browserSplit.setDividerLocation(divider);
	}

	public void refresh() {
		refresh(-1);
	}

	/** Repaints the summary rows and reselects the given row, if any. */
	public void refresh(int index) {
		selectSummary(index);
		summaryTable.repaint();
	}

	/** The summaries of the listener, for callers outside the window. */
	public List<MsgSummary> getSummaries() {
		// A copy: changing it does not change the listener's summaries.
		List<MsgSummary> list = new ArrayList<MsgSummary>();
		for (MsgSummary s : listener.getSummaries()) {
			list.add(s);
		}
		return list;
	}
}
