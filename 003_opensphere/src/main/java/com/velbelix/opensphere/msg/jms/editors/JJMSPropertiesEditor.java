package com.velbelix.opensphere.msg.jms.editors;

import com.velbelix.opensphere.editors.mapeditor.JMapEditorPane;
import com.velbelix.opensphere.editors.mapeditor.SettingValue;
import com.velbelix.opensphere.msg.jms.JMSMessage;
import com.velbelix.opensphere.msg.ui.JMsgEditor;
import com.velbelix.opensphere.xml.comparison.ComparisonRuleList;
import com.velbelix.opensphere.xml.comparison.Criterion;
import com.velbelix.opensphere.xml.comparison.ui.JComparisonRulePanel;
import com.velbelix.opensphere.xml.extraction.RuleTableModel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

public class JJMSPropertiesEditor extends JMapEditorPane {

	private static final long serialVersionUID = 1L;

	private JMSMessage message;

	private boolean syncing;

	public static int flowFlag;

	public JJMSPropertiesEditor(final JJMSMsgEditor editor, JMSMessage message) {
		super(true, new String[] { SettingValue.stringTypeName, SettingValue.booleanTypeName, SettingValue.byteTypeName, SettingValue.shortTypeName, SettingValue.intTypeName,
				SettingValue.longTypeName, SettingValue.floatTypeName, SettingValue.doubleTypeName }, message.isReadOnly() ? null : editor);

		this.message = message;

		setRows(message.getProperties());
		table.getColumnModel().getColumn(1).setCellRenderer(new PropertyNameCellRenderer(this, editor));
		table.getColumnModel().getColumn(1).setCellEditor(new PropertyNameCellEditor(this, editor));

		table.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				handleIconClick(event);
			}
		});

		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				if (!event.getValueIsAdjusting()) {
					syncSelectionToPanel(event);
				}
			}
		});
	}

	private void syncSelectionToPanel(ListSelectionEvent evt) {
		if (syncing) {
			return;
		}
		syncing = true;
		try {
			JMsgEditor me = message.getMsgEditor();
			if (me != null) {
				JComparisonRulePanel p = me.getComparisonRulePanel();
				if (p != null) {
					int row = table.getSelectedRow();
					if (row != -1) {
						String pn = (String) table.getModel().getValueAt(row, 1);
						p.selectRuleByName(strings[6] + pn, true);
					}
				}
			}
		} finally {
			syncing = false;
		}
	}

	private void handleIconClick(MouseEvent evt) {
		if (evt.getX() <= 16) {
			stopEditing();
			JComparisonRulePanel pane = (message.getMsgEditor().getComparisonRulePanel());
			ComparisonRuleList list = pane.getRuleModel();
			int row = table.rowAtPoint(evt.getPoint());
			String propertyName = ((String) table.getModel().getValueAt(row, 1));
			if (propertyName != null && !propertyName.equals("")) {
				String ruleKey = strings[5] + propertyName + strings[4];
				int ruleIndex = list.indexOfRule(ruleKey, false);
				if (ruleIndex >= 0) {
					list.removeRuleAt(ruleIndex);
					if (flowFlag == 0) {
						return;
					}
				}
				Criterion rule = new Criterion(ruleKey, false);
				rule.setAltValue(strings[3] + propertyName);
				rule.setMode(strings[2] + propertyName + "");
				list.addRule(rule);
			}
		}
	}

	public void selectRowByName(String propertyName) {
		int flag = flowFlag;
		if (syncing) {
			return;
		}
		syncing = true;
		try {
			TableModel model = table.getModel();
			for (int row = 0;; row++) {
				if (row < model.getRowCount()) {
					Object name = model.getValueAt(row, 1);
					if (name.equals(propertyName)) {
						table.setRowSelectionInterval(row, row);
						return;
					}
				} else {
					return;
				}
				if (flag != 0) {
					break;
				}
			}
		} finally {
			syncing = false;
		}
	}

	public boolean isEditingAllowed() {
		JMsgEditor editor = message.getMsgEditor();
		return editor == null ? false : editor.isComparisonEnabled();
	}

	public boolean isViewAllowed() {
		JMsgEditor editor = message.getMsgEditor();
		return editor == null ? false : editor.isExtractionEnabled();
	}

	public boolean hasComparisonRule(int row) {
		JMsgEditor editor = message.getMsgEditor();
		if (editor != null) {
			JComparisonRulePanel crp = (editor.getComparisonRulePanel());
			ComparisonRuleList list = crp.getRuleModel();
			String propertyName = ((String) table.getModel().getValueAt(row, 1));
			if (propertyName != null && !propertyName.equals("")) {
				return list.indexOfRule(strings[10] + propertyName, false) >= 0;
			}
		}
		return false;
	}

	public void addComparisonRule(int row) {
		JMsgEditor editor = message.getMsgEditor();
		if (editor != null) {
			JComparisonRulePanel crp = (editor.getComparisonRulePanel());
			ComparisonRuleList list = crp.getRuleModel();
			String propertyName = ((String) table.getModel().getValueAt(row, 1));
			if (propertyName != null && !propertyName.equals("")) {

				Criterion mr = new Criterion(strings[7] + propertyName, false);
				list.addRule(mr);
			}
		}
	}

	public void removeComparisonRule(int row) {
		JMsgEditor editor = message.getMsgEditor();
		if (editor != null) {
			JComparisonRulePanel crp = (editor.getComparisonRulePanel());
			ComparisonRuleList list = crp.getRuleModel();
			String propertyName = ((String) table.getModel().getValueAt(row, 1));
			if (propertyName != null && !propertyName.equals("")) {
				list.removeRuleByName(strings[0] + propertyName, false);
			}
		}
	}

	public boolean hasExtractionRule(int row) {
		JMsgEditor editor = message.getMsgEditor();
		if (editor != null) {
			RuleTableModel list = editor.getExtractionRulePanel().getRuleTableModel();
			String propertyName = ((String) table.getModel().getValueAt(row, 1));
			if (propertyName != null && !propertyName.equals("")) {
				return list.indexOfRule(strings[8] + propertyName, false) >= 0;
			}
		}
		return false;
	}

	public void updateExtractionRule(int row) {
		JMsgEditor editor = message.getMsgEditor();
		if (editor != null) {
			String propertyName = ((String) table.getModel().getValueAt(row, 1));
			editor.getExtractionRulePanel().addRule(propertyName, strings[9] + propertyName);
		}
	}

	public void removeExtractionRule(int row) {
		JMsgEditor editor = message.getMsgEditor();
		if (editor != null) {
			RuleTableModel list = editor.getExtractionRulePanel().getRuleTableModel();
			String propertyName = ((String) table.getModel().getValueAt(row, 1));
			if (propertyName != null && !propertyName.equals("")) {
				list.removeRuleByName(strings[1] + propertyName, false);
			}
		}
	}

	private static final String[] strings = new String[11];
	// decodes the string table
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
					key[i] = (char) (key[i] ^ '\u000e');
					break;
				case 1:
					key[i] = (char) (key[i] ^ '!');
					break;
				case 2:
					key[i] = (char) (key[i] ^ '\u0015');
					break;
				case 3:
					key[i] = (char) (key[i] ^ '\t');
					break;
				default:
					key[i] = (char) (key[i] ^ 'C');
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
