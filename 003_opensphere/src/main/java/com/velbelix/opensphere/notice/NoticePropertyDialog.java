/*
 * A property dialog whose table's first two columns get headers and a preferred width of 400 each.
 * The dialog is then packed and centred.
 */
package com.velbelix.opensphere.notice;

import com.velbelix.swing.JPropertyDialog;

import javax.swing.JTable;

class NoticePropertyDialog extends JPropertyDialog
{

	public NoticePropertyDialog()
	{
		super( texts[0], 8 );

		// set up the column headers and widths
		JTable table = getPropertyTable();

		table.getColumnModel().getColumn( 0 ).setHeaderValue( texts[2] );
		table.getColumnModel().getColumn( 0 ).setPreferredWidth( 400 );

		// Column 1 takes texts[1] and column 0 takes texts[2], so the headers do not follow table
		// order.
		table.getColumnModel().getColumn( 1 ).setHeaderValue( texts[1] );
		table.getColumnModel().getColumn( 1 ).setPreferredWidth( 400 );

		// pack runs after the widths are set, so the size it computes uses them.
		pack();
		centerDialog();
	}

	private static final String[] texts;

	// decodes the XOR-obfuscated string table
	static
	{
		// Characters are XORed with five keys cycling by index modulo 5; results are interned into
		// texts.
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
					key = 'L';
					break;
				case 1:
					key = 'd';
					break;
				case 2:
					key = '1';
					break;
				case 3:
					key = 'F';
					break;
				default:
					key = 0x32;
				}
				cs[j] = (char) (cs[j] ^ key);
			}
			decoded[n] = new String( cs ).intern();
		}
		texts = decoded;
	}
}
