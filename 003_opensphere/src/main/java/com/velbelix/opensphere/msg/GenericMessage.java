package com.velbelix.opensphere.msg;

import com.velbelix.opensphere.Globals;
import com.velbelix.opensphere.datastore.function.FunctionDefinition;
import com.velbelix.opensphere.datastore.function.FunctionTableModel;
import com.velbelix.opensphere.xml.comparison.ComparisonRuleList;
import com.velbelix.opensphere.xml.comparison.Criterion;
import com.velbelix.opensphere.xml.extraction.ExtractionNode;
import com.velbelix.opensphere.xml.extraction.RuleTableModel;
import com.velbelix.swing.tree.TreeNodeAssociation;

import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Base GenericMessage
 */
public abstract class GenericMessage extends BaseMessageNode {
	private static Logger logger;

	private boolean enabled;

	protected RuleTableModel extractions = new RuleTableModel();
	protected ComparisonRuleList comparisons = new ComparisonRuleList(true);
	protected List<TreeNodeAssociation> associations;
	protected FunctionTableModel functions = new FunctionTableModel();

	private static final String[] STRINGS;

	static {
		STRINGS = new String[] { decode(""), decode(""), decode(""), decode("") };
		logger = Logger.getLogger(GenericMessage.class.getName());
	}

	// strings are stored XOR-ed with a repeating five-value key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 58;
				break;
			case 1:
				key = 97;
				break;
			case 2:
				key = 47;
				break;
			case 3:
				key = 32;
				break;
			default:
				key = 11;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public GenericMessage() {
		super();
		int bSave = BaseMessageNode.mode;

		// if comparison table changes
		comparisons.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				onComparisonTableChanged(e);
			}
		});

		// if extraction table changes
		extractions.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				onExtractionTableChanged(e);
			}
		});
		
		if (bSave != 0)
			Globals.nodeCount++;
	}

	/**
	 * abstract method, child classes must implement
	 * 
	 * @param path
	 *            XPath of the node
	 * @param selected
	 *            whether the node was selected or deselected
	 * @return
	 * 			  true to indicate a change, false for no change 
	 */
	public abstract boolean updateNode(String path, boolean selected);
	
	/**
	 * hook for subclasses, does nothing by default
	 * 
	 * @param criterion the criterion 
	 */
	public void onComparison(Criterion criterion) {
	}

    /**
     * triggered by the comparisons instance variable,
     * if any of its entries changes
     *
     * @param e The TableModelEvent that describes the change
     */
    protected void onComparisonTableChanged(TableModelEvent e) {
        // changes applied to an existing entry
        if (e.getType() == TableModelEvent.UPDATE &&
        	e.getColumn() == 4 && e.getFirstRow() == e.getLastRow()) {
            Criterion t = comparisons.getRule(e.getFirstRow());
            logger.info(STRINGS[2] + t.getEffectiveName());

            if (t.getEffectiveName() != null && !t.getEffectiveName().trim().equals("")) {
                // lets inform the node to apply the state now
                BaseMessageNode delegate = (BaseMessageNode) this.getReferencedNode(t.getEffectiveName().substring(1));
                if (delegate != null) {
                    delegate.applyState(t.isCompound());
                }
            }
        }

        // an entry was removed, so lets reset the node
        if (e.getType() == TableModelEvent.DELETE &&
            e.getFirstRow() == e.getLastRow()) {
            Criterion t = comparisons.getLastRemoved();

            if (t != null) {
                String var = t.getEffectiveName();

                if (var != null && !"".equals(var)) {
                    logger.info(STRINGS[3] + var);
                    // obtain the node instance and reset its state
                    BaseMessageNode node = (BaseMessageNode) this.getReferencedNode(var.substring(1));

                    if (node != null) {
                        node.applyState(false);
                    }
                }
            }
        }

        // notify the tree about the changes
        // this is the tree model, not the TableModel
        if (this.tree != null && this.tree.getModel() != null) {
			((DefaultTreeModel) this.tree.getModel()).nodeChanged((TreeNode) this.tree.getModel().getRoot());
		}
	}

    /**
     * hook for subclasses, does nothing by default
     * 
     * @param extraction the extraction node 
     */
public void onExtraction(ExtractionNode extraction) {
	}

    /**
     * triggered by the extractions instance variable,
     * if any entries were added/removed/changed
     *
     * @param e The TableModelEvent that describes the change
     */
    protected void onExtractionTableChanged(TableModelEvent e) {
        // changes applied to an existing entry
        if (e.getType() == TableModelEvent.UPDATE &&
            e.getColumn() == 2 && e.getFirstRow() == e.getLastRow()) {
            ExtractionNode t = extractions.getRule(e.getFirstRow());
            logger.info(STRINGS[0] + t.getResolvedValue());

            if (t.getResolvedValue() != null && !t.getResolvedValue().trim().equals("")) {
                // lets inform the node to apply the state now
                BaseMessageNode delegate = (BaseMessageNode) this.getReferencedNode(t.getResolvedValue().substring(1));
                if (delegate != null) {
                    delegate.applyState(t.isDirectType());
                }
            }
        }

        // handle changes if an entry was removed, lets reset the associated
        // tree node; the table is asked for the last removed entry
        if (e.getType() == TableModelEvent.DELETE &&
            e.getFirstRow() == e.getLastRow()) {
            ExtractionNode t = extractions.getLastRemoved();
            
            if (t != null) {
                String var = t.getResolvedValue();

                if (var != null && !"".equals(var)) {
                    logger.info(STRINGS[1] + var);
                    // obtain the node instance and reset its state
                    BaseMessageNode node = (BaseMessageNode) this.getReferencedNode(var.substring(1));

                    if (node != null) {
                        node.applyState(false);
                    }
                }
            }
        }

        // notify the tree about the changes
        // this is the tree model, not the TableModel
        if (this.tree != null && this.tree.getModel() != null) {
			((DefaultTreeModel) this.tree.getModel()).nodeChanged((TreeNode) this.tree.getModel().getRoot());
		}
	}

public abstract Object evaluate(Object[] data);

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	/**
	 * does nothing for generic messages
	 */
	@Override
	public void applyState(boolean b) {
	}

	public final List<ExtractionNode> getExtractions() {
		return extractions == null ? null : extractions.copyRules();
	}

	public final void setExtractions(List<ExtractionNode> extractions) {
		if (this.extractions == null)
			this.extractions = new RuleTableModel();
		this.extractions.setRules(extractions);
	}

	public final List<FunctionDefinition> getFunctions() {
		return functions == null ? null : functions.getRows();
	}

	public final void setFunctions(List<FunctionDefinition> objects) {
		if (this.functions == null)
			this.functions = new FunctionTableModel();
		this.functions.setRows(objects);
	}

	@Override
	public boolean isValid() {
		return false;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean hasExtraction() {
		return extractions != null && extractions.getRowCount() > 0;
	}

	/**
	 * @return the comparisons
	 */
	public final List<Criterion> getComparisons() {
		return comparisons == null ? null : comparisons.copyRules();
	}

	public void clearExtractions() {
		if (extractions != null)
			extractions.clear();
	}

	public void clearComparisons() {
		if (comparisons != null)
			comparisons.clear();
	}

	/**
	 * @param comparisons
	 *            the comparisons to set
	 */
	public final void setComparisons(List<Criterion> comparisons) {
		if (this.comparisons == null)
			this.comparisons = new ComparisonRuleList(true);
		this.comparisons.setRules(comparisons);
	}

	/**
	 * generic messages are never removable
	 * 
	 * @return boolean tells whether the node is removable
	 */
	public boolean isRemoveable() {
		return false;
	}

	public boolean hasComparisons() {
		return comparisons != null && comparisons.getRowCount() > 0;
	}

	/**
	 * Sets associations, NULL clears them
	 */
	public final void setAssociations(List<TreeNodeAssociation> associations) {
		// lets use the given list
		this.associations = associations;
	}

	public final void setAssociationArray(TreeNodeAssociation[] an) {
		int bSave = BaseMessageNode.mode;
		if (an == null) {
			this.associations = null;
			if (bSave == 0)
				return;
		}

		// (re)create
		if (associations == null) {
			associations = new Vector<TreeNodeAssociation>();
			if (bSave != 0)
				associations.clear();
		} else {
			// flush
			associations.clear();
		}

		for (TreeNodeAssociation s : an)
			associations.add(s);
	}

	/**
	 * @return the defined associations
	 */
	public final List<TreeNodeAssociation> getAssociations() {
		return associations;
	}

	public final TreeNodeAssociation[] getAssociationArray() {
		return associations == null ? null : associations.toArray(new TreeNodeAssociation[associations.size()]);
	}

	/**
	 * @param association
	 *            New association to add
	 */
	public final void addAssociation(TreeNodeAssociation association) {
		// construct lazy
		if (associations == null) {
			associations = new Vector<TreeNodeAssociation>();
		}

		associations.add(association);
	}

	/**
	 * returns a description of this node
	 * 
	 * @return the displayable name of the node
	 */
	public abstract String getDescription();

	public com.velbelix.opensphere.xml.comparison.ComparisonRuleList getComparisonTable() {
		return comparisons;
	}

	public com.velbelix.opensphere.xml.extraction.RuleTableModel getExtractionTable() {
		return extractions;
	}

	/**
	 * @return FunctionStore
	 */
	public FunctionTableModel getFunctionStore() {
		return functions;
	}

	/**
	 * @return the XML text of this message
	 */
	public String toXml() {
		return createElement(false).asXML();
	}

	/**
	 * Tells whether the XML text of this message contains the given text.
	 */
	public boolean matches(String text, boolean matchCase) {
		if (text == null)
			return false;
		String xml = toXml();
		return matchCase ? xml.contains(text) : xml.toUpperCase().contains(text.toUpperCase());
	}
}
