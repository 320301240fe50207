/*
 * A mutable Map.Entry pairing one key with one value; of creates it, and setValue replaces the
 * value and returns the previous one. The key can't change after creation.
 */
package com.aspose.threed;

import java.util.Map;

final class KeyValuePair<K, V> implements Map.Entry<K, V>
{
    //region Fields
    private K key;
    private V value;
    //endregion

    //region Static Methods
    public static <K, V> KeyValuePair<K, V> of(K key, V value)
    {
        KeyValuePair<K, V> kv = new KeyValuePair<K, V>();
        kv.key = key;
        kv.value = value;
        return kv;
    }
    //endregion

    //region Implements Entry
    @Override
    public final K getKey()
    {
        return this.key;
    }

    @Override
    public final V getValue()
    {
        return this.value;
    }

    @Override
    public final V setValue(V value)
    {
        V old = this.value;
        this.value = value;
        return old;
    }
    //endregion
}
