package com.aspose.threed;

/**
 * List node; owner lets a list reject nodes of another list.
 */
final class Node3<E>
{
    private Node3<E> prev;
    Node3<E> next;
    private Object value;
    LinkedNodeList<E> owner;

    public Node3(LinkedNodeList<E> owner, Object value)
    {
        this.owner = owner;
        this.value = value;
    }

    public final Node3<E> getPrev()
    {
        return this.prev;
    }

    final void setPrev(Node3<E> value)
    {
        this.prev = value;
    }

    public final E getValue()
    {
        // Unchecked cast; value is stored as Object.
        return (E)this.value;
    }

    public final void setValue(E value)
    {
        this.value = value;
    }
}
