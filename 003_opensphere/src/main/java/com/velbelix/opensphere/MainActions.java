/*
 * Implements the tree actions of the main window. The add actions find a target folder by walking
 * up from the selected tree node, or fall back to the open project's root, and add a new folder or
 * test suite there. Publishing collects every test suite from the project root, hands them to a
 * Publisher and shows the index file it returns. Export packs the Publisher's output directory
 * into an archive file the user picks. The property action opens a dialog chosen by the node's
 * kind and reports any failure in an error dialog.
 */
package com.velbelix.opensphere;

import com.velbelix.opensphere.testengine.TestSuite;
import com.velbelix.opensphere.testengine.publish.Publisher;
import com.velbelix.swing.JOptionDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.TreeNode;

/**
 * The project actions of the main window: adding folders and test suites to the selected folder, publishing and
 * exporting the test reports, and the nodes' property dialogs.
 */
class MainActions implements ProjectActions {

	private final JMainFrame frame;

	MainActions(JMainFrame frame) {
		this.frame = frame;
	}

	/**
	 * @return the selected folder, the folder of the selected node, or the project's root folder
	 */
	private FolderNode selectedFolder() {
		// Walks up through the parents until a FolderNode is found, so a selected suite or program
		// yields the folder holding it. With nothing selected and no project open, the result is
		// null.
		TreeNode node = frame.getSelectedNode();
		while (node != null && !(node instanceof FolderNode))
			node = node.getParent();
		if (node != null)
			return (FolderNode) node;
		Project project = RuntimeEnv.getInstance().getProject();
		return project == null ? null : project.getRoot();
	}

	public void addFolder() {
		FolderNode folder = selectedFolder();
		// With no project open there is no folder to add to, so the action does nothing.
		if (folder == null)
			return;
		try {
			folder.addChild(new FolderNode(folder.getContext(), folder));
		} catch (CancelledException e) {
			// nothing added
		}
	}

	public void addTestSuite() {
		FolderNode folder = selectedFolder();
		if (folder == null)
			return;
		try {
			folder.addChild(new TestSuite(folder));
		} catch (CancelledException e) {
			// nothing added
		}
	}

	/**
	 * Pre-order depth-first walk: a node is added before its descendants, so suites come in tree
	 * order. The walk also descends into suites, so a suite below a suite is collected too.
	 */
	private static void collectSuites(TreeNode node, List<TestSuite> suites) {
		if (node instanceof TestSuite)
			suites.add((TestSuite) node);
		for (int i = 0; i < node.getChildCount(); i++)
			collectSuites(node.getChildAt(i), suites);
	}

	public void publishTest() {
		Project project = RuntimeEnv.getInstance().getProject();
		if (project == null)
			return;
		List<TestSuite> suites = new ArrayList<TestSuite>();
		// For a root with folder A holding suite S1 and folder B holding suite S2, the list is
		// [S1, S2]. A project without suites passes an empty array to publish.
		collectSuites(project.getRoot(), suites);
		try {
			File index = new Publisher().publish(suites.toArray(new TestSuite[suites.size()]));
			JOptionPane.showMessageDialog(frame, "Test reports published: " + index);
		} catch (IOException e) {
			JOptionDialog.showException("Publishing failed", e);
		}
	}

	/**
	 * Writes the published reports into a web archive chosen by the user.
	 */
	public void exportWar() {
		// This Publisher is used only for its output directory. If nothing has been published
		// there yet, the export stops with a message before any file dialog opens.
		File dir = new Publisher().getDirectory();
		if (!dir.isDirectory()) {
			JOptionPane.showMessageDialog(frame, "No reports are published in " + dir + ".");
			return;
		}
		JFileChooser chooser = new JFileChooser(RuntimeEnv.getInstance().getDefaultDirectory());
		// Proposes reports.war inside the default project folder; cancelling the dialog writes
		// nothing.
		chooser.setSelectedFile(new File("reports.war"));
		if (chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION)
			return;
		// The try-with-resources closes the archive even when zipping fails part way; the
		// IOException is then shown as an error.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(chooser.getSelectedFile()))) {
			zip(out, dir, "");
		} catch (IOException e) {
			JOptionDialog.showException("Export failed", e);
		}
	}

	/**
	 * Recursively adds each regular file below dir as an entry named by its path relative to the
	 * export root, with '/' as separator. For example, dir/html/index.html becomes
	 * "html/index.html". Directories get no entries of their own, so empty ones are left out.
	 */
	private static void zip(ZipOutputStream out, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		// listFiles gives null when the directory cannot be listed; that subtree is skipped
		// without an error.
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory()) {
				zip(out, f, prefix + f.getName() + "/");
				continue;
			}
			out.putNextEntry(new ZipEntry(prefix + f.getName()));
			try (InputStream in = new FileInputStream(f)) {
				// Streams the file into the current entry, which must be closed before the next
				// putNextEntry.
				in.transferTo(out);
			}
			out.closeEntry();
		}
	}

	/**
	 * Nodes that are neither executables nor folders open no dialog. Any exception while building
	 * or showing a dialog, runtime ones included, is reported here instead of escaping to the
	 * caller.
	 */
	public void showProperties(Globals node) {
		try {
			if (node instanceof ExecutableNode)
				showExecutableProperties((ExecutableNode) node);
			else if (node instanceof FolderNode)
				showFolderProperties((FolderNode) node);
		} catch (Exception e) {
			JOptionDialog.showException("The properties of " + node + " cannot be shown", e);
		}
	}

	private void showExecutableProperties(ExecutableNode node) {
		// Fields are filled from the node: a missing value, notes or extra becomes empty text. The
		// default box is ticked only when a value exists. updateEnabledState runs after all fields
		// are set so it sees their final state.
		JExePropertyDialog dialog = new JExePropertyDialog(node, node.getName());
		dialog.setNodeName(node.getName());
		dialog.nameField2.setText(node.getName());
		dialog.defaultCheckBox.setSelected(node.getValue() != null);
		dialog.valueField.setText(node.getValue() == null ? "" : node.getValue());
		dialog.notesArea.setText(node.getNotes() == null ? "" : node.getNotes());
		dialog.extraField.setText(node.getExtra() == null ? "" : node.getExtra());
		dialog.updateEnabledState();
		dialog.centerDialog();
		dialog.setVisible(true);
	}

	private void showFolderProperties(final FolderNode folder) {
		JNodePropertyDialog dialog = new JNodePropertyDialog(folder, "Folder " + folder.getName(), true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void butOkActionPerformed(ActionEvent evt) {
				// A changed name must pass checkName before setName. If it is rejected, the
				// message is shown and the return skips everything below, so nothing is applied.
				// An unchanged or null name skips the check.
				try {
					String newName = getNodeName();
					if (newName != null && !newName.equals(folder.getName())) {
						folder.checkName(newName);
						folder.setName(newName);
					}
				} catch (Exception e) {
					JOptionPane.showMessageDialog(this, e.getMessage(), "Name", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// After the name, the description is stored, the project is marked modified and
				// the tree is refreshed keeping its position. Only then does the inherited OK
				// handling run.
				folder.setDescription(getContent());
				RuntimeEnv.getInstance().setProjectModified();
				if (folder.getTree() != null)
					folder.getTree().refreshTreeKeepPosition(false);
				super.butOkActionPerformed(evt);
			}
		};
		// Lays out the name field across the top and lets the content editor fill the rest of the
		// dialog.
		JPanel panel = dialog.getCustomPanel();
		panel.setLayout(new BorderLayout(5, 5));
		JPanel namePanel = new JPanel(new BorderLayout(5, 0));
		namePanel.add(new JLabel("Name:"), BorderLayout.WEST);
		namePanel.add(dialog.nameField, BorderLayout.CENTER);
		panel.add(namePanel, BorderLayout.NORTH);
		panel.add(dialog.contentEditor, BorderLayout.CENTER);
		dialog.setSize(600, 400);
		dialog.centerDialog();
		dialog.setVisible(true);
	}
}
