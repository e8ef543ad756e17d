/*
 * A SOAP message of one direction of a binding operation, built either from a live WSOperation or
 * from a saved element. getElement and the element constructor mirror each other: attributes carry
 * the WSDL, binding, operation, direction, action, location and enabled flag, and the envelope
 * goes inside as a parsed element or as text. cloneMessage reuses that round trip, then copies the
 * transient links and the extraction and comparison settings. For a message read from a file,
 * getOperation finds the operation again in the WSDL library. The inner editor panel reads and
 * writes soapMessage directly.
 */
package com.velbelix.opensphere.msg.ws;

import com.velbelix.opensphere.msg.GenericMessage;
import com.velbelix.opensphere.msg.ui.AbstractMsgEditorPanel;
import com.velbelix.opensphere.msg.ws.wsdl.WsdlRegistry;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.tree.BaseElement;

/**
 * A SOAP message of a binding operation (its request or its response): the envelope
 * text, the WSDL it was built from and the binding location it is posted to.
 * Saved as an element with these as attributes and the envelope inside it.
 */
public class WSMessage extends GenericMessage {
	private static final long serialVersionUID = 1L;

	public static int debugLevel = 0;

	public static final Icon ICON = new ImageIcon(new java.awt.image.BufferedImage(16, 16,
			java.awt.image.BufferedImage.TYPE_INT_ARGB));

	/**
	 * Attribute and tag names of the saved element; WsServer also builds request elements with
	 * TAG, ATT_OPERATION and ATT_ACTION.
	 */
	static final String TAG = "wsMessage";
	static final String ATT_WSDL = "wsdl";
	static final String ATT_INTERFACE = "interface";
	static final String ATT_OPERATION = "operation";
	static final String ATT_DIRECTION = "direction";
	static final String ATT_LOCATION = "location";
	static final String ATT_ACTION = "soapAction";
	static final String ATT_ENABLED = "enabled";

	/**
	 * Transient, so not serialized: operation is looked up again by getOperation from wsdlName,
	 * and program is set again through setProgram.
	 */
	private transient WSOperation operation;
	private transient WSProgram program;
	private String wsdlName;
	private String bindingLocation;
	private String interfaceName;
	private String operationName;
	private String soapAction;
	private boolean input = true;
	private String soapMessage = "";

	/** Result of the last exchange of this message (status text and details). */
	private String status;
	private String details;

	/**
	 * wsdlName and bindingLocation stay null here until their setters are called.
	 */
	public WSMessage(WSOperation operation) {
		this.operation = operation;
		this.interfaceName = operation.getInterfaceName();
		this.operationName = operation.getOperationName();
		this.soapAction = operation.getSoapAction();
		this.input = operation.isInput();
		this.name = operationName;
		setEnabled(true);
	}

	/**
	 * ATT_WSDL has no default, so a missing attribute leaves wsdlName null and getOperation never
	 * looks anything up.
	 */
	public WSMessage(Element xml) {
		wsdlName = xml.attributeValue(ATT_WSDL);
		interfaceName = xml.attributeValue(ATT_INTERFACE, "");
		operationName = xml.attributeValue(ATT_OPERATION, "");
		soapAction = xml.attributeValue(ATT_ACTION, "");
		bindingLocation = xml.attributeValue(ATT_LOCATION, "");
		// The comparison is case-sensitive: "output" makes a response, but "Output" or a missing
		// attribute makes a request.
		input = !WSOperation.OUTPUT.equals(xml.attributeValue(ATT_DIRECTION));
		Element envelope = xml.elements().isEmpty() ? null : (Element) xml.elements().get(0);
		// The first child element is the envelope; with none, the text is used, as when getElement
		// fell back to CDATA or WsServer stored a raw body.
		soapMessage = envelope != null ? envelope.asXML() : xml.getText().trim();
		name = operationName;
		// Only the exact value "false" disables; a missing attribute leaves the message enabled.
		setEnabled(!"false".equals(xml.attributeValue(ATT_ENABLED)));
	}

	/** @return a copy of this message, not in any tree */
	public WSMessage cloneMessage() {
		// An envelope that is not well-formed comes back through the CDATA text, trimmed, so the
		// copy loses its outer whitespace.
		WSMessage copy = new WSMessage(getElement());
		// Shared by reference, not copied.
		copy.operation = operation;
		copy.program = program;
		copy.setComparisons(getComparisons());
		copy.setExtractions(getExtractions());
		copy.setFunctions(getFunctions());
		copy.setAssociations(getAssociations());
		copy.setEnabled(isEnabled());
		return copy;
	}

	@Override
	public Object clone() {
		return cloneMessage();
	}

	// ------------------------------------------------------------------ properties

	public void setProgram(WSProgram program) {
		this.program = program;
	}

	public WSProgram getProgram() {
		return program;
	}

	/**
	 * @return the operation, looked up in the WSDL library for a message read from a file;
	 *         null if the WSDL or the operation is not there
	 */
	public WSOperation getOperation() {
		// The result is kept in operation; when the WSDL or the binding is not found, it stays
		// null and the lookup runs again on the next call.
		if (operation == null && wsdlName != null) {
			try {
				Map<?, ?> bindings = WsdlRegistry.getInstance().getBuilders().getSoapBuilder(wsdlName).getDefinition()
						.getBindings();
				for (Object o : bindings.values()) {
					Binding b = (Binding) o;
					BindingOperation bop = b.getBindingOperation(operationName, null, null);
					if (b.getQName().getLocalPart().equals(interfaceName) && bop != null) {
						// The empty direction makes a request; a response is its counterpart.
						WSOperation request = new WSOperation(b, bop, soapAction, "");
						operation = input ? request : request.getCounterpart();
						break;
					}
				}
			} catch (IllegalArgumentException e) {
				// the WSDL is no longer in the library
			}
		}
		return operation;
	}

	public String getWsdlName() {
		return wsdlName;
	}

	public void setWsdlName(String wsdlName) {
		this.wsdlName = wsdlName;
	}

	public String getBindingLocation() {
		return bindingLocation;
	}

	public void setBindingLocation(String bindingLocation) {
		this.bindingLocation = bindingLocation;
	}

	public String getSoapMessage() {
		return soapMessage;
	}

	public void setSoapMessage(String soapMessage) {
		this.soapMessage = soapMessage == null ? "" : soapMessage;
		// Reloading goes through load, whose loading flag stops the editor from writing the text
		// back and marking the message modified.
		if (editor != null)
			((WSMsgEditorPanel) editor).load();
	}

	public String getSoapAction() {
		return soapAction;
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	public String getOperationName() {
		return operationName;
	}

	public boolean isInput() {
		return input;
	}

	@Override
	public String getName() {
		return operationName;
	}

	@Override
	public String toString() {
		return operationName;
	}

	public String getStatus() {
		return status;
	}

	public String getDetails() {
		return details;
	}

	/** Records the result of the last exchange. */
	public void setResult(String status, String details) {
		this.status = status;
		this.details = details;
	}

	/** @return the envelope, the native form of the message */
	public String toXml() {
		return soapMessage;
	}

	// ------------------------------------------------------------------ GenericMessage

	@Override
	public Element getElement() {
		// A new element is built on each call, so changes to it do not reach the message.
		BaseElement e = new BaseElement(TAG);
		if (wsdlName != null)
			e.addAttribute(ATT_WSDL, wsdlName);
		e.addAttribute(ATT_INTERFACE, interfaceName);
		e.addAttribute(ATT_OPERATION, operationName);
		e.addAttribute(ATT_DIRECTION, input ? "input" : WSOperation.OUTPUT);
		e.addAttribute(ATT_ACTION, soapAction == null ? "" : soapAction);
		e.addAttribute(ATT_LOCATION, bindingLocation == null ? "" : bindingLocation);
		e.addAttribute(ATT_ENABLED, Boolean.toString(isEnabled()));
		try {
			// The root is detached from its parsed document so it can be added under this element.
			e.add(DocumentHelper.parseText(soapMessage).getRootElement().detach());
		} catch (DocumentException ex) {
			e.addCDATA(soapMessage); // kept as text while it is not well-formed
		}
		return e;
	}

	/**
	 * @return the message's element: its attributes with the envelope inside (what message
	 *         files hold, and what extractions and comparisons work on)
	 */
	@Override
	public Element createElement(boolean isXmlLeaf) {
		return getElement();
	}

	@Override
	public boolean isValid() {
		// Only checks that the envelope is well-formed XML.
		try {
			DocumentHelper.parseText(soapMessage);
			return true;
		} catch (DocumentException e) {
			return false;
		}
	}

	@Override
	public boolean isSpecial() {
		return false;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public boolean isNameEditable() {
		return false;
	}

	/** a message without child nodes has no node to update */
	@Override
	public boolean updateNode(String path, boolean selected) {
		return false;
	}

	@Override
	public Object evaluate(Object[] data) {
		return toXml();
	}

	@Override
	public String getDescription() {
		// Example: binding "QuoteBinding", operation "GetQuote", response gives
		// "QuoteBinding.GetQuote (response)".
		return interfaceName + "." + operationName + (input ? "" : " (response)");
	}

	@Override
	public Icon getNodeImage(boolean expanded) {
		return ICON;
	}

	@Override
	public String getToolTipText() {
		return getDescription();
	}

	@Override
	public AbstractMsgEditorPanel getEditor() {
		// Created on first use and kept in the inherited editor field, which setSoapMessage checks
		// before reloading.
		if (editor == null)
			editor = new WSMsgEditorPanel();
		return editor;
	}

	/**
	 * Edits the envelope as text.
	 */
	class WSMsgEditorPanel extends AbstractMsgEditorPanel {
		private static final long serialVersionUID = 1L;

		private final JTextArea text = new JTextArea();
		private String title;
		/**
		 * True while load fills the text area, so store ignores the document events that this
		 * causes.
		 */
		private boolean loading;

		WSMsgEditorPanel() {
			setLayout(new BorderLayout());
			text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
			add(new JScrollPane(text), BorderLayout.CENTER);
			// Filled before the listener is added, so the first fill never calls store.
			load();
			text.getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					store();
				}

				public void removeUpdate(DocumentEvent e) {
					store();
				}

				// Attribute changes do not alter the text of a plain text area.
				public void changedUpdate(DocumentEvent e) {
				}
			});
		}

		void load() {
			loading = true;
			text.setText(soapMessage);
			text.setCaretPosition(0);
			loading = false;
		}

		private void store() {
			if (!loading) {
				// Writes straight into the outer message on every insert or removal and marks it
				// modified.
				soapMessage = text.getText();
				modified = true;
			}
		}

		@Override
		public boolean isReady() {
			return true;
		}

		@Override
		public JComponent[] getToolComponents() {
			return new JComponent[] { text };
		}

		@Override
		public String getTitle() {
			return title;
		}

		@Override
		public void setTitle(String title) {
			this.title = title;
		}
	}
}
