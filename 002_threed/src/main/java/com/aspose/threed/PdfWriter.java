/*
 * Serializes a parsed PDF document to a stream. writeDocument writes the header, then the source
 * object of each cross-reference entry, then a binary cross-reference stream and the startxref
 * trailer. All output passes through writeBytes, which advances position so object offsets can be
 * recorded, and stores the last byte so writeSeparatorIfNeeded can keep adjacent tokens apart.
 * writeObject dispatches on the runtime type of a value and recurses through arrays, dictionaries,
 * streams and indirect objects. Text is encoded into one shared scratch buffer and written out
 * before the next write reuses it.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** 
 Minimalistic PDF serializer.

*/
final class PdfWriter implements Closeable
{
    /**
     * The target stream; close() closes it.
     */
    private final Stream output;
    /**
     * Scratch space shared by writeByte, writeChar, writeChars and writeString.
     */
    private final byte[] buffer = new byte[4096];
    /**
     * Count of bytes written so far, which is the file offset of the next byte because it starts
     * at 0 and every write goes through writeBytes.
     */
    private long position;
    private Charset charset = StandardCharsets.UTF_8;
    /**
     * Last byte written, checked by writeSeparatorIfNeeded.
     */
    private byte lastByte;
    /**
     * Lines end with a single LF.
     */
    private char[] newline = new char[]{'\n'};
    public PdfWriter(Stream output)
    {
        this.output = output;
    }

    /** 
     Write document to Stream.

     @param reader Document parsed earlier

    */
    public final void writeDocument(PdfDocumentReader reader) throws IOException {
        // writeComment adds the leading '%', which gives the "%PDF-1.7" header line.
        writeComment(new PdfValueHolder("PDF-1.7"));
        // A second comment line of four bytes, each above 127, follows the usual PDF convention
        // that marks the file as holding binary data.
        writeComment(new PdfValueHolder(new byte[]{(byte)0xE2, (byte)0xE3, (byte)0xC5, (byte)0xD7}));
        // Parallel to xrefEntries; 0 marks a slot where nothing was written. The header comes
        // first, so no object can start at offset 0.
        long[] offsets = new long[reader.xrefEntries.length];
        for (int i = 0; i < reader.xrefEntries.length; i++)
        {
            ReadState obj;
            // Entries that are null or have no source stay at offset 0 and become free entries.
            if ((obj= reader.xrefEntries[i]) == null || obj.source == null) continue;
            // The offset is recorded before the object is written, so it points at the object's
            // first byte.
            offsets[i] = position;
            writeObject(obj.source);
        }

        // The cross-reference stream starts after every object, so this is the largest offset in
        // the file.
        long xrefOffset = position;
        MemoryStream ms = new MemoryStream();
        // find the valid reference
        int start = 0;
        // If no offset is nonzero, start stays 0 and every slot is listed.
        int length = offsets.length;
        // Leading empty slots are skipped, but later ones are kept. For example, offsets [0, 0,
        // 15, 0, 90] give start 2 and length 3, listed as /Index [2 3].
        for (int i = 0; i < offsets.length; i++)
        {
            if (offsets[i] != 0)
            {
                start = i;
                length = offsets.length - i;
                break;
            }
        }

        // Each entry matches /W [1 offsetWidth 1]: the type, an offset of at least three bytes
        // wide enough for every written offset, and a one-byte generation.
        int offsetWidth = 3;
        while (offsetWidth < 8 && (xrefOffset >>> (8 * offsetWidth)) != 0) offsetWidth++;
        // Each entry takes 1 + offsetWidth + 1 bytes. The width is sized from xrefOffset, which
        // bounds every object offset: 20000000 exceeds 0xFFFFFF, so four bytes are used.
        for (int i = start; i < start + length; i++)
        {
            // Empty slots become free entries of type 0 with zero offset and generation.
            if (offsets[i] == 0)
            {
                // type = 0
                ms.writeByte((byte)0);
                // Extra zero bytes keep free entries the same width as used ones when offsetWidth
                // is above 3.
                for (int k = 3; k < offsetWidth; k++) ms.writeByte((byte)0);
                // bytes 1-3: field1
                ms.writeByte((byte)0);
                ms.writeByte((byte)0);
                ms.writeByte((byte)0);
                // byte 4: field2
                ms.writeByte((byte)0);
            }
            else
            {
                // type
                ms.writeByte((byte)1);
                // The offset is written big-endian in offsetWidth bytes. For example, with three
                // bytes 70000 is 0x011170 and is written as 01 11 70.
                long field1 = offsets[i];
                // Writes the offset bytes above the low three, most significant first; when
                // offsetWidth is 3 this loop writes nothing.
                for (int k = offsetWidth - 1; k >= 3; k--) ms.writeByte((byte)(field1 >>> (8 * k)));
                // bytes 1-3: field1
                ms.writeByte((byte)(field1 >>>16));
                ms.writeByte((byte)(field1 >>>8));
                ms.writeByte((byte)(field1));
                // byte 4: field2
                ms.writeByte((byte)0);
            }
        }

        // Rewinds so the stream source reads the entries from their first byte.
        ms.seek(0, 0);
        StreamSource stm = new StreamSource(reader, ms);
        // /W is [1 offsetWidth 1], matching the byte layout written above.
        stm.dictionary.putEntry(PdfName.widthsKey, new PdfArray(1, offsetWidth, 1));
        // /Index lists only the range from start to the end of the table.
        stm.dictionary.putEntry(PdfName.indexKey, new PdfArray(start, length));
        // The cross-reference stream itself takes object number xrefEntries.length, so /Size is
        // one more than the table length.
        stm.dictionary.putEntry(PdfName.sizeKey, reader.xrefEntries.length + 1);
        stm.dictionary.putEntry(PdfName.lengthKey, ms.getLength());
        stm.dictionary.putEntry(PdfName.typeKey, PdfName.xrefKey);
        // The trailer entries live in this stream dictionary, so the catalog reference goes here.
        stm.dictionary.putEntry(PdfName.rootKey, reader.catalogRef);
        // xrefOffset was taken before this call, so startxref points at this object's "N 0 obj"
        // line.
        writeIndirectObject(new ObjectEntry(reader.xrefEntries.length, 0, stm));
        writeNewlineTerminated("startxref");
        writeNewlineTerminated(Long.toString(xrefOffset));
        // writeComment adds its own '%', which produces the "%%EOF" end marker.
        writeComment(new PdfValueHolder("%EOF"));
    }

    /**
     * The single point where bytes reach the output; it keeps position and lastByte current.
     */
    private void writeBytes(byte[] source, int offset, int length) throws IOException {
        position += length;
        output.write(source, offset, length);
        lastByte = source[ offset + length - 1];
    }

    /**
     * Stops two tokens from running together. A name such as /Length followed by 42 becomes
     * "/Length 42" instead of "/Length42", while after '[' or '>' nothing is added.
     */
    private void writeSeparatorIfNeeded() throws IOException {
        if (Character.isLetterOrDigit((char)lastByte))
        {
            writeChar(' ');
        }
    }

    private void writeBytes(byte[] bytes) throws IOException {
        writeBytes(bytes, 0, bytes.length);
    }

    /**
     * The byte is placed in the shared buffer so the same writeBytes path updates position and
     * lastByte.
     */
    private void writeByte(byte value) throws IOException {
        buffer[0] = value;
        writeBytes(buffer, 0, 1);
    }

    /**
     * The char is narrowed to one byte, so only codes up to 255 keep their value.
     */
    private void writeChar( char ch) throws IOException {
        buffer[0] = (byte)ch;
        writeBytes(buffer, 0, 1);
    }

    private void writeChars(char[] text) throws IOException {
        java.nio.charset.Charset encoding = null;
        int length = text.length;
        // No encoding is passed in, so the charset field (UTF-8) is used.
        length = TextEncoding.encodeChars(encoding != null ? encoding : charset, text, 0, length, buffer, 0);
        writeBytes(buffer, 0, length);
    }

    private void writeString(String text, java.nio.charset.Charset enc) throws IOException {
        int length = text.length();
        // A null enc falls back to the charset field.
        length = TextEncoding.encodeString(enc != null ? enc : charset, text, 0, length, buffer, 0);
        writeBytes(buffer, 0, length);
    }

    private void writeRaw(String text) throws IOException {
        writeString(text, null);
    }

    private void writeLine(String text, java.nio.charset.Charset enc) throws IOException {
        writeString(text, enc);
        writeChars(newline);
    }

    private void writeNewlineTerminated( java.lang.String text) throws IOException {
        writeLine(text, null);
    }

    /**
     * The order of checks matters. Byte arrays are tested before the general array case, so they
     * become hex strings rather than arrays of numbers. Null matches no branch and reaches the
     * UnsupportedOperationException, as does any other unlisted type.
     */
    private void writeObject( Object value) throws IOException {
        if (value instanceof PdfName)
        {
            writeName((PdfName)value);
        }
        else if (value instanceof ObjectEntry)
        {
            writeIndirectObject((ObjectEntry)value);
        }
        else if (value instanceof PdfIndirectReference)
        {
            PdfIndirectReference r = (PdfIndirectReference)value;
            // Written as "N G R"; writeLong inserts a space first if the previous token ended in a
            // letter or digit.
            writeLong(r.number);
            writeChar(' ');
            writeLong(r.generation);
            writeChar(' ');
            writeChar('R');
        }
        else if (value instanceof PdfDictionary)
        {
            writeDictionary((PdfDictionary)value);
        }
        else if (value instanceof PdfStream)
        {
            PdfStream stm = (PdfStream)value;
            PdfDictionary[] dict = new PdfDictionary[1];
            // The dictionary written is the one encode places in dict[0], not the stream's own
            // dictionary field.
            byte[] data = stm.encode(dict);
            writeDictionary(dict[0]);
            // The dictionary, the "stream" keyword, the data and "endstream" each start on their
            // own line.
            writeChars(newline);
            writeNewlineTerminated("stream");
            writeBytes(data, 0, data.length);
            writeNewlineTerminated("endstream");
        }
        else if (value instanceof byte[] || value instanceof Byte[])
        {
            // Boxed Byte arrays are converted so both forms share the hex path.
            byte[] buf = value instanceof Byte[] ? ArrayConverter.toPrimitive((Byte[]) value) : (byte[]) value;

            // Binary data is written as a hex string.
            writeChar('<');
            for (int i = 0; i < buf.length; i++)
            {
                byte b = buf[i];
                // Each byte gives two uppercase hex digits, high nibble first: 0xA7 becomes "A7",
                // so {0xA7, 0x01} is written as <A701>.
                int value1 = (b & 0xFF) >>> 4;
                writeByte((byte)HEX_DIGITS[value1]);
                int value2 = (b & 0xFF) & 0x0F;
                writeByte((byte)HEX_DIGITS[value2]);
            }

            writeChar('>');
        }
        else if (value instanceof java.util.List || (value != null && value.getClass().isArray()))
        {
            // Lists are written as they are; other Java arrays are first converted to a list.
            List<?> array = (value instanceof java.util.List ) ? (java.util.List <?>)value : ArrayConverter.toList(value);
            writeArray(array);
        }
        else if (value instanceof PdfArray)
        {
            writeArray(Arrays.asList(((PdfArray)value).getValues()));
        }
        else if (value instanceof ByteString)
        {
            ByteString s = (ByteString)value;
            // The raw bytes are written as a literal string, escaped by escapeBytes.
            writeBytes(escapeBytes(s));
        }
        else if (value instanceof String)
        {
            String s = (String)value;
            // escapeString produces only ASCII characters, so the UTF-8 encoding writes one byte
            // per character.
            writeRaw(escapeString(s));
        }
        else if (value instanceof Boolean)
        {
            boolean b = (Boolean)value;
            // A keyword after a number or name needs a space to stay a separate token.
            writeSeparatorIfNeeded();
            if (b)
            {
                writeRaw("true");
            }
            else
            {
                writeRaw("false");
            }
        }
        else if (value instanceof Double)
        {
            double d = (double)value;
            // Doubles are narrowed to float precision before formatting.
            writeFloat((float)d);
        }
        else if (value instanceof Float)
        {
            float f = (Float)value;
            writeFloat(f);
        }
        else if (value instanceof Integer)
        {
            // Integer and Long share the same decimal output path.
            writeLong((int)value);
        }
        else if (value instanceof Long)
        {
            writeLong((long)value);
        }
        else
        {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Items are separated by single spaces; an empty list gives "[]".
     */
    private void writeArray(List<?> items) throws IOException {
        int length = items.size();

        // Write opening array bracket.
        writeChar('[');

        for (int i = 0; i < length; i++)
        {
            // Write item separator.
            if (i > 0) writeChar(' ');

            // Write array item.
            writeObject(items.get(i));
        }

        // Write closing bracket.
        writeChar(']');
    }

    /**
     * Writes "N G obj", the value, a newline, then "endobj". The preceding output ends in a
     * newline, so no separator is inserted before N.
     */
    private void writeIndirectObject(ObjectEntry item) throws IOException {
        // N G obj
        writeLong(item.number);
        writeChar(' ');
        writeLong(item.generation);
        writeChar(' ');
        writeNewlineTerminated("obj");
        writeObject(item.value);
        writeChars(newline);
        writeNewlineTerminated("endobj");
    }

    /**
     * Letters and digits are copied as they are, and every other character becomes '#' plus two
     * hex digits. For example, "Font Name" becomes "/Font#20Name".
     */
    private void writeName(PdfName name) throws IOException {
        // Write naming symbol.
        writeChar('/');
        for (int i = 0; i < name.name.length(); i++)
        {
            char c = name.name.charAt(i);
            if (Character.isLetterOrDigit(c))
            {
                writeChar(c);
            }
            else
            {
                // Other characters are written as #xx with two hex digits.
                writeChar('#');
                String b = String.format("%02X", (int) c);
                writeRaw(b);
            }
        }
    }

    /**
     * Called by every integer output path, so the separator check covers numbers that follow names
     * or other numbers.
     */
    private void writeLong(long value) throws IOException {
        // Write number.
        writeSeparatorIfNeeded();
        writeRaw(Long.toString(value));
    }

    private void writeFloat(float value) throws IOException {
        // Write number.
        writeSeparatorIfNeeded();
        // toPlainString avoids exponent notation, which PDF numbers do not allow: 1.0E-5 becomes
        // "0.000010". NaN and infinities fall back to Float.toString.
        writeRaw(Float.isFinite(value) ? new java.math.BigDecimal(Float.toString(value)).toPlainString() : Float.toString(value));
    }

    /**
     * A text comment is encoded and newline-terminated; a byte comment is written raw and then
     * followed by a newline.
     */
    private void writeComment( PdfValueHolder comment) throws IOException {
        // Write comment.
        writeChar('%');
        if (comment.text != null) {
            writeNewlineTerminated(comment.text);
        } else  {
            writeBytes(comment.bytes);
            writeChars(newline);
        }
    }

    /**
     * Each key name is followed directly by its value, with a space only where
     * writeSeparatorIfNeeded asks for one, giving output such as "<</Type/XRef/W[1 3 1]>>". Entry
     * order is the dictionary's iteration order.
     */
    private void writeDictionary(PdfDictionary dict) throws IOException {

        // Open dictionary.
        writeRaw("<<");
        for (Map.Entry<PdfName, Object> entry : dict)
        {
            PdfName key = entry.getKey();
            writeName(key);
            writeObject(entry.getValue());
        }

        // Close dictionary.
        writeRaw(">>");
    }

    /**
     * Builds a parenthesised literal string. Delimiters and control characters with short escapes
     * get a backslash form, printable ASCII is copied, and all other bytes become three-digit
     * octal escapes.
     */
    private static byte[] escapeBytes(ByteString item) throws IOException {
        // Write constant.
        try (MemoryStream result = new MemoryStream())
        {
            result.writeByte((byte)('('));
            for (int i = 0; i < item.bytes.length; i++)
            {
                // Casting a byte to char sign-extends values of 128 and above to large chars that
                // match no case, so those bytes reach the default branch, which masks with 0xFF.
                switch ((char)item.bytes[i])
                {
                    case '\\':
                        result.writeByte((byte)'\\');
                        result.writeByte((byte)'\\');
                        break;

                    case '(':
                        result.writeByte((byte)('\\'));
                        result.writeByte((byte)('('));
                        break;

                    case ')':
                        result.writeByte((byte)('\\'));
                        result.writeByte((byte)(')'));
                        break;

                    case '\n':
                        result.writeByte((byte)('\\'));
                        result.writeByte((byte)('n'));
                        break;

                    case '\r':
                        result.writeByte((byte)('\\'));
                        result.writeByte((byte)('r'));
                        break;

                    case '\t':
                        result.writeByte((byte)('\\'));
                        result.writeByte((byte)('t'));
                        break;

                    case '\b':
                        result.writeByte((byte)('\\'));
                        result.writeByte((byte)('b'));
                        break;

                    case '\f':
                        result.writeByte((byte)('\\'));
                        result.writeByte((byte)('f'));
                        break;

                    default:
                        if ((0xFF & item.bytes[i]) >= 32 && (0xFF & item.bytes[i]) < 127) result.writeByte(item.bytes[i]);
                        else
                        {
                            result.writeByte((byte)('\\'));
                            String octal = Integer.toOctalString(0xFF & item.bytes[i]);
                            // The octal form is padded to three digits: 7 becomes "\007", 27
                            // (octal "33") becomes "\033", and 233 (octal "351") becomes "\351".
                            if (octal.length() == 1) 
                            {
                                
                                result.writeByte((byte)('0'));
                                result.writeByte((byte)('0'));
                            } 
                            else if (octal.length() == 2) result.writeByte((byte)('0'));
                            // The octal digits are ASCII, so each digit becomes one byte.
                            java.nio.ByteBuffer buf = StandardCharsets.US_ASCII.encode(octal);
                            byte[] arr = StreamDataOutput.toBytes(buf);
                            result.write(arr, 0, arr.length);
                        }

                        break;
                }
            }

            result.writeByte((byte)(')'));
            return result.toArray();
        }
    }

    /**
     * Applies the same escaping as escapeBytes to a String. For example, "a(b)" becomes
     * "(a\(b\))". Text with a char above 255 is written as its UTF-16BE bytes after the FE FF
     * byte order mark, the form PDF readers take for such a text string.
     */
    public static String escapeString(String text) {
        for (int i = 0; i < text.length(); i++)
            if (text.charAt(i) > 255) return escapeString(new String(text.getBytes(StandardCharsets.UTF_16), StandardCharsets.ISO_8859_1));
        StringBuilder escaped = new StringBuilder();
        escaped.append('(');
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '\\':
                    escaped.append("\\\\");
                    break;

                case '(':
                    escaped.append("\\(");
                    break;

                case ')':
                    escaped.append("\\)");
                    break;

                case '\n':
                    escaped.append("\\n");
                    break;

                case '\r':
                    escaped.append("\\r");
                    break;

                case '\t':
                    escaped.append("\\t");
                    break;

                case '\b':
                    escaped.append("\\b");
                    break;

                case '\f':
                    escaped.append("\\f");
                    break;

                default:
                    if (c >= ' ' && c < 127) escaped.append(c);
                    else
                    {
                        escaped.append('\\');
                        // Only chars up to 255 reach this point, so the octal form has at most
                        // three digits; for example, ESC (27) becomes "\033".
                        String octal = Integer.toOctalString(c);
                        if (octal.length() == 1) escaped.append("00");
                        else if (octal.length() == 2) escaped.append("0");
                        escaped.append(octal);
                    }

                    break;
            }
        }

        escaped.append(')');
        return escaped.toString();
    }

    /**
     * Uppercase digits, indexed by nibble value 0 to 15.
     */
    private static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    @Override
    public final void close() throws IOException {
        output.close();
    }
}
