/*
 * A Swing list model of named SoapBuilder entries, filled at construction by scanning a root
 * directory and its direct subdirectories for matching files. A file whose builder cannot be
 * created is reported in a dialog and left out. addEntry and addFile append an entry and fire an
 * interval-added event. removeAt drops an entry, deletes its file or same-named folder under root,
 * and fires interval-removed. Name lookups are linear and return the first match.
 */
package com.velbelix.opensphere.msg.ws.wsdl;

import com.velbelix.swing.JOptionDialog;
import com.velbelix.ws.builder.core.SoapBuilder;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.wsdl.WSDLException;

import org.apache.commons.io.FileUtils;

public class WsdlListModel extends AbstractListModel
{
	private static final long serialVersionUID = 1L;
	private File root;
	private List<WsdlEntry> entries;
	private static final String[] texts;

	protected WsdlListModel( File root )
	{
		this.root = root;
		entries = new ArrayList<WsdlEntry>();
		scanDirectory( root, 0 );
	}

	// descends only one level below the root directory
	private void scanDirectory( File dir, int depth )
	{
		for( File entry : dir.listFiles() )
		{
			// Only the root (depth 0) is descended into, so a directory met at depth 1 falls
			// through to the file test. A file is taken if it sits directly in root and its
			// lower-cased name ends with texts[1], or, in any scanned directory, if deleting every
			// regex match of texts[4] from its name leaves its parent directory's name.
			if( entry.isDirectory() && depth == 0 )
			{
				scanDirectory( entry, depth + 1 );
			}
			else if( ( root == dir && entry.getName().toLowerCase().endsWith( texts[1] ) )
					|| entry.getName().replaceAll( texts[4], "" ).equals( dir.getName() ) )
			{
				try
				{
					// Each accepted file gets its own builder from its file URL; a failure skips
					// only that file, and the loop goes on.
					SoapBuilder builder = new SoapBuilder( entry.toURI().toURL() );
					entries.add( new WsdlEntry( entry.getName(), builder ) );
				}
				catch( Exception e )
				{
					JOptionDialog.showException( texts[2], texts[3], e );
				}
			}
		}
	}

	@Override
	public int getSize()
	{
		return entries.size();
	}

	@Override
	public WsdlEntry getElementAt( int index )
	{
		return entries.get( index );
	}

	public void addEntry( String name, SoapBuilder builder )
	{
		entries.add( new WsdlEntry( name, builder ) );
		// The new entry is always last, so the event covers one index: with 3 entries before the
		// add, it reports interval 3 to 3.
		int index = entries.size() - 1;
		fireIntervalAdded( this, index, index );
	}

	public void removeAt( int index ) throws IOException
	{
		String name = entries.remove( index ).getName();
		// the file name without its suffix; if that exists it is deleted instead of the file
		File file = new File( root, name.substring( 0, name.length() - texts[0].length() ) );
		// Example: with a 12-character name and a 5-character texts[0], the first 7 characters are
		// tried as a path under root.
		if( file.exists() )
		{
			FileUtils.forceDelete( file );
		}
		else
		{
			FileUtils.forceDelete( new File( root, name ) );
		}
		fireIntervalRemoved( this, index, index );
	}

	public void addFile( File file ) throws MalformedURLException, WSDLException
	{
		// The builder is created before addEntry runs, so if it throws, the list and its listeners
		// are untouched.
		addEntry( file.getName(), new SoapBuilder( file.toURI().toURL() ) );
	}

	public boolean containsName( String name )
	{
		for( WsdlEntry entry : entries )
		{
			if( entry.getName().equals( name ) )
			{
				return true;
			}
		}
		return false;
	}

	public SoapBuilder getSoapBuilder( String name )
	{
		for( WsdlEntry entry : entries )
		{
			if( entry.getName().equals( name ) )
			{
				return entry.getSoapBuilder();
			}
		}
		// The message joins texts[5], the name, texts[6] and root's absolute path.
		throw new IllegalArgumentException( texts[5] + name + texts[6] + root.getAbsolutePath() + "" );
	}

	// decodes the XOR-obfuscated string table
	static
	{
		// Each character is XORed with one of five keys picked by its index modulo 5, repeating in
		// order; each result is interned into texts.
		String[] encoded = { "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for( int n = 0; n < encoded.length; n++ )
		{
			char[] cs = encoded[n].toCharArray();
			for( int j = 0; j < cs.length; j++ )
			{
				int key;
				switch( j % 5 )
				{
				case 0:
					key = 'T';
					break;
				case 1:
					key = 0x14;
					break;
				case 2:
					key = 'Y';
					break;
				case 3:
					key = 0x01;
					break;
				default:
					key = 0x0B;
				}
				cs[j] = (char) (cs[j] ^ key);
			}
			decoded[n] = new String( cs ).intern();
		}
		texts = decoded;
	}

}
