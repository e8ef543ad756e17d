/*
 * Runs an RV test step. execute opens one listener per configured subject on a shared queue, and a
 * dispatcher then delivers each message to onMsg. Meanwhile execute polls every 50 ms until the
 * volatile stopped flag is set. onMsg matches messages against the active expected messages,
 * records them, keeps extracted variables and sends replies. Problems go through showError, whose
 * count decides whether the step ends FAILED or DONE. stopped is set by the limits in onMsg and
 * the poll loop, or by onFinish or dispose, after which close destroys listeners, dispatcher and
 * queue. launch runs the same execute from a Swing window with start and stop buttons.
 */
package com.velbelix.opensphere.msg.rv;

import com.velbelix.opensphere.ExecutionEvent;
import com.velbelix.opensphere.ExecutionStates;
import com.velbelix.opensphere.Parameter;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.msg.GenericMessage;
import com.velbelix.opensphere.msg.MsgFilter;
import com.velbelix.opensphere.msg.rv.ui.JSubscriberPropertyDialog;
import com.velbelix.opensphere.msg.ui.ClassAvailability;
import com.velbelix.opensphere.ressource.FileResource;
import com.velbelix.swing.JOptionDialog;
import com.tibco.tibrv.TibrvDispatcher;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgCallback;
import com.tibco.tibrv.TibrvMsgField;
import com.tibco.tibrv.TibrvQueue;
import com.tibco.tibrv.TibrvTransport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Test step subscribing to RV subjects: compares the received messages with the expected ones (in order of
 * arrival, each expected message matched once), replies where set, and ends when all expected messages came,
 * on its message count, idle time or timeout. In simulation mode (the RV application simulator) it runs until
 * stopped and answers each request with the reply of the expected message it matches.
 */
public class RvSubscriber extends RvProgram implements TibrvMsgCallback {

	// state read by the watcher and the simulator
	long startTime;
	/**
	 * Copied from timeout when execute starts; a value of zero or less starts no watcher.
	 */
	int timeoutSeconds;
	/**
	 * True outside a run: execute clears it once the listeners exist and any stop condition sets
	 * it again, so onMsg ignores messages outside a run.
	 */
	volatile boolean stopped = true;
	/**
	 * Counts matched expected messages, plus unmatched ones accepted when there is nothing to
	 * compare against; outside simulation execute stops once it reaches expectedCount.
	 */
	volatile int receivedCount;
	/**
	 * Size of the active expected list, or Integer.MAX_VALUE in simulation mode so the count never
	 * ends a simulation.
	 */
	int expectedCount;
	/**
	 * True only outside simulation mode when there is no active expected message.
	 */
	boolean warnOnTimeout;
	Process process;
	protected String title;
	protected JFrame frame;
	protected boolean simulationMode;

	/**
	 * Seconds; initialize sets it to 0, so the simulator runs without a watcher.
	 */
	protected int timeout = 10;
	protected boolean enableMsgNumLimit;
	/**
	 * Used only when enableMsgNumLimit is set and the value is positive; it counts only messages
	 * that passed the filter.
	 */
	protected int maxNumOfMsgs;
	protected boolean errorOnExceedingMsg;
	protected boolean enableIdleRunTimeLimit;
	/**
	 * Idle seconds allowed since the last message, or since the start; zero or less turns the
	 * check off.
	 */
	protected int maxNumOfIdleSecs;
	protected boolean errorOnIdleTimeLimit;
	/**
	 * When set, each request gets every reply message instead of the one picked by the matched
	 * index.
	 */
	protected boolean replyAsBunch;
	/**
	 * Null accepts every message.
	 */
	protected MsgFilter messageFilter;
	/**
	 * Used as is unless empty; then the file at expMsgFilePath is read instead (see load).
	 */
	protected List<GenericMessage> expectedMessages = new Vector<GenericMessage>();
	protected List<GenericMessage> replyMessages = new Vector<GenericMessage>();
	protected String expMsgFilePath;
	protected String replyMsgFilePath;

	private TibrvQueue queue;
	private TibrvDispatcher dispatcher;
	private List<TibrvListener> listeners;
	/**
	 * Active expected messages, converted once per run; indexes line up with activeExpected
	 * because both keep the same active messages in the same order.
	 */
	private List<TibrvMsg> expected;
	/**
	 * One flag per expected message, so outside simulation mode each one is matched at most once.
	 */
	private boolean[] matched;
	/**
	 * Messages that passed the filter this run, counted for the message number limit.
	 */
	private int totalCount;
	/**
	 * Errors this run; any error makes the final state FAILED.
	 */
	private int errorCount;
	/**
	 * Stamped for every delivered message, filtered ones included, so filtered traffic also keeps
	 * the idle limit from firing.
	 */
	private volatile long lastMessageTime;

	public RvSubscriber() {
		this("RV Subscriber", false);
	}

	public RvSubscriber(String name, boolean faultTolerant) {
		super(name, faultTolerant);
		useProjectTransport = true;
		// frame stays null when no display is available.
		frame = GraphicsEnvironment.isHeadless() ? null : new JFrame();
	}

	/** Opens the transport of the simulator, which is its own. */
	public void initialize() throws TibrvException {
		// The simulator uses its own transport settings rather than the project's.
		useProjectTransport = false;
		timeout = 0;
		if (frame != null) {
			// Closing the simulator window ends the JVM.
			frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		}
	}

	/** Shows the simulator window: its settings, start and stop, and the messages received. */
	public void launch() {
		final JButton startButton = new JButton("Start");
		final JButton stopButton = new JButton("Stop");
		JButton settingsButton = new JButton("Settings...");
		stopButton.setEnabled(false);
		startButton.addActionListener(e -> {
			startButton.setEnabled(false);
			stopButton.setEnabled(true);
			// execute blocks until the run stops, so it runs on its own daemon thread and leaves
			// the Swing event thread free; the buttons are reset on the event thread once it
			// returns.
			Thread t = new Thread(() -> {
				execute();
				javax.swing.SwingUtilities.invokeLater(() -> {
					startButton.setEnabled(true);
					stopButton.setEnabled(false);
				});
			}, "RvSimulator");
			t.setDaemon(true);
			t.start();
		});
		// Stop only sets the flag; the run thread leaves its poll loop within about 50 ms and
		// cleans up.
		stopButton.addActionListener(e -> onFinish());
		settingsButton.addActionListener(e -> updateState());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(settingsButton);
		buttons.add(startButton);
		buttons.add(stopButton);
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(buttons, BorderLayout.NORTH);
		frame.getContentPane().add(createComponent(), BorderLayout.CENTER);
		frame.setSize(900, 600);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	public void showWarning(String text) {
		logWarning(text);
	}

	public void showError(String text) {
		errorCount++;
		logSevere(text);
	}

	public boolean isStopped() {
		return stopped;
	}

	public int getReceivedCount() {
		return receivedCount;
	}

	@Override
	public void execute() {
		errorCount = 0;
		receivedCount = 0;
		totalCount = 0;
		// Any state other than PREPARED is published as the step's state, and the run ends without
		// listening.
		int prepared = getType();
		if (prepared != ExecutionStates.PREPARED) {
			state = prepared;
			notifyListeners(ExecutionEvent.STATE_CHANGED);
			return;
		}
		try {
			// Inactive messages are skipped here and in activeExpected, which keeps the two lists
			// in the same order.
			expected = new ArrayList<TibrvMsg>();
			for (GenericMessage m : getExpected()) {
				if (((RvMsg) m).isActive()) {
					expected.add(((RvMsg) m).toTibrvMsg());
				}
			}
			matched = new boolean[expected.size()];
			expectedCount = simulationMode ? Integer.MAX_VALUE : expected.size();
			queue = new TibrvQueue();
			listeners = new ArrayList<TibrvListener>();
			TibrvTransport transport = sendTransport();
			for (String s : subjects()) {
				listeners.add(new TibrvListener(queue, this, transport, s, null));
				logInfo("listening on " + s);
			}
			// lastMessageTime starts at the start time, so the idle limit also ends a run that
			// receives no message at all.
			startTime = System.currentTimeMillis();
			lastMessageTime = startTime;
			stopped = false;
			state = ExecutionStates.RUNNING;
			notifyListeners(ExecutionEvent.STATE_CHANGED);
			// The dispatcher is created only after stopped is cleared, so onMsg does not drop
			// queued messages as arriving outside a run.
			dispatcher = new TibrvDispatcher(queue);
			timeoutSeconds = timeout;
			warnOnTimeout = !simulationMode && expected.isEmpty();
			// Simulation runs get no timeout watcher; they end by stop, by the idle or message
			// limit, or by a failure.
			if (timeoutSeconds > 0 && !simulationMode) {
				new RvSubscriberWatcher(this).start();
			}
			while (!stopped) {
				// With maxNumOfIdleSecs 5, a quiet run stops between 5000 ms and about 5050 ms
				// after the last message or the start, since the check runs once per poll.
				Thread.sleep(50);
				long now = System.currentTimeMillis();
				if (enableIdleRunTimeLimit && maxNumOfIdleSecs > 0 && now - lastMessageTime >= maxNumOfIdleSecs * 1000L) {
					if (errorOnIdleTimeLimit) {
						showError("no message for " + maxNumOfIdleSecs + " s");
					}
					stopped = true;
				}
				// With expected messages set, the run ends as soon as each has been matched; with
				// none, only the other limits end it.
				if (!simulationMode && !expected.isEmpty() && receivedCount >= expectedCount) {
					stopped = true;
				}
			}
		} catch (Exception e) {
			// Any failure while setting up or waiting stops the run and counts as an error; close
			// still runs.
			stopped = true;
			showError(String.valueOf(e.getMessage()));
		} finally {
			close();
		}
		// Reported only outside simulation mode and only when the state was not already FAILED or
		// DONE: 3 expected and 1 received gives "2 expected message(s) not received".
		if (!simulationMode && receivedCount < expected.size() && state != ExecutionStates.FAILED && state != ExecutionStates.DONE) {
			showError((expected.size() - receivedCount) + " expected message(s) not received");
		}
		try {
			// A finishBuffer failure counts as an error too, so it turns the state to FAILED.
			finishBuffer();
		} catch (Exception e) {
			showError(String.valueOf(e.getMessage()));
		}
		// Any error this run, or a FAILED state set during it, makes the step FAILED.
		state = errorCount > 0 || state == ExecutionStates.FAILED ? ExecutionStates.FAILED : ExecutionStates.DONE;
		notifyListeners(ExecutionEvent.STATE_CHANGED);
	}

	private String[] subjects() throws TibrvException {
		if (subject == null || subject.trim().isEmpty()) {
			throw new TibrvException("no subject to listen on");
		}
		// The blank check is on the raw subject, the split on the substituted one: "A.B, C.D;E"
		// gives three listeners, on A.B, C.D and E.
		return substitutedSubject().trim().split("[\\s,;]+");
	}

	/**
	 * Destroys listeners, then the dispatcher, then the queue, nulling each so a second call does
	 * nothing.
	 */
	private void close() {
		if (listeners != null) {
			for (TibrvListener l : listeners) {
				l.destroy();
			}
			listeners = null;
		}
		if (dispatcher != null) {
			dispatcher.destroy();
			dispatcher = null;
		}
		if (queue != null) {
			queue.destroy();
			queue = null;
		}
	}

	private List<GenericMessage> getExpected() throws Exception {
		return load(expectedMessages, expMsgFilePath);
	}

	private List<GenericMessage> getReplies() throws Exception {
		return load(replyMessages, replyMsgFilePath);
	}

	/**
	 * Reads the file only when the list is null or empty, the path is set and the resolved file
	 * exists; otherwise it returns the list itself, or a new empty one for null. With an empty
	 * list the file is read again on every call, including once per message through activeExpected
	 * and once per reply.
	 */
	private static List<GenericMessage> load(List<GenericMessage> list, String path) throws Exception {
		File file = path == null || path.isEmpty() ? null : new File(RuntimeEnv.getInstance().resolvePath(path));
		if ((list == null || list.isEmpty()) && file != null && file.exists()) {
			return ClassAvailability.chooserFor(new RvMsgFactory()).readMessages(file);
		}
		return list == null ? new Vector<GenericMessage>() : list;
	}

	/** Compares each message with the expected ones and replies where set. */
	@Override
	public void onMsg(TibrvListener listener, TibrvMsg msg) {
		if (stopped) {
			return;
		}
		lastMessageTime = System.currentTimeMillis();
		if (messageFilter != null && !accepts(messageFilter, msg)) {
			return;
		}
		// Only messages that pass the filter are counted, recorded and compared.
		totalCount++;
		summary.addDatedMessage(new Date(), msg, msg.getSendSubject(), msg.getReplySubject());
		try {
			RvMsg received = new RvMsg(msg, false);
			writeMessage(received);
			// Picks the first expected message that is not matched yet and matches, so two
			// identical expected messages are matched by two successive messages in order.
			int index = -1;
			for (int i = 0; i < expected.size(); i++) {
				if (!matched[i] && matches(expected.get(i), msg)) {
					index = i;
					break;
				}
			}
			if (index >= 0) {
				// In simulation mode the flag stays false, so the same expected message answers
				// every later matching request.
				matched[index] = !simulationMode;
				receivedCount++;
				logInfo("expected message " + (index + 1) + " received on " + msg.getSendSubject());
				// index counts active messages only, so it is looked up in activeExpected rather
				// than in the full list.
				RvMsg expectedMsg = (RvMsg) activeExpected().get(index);
				RuntimeEnv.getInstance().keepVariables(extractMessage(received, expectedMsg.getExtractions(), debugMode));
				// A reply needs a reply subject on the request; in simulation every matched
				// request is answered, otherwise only when the expected message is set to reply.
				if ((simulationMode || expectedMsg.isReplying()) && msg.getReplySubject() != null) {
					reply(msg, index);
				}
			} else if (!expected.isEmpty() && !simulationMode) {
				showError("unexpected message on " + msg.getSendSubject() + ": " + msg);
			} else if (simulationMode && msg.getReplySubject() != null && expected.isEmpty()) {
				reply(msg, 0);
			} else {
				// With nothing to compare against, or an unmatched message in simulation mode, the
				// message simply counts as received.
				receivedCount++;
			}
			// With maxNumOfMsgs 3 and no errorOnExceedingMsg, the third message stops the run;
			// with errorOnExceedingMsg, the run goes on after the third and the fourth raises the
			// error and stops it.
			if (enableMsgNumLimit && maxNumOfMsgs > 0 && totalCount >= maxNumOfMsgs) {
				if (errorOnExceedingMsg && totalCount > maxNumOfMsgs) {
					showError("more than " + maxNumOfMsgs + " messages received");
				}
				stopped = !errorOnExceedingMsg || totalCount > maxNumOfMsgs;
			}
		} catch (Exception e) {
			showError(String.valueOf(e.getMessage()));
		}
	}

	private List<GenericMessage> activeExpected() throws Exception {
		List<GenericMessage> active = new ArrayList<GenericMessage>();
		for (GenericMessage m : getExpected()) {
			if (((RvMsg) m).isActive()) {
				active.add(m);
			}
		}
		return active;
	}

	private void reply(TibrvMsg request, int index) throws Exception {
		List<GenericMessage> replies = getReplies();
		if (replies.isEmpty()) {
			return;
		}
		List<GenericMessage> toSend = new ArrayList<GenericMessage>();
		if (replyAsBunch) {
			toSend.addAll(replies);
		} else {
			// Sends the reply at the matched index, or the last one when there are fewer replies:
			// with two replies, index 4 sends the second.
			toSend.add(replies.get(Math.min(index, replies.size() - 1)));
		}
		TibrvTransport transport = sendTransport();
		for (GenericMessage m : toSend) {
			TibrvMsg reply = ((RvMsg) m).toTibrvMsg();
			// sendReply takes the request, which addresses the request's reply subject.
			transport.sendReply(reply, request);
			logInfo("reply sent to " + request.getReplySubject());
		}
	}

	/** Whether the received message has the expected subject (RV wildcards allowed) and fields. */
	static boolean matches(TibrvMsg expected, TibrvMsg received) throws TibrvException {
		// An empty or missing expected subject matches any subject.
		String es = expected.getSendSubject();
		if (es != null && !es.isEmpty() && !subjectMatches(es, received.getSendSubject())) {
			return false;
		}
		return fieldsMatch(expected, received);
	}

	static boolean subjectMatches(String pattern, String subject) {
		if (subject == null) {
			return false;
		}
		// Quotes the pattern, then turns each * into one element without dots and each > into one
		// or more characters of any kind; the whole subject must match. "ORDER.*.NEW" matches
		// "ORDER.EU.NEW" but not "ORDER.EU.X.NEW", while "ORDER.>" matches both.
		String regex = Pattern.quote(pattern).replace("*", "\\E[^.]+\\Q").replace(">", "\\E.+\\Q");
		return subject.matches(regex);
	}

	private static boolean fieldsMatch(TibrvMsg expected, TibrvMsg received) throws TibrvException {
		// Checks only the expected fields, so extra received fields are ignored and an expected
		// message without fields matches any message.
		for (int i = 0; i < expected.getNumFields(); i++) {
			TibrvMsgField ef = expected.getFieldByIndex(i);
			// Looked up by both name and id.
			TibrvMsgField rf = received.getField(ef.name, ef.id);
			if (rf == null) {
				return false;
			}
			// Type 1 fields hold a nested TibrvMsg here and are compared recursively; a received
			// field of any other type fails.
			if (ef.type == 1) {
				if (rf.type != 1 || !fieldsMatch((TibrvMsg) ef.data, (TibrvMsg) rf.data)) {
					return false;
				}
			} else if (!RvMsgFormat.formatValue(ef.data, ef.type).equals(RvMsgFormat.formatValue(rf.data, rf.type))) {
				return false;
			}
		}
		return true;
	}

	private static boolean accepts(MsgFilter filter, TibrvMsg msg) {
		String text = msg.getSendSubject() + " " + msg;
		// A regex only has to occur somewhere in the subject-plus-text string; a plain expression
		// is a substring test, and a null expression matches everything.
		boolean found = filter.isRegex() ? Pattern.compile(filter.getExpression()).matcher(text).find()
				: text.contains(filter.getExpression() == null ? "" : filter.getExpression());
		// An inverted filter rejects what is found: found and inverted gives false.
		return found != filter.isInverted();
	}

	@Override
	public void onFinish() {
		// Only sets the flag; execute notices within one poll and closes the listeners itself.
		stopped = true;
	}

	@Override
	public void dispose() {
		stopped = true;
	}

	@Override
	public void updateState() {
		try {
			// Dialog errors are shown, not thrown.
			new JSubscriberPropertyDialog(this).setVisible(true);
		} catch (Exception e) {
			JOptionDialog.showException(e.getMessage(), e);
		}
	}

	@Override
	public String getTypeName() {
		return "RV Subscriber";
	}

	@Override
	public List<FileResource> getResources() {
		List<FileResource> list = new ArrayList<FileResource>();
		if (expMsgFilePath != null) {
			// Resource ids: 0 for the expected messages file, 1 for the reply file.
			list.add(new FileResource(this, 0, expMsgFilePath, "expected messages", null));
		}
		if (replyMsgFilePath != null) {
			list.add(new FileResource(this, 1, replyMsgFilePath, "reply messages", null));
		}
		return list;
	}

	@Override
	public Parameter[] getParameters() {
		List<Parameter> p = new ArrayList<Parameter>();
		addTransportParameters(p);
		p.add(new Parameter("timeout", String.valueOf(timeout)));
		addParameter(p, "expMsgFilePath", expMsgFilePath);
		addParameter(p, "replyMsgFilePath", replyMsgFilePath);
		return p.toArray(new Parameter[p.size()]);
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setTimeout(String timeout) {
		// Surrounding spaces are allowed; any other non-numeric text throws NumberFormatException.
		this.timeout = Integer.parseInt(timeout.trim());
	}

	public boolean isEnableMsgNumLimit() {
		return enableMsgNumLimit;
	}

	public void setEnableMsgNumLimit(boolean value) {
		enableMsgNumLimit = value;
	}

	public int getMaxNumOfMsgs() {
		return maxNumOfMsgs;
	}

	public void setMaxNumOfMsgs(int value) {
		maxNumOfMsgs = value;
	}

	public boolean isErrorOnExceedingMsg() {
		return errorOnExceedingMsg;
	}

	public void setErrorOnExceedingMsg(boolean value) {
		errorOnExceedingMsg = value;
	}

	public boolean isEnableIdleRunTimeLimit() {
		return enableIdleRunTimeLimit;
	}

	public void setEnableIdleRunTimeLimit(boolean value) {
		enableIdleRunTimeLimit = value;
	}

	public int getMaxNumOfIdleSecs() {
		return maxNumOfIdleSecs;
	}

	public void setMaxNumOfIdleSecs(int value) {
		maxNumOfIdleSecs = value;
	}

	public boolean isErrorOnIdleTimeLimit() {
		return errorOnIdleTimeLimit;
	}

	public void setErrorOnIdleTimeLimit(boolean value) {
		errorOnIdleTimeLimit = value;
	}

	public boolean isReplyAsBunch() {
		return replyAsBunch;
	}

	public void setReplyAsBunch(boolean value) {
		replyAsBunch = value;
	}

	public MsgFilter getMessageFilter() {
		return messageFilter;
	}

	public void setMessageFilter(MsgFilter filter) {
		messageFilter = filter;
	}

	public List<GenericMessage> getExpectedMessages() {
		return expectedMessages;
	}

	public void setExpectedMessages(List<GenericMessage> messages) {
		// null becomes an empty list, so a null set here never reaches load.
		expectedMessages = messages == null ? new Vector<GenericMessage>() : messages;
	}

	public List<GenericMessage> getReplyMessages() {
		return replyMessages;
	}

	public void setReplyMessages(List<GenericMessage> messages) {
		replyMessages = messages == null ? new Vector<GenericMessage>() : messages;
	}

	public String getExpMsgFilePath() {
		return expMsgFilePath;
	}

	public void setExpMsgFilePath(String path) {
		expMsgFilePath = path;
	}

	public String getReplyMsgFilePath() {
		return replyMsgFilePath;
	}

	public void setReplyMsgFilePath(String path) {
		replyMsgFilePath = path;
	}

	public int getMessageTableSize() {
		return summary.getMaxSize();
	}

	public boolean isBufMsgs() {
		return isBufferMessages();
	}

	public boolean isSimulationMode() {
		return simulationMode;
	}
}
