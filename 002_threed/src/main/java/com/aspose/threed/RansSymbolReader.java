package com.aspose.threed;

/**
 * A utility class that decodes data encoded by an RansTableEncoder class.
 */
final class RansSymbolReader extends LzmaBase {
    private RansDecoder decoder;

    /**
     * The symbols read from the header,
     */
    private int[] symbols;

    /**
     * The number of symbols read from the header.
     */
    private int count;

    public RansSymbolReader(int numSymbols) {
        int precisionBits = computeRansPrecision(numSymbols);
        this.decoder = new RansDecoder(precisionBits);
    }

    /**
     * Reads the table of symbol frequencies from the source data.
     */
    public final void readTable(DataReader s) throws DataFormatException {
        if (s.getVersion() == 0) {
            throw new DataFormatException();
        } else if (s.getVersion() < 20) {
            this.count = s.readUInt();
        } else {
            this.count = DracoHeader.readVarInt(s);
        }

        // Every table byte describes at most 64 symbols.
        if (this.count < 0 || this.count > 64L * s.remaining()) {
            throw new DataFormatException();
        }
        this.symbols = new int[this.count];
        if(this.count==0){
            return;
        }
        for (int i = 0; i < this.count; ++i) {
            int symbol_bits = 0;
            byte sb = s.readByte();
            symbol_bits = 255 & sb & 3;
            long ch;
            long symbol_id = 0;
            if (symbol_bits == 3) {
                // A run of unused symbols; the upper six bits hold the run length minus one.
                ch = (255 & sb) >> 2;
                if (i + ch >= this.count) {
                    throw new DataFormatException();
                }
                for (int j = 0; j < ch + 1; ++j) {
                    this.symbols[i + j] = (0);
                }
                // Skip to the last unused symbol.
                i += ch;
                continue;
            } else {
                int extra_bytes = 255 & sb & 3;
                symbol_id = ((255 & sb) >> 2);
                for (int j = 0; j < extra_bytes; ++j) {
                    final byte eb = s.readByte();
                    symbol_id |= ((255 & eb) << (8 * (j + 1) - 2));
                }
            }
            this.symbols[i] = ((int) symbol_id);
        }
        if (!this.decoder.buildTable(this.symbols, this.count)) {
            throw new DataFormatException();
        }
    }

    /**
     * Reads the encoded data and initializes the decoder state.
     *
     * @param src Source reader
     * @throws DataFormatException if the data is malformed
     */
    public final void readData(DataReader src) throws DataFormatException {
        
        long size = 0;
        if (src.getVersion() < 20) {
            size = src.readLong();
        } else {
            size = DracoHeader.readVarLong(src);
        }
         
        if(size>src.remaining()){
            throw new DataFormatException();
        }
        DracoBytePointer srcSlice = new DracoBytePointer(src.getBuffer(),src.getOffset());
        src.skip((int) size);
        if (this.decoder.readState(srcSlice, (int) size) != 0) {
            throw new DataFormatException();
        }
    }

    /**
     * @return The number of decoded symbols.
     */
    public final int getCount() {
        return this.count;
    }

    /**
     * Decodes a symbol using the underlying RansDecoder.
     *
     * @return The decoded symbol.
     */
    public final int decodeSymbol() {
        return this.decoder.decodeSymbol();
    }

    /**
     * Queries whether the decoder has consumed all data; the result is ignored.
     */
    public final void reset() {
        this.decoder.isDone();
    }
}
