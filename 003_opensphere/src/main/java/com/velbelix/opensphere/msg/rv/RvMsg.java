/*
 * Represents one Rendezvous message as an editable tree node holding send and reply subjects,
 * active and shared flags, and a list of RvMsgField children. It converts both ways between itself
 * and a dom4j Element for saving, and between itself and a TibrvMsg for sending and receiving. It
 * also builds a flat string that tree search matches against. readFromMessage either rebuilds the
 * children or refreshes the existing ones in place when the incoming message keeps the same shape.
 * The editor panel and table model are created lazily and kept in fields, and comparison and
 * extraction rules come from GenericMessage.
 */
package com.velbelix.opensphere.msg.rv;

import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.msg.BaseMessageNode;
import com.velbelix.opensphere.msg.GenericMessage;
import com.velbelix.opensphere.msg.rv.custom.CustomSearch;
import com.velbelix.opensphere.msg.rv.editors.JRvMsgEditor;
import com.velbelix.opensphere.msg.rv.ui.MenuRvMsg;
import com.velbelix.opensphere.msg.ui.AbstractMsgEditorPanel;
import com.velbelix.opensphere.msg.ui.ClassAvailability;
import com.velbelix.opensphere.msg.ui.JMessageTree;
import com.velbelix.opensphere.xml.XmlNode;
import com.velbelix.opensphere.xml.comparison.Criterion;
import com.velbelix.opensphere.xml.extraction.ExtractionNode;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.tree.EditableTreeNode;
import com.japisoft.fastparser.node.SimpleNode;
import com.japisoft.xmlpad.editor.XMLEditor;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgField;

import java.awt.Component;
import java.io.File;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.dom4j.Element;
import org.dom4j.tree.BaseElement;

public class RvMsg extends GenericMessage implements EditableTreeNode {
	
	private static final long serialVersionUID = 1L;
	private static Logger LOGGER;
	public static final String PROPERTY_NAME;
	public static final String PROPERTY_TYPE;
	public static final String PROPERTY_VALUE;
	public static final String PROPERTY_LABEL;
	public static final String PROPERTY_PATH;
	public static final String PROPERTY_DESCRIPTION;
	public static ImageIcon ICON;
	protected String sendSubject;
	protected String replySubject;
	/**
	 * Built lazily by getTableModel; addField and performAction receive it as is, so it is null
	 * until the table has been requested once.
	 */
	protected RvNodeTableModel tableModel;
	/**
	 * Defaults to true, and the Element constructor keeps that value when neither explicit
	 * attribute is present.
	 */
	protected boolean active = true;
	protected boolean shared;
	/**
	 * Read through getPublisher, which returns only the root message's value, so setting it on a
	 * nested message has no effect on lookups.
	 */
	protected RvPublisher publisher;
	
	/**
	 * Decides whether getElement writes the active and shared attributes; it is set by the first
	 * constructor's argument, by either attribute being present on load, or by setEnabled.
	 */
	protected boolean explicit;
	protected boolean substitutionDisabled;
	protected boolean replying;
	
	
	
	public RvMsg(TibrvMsg message, boolean explicit) throws Exception{
		super();
		// Passing true makes readFromMessage discard any children and rebuild them from the
		// message's fields.
		readFromMessage(message,true);
		this.explicit = explicit;
	}

	/**
	 * A missing subject attribute yields an empty string from valueOf, so subjects loaded here are
	 * never null.
	 */
	public RvMsg(Element element) throws Exception {
		super();
		sendSubject = element.valueOf(strings[10]);
		replySubject = element.valueOf(strings[8]);

		// Either attribute being present marks the message explicit, so a later getElement writes
		// both flags back and a save/load round trip keeps them.
		if(element.attribute(strings[9])!=null){
			explicit = true;
			active = element.valueOf(strings[11]).equals(strings[6]);
		}
		if(element.attribute(strings[12])!=null){
			explicit = true;
			shared = element.valueOf(strings[5]).equals(strings[7]);
		}

		// Every child element becomes an RvMsgField in document order, which fixes the field order
		// used later by toTibrvMsg.
		for (Iterator<?> iter = element.elementIterator(); iter.hasNext();) {
			Element e = (Element) iter.next();

			RvMsgField block = new RvMsgField(e);
			addChild(block);
		}
	}
	
	

	@Override
	public boolean isSimpleValue(){
		return false;			
	}
	
	/**
	 * The copy is made by round-tripping through getElement, so only what that element carries
	 * survives; substitutionDisabled, replying, the editor and the table model start fresh in the
	 * copy.
	 */
	public RvMsg copy(){
		RvMsg copy = null;
		
		try {		
	
			copy = new RvMsg(getElement());
		
			copy.setComparisons(getComparisons());
	
			copy.setExtractions(getExtractions());
		
			copy.setFunctions(getFunctions());
			
			copy.setAssociations(getAssociations());
			copy.setPublisher(publisher);
		} catch (Exception e) {
			// After the dialog, the method returns null if construction failed, or a copy with
			// only some rule sets applied if a later setter threw, so callers such as clone must
			// expect null.
			JOptionDialog.showException(strings[39], strings[40], e);
		}
		return copy;
		
	}

	@Override
	public boolean updateNode(String nodeName, boolean caseSensitive) {
		// A global match-all search short-circuits before any subject or field text is examined.
		if (CustomSearch.matchesAll()) {
			return true;
		}

		try {

			if (caseSensitive) {
				if (sendSubject != null && sendSubject.contains(nodeName)){
					return true;
				}
	
				if (replySubject != null && replySubject.contains(nodeName)){
					return true;
				}
				return toFlatString().contains(nodeName);
			} else {
				// Case-insensitive search lowercases both sides: searching "ORDER" against the
				// send subject "a.order.new" becomes "order" and matches.
				nodeName = nodeName.toLowerCase();		
				
				if (sendSubject != null && sendSubject.toLowerCase().contains(nodeName)){
					return true;
				}
	
				if (replySubject != null && replySubject.toLowerCase().contains(nodeName)){
					return true;
				}
				return toFlatString().toLowerCase().contains(nodeName);
			}

		} catch (Exception e) {
			// Any failure while building the flat string is logged, and the node is treated as not
			// matching.
			LOGGER.log(Level.WARNING, strings[47], e);
		}
		return false;
	}

	/**
	 * @param sendSubject the send subject to set
	 */
	public void setSendSubject(String sendSubject) {
		this.sendSubject = sendSubject;
	}

	/**
	 * @param replySubject the reply subject to set
	 */
	public void setReplySubject(String replySubject) {
		this.replySubject = replySubject;
	}

	/**
	 * @return the send subject
	 */
	public String getSendSubject() {
		return sendSubject;
	}

	/**
	 * @return the reply subject
	 */
	public String getReplySubject() {
		return replySubject;
	}


	public RvNodeTableModel getTableModel() {

		if(tableModel==null){
			tableModel = new RvNodeTableModel(this);
		}

		return tableModel;

	}

	@Override
	public Object evaluate(Object argument[]) {
		try {
			// Returns a freshly built TibrvMsg each time, or null after showing the error, so
			// callers must check for null.
			return toTibrvMsg();
		} catch (Exception e) {
			JOptionDialog.showException(strings[3], e);
		}
		return null;
	}

	@Override
	public Element getElement() {
		BaseElement element = new BaseElement(strings[20]);
		// Null subjects are written as empty attributes, and toTibrvMsg treats empty subjects as
		// unset.
		element.addAttribute(strings[17], sendSubject == null ? "" : sendSubject);
		element.addAttribute(strings[14], replySubject == null ? "" : replySubject);
		if(explicit){
			element.addAttribute(strings[18],active?strings[21]:strings[19]);
			element.addAttribute(strings[15],shared?strings[16]:strings[13]);
		}
		for (int i = 0; i < getChildCount(); i++) {
			element.add(((RvMsgField)getChildAt(i)).getElement());
		}
		return element;

	}

	@Override
	public Element createElement(boolean explicit) {
		return getElement();
	}

	/**
	 * @param type
	 * @param field
	 * @return whether a child other than the given field contains it
	 */
	public boolean containsNode(int type, RvMsgField field) {
		for (int i = 0; i < children.size(); i++) {
			RvMsgField child = (RvMsgField) children.elementAt(i);
			// Identity comparison skips the given field itself, so only other children are
			// searched for it.
			if (field != child && child.containsNode(type, field)) {
				return true;
			}
		}
		return false;
	}

	public TibrvMsg toTibrvMsg() throws Exception {
		TibrvMsg message = new TibrvMsg();
		// Empty or null subjects are left unset on the TibrvMsg instead of being set to an empty
		// string.
		if (sendSubject != null && !sendSubject.equals(""))
			message.setSendSubject(sendSubject);
		if (replySubject != null && !replySubject.equals(""))
			message.setReplySubject(replySubject);
		for (int i = 0; i < children.size(); i++) {
			TibrvMsgField field = ((RvMsgField) children.elementAt(i)).toTibrvMsgField();
			if (field != null) message.addField(field);
			else throw new Exception(strings[33]+i+strings[35]+toString()+strings[34]+strings[36]);
		}
		return message;
	}

	public void addField(short fieldType) throws Exception {

		TibrvMsgField field;
		// field type 1 is a nested message, 8 is created with an empty string value
		if (fieldType == 1) {
				field = new TibrvMsgField(TibrvMsg.getTypeName(fieldType),
											new TibrvMsg(),
											fieldType);
 		} else if (fieldType == 8) {
			field = new TibrvMsgField(strings[41], "", fieldType);
		} else {
			throw new IllegalArgumentException(strings[43] + 
											   TibrvMsg.getTypeName(fieldType) + 
											   strings[42]);
		}
		
		addChild(new RvMsgField(field));
		
		if(tableModel!=null){
			// With three children before the call, getChildCount is 4 afterwards, so rows 3 to 3
			// are reported as inserted; no event is fired if no table exists yet.
			tableModel.fireTableRowsInserted(getChildCount()-1, getChildCount()-1);
		}
	}
	

	public void insertChild(int pos, RvMsgField child) {
		// Inserts straight into the children vector at pos, shifting later children; without an
		// attached tree only the vector changes and no UI is notified.
		children.add(pos, child);
		if (tree != null){

			if (child.getTree() == null || child.getTree() != tree){
				child.setTree(tree);
			}

			// The model must be told about the insertion before selecting the child, so the tree
			// already knows the new row when it is selected.
			tree.getTreeModel().nodesWereInserted(this, new int[] { pos });
			tree.setSelected(child, true);

		}
	}

	public void loadFromNode(SimpleNode subNode, XMLEditor pad) {
		// A null node leaves the existing children untouched and only warns the user.
		if (subNode == null) {
			JOptionPane
					.showMessageDialog(
							null,
							strings[28],
							strings[29],
							JOptionPane.WARNING_MESSAGE);
			return;
		}

		// Replaces every existing field with a single XmlNode built from the parsed editor node.
		children.removeAllElements();

		addChild(new XmlNode(subNode, pad));
		
	}


	
	/**
	 * With truncate set or no children, this rebuilds the children from the message and returns
	 * null; otherwise it refreshes the existing children in place and returns the first non-null
	 * result from a nested field.
	 */
	public BaseMessageNode readFromMessage(TibrvMsg message, boolean truncate) throws Exception {
		sendSubject = message.getSendSubject();
		replySubject = message.getReplySubject();
		
		RvMsgField result = null;
		
		if (truncate || getChildCount() == 0) {
			children = new Vector<>();
			
			for (int i = 0; message != null && i < message.getNumFields(); i++) {
				try {
					// Children are added without refreshing the tree, so a full rebuild does not
					// fire one tree event per field.
					addChildDontRefreshTree(new RvMsgField(message.getFieldByIndex(i)));
				} catch (IllegalArgumentException e) {
					JOptionDialog.showException(strings[0], strings[1], e);
				} catch (TibrvException e) {
					// A field that cannot be read is still kept as a child built from the
					// exception, so the child positions stay aligned with the field indexes.
					addChildDontRefreshTree(new RvMsgField(e));
				}
			}
			
		} else {
			// Each shape mismatch (field count, duplicate key, missing field, or a change between
			// nested and plain) falls back to a full rebuild and returns this instead of a nested
			// result.
			if (getChildCount() != message.getNumFields()) {
				readFromMessage(message,true);
				return this;
			}
			Set<String> names = new HashSet<String>();
		    for (int i = 0; i < children.size(); i++) {
				RvMsgField child = (RvMsgField) children.elementAt(i);
				// The key concatenates name and field id, so two children named "price" with id 0
				// both give "price0", which triggers a rebuild because lookups by name and id
				// could not tell them apart.
				String type = child.getName()+child.getFieldId(); 
				if(names.contains(type)){
					readFromMessage(message,true);
					return this;
				}
				names.add(type);
			    
				TibrvMsgField field = message.getField(child.getName(), child.getFieldId());
				if (field == null) {
					readFromMessage(message,true);
					return this;
				}
				// field type 1 is a nested message
				if (child.getFieldType() != 1) {
					if (field.type  == 1) {
						readFromMessage(message,true);
						return this;
					}
					// Updating the existing child keeps its tree node, selection and editor
					// bindings instead of replacing the node.
					child.setField(field);
				} else {
					if (field.type  != 1) {
						readFromMessage(message,true);
						return this;
					}
					// Nested messages are refreshed recursively with the same truncate flag, and
					// only the first non-null nested result is kept.
					RvMsgField fieldResult = child.readFromMessage((TibrvMsg) field.data,truncate);
					if (fieldResult != null) {
						if (result == null) {
							result = fieldResult;
						}
					}
				}
				
		    }

		    return result;
		}
		return null;
	}


	@Override
	public Icon getNodeImage(boolean isLeaf) {
		return ICON;
	}


	@Override
	public String getToolTipText() {
		// The tooltip shows the send subject after a fixed prefix, or a fixed text when the
		// subject is null; an empty subject still takes the prefixed form.
		return sendSubject == null ? strings[48] : strings[49] + sendSubject;
	
			
	}

	@Override
	public JPopupMenu getPopupMenu() {
		return new MenuRvMsg(this).getPopupMenu();
	}

	public JRvMsgEditor getEditor2() {
		// One editor panel is reused, and it is pointed at this message each time it is fetched.
		if (editor == null) {
			editor =  new JRvMsgEditor(this);
		} else {

			((JRvMsgEditor)editor).setMessage(this);
		}
		return (JRvMsgEditor) editor;
	}

	/**
	 * Adds or removes a comparison rule under a fixed name; comparisons must already exist, since
	 * only the has* checks guard against null.
	 */
	public void updateComparisonRule(boolean active) {
		String name = strings[45];
		Criterion criterion = new Criterion(name, false);
		criterion.setValue(strings[46]);
		
		if(active){
			comparisons.addRule(criterion);
		}else{
			comparisons.removeRuleByName(name,false);
		}
	}
	
	public boolean hasComparisonRule() {
		// With no comparison set, no rule can exist, so false is returned instead of dereferencing
		// null.
		if(comparisons==null){
			return false;
		}

		return comparisons.containsRule(strings[44], false);
	}
	
	public boolean hasChangeRule() {
		if(comparisons==null){
			return false;
		}

		return comparisons.containsRule(strings[4],false);
	}
	
	/**
	 * Like updateComparisonRule, this adds or removes a named criterion and needs a non-null
	 * comparison set.
	 */
	public void updateChangeRule(boolean active) {

		String name = strings[24];
		Criterion criterion = new Criterion(name, false);
		criterion.setValue(strings[25]);
		
		if(active){
			comparisons.addRule(criterion);
		}else{
			comparisons.removeRuleByName(name,false);
		}
	}

	/**
	 * Adds or removes an extraction rule under a fixed name; extractions must be non-null here.
	 */
	public void updateExtraction(boolean active) {
		String name = strings[22];
		if(active){
			extractions.addRule(new ExtractionNode(name,strings[23],false));
		}else{
			extractions.removeRuleByName(name,false);
		}
	}
	
	public boolean hasExtraction2() {
		if(extractions==null){
			return false;
		}

		return extractions.containsRule(strings[30],false);
	}

	public void updateExtractionAlt(boolean active) {
		String name = strings[26];
		if(active){
			extractions.addRule(new ExtractionNode(name,strings[27],false));
		}else{
			extractions.removeRuleByName(name,false);
		}
	}

	public boolean hasExtractionAlt() {
		
		if(extractions==null){
			return false;
		}

		return extractions.containsRule(strings[2],false);
	}

	@Override
	public String toString() {
		return strings[31];
	}


	@Override
	public String getName() {
		return strings[50];
	}

	@Override
	public String getDescription(){
		return getElement().asXML();
	}
	
	public void checkName(String renameTo)throws Exception {
	}


	public Map toMap() {
		Map map = new Hashtable<>();
		fillMap(map);
		return map;
	}
	
	
	private void fillMap(Map map){
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof RvMsg) {
				((RvMsg)getChildAt(i)).fillMap(map);
			}
		}

	}
	
	/**
	 * Joins the flat text of every field in order and appends a fixed suffix; updateNode searches
	 * this string.
	 */
	public String toFlatString() {
		StringBuilder sbAll = new StringBuilder("");
		for (int i = 0; i < children.size(); i++) {
			RvMsgField child = (RvMsgField)children.elementAt(i);
			child.appendFlatString(sbAll);
		}
		sbAll.append(strings[32]);
		return sbAll.toString();
	}


	public boolean isActive() {
		return active;
	}
	
	public boolean isEditing() {
		if(editor==null){
			return false;
		}

		// The shared editor may be showing another message, so the message is editing only when
		// the editor both points at this message and reports that it is editing.
		if(((JRvMsgEditor)editor).getMessage()!=this){
			return false;
		}

		if(!((JRvMsgEditor)editor).isEditing()){
			return false;
		}

		return true;
	}
	
	@Override
	public boolean isEditable2() {

		if(tree==null){
			return false;
		}
		// Reports the same paste permission as canPaste, taken from the owning tree's editor
		// actions; false when not attached to a tree.
		return ((JMessageTree)tree).getEditor().getActions().canPaste();
	}

	public boolean canPaste() {
		
		if(tree==null){
			return false;
		}
		
		 return ((JMessageTree)tree).getEditor().getActions().canPaste();
	}
	public boolean canMoveUp() {

		if(tree==null){
			return false;
		}

		return ((JMessageTree)tree).getEditor().getActions().canMoveUp();
	}
	public boolean canMoveDown() {

		if(tree==null){
			return false;
		}

		return ((JMessageTree)tree).getEditor().getActions().canMoveDown();
	}
	public boolean isShared() {
		return shared;
	}
	
	public void setActive(boolean val) {
		active = val;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	
	public void setPublisher(RvPublisher publisher) {
		this.publisher = publisher;
	}
	public RvPublisher getPublisher() {
		// Walks up through parent messages and returns the publisher stored on the root.
		if(getParent()==null){
			return publisher;
		}else{
			return ((RvMsg)getParent()).getPublisher();
		}
	}
	/**
	 * Registers an RvMsgFactory, reads messages from a fixed file, and prints the flat string of
	 * the first one.
	 */
	public static void main(String[] args) {
		try {
			RvMsgFactory factory = new RvMsgFactory();
			Set factories = new TreeSet<>();
			factories.add(new RvMsgFactory());
			ClassAvailability.registerFactories(strings[37], factories);
			List list = ClassAvailability.chooserFor(factory).readMessages(new File(strings[38]));
			System.out.print(((RvMsg)list.get(0)).toFlatString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@Override
	public AbstractMsgEditorPanel getEditor(){
		return getEditor2();
	}
	
	@Override
	public Component getDetailView() {
		return getEditor2();
	}
	
	@Override
	 public Object clone() {
		 // Delegates to copy, so it can return null when copying fails.
		 return copy();
     }

	/** Applies the enable (1) or disable (8) action to the fields: see {@link RvMsgField#performFieldAction(short)}. */
	public void performAction(short action) throws Exception {
		// tableModel is passed as is, so it may be null if the table was never requested.
		RvMsgField.performAction(this, tableModel, action);
	}

	@Override
	public boolean isSpecial() {
		return false;
	}

	/** The message that decides on editing its fields: the message itself. */
	public GenericMessage getOwner() {
		return this;
	}

	/** Whether the text values of the fields are sent as they are, without substitution. */
	public boolean isSubstitutionDisabled() {
		return substitutionDisabled;
	}

	public void setSubstitutionDisabled(boolean substitutionDisabled) {
		this.substitutionDisabled = substitutionDisabled;
	}

	/** The enabled flag of the message lists is the active flag, which the steps read and the XML keeps. */
	@Override
	public boolean isEnabled() {
		return active;
	}

	@Override
	public void setEnabled(boolean enabled) {
		active = enabled;
		// Marking the message explicit makes getElement save the active and shared flags from now
		// on.
		explicit = true;
	}

	/** Whether a subscriber replies when this expected message is received. */
	public boolean isReplying() {
		return replying;
	}

	public void setReplying(boolean replying) {
		this.replying = replying;
	}
	

	
	private static final String[] strings;

	// XOR-decodes an obfuscated literal with a repeating five-value key
	private static String decrypt(String text) {
		final int[] key = {127, 1, 114, 123, 7};
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ key[i % 5]);
		}
		// Interning makes equal decoded values share one String instance.
		return new String(chars).intern();
	}

	static {
		PROPERTY_DESCRIPTION = decrypt("");
		PROPERTY_PATH = decrypt("");
		PROPERTY_LABEL = decrypt("");
		PROPERTY_NAME = decrypt("");
		PROPERTY_VALUE = decrypt("");
		PROPERTY_TYPE = decrypt("");

		// Fifty-one slots cover indexes 0 through 50, the highest one read above being 50 in
		// getName.
		strings = new String[51];
		strings[0] = decrypt("");
		strings[1] = decrypt("");
		strings[2] = decrypt("");
		strings[3] = decrypt("");
		strings[4] = decrypt("");
		strings[5] = decrypt("");
		strings[6] = decrypt("");
		strings[7] = decrypt("");
		strings[8] = decrypt("");
		strings[9] = decrypt("");
		strings[10] = decrypt("");
		strings[11] = decrypt("");
		strings[12] = decrypt("");
		strings[13] = decrypt("");
		strings[14] = decrypt("");
		strings[15] = decrypt("");
		strings[16] = decrypt("");
		strings[17] = decrypt("");
		strings[18] = decrypt("");
		strings[19] = decrypt("");
		strings[20] = decrypt("");
		strings[21] = decrypt("");
		strings[22] = decrypt("");
		strings[23] = decrypt("");
		strings[24] = decrypt("");
		strings[25] = decrypt("");
		strings[26] = decrypt("");
		strings[27] = decrypt("");
		strings[28] = decrypt("");
		strings[29] = decrypt("");
		strings[30] = decrypt("");
		strings[31] = decrypt("");
		strings[32] = decrypt("");
		strings[33] = decrypt("");
		strings[34] = decrypt("");
		strings[35] = decrypt("");
		strings[36] = decrypt("");
		strings[37] = decrypt("");
		strings[38] = decrypt("");
		strings[39] = decrypt("");
		strings[40] = decrypt("");
		strings[41] = decrypt("");
		strings[42] = decrypt("");
		strings[43] = decrypt("");
		strings[44] = decrypt("");
		strings[45] = decrypt("");
		strings[46] = decrypt("");
		strings[47] = decrypt("");
		strings[48] = decrypt("");
		strings[49] = decrypt("");
		strings[50] = decrypt("");

		// The logger is assigned near the end of static initialization, and updateNode is its only
		// user here.
		LOGGER = Logger.getLogger(RvMsg.class.getName());
		ICON = IconLoader.loadIcon(decrypt(""));
	}
 
}
