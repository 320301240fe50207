package com.aspose.threed;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

final class ObjectCollectionView<SourceType extends A3DObject, T extends SourceType> extends AbstractCollection implements Collection {

    private final Collection<SourceType> wrapped;

    private final boolean readOnly;

    public ObjectCollectionView(Collection<SourceType> collection) {
        this(collection, false);
    }

    private ObjectCollectionView(Collection<SourceType> wrapped, boolean inherit) {
        this.wrapped = wrapped;
        readOnly = inherit;
    }

    /**
     * <inheritdoc/>
     */
    public final void clear() {
        if ((this.readOnly) == (true)) {
            throw new UnsupportedOperationException();
        }
        ArrayList<SourceType> clonedCollection = new ArrayList<SourceType>();
        for (Iterator<T> iterator = iterator();
             iterator.hasNext();) {
            T object = iterator.next();
            clonedCollection.add((SourceType) object);
        }
        for (Iterator<SourceType> iterator2 = clonedCollection.iterator();
             iterator2.hasNext();) {
            SourceType item = iterator2.next();
            remove(item);
        }
    }

    /**
     * <inheritdoc/>
     */
    public final boolean contains(Object item) {
        for (Iterator<SourceType> iterator = wrapped.iterator();
             iterator.hasNext();) {
            SourceType a3DObject = iterator.next();
            SourceType sourceTypeitem = a3DObject;
            SourceType a3DObjectitem = a3DObject;
            if ((a3DObject) == ((SourceType) item)) return true;
        }
        return false;
    }

    /**
     * <inheritdoc/>
     */
    public final boolean remove(Object item) {
        if ((this.readOnly) == (true)) {
            throw new UnsupportedOperationException();
        }
        return wrapped.remove((SourceType) item);
    }

    public final int size() {
        throw new UnsupportedOperationException();
    }


    /**
     * <inheritdoc/>
     */

    public final Iterator<T> iterator() {
        throw new UnsupportedOperationException();
    }

    public final boolean add(Object p0) {
        SourceType item = (SourceType) p0;
        if ((this.readOnly) == (true)) {
            throw new UnsupportedOperationException();
        }
        wrapped.add((SourceType) item);
        return true;
    }
}
