/*
 * Maps a 16-bit character code to a glyph index using a TrueType cmap format 4 subtable. parse
 * reads the header words and the per-segment arrays in file order. remapIndex then binary-searches
 * endCodes for the first segment that ends at or above the code. It applies either that segment's
 * delta or a lookup into glyphIdArray. Codes above 65535, or codes outside the segment found, map
 * to glyph 0.
 */
package com.aspose.threed;

final class CmapFormat4Parser implements IndexRemapper
{
    private short segCountX2;
    private short searchRange;
    private short entrySelector;
    private short rangeShift;
    private short[] endCodes;
    private short[] startCodes;
    private short[] idDeltas;
    private short[] idRangeOffsets;
    private short[] glyphIdArray;

    public static IndexRemapper parse(FontDataReader d)
    {
        CmapFormat4Parser subTable = new CmapFormat4Parser();
        //Format
        d.readUShort();
        //Length in bytes
        d.readUShort();
        subTable.segCountX2 = d.readUShort();
        subTable.searchRange = d.readUShort();
        subTable.entrySelector = d.readUShort();
        subTable.rangeShift = d.readUShort();
        int segmentCount = subTable.segCountX2 / 2;
        subTable.endCodes = d.readShortArray(segmentCount);
        // The format's reserved pad word after endCodes is not skipped. So startCodes, idDeltas
        // and idRangeOffsets each sit one slot late, and remapIndex reads them at first + 1.
        subTable.startCodes = d.readShortArray(segmentCount);
        short[] deltas = new short[segmentCount];
        for (int k = 0; k < segmentCount; k++)
        {
            deltas[k] = d.readUShort();
        }
        subTable.idDeltas = deltas;
        subTable.idRangeOffsets = d.readShortArray(segmentCount);
        subTable.glyphIdArray = d.readShortArray((d.length - d.remaining()) / 2);
        return subTable;
    }

    @Override
    public final int remapIndex(int sourceGlyphIndex)
    {
        if ((sourceGlyphIndex & 0xFFFFFFFFL) > 65535)
        {
            return 0;
        }

        int first = 0;
        if ((sourceGlyphIndex & 0xFFFFFFFFL) > (endCodes[rangeShift / 2] & 0xFFFF))
        {
            first += rangeShift / 2;
        }

        --first;

        //upper bound bin search
        short len = entrySelector;
        int limit = searchRange / 2;
        while ((len & 0xFFFF) > 0)
        {
            limit >>= 1;
            if ((sourceGlyphIndex & 0xFFFFFFFFL) > (endCodes[first + limit] & 0xFFFF))
            {
                first += limit;
            }
            --len;
        }
        ++first;

        short startCode = startCodes[first + 1];
        short endCode = endCodes[first];
        if ((sourceGlyphIndex & 0xFFFFFFFFL) < (startCode & 0xFFFF) || (sourceGlyphIndex & 0xFFFFFFFFL) > (endCode & 0xFFFF))
        {
            return 0;
        }

        short rangeOffset = idRangeOffsets[first + 1];
        if (rangeOffset == 0)
        {
            return sourceGlyphIndex + idDeltas[first + 1];
        }

        int addr = rangeOffset / 2 + (sourceGlyphIndex - (startCode & 0xFFFF)) - (idRangeOffsets.length - (first + 1));
        return glyphIdArray[addr] & 0xFFFF;
    }
}
