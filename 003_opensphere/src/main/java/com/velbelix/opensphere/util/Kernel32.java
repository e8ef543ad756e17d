/*
 * Converts a path to its short form by calling GetShortPathNameW through a JNA binding, which the
 * static initializer creates once when the class loads. getShortPathNameW allocates a native
 * wide-character buffer and passes it to the call. If the call returns 0, the method returns the
 * input path; otherwise it reads the result back and removes every match of a fixed regular
 * expression.
 */
package com.velbelix.opensphere.util;

import com.velbelix.opensphere.Globals;
import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.WString;

public abstract class Kernel32
{

    private static final String pattern = decrypt( "" );

    static
    {
        // If loading fails here, the class fails to initialize and each later use of it throws an
        // error.
        Kernel32.library = Native.loadLibrary( decrypt( "" ), Kernel32Library.class );
    }

    public static String getShortPathNameW( String longPath )
    {
        int flag = Base64Strings.counter;
        WString wPath = new WString( longPath );
        // Room for every character plus a terminating null: a 10-character path with a WCHAR_SIZE
        // of 2 gives 22 bytes.
        NativeLong bufferSize = new NativeLong( wPath.length() * Native.WCHAR_SIZE + Native.WCHAR_SIZE );
        Memory memory = new Memory( bufferSize.longValue() );
        NativeLong size = library.GetShortPathNameW( wPath, memory, bufferSize );
        // A return of zero means the call failed, so the original path is returned unchanged.
        if( size.longValue() == 0 )
            return longPath;
        String shortPath = memory.getWideString( 0 ).replaceAll( pattern, "" ); //$NON-NLS-1$
        if( Globals.nodeCount != 0 )
        {
            flag++;
            Base64Strings.counter = flag;
        }
        return shortPath;
    }

    /**
     * This field is declared without an initializer, so the value that the static block above
     * assigns is kept.
     */
    public static Kernel32Library library;

    public interface Kernel32Library extends Library
    {
        NativeLong GetShortPathNameW( WString longPath, Memory memory, NativeLong bufferSize );
    }

    // unmasks a string constant with a repeating five-value XOR key
    private static String decrypt( String masked )
    {
        char[] chars = masked.toCharArray();
        for( int i = 0; i < chars.length; i++ )
        {
            int mask;
            switch( i % 5 )
            {
                case 0:
                    mask = 69;
                    break;
                case 1:
                    mask = 40;
                    break;
                case 2:
                    mask = 23;
                    break;
                case 3:
                    mask = 87;
                    break;
                default:
                    mask = 62;
                    break;
            }
            chars[i] = (char)( chars[i] ^ mask );
        }
        return new String( chars ).intern();
    }

}
