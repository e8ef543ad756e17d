package com.velbelix.opensphere.msg.jms.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.velbelix.swing.JOkCancelDialog;

/** The IBM MQ connection dialog, a JOkCancelDialog, opened modally and closed with OK and Cancel. */
class JMQConDefDialogTest {

	private static void showAndClose(JMQConDefDialog dlg, Runnable whileOpen, boolean ok) throws Exception {
		SwingUtilities.invokeLater(() -> dlg.setVisible(true));
		long end = System.currentTimeMillis() + 10000;
		while (!dlg.isShowing() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		SwingUtilities.invokeAndWait(whileOpen);
		SwingUtilities.invokeAndWait(() -> dlg.getButton(ok ? JOkCancelDialog.BUT_OK : JOkCancelDialog.BUT_CANCEL).doClick());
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

		showAndClose(dlg, () -> dlg.tfHostName.setText("other"), false);
		assertFalse(dlg.isShowing());
		assertEquals(JMQConDefDialog.BUT_CANCEL, dlg.wasClosedWith());
		assertEquals("127.0.0.1", dlg.getHostName());
		SwingUtilities.invokeAndWait(dlg::dispose);
	}
}
