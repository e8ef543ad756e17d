/*
 * Presents web-service message events as a five-column table built on MsgSummary, reading each row
 * from the inherited entries list. Column 0 is the formatted timestamp, 1 the event type, 2 the
 * message name, 3 the status, and any other index the details. getColumnWidth returns matching
 * pixel widths, with a wider timestamp column when icons are enabled. Headers come from a shared
 * label table in a reordered sequence and can be replaced per instance.
 */
package com.velbelix.opensphere.msg.collector;

import com.velbelix.opensphere.msg.ws.WSMessage;
import com.velbelix.opensphere.msg.ws.WSMessageFactory;

public class WSSummaryTableModel
    extends MsgSummary
{
    /**
     * Takes the static labels in the order 1, 3, 2, 4, 0. This works even though columnLabels is
     * declared later, because static initialisers run before any instance field.
     */
    private String[] columnNames =
        { columnLabels[1], columnLabels[3], columnLabels[2], columnLabels[4], columnLabels[0] };

    private static final String[] columnLabels = new String[]
        { decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" ) };

    public WSSummaryTableModel( String title, WSMessageFactory messageSource, int maxEntries )

    {
        super( title, messageSource, maxEntries );
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode( String encoded )
    {
        // Each character is XORed with a key picked by its index modulo 5, and the result is
        // interned.
        char[] chars = encoded.toCharArray();
        for ( int i = 0; i < chars.length; i++ )
        {
            int key;
            switch ( i % 5 )
            {
            case 0:
                key = 113;
                break;
            case 1:
                key = 44;
                break;
            case 2:
                key = 8;
                break;
            case 3:
                key = 42;
                break;
            default:
                key = 85;
                break;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }

    @Override
    public int getColumnCount()
    {
        return columnNames.length;
    }

    @Override
    public String getColumnName( int columnIndex )
    {
        return columnNames[columnIndex];
    }

    /**
     * Changes only this instance's header array; an index outside 0 to 4 throws.
     */
    public void setColumnName( int modelIndex, String columnName )
    {
        columnNames[modelIndex] = columnName;
    }

    @Override
    public Object getValueAt( int rowIndex, int columnIndex )
    {
        MsgEvent event = entries.get( rowIndex );
        // Every event in this model must come from a WSMessage, or this cast throws.
        WSMessage message = (WSMessage) event.source;

        switch ( columnIndex )
        {
        case 0:
            return dateFormat.format( event.timestamp );

        case 1:
            return event.type;

        case 2:
            return message.getName();

        case 3:
            return message.getStatus();
        }

        // Index 4, and any index not matched above, returns the details.
        return message.getDetails();
    }

    @Override
    public int getColumnWidth( int columnIndex )
    {
        switch ( columnIndex )
        {
        case 0:
            return iconsEnabled ? 170 : 155;

        case 1:
            return 220;

        case 2:
            return 250;

        case 3:
            return 80;
        }

        return 400;
    }


}
