/*
 * Tests that an ExecutableNode runs its program and reports to its frame's console. The first test
 * gives a node a one-second Sleeper and waits on a latch fed by the program's own state listener.
 * It then waits for the frame to stop running and drains the Swing event queue before it reads the
 * console's table model. The second test shows that an unknown program class name stops the node
 * in PREPARATION_FAILED with one console row. The third test reads a JMessagePane's private text
 * pane to check the printed text.
 */
package com.velbelix.opensphere;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velbelix.opensphere.notice.Notice;
import com.velbelix.opensphere.testengine.Sleeper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * A program node runs its program to the final state, and the program's notices reach the node's console.
 */
class ProgramNodeRunTest {

	@Test
	void nodeRunsToFinalStateAndNotifiesConsole() throws Exception {
		Sleeper sleeper = new Sleeper();
		sleeper.setNumberOfSeconds(1);
		ExecutableNode node = new ExecutableNode();
		node.setName("Wait");
		node.onNodeUpdate(sleeper);

		// The latch also opens on FAILED, so a failed run ends the wait at once and the state
		// assertion reports it, rather than the await timing out after 10 seconds.
		CountDownLatch finished = new CountDownLatch(1);
		// The listener is added before execute so that no early state change can be missed.
		sleeper.addListener(evt -> {
			if (sleeper.getState() == ExecutionStates.DONE || sleeper.getState() == ExecutionStates.FAILED)
				finished.countDown();
		});
		node.execute();

		assertTrue(finished.await(10, TimeUnit.SECONDS), "program did not finish");
		assertEquals(ExecutionStates.DONE, node.getState());
		assertTrue(node.isDone());

		// the notices are written once the program's thread has ended
		long end = System.currentTimeMillis() + 5000;
		// Polls every 20 ms, for at most 5 seconds, until the frame reports that it is no longer
		// running.
		while (node.getFrame().isRunning() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		// An empty invokeAndWait returns only after every event queued before it has run, so
		// console rows posted to the event thread are in the model when it is read.
		javax.swing.SwingUtilities.invokeAndWait(() -> {
		});
		int rows = node.getFrame().getMessagePane().getTableModel().getRowCount();
		assertTrue(rows > 0, "no notice reached the console");
		// Column -1 is expected to give the row's Notice object itself, not a cell text.
		assertTrue(node.getFrame().getMessagePane().getTableModel().getValueAt(0, -1) instanceof Notice);
	}

	@Test
	void unknownProgramTypeFailsPreparation() throws Exception {
		ExecutableNode node = new ExecutableNode();
		node.setName("Missing");
		// The type field is set directly to a class that does not exist, so preparation fails
		// within execute itself.
		node.type = "com.example.NoSuchProgram";
		node.execute();
		assertEquals(ExecutionStates.PREPARATION_FAILED, node.getState());
		javax.swing.SwingUtilities.invokeAndWait(() -> {
		});
		assertEquals(1, node.getFrame().getMessagePane().getTableModel().getRowCount());
	}

	@Test
	void tablePaneHoldsTheTextItPrints() throws Exception {
		com.velbelix.opensphere.notice.JMessagePane pane = new com.velbelix.opensphere.notice.JMessagePane();
		pane.addMessage("step passed", "info");
		javax.swing.SwingUtilities.invokeAndWait(() -> {
		});
		// editorPane is private, so the test reads it by reflection; trim drops any line ending
		// the pane adds after the text.
		java.lang.reflect.Field printed = pane.getClass().getDeclaredField("editorPane");
		printed.setAccessible(true);
		assertEquals("step passed", ((javax.swing.JTextPane) printed.get(pane)).getText().trim());
	}
}
