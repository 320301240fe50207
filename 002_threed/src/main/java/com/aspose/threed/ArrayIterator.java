/*
 * Walks an array slice one item ahead: the constructor primes it with one next() call, each next()
 * returns the prefetched item and loads the following one, and hasNext reports whether a
 * prefetched item remains.
 */
package com.aspose.threed;

import java.util.Iterator;

/**
 * 迭代器
 */
final class ArrayIterator<T> implements Iterator<T>
{

    /**
     * 构造函数
     */
    public ArrayIterator()
    {
    }

    /**
     * 构造函数
     */
    public ArrayIterator(T[] data, int offset, int length)
    {
        items = data;
        // Starts one before offset so the priming call lands on it; offset 2, length 3 yields
        // indices 2, 3 and 4, then index reaches end 5 and hasMore turns false.
        index = offset - 1;
        end = offset + length;
        next();
    }

    /**
     * 是否有下一个
     * @return 是否
     */
    @Override
    public final boolean hasNext()
    {
        return hasMore;
    }

    /**
     * 移除
     */
    @Override
    public final void remove()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * 获取下一个
     * @return 对象
     */
    @Override
    public final T next()
    {
        T res = this.nextItem;
        index++;
        if (index < end)
        {
           current = items[index];
        }
        hasMore = index < end;
        nextItem = hasMore ? current : null;
        return res;
    }

    private T[] items;
    private int index;
    private int end;
    private T current;
    private T nextItem;
    private boolean hasMore;
}
