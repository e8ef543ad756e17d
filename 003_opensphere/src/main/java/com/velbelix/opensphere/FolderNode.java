package com.velbelix.opensphere;

import com.velbelix.swing.tree.DynamicTreeNode;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import org.dom4j.Element;

/**
 * A folder of the project tree: holds folders, program nodes and test suites.
 */
public class FolderNode extends Globals {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(FolderNode.class.getName());

	static final String TAG = "folder";

	protected AppContext context;

	/**
	 * Reads a child node of a kind other parts of the program add to folders (e.g. test suites).
	 */
	public interface ChildReader {
		Globals read(Element element) throws Exception;
	}

	/**
	 * Shared by all folders. A reader must be registered before a project is read, or its elements
	 * are logged as unknown and left out. Registering a tag again replaces the earlier reader.
	 */
	private static final Map<String, ChildReader> childReaders = new HashMap<String, ChildReader>();

	/**
	 * Makes folders read the elements of the given name with the reader.
	 */
	public static void registerChildType(String tagName, ChildReader reader) {
		childReaders.put(tagName, reader);
	}

	/**
	 * A new, unnamed folder for the given folder; it is named when it is added with {@link #addChild(Globals)}.
	 */
	public FolderNode(AppContext context, FolderNode parentFolder) {
		// A folder without its own context takes its parent folder's; with neither, the context
		// stays null.
		this.context = context != null || parentFolder == null ? context : parentFolder.context;
	}

	public FolderNode(AppContext context, String name) {
		super(name);
		this.context = context;
	}

	/**
	 * Reads a folder and its children from the project file.
	 */
	public FolderNode(AppContext context, FolderNode parentFolder, Element element) {
		super(element);
		this.context = context != null || parentFolder == null ? context : parentFolder.context;
		// Children are added in file order. The folder and executable tags are tested before the
		// registered readers, so a reader registered for either tag is never used.
		for (Iterator<?> it = element.elementIterator(); it.hasNext();) {
			Element child = (Element) it.next();
			if (child.getName().equals(TAG)) {
				addChildDontRefreshTree(new FolderNode(context, this, child));
			} else if (child.getName().equals(ExecutableNode.TAG)) {
				try {
					addChildDontRefreshTree(new ExecutableNode(null, child));
				} catch (Exception e) {
					// A node that fails to load is logged and left out so the rest of the folder
					// still loads. The cause of an InvocationTargetException is logged in its
					// place.
					logger.log(Level.WARNING, "Node " + child.attributeValue(ATT_NAME) + " of folder " + getName()
							+ " could not be read", e instanceof InvocationTargetException ? e.getCause() : e);
				}
			} else if (childReaders.containsKey(child.getName())) {
				try {
					addChildDontRefreshTree(childReaders.get(child.getName()).read(child));
				} catch (Exception e) {
					logger.log(Level.WARNING, "Element " + child.getName() + " of folder " + getName()
							+ " could not be read", e);
				}
			} else if (!child.getName().equals(TAG_DESCRIPTION)) {
				logger.warning("Element " + child.getName() + " of folder " + getName() + " is not known; left out");
			}
		}
	}

	public AppContext getContext() {
		return context;
	}

	/**
	 * Adds a new node to this folder. A node without a name is first named by the user.
	 *
	 * @throws CancelledException if the user cancels naming the node
	 */
	public void addChild(Globals child) throws CancelledException {
		// A child that already has a name is added as it is; its name is not checked against the
		// siblings here.
		if (child.getName() == null) {
			String kind = child instanceof FolderNode ? "folder" : "node";
			String newName = JOptionPane.showInputDialog(getTree(), "Name of the new " + kind + ":",
					createUniqueName(child instanceof FolderNode ? "Folder" : "Node"));
			if (newName == null || newName.trim().length() == 0)
				throw new CancelledException();
			try {
				// The parent is set only so that checkName can see the siblings. It is reset in
				// finally, so the child is never left attached, whether naming succeeds or fails.
				child.setParent(this); // checked against the siblings it is to join
				child.checkName(newName.trim());
				child.setName(newName.trim());
			} catch (Exception e) {
				JOptionPane.showMessageDialog(getTree(), e.getMessage(), "Name", JOptionPane.ERROR_MESSAGE);
				// After the error is shown, it becomes a cancel, so the child is not added.
				throw new CancelledException(e.getMessage());
			} finally {
				child.setParent(null);
			}
		}
		super.addChild(child);
		if (getTree() != null)
			getTree().setSelected(child, true);
		RuntimeEnv.getInstance().setProjectModified();
	}

	/**
	 * @return the base name followed by the first number that no child of this folder uses as a name
	 */
	public String createUniqueName(String base) {
		// Returns the first free number counting from 1, e.g. "Folder 2" when only "Folder 1" is
		// taken. The loop ends because a folder has finitely many children.
		for (int n = 1;; n++) {
			String candidate = base + " " + n;
			boolean used = false;
			for (int i = 0; i < getChildCount() && !used; i++)
				used = candidate.equals(((DynamicTreeNode) getChildAt(i)).getName());
			if (!used)
				return candidate;
		}
	}

	@Override
	public void checkName(String newName) throws Exception {
		super.checkName(newName);
		// A node whose parent is not a folder, such as the root, is checked only by the base
		// rules.
		if (getParent() instanceof FolderNode) {
			FolderNode folder = (FolderNode) getParent();
			for (int i = 0; i < folder.getChildCount(); i++) {
				DynamicTreeNode sibling = (DynamicTreeNode) folder.getChildAt(i);
				// The node itself is skipped, so keeping its current name passes.
				if (sibling != this && newName.equals(sibling.getName()))
					throw new Exception("The folder already holds a node named " + newName + ".");
			}
		}
	}

	/**
	 * A folder is shown as a folder even while it is empty.
	 */
	@Override
	public boolean isLeaf() {
		return false;
	}

	@Override
	public boolean acceptAsDependent(DynamicTreeNode node) {
		return node instanceof Globals;
	}

	@Override
	public JPopupMenu getPopupMenu() {
		JPopupMenu menu = new JPopupMenu();

		JMenuItem addFolder = new JMenuItem("Add New Folder");
		addFolder.addActionListener(new FolderNode$1(this));
		menu.add(addFolder);

		JMenuItem addNode = new JMenuItem("Add New Executable");
		addNode.addActionListener(new FolderNode$2(this));
		menu.add(addNode);

		menu.addSeparator();
		JMenuItem properties = new JMenuItem("Properties...");
		properties.addActionListener(e -> showProperties());
		menu.add(properties);

		// Only a folder inside another folder offers Remove; the root folder cannot be removed.
		if (getParent() instanceof FolderNode) {
			JMenuItem remove = new JMenuItem("Remove");
			remove.addActionListener(e -> {
				if (JOptionPane.showConfirmDialog(getTree(), "Remove folder " + getName() + " and all it holds?",
						"Remove", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					((FolderNode) getParent()).removeChildReference(FolderNode.this);
					RuntimeEnv.getInstance().setProjectModified();
				}
			});
			menu.add(remove);
		}
		return menu;
	}

	/**
	 * Shows the dialog to edit the folder's name and description.
	 */
	public void showProperties() {
		ProjectActions actions = RuntimeEnv.getInstance().getProjectActions();
		if (actions != null)
			actions.showProperties(this);
	}

	@Override
	public Component getDetailView() {
		// A null description is shown as an empty page.
		JEditorPane view = new JEditorPane("text/html", description == null ? "" : description);
		view.setEditable(false);
		return new JScrollPane(view);
	}

	@Override
	public String getTagName() {
		return TAG;
	}
}
