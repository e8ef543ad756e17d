/*
 * Shows one XML document in a vertical split pane: an xmlpad XMLContainer editor on top and, when
 * rules are enabled, either a comparison-rule panel or a value-definition (extraction) panel
 * below. The custom tree renderer and editor draw a checkbox on each tree row; clicking it calls
 * applyNodeAction or applyComparisonAction, which add or remove rules keyed by the path string
 * from nodeKey. Selecting a rule in a bottom panel selects the matching tree node through
 * refreshComparison or refreshExtraction, and updateRuleState may switch the card panel to form
 * view. The tree, card panel and saved detail component are only captured in setLastNodeParsed
 * after the container first parses a document, so tree-dependent calls need a parsed document
 * first. The file chooser, icons and the shared load/save actions are static, so all panels share
 * them.
 */
package com.velbelix.opensphere.xml;

import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.Project;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.msg.MsgSource;
import com.velbelix.opensphere.msg.jms.JMSMessageFactory;
import com.velbelix.opensphere.msg.rv.RvMessageView;
import com.velbelix.opensphere.msg.ws.WSMessageFactory;
import com.velbelix.opensphere.xml.comparison.Criterion;
import com.velbelix.opensphere.xml.comparison.ComparisonRuleList;
import com.velbelix.opensphere.xml.comparison.ui.ComparisonIcons;
import com.velbelix.opensphere.xml.comparison.ui.JComparisonRulePanel;
import com.velbelix.opensphere.xml.extraction.ExtractionNode;
import com.velbelix.opensphere.xml.extraction.RuleTableModel;
import com.velbelix.opensphere.xml.extraction.ui.ExtractionIcons;
import com.velbelix.opensphere.xml.extraction.ui.JValueDefPanel;
import com.velbelix.swing.CustomFileFilter;
import com.velbelix.swing.JCustomFileChooser;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.control.action.ActionCollapseAll;
import com.velbelix.swing.control.action.ActionExpandAll;
import com.velbelix.util.XString;
import com.japisoft.fastparser.node.SimpleNode;
import com.japisoft.fastparser.swing.SwingNode;
import com.japisoft.xmlpad.DocumentStateListener;
import com.japisoft.xmlpad.LocationEvent;
import com.japisoft.xmlpad.LocationListener;
import com.japisoft.xmlpad.XMLContainer;
import com.japisoft.xmlpad.action.ActionModel;
import com.japisoft.xmlpad.action.XMLAction;
import com.japisoft.xmlpad.bookmark.BookmarkContext;
import com.japisoft.xmlpad.bookmark.DefaultBookmarkContext;
import com.japisoft.xmlpad.editor.XMLTemplate;
import com.japisoft.xmlpad.nodeeditor.EditorModel;
import com.japisoft.xmlpad.tree.TreeListeners;
import com.japisoft.xmlpad.tree.renderer.FastTreeRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class JXMLPanel extends JSplitPane implements LocationListener, XmlNames, RvMessageView,
		ComparisonIcons, ExtractionIcons {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(JXMLPanel.class.getName());

	/** Tree view mode */
	public static final int MODE_TREE = 1;

	/** Form view mode */
	public static final int MODE_FORM = 2;

	/**
	 * Built once in the static block with an English locale and shared by every panel; getTemplate
	 * uses it to stamp the current date into the template comment.
	 */
	public static SimpleDateFormat dateFormat;

	/** Custom XMLContainer. */
	CustomXMLContainer container = new CustomXMLContainer();

	/** Card panel. */
	private JPanel cardPanel;

	/** Panel for selected node details. */
	private Component savedBottom;

	/**
	 * Divider location of the container's secondary split pane, saved when entering form mode and
	 * restored when returning to tree mode.
	 */
	private int savedDivider;
	/**
	 * Resize weight of the same secondary split pane, saved and restored together with
	 * savedDivider.
	 */
	private double savedWeight;

	/** Tree view. */
	private Component treeCard;

	/** Form panel for selected node details. */
	private JXMLFormEditor formEditor;

	/**
	 * One chooser shared by every panel for both load and save-as; loadDocument and saveDocumentAs
	 * reset its filter and starting directory before each use.
	 */
	private static JFileChooser fileChooser;

	/**
	 * Shared xmlpad actions whose delegates are installed once in the static block and act on
	 * whichever container the action is attached to when it fires.
	 */
	private static XMLAction saveAction, saveAsAction, loadAction;

	/**
	 * Used only for the root row, and only after the renderer has recorded an error text through
	 * activateError.
	 */
	private static ImageIcon rootIcon;
	private static ImageIcon defaultIcon;
	private static ImageIcon textIcon;
	private static ImageIcon bookmarkIcon;

	/**
	 * Stays null until setLastNodeParsed adopts the container's tree, so methods that run earlier
	 * must check it or must not be reachable yet.
	 */
	private JTree tree;

	/**
	 * Enabled only while the selected tree node has children; onSelectionChanged keeps both
	 * actions in step with the selection.
	 */
	private ActionExpandAll expandAction = new ActionExpandAll();
	private ActionCollapseAll collapseAction = new ActionCollapseAll();

	/** Flag that indicates the current view mode. */
	private int viewMode = MODE_TREE;

	private BookmarkContext bookmarkContext;

	/**
	 * Read once per panel in the constructor to pick the initial element-view divider (1.0 when
	 * set, 0.75 otherwise); being static, a change affects only panels built afterwards.
	 */
	private static boolean largeLayout;
	/**
	 * Read each time a rule panel is shown, picking a resize weight of 1.0 when set and 0.75
	 * otherwise.
	 */
	private static boolean largeResize;

	/** Flag passed to new comparison rule lists. */
	private boolean strictMode;

	// /////////////////////////////////// RULE SUPPORT ///////////////////////////////////////
	// //////////////////////////// VALUE DEFINITION SUPPORT //////////////////////////////////

	/** Value definition panel. */
	private JValueDefPanel valueDefPanel;

	/** Value definition rules. */
	private RuleTableModel valueDefs;

	// //////////////////////// COMPARISON SUPPORT //////////////////////////////////////

	/** Value comparison panel. */
	private JComparisonRulePanel comparisonPanel;

	/** Comparison rules. */
	private ComparisonRuleList comparisonRules;

	/** Modified document flag. */
	private boolean modified;

	/** Owning multi-document editor. */
	private JMultiDocXMLEditor multiDocEditor;

	/**
	 * Created and centered lazily on the first rule action on an element node, then reused by both
	 * applyNodeAction and applyComparisonAction.
	 */
	private JCompRuleTypeSelDialog ruleTypeDialog;

	/**
	 * Shared by all panels; when true, many loops in this class stop after their first iteration
	 * and several early returns are bypassed so later steps run too.
	 */
	public static boolean skipFlag;

	private static final String[] strings;

	static {
		// strings must be filled before the date format is built, because the pattern is taken
		// from strings[9].
		String[] tmpArray = new String[11];
		tmpArray[0] = decodeString("");
		tmpArray[1] = decodeString("");
		tmpArray[2] = decodeString("");
		tmpArray[3] = decodeString("");
		tmpArray[4] = decodeString("");
		tmpArray[5] = decodeString("");
		tmpArray[6] = decodeString("");
		tmpArray[7] = decodeString("");
		tmpArray[8] = decodeString("");
		tmpArray[9] = decodeString("");
		tmpArray[10] = decodeString("");
		strings = tmpArray;
		dateFormat = new SimpleDateFormat(strings[9], Locale.ENGLISH);
		rootIcon = IconLoader.loadIcon(decodeString(""));
		defaultIcon = IconLoader.loadIcon(decodeString(""));
		textIcon = IconLoader.loadIcon(decodeString(""));
		bookmarkIcon = IconLoader.loadIcon(decodeString(""));
		// Each setFileFilter call makes that filter the current one, so the last filter set stays
		// current until loadDocument or saveDocumentAs replaces it.
		fileChooser = new JCustomFileChooser();
		saveAction = (XMLAction) ActionModel.getActionByName(ActionModel.SAVE_ACTION);
		saveAsAction = (XMLAction) ActionModel.getActionByName(ActionModel.SAVEAS_ACTION);
		loadAction = (XMLAction) ActionModel.getActionByName(ActionModel.LOAD_ACTION);
		largeLayout = false;
		largeResize = false;
		// Registers the custom node editor with xmlpad's global editor model once for the whole
		// class, not per panel.
		EditorModel.addEditor(new CustomNodeEditor());
		fileChooser.setFileFilter(Project.FILE_FILTER);
		MsgSource jmsFactory = new JMSMessageFactory();
		fileChooser.setFileFilter(new CustomFileFilter(jmsFactory.getFileExtension(),
				jmsFactory.getFileDescription()));
		fileChooser.setFileFilter(new CustomFileFilter(strings[8], strings[10]));
		MsgSource wsFactory = new WSMessageFactory();
		fileChooser.setFileFilter(new CustomFileFilter(wsFactory.getFileExtension(),
				wsFactory.getFileDescription()));
		// Passing a null file makes loadDocument prompt with the chooser, and a null encoding
		// makes it read with the platform default charset.
		loadAction.setActionDelegate(new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				((CustomXMLContainer) loadAction.getXMLContainer()).loadDocument(null, null);
			}
		});
		// A document that has never been saved goes through save-as first; the method returns
		// there unless skipFlag is set, in which case it also saves to whatever location save-as
		// left.
		saveAction.setActionDelegate(new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				CustomXMLContainer xmlContainer = (CustomXMLContainer) saveAction.getXMLContainer();
				if (xmlContainer.getCurrentDocumentLocation() == null) {
					xmlContainer.saveDocumentAs();
					if (!skipFlag) {
						return;
					}
				}
				xmlContainer.saveDocument(xmlContainer.getCurrentDocumentLocation());
			}
		});
		saveAsAction.setActionDelegate(new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				((CustomXMLContainer) saveAction.getXMLContainer()).saveDocumentAs();
			}
		});
	}

	/** Decodes an obfuscated string literal with a five-part XOR key. */
	private static String decode(String s, int k0, int k1, int k2, int k3, int k4) {
		// Each character is XORed with one of five keys picked by its position modulo 5, so
		// positions 0, 5, 10 use k0 and position 7 uses k2; applying the same keys twice gives
		// back the input.
		char[] chars = s.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
			case 0:
				key = k0;
				break;
			case 1:
				key = k1;
				break;
			case 2:
				key = k2;
				break;
			case 3:
				key = k3;
				break;
			default:
				key = k4;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		// Interning makes equal results share one String instance.
		return new String(chars).intern();
	}

	/**
	 * Key set used for the outer class's strings and icon names.
	 */
	private static String decodeString(String s) {
		return decode(s, 10, 115, 114, 48, 34);
	}

	/**
	 * Key set used only by CustomXMLContainer's string table.
	 */
	private static String decodeContainerString(String s) {
		return decode(s, 79, 124, 49, 42, 19);
	}

	/**
	 * Key set used only by XMLTreeNodeRenderer's string table.
	 */
	private static String decodeRendererString(String s) {
		return decode(s, 79, 64, 36, 102, 52);
	}

	/**
	 * Sets up the editor container and toolbar actions; the tree does not exist yet, so the expand
	 * and collapse listeners read the tree field only when clicked.
	 */
	public JXMLPanel(boolean comparisonEnabled, boolean strict) {
		super(JSplitPane.VERTICAL_SPLIT);
		this.strictMode = strict;
		setOneTouchExpandable(true);
		bookmarkContext = new DefaultBookmarkContext(bookmarkIcon,
				new Color(220, 255, 220));
		container.getUIAccessibility().setInitialElementViewDividerLocation(
				largeLayout ? 1.0 : 0.75);
		container.getUIAccessibility().getEditor()
				.setSelectionColor(new Color(200, 200, 250));
		// Tracks unsaved edits for needsSave: any edit sets modified, and loading or creating a
		// new document clears it.
		container.addDocumentStateListener(new DocumentStateListener() {
			public void documentModified(XMLContainer xmlContainer) {
				modified = true;
			}

			public void newDocument(final XMLContainer xmlContainer) {
				modified = false;
			}
		});
		container.setBookmarkContext(bookmarkContext);
		container.setLocationListener(this);
		// Replaces xmlpad's element view with an attribute table that holds a reference back to
		// this panel.
		container.getUIAccessibility().setElementView(new JAttributeTable(this));
		expandAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// The last selected path component is the node the action works on; with nothing
				// selected the click is ignored.
				TreeNode row = (TreeNode) tree.getLastSelectedPathComponent();
				if (row != null) {
					expandAll(tree, row);
				}
			}
		});
		container.getTreeToolBarModel().addAction(expandAction);
		collapseAction.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent ae) {
				TreeNode row = (TreeNode) tree.getLastSelectedPathComponent();
				if (row != null) {
					collapseAll(tree, row);
				}
			}
		});
		container.getTreeToolBarModel().addAction(collapseAction);
		setTopComponent(container.getView());
		// Runs while tree is still null, so only the comparison panel is installed here;
		// setLastNodeParsed makes the tree editable later.
		setComparisonShown(comparisonEnabled);
	}

	/**
	 * multiDocEditor is what refreshEditor notifies after loads and saves; the other constructor
	 * leaves it null, which turns those notifications off.
	 */
	public JXMLPanel(JMultiDocXMLEditor ed, boolean comparisonEnabled, boolean strict) {
		this(comparisonEnabled, strict);
		multiDocEditor = ed;
	}

	public String getXmlText() {
		return container.getAccessibility().getText();
	}

	public void setXmlText(String text) {
		container.getAccessibility().setText(text);
	}

	/**
	 * Builds a root-to-node path by prepending each parent; for node C under B under root A, the
	 * list grows [C], [B, C], [A, B, C].
	 */
	public TreePath getTreePath(TreeNode rn) {
		List<Object> o = new ArrayList<Object>();
		o.add(rn);
		while (rn.getParent() != null) {
			o.add(0, rn.getParent());
			rn = rn.getParent();
			if (skipFlag) {
				break;
			}
		}
		Object[] path = new Object[o.size()];
		for (int i = 0; i < o.size(); i++) {
			path[i] = o.get(i);
			if (skipFlag) {
				break;
			}
		}
		return new TreePath(path);
	}

	/**
	 * Rules and text are cleared before loading so rules from the previous document never apply to
	 * the new one.
	 */
	public void loadFile(File f, String encoding) {
		resetDocument();
		container.loadDocument(f, encoding);
	}

	/**
	 * Converts the location URL to an absolute file path with forward slashes, so C:\docs\a.xml
	 * becomes C:/docs/a.xml; returns null when the document has no location.
	 */
	public String getDocumentPath() {

		if (container.getCurrentDocumentLocationURL() == null) {
			return null;
		}

		File f = new File(container.getCurrentDocumentLocationURL().getPath());
		String s = f.getAbsolutePath();
		return s.replace('\\', '/');
	}

	/**
	 * Clears the rules but keeps the panels installed, then empties the editor text.
	 */
	public void resetDocument() {
		if (valueDefs != null) {
			valueDefs.clear();
		}
		if (comparisonRules != null) {
			comparisonRules.clear();
		}
		container.getAccessibility().setText(null);
	}

	/**
	 * Expands a JTree deeply under a given node
	 */
	public void expandAll(JTree tree, TreeNode row) {
		// Pre-order walk: each node is expanded before its children, and each getTreePath call
		// walks back up to the root.
		tree.expandPath(getTreePath(row));
		for (int z = 0; z < row.getChildCount(); z++) {
			TreeNode rn = row.getChildAt(z);
			expandAll(tree, rn);
			if (skipFlag) {
				break;
			}
		}
	}

	/**
	 * Collapses a JTree deeply under a given node
	 * 
	 * @param tree
	 *            the JTree to collapse
	 * @param node
	 *            the root node
	 */
	public void collapseAll(JTree tree, TreeNode node) {
		// Post-order walk: children are collapsed before their parent, because JTree remembers the
		// expanded state of hidden descendants and would show them again when the parent is
		// re-expanded.
		for (int z = 0; z < node.getChildCount(); z++) {
			TreeNode rn = node.getChildAt(z);
			collapseAll(tree, rn);
			if (skipFlag) {
				break;
			}
		}
		tree.collapsePath(getTreePath(node));
	}

	/**
	 * Adds or removes the value definition rule for the given swing node
	 * 
	 * @param rn
	 *            swing node
	 * @param add
	 *            true if adding rule, remove if false
	 */
	@SuppressWarnings("javadoc")
	public void applyNodeAction(final SwingNode rn, boolean add, int index) {

		// Ends the checkbox edit session before the rule list and tree are changed underneath it.
		tree.getCellEditor().stopCellEditing();
		// A leaf being unchecked is removed by the index the renderer found for its key when the
		// row was drawn.
		if (!add && rn.getChildCount() == 0) { // Leaf node: remove by index
			valueDefs.removeRuleAt(index);
			tree.updateUI();
			return;
		}
		else { // General case, with specific handling of Text or Attribute
				// according to rule type
			if (!rn.isText() && !rn.isAttribute()) {
				// Element nodes ask which kind of rule to apply: -1 cancels, 10 covers this node's
				// attributes, 11 its text children, 12 attributes through the whole subtree, 13
				// text through the whole subtree; any other code falls through to a single rule
				// for the node.
				if (ruleTypeDialog == null) {
					ruleTypeDialog = new JCompRuleTypeSelDialog();
					ruleTypeDialog.centerDialog();
				}
				int ruleType = ruleTypeDialog.selectRuleType(add);
				if (ruleType == -1) {
					return;
				}
				if (ruleType == 10) {
					applyValueDefs(rn, add, false);
					tree.repaint();
					return;
				}
				if (ruleType == 11) {
					applyValueDefsToText(rn, add, false);
					tree.repaint();
					return;
				}
				if (ruleType == 12) {
					applyValueDefs(rn, add, true);
					tree.repaint();
					return;
				}
				if (ruleType == 13) {
					applyValueDefsToText(rn, add, true);
					tree.repaint();
					return;
				}
			} // End of specific rule type handling
		}
		if (add) { // Add rule
			if (rn.isText()) {
				// Rules on a text node are shown under the parent element's label, while the key
				// still points at the text node itself.
				valueDefPanel.addRule(rn.getParent().toString(), nodeKey(rn));
				if (!skipFlag) {
					tree.updateUI();
					return;
				}
			}
			// Attribute nodes, and element nodes whose dialog choice matched none of the codes,
			// get one rule named after the node.
			valueDefPanel.addRule(rn.toString(), nodeKey(rn));
			if (skipFlag) {
				valueDefs.removeRuleAt(index);
			}

		} else { // Remove rule
			valueDefs.removeRuleAt(index);
		}
		tree.updateUI();
	}

	/**
	 * Same flow as applyNodeAction, but the comparison panel needs only the node key and takes no
	 * display name.
	 */
	public void applyComparisonAction(final SwingNode rn, boolean add, int index) {

		tree.getCellEditor().stopCellEditing();
		if (!add && rn.getChildCount() == 0) { // Leaf node: remove by index
			comparisonRules.removeRuleAt(index);
			tree.updateUI();
			return;
		}
		else { // General case, with specific handling of Text or Attribute
				// according to rule type
			if (!rn.isText() && !rn.isAttribute()) {
				if (ruleTypeDialog == null) {
					ruleTypeDialog = new JCompRuleTypeSelDialog();
					ruleTypeDialog.centerDialog();
				}
				int ruleType = ruleTypeDialog.selectRuleType(add);
				if (ruleType == -1) {
					return;
				}
				if (ruleType == 10) {
					applyComparisonRules(rn, add, false);
					tree.repaint();
					return;
				}
				if (ruleType == 11) {
					applyComparisonToText(rn, add, false);
					tree.repaint();
					return;
				}
				if (ruleType == 12) {
					applyComparisonRules(rn, add, true);
					tree.repaint();
					return;
				}
				if (ruleType == 13) {
					applyComparisonToText(rn, add, true);
					tree.repaint();
					return;
				}
			} // End of specific rule type handling
		}
		if (add) { // Add rule
			comparisonPanel.addRuleByName(nodeKey(rn));
			if (skipFlag) {
				comparisonRules.removeRuleAt(index);
			}

		} else { // Remove rule
			comparisonRules.removeRuleAt(index);
		}
		tree.updateUI();
	}

	/**
	 * Get the xpath location of the provided node; if this node is mapped,
	 * append the mapped attribute and its value to the last level
	 */
	protected String nodeKey(SwingNode rn) {
		// Builds the node's key by recursing to the root and appending one segment per level: the
		// last xpath component for elements, or strings[5] for text nodes.
		Map<String, NodeDefinition> map = JXMLNodeDefinitionDialog.getInstance().getNodeDefinitions();
		NodeDefinition def = (map == null) ? null : map.get(rn.getNodeContent());
		String[] xpe = XString.split(rn.getXPathLocation(), "");
		String str = rn.isText() ? strings[5] : xpe[xpe.length - 1];
		// When a node definition exists for this node and the node carries its text attribute,
		// that attribute's name and value are added to the segment so sibling elements with the
		// same name get different keys.
		if (def != null) { // Node mapped : add its attribute
			String val = rn.getAttribute(def.getTextAttribute());
			if (val != null) {
				str += strings[7] + def.getTextAttribute() + strings[6] + val + strings[4];
			}
		}
		// The root contributes only its own segment; every other node prefixes its parent's full
		// key.
		return ((rn.getParent() == null) ? "" : nodeKey((SwingNode) rn.getParent())) + "" + str;
	}

	/** Add value defs to all attributes */
	public void applyValueDefs(final SwingNode rn, boolean add, boolean forChildren) {
		// Each attribute gets a key of the element's key plus strings[0] plus the attribute's
		// name; containsRule stops the same key from being added twice.
		List<SwingNode> attNodes = rn.getViewAttributeNodes(); // Attribute
																// nodes
		int i = 0;
		while (attNodes != null && i < attNodes.size()) {
			SwingNode xmlNode = attNodes.get(i);
			String key = nodeKey(rn) + strings[0] + xmlNode.toString();
			if (add) {
				if (!valueDefs.containsRule(key, false)) {
					valueDefPanel.addRule(xmlNode.toString(), key);
					if (skipFlag) {
						valueDefs.removeRuleByName(key, false);
					}
				}
			} else {
				valueDefs.removeRuleByName(key, false);
			}
			i++;
			if (skipFlag) {
				break;
			}
		}
		// When recursion is requested, every child is visited with recursion kept on, so the whole
		// subtree is covered.
		if (forChildren) {
			for (int j = 0; j < rn.getChildCount(); j++) { // Apply to children
				SwingNode swn = (SwingNode) rn.getChildAt(j);
				applyValueDefs((SwingNode) rn.getChildAt(j), add, true);
				if (skipFlag) {
					break;
				}
			}
		}
	}

	/** Add value defs to text nodes */
	public void applyValueDefsToText(final SwingNode rn, boolean add, boolean forChildren) {
		// A text node handles itself and returns; for an element, text children are always
		// visited, while element children are visited only when forChildren is true.
		if (rn.isText()) {
			String key = nodeKey(rn);
			if (add) {
				if (!valueDefs.containsRule(key, false)) {
					// The rule is labelled with the parent element's name, matching how
					// applyNodeAction labels rules on text nodes.
					valueDefPanel.addRule(rn.getParent().toString(), key);
					if (skipFlag) {
						valueDefs.removeRuleByName(key, false);
					}
				}
			} else {
				valueDefs.removeRuleByName(key, false);
			}
			if (!skipFlag) {
				return;
			}
		}
		// Example: an element with two text children and one element child, called with
		// forChildren false, only handles the two text children.
		for (int j = 0; j < rn.getChildCount(); j++) { // Apply to children
			SwingNode swn = (SwingNode) rn.getChildAt(j);
			if (forChildren || swn.isText()) {
				applyValueDefsToText((SwingNode) rn.getChildAt(j), add, true);
			}
			if (skipFlag) {
				break;
			}
		}
	}

	/** Add value comparison defs to all attributes */
	public void applyComparisonRules(final SwingNode rn, boolean add, boolean forChildren) {
		// Same walk as applyValueDefs, but keys join the element key and attribute name with
		// strings[3] and go to the comparison list.
		List<SwingNode> attNodes = rn.getViewAttributeNodes(); // Attribute
																// nodes
		int i = 0;
		while (attNodes != null && i < attNodes.size()) {
			SwingNode xmlNode = attNodes.get(i);
			String key = nodeKey(rn) + strings[3] + xmlNode.toString();
			if (add) {
				if (!comparisonRules.containsRule(key, false)) {
					comparisonPanel.addRuleByName(key);
					if (skipFlag) {
						comparisonRules.removeRuleByName(key, false);
					}
				}
			} else {
				comparisonRules.removeRuleByName(key, false);
			}
			i++;
			if (skipFlag) {
				break;
			}
		}
		if (forChildren) {
			for (int j = 0; j < rn.getChildCount(); j++) { // Apply to children
				SwingNode swn = (SwingNode) rn.getChildAt(j);
				applyComparisonRules((SwingNode) rn.getChildAt(j), add, true);
				if (skipFlag) {
					break;
				}
			}
		}
	}

	/** Add value comparison defs to text nodes */
	public void applyComparisonToText(final SwingNode rn, boolean add, boolean forChildren) {
		// Same walk as applyValueDefsToText, applied to the comparison list.
		if (rn.isText()) {
			String key = nodeKey(rn);
			if (add) {
				if (!comparisonRules.containsRule(key, false)) {
					comparisonPanel.addRuleByName(key);
					if (skipFlag) {
						comparisonRules.removeRuleByName(key, false);
					}
				}
			} else {
				comparisonRules.removeRuleByName(key, false);
			}
			if (!skipFlag) {
				return;
			}
		}
		for (int j = 0; j < rn.getChildCount(); j++) { // Apply to children
			SwingNode swn = (SwingNode) rn.getChildAt(j);
			if (forChildren || swn.isText()) {
				applyComparisonToText((SwingNode) rn.getChildAt(j), add, true);
			}
			if (skipFlag) {
				break;
			}
		}
	}

	/**
	 * A document that has never been saved counts as needing a save even when it has not been
	 * edited.
	 */
	public boolean needsSave() {
		return (container.getCurrentDocumentLocation() == null) || modified;
	}

	public String getName() {

		// container can still be null here while the JSplitPane superclass constructor runs,
		// because field initializers run only after it returns.
		String loc = container != null ? container.getCurrentDocumentLocation() : null;
		if (loc == null) {
			return super.getName();
		}
		loc = loc.replace('\\', '/');
		// Keeps only the part after the last slash, so C:\docs\a.xml yields a.xml.
		return loc.substring(loc.lastIndexOf('/') + 1);
	}

	/**
	 * Unlike getName, this returns the full location as stored, without changing separators.
	 */
	public String getDocumentName() {
		String loc = container.getCurrentDocumentLocation();
		if (loc == null) {
			loc = super.getName();
		}
		return loc;
	}

	/**
	 * Follows the editor caret: the value-definition panel is updated and the method returns there
	 * unless skipFlag is set, so the comparison panel is reached only when no value-definition
	 * panel exists.
	 */
	public void locationChanged(final LocationEvent le) {
		// Update selection in panels
		if (valueDefPanel != null) {
			valueDefPanel.selectRuleByName(le.getXPathLocation(), false);
			if (!skipFlag) {
				return;
			}
		}
		if (comparisonPanel != null) {
			comparisonPanel.selectRuleByName(le.getXPathLocation(), false);
		}
	}

	/**
	 * A null event, as sent from setLastNodeParsed, or a cleared selection falls through to
	 * disabling both expand and collapse.
	 */
	public void onSelectionChanged(final TreeSelectionEvent tse) {
		if (tse != null && tse.getNewLeadSelectionPath() != null) {
			SwingNode swingNode = (SwingNode) tse.getNewLeadSelectionPath()
					.getLastPathComponent();
			// In form view the form editor follows the tree selection.
			if (viewMode == MODE_FORM) {
				formEditor.showNode(swingNode);
			}
			expandAction.setEnabled(swingNode.getChildCount() > 0);
			collapseAction.setEnabled(swingNode.getChildCount() > 0);
			// Update selection in panels
			if (valueDefPanel != null) {
				valueDefPanel.selectRuleByName(swingNode.getXPathLocation(), false);
				if (!skipFlag) {
					return;
				}
			}
			if (comparisonPanel != null) {
				comparisonPanel.selectRuleByName(swingNode.getXPathLocation(), false);
			}
			if (!skipFlag) {
				return;
			}
		}
		expandAction.setEnabled(false);
		collapseAction.setEnabled(false);
	}

	/**
	 * Each time the panel is shown from a hidden state, a new empty rule list is created, so rules
	 * dropped when it was hidden do not come back.
	 */
	public void setComparisonShown(boolean shown) {
		if (shown) {
			if (!isComparisonShown()) {
				comparisonRules = new ComparisonRuleList(strictMode);
				// Any rule change repaints the attribute view and rechecks whether form view is
				// needed.
				comparisonRules.addTableModelListener(new TableModelListener() {
					public void tableChanged(final TableModelEvent tme) {
						container.getUIAccessibility().getElementView().getView()
								.repaint();
						updateRuleState();
					}
				});
				comparisonPanel = new JComparisonRulePanel(comparisonRules);
				comparisonPanel.addSelectionListener(new ListSelectionListener() {
					public void valueChanged(final ListSelectionEvent e) {
						if (!e.getValueIsAdjusting()) {
							refreshComparison();
						}
					}
				});
				// Replacing the bottom component makes isExtractionShown false, but valueDefs and
				// valueDefPanel keep their values.
				setBottomComponent(comparisonPanel); // Comparison panel
				setResizeWeight(largeResize ? 1.0 : 0.75);
				// With no tree yet, setLastNodeParsed later makes the tree editable and installs
				// the renderer and editor instead.
				if (tree != null) {
					tree.setEditable(true);
					XMLTreeNodeRenderer nodeRenderer = new XMLTreeNodeRenderer(tree);
					tree.setCellRenderer(nodeRenderer);
					tree.setCellEditor(new XMLTreeNodeEditor(nodeRenderer));
				}
			}
		} else {
			// Hiding drops the rule list, so its rules are lost.
			comparisonRules = null;
			comparisonPanel = null;
			setBottomComponent(null);
			if (tree != null) {
				tree.setEditable(false);
			}
		}
	}

	/** Updates views when a new rule is selected */
	final void refreshComparison() {
		// The criterion's name is the node key, which the container's tree listeners resolve as a
		// path.
		Criterion cr = comparisonPanel.getSelectedRule();
		if (cr != null) { // Select it in tree
			String xpath = cr.getName();
			TreeListeners tl = container.getTreeListeners();
			tl.selectNodeFromPath(xpath);
			// The null-event click makes the container select the node in the attribute table and
			// scroll the editor to it.
			tl.mouseClicked(null); // Select node in attibute table, scroll in
									// editor
			selectXPath(xpath); // Select node in xml panel tree
		}
		if (tree != null) {
			tree.repaint();
		}
		updateRuleState();
	}

	/**
	 * Showing when already shown returns early, so existing rules are kept; shown false reaches
	 * the code below that drops the list and panel.
	 */
	public void setExtractionShown(boolean shown) {
		if (shown) {
			if (isExtractionShown()) {
				return;
			}
			valueDefs = new RuleTableModel();
			valueDefs.addTableModelListener(new TableModelListener() {
				public void tableChanged(final TableModelEvent tme) {
					container.getUIAccessibility().getElementView().getView()
							.repaint();
					updateRuleState();
				}
			});
			valueDefPanel = new JValueDefPanel(valueDefs);
			valueDefPanel.addSelectionListener(new ListSelectionListener() {
				public void valueChanged(final ListSelectionEvent e) {
					if (!e.getValueIsAdjusting()) {
						refreshExtraction();
					}
				}
			});
			setBottomComponent(valueDefPanel); // Bottom << Value defs panel
			setResizeWeight(largeResize ? 1.0 : 0.75);
			if (tree == null) {
				// Without a tree, setLastNodeParsed later makes the tree editable and installs the
				// renderer and editor.
				return;
			}
			tree.setEditable(true);
			final XMLTreeNodeRenderer nodeRenderer = new XMLTreeNodeRenderer(
					tree);
			tree.setCellRenderer(nodeRenderer);
			tree.setCellEditor(new XMLTreeNodeEditor(nodeRenderer));
			if (!skipFlag) {
				return;
			}
		}
		valueDefs = null;
		valueDefPanel = null;
		setBottomComponent(null);
		if (tree != null) {
			tree.setEditable(false);
		}
	}

	/**
	 * Updates views when a new rule is selected
	 */
	final void refreshExtraction() {
		// For extraction rules the rule value, not its name, holds the node key used to find the
		// node.
		ExtractionNode td = valueDefPanel.getSelectedRule();
		if (td != null) { // Select it in tree
			String xpath = td.getValue();
			TreeListeners tl = container.getTreeListeners();
			tl.selectNodeFromPath(xpath);
			tl.mouseClicked(null); // Select node in attibute table, scroll in
									// editor
			selectXPath(xpath); // Select node in xml panel tree
		}
		if (tree != null) {
			tree.repaint();
		}
		updateRuleState();
	}

	private void selectXPath(String xpath) {
		// The true argument is passed through to the root node's xpath lookup; the found node's
		// path is then built from root down, as in getTreePath.
		TreeNode sn = (SwingNode) ((SimpleNode) tree.getModel().getRoot())
				.getNodeForXPathLocation(xpath, true);
		List<Object> o = new ArrayList<Object>();
		o.add(sn);
		while (sn.getParent() != null) {
			o.add(0, sn.getParent());
			sn = sn.getParent();
			if (skipFlag) {
				break;
			}
		}
		tree.setSelectionPath(new TreePath(o.toArray()));
	}

	/**
	 * Update view mode in correspondance with selected row in value defs table
	 */
	final void updateRuleState() {
		// Only switches into form view, never back; a direct-type extraction rule or a compound
		// comparison criterion forces it.
		if (valueDefPanel != null) { // Value defs panel
			ExtractionNode td = valueDefPanel.getSelectedRule();
			if (td != null && td.isDirectType()) { // Direct TYPE
				setViewMode(JXMLPanel.MODE_FORM);
			}
			// Returns here unless skipFlag is set, so the comparison panel is checked only when no
			// value-definition panel exists.
			if (!skipFlag) {
				return;
			}
		}
		Criterion cr = comparisonPanel.getSelectedRule();
		if (cr != null && cr.isCompound()) {
			setViewMode(JXMLPanel.MODE_FORM);
		}
	}

	/**
	 * Lets the owning multi-document editor re-evaluate its actions after loads and saves.
	 */
	public void refreshEditor() {
		if (multiDocEditor != null) {
			multiDocEditor.updateActions();
		}
	}

	/**
	 * Switches between tree and form view.
	 * 
	 * @param mode
	 *            view mode (tree, form)
	 */
	public void setViewMode(int mode) {
		// cardPanel must already be captured by setLastNodeParsed. Entering form view saves the
		// secondary split pane's divider and weight and moves its bottom component into the form
		// editor; leaving restores both.
		if (viewMode != mode) { // If change
			cardPanel.removeAll();
			JSplitPane sp = container.getUIAccessibility().getSecondarySplitPane();
			if (mode == MODE_FORM) {
				savedDivider = sp.getDividerLocation();
				savedWeight = sp.getResizeWeight();
				sp.setBottomComponent(null);
				if (formEditor == null) {
					formEditor = new JXMLFormEditor(this);
					if (skipFlag) {
						formEditor.setDetailComponent(savedBottom);
					}
				} else {
					formEditor.setDetailComponent(savedBottom);
				}
				// The card panel shows either the form editor or the tree card, added under the
				// names strings[1] and strings[2].
				cardPanel.add(formEditor, strings[1]);
				SwingNode sn = (SwingNode) tree.getLastSelectedPathComponent();
				if (sn != null) {
					formEditor.showNode(sn);
				}
				if (!skipFlag) {
					cardPanel.revalidate();
					container.getView().repaint();
					viewMode = mode;
					return;
				}
			}
			// Reached when switching to tree view from form view, which is the only way viewMode
			// can differ from MODE_TREE, so formEditor already exists.
			formEditor.clear();
			sp.setBottomComponent(savedBottom);
			sp.setDividerLocation(savedDivider);
			sp.setResizeWeight(savedWeight);
			cardPanel.add(treeCard, strings[2]);
			cardPanel.revalidate();
			container.getView().repaint();
			viewMode = mode;
		}
	}

	public int getViewMode() {
		return viewMode;
	}

	public JValueDefPanel getValueDefPanel() {
		return valueDefPanel;
	}

	public RuleTableModel getValueDefs() {
		return valueDefs;
	}

	public void refreshValueDefPanel() {
		if (valueDefPanel != null) {
			valueDefPanel.refresh();
		}
	}

	/**
	 * Returns a copy of the rules, or null when extraction was never set up.
	 */
	public List<ExtractionNode> getValueDefList() {
		return valueDefs == null ? null : valueDefs.copyRules();
	}

	public ExtractionNode[] getValueDefArray() {
		return (valueDefs == null) ? null : valueDefs.toArray();
	}

	public JComparisonRulePanel getComparisonPanel() {
		return comparisonPanel;
	}

	public ComparisonRuleList getComparisonRules() {
		return comparisonRules;
	}

	public Component getOriginalBottom() {
		return savedBottom;
	}

	/**
	 * Compares the bottom component by identity; the null check keeps a hidden panel with a null
	 * field from counting as shown.
	 */
	public boolean isExtractionShown() {
		return (getBottomComponent() != null) && (getBottomComponent() == valueDefPanel);
	}

	/**
	 * Only a non-empty list shows the panel; an empty or null list on a hidden panel still gets a
	 * model, but no panel displays it.
	 */
	public void setValueDefs(List<ExtractionNode> defs) {
		if (defs != null && defs.size() > 0) {
			setExtractionShown(true);
		}
		if (valueDefs == null) {
			valueDefs = new RuleTableModel();
		}
		valueDefs.setRules(defs);
	}

	public boolean isComparisonShown() {
		return (getBottomComponent() != null) && (getBottomComponent() == comparisonPanel);
	}

	public void resetComparisonRules() {
		if (comparisonPanel != null) {
			comparisonPanel.stopEditing();
		}
	}

	public List<Criterion> getComparisonList() {
		return comparisonRules == null ? null : comparisonRules.copyRules();
	}

	public Criterion[] getComparisonArray() {
		return comparisonRules == null ? null : comparisonRules.toArray();
	}

	/**
	 * Only a non-empty list shows the comparison panel; otherwise the rules go into a list that no
	 * panel displays.
	 */
	public void setComparisonRules(List<Criterion> rules) {
		if (rules != null && rules.size() > 0) {
			if (!isComparisonShown()) {
				setComparisonShown(true);
			}
		}
		if (comparisonRules == null) {
			comparisonRules = new ComparisonRuleList(strictMode);
		}
		comparisonRules.setRules(rules);
	}

	public XMLContainer getContainer() {
		return container;
	}

	public static void setLargeLayout(boolean largeLayout) {
		JXMLPanel.largeLayout = largeLayout;
	}

	public static void setLargeResize(boolean largeResize) {
		JXMLPanel.largeResize = largeResize;
	}

	/**
	 * Inner class, so its overrides read and change the enclosing panel's rule lists, tree and
	 * card state directly.
	 */
	class CustomXMLContainer extends XMLContainer {
		private static final String[] containerStrings;

		static {
			String[] tmpArray = new String[19];
			tmpArray[0] = decodeContainerString("");
			tmpArray[1] = decodeContainerString("");
			tmpArray[2] = decodeContainerString("");
			tmpArray[3] = decodeContainerString("");
			tmpArray[4] = decodeContainerString("");
			tmpArray[5] = decodeContainerString("");
			tmpArray[6] = decodeContainerString("");
			tmpArray[7] = decodeContainerString("");
			tmpArray[8] = decodeContainerString("");
			tmpArray[9] = decodeContainerString("");
			tmpArray[10] = decodeContainerString("");
			tmpArray[11] = decodeContainerString("");
			tmpArray[12] = decodeContainerString("");
			tmpArray[13] = decodeContainerString("");
			tmpArray[14] = decodeContainerString("");
			tmpArray[15] = decodeContainerString("");
			tmpArray[16] = decodeContainerString("");
			tmpArray[17] = decodeContainerString("");
			tmpArray[18] = decodeContainerString("");
			containerStrings = tmpArray;
		}

		/**
		 * New documents start from a template whose comment names the product and the current
		 * date, formatted with the shared dateFormat.
		 */
		public XMLTemplate getTemplate() {
			XMLTemplate def = new XMLTemplate();
			def.setComment(containerStrings[6] + RuntimeEnv.getInstance().getProductName()
					+ containerStrings[5] + dateFormat.format(new Date()) + " ");
			return def;
		}

		/**
		 * Called after each parse, but the setup below runs only once, the first time cardPanel is
		 * null.
		 */
		public void setLastNodeParsed(final SimpleNode root) {
			if (cardPanel == null) {
				// The right side of the container's split pane is the card panel; its first
				// component is the tree card restored by setViewMode.
				cardPanel = (JPanel) container.getUIAccessibility().getSplitPane()
						.getRightComponent();
				treeCard = cardPanel.getComponent(0);
				// The element view at the bottom of the secondary split pane is kept so form view
				// can move it into the form editor and tree view can put it back.
				savedBottom = container.getUIAccessibility().getSecondarySplitPane()
						.getBottomComponent();
				JToolBar tlb = getUIAccessibility().getToolBar();
				if (tlb != null) {
					tlb.setFloatable(false);
				}
				// The identity check keeps the selection listener from being added twice to the
				// same tree.
				if (JXMLPanel.this.tree != getUIAccessibility().getTree()) {
					JXMLPanel.this.tree = getUIAccessibility().getTree();
					ToolTipManager.sharedInstance().registerComponent(JXMLPanel.this.tree);
					JXMLPanel.this.tree.addTreeSelectionListener(new TreeSelectionListener() {
						public void valueChanged(final TreeSelectionEvent tse) {
							JXMLPanel.this.onSelectionChanged(tse);
						}
					});
					// A null event disables expand and collapse until the user selects a node.
					JXMLPanel.this.onSelectionChanged(null);
				}
				// The tree is editable, and gets the checkbox cell editor, only while a rule panel
				// is shown.
				JXMLPanel.this.tree.setEditable(JXMLPanel.this.isComparisonShown()
						|| JXMLPanel.this.isExtractionShown());
				XMLTreeNodeRenderer nodeRenderer = new XMLTreeNodeRenderer(JXMLPanel.this.tree);
				JXMLPanel.this.tree.setCellRenderer(nodeRenderer);
				if (JXMLPanel.this.isComparisonShown() || JXMLPanel.this.isExtractionShown()) {
					JXMLPanel.this.tree.setCellEditor(new XMLTreeNodeEditor(nodeRenderer));
				}
			}
		}

		/**
		 * With no file given, the user picks one, starting in the working directory or else the
		 * current document's folder; cancelling returns false.
		 */
		protected boolean loadDocument(File file, String encoding) {
			logger.fine(containerStrings[15]);
			if (file == null) {
				fileChooser.setFileFilter(getDocumentInfo().getFileFilter());
				if (getDocumentInfo().getWorkingDirectory() != null) {
					fileChooser.setCurrentDirectory(new File(getDocumentInfo()
							.getWorkingDirectory()));
				}
				else if (getDocumentInfo().getCurrentDocumentLocation() != null) {
					fileChooser.setCurrentDirectory(new File(getDocumentInfo()
							.getCurrentDocumentLocation()).getParentFile());
				}
				if (fileChooser.showOpenDialog(getView()) == JFileChooser.CANCEL_OPTION) {
					return false;
				}
				file = fileChooser.getSelectedFile();
			}
			try {
				// The string names the XMLReader class the SAX reader should use.
				SAXReader docParser = new SAXReader(containerStrings[11]);
				// Every external entity resolves to an empty input, so external DTDs and entities
				// are never fetched while parsing.
				docParser.setEntityResolver(new EntityResolver() {
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				Document d = null;
				// Without an explicit encoding the file is read with the platform's default
				// charset.
				if (encoding == null) {
					d = docParser.read(new FileReader(file));
				} else {
					d = docParser.read(new InputStreamReader(new FileInputStream(file),
							encoding));
				}

				// The location is set before the content is checked, so even a wrapped file that
				// falls back to plain text keeps its path.
				setCurrentDocumentLocation(file.getAbsolutePath().replace('\\', '/'));
				Element root = d.getRootElement();
				// A root element with this qualified name in XmlNames.namespace marks a saved
				// document with comparison rules; anything else is loaded as plain XML.
				if (root != null
						&& root.getQName().equals(
								new QName(containerStrings[16], XmlNames.namespace))) {
					try { // Document text plus comparison rules
						JXMLPanel.this.setComparisonShown(true);
						JXMLPanel.this.comparisonRules.clear(); // the loaded rules replace those shown
						Element eltXML = root.element(new QName(containerStrings[12],
								XmlNames.namespace));
						// The first child node of the XML element, a CDATA section, holds the
						// document text.
						getAccessibility().setText(eltXML.node(0).getText());// innermost
																				// CDATA
						Element eltRules = root.element(new QName(containerStrings[14],
								XmlNames.namespace));
						// Each child element of the rules element becomes one Criterion.
						Iterator<Element> it = eltRules.elementIterator();
						while (it.hasNext()) {
							JXMLPanel.this.comparisonRules.addRule(new Criterion(it.next()));
							if (skipFlag) {
								break;
							}
						}
						JXMLPanel.this.refreshEditor();
						return true;
					} catch (Exception ex) { // plain xml file
						JOptionPane.showMessageDialog(getView(), containerStrings[9],
								containerStrings[18], JOptionPane.WARNING_MESSAGE);
					}
				}
				// The text is produced from the parsed tree, so the editor shows dom4j's output
				// rather than the file's original bytes.
				getAccessibility().setText(d.asXML()); // Plain xml file
			} catch (Exception exc) {
				logger.log(Level.WARNING, containerStrings[13]
						+ file.getAbsolutePath().replace('\\', '/'), exc);
				JOptionDialog.showException(containerStrings[10], containerStrings[17]
						+ file.getAbsolutePath().replace('\\', '/'), exc);
				JXMLPanel.this.refreshEditor();
				return false;
			} finally {
				// Runs on every exit path, including the early returns inside the try block.
				Runtime.getRuntime().gc();
			}
			JXMLPanel.this.refreshEditor();
			return true;
		}

		/**
		 * Asks for a target file starting in the working directory or else the current document's
		 * folder, then saves through saveDocument.
		 */
		protected boolean saveDocumentAs() {
			logger.fine(containerStrings[8]);
			fileChooser.setFileFilter(getDocumentInfo().getFileFilter());
			if (getDocumentInfo().getWorkingDirectory() != null) {
				fileChooser
						.setCurrentDirectory(new File(getDocumentInfo().getWorkingDirectory()));
			} else if (getDocumentInfo().getCurrentDocumentLocation() != null) {
				File f = new File(getDocumentInfo().getCurrentDocumentLocation());
				fileChooser.setCurrentDirectory(f.getParentFile());
			}
			if (fileChooser.showSaveDialog(getView()) == JFileChooser.APPROVE_OPTION) {
				String location = "" + fileChooser.getSelectedFile();
				if (location.indexOf("") == -1) {
					location = location + "" + getDocumentInfo().getDefaultFileExt();
				}
				try {
					// The location is set again only after a successful save.
					if (saveDocument(location)) {
						setCurrentDocumentLocation(location);
					} else {
						return false;
					}
				} catch (Throwable ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(getView(), ex.getMessage(), containerStrings[7],
							JOptionPane.ERROR_MESSAGE);
					JXMLPanel.this.refreshEditor();
					return false;
				}
			} else {
				JXMLPanel.this.refreshEditor();
				return false;
			}
			JXMLPanel.this.refreshEditor();
			return true;
		}

		/**
		 * The location is set before writing, so it changes even when the write later fails.
		 */
		protected boolean saveDocument(final String location) {
			logger.fine(containerStrings[0] + location + "");
			setCurrentDocumentLocation(location);
			final Document d = DocumentHelper.createDocument();
			// Only a shown comparison panel with at least one rule produces the wrapped format;
			// otherwise xmlpad's standard save action writes the plain text.
			if (JXMLPanel.this.isComparisonShown() && JXMLPanel.this.comparisonRules.getRowCount() > 0) {
				Element root = d.addElement(new QName(containerStrings[2], XmlNames.namespace));
				root.add(XmlNames.namespace);
				Element eltXML = root.addElement(new QName(containerStrings[4],
						XmlNames.namespace));
				// The document text goes into a CDATA section so its markup is kept as text inside
				// the wrapper.
				eltXML.addCDATA(getAccessibility().getText());
				eltXML.add(XmlNames.namespace);
				Element eltDefs = root.addElement(new QName(containerStrings[1],
						XmlNames.namespace));
				eltDefs.add(XmlNames.namespace);
				List<Criterion> rules = JXMLPanel.this.comparisonRules.copyRules();
				for (int i = 0; i < rules.size(); i++) {
					Criterion cr = rules.get(i);
					eltDefs.add(cr.toXmlElement());
					if (skipFlag) {
						break;
					}
				}
				if (!skipFlag) {
					try {
						// FileWriter writes in the platform's default charset.
						FileWriter fw = new FileWriter(location);
						d.write(fw);
						fw.close();
					} catch (IOException ex) {
						JOptionPane
								.showMessageDialog(getView(), containerStrings[3] + ex.getMessage());
						JXMLPanel.this.refreshEditor();
						return false;
					}
					JXMLPanel.this.refreshEditor();
					return true;
				}
			}
			// Reached when there are no rules, or when skipFlag skips the wrapped write.
			return saveAction.notifyAction();
		}
	}

	/**
	 * Tree node renderer with rule check boxes
	 */
	class XMLTreeNodeRenderer extends FastTreeRenderer {
		private static final String[] rendererStrings;

		static {
			String[] tmpArray = new String[10];
			tmpArray[0] = decodeRendererString("");
			tmpArray[1] = decodeRendererString("");
			tmpArray[2] = decodeRendererString("");
			tmpArray[3] = decodeRendererString("");
			tmpArray[4] = decodeRendererString("");
			tmpArray[5] = decodeRendererString("");
			tmpArray[6] = decodeRendererString("");
			tmpArray[7] = decodeRendererString("");
			tmpArray[8] = decodeRendererString("");
			tmpArray[9] = decodeRendererString("");
			rendererStrings = tmpArray;
		}

		JTree tree;
		/**
		 * Set by activateError; while non-null the root row uses rootIcon.
		 */
		String errorText;

		XMLTreeNodeRenderer(JTree tree) {
			super(container);
			this.tree = tree;
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row, boolean hasF) {

			final SwingNode node = (SwingNode) value;
			Map<String, NodeDefinition> defs = JXMLNodeDefinitionDialog.getInstance()
					.getNodeDefinitions();
			// Text nodes get a fixed label; elements use their node text unless a node definition
			// gives a non-empty text attribute, and a non-empty title attribute is appended to it.
			String s = (node.isText()) ? rendererStrings[2] : node.toString();
			NodeDefinition nodeDef = null; // Node definition, null if not
											// matching
			if (!node.isText()) {
				nodeDef = (defs == null) ? null : defs.get(node.toString());
				if (nodeDef != null) {
					if (nodeDef.getTextAttribute() != null) { // Text attribute
						String txt = node.getAttribute(nodeDef.getTextAttribute());
						if (txt != null && !txt.equals("")) {
							s = txt;
						}
					}
					if (nodeDef.getTitleAttribute() != null) { // Title attribute
						String ttl = node.getAttribute(nodeDef.getTitleAttribute());
						if (ttl != null && !ttl.equals("")) {
							s += rendererStrings[0] + ttl + "";
						}
					}
				}
			}
			// The label text is built from markup pieces, with extra pieces added only when the
			// row is selected.
			final JLabel lbl = new JLabel(rendererStrings[8] + (sel ? rendererStrings[4] : "")
					+ rendererStrings[5] + s + rendererStrings[6] + (sel ? rendererStrings[7] : "")
					+ rendererStrings[1]);

			if (node.isText()) {
				lbl.setIcon(textIcon);
				// The tooltip is set on the whole panel, not on the label, and only while a text
				// row is being drawn.
				JXMLPanel.this.setToolTipText(node.toString());
			} else if (errorText != null && node.getParent() == null) {
				lbl.setIcon(rootIcon);
			} else if (nodeDef == null || nodeDef.getIcon() == null) {
				lbl.setIcon(defaultIcon);
			} else { // Node definition found for the drawn node
				lbl.setIcon(nodeDef.getIcon());
			}

			// When both lists exist, the value-definition list decides the checkbox and the
			// comparison list is ignored.
			boolean isValDefs = valueDefs != null;

			final int idx;
			JCheckBox box = null;
			if (isValDefs) {
				final String nodeKey = nodeKey(node);
				// idx is the rule's position at render time; the click handler passes it on, so it
				// is used only if the list has not changed since the row was drawn.
				idx = valueDefs.indexOfRule(nodeKey, false);
				box = new JCheckBox("", idx >= 0);
				box.setIcon((idx >= 0) ? ExtractionIcons.EXTRACTION_ICON : ExtractionIcons.NO_EXTRACTION_ICON);
				box.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
				box.setOpaque(true);
				box.setBackground(Color.white);
				box.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						JCheckBox cb = (JCheckBox) e.getSource();
						applyNodeAction(node, cb.isSelected(), idx);
					}
				});
			} else if (comparisonRules != null) {
				final String nodeKey = nodeKey(node);
				idx = comparisonRules.indexOfRule(nodeKey, false);
				box = new JCheckBox("", idx >= 0);
				box.setIcon((idx >= 0) ? ComparisonIcons.COMPARISON_ICON
						: ComparisonIcons.NO_COMPARISON_ICON);
				box.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
				box.setOpaque(true);
				box.setBackground(Color.white);
				box.addActionListener(new ActionListener() {
					public void actionPerformed(final ActionEvent e) {
						JCheckBox cb = (JCheckBox) e.getSource();
						applyComparisonAction(node, cb.isSelected(), idx);
					}
				});
			}

			// A fresh container is built for each call, with the checkbox at rendererStrings[9]
			// and the label at rendererStrings[3].
			JComponent cp = new JComponent() {
			};
			cp.setLayout(new BorderLayout());
			if (box != null) {
				cp.add(box, rendererStrings[9]);
			}
			cp.add(lbl, rendererStrings[3]);
			return cp;
		}

		/**
		 * Records the error message before passing it to the superclass, so later renders can give
		 * the root row its special icon.
		 */
		public void activateError(String errMsg) {
			errorText = errMsg;
			super.activateError(errMsg);
		}
	}

	/**
	 * Uses the renderer's own component as the editor, so a click on a row reaches the live
	 * checkbox.
	 */
	class XMLTreeNodeEditor extends DefaultCellEditor {

		XMLTreeNodeRenderer renderer;

		SwingNode node;

		XMLTreeNodeEditor(XMLTreeNodeRenderer nodeRenderer) {
			super(new JTextField());
			renderer = nodeRenderer;
			// A single click starts editing, so one click on the checkbox toggles the rule.
			setClickCountToStart(1);
		}

		public Component getTreeCellEditorComponent(final JTree tree, final Object value,
				final boolean isSelected, final boolean expanded, final boolean leaf,
				final int row) {

			this.node = (SwingNode) value;
			JComponent c = (JComponent) renderer.getTreeCellRendererComponent(tree, value,
					true, expanded, leaf, row, true);
			// Replacing DefaultCellEditor's editorComponent field makes the rendered panel the
			// component the tree shows while editing.
			editorComponent = c;
			return editorComponent;
		}

		/**
		 * Reports success without calling the superclass, so no editingStopped event is fired from
		 * here.
		 */
		public boolean stopCellEditing() {
			return true;
		}
	}
}
