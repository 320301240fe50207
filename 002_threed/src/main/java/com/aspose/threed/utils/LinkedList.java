/*
 * Keeps first, last and count in step as nodes are added at either end or taken off the front.
 * Each new node is given this list, and removal clears its list field and next link.
 */
package com.aspose.threed.utils;

/**
 * A doubly linked list whose nodes are visible to callers.
 */
public class LinkedList<E> {
    private LinkedListNode<E> first;
    private LinkedListNode<E> last;
    private int count;

    public final int size() {
        return count;
    }

    public final LinkedListNode<E> getFirst() {
        return first;
    }

    public final LinkedListNode<E> getLast() {
        return last;
    }

    public final LinkedListNode<E> addFirst(E value) {
        LinkedListNode<E> node = new LinkedListNode<E>(this, value);
        // The new node links to the old head; on an empty list it also becomes the tail, so first
        // and last are both null or both set.
        node.setNext(first);
        if (first != null)
            first.previous = node;
        else
            last = node;
        first = node;
        count++;
        return node;
    }

    public final LinkedListNode<E> addLast(E value) {
        LinkedListNode<E> node = new LinkedListNode<E>(this, value);
        // Mirrors addFirst: an empty list gets the node as head too.
        node.previous = last;
        if (last != null)
            last.setNext(node);
        else
            first = node;
        last = node;
        count++;
        return node;
    }

    /** Removes the first node; throws IllegalStateException when the list is empty. */
    public final void removeFirst() {
        if (first == null)
            throw new IllegalStateException("The list is empty");
        LinkedListNode<E> node = first;
        // When the removed node was the only one, last is cleared as well, so an emptied list
        // holds no stale tail.
        first = node.getNext();
        if (first != null)
            first.previous = null;
        else
            last = null;
        // Clearing next and list leaves the removed node detached from this list.
        node.setNext(null);
        node.list = null;
        count--;
    }
}
