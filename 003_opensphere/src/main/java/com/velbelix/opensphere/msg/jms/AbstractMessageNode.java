package com.velbelix.opensphere.msg.jms;

import com.velbelix.opensphere.msg.BaseMessageNode;
import com.velbelix.opensphere.msg.ui.AbstractMsgEditorPanel;
import com.velbelix.swing.tree.DynamicTreeNode;

import java.awt.event.ActionEvent;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;
import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

import org.dom4j.Element;

/**
 * A body node of a JMS message (text, map or stream body): builds its part
 * of the message's XML and of the JMS message sent.
 */
public abstract class AbstractMessageNode extends BaseMessageNode {
	private static final long serialVersionUID = 1L;

	/** the body is written as plain text (not as CDATA) */
	protected boolean plain;

	/** the node is being edited */
	protected boolean editing;

	/** the XML element of this node. */
	public abstract Element toXml();

	/**
	 * The XML element of this node for storing or exporting.
	 * @param exporting whether the message is exported
	 */
	public Element toXml(boolean exporting) {
		// By default exporting makes no difference.
		return toXml();
	}

	/** the JMS message holding this body. */
	public abstract Message toMessage(Session session) throws JMSException;

	/** name of the body type. */
	public String getTypeName() {
		return toString();
	}

	/** the JMS message this node is part of. */
	public JMSMessage getMessage() {
		// Throws ClassCastException if the root message is not a JMSMessage.
		return (JMSMessage) getRootMessage();
	}

	/**
	 * Whether nested map/stream values are marked with a type property:
	 * the session's provider needs such hints (none of the supported ones does).
	 */
	public boolean requiresTypeHints(Session session) {
		// Always false here, so no type properties are written for nested values.
		return false;
	}

	/** the editor panel of this node. */
	public AbstractMsgEditorPanel getEditorPanel() {
		return getEditor();
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
	}

	public boolean isContainer() {
		return getAllowsChildren();
	}

	public boolean isFolder() {
		return false;
	}

	public boolean isLeafNode() {
		return isLeaf();
	}

	public boolean isExpandable() {
		return !isLeaf();
	}

	public void setExpanded(boolean expanded) {
	}

	public boolean isLocked() {
		return false;
	}

	public boolean isMovable() {
		return true;
	}

	public boolean isPersistent() {
		return true;
	}

	/**
	 * Adds the item removing this node from its parent to the node's popup menu;
	 * the message's body itself cannot be removed.
	 */
	void addRemoveItem(JPopupMenu menu, boolean editable) {
		// Enablement is fixed when the menu is built; a body directly under its message cannot be
		// removed.
		menu.add(new AbstractAction("Remove") {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// Does nothing unless the parent is a DynamicTreeNode.
				if (getParent() instanceof DynamicTreeNode)
					((DynamicTreeNode) getParent()).removeChildReference(AbstractMessageNode.this);
			}
		}).setEnabled(editable && !(getParent() instanceof JMSMessage));
	}

	@Override
	public Element getElement() {
		// Both element methods give the same toXml result, whatever isXmlLeaf says.
		return toXml();
	}

	@Override
	public Element createElement(boolean isXmlLeaf) {
		return toXml();
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean isSpecial() {
		return false;
	}
}
