package com.velbelix.opensphere.notice;

import com.velbelix.opensphere.AbstractExecutable;
import com.velbelix.opensphere.ExecutableNode;
import com.velbelix.opensphere.ProgramExecutor;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JInternalFrame;

/**
 * The window of a program node: runs the node's program (or its {@link ProgramExecutor}) and shows the notices the
 * program writes in a {@link JMessagePane}.
 */
public class JConsole extends JInternalFrame {
	private static final long serialVersionUID = 1L;

	private final ExecutableNode owner;
	private final JMessagePane messagePane;

	private Thread runner;
	private AbstractExecutable program;
	private ProgramExecutor executor;

	/**
	 * @param owner  the node whose program runs here
	 * @param styled true to show the notices as styled text instead of a table
	 */
	public JConsole(ExecutableNode owner, boolean styled) {
		// A null owner gives a window without a title.
		super(owner == null ? null : owner.getName(), true, false, true, true);
		this.owner = owner;
		this.messagePane = new JMessagePane(styled);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(messagePane, BorderLayout.CENTER);
		setSize(500, 300);
	}

	public ExecutableNode getOwner() {
		return owner;
	}

	public void addMessage(String text, String style) {
		messagePane.addMessage(text, style);
	}

	public JMessagePane getMessagePane() {
		return messagePane;
	}

	/**
	 * Runs the program in its own thread, its notices written to this console.
	 */
	public synchronized void startNode(AbstractExecutable node) {
		// A second start while the thread lives is ignored.
		if (isRunning())
			return;
		program = node;
		executor = null;
		// Set before the thread starts, so the program's notices come here from its first line on.
		node.setConsole(this);
		runner = new Thread(() -> {
			node.run();
			// Runs after the program ends, writing the notices it kept.
			drainNotices(node);
		}, "Program " + node.getName());
		// A daemon thread does not keep the application alive.
		runner.setDaemon(true);
		runner.start();
	}

	/**
	 * Writes the notices a program kept (a program that takes no console keeps them) to this console.
	 */
	public void drainNotices(AbstractExecutable node) {
		// Null notices are skipped; the loop ends when the program reports no more.
		while (node.hasNotices()) {
			Notice notice = node.pollNotice();
			if (notice != null)
				addMessage(notice.getText(), notice.style);
		}
	}

	/**
	 * Runs the executor in its own thread, its notices written to this console.
	 */
	public synchronized void startExecutor(ProgramExecutor programExecutor) {
		if (isRunning())
			return;
		program = null;
		executor = programExecutor;
		// isRunning watches the thread the executor returns; if that is null the console counts as
		// idle.
		runner = programExecutor.start(this);
	}

	/**
	 * Stops the running program.
	 */
	public synchronized void stop() {
		// finish only reaches a program still running, while the executor is told to stop
		// regardless.
		if (program != null && isRunning())
			program.finish();
		if (executor != null)
			executor.stop();
	}

	public synchronized boolean isRunning() {
		return runner != null && runner.isAlive();
	}

	/**
	 * Info notices share the success color.
	 */
	public Color getInfoColor() {
		return messagePane.getSuccessColor();
	}

	public Color getErrorColor() {
		return messagePane.getErrorColor();
	}

	public Color getTextColor() {
		return messagePane.getTextColor();
	}

	public Color getBackgroundColor() {
		return messagePane.getBackgroundColor();
	}
}
