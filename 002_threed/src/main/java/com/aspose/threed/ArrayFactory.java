package com.aspose.threed;

import java.lang.reflect.Array;

/**
 * The base create overloads and elementType throw, so they must be overridden before use.
 */
class ArrayFactory<T>
{
    public T create()
    {
        throw new NotImplementedException();
    }

    public Object create(int length)
    {
        throw new NotImplementedException();
    }

    public Class<T> elementType()
    {
        throw new NotImplementedException();
    }

    /**
     * An empty input is returned itself, not copied. The array type comes from src[0]'s runtime
     * class, so a null first element fails.
     */
    public T[] copyOf(Object[] src)
    {
        if (src.length == 0)
        {
            return (T[]) src;
        }
        T[] copy = (T[]) Array.newInstance(src[0].getClass(), src.length);
        for (int i = 0; i < src.length; i++)
        {
            copy[i] = (T) src[i];
        }

        return copy;
    }

    /**
     * True when type equals elementType or derives from it.
     */
    public final boolean isAssignableTo(Class<?> type)
    {
        return elementType().isAssignableFrom(type);
    }
}
