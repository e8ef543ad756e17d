/*
 * Drives the connection dialog through open and close cycles on the Swing event thread and checks
 * that OK keeps what was typed while Cancel brings back the values of the last OK, including which
 * fields the local checkbox enables. A second test starts the helper's main on its own thread,
 * finds the dialog it shows among the open windows and cancels it. Both tests skip without a
 * display.
 */
package com.velbelix.opensphere.msg.jms.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.velbelix.swing.JOkCancelDialog;

/** The IBM MQ connection dialog, a JOkCancelDialog, opened modally and closed with OK and Cancel. */
class JMQConDefDialogTest {

	/**
	 * Opens the modal dialog, waits until it shows, runs the edits on the event thread, clicks OK
	 * or Cancel, then waits for the close to settle.
	 */
	private static void showAndClose(JMQConDefDialog dlg, Runnable whileOpen, boolean ok) throws Exception {
		// invokeLater, because setVisible on a modal dialog does not return until it closes, so
		// invokeAndWait would leave this thread stuck before the click.
		SwingUtilities.invokeLater(() -> dlg.setVisible(true));
		// Waits at most 10 seconds; if the dialog never shows, the loop ends and the steps below
		// still run.
		long end = System.currentTimeMillis() + 10000;
		while (!dlg.isShowing() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		SwingUtilities.invokeAndWait(whileOpen);
		SwingUtilities.invokeAndWait(() -> dlg.getButton(ok ? JOkCancelDialog.BUT_OK : JOkCancelDialog.BUT_CANCEL).doClick());
		// An empty task queued behind the click returns only after the events the click queued, so
		// the asserts see the closed dialog.
		SwingUtilities.invokeAndWait(() -> { });
	}

	@Test
	void okKeepsEntriesCancelRestoresThem() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb)");
		AtomicReference<JMQConDefDialog> ref = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> ref.set(new JMQConDefDialog()));
		JMQConDefDialog dlg = ref.get();

		showAndClose(dlg, () -> {
			dlg.tfHostName.setText("127.0.0.1");
			dlg.tfChannel.setText("SYSTEM.DEF.SVRCONN");
		}, true);
		assertFalse(dlg.isShowing());
		assertEquals(JMQConDefDialog.BUT_OK, dlg.wasClosedWith());
		assertEquals("127.0.0.1", dlg.getHostName());

		// Cancel after typing "other" is expected to leave the host name from the last OK in
		// place.
		showAndClose(dlg, () -> dlg.tfHostName.setText("other"), false);
		assertFalse(dlg.isShowing());
		assertEquals(JMQConDefDialog.BUT_CANCEL, dlg.wasClosedWith());
		assertEquals("127.0.0.1", dlg.getHostName());

		// A cancelled click on the local checkbox must undo the mode switch and the enabling of
		// the fields that depends on it.
		showAndClose(dlg, () -> dlg.chbLocalMQ.doClick(), false);
		assertFalse(dlg.isConToLocalQM());
		assertTrue(dlg.tfHostName.isEnabled(), "a cancelled switch to local mode leaves the remote fields editable");
		assertFalse(dlg.tfQmName.isEnabled());
		assertEquals("127.0.0.1", dlg.getHostName());
		SwingUtilities.invokeAndWait(dlg::dispose);
	}

	@Test
	void helperMainShowsTheConnectionDialog() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb)");
		Thread main = new Thread(() -> IBMMQHelper.main(new String[0]));
		main.start();
		JMQConDefDialog shown = null;
		// Polls every 20 ms for up to 10 seconds until main has put a showing connection dialog
		// among the open windows.
		for (long end = System.currentTimeMillis() + 10000; shown == null && System.currentTimeMillis() < end; Thread.sleep(20))
			for (Window w : Window.getWindows())
				if (w instanceof JMQConDefDialog && w.isShowing())
					shown = (JMQConDefDialog) w;
		assertNotNull(shown, "main ends before its connection dialog");
		JMQConDefDialog dlg = shown;
		SwingUtilities.invokeAndWait(() -> dlg.getButton(JOkCancelDialog.BUT_CANCEL).doClick());
		// Cancelling must let main end; the join is bounded so a hanging main fails the test
		// instead of blocking it.
		main.join(10000);
		assertFalse(main.isAlive());
	}
}
