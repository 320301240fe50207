/*
 * Holds values keyed by integer under a single name. namesMatch gives false for any object that is
 * not a NamedProperties, null included. getValue returns null both for a missing key and for a key
 * stored with null, and setValue replaces any earlier value.
 */
package com.aspose.threed;

import java.util.HashMap;

//A Class that contains a Name-Value-table holding the unnamed
//properties of an object
final class NamedProperties
{


    private String name;
    private HashMap<Integer, Object> values;

    public NamedProperties(String name)
    {
        values = new HashMap<Integer, Object>();
        this.name = name;
    }

    public static boolean namesMatch(Object other, String name)
    {
        if (other instanceof NamedProperties )
            return FileExtensions.areEqual((Object) ((NamedProperties )other).name, (Object) name);
        return false;
    }

    public final Object getValue(int key)
    {
        Object[] result = new Object[1];
        if (FileExtensions.tryGetValue(values, Integer.valueOf(key), result))
            return result[0];
        return null;
    }

    public final void setValue(int key, Object value)
    {
        values.put(key, value);
    }
}
