/*
 * Reads the first size bytes of a caller's array in place without copying them, so later changes
 * to the array show up in bytes not yet read.
 */
package com.velbelix.opensphere.util;

import java.io.InputStream;

public class ByteArrayInput extends InputStream
{
    protected byte[] buffer = null;
    protected int count = 0;
    protected int pos = 0;

    public ByteArrayInput( byte[] buffer, int size )
    {
        this.buffer = buffer;
        this.count = size;
    }

    public final int available()
    {
        return count - pos;
    }

    public final int read()
    {
        if( pos < count )
        {
            // Masking maps bytes to 0..255, so a byte of -1 reads as 255 and -1 stays free to mean
            // end of stream.
            return buffer[pos++] & 0xFF;
        }
        return -1;
    }

    public final int read( byte[] b, int off, int len )
    {
        if( pos >= count )

            return -1;
        // A request is clamped to the bytes left: with count 10, pos 8 and len 5, the call copies
        // 2 bytes and returns 2.
        if( pos + len > count )
            len = count - pos;

        System.arraycopy( buffer, pos, b, off, len );
        pos += len;

        return len;
    }

    public final long skip( long n )
    {
        if( pos + n > count )
            n = count - pos;
        // A negative n returns 0 and leaves the position unchanged.
        if( n < 0 )
            return 0;
        pos = (int)( pos + n );

        return n;
    }
}
