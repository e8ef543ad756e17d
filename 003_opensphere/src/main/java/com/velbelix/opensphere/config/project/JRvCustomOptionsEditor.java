/*
 * Shows a table of custom data editor definitions with a form for the selected one, plus separate
 * encoder class and decoder types fields, and writes the results back into a definition list and,
 * when built for a Project, into that project. The table selection drives the form:
 * onSelectionChanged validates the form with check, saves it into selectedDef through
 * saveFieldsToDef, then loads the newly selected definition. The updating flag stops selection
 * events raised during these steps from re-entering that path. The inner table model edits its
 * list in place and keeps copies so reset can restore them, while resolve validates, saves the
 * form and, with a project, passes the options on. Dialog text, field labels, tooltips, icon names
 * and layout constraints are indexed from labels; the column headers come from columnNames.
 */
package com.velbelix.opensphere.config.project;

import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.Project;
import com.velbelix.opensphere.msg.JCustomDataEditor;
import com.velbelix.opensphere.msg.rv.RvListenerDef;
import com.velbelix.opensphere.msg.rv.RvMsgFormat;
import com.velbelix.opensphere.msg.rv.custom.RvCustomDataEditorDef;
import com.velbelix.opensphere.msg.rv.custom.RvCustomDataEditorDefList;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.config.PropertiesEditor;
import com.velbelix.swing.control.JToolBarButton;
import com.velbelix.util.XString;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgDecoder;
import com.tibco.tibrv.TibrvMsgEncoder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Implements PropertiesEditor through resolve and reset; both constructors create the table model
 * before calling initLayout, because initLayout builds the JTable over it.
 */
public class JRvCustomOptionsEditor extends JPanel implements PropertiesEditor {
	private static final long serialVersionUID = 1L;
	/**
	 * Combo item shown for a definition whose format is null; assigned once, at the end of the
	 * labels static block.
	 */
	public static final String defaultItem;
	protected JButton addButton;
	protected JButton deleteButton;
	protected JToolBar toolBar;
	protected CustomDataEditorTableModel tableModel;
	protected JTable table;

	// properties
	private JTextField nameField = new JTextField();
	private JTextField keyField = new JTextField();

	/**
	 * Created partway through initLayout, after the first row has been selected, so code reached
	 * from that first selection finds it null and guards for it.
	 */
	private JComboBox classCombo;
	private JTextField editorClassField = new JTextField();

	private JTextField encoderClassField = new JTextField();
	private JTextField decoderTypesField = new JTextField();

	/**
	 * Set while onSelectionChanged or deleteRow changes the selection or the form; selection
	 * events that arrive meanwhile return at once from onSelectionChanged.
	 */
	protected boolean updating;
	/**
	 * Definition whose values the form currently shows; saveFieldsToDef writes the form into it,
	 * and null means the form belongs to no row.
	 */
	protected RvCustomDataEditorDef selectedDef;
	/**
	 * Null when built from a bare definition list; resolve then only saves the form and passes the
	 * encoder and decoder options nowhere.
	 */
	private Project project;

	/**
	 * Editor over a given definition list with no project; the caller reads results back through
	 * getDefinitions, getEncoderClass and getDecoderTypes.
	 */
	public JRvCustomOptionsEditor(RvCustomDataEditorDefList definitions) {
		addButton = new JToolBarButton(IconLoader.getIcon(labels[4]));
		deleteButton = new JToolBarButton(IconLoader.getIcon(labels[3]));
		tableModel = new CustomDataEditorTableModel(definitions);
		initLayout();
	}

	/**
	 * Editor over the project's custom definitions; resolve writes the edited list and options
	 * back into this project.
	 */
	public JRvCustomOptionsEditor(Project project) {
		addButton = new JToolBarButton(IconLoader.getIcon(labels[0]));
		deleteButton = new JToolBarButton(IconLoader.getIcon(labels[1]));
		this.project = project;
		tableModel = new CustomDataEditorTableModel(project.getCustomDefinitions());
		initLayout();
	}

	/**
	 * Initialize my layout.
	 */
	public void initLayout() {
		addButton.setToolTipText(labels[34]);
		// Add and delete go through addRow and deleteRow, which both end any cell edit and move
		// the selection so the form follows it.
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addRow();
			}
		});
		deleteButton.setToolTipText(labels[47]);
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteRow();
			}
		});

		//
		// TABLE SECTION
		//
		table = new JTable(tableModel);
		table.getColumnModel().getColumn(0).setPreferredWidth(120);
		table.getColumnModel().getColumn(1).setPreferredWidth(80);
		table.getColumnModel().getColumn(2).setPreferredWidth(80);
		table.getColumnModel().getColumn(3).setPreferredWidth(400);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					onSelectionChanged();
				}
			}
		});
		// Selecting the first row here already runs onSelectionChanged, which loads that
		// definition into the fields and sets selectedDef before classCombo exists.
		if (tableModel.getRowCount() > 0) {
			table.setRowSelectionInterval(0, 0);
		}
		// Registered after the first selection, so the initial button state comes from
		// onSelectionChanged and from the updateButtons call at the end of this method.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting()) {
					updateButtons();
				}
			}
		});

		// Formats list
		String[] formatNames = RvMsgFormat.getNames(false, true);
		// One extra leading entry precedes the format names: with three names the combo holds four
		// items, the extra one at index 0.
		String[] formatListNames = new String[formatNames.length + 1];
		formatListNames[0] = labels[38];
		for (int i = 0; i < formatNames.length; i++) {
			formatListNames[i + 1] = formatNames[i];
		}
		classCombo = new JComboBox<>(formatListNames);
		// Brings the combo in line with the definition loaded by the first selection, since
		// onSelectionChanged skipped the combo while it was null.
		if (selectedDef != null) {
			classCombo.setSelectedItem(selectedDef.getFormat() == null ? defaultItem : selectedDef.getFormat());
		}

		// toolbar
		toolBar = new JToolBar();
		toolBar.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		toolBar.setFloatable(false);
		toolBar.add(addButton);
		toolBar.add(deleteButton);

		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.setPreferredSize(new Dimension(300, 100));
		tablePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.getViewport().setBackground(Color.white); // match with table background
		tablePanel.add(toolBar, labels[29]);
		tablePanel.add(scrollPane, labels[36]);

		//
		// PROPERTIES SECTION
		//
		int H = (int) nameField.getPreferredSize().getHeight();

		// Name
		JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		namePanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
		// H is a text field's own preferred height, reused for every field and label so that the
		// rows line up.
		nameField.setPreferredSize(new Dimension(250, H));
		JLabel nameLabel = new JLabel(labels[35]);
		nameLabel.setPreferredSize(new Dimension(80, H));
		namePanel.add(nameLabel);
		namePanel.add(nameField);

		// Key
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		p.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
		keyField.setPreferredSize(new Dimension(80, H));
		JLabel keyLabel = new JLabel(labels[46]);
		keyLabel.setPreferredSize(new Dimension(80, H));
		p.add(keyLabel);
		p.add(keyField);

		// Format
		p.add(new JLabel(labels[26]));
		p.add(classCombo);

		// Editor Class
		JPanel pTop = new JPanel(new BorderLayout());
		pTop.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		JLabel editorLabel = new JLabel(labels[30], JLabel.LEFT);
		pTop.add(editorLabel, labels[31]);
		// The editor, encoder and decoder fields get a 700 pixel preferred width at the shared
		// height H.
		editorClassField.setPreferredSize(new Dimension(700, H));
		pTop.add(editorClassField, labels[37]);

		// combine properties
		JPanel box = new JPanel();
		box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));
		Border b = BorderFactory.createEmptyBorder(10, 10, 10, 10);
		box.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(), b));

		box.add(namePanel);
		box.add(p);
		box.add(pTop);

		JPanel mapPanel = new JPanel(new BorderLayout());
		mapPanel.setBorder(BorderFactory.createTitledBorder(labels[42]));
		mapPanel.add(tablePanel, labels[50]);
		mapPanel.add(box, labels[41]);

		//
		// OPTIONS SECTION
		//

		// Encoder
		JPanel box2 = new JPanel(new BorderLayout());
		box2.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		JLabel encoderLabel = new JLabel(labels[43], JLabel.LEFT);
		box2.add(encoderLabel, labels[27]);
		encoderClassField.setPreferredSize(new Dimension(700, H));
		box2.add(encoderClassField, labels[48]);

		// Decoder
		JPanel box3 = new JPanel(new BorderLayout());
		box3.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		JLabel decoderLabel = new JLabel(labels[32], JLabel.LEFT);
		box3.add(decoderLabel, labels[40]);
		decoderTypesField.setPreferredSize(new Dimension(700, H));
		box3.add(decoderTypesField, labels[44]);

		JPanel optionsPanel = new JPanel(new BorderLayout());
		optionsPanel.setBorder(BorderFactory.createTitledBorder(labels[45]));
		optionsPanel.add(box2, labels[39]);
		optionsPanel.add(box3, labels[49]);

		//
		// LAYOUT ALL
		//
		setLayout(new BorderLayout());
		add(mapPanel, labels[28]);
		add(optionsPanel, labels[33]);

		// Sets the delete button and field editability for the current selection, which also
		// covers an empty table where no selection event fired.
		updateButtons();
	}

	public RvCustomDataEditorDefList getDefinitions() {
		return tableModel.getDefinitions();
	}

	/**
	 * Blank or whitespace-only text comes back as null, so callers get either a trimmed class name
	 * or null.
	 */
	public String getEncoderClass() {
		String s = encoderClassField.getText().trim();
		return s.equals("") ? null : s;
	}

	/**
	 * Returns null for blank input; otherwise the trimmed text is parsed by
	 * XString.string2ShortArray.
	 */
	public short[] getDecoderTypes() {
		String s = decoderTypesField.getText().trim();
		return s.equals("") ? null : XString.string2ShortArray(s, "");
	}

	@Override
	public boolean resolve() {
		// A validation failure changes nothing and returns false, so the caller can keep the
		// editor open.
		if (!check())
			return false;

		// Until this point the last edits live only in the fields; without this step the selected
		// definition would miss them.
		saveFieldsToDef();
		// Reads the fields directly, with the same blank-to-null rule as getEncoderClass and
		// getDecoderTypes, and hands over the live definition list that the table edits in place.
		if (project != null) {
			String encoderClass = encoderClassField.getText().trim();
			if (encoderClass.equals(""))
				encoderClass = null;
			String s = decoderTypesField.getText().trim();
			short[] decoderTypes = s.equals("") ? null : XString.string2ShortArray(s, "");

			project.setCustomOptions(encoderClass, decoderTypes, tableModel.definitions);
		}
		return true;
	}

	/**
	 * Copies the four form values into selectedDef; the combo's current item, including its
	 * leading extra entry, is stored as the format as it stands. Does nothing when no definition
	 * is selected.
	 */
	private void saveFieldsToDef() {
		if (selectedDef != null) {
			selectedDef.setName(nameField.getText());
			selectedDef.setKey(keyField.getText());
			String format = (String) classCombo.getSelectedItem();
			selectedDef.setFormat(format);
			selectedDef.setEditorClass(editorClassField.getText());
		}
	}

	/**
	 * Moves the form from the previously selected definition to the newly selected one. Re-entrant
	 * calls, and calls for the definition already shown, return without work. Order matters: the
	 * old form is validated before anything is saved, then saved, and only then is selectedDef
	 * replaced and the fields loaded.
	 */
	public synchronized void onSelectionChanged() {
		if (updating) {
			return;
		}

		RvCustomDataEditorDef def = null;

		int row = table.getSelectedRow();
		if (row >= 0) {
			def = tableModel.getDefAt(row);
			// Identity comparison: when the selection lands on the definition already shown,
			// reloading it would overwrite unsaved field edits.
			if ((selectedDef != null) && (selectedDef == def)) {
				// same as previous selection
				return;
			}
		}

		try {
			updating = true;
			// An empty selection clears the fields without saving them into the previous
			// definition.
			if (row < 0) {
				// nothing selected
				selectedDef = null;
				nameField.setText("");
				keyField.setText("");
				editorClassField.setText("");
				return;
			}

			// If the old form is invalid, the selection is pushed back to the old row; the event
			// this raises returns at once because updating is set, and check has already shown its
			// error dialog.
			if ((selectedDef != null) && !check()) {
				// failed check - reselect previous selection
				int i = tableModel.indexOfDef(selectedDef);
				table.setRowSelectionInterval(i, i);
				return;
			}

			// Runs while selectedDef still refers to the old definition, so the edits land in the
			// row being left.
			saveFieldsToDef();

			selectedDef = def;

			// update view with properties
			nameField.setText(selectedDef.getName());
			keyField.setText(selectedDef.getKey());
			// classCombo is null only during the first selection made inside initLayout.
			if (classCombo != null) {
				classCombo.setSelectedItem(selectedDef.getFormat() == null ? defaultItem : selectedDef.getFormat());
			}
			editorClassField.setText(selectedDef.getEditorClass());
		} finally {
			// Runs on every exit, the early returns included, so the table repaints the names and
			// keys just saved, the buttons follow the selection and the guard is cleared.
			if (table.getRowCount() > 0) {
				// update all rows
				tableModel.fireTableRowsUpdated(0, table.getRowCount() - 1);
			}
			updateButtons();
			updating = false;
		}
	}

	private void stopEditing() {
		if (table.isEditing()) {
			table.getCellEditor().stopCellEditing();
		}
	}

	/**
	 * Add a new row.
	 */
	public void addRow() {
		// Any unfinished cell edit is committed first, and an invalid current form blocks the
		// insert so that form cannot be left behind unsaved.
		stopEditing();
		if (!check()) {
			return;
		}
		RvCustomDataEditorDef def = new RvCustomDataEditorDef();
		// The new row goes just below the selection; with no selection getSelectedRow gives -1, so
		// ++row inserts at 0. Selecting the row then saves the old form and loads the empty
		// definition through onSelectionChanged.
		int row = table.getSelectedRow();
		tableModel.insertAt(++row, def);
		table.setRowSelectionInterval(row, row);
	}

	/**
	 * Delete selected row.
	 */
	public void deleteRow() {
		try {
			// Suppresses onSelectionChanged while the row is removed and the selection moved, so
			// the removed definition is neither validated nor saved. The delete button is disabled
			// when no row is selected, so a click reaches removeAt with a selected index.
			updating = true;
			stopEditing();
			int i = table.getSelectedRow();

			// delete and update
			tableModel.removeAt(i);
			// Selects the row above the removed one, or the first row: deleting row 2 of four
			// selects row 1, and deleting row 0 selects the new row 0.
			if (tableModel.getRowCount() > 0) {
				i--;
				if (i < 0) {
					i = 0;
				}
				table.setRowSelectionInterval(i, i);
			}

			// the deleted definition is no longer shown: show the row now selected
			selectedDef = null;
			// With the guard lifted and selectedDef cleared, this call skips the check and save
			// and just loads whatever row is now selected, or clears the fields when the table is
			// empty.
			updating = false;
			onSelectionChanged();
			updateButtons();
		} finally {
			updating = false;
		}
	}

	/**
	 * Update availability of the delete button and the property fields.
	 */
	public void updateButtons() {
		// Enables the delete button and makes the form editable only while a row is selected;
		// otherwise the fields take the panel's background to look inactive.
		int row = table.getSelectedRow();
		boolean enable = row >= 0;
		deleteButton.setEnabled(enable);

		if (row < 0) {
			nameField.setEditable(false);
			nameField.setBackground(getBackground());
			keyField.setEditable(false);
			keyField.setBackground(getBackground());
			if (classCombo != null) {
				classCombo.setEnabled(false);
				classCombo.setBackground(getBackground());
			}
			editorClassField.setEditable(false);
			editorClassField.setBackground(getBackground());
		} else {
			nameField.setEditable(true);
			nameField.setBackground(Color.white);
			keyField.setEditable(true);
			keyField.setBackground(Color.white);
			if (classCombo != null) {
				classCombo.setEnabled(true);
				classCombo.setBackground(Color.white);
			}
			editorClassField.setEditable(true);
			editorClassField.setBackground(Color.white);
		}

		// empty table - reset state
		if (tableModel.getRowCount() == 0) {
			// No rows means nothing to edit, so the fields are blanked and the combo is set to a
			// fixed labels entry.
			nameField.setText("");
			keyField.setText("");
			editorClassField.setText("");
			classCombo.setSelectedItem(labels[2]);
		}
	}

	/**
	 * Reads the table selection directly, which can differ from selectedDef while a selection
	 * change is being handled; null when no row is selected.
	 */
	public RvCustomDataEditorDef getSelectedDef() {
		RvCustomDataEditorDef def = null;

		int i = table.getSelectedRow();
		if (i >= 0) {
			def = tableModel.getDefAt(i);
		}
		return def;
	}

	@Override
	public void setVisible(boolean visible) {
		// Makes sure a shown editor has a row selected, so the form is filled rather than blank.
		if (visible) {
			if ((tableModel.getRowCount() > 0) && (table.getSelectedRow() < 0)) {
				table.setRowSelectionInterval(0, 0);
			}
		}
		super.setVisible(visible);
	}

	/**
	 * Validate contents.
	 * @return true if ok to commit displayed values.
	 */
	public boolean check() {
		// With no rows there is no form to validate. Each failed rule shows a dialog, moves focus
		// to the field at fault and returns false; the rules run in order and stop at the first
		// failure.
		if (table.getRowCount() == 0)
			return true;

		stopEditing();
		// Rejects a form whose name and key are both blank while the combo shows one particular
		// labels entry; filling in either field, or choosing another item, passes this rule.
		if (nameField.getText().trim().equals("") && keyField.getText().trim().equals("")
				&& classCombo.getSelectedItem().equals(labels[7])) {
			JOptionPane.showMessageDialog(this, labels[23], labels[14], JOptionPane.ERROR_MESSAGE);
			nameField.requestFocus();
			return false;
		}

		String s = editorClassField.getText().trim();
		if (s.equals("")) {
			JOptionPane.showMessageDialog(this, labels[12], labels[24], JOptionPane.ERROR_MESSAGE);
			editorClassField.requestFocus();
			return false;
		} else {
			try {
				// The editor class must load by name and be instantiated through its no-argument
				// constructor as a JCustomDataEditor; any exception from loading or construction
				// shows the exception dialog instead.
				if (!(Class.forName(s).newInstance() instanceof JCustomDataEditor)) {
					JOptionPane.showMessageDialog(this, labels[18], labels[15], JOptionPane.ERROR_MESSAGE);
					editorClassField.requestFocus();
					return false;
				}
			} catch (Exception e) {
				JOptionDialog.showException(this, labels[6], labels[13], e);
				editorClassField.requestFocus();
				return false;
			}
		}

		String encoderClass = encoderClassField.getText().trim();
		String decoderTypes = decoderTypesField.getText().trim();

		// Encoder class and decoder types are required together: one without the other fails.
		if (!encoderClass.equals("") && decoderTypes.equals("")) {
			JOptionPane.showMessageDialog(this, labels[16], labels[10], JOptionPane.ERROR_MESSAGE);
			decoderTypesField.requestFocus();
			return false;
		}

		if (encoderClass.equals("") && !decoderTypes.equals("")) {
			JOptionPane.showMessageDialog(this, labels[20], labels[8], JOptionPane.ERROR_MESSAGE);
			encoderClassField.requestFocus();
			return false;
		}

		// A given encoder class must instantiate to a TibrvMsgEncoder or a TibrvMsgDecoder; a load
		// or construction failure shows a message built from labels around the class name.
		if (!encoderClass.equals("")) {
			try {
				Object encoder = Class.forName(encoderClass).newInstance();
				if (!(encoder instanceof TibrvMsgEncoder || encoder instanceof TibrvMsgDecoder)) {
					JOptionPane.showMessageDialog(this, labels[19], labels[5], JOptionPane.ERROR_MESSAGE);
					encoderClassField.requestFocus();
					return false;
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, labels[17] + encoderClass + labels[21] + labels[25],
						labels[9], JOptionPane.ERROR_MESSAGE);
				encoderClassField.requestFocus();
				return false;
			}
		}

		// Reached with both options filled or both blank; the decoder types text is then judged by
		// RvListenerDef.isValidTypes.
		if (!RvListenerDef.isValidTypes(decoderTypes)) {
			JOptionPane.showMessageDialog(this, labels[22], labels[11], JOptionPane.ERROR_MESSAGE);
			decoderTypesField.requestFocus();
			return false;
		}

		return true;
	}

	/**
	 * Reset any changes to last save.
	 */
	@Override
	public void reset() {
		// Brings back the copies taken when the definitions were last set, and reselects the first
		// row so the form shows the restored values.
		tableModel.reload();
		if (tableModel.getRowCount() > 0) {
			table.setRowSelectionInterval(0, 0);
		}
	}

	public void setEncoderClass(String className) {
		encoderClassField.setText(className);
	}

	/**
	 * Update table definitions.
	 */
	public void setDefinitions(RvCustomDataEditorDefList definitions) {
		// Replacing the data fires a full table change, which in JTable clears the selection; the
		// first row is then selected again so the form reloads.
		tableModel.setDefinitions(definitions);

		// update view
		if (table.getRowCount() > 0) {
			table.setRowSelectionInterval(0, 0);
		}
	}

	public void setDecoderTypes(String decoderTypes) {
		decoderTypesField.setText(decoderTypes);
	}

	/**
	 * Table model over a definition list that insertAt, removeAt and the form edit in place, while
	 * displayedDefs holds the copies taken by setDefinitions for reload to restore.
	 */
	class CustomDataEditorTableModel extends AbstractTableModel {
		/**
		 * Five strings filled by the static block below: index 0 is shown for a definition without
		 * decoder types, and indexes 1 to 4 are the column headers in reverse column order.
		 */
		private static final String[] columnNames;

		protected RvCustomDataEditorDefList displayedDefs;
		protected RvCustomDataEditorDefList definitions;

		static {
			// Fills the five slots in order through a state chain: next starts at -1, whose
			// default branch stores slot 0 and sets next to 0, and each numbered case stores the
			// following slot until case 3 stores slot 4 and leaves the loop.
			String[] decoded = new String[5];
			String[] target = decoded;
			int index = 0;
			String encoded = "";
			int next = -1;
			decode: while (true) {
				int current = next;
				char[] chars = encoded.toCharArray();
				int length = chars.length;
				int pos = 0;
				int skipXor;
				// Each string is processed one character at a time: a character is XORed with a
				// key chosen by its position modulo 5, and the string is stored once every
				// position is done.
				if (length == 1) {
					skipXor = 0;
				} else {
					skipXor = 1;
				}
				while (true) {
					if (skipXor == 0) {
						int at = pos;
						while (true) {
							char ch = chars[at];
							int key;
							switch (pos % 5) {
								case 0:
									key = 7;
									break;
								case 1:
									key = 105;
									break;
								case 2:
									key = 7;
									break;
								case 3:
									key = 5;
									break;
								default:
									key = 115;
									break;
							}
							chars[at] = (char) (ch ^ key);
							pos++;
							if (length != 0) {
								break;
							}
							at = length;
						}
						skipXor = 1;
						continue;
					}
					// All characters are done: the string is interned, stored into the current
					// slot, and the next state is chosen.
					if (length <= pos) {
						String value = new String(chars).intern();
						switch (current) {
							case 0:
								target[index] = value;
								target = decoded;
								index = 2;
								encoded = "";
								next = 1;
								continue decode;
							case 1:
								target[index] = value;
								target = decoded;
								index = 3;
								encoded = "";
								next = 2;
								continue decode;
							case 2:
								target[index] = value;
								target = decoded;
								index = 4;
								encoded = "";
								next = 3;
								continue decode;
							case 3:
								target[index] = value;
								break decode;
							default:
								target[index] = value;
								target = decoded;
								index = 1;
								encoded = "";
								next = 0;
								continue decode;
						}
					}
					skipXor = 0;
				}
			}
			columnNames = decoded;
		}

		public CustomDataEditorTableModel() {
			displayedDefs = new RvCustomDataEditorDefList();
			definitions = new RvCustomDataEditorDefList();
		}

		/**
		 * No listeners exist yet when this runs from the editor constructors; the table takes the
		 * data up when it is created over this model.
		 */
		public CustomDataEditorTableModel(RvCustomDataEditorDefList definitions) {
			this.setDefinitions(definitions);
		}

		public void setDefinitions(RvCustomDataEditorDefList definitions) {
			// A null list becomes an empty one. The given list itself becomes the live list that
			// the table edits, and only displayedDefs holds copies.
			this.definitions = definitions == null ? new RvCustomDataEditorDefList() : definitions;
			// keep copies so the changes can be undone if needed
			displayedDefs = new RvCustomDataEditorDefList();
			for (RvCustomDataEditorDef def : this.definitions) {
				displayedDefs.add(def.copy());
			}
			fireTableDataChanged();
		}

		// Removes all changes made to the model
		public void reload() {
			// The saved copies become the live list and a fresh set of copies is taken from them,
			// so a later reload restores the same values again.
			this.setDefinitions(displayedDefs);
		}

		public RvCustomDataEditorDefList getDefinitions() {
			return definitions;
		}

		public RvCustomDataEditorDef[] getDefinitionArray() {
			// Returns null rather than an empty array when there are no definitions.
			if (definitions.size() == 0)
				return null;

			RvCustomDataEditorDef[] defs = new RvCustomDataEditorDef[definitions.size()];
			return definitions.toArray(defs);
		}

		public int indexOfDef(RvCustomDataEditorDef def) {
			return definitions.indexOf(def);
		}

		public void clearAll() {
			// Fires a change only when something was actually removed.
			if (definitions.size() > 0) {
				definitions.clear();
				fireTableDataChanged();
			}
		}

		public int getColumnCount() {
			return 4;
		}

		/**
		 * Returns the name of the column at columnIndex. This is used to initialize the table's column header name. Note: this name does not need to be unique; 
		 * two columns in a table can have the same name.
		 */
		public String getColumnName(int columnIndex) {
			// Columns map in reverse onto columnNames: column 0 uses index 4 and column 3 uses
			// index 1; any other column gets an empty header.
			switch (columnIndex) {
				case 0:
					return columnNames[4];
				case 1:
					return columnNames[3];
				case 2:
					return columnNames[2];
				case 3:
					return columnNames[1];
			}
			return "";
		}

		public int getRowCount() {
			return definitions.size();
		}

		/**
		 * Returns true if the cell at rowIndex and columnIndex is editable. Otherwise, setValueAt on the cell will not change the value of that cell.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// No cell is edited in the table itself; values change through the form fields below
			// it.
			return false;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			RvCustomDataEditorDef def = definitions.get(rowIndex);

			switch (columnIndex) {
				case 0:
					return def.getName();
				case 1:
					return def.getKey();
				// Shows columnNames[0] when no decoder types are set; otherwise the string goes
				// through Short.parseShort and then TibrvMsg.getTypeName, so it must hold one
				// number in short range or parsing throws.
				case 2:
					return def.getDecoderTypes() == null ? columnNames[0] : TibrvMsg
							.getTypeName(Short.parseShort(def.getDecoderTypes()));
				case 3:
					return def.getEditorClass();
			}
			return "";
		}

		/**
		 * Stores the value into the definition of the given row, according to the column.
		 */
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			// Only column 0 also updates the form, by copying the new name into the name field.
			RvCustomDataEditorDef def = definitions.get(rowIndex);

			switch (columnIndex) {
				case 0:
					def.setName((String) value);
					nameField.setText((String) value);
					break;
				case 1:
					def.setKey((String) value);
					break;
				case 2:
					def.setFormat((String) value);
					break;
				case 3:
					def.setEditorClass((String) value);
					break;
			}
		}

		public RvCustomDataEditorDef getDefAt(int rowIndex) {
			return definitions.get(rowIndex);
		}

		/**
		 * Deletes a row from the table and definitions list.
		 */
		public void removeAt(int rowIndex) {
			// The index must lie within the list; telling the table after the removal keeps its
			// rows and selection in step with the list.
			definitions.remove(rowIndex);
			fireTableRowsDeleted(rowIndex, rowIndex);
		}

		/**
		 * Insert a row into the table and definitions list.
		 */
		public void insertAt(int rowIndex, RvCustomDataEditorDef def) {
			// An index equal to the size appends; the table is told about exactly the one new row.
			definitions.add(rowIndex, def);
			fireTableRowsInserted(rowIndex, rowIndex);
		}

		/**
		 * Append a row to the table and definitions.
		 */
		public void append(RvCustomDataEditorDef def) {
			definitions.add(def);
			fireTableRowsInserted(definitions.size() - 1, definitions.size() - 1);
		}
	}

	/**
	 * Fifty-one strings used for icon names, tooltips, dialog text, field labels and BorderLayout
	 * constraints, filled by the static block below.
	 */
	private static final String[] labels;

	public static int flag;

	static {
		// Same character-by-character processing as the model's column names, with its own five
		// keys, producing fifty-two strings in all.
		String[] decoded = new String[51];
		String[] target = decoded;
		int index = 0;
		String encoded = "";
		// The chain starts at state 50, which sets defaultValue; state -1 then stores slot 0, and
		// cases 0 to 49 store slots 1 to 50 in turn, with case 49 ending the loop.
		int next = 50;
		String defaultValue = null;
		decode: while (true) {
			int current = next;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int skipXor;
			if (length == 1) {
				skipXor = 0;
			} else {
				skipXor = 1;
			}
			while (true) {
				if (skipXor == 0) {
					int at = pos;
					while (true) {
						char ch = chars[at];
						int key;
						switch (pos % 5) {
							case 0:
								key = 100;
								break;
							case 1:
								key = 40;
								break;
							case 2:
								key = 31;
								break;
							case 3:
								key = 126;
								break;
							default:
								key = 12;
								break;
						}
						chars[at] = (char) (ch ^ key);
						pos++;
						if (length != 0) {
							break;
						}
						at = length;
					}
					skipXor = 1;
					continue;
				}
				if (length <= pos) {
					String value = new String(chars).intern();
					switch (current) {
						case 0:
							target[index] = value;
							target = decoded;
							index = 2;
							encoded = "";
							next = 1;
							continue decode;
						case 1:
							target[index] = value;
							target = decoded;
							index = 3;
							encoded = "";
							next = 2;
							continue decode;
						case 2:
							target[index] = value;
							target = decoded;
							index = 4;
							encoded = "";
							next = 3;
							continue decode;
						case 3:
							target[index] = value;
							target = decoded;
							index = 5;
							encoded = "";
							next = 4;
							continue decode;
						case 4:
							target[index] = value;
							target = decoded;
							index = 6;
							encoded = "";
							next = 5;
							continue decode;
						case 5:
							target[index] = value;
							target = decoded;
							index = 7;
							encoded = "";
							next = 6;
							continue decode;
						case 6:
							target[index] = value;
							target = decoded;
							index = 8;
							encoded = "";
							next = 7;
							continue decode;
						case 7:
							target[index] = value;
							target = decoded;
							index = 9;
							encoded = "";
							next = 8;
							continue decode;
						case 8:
							target[index] = value;
							target = decoded;
							index = 10;
							encoded = "";
							next = 9;
							continue decode;
						case 9:
							target[index] = value;
							target = decoded;
							index = 11;
							encoded = "";
							next = 10;
							continue decode;
						case 10:
							target[index] = value;
							target = decoded;
							index = 12;
							encoded = "";
							next = 11;
							continue decode;
						case 11:
							target[index] = value;
							target = decoded;
							index = 13;
							encoded = "";
							next = 12;
							continue decode;
						case 12:
							target[index] = value;
							target = decoded;
							index = 14;
							encoded = "";
							next = 13;
							continue decode;
						case 13:
							target[index] = value;
							target = decoded;
							index = 15;
							encoded = "";
							next = 14;
							continue decode;
						case 14:
							target[index] = value;
							target = decoded;
							index = 16;
							encoded = "";
							next = 15;
							continue decode;
						case 15:
							target[index] = value;
							target = decoded;
							index = 17;
							encoded = "";
							next = 16;
							continue decode;
						case 16:
							target[index] = value;
							target = decoded;
							index = 18;
							encoded = "";
							next = 17;
							continue decode;
						case 17:
							target[index] = value;
							target = decoded;
							index = 19;
							encoded = "";
							next = 18;
							continue decode;
						case 18:
							target[index] = value;
							target = decoded;
							index = 20;
							encoded = "";
							next = 19;
							continue decode;
						case 19:
							target[index] = value;
							target = decoded;
							index = 21;
							encoded = "";
							next = 20;
							continue decode;
						case 20:
							target[index] = value;
							target = decoded;
							index = 22;
							encoded = "";
							next = 21;
							continue decode;
						case 21:
							target[index] = value;
							target = decoded;
							index = 23;
							encoded = "";
							next = 22;
							continue decode;
						case 22:
							target[index] = value;
							target = decoded;
							index = 24;
							encoded = "";
							next = 23;
							continue decode;
						case 23:
							target[index] = value;
							target = decoded;
							index = 25;
							encoded = "";
							next = 24;
							continue decode;
						case 24:
							target[index] = value;
							target = decoded;
							index = 26;
							encoded = "";
							next = 25;
							continue decode;
						case 25:
							target[index] = value;
							target = decoded;
							index = 27;
							encoded = "";
							next = 26;
							continue decode;
						case 26:
							target[index] = value;
							target = decoded;
							index = 28;
							encoded = "";
							next = 27;
							continue decode;
						case 27:
							target[index] = value;
							target = decoded;
							index = 29;
							encoded = "";
							next = 28;
							continue decode;
						case 28:
							target[index] = value;
							target = decoded;
							index = 30;
							encoded = "";
							next = 29;
							continue decode;
						case 29:
							target[index] = value;
							target = decoded;
							index = 31;
							encoded = "";
							next = 30;
							continue decode;
						case 30:
							target[index] = value;
							target = decoded;
							index = 32;
							encoded = "";
							next = 31;
							continue decode;
						case 31:
							target[index] = value;
							target = decoded;
							index = 33;
							encoded = "";
							next = 32;
							continue decode;
						case 32:
							target[index] = value;
							target = decoded;
							index = 34;
							encoded = "";
							next = 33;
							continue decode;
						case 33:
							target[index] = value;
							target = decoded;
							index = 35;
							encoded = "";
							next = 34;
							continue decode;
						case 34:
							target[index] = value;
							target = decoded;
							index = 36;
							encoded = "";
							next = 35;
							continue decode;
						case 35:
							target[index] = value;
							target = decoded;
							index = 37;
							encoded = "";
							next = 36;
							continue decode;
						case 36:
							target[index] = value;
							target = decoded;
							index = 38;
							encoded = "";
							next = 37;
							continue decode;
						case 37:
							target[index] = value;
							target = decoded;
							index = 39;
							encoded = "";
							next = 38;
							continue decode;
						case 38:
							target[index] = value;
							target = decoded;
							index = 40;
							encoded = "";
							next = 39;
							continue decode;
						case 39:
							target[index] = value;
							target = decoded;
							index = 41;
							encoded = "";
							next = 40;
							continue decode;
						case 40:
							target[index] = value;
							target = decoded;
							index = 42;
							encoded = "";
							next = 41;
							continue decode;
						case 41:
							target[index] = value;
							target = decoded;
							index = 43;
							encoded = "";
							next = 42;
							continue decode;
						case 42:
							target[index] = value;
							target = decoded;
							index = 44;
							encoded = "";
							next = 43;
							continue decode;
						case 43:
							target[index] = value;
							target = decoded;
							index = 45;
							encoded = "";
							next = 44;
							continue decode;
						case 44:
							target[index] = value;
							target = decoded;
							index = 46;
							encoded = "";
							next = 45;
							continue decode;
						case 45:
							target[index] = value;
							target = decoded;
							index = 47;
							encoded = "";
							next = 46;
							continue decode;
						case 46:
							target[index] = value;
							target = decoded;
							index = 48;
							encoded = "";
							next = 47;
							continue decode;
						case 47:
							target[index] = value;
							target = decoded;
							index = 49;
							encoded = "";
							next = 48;
							continue decode;
						case 48:
							target[index] = value;
							target = decoded;
							index = 50;
							encoded = "";
							next = 49;
							continue decode;
						case 49:
							target[index] = value;
							break decode;
						// Kept apart from the array and later assigned to defaultItem.
						case 50:
							defaultValue = value;
							encoded = "";
							next = -1;
							continue decode;
						default:
							target[index] = value;
							target = decoded;
							index = 1;
							encoded = "";
							next = 0;
							continue decode;
					}
				}
				skipXor = 0;
			}
		}
		// Both static finals are assigned only here, once the chain has ended.
		labels = decoded;
		defaultItem = defaultValue;
	}
}
