/*
 * Decodes a binary X token stream into XToken values. readToken turns each record, a 16-bit type
 * code followed by a payload that depends on the type, into one token. The typed readers either
 * check the type code themselves or pull tokens through the base class. readInt and readFloat keep
 * a cursor into the last integer or float list they read, so repeated scalar reads walk one list
 * element by element and fetch a new record only when it runs out. The doublePrecision flag, fixed
 * at construction, decides whether float lists hold 8-byte or 4-byte values.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.UUID;

final class BinaryXTokenReader extends XTokenStream {
    private EndianBinaryReader reader;
    private boolean doublePrecision;
    private Charset charset;
    /**
     * Integer list being consumed by readInt, with intIndex as the next position to return; null
     * until the first list is read.
     */
    private int[] intBuffer;
    private int intIndex;
    /**
     * Float list being consumed by readFloat, with floatIndex as the next position; it is replaced
     * whenever a new float-list token is fetched.
     */
    private float[] floatBuffer;
    private int floatIndex;

    public BinaryXTokenReader(Stream stream, Charset charset, boolean doublePrecision) {

        this.charset = charset;
        this.reader = new EndianBinaryReader(stream, charset);
        this.doublePrecision = doublePrecision;
    }

    @Override
    protected final boolean readToken(XToken token) throws IOException, ParseException {
        // Resets the token first, so a call at end of stream leaves it empty instead of holding
        // the previous token's type and value.
        token.assign(new XToken());
        if (this.reader.isAtEnd()) return false;
        token.type = this.reader.readShort();
        // Type codes without a case here carry no payload bytes, so only the type is set and the
        // value stays as the fresh XToken left it.
        switch (token.type) {
            case 7:
                token.value = this.readFloats();
                break;
            case 6:
                token.value = this.readIntArrayInto(null);
                break;
            case 3:
                token.value = this.reader.readInt();
                break;
            case 2:
                token.value = this.readStringValue();
                break;
            case 1:
                // Name records are a 4-byte byte count followed by that many bytes, decoded with
                // the charset given at construction.
                int size = this.reader.readInt();
                byte[] nameBytes = this.reader.readBytes(size);
                token.value = this.charset.decode(ByteBuffer.wrap(nameBytes)).toString();
                break;
            case 5:
                int data1 = this.reader.readInt();
                short data2 = this.reader.readShort();
                short data3 = this.reader.readShort();
                byte[] data4 = this.reader.readBytes(8);
                // The 32-bit field fills the top half of the most significant bits, with the two
                // 16-bit fields below it. data3 is masked with 0xffff so its sign extension cannot
                // overwrite data2's bits, and the 32-bit mask keeps data2's sign extension out of
                // data1's half. The trailing 8 bytes form the least significant bits.
                token.value = new UUID((long) data1 << 32 | (data2 << 16 | data3 & 0xffff) & 4294967295L, BinaryReader.readLong(data4));
                break;
        }
        return true;
    }

    /**
     * Reads the 2-byte type code straight from the binary reader without consulting pending
     * tokens, and throws ImportException on a mismatch.
     */
    private void expectToken(int type) throws IOException {
        short typeInt = this.reader.readShort();
        if (typeInt != type)
        {
            throw new ImportException("Unexpected token type");
        }
    }

    @Override
    public final int[] readIntArray() throws IOException {
        this.expectToken(6);
        return this.readIntArrayInto(null);
    }

    /**
     * Reads the next integer from the current int list; a new list is read
     * from the pending tokens or the stream once the current one is used up.
     */
    @Override
    public final int readInt() throws IOException, ParseException {
        if (this.intBuffer == null || this.intIndex >= this.intBuffer.length) {
            if (!this.pending.isEmpty()) {
                // A pending token has already been decoded from the stream, so reading bytes here
                // instead would skip over it.
                this.intBuffer = (int[]) this.readValue(6); 
            }
            else {
                this.expectToken(6);
                // Passing the spent buffer lets readIntArrayInto reuse it when the new list has
                // the same length; this is sound because every element of it has already been
                // returned.
                this.intBuffer = this.readIntArrayInto(this.intBuffer);
            }
            this.intIndex = 0;
        }

        return this.intBuffer[this.intIndex++];
    }

    private int[] readIntArrayInto(int[] buffer) throws IOException {
        int size = this.reader.readInt();
        if (size < 0) {
            throw new ImportException("Invalid array size");
        }
        // The caller's buffer is reused only on an exact length match; for example, a spent
        // 4-element buffer serves a new list of 4, while a list of 5 gets a new array.
        int[] intArray = buffer != null && buffer.length == size ? buffer : new int[size];
        for (int i = 0; i < intArray.length; i++)
        {
            intArray[i] = this.reader.readUInt();
        }
        return intArray;
    }

    @Override
    public final float readFloat() throws IOException, ParseException {
        if (this.floatBuffer == null || this.floatIndex >= this.floatBuffer.length) {
            XToken token = new XToken();
            // Goes through nextToken, so pending tokens are honoured, unlike readFloatArray, which
            // checks the raw type code.
            this.nextToken(token);
            // Single float and integer tokens are returned directly and leave any float list
            // untouched; an integer token holding 3 yields 3.0f.
            if (token.type == 42) {
                return ((Float) token.value); 
            }
            if (token.type == 3) {
                return (int) token.value; 
            }
            if (token.type == 7) {
                // For example, a list {1.5, 2.5} serves the next two calls, and a third call
                // fetches a new token.
                this.floatBuffer = (float[]) token.value; 
            } else {
                throw new ImportException("Unexpected token type");
            }
            this.floatIndex = 0;
        }

        return this.floatBuffer[this.floatIndex++];
    }

    @Override
    public final float[] readFloatArray() throws IOException {
        this.expectToken(7);
        return readFloats();
    }

    private float[] readFloats() throws IOException {
        int length = this.reader.readInt();
        if (length < 0) {
            throw new ImportException("Invalid array size");
        }
        float[] data = new float[length];
        for (int i = 0; i < length; i++) {
            if (this.doublePrecision) {
                // Doubles are narrowed to float, so precision beyond float range is lost on
                // import.
                data[i] = (float)this.reader.readDouble();
            } else {
                data[i] = this.reader.readFloat();
            }
        }

        return data;
    }

    @Override
    public final String readString() throws IOException, ParseException {
        this.expectToken(2);
        return readStringValue();
    }

    private String readStringValue() throws IOException, ParseException {
        int size = this.reader.readInt();
        byte[] bytes = this.reader.readBytes(size);
        String stringValue = this.charset.decode(ByteBuffer.wrap(bytes)).toString();
        // After the string is decoded, one further token is read and dropped, so a string value
        // always consumes the record that follows it as well.
        this.nextRequired(new XToken());
        return stringValue;
    }
}
