package com.velbelix.opensphere.msg.jms.editors;

import com.velbelix.opensphere.msg.jms.AbstractMessageNode;
import com.velbelix.opensphere.msg.jms.NamedValue;
import com.velbelix.opensphere.msg.ui.AbstractMsgEditorPanel;
import com.velbelix.opensphere.substitution.chooser.SubVarMarkerChooser;
import com.velbelix.opensphere.xml.JXMLPanel;

import java.awt.BorderLayout;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

public class JJMSTextMsgEditor extends AbstractMsgEditorPanel implements ChangeListener {

	private static final long serialVersionUID = 1L;

	static Logger logger;

	private JTextArea textArea = new JTextArea();

	private JTabbedPane tabbedPane = new JTabbedPane(SwingConstants.BOTTOM);

	private AbstractMessageNode message;

	public JJMSTextMsgEditor(AbstractMessageNode message) {
		this.message = message;
		xmlPanel = new JXMLPanel(false, false);

		if (!message.getMessage().isReadOnly()) {
			SubVarMarkerChooser.installOnXmlWithDefinition(xmlPanel.getContainer(), this);
			SubVarMarkerChooser.installWithDefinition(textArea, this);
		}

		installUndoRedo(textArea);

		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);

		textArea.setFont(new JTextField().getFont());
		tabbedPane.addTab(strings[8], new JScrollPane(textArea));
		tabbedPane.addTab(strings[9], xmlPanel);

		setLayout(new BorderLayout());
		add(tabbedPane, strings[10]);
		tabbedPane.addChangeListener(this);

		loadContent();
	}

	@Override
	public void setXmlEnabled(boolean enabled) {
		xmlPanel.setExtractionShown(enabled);
	}

	@Override
	public void setXmlVisible(boolean visible) {
		xmlPanel.setComparisonShown(visible);
	}

	@Override
	public JComponent[] getToolComponents() {
		if (tabbedPane.getSelectedIndex() == 0) {
			return new JComponent[] { textArea };
		} else {
			return new JComponent[] { xmlPanel.getContainer().getUIAccessibility().getEditor() };
		}
	}

	@Override
	public void stateChanged(ChangeEvent evt) {
		if (tabbedPane.getSelectedComponent() == xmlPanel) {
			xmlPanel.setXmlText(textArea.getText());
			textArea.setText("");
			if (JJMSPropertiesEditor.flowFlag == 0) {
				return;
			}
		}
		textArea.setText(xmlPanel.getXmlText());
		xmlPanel.setXmlText("");
	}

	@Override
	public String getTitle() {
		return "";
	}

	@Override
	public void setTitle(String title) {
	}

	public void selectTab(boolean advanced) {
		if (tabbedPane != null) {
			tabbedPane.setSelectedIndex(advanced ? 1 : 0);
		}
	}

	public void loadContent() {
		if (tabbedPane.getSelectedIndex() == 0) {
			textArea.setText(((NamedValue) message).getValue());
			if (JJMSPropertiesEditor.flowFlag != 0) {
				xmlPanel.setXmlText(((NamedValue) message).getValue());
			}
		} else {
			xmlPanel.setXmlText(((NamedValue) message).getValue());
		}

		applyMessageState(message);
		loadMessage(message);

		// switch to the XML tab when comparison or extraction is shown
		if (xmlPanel.isComparisonShown() || xmlPanel.isExtractionShown()) {
			tabbedPane.setSelectedIndex(1);
		}
	}

	@Override
	public boolean isReady() {
		if (tabbedPane.getSelectedComponent() == xmlPanel) {
			((NamedValue) message).setValue(xmlPanel.getXmlText());
			if (JJMSPropertiesEditor.flowFlag != 0) {
				((NamedValue) message).setValue(textArea.getText());
			}
		} else {
			((NamedValue) message).setValue(textArea.getText());
		}
		storeMessage(message);
		return true;
	}

	UndoManager undoManager;

	public void installUndoRedo(final JTextArea component) {
		undoManager = new UndoManager();
		component.getDocument().addUndoableEditListener(new UndoableEditListener() {
			public void undoableEditHappened(UndoableEditEvent evt) {
				undoManager.addEdit(evt.getEdit());
			}
		});
		component.getActionMap().put(strings[0], new JJMSTextMsgEditor$2(this, strings[6]));
		component.getInputMap().put(KeyStroke.getKeyStroke(strings[2]), strings[3]);

		component.getActionMap().put(strings[4], new JJMSTextMsgEditor$3(this, strings[1]));
		component.getInputMap().put(KeyStroke.getKeyStroke(strings[7]), strings[5]);
	}

	private static final String[] strings = new String[11];
	// decodes the string table and creates the logger
	static {
		char[] key;
		int index = 0;

		String buffer = "";
		int state = -1;

		decode: do {
			int previous = state;
			key = buffer.toCharArray();
			int i = 0;
			while (key.length > i) {
				switch (i % 5) {
				case 0:
					key[i] = (char) (key[i] ^ '\u0004');
					break;
				case 1:
					key[i] = (char) (key[i] ^ 'h');
					break;
				case 2:
					key[i] = (char) (key[i] ^ '8');
					break;
				case 3:
					key[i] = (char) (key[i] ^ 'Q');
					break;
				default:
					key[i] = (char) (key[i] ^ '\u0002');
					break;
				}
				i++;
			}
			buffer = String.valueOf(key).intern();

			switch (previous) {
			case 0:
				strings[index++] = buffer;
				buffer = "";
				state = 1;
				break;
			case 1:
				strings[index++] = buffer;
				buffer = "";
				state = 2;
				break;
			case 2:
				strings[index++] = buffer;
				buffer = "";
				state = 3;
				break;
			case 3:
				strings[index++] = buffer;
				buffer = "";
				state = 4;
				break;
			case 4:
				strings[index++] = buffer;
				buffer = "";
				state = 5;
				break;
			case 5:
				strings[index++] = buffer;
				buffer = "";
				state = 6;
				break;
			case 6:
				strings[index++] = buffer;
				buffer = "";
				state = 7;
				break;
			case 7:
				strings[index++] = buffer;
				buffer = "";
				state = 8;
				break;
			case 8:
				strings[index++] = buffer;
				buffer = "";
				state = 9;
				break;
			case 9:
				strings[index++] = buffer;
				logger = Logger.getLogger(JJMSTextMsgEditor.class.getName());
				break decode;
			default:
				strings[index++] = buffer;
				buffer = "";
				state = 0;
				break;
			}

		} while (true);
	}
}
