/*
 * Browses JMS queues and reports the messages it sees, optionally repeating the pass on a timer.
 * run() opens a queue connection and session, builds one MsgSummary and one QueueBrowserRunnable
 * per queue, starts a thread for each, and polls their running flags until all finish. Each
 * runnable opens its own session and passes every enumerated message to the synchronized
 * onMessage, which fills matching FilterMsgSummary entries, the queue's own summary and the
 * detector. The shared stopped flag ends the browser loops and cancels the timed restart. The
 * toolbar action sets refreshInterval through an input dialog; while it is above zero, each
 * finished pass sleeps that many seconds and restarts the detector.
 */
package com.velbelix.opensphere.msg.collector;

import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.msg.jms.JMSProvider;
import com.velbelix.opensphere.msg.jms.PropertyList;
import com.velbelix.opensphere.notice.ExceptionDialogQueue;
import com.velbelix.swing.JInputDialog;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.control.action.DefaultAction;
import com.velbelix.swing.control.action.JLFAbstractAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Topic;
import javax.swing.ImageIcon;

public class JMSQueueBrowser extends JMSMsgListener {

	/**
	 * Set by the class's static initializer before the strings table is filled.
	 */
	public static String label;

	/**
	 * Both loaded at the end of the static initializer; the browse action shows startIcon while
	 * idle and stopIcon while a refresh interval is set.
	 */
	public static ImageIcon startIcon, stopIcon;

	private static Logger logger = Logger.getLogger(JMSQueueBrowser.class.getName());

	/**
	 * Twenty-six display and log strings, filled by the static initializer and read by index
	 * throughout the class.
	 */
	private static final String[] strings;

	private QueueConnectionFactory connectionFactory;
	private JLFAbstractAction browseAction;
	/**
	 * One runnable per queue name, rebuilt on each run() and polled by it until every one has
	 * cleared its running flag.
	 */
	private QueueBrowserRunnable[] browsers;
	private String queueNames = "";
	/**
	 * Written by run() and stop(), read by every browser thread on each loop step and by run()
	 * before a timed restart.
	 */
	private boolean stopped;
	private JInputDialog inputDialog;
	/**
	 * Seconds between passes, as entered in the input dialog; zero means one pass only, and any
	 * value above zero makes isRefreshing() true.
	 */
	private int refreshInterval;
	/**
	 * Reset at the start of each run() so the first message of every pass can raise the monitor
	 * dialog.
	 */
	private boolean initialized;
	/**
	 * Created on first use and kept across runs, so its suppressed state persists between passes.
	 */
	private BrowseNoticeDialog monitorDialog;
	/**
	 * Browses a single queue on its own thread and reports each message through the enclosing
	 * onMessage.
	 */
	private class QueueBrowserRunnable implements Runnable {

		Queue queue;
		String queueName;
		MsgSummary summary;
		String selector;
		/**
		 * Starts true so run()'s polling loop waits for this browser even before its thread has
		 * begun.
		 */
		boolean running = true;

		private QueueBrowserRunnable(Queue queue, MsgSummary summary, String selector) throws JMSException {

			this.queue = queue;
			// The name is read once here, so the constructor throws JMSException if the provider
			// cannot supply it.
			queueName = queue.getQueueName();
			this.summary = summary;
			this.selector = selector;
		}

		@Override
		public void run() {

			try {

				QueueBrowser browser;
				// a session serves one thread, so each queue is browsed in a session of its own
				QueueSession browserSession = ((QueueConnection) connection).createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);

				// A null or blank selector gives an unfiltered browser; any other text is passed
				// to the provider as a message selector.
				if ((selector == null) || selector.trim().equals("")) { //$NON-NLS-1$
					browser = browserSession.createBrowser(queue);
				} else {
					browser = browserSession.createBrowser(queue, selector);
				}

				logger.info(QueueBrowserRunnable.messages[2] + queue.getQueueName());

				Enumeration enumeration = browser.getEnumeration();

				// Ends at the last enumerated message or as soon as stop() sets the shared stopped
				// flag, whichever comes first.
				while (!stopped && enumeration.hasMoreElements()) {
					onMessage((Message) enumeration.nextElement(), queueName, summary);
				}

				running = false;

			} catch (Exception error) {

				// Cleared on failure as well, otherwise run()'s polling loop would never see this
				// browser finish.
				running = false;
				ExceptionDialogQueue.show(msgDetector, QueueBrowserRunnable.messages[1], QueueBrowserRunnable.messages[0]
						+ queueName, error);
			}
		}

		/**
		 * Three entries from the block below: entry 2 prefixes the start-up log line, entry 1 is
		 * the error dialog's second argument and entry 0 is joined with the queue name.
		 */
		private static final String[] messages;

		// Decodes the message table.
		static {
			// The state value drives the fill order: state -1 writes slot 0, state 0 writes slot
			// 1, and state 1 writes slot 2 and then publishes the table as messages.
			String[] table = new String[3];
			String[] tableRef = table;
			int index = 0;
			String buf = "";
			int state = -1;
			decode: while (true) {
				int caseKey = state;
				char[] chars = buf.toCharArray();
				int len = chars.length;
				int pos = 0;
				int end = len;
				char[] charsRef = chars;
				int loop;
				if (len == 1) {
					loop = 0;
				} else {
					loop = 1;
				}
				while (true) {
					if (loop == 0) {
						char[] chars2 = charsRef;
						int idx = pos;
						while (true) {
							char ch = chars2[idx];
							int key;
							// Each character is XORed with one of five keys picked by its position
							// modulo 5, so positions 0 and 5 share a key.
							switch (pos % 5) {
								case 0:
									key = 83;
									break;
								case 1:
									key = 45;
									break;
								case 2:
									key = 30;
									break;
								case 3:
									key = 80;
									break;
								default:
									key = 61;
									break;
							}
							chars2[idx] = (char) (ch ^ key);
							pos++;
							if ((end = end) != 0) {
								break;
							}
							chars2 = charsRef;
							idx = end;
						}
						loop = 1;
						continue;
					}
					if ((end = end) <= pos) {
						String str = new String(charsRef).intern();
						int idx = end;
						switch (caseKey) {
							case 0:
								tableRef[index] = str;
								tableRef = table;
								index = 2;
								buf = "";
								state = 1;
								continue decode;
							case 1:
								tableRef[index] = str;
								messages = table;
								break decode;
							default:
								tableRef[index] = str;
								tableRef = table;
								index = 1;
								buf = "";
								state = 0;
								continue decode;
						}
					}
					loop = 0;
				}
			}
		}

	}

	public JMSQueueBrowser(JMSProvider provider) {

		// Passes a fixed label from the strings table as the listener's name; the second
		// constructor uses a different entry.
		super(provider, strings[18]);

		initialize();
	}

	public JMSQueueBrowser(JMSProvider provider, PropertyList properties) {

		super(provider, strings[25], properties);

		initialize();
	}

	private void initialize() {

		// A single action serves as both start and stop; setBrowsing swaps its icon and texts
		// between the two states.
		browseAction = new DefaultAction(strings[3], startIcon, strings[2], strings[5], 'a');

		browseAction.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {

				// Toggles: with no refresh interval the dialog is shown to start, otherwise the
				// interval is cleared to stop.
				setBrowsing(!isRefreshing());
			}
		});

		// Its input is later parsed with Integer.parseInt as the refresh interval in seconds.
		inputDialog = new JInputDialog(RuntimeEnv.getInstance().getMainFrame(), strings[1], strings[4], strings[6], 1100, 1,
				Integer.MAX_VALUE);
	}

	@Override
    public void attach(JMsgDetector detector) {

		super.attach(detector);
	}

	public boolean isRefreshing() {

		return refreshInterval > 0;
	}

	public void setBrowsing(boolean browsing) {

		if (browsing) {

			inputDialog.setVisible(true);

			// A button action of 0 leaves the interval and the action's appearance unchanged.
			if (inputDialog.getButtonAction() == 0) {
				return;
			}

			// Throws NumberFormatException if the input is not an integer; the result is used as
			// seconds in run().
			refreshInterval = Integer.parseInt(inputDialog.getInput());

			browseAction.setIcon(stopIcon);
			browseAction.setName(strings[19]);
			browseAction.setShortDescription(strings[20]);
			browseAction.setLongDescription(strings[22]);
		} else {

			// Zero stops further passes: run() then calls stop() instead of sleeping and
			// restarting.
			refreshInterval = 0;

			browseAction.setIcon(startIcon);
			browseAction.setName(strings[21]);
			browseAction.setShortDescription(strings[23]);
			browseAction.setLongDescription(strings[24]);
		}
	}

	@Override
    public JLFAbstractAction[] getActions() {

		// The browse action comes first, followed by the three inherited actions.
		return new JLFAbstractAction[] { browseAction, settingsAction, exportAction, clearAction };
	}

	@Override
    public String getTitle() {

		return strings[9];
	}

	/**
	 * Allows (and performs) appropriate shutdown activities, if any.
	 */
	@Override
    public boolean canClose() {
		if (super.canClose()) {

			// Once the superclass allows closing, the detector goes back to summary 0 and is
			// unpaused.
			msgDetector.selectSummary(0);
			msgDetector.setPaused(false);
			return true;

		} else {
			return false;
		}
	}

	/**
	 * This method spawns a separate QueueBrowserRunnable for each queue whose name is in the queue field of the detector. When all of those threads have
	 * finished, if refreshInterval is greater than zero, then the thread waits for that many seconds and restarts the detector unless stopped. Otherwise, the
	 * message monitor is turned off.
	 */
	@Override
	public void run() {

		try {

			// Both flags are reset on every pass, including passes started by the timed restart.
			stopped = false;
			initialized = false;
			msgDetector.setPaused(false);

			connectionPanel.setEnabled(false);
			optionsPanel.setEditable(false);
			settingsAction.setEnabled(false);

			// Zero when no summaries existed before this pass, otherwise -1; the value is handed
			// to selectSummary once the new summaries are built.
			final int detailSize = (summaries.size() == 0) ? 0 : -1;

			JMSProvider provider = connectionPanel.getSettings().getProvider();
			boolean isQueue = connectionPanel.getSettings().useJndi();

			// When useJndi() is true the factory and, later, each queue are looked up through the
			// provider; otherwise the factory is created directly from the configuration.
			connectionFactory = (isQueue) ? (QueueConnectionFactory) provider.lookupConnectionFactory(connectionPanel
					.getSettings().getConfiguration()) : provider.createQueueConnectionFactory(connectionPanel.getSettings()
					.getConfiguration());

			queueNames = "";

			connection = connectionFactory.createQueueConnection();

			// The client ID is a fixed prefix plus the current time formatted with a pattern from
			// the strings table; if the provider rejects it, a warning is logged and the run goes
			// on.
			String clientID = new SimpleDateFormat(strings[16]).format(new Date());

			try {
				connection.setClientID(strings[15] + clientID);
			} catch (JMSException error) {
				logger.log(Level.WARNING, strings[13] + provider.getName() + "", error);
			}

			// Used for creating queues and given to the context; each browser thread opens a
			// separate session.
			session = ((QueueConnection) connection).createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);

			context.setSession(session);

			queueNames = msgDetector.subjectField.getText();

			// The length of this split decides how many summaries and browser runnables the pass
			// creates.
			String[] queues = queueNames.split("");

			// Drops the per-queue summaries left at the front of the list by the previous pass and
			// stops at the first filter summary, so filters survive between passes.
			while (summaries.size() > 0 && !(summaries.get(0) instanceof FilterMsgSummary)) {
				summaries.remove(0);
			}

			// Kept filter summaries are emptied so each pass shows only what it browses.
			for (MsgSummary detail : summaries) {

				detail.clearEntries();
			}

			browsers = new QueueBrowserRunnable[queues.length];

			for (int ii = 0; ii < queues.length; ii++) {

				String queueName = queues[ii].trim();

				MsgSummary summary = new MsgSummary(queueName, context, msgDetector.summaryModel);

				summary.setDetector(msgDetector);

				// With a message selector set, every queue summary gets an ActionEntry for the
				// listener.
				if (messageSelector != null) {
					summary.addAction(new ActionEntry(listener, 10));
				}

				// Inserting at index ii keeps queue summaries ahead of the filters, in the order
				// the removal loop above expects.
				summaries.add(ii, summary);

				Queue queue = null;

				if (isQueue) {
					try {
						queue = (Queue) provider.lookupDestination(connectionPanel.getSettings().getConfiguration(), queueName);
					} catch (Exception error) {
						logger.log(Level.WARNING, strings[14] + queueName + strings[17] + strings[11], error);
					}
				}

				// Reached when lookup is off, fails or returns null; the queue is then created by
				// name from the session.
				if (queue == null) {
					queue = session.createQueue(queueName);
				}

				browsers[ii] = new QueueBrowserRunnable(queue, summary, messageSelector);
			}

			msgDetector.selectSummary(detailSize);

			// Started only after every queue and runnable exists, just before the browser threads
			// begin.
			connection.start();

			// Resets the detector's stop request and lets the user stop this pass.
			msgDetector.stopRequested = false;
			msgDetector.stopButton.setEnabled(true);

			// Each runnable gets its own thread; they all share the connection and feed the
			// synchronized onMessage.
			for (QueueBrowserRunnable browser : browsers) {
				(new Thread(browser)).start();
			}

			boolean browsing = true;

			// Checks every 500 ms; the loop ends only when no browser is still running, so one
			// long queue holds up the whole pass.
			while (browsing) {

				try {
					Thread.sleep(500);
				} catch (InterruptedException error) {}
				browsing = false;

				for (QueueBrowserRunnable browser : browsers) {

					if (browser.running) {
						browsing = true;
						break;
					}
				}
			}

			// For example, an interval of 5 sleeps 5000 ms, then restarts the detector unless
			// stop() ran in the meantime.
			if (refreshInterval > 0) {
				try {
					Thread.sleep(refreshInterval * 1000);
				} catch (InterruptedException error) {}

				if (!stopped) {
					msgDetector.restart();
				}

			} else {
				// With no interval set the pass ends here, and the detector stops listening.
				stop();
				msgDetector.setListening(false);
			}

		} catch (Throwable error) {

			// Any failure during setup or browsing stops the task and the listener, then shows the
			// error.
			stop();
			msgDetector.setListening(false);
			JOptionDialog.showException(strings[12], error);
		}

		// Runs after both the normal path and the catch block, so the panels and settings are
		// always editable again when run() returns.
		connectionPanel.setEnabled(true);
		optionsPanel.setEditable(true);
		settingsAction.setEnabled(true);
	}

	@Override
	public void dispatchMessage(MsgEvent msgEvent) {

		// Only FilterMsgSummary entries whose filter matches the event's source message receive
		// it; the detector gets every event.
		for (MsgSummary detail : summaries) {

			if (detail instanceof FilterMsgSummary) {

				if (((FilterMsgSummary) detail).matches((Message) msgEvent.source)) {
					detail.addEntry(msgEvent);
				}
			}
		}

		msgDetector.messageReceived(msgEvent.timestamp, msgEvent.source, msgEvent.type, msgEvent.detail);
	}

	/*
	 * Processes an asynchronously arriving message.
	 */
	public synchronized void onMessage(Message message, String name, MsgSummary summary) {

		try {

			// The first message of a pass shows the monitor dialog; since the lock is held while
			// it blocks, other browser threads wait here too.
			if (!initialized) {

				initialized = true;

				showMonitorDialog();
			}

			String destination = name;
			String replyDestination = null;

			Destination replyTo = message.getJMSReplyTo();

			if (replyTo != null) {
				// The reply destination name comes from a Topic or, failing that, is read as a
				// Queue name.
				replyDestination = (replyTo instanceof Topic) ? ((Topic) replyTo).getTopicName() : ((Queue) replyTo)
						.getQueueName();
			}

			// The entry date is the message's JMS timestamp, not the time it was browsed.
			Date receivedDate = new Date(message.getJMSTimestamp());

			// Matching filter summaries get the message, then the queue's own summary and the
			// detector always get it.
			for (MsgSummary detail : summaries) {

				if (detail instanceof FilterMsgSummary) {

					if (((FilterMsgSummary) detail).matches(message)) {
						detail.addDatedMessage(receivedDate, message, destination, replyDestination);
					}
				}
			}

			summary.addDatedMessage(receivedDate, message, destination, replyDestination);

			msgDetector.messageReceived(receivedDate, message, destination, replyDestination);

		} catch (JMSException error) {
			// Only JMSException is caught here; the dialog text names the queue being browsed.
			ExceptionDialogQueue.show(msgDetector, strings[7], strings[8] + name, error);
		}
	}

	private void showMonitorDialog() {

		// The first call creates the dialog; later calls return at once if the user has suppressed
		// it.
		if (monitorDialog == null) {
			monitorDialog = new BrowseNoticeDialog();
		} else if (monitorDialog.isSuppressed()) {
			return;
		}

		// The detector stays in its waiting state for as long as the dialog is open.
		msgDetector.setWaiting(true);

		monitorDialog.setVisible(true);

		// Blocks until the dialog has been closed.
		while (monitorDialog.isVisible()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException error) {
			}
		}

		msgDetector.setWaiting(false);
	}

	/**
	 * Ends the message monitoring task.
	 */
	@Override
    public void stop() {

		// Browser threads see this flag at their next loop step and end, and run() then skips its
		// timed restart.
		stopped = true;

		try {
			// A 200 ms pause comes between setting the flag and the superclass stop.
			Thread.sleep(200);
		} catch (InterruptedException error) {}

		// Cleared here; run() builds a new factory on its next pass.
		connectionFactory = null;

		super.stop();
	}

	@Override
	public void cleanup() {

		super.cleanup();
	}

	@Override
	public String getDisplayName() {

		JMSProvider provider = connectionPanel.getSettings().getProvider();
		// Adds the provider's name and a space only when a provider is set, then a fixed label and
		// the settings name.
		return ((provider == null) ? "" : provider.getName() + " ") + strings[10]
				+ connectionPanel.getSettings().getName();
	}

	@Override
	public String toString() {

		return strings[0];
	}

	// Decodes the string table and the label, then loads the icons.
	static {
		// State 25 runs first and sets label; state -1 then fills slot 0, and each state k from 0
		// to 24 fills slot k + 1.
		String[] table = new String[26];
		String[] tableRef = table;
		int index = 0;
		String buf = "";
		int state = 25;
		decode: while (true) {
			int caseKey = state;
			char[] chars = buf.toCharArray();
			int len = chars.length;
			int pos = 0;
			int end = len;
			char[] charsRef = chars;
			int loop;
			if (len == 1) {
				loop = 0;
			} else {
				loop = 1;
			}
			while (true) {
				if (loop == 0) {
					char[] chars2 = charsRef;
					int idx = pos;
					while (true) {
						char ch = chars2[idx];
						int key;
						// Same position-keyed XOR as the inner class, with five keys applied by
						// position modulo 5.
						switch (pos % 5) {
							case 0:
								key = 78;
								break;
							case 1:
								key = 56;
								break;
							case 2:
								key = 68;
								break;
							case 3:
								key = 108;
								break;
							default:
								key = 3;
								break;
						}
						chars2[idx] = (char) (ch ^ key);
						pos++;
						if ((end = end) != 0) {
							break;
						}
						chars2 = charsRef;
						idx = end;
					}
					loop = 1;
					continue;
				}
				if ((end = end) <= pos) {
					String str = new String(charsRef).intern();
					int idx = end;
					// Every case stores the decoded text and names the next slot and state, so the
					// chain visits slots 0 through 25 in order.
					switch (caseKey) {
						case 0:
							tableRef[index] = str;
							tableRef = table;
							index = 2;
							buf = "";
							state = 1;
							continue decode;
						case 1:
							tableRef[index] = str;
							tableRef = table;
							index = 3;
							buf = "";
							state = 2;
							continue decode;
						case 2:
							tableRef[index] = str;
							tableRef = table;
							index = 4;
							buf = "";
							state = 3;
							continue decode;
						case 3:
							tableRef[index] = str;
							tableRef = table;
							index = 5;
							buf = "";
							state = 4;
							continue decode;
						case 4:
							tableRef[index] = str;
							tableRef = table;
							index = 6;
							buf = "";
							state = 5;
							continue decode;
						case 5:
							tableRef[index] = str;
							tableRef = table;
							index = 7;
							buf = "";
							state = 6;
							continue decode;
						case 6:
							tableRef[index] = str;
							tableRef = table;
							index = 8;
							buf = "";
							state = 7;
							continue decode;
						case 7:
							tableRef[index] = str;
							tableRef = table;
							index = 9;
							buf = "";
							state = 8;
							continue decode;
						case 8:
							tableRef[index] = str;
							tableRef = table;
							index = 10;
							buf = "";
							state = 9;
							continue decode;
						case 9:
							tableRef[index] = str;
							tableRef = table;
							index = 11;
							buf = "";
							state = 10;
							continue decode;
						case 10:
							tableRef[index] = str;
							tableRef = table;
							index = 12;
							buf = "";
							state = 11;
							continue decode;
						case 11:
							tableRef[index] = str;
							tableRef = table;
							index = 13;
							buf = "";
							state = 12;
							continue decode;
						case 12:
							tableRef[index] = str;
							tableRef = table;
							index = 14;
							buf = "";
							state = 13;
							continue decode;
						case 13:
							tableRef[index] = str;
							tableRef = table;
							index = 15;
							buf = "";
							state = 14;
							continue decode;
						case 14:
							tableRef[index] = str;
							tableRef = table;
							index = 16;
							buf = "";
							state = 15;
							continue decode;
						case 15:
							tableRef[index] = str;
							tableRef = table;
							index = 17;
							buf = "";
							state = 16;
							continue decode;
						case 16:
							tableRef[index] = str;
							tableRef = table;
							index = 18;
							buf = "";
							state = 17;
							continue decode;
						case 17:
							tableRef[index] = str;
							tableRef = table;
							index = 19;
							buf = "";
							state = 18;
							continue decode;
						case 18:
							tableRef[index] = str;
							tableRef = table;
							index = 20;
							buf = "";
							state = 19;
							continue decode;
						case 19:
							tableRef[index] = str;
							tableRef = table;
							index = 21;
							buf = "";
							state = 20;
							continue decode;
						case 20:
							tableRef[index] = str;
							tableRef = table;
							index = 22;
							buf = "";
							state = 21;
							continue decode;
						case 21:
							tableRef[index] = str;
							tableRef = table;
							index = 23;
							buf = "";
							state = 22;
							continue decode;
						case 22:
							tableRef[index] = str;
							tableRef = table;
							index = 24;
							buf = "";
							state = 23;
							continue decode;
						case 23:
							tableRef[index] = str;
							tableRef = table;
							index = 25;
							buf = "";
							state = 24;
							continue decode;
						// Writes slot 25, publishes the table as strings, then decodes two icon
						// paths in a second loop.
						case 24:
							{
								tableRef[index] = str;
								strings = table;
								String buf2 = "";
								int mode = -1;
								// Mode -1 loads startIcon and moves to mode 0, which loads
								// stopIcon and leaves the whole initializer.
								decodeKey: while (true) {
									int modeCopy = mode;
									char[] chars3 = buf2.toCharArray();
									int len2 = chars3.length;
									int pos2 = 0;
									int end2 = len2;
									char[] charsRef3 = chars3;
									int loop2;
									if (len2 == 1) {
										loop2 = 0;
									} else {
										loop2 = 1;
									}
									while (true) {
										if (loop2 == 0) {
											char[] chars4 = charsRef3;
											int idx2 = pos2;
											while (true) {
												char ch = chars4[idx2];
												int key2;
												switch (pos2 % 5) {
													case 0:
														key2 = 78;
														break;
													case 1:
														key2 = 56;
														break;
													case 2:
														key2 = 68;
														break;
													case 3:
														key2 = 108;
														break;
													default:
														key2 = 3;
														break;
												}
												chars4[idx2] = (char) (ch ^ key2);
												pos2++;
												if ((end2 = end2) != 0) {
													break;
												}
												chars4 = charsRef3;
												idx2 = end2;
											}
											loop2 = 1;
											continue;
										}
										if ((end2 = end2) <= pos2) {
											String str2 = new String(charsRef3).intern();
											int idx2 = end2;
											switch (modeCopy) {
												case 0:
													stopIcon = IconLoader.loadIcon(str2);
													break decode;
												default:
													startIcon = IconLoader.loadIcon(str2);
													buf2 = "";
													mode = 0;
													continue decodeKey;
											}
										}
										loop2 = 0;
									}
								}
							}
						// The first state handled: it sets label only and hands over to state -1,
						// which begins the table at slot 0.
						case 25:
							label = str;
							buf = "";
							state = -1;
							continue decode;
						// Reached once, for state -1; it writes slot 0 and continues with state 0.
						default:
							tableRef[index] = str;
							tableRef = table;
							index = 1;
							buf = "";
							state = 0;
							continue decode;
					}
				}
				loop = 0;
			}
		}
	}
}
