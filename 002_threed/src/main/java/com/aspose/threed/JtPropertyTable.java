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
        int keyId;
        //read pairs of ids until a zero id is met
        while ((keyId = source.readInt()) != 0)
        {
            int valueId = source.readInt();
            PostActionBase keyOut[] = new PostActionBase[1];
            PostActionBase valueOut[] = new PostActionBase[1];
            if (!PathUtils.lookup(atomsById, keyId, keyOut) || !PathUtils.lookup(atomsById, valueId, valueOut))
            {
                continue;
            }
            PostActionBase key = keyOut[0];
            PostActionBase value = valueOut[0];

            if ((key instanceof StringElement))
            {
                //connect character code with char
                this.properties.put(((StringElement) key).value, value);
            }
        }

    }

    public JtPropertyTable()
    {
        this.properties = new HashMap<String, PostActionBase>();
    }
}
