package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Reads group code and value line pairs, with a pushback that replays the current pair once.
 */
final class DxfReader
        implements Closeable {
    private Utf8TextReader lineReader;

    public DxfReader(Stream stream, Charset encoding, boolean stripBlockComments) throws IOException {
        this(stream, stripBlockComments, true);
    }

    private DxfReader(Stream stream, boolean stripBlocks, boolean skipComments) throws IOException {
        try {
            new StringBuilder();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        this.lineReader = new Utf8TextReader(stream);
        this.stripBlocks = stripBlocks;
        // Comment pairs (code 999) are always skipped, whatever the public constructor is given.
        this.skipComments = true;
    }

    /**
     * Skip comment sections and block comments
     */
    private boolean skipComments;
    /**
     * Whether to strip out block comments({...}) automatically
     */
    private boolean stripBlocks;

    /**
     * Get the current line number
     */
    private int lineNumber;
    /**
     * Parsed group code
     */
    private int groupCode;
    private String value;
    private boolean pushedBack;
    /**
     * Whether EOF is detected.
     */
    private boolean eof;

    public final int getGroupCode() {
        return this.groupCode;
    }

    public final String getValue() {
        return this.value;
    }

    public final double getDouble() {
        return ValueHelpers.parseDouble(this.value);
    }

    public final int getInt() {
        return ValueHelpers.parseInt(this.value, 0);
    }

    @Override
    public final String toString() {
        return String.format("#%s %s %s", this.lineNumber, this.groupCode, this.value);
    }

    public final boolean isEof() {
        return this.eof;
    }

    /**
     * Matches only pairs with code 0; a null value accepts any of them.
     */
    public final boolean matches(int groupCode, String value) {
        if (this.groupCode != 0) {
            return false;
        }
        if (value != null && !PathUtils.equalObjects(value, this.value)) {
            return false;
        }
        return true;
    }

    private boolean isCode(int groupCode) {
        return groupCode == this.groupCode;
    }

    public final String expectString(int groupCode, String val)
            throws IOException {
        this.advance();
        if (groupCode != this.groupCode || val != null && val.compareTo(this.value) != 0) {
            throw new ImportException(ErrorMessages.unexpectedGroupCode());
        }
        return this.value;
    }

    public final String expectString(int groupCode) throws IOException {
        return this.expectString(groupCode, null);
    }

    /**
     * On a mismatch the pair is pushed back, so the next advance returns it again.
     */
    public final boolean tryRead(int groupCode, String val)
            throws IOException {
        this.advance();
        if (groupCode == this.groupCode && (val == null || val.compareTo(this.value) == 0)) {
            return true;
        }
        this.pushedBack = true;
        return false;
    }

    public final boolean tryRead(int groupCode) throws IOException {
        return this.tryRead(groupCode, null);
    }

    /**
     * Pushback only replays the current pair, so at most one pair can be looked ahead.
     */
    final int peekCode() throws IOException {
        this.advance();
        int code = this.groupCode;
        this.pushedBack = true;
        return code;
    }

    final boolean peekCodeIs(int value)
            throws IOException {
        this.advance();
        boolean isCode = this.isCode(value);
        this.pushedBack = true;
        return isCode;
    }

    /**
     * Undo the current read and read the pair again
     */
    public final void unread() {
        this.pushedBack = true;
    }

    private String readLine() throws IOException {
        this.lineNumber++;
        return this.lineReader.readLine();
    }

    /**
     * Each pair is two lines: an integer code, then the value. lineNumber counts every line read,
     * including skipped block lines.
     */
    public final void advance()
            throws IOException {
        do {
            int[] parsedCode = new int[1];
            if (this.pushedBack) {
                this.pushedBack = false;
                return;
            }
            if (this.eof) {
                return;
            }
            String line = this.readLine();
            // A code line that is not an integer yields code -1 and keeps the previous value.
            if (ValueHelpers.tryParseInt(line, parsedCode)) {
                this.groupCode = parsedCode[0];
                this.groupCode = ValueHelpers.parseInt(line, 0);
                this.value = this.readLine();
                if (this.value != null) {

                    /* Strip block comments ({...}) line by line */
                    if (this.stripBlocks) {
                        if (this.value.startsWith("{")) {
                            do {
                                if (this.lineReader.endOfStream()) {
                                    break;
                                }
                                line = this.readLine();
                            } while (!line.startsWith("}"));
                        }
                    }
                    // The pair just read is still delivered. Once eof is set, by stream end or by
                    // a (0, "EOF") pair, advance leaves the current pair in place.
                    if (this.lineReader.endOfStream()) {
                        this.eof = true;
                    }
                    if (this.matches(0, "EOF")) {
                        this.eof = true;
                    }
                } else {
                    this.eof = true;
                    return;
                }
            } else {
                this.groupCode = parsedCode[0];
                this.groupCode = -1;
                return;
            }
        } while (this.skipComments && this.groupCode == 999);
    }

    /**
     * Checks the current pair before advancing. On a match the pair is pushed back for the caller;
     * at eof it returns without a match.
     */
    public final void skipUntil(String tag)
            throws IOException {
        while (!this.eof) {
            if (this.matches(0, tag)) {
                this.pushedBack = true;
                return;
            }
            this.advance();
        }
    }

    /**
     * Consumes extended-data pairs (codes 1000..1100 as isInRange defines) and skips nested 1002
     * "{" ... "}" groups whole.
     */
    final void skipExtendedData()
            throws IOException {
        while (ValueHelpers.isInRange(this.peekCode(), 1000, 1100)) {
            if (this.tryRead(1002, "{")) {
                this.skipBlock();
                continue;
            }
            this.advance();
        }
    }

    /**
     * Called after an opening brace has been read; returns after the matching 1002 "}", recursing
     * for inner groups.
     */
    private void skipBlock()
            throws IOException {
        while (!this.tryRead(1002, "}")) {
            if (this.tryRead(1002, "{")) {
                this.skipBlock();
                continue;
            }
            this.advance();
        }
    }

    public final Object readExpectedValue(int groupCode)
            throws IOException {
        this.expectString(groupCode);
        return this.parseValue(-1);
    }

    public final Object readValue(int expectedKind)
            throws IOException {
        this.advance();
        return this.parseValue(expectedKind);
    }

    public final Object readValue()
            throws IOException {
        return this.readValue(-1);
    }

    /**
     * A kind of -1 takes the kind from the current code. Points read y from code+10 and an
     * optional z from code+20. For code 10, y comes from 20 and z from 30, or z is 0 when 30 is
     * absent.
     */
    private Object parseValue(int kind)
            throws IOException {
        int oldCode = this.groupCode;
        int u;
        if (kind == -1) {
            kind = DxfFileFormat.getCodeKind(this.groupCode);
        }
        switch (kind) {
            case 0:
            case 6: {
                return this.value;
            }
            case 1: {
                double x = ValueHelpers.parseDouble(this.value);
                double y = ValueHelpers.parseDouble(this.expectString(u = oldCode + 10));
                if (this.tryRead(u + 10)) {
                    double z = ValueHelpers.parseDouble(this.value);
                    return new Vector3(x, y, z);
                }
                return new Vector3(x, y, 0);
            }
            case 5: {
                return ValueHelpers.parseDouble(this.value);
            }
            case 2:
            case 3:
            case 4: {
                return this.getInt();
            }
            // True when the text ends with "1", as in "1" or "01".
            case 7: {
                return this.value.endsWith("1");
            }
        }
        // Also reached for codes outside every range, since getCodeKind returns -1 for them.
        throw new UnsupportedOperationException("Unsupported group code");
    }

    @Override
    public final void close() throws IOException {
        this.lineReader.close();
    }
}
