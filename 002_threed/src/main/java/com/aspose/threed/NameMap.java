package com.aspose.threed;

import java.util.HashMap;

/**
 * Two-way map between the names a file uses and enum values; a name or value not listed gives
 * null.
 */
final class NameMap<T>
{
    private final HashMap<String, T> byName = new HashMap<String, T>();
    private final HashMap<T, String> byValue = new HashMap<T, String>();

    public NameMap<T> put(String name, T value)
    {
        byName.put(name, value);
        if (!byValue.containsKey(value))
            byValue.put(value, name);
        return this;
    }

    public NameMap<T> add(String name, T value)
    {
        return put(name, value);
    }

    public T getValue(String name)
    {
        return byName.get(name);
    }

    public String getName(T value)
    {
        return byValue.get(value);
    }

    public T get(String name)
    {
        return byName.get(name);
    }

    public String get(T value)
    {
        return byValue.get(value);
    }
}
