/*
 * Checks the test engine: steps of a suite run in the order of their dependencies and the suite's
 * report can be published with working links; a compare step's options reopen from the flow chart;
 * a failing step fails its case and stops later steps; a stopped case fails. Steps are chained by
 * IMMEDIATE dependencies from each case's first step, and runs are awaited by polling the state
 * and the running flag.
 */
package com.velbelix.opensphere.testengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velbelix.opensphere.testengine.publish.Publisher;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TestEngineTest {

	@TempDir
	Path tmp;

	/**
	 * Polls every 50 ms for up to 20 seconds, then fails if the condition still does not hold.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertTrue(done.getAsBoolean(), "timed out");
	}

	/**
	 * A sleeper with zero seconds, used as a step that ends at once.
	 */
	private static Sleeper waitStep() {
		Sleeper s = new Sleeper();
		s.setNumberOfSeconds(0);
		return s;
	}

	@Test
	void suiteRunsStepsInOrderAndPublishesReport() throws Exception {
		TestSuite suite = new TestSuite("Suite");
		TestCase tc = new TestCase(suite);
		suite.addChild(tc);
		TestStep first = tc.addStep(waitStep());
		TestStep second = tc.addStep(waitStep());
		// Chains first step to "first" to "second", so "second" may start only once "first" has
		// ended.
		tc.addDependency(tc.getFirstStep(), first, StepDependency.IMMEDIATE);
		tc.addDependency(first, second, StepDependency.IMMEDIATE);
		TestCase other = new TestCase(suite);
		suite.addChild(other);
		// The second case has a single step, so the report lists two cases.
		other.addDependency(other.getFirstStep(), other.addStep(waitStep()), StepDependency.IMMEDIATE);

		suite.run(true);
		// 40 is the state this test expects of the suite and every finished step.
		await(() -> suite.getState() == 40 && !suite.isRunning());

		assertEquals(40, tc.getState());
		assertEquals(40, first.getState());
		assertEquals(40, second.getState());
		assertFalse(second.getStartTime().before(first.getEndTime()), "second step started before the first ended");

		File dir = tmp.toFile();
		File index = new Publisher(dir).publish(new TestSuite[] { suite });
		assertTrue(read(index).contains("Suite"));
		// every link and image of the index opens its file
		Matcher link = Pattern.compile("(href|src)=\"([^\"]*)\"").matcher(read(index));
		List<String> pages = new ArrayList<String>();
		while (link.find()) {
			// Each path is taken relative to the publish folder and must name an existing file.
			assertTrue(new File(dir, link.group(2)).isFile(), link.group());
			if (link.group(1).equals("href"))
				pages.add(link.group(2));
		}
		// Only href links count as pages; the expected count grows with the number of steps in
		// each case.
		assertEquals(1 + 2 + tc.getChildCount() + other.getChildCount(), pages.size());
		// The second linked page is expected to be the report of the first case, naming both of
		// its steps.
		String report = read(new File(dir, pages.get(1)));
		assertTrue(report.contains(first.toString()) && report.contains(second.toString()), report);
		assertTrue(report.contains("done"), report);
	}

	@Test
	void compareStepOptionsReopenFromTheFlowChart() throws Exception {
		TestCase tc = new TestCase(new TestSuite("Suite"));
		TestStep step = tc.addStep(new MsgComparator());
		// Adding a compare step opens its options window, which is hidden below so the check after
		// the click shows it was shown again.
		Window options = step.onFinish().getDialog();
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			options.setVisible(false);
			frame.add(tc.view);
			frame.setSize(800, 600);
			frame.setVisible(true);
			// a right click on the step's cell brings up the step's menu
			Rectangle2D cell = tc.view.graph.getCellBounds(step.getCell());
			// A right-button release at the cell's center, with the popup trigger flag set, brings
			// up the step's menu.
			tc.view.graph.dispatchEvent(new MouseEvent(tc.view.graph, MouseEvent.MOUSE_RELEASED, 0, 0,
					(int) cell.getCenterX(), (int) cell.getCenterY(), 1, true, MouseEvent.BUTTON3));
			((JMenuItem) find(frame.getLayeredPane(), "Edit program...")).doClick();
		});
		assertTrue(options.isShowing());
		SwingUtilities.invokeAndWait(() -> {
			options.dispose();
			frame.dispose();
		});
	}

	/**
	 * Searches depth first and returns the first menu item with the given text, or null.
	 */
	private static Component find(Container in, String text) {
		for (Component c : in.getComponents()) {
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
				return c;
			Component found = c instanceof Container ? find((Container) c, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	void failingStepFailsItsCase() throws Exception {
		TestCase tc = new TestCase(new TestSuite("Suite"));
		FileComparator compare = new FileComparator();
		// Both files are missing, so the comparison is expected to fail.
		compare.setRefFilePath(new File(tmp.toFile(), "missing-ref.xml").getPath());
		compare.setFilePath(new File(tmp.toFile(), "missing.xml").getPath());
		TestStep failing = tc.addStep(compare);
		TestStep after = tc.addStep(waitStep());
		tc.addDependency(tc.getFirstStep(), failing, StepDependency.IMMEDIATE);
		tc.addDependency(failing, after, StepDependency.IMMEDIATE);

		tc.execute(true);
		await(() -> !tc.isRunning());

		// 60 is the state this test expects of the failed step and of its case.
		assertEquals(60, failing.getState());
		assertEquals(60, tc.getState());
		// No start time shows the step after the failed one was never run.
		assertNull(after.getStartTime(), "a step after a failed one ran");
	}

	@Test
	void stoppedCaseFailsEvenIfItsRunningStepEndsMeanwhile() throws Exception {
		TestCase tc = new TestCase(new TestSuite("Suite"));
		Sleeper wait = new Sleeper();
		// One second, so the step is still running when the case is stopped after half a second.
		wait.setNumberOfSeconds(1);
		TestStep first = tc.addStep(wait);
		TestStep after = tc.addStep(waitStep());
		tc.addDependency(tc.getFirstStep(), first, StepDependency.IMMEDIATE);
		tc.addDependency(first, after, StepDependency.IMMEDIATE);

		tc.execute(true);
		Thread.sleep(500);
		tc.stop();

		// The case is expected to end failed at once after stop, even though its step could end
		// normally soon after.
		assertEquals(60, tc.getState());
		assertNull(after.getStartTime());
	}

	/**
	 * Reads the whole file as UTF-8 text.
	 */
	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
