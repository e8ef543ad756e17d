package com.velbelix.opensphere.xml;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * The node definitions of the XML editor ({@link NodeDefinition}), read from a definition file, and a
 * dialog listing them. The file holds one element per definition, with the attributes name, type,
 * description, icon, textAttribute and titleAttribute; the icon files lie in the file's directory.
 */
public class JXMLNodeDefinitionDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger( JXMLNodeDefinitionDialog.class.getName());

	/** Directory of the icon files. */
	public static String iconDirectory = ".";

	private static JXMLNodeDefinitionDialog instance;

	/**
	 * Shared by all dialogs and empty until initialize reads a file.
	 */
	private static Map<String, NodeDefinition> definitions = Collections.emptyMap();

	/**
	 * Reads the definition file (a missing or unreadable file gives no definitions) and creates the dialog.
	 */
	public static synchronized void initialize(String definitionFile, JFrame owner)
	{
		// Read before the dialog is created, because the constructor copies the definitions into
		// its rows. Earlier dialogs keep their old rows.
		definitions = read( new File( definitionFile));
		instance = new JXMLNodeDefinitionDialog( owner);
	}

	/** The dialog; one without definitions when {@link #initialize} was not called. */
	public static synchronized JXMLNodeDefinitionDialog getInstance()
	{
		// Created lazily without owner, with whatever definitions are set at that point.
		if( instance == null)
			instance = new JXMLNodeDefinitionDialog( null);
		return instance;
	}

	/** The definitions by element name. */
	public Map<String, NodeDefinition> getNodeDefinitions()
	{
		return definitions;
	}

	private static Map<String, NodeDefinition> read(File file)
	{
		Map<String, NodeDefinition> map = new LinkedHashMap<String, NodeDefinition>();
		// Set even when the file does not exist; a bare file name has no parent and leaves the
		// previous directory.
		if( file.getParentFile() != null)
			iconDirectory = file.getParentFile().getPath();
		// A missing file gives no definitions and no warning.
		if( !file.isFile())
			return map;
		try
		{
			Document doc = new SAXReader().read( file);
			for( Iterator<?> it = doc.getRootElement().elementIterator(); it.hasNext();)
			{
				Element e = (Element) it.next();
				String name = e.attributeValue( "name");
				// Elements without a name are skipped. A repeated name replaces the earlier
				// definition but keeps its first position in the order.
				if( name != null)
					map.put( name, new NodeDefinition( name, e.attributeValue( "type"), e.attributeValue( "description"),
							e.attributeValue( "icon"), e.attributeValue( "textAttribute"), e.attributeValue(
									"titleAttribute")));
			}
		}
		catch( Exception ex)
		{
			// The definitions read before the failure are kept.
			logger.log( Level.WARNING, file.getPath(), ex);
		}
		return map;
	}

	private JXMLNodeDefinitionDialog(JFrame owner)
	{
		// Not modal.
		super( owner, "Node definitions", false);
		// A snapshot: later changes to the definitions do not reach this table.
		final List<NodeDefinition> rows = new ArrayList<NodeDefinition>( definitions.values());
		JTable table = new JTable( new AbstractTableModel()
		{
			private static final long serialVersionUID = 1L;
			private final String[] columns = { "Element", "Type", "Description", "Icon" };

			public int getRowCount()
			{
				return rows.size();
			}

			public int getColumnCount()
			{
				return columns.length;
			}

			@Override
			public String getColumnName(int column)
			{
				return columns[column];
			}

			public Object getValueAt(int row, int column)
			{
				// Every cell holds the whole definition, so the renderer has to pick what the
				// column shows.
				return rows.get( row);
			}
		});
		table.setDefaultRenderer( Object.class, new IconCellRenderer());
		JButton close = new JButton( "Close");
		close.addActionListener( new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Hides only; the dialog is kept for reuse.
				setVisible( false);
			}
		});
		JPanel buttons = new JPanel();
		buttons.add( close);
		getContentPane().add( new JScrollPane( table), BorderLayout.CENTER);
		getContentPane().add( buttons, BorderLayout.SOUTH);
		setSize( 600, 350);
		setLocationRelativeTo( owner);
	}
}
