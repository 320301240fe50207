/*
 * Parses the text form of FBX into a node tree that is read on demand: readRoot yields the root,
 * getChildren opens a brace block, and each NodeEnumerator.moveNext calls readNode to fill one
 * reused PropertyReader with a node's name and inline values. Arrays written as '*N { ... }' stay
 * in the stream until readValue decodes them, and whatever a caller leaves unread is skipped by
 * the next moveNext. Every read goes through a small pushback stack: consumeToken peeks by pushing
 * a token back, and nextToken pops before asking the tokenizer, so the order of those calls
 * decides what each step sees.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.util.ArrayList;

final class FbxAsciiReader extends FbxReaderBase {

    /**
     * Supplies fresh tokens once the pushback stack is empty; it is set by attach.
     */
    private FbxTokenizer tokenizer;

    /**
     * Walks the children of one brace block; with a null reader it yields nothing, which
     * getChildren uses for nodes that have no block.
     */
    static final class NodeEnumerator implements Enumerator {

        /**
         * One PropertyReader is reused for every child, because each moveNext resets it through
         * readNode, so a child must be fully used before the next call.
         */
        private PropertyReader node;

        private FbxAsciiReader reader;

        private int childCount;

        public NodeEnumerator(FbxAsciiReader reader, PropertyReader node) {
            new ArrayList<>();
            this.reader = reader;
            this.node = new PropertyReader(reader, node);
        }

        @Override
        public final boolean moveNext() {
            try {
                if (this.reader == null) {
                    return false;
                }

                if (this.reader.isEndOfInput()) {
                    return false;
                }

                // Peeks, so the token stays pushed back for readNode or for the checks below.
                FbxToken token = this.reader.consumeToken();
                // An array or a block the previous node's reader left unread is skipped.
                if (FbxToken.matches(token, "*") || FbxToken.matches(token, "{")) {
                    // skipBlock rereads the pushed-back '*' or '{' and stops after the matching
                    // '}'; for an array it also passes over the count before its '{'.
                    this.reader.skipBlock();
                    if (this.reader.isEndOfInput()) {
                        return false;
                    }
                    token = this.reader.consumeToken();
                }
                // A closing brace ends this block: it is consumed so the parent's enumerator
                // continues after it, and this enumerator drops its node.
                if (FbxToken.matches(token, "}")) {
                    this.reader.nextToken();
                    this.node = null;
                    return false;
                }

                this.childCount += 1;
                // The identifier peeked above is still pushed back, so readNode starts from it.
                this.reader.readNode(this.node);
                return true;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public final Object getCurrent() {
            return this.node;
        }
    }

    /**
     * Pushback stack whose slot 0 is the bottom, with pushbackCount giving the number of slots in
     * use. consumeToken writes slot pushbackCount, so that count must stay below five whenever it
     * is called.
     */
    private StringBuilder[] tokenBuffers;

    private FbxTokenType[] tokenTypes;

    private int pushbackCount = 0;

    private NumberParser numberParser;

    /**
     * Shared list that readValue fills for DOUBLE arrays while useSharedDoubles is set.
     */
    private WeightList doubleList;

    private boolean useSharedDoubles;

    private FbxAsciiReader(boolean shared) {
        this.numberParser = new NumberParser();
        this.doubleList = new WeightList();

        this.tokenBuffers = new StringBuilder[5];
        this.tokenTypes = new FbxTokenType[5];
        for (int i = 0; i < 5; i++) {
            this.tokenBuffers[i] = new StringBuilder();
        }

        // Starts with '{' already pushed back, so the root's getChildren finds an opening brace
        // and enumerates the top-level elements; that block has no '}', so it ends only at end of
        // input.
        this.tokenBuffers[0].append("{");
        this.tokenTypes[0] = FbxTokenType.BRACKET_START;
        this.pushbackCount = 1;
        this.useSharedDoubles = true;
    }

    public FbxAsciiReader() {
        this(true);
    }

    @Override
    public final void attach(Stream stream) throws IOException {
        // Wraps the stream in a Utf8TextReader that feeds a new FbxTokenizer; this must run before
        // any other read.
        this.tokenizer = new FbxTokenizer(new Utf8TextReader(stream), true);
    }

    @Override
    public final PropertyReader readRoot() {
        PropertyReader root = new PropertyReader(this, null);
        root.reset("[Root]", 0, DataType.REFERENCE);
        return root;
    }

    public final boolean isEndOfInput() throws IOException {
        // Pushed-back tokens count as remaining input even when the tokenizer has reached its end.
        if (this.pushbackCount > 0) {
            return false;
        }

        return this.tokenizer.atEnd();
    }

    /**
     * Reads 'Name:' and then inline values, adding them to result. Whatever stops the read,
     * whether '{', '*', '}' or the next element's identifier, stays pushed back for getChildren,
     * readValue or moveNext.
     */
    public final void readNode(PropertyReader result) throws IOException {
        FbxToken token;
        token = nextToken();
        if (token.type != FbxTokenType.IDENTIFIER) {
            failMalformed();
        }

        String nodeStr = token.text.toString();
        // Each match swaps the new string for an equal string literal, so the value is unchanged
        // and only the instance differs.
        if (ValueHelpers.contentEquals(token.text, "C")) {
            nodeStr = "C";
        } else if (ValueHelpers.contentEquals(token.text, "P")) {
            nodeStr = "P";
        } else if (ValueHelpers.contentEquals(token.text, "Properties70")) {
            nodeStr = "Properties70";
        } else if (ValueHelpers.contentEquals(token.text, "Model")) {
            nodeStr = "Model";
        } else if (ValueHelpers.contentEquals(token.text, "Version")) {
            nodeStr = "Version";
        } else if (ValueHelpers.contentEquals(token.text, "Material")) {
            nodeStr = "Material";
        } else if (ValueHelpers.contentEquals(token.text, "Geometry")) {
            nodeStr = "Geometry";
        }


        // Keep the line number where this element starts, so that an identifier on a later line
        // is treated as the start of the next element instead of a value.
        int node_line = this.tokenizer.getLine();

        token = nextToken();
        if (token.type != FbxTokenType.COLON) {
            failMalformed();
        }

        // result is reset with the type that lookupType gives for the name, before any value is
        // added.
        result.reset(nodeStr, 0, this.lookupType(nodeStr));

        // Animation keys under a 'Channel' element, when the registry is Fbx6100PropertyTypes, are
        // packed records sized by KeyCount and DefaultValueCount from attributes. This path always
        // returns without reaching the generic parsing below, and it reads nothing when KeyCount
        // is zero or absent.
        if ("Key".equals(nodeStr) && "Channel".equals(result.parent.getName())) {
            if (this.getRegistry() instanceof Fbx6100PropertyTypes) {
                // These defaults apply when attributes lack the counts: no keys, and one value per
                // key.
                int keyCount = 0, defaultValueCount = 1;
                {
                    Object[] keyCountTemp = new Object[1];
                    if (this.attributes != null && PathUtils.tryGetValue(this.attributes, "KeyCount", keyCountTemp)) {
                        keyCount = (Integer) keyCountTemp[0];
                    }
                }
                {
                    Object[] defaultValueCountTemp = new Object[1];
                    if (this.attributes != null && PathUtils.tryGetValue(this.attributes, "DefaultValueCount", defaultValueCountTemp)) {
                        defaultValueCount = (Integer) defaultValueCountTemp[0];
                    }
                }
                if (keyCount != 0) {
                    FbxToken val = new FbxToken();
                    KeyframeSequence seq = new KeyframeSequence();
                    // Each key reads as 'time, value(s), code[, extras]', and only the time, the
                    // first value and the interpolation are kept. With DefaultValueCount 1,
                    // '0,1.5,L,100,2,L' gives the keys (0, 1.5, LINEAR) and (100, 2, LINEAR).
                    for (int i = 0; i < keyCount; ++i) {
                        if (i > 0) {
                            expectToken(FbxTokenType.COMMA);
                        }

                        val.assign(nextToken());
                        // The time is parsed as an integer and then widened to double.
                        double time = this.numberParser.parseLong(val.text);

                        expectToken(FbxTokenType.COMMA);
                        float keyVal = readFloatValues(defaultValueCount);
                        expectToken(FbxTokenType.COMMA);
                        val.assign(nextToken());

                        // Any code other than 'L' or 'U' keeps BEZIER and reads nothing further
                        // for this key.
                        Interpolation interpolation = Interpolation.BEZIER;
                        if (FbxToken.matches(val, "L")) {
                            interpolation = Interpolation.LINEAR;
                        } else if (FbxToken.matches(val, "U")) {
                            interpolation = Interpolation.BEZIER;
                            expectToken(FbxTokenType.COMMA);
                            // An optional 's' is followed by two numbers that are read and
                            // discarded; if the token is not 's', consumeIfMatches leaves it
                            // pushed back for the next read.
                            if (consumeIfMatches("s")) {
                                expectToken(FbxTokenType.COMMA);
                                readDoubleValue();
                                expectToken(FbxTokenType.COMMA);
                                readDoubleValue();
                                expectToken(FbxTokenType.COMMA);
                            }

                            // After 'U' an identifier must follow. 'a' takes either 'n' or two
                            // value groups, 'r' takes one group, and any other identifier takes
                            // nothing; all of these values are discarded.
                            val.assign(nextToken());
                            if (val.type != FbxTokenType.IDENTIFIER) {
                                failMalformed();
                            }

                            if (FbxToken.matches(val, "a")) {
                                expectToken(FbxTokenType.COMMA);
                                if (!consumeIfMatches("n")) {
                                    readFloatValues(defaultValueCount);
                                    expectToken(FbxTokenType.COMMA);
                                    readFloatValues(defaultValueCount);
                                }
                            } else if (FbxToken.matches(val, "r")) {
                                expectToken(FbxTokenType.COMMA);
                                readFloatValues(defaultValueCount);
                            }
                        }

                        seq.add(time, keyVal, interpolation);
                    }

                    // A trailing comma after the last key is consumed; any other token stays
                    // pushed back.
                    if (consumeToken().type == FbxTokenType.COMMA) {
                        nextToken();
                    }
                    result.addValue(seq);
                }
                return;
            }
        }

        // Peeks the first token after the colon, which stays pushed back for every case below.
        token = this.consumeToken();
        if (this.tokenizer.getLine() != node_line && token.type == FbxTokenType.IDENTIFIER) {
            return;
        }

        switch (token.type) {
            // A leading comma marks a list of strings. Each ', "..."' pair is decoded by
            // ArrayConverter.decode, the bytes are appended in order and then added as one byte
            // array. The loop ends at the first token that is not a comma, and that token stays
            // pushed back.
            case COMMA:
                try (MemoryStream ms = new MemoryStream()) {
                    // Peeks the same comma again, since the one read above is still pushed back.
                    token = consumeToken();
                    while (token.type == FbxTokenType.COMMA) {
                        nextToken();
                        FbxToken strToken = nextToken();
                        if (strToken.type != FbxTokenType.STRING) {
                            failMalformed();
                        }

                        byte[] content = ArrayConverter.decode(strToken.text.toString());
                        ms.write(content, 0, content.length);

                        token.assign(this.consumeToken());
                    }

                    result.addValue(ms.toArray());
                }

                break;

            // A '}' or '*' right after the colon means there are no inline values, and the token
            // is left for moveNext or for readValue.
            case BRACKET_END:
            case ASTERISK:
                return;

            default:
                // Re-peeks the first value. Each pass reads one value and peeks the next, and the
                // loop stops at '{' or at any non-comma after the first value, leaving that token
                // pushed back. For example, 'Count: 3, 2.5, "x"' adds the long 3, the double 2.5
                // and the string x.
                token = consumeToken();
                while (FbxToken.notMatches(token, "{")) {
                    if (result.getCount() > 0) {
                        if (!FbxToken.matches(token, ",")) {
                            break;
                        }

                        nextToken();
                    }

                    FbxToken itemToken = nextToken();
                    switch (itemToken.type) {
                        case INTEGER:
                            result.addLong(this.numberParser.parseLong(itemToken.text));
                            break;

                        case FLOAT:
                            result.addDouble(this.numberParser.parseDouble(itemToken.text));
                            break;

                        case STRING:
                            result.addValue(itemToken.text.toString());
                            break;

                        case IDENTIFIER:
                            // A one-letter identifier is stored as its character code, so 'Y'
                            // becomes 89; longer identifiers are kept as strings.
                            if (itemToken.text.length() != 1) {
                                result.addValue(itemToken.text.toString());
                            } else {
                                result.addLong((long) itemToken.text.charAt(0));
                            }
                            break;
                        default:
                            throw new UnsupportedOperationException();
                    }

                    token.assign(this.consumeToken());
                }
                break;
        }
    }

    /**
     * Reads one integer or float token; anything else ends parsing through failMalformed.
     */
    private double readDoubleValue() throws IOException {
        double result;
        FbxToken token = nextToken();
        if (token.type == FbxTokenType.INTEGER || token.type == FbxTokenType.FLOAT) {
            result = this.numberParser.parseDouble(token.text);
        } else {
            failMalformed();
            return 0;
        }
        return (float) result;
    }

    /**
     * Reads count comma-separated numbers and returns only the first, as a float; the rest are
     * checked for type and discarded, and a count of one or less reads a single number. For
     * example, count 3 on '1.5,2,3' returns 1.5f.
     */
    private float readFloatValues(int count) throws IOException {
        float value = 0;
        FbxToken val = nextToken();
        if (val.type == FbxTokenType.INTEGER || val.type == FbxTokenType.FLOAT) {
            value = (float) this.numberParser.parseDouble(val.text);
        } else {
            failMalformed();
        }

        for (int k = 1; k < count; ++k) {
            expectToken(FbxTokenType.COMMA);
            val.assign(nextToken());
            if (val.type != FbxTokenType.INTEGER && val.type != FbxTokenType.FLOAT) {
                failMalformed();
            }
        }
        return value;
    }

    /**
     * Pops the most recently pushed-back token first, so pushed tokens come back in reverse order;
     * the tokenizer is read only when the stack is empty.
     */
    private FbxToken nextToken() throws IOException {
        FbxToken result = new FbxToken();
        if (this.pushbackCount > 0) {
            this.pushbackCount -= 1;
            result.set(this.tokenBuffers[this.pushbackCount],
                    this.tokenTypes[this.pushbackCount]);
            return result;
        }

        this.tokenizer.nextToken(result);
        if (result.type == FbxTokenType.BRACKET_END) {
            this.tokenizer.pushBack('\n', 0L);
        }
        return result;
    }

    /**
     * Peeks by reading the next token, copying its text and type into the top free pushback slot
     * and pushing it, so the next nextToken returns it again. The copy is skipped when the token's
     * text already is that slot's buffer.
     */
    private FbxToken consumeToken() throws IOException {
        FbxToken token = this.nextToken();

        if (this.tokenBuffers[this.pushbackCount] != token.text) {
            StringBuilder current = this.tokenBuffers[this.pushbackCount];
            current.setLength(0);
            if (token.text != null) {
                for (int i = 0; i < token.text.length(); i++) {
                    current.append(token.text.charAt(i));
                }
            }
        }

        this.tokenTypes[this.pushbackCount] = token.type;
        this.pushbackCount += 1;
        return token;
    }

    private FbxToken expectToken(FbxTokenType type) throws IOException {
        FbxToken result = nextToken();
        if (result.type != type) {
            failMalformed();
        }
        return result;
    }

    /**
     * Consumes the next token only when its text equals text, by dropping it off the stack;
     * otherwise it stays pushed back.
     */
    private boolean consumeIfMatches(String text) throws IOException {
        FbxToken token = this.consumeToken();
        if (!ValueHelpers.contentEquals(token.text, text)) {
            return false;
        }

        this.pushbackCount--;
        return true;
    }

    // Reads up to the first "{" and on to its matching "}".
    private void skipBlock() throws IOException {
        // depth counts open braces, and the loop cannot end before the first '{' is seen. So '*2 {
        // a: 1,2 }' is read through '*', '2', '{', which brings depth to 1, and on to '}', which
        // brings it back to 0. Reaching EOF before the match fails the import.
        int depth = 0;
        boolean opened = false;
        while (!opened || depth > 0) {
            FbxToken token = nextToken();
            if (token.type == FbxTokenType.EOF) {
                failMalformed();
            } else if (FbxToken.matches(token, "{")) {
                depth++;
                opened = true;
            } else if (FbxToken.matches(token, "}")) {
                depth--;
            }
        }
    }

    /**
     * Always throws, so no code after a call to it runs on that path.
     */
    private static void failMalformed() throws ImportException {
        throw new ImportException("Malformed FBX file, cannot import this file");
    }

    /**
     * Peeks for '{'. If it is there, the brace is consumed and an enumerator over that block is
     * returned; otherwise the peeked token stays pushed back and an empty enumerator is returned.
     */
    @Override
    public final Enumerator<PropertyReader> getChildren(PropertyReader node) throws IOException {
        FbxToken token = consumeToken();
        if (FbxToken.matches(token, "{")) {
            nextToken();
            return new NodeEnumerator(this, node);
        }

        return new NodeEnumerator(null, null);
    }

    /**
     * Decodes '*N { a: v1,v2,... }' into a primitive array of length N, or into a WeightList for
     * DOUBLE. The 'a:' label and a trailing comma are optional, and the closing '}' is required. A
     * type with no case here yields null, which succeeds only when N is 0, because otherwise the
     * first value fails the closing-brace check.
     */
    @Override
    protected final Object readValue(DataType type) throws IOException {
        String val;
        int i;
        FbxToken headerToken = this.nextToken();

        if (!ValueHelpers.contentEquals(headerToken.text, (val = "*")))
            failMalformed();

        int length = this.numberParser.parseInt(this.nextToken().text);
        // A negative count fails before any array is allocated.
        if (length < 0)
            failMalformed();
        this.expectToken(FbxTokenType.BRACKET_START);
        if (this.consumeIfMatches("a"))
            // optional "a:" label before the values
            this.expectToken(FbxTokenType.COLON);
        Object obj = null;
        switch (type) {
            case LONG_LONG:
                long[] longs = new long[length];
                for (i = 0; i < length; i++) {
                    if (i > 0) {
                        this.expectToken(FbxTokenType.COMMA);
                    }

                    FbxToken token = this.nextToken();
                    longs[i] = this.numberParser.parseLong(token.text);
                }

                obj = longs;
                break;

            case INT:
                int[] ints = new int[length];
                for (i = 0; i < length; i++) {
                    if (i > 0) {
                        // Unlike the other types, a missing comma ends an INT array early and
                        // unread slots stay 0, so '*3 { a: 1,2 }' gives [1, 2, 0]; the token that
                        // stopped the loop stays pushed back.
                        if (this.consumeToken().type != FbxTokenType.COMMA) {
                            break;
                        }

                        // Drops the peeked comma, which consumes it.
                        this.pushbackCount--;
                    }

                    FbxToken token = this.nextToken();
                    ints[i] = this.numberParser.parseInt(token.text);
                }

                obj = ints;
                break;

            case BOOL:
                boolean[] bools = new boolean[length];
                for (i = 0; i < length; i++) {
                    if (i > 0) {
                        this.expectToken(FbxTokenType.COMMA);
                    }

                    FbxToken token = this.nextToken();
                    // Any non-zero integer reads as true.
                    bools[i] = this.numberParser.parseInt(token.text) != 0;
                }

                obj = bools;
                break;

            case FLOAT:
                float[] floats = new float[length];
                for (i = 0; i < length; i++) {
                    if (i > 0) {
                        this.expectToken(FbxTokenType.COMMA);
                    }

                    FbxToken token = this.nextToken();
                    floats[i] = (float) this.numberParser.parseDouble(token.text);
                }

                obj = floats;
                break;

            case DOUBLE:
                // With the shared list, every DOUBLE read returns the same instance and refills
                // it, so a caller must finish with one result before the next read. The public
                // constructor always sets useSharedDoubles.
                WeightList doubles = this.useSharedDoubles ? this.doubleList : new WeightList();
                doubles.resizeZeroed(length);
                for (i = 0; i < length; i++) {
                    if (i > 0) {
                        this.expectToken(FbxTokenType.COMMA);
                    }

                    FbxToken token = this.nextToken();
                    doubles.replaceAt(i, this.numberParser.parseDouble(token.text));
                }

                obj = doubles;
                break;

            case U_CHAR:
                byte[] bytes = new byte[length];
                for (i = 0; i < length; i++) {
                    if (i > 0) {
                        this.expectToken(FbxTokenType.COMMA);
                    }

                    FbxToken token = this.nextToken();
                    // The int is narrowed to its low 8 bits, so 255 is stored as -1.
                    bytes[i] = (byte) this.numberParser.parseInt(token.text);
                }

                obj = bytes;
                break;
        }

        // Allows one trailing comma before the closing brace.
        if (this.consumeToken().type == FbxTokenType.COMMA) {
            this.nextToken();
        }
        this.expectToken(FbxTokenType.BRACKET_END);
        return obj;
    }

}
