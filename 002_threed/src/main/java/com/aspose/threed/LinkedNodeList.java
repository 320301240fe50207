/*
 * A doubly linked list of LinkedNode cells, exposed through the List API. head is the first
 * element and tail the last. Each node's getPrev link points to the node after it and its next
 * field to the node before it. The private attach helper splices two nodes and moves head or tail
 * when an end changes. get, set, remove and mid-list add walk from head through nodeAt, so their
 * cost grows with the index. Callers may keep a returned LinkedNode and later unlink it or insert
 * before it.
 */
package com.aspose.threed;

import java.util.AbstractSequentialList;
import java.util.ListIterator;

final class LinkedNodeList<E> extends AbstractSequentialList<E> {
    private LinkedNode<E> head;
    private LinkedNode<E> tail;
    private int size;

    /**
     * Returns null on an empty list instead of throwing, so a null result cannot be told apart
     * from a stored null value.
     */
    public final E removeFirst() {
        if (head == null) {
            return null;
        }
        E answer = head.getValue();
        this.unlinkNode(head);
        return answer;
    }

    public final LinkedNode<E> firstNode() {
        return this.head;
    }

    public final LinkedNode<E> lastNode() {
        return this.tail;
    }

    @Override
    public final E remove(int index) {
        this.checkIndex(index);
        LinkedNode<E> node = nodeAt(index);
        E v = node.getValue();
        this.unlinkNode(node);
        return v;
    }

    /**
     * An index equal to size appends, so add(0, v) works on an empty list. Any other index must
     * lie in [0, size). For 0 < index < size the value goes before the node now at index, e.g.
     * add(1, x) on [a, b] gives [a, x, b].
     */
    @Override
    public final void add(int index, E value) {
        if (index == this.size) {
            this.appendValue(value);
            return;
        }
        this.checkIndex(index);
        if (index == 0) {
            this.linkFirst(value);
            return;
        }
        this.insertValueAfter(this.nodeAt(index), value);
    }

    @Override
    public final boolean add(E value) {
        this.appendValue(value);
        return true;
    }

    public final LinkedNode<E> linkFirst(E value) {
        LinkedNode<E> node = new LinkedNode<E>(this, value);
        this.attach(node, this.head);
        if (this.tail == null) {
            this.tail = node;
        }
        this.size++;
        return node;
    }

    /**
     * Places the new node immediately before pivot, through insertBefore. add(int, E) relies on
     * this to move the old element at that index back by one.
     */
    public final LinkedNode<E> insertValueAfter(LinkedNode<E> pivot, E value) {
        LinkedNode<E> newNode = new LinkedNode<E>(this, value);
        this.insertBefore(pivot, newNode);
        return newNode;
    }

    /**
     * pivot.next is the node before pivot. The two attach calls put node between that node and
     * pivot, and the second call makes node the head when pivot was the head.
     */
    public final void insertBefore(LinkedNode<E> pivot, LinkedNode<E> node) {
        if (pivot.owner != this) {
            throw new IllegalStateException();
        }
        node.owner = this;
        LinkedNode<E> pivotLeft = pivot.next;
        this.size++;
        this.attach(pivotLeft, node);
        this.attach(node, pivot);
    }

    /**
     * Puts left directly before right: left's forward link becomes right and right's backward link
     * becomes left. Either side may be null. If right was the head, left replaces it; if left was
     * the tail, right replaces it.
     */
    private void attach(LinkedNode<E> left, LinkedNode<E> right) {
        if (right == this.head) {
            this.head = left;
        }
        if (left == this.tail) {
            this.tail = right;
        }
        if (left != null) {
            left.setPrev(right);
        }
        if (right != null) {
            right.next = left;
        }
    }

    public final LinkedNode<E> appendValue(E value) {
        LinkedNode<E> node = new LinkedNode<E>(this, value);
        this.appendNode(node);
        return node;
    }

    /**
     * The owner is set without checking the old one. The node's own forward link is not reset, so
     * the node is expected to be new, or already detached by unlinkNode or clear.
     */
    public final LinkedNode<E> appendNode(LinkedNode<E> node) {
        if (this.tail != null) {
            tail.setPrev(node);
            node.next = this.tail;
        }
        node.owner = this;
        this.tail = node;
        if (this.head == null) {
            this.head = node;
        }
        this.size++;
        return node;
    }

    /**
     * attach joins the two neighbours. The checks below then move head or tail when node was an
     * end; removing the only node leaves both null. Clearing the node's links and owner lets it be
     * appended again.
     */
    public final void unlinkNode(LinkedNode<E> node) {
        if (node.owner != this) {
            throw new IllegalStateException("Cannot remove node from other list.");
        }
        attach(node.next, node.getPrev());
        if (node == this.head) {
            this.head = node.getPrev();
        }
        if (node == this.tail) {
            this.tail = node.next;
        }

        node.next = null;
        node.owner = null;
        node.setPrev(null);
        this.size--;
    }

    @Override
    public final int size() {
        return this.size;
    }

    /**
     * Every node is detached, not just the two ends. LinkedNode references held elsewhere then
     * have a null owner, and unlinkNode on them throws.
     */
    @Override
    public final void clear() {
        LinkedNode<E> node = this.head;
        while (node != null) {
            LinkedNode<E> after = node.getPrev();
            node.next = null;
            node.owner = null;
            node.setPrev(null);
            node = after;
        }
        this.head = this.tail = null;
        this.size = 0;
    }

    @Override
    public final E get(int index) {
        return this.nodeAt(index).getValue();
    }

    @Override
    public final E set(int index, E value) {
        LinkedNode<E> node = this.nodeAt(index);
        E old = node.getValue();
        node.setValue(value);
        return old;
    }

    private void checkIndex(int i) {
        if (i < 0 || i >= size) {
            throw new IndexOutOfBoundsException();
        }
    }

    private LinkedNode<E> nodeAt(int i) {
        LinkedNode<E> node = this.head;
        this.checkIndex(i);
        for (int j = 0; j < i; ++j) {
            node = node.getPrev();
        }
        return node;
    }

    /**
     * Advances a forward-only NodeIterator index steps from head. index is not checked here, so it
     * must be at most size.
     */
    @Override
    public final ListIterator<E> listIterator(int index) {
        ListIterator<E> it = new NodeIterator<E>(head);
        for (int i = 0; i < index; ++i) {
            it.next();
        }
        return it;
    }

}
