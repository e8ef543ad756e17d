/*
 * Hosts several message-list editors in one dialog and shows them either as tabs or as internal
 * frames on a desktop pane, in the top half of a vertical split pane. The bottom half is a
 * work-tab area that receives comparison output. Toolbar and menu actions are wired in
 * bindActions, and the shared ActionRedirector forwards row, navigation, find and save actions to
 * whichever editor updateState picks as current. updateState must run after any change to the
 * editor list, the selection or the tab/frame layout, because it re-attaches listeners, retitles
 * the dialog and enables or disables actions. Comparison takes two editors, tiles them as frames
 * and passes their messages to a MessageComparator that writes into a message pane. The static
 * main starts the dialog as a standalone program, and a static initializer fills the string table
 * used for labels, titles and layout constraints.
 */
package com.velbelix.opensphere.msg.ui;

import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.msg.MessageComparator;
import com.velbelix.opensphere.msg.jms.JMSMessageFactory;
import com.velbelix.opensphere.msg.rv.RvMsgFactory;
import com.velbelix.opensphere.msg.ws.WSMessageFactory;
import com.velbelix.swing.control.action.JLFAbstractAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.transform.TransformerConfigurationException;

/**
 * The mode is read from the split pane: when its top component is tabbedPane the editors live in
 * tabs, otherwise the top is a JScrollPane wrapping desktopPane and each editor sits alone in an
 * internal frame's content pane. The same JMsgListEditor objects are also kept in the editors
 * list, and code throughout relies on the two staying in step.
 */
public class JMultiMsgDocEditor extends com.velbelix.swing.JBaseDialog
{
    private static final long serialVersionUID = 1L;
    private static Logger logger = Logger.getLogger(com.velbelix.opensphere.msg.ui.JMultiMsgDocEditor.class.getName());
    /**
     * Holds every loaded editor in load order, and entries are removed only by closeEditor.
     * Indexes 0 and 1 are read directly by compareEditors and by the compare enablement check in
     * updateState.
     */
    private java.util.List<JMsgListEditor> editors = new ArrayList<JMsgListEditor>();
    /**
     * Assigned once in the static initializer, using the last table slot as the pattern and an
     * English locale; the field itself is public and not final.
     */
    public static java.text.SimpleDateFormat dateFormat;
    /**
     * Set at the very end of the static initializer and used as the icon of every tab and every
     * internal frame.
     */
    private static ImageIcon frameIcon;

    private MsgMenuBar menuBar = new MsgMenuBar();
    private MsgToolBar toolBar = new MsgToolBar();
    private JLFAbstractAction closeAction;
    /**
     * The redirector receives the menu bar and toolbar while both are still empty; its actions are
     * added to them later by createToolBarPanel and createMenuBar.
     */
    private ActionRedirector redirector = new ActionRedirector( menuBar, toolBar );

    private JLFAbstractAction compareAction = new com.velbelix.opensphere.xml.action.CompareAction();
    private JLFAbstractAction openAction = new com.velbelix.swing.control.action.ActionOpenFile();

    private JLFAbstractAction toggleWorkTabAction = new com.velbelix.swing.control.action.ActionToggleWorkTab();

    /**
     * The check state is not kept by the action; updateState sets it from the current editor's
     * isSecondPaneShown after each change.
     */
    protected JCheckBoxMenuItem toggleCheckItem = new JCheckBoxMenuItem( redirector.xmlSaveAction );

    /**
     * Shown only in frame mode, wrapped in a new JScrollPane each time showEditorsAsFrames runs.
     */
    private com.velbelix.swing.JMDIDesktopPane desktopPane = new com.velbelix.swing.JMDIDesktopPane();
    private JTabbedPane tabbedPane = new JTabbedPane( JTabbedPane.TOP );

    private JLFAbstractAction newAction = new com.velbelix.swing.control.action.ActionNew();
    private JLFAbstractAction compareOptionsAction = new ShortcutAction();
    private JLFAbstractAction iconifyAction = new com.velbelix.swing.control.action.ActionMDIIconify();
    private JLFAbstractAction restoreAction = new com.velbelix.swing.control.action.ActionMDIRestore();
    private JLFAbstractAction closeFrameAction = new com.velbelix.swing.control.action.ActionMDIClose();

    /**
     * These three buttons act on the tab layout only: they are shown while editors sit in tabs and
     * hidden in frame mode or when the last editor closes.
     */
    private JButton iconifyButton = new JButton( iconifyAction );
    private JButton restoreButton = new JButton( restoreAction );
    private JButton closeFrameButton = new JButton( closeFrameAction );

    /**
     * Its listener, set in bindActions, calls closeSelectedEditor; saveAllAction below calls
     * closeAllEditors.
     */
    private com.velbelix.swing.control.action.ActionEmpty saveAction = new com.velbelix.swing.control.action.ActionEmpty( strings[12], strings[17],
            strings[11], 'C' );
    private com.velbelix.swing.control.action.ActionEmpty saveAllAction = new com.velbelix.swing.control.action.ActionEmpty( strings[9], strings[8], strings[18], 'A' );
    private com.velbelix.swing.control.action.ActionEmpty xmlDefinitionAction = new com.velbelix.swing.control.action.ActionEmpty( strings[19], strings[16],
            strings[10], 'C' );
    private com.velbelix.swing.control.action.ActionMaximizeRestore maximizeAction = new com.velbelix.swing.control.action.ActionMaximizeRestore();
    /**
     * Raised by toggleMaximize just before maximize() so that the resize event that follows keeps
     * the restore icon; the component listener clears it after one resize.
     */
    private boolean maximizing;
    /**
     * Bounds captured before maximizing and put back when toggleMaximize takes its restore branch.
     */
    private Rectangle restoreBounds;

    /**
     * Top component switches between tabbedPane and the wrapped desktop pane; the bottom is
     * managed by workTabPane.
     */
    private javax.swing.JSplitPane splitPane = new JSplitPane( JSplitPane.VERTICAL_SPLIT );

    /**
     * Created as a non-modal dialog owned by the main frame instance; compareEditors reads its
     * compare type, excluded paths and verbose flag.
     */
    JMsgCompareOptionDialog compareOptionDialog = new JMsgCompareOptionDialog( com.velbelix.opensphere.JMainFrame.getInstance(), strings[15], "", false );
    com.velbelix.swing.JTabbedWorkPane workTabPane;

    /**
     * Passed unchanged to every JMsgListEditor created by loadEditor; main passes null.
     */
    private com.velbelix.opensphere.msg.MsgSource messageContext;

    /**
     * Creates the editor without any message files.
     * 
     * @throws TransformerConfigurationException
     */
    public JMultiMsgDocEditor() throws TransformerConfigurationException
    {
        // Delegates with a null context and no files, so the dialog opens with an empty tab area
        // and the empty-state title.
        this( null, (String[]) null );
    }

    public JMultiMsgDocEditor( com.velbelix.opensphere.msg.MsgSource messageContext, String firstFile, String secondFile )
            throws TransformerConfigurationException
    {
        // Loads both paths through the array constructor, which also runs updateState once.
        this( messageContext, new String[] {firstFile, secondFile} );

        // If the first path failed to load, index 0 holds the editor of the second path, and if
        // both failed the list is empty and nothing is flagged.
        if ( !editors.isEmpty() ) // the first file may have failed to load
            editors.get( 0 ).showSecondBottom( true );
        // Runs again so the menus, check item and compare actions reflect the pane change just
        // made.
        updateState();
    }

    public JMultiMsgDocEditor( com.velbelix.opensphere.msg.MsgSource messageContext, String[] files ) throws TransformerConfigurationException
    {
        super( strings[20], false );
        this.messageContext = messageContext;

        // bindActions must come before createMenuBar, because closeAction is only created in
        // bindActions and the file menu adds it.
        compareOptionDialog.centerDialog();
        setSize( 1000, 800 );
        bindActions();

        // Any resize not started by toggleMaximize resets the button to its maximize icon. For
        // example, toggleMaximize sets maximizing, maximize() resizes, this listener sees the
        // flag, keeps the restore icon and clears it; a later drag by the user finds the flag
        // clear and switches back to the maximize icon.
        addComponentListener( new java.awt.event.ComponentAdapter()
        {
            public void componentResized( java.awt.event.ComponentEvent e )
            {
                if ( !maximizing )
                {
                    maximizeAction.setShowMaximize();
                }
                maximizing = false;
            }
        } );

        // The window is not closed automatically so each editor can be asked about first; if any
        // prompt is cancelled the dialog stays open, and in standalone mode a full close ends the
        // JVM.
        setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
        addWindowListener( new WindowAdapter()
        {
            public void windowClosing( WindowEvent e )
            {
                if ( closeAllEditors() )
                {
                    dispose();
                    if ( standalone )
                    {
                        System.exit( 0 );
                    }
                }
            }
        } );

        desktopPane.setSizeFactorInternalFrame( 0.8f );
        // Each tab switch reruns updateState so the redirector and listeners follow the newly
        // selected editor.
        tabbedPane.addChangeListener( new ChangeListener()
        {
            public void stateChanged( ChangeEvent e )
            {
                updateState();
            }
        } );
        // The work pane is given the split pane and the toggle action; the split's bottom stays
        // empty until work tabs are shown.
        workTabPane = new com.velbelix.swing.JTabbedWorkPane( splitPane, toggleWorkTabAction );
        splitPane.setTopComponent( tabbedPane );
        splitPane.setBottomComponent( null );

        // Layout constraints come from the string table rather than BorderLayout constants.
        getContentPane().add( createToolBarPanel(), strings[13] );
        getContentPane().add( splitPane, strings[14] );

        setJMenuBar( createMenuBar() );

        // Each path is opened with xml set to false; a file that fails to load is reported inside
        // loadEditor and skipped, so the editors list can end up shorter than files.
        if ( files != null )
        {
            for ( int index = 0; index < files.length; index++ )
            {
                loadEditor( new File( files[index] ), false );
                if ( JMsgListEditor.debugFlag )
                {
                    break;
                }
            }
        }
        updateState();
        centerDialog();
    }

    public JMsgCompareOptionDialog getCompareOptionDialog()
    {
        return compareOptionDialog;
    }

    /**
     * Registers the behaviour of every action; several listeners only call updateState so titles
     * and enablement catch up after the redirector's own handling of the same action.
     */
    private void bindActions()
    {
        newAction.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // A null file with xml false asks JMsgListEditor for a fresh editor; a
                // CancelledException from its constructor is ignored by loadEditor.
                loadEditor( null, false );
                updateState();
            }
        } );
        openAction.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // Same as New but with xml set to true; focus is pulled back to the dialog after
                // any window the editor may have opened.
                loadEditor( null, true );
                requestFocus();
                updateState();
            }
        } );
        redirector.saveAction.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                updateState();
            }
        } );
        redirector.saveAsAction.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                updateState();
            }
        } );
        redirector.addRowAction.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                updateState();
            }
        } );
        // standalone has to be set before construction, as main does, because the choice between
        // exit and close actions is made only here.
        if ( standalone )
        {
            closeAction = new com.velbelix.swing.control.action.ActionExit();
            if ( JMsgListEditor.debugFlag )
            {
                closeAction = new com.velbelix.swing.control.action.ActionClose();
            }
        }
        else
        {
            closeAction = new com.velbelix.swing.control.action.ActionClose();
        }
        // Same sequence as the window-closing handler: close every editor, dispose only if none
        // was cancelled, and exit when standalone.
        closeAction.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                if ( closeAllEditors() )
                {
                    dispose();
                    if ( standalone )
                    {
                        System.exit( 0 );
                    }
                }
            }
        } );
        saveAction.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                closeSelectedEditor();
            }
        } );
        // The boolean returned by closeAllEditors is ignored here, so the dialog stays open even
        // when every editor closed.
        saveAllAction.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                closeAllEditors();
            }
        } );
        compareOptionsAction.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                compareOptionDialog.setVisible( true );
            }
        } );
        // compareEditors changes the layout and adds a work tab, so the state is refreshed
        // afterwards to enable the work-tab toggle.
        compareAction.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                compareEditors();
                updateState();
            }
        } );
        toggleWorkTabAction.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                workTabPane.toggleWorkTabs();
                updateState();
            }
        } );
        redirector.xmlSaveAction.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                updateState();
            }
        } );
        // Shows the shared node-definition dialog; main initializes that singleton before any
        // editor exists.
        xmlDefinitionAction.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                com.velbelix.opensphere.xml.JXMLNodeDefinitionDialog.getInstance().setVisible( true );
                requestFocus();
            }
        } );
        maximizeAction.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                toggleMaximize();
            }
        } );
    }

    /**
     * Builds the two toolbars: the main one on one side with file, row, navigation, find and
     * compare actions, and a right-aligned desk toolbar with the buttons that switch tabs to
     * frames or close the selected editor.
     */
    private JPanel createToolBarPanel()
    {
        toolBar.setFloatable( false );
        toolBar.add( newAction );
        toolBar.add( openAction );
        toolBar.add( redirector.saveAction );
        toolBar.add( redirector.saveAsAction );
        toolBar.addSeparator();
        toolBar.add( redirector.addRowAction );
        toolBar.add( redirector.copyRowAction );
        toolBar.add( redirector.removeRowAction );
        toolBar.addSeparator();
        toolBar.add( redirector.firstAction );
        toolBar.add( redirector.nextAction );
        toolBar.add( redirector.previousAction );
        toolBar.add( redirector.lastAction );
        toolBar.addSeparator();
        toolBar.add( redirector.findAction );
        toolBar.add( redirector.findAgainAction );
        toolBar.addSeparator();
        toolBar.add( compareOptionsAction );
        toolBar.add( compareAction );
        toolBar.add( toggleWorkTabAction );
        toolBar.addSeparator();

        // Each desk button is a 20 by 20 icon with no text; turning off focus keeps a click from
        // taking keyboard focus away from the editor in use.
        iconifyButton.setPreferredSize( new Dimension( 20, 20 ) );
        iconifyButton.setText( "" );
        iconifyButton.setRequestFocusEnabled( false );
        iconifyButton.setFocusable( false );
        iconifyButton.setFocusPainted( false );
        iconifyButton.addActionListener( new java.awt.event.ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // Moves every tab into an internal frame and iconifies each one.
                showEditorsAsFrames( true );
            }
        } );

        restoreButton.setPreferredSize( new Dimension( 20, 20 ) );
        restoreButton.setText( "" );
        restoreButton.setRequestFocusEnabled( false );
        restoreButton.setFocusable( false );
        restoreButton.setFocusPainted( false );
        restoreButton.addActionListener( new java.awt.event.ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // Moves every tab into a normal, non-iconified internal frame.
                showEditorsAsFrames( false );
            }
        } );

        closeFrameButton.setPreferredSize( new Dimension( 20, 20 ) );
        closeFrameButton.setText( "" );
        closeFrameButton.setRequestFocusEnabled( false );
        closeFrameButton.setFocusable( false );
        closeFrameButton.setFocusPainted( false );
        closeFrameButton.addActionListener( new java.awt.event.ActionListener()
        {
            public void actionPerformed( java.awt.event.ActionEvent e )
            {
                closeSelectedEditor();
            }
        } );

        JToolBar deskToolBar = new JToolBar();
        deskToolBar.setLayout( new FlowLayout( FlowLayout.RIGHT, 0, 0 ) );
        deskToolBar.setFloatable( false );
        deskToolBar.add( iconifyButton );
        deskToolBar.add( restoreButton );
        deskToolBar.add( closeFrameButton );
        // JToolBar.add(Action) returns the button it creates, so the maximize button is sized the
        // same way in one statement.
        deskToolBar.add( maximizeAction ).setPreferredSize( new Dimension( 20, 20 ) );

        JPanel toolBarPanel = new JPanel( new BorderLayout() );
        toolBarPanel.add( toolBar, strings[30] );
        toolBarPanel.add( deskToolBar, strings[31] );

        return toolBarPanel;
    }

    /**
     * Fills the MsgMenuBar the redirector already holds, assigning its menu fields here. The menu
     * stored as helpMenu carries the row editing items, windowMenu carries the find items, and the
     * desktop pane supplies its own window menu as the last entry.
     */
    private MsgMenuBar createMenuBar()
    {
        menuBar.fileMenu = new javax.swing.JMenu( strings[26] );
        menuBar.fileMenu.setMnemonic( 'F' );
        menuBar.fileMenu.add( newAction );
        menuBar.fileMenu.add( openAction );
        menuBar.fileMenu.addSeparator();
        menuBar.fileMenu.add( saveAction );
        menuBar.fileMenu.add( saveAllAction );
        menuBar.fileMenu.addSeparator();
        menuBar.fileMenu.add( closeAction );
        menuBar.add( menuBar.fileMenu );

        JMenuItem addRowItem = new JMenuItem( redirector.addRowAction );
        JMenuItem copyRowItem = new JMenuItem( redirector.copyRowAction );
        JMenuItem removeRowItem = new JMenuItem( redirector.removeRowAction );
        JMenuItem moveUpItem = new JMenuItem( redirector.moveUpAction );
        JMenuItem moveDownItem = new JMenuItem( redirector.moveDownAction );

        menuBar.helpMenu = new javax.swing.JMenu( strings[25] );
        menuBar.helpMenu.setMnemonic( 'E' );
        menuBar.helpMenu.add( addRowItem );
        menuBar.helpMenu.add( copyRowItem );
        menuBar.helpMenu.add( removeRowItem );
        menuBar.helpMenu.addSeparator();
        menuBar.helpMenu.add( moveUpItem );
        menuBar.helpMenu.add( moveDownItem );
        menuBar.add( menuBar.helpMenu );

        JMenuItem findItem = new JMenuItem( redirector.findAction );
        JMenuItem findAgainItem = new JMenuItem( redirector.findAgainAction );

        menuBar.windowMenu = new javax.swing.JMenu( strings[29] );
        menuBar.windowMenu.setMnemonic( 'S' );
        menuBar.windowMenu.add( findItem );
        menuBar.windowMenu.add( findAgainItem );
        menuBar.add( menuBar.windowMenu );

        menuBar.viewMenu = new javax.swing.JMenu( strings[27] );
        menuBar.viewMenu.setMnemonic( 'V' );
        menuBar.viewMenu.add( toggleCheckItem );
        menuBar.add( menuBar.viewMenu );

        menuBar.toolsMenu = new javax.swing.JMenu( strings[28] );
        menuBar.toolsMenu.setMnemonic( 'T' );
        menuBar.toolsMenu.add( compareOptionsAction );
        menuBar.toolsMenu.add( compareAction );
        menuBar.toolsMenu.addSeparator();
        menuBar.toolsMenu.add( xmlDefinitionAction );
        menuBar.add( menuBar.toolsMenu );

        menuBar.add( desktopPane.getMenuWindow() );

        return menuBar;
    }

    /**
     * Uses the same selection rule as updateState but changes nothing. It returns null when no tab
     * is selected, when frame mode has no selected frame, or when that frame's content pane is
     * empty.
     */
    public JMsgListEditor getActiveEditor()
    {
        JMsgListEditor currentEditor = null;
        if ( splitPane.getTopComponent() == tabbedPane )
        {
            currentEditor = (JMsgListEditor) tabbedPane.getSelectedComponent();
        }
        else if ( desktopPane.getSelectedFrame() != null && desktopPane.getSelectedFrame().getContentPane().getComponentCount() > 0 )
        {
            currentEditor = (JMsgListEditor) desktopPane.getSelectedFrame().getContentPane().getComponent( 0 );
        }
        return currentEditor;
    }

    /**
     * Expects at least two editors; updateState enables the compare action only when there are
     * exactly two and only one shows its second pane. The layout switch and the work tab happen
     * before the edits are validated, so a failed validation leaves the frames and the empty
     * message pane in place.
     */
    public void compareEditors()
    {
        JInternalFrame[] frames;

        // Moves the editors out of tabs into normal frames so both can be tiled side by side.
        showEditorsAsFrames( false );
        com.velbelix.opensphere.notice.JMessagePane messagePane = new com.velbelix.opensphere.notice.JMessagePane();
        com.velbelix.swing.WorkTabProviderAdapter workTabAdapter = new com.velbelix.swing.WorkTabProviderAdapter( messagePane, strings[23], IconLoader.load( strings[24] ) );
        workTabPane.showWorkTabs( true );
        workTabPane.addWorkTab( workTabAdapter );

        // Validation is done before tiling so the desktop pane has real sizes to divide.
        validate();
        splitPane.validate();

        JMsgListEditor parentEditor, childEditor;

        // The editor showing its second pane becomes the parent and the other the child. Example:
        // if editors[0] shows it, parent is editors[0] and child editors[1]; otherwise parent is
        // editors[1] and child editors[0].
        if ( editors.get( 0 ).isSecondPaneShown() )
        {
            parentEditor = editors.get( 0 );
            childEditor = editors.get( 1 );
            if ( JMsgListEditor.debugFlag )
            {
                parentEditor = editors.get( 1 );
                childEditor = editors.get( 0 );
            }
        }
        else
        {
            parentEditor = editors.get( 1 );
            childEditor = editors.get( 0 );
        }
        if ( !parentEditor.validateEdits() )
        {
            return;
        }
        if ( !childEditor.validateEdits() )
        {
            return;
        }
        // The frames are removed and added back so the parent's frame is always added second,
        // giving a fixed order before tileFramesVertically. Indexes 0 and 1 assume exactly two
        // frames are present.
        frames = desktopPane.getAllFrames();
        desktopPane.removeAll();
        if ( frames[0].getContentPane().getComponent( 0 ) == parentEditor )
        {
            desktopPane.add( frames[1] );
            desktopPane.add( frames[0] );
            if ( JMsgListEditor.debugFlag )
            {
                desktopPane.add( frames[0] );
                desktopPane.add( frames[1] );
            }
        }
        else
        {
            desktopPane.add( frames[0] );
            desktopPane.add( frames[1] );
        }
        desktopPane.tileFramesVertically();

        // The comparator writes its findings to the message pane just shown in the work tabs; the
        // child's messages go first and the parent's second.
        MessageComparator messageComparator = new MessageComparator( messagePane );
        messageComparator.compare( childEditor.getMessages(), parentEditor.getMessages(), compareOptionDialog.getCompareType(), compareOptionDialog.getExcludedPaths(),
                compareOptionDialog.isVerbose() );
    }

    /**
     * Switches to frame mode by wrapping the desktop pane in a scroll pane as the split's top.
     * Adding an editor to an internal frame's content pane takes it out of tabbedPane, since a
     * Swing component has one parent, so the tabs empty as the loop runs.
     */
    private void showEditorsAsFrames( boolean asIcons )
    {
        JInternalFrame internalFrame, selectedFrame = null;
        Component selectedComponent = tabbedPane.getSelectedComponent();
        // setTopComponent can move the divider, so its location is saved and put back.
        int splitPaneDividerLocation = splitPane.getDividerLocation();
        // The desktop takes the size of the current top component so new frames are sized against
        // a real area before layout.
        desktopPane.setSize( splitPane.getTopComponent().getSize() );
        splitPane.setTopComponent( new JScrollPane( desktopPane ) );
        splitPane.setDividerLocation( splitPaneDividerLocation );

        validate();

        // The component array is taken once up front, so removing editors from the tabs during the
        // loop does not shift the items still to be visited.
        Component[] components = tabbedPane.getComponents();
        for ( int index = 0; index < components.length; index++ )
        {
            // Each frame is titled with the component's name, which showEditorsAsTabs sets from
            // the frame title when going back.
            internalFrame = createInternalFrame( components[index].getName(), (JMsgListEditor) components[index] );
            if ( selectedComponent == components[index] )
            {
                selectedFrame = internalFrame;
            }
            if ( asIcons )
            {
                try
                {
                    internalFrame.setIcon( true );
                }
                catch ( java.beans.PropertyVetoException e )
                {
                    logger.log( Level.WARNING, strings[5], e );
                }
            }
            if ( JMsgListEditor.debugFlag )
            {
                break;
            }
        }
        // The previously selected tab's frame is brought forward and selected so its activation
        // event makes updateState choose the same editor.
        if ( selectedFrame != null )
        {
            selectedFrame.moveToFront();
            try
            {
                selectedFrame.setSelected( true );
            }
            catch ( java.beans.PropertyVetoException e )
            {
                logger.log( Level.WARNING, strings[6], e );
            }
        }
        // The desk buttons only act on tabs, so they are hidden in frame mode.
        iconifyButton.setVisible( false );
        restoreButton.setVisible( false );
        closeFrameButton.setVisible( false );

        splitPane.validate();
    }

    /**
     * Returns every framed editor to a tab, triggered by the frame property listener. It expects a
     * selected frame with an editor in it, since that editor is read directly.
     */
    final void showEditorsAsTabs()
    {
        JInternalFrame[] frames;
        Component selectedComponent;
        Component component;

        selectedComponent = desktopPane.getSelectedFrame().getContentPane().getComponent( 0 );
        int splitPaneDividerLocation = splitPane.getDividerLocation();

        splitPane.setTopComponent( tabbedPane );
        splitPane.setDividerLocation( splitPaneDividerLocation );

        frames = desktopPane.getAllFrames();
        for ( int index = 0; index < frames.length; index++ )
        {
            component = frames[index].getContentPane().getComponent( 0 );
            // The frame title is copied to the component name so a later switch back to frames
            // reuses it.
            component.setName( frames[index].getTitle() );
            // addTab moves the editor out of the frame's content pane, leaving empty frames that
            // removeAll then clears from the desktop.
            tabbedPane.addTab( frames[index].getTitle(), frameIcon, component );
            if ( JMsgListEditor.debugFlag )
                break;
        }

        desktopPane.removeAll();
        // Selecting the earlier frame's editor fires the tab change listener, which reruns
        // updateState.
        tabbedPane.setSelectedComponent( selectedComponent );
        selectedComponent.requestFocus();
        iconifyButton.setVisible( true );
        restoreButton.setVisible( true );
        closeFrameButton.setVisible( true );
    }

    /** Refreshes the title, the listeners and the enabled actions for the selected editor. */
    protected void updateState()
    {
        boolean compareActionEnabled;

        // With no editors the title comes from the table and save, save-all and work-tab toggle
        // are disabled.
        if ( editors.size() == 0 )
        {
            setTitle( strings[3] );
            saveAction.setEnabled( false );
            saveAllAction.setEnabled( false );
            toggleWorkTabAction.setEnabled( false );
        }
        if ( editors.size() != 0 || JMsgListEditor.debugFlag )
        {
            JMsgListEditor currentEditor = null;
            // In tab mode the current editor is the selected tab, and its tab title is rewritten
            // from the editor name, which can change after a save.
            if ( splitPane.getTopComponent() == tabbedPane )
            {
                currentEditor = (JMsgListEditor) tabbedPane.getSelectedComponent();
                tabbedPane.setTitleAt( tabbedPane.getSelectedIndex(), currentEditor.getName() );
            }
            else if ( desktopPane.getSelectedFrame() != null )
            {
                // A selected frame whose editor has already been moved out ends the update early,
                // leaving every action as it was.
                if ( desktopPane.getSelectedFrame().getContentPane().getComponentCount() > 0 )
                {
                    currentEditor = (JMsgListEditor) desktopPane.getSelectedFrame().getContentPane().getComponent( 0 );
                    desktopPane.getSelectedFrame().setTitle( currentEditor.getName() );
                }
                else
                {
                    return;
                }
            }
            // Every editor but the current one has its listeners detached, so only the current
            // editor receives events routed through the shared actions.
            for ( JMsgListEditor editor : editors )
            {
                if ( editor != currentEditor )
                {
                    editor.attachListeners( false );
                }
                if ( JMsgListEditor.debugFlag )
                {
                    break;
                }
            }
            if ( currentEditor != null )
            {
                currentEditor.attachListeners( true );
            }
            validate();
            // The redirector may receive null, when no editor is current.
            redirector.setEditor( currentEditor );
            toggleCheckItem.setSelected( currentEditor == null ? false : currentEditor.isSecondPaneShown() );
            if ( currentEditor == null )
            {
                setTitle( strings[0] );
                saveAction.setEnabled( false );
            }
            if ( currentEditor != null || JMsgListEditor.debugFlag )
            {
                // An editor with no file shows its name in the title; otherwise the title shows
                // the absolute path with backslashes turned into forward slashes, for example
                // C:\msgs\a.xml becomes C:/msgs/a.xml.
                File currentFile = currentEditor.getCurrentFile();
                if ( currentFile == null )
                {
                    setTitle( strings[1] + currentEditor.getName() );
                }
                if ( currentFile != null || JMsgListEditor.debugFlag )
                {
                    setTitle( strings[2] + currentFile.getAbsolutePath().replace( '\\', '/' ) );
                }
                saveAction.setEnabled( true );
            }

            saveAllAction.setEnabled( true );
            // The work-tab toggle is enabled only once the work pane holds a tab, such as the
            // message pane added by compareEditors.
            toggleWorkTabAction.setEnabled( workTabPane.getTabCount() > 0 );
        }

        logger.info( strings[4] + editors.size() );

        // Compare is enabled only for exactly two editors of which just one shows its second pane.
        // Example: shown states true and false enable it, while true and true or false and false
        // do not. The options action follows the compare action; with any other count both are
        // disabled below.
        if ( editors.size() == 2 )
        {
            final JMsgListEditor editor1 = editors.get( 0 );
            final JMsgListEditor editor2 = editors.get( 1 );
            compareActionEnabled = ( editor1.isSecondPaneShown() && !editor2.isSecondPaneShown() )
                    || ( !editor1.isSecondPaneShown() && editor2.isSecondPaneShown() );
            compareAction.setEnabled( compareActionEnabled );
            compareOptionsAction.setEnabled( compareAction.isEnabled() );
            if ( !JMsgListEditor.debugFlag )
            {
                return;
            }
        }
        compareAction.setEnabled( false );
        compareOptionsAction.setEnabled( false );
    }

    /**
     * Creates an editor for the file, wires it to the shared actions and places it in the current
     * layout. A CancelledException from the editor constructor is ignored; any other throwable is
     * shown in an exception dialog and no editor is added.
     */
    private void loadEditor( File messageFile, boolean xml )
    {
        try
        {
            JMsgListEditor editor = new JMsgListEditor( messageContext, messageFile, xml );
            editor.setActions( redirector );
            // The editor joins the list before it is placed, so the list already counts it when
            // the tab selection below triggers updateState.
            editors.add( editor );
            if ( splitPane.getTopComponent() == tabbedPane )
            {
                tabbedPane.addTab( editor.getName(), frameIcon, editor );
                // Selecting the new last tab fires the change listener, so updateState runs even
                // before the caller's own call.
                tabbedPane.setSelectedIndex( tabbedPane.getTabCount() - 1 );
                iconifyButton.setVisible( true );
                restoreButton.setVisible( true );
                closeFrameButton.setVisible( true );
                if ( !JMsgListEditor.debugFlag )
                {
                    return;
                }
            }
            // In frame mode the editor goes straight into a new internal frame;
            // createInternalFrame also adds that frame to the desktop.
            createInternalFrame( editor.getName(), editor );
        }
        catch ( com.velbelix.opensphere.CancelledException e )
        {
            // Cancelled - OK
        }
        catch ( Throwable e )
        {
            com.velbelix.swing.JOptionDialog.showException( strings[7], e );
        }
    }

    /**
     * Wraps an editor in a resizable, closable, maximizable and iconifiable internal frame and
     * adds it to the desktop pane. Closing does nothing by default so the closing handler can ask
     * closeEditor first and dispose the frame only if the user did not cancel.
     */
    private JInternalFrame createInternalFrame( String title, JMsgListEditor editor )
    {
        JInternalFrame result = new JInternalFrame( title, true, true, true, true );
        result.setFrameIcon( frameIcon );
        result.setDefaultCloseOperation( JInternalFrame.DO_NOTHING_ON_CLOSE );

        result.addInternalFrameListener( new javax.swing.event.InternalFrameAdapter()
        {
            // Activating a frame makes its editor current through updateState.
            public void internalFrameActivated( javax.swing.event.InternalFrameEvent e )
            {
                updateState();
            }

            public void internalFrameClosing( javax.swing.event.InternalFrameEvent e )
            {
                if ( closeEditor( editor ) )
                    e.getInternalFrame().dispose();
            }
        } );
        // Watches the frame's property changes; when the property named in the first table entry
        // changes from the Boolean of the third entry to the Boolean of the second, all editors
        // return to tabs.
        result.addPropertyChangeListener( new java.beans.PropertyChangeListener()
        {
            // Three names filled by the static block below, in slot order 0, 1, 2.
            private static final String[] propertyNames;

            // Builds the three-entry table in order. The first value goes through the default path
            // to slot 0 with state 0, state 0 stores slot 1 and moves to state 1, and state 1
            // stores slot 2 and publishes the table as propertyNames. Each value is made by
            // turning chunk into a char array, changing each character at index i by XOR with one
            // of five fixed values chosen by i % 5, and interning the result.
            static
            {
                String[] table = new String[3];
                String[] target = table;
                int slot = 0;
                String chunk = "";
                int state = -1;
                decode: while (true)
                {
                    char[] data = chunk.toCharArray();
                    int length = data.length;
                    int offset = 0;
                    int position = length;
                    char[] literal = data;
                    int index;
                    if (length == 1)
                    {
                        index = 0;
                    }
                    else
                    {
                        index = 1;
                    }
                    while (true)
                    {
                        if (index == 0)
                        {
                            char[] chars = literal;
                            int i = offset;
                            while (true)
                            {
                                char c = chars[i];
                                int j;
                                switch (offset % 5)
                                {
                                    case 0:
                                        j = 28;
                                        break;
                                    case 1:
                                        j = 7;
                                        break;
                                    case 2:
                                        j = 84;
                                        break;
                                    case 3:
                                        j = 19;
                                        break;
                                    default:
                                        j = 122;
                                        break;
                                }
                                chars[i] = (char) (c ^ j);
                                offset++;
                                if ( ( position = position ) != 0 )
                                {
                                    break;
                                }
                                chars = literal;
                                i = position;
                            }
                            index = 1;
                            continue;
                        }
                        if ( ( position = position ) <= offset )
                        {
                            String decoded = new String( literal ).intern();
                            int charCount = position;
                            switch ( state )
                            {
                                case 0:
                                    target[slot] = decoded;
                                    target = table;
                                    slot = 2;
                                    chunk = "";
                                    state = 1;
                                    continue decode;
                                case 1:
                                    target[slot] = decoded;
                                    propertyNames = table;
                                    break decode;
                            }
                            target[slot] = decoded;
                            target = table;
                            slot = 1;
                            chunk = "";
                            state = 0;
                            continue decode;
                        }
                        index = 0;
                    }
                }
            }

            // Both old and new values are checked for null before equals; Boolean(String) gives
            // true only for the text true in any case, so both table entries are read as booleans.
            public void propertyChange( java.beans.PropertyChangeEvent evt )
            {
                if ( evt.getPropertyName().equals( propertyNames[0] ) )
                {
                    if ( evt.getOldValue() != null && evt.getOldValue().equals( new Boolean( propertyNames[2] ) ) )
                    {
                        if ( evt.getNewValue() != null && evt.getNewValue().equals( new Boolean( propertyNames[1] ) ) )
                        {
                            showEditorsAsTabs();
                        }
                    }
                }
            }
        } );

        // The editor fills the content pane under a BorderLayout constraint taken from the string
        // table.
        result.getContentPane().setLayout( new BorderLayout() );
        result.getContentPane().add( editor, strings[34] );

        // The frame is added to the desktop here, so callers only use the return value to iconify
        // or select it.
        desktopPane.add( result );
        return result;
    }

    /**
     * Finds the editor in the selected tab or, in frame mode, in the selected frame, and closes
     * it. It expects something to be selected, since the frame case reads the selected frame
     * directly.
     */
    final void closeSelectedEditor()
    {
        JMsgListEditor editor;
        if ( splitPane.getTopComponent() == tabbedPane )
        {
            editor = (JMsgListEditor) tabbedPane.getSelectedComponent();
            if ( JMsgListEditor.debugFlag )
            {
                editor = (JMsgListEditor) desktopPane.getSelectedFrame().getContentPane().getComponent( 0 );
            }
        }
        else
        {
            editor = (JMsgListEditor) desktopPane.getSelectedFrame().getContentPane().getComponent( 0 );
        }
        closeEditor( editor );
    }

    /**
     * Asks the user only when the editor reports isAvailable; only Cancel or dismissing the dialog
     * keeps the editor open, and any other answer goes on to close it. Returns true whenever the
     * editor was closed.
     */
    private boolean closeEditor( JMsgListEditor editor )
    {
        if ( editor.isAvailable() )
        {
            int answer = JOptionPane.showConfirmDialog( this, strings[21] + editor.getName() + "", strings[22], JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE );
            if ( answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION )
            {
                return false;
            }
        }
        // The list entry goes first, so the updateState calls below already see the smaller count;
        // when nothing is left the desk buttons are hidden.
        editors.remove( editor );
        if ( editors.size() == 0 )
        {
            iconifyButton.setVisible( false );
            restoreButton.setVisible( false );
            closeFrameButton.setVisible( false );
        }
        // In tab mode removing the tab is enough, and the method returns after refreshing state.
        if ( splitPane.getTopComponent() == tabbedPane )
        {
            tabbedPane.remove( editor );
            if ( !JMsgListEditor.debugFlag )
            {
                updateState();
                return true;
            }
        }
        // In frame mode only the first frame whose content is this editor is disposed.
        JInternalFrame[] frames = desktopPane.getAllFrames();
        for ( int index = 0; index < frames.length; index++ )
        {
            if ( frames[index].getContentPane().getComponent( 0 ) == editor )
            {
                frames[index].dispose();
                if ( !JMsgListEditor.debugFlag )
                {
                    break;
                }
            }
            if ( JMsgListEditor.debugFlag )
            {
                break;
            }
        }
        updateState();
        return true;
    }

    /**
     * Closes editors one by one and stops at the first cancel, returning false; editors closed
     * before the cancel stay closed. Returns true when every editor closed, including when there
     * were none.
     */
    public boolean closeAllEditors()
    {
        JInternalFrame[] frames;
        if ( splitPane.getTopComponent() == tabbedPane )
        {
            // Tabs are walked from last to first because each close removes a tab. Example: with
            // three tabs, closing index 2, then 1, then 0 keeps every index valid, whereas
            // counting up would skip the tab that slides into a closed slot.
            for ( int index = tabbedPane.getTabCount() - 1; index >= 0; index-- )
            {
                if ( !closeEditor( (JMsgListEditor) tabbedPane.getComponent( index ) ) )
                {
                    return false;
                }
                if ( JMsgListEditor.debugFlag )
                {
                    break;
                }
            }
            if ( !JMsgListEditor.debugFlag )
            {
                return true;
            }
        }
        // The frame array is taken once before the loop, so disposing frames during it does not
        // change what is visited.
        frames = desktopPane.getAllFrames();
        for ( int index = 0; index < frames.length; index++ )
        {
            if ( !closeEditor( (JMsgListEditor) frames[index].getContentPane().getComponent( 0 ) ) )
            {
                return false;
            }
            if ( JMsgListEditor.debugFlag )
            {
                break;
            }
        }
        return true;
    }

    /**
     * Chooses by comparing the action's current icon by identity with its maximize icon. The
     * maximize path saves the bounds and raises maximizing before maximize(), so the resize
     * listener keeps the restore icon; the other path puts back the saved bounds.
     */
    public void toggleMaximize()
    {
        if ( maximizeAction.getCurrentIcon() == maximizeAction.ICON_MAXIMIZE )
        {
            restoreBounds = getBounds();
            maximizing = true;
            maximize();
            maximizeAction.setShowRestoreDown();
            if ( JMsgListEditor.debugFlag )
            {
                setBounds( restoreBounds );
                maximizeAction.setShowMaximize();
            }
        }
        else
        {
            setBounds( restoreBounds );
            maximizeAction.setShowMaximize();
        }
        validate();
    }

    /**
     * Set only by main before the dialog is built; read by bindActions to pick the close action
     * and by both close handlers to call System.exit.
     */
    static boolean standalone;

    /**
     * Runs the editor as a program. args[0] is the home directory and every later argument is a
     * message file. With no arguments a usage line is printed and nothing starts.
     */
    public static void main( String[] args )
    {
        try
        {
            if ( args.length < 1 )
            {
                System.out.println( strings[32] );
                return;
            }
            // The default locale, look and feel and runtime environment are set before any Swing
            // component or factory is created.
            Locale.setDefault( Locale.ENGLISH );
            javax.swing.UIManager.setLookAndFeel( javax.swing.UIManager.getSystemLookAndFeelClassName() );
            RuntimeEnv.getInstance().setHomeDirectory( args[0] );
            RuntimeEnv.getInstance().initialize();
            // The node-definition dialog is set up from a path built from the home directory and a
            // table suffix, owned by a throwaway frame.
            com.velbelix.opensphere.xml.JXMLNodeDefinitionDialog.initialize( args[0] + strings[33], new JFrame() );

            // The three message factories are handed over together so the runtime context knows
            // every message type before files are loaded.
            Set factories = new HashSet();
            factories.add( new RvMsgFactory() );
            factories.add( new JMSMessageFactory() );
            factories.add( new WSMessageFactory() );
            ClassAvailability.registerFactories( RuntimeEnv.getInstance().getContext(), factories );

            // Copies every argument after the home directory, so args of length 1 give an empty
            // array.
            String[] files = new String[args.length - 1];
            for ( int index = 0; index < files.length; index++ )
            {
                files[index] = args[index + 1];
                if ( JMsgListEditor.debugFlag )
                {
                    break;
                }
            }
            // Must be set before construction, because bindActions reads it while the dialog is
            // built.
            standalone = true;
            // Two or more files use the two-file constructor with only the first two; fewer use
            // the array constructor. Example: home, a, b, c gives three files, and only a and b
            // are opened, with a flagged for comparison.
            JMultiMsgDocEditor editor = files.length < 2 ? new JMultiMsgDocEditor( null, files ) : new JMultiMsgDocEditor( null, files[0], files[1] );
            editor.maximize();
            editor.setVisible( true );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * A 36-entry table filled by the static block; its indexes supply titles, labels, messages,
     * log text and layout constraints throughout the class, including instance field initializers
     * such as saveAction.
     */
    private static final String[] strings;
    /**
     * Holds the very first value produced by the static block, before slot 0 of the table is
     * filled.
     */
    public static final String decodedLabel;
    /**
     * Fills the table in a fixed order. The starting state 35 routes the first value into label,
     * state -1 then falls to the default path that stores slot 0, and states 0 through 34 each
     * store the next slot, from 1 to 35. Each value is made by turning chunk into a char array,
     * changing each character at index i by XOR with one of five fixed values chosen by i % 5, and
     * interning the result. Class initialization finishes before any instance field initializer
     * reads strings or frameIcon.
     */
    static
    {
        String[] table = new String[36];
        String[] target = table;
        int slot = 0;
        String chunk = "";
        int state = 35;
        String label = null;
        decode: while (true)
        {
            char[] data = chunk.toCharArray();
            int length = data.length;
            int offset = 0;
            int position = length;
            char[] literal = data;
            int index;
            if ( length == 1 )
            {
                index = 0;
            }
            else
            {
                index = 1;
            }
            while (true)
            {
                // This branch changes one character per pass, at index offset, then advances
                // offset; the outer check below decides whether the whole array is done.
                if ( index == 0 )
                {
                    char[] chars = literal;
                    int i = offset;
                    while (true)
                    {
                        char c = chars[i];
                        int j;
                        switch ( offset % 5 )
                        {
                            case 0:
                                j = 14;
                                break;
                            case 1:
                                j = 84;
                                break;
                            case 2:
                                j = 99;
                                break;
                            case 3:
                                j = 109;
                                break;
                            default:
                                j = 6;
                                break;
                        }
                        chars[i] = (char) ( c ^ j );
                        offset++;
                        if ( ( position = position ) != 0 )
                        {
                            break;
                        }
                        chars = literal;
                        i = position;
                    }
                    index = 1;
                    continue;
                }
                // Once offset reaches the array length the value is complete; the switch stores it
                // according to state and restarts the outer loop with the next chunk.
                if ( ( position = position ) <= offset )
                {
                    String decoded = new String( literal ).intern();
                    int charCount = position;
                    switch ( state )
                    {
                        case 0:
                            target[slot] = decoded;
                            target = table;
                            slot = 2;
                            chunk = "";
                            state = 1;
                            continue decode;
                        case 1:
                            target[slot] = decoded;
                            target = table;
                            slot = 3;
                            chunk = "";
                            state = 2;
                            continue decode;
                        case 2:
                            target[slot] = decoded;
                            target = table;
                            slot = 4;
                            chunk = "";
                            state = 3;
                            continue decode;
                        case 3:
                            target[slot] = decoded;
                            target = table;
                            slot = 5;
                            chunk = "";
                            state = 4;
                            continue decode;
                        case 4:
                            target[slot] = decoded;
                            target = table;
                            slot = 6;
                            chunk = "";
                            state = 5;
                            continue decode;
                        case 5:
                            target[slot] = decoded;
                            target = table;
                            slot = 7;
                            chunk = "";
                            state = 6;
                            continue decode;
                        case 6:
                            target[slot] = decoded;
                            target = table;
                            slot = 8;
                            chunk = "";
                            state = 7;
                            continue decode;
                        case 7:
                            target[slot] = decoded;
                            target = table;
                            slot = 9;
                            chunk = "";
                            state = 8;
                            continue decode;
                        case 8:
                            target[slot] = decoded;
                            target = table;
                            slot = 10;
                            chunk = "";
                            state = 9;
                            continue decode;
                        case 9:
                            target[slot] = decoded;
                            target = table;
                            slot = 11;
                            chunk = "";
                            state = 10;
                            continue decode;
                        case 10:
                            target[slot] = decoded;
                            target = table;
                            slot = 12;
                            chunk = "";
                            state = 11;
                            continue decode;
                        case 11:
                            target[slot] = decoded;
                            target = table;
                            slot = 13;
                            chunk = "";
                            state = 12;
                            continue decode;
                        case 12:
                            target[slot] = decoded;
                            target = table;
                            slot = 14;
                            chunk = "";
                            state = 13;
                            continue decode;
                        case 13:
                            target[slot] = decoded;
                            target = table;
                            slot = 15;
                            chunk = "";
                            state = 14;
                            continue decode;
                        case 14:
                            target[slot] = decoded;
                            target = table;
                            slot = 16;
                            chunk = "";
                            state = 15;
                            continue decode;
                        case 15:
                            target[slot] = decoded;
                            target = table;
                            slot = 17;
                            chunk = "";
                            state = 16;
                            continue decode;
                        case 16:
                            target[slot] = decoded;
                            target = table;
                            slot = 18;
                            chunk = "";
                            state = 17;
                            continue decode;
                        case 17:
                            target[slot] = decoded;
                            target = table;
                            slot = 19;
                            chunk = "";
                            state = 18;
                            continue decode;
                        case 18:
                            target[slot] = decoded;
                            target = table;
                            slot = 20;
                            chunk = "";
                            state = 19;
                            continue decode;
                        case 19:
                            target[slot] = decoded;
                            target = table;
                            slot = 21;
                            chunk = "";
                            state = 20;
                            continue decode;
                        case 20:
                            target[slot] = decoded;
                            target = table;
                            slot = 22;
                            chunk = "";
                            state = 21;
                            continue decode;
                        case 21:
                            target[slot] = decoded;
                            target = table;
                            slot = 23;
                            chunk = "";
                            state = 22;
                            continue decode;
                        case 22:
                            target[slot] = decoded;
                            target = table;
                            slot = 24;
                            chunk = "";
                            state = 23;
                            continue decode;
                        case 23:
                            target[slot] = decoded;
                            target = table;
                            slot = 25;
                            chunk = "";
                            state = 24;
                            continue decode;
                        case 24:
                            target[slot] = decoded;
                            target = table;
                            slot = 26;
                            chunk = "";
                            state = 25;
                            continue decode;
                        case 25:
                            target[slot] = decoded;
                            target = table;
                            slot = 27;
                            chunk = "";
                            state = 26;
                            continue decode;
                        case 26:
                            target[slot] = decoded;
                            target = table;
                            slot = 28;
                            chunk = "";
                            state = 27;
                            continue decode;
                        case 27:
                            target[slot] = decoded;
                            target = table;
                            slot = 29;
                            chunk = "";
                            state = 28;
                            continue decode;
                        case 28:
                            target[slot] = decoded;
                            target = table;
                            slot = 30;
                            chunk = "";
                            state = 29;
                            continue decode;
                        case 29:
                            target[slot] = decoded;
                            target = table;
                            slot = 31;
                            chunk = "";
                            state = 30;
                            continue decode;
                        case 30:
                            target[slot] = decoded;
                            target = table;
                            slot = 32;
                            chunk = "";
                            state = 31;
                            continue decode;
                        case 31:
                            target[slot] = decoded;
                            target = table;
                            slot = 33;
                            chunk = "";
                            state = 32;
                            continue decode;
                        case 32:
                            target[slot] = decoded;
                            target = table;
                            slot = 34;
                            chunk = "";
                            state = 33;
                            continue decode;
                        case 33:
                            target[slot] = decoded;
                            target = table;
                            slot = 35;
                            chunk = "";
                            state = 34;
                            continue decode;
                        // The last state stores slot 35 and then publishes the table, the label
                        // and the date format, whose pattern comes from that same slot 35.
                        case 34:
                            target[slot] = decoded;
                            strings = table;
                            decodedLabel = label;
                            dateFormat = new java.text.SimpleDateFormat( strings[35], Locale.ENGLISH );
                            String decoded2 = "";
                            // One more value is produced by the same per-character process and
                            // passed to IconLoader.load to set frameIcon, after which the outer
                            // loop ends.
                            char[] data2 = decoded2.toCharArray();
                            int length2 = data2.length;
                            int offset2 = 0;
                            int position2 = length2;
                            char[] literal2 = data2;
                            int index2;
                            if ( length2 == 1 )
                            {
                                index2 = 0;
                            }
                            else
                            {
                                index2 = 1;
                            }
                            while (true)
                            {
                                if ( index2 == 0 )
                                {
                                    char[] chars = literal2;
                                    int i = offset2;
                                    while (true)
                                    {
                                        char c = chars[i];
                                        int j;
                                        switch ( offset2 % 5 )
                                        {
                                            case 0:
                                                j = 14;
                                                break;
                                            case 1:
                                                j = 84;
                                                break;
                                            case 2:
                                                j = 99;
                                                break;
                                            case 3:
                                                j = 109;
                                                break;
                                            default:
                                                j = 6;
                                                break;
                                        }
                                        chars[i] = (char) ( c ^ j );
                                        offset2++;
                                        if ( ( position2 = position2 ) != 0 )
                                        {
                                            break;
                                        }
                                        chars = literal2;
                                        i = position2;
                                    }
                                    index2 = 1;
                                    continue;
                                }
                                if ( ( position2 = position2 ) <= offset2 )
                                {
                                    String decoded3 = new String( literal2 ).intern();
                                    int charCount2 = position2;
                                    frameIcon = IconLoader.load( decoded3 );

                                    break decode;
                                }
                                index2 = 0;
                            }

                        // Reached only for the first value, because the start state is 35; it
                        // keeps the value as label and switches to state -1 so the next value
                        // takes the default path.
                        case 35:
                            label = decoded;
                            chunk = "";
                            state = -1;
                            continue decode;
                    }

                    // The default path runs once, for state -1, storing slot 0 and moving to state
                    // 0 so the numbered cases take over from slot 1.
                    target[slot] = decoded;
                    target = table;
                    slot = 1;
                    chunk = "";
                    state = 0;
                    continue decode;
                }
                else
                {
                    index = 0;
                }
            }
        }
    }

}
