/*
 * Stand-in for the japisoft xmlpad XML editor component (not served by any registry), written from
 * its callers (JXMLPanel, JMultiDocXMLEditor, SubVarMarkerChooser, RvMsg, JRvMsgFieldEditor).
 * An editable XML text with, beside it, the tree of the parsed document (parsed with the JDK's SAX
 * parser shortly after each change) and below the tree an element view; a tool bar of the built-in
 * actions (see ActionModel); loading and saving files.
 */
package com.japisoft.xmlpad;

import com.japisoft.fastparser.node.SimpleNode;
import com.japisoft.fastparser.swing.SwingNode;
import com.japisoft.xmlpad.action.ActionModel;
import com.japisoft.xmlpad.action.ActionSet;
import com.japisoft.xmlpad.bookmark.BookmarkContext;
import com.japisoft.xmlpad.bookmark.DefaultBookmarkContext;
import com.japisoft.xmlpad.editor.XMLEditor;
import com.japisoft.xmlpad.editor.XMLTemplate;
import com.japisoft.xmlpad.elementview.ElementView;
import com.japisoft.xmlpad.tree.TreeListeners;
import com.japisoft.xmlpad.tree.renderer.FastTreeRenderer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.undo.UndoManager;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLContainer {

	private final XMLEditor editor = new XMLEditor(this);
	private final JTree tree = new JTree(new DefaultTreeModel(null));
	private final JPanel view = new JPanel(new BorderLayout());
	private final JToolBar toolBar = new JToolBar();
	private final JToolBar treeToolBar = new JToolBar();
	private final JPanel cardPanel = new JPanel(new CardLayout());
	private final JSplitPane secondarySplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	private final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	private final List<DocumentStateListener> stateListeners = new CopyOnWriteArrayList<DocumentStateListener>();
	private final PopupModel popupModel = new PopupModel();
	private final TreeListeners treeListeners = new TreeListeners(this);
	private final UndoManager undoManager = new UndoManager();
	private final Timer parseTimer;

	private ElementView elementView;
	private LocationListener locationListener;
	private BookmarkContext bookmarkContext = new DefaultBookmarkContext(null, Color.yellow);
	private String location;
	private SwingNode root;
	private boolean settingText;
	private String lastSearch;

	private final UIAccessibility uiAccessibility = new UIAccessibility();
	private final Accessibility accessibility = new Accessibility();
	private final DocumentInfo documentInfo = new DocumentInfo();
	private final ToolBarModel treeToolBarModel = new ToolBarModel();

	public XMLContainer() {
		toolBar.setFloatable(false);
		ActionModel.buildToolBar(toolBar);
		treeToolBar.setFloatable(false);

		JPanel treePanel = new JPanel(new BorderLayout());
		treePanel.add(treeToolBar, BorderLayout.NORTH);
		treePanel.add(new JScrollPane(tree), BorderLayout.CENTER);
		secondarySplitPane.setTopComponent(treePanel);
		secondarySplitPane.setBottomComponent(null);
		secondarySplitPane.setResizeWeight(0.75);
		cardPanel.add(secondarySplitPane, "tree");
		splitPane.setLeftComponent(new JScrollPane(editor));
		splitPane.setRightComponent(cardPanel);
		splitPane.setResizeWeight(0.65);
		view.add(toolBar, BorderLayout.NORTH);
		view.add(splitPane, BorderLayout.CENTER);

		tree.setCellRenderer(new FastTreeRenderer(this));
		tree.addTreeSelectionListener(treeListeners);
		tree.addMouseListener(treeListeners);

		popupModel.addAction(ActionModel.getActionByName(ActionSet.CUT_ACTION));
		popupModel.addAction(ActionModel.getActionByName(ActionSet.COPY_ACTION));
		popupModel.addAction(ActionModel.getActionByName(ActionSet.PASTE_ACTION));

		parseTimer = new Timer(600, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				parse(false);
			}
		});
		parseTimer.setRepeats(false);

		editor.getDocument().addUndoableEditListener(undoManager);
		editor.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				changed();
			}

			public void removeUpdate(DocumentEvent e) {
				changed();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		editor.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				fireLocation(e.getDot());
			}
		});
		editor.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				ActionModel.resetActionState(XMLContainer.this);
			}
		});
		editor.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				popup(e);
			}

			public void mouseReleased(MouseEvent e) {
				popup(e);
			}
		});
		bindKey("ctrl Z", ActionSet.UNDO_ACTION);
		bindKey("ctrl Y", ActionSet.REDO_ACTION);
		bindKey("ctrl F", ActionSet.SEARCH_ACTION);
		parseTimer.start();
	}

	/** Lets a key run a built-in action while the editor has the focus. */
	private void bindKey(String key, final String actionName) {
		editor.getInputMap().put(KeyStroke.getKeyStroke(key), actionName);
		editor.getActionMap().put(actionName, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				runAction(actionName);
			}
		});
	}

	// ------------------------------------------------------------ members the program uses

	public UIAccessibility getUIAccessibility() {
		return uiAccessibility;
	}

	public Accessibility getAccessibility() {
		return accessibility;
	}

	public DocumentInfo getDocumentInfo() {
		return documentInfo;
	}

	public ToolBarModel getTreeToolBarModel() {
		return treeToolBarModel;
	}

	public JComponent getView() {
		return view;
	}

	public void addDocumentStateListener(DocumentStateListener listener) {
		stateListeners.add(listener);
	}

	public void setLocationListener(LocationListener listener) {
		locationListener = listener;
	}

	public BookmarkContext getBookmarkContext() {
		return bookmarkContext;
	}

	public void setBookmarkContext(BookmarkContext context) {
		bookmarkContext = context;
	}

	public PopupModel getPopupModel() {
		return popupModel;
	}

	public TreeListeners getTreeListeners() {
		return treeListeners;
	}

	public String getCurrentDocumentLocation() {
		return location;
	}

	public void setCurrentDocumentLocation(String location) {
		this.location = location;
	}

	/** The location as a URL, or null. */
	public URL getCurrentDocumentLocationURL() {
		if (location == null) {
			return null;
		}
		try {
			return new File(location).toURI().toURL();
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/** The text a new document starts with. */
	public XMLTemplate getTemplate() {
		return new XMLTemplate();
	}

	/** Called after each parse with the document's root element (null while the text never parsed). */
	public void setLastNodeParsed(SimpleNode root) {
	}

	/** Releases the container: stops parsing and detaches it from the shared actions. */
	public void dispose() {
		parseTimer.stop();
		stateListeners.clear();
		toolBar.removeAll(); // its buttons listen to the shared actions
		if (ActionModel.getCurrentContainer() == this) {
			ActionModel.resetActionState(null);
		}
	}

	/**
	 * Loads a file (chosen by the user when null) in the given encoding (UTF-8 when null).
	 *
	 * @return false when cancelled or failed
	 */
	protected boolean loadDocument(File file, String encoding) {
		if (file == null) {
			JFileChooser chooser = chooser();
			if (chooser.showOpenDialog(view) != JFileChooser.APPROVE_OPTION) {
				return false;
			}
			file = chooser.getSelectedFile();
		}
		try {
			byte[] bytes = Files.readAllBytes(file.toPath());
			String text = new String(bytes, encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding));
			setCurrentDocumentLocation(file.getAbsolutePath());
			accessibility.setText(text);
			return true;
		} catch (IOException | RuntimeException e) {
			JOptionPane.showMessageDialog(view, e.getMessage(), file.getName(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/** Saves to a file the user chooses; false when cancelled or failed. */
	protected boolean saveDocumentAs() {
		JFileChooser chooser = chooser();
		if (chooser.showSaveDialog(view) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		String path = chooser.getSelectedFile().getAbsolutePath();
		if (saveDocument(path)) {
			setCurrentDocumentLocation(path);
			return true;
		}
		return false;
	}

	/** Saves the text to the location; false when failed. */
	protected boolean saveDocument(String location) {
		setCurrentDocumentLocation(location);
		return writeDocument(location);
	}

	// ------------------------------------------------------------ the built-in actions

	/**
	 * Does the work of a built-in action (named as in ActionSet) on this container.
	 *
	 * @return false when it failed or was cancelled
	 */
	public boolean runAction(String name) {
		if (ActionSet.NEW_ACTION.equals(name)) {
			location = null;
			accessibility.setText(getTemplate().getText());
			return true;
		} else if (ActionSet.LOAD_ACTION.equals(name)) {
			return loadDocument(null, null);
		} else if (ActionSet.SAVE_ACTION.equals(name)) {
			return location == null ? saveDocumentAs() : writeDocument(location);
		} else if (ActionSet.SAVEAS_ACTION.equals(name)) {
			return saveDocumentAs();
		} else if (ActionSet.UNDO_ACTION.equals(name)) {
			if (undoManager.canUndo()) {
				undoManager.undo();
			}
			return true;
		} else if (ActionSet.REDO_ACTION.equals(name)) {
			if (undoManager.canRedo()) {
				undoManager.redo();
			}
			return true;
		} else if (ActionSet.CUT_ACTION.equals(name)) {
			editor.cut();
			return true;
		} else if (ActionSet.COPY_ACTION.equals(name)) {
			editor.copy();
			return true;
		} else if (ActionSet.PASTE_ACTION.equals(name)) {
			editor.paste();
			return true;
		} else if (ActionSet.SEARCH_ACTION.equals(name)) {
			return search();
		} else if (ActionSet.FORMAT_ACTION.equals(name)) {
			return format();
		} else if (ActionSet.PARSE_ACTION.equals(name)) {
			boolean ok = parse(true);
			if (ok) {
				JOptionPane.showMessageDialog(view, "The document is well-formed.");
			}
			return ok;
		} else if (ActionSet.COMMENT_ACTION.equals(name)) {
			return comment();
		} else if (ActionSet.SPLIT_ACTION.equals(name)) {
			splitPane.setOrientation(splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT
					? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
			return true;
		}
		return false;
	}

	private boolean writeDocument(String path) {
		try {
			Files.write(new File(path).toPath(), editor.getText().getBytes(StandardCharsets.UTF_8));
		} catch (IOException | RuntimeException e) {
			JOptionPane.showMessageDialog(view, e.getMessage(), path, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		for (DocumentStateListener l : stateListeners) {
			l.newDocument(this);
		}
		return true;
	}

	private boolean search() {
		String text = JOptionPane.showInputDialog(view, "Find:", lastSearch);
		if (text == null || text.isEmpty()) {
			return false;
		}
		lastSearch = text;
		String content = editor.getText();
		int from = editor.getSelectionEnd();
		int at = content.indexOf(text, from);
		if (at < 0) {
			at = content.indexOf(text);
		}
		if (at < 0) {
			Toolkit.getDefaultToolkit().beep();
			return false;
		}
		editor.requestFocusInWindow();
		editor.select(at, at + text.length());
		return true;
	}

	private boolean comment() {
		String selected = editor.getSelectedText();
		if (selected == null) {
			return false;
		}
		String trimmed = selected.trim();
		if (trimmed.startsWith("<!--") && trimmed.endsWith("-->")) {
			editor.replaceSelection(trimmed.substring(4, trimmed.length() - 3));
		} else {
			editor.replaceSelection("<!--" + selected + "-->");
		}
		return true;
	}

	/** Indents the document; the declaration is kept only where the text has one. */
	private boolean format() {
		String text = editor.getText();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			org.w3c.dom.Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
			stripBlankText(doc);
			doc.setXmlStandalone(true);
			TransformerFactory tf = TransformerFactory.newInstance();
			tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			Transformer t = tf.newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, text.trim().startsWith("<?xml") ? "no" : "yes");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(doc), new StreamResult(out));
			editor.setText(out.toString().replaceFirst("\\?><", "?>\n<").trim() + "\n");
			editor.setCaretPosition(0);
			return true;
		} catch (Exception e) {
			showError(e);
			return false;
		}
	}

	private static void stripBlankText(Node node) {
		Node child = node.getFirstChild();
		while (child != null) {
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().isEmpty()) {
				node.removeChild(child);
			} else {
				stripBlankText(child);
			}
			child = next;
		}
	}

	// ------------------------------------------------------------ parsing and the tree

	private void changed() {
		if (!settingText) {
			for (DocumentStateListener l : stateListeners) {
				l.documentModified(this);
			}
		}
		parseTimer.restart();
	}

	/**
	 * Parses the text and shows its tree; on an error the last tree stays and the error is shown on it
	 * (and, when reporting, in a dialog).
	 */
	public boolean parse(boolean report) {
		parseTimer.stop();
		String text = editor.getText();
		boolean ok;
		String error = null;
		try {
			SwingNode parsed = parseText(text);
			List<String> expanded = expandedLocations();
			root = parsed;
			tree.setModel(new DefaultTreeModel(root));
			tree.expandRow(0);
			for (String xpath : expanded) {
				TreeNode n = root.getNodeForXPathLocation(xpath, false);
				if (n != null) {
					tree.expandPath(pathOf(n));
				}
			}
			ok = true;
		} catch (SAXParseException e) {
			error = "line " + e.getLineNumber() + ", column " + e.getColumnNumber() + ": " + e.getMessage();
			ok = false;
		} catch (Exception e) {
			error = e.getMessage();
			ok = false;
		}
		if (tree.getCellRenderer() instanceof FastTreeRenderer) {
			((FastTreeRenderer) tree.getCellRenderer()).activateError(error);
		}
		tree.repaint();
		if (!ok && report) {
			JOptionPane.showMessageDialog(view, error, "XML", JOptionPane.ERROR_MESSAGE);
		}
		setLastNodeParsed(root);
		return ok;
	}

	private List<String> expandedLocations() {
		List<String> list = new ArrayList<String>();
		if (root != null) {
			Enumeration<TreePath> e = tree.getExpandedDescendants(new TreePath(root));
			while (e != null && e.hasMoreElements()) {
				list.add(((SwingNode) e.nextElement().getLastPathComponent()).getXPathLocation());
			}
		}
		return list;
	}

	/** The tree path from the root to a node. */
	public static TreePath pathOf(TreeNode node) {
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		for (TreeNode n = node; n != null; n = n.getParent()) {
			nodes.add(0, n);
		}
		return new TreePath(nodes.toArray());
	}

	private static SwingNode parseText(String text) throws Exception {
		final int[] lineStarts = lineStarts(text);
		final int length = text.length();
		final SwingNode[] result = new SwingNode[1];
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser parser = factory.newSAXParser();
		parser.parse(new InputSource(new StringReader(text)), new DefaultHandler() {
			private Locator locator;
			private SwingNode current;
			private final StringBuilder chars = new StringBuilder();

			public void setDocumentLocator(Locator locator) {
				this.locator = locator;
			}

			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}

			public void startElement(String uri, String localName, String qName, Attributes atts) {
				flushText();
				SwingNode element = new SwingNode(SimpleNode.ELEMENT, qName, null);
				if (locator != null) {
					int line = Math.max(1, Math.min(locator.getLineNumber(), lineStarts.length));
					element.setStartOffset(Math.min(length, lineStarts[line - 1] + Math.max(0, locator.getColumnNumber() - 1)));
				}
				for (int i = 0; i < atts.getLength(); i++) {
					element.addNode(new SwingNode(SimpleNode.ATTRIBUTE, atts.getQName(i), atts.getValue(i)));
				}
				if (current == null) {
					result[0] = element;
				} else {
					current.addNode(element);
				}
				current = element;
			}

			public void endElement(String uri, String localName, String qName) {
				flushText();
				current = (SwingNode) current.getParent();
			}

			public void characters(char[] ch, int start, int len) {
				chars.append(ch, start, len);
			}

			private void flushText() {
				String t = chars.toString().trim();
				chars.setLength(0);
				if (current != null && !t.isEmpty()) {
					SwingNode textNode = new SwingNode(SimpleNode.TEXT, null, t);
					textNode.setStartOffset(current.getStartOffset());
					current.addNode(textNode);
				}
			}
		});
		return result[0];
	}

	private static int[] lineStarts(String text) {
		List<Integer> starts = new ArrayList<Integer>();
		starts.add(0);
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				starts.add(i + 1);
			}
		}
		int[] result = new int[starts.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = starts.get(i);
		}
		return result;
	}

	/** Shows a node in the element view and, if wished, puts the caret at it. */
	public void showNode(SwingNode node, boolean moveCaret) {
		if (elementView != null) {
			elementView.setSelectedNode(node == null ? null : (node.isText() ? (SwingNode) node.getParent() : node));
		}
		if (moveCaret && node != null && node.getStartOffset() >= 0
				&& node.getStartOffset() <= editor.getDocument().getLength()) {
			editor.setCaretPosition(node.getStartOffset());
			try {
				editor.scrollRectToVisible(editor.modelToView(node.getStartOffset()));
			} catch (Exception e) {
				// position outside the view: nothing to scroll to
			}
		}
	}

	private void fireLocation(int dot) {
		if (locationListener == null || root == null) {
			return;
		}
		SwingNode found = elementAt(root, dot, null);
		if (found != null) {
			locationListener.locationChanged(new LocationEvent(this, found.getXPathLocation()));
		}
	}

	/** The last element (in document order) whose content starts at or before the offset. */
	private static SwingNode elementAt(SwingNode node, int dot, SwingNode best) {
		if (node.isText() || node.getStartOffset() > dot) {
			return best;
		}
		best = node;
		for (int i = 0; i < node.getChildCount(); i++) {
			best = elementAt((SwingNode) node.getChildAt(i), dot, best);
		}
		return best;
	}

	private void popup(final MouseEvent e) {
		if (!e.isPopupTrigger()) {
			return;
		}
		ActionModel.resetActionState(this);
		// later, so that other mouse listeners can still change the popup model
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JPopupMenu menu = new JPopupMenu();
				for (Action a : popupModel.getActions()) {
					menu.add(a);
				}
				menu.show(e.getComponent(), e.getX(), e.getY());
			}
		});
	}

	private JFileChooser chooser() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(documentInfo.getFileFilter());
		if (location != null) {
			chooser.setCurrentDirectory(new File(location).getParentFile());
		}
		return chooser;
	}

	private void showError(Exception e) {
		JOptionPane.showMessageDialog(view, e.getMessage(), "XML", JOptionPane.ERROR_MESSAGE);
	}

	// ------------------------------------------------------------ views on the container

	/** The parts of the container's user interface. */
	public class UIAccessibility {

		private boolean toolBarAvailable = true;

		/** Share of the height the tree gets above the element view (1.0: element view hidden). */
		public void setInitialElementViewDividerLocation(double location) {
			secondarySplitPane.setResizeWeight(location);
		}

		public XMLEditor getEditor() {
			return editor;
		}

		public void setElementView(ElementView view) {
			elementView = view;
			secondarySplitPane.setBottomComponent(view == null ? null : view.getView());
		}

		public ElementView getElementView() {
			return elementView;
		}

		/** Editor on the left, the card panel with the tree on the right. */
		public JSplitPane getSplitPane() {
			return splitPane;
		}

		/** Tree above, element view below. */
		public JSplitPane getSecondarySplitPane() {
			return secondarySplitPane;
		}

		/** The tool bar, or null when it is not available. */
		public JToolBar getToolBar() {
			return toolBarAvailable ? toolBar : null;
		}

		public JTree getTree() {
			return tree;
		}

		public void setToolBarAvailable(boolean available) {
			toolBarAvailable = available;
			toolBar.setVisible(available);
		}
	}

	/** The text of the container. */
	public class Accessibility {

		public String getText() {
			return editor.getText();
		}

		/** Replaces the text (null: empty) as a new, unmodified document and parses it. */
		public void setText(String text) {
			settingText = true;
			try {
				editor.setText(text == null ? "" : text);
				editor.setCaretPosition(0);
			} finally {
				settingText = false;
			}
			undoManager.discardAllEdits();
			for (DocumentStateListener l : stateListeners) {
				l.newDocument(XMLContainer.this);
			}
			parse(false);
		}
	}

	/** Facts about the document. */
	public class DocumentInfo {

		private final FileFilter filter = new FileNameExtensionFilter("XML documents (*.xml)", "xml");

		public FileFilter getFileFilter() {
			return filter;
		}

		/** The directory file choosers start in, or null. */
		public String getWorkingDirectory() {
			return null;
		}

		public String getCurrentDocumentLocation() {
			return location;
		}

		public String getDefaultFileExt() {
			return "xml";
		}
	}

	/** The tool bar above the tree. */
	public class ToolBarModel {

		public void addAction(Action action) {
			treeToolBar.add(action).setHideActionText(true);
		}
	}
}
