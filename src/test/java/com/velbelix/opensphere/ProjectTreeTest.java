/*
 * Tests the project tree against a RuntimeEnv singleton whose home is moved into a temporary
 * directory for each test. setUp saves the previous home, points it at the temporary one and
 * initializes; tearDown clears the project and restores the home, because the singleton outlives
 * each test. The tests cover a save and open round trip, refusal of duplicate sibling names,
 * including the refusal shown in dialogs, a node left out when its program cannot be built,
 * rejection of XML that is not a project, and the settings put into a new home. answer and find
 * drive modal option panes from the test thread.
 */
package com.velbelix.opensphere;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.velbelix.opensphere.testengine.Sleeper;
import com.velbelix.swing.tree.JControlTree;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.dom4j.DocumentException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The project tree: saved and opened again it shows the same folders, nodes and programs.
 */
class ProjectTreeTest {

	/**
	 * JUnit makes a fresh directory for each test and deletes it afterwards.
	 */
	@TempDir
	Path dir;

	private RuntimeEnv env;
	private String previousHome;

	@BeforeEach
	void setUp() {
		env = RuntimeEnv.getInstance();
		previousHome = env.getHomeDirectory();
		env.setHomeDirectory(dir.resolve("home").toString());
		// initialize runs after the home has been changed, so its settings land under the
		// temporary home, as homeFolderGetsInstallerSettings checks.
		env.initialize();
	}

	@AfterEach
	void tearDown() {
		env.setProject(null);
		env.setHomeDirectory(previousHome);
	}

	@Test
	void treeSurvivesSaveAndOpen() throws Exception {
		File file = dir.resolve("projects/demo.osp").toFile();
		Project project = new Project(env.getContext(), file);
		env.setProject(project);
		FolderNode root = project.getRoot();

		FolderNode folder = new FolderNode(env.getContext(), "Setup");
		folder.setDescription("<b>prepares</b> the data");
		root.addChild(folder);
		ExecutableNode node = new ExecutableNode();
		node.setName("Wait");
		node.onNodeUpdate(new Sleeper());
		node.setNotes("waits a little");
		folder.addChild(node);
		// A second folder with no children checks that an empty folder also survives the round
		// trip.
		root.addChild(new FolderNode(env.getContext(), "Empty"));

		project.save();
		// The project is read back as a new object, so every assertion sees only what the file
		// holds.
		Project opened = Project.open(env.getContext(), file);

		FolderNode openedRoot = opened.getRoot();
		// The root takes its name from the file name without its extension: demo.osp gives "demo".
		assertEquals("demo", openedRoot.getName());
		assertEquals(2, openedRoot.getChildCount());
		FolderNode openedFolder = (FolderNode) openedRoot.getChildAt(0);
		assertEquals("Setup", openedFolder.getName());
		assertEquals("<b>prepares</b> the data", openedFolder.getDescription());
		assertEquals("Empty", ((FolderNode) openedRoot.getChildAt(1)).getName());
		ExecutableNode openedNode = (ExecutableNode) openedFolder.getChildAt(0);
		assertEquals("Wait", openedNode.getName());
		assertEquals("waits a little", openedNode.getNotes());
		assertInstanceOf(Sleeper.class, openedNode.onFinish());
		// The path joins the root, folder and node names with slashes.
		assertEquals("/demo/Setup/Wait", openedNode.getPathString());
	}

	@Test
	void nodeNameTakenBySiblingIsRefusedAndAFreeOneTaken() throws Exception {
		FolderNode folder = new FolderNode(env.getContext(), "Folder");
		ExecutableNode first = new ExecutableNode();
		first.setName("Step");
		folder.addChild(first);
		ExecutableNode second = new ExecutableNode();
		second.setName("Other");
		folder.addChild(second);
		// The rename is refused with an exception, and the old name stays, as the next assertion
		// checks.
		assertThrows(IllegalArgumentException.class, () -> second.setName("Step"));
		assertEquals("Other", second.getName());
		// With "Step" taken, createUniqueName appends " 1".
		assertEquals("Step 1", second.createUniqueName("Step"));

		// a name edited in the project tree renames the node
		JControlTree tree = new JControlTree(folder);
		// valueForPathChanged is the model call a JTree makes when an in-place edit is committed.
		tree.getTreeModel().valueForPathChanged(tree.getTreePath(second), "Renamed");
		assertEquals("Renamed", second.getName());
	}

	@Test
	void newChildNamedLikeASiblingIsRefusedWithAMessage() throws Exception {
		// addChild asks through modal dialogs here, so the test is skipped when there is no
		// display.
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		FolderNode root = new FolderNode(env.getContext(), "Root");
		root.addChild(new FolderNode(env.getContext(), "Alpha"));
		CompletableFuture<Exception> added = new CompletableFuture<>();
		// addChild runs on the event thread through invokeLater because its modal dialogs block;
		// the future receives null on success or the exception, while this thread answers the
		// dialogs.
		SwingUtilities.invokeLater(() -> {
			try {
				root.addChild(new FolderNode(env.getContext(), root));
				added.complete(null);
			} catch (Exception e) {
				added.complete(e);
			}
		});
		// The first dialog gets the taken name "Alpha". The second dialog's message is expected to
		// name it, and it is closed with OK and no input. addChild is then expected to end with
		// CancelledException, leaving only the one child.
		answer("Alpha");
		assertTrue(answer(null).contains("Alpha"));
		assertInstanceOf(CancelledException.class, added.get(10, TimeUnit.SECONDS));
		assertEquals(1, root.getChildCount());
	}

	/** Answers the next option pane shown (with the input given) and returns its message. */
	private static String answer(Object input) throws Exception {
		// Polls every 50 ms for up to 10 seconds. Each round scans all showing windows on the
		// event thread. A one-element array carries the message out of the lambda, and its null
		// check means that only the first pane found is answered in a round.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			String[] message = new String[1];
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					JOptionPane pane = w.isShowing() ? find(w) : null;
					if (pane != null && message[0] == null) {
						message[0] = String.valueOf(pane.getMessage());
						if (input != null)
							pane.setInputValue(input);
						// Setting the value on an option pane shown in a dialog closes that
						// dialog.
						pane.setValue(JOptionPane.OK_OPTION);
					}
				}
			});
			if (message[0] != null)
				return message[0];
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog shown");
	}

	/**
	 * Searches depth-first and returns the first JOptionPane in component order, or null if there
	 * is none.
	 */
	private static JOptionPane find(Container c) {
		for (Component comp : c.getComponents()) {
			JOptionPane pane = comp instanceof JOptionPane ? (JOptionPane) comp
					: comp instanceof Container ? find((Container) comp) : null;
			if (pane != null)
				return pane;
		}
		return null;
	}

	/** A program that cannot be made. */
	public static class BrokenProgram extends Sleeper {
		/**
		 * The constructor always throws, so a node that names this class cannot get its program
		 * when it is opened.
		 */
		public BrokenProgram() {
			throw new IllegalStateException("broken");
		}
	}

	@Test
	void nodeLeftOutOnOpeningLogsWhy() throws Exception {
		File file = dir.resolve("projects/broken.osp").toFile();
		Project project = new Project(env.getContext(), file);
		ExecutableNode node = new ExecutableNode();
		node.setName("Wait");
		node.onNodeUpdate(new Sleeper());
		project.getRoot().addChild(node);
		project.save();
		// Replaces the saved Sleeper class name with BrokenProgram's, so opening the file tries to
		// build the broken program.
		Files.writeString(file.toPath(), Files.readString(file.toPath()).replace(Sleeper.class.getName(),
				BrokenProgram.class.getName()));

		CompletableFuture<Throwable> logged = new CompletableFuture<>();
		// Keeps the first record that carries a throwable; later calls to complete have no effect.
		Handler handler = new Handler() {
			public void publish(LogRecord r) {
				if (r.getThrown() != null)
					logged.complete(r.getThrown());
			}
			public void flush() {
			}
			public void close() {
			}
		};
		// The handler listens on FolderNode's logger, where the failure to build a child is
		// expected to be logged. It is removed in finally so it does not outlast this test.
		Logger logger = Logger.getLogger(FolderNode.class.getName());
		logger.addHandler(handler);
		try {
			// The node that could not be built is left out, so the opened root has no children.
			assertEquals(0, Project.open(env.getContext(), file).getRoot().getChildCount());
		} finally {
			logger.removeHandler(handler);
		}
		// The logged throwable carries the "broken" message thrown by the constructor.
		assertEquals("broken", logged.get(1, TimeUnit.SECONDS).getMessage());
	}

	@Test
	void otherXmlIsNoProject() throws Exception {
		File file = dir.resolve("other.xml").toFile();
		// This is well-formed XML, but its root element is not a project, so open is expected to
		// throw DocumentException.
		Files.writeString(file.toPath(), "<settings><folder name=\"x\"/></settings>");
		assertThrows(DocumentException.class, () -> Project.open(env.getContext(), file));
	}

	@Test
	void homeFolderGetsInstallerSettings() {
		File properties = new File(env.getConfigDir(), "tool.properties");
		assertNotNull(env.getProperty("mainframe.width"));
		assertEquals(true, properties.isFile());
		// The default directory is the home directory followed by "/projects".
		assertEquals(env.getHomeDirectory() + "/projects", env.getDefaultDirectory());
	}
}
