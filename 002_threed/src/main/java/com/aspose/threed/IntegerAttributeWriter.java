/*
 * Encodes an integer vertex channel. bind checks the source data type and sets up an optional
 * prediction scheme. prepareIndices copies the source values of the given points into a 32-bit
 * output attribute. writeValues then predicts, folds signs and emits those values. writeValues
 * reads the output attribute that fillChannel built, so prepareIndices has to run first. Values
 * are either entropy coded, with a choice between tagged and raw modes, or packed with the
 * smallest whole byte count that holds the largest value. Subclasses replace fillChannel and
 * createDescriptor to change how values and predictions are produced.
 */
package com.aspose.threed;

/**
 * The writer for unquantized integer vertex channels.
 */
class IntegerAttributeWriter extends AttributeWriter {
    /**
     * Set in bind. When it is null there is no prediction: writeValues writes -2 as the method
     * byte and sign-folds the plain values.
     */
    private FilterDecoder predictionScheme;

    public IntegerAttributeWriter() {
    }

    @Override
    public int getSize() {
        return 1;
    }

    @Override
    public void bind(DracoPointCloudEncoder d, int i) throws DataFormatException {
        super.bind(d, i);
        // The type check runs only when getSize is 1. Subclasses that report another size skip it
        // and check their own inputs.
        if (this.getSize() == 1) {
            // only integer data types are accepted
            switch (this.getAccessor().getDataType()) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    break;
                default:
                    throw new DataFormatException();
            }
        }
        d.getInput();
        this.getAccessor();
        // If releaseDependencies throws, the prediction is dropped and plain coding is used,
        // instead of failing the bind.
        this.predictionScheme = this.createDescriptor(-1);
        if (this.predictionScheme != null) {
            try {
                this.releaseDependencies(this.predictionScheme);
            } catch (Exception ee) {
                this.predictionScheme = null;
            }
        }
    }

    /**
     * Builds the output through fillChannel, passing the scene count as the explicit mapping size
     * when there is an owner. Once finished, each scene point k is remapped to the position in is
     * whose mapped index matches k's. Example: with identity mapped indices and is = {4, 2}, t[4]
     * = 0 and t[2] = 1, so point 2 maps to entry 1.
     */
    @Override
    public final void prepareIndices(int[] is) {
        if (this.getOwner() != null) {
            this.fillChannel(is, this.getOwner().getScene().getCount());
        } else {
            this.fillChannel(is, 0);
        }
        // Compute the point->vertex mapping
        if (this.isFinished()) {
            PointAttribute attribute = this.getAccessor();
            PointAttribute target = this.output;
            // Sized by the source attribute. Slots that no entry of is fills stay 0, so those
            // points map to entry 0.
            int[] t = new int[attribute.size()];

            for (int k = 0; k < is.length; k++) {
                t[attribute.mappedIndex(is[k])] = k;
            }
            // An identity mapping is switched to an explicit one sized to the scene count before
            // any index is set.
            if (target.isIdentityMapping()) {
                target.setExplicitMapping(this.getOwner().getScene().getCount());
            }
            for (int k = 0; k < this.getOwner().getScene().getCount(); k++)
                target.setIndex(k, t[attribute.mappedIndex(k)]);
        }
    }

    /**
     * Stream layout: the method byte (-2 when there is no prediction), the transform byte only
     * with prediction, then a coding byte (1 for entropy, 0 for packed). Entropy coding is
     * followed by encodeSymbols' output. Packed coding is followed by the byte width and the
     * values. Prediction parameters come last.
     */
    @Override
    protected final void writeValues(int[] is, DataWriter j) throws DataFormatException {
        PointAttribute attribute;
        // An empty source returns before anything is written, including the method byte.
        if ((attribute = this.getAccessor()).size() == 0)
            return;
        int method = -2;
        if (this.predictionScheme != null) {
            this.resolveDependencies(this.predictionScheme);
            method = this.predictionScheme.getPredictionMethod();
        }
        j.writeByte((byte) method);
        if (this.predictionScheme != null) {
            j.writeByte((byte) this.predictionScheme.getTransformType());
        }
        int c = this.output.getComponentCount();
        int i = c * this.output.size();

        // ys views the output values written by fillChannel. xs receives the prediction
        // corrections, or the folded values when there is no prediction.
        OffsetIndex ys = this.loadBuffer();
        OffsetIndex xs = OffsetIndex.wrap(new int[i]);

        if (this.predictionScheme != null) {
            this.predictionScheme.encodeRow(ys, xs, i, c, is);
        }

        // Encode sign bit.
        if (this.predictionScheme == null || !this.predictionScheme.hasPositiveCorrections()) {
            // Folding maps n >= 0 to 2n and n < 0 to -2n-1. Examples: 2 becomes 4, -1 becomes 1
            // and -3 becomes 5. Without prediction the source values in ys are folded into xs.
            // With prediction xs is folded in place.
            OffsetIndex p = this.predictionScheme != null ? xs : ys;
            for (int k = 0; k < i; k++) {
                int value = p.getAt(k);
                boolean negative = value < 0;
                if (negative) {
                    // Using -value-1 rather than -value keeps Integer.MIN_VALUE from overflowing,
                    // because it becomes Integer.MAX_VALUE before the shift.
                    value = -value - 1;
                }
                value <<= 1;

                if (negative) {
                    value |= 1;
                }
                xs.setAt(k, value);
            }
        }

        // Entropy coding is used when there is no owner or when the owner's input has enabled set.
        if (this.getOwner() == null || this.getOwner().getInput().enabled) {
            j.writeByte((byte) 1);
            DracoEncodeSettings options = new DracoEncodeSettings();
            if (this.getOwner() != null) {
                options.setCompressionLevel(this.getOwner().getInput().getCompressionLevel());
            }
            // The value count is is.length times the component count, so only the values of the
            // given points are counted.
            encodeSymbols(xs, is.length * c, c, options, j);
        } else {
            // OR-ing every value gives a mask whose top bit is the highest bit any value uses. cc
            // is then that bit index divided by 8, plus 1. Example: a largest value of 300 has bit
            // 8 as its top bit, giving cc = 2. All zeros give cc = 1.
            int max = 0;
            for (int k = 0; k < i; k++)
                max |= xs.getAt(k);
            int bl = 0;
            if ((max & 0xFFFFFFFFL) != 0) {
                bl = DracoHeader.floorLog2(max);
            }

            int cc = bl / 8 + 1;
            j.writeByte((byte) 0);
            j.writeByte((byte) cc);
            // When cc equals the component size of data type 5, the buffer goes out in one call of
            // 4*i bytes. Otherwise each value is written with cc bytes, starting at byte offset
            // 4k.
            if (cc == DracoHeader.componentSize(5)) {
                j.writeValues(xs, 4 * i);
            } else {
                for (int k = 0; k < i; k++) {
                    j.writeValue(xs, k << 2, cc);
                }
            }
        }

        if (this.predictionScheme != null) {
            this.predictionScheme.writeParameters(j);
        }
    }

    // Writes the symbols with the tagged (0) or the raw (1) coding, whichever is estimated smaller.
    private static void encodeSymbols(OffsetIndex symbols, int numValues, int numComponents,
            DracoEncodeSettings options, DataWriter target) throws DataFormatException {
        // Empty symbols write nothing, not even the method byte. A component count of 0 is treated
        // as 1 so the grouping divisions hold. Raw coding (1) is picked when the tagged estimate
        // is not smaller and the largest value fits in 18 bits. A forced method overrides this
        // choice. A forced value other than 0 or 1 throws after its byte is written.
        if (symbols.size() != 0) {
            if (numComponents == 0) {
                numComponents = 1;
            }
            int[] maxValue = new int[1];
            int[] bitLengths = computeBitLengths(symbols, numComponents, maxValue);
            long taggedBits = approximateTaggedBits(OffsetIndex.wrap(bitLengths), numComponents);
            int[] uniqueSymbols = new int[1];
            long rawBits = approximateRawBits(symbols, numValues, maxValue[0], uniqueSymbols);
            // Example: a largest value of 1000 has floorLog2 9, so it needs 10 bits.
            int maxValueBits = DracoHeader.floorLog2(Math.max(1, maxValue[0])) + 1;
            int method;
            if (options.getForcedCodingMethod() != null) {
                method = options.getForcedCodingMethod();
            } else if (taggedBits >= rawBits && maxValueBits <= 18) {
                method = 1;
            } else {
                method = 0;
            }
            target.writeByte((byte) method);
            if (method == 0) {
                encodeTagged(bitLengths, numComponents, symbols, target);
            } else {
                if (method != 1) {
                    throw new DataFormatException();
                }
                encodeRaw(symbols, numValues, maxValue[0], uniqueSymbols[0], options, target);
            }
        }
    }

    // Bit length of the largest value of each group of components.
    private static int[] computeBitLengths(OffsetIndex symbols, int numComponents, int[] maxValue) {
        // Holds one length per group of numComponents values: floorLog2 of the group's largest
        // value plus 1. Example: the group {3, 9} gives floorLog2(9) + 1 = 4. A group whose
        // largest value is not positive gets 1. maxValue[0] returns the largest group maximum,
        // never below 0.
        int[] bitLengths = new int[symbols.size() / numComponents];
        int count = 0;
        maxValue[0] = 0;
        for (int k = 0; k < symbols.size(); k += numComponents) {
            int max = symbols.getAt(k);
            for (int n = 1; n < numComponents; n++) {
                if (max < symbols.getAt(k + n)) {
                    max = symbols.getAt(k + n);
                }
            }
            int bitLength = 0;
            if (max > 0) {
                bitLength = DracoHeader.floorLog2(max);
            }
            if (max > maxValue[0]) {
                maxValue[0] = max;
            }
            bitLengths[count++] = bitLength + 1;
        }
        return bitLengths;
    }

    /**
     * The tagged estimate is the sum of three parts: the entropy of the bit lengths over 32
     * possible symbols, the table cost for the distinct lengths, and each group's length times
     * numComponents. Example: lengths {4, 4} with 2 components add 16 payload bits to the first
     * two parts.
     */
    private static long approximateTaggedBits(OffsetIndex bitLengths, int numComponents) {
        long totalBitLength = 0L;
        int[] uniqueSymbols = new int[1];
        for (int k = 0; k < bitLengths.size(); k++) {
            totalBitLength += (long) bitLengths.getAt(k);
        }
        int numUnique;
        return DracoHeader.entropyOf(bitLengths, bitLengths.size(), 32, uniqueSymbols)
                + DracoHeader.estimateBits(numUnique = uniqueSymbols[0], numUnique)
                + totalBitLength * numComponents;
    }

    /**
     * The raw estimate is the entropy of the symbols up to maxValue plus the table cost for the
     * distinct symbols. The distinct count is passed back so that encodeRaw can size its
     * precision.
     */
    private static long approximateRawBits(OffsetIndex symbols, int numSymbols, int maxValue, int[] uniqueSymbols) {
        int[] unique = new int[1];
        long entropyBits = DracoHeader.entropyOf(symbols, numSymbols, maxValue, unique);
        int numUnique = unique[0];
        long tableBits = DracoHeader.estimateBits(maxValue, numUnique);
        uniqueSymbols[0] = numUnique;
        return tableBits + entropyBits;
    }

    /**
     * Bit lengths, each at most 32, are counted into a 32-entry table and table-encoded with
     * precision 5 straight into target. The values are bit-packed in a separate writer that is
     * appended afterwards.
     */
    private static void encodeTagged(int[] bitLengths, int numComponents, OffsetIndex symbols,
            DataWriter target) throws DataFormatException {
        long[] frequencies = new long[32];
        for (int k = 0; k < bitLengths.length; k++) {
            frequencies[bitLengths[k]] += 1L;
        }
        DataWriter valueWriter = new DataWriter();
        // Allows 32 bits per symbol, the most any value can take.
        int bitCapacity = 32 * symbols.size();
        RansTableEncoder encoder = new RansTableEncoder(5, frequencies, target);
        encoder.beginStream(target);
        valueWriter.startBitEncoding(bitCapacity, false);
        // k walks the groups from last to first for the length encoder. valueIndex = size -
        // numComponents - k walks them from first to last for the bit writer. Example: 3 groups of
        // 2 give k = 4, 2, 0, so lengths of groups 2, 1, 0 are encoded while values of groups 0,
        // 1, 2 are written.
        for (int k = symbols.size() - numComponents; k >= 0; k -= numComponents) {
            encoder.encode(bitLengths[k / numComponents]);
            int valueIndex = symbols.size() - numComponents - k;
            int bitLength = bitLengths[valueIndex / numComponents];
            for (int n = 0; n < numComponents; n++) {
                valueWriter.writeBits(bitLength, symbols.getAt(valueIndex + n));
            }
        }
        // The length stream is finished into target before the packed bits are appended, so the
        // lengths come first in the output.
        encoder.finish(target);
        valueWriter.endBitEncoding();
        target.writeBytes(valueWriter.getData(), valueWriter.getLength());
    }

    /**
     * Precision starts at floorLog2(unique count) + 1. It is then adjusted by compression level:
     * NO_COMPRESSION -2, OPTIMAL +2, FAST and STANDARD unchanged. The result is clamped to 1..18
     * and written as one byte. Example: 100 distinct symbols give 7, and OPTIMAL raises this to 9.
     * When the starting precision is above 18, nothing is written here.
     */
    private static void encodeRaw(OffsetIndex symbols, int numValues, int maxValue, int numUniqueSymbols,
            DracoEncodeSettings options, DataWriter target) throws DataFormatException {
        int uniqueBits = 0;
        if (numUniqueSymbols > 0) {
            uniqueBits = DracoHeader.floorLog2(numUniqueSymbols);
        }
        int precision;
        if ((precision = uniqueBits + 1) <= 18) {
            int level;
            switch (options.getCompressionLevel()) {
                case NO_COMPRESSION:
                    level = 2;
                    break;
                case FAST:
                    level = 6;
                    break;
                case STANDARD:
                    level = 7;
                    break;
                case OPTIMAL:
                    level = 10;
                    break;
                default:
                    level = 7;
                    break;
            }
            if (level < 4) {
                precision -= 2;
            } else if (level < 6) {
                precision--;
            } else if (level > 9) {
                precision += 2;
            } else if (level > 7) {
                precision++;
            }
            int min = Math.min(Math.max(1, precision), 18);
            target.writeByte((byte) min);
            // Each symbol indexes this table directly, so every symbol must lie between 0 and
            // maxValue.
            long[] frequencies = new long[maxValue + 1];
            for (int k = 0; k < numValues; k++) {
                frequencies[symbols.getAt(k)] += 1L;
            }
            RansTableEncoder encoder = new RansTableEncoder(min, frequencies, target);
            encoder.beginStream(target);
            // Symbols are fed from last to first.
            for (int k = numValues - 1; k >= 0; k--) {
                encoder.encode(symbols.getAt(k));
            }
            encoder.finish(target);
        }
    }

    /**
     * Views the output's data from the offset of entry 0, covering component count times size
     * values of 4 bytes each.
     */
    private OffsetIndex loadBuffer() {
        int c = this.output.getComponentCount();
        int i = c * this.output.size();
        return ByteSlice.ofRange(this.output.getBuffer().getData(),
                this.output.getOffset(0), i << 2).toLongs();
    }

    /**
     * The base version forwards the method with a ClampPredictor. Subclasses may return null to
     * turn off prediction.
     */
    protected FilterDecoder createDescriptor(int method) {
        return FilterDecoder.create(this.getOwner(), method, this
                .getIndex(), new ClampPredictor());
    }

    /**
     * Replaces output on every call. The new attribute keeps the source's type and component
     * count, uses data type 5 unnormalized, and holds one entry per element of is. It gets an
     * explicit mapping sized k when k is nonzero. Each element's values are read through its
     * mapped index and stored consecutively. Example: 3 components and 2 indices store 6 values as
     * point 0's three, then point 1's three.
     */
    protected void fillChannel(int[] is, int k) {
        PointAttribute attribute;
        int c = (attribute = this.getAccessor()).getComponentCount();
        int i = is.length;

        int[] b = new int[c];
        PointAttribute target = new PointAttribute();
        target.setAttributeType(this.accessor.getAttributeType());
        target.setComponentCount(this.accessor.getComponentCount());
        target.setDataType(5);
        target.setNormalized(false);
        target.setByteStride(c * DracoHeader.componentSize(5));
        target.allocate(i);
        this.output = target;

        if (k != 0) {
            this.output.setExplicitMapping(k);
        }

        int offset = 0;
        OffsetIndex ys = this.loadBuffer();
        for (int j = 0; j < i; j++) {
            attribute.readInts(attribute.mappedIndex(is[j]), b);
            for (int n = 0; n < c; n++)
                ys.setAt(offset++, b[n]);
        }
    }
}
