package com.velbelix.opensphere.msg.jms;

import com.velbelix.opensphere.editors.mapeditor.SettingValue;
import com.velbelix.opensphere.msg.BaseMessageNode;
import com.velbelix.opensphere.msg.ui.AbstractMsgEditorPanel;

import org.dom4j.Element;

/**
 * An entry of a map or stream body: a typed, named value.
 */
public class MapEntryNode extends BaseMessageNode {
	private static final long serialVersionUID = 1L;

	private final SettingValue settingValue;

	public MapEntryNode(SettingValue settingValue) {
		this.settingValue = settingValue;
		// The name is taken from the setting value once, at creation.
		this.name = settingValue.getName();
		// An entry is a leaf and never has children.
		setAllowsChildren(false);
	}

	public SettingValue getSettingValue() {
		return settingValue;
	}

	/** the XML element of the entry. */
	public Element toXml() {
		return settingValue.toElement();
	}

	/** the entry is edited in the editor of its map or stream. */
	@Override
	public AbstractMsgEditorPanel getEditor() {
		// Uses its parent's editor; null when the parent is not a message node.
		return parent instanceof BaseMessageNode ? ((BaseMessageNode) parent).getEditor() : null;
	}

	@Override
	public Element getElement() {
		return toXml();
	}

	@Override
	public Element createElement(boolean isXmlLeaf) {
		// isXmlLeaf is ignored; the element is the same as getElement gives.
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

	@Override
	public String toString() {
		return settingValue.getName() + " = " + settingValue.valueAsString();
	}
}
