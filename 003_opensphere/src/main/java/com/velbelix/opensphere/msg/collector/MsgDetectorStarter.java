package com.velbelix.opensphere.msg.collector;

import com.velbelix.logging.ExceptionHandler;

import java.util.Locale;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Starts a standalone message detector. The argument names the kind: "rv" (the default) listens on RV
 * subjects through the Rendezvous stand-in; "topic" and "queue" watch JMS topics or queues of the local
 * ActiveMQ broker (see {@link JMSMsgListener#localProvider()}).
 */
public class MsgDetectorStarter implements ExceptionHandler.StartingPoint {

	private final String[] args;

	public MsgDetectorStarter(String[] args) {
		this.args = args;
	}

	/** The detector of the kind named by the argument. */
	public static JMsgDetector createDetector(String kind) throws Exception {
		// A missing argument becomes "", which matches neither kind and falls through to RV.
		String k = kind == null ? "" : kind.toLowerCase(Locale.ENGLISH);
		MsgListener listener;
		// Checked with contains and before "topic", so a kind naming both, such as "topicqueue",
		// gives a queue browser.
		if (k.contains("queue")) {
			listener = new JMSQueueBrowser(JMSMsgListener.localProvider());
		} else if (k.contains("topic")) {
			listener = new JmsTopicListener(JMSMsgListener.localProvider());
		} else {
			listener = new RvMessageListener();
		}
		return new JMsgDetector(listener);
	}

	@Override
	public void start() throws Exception {
		Locale.setDefault(Locale.ENGLISH);
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		// Only the first argument counts; further arguments are ignored.
		final JMsgDetector detector = createDetector(args == null || args.length == 0 ? null : args[0]);
		// The detector is built on the calling thread but shown on the Swing event thread.
		SwingUtilities.invokeLater(() -> detector.setVisible(true));
	}
}
