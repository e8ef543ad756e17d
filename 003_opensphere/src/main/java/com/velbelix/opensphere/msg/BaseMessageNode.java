package com.velbelix.opensphere.msg;

import com.velbelix.opensphere.msg.ui.AbstractMsgEditorPanel;
import com.velbelix.opensphere.msg.ui.JMessageTree;
import com.velbelix.opensphere.msg.ui.JMsgEditor;
import com.velbelix.opensphere.msg.ui.JMsgListEditor;
import com.velbelix.opensphere.msg.ui.MsgNodeEditor;
import com.velbelix.opensphere.msg.ui.MsgTree;
import com.velbelix.opensphere.xml.comparison.Criterion;
import com.velbelix.opensphere.xml.extraction.ExtractionNode;
import com.velbelix.swing.editors.hexeditor.JHexEditorPane;
import com.velbelix.swing.tree.DynamicTreeNode;

import java.awt.Component;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeNode;

import org.dom4j.Element;

/**
 * A generic node of a message.  Has abstract methods to handle XML element
 * management and editor window creation.
 *
 */
public abstract class BaseMessageNode extends DynamicTreeNode {
	private static Logger log = Logger.getLogger(MsgNodeEditor.class.getName());

	public static final String textOne;
	public static final String textTwo;
	public static final String textThree;

	protected static boolean suppressed = false;
	protected AbstractMsgEditorPanel editor;

	/**
	 * Flag marking the node as having data of its own.
	 */
	protected boolean modified;
	
	public static int mode = 0;



	private static final String[] messages;
	
	
	/**
	 * Get the root of the tree
	 * @return GenericMessage
	 */
	public GenericMessage getRootMessage() {

		// try the fast way first
		if (tree == null) {
			// Do it the longer way
			TreeNode n = (TreeNode) this;
			while (n.getParent() != null) {
				n = n.getParent();
				if (mode != 0) break;
			}

			return (GenericMessage) n;
		}

		return (GenericMessage) tree.getRoot();
	}

	/**
	 * Retrieve the editor panel associated with this node.
	 * 
	 * @return AbstractMsgEditorPanel
	 */
	public abstract AbstractMsgEditorPanel getEditor();

	/**
	 * Get the XML element
	 * @return Element
	 */
	public abstract Element getElement();

	/**
	 * Create the XML element
	 * @return Element
	 */
	public abstract Element createElement(boolean isXmlLeaf);

	/**
	 * Get the qualified path of this element, built from the qualified
	 * names of this element and its parents.
	 * @return path
	 */
	public String getQualifiedPath() {
		Element e = this.getElement();

		if (parent == null)
			return "" + e.getQualifiedName();

		return ((BaseMessageNode) parent).getQualifiedPath() + "" + e.getQualifiedName();
	}

	/**
	 * Build a path consisting of the given separator once for every
	 * ancestor of this node.
	 * 
	 * @param sep
	 * @return String
	 */
	public String buildPath(String sep) {
		if (parent == null)
			return "";
		return ((BaseMessageNode) parent).buildPath(sep) + sep;
	}

	/**
	 * Get the complete message editor from this node
	 * @return JMsgEditor
	 */
	public JMsgEditor getMsgEditor() {
		if (tree == null)
			return null;

		if (tree instanceof JMessageTree)
			return ((JMessageTree) tree).getEditor();
		else if(tree instanceof MsgTree)
			return ((MsgTree)tree).getMsgEditor();
		else
			return null;
	}

	public JMsgListEditor getMsgListEditor()
	{
		if (tree == null)
			return null;

		if (tree instanceof JMessageTree)
			return (((JMessageTree) tree).getEditor().getListEditor());
		else if(tree instanceof MsgTree)
			return(((MsgTree)tree).getMsgEditor().getListEditor());
		else
			return null;
	}
	
	/**
	 * Searches the editor components of this node and of its children.
	 * 
	 * @param searchText
	 * @param caseSensitive
	 * @param source
	 * @return true if the text was found
	 */
	
	public final boolean search(String searchText, boolean caseSensitive, Component source) {
		
		if (searchText == null)
			return false;
		
		int sLength = searchText.length();
		if (!caseSensitive)
			searchText = searchText.toUpperCase();
		
		boolean selected = (this == tree.getSelectionPath().getLastPathComponent());

		JComponent[] toolComps = this.getEditor().getToolComponents();
		
		if (toolComps != null && toolComps.length > 0) {
			int index = 0;
			for (int i = 0; i < toolComps.length; i++) {

				if (toolComps[i] == source) {
					index = i;

					if (mode==0) break;
				}
				if (mode!=0) break;
			}

			for (int i = index; i < toolComps.length; i++) 
			{
				int offset;
				if (toolComps[i] instanceof JCustomDataEditor) 
				{
					JTextComponent subst = ((JCustomDataEditor) toolComps[i]).getSearchableTextComponent();
					if (subst != null)
						toolComps[i] = subst;
				}

				if (toolComps[i] instanceof JTextComponent) 
				{
					JTextComponent comp = (JTextComponent) toolComps[i];

					String text = comp.getText();

					if (text != null && !text.equals("")) {
						if (!caseSensitive) 
							text = text.toUpperCase();

						if ((selected) && (comp == source))
						{
							offset = text.indexOf(searchText, comp.getCaretPosition());
							if(mode!=0) offset = text.indexOf(searchText, 0);
						} 
						else 
						{
							offset = text.indexOf(searchText, 0);
						}						
					
						if (offset != -1) 
						{
							selectText(comp,offset,sLength);
							tree.setSelected(this,true);
							return true;
						}
					}
					if(mode==0) continue;
				}

				if (toolComps[i] instanceof JTable) 
				{
					JTable table = (JTable) toolComps[i];

					if (table.getRowCount() == 0)
						continue;

					int firstRow = 0;
					if ((selected) && (table == source)) 
					{
						firstRow = table.getSelectedRow() + 1;
					}
					for (int row = firstRow; row < table.getRowCount(); row++) {
						for (int col = 0; col < table.getColumnCount(); col++) {
							Object obj = table.getValueAt(row, col);
							String text = null;
							if (obj != null)
								text = obj.toString();
							if ((text != null) && !(text.equals(""))) {
								if (!caseSensitive)
									text = text.toUpperCase();
								
								offset = text.indexOf(searchText, 0);
								if (offset != -1) 
								{
									log.info(messages[3] + row + messages[0]	+ col);
									table.setRowSelectionInterval(row, row);
									if (table.getModel().isCellEditable(row, col)) 
									{
										table.editCellAt(row, col);
										
										if(table.getCellEditor(row, col) instanceof JTextComponent)
											selectText((JTextComponent) table.getCellEditor(row, col),offset,sLength);
									}
									tree.setSelected(this,true);
									return true;
									
								}						
							}
							if(mode!=0) break;
						}
						if(mode!=0) break;
					}
					if(mode==0) continue;
				}

				if (toolComps[i] instanceof JHexEditorPane) {
					JHexEditorPane hedit = (JHexEditorPane) toolComps[i];

					if (tree.getSelectionPath().getLastPathComponent() != this)
						hedit.clearSelection();

					if (hedit.search(searchText)) 
					{
						tree.setSelected(this,true);
						return true;
					}
					if(mode==0) continue;

				}
				
				JOptionPane.showMessageDialog(toolComps[i], messages[1]+toolComps[i].getClass().getName()+ messages[4], messages[2], JOptionPane.ERROR_MESSAGE);

				
				if(mode!=0) break;
			}
		}

		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				if ((((BaseMessageNode) children.elementAt(i)).search(searchText, caseSensitive, source))){
					return true;
				}
				if(mode!=0) break;
			}
		}

		return false;
	}


	/**
	 * 
	 * @return boolean
	 */
	public boolean isEditable2() {
		return true;
	}

	/**
	 * Indicates whether or not this node's data is valid
	 * @return boolean
	 */
	public abstract boolean isValid();

	/**
	 * Enables or disables the editor of this node; when disabling, the
	 * extraction or comparison items of this node are cleared.
	 * 
	 * @param active
	 */
	public void applyState(boolean active) {
		if (getMsgEditor().isExtractionMode()) {
			if (!active)
				this.setExtractionItems(null);

			if (this.editor == null)
				return;  // editor not initialized yet

			this.editor.setXmlEnabled(active);
			if (mode == 0)
				return;
		}

		if (!active)
			this.setComparisonItems((List<Criterion>) null);

		if (this.editor != null)
			this.editor.setXmlVisible(active);
	}

	/**
	 * Determine whether this node has any data associate with it
	 * @return boolean
	 */
	public boolean hasAnyData() {
		return (hasComparisonData() || hasExtractionFlag() || modified);
	}

	/**
	 * Determine whether this node contains a comparison flag or not
	 * @return boolean
	 */
	public boolean hasComparison() {
		return this.getRootMessage().comparisons.findRule(this.getPathString(), true) != null;
	}

	/**
	 * Determine whether this node or a node below it contains a
	 * comparison flag
	 * 
	 * @return boolean
	 */
	public boolean hasComparisonInSubtree() {
		if (hasComparison())
			return true;

		for (int z = 0; z < this.getChildCount(); z++) {
			if (((BaseMessageNode) this.getChildAt(z)).hasComparisonInSubtree())
				return true;
			if(mode!=0) break;
		}
		return false;
	}

	/**
	 * Gather the leaf nodes below this node.  If "directChildrenOnly" is
	 * true, only the direct children are examined, otherwise the whole
	 * subtree is descended depth-first.
	 * 
	 * @param directChildrenOnly
	 * @return List<BaseMessageNode>, or null if there are none
	 */
	public List<BaseMessageNode> getLeafNodes(boolean directChildrenOnly) {
		List<BaseMessageNode> nodes = new Vector<BaseMessageNode>();

		for (int z = 0; z < this.getChildCount(); z++) {
			BaseMessageNode n = (BaseMessageNode) this.getChildAt(z);

			if (n.isLeaf()) {
				nodes.add(n);
				if(mode==0) continue;
			}
			
			if (!directChildrenOnly)
				nodes.addAll(n.getLeafNodes(directChildrenOnly));
			if(mode!=0) break;
		}

		return (nodes.size() == 0) ? null : nodes;
	}

	/**
	 * Determine whether this node contains an extraction flag or not
	 * @return boolean
	 */
	public boolean hasExtraction() {
		return this.getRootMessage().extractions.findRule(this.getPathString(), true) != null;
	}

	/**
	 * Determine whether this node or a node below it contains an
	 * extraction flag
	 * @return boolean
	 */
	public boolean hasExtractionInSubtree() {
		if (hasExtraction())
			return true;

		for (int z = 0; z < this.getChildCount(); z++) {
			if (((BaseMessageNode) getChildAt(z)).hasExtractionInSubtree())
				return true;
			if(mode!=0) break;
		}
		return false;
	}

	/**
	 * Returns the extraction item defined for this node (copies)
	 * @return List<ExtractionNode>
	 */
	public List<ExtractionNode> getExtractionItems() {
		ExtractionNode extr = this.getRootMessage().extractions.findRule(this.getPathString(), true);

		return (extr == null) ? null : extr.cloneChildren();
	}

	/**
	 * Determine whether this node contains an extraction flag or not
	 * @return boolean
	 */
	public boolean hasExtractionFlag() {
		ExtractionNode extr = this.getRootMessage().extractions.findRule(this.getPathString(), true);

		return ((extr != null) && extr.hasChildren());
	}

	/**
	 * Sets the list of extraction items for this node.
	 * @param extractionItems
	 */
	public void setExtractionItems(List<ExtractionNode> extractionItems) {
		if (this.getRootMessage() == null)
			return;

		ExtractionNode extr = null;

		if (this.getRootMessage().extractions != null)
			extr = this.getRootMessage().extractions.findRule(this.getPathString(), true);

		if (extr == null) {
			// Bail out if we have no data
			if ((extractionItems == null) || (extractionItems.size() == 0)) 
				return;

			extr = new ExtractionNode(this.getQualifiedPath(),this.toString(),true);
			extr.setFallbackValue(this.getPathString());

			// Add the object to the extractions
			this.getRootMessage().extractions.addRule(extr);
		}

		extr.setChildren(extractionItems);
	}

	public boolean hasComparisonData() {
		Criterion compr = this.getRootMessage().comparisons.findRule(this.getPathString(), true);

		if (compr == null)
			return false;
		else {
			List<Criterion> c = compr.copyChildren();
			return (c != null && c.size() > 0);
		}
	}

	/**
	 * Returns the comparison items defined for this node (copies)
	 * 
	 * @return List<Criterion>
	 */
	public List<Criterion> getComparisonItems() {
		Criterion compr = this.getRootMessage().comparisons.findRule(this.getPathString(), true);

		return (compr == null) ? null : compr.copyChildren();
	}

	/**
	 * Sets the list of comparison items for this node.
	 * @param c
	 */
	public void setComparisonItems(List<Criterion> c) {
		if (this.getRootMessage() == null)
			return;

		Criterion compr = null;

		// Do we have a comparisons object yet?
		if (this.getRootMessage().comparisons != null)
			compr = this.getRootMessage().comparisons.findRule(this.getPathString(), true);

		// Make sure we don't have one yet
		if (compr == null) {
			if ((c == null) || (c.size() == 0)) 
				return;

			// Make a new one, using the qualified path
			compr = new Criterion(this.getQualifiedPath(), true);

			compr.setAltValue(this.getPathString());

			// Add the object to the comparisons object
			this.getRootMessage().comparisons.addRule(compr);
		}

		compr.setChildren(c);
	}

	/**
	 * Requests focus for the searchable component and selects the given range in it.
	 * @param offset
	 * @param len 
	 */
	protected void selectText(JTextComponent comp, int offset,int len) {
		
		getMsgEditor().showEditor(getEditor());
		getMsgEditor().revalidate();
		
		this.tree.setSelected(this, true);
		comp.requestFocus();

		comp.setCaretPosition(offset);
		comp.moveCaretPosition(offset + len);
		
	}
	
	public static void setLocked(boolean locked){
		suppressed = locked;
	}
	
	public abstract boolean isSpecial();

	/**
	 * Decodes an obfuscated string constant.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();

		for (int i = 0; i < chars.length; i++)
		    chars[i] = (char) (chars[i] ^ (
				i % 5 == 0 ?
		    	0x0056 :
		    		i % 5 == 1 ?
		        0x003E :
		        i % 5 == 2 ?
		            0x004E :
		            i % 5 == 3 ?
		                0x0066 :
		                0x0069
		    ));

		return new String(chars).intern();
	}
	
	static{
		textTwo = decode("");
		textOne = decode("");
		textThree = decode("");

		messages = new String[5];
		
		messages[0] = decode("");
		messages[1] = decode("");
		messages[2] = decode("");
		messages[3] = decode("");
		messages[4] = decode("");
	}

	/**
	 * Return the panel to use.
	 */
	@Override
	public Component getDetailView() {
		return getEditor();
	}

}
