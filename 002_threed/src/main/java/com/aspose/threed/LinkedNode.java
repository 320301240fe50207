/*
 * A cell of a LinkedNodeList holding a value, its owning list and two links. In that list, getPrev
 * leads toward the tail and next leads toward the head.
 */
package com.aspose.threed;

final class LinkedNode<E>
{
    private LinkedNode<E> prev;
    LinkedNode<E> next;
    /**
     * The value is kept as Object, so the cast to E in getValue is unchecked.
     */
    private Object value;
    LinkedNodeList<E> owner;

    public LinkedNode(LinkedNodeList<E> owner, Object value)
    {
        this.owner = owner;
        this.value = value;
    }

    public final LinkedNode<E> getPrev()
    {
        return this.prev;
    }

    final void setPrev(LinkedNode<E> value)
    {
        this.prev = value;
    }

    public final E getValue()
    {
        return (E)this.value;
    }

    public final void setValue(E value)
    {
        this.value = value;
    }
}
