/*
 * Keeps a counter per node in a singly linked chain; increment adds one to this node and to every
 * node reached through next.
 */
package com.aspose.threed;

final class RefCountNode
{
    private int refCount;
    RefCountNode next;

    /**
     * Increment the reference counts along the whole chain of nodes
     */
    public final void increment()
    {
        RefCountNode x = this;
        while (true)
        {
            x.refCount++;
            if (x.next == null)
            {
                break;
            }
            x = x.next;
        }
    }

    public final int getRefCount()
    {
        return this.refCount;
    }

    /**
     * Copies the link too, so both nodes then share the rest of the chain.
     */
    final void copyFrom(RefCountNode source)
    {
        this.refCount = source.refCount;
        this.next = source.next;
    }
}
