package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

final class JtPropertyTable
{
    public HashMap<String, PostActionBase> properties;

    /**
     * Reads pairs of ints until a 0 is read, and skips any pair whose ids are not both in
     * atomsById. Only a StringElement first id adds a mapping from its text to the second
     * element; a repeated text keeps the last mapping.
     */
    public final void readPropertyPairs(JtBinaryReader source, HashMap<Integer, PostActionBase> atomsById)
            throws IOException
    {
        int effectedCid;
        //read pairs of ids until a zero id is met
        while ((effectedCid = source.readInt()) != 0)
        {
            int unicodeCharRangeStart = source.readInt();
            PostActionBase srcChar[] = new PostActionBase[1];
            PostActionBase startChar[] = new PostActionBase[1];
            if (!PathUtils.lookup(atomsById, effectedCid, srcChar) || !PathUtils.lookup(atomsById, unicodeCharRangeStart, startChar))
            {
                continue;
            }
            PostActionBase effectedCode = srcChar[0];
            PostActionBase startChar1 = startChar[0];

            if ((effectedCode instanceof StringElement))
            {
                //connect character code with char
                this.properties.put(((StringElement) effectedCode).value, startChar1);
            }
        }

    }

    public JtPropertyTable()
    {
        this.properties = new HashMap<String, PostActionBase>();
    }
}
