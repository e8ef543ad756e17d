package com.velbelix.opensphere;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velbelix.opensphere.testengine.Sleeper;
import com.velbelix.swing.tree.JControlTree;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.dom4j.DocumentException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The project tree: saved and opened again it shows the same folders, nodes and programs.
 */
class ProjectTreeTest {

	@TempDir
	Path dir;

	private RuntimeEnv env;
	private String previousHome;

	@BeforeEach
	void setUp() {
		env = RuntimeEnv.getInstance();
		previousHome = env.getHomeDirectory();
		env.setHomeDirectory(dir.resolve("home").toString());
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
		root.addChild(new FolderNode(env.getContext(), "Empty"));

		project.save();
		Project opened = Project.open(env.getContext(), file);

		FolderNode openedRoot = opened.getRoot();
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
		assertThrows(IllegalArgumentException.class, () -> second.setName("Step"));
		assertEquals("Other", second.getName());
		assertEquals("Step 1", second.createUniqueName("Step"));

		// a name edited in the project tree renames the node
		JControlTree tree = new JControlTree(folder);
		tree.getTreeModel().valueForPathChanged(tree.getTreePath(second), "Renamed");
		assertEquals("Renamed", second.getName());
	}

	@Test
	void otherXmlIsNoProject() throws Exception {
		File file = dir.resolve("other.xml").toFile();
		Files.writeString(file.toPath(), "<settings><folder name=\"x\"/></settings>");
		assertThrows(DocumentException.class, () -> Project.open(env.getContext(), file));
	}

	@Test
	void homeFolderGetsInstallerSettings() {
		File properties = new File(env.getConfigDir(), "tool.properties");
		assertNotNull(env.getProperty("mainframe.width"));
		assertEquals(true, properties.isFile());
		assertEquals(env.getHomeDirectory() + "/projects", env.getDefaultDirectory());
	}
}
