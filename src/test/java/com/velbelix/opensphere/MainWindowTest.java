/*
 * Starts the program's main window with a temporary home folder, as a user would, and drives it
 * from the test thread. Menu items are clicked later on the event thread, and the resulting
 * windows are found by polling all open windows. Components inside a window are located by a
 * recursive search. Tests are skipped without a display, and the previous home folder and the JMS
 * provider manager are restored around the run.
 */
package com.velbelix.opensphere;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.velbelix.opensphere.config.JSecuritySettingsPanel;
import com.velbelix.opensphere.msg.jms.JmsProviderManager;
import com.velbelix.opensphere.msg.ui.JMsgDialog;
import com.velbelix.opensphere.ssl.KeyStoreDef;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window as a user starts it: its parts reach the settings of the home folder it was given, and its
 * settings dialogs keep what was entered when they are closed.
 */
class MainWindowTest {

	/**
	 * Static because the window is started once for all tests of the class.
	 */
	@TempDir
	static Path home;

	/**
	 * Saved so later tests in the same JVM see their original home folder again.
	 */
	private static String previousHome;

	@BeforeAll
	static void startProgram() throws Exception {
		// An assumption, so on a headless machine the tests are skipped, not failed.
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		forgetJmsProviders();
		previousHome = RuntimeEnv.getInstance().getHomeDirectory();

		JMainFrame.main(new String[] { home.toString() });
		// Polls every 50 ms for up to 20 seconds until the frame exists and is showing.
		long end = System.currentTimeMillis() + 20000;
		while (!(JMainFrame.getInstance() != null && JMainFrame.getInstance().isShowing())
				&& System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertNotNull(JMainFrame.getInstance(), "main window not opened");
	}

	@AfterAll
	static void closeProgram() throws Exception {
		if (JMainFrame.getInstance() != null)
			SwingUtilities.invokeAndWait(() -> JMainFrame.getInstance().dispose());
		if (previousHome != null)
			RuntimeEnv.getInstance().setHomeDirectory(previousHome);
		forgetJmsProviders();
	}

	/** The provider manager reads one file per run; other tests of this run read their own. */
	private static void forgetJmsProviders() throws Exception {
		// The field is found by name at run time, so renaming it breaks this with
		// NoSuchFieldException rather than a compile error.
		Field instance = JmsProviderManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	void securityDialogStoresTheCellBeingEditedOnClose() throws Exception {
		KeyStoreDef.setAll(List.of(new KeyStoreDef("store0", "file:/tmp/none.jks", "")));
		// invokeLater lets the test thread go on if the click does not return, as when it shows a
		// modal dialog.
		SwingUtilities.invokeLater(() -> menuItem("Security...").doClick());
		Window dialog = waitForWindowWith(JSecuritySettingsPanel.class);
		SwingUtilities.invokeAndWait(() -> {
			JTable table = find(dialog, JTable.class);
			// The edit is started and typed but never committed; the assertions below require
			// closing the window to store it.
			table.editCellAt(0, 0);
			((JTextField) table.getEditorComponent()).setText("store1");
			dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
		});
		List<KeyStoreDef> stores = KeyStoreDef.getAll();
		assertEquals(1, stores.size());
		assertEquals("store1", stores.get(0).getName());
	}

	@Test
	void messageDialogOpensOrShowsWhyNot() throws Exception {
		// Passes either when the message dialog opens or when the error dialog with that title
		// appears.
		SwingUtilities.invokeLater(() -> menuItem("Message dialog").doClick());
		long end = System.currentTimeMillis() + 10000;
		Window[] shown = new Window[1];
		// Each 50 ms pass scans all windows on the event thread for up to 10 seconds, answering
		// any choice pane with its first option.
		while (shown[0] == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					JOptionPane pane = w.isShowing() ? find(w, JOptionPane.class) : null;
					if (pane != null && pane.getSelectionValues() != null) { // the kind of message
						pane.setInputValue(pane.getSelectionValues()[0]);
						pane.setValue(JOptionPane.OK_OPTION);
					} else if (w.isShowing() && (w instanceof JMsgDialog || w instanceof Dialog
							&& "The message dialog cannot be opened".equals(((Dialog) w).getTitle())))
						shown[0] = w;
				}
			});
		}
		assertNotNull(shown[0], "neither the dialog nor its error shown");
		SwingUtilities.invokeAndWait(shown[0]::dispose);
	}

	/**
	 * Looks only at the direct items of each top-level menu; getItem returns null for separators,
	 * which is why they are skipped.
	 */
	private static JMenuItem menuItem(String text) {
		JMenuBar bar = JMainFrame.getInstance().getJMenuBar();
		for (int i = 0; i < bar.getMenuCount(); i++) {
			JMenu menu = bar.getMenu(i);
			for (int j = 0; j < menu.getItemCount(); j++)
				if (menu.getItem(j) != null && text.equals(menu.getItem(j).getText()))
					return menu.getItem(j);
		}
		throw new AssertionError("no menu item " + text);
	}

	/**
	 * Scans on the event thread every 50 ms for up to 10 seconds; if several showing windows
	 * match, the last one in the list is returned.
	 */
	private static Window waitForWindowWith(Class<?> type) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			Window[] found = new Window[1];
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && find(w, type) != null)
						found[0] = w;
			});
			if (found[0] != null)
				return found[0];
			Thread.sleep(50);
		}
		throw new AssertionError("no window with " + type.getSimpleName());
	}

	/**
	 * Depth first; returns the first match, or null when none of the nested components is of the
	 * type.
	 */
	private static <T> T find(Container c, Class<T> type) {
		for (Component comp : c.getComponents()) {
			if (type.isInstance(comp))
				return type.cast(comp);
			if (comp instanceof Container) {
				T t = find((Container) comp, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}
}
