/*
 * Provides a Swing panel for editing a table of rows held in a DatabaseTableModel. One toolbar
 * opens or saves the model's XML file, builds the table from a schema dialog, edits column names
 * or imports CSV text. A second toolbar inserts, removes and reorders rows. Each user command
 * first calls stopEditing so a pending cell edit reaches the model before the model changes, and
 * most end with updateButtonStates so the row actions match the new selection and row count. The
 * file choosers and the schema and CSV option dialogs are static and shared by every instance,
 * while the column dialog belongs to one panel.
 */
package com.velbelix.opensphere.database;

import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.swing.CustomFileFilter;
import com.velbelix.swing.JCustomFileChooser;
import com.velbelix.swing.JOkCancelDialog;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.control.action.ActionAddRow;
import com.velbelix.swing.control.action.ActionMoveDown;
import com.velbelix.swing.control.action.ActionMoveUp;
import com.velbelix.swing.control.action.ActionRemoveAll;
import com.velbelix.swing.control.action.ActionRemoveRow;
import com.velbelix.swing.control.action.JLFAbstractAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JStaticDataPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Assigned in the static initializer together with messages, and used by initFileChoosers to
     * log directory problems as warnings.
     */
    private static Logger logger;

    private JButton openButton;
    private JButton saveButton;
    private JButton saveAsButton;
    private JButton editColumnsButton;
    private JButton defineTableButton;
    private JButton importCsvButton;
    /**
     * Shows the model's file path, or nothing when the model has no file; it is refreshed only
     * through updatePathLabel.
     */
    private JLabel pathLabel = new JLabel();
    /**
     * Created on the first editColumns call and reused afterwards, with its column list refreshed
     * from the model each time.
     */
    private JColumnDefinitionDialog columnDialog;

    /**
     * May be null; when set, it becomes the parent of the column dialog and gets focus back after
     * defineTable.
     */
    private JDialog ownerDialog;

    private JTable table;

    private JScrollPane scrollPane;

    /**
     * setTableModel replaces this field and the JTable's model together, so both keep referring to
     * the same instance.
     */
    private DatabaseTableModel tableModel;

    /**
     * These actions sit on the edit toolbar; setEnabled and updateButtonStates decide which of
     * them can fire.
     */
    protected JLFAbstractAction moveUpAction = new ActionMoveUp();
    protected JLFAbstractAction moveDownAction = new ActionMoveDown();
    protected JLFAbstractAction addRowAction = new ActionAddRow();
    protected JLFAbstractAction removeRowAction = new ActionRemoveRow();
    protected JLFAbstractAction removeAllAction = new ActionRemoveAll();

    /**
     * Static fields, so they are created once and every panel reuses the same instances and their
     * state.
     */
    private static JCustomFileChooser dataFileChooser;
    private static JCustomFileChooser csvFileChooser;
    private static TableSchemaDialog schemaDialog;
    private static CsvOptionsDialog csvOptionsDialog;

    /**
     * Read by fixed index throughout the class for icon names, tooltips, titles, layout
     * constraints and error texts.
     */
    private static final String[] messages;

    static {
        // encoded message table, decoded when the class is loaded
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
        };
        // Each entry is decoded on its own into the slot with the same index, so the indexes used
        // elsewhere keep their meaning.
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        messages = decoded;
        logger = Logger.getLogger(JStaticDataPanel.class.getName());
    }

    /**
     * Turns each character into itself XORed with the key for its position, then interns the
     * result. For example, the character at index 6 uses keyAt(6), which is the same key as index
     * 1.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int index = 0;
        while (index < chars.length) {
            chars[index] = (char) (chars[index] ^ keyAt(index));
            index++;
        }
        return new String(chars).intern();
    }

    /**
     * The key repeats every five positions: indexes 0, 5 and 10 get one value, and indexes 1, 6
     * and 11 get the next.
     */
    private static int keyAt(int index) {
        switch (index % 5) {
            case 0:
                return 78;
            case 1:
                return 110;
            case 2:
                return 72;
            case 3:
                return 47;
            default:
                return 6;
        }
    }

    /**
     * Calls initFileChoosers first so the shared choosers exist before any button can use them. It
     * then builds both toolbars and the table, wires the listeners, and finally sets the initial
     * action states.
     */
    public JStaticDataPanel(JDialog ownerDialog) {

        this.ownerDialog = ownerDialog;

        // initialize file choosers
        initFileChoosers();

        // buttons
        this.openButton = new JButton(IconLoader.load(messages[22]));
        this.saveButton = new JButton(IconLoader.load(messages[13]));
        this.saveAsButton = new JButton(IconLoader.load(messages[23]));
        this.editColumnsButton = new JButton(IconLoader.load(messages[26]));
        this.defineTableButton = new JButton(IconLoader.load(messages[27]));
        this.importCsvButton = new JButton(IconLoader.load(messages[17]));
        this.openButton.setToolTipText(messages[25]);
        this.saveButton.setToolTipText(messages[18]);
        this.saveAsButton.setToolTipText(messages[20]);
        this.editColumnsButton.setToolTipText(messages[19]);
        this.defineTableButton.setToolTipText(messages[14]);
        this.importCsvButton.setToolTipText(messages[15]);

        JToolBar toolBarFile = new JToolBar();
        toolBarFile.setFloatable(false);
        toolBarFile.add(openButton);
        toolBarFile.add(saveButton);
        toolBarFile.add(saveAsButton);
        toolBarFile.addSeparator();
        toolBarFile.add(editColumnsButton);
        toolBarFile.add(defineTableButton);
        toolBarFile.add(importCsvButton);

        JToolBar toolBarEdit = new JToolBar();
        toolBarEdit.setFloatable(false);
        toolBarEdit.add(moveUpAction);
        toolBarEdit.add(moveDownAction);
        toolBarEdit.add(addRowAction);
        toolBarEdit.add(removeRowAction);
        toolBarEdit.add(removeAllAction);

        // The second argument of each add call here is a BorderLayout constraint string taken from
        // messages.
        JPanel toolPanel = new JPanel(new BorderLayout());
        toolPanel.add(toolBarFile, messages[24]);
        toolPanel.add(toolBarEdit, messages[30]);

        this.tableModel = new DatabaseTableModel();
        this.table = new JTable(tableModel);
        // Single selection lets getSelectedRow name the one row that remove and move act on.
        this.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.table.setBackground(Color.white);

        this.scrollPane = new JScrollPane(table);
        this.scrollPane.getViewport().setBackground(Color.white);

        JPanel panelTable = new JPanel(new BorderLayout());
        panelTable.add(scrollPane, messages[16]);

        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        add(toolPanel, messages[29]);
        add(panelTable, messages[28]);
        add(pathLabel, messages[21]);

        registerListeners();
        updateButtonStates();
    }

    /**
     * Connects each button and action to its command method, and the table selection to
     * updateButtonStates.
     */
    private void registerListeners() {

        this.openButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                openFile();
            }
        });

        this.saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveFile();
            }
        });

        this.saveAsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveFileAs();
            }
        });

        this.editColumnsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                editColumns();
            }
        });

        this.defineTableButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                defineTable();
            }
        });

        this.importCsvButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                importCsv();
            }
        });

        this.table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Skipping adjusting events means the states are recomputed once when a selection
                // gesture finishes, not on every intermediate change.
                if (!e.getValueIsAdjusting()) {
                    updateButtonStates();
                }
            }
        });

        this.moveUpAction.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Moves the row up by one. This relies on updateButtonStates disabling this action
                // when the first row or no row is selected.
                moveRow(-1);
            }
        });

        this.moveDownAction.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                moveRow(+1);
            }
        });

        this.addRowAction.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                addRow();
            }
        });

        this.removeRowAction.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                removeRow();
            }
        });

        this.removeAllAction.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                removeAllRows();
            }
        });
    }

    /**
     * Creates each chooser only while its static field is null. The starting directory is the
     * project directory when there is a project, otherwise the runtime default directory if one is
     * set. An ArrayIndexOutOfBoundsException is logged as a warning, and any other exception is
     * shown in a dialog. In every case the chooser is kept.
     */
    public static void initFileChoosers() {

        // check if we must initialize data file chooser
        if (dataFileChooser == null) {
            // initialize data file chooser
            dataFileChooser = new JCustomFileChooser();

            // set file filters
            CustomFileFilter fileFilter = new CustomFileFilter(new String[] { messages[2] }, messages[7]);
            dataFileChooser.addChoosableFileFilter(fileFilter);

            // The project is checked first, so the default directory is used only when there is no
            // project.
            if (RuntimeEnv.getInstance().getProject() != null) {
                // set current directory based on project
                try {
                    dataFileChooser.setCurrentDirectory(new File(RuntimeEnv.getInstance().getProject().getDirectory()));
                } catch (ArrayIndexOutOfBoundsException e) {
                    logger.log(Level.WARNING, messages[1], e);
                } catch (Exception e) {
                    JOptionDialog.showException(messages[5], e);
                }
            } else if (RuntimeEnv.getInstance().getDefaultDirectory() != null) {
                // set current directory based on RuntimeEnv
                try {
                    dataFileChooser.setCurrentDirectory(new File(RuntimeEnv.getInstance().getDefaultDirectory()));
                } catch (ArrayIndexOutOfBoundsException e) {
                    logger.log(Level.WARNING, messages[10], e);
                } catch (Exception e) {
                    JOptionDialog.showException(messages[0], e);
                }
            }
        }

        // check if we must initialize csv file chooser
        if (csvFileChooser == null) {
            // initialize csv file chooser
            csvFileChooser = new JCustomFileChooser();
            CustomFileFilter fileFilter = new CustomFileFilter(new String[] { messages[8] }, messages[3]);
            csvFileChooser.addChoosableFileFilter(fileFilter);

            if (RuntimeEnv.getInstance().getProject() != null) {
                // set current directory based on project
                try {
                    csvFileChooser.setCurrentDirectory(new File(RuntimeEnv.getInstance().getProject().getDirectory()));
                } catch (ArrayIndexOutOfBoundsException e) {
                    logger.log(Level.WARNING, messages[4], e);
                } catch (Exception e) {
                    JOptionDialog.showException(messages[11], e);
                }
            } else if (RuntimeEnv.getInstance().getDefaultDirectory() != null) {
                // set current directory based on RuntimeEnv
                try {
                    csvFileChooser.setCurrentDirectory(new File(RuntimeEnv.getInstance().getDefaultDirectory()));
                } catch (ArrayIndexOutOfBoundsException e) {
                    logger.log(Level.WARNING, messages[9], e);
                } catch (Exception e) {
                    JOptionDialog.showException(messages[6], e);
                }
            }
        }
    }

    public void setOpenButtonVisible(boolean visible) {
        this.openButton.setVisible(visible);
    }

    public void setSaveAsButtonVisible(boolean visible) {
        this.saveAsButton.setVisible(visible);
    }

    public DatabaseTableModel getTableModel() {
        return tableModel;
    }

    /**
     * Rebinds the table to the new model, refreshes the path label, and fires a data change so the
     * view redraws before the action states are recomputed.
     */
    public void setTableModel(DatabaseTableModel tableModel) {
        this.tableModel = tableModel;
        this.table.setModel(tableModel);
        updatePathLabel();
        this.tableModel.fireTableDataChanged();
        updateButtonStates();
    }

    public void updatePathLabel() {
        // Backslashes become forward slashes, so C:\data\t.xml is shown as C:/data/t.xml after the
        // messages[12] prefix.
        this.pathLabel.setText(this.tableModel.getFile() == null ? "" : (messages[12] + this.tableModel.getFile().getAbsolutePath()
                .replace('\\', '/')));
    }

    public void openFile() {

        stopEditing();
        // Kept so that a failed reload can put the previous file back on the model.
        File previousFile = this.tableModel.getFile();
        try {
            dataFileChooser.setDialogTitle(messages[37]);
            int returnValue = dataFileChooser.showOpenDialog(this);
            // Only the cancel result returns early; any other result continues with the selected
            // file.
            if (returnValue == JFileChooser.CANCEL_OPTION) {
                return;
            }
            File file = dataFileChooser.getSelectedFile();
            this.tableModel.setFile(file);
            this.tableModel.reloadXml();
            updatePathLabel();
        } catch (Exception e) {
            this.tableModel.setFile(previousFile); // the rows are still those of the previous file
            JOptionDialog.showException(messages[38], e);
        }
        updateButtonStates();
    }

    /**
     * Shows the shared schema dialog modally. On OK, the model is loaded from the dialog's schema
     * and its structure is reported as changed.
     */
    public void defineTable() {
        stopEditing();

        // lazy init of schema dialog
        if (schemaDialog == null) {
            // Size and centering are applied only when the dialog is created; later calls reuse
            // its position.
            schemaDialog = new TableSchemaDialog();
            schemaDialog.setSize(600, 400);
            schemaDialog.centerDialog();
        }
        try {
            schemaDialog.setVisible(true);

            if (schemaDialog.wasClosedWith() == JOkCancelDialog.BUT_OK) {
                this.tableModel.loadXml(schemaDialog.schema);
                // A structure change makes the JTable rebuild its columns from the newly loaded
                // schema.
                this.tableModel.fireTableStructureChanged();
            }
        } catch (Exception e) {
            JOptionDialog.showException(messages[36], e);
        } finally {
            // Runs after OK, cancel or an exception alike, so the shared dialog is released before
            // the next call.
            schemaDialog.release();
        }
        if (this.ownerDialog != null) {
            this.ownerDialog.requestFocus();
        }
        updateButtonStates();
    }

    /**
     * Asks for a CSV file, then for import options. The model loads the file using the row limit,
     * header text and footer text from those options. Cancelling the file chooser returns before
     * the action states are updated.
     */
    public void importCsv() {

        stopEditing();
        try {

            this.csvFileChooser.setDialogTitle(messages[32]);
            int returnValue = this.csvFileChooser.showOpenDialog(this);
            if (returnValue == JFileChooser.CANCEL_OPTION) {
                return;
            }
            File file = this.csvFileChooser.getSelectedFile();

            // The options dialog is created once and shared, so values set in it stay for the next
            // import.
            if (csvOptionsDialog == null) {
                csvOptionsDialog = new CsvOptionsDialog();
            }
            csvOptionsDialog.setVisible(true);

            if (csvOptionsDialog.wasClosedWith() == JOkCancelDialog.BUT_OK) {
                JPanelCsvOptions options = csvOptionsDialog.csvOptions;
                this.tableModel.loadText(file, options.getRowLimit(), options.getHeaderText(), options.getFooterText());
                this.tableModel.fireTableStructureChanged();
            }
        } catch (Exception e) {
            JOptionDialog.showException(messages[31], e);
        }
        updateButtonStates();
    }

    /**
     * With no file set, saveFileAs asks for one first; if the user cancels there, the model still
     * has no file and the method returns.
     */
    public void saveFile() {
        stopEditing();
        if (this.tableModel.getFile() == null) {
            saveFileAs();
        }
        if (this.tableModel.getFile() == null) {
            return;
        }
        try {
            // create file if required
            File file = this.tableModel.getFile();
            // A missing file is created only when mkdirs reports that it made the parent
            // directories. If createNewFile then fails, the method returns without saving;
            // otherwise saveXml runs.
            if (!file.exists()) {
                File parent = new File(file.getParent());
                if (parent.mkdirs()) {
                    // only try to create file if parent was successfully created (if required)
                    if (!file.createNewFile()) {
                        return;
                    }
                }
            }
            this.tableModel.saveXml();
        } catch (Exception e) {
            JOptionDialog.showException(messages[39], e);
        }
    }

    /**
     * Asks for a target file, adds the extension when the lowercase name does not end with
     * messages[35], stores the file on the model and saves through saveFile.
     */
    public void saveFileAs() {
        stopEditing();
        this.dataFileChooser.setDialogTitle(messages[34]);
        int returnValue = this.dataFileChooser.showSaveDialog(this);
        if (returnValue == JFileChooser.CANCEL_OPTION) {
            return;
        }
        File file = this.dataFileChooser.getSelectedFile();

        // append the file extension if it is missing
        if (!file.getName().toLowerCase().endsWith(messages[35])) {
            // The new name is the chosen name with messages[33] appended, in the same parent
            // directory.
            file = new File(file.getParentFile(), file.getName() + messages[33]);
        }

        this.tableModel.setFile(file);
        updatePathLabel();
        saveFile();
    }

    /**
     * Opens the column dialog with the model's current names. Only OK writes the edited names
     * back; cancel returns without touching the model or the action states.
     */
    public void editColumns() {

        stopEditing();
        if (columnDialog == null) {
            if (ownerDialog != null) {
                // The owner dialog, when present, becomes the parent of the column dialog.
                columnDialog = new JColumnDefinitionDialog(ownerDialog, this.tableModel.getColumnNames());
            } else {
                columnDialog = new JColumnDefinitionDialog(this.tableModel.getColumnNames());
            }
            columnDialog.centerDialog();
        } else {
            columnDialog.setColumns(this.tableModel.getColumnNames());
        }
        columnDialog.setVisible(true);
        if (columnDialog.wasClosedWith() != JOkCancelDialog.BUT_OK) {
            return;
        }
        this.tableModel.setColumnNames(columnDialog.getColumnNames());
        updateButtonStates();
    }

    /**
     * A table without columns first opens editColumns, and the method gives up if the table still
     * has no columns.
     */
    final void addRow() {
        stopEditing();
        if (this.tableModel.getColumnCount() == 0) {
            editColumns();
            if (this.tableModel.getColumnCount() == 0) {
                return;
            }
        }
        // The new row goes just after the selection, or at the end when nothing is selected. With
        // row 2 selected it lands at 3; with 5 rows and no selection it lands at 4 + 1 = 5; in an
        // empty table it lands at -1 + 1 = 0.
        final int row = (this.table.getSelectedRow() >= 0 ? this.table.getSelectedRow() : this.tableModel.getRowCount() - 1) + 1;
        this.tableModel.insertRow(row);
        this.table.setRowSelectionInterval(row, row);
        this.table.scrollRectToVisible(this.table.getCellRect(row, 1, true));
        // Starting an edit on the first cell and requesting focus lets typing go straight into the
        // new row.
        this.table.editCellAt(row, 0); // edit first column
        this.table.requestFocus();
        updateButtonStates();
    }

    /**
     * After removing the selected row, the row above it is selected, clamped to 0. Removing row 3
     * selects row 2, and removing row 0 selects the new row 0. Nothing is selected once the table
     * is empty.
     */
    public void removeRow() {

        stopEditing();
        int row = this.table.getSelectedRow();
        this.tableModel.removeRow(row);
        if (this.table.getRowCount() > 0) {
            --row;
            if (row < 0) {
                row = 0;
            }
            this.table.setRowSelectionInterval(row, row);
        }
        updateButtonStates();
    }

    public void removeAllRows() {
        stopEditing();
        this.tableModel.clear();
        updateButtonStates();
    }

    /**
     * Moves the selected row by the given offset and keeps it selected and visible. With row 4
     * selected and an offset of -1, it moves to index 3 and row 3 becomes selected.
     */
    public void moveRow(int rows) {
        stopEditing();
        int row = this.table.getSelectedRow();
        ((DatabaseTableModel) this.table.getModel()).moveRow(row, row + rows);
        this.table.setRowSelectionInterval(row + rows, row + rows);
        this.table.scrollRectToVisible(this.table.getCellRect(row + rows, 1, true));
        updateButtonStates();
    }

    /**
     * Commits the active cell editor's value into the model. Each command calls this first so that
     * a half-typed value is neither lost nor applied to the wrong row.
     */
    public void stopEditing() {
        if (this.table.isEditing()) {
            this.table.getCellEditor().stopCellEditing();
        }
    }

    /**
     * Disabling turns off all five row actions and greys the table and scroll pane. Enabling turns
     * them on and then lets updateButtonStates narrow them to the current selection. The file
     * buttons are not affected.
     */
    @Override
    public void setEnabled(boolean enabled) {

        this.table.setEnabled(enabled);
        this.table.setBackground(enabled ? Color.white : Color.lightGray);
        this.scrollPane.setBackground(enabled ? Color.white : Color.lightGray);
        this.addRowAction.setEnabled(enabled);
        this.removeRowAction.setEnabled(enabled);
        this.removeAllAction.setEnabled(enabled);
        this.moveUpAction.setEnabled(enabled);
        this.moveDownAction.setEnabled(enabled);
        if (enabled) {
            updateButtonStates();
        }
    }

    /**
     * Derives each action from the selection and row count. For example, with 3 rows and row 2
     * selected, remove, remove all and move up are enabled, while move down is disabled because 2
     * + 1 < 3 is false.
     */
    final void updateButtonStates() {
        int row = this.table.getSelectedRow();
        this.removeRowAction.setEnabled(row >= 0);
        this.removeAllAction.setEnabled(this.table.getRowCount() > 0);
        this.moveUpAction.setEnabled(row > 0);
        this.moveDownAction.setEnabled(row >= 0 && row + 1 < this.table.getRowCount());
    }
}
