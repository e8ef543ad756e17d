package com.velbelix.opensphere.msg.rv;

import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.msg.BaseMessageNode;
import com.velbelix.opensphere.msg.GenericMessage;
import com.velbelix.opensphere.msg.rv.editors.JRvMsgFieldEditor;
import com.velbelix.opensphere.msg.rv.ui.MenuRvMsgField;
import com.velbelix.opensphere.msg.ui.AbstractMsgEditorPanel;
import com.velbelix.swing.JOptionDialog;
import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgField;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPopupMenu;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.tree.BaseElement;

/**
 * One field of an RV message in the message tree: name, id, type code and value. A nested message (type 1)
 * holds its fields as children; a value kept as text (it may hold substitution variables) is parsed when the
 * message is sent.
 */
public class RvMsgField extends BaseMessageNode {

	private static final long serialVersionUID = 1L;

	static final String FIELD = "field";
	static final String ITEM = "item";
	static final String MSG = "msg";

	protected int id;
	/**
	 * A new field is a string field holding "".
	 */
	protected short type = 8;
	protected Object value = "";
	protected boolean textValue;
	protected int selectedTab;
	protected int flags;
	protected RvNodeTableModel tableModel;

	/** Reads the field from its element. */
	public RvMsgField(Element element) throws Exception {
		super();
		name = element.attributeValue("name");
		// A missing or non-numeric id or type is read as 0.
		id = parseInt(element.attributeValue("id"));
		type = (short) parseInt(element.attributeValue("type"));
		textValue = Boolean.parseBoolean(element.attributeValue("text"));
		if (type == 1) {
			readFields(element, this);
			value = null;
		} else if (type == 48 && !textValue) {
			Vector<String> items = new Vector<String>();
			for (Iterator<?> it = element.elementIterator(ITEM); it.hasNext();) {
				items.add(((Element) it.next()).getText());
			}
			value = items.toArray(new String[items.size()]);
		} else if (type == 49 && !textValue) {
			Vector<TibrvMsg> msgs = new Vector<TibrvMsg>();
			for (Iterator<?> it = element.elementIterator(MSG); it.hasNext();) {
				// A temporary nested field turns each msg element into a TibrvMsg, which is the
				// reverse of the writing in getElement.
				RvMsgField holder = new RvMsgField(new TibrvMsgField(null, new TibrvMsg(), (short) 1));
				readFields((Element) it.next(), holder);
				msgs.add(holder.toTibrvMsg());
			}
			value = msgs.toArray(new TibrvMsg[msgs.size()]);
		} else if (textValue) {
			value = element.getText();
		} else {
			// A text that does not fit the type throws IllegalArgumentException out of the
			// constructor.
			value = RvMsgFormat.parseValue(element.getText(), type);
		}
	}

	/** Takes over a field of a received or built message. */
	public RvMsgField(TibrvMsgField field) {
		super();
		name = field.name;
		id = field.id;
		setField(field);
	}

	/** A string field holding the error met while reading a message. */
	public RvMsgField(TibrvException error) {
		super();
		name = "error";
		type = 8;
		// String.valueOf turns a missing error message into "null".
		value = String.valueOf(error.getMessage());
	}

	private static int parseInt(String s) {
		try {
			return s == null ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void readFields(Element element, BaseMessageNode into) throws Exception {
		for (Iterator<?> it = element.elementIterator(FIELD); it.hasNext();) {
			into.addChildDontRefreshTree(new RvMsgField((Element) it.next()));
		}
	}

	/** Takes over the type and data of the field; a nested message becomes the children. */
	public void setField(TibrvMsgField field) {
		type = field.type;
		textValue = false;
		if (type == 1) {
			children = new Vector<>();
			readFromMessage((TibrvMsg) field.data, true);
			value = null;
		} else {
			value = field.data;
		}
		// The table is refreshed only if getTableModel has already created it.
		if (tableModel != null) {
			tableModel.fireTableDataChanged();
		}
	}

	/** Takes over the fields of a nested message. */
	public RvMsgField readFromMessage(TibrvMsg message, boolean truncate) {
		children = new Vector<>();
		// A null message leaves the field with no children.
		for (int i = 0; message != null && i < message.getNumFields(); i++) {
			try {
				addChildDontRefreshTree(new RvMsgField(message.getFieldByIndex(i)));
			} catch (TibrvException e) {
				// A field that cannot be read becomes an "error" string field, so the fields after
				// it are still read.
				addChildDontRefreshTree(new RvMsgField(e));
			}
		}
		return null;
	}

	@Override
	public Element getElement() {
		BaseElement element = new BaseElement(FIELD);
		element.addAttribute("name", name == null ? "" : name);
		element.addAttribute("id", String.valueOf(id));
		element.addAttribute("type", String.valueOf(type));
		// Text is checked first, so an array kept as text is written as plain text and read back
		// the same way.
		if (textValue) {
			element.addAttribute("text", "true");
			element.setText(value == null ? "" : value.toString());
		} else if (type == 1) {
			for (int i = 0; i < getChildCount(); i++) {
				element.add(((RvMsgField) getChildAt(i)).getElement());
			}
		} else if (type == 48 && value instanceof String[]) {
			for (String item : (String[]) value) {
				element.addElement(ITEM).setText(item == null ? "" : item);
			}
		} else if (type == 49 && value instanceof TibrvMsg[]) {
			for (TibrvMsg msg : (TibrvMsg[]) value) {
				Element m = element.addElement(MSG);
				// The message is unpacked into child fields through a holder, and only the
				// children are written inside the msg element.
				RvMsgField holder = new RvMsgField(new TibrvMsgField(null, msg, (short) 1));
				for (int i = 0; i < holder.getChildCount(); i++) {
					m.add(((RvMsgField) holder.getChildAt(i)).getElement());
				}
			}
		} else {
			element.setText(RvMsgFormat.formatValue(value, type));
		}
		return element;
	}

	@Override
	public Element createElement(boolean isXmlLeaf) {
		return getElement();
	}

	/** The field as sent: a nested message from the children, a text value with its variables replaced. */
	public TibrvMsgField toTibrvMsgField() throws Exception {
		Object data;
		if (type == 1) {
			data = toTibrvMsg();
		} else if (textValue) {
			String text = value == null ? "" : value.toString();
			// Whether variables are replaced is decided by the root message, so a received message
			// is resent as it came.
			if (!getContext().isSubstitutionDisabled()) {
				text = RuntimeEnv.getInstance().replaceSubstitutionVars(text);
			}
			data = RvMsgFormat.parseValue(text, type);
		} else {
			data = value;
		}
		return new TibrvMsgField(name, data, type, id);
	}

	TibrvMsg toTibrvMsg() throws Exception {
		TibrvMsg msg = new TibrvMsg();
		for (int i = 0; i < getChildCount(); i++) {
			msg.addField(((RvMsgField) getChildAt(i)).toTibrvMsgField());
		}
		return msg;
	}

	/** The root message, which decides on editing and substitution. */
	public RvMsg getContext() {
		GenericMessage root = getRootMessage();
		if (root instanceof RvMsg) {
			return (RvMsg) root;
		}
		// All fields that are not under an RvMsg share one static context, which is created on
		// first use.
		if (detached == null) {
			try {
				detached = new RvMsg(new TibrvMsg(), false);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return detached;
	}

	/** the context of fields not (yet) in a message. */
	private static RvMsg detached;

	public GenericMessage getOwner() {
		return getContext();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public int getFieldId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public short getType() {
		return type;
	}

	public short getFieldType() {
		return type;
	}

	/** Changes the type, converting the value through its text form where it can. */
	public void setType(short newType) {
		if (newType == type) {
			return;
		}
		// A change to type 1 drops the value, and a change away from type 1 drops the children.
		if (newType == 1) {
			children = new Vector<>();
			value = null;
			textValue = false;
		} else if (type == 1) {
			removeAllChildren();
			value = RvMsgFormat.parseValue("", newType);
		} else if (!textValue) {
			try {
				// The value is converted through its text form. For example, the int 42 becomes
				// "42" and then 42.0 as a double.
				value = RvMsgFormat.parseValue(RvMsgFormat.formatValue(value, type), newType);
			} catch (IllegalArgumentException e) {
				// If that fails, a string target keeps the text and any other type gets its
				// empty-text value. That can also throw, and the type then stays as it was.
				value = RvMsgFormat.parseValue(newType == 8 ? RvMsgFormat.formatValue(value, type) : "", newType);
			}
		}
		type = newType;
	}

	public Object getData() {
		return value;
	}

	public void setData(Object data) {
		setValue(data);
	}

	public Object getValue() {
		return value;
	}

	/** Sets the value; text for a non-string type is parsed unless the value is kept as text. */
	public void setValue(Object newValue) {
		// Text for a non-string type is parsed here. A bad text throws IllegalArgumentException
		// and the old value is kept.
		if (newValue instanceof String && type != 8 && !textValue) {
			newValue = RvMsgFormat.parseValue((String) newValue, type);
		}
		value = newValue;
	}

	public boolean isTextValue() {
		return textValue;
	}

	/** Keeps the value as text (or parses it back into its type). */
	public void setTextValue(boolean text) {
		// A nested message has no single value to keep as text.
		if (text == textValue || type == 1) {
			return;
		}
		if (text) {
			value = RvMsgFormat.formatValue(value, type);
		} else {
			value = RvMsgFormat.parseValue(value == null ? "" : value.toString(), type);
		}
		textValue = text;
	}

	public boolean hasValue() {
		return type != 1;
	}

	/** Whether the string value holds a message in its text form (see {@link #getMessageText()}). */
	public boolean containsMessage() {
		// The prefix test avoids a full XML parse for ordinary strings.
		if (type != 8 || !(value instanceof String) || !((String) value).trim().startsWith("<" + MSG)) {
			return false;
		}
		try {
			// Text that is not well-formed XML does not count as a message.
			return DocumentHelper.parseText((String) value).getRootElement().getName().equals(MSG);
		} catch (Exception e) {
			return false;
		}
	}

	/** The text form of the nested message: its fields within a msg element. */
	public String getMessageText() {
		Element m = new BaseElement(MSG);
		for (int i = 0; i < getChildCount(); i++) {
			m.add(((RvMsgField) getChildAt(i)).getElement());
		}
		return m.asXML();
	}

	/**
	 * Turns the string fields below that hold a message into nested messages (type 1), or the nested messages
	 * below into string fields with their text form (type 8).
	 */
	public void performFieldAction(short action) throws Exception {
		performAction(this, tableModel, action);
	}

	/** Applies the action to the fields below the node and shows the change in its tree and table. */
	static void performAction(BaseMessageNode node, RvNodeTableModel table, short action) throws Exception {
		performAction(node, action);
		if (node.getTree() != null) {
			node.getTree().getTreeModel().nodeStructureChanged(node);
		}
		if (table != null) {
			table.fireTableDataChanged();
		}
	}

	static void performAction(BaseMessageNode node, short action) throws Exception {
		for (int i = 0; i < node.getChildCount(); i++) {
			RvMsgField child = (RvMsgField) node.getChildAt(i);
			// The action code is the target type: 1 makes nested messages and 8 makes string
			// fields.
			if (action == 1 && child.containsMessage()) {
				Document doc = DocumentHelper.parseText((String) child.value);
				child.children = new Vector<>();
				readFields(doc.getRootElement(), child);
				child.type = 1;
				child.value = null;
				child.textValue = false;
			} else if (action == 8 && child.type == 1) {
				child.value = child.getMessageText();
				child.removeAllChildren();
				child.type = 8;
			}
			// Only when nesting does it descend, so messages it has just unpacked are also
			// searched.
			if (action == 1 && child.type == 1) {
				performAction(child, action);
			}
		}
	}

	public int getSelectedTab() {
		return selectedTab;
	}

	public void setSelectedTab(int selectedTab) {
		this.selectedTab = selectedTab;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getFlags() {
		return flags;
	}

	public RvNodeTableModel getTableModel() {
		if (tableModel == null) {
			tableModel = new RvNodeTableModel(this);
		}
		return tableModel;
	}

	public boolean isDataEditable() {
		return getOwner().isEditable();
	}

	public boolean isTypeEditable() {
		return getOwner().isEditable();
	}

	@Override
	public boolean isNameEditable() {
		return getOwner().isEditable();
	}

	@Override
	public boolean isEditable() {
		return getOwner().isEditable();
	}

	public RvMsgField duplicate() throws Exception {
		// The copy goes through the XML form, so its tree is built anew. Flags and the selected
		// tab are not part of that form, so they are copied by hand.
		RvMsgField copy = new RvMsgField(getElement());
		copy.flags = flags;
		copy.selectedTab = selectedTab;
		return copy;
	}

	/** Whether this field or one below, other than the given field, is of the type. */
	public boolean containsNode(int nodeType, RvMsgField field) {
		// The given field itself is not counted, only other fields of the type.
		if (this != field && type == nodeType) {
			return true;
		}
		for (int i = 0; i < getChildCount(); i++) {
			if (((RvMsgField) getChildAt(i)).containsNode(nodeType, field)) {
				return true;
			}
		}
		return false;
	}

	public void appendFlatString(StringBuilder sb) {
		sb.append(name == null ? "" : name).append('=');
		// For example, an int field a=1 followed by a nested b holding c="x" gives "a=1 b={c=x }
		// ".
		if (type == 1) {
			sb.append('{');
			for (int i = 0; i < getChildCount(); i++) {
				if (i > 0) {
					sb.append(' ');
				}
				((RvMsgField) getChildAt(i)).appendFlatString(sb);
			}
			sb.append('}');
		} else {
			sb.append(RvMsgFormat.formatValue(value, type));
		}
		sb.append(' ');
	}

	@Override
	public AbstractMsgEditorPanel getEditor() {
		try {
			// One editor is kept per field and is rebound to it on each call.
			if (editor == null) {
				editor = new JRvMsgFieldEditor(this);
			} else {
				((JRvMsgFieldEditor) editor).setNode(this);
			}
		} catch (Exception e) {
			JOptionDialog.showException(e.getMessage(), e);
		}
		return editor;
	}

	@Override
	public JPopupMenu getPopupMenu() {
		return new MenuRvMsgField(this).getPopupMenu();
	}

	@Override
	public boolean isLeaf() {
		return type != 1;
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
		return name == null ? "" : name;
	}
}
