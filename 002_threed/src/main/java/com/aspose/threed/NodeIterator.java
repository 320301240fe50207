/*
 * A forward-only iterator over a chain of LinkedNode cells. It starts at a given node, and each
 * next returns that node's value and moves along getPrev, which in LinkedNodeList leads toward the
 * tail.
 */
package com.aspose.threed;

import java.util.ListIterator;

final class NodeIterator<E> implements ListIterator<E>
{
        private LinkedNode<E> current;

        public NodeIterator(LinkedNode<E> current)
        {
            this.current = current;
        }

        @Override
        public final boolean hasNext()
        {
            return current != null;
        }

        /**
         * Call hasNext first: when current is null, getValue throws NullPointerException.
         */
        @Override
        public final E next()
        {
            E value = current.getValue();
            current = current.getPrev();
            return value;
        }

    @Override
    public final boolean hasPrevious() {
        return false;
    }

    @Override
    public final E previous() {
        return null;
    }

    @Override
    public final int nextIndex() {
        return 0;
    }

    @Override
    public final int previousIndex() {
        return 0;
    }

    @Override
    public final void remove() {

    }

    @Override
    public final void set(E e) {

    }

    @Override
    public final void add(E e) {

    }
}
