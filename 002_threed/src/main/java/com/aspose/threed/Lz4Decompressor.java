/*
 * Decodes an LZ4 block from src, starting at srcOffset and spanning srcLen bytes, into dest from
 * index 0 with room for destLen bytes. decompress loops over sequences. Each is a token whose high
 * nibble counts literals and whose low nibble is the match length minus 4, followed by those
 * literals and a 2-byte little-endian back offset. A fresh instance per call holds the input
 * cursor and the error flag that readLength sets and decompress checks after each call. The result
 * is the number of bytes written, or a negative value from errorResult.
 */
package com.aspose.threed;

final class Lz4Decompressor extends CompressionUtil {

    /**
     * Set by readLength: 0 on success, -1 when no length byte was available, -2 when reading
     * reached the limit.
     */
    private short errorCode;

    private int streamBase;

    private int inputPos;

    // Negative result that encodes the input position where decoding failed
    private int errorResult(int position) {

        // A failure 10 bytes into the input gives -11; the extra -1 keeps a failure at the first
        // byte distinct from 0.
        return -(position - this.streamBase) - 1;

    }

    /**
     * Sums length bytes while each is 255, so 255, 255, 7 yields 517. checkFirst rejects a call
     * made with the cursor already at srcLimit; checkInLoop stops with the partial sum once
     * reading reaches srcLimit.
     */
    private int readLength(byte[] src, int srcLimit, boolean checkInLoop, boolean checkFirst) {

        int length = 0;

        this.errorCode = 0;

        if (checkFirst && this.inputPos >= srcLimit) {

            this.errorCode = -1;

            return 0;

        }

        int len;

        do {

            len = src[this.inputPos] & 0xff;

            this.inputPos++;

            length += len;

            if (checkInLoop && this.inputPos >= srcLimit) {

                this.errorCode = -2;

                return length;

            }

        } while (len == 255);

        return length;

    }

    public static int decompress(byte[] src, int srcOffset, byte[] dest, int srcLen, int destLen) {

        Lz4Decompressor decompressor = new Lz4Decompressor();

        // input is read starting at index srcOffset
        final int srcStart = srcOffset;

        decompressor.streamBase = srcStart;

        if (src == null) {

            return -1;

        }

        decompressor.inputPos = srcStart;

        int op = 0;

        // These gate the fast path: more than 16 input bytes must remain and 32 bytes of output
        // room must exist, because that path copies 16 literal bytes and 18 match bytes whatever
        // the real lengths.
        int endCheck = srcLen - 14 - 2;

        int endCheck2 = destLen - 14 - 18;

        // An empty destination accepts only a one-byte input holding a zero token, checked after
        // the loop.
        if (destLen != 0) {

            if (srcLen == 0) {

                return -1;

            }

            while (true) {

                int token = src[decompressor.inputPos++] & 0xff;

                int litLength = token >> 4;

                int pos;

                int matchLength;

                int offset;

                int match;

                if (litLength != 15 && decompressor.inputPos - srcStart < endCheck && op <= endCheck2) {

                    // fast path for short literal runs
                    copyBlocksReverse(dest, op, src, decompressor.inputPos, 16);

                    pos = op + litLength;

                    decompressor.inputPos += litLength;

                    matchLength = token & 0xf;

                    offset = 0xffff & EntityRecord.readShortLE(src, decompressor.inputPos);

                    decompressor.inputPos += 2;

                    match = pos - offset;

                    // A short match whose source lies at least 8 bytes back inside dest is copied
                    // as 18 bytes, the largest non-extended match (14 plus 4). Because each 8-byte
                    // chunk reads bytes already written, the loop can restart at once.
                    if (matchLength != 15 && offset >= 8 && match >= 0) {

                        copyBlocksReverse(dest, pos, dest, match, 8);

                        copyBlocksReverse(dest, pos + 8, dest, match + 8, 8);

                        copyBlocksReverse(dest, pos + 16, dest, match + 16, 2);

                        op = pos + (matchLength + 4);

                        continue;

                    }

                } else {

                    if (litLength == 15) {

                        litLength += decompressor.readLength(src, srcLen - 15 + srcStart, true, true);

                        if (decompressor.errorCode == -1) {

                            return decompressor.errorResult(decompressor.inputPos);

                        }

                        if (op + litLength < op) {

                            return decompressor.errorResult(decompressor.inputPos);

                        }

                        if (decompressor.inputPos - srcStart + litLength < decompressor.inputPos) {

                            return decompressor.errorResult(decompressor.inputPos);

                        }

                    }

                    int cpy = op + litLength;

                    // Literals reaching into the last 12 output bytes or the last 8 input bytes
                    // are valid only as the final sequence. They must end exactly at the input end
                    // and fit in dest, and then the total byte count is returned.
                    if (cpy > destLen - 12 || decompressor.inputPos - srcStart + litLength > srcLen - 8) {

                        if (decompressor.inputPos - srcStart + litLength == srcLen && cpy <= destLen) {

                            copyBlocksReverse(dest, op, src, decompressor.inputPos, litLength);

                            decompressor.inputPos += litLength;

                            return op + litLength;

                        }

                        return decompressor.errorResult(decompressor.inputPos);

                    }

                    copyBlocks(dest, op, src, decompressor.inputPos, cpy);

                    decompressor.inputPos += litLength;

                    pos = cpy;

                    offset = 0xffff & EntityRecord.readShortLE(src, decompressor.inputPos);

                    decompressor.inputPos += 2;

                    match = pos - offset;

                    matchLength = token & 0xf;

                }

                if (matchLength == 15) {

                    matchLength += decompressor.readLength(src, srcLen - 5 + 1 + srcStart, true, false);

                    if (decompressor.errorCode != 0) {

                        return decompressor.errorResult(decompressor.inputPos);

                    }

                    if (pos + matchLength < pos) {

                        return decompressor.errorResult(decompressor.inputPos);

                    }

                }

                // Stored lengths omit the 4-byte minimum match, so a low nibble of 0 means 4
                // bytes.
                matchLength += 4;

                if (match < 0) {

                    return decompressor.errorResult(decompressor.inputPos);

                }

                int cpy = pos + matchLength;

                // With an offset under 8, source and target overlap inside one 8-byte block. The
                // first 4 bytes are therefore copied one at a time, and match is then moved by
                // indexAdjust and stepAdjust, both indexed by the offset.
                if (offset < 8) {

                    // overlapping copy for small offsets
                    dest[pos] = 0;

                    dest[pos + 1] = 0;

                    dest[pos + 2] = 0;

                    dest[pos + 3] = 0;

                    dest[pos] = dest[match];

                    dest[pos + 1] = dest[match + 1];

                    dest[pos + 2] = dest[match + 2];

                    dest[pos + 3] = dest[match + 3];

                    match += indexAdjust[offset];

                    copyBlocksReverse(dest, pos + 4, dest, match, 4);

                    match -= stepAdjust[offset];

                } else {

                    copyBlocksReverse(dest, pos, dest, match, 8);

                    match += 8;

                }

                pos += 8;

                // Near the end of dest, a match ending in the last 5 bytes is rejected. Block
                // copying stops at destLen - 7, and the rest is copied byte by byte so nothing is
                // written past cpy.
                if (cpy > destLen - 12) {

                    int copyLimit = destLen - 7;

                    if (cpy > destLen - 5) {

                        return decompressor.errorResult(decompressor.inputPos);

                    }

                    if (pos < copyLimit) {

                        copyBlocks(dest, pos, dest, match, copyLimit);

                        match += copyLimit - pos;

                        pos = copyLimit;

                    }

                    while (pos < cpy) {

                        dest[pos++] = dest[match++];

                    }

                } else {

                    // Copies 8 more bytes, which covers matches up to 16; longer matches copy
                    // further blocks up to index cpy.
                    copyBlocksReverse(dest, pos, dest, match, 8);

                    if (matchLength > 16) {

                        copyBlocks(dest, pos + 8, dest, match + 8, cpy);

                    }

                }

                op = cpy;

            }

        }

        // Reached only when destLen is 0: success needs srcLen 1 and a zero byte at the start.
        if (srcLen != 1 || src[decompressor.inputPos] != 0) {

            return -1;

        }

        return 0;

    }

    public Lz4Decompressor() {

        try {

            this.errorCode = 0;

        } catch (Exception e) {

            throw new RuntimeException(e);

        }

    }

}
