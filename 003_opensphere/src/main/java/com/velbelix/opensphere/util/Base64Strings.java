/*
 * Converts strings to and from Base64 with Commons Codec and returns null for null input; both
 * directions use the platform default charset.
 */
package com.velbelix.opensphere.util;

import org.apache.commons.codec.binary.Base64;

public class Base64Strings
{
    public static int counter;

    public static String encode( String string )
    {
        if( string == null )
            return null;
        return Base64.encodeBase64String( string.getBytes() );
    }

    public static String decode( String base64Encoded )
    {
        if( base64Encoded == null )
            return null;
        return new String( Base64.decodeBase64( base64Encoded ) );
    }

}
