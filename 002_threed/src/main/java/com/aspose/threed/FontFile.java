/*
 * Parses an OpenType or TrueType byte image into a FontFile. FontParser reads the table directory
 * and picks a CffFontFile or a TrueTypeGlyphLoader depending on which tables exist. It then feeds
 * those tables to the header and cmap readers defined here, which fill the metric fields.
 * seekTable hands back the parser's one shared reader moved to a table's offset, so each table
 * must be read fully before the next is sought. Later reads can overwrite earlier fields, so the
 * order head, vhea, hhea in load decides which extents survive.
 */
package com.aspose.threed;

import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public abstract class FontFile extends A3DObject {
    /**
     * Holds the character-to-glyph mapping that readCmap builds from the chosen Unicode subtable.
     */
    IndexRemapper subtable;
    int vertAscent;
    int vertDescent;
    int vertLineGap;
    int vertAdvanceHeightMax;
    int vertMinTop;
    int vertMinBottom;
    int vertYMaxExtent;

    int horiAscender;
    int horiDescender;
    int horiLineGap;
    int horiAdvanceWidthMax;
    int horiMinLeft;
    int horiMinRight;
    int horiXMaxExtent;
    int horiNumberOfHMetrics;

    /**
     * Holds a slice of the hmtx table, set by load only when that table exists; otherwise it stays
     * null.
     */
    FontDataReader hmtx;

    int indexToLocFormat;

    static final class FontParser {
        /**
         * Describes one table-directory entry. Equality and hash use all four fields, while
         * toString shows only the tag.
         */
        public static final class TableRecord implements Struct, Serializable {
            public String tag;
            public int checksum;
            public int offset;
            public int length;
			static final long serialVersionUID = -697623273L;
			@Override
			public final String toString() {
                return this.tag;
            }
            @Override
            public final Object clone() {
                return new TableRecord(this);
            }
            private TableRecord(TableRecord other) {
                this.tag = other.tag;
                this.checksum = other.checksum;
                this.offset = other.offset;
                this.length = other.length;
            }
            public TableRecord() {
            }
			@Override
	           public final int hashCode() {
	               HashCodeBuilder builder = new HashCodeBuilder();

	               builder.append(this.tag);
	               builder.append(this.checksum);
	               builder.append(this.offset);
	               builder.append(this.length);

	               return builder.hashCode();
	           }
			@Override
	           public final boolean equals(Object obj) {
	               if (!(obj instanceof TableRecord)) return false;

	               TableRecord other = (TableRecord) obj;

	               if (!FileExtensions.areEqual((Object) this.tag, (Object) other.tag)) return false;
	               if (this.checksum != other.checksum) return false;
	               if (this.offset != other.offset) return false;
	               if (this.length != other.length) return false;

	               return true;
	           }
			/**
			 * Copies all four fields from another record. A null argument leaves this record
			 * unchanged, and an argument that is not a TableRecord fails the cast.
			 */
			@Override
	           public final void copyFrom(Object o) 
	           {
	               TableRecord that = (TableRecord)o;
	               TableRecord copy = this;

	               if (that != null)
	               {
	                   copy.tag = that.tag;
	                   copy.checksum = that.checksum;
	                   copy.offset = that.offset;
	                   copy.length = that.length;
	               }
	           }

	        }

        /**
         * Value factory for the nested TableRecord.
         */
        public static final ArrayFactory<TableRecord> tableRecordFactory = new ArrayFactory<TableRecord>() {
            // Fills every slot with a fresh record, so a created array has no null entries.
            @Override
            public final Object createArray(int k) {
                TableRecord[] tableRecords = new TableRecord[k];
                for (int i = 0; i < tableRecords.length; i++) {
                    tableRecords[i] = new TableRecord();
                }
                return tableRecords;
            }

            @Override
            public final Class<TableRecord> elementType() {
                return TableRecord.class;
            }

            @Override
            public final Object newElement() {
                return new TableRecord();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                TableRecord[] tableRecords = new TableRecord[source.length];
                for (int i = 0; i < source.length; i++) {
                    tableRecords[i] = Struct.byVal((TableRecord) source[i]);
                }
                return tableRecords;
            }
        };

        public FontParser(FontDataReader s) {
            this.reader = s;
        }

        private FontDataReader reader;

        public final FontFile load() {
            // The first four bytes are compared as unsigned values against the two accepted
            // signatures. Anything else is rejected before the directory is read.
            int magic = this.reader.readInt();
            if ((0xFFFFFFFFl & magic) != 0x4F54544Fl && (0xFFFFFFFFl & magic) != 0x00010000l)
                throw new IllegalStateException("Input is not a valid OTF font file.");
            // The table count is a 16-bit field read as a short. Masking with 0xFFFF keeps counts
            // above 32767 positive, so 0x8000 becomes 32768. The three 16-bit fields after it are
            // skipped.
            short ntables = this.reader.readUShort();
            this.reader.readUShort();
            this.reader.readUShort();
            this.reader.readUShort();
            // create fills the array, but every slot is replaced below by a freshly read record.
            this.tables = (TableRecord[]) tableRecordFactory.create(ntables & 0xFFFF);
            for (int i = 0; i < (ntables & 0xFFFF); i++) {
                TableRecord record = new TableRecord();
                // Each directory entry is 16 bytes: a 4-byte ASCII tag, then checksum, offset and
                // length as ints.
                record.tag = StandardCharsets.US_ASCII.decode(ByteBuffer.wrap(this.reader.readBytes(4))).toString();
                record.checksum = this.reader.readInt();
                record.offset = this.reader.readInt();
                record.length = this.reader.readInt();
                this.tables[i] = record;
            }
            TableRecord cff = findTable("CFF ");
            TableRecord cff2 = findTable("CFF2");

            TableRecord trueTypeGlyf = findTable("glyf");
            TableRecord trueTypeLoca = findTable("loca");
            TableRecord trueTypeMaxp = findTable("maxp");

            FontFile font;

            // A CFF table takes priority. Otherwise glyf, loca and maxp must all be present, and a
            // font with neither set is rejected. A CFF2 table on its own does not qualify.
            if (cff != null) {
                new CffFontFile();
                CffFontFile cffFont = new CffFontFile();
                font = cffFont;
                cffFont.loadFontTables(this);
            } else if (trueTypeGlyf != null && trueTypeLoca != null && trueTypeMaxp != null) {
                TrueTypeGlyphLoader loader = new TrueTypeGlyphLoader();
                TableRecord maxp = findTable("maxp");
                TableRecord glyf = findTable("glyf");
                TableRecord loca = findTable("loca");
                TableRecord head = findTable("head");
                TableRecord cmap = findTable("cmap");
                // The parser's reader is captured here. subReaderAt is later given glyf's offset
                // and length directly, rather than whatever position the table reads leave behind.
                FontDataReader reader = this.reader;
                TableRecord hhea;
                TableRecord vhea;
                vhea = findTable("vhea");
                hhea = findTable("hhea");
                // Order matters here. head sets both max extents from its bounding box. vhea, for
                // the two versions it reads, and then hhea replace those extents with their own
                // stored values.
                if (head != null)
                    loader.readFontHeader(seekTable(head));
                if (vhea != null)
                    loader.readVerticalHeader(seekTable(vhea));
                if (hhea != null) {
                    loader.readHorizontalHeader(seekTable(hhea));
                }
                if (cmap != null) {
                    FontDataReader s = seekTable(cmap);
                    loader.readCmap(s);
                }
                // glyphCount is read for every maxp version. The extra fields of the 0x10000
                // version are read and then discarded.
                if (maxp != null) {
                    FontDataReader s = seekTable(maxp);
                    int version1 = s.readInt();
                    loader.glyphCount = 0xFFFF & s.readUShort();
                    if (version1 == 0x10000) {
                        int maxPoints = 0xFFFF & s.readUShort();
                        int maxContours = 0xFFFF & s.readUShort();
                        int maxComposite = 0xFFFF & s.readUShort();
                        int maxCompositePoints = 0xFFFF & s.readUShort();
                        int maxcompositeContours = 0xFFFF & s.readUShort();
                        int maxZones = 0xFFFF & s.readUShort();
                        int maxTPoints = 0xFFFF & s.readUShort();
                        int maxSTorage = 0xFFFF & s.readUShort();
                        int maxFdefs = 0xFFFF & s.readUShort();
                        int maxIdefs = 0xFFFF & s.readUShort();
                        int maxSizeStackElements = 0xFFFF & s.readUShort();
                        int maxProgramSize = 0xFFFF & s.readUShort();
                        int maxCompositeElements = 0xFFFF & s.readUShort();
                    }
                }
                if (loca != null)
                    loader.readGlyphOffsets(seekTable(loca));
                // glyf is non-null in this branch because of the condition above.
                loader.reader = reader.subReaderAt(glyf.length, glyf.offset);
                font = loader;
            } else {
                throw new UnsupportedOperationException("Unsupported font file");
            }


            // hmtx is read for both font kinds and sliced to the table's own length.
            TableRecord hmtx;
            if ((hmtx = findTable("hmtx")) != null)
                font.hmtx = seekTable(hmtx).slice(hmtx.length);
            return font;

        }

        /**
         * Scans the tables in order and returns the first record whose tag equals key exactly,
         * trailing spaces included as in "CFF ". Returns null when none matches.
         */
        final TableRecord findTable(String key) {
            for (TableRecord ft : this.tables) {
                if (FileExtensions.areEqual((Object) ft.tag, (Object) key)) {
                    return ft;
                }
            }
            return null;
        }

        /**
         * Unlike seekTable, this returns a slice of entry.length bytes taken at the table's
         * offset.
         */
        final FontDataReader openTable(TableRecord entry) {
            // origin 0: from the beginning of the data
            this.reader.seek(0xFFFFFFFFl & entry.offset, 0);
            return this.reader.slice(entry.length);
        }

        final FontDataReader seekTable(TableRecord entry) {
            // The offset is masked to an unsigned value, so offsets at or above 2^31 do not turn
            // negative.
            this.reader.seek(0xFFFFFFFFl & entry.offset, 0);
            return this.reader;
        }

        private TableRecord[] tables;
    }

    /**
     * Reads the whole file into memory, then parses it as parse does. I/O failures propagate as
     * IOException.
     */
    public static FontFile fromFile(String fileName) throws IOException {
        if (fileName == null) {
            throw new IllegalArgumentException("Argument fileName cannot be null");
        }
        byte[] data = Files.readAllBytes(Paths.get(fileName));
        return parse(data);
    }

    /**
     * Parse font file from byte data.
     */
    public static FontFile parse(byte[] bytes) {
        FontDataReader s = new FontDataReader(bytes);
        FontParser parser = new FontParser(s);
        return parser.load();
    }

    abstract void visitGlyph(int index, PathBuilder path);

    /**
     * Reads the hhea table from the reader's current position. Signed fields use readShort, and
     * only advanceWidthMax is masked to unsigned.
     */
    final void readHorizontalHeader(FontDataReader s) {
        int majorVersion = s.readUShort();
        int minorVersion = s.readUShort();
        this.horiAscender = s.readShort();
        this.horiDescender = s.readShort();
        this.horiLineGap = s.readShort();
        this.horiAdvanceWidthMax = 0xFFFF & s.readUShort();
        this.horiMinLeft = s.readShort();
        this.horiMinRight = s.readShort();
        this.horiXMaxExtent = s.readShort();
        // caret number
        s.readShort();
        s.readShort();
        s.readShort();

        // reserved, origin 1: relative to the current position
        s.seek(8L, 1);
        // metric format
        s.readShort();
        this.horiNumberOfHMetrics = s.readShort();
    }

    /**
     * Versions 0x10000 and 0x11000 read the same seven fields. Any other version leaves the
     * vertical fields unchanged.
     */
    final void readVerticalHeader(FontDataReader s) {
        int version = s.readInt();
        if (version == 0x10000) {
            this.vertAscent = s.readShort();
            this.vertDescent = s.readShort();
            this.vertLineGap = s.readShort();
            this.vertAdvanceHeightMax = s.readShort();
            this.vertMinTop = s.readShort();
            this.vertMinBottom = s.readShort();
            this.vertYMaxExtent = s.readShort();
        } else if (version == 0x11000) {
            this.vertAscent = s.readShort();
            this.vertDescent = s.readShort();
            this.vertLineGap = s.readShort();
            this.vertAdvanceHeightMax = s.readShort();
            this.vertMinTop = s.readShort();
            this.vertMinBottom = s.readShort();
            this.vertYMaxExtent = s.readShort();
        }
    }

    final void readFontHeader(FontDataReader s) {
        int majorVersion = s.readUShort();
        int minorVersion = s.readUShort();
        int fontRevision = s.readInt();
        int checkSumAdjustment = s.readInt();
        int magicNumber = s.readInt();
        // A head table whose magic value does not match is rejected, which aborts the whole load.
        if ((0xFFFFFFFFl & magicNumber) != 0x5F0F3CF5l) {
            throw new IllegalStateException("Invalid font head");
        }
        // Most of these fields are read only to advance the reader. Only indexToLocFormat and the
        // bounding box are kept.
        int flags = (0xFFFF & s.readUShort());
        int unitsPerEm = (0xFFFF & s.readUShort());
        long created = s.readLong();
        long modified = s.readLong();
        short xMin = s.readShort();
        short yMin = s.readShort();
        short xMax = s.readShort();
        short yMax = s.readShort();
        int macStyle = (0xFFFF & s.readUShort());
        int lowestRecPPEM = (0xFFFF & s.readUShort());
        int fontDirectionHint = (0xFFFF & s.readUShort());
        this.indexToLocFormat = (0xFFFF & s.readUShort());
        int glyfDataFormat = (0xFFFF & s.readUShort());

        // The extents become the bounding-box size: xMin -50 and xMax 950 give 1000. The shorts
        // widen to int before subtracting, so this cannot overflow.
        this.horiXMaxExtent = xMax - xMin;
        this.vertYMaxExtent = yMax - yMin;
    }

    final void readCmap(FontDataReader s) {
        // cmapBase records remaining() at the start of the cmap table. Each subtable offset is
        // added to it to form the seek target.
        int cmapBase = s.remaining();

        s.readUShort();

        int nsubtables = s.readUShort();

        int subtableOffset = 0;
        for (int t = 0; t < (0xFFFF & nsubtables); t++) {
            int platformID = (0xFFFF & s.readUShort());
            int encodingID = (0xFFFF & s.readUShort());
            int offset = s.readInt();
            // A record is accepted if it has platform 0, or platform 3 with encoding 1 or 10. When
            // several records match, the last one in the directory wins.
            if (platformID == 0 || (platformID == 3 && (encodingID == 1 || encodingID == 10))) {
                subtableOffset = cmapBase + offset;
            }
        }
        // An offset of 0 is taken to mean that no record matched, so the load fails here.
        if (subtableOffset == 0) {
            throw new IllegalStateException("No unicode subtable found in this font file");
        }
        s.seek((long) subtableOffset, 0);
        // Only formats 4, 12 and 13 are supported. Formats 12 and 13 share RangeLookupTable, which
        // receives the format number masked to unsigned.
        short format = s.readUShort();
        switch (format) {
            case 4:
                this.subtable = CmapFormat4Parser.parse(s);
                break;
            case 12:
            case 13:
                this.subtable = RangeLookupTable.parse(0xFFFF & format, s);
                break;
            default:
                throw new UnsupportedOperationException(String.format("Unsupported cmap format %s", Short.valueOf(format)));
        }
    }
}
