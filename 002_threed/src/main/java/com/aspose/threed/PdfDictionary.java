/*
 * Map from PdfName keys to values, numbered like other indirect objects and backed by a HashMap.
 * Lookups go through PathUtils.lookup into one-slot out-arrays: get returns null when a key is
 * absent, while tryGet and getInt also report whether it was found. copy and clone build a new
 * dictionary over a new map holding the same value references, so nested values are shared.
 */
package com.aspose.threed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class PdfDictionary
        implements ObjectNumbered, Iterable<Map.Entry<PdfName, Object>>
{
    private HashMap<PdfName, Object> entries;

    private int objectNumber;

    @Override
    public final int getNumber()
    {
        return this.objectNumber;
    }

    @Override
    public final void setNumber(int value)
    {
        this.objectNumber = value;
    }

    @Override
    public final void setGeneration(int value)
    {
    }

    public PdfDictionary()
    {
        this.initialize();
    }

    private PdfDictionary(PdfDictionary src)
    {
        this.initialize();
        this.entries = new HashMap<>(src.entries);
    }

    public final PdfDictionary copy()
    {
        return new PdfDictionary(this);
    }

    /**
     * Accepts byte[], Byte[] (unboxed through ArrayConverter) or a ByteString's bytes; returns
     * null for an absent key and throws for any other value type.
     */
    public final byte[] getBytes(PdfName key)
    {
        Object rawData = this.get(key);
        if (rawData == null)
            return null;
        if (rawData instanceof byte[] || rawData instanceof Byte[])
        {
            if (rawData instanceof Byte[])
                return ArrayConverter.toPrimitive((Byte[]) rawData);
            return (byte[]) rawData;
        }
        if (rawData instanceof ByteString)
        {
            return ((ByteString) rawData).bytes;
        }
        throw new UnsupportedOperationException("Unsupported PDF dictionary value to be converted to byte[]");
    }

    /**
     * A dictionary built this way starts with its Type entry set to the given name.
     */
    public PdfDictionary(PdfName type)
    {
        this.initialize();
        this.put(PdfName.typeKey, type);
    }

    @Override
    public final Iterator<Map.Entry<PdfName, Object>> iterator()
    {
        return this.entries.entrySet().iterator();
    }

    public final Object get(PdfName key)
    {
        Object[] value = new Object[1];
        PathUtils.lookup(this.entries, key, value);
        return value[0];
    }

    /**
     * value[0] is always overwritten from the lookup's slot, and the return value tells an absent
     * key apart from a stored null.
     */
    public final boolean tryGet(PdfName key, Object[] value)
    {
        Object[] tmp = new Object[1];
        boolean present = PathUtils.lookup(this.entries, key, tmp);
        value[0] = tmp[0];
        return present;
    }

    /**
     * value[0] gets default$ first, so it keeps the default when the key is missing or not an
     * Integer; only an Integer value makes the method return true.
     */
    public final boolean getInt(PdfName key, int[] value, int default$)
    {
        Object[] rawValue = new Object[1];
        value[0] = default$;
        if (!PathUtils.lookup(this.entries, key, rawValue))
            return false;
        if (!((rawValue[0]) instanceof Integer))
            return false;
        value[0] = (Integer) rawValue[0];
        return true;
    }

    public final void put(PdfName key, Object value)
    {
        this.entries.put(key, value);
    }

    @Override
    public final String toString()
    {
        return String.format("Type=%s, Count=%d", this.get(PdfName.typeKey), this.entries.size());
    }

    public final void putEntry(PdfName key, Object value)
    {
        this.entries.put(key, value);
    }

    public final boolean has(PdfName key)
    {
        return this.entries.containsKey(key);
    }

    /**
     * A missing filter entry yields an empty array and a single name is wrapped in a one-element
     * array, so both cases can be looped over through getValues; any other value is cast to
     * PdfArray.
     */
    public final PdfArray getFilters()
    {
        Object[] filter = new Object[1];
        if (!PathUtils.lookup(this.entries, PdfName.filterKey, filter))
            return new PdfArray();
        if (filter[0] instanceof PdfName)
        {
            return new PdfArray(filter[0]);
        }
        else
        {
            return (PdfArray) filter[0];
        }
    }

    private void initialize()
    {
        try
        {
            this.entries = new HashMap<>();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final Object clone() throws CloneNotSupportedException
    {
        return copy();
    }
}
