/*
 * Walks a TriMesh's storage by index while keeping one vertex read ahead. The constructor fetches
 * the first vertex, hasNext reports whether one is waiting, and next returns it and fetches the
 * following one through storage.vertexAt, checking against storage.count at each step.
 */
package com.aspose.threed;

import java.util.Iterator;

final class VertexIterator implements Iterator
{
    private VertexStorage storage;
    private int index;
    private Vertex upcoming;
    private Vertex current;
    private boolean hasMore;
    
    public VertexIterator(final TriMesh triMesh) {
        super();
        this.storage = triMesh.storage;
        this.nextNoException();
    }
    
    private boolean moveNext() {
        final boolean b;
        if (b = (this.index < this.storage.count)) {
            this.current = this.storage.vertexAt(this.index++);
        }
        return b;
    }
    
    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public final boolean hasNext() {
        return this.hasMore;
    }
    
    private Vertex nextNoException() {
        final Vertex previous = this.upcoming;
        this.hasMore = this.moveNext();
        this.upcoming = (this.hasMore ? this.current : null);
        return previous;
    }
    
    @Override
    public final Object next() {
        return this.nextNoException();
    }
}
