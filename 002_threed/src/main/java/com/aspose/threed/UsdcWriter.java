/*
 * Serializes a CrateContainer into the binary crate layout: a header, the field values, six
 * sections and a table of contents, after which the header is rewritten with the table's offset.
 * writeLayer fixes the order. beginSection and endSection record each section's offset and size in
 * arrays that writeTableOfContents later emits. Field names and node names are interned into one
 * shared map and buffer as they are met. The token section is written only after the fields and
 * paths, so every interned string is in it. fieldIndex builds a separate list of token indexes
 * that becomes the strings section.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

final class UsdcWriter implements UsdWriter {

    private Stream stream;
    private StreamDataOutput writer;

    /**
     * Index of the section most recently begun, read by endSection.
     */
    private int currentSection;

    /**
     * Flushes first so the position read through seek(0, 1) includes every buffered byte; that
     * position becomes the section's start.
     */
    private void beginSection(int section) throws IOException {
        this.currentSection = section;
        writer.flush();
        sectionOffsets[section] = stream.seek(0L, 1);
    }

    /**
     * The size is the current position minus the start recorded by beginSection, so each
     * beginSection must be closed by one endSection before the next begins.
     */
    private void endSection() throws IOException {
        writer.flush();
        sectionSizes[currentSection] = stream.seek(0L, 1) - sectionOffsets[currentSection];
    }

    /**
     * Zero until writeTableOfContents runs, so the first writeHeader writes a placeholder that the
     * final rewrite overwrites.
     */
    private long tocOffset;

    @Override
    public final void writeLayer(Stream stream, CrateContainer scene) throws IOException {
        this.stream = stream;
        this.scene = scene;
        try {
            this.writer = new StreamDataOutput(stream);
            // the first entry of the token table
            this.internString(";-)");
            // fix the node & fieldset positions & indexes
            for (int i = 0; i < this.scene.nodes.size(); i++) {
                // Each node's position becomes its list index, which writeSpec and the specs
                // section later write out. A node of kind 0 becomes the root, and if several nodes
                // have kind 0 the last one wins.
                ElementNode node = this.scene.nodes.get(i);
                node.position = i;
                if (node.kind == 0) this.scene.rootNode = this.scene.nodes.get(i);
            }
            for (int i = 0; i < this.scene.fieldSets.size(); i++) {
                // Field indexes follow list order, so entry i has index i.
                this.scene.fieldSets.get(i).index = i;
            }
            // Reserves the header bytes at the start of the stream; the TOC offset written now is
            // replaced at the end.
            writeHeader();
            { // write the values of the fields
                ArrayList<UsdCrateField> props = this.scene.fieldSets;
                ArchiveWriter valWriter = new ArchiveWriter(this.writer, this);
                for (int i = 0; i < props.size(); i++) {
                    UsdCrateField og = props.get(i);
                    // Each field's value is written in list order, and the offset returned by the
                    // value writer is stored on the field before the fields section is written.
                    og.setOffset(valWriter.write(og));
                }
            }
            {
                beginSection(2);
                // write fields: (int[]) field => token index, (long[]) field => flags
                byte[] flags = new byte[(this.scene.fieldSets.size()) << 3];
                int[] tokenIndices = new int[this.scene.fieldSets.size()];
                for (int i = 0; i < this.scene.fieldSets.size(); i++) {
                    UsdCrateField og = this.scene.fieldSets.get(i);
                    // Interning field names here adds them to the token table, one reason the
                    // tokens are written later.
                    tokenIndices[i] = this.internString(og.name);
                    // Eight flag bytes per field: field i's flags start at byte i << 3, so 3
                    // fields fill 24 bytes.
                    EntityRecord.writeLong(flags, i << 3, og.flags);
                }
                // The field count comes first, then the compressed token indexes, then the
                // compressed flag bytes.
                this.writer.writeLong(this.scene.fieldSets.size());
                UsdcStreamUtils.writeCompressedInts(writer, tokenIndices, tokenIndices.length);
                UsdcStreamUtils.writeCompressedBytes(this.writer, flags);
                endSection();
            }
            {// write fieldsets: the field index of each entry in the field list
                // update indexers of the fields
                for (int i = 0; i < this.scene.fieldSets.size(); i++) {
                    // Renumbers the fields in list order before fieldList entries are mapped to
                    // indexes.
                    this.scene.fieldSets.get(i).index = i;
                }
                // prepare compressed ints
                int[] compressedFields = new int[this.scene.fieldList.size()];
                for (int i = 0; i < this.scene.fieldList.size(); i++) {
                    UsdCrateField og = this.scene.fieldList.get(i);
                    if (og == null) {
                        compressedFields[i] = -1; // fill as invalid
                        continue;
                    }
                    // Example: a fieldList of [a, b, null, c] whose fields have indexes 0, 1 and 2
                    // becomes [0, 1, -1, 2].
                    compressedFields[i] = og.index;
                }
                // write section
                beginSection(3);
                this.writer.writeLong(compressedFields.length);
                UsdcStreamUtils.writeCompressedInts(this.writer, compressedFields, compressedFields.length);
                endSection();
            }
            {
                // write paths
                int numNodes = scene.nodes.size();
                // New lists on each call; writeSpec fills all three in step, so entry k of each
                // list describes the same path.
                this.pathIndexes = new IndexList();
                this.tokenIndexes = new IndexList();
                this.pathJumps = new IndexList();
                // Starts from scene.rootNode, which the first loop sets from a node of kind 0,
                // with jump -2 if the root has no children and -1 otherwise.
                this.writeSpec(scene.rootNode, scene.rootNode.childList.isEmpty() ? -2 : -1);
                beginSection(4);
                // Node count and path count are written separately, because paths come only from
                // nodes reachable from the root.
                this.writer.writeLong(numNodes);
                int numPaths = this.pathIndexes.size();
                this.writer.writeLong(numPaths);
                UsdcStreamUtils.writeIntList(this.writer, this.pathIndexes);
                UsdcStreamUtils.writeIntList(this.writer, this.tokenIndexes);
                UsdcStreamUtils.writeIntList(this.writer, this.pathJumps);
                endSection();
            }
            {
                // write specs
                IndexList elements = new IndexList();
                IndexList indexes = new IndexList();
                IndexList counts = new IndexList();
                int numRecords = 0;
                ArrayList<SpecEntry> tmpRecords = new ArrayList<SpecEntry>();
                for (int i = 0; i < this.scene.nodes.size(); i++) {
                    ElementNode node = this.scene.nodes.get(i);
                    // Only nodes that have a property range produce a spec record.
                    if (node.propertyRange == null) continue;
                    numRecords++;
                    SpecEntry r = node.propertyRange;
                    tmpRecords.add(r);
                    elements.appendInt(node.position);
                    indexes.appendInt(r.index);
                    counts.appendInt(r.count);
                }
                // The second pass rewrites each element with the position of the node that the
                // SpecEntry itself refers to.
                for (int i = 0; i < tmpRecords.size(); i++) {
                    SpecEntry r = tmpRecords.get(i);
                    elements.replace(i, r.node.position);
                    indexes.replace(i, r.index);
                    counts.replace(i, r.count);
                }
                beginSection(5);
                this.writer.writeLong(numRecords);
                UsdcStreamUtils.writeIntList(this.writer, elements);
                UsdcStreamUtils.writeIntList(this.writer, indexes);
                UsdcStreamUtils.writeIntList(this.writer, counts);
                endSection();
            }
            {
                // write tokens
                beginSection(0);
                // Number of distinct interned strings, which equals the number of '\0'-terminated
                // entries in the buffer.
                this.writer.writeLong(this.stringIndexMap.size());
                // Each token already ends in '\0', so the length includes the terminators. For
                // example, ";-)" and "a" give 6 bytes. Characters outside US-ASCII are encoded as
                // UTF-8 byte sequences.
                byte[] buf = UsdcStreamUtils.toBytes(StandardCharsets.UTF_8.encode(this.stringBuffer.toString()));
                this.writer.writeLong(buf.length);
                UsdcStreamUtils.writeCompressedBytes(this.writer, buf);
                endSection();
            }
            {
                // Writes the strings section, index 1, from fieldTokens.
                writeFieldSets();
            }
            {
                // The table follows every section. The stream is then rewound and the header
                // rewritten at the same length, so only the placeholder bytes change.
                this.tocOffset = writeTableOfContents();
                stream.seek(0L, 0);
                writeHeader();
            }
        } finally {
            // The writer is closed even when an earlier step throws.
            writer.close();
        }
    }

    /**
     * Writes 8 magic bytes, 8 fixed bytes, the 8-byte TOC offset and 64 zero bytes. The fixed
     * length lets the final rewrite cover exactly the first header.
     */
    private void writeHeader() throws IOException {
        this.writer.write(UsdcStreamUtils.toBytes(StandardCharsets.UTF_8.encode("PXR-USDC")));
        this.writer.write(new byte[]{0x00, 0x08, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
        this.writer.writeLong(this.tocOffset);
        // write the left bytes as zero
        for (int i = 0; i < 8; i++) this.writer.writeLong(0L);
    }

    private StringBuilder stringBuffer;

    private long[] sectionOffsets;
    private long[] sectionSizes;

    /**
     * Returns the table's own start position. After the count 6 it writes 32 bytes per section:
     * the name zero-padded to 16 bytes, then the section's offset and size. Sections are indexed
     * in the order of names, so section 0 is TOKENS and 5 is SPECS.
     */
    private long writeTableOfContents() throws IOException {
        this.writer.flush();
        long ret = this.stream.seek(0L, 1);
        this.writer.writeLong(6L);
        String[] names = new String[]{"TOKENS", "STRINGS", "FIELDS", "FIELDSETS", "PATHS", "SPECS"};
        byte[] nameBuf = new byte[16];
        for (int i = 0; i < 6; i++) {
            String section = (names[i]);
            for (int k = 0; k < 16; k++) nameBuf[k] = 0;
            // The names are ASCII and at most 9 characters long, so each fits in the 16 bytes with
            // zero padding.
            for (int k = 0; k < section.length(); k++) nameBuf[k] = (byte) section.charAt(k);
            this.writer.write(nameBuf);
            this.writer.writeLong(this.sectionOffsets[i]);
            this.writer.writeLong(this.sectionSizes[i]);

        }
        return ret;
    }

    private HashMap<String, Integer> stringIndexMap;


    private HashMap<String, Integer> fieldIndexMap;
    private IndexList fieldTokens;

    /**
     * Returns a field name's position in fieldTokens and adds it on first use. A new name's index
     * is the list size before appending, and the value appended is the name's token index.
     * Repeated names return the same index.
     */
    public final int fieldIndex(String field) {
        int idx;
        Integer[] refVar$1 = new Integer[1];
        if (!PathUtils.tryGetValue(this.fieldIndexMap, field, refVar$1)) {
            if (refVar$1[0] != null) refVar$1[0].intValue();
            idx = this.fieldTokens.size();
            this.fieldTokens.appendInt(this.internString(field));
            this.fieldIndexMap.put(field, idx);
        } else {
            idx = refVar$1[0] == null ? 0 : refVar$1[0];
        }
        return idx;
    }

    private void writeFieldSets() throws IOException {
        // Write the strings section: the token index of each string
        beginSection(1);
        IndexList tokens = this.fieldTokens;
        this.writer.writeLong(tokens.size());
        // Each entry is written as a plain int, not compressed.
        for (int i = 0; i < tokens.size(); i++) this.writer.writeInt(tokens.values[i]);
        endSection();
    }

    @Override
    public final Object internToken(String token) {
        // Returns the token index boxed as an Integer.
        return this.internString(token);
    }

    /**
     * Hands out indexes in first-seen order, using the map size before insertion, so ";-)" gets 0
     * and the next new string 1. The string and a '\0' terminator are appended to stringBuffer at
     * the same moment, which keeps the buffer order equal to the index order.
     */
    public final int internString(String str) {
        int idx;
        Integer[] refVar$1 = new Integer[1];
        if (!PathUtils.tryGetValue(this.stringIndexMap, str, refVar$1)) {
            if (refVar$1[0] != null) refVar$1[0].intValue();
            idx = this.stringIndexMap.size();
            this.stringIndexMap.put(str, idx);
            this.stringBuffer.append(str);
            this.stringBuffer.append('\0');
        } else {
            idx = refVar$1[0] == null ? 0 : refVar$1[0];
        }
        return idx;
    }

    private IndexList pathJumps;
    private IndexList pathIndexes;
    private IndexList tokenIndexes;

    private int stringCursor = 0;

    /**
     * Walks the tree depth-first. It appends this node's position, name token and jump to the
     * three path lists at one shared index, which it returns. Kind 3 nodes store the negated token
     * index. A child with children gets jump -1, a leaf gets 0, and a leaf that is the last child
     * gets -2. Once a child with children that is not the last one has been written, its -1
     * becomes the number of entries its subtree added.
     */
    private int writeSpec(ElementNode node, int jump) {
        int idx = this.pathIndexes.size();
        this.pathIndexes.appendInt(node.position);
        int nameToken = this.internString(node.name);
        if (node.kind == 3) nameToken = -nameToken;
        this.tokenIndexes.appendInt(nameToken);
        this.pathJumps.appendInt(jump);
        if (node.childList.size() == 0) return idx;

        int lastIndex = node.childList.size() - 1;
        int nodeCount = node.childList.size();
        for (int i = 0; i < node.childList.size(); i++) {
            ElementNode n = node.childList.get(i);
            int offset = this.pathJumps.size();
            int jumpIndex = n.childList.isEmpty() ? 0 : -1;
            if (jumpIndex == 0 && i == lastIndex) jumpIndex = -2;
            int childIndex = this.writeSpec(n, jumpIndex);
            // Example: children A, which has one leaf child A1, and B, a leaf. A is appended at
            // offset o with -1 and A1 follows with -2, so the size grows by 2 and A's jump becomes
            // 2, the distance to B's entry.
            if (jumpIndex == -1 && (i + 1 < nodeCount))
                this.pathJumps.replace(childIndex, this.pathJumps.size() - offset);
        }
        return idx;
    }

    private CrateContainer scene;

    /**
     * Allocates the section arrays and the interning state once per writer; writeLayer does not
     * clear them.
     */
    public UsdcWriter() {
        try {

            this.sectionOffsets = new long[6];
            this.sectionSizes = new long[6];
            this.stringIndexMap = new HashMap<String, Integer>();
            this.stringBuffer = new StringBuilder();
            this.fieldIndexMap = new HashMap<String, Integer>();
            this.fieldTokens = new IndexList();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
