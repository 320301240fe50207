/*
 * Parses a CFF font table and keeps the indexes needed to run its charstrings: global and local
 * subroutines, the index at the CharStrings offset, and, for fonts with an FDArray, one local
 * subroutine index per font dict plus the FDSelect data that maps a glyph id to a font dict.
 * CffFontBuilder.parse reads the header, name, top dict, string and global subroutine indexes in
 * file order, then seeks out the private dict, charstrings, FDArray and FDSelect. getCharString
 * uses the FDSelect fields to pick a font dict, and getLocalSubr applies the subroutine bias.
 */
package com.aspose.threed;

final class CffFont {
    /**
     * Index parsed at the CharStrings offset; its count also sizes a format 0 FDSelect table.
     */
    BinaryIndex topDict;
    /**
     * Local subroutine index of each FDArray entry, in FDArray order; an entry is null when its
     * dict has no private dict or no Subrs.
     */
    BinaryIndex[] fontDicts;
    BinaryIndex globalSubrs;

    /**
     * 0 means fdSelectFds holds one font dict number per glyph, 3 means the range fields are
     * filled; any other value leaves both empty.
     */
    int fdSelectFormat;
    byte[] fdSelectFds;
    /**
     * fdRangeStarts has one more entry than this count, the sentinel that closes the last range.
     */
    int fdRangeCount;
    short[] fdRangeStarts;
    byte[] fdRangeFds;

    public BinaryIndex localSubrs;


    /**
     * Fills one CffFont from a reader positioned at the start of the CFF table.
     */
    final static class CffFontBuilder {
        private FontDataReader input;
        private CffFont font;
        private DictReader index;
        private int charStringsOffset;
        private int charstringType;
        private int fdArrayOffset;
        private int fdSelectOffset;

        public CffFontBuilder(FontDataReader input) {
            this.input = input;
            this.font = new CffFont();
        }

        public final CffFont parse() {
            byte major = this.input.readByte();
            byte minor = this.input.readByte();
            byte hdrSize = this.input.readByte();
            byte absOffset = this.input.readByte();
            // The header size includes the four bytes just read, so only the bytes beyond them are
            // skipped.
            int extraHeader = hdrSize - 4;
            if (extraHeader > 0) this.input.seek((long) extraHeader, 1);

            // skip the Name index.
            BinaryIndex names = BinaryIndex.parse(this.input);
            names.getString(0);
            for (Object entry : names) {
            }

            // Read the top dictionary index.
            BinaryIndex topIndex = BinaryIndex.parse(this.input);

            // decode the top dictionary to extract offsets.
            this.index = new DictReader(topIndex.getItem(0));
            this.charStringsOffset = this.index.readOperand(17);
            // The charstring type defaults to 2 when the top dict does not set it; any other value
            // is rejected below.
            this.charstringType = this.index.readOperandOrDefault(262, 2);
            this.fdArrayOffset = this.index.readOperand(292);
            this.fdSelectOffset = this.index.readOperand(293);

            // restore our position after reading the private dict.
            int pos = this.input.remaining();
            // readPrivateSubrs moves the shared reader, so the string and global subroutine
            // indexes that follow the top dict index can only be parsed after seeking back.
            this.font.localSubrs = this.readPrivateSubrs(this.index);
            this.input.seek((long) pos, 0);
            // finish processing the top dict.
            if (this.charstringType != 2) {
                throw new IllegalStateException("Only support type 2 charstring");
            }
            if (this.charStringsOffset == 0) {
                throw new IllegalStateException("No charstring defined");
            }
            // The string index is parsed only to step past it to the global subroutine index.
            BinaryIndex stringIndex = BinaryIndex.parse(this.input);

            this.font.globalSubrs = BinaryIndex.parse(this.input);
            this.input.seek((long) this.charStringsOffset, 0);
            this.font.topDict = BinaryIndex.parse(this.input);
            // Without an FDArray, fontDicts stays null and getCharString returns null for every
            // glyph.
            if (this.fdArrayOffset > 0) {
                this.readFontDicts();
            }
            return this.font;
        }

        /**
         * Reads operator 18 as a size/offset pair and follows the private dict's Subrs operator
         * 19, whose offset counts from the private dict start, hence adding privateRange[1].
         * Returns null when either pair value or the Subrs offset is zero.
         */
        private BinaryIndex readPrivateSubrs(DictReader index) {
            // get the private dict offset/size.
            int[] privateRange = new int[2];
            index.readPair(18, privateRange);
            if (privateRange[0] == 0 || privateRange[1] == 0) {
                return null;
            }

            // read local subrs offset
            DictReader priv = new DictReader(this.input.subReaderAt(privateRange[0], privateRange[1]));
            int localSubrsOffset = priv.readOperand(19);
            if (localSubrsOffset == 0) {
                return null;
            }

            // read local subrs index..
            this.input.seek((long) (localSubrsOffset + privateRange[1]), 0);
            return BinaryIndex.parse(this.input);
        }

        /**
         * Needs topDict parsed first, because format 0 reads one FDSelect byte per entry of it.
         */
        private void readFontDicts() {

            this.input.seek((long) this.fdArrayOffset, 0);
            BinaryIndex fdarray = BinaryIndex.parse(this.input);
            this.font.fontDicts = new BinaryIndex[fdarray.getCount()];
            for (
                    int
                            i = 0;
                    i < fdarray.getCount();
                    i++) {
                FontDataReader entry = fdarray.getItem(i);
                DictReader dr = new DictReader(entry);
                font.fontDicts[i] = this.readPrivateSubrs(dr);
            }

            // read the FDSelect table.
            this.input.seek((long) this.fdSelectOffset, 0);
            // Masking turns the signed byte into 0..255 before the format is compared.
            this.font.fdSelectFormat = 0xff & this.input.readByte();
            if (font.fdSelectFormat == 0) {
                this.font.fdSelectFds = this.input.readBytes(this.font.topDict.getCount());
            } else if (font.fdSelectFormat == 3) {
                // Format 3 holds a range count, then a first-glyph and font-dict pair for each
                // range, then one sentinel glyph id.
                this.font.fdRangeCount = 0xffff & this.input.readUShort();
                this.font.fdRangeStarts = new short[this.font.fdRangeCount + 1];
                this.font.fdRangeFds = new byte[this.font.fdRangeCount];
                for (int i = 0; i < this.font.fdRangeCount; i++) {
                    this.font.fdRangeStarts[i] = this.input.readUShort();
                    this.font.fdRangeFds[i] = this.input.readByte();
                }
                this.font.fdRangeStarts[this.font.fdRangeCount] = this.input.readUShort();
            }

        }
    }

    /**
     * Adds the bias tied to the subroutine count: 107 below 1240 entries, 1131 below 33900, else
     * 32768. Example: with 500 entries, operand -107 gives index 0, while 393 gives 500, which is
     * out of range and returns null.
     */
    public static FontDataReader getLocalSubr(BinaryIndex localSubrs, int subrNumber) {
        int bias;
        int count = localSubrs.getCount();
        if (count >= 33900)
            bias = 32768;
        else if (count >= 1240)
            bias = 1131;
        else
            bias = 107;
        int index = (subrNumber + bias);
        if (index >= 0 && index < count) {
            return localSubrs.getItem(index);
        }
        return null;
    }

    /**
     * Returns the local subroutine index of the font dict chosen for the glyph. Format 3 scans for
     * start <= cid < next start; with starts {0, 10, 20} and dicts {0, 1}, cid 15 maps to dict 1
     * and cid 20 to none. Returns null when nothing matches or the dict number exceeds fontDicts.
     */
    public final BinaryIndex getCharString(int cid) {
        int fd = -1;
        if (this.fdSelectFormat == 0) {
            if (this.fdSelectFds != null && cid >= 0 && cid < this.fdSelectFds.length)
                fd = 0xff & this.fdSelectFds[cid];
        } else if (this.fdSelectFormat == 3) {
            for (int i = 0; i < this.fdRangeCount; i++) {
                if (cid >= (0xffff & this.fdRangeStarts[i]) &&
                        cid < (0xffff & this.fdRangeStarts[i + 1])) {
                    fd = 0xff & this.fdRangeFds[i];
                    break;
                }
            }
        }

        if (fd == -1 || this.fontDicts == null || fd >= this.fontDicts.length)
            return null;

        return this.fontDicts[fd];
    }
}
