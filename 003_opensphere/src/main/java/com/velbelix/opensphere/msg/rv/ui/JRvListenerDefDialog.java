/*
 * Implements a modal singleton dialog for editing a list of Rendezvous listener definitions, shown
 * in a four-column read-only table over a detail form. Definitions are read from an XML config
 * file into a SubscriptionTableModel, which keeps the live list plus a snapshot of copies that
 * Cancel restores. Selecting a row first commits the form into the previously shown definition
 * (commitCurrent), then loads the new one (loadSelected); the updating flag stops the selection
 * events these steps fire from re-entering. OK checks every row for a name and description, writes
 * the list back to the file, and may store the current definition's custom options. Labels, icons
 * and layout constraints come from a string table built by decode in the class's last static
 * block.
 */
package com.velbelix.opensphere.msg.rv.ui;

import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.config.project.JRvCustomOptionsEditor;
import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.msg.rv.RvListenerDef;
import com.velbelix.opensphere.msg.rv.custom.CustomOptionsStore;
import com.velbelix.opensphere.msg.rv.RvListenerDefList;
import com.velbelix.opensphere.msg.ui.JMsgFilterPanel;
import com.velbelix.opensphere.xml.JXMLNodeDefinitionDialog;
import com.velbelix.swing.JOkCancelDialog;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.control.JToolBarButton;
import com.velbelix.util.XString;
import com.velbelix.xml.XMLWriter;
import com.tibco.tibrv.TibrvMsg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/**
 * Dialog for editing Rendezvous subscriptions.
 * <p>
 * The dialog holds a subscription list editable through a table
 * (instance of JTable). Each row is an RvListenerDef. The list is loaded
 * from and saved to an XML file.
 * </p>
 */
public class JRvListenerDefDialog extends com.velbelix.opensphere.msg.rv.ui.JTransportOptionDialog {
	
	private static final long serialVersionUID = 1L;
	private static Logger log = Logger.getLogger(JXMLNodeDefinitionDialog.class.getName());
	
	/**
	 * Public string produced by decode in the static block at the end of the class.
	 */
	public static final String sharedLiteral;
	
	/**
	 * Table of 43 strings indexed throughout the class; the static block at the end fills it
	 * before any instance or field initializer can read it.
	 */
	private static final String[] STRINGS;
	
	/**
	 * These icon lookups run as instance field initializers, so STRINGS must already be populated,
	 * which static initialization guarantees.
	 */
	protected JButton addButton = new JToolBarButton(IconLoader.getIcon(STRINGS[19]));
	protected JButton removeButton = new JToolBarButton(IconLoader.getIcon(STRINGS[13]));
	protected JButton moveDownButton = new JToolBarButton(IconLoader.getIcon(STRINGS[11]));
	protected JButton moveUpButton = new JToolBarButton(IconLoader.getIcon(STRINGS[8]));
	
	// protected fields
	protected JToolBar toolBar;
	protected SubscriptionTableModel tableModel;
	protected JTable table;
	
	private JTextField nameField = new JTextField();
	private JButton customOptionsButton = new JButton(STRINGS[7]);
	/**
	 * Created lazily by editCustomOptions, because its constructor reads currentDef and so needs a
	 * selected definition.
	 */
	private JRvCustomOptionsDialog customOptionsDialog;
	
	private JTextField descriptionField = new JTextField();
	
	private JMsgFilterPanel filterPanel = new JMsgFilterPanel(true);
	
	/**
	 * File the list is read from and written to; set by loadSubscriptions and reused by
	 * saveSubscriptions.
	 */
	protected File configFile;
	/**
	 * Modification time of configFile when it was last read or written; it stays 0 when the file
	 * did not exist at load, so saveSubscriptions then skips the overwrite prompt.
	 */
	protected long lastModified;
	/**
	 * Definition whose values the detail fields currently show, or null when no row is selected;
	 * commitCurrent writes the fields back into this object.
	 */
	protected RvListenerDef currentDef;
	/**
	 * Set while loadSelected or removeSelected is running, so selection events fired by their own
	 * table changes do not start another load.
	 */
	protected boolean updating;
	
	/**
	 * Shared dialog returned by getInstance; main builds its own separate instance.
	 */
	private static JRvListenerDefDialog instance;
	
	private JRvListenerDefDialog() {
		// The window closes only through butCancelActionPerformed, so closing from the title bar
		// also restores the snapshot instead of keeping unsaved edits.
		super(STRINGS[5], true, false);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			
			public void windowClosing(WindowEvent e) {
				butCancelActionPerformed(null);
			}
		});
		
		// actions
		addButton.setToolTipText(STRINGS[16]);
		addButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				addRow(false);
			}
		});
		moveUpButton.setToolTipText(STRINGS[20]);
		moveUpButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				moveRow(-1);
			}
		});
		moveDownButton.setToolTipText(STRINGS[17]);
		moveDownButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				moveRow(1);
			}
		});
		removeButton.setToolTipText(STRINGS[14]);
		removeButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				removeSelected();
			}
		});
		customOptionsButton.setToolTipText(STRINGS[9]);
		customOptionsButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				editCustomOptions();
			}
		});
		
		// build up the table
		loadSubscriptions();
		table = new JTable(tableModel);
		table.getColumnModel().getColumn(0).setPreferredWidth(80);
		table.getColumnModel().getColumn(1).setPreferredWidth(130);
		table.getColumnModel().getColumn(2).setPreferredWidth(50);
		table.getColumnModel().getColumn(3).setPreferredWidth(360);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Each settled selection change commits the old definition and loads the new one into the
		// form; intermediate events while the selection is adjusting are ignored.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting())
					loadSelected();
			}
		});
		// Selecting the first row here already fires loadSelected, filling the form before the
		// layout is built.
		if (tableModel.getRowCount() > 0)
			table.setRowSelectionInterval(0, 0);
		
		table.addMouseListener(new MouseAdapter() {
			
			public void mouseClicked(MouseEvent e) {
				// Double-click behaves like OK, so it goes through the same validation and save.
				if (e.getClickCount() == 2) { // on double click, close Dialog
					butOkActionPerformed(null);
				}
			}
		});
		
		// lay out toolbar
		toolBar = new JToolBar();
		toolBar.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		toolBar.setFloatable(false);
		toolBar.add(addButton);
		toolBar.add(moveUpButton);
		toolBar.add(moveDownButton);
		toolBar.add(removeButton);
		
		// lay out table panel
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		tablePanel.setPreferredSize(new Dimension(100, 200));
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.getViewport().setBackground(Color.white);
		// Layout constraints are entries of the string table rather than BorderLayout constants.
		tablePanel.add(toolBar, STRINGS[0]);
		tablePanel.add(scrollPane, STRINGS[18]);
		
		// lay out fields
		int height = nameField.getPreferredSize().height;
		
		// name and commands
		JPanel panelCommand = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
		panelCommand.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		nameField.setPreferredSize(new Dimension(200, height));
		panelCommand.add(new JLabel(STRINGS[15]));
		panelCommand.add(nameField);
		JPanel panelCommand2 = new JPanel(new BorderLayout());
		panelCommand2.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		panelCommand2.add(panelCommand, STRINGS[12]);
		panelCommand2.add(customOptionsButton, STRINGS[4]);
		
		// description
		JPanel panelDesc = new JPanel(new BorderLayout());
		panelDesc.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		panelDesc.add(new JLabel(STRINGS[2], SwingConstants.LEFT), STRINGS[1]);
		descriptionField.setPreferredSize(new Dimension(700, height));
		panelDesc.add(descriptionField, STRINGS[10]);
		
		// details
		JPanel detailPanel = new JPanel();
		detailPanel.setLayout(new BoxLayout(detailPanel, BoxLayout.Y_AXIS));
		Border empty = BorderFactory.createEmptyBorder(10, 10, 10, 10);
		detailPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(), empty));
		detailPanel.add(panelCommand2);
		// contentPanel comes from the superclass and sits between the name row and the
		// description.
		detailPanel.add(contentPanel);
		detailPanel.add(panelDesc);
		detailPanel.add(filterPanel);
		
		// assemble dialog box
		getCustomPanel().add(tablePanel, STRINGS[3]);
		getCustomPanel().add(detailPanel, STRINGS[6]);
		// Sets button and field state for the initial selection, including the case of an empty
		// table with nothing selected.
		updateButtons();
		pack();
	}
	
	/**
	 * Lazily creates the singleton and centers it once; later calls return the same dialog with
	 * whatever state it was left in.
	 */
	public static JRvListenerDefDialog getInstance() {
		if (instance == null) {
			instance = new JRvListenerDefDialog();
			instance.centerDialog();
		}
		return instance;
	}
	
	/**
	 * Reached only through customOptionsButton, which updateButtons enables only when a row is
	 * selected, so currentDef is not null here. The editor is preloaded from the current
	 * definition, and its results are copied back only when the dialog closes with OK; otherwise
	 * the editor is reset.
	 */
	public void editCustomOptions() {
		if (customOptionsDialog == null)
			customOptionsDialog = new JRvCustomOptionsDialog();
		customOptionsDialog.editor.setEncoderClass(currentDef.getEncoderClass());
		customOptionsDialog.editor.setDefinitions(currentDef.getCustomDefinitions());
		// Decoder types are handed to the editor as one string built by XString.shortArray2String.
		String encodings = XString.shortArray2String(currentDef.getDecoderTypes(), "");
		customOptionsDialog.editor.setDecoderTypes(encodings);
		customOptionsDialog.setVisible(true);
		if (customOptionsDialog.wasClosedWith() == JOkCancelDialog.BUT_OK) {
			// resolve runs before the getters so they return the editor's settled values.
			customOptionsDialog.editor.resolve();
			currentDef.setCustomDefinitions(customOptionsDialog.editor.getDefinitions());
			currentDef.setEncoderClass(customOptionsDialog.editor.getEncoderClass());
			currentDef.setDecoderTypes(customOptionsDialog.editor.getDecoderTypes());
		} else {
			customOptionsDialog.editor.reset();
		}
	}
	
	/**
	 * Copies every detail field into currentDef and returns false if any step throws, which lets
	 * callers stop before switching rows or closing. applyFields runs first, so its failure leaves
	 * the name, transport and other values unchanged. On failure the row of currentDef is
	 * reselected so the user sees which entry failed; an UnsupportedEncodingException also moves
	 * focus to the encoding field.
	 */
	public boolean commitCurrent() {
		stopEditing();
		if (currentDef != null) {
			try {
				applyFields();
				currentDef.setName(nameField.getText());
				currentDef.setTransport(this.getSummary());
				currentDef.setEncoding(encodingField.getText());
				// Only the description is trimmed; the name is stored as typed, and
				// butOkActionPerformed trims it only for the blank check.
				currentDef.setDescription(descriptionField.getText().trim());
				
				currentDef.setFilter(filterPanel.getFilter());
			} catch (UnsupportedEncodingException ex) {
				int row = tableModel.indexOfDefinition(currentDef);
				table.setRowSelectionInterval(row, row);
				JOptionDialog.showException(STRINGS[41], ex);
				encodingField.requestFocus();
				return false;
			} catch (Exception ex) {
				int row = tableModel.indexOfDefinition(currentDef);
				table.setRowSelectionInterval(row, row);
				JOptionDialog.showException(STRINGS[42], ex);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Guarded by updating because changing the selection or fields inside this method can fire the
	 * selection listener again. If commitCurrent fails the method returns early and the form keeps
	 * the old definition, while the finally block still refreshes the table and clears the flag.
	 */
	public synchronized void loadSelected() {
		if (updating)
			return;
		
		try {
			updating = true;
			
			// save the current definition before selecting another
			if (!commitCurrent())
				return;
			
			// load the selected row
			int row = table.getSelectedRow();
			// No selection: the form is cleared and currentDef becomes null, so the next
			// commitCurrent writes nothing.
			if (row < 0) {
				currentDef = null;
				nameField.setText("");
				serviceField.setText("");
				networkField.setText("");
				daemonField.setText("");
				descriptionField.setText("");
				
				filterPanel.clear();
				
				encodingField.setText("");
				encodingCheckBox.setSelected(false);
				return;
			}
			currentDef = tableModel.getDefinition(row);
			
			if (currentDef.getTransport() == null || currentDef.getTransport().equals("")) {
				serviceField.setText("");
				networkField.setText("");
				daemonField.setText("");
			} else {
				// The transport string is split and its first three elements fill service, network
				// and daemon, in that order.
				String[] transportString = XString.split(currentDef.getTransport(), "");
				log.fine(STRINGS[35] + currentDef.getTransport() + " " + transportString.length + STRINGS[36] + XString.getListedElements(transportString, STRINGS[34]) + "");
				serviceField.setText(transportString[0]);
				networkField.setText(transportString[1]);
				daemonField.setText(transportString[2]);
			}
			
			nameField.setText(currentDef.getName());
			descriptionField.setText(currentDef.getDescription());
			filterPanel.setFilter(currentDef.getFilter());
			
			encodingField.setText(currentDef.getEncoding());
			// The checkbox is ticked when the encoding is null or equals
			// TibrvMsg.DEFAULT_ENCODING, for example a definition saved with no encoding.
			if (currentDef.getEncoding() == null || currentDef.getEncoding().equals(TibrvMsg.DEFAULT_ENCODING))
				encodingCheckBox.setSelected(true);
			else
				encodingCheckBox.setSelected(false);
		} finally {
			// Repaints every row, since commitCurrent may have changed the values shown for the
			// previously selected definition.
			if (table.getRowCount() > 0)
				tableModel.fireTableRowsUpdated(0, table.getRowCount() - 1);
			updateButtons();
			updating = false;
		}
	}
	
	/**
	 * Cells are never editable (see isCellEditable), so this only ends an edit that was started
	 * some other way.
	 */
	private void stopEditing() {
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
	}
	
	/**
	 * Callers rely on updateButtons: up is enabled only for row 1 or higher, down only when a row
	 * below exists, so row + delta stays inside the table. Reselecting the moved row keeps it
	 * selected at its new index.
	 */
	public void moveRow(int delta) {
		int row = table.getSelectedRow();
		tableModel.moveDefinition(row, delta);
		table.setRowSelectionInterval(row + delta, row + delta);
	}
	
	/**
	 * Inserts after the selected row, or at index 0 when nothing is selected (-1 becomes 0); with
	 * row 2 selected the new definition goes to index 3. Selecting it commits the old definition
	 * and loads the blank one, and only then is the suggested description put into the field, so
	 * the load does not overwrite it.
	 */
	public void addRow(boolean setSuggestedDescription) {
		stopEditing();
		RvListenerDef newDef = new RvListenerDef();
		
		int row = table.getSelectedRow();
		tableModel.insertDefinition(++row, newDef);
		table.setRowSelectionInterval(row, row);
		
		if (setSuggestedDescription)
			descriptionField.setText(STRINGS[33]);
	}
	
	/**
	 * While updating is true, selection events and the first loadSelected call do nothing; the
	 * loadSelected in finally then loads the new selection. The previous row stays selected, so
	 * removing row 3 selects row 2, and removing row 0 selects the new row 0. When the list
	 * becomes empty nothing is selected and the form is cleared.
	 */
	public void removeSelected() {
		try {
			updating = true;
			stopEditing();
			int row = table.getSelectedRow();
			tableModel.removeDefinition(row);
			if (tableModel.getRowCount() > 0) {
				row = row - 1 < 0 ? 0 : row - 1;
				table.setRowSelectionInterval(row, row);
			}
			loadSelected();
			updateButtons();
		} finally {
			updating = false;
			loadSelected();
		}
	}
	
	/**
	 * Example for moveDownButton: with three rows and row 2 selected, 3 < 3 is false, so it is
	 * disabled. With no selection, all detail inputs become read-only and take the dialog
	 * background.
	 */
	public void updateButtons() {
		int row = table.getSelectedRow();
		removeButton.setEnabled((row >= 0));
		moveUpButton.setEnabled((row >= 1));
		moveDownButton.setEnabled((row + 1) < tableModel.getRowCount());
		// The encoding field is editable only when the default-encoding checkbox is not ticked.
		encodingField.setEnabled(!encodingCheckBox.isSelected());
		
		if (row < 0) {
			nameField.setEditable(false);
			nameField.setBackground(getBackground());
			descriptionField.setEditable(false);
			descriptionField.setBackground(getBackground());
			filterPanel.setFilterEditable(false);
			customOptionsButton.setEnabled(false);
			setFieldsEditable(false);
		} else {
			nameField.setEditable(true);
			nameField.setBackground(Color.white);
			descriptionField.setEditable(true);
			descriptionField.setBackground(Color.white);
			filterPanel.setFilterEditable(true);
			customOptionsButton.setEnabled(true);
			setFieldsEditable(true);
		}
	}
	
	/**
	 * The file name comes from the string table and is prefixed with the config directory and a
	 * separator string when RuntimeEnv has a config dir. A missing file gives an empty model; any
	 * read or parse failure is reported and also falls back to an empty model, so tableModel is
	 * never left null.
	 */
	public void loadSubscriptions() {
		String configFileName = STRINGS[27];
		try {
			if (RuntimeEnv.getInstance().getConfigDir() != null)
				configFileName = RuntimeEnv.getInstance().getConfigDir() + STRINGS[31] + configFileName;
			
			configFile = new File(configFileName);
			if (configFile.exists()) {
				lastModified = configFile.lastModified();
				
				SAXReader reader = new SAXReader(STRINGS[28]);
				Document doc = reader.read(configFile);
				tableModel = new SubscriptionTableModel(new RvListenerDefList(doc.getRootElement()));
			} else {
				tableModel = new SubscriptionTableModel();
			}
		} catch (Exception ex) {
			JOptionDialog.showException(this, STRINGS[29], STRINGS[30] + configFileName, ex);
			tableModel = new SubscriptionTableModel();
		}
	}
	
	/**
	 * Returns null when no row is selected.
	 */
	public RvListenerDef getSelectedDef() {
		int row = table.getSelectedRow();
		if (row >= 0)
			return tableModel.getDefinition(row);
		else
			return null;
	}
	
	private void saveSubscriptions() {
		// ask before overwriting a file that was changed since it was loaded
		if (lastModified != 0 && configFile.lastModified() != lastModified) {
			int res = JOptionPane.showConfirmDialog(this, STRINGS[40], STRINGS[38], JOptionPane.YES_NO_OPTION);
			if (res != JOptionPane.YES_OPTION)
				return;
		}
		try {
			// Writes the live list; lastModified is then refreshed so this save does not trigger
			// the prompt next time.
			XMLWriter.write(configFile, this.tableModel.getDefinitions());
			lastModified = configFile.lastModified();
			int row = table.getSelectedRow();
			tableModel.setDefinitions(tableModel.getDefinitions()); // a later Cancel reverts to what was saved
			if (row >= 0)
				table.setRowSelectionInterval(row, row); // the new snapshot keeps the chosen definition selected
		} catch (IOException ioe) {
			// Backslashes in the path are shown as forward slashes in the error message.
			JOptionDialog.showException(this, STRINGS[39], STRINGS[37] + configFile.getAbsolutePath().replace('\\', '/'), ioe);
		}
	}
	
	/**
	 * Checks rows in order and stops at the first one with a blank name, then the first with a
	 * blank description, selecting it and focusing the matching field. Columns 0 and 3 of the
	 * model are name and description.
	 */
	protected void butOkActionPerformed(ActionEvent evt) {
		if (!commitCurrent())
			return;
		
		// check name and description for blanks
		for (int i = 0; i < tableModel.getRowCount(); i++) {
			String name = (String) tableModel.getValueAt(i, 0);
			String desc = (String) tableModel.getValueAt(i, 3);
			if (name == null || name.trim().equals("")) {
				table.setRowSelectionInterval(i, i);
				JOptionPane.showMessageDialog(this, STRINGS[21], STRINGS[23], JOptionPane.WARNING_MESSAGE);
				nameField.requestFocus();
				return;
			} else if (desc == null || desc.trim().equals("")) {
				table.setRowSelectionInterval(i, i);
				JOptionPane.showMessageDialog(this, STRINGS[24], STRINGS[25], JOptionPane.WARNING_MESSAGE);
				descriptionField.requestFocus();
				return;
			}
		}
		
		saveSubscriptions();
		
		// res starts at 0, which equals JOptionPane.YES_OPTION, so with no active project the
		// custom options are stored without asking.
		int res = 0;
		if (RuntimeEnv.getInstance().getActiveProject() != null)
			res = JOptionPane.showConfirmDialog(this, STRINGS[26], STRINGS[22], JOptionPane.YES_NO_OPTION);
		if (res == 0 && currentDef != null) {
			// Only the selected definition's custom options, decoder types and encoder class are
			// stored.
			CustomOptionsStore.store(currentDef.getCustomDefinitions(), currentDef.getDecoderTypes(), currentDef.getEncoderClass());
		}
		
		super.butOkActionPerformed(evt);
	}
	
	/**
	 * Ensures a row is selected whenever the dialog is shown and the table has rows, so the form
	 * is not left empty.
	 */
	public void setVisible(boolean flag) {
		if (flag && tableModel.getRowCount() > 0 && table.getSelectedRow() < 0)
			table.setRowSelectionInterval(0, 0);
		super.setVisible(flag);
	}
	
	/**
	 * Restores the model from its snapshot, dropping every change since the last load or save.
	 */
	protected void butCancelActionPerformed(ActionEvent evt) {
		stopEditing();
		tableModel.reset();
		super.butCancelActionPerformed(evt);
	}
	
	// Table Model
	class SubscriptionTableModel extends AbstractTableModel {
		
		private static final long serialVersionUID = 1L;
		protected RvListenerDefList snapshot;
		protected RvListenerDefList definitions;
		private static final String[] columnNames;
		
		static {
			// Column titles are built with the same kind of positional transform as decode, but
			// with a different set of five keys.
			String[] names = { "", "", "", "" };
			for (int n = 0; n < names.length; n++) {
				char[] cs = names[n].toCharArray();
				for (int i = 0; i < cs.length; i++) {
					int key;
					switch (i % 5) {
						case 0:
							key = 78;
							break;
						case 1:
							key = 126;
							break;
						case 2:
							key = 74;
							break;
						case 3:
							key = 108;
							break;
						default:
							key = 63;
							break;
					}
					cs[i] = (char) (cs[i] ^ key);
				}
				names[n] = new String(cs).intern();
			}
			columnNames = names;
		}
		
		public SubscriptionTableModel() {
			snapshot = new RvListenerDefList();
			definitions = new RvListenerDefList();
		}
		
		public SubscriptionTableModel(RvListenerDefList defs) {
			setDefinitions(defs);
		}
		
		/**
		 * The given list itself becomes the live list, and a new snapshot is filled with
		 * def.copy() of each entry; null gives an empty list. fireTableDataChanged makes the
		 * JTable drop its selection, which is why callers reselect afterwards.
		 */
		public void setDefinitions(RvListenerDefList defs) {
			definitions = defs == null ? new RvListenerDefList() : defs;
			
			snapshot = new RvListenerDefList();
			for (final RvListenerDef def : definitions) {
				snapshot.add(def.copy());
			}
			fireTableDataChanged();
		}
		
		/**
		 * The snapshot becomes the live list and is copied again into a new snapshot, so repeated
		 * Cancels keep returning to the same saved state.
		 */
		public void reset() {
			setDefinitions(snapshot);
		}
		
		public RvListenerDefList getDefinitions() {
			return definitions;
		}
		
		/**
		 * Returns null rather than an empty array when there are no definitions.
		 */
		public RvListenerDef[] getDefinitionArray() {
			return definitions.size() == 0 ? null : definitions.toArray(new RvListenerDef[definitions.size()]);
		}
		
		public RvListenerDef getDefinition(int row) {
			return definitions.get(row);
		}
		
		public void removeDefinition(int row) {
			definitions.remove(row);
			fireTableRowsDeleted(row, row);
		}
		
		public void insertDefinition(int row, RvListenerDef def) {
			definitions.add(row, def);
			fireTableRowsInserted(row, row);
		}
		
		public void addDefinition(RvListenerDef def) {
			definitions.add(def);
			fireTableRowsInserted(definitions.size() - 1, definitions.size() - 1);
		}
		
		/**
		 * The element is removed first, so the index for insertion is counted in the shortened
		 * list: with row 1 and delta 1, the element lands at index 2, after the entry that was at
		 * row 2.
		 */
		public void moveDefinition(int row, int delta) {
			RvListenerDef def = definitions.remove(row);
			fireTableRowsDeleted(row, row);
			definitions.insertElementAt(def, row + delta);
			fireTableRowsInserted(row + delta, row + delta);
		}
		
		/**
		 * Returns -1 when the definition is not in the live list.
		 */
		public int indexOfDefinition(RvListenerDef def) {
			return definitions.indexOf(def);
		}
		
		public void clearDefinitions() {
			if (definitions.size() > 0) {
				definitions.clear();
				fireTableDataChanged();
			}
		}
		
		public int getColumnCount() {
			return 4;
		}
		
		/**
		 * The stored titles are not in column order; column 0 uses the third entry, column 3 the
		 * first.
		 */
		public String getColumnName(int column) {
			switch (column) {
				case 0 :
					return columnNames[2];
				case 1 :
					return columnNames[1];
				case 2 :
					return columnNames[3];
				case 3 :
					return columnNames[0];
				default :
					return "";
			}
		}
		
		public int getRowCount() {
			return definitions.size();
		}
		
		/**
		 * Cells are never edited in place; changes go through the detail form and commitCurrent.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
		
		public Object getValueAt(int row, int col) {
			RvListenerDef def = definitions.get(row);
			switch (col) {
				case 0 : // name
					return def.getName();
				case 1 : // subject
					// Column 1 shows the transport summary built by getSummary in commitCurrent.
					return def.getTransport();
				case 2 : // encoding
					return def.getEncoding();
				case 3 : // description
					return def.getDescription();
				default :
					return "";
			}
		}
		
		public void setValueAt(Object value, int row, int col) {
			RvListenerDef def = definitions.get(row);
			switch (col) {
				case 0 : // name
					def.setName((String) value);
					// A name set here is also shown in nameField, keeping the form in step with
					// the row.
					nameField.setText((String) value);
					break;
				case 1 : // subject
					def.setTransport((String) value);
					break;
				case 2 : // encoding
					def.setEncoding((String) value);
					break;
				case 3 : // description
					def.setDescription((String) value);
					break;
			}
		}
	}
	
	/**
	 * Modal editor for the current definition's custom options; it is built once, and
	 * editCustomOptions refreshes its contents before each showing.
	 */
	class JRvCustomOptionsDialog extends JOkCancelDialog {
		
		private static final long serialVersionUID = 1L;
		JRvCustomOptionsEditor editor;
		private static final String title;
		
		static {
			char[] cs = "".toCharArray();
			for (int i = 0; i < cs.length; i++) {
				int key;
				switch (i % 5) {
					case 0:
						key = 73;
						break;
					case 1:
						key = 50;
						break;
					case 2:
						key = 92;
						break;
					case 3:
						key = 90;
						break;
					default:
						key = 34;
						break;
				}
				cs[i] = (char) (cs[i] ^ key);
			}
			title = new String(cs).intern();
		}
		
		JRvCustomOptionsDialog() {
			super(title);
			// Reads currentDef, so the dialog can be built only while a definition is selected.
			editor = new JRvCustomOptionsEditor(currentDef.getCustomDefinitions());
			getCustomPanel().add(editor);
			getCustomPanel().setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			setSize(700, 600);
			centerDialog();
		}
		
		public JRvCustomOptionsEditor getEditor() {
			return editor;
		}
		
		/**
		 * The dialog closes with OK only when the editor's check passes; otherwise it stays open.
		 */
		protected void butOkActionPerformed(ActionEvent evt) {
			if (editor.check())
				super.butOkActionPerformed(evt);
		}
		
		/**
		 * The editor is reset after the dialog closes, so its contents go back even though
		 * editCustomOptions also resets on cancel.
		 */
		protected void butCancelActionPerformed(ActionEvent evt) {
			super.butCancelActionPerformed(evt);
			editor.reset();
		}
	}
	
	/**
	 * Standalone launcher that sets the system look and feel and a home directory, then shows a
	 * new dialog outside the singleton.
	 */
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			RuntimeEnv.getInstance().setHomeDir(STRINGS[32]);
			JRvListenerDefDialog instance = new JRvListenerDefDialog();
			instance.centerDialog();
			instance.setVisible(true);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// strings are stored XOR-ed with a rotating five-value key
	private static String decode(String encoded) {
		// Each character is combined with a key picked by its position modulo 5, so position 7
		// uses the key for case 2; applying the same transform twice returns the input, and the
		// result is interned.
		char[] cs = encoded.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 3;
					break;
				case 1:
					key = 31;
					break;
				case 2:
					key = 118;
					break;
				case 3:
					key = 4;
					break;
				default:
					key = 34;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs).intern();
	}
	
	static {
		sharedLiteral = decode("");
		String[] encoded = {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", ""
		};
		// The size must match the 43 entries of encoded, or the loop fails with an index error
		// during class initialization.
		String[] values = new String[43];
		for (int n = 0; n < values.length; n++) {
			values[n] = decode(encoded[n]);
		}
		STRINGS = values;
	}
}
