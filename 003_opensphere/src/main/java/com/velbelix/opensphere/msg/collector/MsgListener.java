package com.velbelix.opensphere.msg.collector;

import com.velbelix.swing.control.action.JLFAbstractAction;

/**
 * The listening part of a message detector (RV subjects, JMS topics or queues): attached to its detector, it
 * listens in {@link #run()} until {@link #stopListening()} and sorts the messages into its summaries.
 */
public interface MsgListener extends MsgSource, Runnable {

	/** Attaches the listener to its detector, creating its main summary. */
	void attach(JMsgDetector detector);

	/** Makes the current transport the one messages are resent with. */
	void registerTransport();

	void removeSummary(MsgSummary summary);

	MsgSummary[] getSummaries();

	/** The actions shown in the detector's toolbar. */
	JLFAbstractAction[] getActions();

	/** Title of the detector window. */
	String getTitle();

	/** Description of the connection, shown in the detector. */
	String getDescription();

	/** Sorts a message event into the summaries and tells the detector. */
	void dispatchMessage(MsgEvent message);

	/**
	 * Makes run() return; the listener can be activated and run again afterwards.
	 */
	void stopListening();

	void close();

	/** Readies the listener before each start; false if it cannot start. */
	default boolean activate() {
		// By default a listener can always start.
		return true;
	}

	/** Called when a summary dropped old entries. */
	default void summaryRefreshed(SummaryRefresh refresh) {
	}
}
