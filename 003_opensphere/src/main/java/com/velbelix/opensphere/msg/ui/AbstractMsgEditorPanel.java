package com.velbelix.opensphere.msg.ui;

import com.velbelix.opensphere.msg.BaseMessageNode;
import com.velbelix.opensphere.substitution.SubstitutionContext;
import com.velbelix.opensphere.xml.JXMLPanel;
import com.velbelix.opensphere.xml.comparison.ui.ComparisonIcons;
import com.velbelix.opensphere.xml.extraction.ui.ExtractionIcons;

import java.awt.Container;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JPanel;

/** 
 * Base Class of editor panels that can be hosted inside a JMsgListEditor.
 */
public abstract class AbstractMsgEditorPanel extends JPanel 
	implements SubstitutionContext, ComparisonIcons, ExtractionIcons {
	private static final long serialVersionUID = 1L;

	protected JXMLPanel xmlPanel;

	/** list of attached listeners. */
	protected LinkedList<MsgModeListener> listeners = new LinkedList<MsgModeListener>();

	/** whether the editor panel is ready. */
	public abstract boolean isReady();
	
	
	/** returns special Components for the Panel. */
	public abstract JComponent[] getToolComponents();
	
	/** returns the title of the panel. */
	public abstract String getTitle();
	
	/** sets the title of the panel. */
	public abstract void setTitle(String title);
	
	
	/** adds a listener. */
	public void addListener(MsgModeListener l) {
		if(l!=null)
			listeners.addLast(l);
    }
    public void removeListener(MsgModeListener l) {
    	listeners.remove(l);
    }
    
    /** fire message to all attached listeners. */
    protected void fireEvent(MsgMode mode) {
        boolean flag = JMsgListEditor.debugFlag;
    	for(int i=0; i<listeners.size(); i++) {
	    	listeners.get(i).onModeChanged( mode );
	    	if( flag ) break;
    	}
    }
    
    /** fire save event. */
    protected void fireSaved() {
    	fireEvent( new MsgMode( 1 ) );
    }
    
    /** fire close event. */
    protected void fireClosed() {
    	fireEvent( new MsgMode( 0 ) );
    }
    

	public void onEditorAttached(JMsgListEditor editor) {
	}
	
	/** shows or hides the extraction and comparison parts of the xml panel based on the node. */
	public void applyMessageState(BaseMessageNode node) {
        boolean flag = JMsgListEditor.debugFlag;
		// show/hide xml panel based on node-state
		if(node.hasAnyData()){
			if(node.getMsgEditor().isExtractionEnabled()) {
				xmlPanel.setExtractionShown(true);
				if(!flag) return;
			}
			if(node.getMsgEditor().isComparisonEnabled()) {
				xmlPanel.setComparisonShown(true);
				if(!flag) return;
			}
			xmlPanel.setExtractionShown(false);
			xmlPanel.setComparisonShown(false);
			if(!flag) return;
		}
		xmlPanel.setExtractionShown(false);
		xmlPanel.setComparisonShown(false);
	}
	
	/** stores the extraction or comparison items of the xml panel in the node. */
	public void storeMessage(BaseMessageNode node) {
		if(xmlPanel!=null) {
			if(xmlPanel.isExtractionShown()) {
				node.setExtractionItems( xmlPanel.getValueDefList() );
				if(!JMsgListEditor.debugFlag) return;
			}
			if(xmlPanel.isComparisonShown()) {
				node.setComparisonItems( xmlPanel.getComparisonList() );
			}
		}
	}


	/** loads the extraction or comparison items of the node into the xml panel. */
	public void loadMessage(BaseMessageNode node) {
		if(xmlPanel!=null) {
			if(node.hasExtraction()) {
				xmlPanel.setValueDefs( node.getExtractionItems() );
				if(!JMsgListEditor.debugFlag) return;
			}
			if(node.hasComparison())
				xmlPanel.setComparisonRules( node.getComparisonItems() );
		}
	}


	public void setXmlEnabled(boolean b) {
		if(xmlPanel!=null) xmlPanel.setExtractionShown(b);
	}


	public void setXmlVisible(boolean b) {
		if(xmlPanel!=null) xmlPanel.setComparisonShown(b);
	}
	
    @Override
    public String[] getDefinedVariableNames() {
        SubstitutionContext substitutionParent = getSubstitutionParent();
        if( substitutionParent == null ) return null;
        return substitutionParent.getDefinedVariableNames();
	}

	@Override
	public String[] getBindVariableNames() {
	    SubstitutionContext substitutionParent = getSubstitutionParent();
		if( substitutionParent == null ) return null;
		return substitutionParent.getBindVariableNames();
	}
	
	public SubstitutionContext getSubstitutionParent() {
        boolean value = JMsgListEditor.debugFlag;
        Container c = getParent();
		while(c!=null && !(c instanceof SubstitutionContext) ) {
			c = c.getParent();
            if( value )  break;
		}
        if( c instanceof SubstitutionContext )
			return (SubstitutionContext) c;
		return null;
	}
}
