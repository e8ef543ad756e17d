/*
 * Holds a project's tree, under one root folder, and its RV settings, and maps both to and from
 * one XML file. open checks that the root element is a project with a folder child, then builds
 * the tree and reads the optional rv element. save writes this object through XMLWriter, using the
 * root folder and an RvSettings element as children, and then clears the modified flag. That flag
 * also drives the save button. Paths and resources are derived from the file's location and from a
 * walk over the tree.
 */
package com.velbelix.opensphere;

import com.velbelix.opensphere.msg.rv.custom.RvCustomDataEditorDefList;
import com.velbelix.opensphere.ressource.FileResource;
import com.velbelix.util.XString;
import com.velbelix.xml.XMLSupplier;
import com.velbelix.xml.XMLWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.TreeNode;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * A project: the tree of folders, programs and test suites, and the project's settings (RV transport, RV custom
 * editors). Saved as one XML file.
 */
public class Project implements XMLSupplier {

	public static final String EXTENSION = "osp";
	public static final FileFilter FILE_FILTER = new FileNameExtensionFilter("Project files (*." + EXTENSION + ")",
			EXTENSION);

	static final String TAG = "project";
	static final String TAG_RV = "rv";
	static final String ATT_SERVICE = "service";
	static final String ATT_NETWORK = "network";
	static final String ATT_DAEMON = "daemon";
	static final String ATT_ENCODER = "encoder";
	static final String ATT_DECODERS = "decoders";

	private File file;
	private boolean modified;
	private final FolderNode root;

	private String service;
	private String network;
	private String daemon;
	private String encoder;
	private short[] decoders;
	private RvCustomDataEditorDefList customDefinitions = new RvCustomDataEditorDefList();

	/**
	 * A new project with an empty root folder named after the file.
	 */
	public Project(AppContext context, File file) {
		this.file = file;
		// The root folder is named after the file without its last extension, e.g. "demo.osp"
		// gives "demo".
		this.root = new FolderNode(context, nameOf(file));
	}

	private Project(AppContext context, File file, Element element) {
		this.file = file;
		// Built from the first folder child element, whose presence open has already checked.
		this.root = new FolderNode(context, null, element.element(FolderNode.TAG));
		Element rv = element.element(TAG_RV);
		// Without an rv element, every RV setting stays null and the custom definitions stay the
		// empty list.
		if (rv != null) {
			service = rv.attributeValue(ATT_SERVICE);
			network = rv.attributeValue(ATT_NETWORK);
			daemon = rv.attributeValue(ATT_DAEMON);
			encoder = rv.attributeValue(ATT_ENCODER);
			// Decoders are kept as one comma-separated attribute; RvSettings writes them back with
			// the same separator.
			decoders = XString.string2ShortArray(rv.attributeValue(ATT_DECODERS), ",");
			// The tag name is taken from the empty list the field starts with, so reading looks
			// for the same element that writing produces.
			Element defs = rv.element(customDefinitions.getTagName());
			if (defs != null)
				customDefinitions = new RvCustomDataEditorDefList(defs);
		}
	}

	/**
	 * Reads a project file.
	 */
	public static Project open(AppContext context, File file) throws DocumentException {
		Document doc = new SAXReader().read(file);
		Element element = doc.getRootElement();
		// A file whose root is not a project element, or which has no folder element, is rejected
		// with the same exception type as a parse error.
		if (!TAG.equals(element.getName()) || element.element(FolderNode.TAG) == null)
			throw new DocumentException(file + " is not a project file");
		return new Project(context, file, element);
	}

	/**
	 * Writes the project to its file.
	 */
	public void save() throws IOException {
		// The path is made absolute first so that a bare file name still has a parent folder.
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.exists())
			dir.mkdirs();
		XMLWriter.write(file, this);
		// Runs only after XMLWriter.write returns; an IOException leaves the project marked
		// modified.
		setModified(false);
	}

	public boolean isModified() {
		return modified;
	}

	/**
	 * Marks the project as changed since it was saved, or not; the save button follows.
	 */
	public void setModified(boolean modified) {
		this.modified = modified;
		// The SAVE action's button is enabled exactly while unsaved changes exist.
		ActionType.SAVE.getjButton().setEnabled(modified);
	}

	public void saveAs(File newFile) throws IOException {
		// The new file becomes the project's file before writing, and stays so even if save
		// throws.
		this.file = newFile;
		save();
	}

	private static String nameOf(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// Requiring dot > 0 keeps names that start with a dot whole: ".osp" stays ".osp", and
		// "a.b.osp" gives "a.b".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public File getFile() {
		return file;
	}

	public String getName() {
		return root.getName();
	}

	public FolderNode getRoot() {
		return root;
	}

	/**
	 * @return the folder of the project file
	 */
	public String getDirectory() {
		File dir = file.getAbsoluteFile().getParentFile();
		return dir == null ? null : dir.getPath();
	}

	/**
	 * @return the files the project's programs use
	 */
	public List<FileResource> getResources() {
		List<FileResource> list = new ArrayList<FileResource>();
		collectResources(root, list);
		return list;
	}

	/**
	 * Depth-first over the whole tree. Only executable nodes with an onFinish object contribute,
	 * and their resources are appended in tree order with duplicates kept.
	 */
	private static void collectResources(TreeNode node, List<FileResource> list) {
		if (node instanceof ExecutableNode && ((ExecutableNode) node).onFinish() != null) {
			List<FileResource> resources = ((ExecutableNode) node).onFinish().getResources();
			if (resources != null)
				list.addAll(resources);
		}
		for (int i = 0; i < node.getChildCount(); i++)
			collectResources(node.getChildAt(i), list);
	}

	public String getService() {
		return service;
	}

	public String getNetwork() {
		return network;
	}

	public String getDaemon() {
		return daemon;
	}

	public void setTransport(String service, String network, String daemon) {
		this.service = service;
		this.network = network;
		this.daemon = daemon;
	}

	public RvCustomDataEditorDefList getCustomDefinitions() {
		return customDefinitions;
	}

	public String getEncoder() {
		return encoder;
	}

	public short[] getDecoders() {
		return decoders;
	}

	public void setCustomOptions(String encoder, short[] decoders, RvCustomDataEditorDefList definitions) {
		this.encoder = encoder;
		this.decoders = decoders;
		// A null list becomes an empty one, so RvSettings.getDependents can call isEmpty without a
		// null check.
		this.customDefinitions = definitions == null ? new RvCustomDataEditorDefList() : definitions;
	}

	// ------------------------------------------------------------------ XMLSupplier

	public String getTagName() {
		return TAG;
	}

	public Map<String, String> getAttributes() {
		// The project element carries no attributes; everything is written in its child elements.
		return null;
	}

	public String getText() {
		return null;
	}

	public String getCData() {
		return null;
	}

	public XMLSupplier[] getDependents() {
		// Children are written in this order: the root folder, then rv. The RvSettings inner
		// instance reads the project's fields when it is written.
		return new XMLSupplier[] { root, new RvSettings() };
	}

	/**
	 * The project's RV settings element.
	 */
	class RvSettings implements XMLSupplier {

		public String getTagName() {
			return TAG_RV;
		}

		public Map<String, String> getAttributes() {
			Map<String, String> map = new HashMap<String, String>();
			map.put(ATT_SERVICE, service);
			map.put(ATT_NETWORK, network);
			map.put(ATT_DAEMON, daemon);
			map.put(ATT_ENCODER, encoder);
			map.put(ATT_DECODERS, XString.shortArray2String(decoders, ","));
			return map;
		}

		public String getText() {
			return null;
		}

		public String getCData() {
			return null;
		}

		public XMLSupplier[] getDependents() {
			// The custom definitions element is written only when the list holds at least one
			// definition.
			return customDefinitions.isEmpty() ? null : new XMLSupplier[] { customDefinitions };
		}
	}
}
