/*
 * Collects written bytes in a growable array, where size counts the bytes written and buf may be
 * longer, and toInputStream lets them be read back.
 */
package com.velbelix.opensphere.util;

import java.io.InputStream;
import java.io.OutputStream;

public class ByteBufferOutput extends OutputStream
{
    protected byte buf[] = null;
    protected int size = 0;

    public ByteBufferOutput()
    {
        // The default starting capacity is 5 * 1024 = 5120 bytes.
        this( 5 * 1024 );
    }

    public ByteBufferOutput( int initialSize )
    {
        size = 0;
        buf = new byte[initialSize];
    }

    private void ensureCapacity( int minCapacity )
    {
        if( minCapacity > buf.length )
        {
            byte oldbuf[] = buf;
            // Doubling avoids a reallocation on every small write: a 5120-byte buffer that needs
            // 6000 grows to 10240, and one that needs 12000 grows to exactly 12000.
            buf = new byte[Math.max( minCapacity, 2 * buf.length )];
            System.arraycopy( oldbuf, 0, buf, 0, oldbuf.length );
        }
    }

    public int getSize()
    {
        return size;
    }

    public final void write( byte[] b )
    {
        ensureCapacity( size + b.length );
        System.arraycopy( b, 0, buf, size, b.length );
        size += b.length;
    }

    public final void write( byte[] b, int off, int len )
    {
        ensureCapacity( size + len );
        System.arraycopy( b, off, buf, size, len );
        size += len;
    }

    public final void write( int b )
    {
        ensureCapacity( size + 1 );
        buf[size++] = (byte)b;
    }

    public void reset()
    {
        // The allocated array is kept, and later writes overwrite it from the start.
        size = 0;
    }

    public InputStream toInputStream()
    {
        // The stream shares buf and stops at the size at this moment; after a write that grows the
        // buffer, the new data goes to a new array and the stream does not see it.
        return new ByteArrayInput( buf, size );
    }

}
