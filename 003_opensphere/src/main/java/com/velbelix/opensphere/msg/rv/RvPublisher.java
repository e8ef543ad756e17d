/*
 * Publishes the RV messages of a test step in a loop that the stop method can cut short from
 * another thread. execute calls start to check the transport, takes the list from getMessages,
 * falling back to the message file, and sends each active message, recording it in the summary.
 * The status moves from NOT_STARTED to STARTED or STOPPED; setting a new transport resets STARTED,
 * so start has to run again. The volatile cancelled flag links stop, onFinish and dispose to the
 * running loop.
 */
package com.velbelix.opensphere.msg.rv;

import com.velbelix.opensphere.ExecutionEvent;
import com.velbelix.opensphere.ExecutionStates;
import com.velbelix.opensphere.Parameter;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.msg.GenericMessage;
import com.velbelix.opensphere.msg.rv.ui.JPublisherPropertyDialog;
import com.velbelix.opensphere.msg.ui.ClassAvailability;
import com.velbelix.opensphere.ressource.FileResource;
import com.velbelix.swing.JOptionDialog;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvRvdTransport;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Test step publishing RV messages: sends its messages (or those of its message file) on the project's or its
 * own transport, the given number of times with the given interval.
 */
public class RvPublisher extends RvProgram {

	/** publisher not started. */
	public static final int NOT_STARTED = -1;
	/** publisher stopped. */
	public static final int STOPPED = 0;
	/** transport open, ready to send. */
	public static final int STARTED = 15;

	/**
	 * May be replaced by any list through setMessages; a new Vector is never shared with the old
	 * one.
	 */
	protected List<GenericMessage> messages = new Vector<GenericMessage>();
	protected String msgFilePath;
	protected int iterations = 1;
	protected long interval;
	protected int status = NOT_STARTED;
	/**
	 * Volatile so that a stop call from another thread is seen by the running execute loop.
	 */
	protected volatile boolean cancelled;

	public RvPublisher() {
		this("RV Publisher", false);
	}

	public RvPublisher(String name, boolean faultTolerant) {
		super(name, faultTolerant);
		// Stays true only until a transport is set directly.
		useProjectTransport = true;
	}

	/** Makes the message the only one published, and this its publisher. */
	public void setRvMessage(RvMsg message) {
		// A new list replaces the old one instead of clearing it, so a list returned earlier by
		// getMessages is left as it was.
		messages = new Vector<GenericMessage>();
		if (message != null) {
			message.setPublisher(this);
			messages.add(message);
		}
	}

	/** Publishes on the given transport from now on. */
	@Override
	public void setTibrvRvdTransport(TibrvRvdTransport value) {
		super.setTibrvRvdTransport(value);
		useProjectTransport = false;
		rvdTransport = value;
		cmTransport = null;
		// A started publisher drops back to STOPPED because the readiness it checked was for the
		// old transport.
		if (status == STARTED) {
			status = STOPPED;
		}
	}

	/** Opens the transport; the status is then {@link #STARTED}, else the error message says why not. */
	public void start() {
		// Clearing the message first makes a null check below mean that getType reported no error
		// of its own.
		errorMessage = null;
		int result = getType();
		// STARTED needs both a PREPARED result and an rvd transport; either missing gives STOPPED.
		if (result == ExecutionStates.PREPARED && rvdTransport != null) {
			status = STARTED;
		} else {
			status = STOPPED;
			if (errorMessage == null) {
				errorMessage = getErrorMessages();
			}
		}
	}

	public void stop() {
		cancelled = true;
		status = STOPPED;
	}

	public int getStatus() {
		return status;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getTransportDescription() {
		return describeTransport();
	}

	/** The messages published: those of the message file if one is set and the list is empty. */
	public List<GenericMessage> getMessages() throws Exception {
		// The file is read again on each call and only while the list is empty; its path is
		// resolved first.
		if (messages.isEmpty() && msgFilePath != null && !msgFilePath.isEmpty()) {
			return ClassAvailability.chooserFor(new RvMsgFactory()).readMessages(new File(RuntimeEnv.getInstance().resolvePath(msgFilePath)));
		}
		return messages;
	}

	public void setMessages(List<GenericMessage> messages) {
		this.messages = messages == null ? new Vector<GenericMessage>() : messages;
	}

	/** Sends one message, on the certified transport if there is one. */
	public void send(TibrvMsg msg) throws Exception {
		sendTransport().send(msg);
	}

	@Override
	public void execute() {
		// Reset before starting so a stop from an earlier run does not cancel this one.
		cancelled = false;
		start();
		if (status != STARTED) {
			// String.valueOf lets a missing error message be logged as "null" rather than
			// throwing.
			logSevere(String.valueOf(errorMessage));
			state = ExecutionStates.FAILED;
			notifyListeners(ExecutionEvent.STATE_CHANGED);
			return;
		}
		state = ExecutionStates.RUNNING;
		notifyListeners(ExecutionEvent.STATE_CHANGED);
		int sent = 0;
		try {
			List<GenericMessage> list = getMessages();
			// With iterations at 0 or below the loop runs until cancelled; with 3 iterations, two
			// messages and a positive interval it sends six messages and pauses three times, once
			// after the last round too.
			for (int i = 0; (iterations <= 0 || i < iterations) && !cancelled; i++) {
				for (GenericMessage message : list) {
					// A message of another kind throws ClassCastException, which the catch turns
					// into FAILED.
					RvMsg rvMsg = (RvMsg) message;
					// Checking the flag here skips the rest of the round as soon as stop is
					// called.
					if (!rvMsg.isActive() || cancelled) {
						continue;
					}
					TibrvMsg msg = rvMsg.toTibrvMsg();
					// The step's subject only fills in messages that have no send subject of their
					// own.
					if (subject != null && !subject.isEmpty() && msg.getSendSubject() == null) {
						msg.setSendSubject(substitutedSubject());
					}
					send(msg);
					// Recorded only after a successful send; a failing send skips the record and
					// ends the run.
					summary.addDatedMessage(new Date(), msg, msg.getSendSubject(), msg.getReplySubject());
					writeMessage(rvMsg);
					sent++;
				}
				if (interval > 0 && !cancelled) {
					pause(interval);
				}
			}
			finishBuffer();
			logInfo(sent + " RV message(s) published on " + describeTransport());
			// A cancelled run is reported as FAILED even though some messages may have gone out.
			state = cancelled ? ExecutionStates.FAILED : ExecutionStates.DONE;
		} catch (Exception e) {
			logException(e, false, true);
			state = ExecutionStates.FAILED;
		}
		notifyListeners(ExecutionEvent.STATE_CHANGED);
	}

	@Override
	public void onFinish() {
		stop();
	}

	@Override
	public void dispose() {
		stop();
	}

	@Override
	public void updateState() {
		try {
			new JPublisherPropertyDialog(this).setVisible(true);
		} catch (Exception e) {
			JOptionDialog.showException(e.getMessage(), e);
		}
	}

	@Override
	public String getTypeName() {
		return "RV Publisher";
	}

	@Override
	public List<FileResource> getResources() {
		List<FileResource> list = new ArrayList<FileResource>();
		// An empty path still adds a resource; only null is left out.
		if (msgFilePath != null) {
			list.add(new FileResource(this, 0, msgFilePath, "messages", null));
		}
		return list;
	}

	@Override
	public Parameter[] getParameters() {
		List<Parameter> p = new ArrayList<Parameter>();
		addTransportParameters(p);
		addParameter(p, "msgFilePath", msgFilePath);
		// Iterations and interval are always listed, even at their defaults.
		p.add(new Parameter("iterations", String.valueOf(iterations)));
		p.add(new Parameter("interval", String.valueOf(interval)));
		return p.toArray(new Parameter[p.size()]);
	}

	public String getMsgFilePath() {
		return msgFilePath;
	}

	public void setMsgFilePath(String msgFilePath) {
		this.msgFilePath = msgFilePath;
	}

	public int getIterations() {
		return iterations;
	}

	public void setIterations(int iterations) {
		this.iterations = iterations;
	}

	public void setIterations(String iterations) {
		// Blank or non-numeric text throws NumberFormatException, and null throws
		// NullPointerException from trim.
		this.iterations = Integer.parseInt(iterations.trim());
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setInterval(String interval) {
		// Same parsing rules as setIterations(String), applied to a long.
		this.interval = Long.parseLong(interval.trim());
	}
}
