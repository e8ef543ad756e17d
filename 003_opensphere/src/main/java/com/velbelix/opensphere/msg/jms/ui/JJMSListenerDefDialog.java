/*
 * Lets the user keep a list of JMS listener definitions, stored in an XML file, with a table of
 * definitions above a form that edits the selected one. Cached per-type instances come from
 * getInstance, and construction loads the file into a ListenerTableModel that holds a live list
 * plus a copied snapshot for Cancel. Each selection change runs updateSelection, which writes the
 * form back into the previously selected listener through applyChanges and then loads the newly
 * selected one. The updating flag stops that from running again while it is already running. OK
 * checks names and destinations and then writes the list back, asking first if the file changed on
 * disk after it was read.
 */
package com.velbelix.opensphere.msg.jms.ui;

import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.msg.jms.JMSListenerDef;
import com.velbelix.opensphere.msg.jms.JMSListenerDefList;
import com.velbelix.opensphere.msg.jms.JMSProvider;
import com.velbelix.opensphere.msg.jms.editors.msgselector.JMsgSelectorEditorPane;
import com.velbelix.opensphere.msg.ui.JMsgFilterPanel;
import com.velbelix.swing.JOkCancelDialog;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.control.JToolBarButton;
import com.velbelix.xml.XMLWriter;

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
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

public class JJMSListenerDefDialog extends JOkCancelDialog
{
	private static final long								serialVersionUID			= 1L;
	public static final String								PRIMARY_TYPE;
	public static final String								SECONDARY_TYPE;
	public static final String								TERTIARY_TYPE;
	/**
	 * The icon keys come from stringTable, which the static initializer fills at class load, so it
	 * is already set when these instance initializers run.
	 */
	protected JButton										addButton					= new JToolBarButton( IconLoader.getIcon( stringTable[52] ) );
	protected JButton										deleteButton				= new JToolBarButton( IconLoader.getIcon( stringTable[45] ) );
	protected JButton										moveDownButton				= new JToolBarButton( IconLoader.getIcon( stringTable[46] ) );
	protected JButton										moveUpButton				= new JToolBarButton( IconLoader.getIcon( stringTable[43] ) );
	/**
	 * Captured once at construction and used as the greyed-out background for form fields while no
	 * row is selected.
	 */
	private final Color										defaultBackground			= getContentPane().getBackground();
	protected JToolBar										toolBar;
	protected ListenerTableModel							tableModel;
	protected JTable										table;
	private JTextField										nameField					= new JTextField();
	private JJMSConnectionDefPanel							connectionPanel;
	private JMsgSelectorEditorPane							selectorEditor				= new JMsgSelectorEditorPane( this, 5, 60 );
	private JMsgFilterPanel									filterPanel					= new JMsgFilterPanel( true );
	/**
	 * file and fileLastModified record where the list was read from and its timestamp, so
	 * saveListeners can spot changes made to the file by something else; fileLastModified stays 0
	 * when the file did not exist at load time.
	 */
	protected Properties									properties;
	protected File											file;
	protected long											fileLastModified;
	protected String										type;
	/**
	 * The listener whose values the form currently shows; applyChanges writes the form back into
	 * this object, so it must be reset to null whenever the form no longer belongs to it.
	 */
	protected JMSListenerDef								selectedListener;
	/**
	 * Re-entry guard: while true, updateSelection returns at once, so selection events fired by
	 * the code's own table changes do not copy form contents into listeners.
	 */
	protected boolean										updating;
	private static JJMSListenerDefDialog					instanceFirst;
	private static JJMSListenerDefDialog					instanceSecond;
	private static JJMSListenerDefDialog					instanceDefault;

	/**
	 * Table model over a live list of listener definitions, plus savedListeners, a deep copy taken
	 * whenever a list is installed, which revertListeners puts back.
	 */
	class ListenerTableModel extends AbstractTableModel
	{
		private static final long	serialVersionUID	= 1L;
		protected JMSListenerDefList				savedListeners;
		protected JMSListenerDefList				listeners;
		private static final String[]		columnNames;
		public ListenerTableModel()
		{
			this.savedListeners = new JMSListenerDefList();
			this.listeners = new JMSListenerDefList();
		}

		public ListenerTableModel( JMSListenerDefList newListeners )
		{
			setListeners( newListeners );
		}

		/**
		 * Null becomes an empty list, and the given list object itself becomes the live one; the
		 * snapshot holds copy() of each listener, so later edits to live objects leave it
		 * untouched (the loop stops after the first copy when controlFlag is nonzero).
		 */
		public void setListeners( JMSListenerDefList newListeners )
		{
			int i = JJMSConnectionDefPanel.controlFlag;
			this.listeners = ( newListeners == null ? new JMSListenerDefList() : newListeners );
			this.savedListeners = new JMSListenerDefList();
			for( JMSListenerDef listener : this.listeners )
			{
				this.savedListeners.add( listener.copy() );
				if( i != 0 )
				{
					break;
				}
			}
			fireTableDataChanged();
		}

		/**
		 * The snapshot list becomes the live list, and setListeners makes a fresh copy of it, so
		 * repeated reverts still each have an untouched snapshot to return to.
		 */
		public void revertListeners()
		{
			setListeners( this.savedListeners );
		}

		public JMSListenerDefList getListeners()
		{
			return this.listeners;
		}

		public int indexOfListener( JMSListenerDef listener )
		{
			return this.listeners.indexOf( listener );
		}

		public void clearListeners()
		{
			// Fires a change only when something was removed, so clearing an empty list notifies
			// no one.
			if( this.listeners.size() > 0 )
			{
				this.listeners.clear();
				fireTableDataChanged();
			}
		}

		public int getColumnCount()
		{
			return 4;
		}

		public String getColumnName( int column )
		{
			// The header text order differs from the array order: column 0 shows columnNames[1]
			// and column 1 shows columnNames[0].
			switch( column )
			{
				case 0 :
					return columnNames[1];
				case 1 :
					return columnNames[0];
				case 2 :
					return columnNames[2];
				case 3 :
					return columnNames[3];
			}
			return "";
		}

		public int getRowCount()
		{
			return this.listeners.size();
		}

		/**
		 * No cell is edited in place; the name and other values change only through the form below
		 * the table and applyChanges.
		 */
		public boolean isCellEditable( int row, int column )
		{
			return false;
		}

		public Object getValueAt( int row, int column )
		{
			JMSListenerDef listener = this.listeners.get( row );
			switch( column )
			{
				case 0 :
					return listener.getName();
				case 1 :
					return listener.getConnectionName();
				// The description comes from the resolved connection object, and is blank when the
				// listener has no connection.
				case 2 :
					if( listener.getConnection() == null )
					{
						return "";
					}
					return listener.getConnection().getDescription();
				case 3 :
					return listener.getDestinationName();
			}
			return "";
		}

		/**
		 * Column 0 sets the name, column 1 the connection name and column 3 the destination name;
		 * column 2 and any other column change nothing. Each path returns early when controlFlag
		 * is zero.
		 */
		public void setValueAt( Object value, int row, int column )
		{
			int i = JJMSConnectionDefPanel.controlFlag;
			JMSListenerDef listener = this.listeners.get( row );
			switch( column )
			{
				case 0 :
					listener.setName( (String)value );
					if( i == 0 )
					{
						return;
					}
					break;
				case 1 :
					break;
				case 3 :
					listener.setDestinationName( (String)value );
					return;
				default :
					return;
			}
			listener.setConnectionName( (String)value );
			if( i == 0 )
			{
				return;
			}
			listener.setDestinationName( (String)value );
		}

		/**
		 * Removes the row and fires a delete, then inserts it at the shifted index and fires an
		 * insert, so the JTable sees two consistent events. For example, fromRow 2 with offset -1
		 * takes row 2 out and puts it back at row 1; callers keep the target index in range.
		 */
		public void moveListener( int fromRow, int offset )
		{
			JMSListenerDef listener = this.listeners.remove( fromRow );
			fireTableRowsDeleted( fromRow, fromRow );
			this.listeners.insertElementAt( listener, fromRow + offset );
			fireTableRowsInserted( fromRow + offset, fromRow + offset );
		}

		public JMSListenerDef getListener( int row )
		{
			return this.listeners.get( row );
		}

		public void removeListener( int row )
		{
			this.listeners.remove( row );
			fireTableRowsDeleted( row, row );
		}

		public void insertListener( int row, JMSListenerDef listener )
		{
			this.listeners.add( row, listener );
			fireTableRowsInserted( row, row );
		}

		public void appendListener( JMSListenerDef listener )
		{
			this.listeners.add( listener );
			// After add, size() - 1 is the index of the appended row, which is the one reported as
			// inserted.
			fireTableRowsInserted( this.listeners.size() - 1, this.listeners.size() - 1 );
		}

		// XOR-decodes an obfuscated column name
		private static String decodeColumnName( String encoded )
		{
			// Each character is XORed with one of five keys picked by its index mod 5, so index 7
			// uses the key for remainder 2; interning makes equal results share one instance.
			char[] chars = encoded.toCharArray();
			for( int j = 0; j < chars.length; j++ )
			{
				int key;
				switch( j % 5 )
				{
					case 0 :
						key = 27;
						break;
					case 1 :
						key = 94;
						break;
					case 2 :
						key = 108;
						break;
					case 3 :
						key = 29;
						break;
					default :
						key = 89;
						break;
				}
				chars[j] = (char)( chars[j] ^ key );
			}
			return new String( chars ).intern();
		}

		static
		{
			String[] names = new String[4];
			names[0] = decodeColumnName( "" );
			names[1] = decodeColumnName( "" );
			names[2] = decodeColumnName( "" );
			names[3] = decodeColumnName( "" );
			columnNames = names;
		}
	}

	/**
	 * Event handlers are wired before loadListeners, and loadListeners must run before the JTable
	 * is built because the table is created on tableModel.
	 */
	private JJMSListenerDefDialog( JMSProvider provider, String type )
	{
		super( type + stringTable[44], true );
		this.type = type;
		this.connectionPanel = new JJMSConnectionDefPanel( provider, type, false );

		// 0 is DO_NOTHING_ON_CLOSE, so closing the window does not dispose it directly but goes
		// through the listener below to the Cancel path, which reverts unsaved edits.
		setDefaultCloseOperation( 0 );
		addWindowListener( new WindowAdapter()
		{
			public void windowClosing( WindowEvent e )
			{
				butCancelActionPerformed( null );
			}
		} );
		this.addButton.setToolTipText( stringTable[34] );
		this.addButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				addListener();
			}
		} );
		this.moveUpButton.setToolTipText( stringTable[48] );
		this.moveUpButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				moveSelectedRow( -1 );
			}
		} );
		this.moveDownButton.setToolTipText( stringTable[31] );
		this.moveDownButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				moveSelectedRow( 1 );
			}
		} );
		this.deleteButton.setToolTipText( stringTable[32] );
		this.deleteButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				deleteListener();
			}
		} );
		loadListeners();

		this.table = new JTable( this.tableModel );
		this.table.getColumnModel().getColumn( 0 ).setPreferredWidth( 80 );
		this.table.getColumnModel().getColumn( 1 ).setPreferredWidth( 80 );
		this.table.getColumnModel().getColumn( 2 ).setPreferredWidth( 300 );
		this.table.getColumnModel().getColumn( 3 ).setPreferredWidth( 400 );
		this.table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		// Reacts only to the final event of a selection gesture, so the form is written back and
		// reloaded once per change.
		this.table.getSelectionModel().addListSelectionListener( new ListSelectionListener()
		{
			public void valueChanged( ListSelectionEvent e )
			{
				if( !e.getValueIsAdjusting() )
				{
					updateSelection();
				}
			}
		} );
		// Selecting row 0 here fires updateSelection, which fills the form from the first listener
		// as soon as the dialog is built.
		if( this.tableModel.getRowCount() > 0 )
		{
			this.table.setRowSelectionInterval( 0, 0 );
		}
		this.table.addMouseListener( new MouseAdapter()
		{
			public void mouseClicked( MouseEvent e )
			{
				// A double click anywhere on the table acts like OK: it applies, validates and
				// saves.
				if( e.getClickCount() == 2 )
				{
					butOkActionPerformed( null );
				}
			}
		} );
		this.toolBar = new JToolBar();
		// FlowLayout alignment 2 is RIGHT, so the toolbar buttons sit at the right edge with no
		// gaps.
		this.toolBar.setLayout( new FlowLayout( 2, 0, 0 ) );
		this.toolBar.setFloatable( false );
		this.toolBar.add( this.addButton );
		this.toolBar.add( this.moveUpButton );
		this.toolBar.add( this.moveDownButton );
		this.toolBar.add( this.deleteButton );
		JPanel tablePanel = new JPanel( new BorderLayout() );
		tablePanel.setBorder( BorderFactory.createEmptyBorder( 0, 0, 10, 0 ) );
		tablePanel.setPreferredSize( new Dimension( 100, 200 ) );
		JScrollPane tableScrollPane = new JScrollPane( this.table );
		tableScrollPane.getViewport().setBackground( Color.white );
		tablePanel.add( this.toolBar, stringTable[38] );
		tablePanel.add( tableScrollPane, stringTable[49] );

		// The label and field both take the text field's preferred height, so the name row lines
		// up.
		int i = this.nameField.getPreferredSize().height;
		JLabel nameLabel = new JLabel( stringTable[47] );
		nameLabel.setPreferredSize( new Dimension( 60, i ) );
		JPanel namePanel = new JPanel( new FlowLayout( 0, 0, 5 ) );
		this.nameField.setPreferredSize( new Dimension( 200, i ) );
		namePanel.add( nameLabel );
		namePanel.add( this.nameField );

		this.connectionPanel.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( stringTable[51] ),
				BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ) );
		JPanel topicPanel = new JPanel( new BorderLayout() );
		JLabel selectorLabel = new JLabel( stringTable[50] );
		// 3 is SwingConstants.BOTTOM, which puts the selector label at the bottom of its cell.
		selectorLabel.setVerticalAlignment( 3 );
		topicPanel.setBorder( BorderFactory.createEmptyBorder( 10, 0, 0, 0 ) );
		topicPanel.add( selectorLabel, stringTable[33] );
		topicPanel.add( new JScrollPane( this.selectorEditor ), stringTable[37] );

		JPanel topicFilterPanel = new JPanel( new BorderLayout() );
		topicFilterPanel.add( topicPanel, stringTable[30] );
		topicFilterPanel.add( this.filterPanel, stringTable[39] );
		JPanel dataPanel = new JPanel( new BorderLayout( 0, 0 ) );
		dataPanel.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createRaisedBevelBorder(), BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) ) );
		dataPanel.add( namePanel, stringTable[40] );
		dataPanel.add( this.connectionPanel, stringTable[41] );
		dataPanel.add( topicFilterPanel, stringTable[35] );

		getCustomPanel().setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
		getCustomPanel().add( tablePanel, stringTable[42] );
		getCustomPanel().add( dataPanel, stringTable[36] );
		// Sets the enabled state of buttons and form fields for the selection made above before
		// the first pack.
		updateButtonStates();
		pack();
	}

	/**
	 * Gives one cached dialog for each of two specific type strings and one shared dialog for
	 * every other type. The provider is used only when an instance is first created, so a later
	 * call with another provider still gets the existing dialog.
	 */
	public static JJMSListenerDefDialog getInstance( JMSProvider provider, String type )
	{
		if( type.equals( stringTable[25] ) )
		{
			if( instanceFirst == null )
			{
				instanceFirst = new JJMSListenerDefDialog( provider, type );
				instanceFirst.centerDialog();
			}
			return instanceFirst;
		}
		if( type.equals( stringTable[26] ) )
		{
			if( instanceSecond == null )
			{
				instanceSecond = new JJMSListenerDefDialog( provider, type );
				instanceSecond.centerDialog();
			}
			return instanceSecond;
		}
		if( instanceDefault == null )
		{
			instanceDefault = new JJMSListenerDefDialog( provider, type );
			instanceDefault.centerDialog();
		}
		return instanceDefault;
	}

	/**
	 * Relies on updateButtonStates disabling the move buttons at the list edges. With 4 rows and
	 * row 3 selected, moving down is disabled because 3 + 1 < 4 is false.
	 */
	public void moveSelectedRow( int offset )
	{
		int row = this.table.getSelectedRow();
		this.tableModel.moveListener( row, offset );
		this.table.setRowSelectionInterval( row + offset, row + offset );
	}

	/**
	 * The name is written before the connection check, so it is kept even when the call fails. The
	 * result is false only when a listener is selected but no connection is chosen, after an error
	 * dialog; with nothing selected it is true at once.
	 */
	public boolean applyChanges()
	{
		// An open cell editor is stopped first so its value reaches the model before the form is
		// read.
		stopCellEditing2();
		this.connectionPanel.commitEdits();
		if( this.selectedListener != null )
		{
			this.selectedListener.setName( this.nameField.getText() );
			if( this.connectionPanel.getSelectedConnection() == null )
			{
				JOptionPane.showMessageDialog( this, stringTable[23], stringTable[24], JOptionPane.ERROR_MESSAGE );
				return false;
			}
			this.selectedListener.setConnectionName( this.connectionPanel.getSelectedConnection().getName() );

			this.selectedListener.setConnectionProperties( this.connectionPanel.getConnectionProperties() );
			this.selectedListener.setDestinationType( this.connectionPanel.getDestinationType() );
			this.selectedListener.setDestinationName( this.connectionPanel.getDestinationName() );
			this.selectedListener.setMessageSelector( this.selectorEditor.getText().trim() );
			this.selectedListener.setFilter( this.filterPanel.getFilter() );
		}
		return true;
	}

	/**
	 * Called on each final selection event. It first saves the form into the old listener and, if
	 * that fails, reselects the old row and leaves the form as it is.
	 */
	public synchronized void updateSelection()
	{
		if( this.updating )
		{
			return;
		}
		try
		{
			this.updating = true;
			if( !applyChanges() )
			{
				int row = this.tableModel.indexOfListener( this.selectedListener );
				if( row >= 0 )
				{
					// This reselection fires another selection event, but updating is still true,
					// so that nested call returns without doing anything.
					this.table.setRowSelectionInterval( row, row );
					return;
				}
			}
			int row = this.table.getSelectedRow();
			if( row < 0 )
			{
				// With no row selected, the form is emptied and detached from any listener so
				// later applyChanges calls write nowhere; this stops here when controlFlag is
				// zero.
				this.selectedListener = null;
				this.nameField.setText( "" );
				this.connectionPanel.connectionSelector.clearSelection();
				this.connectionPanel.setDestinationName( "" );
				this.selectorEditor.setText( "" );
				this.filterPanel.clear();
				if( JJMSConnectionDefPanel.controlFlag == 0 )
				{
					return;
				}
			}
			this.selectedListener = this.tableModel.getListener( row );
			this.nameField.setText( this.selectedListener.getName() );
			this.connectionPanel.loadSettings( this.selectedListener.getSettings() );
			this.selectorEditor.setText( this.selectedListener.getMessageSelector() );
			this.filterPanel.setFilter( this.selectedListener.getFilter() );
		}
		finally
		{
			// Repaints every row so that a name just applied from the form appears in the table.
			if( this.table.getRowCount() > 0 )
			{
				this.tableModel.fireTableRowsUpdated( 0, this.table.getRowCount() - 1 );
			}
			updateButtonStates();
			this.updating = false;
		}
	}

	private void stopCellEditing2()
	{
		if( this.table.isEditing() )
		{
			this.table.getCellEditor().stopCellEditing();
		}
	}

	/**
	 * The new blank definition goes just below the current row, or at row 0 when nothing is
	 * selected, since -1 + 1 = 0. Selecting it fires updateSelection, which applies the old form
	 * and loads the empty one.
	 */
	public void addListener()
	{
		stopCellEditing2();
		JMSListenerDef listener = new JMSListenerDef();
		int newRow = this.table.getSelectedRow() + 1;
		this.tableModel.insertListener( newRow, listener );
		this.table.setRowSelectionInterval( newRow, newRow );
		this.table.editCellAt( newRow, 0 );
		this.table.requestFocus();
		// For this one type the destination and selector fields get starting text; those values
		// reach the new listener only at the next applyChanges.
		if( this.type.equals( stringTable[29] ) )
		{
			this.connectionPanel.setDestinationName( stringTable[28] );
			this.selectorEditor.setText( stringTable[27] );
		}
		updateButtonStates();
	}

	/**
	 * With updating set, the selection changes from removing the row do not copy the form into the
	 * listener being deleted. The finally block clears the flag and calls updateSelection once
	 * more, which runs for real and loads the new selection.
	 */
	public void deleteListener()
	{
		try
		{
			this.updating = true;
			stopCellEditing2();
			int i = this.table.getSelectedRow();
			this.tableModel.removeListener( i );
			if( this.tableModel.getRowCount() > 0 )
			{
				// The selection goes to the row above the deleted one, clamped to 0. Deleting row
				// 0 of three gives -1, which becomes 0.
				i--;
				if( i < 0 )
				{
					i = 0;
				}
				this.table.setRowSelectionInterval( i, i );
			}
			updateSelection();
			updateButtonStates();
		}
		finally
		{
			this.updating = false;
			updateSelection();
		}
	}

	/**
	 * Delete needs a selection, up needs row 1 or later, and down needs a row below. For row 0 of
	 * 3: delete on, up off, down on because 0 + 1 < 3.
	 */
	public void updateButtonStates()
	{
		int i = this.table.getSelectedRow();
		this.deleteButton.setEnabled( i >= 0 );
		this.moveUpButton.setEnabled( i >= 1 );
		this.moveDownButton.setEnabled( i + 1 < this.tableModel.getRowCount() );
		// With no selection every form field is locked and greyed with the captured background;
		// this stops here when controlFlag is zero.
		if( i < 0 )
		{
			this.nameField.setEditable( false );
			this.nameField.setBackground( this.defaultBackground );
			this.connectionPanel.setEnabled( false );
			this.selectorEditor.setEditable( false );
			this.selectorEditor.setBackground( this.defaultBackground );
			this.filterPanel.setFilterEditable( false );
			if( JJMSConnectionDefPanel.controlFlag == 0 )
			{
				return;
			}
		}
		this.nameField.setEditable( true );
		this.nameField.setBackground( Color.white );
		this.connectionPanel.setEnabled( true );
		this.selectorEditor.setEditable( true );
		this.selectorEditor.setBackground( Color.white );
		this.filterPanel.setFilterEditable( true );
	}

	public void loadListeners()
	{
		int i = JJMSConnectionDefPanel.controlFlag;
		String fileName;
		// The file name depends on the dialog type, with a third name for the rest, and is
		// prefixed with the home directory when RuntimeEnv has one.
		if( this.type.equals( stringTable[14] ) && i == 0 )
		{
			fileName = stringTable[10];
		}
		else if( this.type.equals( stringTable[18] ) && i == 0 )
		{
			fileName = stringTable[11];
		}
		else
		{
			fileName = stringTable[17];
		}
		try
		{
			if( RuntimeEnv.getInstance().getHomeDirectory() != null )
			{
				fileName = RuntimeEnv.getInstance().getHomeDirectory() + stringTable[15] + fileName;
			}
			this.file = new File( fileName );
			if( this.file.exists() )
			{
				this.fileLastModified = this.file.lastModified();
				// The dom4j SAXReader is built with a string-table argument, and the parsed root
				// element becomes the list of definitions.
				Document document = new SAXReader( stringTable[12] )
					.read( this.file );
				this.tableModel = new ListenerTableModel( new JMSListenerDefList( document.getRootElement() ) );
				if( i == 0 )
				{
					return;
				}
			}
			// A missing file gives an empty model, and fileLastModified stays 0, so the first save
			// skips the changed-on-disk check.
			this.tableModel = new ListenerTableModel();
		}
		catch( Exception e )
		{
			// Any read or parse failure also leaves an empty model, so the constructor can still
			// build its table, and shows the error along with the file name.
			this.tableModel = new ListenerTableModel();
			JOptionDialog.showException( this, stringTable[13], stringTable[16] + fileName, e );
		}
	}

	public JMSListenerDef getSelectedListener()
	{
		int row = this.table.getSelectedRow();
		if( row >= 0 )
		{
			return this.tableModel.getListener( row );
		}
		return null;
	}

	/**
	 * Asks for confirmation when the file has a different timestamp from the one recorded at load
	 * or at the last save; declining skips the write, but the caller's OK handling still goes on.
	 */
	private void saveListeners()
	{
		if( this.fileLastModified != 0L )
		{
			if( this.file.lastModified() != this.fileLastModified )
			{
				int n = JOptionPane.showConfirmDialog( this, stringTable[0], stringTable[3], JOptionPane.YES_NO_OPTION );
				if( n != JOptionPane.YES_OPTION )
				{
					return;
				}
			}
		}
		try
		{
			XMLWriter.write( this.file, this.tableModel.getListeners() );
			// The new timestamp is recorded so this dialog's own write does not trigger the
			// confirmation next time.
			this.fileLastModified = this.file.lastModified();
			int row = this.table.getSelectedRow();
			this.tableModel.setListeners( this.tableModel.getListeners() ); // a later Cancel reverts to what was saved
			if( row >= 0 )
			{
				this.table.setRowSelectionInterval( row, row ); // the new snapshot keeps the chosen listener selected
			}
		}
		catch( IOException e )
		{
			JOptionDialog.showException( this, stringTable[1], stringTable[2] + this.file.getAbsolutePath().replace( '\\', '/' ), e );
		}
	}

	/**
	 * Showing the dialog with rows but no selection selects row 0, so the form is filled from a
	 * listener rather than left locked.
	 */
	public void setVisible( boolean b )
	{
		if( (b) && (this.tableModel.getRowCount() > 0) && (this.table.getSelectedRow() < 0) )
		{
			this.table.setRowSelectionInterval( 0, 0 );
		}
		super.setVisible( b );
	}

	/**
	 * A failed apply keeps the dialog in its current state. Otherwise the loop checks listeners in
	 * table order and stops at the first blank name or destination; it selects that row, which
	 * loads it into the form, warns, and focuses the field to fix.
	 */
	protected void butOkActionPerformed( ActionEvent e )
	{
		int i = JJMSConnectionDefPanel.controlFlag;
		if( !applyChanges() )
		{
			return;
		}
		for( int i1 = 0; i1 < this.tableModel.getRowCount(); i1++ )
		{
			JMSListenerDef listener = this.tableModel.getListener( i1 );
			String name = listener.getName();
			String destination = listener.getDestinationName();
			if( (name == null) || (name.trim().equals( "" )) )
			{
				this.table.setRowSelectionInterval( i1, i1 );
				JOptionPane.showMessageDialog( this, stringTable[21], stringTable[20], JOptionPane.WARNING_MESSAGE );
				this.nameField.requestFocus();
				return;
			}
			if( (destination == null) || (destination.trim().equals( "" )) )
			{
				this.table.setRowSelectionInterval( i1, i1 );
				JOptionPane.showMessageDialog( this, stringTable[19], stringTable[22], JOptionPane.WARNING_MESSAGE );
				this.connectionPanel.getDestinationField().requestFocus();
				return;
			}
			if( i != 0 )
			{
				break;
			}
		}
		// The list is saved after validation, and super.butOkActionPerformed runs whether or not
		// the save was declined or failed.
		saveListeners();

		super.butOkActionPerformed( e );
	}

	protected void butCancelActionPerformed( ActionEvent e )
	{
		// updating is set before the revert so that the selection events from fireTableDataChanged
		// do not write the form into the restored copies.
		this.updating = true;
		try
		{
			stopCellEditing2();
			this.tableModel.revertListeners();

			// Clearing the selected listener means the next selection does not write the discarded
			// form contents into a listener.
			this.selectedListener = null;

			super.butCancelActionPerformed( e );
		}
		finally
		{
			this.updating = false;
		}
	}

	/**
	 * Runs the dialog on its own: it sets up the provider manager from a path built from a system
	 * property, stops with an error dialog when no provider is found, and builds an uncached
	 * dialog for the first provider.
	 */
	public static void main( String[] args )
	{
		try
		{
			com.velbelix.opensphere.msg.jms.JmsProviderManager.initialize( System.getProperty( stringTable[5] )
					+ stringTable[9],
					stringTable[6] );
			if( com.velbelix.opensphere.msg.jms.JmsProviderManager.getInstance().getProviderCount() == 0 )
			{
				JOptionPane.showMessageDialog( null, stringTable[4], stringTable[7], JOptionPane.ERROR_MESSAGE );
				return;
			}
			javax.swing.UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );

			JJMSListenerDefDialog dialog = new JJMSListenerDefDialog( com.velbelix.opensphere.msg.jms.JmsProviderManager.getInstance().getFirstProvider(),
					stringTable[8] );
			dialog.centerDialog();
			dialog.setVisible( true );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	// XOR-decodes an obfuscated string constant
	private static String decodeString( String encoded )
	{
		char[] chars = encoded.toCharArray();
		for( int j = 0; j < chars.length; j++ )
		{
			int key;
			switch( j % 5 )
			{
				case 0 :
					key = 111;
					break;
				case 1 :
					key = 90;
					break;
				case 2 :
					key = 42;
					break;
				case 3 :
					key = 75;
					break;
				default :
					key = 40;
					break;
			}
			chars[j] = (char)( chars[j] ^ key );
		}
		return new String( chars ).intern();
	}

	/**
	 * Holds the titles, messages, file names, type names and layout constraints used throughout
	 * the dialog, filled once by the static block below.
	 */
	private static final String[] stringTable;

	/**
	 * Runs once at class load and sets the three public type constants before building the table,
	 * so every instance sees the same interned strings.
	 */
	static
	{
		SECONDARY_TYPE = decodeString( "" );
		TERTIARY_TYPE = decodeString( "" );
		PRIMARY_TYPE = decodeString( "" );
		String[] table = new String[53];
		table[0] = decodeString( "" );
		table[1] = decodeString( "" );
		table[2] = decodeString( "" );
		table[3] = decodeString( "" );
		table[4] = decodeString( "" );
		table[5] = decodeString( "" );
		table[6] = decodeString( "" );
		table[7] = decodeString( "" );
		table[8] = decodeString( "" );
		table[9] = decodeString( "" );
		table[10] = decodeString( "" );
		table[11] = decodeString( "" );
		table[12] = decodeString( "" );
		table[13] = decodeString( "" );
		table[14] = decodeString( "" );
		table[15] = decodeString( "" );
		table[16] = decodeString( "" );
		table[17] = decodeString( "" );
		table[18] = decodeString( "" );
		table[19] = decodeString( "" );
		table[20] = decodeString( "" );
		table[21] = decodeString( "" );
		table[22] = decodeString( "" );
		table[23] = decodeString( "" );
		table[24] = decodeString( "" );
		table[25] = decodeString( "" );
		table[26] = decodeString( "" );
		table[27] = decodeString( "" );
		table[28] = decodeString( "" );
		table[29] = decodeString( "" );
		table[30] = decodeString( "" );
		table[31] = decodeString( "" );
		table[32] = decodeString( "" );
		table[33] = decodeString( "" );
		table[34] = decodeString( "" );
		table[35] = decodeString( "" );
		table[36] = decodeString( "" );
		table[37] = decodeString( "" );
		table[38] = decodeString( "" );
		table[39] = decodeString( "" );
		table[40] = decodeString( "" );
		table[41] = decodeString( "" );
		table[42] = decodeString( "" );
		table[43] = decodeString( "" );
		table[44] = decodeString( "" );
		table[45] = decodeString( "" );
		table[46] = decodeString( "" );
		table[47] = decodeString( "" );
		table[48] = decodeString( "" );
		table[49] = decodeString( "" );
		table[50] = decodeString( "" );
		table[51] = decodeString( "" );
		table[52] = decodeString( "" );
		stringTable = table;
	}

}
