/*
 * Presents a TemplateList of KeyFrameData as a java.util.List of KeyFrame views. Each access
 * builds a new KeyFrame holding the list and an index, so the views copy no frame data. Removal
 * and clearing go to the underlying list, while adding or replacing throws
 * UnsupportedOperationException.
 */
package com.aspose.threed;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class KeyFrameList extends AbstractList implements List
{

    private final TemplateList<KeyFrameData> frames;

    public KeyFrameList(TemplateList<KeyFrameData> frames)
    {
        this.frames = frames;
    }

    private KeyFrame frameAt(int i)
    {
        return new KeyFrame(this.frames, i);
    }

    //region Overridden Methods
    @Override
    public boolean contains(Object o)
    {
        // Only checks that the frame wraps this same list; its index is not checked, and a
        // non-KeyFrame argument throws ClassCastException.
        KeyFrame sk = (KeyFrame)o;
        return sk.frames == this.frames;
    }

    @Override
    public int indexOf(Object o)
    {
        KeyFrame sk = (KeyFrame)o;
        // Returns the index stored in the view, which is -1 for a frame already removed through
        // remove(Object).
        return sk.index;
    }

    @Override
    public void clear()
    {
        this.frames.clear();
    }

    @Override
    public boolean add(Object o)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object set(int index, Object element)
    {
        KeyFrame existing = this.frameAt(index);
        throw new UnsupportedOperationException();
    }
    //endregion

    //region Implements List
    @Override
    public boolean remove(Object o)
    {
        KeyFrame item = (KeyFrame)o;
        // A view marked -1 was already removed, so a second call returns false.
        if (item.index == -1)
            return false;
        this.frames.remove(item.index);
        // Marks the view so it can't remove another frame later.
        item.index = -1;
        return true;
    }

    @Override
    public void add(int index, Object element)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object get(int index)
    {
        return this.frameAt(index);
    }

    @Override
    public int size()
    {
        return this.frames.size();
    }

    @Override
    public Object remove(int index)
    {
        // The returned view still holds the old index.
        KeyFrame k = this.frameAt(index);
        this.frames.remove(index);
        return k;
    }

    @Override
    public Iterator<KeyFrame> iterator()
    {
        // Views are built for the current size up front, so the iterator does not reflect later
        // changes.
        KeyFrame[] ks = new KeyFrame[this.frames.size()];
        for (int i = 0; i < this.frames.size(); i++)
        {
            ks[i] = new KeyFrame(this.frames, i);
        }
        return Arrays.asList(ks).iterator();
    }
    //endregion
}
