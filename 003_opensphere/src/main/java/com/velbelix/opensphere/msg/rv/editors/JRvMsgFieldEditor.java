/*
 * Edits one Rendezvous message field in a two-tab Swing panel: the first tab holds name, id, type
 * and a value editor, and the second holds an XML panel or, for type 1, the inherited table.
 * setNode loads a field into the widgets, and applyValue writes them back and calls storeMessage.
 * The value editor is swapped on each load or type change: a custom editor from
 * CustomEditorFactory, a hex pane for type 7, or a text area whose document checks each edit
 * against the field type. The settingValue flag is raised around programmatic text changes so
 * those checks and tab syncs stay quiet.
 */
package com.velbelix.opensphere.msg.rv.editors;

import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.opensphere.msg.JCustomDataEditor;
import com.velbelix.opensphere.msg.rv.RvMsgField;
import com.velbelix.opensphere.msg.rv.RvMsgFormat;
import com.velbelix.opensphere.msg.rv.custom.CustomEditorFactory;
import com.velbelix.opensphere.msg.ui.JMsgListEditor;
import com.velbelix.opensphere.substitution.chooser.SubVarMarkerChooser;
import com.velbelix.opensphere.xml.JXMLPanel;
import com.velbelix.swing.JDateTimeChooser;
import com.velbelix.swing.JIntegerField;
import com.velbelix.swing.JLinkedComboBox;
import com.velbelix.swing.JOkCancelDialog;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.control.JToolBarButton;
import com.velbelix.swing.editors.hexeditor.JHexEditorPane;
import com.velbelix.swing.process.SwingWorker;
import com.velbelix.swing.text.CheckingDocument;
import com.japisoft.xmlpad.editor.XMLEditor;
import com.tibco.tibrv.TibrvMsgField;
import com.tibco.tibrv.TibrvXml;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

/**
 * Type 1 is the only type with no type combo; its children are shown in a table and its text is
 * fetched by LazyDataLoader.
 */
public class JRvMsgFieldEditor extends RvMsgTablePanel
{
	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger( JRvMsgFieldEditor.class.getName() );

	protected JTabbedPane tabbedPane = new JTabbedPane( JTabbedPane.BOTTOM );
	/**
	 * Tab index seen by the change listener last time, so that events that leave the index
	 * unchanged do no work.
	 */
	protected int lastSelectedIndex = 0;

	// components
	protected JPanel buttonPanel;
	/**
	 * Reads the static strings array during instance initialization, which runs only after class
	 * initialization has filled that array.
	 */
	protected ImageIcon icon = IconLoader.loadIcon( strings[ 19 ] );
	protected JButton dateButton = new JButton( icon );
	protected JTextField nameField = new JTextField( 25 );
	/**
	 * Accepts ids from 0 through 65535.
	 */
	protected JIntegerField numberField = new JIntegerField( 0L, 0L, 65535L );
	/**
	 * Stays null for type 1 fields, so every use checks for null or is guarded by a type test.
	 */
	protected JLinkedComboBox typeCombo;
	protected JCheckBox flagCheckBox = new JCheckBox( strings[ 16 ] );

	protected JLabel infoLabel = new JLabel( strings[ 28 ] );

	/**
	 * The current value editor: a custom editor, a JHexEditorPane or a JTextArea, replaced by each
	 * call to loadValueComponent.
	 */
	protected JComponent valueComponent;

	/**
	 * Worker that fetches the text of a type 1 field; a newer one interrupts the older one.
	 */
	protected LazyDataLoader loader;

	/**
	 * Scroll pane whose viewport shows valueComponent; adding a new view to the viewport replaces
	 * the old one.
	 */
	protected JScrollPane scrollPane2 = new JScrollPane();

	/**
	 * Set by setNode from the message list editor; onTypeChanged reverts combo changes while it is
	 * false.
	 */
	protected boolean typeEditable;
	/**
	 * True while the code itself fills the editors; the document check and the tab listener skip
	 * their work during that time.
	 */
	protected boolean settingValue;

	/**
	 * Field shown by this editor; isForNode and LazyDataLoader.finished compare against it by
	 * identity.
	 */
	protected RvMsgField currentNode;

	public JRvMsgFieldEditor( final RvMsgField node ) throws Exception
	{
		// The superclass gets true only for type 1 fields.
		super( node.getType() == 1 );

		xmlPanel = new JXMLPanel( false, false );

		// add substitution variable markers
		if ( !node.getContext().isSubstitutionDisabled() )
		{
			SubVarMarkerChooser.installWithDefinition( nameField, this );
			SubVarMarkerChooser.installOnXmlWithDefinition( xmlPanel.getContainer(), this );
		}

		try
		{
			// Keeps the node and the two tabs in step: it records the chosen tab on the node,
			// selects a type 1 node in its tree when tab 0 is chosen, and for types 47 and 8
			// copies the text between the text area and the XML panel in the direction of the
			// switch.
			tabbedPane.addChangeListener( new ChangeListener()
			{
				@Override
				public void stateChanged( ChangeEvent event )
				{
					if ( lastSelectedIndex != tabbedPane.getSelectedIndex() )
					{
						if ( currentNode != null )
						{
							int index = tabbedPane.getSelectedIndex();
							currentNode.setSelectedTab( index );

							// select currentNode in tree
							if ( index == 0 && currentNode.getType() == 1 )
							{
								currentNode.getTree().setSelected( currentNode, true );
							}
							// exchange data between XML and data values
							else if ( currentNode.getType() == 47 || currentNode.getType() == 8 )
							{
								if ( index == 0 )
								{
									// Setting the text area programmatically must not run the type
									// check in its CheckingDocument.
									settingValue = true;
									try
									{
										( (JTextArea) valueComponent ).setText( xmlPanel.getXmlText() );
										( (JTextArea) valueComponent ).setCaretPosition( 0 );
									}
									finally
									{
										settingValue = false;
									}
								}
								else
									xmlPanel.setXmlText( ( (JTextArea) valueComponent ).getText() );
							}
						}
						// Recorded for every node, even when currentNode is null, so the next
						// event compares against the real index.
						lastSelectedIndex = tabbedPane.getSelectedIndex();
					}
				}
			} );

			// init type combo box
			if ( node.getType() != 1 )
				initTypeCombo( node.getType() );
		}
		catch ( Exception ex )
		{
			throw ex;
		}

		dateButton.setPreferredSize( new Dimension( JToolBarButton.BUT_WIDTH, JToolBarButton.BUT_HEIGHT ) );
		dateButton.setToolTipText( strings[ 17 ] );
		dateButton.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent ae )
			{
				showDateChooser();
			}
		} );

		JPanel panel = new JPanel( new FlowLayout( FlowLayout.LEFT, 10, 0 ) );
		JLabel label = new JLabel( strings[ 22 ] );
		panel.add( label );
		panel.add( nameField );
		panel.add( new JLabel( strings[ 33 ] ) );
		panel.add( numberField );

		// init main right panel
		JPanel panel1 = new JPanel( new BorderLayout( 0, 2 ) );
		panel1.add( panel, strings[ 26 ] );
		if ( node.getType() != 1 )
		{
			JPanel panel2 = new JPanel( new FlowLayout( FlowLayout.LEFT, 10, 0 ) );

			// add type combo box and flag checkbox
			Dimension size = typeCombo.getPreferredSize();
			// Gives the type combo the same width as the name field so the two rows line up.
			size.width = nameField.getPreferredSize().width;
			typeCombo.setPreferredSize( size );

			flagCheckBox.setToolTipText( strings[ 27 ] );
			JLabel lbl = new JLabel( strings[ 21 ] );
			lbl.setPreferredSize( label.getPreferredSize() );
			panel2.add( lbl );
			panel2.add( typeCombo );
			panel2.add( flagCheckBox );

			panel1.add( panel2, strings[ 32 ] );
		}

		// add message editing components
		JPanel panel2 = new JPanel( new BorderLayout() );
		buttonPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT, 0, 5 ) );
		infoLabel.setPreferredSize( new Dimension( 200, 33 ) );
		infoLabel.setVerticalAlignment( JLabel.BOTTOM );
		panel2.add( infoLabel, strings[ 29 ] );
		panel2.add( buttonPanel, strings[ 24 ] );

		// load message editing components according to the field type
		loadValueComponent( node, true );

		JPanel panel3 = new JPanel( new BorderLayout() );
		panel3.add( panel2, strings[ 13 ] );
		panel3.add( scrollPane2, strings[ 25 ] );

		// assemble main panel
		JPanel panel4 = new JPanel( new BorderLayout() );
		panel4.add( panel1, strings[ 15 ] );
		panel4.add( panel3, strings[ 31 ] );
		panel4.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );

		// setup tabbedPane
		if ( node.getType() == 1 )
		{
			tabbedPane.addTab( strings[ 30 ], panel4 );
			tabbedPane.addTab( strings[ 23 ], scrollPane );
		}
		else
		{
			tabbedPane.addTab( strings[ 18 ], panel4 );
			tabbedPane.addTab( strings[ 14 ], xmlPanel );
			if ( node.getType() == 7 )
				tabbedPane.addTab( strings[ 20 ], xmlPanel );
			// updateEditability later enables this tab for types 1, 8 and 47 only.
			tabbedPane.setEnabledAt( 1, false ); // disable message tab initially
		}

		setLayout( new BorderLayout() );
		add( tabbedPane, strings[ 34 ] );

		// init screen
		setNode( node );
	}

	@Override
	public JComponent[] getToolComponents()
	{
		// Returns the focusable editors for the current state: non-leaf nodes get only name and
		// id, while leaves add the value editor of the selected tab.
		if ( currentNode.isLeaf() )
		{
			if ( tabbedPane.getSelectedIndex() == 0 )
				return new JComponent[] { nameField, numberField, valueComponent };
			else
			{
				XMLEditor editor = xmlPanel.getContainer().getUIAccessibility().getEditor();
				return new JComponent[] { nameField, numberField, editor };
			}
		}
		return new JComponent[] { nameField, numberField };
	}

	@Override
	public boolean isEditable3()
	{
		// True only when the table tab of a type 1 field is showing.
		return tabbedPane.getSelectedIndex() == 1 && currentNode.getType() == 1;
	}

	public void selectTab( boolean isMsg )
	{
		tabbedPane.setSelectedIndex( isMsg ? 1 : 0 );
		updateEditability();
	}

	/**
	 * When checkLibrary is false, a default editor is built only if the caller has already cleared
	 * valueComponent; otherwise the existing editor is placed in the viewport again.
	 */
	private void loadValueComponent( RvMsgField field, boolean checkLibrary ) throws Exception
	{
		try
		{
			if ( checkLibrary ) // find component
				valueComponent = CustomEditorFactory.createEditor( field.getName(), field.getId(), field.getType() );

			// if no component found, add a default component
			if ( valueComponent == null )
			{
				// load the binary editor
				if ( field.getType() == 7 )
				{
					valueComponent = new JHexEditorPane( true );
				}
				else
				// load the text editor
				{
					valueComponent = new JTextArea();
					if ( !field.getContext().isSubstitutionDisabled() ) // add substitution variable markers
						SubVarMarkerChooser.installWithDefinition( (JTextArea) valueComponent, this );

					( (JTextArea) valueComponent ).setWrapStyleWord( true );
					( (JTextArea) valueComponent ).setLineWrap( true );
					// A fresh JTextField supplies the look-and-feel's default text font.
					valueComponent.setFont( ( new JTextField() ).getFont() ); // set system default font

					// Type 1 text areas show message text, so only other types get the checking
					// document.
					if ( field.getType() != 1 )
					{
						( (JTextArea) valueComponent ).setDocument( new CheckingDocument()
						{
							private static final long serialVersionUID = 1L;

							@Override
							public String check( String newValue )
							{
								// validate the new value against the field type
								if ( !settingValue && !flagCheckBox.isSelected() )
								{
									// Parses the text for the node's type and builds a
									// TibrvMsgField to test it; any exception thrown here leaves
									// check. The check is skipped while the flag box is ticked,
									// which marks the value as kept as text.
									Object newObject = RvMsgFormat.parseValue( newValue, currentNode.getType() );
									new TibrvMsgField( "", newObject, currentNode.getType() );
								}
								return newValue;
							}
						} );
					}

				}
			}
		}
		catch ( Exception ex )
		{
			throw ex;
		}
		scrollPane2.getViewport().add( valueComponent );
		scrollPane2.repaint();
	}

	public void applyValue() throws Exception
	{
		try
		{
			// Stops any cell edit in progress so the table's pending input reaches its model
			// before the node is updated.
			if ( table != null )
				if ( table.isEditing() )
					table.getCellEditor().stopCellEditing();
		}
		catch ( Exception ex )
		{
			throw ex;
		}

		currentNode.setSelectedTab( tabbedPane.getSelectedIndex() );
		// Name and id are written only when updateEditability has made the name field editable.
		if ( nameField.isEditable() )
		{
			int index = numberField.getIntValue();
			currentNode.setName( nameField.getText() );
			currentNode.setId( index );
		}

		// Without a combo the field is type 1.
		Short type = typeCombo == null ? (short) 1 : (Short) typeCombo.getSelectedValue();
		try
		{
			currentNode.setType( type.shortValue() );
			currentNode.setTextValue( flagCheckBox.isSelected() );
			// Both early returns skip storeMessage at the end of the method.
			if ( type.shortValue() == 1 ) return;
			if ( !currentNode.hasValue() ) return;

			if ( tabbedPane.getSelectedIndex() == 0 )
			{
				if ( valueComponent instanceof JTextArea )
				{
					if ( ( (JTextArea) valueComponent ).isEditable() )
					{
						String newValue = ( (JTextArea) valueComponent ).getText();
						try
						{
							// If parsing fails, the raw text is stored only when it contains
							// substitution variables; otherwise the exception is swallowed and the
							// old value remains.
							currentNode.setValue( RvMsgFormat.parseValue( newValue, currentNode.getType() ) );
						}
						catch ( Exception testFailed )
						{
							if ( RuntimeEnv.getInstance().containsVariables( newValue ) )
								currentNode.setValue( newValue );
						}
					}
				}
				else if ( valueComponent instanceof JCustomDataEditor )
				{
					if ( ( (JCustomDataEditor) valueComponent ).isEditable() )
						currentNode.setValue( ( (JCustomDataEditor) valueComponent ).getData() );
				}
				else if ( ( (JHexEditorPane) valueComponent ).isEditable() )
				{
					currentNode.setValue( ( (JHexEditorPane) valueComponent ).getData() );
				}
			}
			else
			{ // message or XML tab
				// Every tab other than tab 0 takes its value from the XML panel's text.
				currentNode.setValue( RvMsgFormat.parseValue( xmlPanel.getXmlText(), currentNode.getType() ) );
			}
		}
		catch ( Exception ex )
		{
			throw ex;
		}

		// update field status
		storeMessage( currentNode );
	}

	public boolean isForNode( RvMsgField field )
	{
		// Identity test: an equal but distinct field yields false.
		if ( currentNode == null || field == null || currentNode != field ) return false;
		return true;
	}

	public void setNode( RvMsgField field ) throws Exception
	{
		// Loading the same field again differs by type: other types return at once, while type 1
		// is reloaded but keeps the text in the name field.
		boolean reset = currentNode == field;
		if ( currentNode == field && currentNode.getType() != 1 ) return;

		settingValue = true;
		try
		{
			currentNode = field;
			if ( field != null )
			{
				// set table model for multi field editing
				if ( field.getType() == 1 )
				{
					// store column widths
					saveColumnWidths();

					// configure table
					table.setModel( field.getTableModel() );
					RvMsgFieldTableCellRenderer renderer = new RvMsgFieldTableCellRenderer( field.getTableModel() );
					RvMsgFieldTableCellEditor editor = new RvMsgFieldTableCellEditor( field, renderer );
					table.setDefaultRenderer( Object.class, renderer );
					table.setDefaultEditor( Object.class, editor );

					// restore column widths
					restoreColumnWidths();
				}

				// set typeEditable flag
				typeEditable = field.getMsgListEditor() != null && field.getMsgListEditor().isTypeEditable();

				// set name and value
				if ( !reset )
				{
					nameField.setText( currentNode.getName() );
					nameField.setCaretPosition( 0 );
				}
				numberField.setValue( currentNode.getId() );
				if ( typeCombo != null )
					typeCombo.setSelectedValue( new Short( currentNode.getType() ) );
				flagCheckBox.setSelected( currentNode.isTextValue() );

				// load corresponding value component
				loadValueComponent( field, true );
				if ( field.getType() == 1 )
				{
					// Stops the loader of the previous field so it does not keep working for a
					// field no longer shown.
					if ( loader != null ) // stop thread
						loader.interrupt();
					loader = new LazyDataLoader( currentNode );
					loader.start();
				}
				else if ( valueComponent instanceof JTextArea )
				{
					if ( field.isTextValue() ) // value is kept as text
						( (JTextArea) valueComponent ).setText( (String) field.getValue() );
					else
						( (JTextArea) valueComponent ).setText( RvMsgFormat.formatValue( field.getValue(), field.getType() ) );
					( (JTextArea) valueComponent ).setCaretPosition( 0 );

					if ( currentNode.getType() == 47 || currentNode.getType() == 8 )
					{
						// TibrvXml values are turned into text with the platform default charset,
						// and other values are cast to String.
						String text = field.getValue() instanceof TibrvXml ? new String( ( (TibrvXml) field.getValue() ).getBytes() ) : (String) field.getValue();
						xmlPanel.setXmlText( text );

						// move to message or XML tab if the field contains a message or XML object
						if ( currentNode.containsMessage() )
						{
							tabbedPane.setSelectedIndex( 1 );
							onEditorAttached( null );
						}
					}
				}
				else if ( valueComponent instanceof JCustomDataEditor )
				{
					try
					{
						( (JCustomDataEditor) valueComponent ).setData( field.getValue() );
					}
					catch ( Throwable ex )
					{
						// A custom editor that rejects the value is discarded, and a default
						// editor is built with checkLibrary false so the factory is not asked
						// again.
						JOptionDialog.showException( this, strings[ 4 ], strings[ 5 ], ex );
						valueComponent = null; // use default component
						loadValueComponent( field, false );
						if ( valueComponent instanceof JHexEditorPane )
							( (JHexEditorPane) valueComponent ).setData( (byte[]) field.getValue() );
						else // the text editor of the other types
							( (JTextArea) valueComponent ).setText( field.isTextValue() ? (String) field.getValue() : RvMsgFormat.formatValue( field.getValue(), field.getType() ) );
					}
				}
				else
					( (JHexEditorPane) valueComponent ).setData( (byte[]) field.getValue() );

				// update info label
				updateInfo();
			}
			// Restores the tab stored on the node; this line also runs when field is null.
			tabbedPane.setSelectedIndex( currentNode.getSelectedTab() );
			updateEditability();
		}
		finally
		{
			settingValue = false;
		}
	}

	public void refresh() throws Exception
	{
		// For a field other than type 1, setNode returns at once for the same node, so only
		// applyMessageState has an effect here.
		setNode( currentNode );
		applyMessageState( currentNode );
	}

	public void updateEditability()
	{
		JMsgListEditor editor = currentNode.getMsgListEditor();
		// Name and id can be edited only when the message list editor allows name edits; otherwise
		// they take this panel's background to look read-only.
		if ( currentNode != null && editor != null && editor.isNameEditable() )
		{
			nameField.setEditable( true );
			nameField.setBackground( Color.white );
			numberField.setEditable( true );
			numberField.setBackground( Color.white );
		}
		else
		{
			nameField.setEditable( false );
			nameField.setBackground( getBackground() );
			numberField.setEditable( false );
			numberField.setBackground( getBackground() );
		}

		if ( typeCombo != null )
			if ( editor != null && editor.isTypeEditable() )
			{
				typeCombo.setBackground( Color.white );
			}
			else
			{
				typeCombo.setBackground( getBackground() );
			}
		flagCheckBox.setEnabled( editor != null && editor.isTypeEditable() );

		if ( valueComponent instanceof JTextArea )
		{
			try
			{
				// The value can be edited only when the list editor allows it, the type is not 1
				// and the type lies outside 128 to 255; for example type 130 stays read-only while
				// type 256 becomes editable.
				if ( currentNode != null && editor != null && editor.isValueEditable() && currentNode.getType() != 1
						&& ( currentNode.getType() < 128 || currentNode.getType() > 255 ) )
				{

					( (JTextArea) valueComponent ).setEditable( true );
					valueComponent.setBackground( Color.white );
				}
				else
				{
					( (JTextArea) valueComponent ).setEditable( false );
					valueComponent.setBackground( getBackground() );
				}
			}
			catch ( Error strange )
			{
				// Swallows only an Error whose message contains the expected text; any other Error
				// is thrown again.
				if ( strange.getMessage() != null && strange.getMessage().contains( strings[ 11 ] ) )
				{
					// known error, ignored
				}
				else
					throw strange;
			}
		}
		else if ( valueComponent instanceof JCustomDataEditor )
		{
			// nothing to do for custom editors
		}
		else if ( currentNode != null && editor != null && editor.isValueEditable() && currentNode.getType() != 1
				&& ( currentNode.getType() < 128 || currentNode.getType() > 255 ) )
		{
			( (JHexEditorPane) valueComponent ).setEditable( true );
			valueComponent.setBackground( Color.white );
		}
		else
		{
			( (JHexEditorPane) valueComponent ).setEditable( false );
			valueComponent.setBackground( getBackground() );
		}

		applyMessageState( currentNode );

		// enable the second tab for multi fields and message/XML fields
		tabbedPane.setEnabledAt( 1, currentNode.getType() == 1 || currentNode.getType() == 8 || currentNode.getType() == 47 );
	}

	public void setNameText( String text )
	{
		nameField.setText( text );
	}

	public JTextField getNameField()
	{
		return nameField;
	}

	public JIntegerField getNumberField()
	{
		return numberField;
	}

	public JLinkedComboBox getTypeCombo()
	{
		return typeCombo;
	}

	public RvMsgField getNode()
	{
		return currentNode;
	}

	public JTextComponent getActiveEditor()
	{
		if ( tabbedPane.getSelectedIndex() == 0 )
		{
			return (JTextArea) valueComponent;
		}
		else
		{
			XMLEditor editor = xmlPanel.getContainer().getUIAccessibility().getEditor();
			return editor;
		}
	}

	public void initTypeCombo( short fieldType )
	{
		// An array field type gets a combo with array types only, and other types get the other
		// list, so the element kind cannot be switched through the combo.
		boolean isArray = RvMsgFormat.isArrayType( fieldType );
		this.typeCombo = new JLinkedComboBox( RvMsgFormat.getTypeNames( false, isArray ), RvMsgFormat.getTypes( isArray ) );
		this.typeCombo.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent ev )
			{
				onTypeChanged( typeCombo );
			}
		} );
	}

	public void onTypeChanged( JLinkedComboBox combo )
	{
		// Handles a combo pick: it reverts the pick if the type is locked, ignores a pick that
		// matches the current type, and otherwise converts the value to the new type and rebuilds
		// the editor.
		short type = (Short) combo.getSelectedValue();
		// type not editable -> undo type changes from combo box
		if ( !typeEditable )
		{
			// Putting the old type back makes the combo match the node again, so if this fires the
			// listener once more, the equality test below returns early.
			if ( type != currentNode.getType() ) combo.setSelectedValue( currentNode.getType() );
			return;
		}

		// don't react if nothing happened
		if ( type == currentNode.getType() ) return;

		try
		{
			short oldType = currentNode.getType();

			// remember old value
			Object value;
			if ( valueComponent instanceof JTextArea )
			{

				// The current text must parse as the new type, and the TibrvMsgField built below
				// must accept it, before the node is changed.
				value = RvMsgFormat.parseValue( ( (JTextArea) valueComponent ).getText(), type );
			}
			else
				value = ( (JHexEditorPane) valueComponent ).getData();

			// check new value
			new TibrvMsgField( "", value, type );

			// set new type and reload component
			settingValue = true;
			currentNode.setType( type );
			updateInfo();
			loadValueComponent( currentNode, true );

			// convert value and insert it into the component
			if ( valueComponent instanceof JTextArea )
			{
				// A value from type 7 arrives as bytes from the hex pane, so it becomes a String
				// and is parsed again before the text area is filled.
				if ( oldType == 7 )
					if ( value != null )
					{ // textarea has been newly initialized
						String valueasStr = new String( (byte[]) value );
						value = RvMsgFormat.parseValue( valueasStr, type );
					}
				( (JTextArea) valueComponent ).setText( RvMsgFormat.formatValue( value, type ) );
			}
			else
				( (JHexEditorPane) valueComponent ).setData( (byte[]) value );

			settingValue = false;

			// reset editability
			updateEditability();
		}
		catch ( Exception ex )
		{
			settingValue = false;
			String message = ex.getMessage().length() == 0 ? strings[ 3 ] : ex.getMessage();
			JOptionPane.showMessageDialog( null, message, strings[ 2 ], JOptionPane.WARNING_MESSAGE );
			Toolkit.getDefaultToolkit().beep();

			// undo type change on component
			combo.setSelectedValue( currentNode.getType() );
		}
	}

	private void updateInfo()
	{
		// Cleared first so that a date button from an earlier type does not stay shown.
		buttonPanel.removeAll();
		flagCheckBox.setVisible( false );
		// Picks the hint text for the type; type 3 and types 15 to 21, 24 and 25 also show the
		// flag box, and only type 3 adds the date button.
		switch ( currentNode.getType() )
		{
		case 3:
			flagCheckBox.setVisible( true );
			infoLabel.setText( strings[ 6 ] + RvMsgFormat.DATETIME_FORMAT + "" );
			buttonPanel.add( dateButton );
			break;
		case 9:
			infoLabel.setText( strings[ 10 ] );
			break;
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 24:
		case 25:
			flagCheckBox.setVisible( true );
			infoLabel.setText( strings[ 8 ] );
			break;
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
		case 44:
		case 45:
			infoLabel.setText( strings[ 9 ] );
			break;
		default:
			infoLabel.setText( strings[ 7 ] );
		}

		buttonPanel.revalidate();
	}

	private void showDateChooser()
	{
		Date date = null;
		try
		{
			String value = ( (JTextArea) valueComponent ).getText();
			// Text that does not parse as type 3 is reported, and the chooser then starts at the
			// current time.
			date = (Date) RvMsgFormat.parseValue( value, (short) 3 );
		}
		catch ( Exception ex )
		{
			JOptionDialog.showException( strings[ 0 ], ex );
			date = new Date();
		}
		JDateTimeChooser chooser = new JDateTimeChooser( strings[ 1 ], date, true );

		try
		{
			chooser.centerDialog();
			chooser.setVisible( true );
			// The closing button is read after setVisible returns; the text changes only when that
			// button is OK.
			if ( chooser.wasClosedWith() == JOkCancelDialog.BUT_OK )
			{
				( (JTextArea) valueComponent ).setText( RvMsgFormat.formatValue( chooser.getDate(), (short) 3 ) );
			}
		}
		catch ( Exception ex )
		{
			throw ex;
		}
		// Returns focus to the value editor after the chooser closes.
		valueComponent.requestFocus();
	}

	@Override
	public boolean isReady()
	{
		// Reports readiness by trying applyValue; on failure it shows the error and returns false,
		// so the caller can keep the user on this editor.
		try
		{
			applyValue();
			return true;
		}
		catch ( Exception ex )
		{
			JOptionDialog.showException( strings[ 12 ], ex );
			return false;
		}
	}

	@Override
	public void onEditorAttached( JMsgListEditor editor )
	{
		// The editor argument is not used; the message state is applied to the current node.
		applyMessageState( currentNode );
	}

	@Override
	public String getTitle()
	{
		return null;
	}

	@Override
	public void setTitle( String title )
	{
	}

	/**
	 * Fetches a type 1 field's message text through SwingWorker, and finished writes it only if
	 * that field is still shown.
	 */
	public class LazyDataLoader extends SwingWorker
	{
		private RvMsgField node;
		private String text;

		public LazyDataLoader( RvMsgField node )
		{
			// The text area gets a placeholder while the text is fetched; this needs
			// valueComponent to be a JTextArea when the loader is built.
			this.node = node;
			( (JTextArea) valueComponent ).setText( loaderStrings[ 1 ] );
		}

		public Object construct()
		{
			try
			{
				// A failure is logged and leaves text null, so finished does not change the area.
				text = node.getMessageText();
			}
			catch ( Exception ex )
			{
				logger.log( Level.WARNING, loaderStrings[ 0 ], ex );
			}
			// The return value is not read by finished; the result travels in the text field.
			return new Object();
		}

		// shows the text on the event thread, unless another field is shown by now
		public void finished()
		{
			if ( text != null && currentNode == node )
			{
				( (JTextArea) valueComponent ).setText( text );
				( (JTextArea) valueComponent ).setCaretPosition( 0 );
			}
		}
	}

	// decodes the XOR-encoded strings of this editor
	private static String[] decodeStrings( String[] encoded )
	{
		// Each character is XORed with a key that repeats every five positions: 76, 23, 39, 83,
		// 98. For example, position 7 gives 7 % 5 = 2 and so key 39.
		String[] decoded = new String[ encoded.length ];
		for ( int index = 0; index < encoded.length; index++ )
		{
			char[] chars = encoded[ index ].toCharArray();
			for ( int pos = 0; pos < chars.length; pos++ )
			{
				int key;
				switch ( pos % 5 )
				{
				case 0:
					key = 76;
					break;
				case 1:
					key = 23;
					break;
				case 2:
					key = 39;
					break;
				case 3:
					key = 83;
					break;
				default:
					key = 98;
					break;
				}
				chars[ pos ] = (char) ( chars[ pos ] ^ key );
			}
			// Interned so that equal decoded texts share one String instance.
			decoded[ index ] = new String( chars ).intern();
		}
		return decoded;
	}

	// decodes the XOR-encoded strings of the data loader
	private static String[] decodeLoaderStrings( String[] encoded )
	{
		// Same scheme as decodeStrings but with the keys 13, 8, 17, 75 and 53; position 4 takes
		// the default key 53.
		String[] decoded = new String[ encoded.length ];
		for ( int index = 0; index < encoded.length; index++ )
		{
			char[] chars = encoded[ index ].toCharArray();
			for ( int pos = 0; pos < chars.length; pos++ )
			{
				int key;
				switch ( pos % 5 )
				{
				case 0:
					key = 13;
					break;
				case 1:
					key = 8;
					break;
				case 2:
					key = 17;
					break;
				case 3:
					key = 75;
					break;
				default:
					key = 53;
					break;
				}
				chars[ pos ] = (char) ( chars[ pos ] ^ key );
			}
			decoded[ index ] = new String( chars ).intern();
		}
		return decoded;
	}

	/**
	 * Static finals are filled during class initialization, before any instance field initializer
	 * above reads strings.
	 */
	private static final String[] strings = decodeStrings( new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" } );

	/**
	 * Supplies the loader's placeholder text and its log message.
	 */
	private static final String[] loaderStrings = decodeLoaderStrings( new String[] { "", "" } );
}
