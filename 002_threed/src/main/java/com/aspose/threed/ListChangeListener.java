/*
 * Receives each list change with its type, index and affected item.
 */
package com.aspose.threed;

interface ListChangeListener<T>
{
    void onListChanged(ObservableList<T> sender, ChangeType how, int index, T item);
}
