/*
 * Reads PDF syntax from a Stream one byte at a time and turns it into the objects
 * PdfDocumentReader works with. parseDocument checks the header, finds the startxref offset in the
 * last 100 bytes, walks the cross-reference tables or streams and their Prev links, and then
 * passes the key to initCrypt. All reading goes through peek, read and unread, which share a small
 * last-in-first-out pushback array on top of the stream, so every seek must either clear that
 * array or account for it. mark and reset save and restore the pushback together with the stream
 * position, which lets parseNumberOrReference and parseDictionary back out of a guess. One token
 * buffer is reused by the name, keyword, string and comment readers.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

final class PdfParser
{
    /**
     * Last-in-first-out stack of bytes already taken from source but not yet consumed. peek and
     * unread push onto it and read pops from it first, so bytes must be unread in the reverse of
     * the order they were read; its 10 slots limit how many can be pending at once.
     */
    private byte[] pushback;
    private int pushbackLength;
    /**
     * Copies of the pushback stack, its length and the raw stream position, taken by mark, so that
     * reset can restore the exact logical position.
     */
    private byte[] savedBuffer;
    private int savedLength;
    private long savedPosition;
    /**
     * Scratch buffer shared by parseName, readKeyword, parseLiteralString and parseComment; each
     * one resets tokenLength first, so the contents are valid only until the next token is read.
     */
    private byte[] tokenBuffer;
    private int tokenLength;
    /**
     * Null when the parser was built with createDocument false; stream lengths are then used as
     * literal values and new references get a null document.
     */
    private PdfDocumentReader document;
    Stream source;
    private byte[] singleByte;
    /**
     * Copies the Root, Encrypt and ID entries of a trailer dictionary into the document. Root and
     * Encrypt are stored only as indirect references, and any other value sets the field to null;
     * for ID, either a byte array or the first element of an array is stored as rawData. A missing
     * key leaves the earlier value unchanged.
     */
    private void readTrailerInfo(final PdfDictionary dict) {
        final Object[] rootObj = { null };
        final Object[] encObj = { null };
        final Object[] idObj = { null };
        if (dict.tryGet(PdfName.rootKey, rootObj)) {
            this.document.catalogRef = ((rootObj[0] instanceof PdfIndirectReference) ? ((PdfIndirectReference)rootObj[0]) : null);
        }
        if (dict.tryGet(PdfName.encryptKey, encObj)) {
            this.document.encryptRef = ((encObj[0] instanceof PdfIndirectReference) ? ((PdfIndirectReference)encObj[0]) : null);
        }
        if (dict.tryGet(PdfName.idKey, idObj)) {
            if (idObj[0] instanceof byte[] || idObj[0] instanceof Byte[]) {
                this.document.rawData = ((idObj[0] instanceof byte[]) ? ((byte[])idObj[0]) : null);
            }
            else if (idObj[0] instanceof PdfArray) {
                final Object[] idArray = ((idObj[0] instanceof PdfArray) ? ((PdfArray)idObj[0]) : null).getValues();
                if (idArray.length > 0 && (idArray[0] instanceof byte[] || idArray[0] instanceof Byte[])) {
                    this.document.rawData = ((idArray[0] instanceof byte[]) ? ((byte[])idArray[0]) : null);
                }
            }
        }
    }
    /**
     * Allocates the pushback, mark and token buffers. When createDocument is set, it also creates
     * a PdfDocumentReader that holds this parser, so references and stream lengths can later be
     * resolved through it.
     */
    PdfParser(final Stream stream, final boolean createDocument) {
        super();
        this.tokenLength = 0;
        try
        {
            this.pushback = new byte[10];
            this.savedBuffer = new byte[10];
            this.tokenBuffer = new byte[1000];
            this.singleByte = new byte[1];
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        this.source = stream;
        if (createDocument) {
            this.document = new PdfDocumentReader(this);
        }
    }

    /**
     * Throws ImportException when the header is not PDF. Returns null when the tail is not
     * startxref, an offset and %%EOF, when the offset does not parse, or when a cross-reference
     * stream lacks Type XRef. On success the parser is left at offset 0.
     */
    public static PdfDocumentReader parseDocument(final Stream stream, final byte[] cryptKey) throws IOException {
        final byte[] headerBuf = new byte[10];
        stream.read(headerBuf, 0, 10);
        final String version = PdfFormatDetector.readPdfVersion(headerBuf);
        if (version == null) {
            throw new ImportException("Cannot open a file that is not PDF");
        }
        // Only the last 100 bytes are examined, so the three trailing lines and any blank lines
        // after them must fit inside that window.
        final int bufLength = 100;
        final int lineCount = 3;
        final byte[] buffer = new byte[bufLength];
        final String[] lines = new String[lineCount];
        // read the last lines of the file: "startxref", the offset and "%%EOF"
        stream.seek(-bufLength, 2);
        stream.read(buffer, 0, bufLength);
        int endIndex = buffer.length;
        // Lines are cut from the end backwards: the first inner loop skips trailing CR and LF to
        // find a line's last byte, and the second scans back to the break before it. For a tail
        // ending in startxref, LF, 1234, LF, %%EOF, LF, pass 2 yields %%EOF, pass 1 yields 1234
        // and pass 0 yields startxref, each pass resuming at the break the previous one stopped
        // on.
        for (int i = lineCount - 1; i >= 0; --i) {
            int newlineIndex = -1;
            for (int j = endIndex - 1; j > 0; --j) {
                if ((buffer[j] & 0xFF) != 13 && (buffer[j] & 0xFF) != 10) {
                    newlineIndex = j;
                    break;
                }
            }
            int startIndex = -1;
            for (int j = newlineIndex + 1 - 2; j > 0; --j) {
                if (buffer[j] == 13 || buffer[j] == 10) {
                    startIndex = j;
                    break;
                }
            }
            lines[i] = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(buffer, startIndex + 1, newlineIndex + 1 - (startIndex + 1))).toString();
            endIndex = startIndex + 1;
        }
        if (!"%%EOF".equals(lines[2]) || !"startxref".equals(lines[0])) {
            return null;
        }
        final long[] offsetHolder = new long[1];
        if (!ArrayConverter.tryParseLong(lines[1], offsetHolder)) {
            return null;
        }
        final long xrefOffset = offsetHolder[0];
        final PdfParser parser = new PdfParser(stream, true);
        final PdfDocumentReader doc = parser.document;
        final long offset = xrefOffset;
        boolean invalid = false;
        final Stream stream2 = parser.source;
        final PdfDocumentReader document = parser.document;
        // seekTo clears the pushback, so parsing begins exactly at the startxref offset.
        parser.seekTo(offset);
        final Object obj = parser.parseObject();
        // An xref keyword makes parseValue fill the document's entries and return a
        // PdfPlaceholder, while a numbered object at the offset gives an ObjectEntry, which is the
        // cross-reference stream form.
        if (obj instanceof PdfPlaceholder) {
            // a classic xref table is followed by its trailer
            final Object trailerObj = parser.parseObject();
            DictionaryHolder trailer = ((trailerObj instanceof DictionaryHolder) ? ((DictionaryHolder)trailerObj) : null);
            if (trailer != null) {
                parser.readTrailerInfo(trailer.dictionary);
                // Older tables are chained through Prev: each step seeks to the earlier table,
                // parses it so its entries reach the document, and then reads its trailer; only
                // the first trailer is passed to readTrailerInfo. The loop stops when a trailer
                // has no Prev or when the object after a table is not a trailer.
                while (trailer != null && trailer.dictionary.has(PdfName.prevKey)) {
                    // parseNumber stores Prev as an Integer, which this cast relies on.
                    stream2.seek((int)trailer.dictionary.get(PdfName.prevKey), 0);
                    parser.parseObject();
                    final Object nextTrailer = parser.parseObject();
                    trailer = ((nextTrailer instanceof DictionaryHolder) ? ((DictionaryHolder)nextTrailer) : null);
                }
            }
        }
        else if (obj instanceof ObjectEntry) {
            PdfStream xrefStream = ((((ObjectEntry)obj).value instanceof PdfStream) ? ((PdfStream)((ObjectEntry)obj).value) : null);
            // The value must be a stream whose Type is XRef; anything else marks the file invalid,
            // and parseDocument then returns null.
            if (xrefStream == null || !PdfName.same(PdfName.xrefKey, (PdfName)xrefStream.dictionary.get(PdfName.typeKey))) {
                invalid = true;
            }
            else {
                document.readObjectStream(xrefStream);
                parser.readTrailerInfo(xrefStream.dictionary);
                // Each earlier cross-reference stream reached through Prev is read as well, and
                // its trailer entries are applied after those of the newer stream.
                while (xrefStream.dictionary.has(PdfName.prevKey)) {
                    parser.seekTo((long)(int)xrefStream.dictionary.get(PdfName.prevKey));
                    final ObjectEntry entry = (ObjectEntry)parser.parseObject();
                    xrefStream = ((entry.value instanceof PdfStream) ? ((PdfStream)entry.value) : null);
                    if (xrefStream == null || !PdfName.same(PdfName.xrefKey, (PdfName)xrefStream.dictionary.get(PdfName.typeKey))) {
                        invalid = true;
                        break;
                    }
                    document.readObjectStream(xrefStream);
                    parser.readTrailerInfo(xrefStream.dictionary);
                }
            }
        }
        if (invalid) {
            return null;
        }
        // Rewinding to offset 0 with an empty pushback leaves the parser in a known state for
        // initCrypt and later reads.
        parser.seekTo(0L);
        doc.initCrypt(cryptKey);
        return doc;
    }
    /**
     * A leading percent sign yields a PdfValueHolder with the comment text, and a leading digit
     * tries the reference and object forms. Anything else, including leading whitespace, goes to
     * parseValue, which skips the whitespace first.
     */
    public final Object parseObject() throws IOException {
        final byte ch = this.peek();
        if (ch == 37) {
            return this.parseComment();
        }
        if (Character.isDigit((char)ch)) {
            return this.parseNumberOrReference();
        }
        return this.parseValue();
    }
    /**
     * Chooses a parser from the first byte that is not whitespace. Keywords are read whole and
     * must match exactly, so any other word starting with t, f, x or n throws
     * IllegalStateException, and an unknown leading byte throws ImportException.
     */
    private Object parseValue() throws IOException {
        this.skipWhitespace();
        final byte ch = this.peek();
        switch ((char)ch) {
            case '/': {
                return this.parseName();
            }
            case '<': {
                // Peeking past the first '<' decides between a dictionary and a hex string.
                // Unreading the '<' puts it on top of the peeked byte, so both come back out in
                // stream order for whichever parser is chosen.
                this.read();
                final byte second = this.peek();
                this.unread(ch);
                if (second == 60) {
                    // A dictionary reached here may be followed by stream data, so readStream is
                    // true.
                    return this.parseDictionary(true);
                }
                return this.parseHexString();
            }
            case '[': {
                return this.parseArray();
            }
            case '(': {
                return this.parseLiteralString();
            }
            case 't': {
                final String word = this.readKeyword();
                if ("true".equals(word)) {
                    return true;
                }
                if ("trailer".equals(word)) {
                    return this.parseTrailer();
                }
                throw new IllegalStateException("Unrecognized keyword " + word);
            }
            case 'f': {
                final String word = this.readKeyword();
                if ("false".equals(word)) {
                    return false;
                }
                throw new IllegalStateException("Unrecognized keyword " + word);
            }
            case 'x': {
                final String word = this.readKeyword();
                if ("xref".equals(word)) {
                    return this.parseXref();
                }
                throw new IllegalStateException("Unrecognized keyword " + word);
            }
            case 'n': {
                final String word = this.readKeyword();
                if ("null".equals(word)) {
                    return null;
                }
                throw new IllegalStateException("Unrecognized keyword " + word);
            }
            default: {
                if (isDigit(ch)) {
                    return this.parseNumberOrReference();
                }
                // A sign can only start a plain number, never an object number, so it bypasses
                // parseNumberOrReference.
                if (ch == 45 || ch == 43) {
                    return this.parseNumber();
                }
                throw new ImportException("This document contains unsupported PDF object");
            }
        }
    }
    /**
     * Called after the trailer keyword; the dictionary is read with readStream false, so no stream
     * keyword is looked for, and it is wrapped in a DictionaryHolder so parseDocument can tell a
     * trailer from an ordinary value.
     */
    private Object parseTrailer() throws IOException {
        final DictionaryHolder holder = new DictionaryHolder();
        this.skipWhitespace();
        holder.dictionary = (PdfDictionary)this.parseDictionary(false);
        return holder;
    }

    /**
     * Reads one or more subsections, each a header of first object number and count followed by
     * count entries of offset, generation and keyword. A keyword of f stores type 0 and any other
     * keyword stores type 1, for consecutive object numbers; a header of 0 3 sets objects 0, 1 and
     * 2. The loop repeats while the next byte is a digit, meaning another header follows.
     */
    private Object parseXref() throws IOException {
        final PdfPlaceholder ret = new PdfPlaceholder();
        int first;
        do {
            this.skipWhitespace();
            first = this.readDigits(100);
            this.skipWhitespace();
            final int count = this.readDigits(100);
            this.skipWhitespace();
            // readDigits can wrap past the int range and return a negative value. Each entry takes
            // at least one byte, so count cannot exceed what is left of the file, and the last
            // test keeps first + count from overflowing before it sizes the document.
            if (first < 0 || count < 0 || count > this.remainingBytes() || first > Integer.MAX_VALUE - count) {
                throw new ImportException("This document contains invalid cross-reference table");
            }
            this.document.ensureCapacity(first + count);
            for (int i = 0; i < count; ++i) {
                final int offset = this.readDigits(10);
                this.skipWhitespace();
                final int generation = this.readDigits(5);
                this.skipWhitespace();
                final String nextword = this.readKeyword();
                this.skipWhitespace();
                if ("f".equals(nextword)) {
                    this.document.setXrefEntry(first, 0, offset, generation);
                }
                else {
                    this.document.setXrefEntry(first, 1, offset, generation);
                }
                ++first;
            }
        } while (isDigit(this.peek()));
        return ret;
    }

    /**
     * Reads key and value pairs between '<<' and '>>', where each key must be a name. With
     * readStream set, a following stream keyword turns the result into a PdfStreamObject that
     * records the data offset and length and then skips the data; any other following word is
     * undone by reset, and the dictionary alone is returned.
     */
    private Object parseDictionary(final boolean readStream) throws IOException {
        this.expect('<');
        this.expect('<');
        final PdfDictionary dict = new PdfDictionary();
        while (this.notNext('>')) {
            this.skipWhitespace();
            final PdfName key = this.parseName();
            final Object value = this.parseValue();
            this.skipWhitespace();
            dict.putEntry(key, value);
        }
        this.expect('>');
        this.expect('>');
        if (!readStream) {
            return dict;
        }
        this.skipWhitespace();
        // The mark is taken before looking for the stream keyword, so a different word can be
        // pushed back intact.
        this.mark();
        final byte b = this.peek();
        if ((b & 0xFF) != 115) {
            return dict;
        }
        final String word = this.readKeyword();
        if (!"stream".equals(word)) {
            this.reset();
            return dict;
        }
        // Exactly one CR, LF or CRLF ends the stream keyword; skipping more could swallow data
        // bytes that happen to be whitespace.
        this.skipEol();
        // the length may be an indirect reference that the document resolves
        final Object lengthObject = dict.get(PdfName.lengthKey);
        // The cast needs the resolved Length to be an Integer; any other type raises
        // ClassCastException.
        final int lengthNumber = (int)((this.document == null) ? lengthObject : this.document.resolve(lengthObject));
        // currentOffset subtracts the pushed-back bytes, so this points at the first data byte
        // even when skipEol has peeked one.
        final long offset = this.currentOffset();
        final PdfStreamObject ret = new PdfStreamObject(this.document, lengthNumber, offset);
        ret.dictionary = dict;
        this.seekRelative(lengthNumber);
        this.skipWhitespace();
        this.expectKeyword("endstream");
        return ret;
    }
    /**
     * Returns the logical position, which is the raw stream position minus the bytes still waiting
     * in pushback. With the stream at 120 and one byte pushed back, the result is 119.
     */
    private long currentOffset() throws IOException {
        return this.source.seek(0L, 1) - this.pushbackLength;
    }
    /**
     * Finds the length by seeking to the end, then returns to the logical position with seekTo,
     * which drops the pushback; because that position excludes the pushed-back bytes, they are
     * simply read again.
     */
    private long remainingBytes() throws IOException {
        final long position = this.currentOffset();
        final long end = this.source.seek(0L, 2);
        this.seekTo(position);
        return end - position;
    }
    /**
     * Pushed-back bytes were already taken from the stream, so the raw move is shortened by their
     * count. With one byte pending and a length of 50, the stream moves 49 and the logical
     * position advances 50.
     */
    private void seekRelative(final int length) throws IOException {
        this.source.seek(length - this.pushbackLength, 1);
        this.pushbackLength = 0;
    }
    /**
     * The pushback is cleared because its bytes belonged to the old position.
     */
    final void seekTo(final long offset) throws IOException {
        this.source.seek(offset, 0);
        this.pushbackLength = 0;
    }
    /**
     * Elements go through parseValue, so numbers, references, names and nested containers can all
     * appear.
     */
    private PdfArray parseArray() throws IOException {
        final ArrayList<Object> items = new ArrayList<Object>();
        this.expect('[');
        while (this.notNext(']')) {
            items.add(this.parseValue());
        }
        this.expect(']');
        return new PdfArray(items.toArray(new Object[items.size()]));
    }
    /**
     * Returns an Integer when no '.' follows the digits, and a Double otherwise. For -3.25 the
     * sign is -1, the integer part 3 and the fraction 0.25, giving -3.25; for +.5 the result is 0
     * + 0.5.
     */
    private Object parseNumber() throws IOException {
        int sign = 1;
        final byte ch = this.peek();
        if (ch == 45 || ch == 43) {
            sign = ((ch == 45) ? -1 : 1);
            this.read();
        }
        final int integerPart = this.readDigits(100);
        if ((this.peek() & 0xFF) != 46) {
            return integerPart * sign;
        }
        final double fraction = this.parseFraction();
        return (integerPart + fraction) * sign;
    }

    /**
     * Reads up to the ')' that balances the opening '(' and returns raw bytes, not decoded text.
     * Listed escapes map to their control bytes, and any other escaped byte is kept without its
     * backslash. A backslash followed by digits reads up to three of them as octal: for \101 the
     * value goes 1, then 8, then 65.
     */
    private ByteString parseLiteralString() throws IOException {
        this.expect('(');
        this.tokenLength = 0;
        int parenthesisLevel = 0;
        while (true) {
            final byte ch = this.read();
            if (ch == 40) {
                ++parenthesisLevel;
            }
            else if (ch == 41) {
                if (parenthesisLevel == 0) {
                    return new ByteString(this.tokenBuffer, 0, this.tokenLength);
                }
                --parenthesisLevel;
            }
            else if (ch == 92) {
                final byte next = this.read();
                switch ((char)next) {
                    case 'n': {
                        this.appendChar('\n');
                        continue;
                    }
                    case 'r': {
                        this.appendChar('\r');
                        continue;
                    }
                    case 't': {
                        this.appendChar('\t');
                        continue;
                    }
                    case 'b': {
                        this.appendChar('\b');
                        continue;
                    }
                    case 'f': {
                        this.appendChar('\f');
                        continue;
                    }
                    case '(': {
                        this.appendChar('(');
                        continue;
                    }
                    case ')': {
                        this.appendChar(')');
                        continue;
                    }
                    case '\\': {
                        this.appendChar('\\');
                        continue;
                    }
                    default: {
                        if (isDigit(next)) {
                            int octal = next - 48;
                            for (int i = 0; i < 2; ++i) {
                                final byte b = this.peek();
                                if (!isDigit(b)) {
                                    break;
                                }
                                octal = octal * 8 + (this.read() - 48);
                            }
                            this.appendByte((byte)octal);
                            continue;
                        }
                        this.appendByte(next);
                        continue;
                    }
                }
            }
            // nested parentheses are kept as part of the string
            this.appendByte(ch);
        }
    }

    /**
     * Reads pairs of hex digits until '>', skipping whitespace between pairs but not inside one.
     * When a lone digit is followed by '>', the '>' is unread and the missing low nibble counts as
     * 0, so <ABC> gives 0xAB and 0xC0.
     */
    private byte[] parseHexString() throws IOException {
        this.expect('<');
        final ArrayList<Byte> buff = new ArrayList<Byte>();
        while (this.notNext('>')) {
            byte ch = this.read();
            byte next;
            if ((next = this.read()) == 62) {
                this.unread(next);
                next = 48;
            }
            final int n = hexValue(ch) << 4 | hexValue(next);
            buff.add((byte)n);
        }
        this.expect('>');
        return ArrayConverter.toPrimitive(buff.toArray(new Byte[buff.size()]));
    }
    /**
     * Accepts 0-9, A-F and a-f; any other byte, including whitespace inside a pair, throws
     * IllegalStateException.
     */
    private static int hexValue(final byte ch) {
        if ((ch & 0xFF) >= 65 && (ch & 0xFF) <= 70) {
            return 10 + (ch - 65);
        }
        if ((ch & 0xFF) >= 97 && (ch & 0xFF) <= 102) {
            return 10 + (ch - 97);
        }
        if ((ch & 0xFF) >= 48 && (ch & 0xFF) <= 57) {
            return ch - 48;
        }
        throw new IllegalStateException("Invalid hexadecimal character");
    }
    private String bufferToString() {
        return StandardCharsets.UTF_8.decode(ByteBuffer.wrap(this.tokenBuffer, 0, this.tokenLength)).toString();
    }
    private void appendChar(final char ch) {
        this.ensureCapacity(this.tokenLength + 1);
        this.tokenBuffer[this.tokenLength++] = (byte)ch;
    }
    private void appendByte(final byte ch) {
        this.ensureCapacity(this.tokenLength + 1);
        this.tokenBuffer[this.tokenLength++] = ch;
    }
    /**
     * A single doubling is enough because the only callers grow tokenLength by one byte at a time.
     */
    private void ensureCapacity(final int cap) {
        if (this.tokenBuffer.length >= cap) {
            return;
        }
        final byte[] newBuffer = new byte[this.tokenBuffer.length << 1];
        System.arraycopy(this.tokenBuffer, 0, newBuffer, 0, this.tokenBuffer.length);
        this.tokenBuffer = newBuffer;
    }
    /**
     * Collects bytes up to whitespace or a delimiter and decodes '#' plus two hex digits into one
     * byte, so /A#20B holds A, byte 0x20 and B. The terminating byte is unread for the next token,
     * and the text is interned.
     */
    private PdfName parseName() throws IOException {
        this.expect('/');
        this.tokenLength = 0;
        byte ch;
        while (!isWhitespace(ch = this.read()) && !isDelimiter(ch)) {
            if (ch == 35) {
                ch = (byte)(hexValue(this.read()) << 4 | hexValue(this.read()));
            }
            this.appendByte(ch);
        }
        this.unread(ch);
        return PdfName.intern(this.bufferToString());
    }
    /**
     * Tries the reference form (number, generation, R) and the object form (number, generation,
     * obj), and otherwise rewinds with reset to parse a plain number. In [1 2 3] it reads 1 and 2,
     * the keyword 3 matches neither form, so it resets and returns just 1; 12 0 R gives a
     * reference bound to the document.
     */
    private Object parseNumberOrReference() throws IOException {
        this.mark();
        final int objNumber = this.readDigits(100);
        this.skipWhitespace();
        // readDigits also returns 0 when no digit was read, so both cases fall back to
        // parseNumber.
        if (objNumber <= 0) {
            this.reset();
            return this.parseNumber();
        }
        this.skipWhitespace();
        final byte ch = this.peek();
        if ((ch & 0xFF) >= 48 && (ch & 0xFF) <= 57) {
            final int objGeneration = this.readDigits(100);
            this.skipWhitespace();
            final String nextword = this.readKeyword();
            if ("R".equals(nextword)) {
                final PdfIndirectReference ret = new PdfIndirectReference(this.document);
                ret.number = objNumber;
                ret.generation = objGeneration;
                return ret;
            }
            if ("obj".equals(nextword)) {
                final Object value = this.parseValue();
                final ObjectEntry entry = new ObjectEntry(objNumber, objGeneration, value);
                // Values that implement ObjectNumbered are given the number and generation from
                // their declaration.
                if (entry.value instanceof ObjectNumbered) {
                    ((ObjectNumbered)entry.value).setNumber(objNumber);
                    ((ObjectNumbered)entry.value).setGeneration(objGeneration);
                }
                this.skipWhitespace();
                this.expectKeyword("endobj");
                return entry;
            }
            this.reset();
            return this.parseNumber();
        }
        else {
            this.reset();
            return this.parseNumber();
        }
    }
    /**
     * Unreads the byte that stopped it, and returns an empty string when the next byte is already
     * a delimiter.
     */
    private String readKeyword() throws IOException {
        this.tokenLength = 0;
        byte ch;
        while (!isDelimiter(ch = this.read()) && !isWhitespace(ch)) {
            this.appendByte(ch);
        }
        this.unread(ch);
        return this.bufferToString();
    }
    /**
     * Each digit adds the digit times a place value that shrinks tenfold each step: .25 adds 0.2
     * and then 0.05.
     */
    private double parseFraction() throws IOException {
        double ret = 0.0;
        double dec = 0.1;
        this.expect('.');
        byte ch;
        while (isDigit(ch = this.read())) {
            ret += (ch - 48) * dec;
            dec *= 0.1;
        }
        this.unread(ch);
        return ret;
    }

    /**
     * Reads at most count decimal digits and unreads the first byte that is not a digit. Reading
     * no digits yields 0.
     */
    private int readDigits(final int count) throws IOException {
        int ret = 0;
        for (int i = 0; i < count; ++i) {
            final byte ch = this.read();
            if (!isDigit(ch)) {
                this.unread(ch);
                break;
            }
            ret = ret * 10 + (ch - 48);
        }
        return ret;
    }

    /**
     * Stops at byte 0 even though isWhitespace accepts it, because fill returns 0 when a read gets
     * no bytes; without that test the loop would keep spinning at the end of the data.
     */
    private void skipWhitespace() throws IOException {
        byte ch;
        do {
            ch = this.read();
        } while ((ch & 0xFF) != 0 && isWhitespace(ch));
        this.unread(ch);
    }

    private static boolean isDelimiter(final byte ch) {
        switch ((char)ch) {
            case '(':
            case ')':
            case '<':
            case '>':
            case '[':
            case ']':
            case '{':
            case '}':
            case '/':
            case '%': {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    private static boolean isDigit(final byte ch) {
        return (ch & 0xFF) >= 48 && (ch & 0xFF) <= 57;
    }

    /**
     * Covers the six PDF whitespace bytes: space, NUL, form feed, LF, CR and tab.
     */
    private static boolean isWhitespace(final byte ch) {
        switch (ch) {
            case 32:
            case 0:
            case 12:
            case 10:
            case 13:
            case 9: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    /**
     * Collects the rest of the line after '%'; the line break, whether CR, LF or CRLF, is consumed
     * but not stored.
     */
    private PdfValueHolder parseComment() throws IOException {
        final byte[] ch = new byte[1];
        this.expect('%');
        this.tokenLength = 0;
        while (this.readCommentByte(ch)) {
            this.appendByte(ch[0]);
        }
        final PdfValueHolder ret = new PdfValueHolder();
        ret.text = this.bufferToString();
        return ret;
    }
    /**
     * Consumes one CR, one LF or one CRLF, and nothing when the next byte is neither.
     */
    private void skipEol() throws IOException {
        final byte ch = this.peek();
        if ((ch & 0xFF) != 13 && (ch & 0xFF) != 10) {
            return;
        }
        this.read();
        if (ch == 13 && this.peek() == 10) {
            this.read();
        }
    }
    /**
     * Returns true with a content byte in ch[0]; on CR or LF it returns false and also consumes an
     * LF that directly follows a CR.
     */
    private boolean readCommentByte(final byte[] ch) throws IOException {
        ch[0] = this.read();
        if ((ch[0] & 0xFF) != 13 && (ch[0] & 0xFF) != 10) {
            return true;
        }
        if (ch[0] == 13 && this.peek() == 10) {
            this.read();
        }
        return false;
    }
    /**
     * The peeked byte stays in pushback, so the caller can still expect or parse it.
     */
    private boolean notNext(final char expected) throws IOException {
        this.skipWhitespace();
        return (this.peek() & 0xFF) != expected;
    }
    private void expectKeyword(final String exp) throws IOException {
        for (int i = 0; i < exp.length(); ++i) {
            this.expect(exp.charAt(i));
        }
    }
    /**
     * Consumes one byte and throws RuntimeException naming both characters when it differs.
     */
    private void expect(final char expected) throws IOException {
        final byte ch = this.read();
        if ((ch & 0xFF) != expected) {
            throw new RuntimeException(String.format("Expect %c but %c found", expected, (char)ch));
        }
    }
    // remembers the stream position and pushback bytes so reset() can return here
    private void mark() throws IOException {
        this.savedPosition = this.source.seek(0L, 1);
        for (int i = 0; i < this.pushbackLength; ++i) {
            this.savedBuffer[i] = this.pushback[i];
        }
        this.savedLength = this.pushbackLength;
    }
    /**
     * Only one mark is kept, so reset returns to the most recent mark, and a mark taken in between
     * replaces the earlier one.
     */
    private void reset() throws IOException {
        for (int i = 0; i < this.savedLength; ++i) {
            this.pushback[i] = this.savedBuffer[i];
        }
        this.pushbackLength = this.savedLength;
        this.source.seek(this.savedPosition, 0);
    }
    private void unread(final byte ch) {
        this.pushback[this.pushbackLength++] = ch;
    }
    /**
     * Loads one byte into pushback when it is empty and returns the top without removing it, so
     * repeated peeks see the same byte.
     */
    private byte peek() throws IOException {
        if (this.pushbackLength == 0) {
            this.pushback[this.pushbackLength++] = this.fill();
        }
        return this.pushback[this.pushbackLength - 1];
    }
    private byte read() throws IOException {
        if (this.pushbackLength > 0) {
            return this.pushback[--this.pushbackLength];
        }
        return this.fill();
    }
    /**
     * A read that returns 0 bytes yields 0, which skipWhitespace treats as the end of the data.
     */
    private byte fill() throws IOException {
        final int sz = this.source.read(singleByte, 0, 1);
        if (sz == 0) {
            return 0;
        }
        return this.singleByte[0];
    }
}
