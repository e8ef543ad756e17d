/*
 * A worker that prints the message pane. If the pane is styled, it first builds a new styled
 * document from a copy of the pane's messages and installs it in the editor, with one line per
 * notice in that notice's style. It then prints the editor with a header pattern from RuntimeEnv
 * and a footer holding the current time. It returns true on success; on any exception it shows a
 * dialog and returns false.
 */
package com.velbelix.opensphere.notice;

import com.velbelix.opensphere.RuntimeEnv;
import com.velbelix.swing.JOptionDialog;
import com.velbelix.swing.process.SwingWorker;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.text.DefaultStyledDocument;

class JMessagePane$1 extends SwingWorker
{
	final JMessagePane messagePane;

	JMessagePane$1( JMessagePane messagepane )
	{
		messagePane = messagepane;
	}

	@Override
	public Object construct()
	{
		try
		{
			if( messagePane.styled )
			{
				List<Notice> messages = (List<Notice>) messagePane.messages.clone();
				DefaultStyledDocument document = new DefaultStyledDocument();

				// Inserting at offset 0 while walking backwards keeps list order: for [a, b, c], c
				// goes in first, then b above it, then a at the top.
				for( int i = messages.size() - 1; i >= 0; i-- )
				{
					Notice notice = messages.get( i );
					document
							.insertString( 0, notice.getText() + "\n", messagePane.editorPane.getStyle( notice.style ) );
				}

				messagePane.styledDocument = document;
				messagePane.editorPane.setStyledDocument( document );
			}

			RuntimeEnv oSREnv = RuntimeEnv.getInstance();

			String sHeader = oSREnv.getPrintHeader();
			MessageFormat oHeaderFormat = new MessageFormat( sHeader );
			// The footer is the current time formatted with pattern texts[1], then texts[0]. It is
			// then parsed as a MessageFormat pattern, so braces or quotes in it carry
			// MessageFormat meaning.
			String sFooter = new SimpleDateFormat( texts[1] ).format( new Date() ) + texts[0];
			MessageFormat oFooterFormat = new MessageFormat( sFooter );

			messagePane.editorPane.print( oHeaderFormat, oFooterFormat );
			return new Boolean( true );
		}
		catch( Exception ex )
		{
			JOptionDialog.showException( texts[2], ex );
			return new Boolean( false );
		}
	}

	private static final String[] texts;

	// decodes the XOR-obfuscated string table
	static
	{
		// Each character is XORed with one of five keys chosen by its index modulo 5, and the
		// results are interned.
		String[] encoded = { "", "", "" };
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
					key = 'j';
					break;
				case 1:
					key = 's';
					break;
				case 2:
					key = '{';
					break;
				case 3:
					key = '`';
					break;
				default:
					key = 0x2F;
				}
				cs[j] = (char) (cs[j] ^ key);
			}
			decoded[n] = new String( cs ).intern();
		}
		texts = decoded;
	}
}
