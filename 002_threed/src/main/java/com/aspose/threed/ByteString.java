/*
 * Holds its own copy of a slice of a byte array and decodes it as UTF-8 text on the first toString
 * call. The decoded text is then cached and returned on later calls.
 */
package com.aspose.threed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** 
 Represents the byte array in the parsed PDF.

*/
final class ByteString
{
    byte[] bytes;
    private java.lang.String cached;
    public ByteString(byte[] bytes, int offset, int length)
    {
        // The copy means later changes to the caller's array do not affect this object.
        this.bytes = new byte[length];
        
        System.arraycopy(bytes, offset, this.bytes, 0, length);
    }

    @Override
    public final java.lang.String toString()
    {
        if (cached == null)
        {
            cached = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(bytes)).toString();
        }

        return cached;
    }
}
