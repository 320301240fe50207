/*
 * Registers DXF as an import format: onLoad adds a DXF detector to the list and getImporter always
 * returns a fresh DxfImporter. The class also keeps a table of inclusive DXF group-code ranges,
 * each tagged with a kind number, which getCodeKind searches to classify a code; -1 means no range
 * covers it.
 */
package com.aspose.threed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * DXF file format
 */
final class DxfFileFormat
        extends FileFormatHandler
        implements ImportSupport {
    public DxfFileFormat() {
        super(FileFormatType.DXF);
    }

    @Override
    public final void onLoad(ArrayList<FormatDetector> detectors) {
        detectors.add(new DxfFormatDetector());
    }

    @Override
    public final Importer getImporter(FileFormat fileFormat) {
        return new DxfImporter();
    }

    /**
     * Builds an inclusive range from..to; the single-value overload below sets both ends to the
     * same code.
     */
    private static CodeRange makeRange(int kind, int from, int to) {
        CodeRange range;
        range = new CodeRange();
        range.kind = kind;
        range.from = from;
        range.to = to;
        return range;
    }

    private static CodeRange makeRange(int kind, int value) {
        CodeRange range;
        range = new CodeRange();
        range.kind = kind;
        range.from = value;
        range.to = value;
        return range;
    }

    /**
     * Entries must stay sorted by from and must not overlap, since getCodeKind binary-searches
     * them; codes that fall between entries, such as 80–89 or 150–159, have no kind.
     */
    private static CodeRange[] codeRanges = new CodeRange[]{
            DxfFileFormat.makeRange(0, 0, 9),
            DxfFileFormat.makeRange(1, 10, 39),
            DxfFileFormat.makeRange(5, 40, 59),
            DxfFileFormat.makeRange(2, 60, 79),
            DxfFileFormat.makeRange(3, 90, 99),
            DxfFileFormat.makeRange(0, 100),
            DxfFileFormat.makeRange(0, 102),
            DxfFileFormat.makeRange(6, 105),
            DxfFileFormat.makeRange(5, 110, 119),
            DxfFileFormat.makeRange(5, 120, 129),
            DxfFileFormat.makeRange(5, 130, 139),
            DxfFileFormat.makeRange(5, 140, 149),
            DxfFileFormat.makeRange(4, 160, 169),
            DxfFileFormat.makeRange(2, 170, 179),
            DxfFileFormat.makeRange(5, 210, 239),
            DxfFileFormat.makeRange(2, 270, 279),
            DxfFileFormat.makeRange(2, 280, 289),
            DxfFileFormat.makeRange(7, 290, 299),
            DxfFileFormat.makeRange(0, 300, 309),
            DxfFileFormat.makeRange(6, 310, 319),
            DxfFileFormat.makeRange(6, 320, 329),
            DxfFileFormat.makeRange(6, 330, 369),
            DxfFileFormat.makeRange(2, 370, 379),
            DxfFileFormat.makeRange(2, 380, 389),
            DxfFileFormat.makeRange(6, 390, 399),
            DxfFileFormat.makeRange(2, 400, 409),
            DxfFileFormat.makeRange(0, 410, 419),
            DxfFileFormat.makeRange(3, 420, 429),
            DxfFileFormat.makeRange(0, 430, 439),
            DxfFileFormat.makeRange(3, 440, 449),
            DxfFileFormat.makeRange(4, 450, 459),
            DxfFileFormat.makeRange(5, 460, 469),
            DxfFileFormat.makeRange(0, 470, 479),
            DxfFileFormat.makeRange(6, 480, 481),
            DxfFileFormat.makeRange(0, 999),
            DxfFileFormat.makeRange(0, 1000, 1009),
            DxfFileFormat.makeRange(5, 1010, 1059),
            DxfFileFormat.makeRange(2, 1060, 1070),
            DxfFileFormat.makeRange(3, 1071)
    };

    /**
     * Get DxfCodeKind of specified code
     */
    public static int getCodeKind(int code) {
        // high is exclusive, so the search covers indexes low..high-1 and stops once that window
        // is empty.
        int low = 0;
        int high = codeRanges.length;

        while (low < high) {
            int mid = (low + high) / 2;
            // For code 42: mid 19 (310–319) sets high to 19, mid 9 (120–129) sets high to 9, mid 4
            // (90–99) sets high to 4, and mid 2 (40–59) contains 42 and returns kind 5. Code 85
            // instead passes 60–79, ends with low and high both at 4, and gets -1.
            if (code < codeRanges[mid].from) {
                high = mid;
            } else if (code > codeRanges[mid].to) {
                low = mid + 1;
            } else {
                return codeRanges[mid].kind;
            }
        }
        // code is not covered by any known range
        return -1;
    }

    /**
     * Value type for one table entry; equality and hash cover from, to and kind, and clone goes
     * through the copying constructor.
     */
    final static class CodeRange implements Struct, Serializable {
        public int from;
        public int to;
        public int kind;

        private CodeRange(CodeRange v) {
            from = v.from;
            to = v.to;
            kind = v.kind;
        }

        public CodeRange() {
        }

        @Override
        public int hashCode() {
            HashCodeBuilder builder = new HashCodeBuilder();
            builder.append(this.from);
            builder.append(this.to);
            builder.append(this.kind);
            return builder.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof CodeRange) {
                CodeRange other = (CodeRange) obj;
                if (from != other.from) {
                    return false;
                }
                if (to != other.to) {
                    return false;
                }
                if (kind != other.kind) {
                    return false;
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        public Object clone() {
            return new CodeRange(this);
        }

        static final long serialVersionUID = -193051762L;

        /**
         * Copies all three fields; a null argument leaves this range unchanged, and a
         * non-CodeRange argument fails the cast.
         */
        @Override
        public void copyFrom(Object value) {
            CodeRange other = (CodeRange) value;
            CodeRange self = this;
            if (other != null) {
                self.from = other.from;
                self.to = other.to;
                self.kind = other.kind;
            }
        }
    }
}
