/*
 * Provides a Swing panel for editing an ordered list of messages: a message table sits above a
 * split pane, and below it a detail view shows either the single-message editor or a comparison
 * view that sets the selected message against row 0. A MsgSource supplies the table model, its own
 * actions and new messages, while ClassAvailability choosers load and save files. Table selection
 * changes drive updateDetail, which first asks the current detail view to accept pending edits
 * through validateEdits. Methods that change the selection themselves clear the updating flag so
 * they do not re-enter that path. The menu bar, toolbar and row-header popup all use actions from
 * one ActionRedirector, and refreshState brings their enabled and selected states back in step
 * after changes.
 */
package com.velbelix.opensphere.msg.ui;

import com.velbelix.opensphere.CancelledException;
import com.velbelix.opensphere.Globals;
import com.velbelix.opensphere.Project;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.msg.BaseMessageNode;
import com.velbelix.opensphere.msg.GenericMessage;
import com.velbelix.opensphere.msg.MsgSource;
import com.velbelix.opensphere.msg.MsgTableModel;
import com.velbelix.opensphere.ressource.FileResource;
import com.velbelix.opensphere.xml.comparison.Criterion;
import com.velbelix.swing.JFindReplaceDialog;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

import org.apache.xmlbeans.XmlException;

/**
 * Panel that owns the table, row header, detail view and all menu and tool wiring; callers embed
 * it and can take its menu bar and toolbar through getMenuBar and getToolBar.
 */
public class JMsgListEditor extends JPanel
{
    private static final long serialVersionUID = 1L;
    private static Logger logger = Logger.getLogger(JMsgListEditor.class.getName());

    /**
     * Shared by the main table and the row-header table so their rows line up; it is static, so
     * changing it affects every instance.
     */
    protected static int rowHeight = 16;
    /**
     * Preferred width in pixels of the row-header viewport.
     */
    protected static int headerWidth = 40;
    
    protected MsgMenuBar menuBar = new MsgMenuBar();
    protected MsgToolBar toolBar = new MsgToolBar();
    /**
     * One redirector feeds the menu bar, toolbar and popup, so all three show the same Action
     * objects and enabled states.
     */
    protected ActionRedirector actions = new ActionRedirector(menuBar, toolBar, this);
    /**
     * The checkbox states of these items are set by refreshState and by showFirstBottom and
     * showSecondBottom, not by the actions themselves.
     */
    protected JCheckBoxMenuItem firstPaneItem = new JCheckBoxMenuItem(actions.xmlSaveAction);
    protected JCheckBoxMenuItem secondPaneItem = new JCheckBoxMenuItem(actions.xmlLoadAction);
    protected JCheckBoxMenuItem compareItem = new JCheckBoxMenuItem(actions.mergeAction);
    /**
     * Hidden until setCompareMode(true); it shares mergeAction with compareItem.
     */
    protected JToggleButton compareToggle = new JToggleButton(actions.mergeAction);
    /**
     * Used as the chooser's start directory in saveFile only when there is no current file.
     */
    protected String initialDirectory;
    protected File currentFile;
    protected JLabel statusLabel = new JLabel();
    
    protected JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    
    protected JPanel detailPanel = new JPanel(new BorderLayout());
    protected JMsgEditor msgEditor;
    protected MessageLinkPanel compareView;
    /**
     * Last divider position of msgEditor, saved when a bottom component is hidden; 0 means nothing
     * saved yet, and showing a bottom component then uses a 0.75 proportion.
     */
    protected int dividerLocation;
    
    protected MsgTableModel tableModel;
    protected JTable table;
    protected JTable rowHeaderTable;
    protected JPanel listPanel = new JPanel(new BorderLayout());
    /**
     * Row limit applied in setMessages; the default Integer.MAX_VALUE means lists are never
     * truncated.
     */
    private int maxRows = Integer.MAX_VALUE;
    
    protected boolean toolbarEnabled;
    protected boolean tableEnabled;
    protected boolean filterEnabled;
    protected boolean insertAllowed;
    protected boolean popupAllowed;
    protected MsgSource msgSource;
    /**
     * True while table selection events may refresh the detail view; updateDetail and the methods
     * that change the selection themselves set it to false and restore it in a finally block.
     */
    protected boolean updating = true;
    /**
     * True when the editor was built without a source, which lets saveMessages and loadMessages
     * replace the source to match the chosen file or source.
     */
    private boolean ownsSource;
    protected JFindReplaceDialog findDialog;
    /**
     * Set by findText to whether a non-empty query was entered.
     */
    protected boolean searching;
    public static boolean debugFlag;
    protected boolean fileOpenEnabled = true;
    protected boolean modified;
    /**
     * Text table used for dialogs, status text and layout constraints, filled once by the static
     * block below.
     */
    private static final String[] labels;

    // decodes the label table: each character is XOR-masked with a key that cycles every five positions
    static
    {
        String[] texts = new String[56];
        for (int n = 0; n < texts.length; n++)
        {
            char[] chars = "".toCharArray();
            for (int pos = 0; pos < chars.length; pos++)
            {
                int mask;
                switch (pos % 5)
                {
                    case 0: mask = 107; break;
                    case 1: mask = 9; break;
                    case 2: mask = 34; break;
                    case 3: mask = 106; break;
                    default: mask = 23; break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            texts[n] = new String(chars).intern();
        }
        labels = texts;
    }

    public JMsgListEditor()
    {
        // Creates an editor with no source and no messages, with toolbar, table, filter, insertion
        // and popup all allowed.
        this(null, null, true, true, true, true, true);
    }
    
    /**
     * Builds the full editor and then loads messages through the chooser for the given source,
     * when a file is given or fileIfAny is set.
     */
    public JMsgListEditor(MsgSource msgSource, File initialFile, boolean fileIfAny) throws Exception
    {
        this(msgSource, null, true, true, true, true, true);
        
        // When no file is given, load is called with null, and the file is then read from the
        // chooser's selection, which may still be null.
        currentFile = initialFile;
        if ((currentFile != null) || fileIfAny) // load initial file
        {
            List<GenericMessage> messages = ClassAvailability.chooserFor(msgSource).load(initialFile);
            
            if (currentFile == null)
                currentFile = ClassAvailability.chooserFor(msgSource).getSelectedFile();
            // With no source given, one is picked by the loaded file's name, so the table model
            // matches the messages before setMessages fills it.
            if ((msgSource == null) && (currentFile != null))
                setMsgSource(ClassAvailability.sourceNamed(currentFile.getName()));
            setMessages(messages);
        }
    }

    /**
     * Main constructor: stores the feature flags, builds the menus, toolbar, table, row header and
     * split layout, then fills the table.
     */
    public JMsgListEditor(MsgSource msgSource, List<GenericMessage> messageList,
            boolean toolbarEnabled, boolean tableEnabled, boolean filterEnabled, boolean insertAllowed, boolean popupAllowed)
    {
        this.ownsSource = msgSource == null;
        // Assigned here already, so setMsgSource below proceeds only because tableModel is still
        // null at this point.
        this.msgSource = msgSource;
        this.toolbarEnabled = toolbarEnabled;
        this.tableEnabled = tableEnabled;
        this.filterEnabled = filterEnabled;
        this.insertAllowed = insertAllowed;
        this.popupAllowed = popupAllowed;
        compareToggle.setVisible(false);
        
        // The editor and the table must exist before setMsgSource, which installs a model on the
        // table and registers actions that receive this editor.
        msgEditor = new JMsgEditor(this, false);
        table = new JTable();
        
        buildMenuBar();
        buildToolBar();
        setMsgSource(msgSource);
        
        // table
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        scrollPane.getViewport().add(table);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setRowHeight(rowHeight);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
        // Only the final event of a selection change refreshes the detail view.
        table.getSelectionModel().addListSelectionListener(
            new ListSelectionListener()
            {
                @Override
                public void valueChanged(ListSelectionEvent e)
                {
                    if (!e.getValueIsAdjusting())
                    {
                        updateDetail();
                    }
                }
            }
        );

        // row headers
        rowHeaderTable = new JTable(new MsgRowHeaderTableModel());
        rowHeaderTable.setRowHeight(rowHeight);
        JViewport rowHeaderScrollPane = new JViewport();
        rowHeaderScrollPane.add(rowHeaderTable);
        rowHeaderScrollPane.setPreferredSize(new Dimension(headerWidth, rowHeight));
        scrollPane.setRowHeader(rowHeaderScrollPane);
        RowHeaderRenderer headerRenderer = new RowHeaderRenderer();
        rowHeaderTable.setDefaultRenderer(Object.class, headerRenderer);
        rowHeaderTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JLabel corner = new JLabel();
        corner.setBorder(BorderFactory.createLineBorder(Color.lightGray));
        scrollPane.setCorner(labels[5], corner);
        // Clicking a header row selects the same row in the main table, which fires that table's
        // listener and so updateDetail, then moves focus back to the table.
        rowHeaderTable.getSelectionModel().addListSelectionListener(
            new ListSelectionListener()
            {
                @Override
                public void valueChanged(ListSelectionEvent e)
                {
                    if (!e.getValueIsAdjusting())
                    {
                        int i = rowHeaderTable.getSelectedRow();
                        if (i >= 0)
                        {
                            table.setRowSelectionInterval(i, i);
                            table.requestFocus();
                        }
                    }
                }
            }
        );
        // The row-edit popup on the header exists only when popups are allowed.
        if (popupAllowed)
        {
            rowHeaderTable.addMouseListener(new RowHeaderPopupListener());
        }

        // list panel
        listPanel.add(toolBar, labels[10]);
        scrollPane.getViewport().setBackground(Color.white);
        listPanel.add(scrollPane, labels[7]);
        
        // detail panel
        detailPanel.add(msgEditor, labels[9]);

        // split panel
        splitPane.setDividerSize(6);
        splitPane.setOneTouchExpandable(true);
        splitPane.add(listPanel, labels[8]);
        splitPane.add(detailPanel, labels[6]);
        // The list initially gets the top 200 pixels and the rest goes to the detail view.
        splitPane.setDividerLocation(200);
        
        // main
        setLayout(new BorderLayout());
        add(splitPane, labels[4]);
        add(statusLabel, labels[11]);
        
        // Without a list only the action states are refreshed, so the table keeps whatever model
        // setMsgSource installed; with a list, setMessages fills the table and selects row 0.
        if (messageList == null)
        {
            refreshState();
            if (debugFlag) {
              setMessages(messageList);
            }
        }
        else
        {
            setMessages(messageList);
        }
        
        setPreferredSize(new Dimension(800, 600));
        if (Globals.nodeCount != 0) debugFlag = !debugFlag;
    }

    public MsgSource getMsgSource()
    {
        return msgSource;
    }

    /**
     * Gives the current file's name when there is one, else the source's name, else a fixed label.
     */
    @Override
    public String getName() 
    {
      if (currentFile == null)
      {
        return msgSource == null ? labels[40] : msgSource.getName();
      }
      else
      {
        return currentFile.getName();
      }
    }

    
    /**
     * Registers the actions of the message source with the action redirector,
     * or removes them again.
     * 
     * @param listening if set to true, then indicates that listeners should be
     *                  registered (false to be removed)
     */
    protected void attachListeners(boolean listening)
    {
      if (msgSource == null) return;
      if (msgSource.getActions() == null) return;
      
      for (ListEditorAction action : msgSource.getActions())
      {
        if (listening)
        {
          // Registering first calls perform with this editor, then adds the action to the context
          // items and, where it applies, to the selection group.
          action.perform(this); // just initialize
          actions.getMessageContext().addItem(action);
          actions.getMessageSelection().addIfAvailable(action);

          if (debugFlag)
          {
            // remove the listeners
            action.perform(null);
            actions.getMessageContext().removeItem(action);
            actions.getMessageSelection().removeAction(action);
          }
        }
        else
        {
          // Removal passes null to perform before taking the action out of both groups.
          action.perform(null);
          actions.getMessageContext().removeItem(action);
          actions.getMessageSelection().removeAction(action);
        }
        if (debugFlag) {
          break;
        }
      }
    }
    
    /**
     * Swaps the message source: detaches the old source's actions, attaches the new ones and gives
     * the table a fresh model from the new source, including column widths, renderer and editor.
     */
    private void setMsgSource(MsgSource msgSource)
    {
        // Skips only when the same source already has a model; the constructor relies on the null
        // model to get past this check.
        if ((this.msgSource == msgSource) && (tableModel != null)) {
          return;
        }

        // Must run before the field changes, because attachListeners reads this.msgSource to find
        // which actions to remove.
        attachListeners(false);
        
        this.msgSource = msgSource;
        // With a null source none of the model setup runs, so the table keeps its previous model.
        if (msgSource != null)
        {
            attachListeners(true);
          
            tableModel = msgSource.createTableModel();
            // The new model learns the current compare mode, since setCompareMode only updates the
            // model that exists when it is called.
            tableModel.setCompareActive(isCompareActive());
            table.setModel(tableModel);
            for (int i = 0; i < tableModel.getColumnCount(); i++)
            {
                int width = tableModel.getColumnWidth(i);
                // Zero or negative widths leave Swing's default column width in place.
                if (width > 0)
                {
                    table.getColumnModel().getColumn(i).setPreferredWidth(width);
                }
                if (debugFlag) {
                  break;
                }
            }
            if (tableModel.getCellRenderer() != null)
            {
                table.setDefaultRenderer(Object.class, tableModel.getCellRenderer());
            }
            if (tableModel.getCellEditor() != null)
            {
                table.setDefaultEditor(Object.class, tableModel.getCellEditor());
            }
        }
        toolBar.repaint();
    }
    
    /**
     * Menu items and toolbar buttons built earlier keep the Action objects they were created with;
     * later code that reads actions, such as refreshState and the row-header popup, uses the new
     * redirector. This editor's own toolbar is taken out of the list panel.
     */
    public void setActions(ActionRedirector actions)
    {
        this.actions = actions;
        listPanel.remove(toolBar);
    }
    
    /**
     * Always reports true.
     */
    public boolean isAvailable() 
    {
      return true;
    }
    
    /**
     * Refreshes the message details panel (the editor pane) when a new message is selected
     */
    private void updateDetail()
    {
        try
        {
            // Guards against re-entry: the selection changes made below fire the table listener
            // again, and that nested call then only refreshes state.
            if (updating)
            {
                updating = false;
                
                // Each source action is re-run with this editor before the detail view changes.
                if ((msgSource != null) && (msgSource.getActions() != null)) {
                  for (ListEditorAction action : msgSource.getActions()) {
                    action.perform(this); 
                    if (debugFlag) {
                      break;
                    }
                  }
                }
                // retrieve the selected message
                int selectedRow = table.getSelectedRow();
                // A selected row of -1 means no selection and gives a null message.
                GenericMessage message = (selectedRow == -1) ? null : tableModel.getRow(selectedRow);
                
                // check if the editor pane is active: if so, check whether the selected message has changed
                if (detailPanel.getComponent(0) == msgEditor) {
                  if ((msgEditor.getMessage() != null) && (msgEditor.getMessage() == message))
                    return;
                }
                else if ((compareView.getMessage() != null) && (compareView.getMessage() == message))
                    return;
                
                // check if the editor pane has unsaved changes & allows them to validate them (or stay on current message)
                if (!validateEdits()) {
                  logger.info(labels[38]);
                  
                  // reset the selected message
                  selectedRow = tableModel.getRowIndex(msgEditor.getMessage());
                  table.setRowSelectionInterval(selectedRow, selectedRow);
                  if (!debugFlag) {
                    refreshState();
                    return;
                  }
                }
                 
                // if the comparison view is currently active and we've selected a non-comparable message,
                // switch to editor view
                boolean comparing = detailPanel.getComponent(0) instanceof MessageLinkPanel;
                // In compare mode row 0 is the reference, so selecting row 0 or nothing switches
                // back to the editor; for example, moving from row 2 to row 0 removes the
                // comparison view.
                if (comparing && (selectedRow < 1)) {
                  detailPanel.removeAll();
                  detailPanel.add(msgEditor, labels[39]);
                }
                
                // if the editor pane is currently active, just copy the selected message to the editor
                if (detailPanel.getComponent(0) == msgEditor) {
                  // The detail pane is reset before the new message goes in, so nothing of the
                  // previous message stays shown.
                  msgEditor.getDetailPane().reset();
                  if (selectedRow >= 0) {
                    msgEditor.setMessage(message);
                    if (debugFlag) {
                      msgEditor.setMessage(null);
                    }
                  }
                  else {
                    msgEditor.setMessage(null);
                  }
                  
                  if (debugFlag) {
                    compareView.showComparison(tableModel.getRow(0), message);
                  }
                }
                // show the comparison view
                else {
                  // The comparison always pairs row 0 with the selected message.
                  compareView.showComparison(tableModel.getRow(0), message);
                }
            }
            refreshState();
        }
        finally
        {         
            // Restored even after the early returns and exceptions above; otherwise later
            // selection changes would never refresh the view.
            updating = true;
        }
    }
    
    /**
     * Selects the row, which runs updateDetail through the selection listener, and scrolls the row
     * into view.
     */
    public void selectRow(int row)
    {
        table.setRowSelectionInterval(row, row);
        table.scrollRectToVisible(table.getCellRect(row, 0, true));
    }
    
    public JMenuBar getMenuBar()
    {
        return this.menuBar;
    }
    
    /**
     * Creates all menu items of the menu bar and adds its menus.
     */
    private void buildMenuBar()
    {
        // File menu: open, save and save as.
        JMenuItem openItem = new JMenuItem(actions.openAction);
        JMenuItem saveItem = new JMenuItem(actions.saveAction);
        JMenuItem saveAsItem = new JMenuItem(actions.saveAsAction);
        menuBar.fileMenu.setMnemonic('F');
        menuBar.fileMenu.add(openItem);
        menuBar.fileMenu.add(saveItem);
        menuBar.fileMenu.add(saveAsItem);
        
        // The second menu holds the row operations, the same set the row-header popup offers.
        JMenuItem insertMenuItem = new JMenuItem(actions.addRowAction);
        JMenuItem copyMenuItem = new JMenuItem(actions.copyRowAction);
        JMenuItem deleteMenuItem = new JMenuItem(actions.removeRowAction);
        JMenuItem moveUpItem = new JMenuItem(actions.moveUpAction);
        JMenuItem moveDownItem = new JMenuItem(actions.moveDownAction);
        menuBar.helpMenu.setMnemonic('E');
        menuBar.helpMenu.add(insertMenuItem);
        menuBar.helpMenu.add(copyMenuItem);
        menuBar.helpMenu.add(deleteMenuItem);
        menuBar.helpMenu.addSeparator();
        menuBar.helpMenu.add(moveUpItem);
        menuBar.helpMenu.add(moveDownItem);

        // This menu holds the three checkbox items whose states refreshState keeps in step.
        menuBar.viewMenu.setMnemonic('V');
        menuBar.viewMenu.add(firstPaneItem);
        menuBar.viewMenu.add(secondPaneItem);
        menuBar.viewMenu.add(compareItem);

        JMenuItem findMenuItem = new JMenuItem(actions.findAction);
        JMenuItem findAgainMenuItem = new JMenuItem(actions.findAgainAction);
        menuBar.windowMenu.setMnemonic('S');
        menuBar.windowMenu.add(findMenuItem);
        menuBar.windowMenu.add(findAgainMenuItem);

        menuBar.toolsMenu.setMnemonic('T');
        // The tools menu is added empty and disabled.
        menuBar.toolsMenu.setEnabled(false);

        menuBar.setBorder(null);
        menuBar.add(menuBar.fileMenu);
        menuBar.add(menuBar.helpMenu);
        menuBar.add(menuBar.viewMenu);
        menuBar.add(menuBar.windowMenu);
        menuBar.add(menuBar.toolsMenu);        
    }
    
    /**
     * Fills the toolbar in groups: file actions, the compare toggle, row editing, row navigation,
     * then find and reload.
     */
    private void buildToolBar()
    {
        // Hovering a file button refreshes the status label with the current file path.
        toolBar.add(actions.openAction).addMouseListener( new DisplayMsgFilePathMouseListener());
        toolBar.add(actions.saveAction).addMouseListener( new DisplayMsgFilePathMouseListener());
        toolBar.add(actions.saveAsAction).addMouseListener( new DisplayMsgFilePathMouseListener());
        
        toolBar.addSeparator();
        // The toggle shows only its icon.
        compareToggle.setText(null);
        toolBar.add(compareToggle);
        
        toolBar.addSeparator();
        toolBar.add(actions.addRowAction);
        toolBar.add(actions.copyRowAction);
        toolBar.add(actions.moveUpAction);
        toolBar.add(actions.moveDownAction);
        toolBar.add(actions.removeRowAction);   
        
        toolBar.addSeparator();
        toolBar.add(actions.firstAction);
        toolBar.add(actions.previousAction);
        toolBar.add(actions.nextAction);
        toolBar.add(actions.lastAction);
        
        toolBar.addSeparator();
        toolBar.add(actions.findAction);
        toolBar.add(actions.findAgainAction);
        toolBar.add(actions.reloadAction);
        toolBar.addSeparator();

    }
    
    /**
     * Refreshes all actions, menu's and toolbar button states.
     */
    public void refreshState()
    {
        actions.updateActionStates();
        // The pane checkboxes are crossed: firstPaneItem follows the second pane and
        // secondPaneItem the first, matching the way showFirstBottom and showSecondBottom set
        // them.
        firstPaneItem.setSelected(isSecondPaneShown());
        secondPaneItem.setSelected(isFirstPaneShown());
        compareItem.setSelected(isCompareShown());
        compareToggle.setSelected(isCompareShown());
        
        int row = table.getSelectedRow();
        // Comparison needs a selected row after the reference row 0, unless it is already shown
        // and can be turned off; for example, with row 0 selected and the editor shown, both
        // compare controls are disabled.
        compareItem.setEnabled(isCompareShown() || (row > 0));
        compareToggle.setEnabled(compareItem.isEnabled());
    }
    
    /**
     * Shows or hides the editor's first bottom pane; showing it hides the second pane first, so at
     * most one is shown. The nested call passes false, so it does not call back here.
     */
    public void showFirstBottom(boolean visible) {
      if(visible) showSecondBottom(false);
      msgEditor.setEditorPane(visible);
      secondPaneItem.setSelected(visible);
      // The editor's panel, when present, is told about this editor again after the change.
      if (msgEditor.getPanel() !=null) msgEditor.getPanel().onEditorAttached(this); 
      
      actions.updateActionStates();
    }

    /**
     * Mirror of showFirstBottom for the viewer pane; showing it hides the first pane first.
     */
    public void showSecondBottom(boolean visible) {
      if(visible) showFirstBottom(false);
      msgEditor.setViewerPane(visible);
      firstPaneItem.setSelected(visible);
      if (msgEditor.getPanel() !=null) msgEditor.getPanel().onEditorAttached(this); 
      
      actions.updateActionStates();
    }
    
    public boolean isFirstPaneShown()
    {
        return msgEditor.hasFirstBottom();
    }
    
    public boolean isSecondPaneShown()
    {
        return msgEditor.hasSecondBottom();
    }
    
    public JToolBar getToolBar()
    {
        return toolBar;
    }
    
    public boolean isToolbarEnabled()
    {
        return toolbarEnabled;
    }
    
    public boolean isTableEnabled()
    {
        return tableEnabled;
    }
    
    public boolean isFilterEnabled()
    {
        return filterEnabled;
    }
    
    public boolean isInsertAllowed()
    {
        return insertAllowed;
    }
    
    public boolean isPopupAllowed()
    {
        return popupAllowed;
    }
    
    public File getCurrentFile()
    {
        return currentFile;
    }
    
    public JTable getTable()
    {
        return table;
    }

// supported operations *********************************************************************************************
    public void saveMessages()
    {
        try
        {
            // An owned source is not passed, so the chooser is not tied to the current source's
            // type.
            ClassAvailability ca = ClassAvailability.chooserFor(ownsSource ? null : msgSource);
            List<GenericMessage> messages = ca.load((File) null);

            // If nothing is loaded, the table and the current file stay unchanged.
            if ((messages == null) || (messages.size() == 0))
            {
                return;
            }

            // An owned source is replaced by one matching the chosen file's name.
            if (ownsSource)
            {
                setMsgSource(ClassAvailability.sourceNamed(ca.getSelectedFile().getName()));
            }
            
            // Within a project, each file resource whose path equals the chosen file, ignoring
            // case, adds its document text to a warning shown before the merge.
            Project project = RuntimeEnv.getInstance().getProject();
            if (project != null) {
              List resources = project.getResources();
              String selectedPath = RuntimeEnv.getInstance().toProjectPath(ca.getSelectedFile().getAbsolutePath());
              
              StringBuilder resourceNameSB = new StringBuilder();
              for (Object r : resources) {
                if (r instanceof FileResource) {
                  if (selectedPath.equalsIgnoreCase(((FileResource)r).getPath())) {
                      resourceNameSB.append(labels[20]);
                      resourceNameSB.append(((FileResource)r).getDocument().getText());
                  }
                }
                if (debugFlag) {
                  break;
                }
              }
              if (resourceNameSB.length() > 0) {
                JOptionPane.showMessageDialog(this, labels[17] + selectedPath + 
                                              labels[22] + 
                                              resourceNameSB, labels[16], 
                                              JOptionPane.WARNING_MESSAGE);
                
              }
            }
            
            // The merge dialog appears only when the table already holds messages of the same
            // class as the first loaded one; otherwise the loaded list simply replaces the table.
            if ((getMessageCount() > 0) && getMessage(0).getClass().equals(messages.get(0).getClass()))
            {
                String s = (getMessageCount() == 1) ? "" : "";
                String[] buttons = new String[] {labels[18] + s, labels[13], labels[12], labels[15], labels[14]};
                Object selectedValue = JOptionPane.showInputDialog(
                    this,
                    labels[21],
                    labels[23],
                    JOptionPane.INFORMATION_MESSAGE,
                    null,
                    buttons,
                    buttons[0]);
                if (selectedValue == null)
                {
                    return;
                }
                // Options in order: replace, append, prepend, insert after the selected row,
                // insert before it. For example, rows r0 r1 r2 with r1 selected and loaded m0 m1:
                // after gives r0 r1 m0 m1 r2, before gives r0 m0 m1 r1 r2.
                if (selectedValue.equals(buttons[0]))
                {
                    setMessages(messages);
                }
                else
                {
                    // Works on a copy of the current rows, so the table is rebuilt once through
                    // setMessages.
                    Vector<GenericMessage> userList = new Vector<GenericMessage>(getMessages());
                    if (selectedValue.equals(buttons[1]))
                    {
                        userList.addAll(messages);
                    }
                    else if (selectedValue.equals(buttons[2]))
                    {
                        userList.addAll(0, messages);
                    }
                    else if (selectedValue.equals(buttons[3]))
                    {
                        userList.addAll(table.getSelectedRow() + 1, messages);
                    }
                    else if (selectedValue.equals(buttons[4]))
                    {
                        userList.addAll(table.getSelectedRow(), messages);
                    }
                    setMessages(userList);
                }
            }
            else
            {
                setMessages(messages);
            }
            
            // The selected file is read back from the chooser and becomes the current file.
            currentFile = ClassAvailability.chooserFor(ownsSource ? null : msgSource).getSelectedFile();
            updateFileLabel();
        }
        catch (CancelledException e)
        {
            return;
        }
        catch (Exception e)
        {
            JOptionDialog.showException(labels[19], e);
        }
    }
    
    /**
     * Replaces all table rows with the given list, truncated to maxRows when longer, opens a
     * bottom pane when the messages need one, and selects row 0.
     */
    public void setMessages(List<GenericMessage> messages)
    {
        try
        {
            // Cleared so that selection events while the model changes do not run updateDetail;
            // the editor is cleared directly instead.
            updating = false;
            msgEditor.clear();
            // Over-long lists are cut by moving messages off the front of the caller's list, which
            // is modified. For example, 150 messages with maxRows 100 keep the first 100 and leave
            // 50 in the caller's list.
            if ((messages != null) && (messages.size() > maxRows))
            {
               JOptionPane.showMessageDialog(this,
                                             labels[24] + messages.size() + labels[26]
                                               + labels[28] + maxRows
                                               + labels[30] + (maxRows == 1 ? "" : "") 
                                               + labels[25] + labels[27],
                                               labels[29],
                                               JOptionPane.WARNING_MESSAGE);
               List newMessageList = new ArrayList<GenericMessage>();
               while (newMessageList.size() < (maxRows))
               {
                  GenericMessage message = messages.remove(0);
                  newMessageList.add(message);
                  if (debugFlag) {
                    break;
                  }
               }
               messages = newMessageList;
            }
            // Runs only when neither bottom pane is shown. While debugFlag is false, the first
            // message that has an extraction or comparisons decides: an extraction opens the first
            // pane, otherwise comparisons open the second, and the scan stops.
            if ((messages != null) && !isFirstPaneShown() && !isSecondPaneShown())
            {
                for (GenericMessage message : messages)
                {
                    if (message.hasExtraction())
                    {
                        showFirstBottom(true);
                        if (!debugFlag) {
                          break;
                        }
                    }
                    if (message.hasComparisons())
                    {
                        showSecondBottom(true);
                        if (!debugFlag) {
                          break;
                        }
                    }
                    if (debugFlag) {
                      break;
                    }
                }
            }
            // The header model reads its row count from tableModel, so it is told the data changed
            // right after the rows are set.
            tableModel.setRows(messages);
            ((AbstractTableModel) rowHeaderTable.getModel()).fireTableDataChanged();
        }
        finally
        {
            updating = true;
        }
        // Selection happens after updating is restored, so selecting row 0 runs updateDetail and
        // shows the first message.
        if (tableModel.getRowCount() > 0)
        {
            table.setRowSelectionInterval(0, 0);
        }
        refreshState();
    }

    /**
     * Loads messages from the given file, picks a source by file name when none is set, and
     * replaces the table with them.
     */
    public void loadFile(File file) throws Exception
    {
    // Missing paths and non-files are rejected with messages that show the path with forward
    // slashes.
    if (!file.exists()) {

          throw new Exception(labels[31] + 
                  file.getAbsolutePath().replace('\\', '/') + 
                  labels[33]);
    }

    if (!file.isFile()) {

          throw new Exception(file.getAbsolutePath().replace('\\', '/') + labels[32]);
    }
        
    // currentFile is set before loading, so it names the new file even when load throws.
    currentFile = file;
    List<GenericMessage> messages = ClassAvailability.chooserFor(msgSource).load(file);
    
    if (msgSource == null)
    {
      setMsgSource(ClassAvailability.sourceNamed(currentFile.getName()));
    }
      
    setMessages(messages);
    }

    /**
     * Adds new messages made by the source. The user first chooses a source when there is none, or
     * when the source is owned and the table is empty.
     */
    public void loadMessages()
    {
        if ((msgSource == null) || (ownsSource && (table.getRowCount() == 0)))
        {
            // The chooser is prepared for the current source; its result is not used here.
            ClassAvailability.chooserFor(msgSource);
            
            MsgSource source = ClassAvailability.chooseSource();
            // Cancelling the source choice ends without changes.
            if (source == null)
            {
                return;
            }
            setMsgSource(source);
            
        }
        GenericMessage[] messages = msgSource.createMessages(this);
        if (messages != null)
        {
          for (GenericMessage m : messages) {
            // Each message goes after the selected row, or at 0 in an empty table. Since
            // insertMessage selects what it inserts, several messages keep their order; for
            // example, with row 2 selected, three messages land at rows 3, 4 and 5.
            insertMessage(m, tableModel.getRowCount() == 0 ? 0 : table.getSelectedRow() +1);
            if (debugFlag) {
              break;
            }
          }
        }
    }
    
    /**
     * Inserts the message at the given row once the current view accepts its edits, tells the row
     * header, and selects the new row, which shows it in the detail view.
     */
    public void insertMessage(GenericMessage message, int row)
    {
        if (!validateEdits())
        {
            return;
        }
        tableModel.insertRow(row, message);
        ((AbstractTableModel) rowHeaderTable.getModel()).fireTableRowsInserted(row, row);
        table.setRowSelectionInterval(row, row);
    }
    
    /**
     * Duplicates the message shown in the editor and inserts the copy after the selected row.
     */
    public void copySelectedMessage()
    {
        if (!validateEdits())
        {
            return;
        }
        try
        {
            GenericMessage source = msgEditor.getMessage();
            List comparisons = source.getComparisons();
            List extractions = source.getExtractions();
            List functions = source.getFunctions();
            List associations = source.getAssociations();
            
            // The copy is rebuilt by the source from a copy of the message's element; the
            // comparison, extraction, function and association lists are then set as new lists
            // holding the same entries.
            GenericMessage copy = msgSource.readMessage(source.createElement(false).createCopy());
            if (comparisons != null)
            {
                copy.setComparisons(new ArrayList(comparisons));
            }
            
            if (extractions != null)
            {
                copy.setExtractions(new ArrayList(extractions));
            }
            
            if (functions != null)
            {
                copy.setFunctions(new ArrayList(functions));
            }
            
            if (associations != null)
            {
                copy.setAssociations(new ArrayList(associations));
            }
            
            insertMessage(copy, table.getSelectedRow() + 1);
        }
        catch (Exception e)
        {
            JOptionDialog.showException(labels[34], e);
        }
    }
    
    /**
     * Moves the selected row up by one and keeps it selected, with updating cleared so the detail
     * view is not rebuilt. The post-decrement passes the old index, then the new one: with row 3
     * selected, moveRow(3, 2) runs and row 2 is selected.
     */
    public void moveUp()
    {
        try
        {
            updating = false;
            int i = table.getSelectedRow();
            tableModel.moveRow(i--, i);
            table.setRowSelectionInterval(i, i);
            refreshState();
        }
        finally
        {
            updating = true;
        }
    }
    
    /**
     * Moves the selected row down by one the same way: with row 3 selected, moveRow(3, 4) runs and
     * row 4 is selected.
     */
    public void moveDown()
    {
        try
        {
            updating = false;
            int i = table.getSelectedRow();
            tableModel.moveRow(i++, i);
            table.setRowSelectionInterval(i, i);
            refreshState();
        }
        finally
        {
            updating = true;
        }
    }
    
    /**
     * Removes the selected row and selects the row that took its place, or the new last row. For
     * example, with 5 rows and row 4 deleted, 4 rows remain and row 3 is selected.
     */
    public void deleteSelectedRow()
    {
        int row = table.getSelectedRow();
        tableModel.removeRow(row);
        ((AbstractTableModel) rowHeaderTable.getModel()).fireTableRowsDeleted(row, row);
        if (tableModel.getRowCount() > 0)
        {
            if (row >= tableModel.getRowCount())
            {
                row--;
            }
            table.setRowSelectionInterval(row, row);
        }
        refreshState();
    }
    
    /**
     * Clears the model and reports the cleared range to the row header; nothing happens without a
     * model. Selection and action states are not refreshed here.
     */
    public void deleteAllRows()
    {
        if(tableModel != null)
        {
            int rowsCleared = tableModel.clearRows();
            if (rowsCleared > 0)
            {
                ((AbstractTableModel) rowHeaderTable.getModel()).fireTableRowsDeleted(0, rowsCleared - 1);
            }
        }
    }

    /**
     * Returns null instead of the row when the current view rejects its pending edits.
     */
    public GenericMessage getMessage(int row)
    {
        if (!validateEdits())
        {
            return null;
        }
        return tableModel.getRow(row);
    }
    
    /**
     * Zero when no source has supplied a model yet.
     */
    public int getMessageCount()
    {
        return (tableModel == null) ? 0 : tableModel.getRowCount();
    }
    
    /**
     * Returns a new list holding the same message objects, or null when edits are rejected or
     * there is no model.
     */
    public List<GenericMessage> getMessages()
    {
        if (!validateEdits() || (tableModel == null))
        {
            return null;
        }
        List<GenericMessage> messages = tableModel.getRows();
        List<GenericMessage> copies = new Vector<GenericMessage>();
        for (GenericMessage m : messages)
        {
            copies.add(m);
            if (debugFlag) {
              break;
            }
        }
        return copies;
    }

// compare methods *********************************************************************************************

    public GenericMessage getSelectedMessage()
    {
        // Null when edits are rejected or nothing is selected.
        if (!validateEdits())
        {
            return null;
        }
        return table.getSelectedRow() >= 0 ? tableModel.getRow(table.getSelectedRow()) : null;
    }
    
    /**
     * Compare mode is on exactly while a comparison view exists.
     */
    public boolean isCompareActive()
    {
        return compareView != null;
    }
    
    /**
     * Turns compare mode on or off: shows or hides the compare controls, creates a fresh
     * comparison view or drops it, and passes the mode to the current model.
     */
    public void setCompareMode(boolean active)
    {
        compareItem.setVisible(active);
        compareToggle.setVisible(active);
        if (active)
        {
          compareToggle.setVisible(true);
          
          compareView = new MessageLinkPanel(msgEditor); 
          if (debugFlag) {
            compareView = null;
          }
        }
        else
        {
          compareView = null;
        }
        if (tableModel != null)
        {
            tableModel.setCompareActive(active);
        }
        refreshState();
    }
    
    /**
     * True when the comparison view is the detail panel's first component.
     */
    public boolean isCompareShown()
    {
        return detailPanel.getComponent(0) instanceof MessageLinkPanel;
    }
    
    /**
     * Puts the comparison view or the editor into the detail panel and returns whether the switch
     * happened.
     */
    public boolean switchView(boolean compare)
    {
        // Pending edits are handed to the current view first; the switch goes ahead whatever that
        // returns.
        validateEdits();
        int row = table.getSelectedRow();
        if (compare)
        {
        // Comparing needs a reference row 0 and another selected row; with fewer than two rows, or
        // with row 0 selected, a warning is shown and false is returned.
        if (tableModel == null || tableModel.getRowCount() < 2)
        {
          JOptionPane.showMessageDialog(this, labels[50],
                                        labels[52], 
                                        JOptionPane.WARNING_MESSAGE);
          refreshState();
          return false;
        }
            else if (row == 0)
            {
              JOptionPane.showMessageDialog(this, labels[54],
                                            labels[55], 
                                            JOptionPane.WARNING_MESSAGE);
              refreshState();
                return false;
            }
            
            detailPanel.removeAll();
            // Row 0 is always the reference side of the comparison.
            compareView.showComparison(tableModel.getRow(0), tableModel.getRow(row));
            detailPanel.add(compareView, labels[53]);
            
            if (!debugFlag) {     
              refreshState();
              splitPane.revalidate();
              splitPane.repaint();
              return true;
            }
        }
        // On the editor path, the detail pane is reset and the selected message, if any, is loaded
        // before the editor goes back in.
        detailPanel.removeAll();
        msgEditor.getDetailPane().reset();
        if (row >= 0)
        {
            msgEditor.setMessage(tableModel.getRow(row));
            
            if (debugFlag) {     
              msgEditor.setMessage(null);
            }
        }
        else
        {
            msgEditor.setMessage(null);
        }
        detailPanel.add(msgEditor, labels[51]);
        refreshState();
        splitPane.revalidate();
        splitPane.repaint();
        return true;
    }
    
    /**
     * Sets the current file without updating the file label.
     * 
     * If you want the display to update, you should use {@link #updateFileLabel()} method subsequently.
     *  
     * @param f the file to set
     */
    public void setCurrentFile(File f)
    {
        this.currentFile = f;
    }
    
    /**
     * Stops any cell editing in the table and lets the active detail view
     * accept its pending edits.
     * @return true if the edits are accepted, false if they are rejected.
     */
    public boolean validateEdits()
    {
        // An open cell editor is stopped first, so its value reaches the model before the view is
        // asked.
        if (table.isEditing())
        {
            table.getCellEditor().stopCellEditing();
        }
        // With an empty table there is nothing to check, and edits count as accepted.
        if (table.getRowCount() > 0)
        {
            if (detailPanel.getComponent(0) == msgEditor)
            {
                return msgEditor.confirmLeave();
            }
            else
            {
                return compareView.applyAssociations();
            }
        }
        return true;
    }
    
    /**
     * Writes the table's messages through the chooser, passing saveAs on to it, after the edits
     * and the comparison criteria are checked.
     */
    public void saveFile(boolean saveAs)
    {
        try
        {
            if (!validateEdits())
            {
                return; // validation fail: edits stopped
            }
            
            // Saving is skipped when there is neither an existing current file nor any row.
            if (((currentFile != null) && currentFile.exists())
                || (tableModel.getRowCount() > 0))
            {
              String validationMessage = validateMessages(tableModel.getRows());
              // Any text from validateMessages blocks the save and is shown as the cause of an
              // XmlException.
              if (validationMessage.length() > 0)
              {
                XmlException cause = new XmlException(validationMessage);
                JOptionDialog.showException(labels[35],
                                            labels[36],
                                            cause);
                return;
              }
              
              // The chooser starts in the current file's directory, or else in initialDirectory
              // when one is set.
              if (currentFile != null)
              {
                ClassAvailability.chooserFor(msgSource).setCurrentDirectory(currentFile.getParentFile());
              }
              else if (initialDirectory != null) {
                ClassAvailability.chooserFor(msgSource).setCurrentDirectory(new File(initialDirectory));
              }
              // The file returned by the chooser becomes the current file, and the status label
              // shows it.
              currentFile = ClassAvailability.chooserFor(msgSource).save(currentFile, tableModel.getRows(), saveAs);
              updateFileLabel();
            }
        }
        catch (Exception e)
        {
            JOptionDialog.showException(labels[37], e);
        }
    }
    
    /**
     * Collects a text listing problems in the messages' comparison criteria; an empty string means
     * none. Positions are one-based: a blank name on the third criterion of the second message
     * appends its text with 3 and 2.
     */
    public String validateMessages(List<GenericMessage> messages)
    {
        StringBuilder results = new StringBuilder();
        for (int i = 0; (messages != null) && (i < messages.size()); i++)
        {
            GenericMessage message = messages.get(i);
            List comparisons = message.getComparisons();
            for (int j = 0; (comparisons != null) && (j < comparisons.size()); j++)
            {
                Criterion compare = (Criterion) comparisons.get(j);
                if ((compare.getName() == null) || (compare.getName().trim().isEmpty()))
                {
                    results.append(labels[45]).append(j + 1).append(labels[47]).append(i + 1).append(labels[42]);
                }
                // A value is required only when the criterion's function reports that it needs
                // one.
                if (compare.getFunction().needsValue()
                        && ((compare.getValue() == null) || (compare.getValue().trim().isEmpty())))
                {
                    results.append(labels[46]).append(j + 1).append(labels[43]).append(i + 1).append(labels[44]);
                }
                // Special messages accept only compound criteria; the message itself is appended
                // to the report.
                if (message.isSpecial() && (!compare.isCompound()))
                {
                    results.append(labels[48]).append(message);
                }
                if (debugFlag) {
                  break;
                }
            }
            if (debugFlag) {
              break;
            }
        }
        return results.toString();
    }

    /**
     * Shows the path of the current file, relative to the project, in the status label.
     * The label is cleared if there is no current file.
     */
    public void updateFileLabel()
    {
        if (currentFile == null)
        {
            statusLabel.setText("");
        }
        else
        {
            // The path is shown relative to the project through the runtime environment.
            String relativePath = RuntimeEnv.getInstance().toProjectPath(currentFile.getAbsolutePath());
            statusLabel.setText(labels[49] + relativePath);
        }
    }
    
    /**
     * Retrieve a reference to the message editor
     * @return the message editor
     */
    public JMsgEditor getMsgEditor()
    {
      return msgEditor;
    }
    
    /**
     * Opens the find dialog and runs a search from the current position for a non-empty query when
     * getLastButtonAction returns 10; returns whether a match was found.
     */
    public boolean findText() {
      try {
        if (!validateEdits()) {
          return false;
        }
      }
      catch (Exception e)
      {
          JOptionDialog.showException(labels[41], e);
          return false;
      }
        
      // The focus owner is captured before the dialog is shown and passed on to the search.
      Component focusOwnerComponent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
      
      // create the dialog if necessary
      if(findDialog == null ) {
        // Created once and reused, so its settings stay between searches.
        findDialog = new JFindReplaceDialog();
      }
      findDialog.setVisible(true);
      
      // record the selected node so that any changes to it can be undone in
      // case the search failed
      int startRow = table.getSelectedRow();
      BaseMessageNode startNode = (BaseMessageNode)msgEditor.tree.getSelectedNode();
      
      // if the search starts from the beginning
      if(findDialog.isSelectedSearchFromStart()){
        // Row 0 and the first tree row become the starting point.
        table.setRowSelectionInterval(0, 0);
        msgEditor.tree.setSelectionRow(0);
      }
      
      String query = findDialog.getSearchText();
      
      if (query == null || query.equals("")) {
        searching = false;
      }
      else {
        searching = true;
        if (findDialog.getLastButtonAction() == 10) 
        {
          if (!query.equals("")) {
            refreshState();
        
            if (searchMessages(false, focusOwnerComponent)) {
              return true;
            }
          }
        }
      }
      
      // After a failed search from the start, the selection recorded before the jump to row 0 is
      // restored.
      if (findDialog.isSelectedSearchFromStart()) {
        table.setRowSelectionInterval(startRow, startRow);
        msgEditor.tree.setSelected(startNode, true);  
      }
      return false;
    }
    
    
    /**
     * Walks from the selected tree node through the rest of the current message, then through the
     * following messages, and stops at the first node whose search succeeds. With isBusy it shows
     * the busy state and checks pending edits first, and on reaching the end it restores the start
     * selection.
     */
    public boolean searchMessages(boolean isBusy, Component focusComponent) {
      if (isBusy) {
        try {
          Util.setBusy(this, true);
          if (!validateEdits()) {
            Util.setBusy(this, false);
            return false;
          }
        }
        catch (Exception e) {
          Util.setBusy(this, false);
          JOptionDialog.showException(labels[1], e);
          return false;
        }
      }
      
      try {
        if (focusComponent == null) {
          // A null focus component is replaced by the current focus owner.
          focusComponent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        }
          
        int startRow;
        if (table == null) {
          startRow = -1;
        }
        else {
          startRow = table.getSelectedRow();
        }
        
        // start by iterating the editor pane tree
        int row = startRow;
        BaseMessageNode startingNode = (BaseMessageNode) msgEditor.tree.getSelectedNode();
        BaseMessageNode node = startingNode;
        
        // Without a dialog the query is empty and matching ignores case.
        String query = findDialog != null ? findDialog.getSearchText() : "";
        boolean matchCase = findDialog != null && findDialog.isSelectedMatchCase();
        boolean endReached = false;
        
        while (true) {
          // try the current node
          if (node.search(query, matchCase, focusComponent)) {
            table.scrollRectToVisible(table.getCellRect(row, 0, true));
            return true;
          }
          
          // jump to the next successor
          node = (BaseMessageNode) node.getSuccessorExcludeChildren();
          if (node == null) {
            // end of the successors chain: look for the next message containing the text
            if (row != -1 && ++row < tableModel.getRowCount()) {
              GenericMessage message = tableModel.getRow(row);
              while (!message.matches(query, matchCase)) {
                if (row + 1 >= tableModel.getRowCount()) {
                  endReached = true;
                  break;
                }
                message = tableModel.getRow(++row);
              }
              if (!endReached) {
                table.setRowSelectionInterval(row, row);
                msgEditor.tree.setSelectionRow(0);
                node = message;
              }
            }
            else {
              endReached = true;
            }
            
            // At the end of the list, the start selection is restored only in busy mode, then a
            // not-found message is shown.
            if (endReached) {
              if (isBusy) {
                table.setRowSelectionInterval(startRow, startRow);
                msgEditor.tree.setSelected(startingNode, true);
              }
              Util.setBusy(this, false);
              
              JOptionPane.showMessageDialog(null,labels[0] + findDialog.getSearchText() + labels[2], labels[3], JOptionPane.INFORMATION_MESSAGE);
              
              return false;
            }
          }
        }
      }
      finally {
        // The busy state is cleared on every exit, successful matches included.
        if (isBusy)
          Util.setBusy(this, false);
      }
    }

    /**
     * Enables or disables the menus, toolbar, editor, list panel, compare controls and an open
     * find dialog together, then recomputes the action states.
     */
    @Override
    public void setEnabled(boolean enable) {
      
      menuBar.setEnabled(enable);
      toolBar.setEnabled(enable);
      msgEditor.setEnabled(enable);
      listPanel.setEnabled(enable);
      firstPaneItem.setEnabled(enable);
      secondPaneItem.setEnabled(enable);
      compareItem.setEnabled(enable);
      if(findDialog != null)
        findDialog.setEnabled(enable);
      compareToggle.setEnabled(enable);
      super.setEnabled(enable);
      actions.updateActionStates();
    }

    /**
     * Shows the editor's first bottom component when it has one, restoring the saved divider
     * position, or 0.75 of the split if none was saved; hiding saves the divider position before
     * removing the component.
     */
    public void showFirstBottomOnly(boolean visible)
    {
        if (visible)
        {
            if (!msgEditor.hasFirstBottom())
            {
                return;
            }
            msgEditor.setBottomComponent(msgEditor.firstBottom);
            if (dividerLocation == 0)
            {
                msgEditor.setDividerLocation(0.75);
            }
            else
            {
                msgEditor.setDividerLocation(dividerLocation);
            }
            return;
        }
        if (msgEditor.getBottomComponent() != null)
        {
            dividerLocation = msgEditor.getDividerLocation();
            msgEditor.setBottomComponent(null);
        }
    }

    /**
     * Same as showFirstBottomOnly for the second bottom component; both share dividerLocation, so
     * a position saved while hiding one is used when showing either.
     */
    public void showSecondBottomOnly(boolean visible)
    {
        if (visible)
        {
            if (!msgEditor.hasSecondBottom())
            {
                return;
            }
            msgEditor.setBottomComponent(msgEditor.secondBottom);
            if (dividerLocation == 0)
            {
                msgEditor.setDividerLocation(0.75);
            }
            else
            {
                msgEditor.setDividerLocation(dividerLocation);
            }
            return;
        }
        if (msgEditor.getBottomComponent() != null)
        {
            dividerLocation = msgEditor.getDividerLocation();
            msgEditor.setBottomComponent(null);
        }
    }
    
    /**
     * True only when the first bottom component is the one attached.
     */
    public boolean isFirstBottomShown()
    {
        return (msgEditor.getBottomComponent() != null) 
            && (msgEditor.getBottomComponent() == msgEditor.firstBottom);
    }

    public boolean isSecondBottomShown()
    {
        return (msgEditor.getBottomComponent() != null) && (msgEditor.getBottomComponent() == msgEditor.secondBottom);
    }


    /**
     * Only stores the flag.
     */
    public void setModified(boolean modified) {
      this.modified = modified;
    }

    /** sets the mode of the message editor (see JMsgEditor.MODE_*). */
    public void setMode(int mode) {
      msgEditor.setMode(mode);
    }

    public MsgTableModel getMessageList() {
      return tableModel;
    }

    /**
     * Name, type and value editing all follow the panel's enabled state.
     */
    public boolean isNameEditable() {
      return isEnabled();
    }

    public boolean isTypeEditable() {
      return isEnabled();
    }

    public boolean isValueEditable() {
      return isEnabled();
    }

    public int getMaxRows() {
      return maxRows;
    }

    /**
     * Affects only later calls to setMessages; rows already in the table are not trimmed.
     */
    public void setMaxRows(int maxRows) {
      this.maxRows = maxRows;
    }
    
    
/** inner classes ******************************************************************/ 
    
    class DisplayMsgFilePathMouseListener extends MouseAdapter
    {
      public DisplayMsgFilePathMouseListener() {
        super();
      }
      /**
       * Entering a file button refreshes the status label from currentFile.
       */
      @Override
      public void mouseEntered(MouseEvent e) {
        updateFileLabel();
      }
    }
    /**
     * Opens the row-edit popup on the row header, checking both press and release because
     * platforms differ in which one is the popup trigger.
     */
    class RowHeaderPopupListener extends MouseAdapter
    {
        @Override
        public void mousePressed(MouseEvent e)
        {
            showPopup(e);
        }
        
        @Override
        public void mouseReleased(MouseEvent e)
        {
            showPopup(e);
        }
        
        public void showPopup(MouseEvent e)
        {
            if (!e.isPopupTrigger())
            {
                return;
            }
            // The clicked row is selected first so the row actions apply to it; a click below the
            // last row leaves the selection as it is.
            int row = rowHeaderTable.rowAtPoint(e.getPoint());
            if (row >= 0)
            {
                table.setRowSelectionInterval(row, row);
            }
            // A fresh menu is built for each popup from the current redirector's actions.
            JMenuItem insertMenuItem = new JMenuItem(actions.addRowAction);
            JMenuItem copyMenuItem = new JMenuItem(actions.copyRowAction);
            JMenuItem deleteMenuItem = new JMenuItem(actions.removeRowAction);
            JMenuItem moveUpItem = new JMenuItem(actions.moveUpAction);
            JMenuItem moveDownItem = new JMenuItem(actions.moveDownAction);
            
            JMenu insertMenu = new JMenu();
            insertMenu.add(insertMenuItem);
            insertMenu.add(copyMenuItem);
            insertMenu.add(deleteMenuItem);
            insertMenu.addSeparator();
            insertMenu.add(moveUpItem);
            insertMenu.add(moveDownItem);
            
            insertMenu.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
        }
    }
    
    /**
     * Draws each header cell as a new label styled like the table header; in compare mode row 0
     * gets a black bottom line and red italic text to mark it as the reference row.
     */
    class RowHeaderRenderer extends DefaultTableCellRenderer
    {
        private static final long serialVersionUID = 1L;
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
        {
            JLabel label = new JLabel(value.toString());
            label.setOpaque(true);
            JTableHeader tableHeader = table.getTableHeader();
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setBackground(tableHeader.getBackground());
            if (isCompareActive() && (row == 0))
            {
                label.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, Color.black));
            }
            if (isCompareActive() && (row == 0))
            {
                label.setFont(tableHeader.getFont().deriveFont(Font.ITALIC));
                label.setForeground(Color.red);
                if (!debugFlag) {
                  return label;
                }
            }
            label.setFont(tableHeader.getFont());
            label.setForeground(tableHeader.getForeground());
            return label;
        }
    }

    /**
     * Header model with one read-only column whose rows follow the main table model.
     */
    public class MsgRowHeaderTableModel extends AbstractTableModel
    {
        private static final long serialVersionUID = 1L;
        private static final String[] headerLabels;

        // decodes the header labels: each character is XOR-masked with a key that cycles every five positions
        static {
          String[] d = new String[2];
          for (int n = 0; n < d.length; n++) 
          {
            char[] chars = "".toCharArray();
            for (int pos = 0; pos < chars.length; pos++) 
            {
              int mask;
              switch (pos % 5)
              {
                case 0: mask = 83; break;
                case 1: mask = 33; break;
                case 2: mask = 10; break;
                case 3: mask = 68; break;
                default: mask = 1; break;
              }
              chars[pos] = (char) (chars[pos] ^ mask);
            }
            d[n] = new String(chars).intern();
          }
          headerLabels = d;
        }

        public MsgRowHeaderTableModel() {
            super();
        }
        
        @Override
        public int getRowCount()
        {
            // Zero rows until a source has supplied a model.
            return tableModel == null ? 0 : tableModel.getRowCount();
        }
        
        @Override
        public int getColumnCount()
        {
            return 1;
        }
        
        @Override
        public boolean isCellEditable(int row, int col)
        {
            return false;
        }
        
        @Override
        public Object getValueAt(int row, int col)
        {
            try
            {
                // In compare mode row 0 shows a fixed label and the other rows show their index;
                // otherwise rows show row + 1. For example, three rows give the label, 1, 2 in
                // compare mode and 1, 2, 3 otherwise.
                if (isCompareActive())
                {
                    return row == 0 ? headerLabels[0] : Integer.toString(row);
                }
                return Integer.toString(row + 1);
            }
            catch (Exception e)
            {
                // Any failure is shown in a dialog and an empty label is returned.
                JOptionDialog.showException(headerLabels[1], e);
            }
            return "";
        }
    }

}
