package com.aspose.threed;

import java.util.AbstractSequentialList;
import java.util.ListIterator;

/**
 * Doubly linked list whose nodes can be held and relinked directly. Going from head to tail
 * follows getPrev(); next points back toward head.
 */
final class LinkedNodeList<E> extends AbstractSequentialList<E> {
    private Node3<E> head;
    private Node3<E> tail;
    private int size;

    /**
     * Returns null on an empty list instead of throwing.
     */
    public final E removeFirst() {
        if (head == null) {
            return null;
        }
        E answer = head.getValue();
        this.unlinkNode(head);
        return answer;
    }

    public final Node3<E> firstNode() {
        return this.head;
    }

    public final Node3<E> lastNode() {
        return this.tail;
    }

    @Override
    public final E remove(int index) {
        this.checkIndex(index);
        Node3<E> node = nodeAt(index);
        E v = node.getValue();
        this.unlinkNode(node);
        return v;
    }

    @Override
    public final void add(int index, E value) {
        // index == size is allowed and appends; every other index must already exist.
        if (index == this.size) {
            this.appendValue(value);
            return;
        }
        this.checkIndex(index);
        if (index == 0) {
            this.linkFirst(value);
            return;
        }
        // Links the new node between the node at index and its head-side neighbour, so it ends up
        // at index.
        this.insertValueAfter(this.nodeAt(index), value);
    }

    @Override
    public final boolean add(E value) {
        this.appendValue(value);
        return true;
    }

    /**
     * On an empty list attach() also sets head; tail is set here.
     */
    public final Node3<E> linkFirst(E value) {
        Node3<E> node = new Node3<E>(this, value);
        this.attach(node, this.head);
        if (this.tail == null) {
            this.tail = node;
        }
        this.size++;
        return node;
    }

    public final Node3<E> insertValueAfter(Node3<E> pivot, E value) {
        Node3<E> newNode = new Node3<E>(this, value);
        this.insertBefore(pivot, newNode);
        return newNode;
    }

    /**
     * pivot must belong to this list; node is taken over and placed on pivot's head side.
     */
    public final void insertBefore(Node3<E> pivot, Node3<E> node) {
        if (pivot.owner != this) {
            throw new IllegalStateException();
        }
        node.owner = this;
        Node3<E> pivotLeft = pivot.next;
        this.size++;
        this.attach(pivotLeft, node);
        this.attach(node, pivot);
    }

    /**
     * Links left (head side) to right (tail side) and moves head or tail when the link replaces an
     * end. Either side may be null.
     */
    private void attach(Node3<E> left, Node3<E> right) {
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

    public final Node3<E> appendValue(E value) {
        Node3<E> node = new Node3<E>(this, value);
        this.appendNode(node);
        return node;
    }

    /**
     * Sets node as the new tail and takes ownership of it.
     */
    public final Node3<E> appendNode(Node3<E> node) {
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
     * Throws if node belongs to another list or none. Afterwards node has no owner or links and
     * can be appended again.
     */
    public final void unlinkNode(Node3<E> node) {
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

    @Override
    public final void clear() {
        Node3<E> node = this.head;
        while (node != null) {
            Node3<E> after = node.getPrev();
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
        Node3<E> node = this.nodeAt(index);
        E old = node.getValue();
        node.setValue(value);
        return old;
    }

    private void checkIndex(int i) {
        if (i < 0 || i >= size) {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Walks from head, so cost grows with index; index is checked before walking.
     */
    private Node3<E> nodeAt(int i) {
        Node3<E> node = this.head;
        this.checkIndex(i);
        for (int j = 0; j < i; ++j) {
            node = node.getPrev();
        }
        return node;
    }

    @Override
    public final ListIterator<E> listIterator(int index) {
        ListIterator<E> it = new NodeIterator<E>(head);
        for (int i = 0; i < index; ++i) {
            it.next();
        }
        return it;
    }

}
