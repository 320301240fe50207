package com.aspose.threed;

/**
 * Event data of an ObservableList's add and remove events: the item added or removed.
 */
final class ChangeEventArgs<T> {
    final T item;

    ChangeEventArgs(T item) {
        this.item = item;
    }
}
