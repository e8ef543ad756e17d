/*
 * Keeps a read-only message summary tied to a MsgFilter and tests incoming JMS messages against
 * it. The title is the filter's name, or its expression when the name is null, and the constructor
 * registers the supplied remove action as an entry with a shared icon. matches turns a message
 * into a string payload, then applies the filter either as a whole-string regex match or as a
 * plain substring search, and negates the result when the filter is inverted.
 */
package com.velbelix.opensphere.msg.collector;

import com.velbelix.opensphere.IconLoader;
import com.velbelix.opensphere.msg.MsgFilter;
import com.velbelix.opensphere.msg.MsgSource;
import com.velbelix.opensphere.msg.jms.JMSMessageFactory;
import com.velbelix.swing.control.action.JLFAbstractAction;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;
import javax.swing.ImageIcon;

public class FilterMsgSummary
    extends MsgSummary
{
    private MsgFilter filter;
    /**
     * The icon is loaded once for the class and shared by every instance's remove-action entry.
     */
    private static ImageIcon icon = IconLoader.loadIcon( decode( "" ) );

    public FilterMsgSummary( MsgSource messageSource, int maxSize, MsgFilter filter, JLFAbstractAction removeAction )
    {
        // The title has to be worked out inside the super call, before the filter field is set; a
        // null filter throws here.
        super( ( filter.getName() == null ? filter.getExpression() : filter.getName() ), messageSource, maxSize );

        this.filter = filter;
        addAction( new ActionEntry( icon, removeAction.getLongDescription(), removeAction, 10 ) );
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode( String encoded )
    {
        char[] chars = encoded.toCharArray();
        // Each character is XORed with one of five keys chosen by its position modulo 5, so
        // position 6 uses the case 1 key; the result is interned.
        for ( int i = 0; i < chars.length; i++ )
        {
            int key;
            switch ( i % 5 )
            {
            case 0:
                key = 75;
                break;
            case 1:
                key = 100;
                break;
            case 2:
                key = 77;
                break;
            case 3:
                key = 39;
                break;
            default:
                key = 74;
                break;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }

    @Override
    public boolean isReadOnly()
    {
        return true;
    }

    public MsgFilter getFilter()
    {
        return filter;
    }

    public void setFilter( MsgFilter filter )
    {
        this.filter = filter;
    }

    public boolean matches( Message message )
    {
        String msgPayload = "";
        // Bytes messages need the message source to be a JMSMessageFactory, or the cast below
        // throws; new String(byte[]) decodes with the platform default charset.
        if ( message instanceof BytesMessage )
        {
            msgPayload = new String( ( (JMSMessageFactory) messageSource ).getPayload( (BytesMessage) message ).getBytes() );
        }
        else
        {
            try
            {
                msgPayload = message instanceof TextMessage ? ( (TextMessage) message ).getText() : message.toString();
            }
            catch ( JMSException e )
            {
                // If the text cannot be read, the message's toString is used so that the filter
                // still has something to test.
                msgPayload = message.toString();
            }
        }

        if ( filter.isInverted() )
        {
            // String.matches needs the whole payload to match, so the regex abc fails on xabcx
            // while the substring branch would accept it.
            if ( filter.isRegex() )
                return ( !msgPayload.matches( filter.getExpression() ) );
            else
                return ( !msgPayload.contains( filter.getExpression() ) );
        }
        else
        {
            if ( filter.isRegex() )
                return msgPayload.matches( filter.getExpression() );
            else
                return msgPayload.contains( filter.getExpression() );
        }
    }
}
