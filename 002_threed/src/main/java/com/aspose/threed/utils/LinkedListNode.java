/*
 * A node of a doubly linked list that holds a value and links to its owning list and its
 * neighbours; the links can be changed only from inside this package.
 */
package com.aspose.threed.utils;

public final class LinkedListNode<E>
{
    private LinkedListNode<E> next;

    LinkedListNode<E> previous;

    private Object value;

    LinkedList<E> list;

    public LinkedListNode(LinkedList<E> list, Object value)
    {
        this.list = list;
        this.value = value;
    }


    public final LinkedList<E> getList()
    {
        return list;
    }

    public final LinkedListNode<E> getNext()
    {
        return next;
    }

    public final LinkedListNode<E> getPrevious()
    {
        return previous;
    }

    final void setNext(LinkedListNode<E> next)
    {
        this.next = next;
    }

    public final E getValue()
    {
        // The cast is unchecked, so a value of the wrong type fails only where the caller uses it.
        return (E) value;
    }

    public final void setValue(E value)
    {
        this.value = value;
    }

}
