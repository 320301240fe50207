/*
 * Compresses a byte range into LZ4 block sequences, using one hash table of earlier positions to
 * find 4-byte matches. compress picks the table type and whether the output size is checked.
 * compressSequence then writes a token, literal run, 2-byte offset and extended match length for
 * each match, and emitLastLiterals writes the remaining bytes. Table entries, shared through
 * CompressorState, hold positions relative to the input start. The result is the number of bytes
 * written, or 0 when a size limit is hit.
 */
package com.aspose.threed;

final class Lz4HcCompressor extends CompressionUtil
{
    
    /**
     * Each call gets a fresh state, so every slot starts at 0, which points at the first input
     * byte; a slot that does not really match is rejected by the distance and 4-byte content
     * checks.
     */
    static final class CompressorState
    {
        public int[] hashTable = new int[8192];
        public int windowBase;
        public int lastPos = 0;
        public int bytesConsumed;
    }
    
    /**
     * Encodes length bytes from src at ip into dst at op. With limit 0 maxOutputSize is ignored,
     * with 1 the call returns 0 if output would not fit, and with 2 the input is cut to fit and
     * the consumed count goes to oRef[0].
     */
    private static int compressSequence(CompressorState s, byte[] src, int ip, byte[] dst, int op, int length, int[] oRef, int maxOutputSize, int limit, int tableType, short dictType, int dictStart, int acceleration)
    {
        final int startIndex = ip - s.windowBase, startIp = ip;
        int key, refIndex;
        
        int refPos, runLen, copyLen;
        
        int inputEnd = ip + length;
        // The last match may start no later than 12 bytes before the input end, and comparisons
        // stop 5 bytes before it, so the tail is always written as literals.
        int mflimit = inputEnd - 12 + 1;
        
        int anchorOp = ip;
        int matchlimit = inputEnd - 5;
        final int dstStart = op;
        int oMax = op + maxOutputSize;
        
        int lengthPosition;
        
        if((limit == 2) && (maxOutputSize <= 0))
            return 0; // no space in dst
        
        // Masking reads length as unsigned, so a negative length is rejected too.
        if((0xffffffffL & length) > 2113929216L)
            return 0; // input size to compress is too big
        
        // Under this size every offset fits in 2 bytes: a match starts at most length - 11 (at
        // most 65535) bytes past the input start and refers back no earlier than the start. That
        // is why type 3 skips the distance check.
        if((tableType == 3) && (length >= 65547))
            return 0; // too large for this table type
        
        s.bytesConsumed += length;
        s.windowBase += length;
        
        // Inputs shorter than 13 bytes cannot hold a match before mflimit and are written as one
        // literal run.
        if(length < 13)
        {
            return emitLastLiterals(src, inputEnd, startIp, dst, op, oMax, dstStart, anchorOp, limit, oRef);
        }
        
        /* First byte */
        recordHash(src, ip, s.hashTable, tableType, startIndex);
        
        ip++;
        int nextKey = hashAt(src, ip, tableType);
        
        /* Main Loop */
        while(true)
        {
            /* Find a match, the search step grows with the number of failed attempts */
            int forwardIp = ip;
            int step = 1;
            // The probe step grows with misses. With acceleration 1, searchMatchNb starts at 64,
            // so step is 1 for about the first 64 probes, then 2 for the next 64, and so on.
            int searchMatchNb = acceleration << 6;
            if(tableType == 1)
            {
                while(true)
                {
                    key = nextKey;
                    ip = forwardIp;
                    forwardIp += step;
                    step = searchMatchNb++ >> 6;
                    
                    if(forwardIp > mflimit)
                        return emitLastLiterals(src, inputEnd, startIp, dst, op, oMax, dstStart, anchorOp, limit, oRef);
                    
                    refPos = s.hashTable[key] + startIndex;
                    nextKey = hashAt(src, forwardIp, tableType);
                    s.hashTable[key] = ip - startIndex;
                    
                    if((refPos + 65535 >= ip) && (EntityRecord.readIntLE(src, refPos) == EntityRecord.readIntLE(src, ip)))
                        break;
                }
            }
            else
            {
                while(true)
                {
                    key = nextKey;
                    int current = forwardIp - startIndex;
                    // Each probe reads the candidate stored under this hash, then overwrites that
                    // slot with the current position before testing the candidate.
                    refIndex = lookupHash(key, s.hashTable, tableType);
                    ip = forwardIp;
                    forwardIp += step;
                    step = searchMatchNb++ >> 6;
                    
                    if(forwardIp > mflimit)
                        return emitLastLiterals(src, inputEnd, startIp, dst, op, oMax, dstStart, anchorOp, limit, oRef);
                    
                    refPos = startIndex + refIndex;
                    nextKey = hashAt(src, forwardIp, tableType);
                    s.hashTable[key] = current;
                    
                    // Type 2 skips candidates more than 65535 bytes back, since the offset is
                    // stored in 2 bytes.
                    if((tableType != 3) && ((refIndex + 65535) < current))
                        continue; // too far
                        
                    if(EntityRecord.readIntLE(src, refPos) == EntityRecord.readIntLE(src, ip))
                        break;
                }
            }
            final int matchPos = ip;
            
            /* Catch up */
            while((ip > anchorOp) && (refPos > startIp) && (src[ip - 1] == src[refPos - 1]))
            {
                // Extends the match backwards while the preceding bytes agree, never past the
                // anchor or the input start; each step moves one byte from the literals into the
                // match.
                ip--;
                refPos--;
            }
            
            /* Encode Literal length */
            runLen = ip - anchorOp;
            lengthPosition = op++;
            // In checked mode (limit 1) the call returns 0 unless the literals, their length bytes
            // and 8 more bytes fit.
            if((limit == 1) && (op + runLen + 8 + (runLen / 255) > oMax))
                return 0; // Check output limit
            if((limit == 2) && (op + ((runLen + 240) / 255) + runLen + 2 + 1 + 12 - 4 > oMax))
            {
                op--;
                return emitLastLiterals(src, inputEnd, startIp, dst, op, oMax, dstStart, anchorOp, limit, oRef);
            }
            // A run of 15 or more sets the high nibble to 15 and writes the rest as 255-valued
            // bytes plus a remainder: 300 literals become nibble 15, then 255 and 30.
            if(runLen >= 15)
            {
                int len = runLen - 15;
                dst[lengthPosition] = (byte)(15 << 4);
                while(len >= 255)
                {
                    dst[op++] = (byte)255;
                    len -= 255;
                }
                dst[op++] = (byte)len;
            }
            else
            {
                dst[lengthPosition] = (byte)(runLen << 4);
            }
            
            /* Copy Literals */
            copyBlocks(dst, op, src, anchorOp, op + runLen);
            op += runLen;
            
            while(true)
            {
                /* Encode Offset */
                if((limit == 2) && (op + 2 + 1 + 12 - 4 > oMax)) //second check
                    return emitLastLiterals(src, inputEnd, startIp, dst, lengthPosition, oMax, dstStart, anchorOp, limit, oRef);
                // The offset is the distance from the match start back to the earlier copy, at
                // most 65535.
                EntityRecord.writeShort(dst, op, (short)(ip - refPos));
                op += 2;
                
                /* Encode MatchLength */
                countMatch:
                {
                    // Counting starts after the 4 bytes already verified, so runLen ends as the
                    // length beyond the minimum match.
                    int ref = refPos + 4;
                    int mlt = ip + 4;
                    final int countStart = mlt;
                    
                    if(mlt < (matchlimit - 7))
                    {
                        // Compares 8 bytes at once: a non-zero XOR means a difference, and
                        // countMatchingBytes turns it into the number of equal leading bytes.
                        long diff = EntityRecord.readLongLE(src, ref) ^ EntityRecord.readLongLE(src, mlt);
                        if(diff != 0)
                        {
                            runLen = countMatchingBytes(diff);
                            break countMatch;
                        }
                        mlt += 8;
                        ref += 8;
                    }
                    
                    while(mlt < (matchlimit - 7))
                    {
                        long diff = EntityRecord.readLongLE(src, ref) ^ EntityRecord.readLongLE(src, mlt);
                        
                        if(diff == 0)
                        {
                            mlt += 8;
                            ref += 8;
                        }
                        else
                        {
                            mlt += countMatchingBytes(diff);
                            runLen = mlt - countStart;
                            break countMatch;
                        }
                    }
                    
                    // Within the last 8 bytes before matchlimit, 4-, 2- and 1-byte compares finish
                    // the count without reading past it.
                    if((mlt < (matchlimit - 3)) && (EntityRecord.readIntLE(src, ref) == EntityRecord.readIntLE(src, mlt)))
                    {
                        mlt += 4;
                        ref += 4;
                    }
                    if((mlt < (matchlimit - 1)) && (EntityRecord.readShortLE(src, ref) == EntityRecord.readShortLE(src, mlt)))
                    {
                        mlt += 2;
                        ref += 2;
                    }
                    if((mlt < matchlimit) && (src[ref] == src[mlt]))
                    {
                        mlt++;
                    }
                    
                    runLen = mlt - countStart;
                }
                
                ip += 4 + runLen;
                // Checked mode needs room for the match length bytes and the next token; limit 1
                // gives up with 0.
                if((limit != 0) && (op + 6 + (runLen + 240) / 255 > oMax))
                {
                    if(limit != 2)
                    {
                        return 0; // Check output limit
                    }
                    // shorten the match so that it fits into the output
                    copyLen = 14 + (oMax - op - 1 - 5) * 255;
                    ip -= runLen - copyLen;
                    runLen = copyLen;
                    
                    /* Clear table */
                    if(ip <= matchPos)
                    {
                        for(int t = ip; t <= matchPos; t++)
                            s.hashTable[hashAt(src, t, tableType)] = 0;
                    }
                }
                
                // Extended match length: 15 goes into the token's low nibble and the rest becomes
                // 255-valued bytes plus a remainder. writeInt of -1 lays four 255 bytes ahead, op
                // skips the ones that count, and the remainder overwrites the next, so a remaining
                // 600 gives 255, 255, 90.
                if(runLen >= 15)
                {
                    dst[lengthPosition] += 15;
                    runLen -= 15;
                    EntityRecord.writeInt(dst, op, -1);
                    
                    for(; runLen >= 4 * 255; runLen -= 4 * 255)
                    {
                        op += 4;
                        EntityRecord.writeInt(dst, op, -1);
                    }
                    
                    op += (runLen / 255);
                    dst[op++] = (byte)(runLen % 255);
                }
                else
                {
                    dst[lengthPosition] += (byte)(runLen);
                }
                
                /* Test end of chunk */
                anchorOp = ip;
                if(ip >= mflimit)
                    return emitLastLiterals(src, inputEnd, startIp, dst, op, oMax, dstStart, anchorOp, limit, oRef);
                
                /* Fill table */
                recordHash(src, ip - 2, s.hashTable, tableType, startIndex);
                
                /* Test next position */
                if(tableType == 1)
                {
                    refPos = s.hashTable[hashAt(src, ip, tableType)] + startIndex;
                    recordHash(src, ip, s.hashTable, tableType, startIndex);
                    if((refPos + 65535 >= ip) && (EntityRecord.readIntLE(src, refPos) == EntityRecord.readIntLE(src, ip)))
                    {
                        lengthPosition = op++;
                        dst[lengthPosition] = (byte)(0);
                        continue;
                    }
                }
                else
                {
                    // Checks the new position for an immediate match; on success a token with zero
                    // literals is started and the loop goes straight to encoding its offset.
                    int valReq = hashAt(src, ip, tableType);
                    int tmpIndex = ip - startIndex;
                    refIndex = lookupHash(valReq, s.hashTable, tableType);
                    refPos = startIndex + refIndex;
                    s.hashTable[valReq] = tmpIndex;
                    if(((tableType == 3) || (refIndex + 65535 >= tmpIndex)) && (EntityRecord.readIntLE(src, refPos) == EntityRecord.readIntLE(src, ip)))
                    {
                        lengthPosition = op++;
                        dst[lengthPosition] = (byte)(0);
                        continue;
                    }
                }
                break;
            }
            
            ++ip;
            nextKey = hashAt(src, ip, tableType);
        }
    }
    
    /**
     * Writes the token, extended length and literal bytes for the input left after anchorOp.
     * Returns the total output length of the call, counted from dstStart.
     */
    private static int emitLastLiterals(byte[] src, int currentIP, int startIP, byte[] dst, int currentOP, int oMax, int dstStart, int anchorOp, int limit, int[] oRef)
    {
        int lastRun = currentIP - anchorOp;
        
        // The space needed is one token, the literals and (lastRun + 240) / 255 length bytes: 300
        // literals need 303 bytes, with length bytes 255 and 30.
        if((limit != 0) && (currentOP + lastRun + 1 + ((lastRun + 255 - 15) / 255) > oMax))
        {
            if(limit != 2)
            {
                return 0;
            }
            lastRun = (oMax - currentOP) - 1 /* token */;
            lastRun -= (lastRun + 240) / 255;
        }
        
        if(lastRun >= 15)
        {
            int accumulator;
            dst[currentOP++] = (byte)(15 << 4);
            accumulator = lastRun - 15;
            while(accumulator >= 255)
            {
                dst[currentOP++] = (byte)255;
                accumulator -= 255;
            }
            dst[currentOP++] = (byte)accumulator;
        }
        else
        {
            dst[currentOP++] = (byte)(lastRun << 4);
        }
        
        /* Copy Last Literals*/
        copyBlocksReverse(dst, currentOP, src, anchorOp, lastRun);
        
        int consumedEnd = anchorOp + lastRun;
        currentOP += lastRun;
        
        if(limit == 2)
        {
            // number of source bytes consumed
            oRef[0] = consumedEnd - startIP;
        }
        
        return currentOP - dstStart;
    }
    
    /**
     * Stores the position, relative to the input start, in the slot for the bytes found there; a
     * later position with the same hash replaces it.
     */
    private static void recordHash(byte[] src, int position, int[] hashTable, int tableType, final int startIndex)
    {
        hashTable[hashAt(src, position, tableType)] = position - startIndex;
    }
    
    /**
     * Multiplies the 4 bytes and keeps the top 13 bits for type 3 and the top 12 otherwise, within
     * the 8192-slot table.
     */
    private static int hashInt(int i, int tableType)
    {
        if(tableType == 3)
            return (i * -1640531535) >>> 19;
        return (i * -1640531535) >>> 20;
    }
    
    /**
     * The 24-bit shift drops 3 of the 8 bytes read before the multiply, and the top 13 or 12 bits
     * of the product form the slot index.
     */
    private static int hashLong(long i, int tableType)
    {
        int h = tableType == 3 ? 13 : 12;
            
        if(PlatformInfo.isLittleEndian)
            return (int)(((i << 24) * 889523592379L) >>> (64 - h));
        return (int)(((i >>> 24) * -7046029288634856825L) >>> (64 - h));
    }
    
    private static int hashAt(byte[] p, int pos, int tableType)
    {
        if(tableType != 3)
            return hashLong(EntityRecord.readLongLE(p, pos), tableType);
        return hashInt(EntityRecord.readIntLE(p, pos), tableType);
    }
    
    private static int lookupHash(int h, int[] hashTable, int tableType)
    {
        if(tableType == 2)
            return hashTable[h];
        if(tableType == 3)
            return hashTable[h];
            
        return 0;
    }
    
    /**
     * Unchecked mode is used when maxOutLength reaches encodedOverhead(length); maxOutputSize is
     * then passed as 0 and never consulted. Otherwise checked mode returns 0 when the output would
     * not fit. Inputs under 65547 bytes use table type 3.
     */
    public static int compress(byte[] input, int inputPos, byte[] output, int outPos, int length, int maxOutLength)
    {
        final int LIMIT = 1, NOLIMIT = 0;
        CompressorState ctx = new CompressorState();
        int[] oRef = new int[1];
        
        if(maxOutLength >= encodedOverhead(length))
        {
            if(length < 65547)
            {
                return compressSequence(ctx, input, inputPos, output, outPos, length, oRef, 0, NOLIMIT, 3, (short)0, 0, 1);
            }
            return compressSequence(ctx, input, inputPos, output, outPos, length, oRef, 0, NOLIMIT, 2, (short)0, 0, 1);
        }
        
        if(length < 65547)
        {
            return compressSequence(ctx, input, inputPos, output, outPos, length, oRef, maxOutLength, LIMIT, 3, (short)0, 0, 1);
        }
        return compressSequence(ctx, input, inputPos, output, outPos, length, oRef, maxOutLength, LIMIT, 2, (short)0, 0, 1);
    }
    
    private static int[] trailingZeroTable = new int[] {0, 0, 0, 0, 0, 1, 1, 2, 0, 3, 1, 3, 1, 4, 2, 7, 0, 2, 3, 6, 1, 5, 3, 5, 1, 3, 4, 4, 2,
    5, 6, 7, 7, 0, 1, 2, 3, 3, 4, 6, 2, 6, 5, 5, 3, 4, 5, 6, 7, 1, 2, 4, 6, 4,
    4, 5, 7, 2, 6, 5, 7, 6, 7, 7};
    
    /**
     * Returns how many low-order bytes of diff are zero, which is how many more bytes matched. On
     * little-endian platforms, diff & -diff isolates the lowest set bit, and the multiply and
     * shift turn it into an index into trailingZeroTable.
     */
    private static int countMatchingBytes(long diff)
    {
        if(PlatformInfo.isLittleEndian)
            return trailingZeroTable[(int)(((diff & -diff) * 151050438428048703L) >>> 58)];
            
        int r = 0;
        if(0 == (diff >>> 32))
        {
            r += 4;
        }
        else
        {
            diff >>= 32;
        }
        if(0 == (diff >>> 16))
        {
            r += 2;
            diff >>= 8;
        }
        else
        {
            diff >>= 24;
        }
        r += (diff == 0 ? 1: 0);
        return r;
    }
}
