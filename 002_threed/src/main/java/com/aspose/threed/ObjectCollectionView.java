/*
 * Shows only the elements of a wrapped collection that are instances of a given class, as a live
 * filtered view. Reads rebuild the filtered list on every call, so size and iteration cost a full
 * pass and always reflect the wrapped collection's current state. Writes go straight to the
 * wrapped collection unless the view is read-only.
 */
package com.aspose.threed;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

final class ObjectCollectionView<SourceType extends A3DObject, T extends SourceType> extends AbstractCollection implements Collection {

    private final Collection<SourceType> wrapped;

    private final boolean readOnly;

    /**
     * Only the items of this type are seen through the view.
     */
    private final Class<T> type;

    public ObjectCollectionView(Collection<SourceType> collection, Class<T> type) {
        this(collection, false, type);
    }

    /**
     * Only this private constructor can set readOnly; the public one always passes false, so views
     * created through it are writable.
     */
    private ObjectCollectionView(Collection<SourceType> wrapped, boolean inherit, Class<T> type) {
        this.wrapped = wrapped;
        readOnly = inherit;
        this.type = type;
    }

    /**
     * Builds a fresh snapshot list on each call. For example, a wrapped collection of three
     * objects, two of type T, gives a list of those two.
     */
    private ArrayList<T> items() {
        ArrayList<T> items = new ArrayList<T>();
        for (SourceType item : wrapped) {
            if (type.isInstance(item))
                items.add(type.cast(item));
        }
        return items;
    }

    /**
     * <inheritdoc/>
     */
    public final void clear() {
        if ((this.readOnly) == (true)) {
            throw new UnsupportedOperationException();
        }
        // Removes only the T-typed items; other elements of the wrapped collection stay.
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
        // Scans the whole wrapped collection, not only T-typed items, and matches by reference
        // identity rather than equals.
        for (Iterator<SourceType> iterator = wrapped.iterator();
             iterator.hasNext();) {
            SourceType a3DObject = iterator.next();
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
        // Delegates to the wrapped collection's own equality, so an element not of type T can also
        // be removed.
        return wrapped.remove((SourceType) item);
    }

    public final int size() {
        return items().size();
    }


    /**
     * <inheritdoc/>
     */

    public final Iterator<T> iterator() {
        return items().iterator();
    }

    /**
     * Accepts any SourceType and always returns true. An added item that is not a T stays
     * invisible through the view.
     */
    public final boolean add(Object p0) {
        SourceType item = (SourceType) p0;
        if ((this.readOnly) == (true)) {
            throw new UnsupportedOperationException();
        }
        wrapped.add(item);
        return true;
    }
}
