package com.aspose.threed;

/**
 * Reads mesh connectivity records from the compressed streams.
 */
final class TreeEncoder extends MeshTraversal
{
    public TreeEncoder(CompressedStreams streams)
    {
        super(streams);
    }

    @Override
    protected final int mesh()
    {
        // Decoding starts from a vertex record, so -1 here means the first sequence value was
        // negative.
        return createVertex();
    }

    /**
     * Reads the bit mask of a new record for the given corner. The symbol context is chosen from the length of the
     * corner's record and the valences of its valid vertices.
     * @return the new record, -1 if the symbol was empty, -2 if more bits are set than the record size allows
     */
    @Override
    protected final int getDegree(int corner)
    {
        int degree = 0;

        int d2 = 0;

        int len = table.getLength(corner);
        // Only valid vertices count: degree is how many there are and d2 is the sum of their
        // valences.
        for (int i = 0; i < len; i++)
        {
            int vertex = table.getSlotValue(corner, i);
            if (table.isEnabled(vertex))
            {
                degree++;
                d2 += table.getKind(vertex);
            }
        }

        int requestType;
        // Length 3 compares the mean valence with 6, and length 4 compares it with 4. For example,
        // valid valences 5, 6 and 8 give d2 19 against 18, so context 2. With no valid vertex both
        // sides are 0, giving context 1 or 4.
        if (len == 3)
        {
            if (d2 < 6 * degree)
            {
                requestType = 0;
            }
            else if (d2 == 6 * degree)
            {
                requestType = 1;
            }
            else
            {
                requestType = 2;
            }
        }
        else if (len == 4)
        {
            if (d2 < (degree << 2))
            {
                requestType = 3;
            }
            else if (d2 == (degree << 2))
            {
                requestType = 4;
            }
            else
            {
                requestType = 5;
            }
        }
        else if (len == 5)
        {
            requestType = 6;
        }
        else
        {
            requestType = 7;
        }

        int result = -1;
        // A size of 0 adds no record and leaves result at -1.
        int size = streams.readSymbol(requestType);
        if (size != 0)
        {
            int n = 0;
            // Up to 64 bits fit in one long. The readLong argument is size - 2 kept within 0..7,
            // so size 5 gives 3 and any size from 9 up gives 7.
            if (size <= 64)
            {
                // we can read the bit string as one long
                long bits = streams.readLong(Math.min(7, Math.max(0, size - 2)));
                long l = bits;
                while (l != 0)
                {
                    n += (int) (l & 0x1);
                    l >>= 1;
                }
                result = table.addRecord(size, n, bits, (short) 0);
            }

            else
            {
                IntBitSet ba = new IntBitSet();
                streams.copyBits(ba, size);
                for (int i = 0; i < size; ++i)
                {
                    if (ba.isSet(i))
                    {
                        ++n;
                    }
                }
                result = table.addRecordCopy(size, n, ba, (short) 0);
            }

            // The record is already in the table when -2 is returned.
            if (n > size)
            {
                return -2;
            }

            // Each set bit takes the next value of counter, so counter grows by n with every record
            // read.
            for (int i = 0; i < n; i++)
            {
                table.setValue(result, i, counter++);
            }
        }
        return result;
    }

    /**
     * Reads the next vertex record from the streams.
     * @return the new record, or -1 if the stream value is negative
     */
    @Override
    protected final int createVertex()
    {
        int next = streams.readSeqValue();

        if (next < 0)
        {
            return -1;
        }

        int index = table.addSlot((short) next, (short) 0);

        table.setPrimary(index, streams.readCValue());
        int len = streams.readDValue();
        table.reserve(index, (short) len);
        return index;
    }

    /**
     * Parse remaining relative index.
     */
    @Override
    protected final int getNewIndex()
    {
        int size = streams.readGValue();

        if (size >= 0)
        {
            int unconsumed = active.size();

            final int[] values = active.values;
            // The relative index counts back from the end of the list: with 5 entries, 1 picks the
            // last one and 2 picks position 3. A value of 0 or one above the list size yields -1.
            int idx = unconsumed - size;
            if (idx < 0 || idx >= unconsumed || idx >= values.length)
            {
                return -1;
            }

            return values[idx];
        }

        return -1;
    }

    /**
     * Reads a counter value from the streams; negative values give -1.
     */
    @Override
    protected final int nextSlot()
    {
        // Non-negative values pass through unchanged.
        int size = streams.readHValue();

        if (size < 0)
        {
            return -1;
        }
        return size;
    }
}
