/*
 * Keeps a growable list of vectors of 2, 3 or 4 floats in one flat array, where vector i starts at
 * i * components, and exposes it through java.util.List with FVector4 elements. Adding or setting
 * a vector with a non-zero z or w widens the stride through setComponents, which re-packs every
 * stored vector; adding or setting never narrows it, and only clear resets it to 2. Capacity grows
 * through reserve and ensureCapacity, which double from a floor of 12 vectors, while count tracks
 * how many slots are in use. Reads pad missing components with zero, so a 2-component store
 * reports z = w = 0.
 */
package com.aspose.threed;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

// 
//         Stores a list of vectors with 2 to 4 float components each, packed into one flat float array.
// 
final class CurveData extends AbstractList implements List {
    // 
    //         packed vector components
    // 
    float[] data;

    /**
     * Number of vectors in use; the array may hold more slots, so loops stop at count rather than
     * at data.length / components.
     */
    private int count;
    /**
     * Stride of the packed layout, which is also the offset step between vectors; it is kept
     * between 2 and 4 inclusive.
     */
    private int components = 2;
    // 
    //             components count per vector, from 2 to 4
    // 
    public final int getComponents() {
        return components;
    }

    /**
     * Only widens: a value not above the current stride leaves the layout untouched. Widening
     * copies each of the count vectors into a new array of value-wide slots, so the new trailing
     * components start at zero. For example, (1,2),(3,4) at stride 2 become 1,2,0,3,4,0 at stride
     * 3.
     */
    public final void setComponents(int value) {
        if ((value) < (2) || (value) > (4)) {
            throw new IllegalArgumentException();
        }

        if (components < value) {
            if (value < components) {
                return;
            }

            // The new capacity is the old slot count or 12, whichever is larger, so a store
            // without an array starts at the same 12 slots that ensureCapacity uses.
            float[] narr = new float[((value) * (Math.max(12, data == null ? 0 : (data.length / components))))];
            int di = 0;
            int ni = 0;

            if (data != null) {
                for (int i = 0; i < (count); ++i) {
                    for (int j = 0; j < (components); ++j) {
                        narr[ni + j] = data[di + j];
                    }

                    // Source and target advance by different strides, which is why the re-pack
                    // cannot be a single block copy.
                    ni += value;
                    di += components;
                }
            }

            components = value;
            data = narr;
        }
    }

    // 
    //             Construct a 2-components CurveData here by default
    // 
    CurveData(PointCollector points) {
        // Starts at stride 2 and lets addFloats4 widen to 3 or 4 as soon as a point has a non-zero
        // z or w; the point's coordinates are narrowed to float.
        int i = 0;
        components = 2;
        reserve(points.count);

        for (; i < points.count; ++i) {
            Vector4 v = points.getVector(i);
            addFloats4((float) v.x, (float) v.y, (float) v.z, (float) v.w);
        }
    }

    // 
    //             Construct a 2-components CurveData here by default
    // 
    CurveData(Vector4[] points) {
        components = 2;
        Vector4 v;

        // Space is reserved for stride 2; if a later point widens the store, setComponents
        // re-packs into a larger array.
        reserve(points.length);

        for (int i = 0; i < points.length; ++i) {
            v = Struct.byVal(points[i]);
            addFloats4((float) v.x, (float) v.y, (float) v.z, (float) v.w);
        }
    }

    /**
     * Allocates exactly components * defaultVectorCount floats and leaves count at 0, so
     * defaultVectorCount is a capacity, not a size.
     */
    CurveData(int components, int defaultVectorCount) {
        if (components < 2 || components > 4) {
            throw new IllegalArgumentException("Unsupported components");
        }
        data = new float[components * defaultVectorCount];
        this.components = components;
    }

    public static CurveData ofVector2(int count) {
        return new CurveData(2, count);
    }

    public static CurveData ofVector3(int count) {
        return new CurveData(3, count);
    }

    public static CurveData ofVector4(int count) {
        return new CurveData(4, 10);
    }

    /**
     * Returns a 4-component store whose first count vectors are zero-filled and already counted,
     * through setCount.
     */
    public static CurveData ofCount(int count) {
        CurveData v = CurveData.ofVector4(10);
        v.setCount(count);
        return v;
    }

    // 
    //          If the new value has w component, the components will be changed to 4
    // 
    public final void addFloats4(float x, float y, float z, float w) {
        // Picks the narrowest append that keeps the value: (1,2,0,0) goes through appendFloats2,
        // (1,2,3,0) through appendFloats3, and any non-zero w through appendFloats4, even when z
        // is zero. A wider store still gets zero padding from the narrow paths.
        if (w == 0) {
            if (z == 0) {
                appendFloats2(x, y);
            } else {
                appendFloats3(x, y, z);
            }
        } else {
            appendFloats4(x, y, z, w);
        }
    }

    // 
    //          If the new value has z component, the components will be changed to 3
    // 
    public final void addFloats3(float x, float y, float z) {
        if (z == 0) {
            appendFloats2(x, y);
        } else {
            appendFloats3(x, y, z);
        }
    }

    public final void addFloats2(float x, float y) {
        appendFloats2(x, y);
    }

    // 
    //             add items from the store to current store
    // 
    public final void appendStore(CurveData otherStore) {
        if (otherStore.count == 0) {
            return;
        }

        // An empty target takes the other store's stride outright and copies its packed floats in
        // one block.
        if (count == 0) {
            ensureCapacity(otherStore.count, otherStore.components);

            if (otherStore.count > 0) {
                System.arraycopy(otherStore.data, 0, data, 0, otherStore.components * otherStore.count);
            }

            components = otherStore.components;
        } else {
            // When the other stride is at least as wide, the target widens to match, so the
            // other's packed floats can be copied verbatim after the existing count * components
            // floats.
            if (components <= otherStore.components) {
                setComponents(otherStore.components);
                ensureCapacity(otherStore.count + count, components);
                System.arraycopy(otherStore.data, 0, data, count * components, otherStore.count * otherStore.components);
            } else {
                // A narrower source has to be spread out: each source vector is written at the
                // target's stride, and only the source's components are assigned in each target
                // slot.
                reserve(count + otherStore.count);
                switch (otherStore.components) {
                    case 2:
                        for (int si = 0, i = count * components, s = 0; si < otherStore.count; ++si, i += components, s += 2) {
                            data[i] = otherStore.data[s];
                            data[i + 1] = otherStore.data[s + 1];
                        }

                        break;

                    case 3:
                        for (int si = 0, i = count * components, s = 0; si < otherStore.count; ++si, i += components, s += 3) {
                            data[i] = otherStore.data[s];
                            data[i + 1] = otherStore.data[s + 1];
                            data[i + 2] = otherStore.data[s + 2];
                        }

                        break;

                    default:
                        throw new IllegalStateException();
                }
            }
        }

        // count is raised last because the copy offsets above are computed from the old count.
        count += otherStore.count;
    }

    /**
     * Reserves room for all the new vectors first, so the loop does not grow the array step by
     * step. A widening vector still re-packs the array.
     */
    public final void addVector4Array(FVector4[] v) {
        reserve(count + v.length);

        for (int i = 0; i < (v.length); ++i) {
            addVector4(v[i]);
        }
    }

    public final void addVector2Array(FVector2[] vectors) {
        reserve(count + vectors.length);

        for (int i = 0; i < (vectors.length); ++i) {
            addVector2(vectors[i]);
        }
    }

    public final void addVector3Array(FVector3[] vectors) {
        reserve(count + vectors.length);

        for (int i = 0; i < (vectors.length); ++i) {
            addVector3(vectors[i]);
        }
    }

    // 
    //             reserve enough space for current vector
    //             return the start offset of floats index.
    // 
    private int reserveSlot() {
        // Make sure we have enough space for current vector
        reserve(count + 1);

        // The offset is taken before count++ so that it points at the first float of the new last
        // vector; for example, count 5 at stride 3 gives 15.
        int idx = count * components;
        count++;
        return idx;
    }

    /**
     * Any newCount below the current capacity only moves count and keeps whatever floats those
     * slots hold. Reaching or passing the capacity allocates exactly newCount slots, copies the
     * used floats and leaves the new vectors zero.
     */
    public final void setCount(int newCount) {
        int curLen = (data == null) ? 0 : (data.length / components);

        if (newCount < curLen) {
            count = newCount;
            return;
        }

        float[] narr = new float[((newCount) * (components))];

        if (data != null && count > 0) {
            System.arraycopy(data, 0, narr, 0, count * components);
        }

        count = newCount;
        data = narr;
    }

    // 
    //             Reserve the space for at least <paramref name="capacity"/> vectors.
    // 
    final void reserve(int capacity) {
        ensureCapacity(capacity, components);
    }

    /**
     * Capacity is measured in vectors of the given stride. Growth starts from the current
     * capacity, or 12 when there is none, and doubles until it fits: capacity 12 asked for 30
     * becomes 48. Only count * component floats are copied, so component has to match the layout
     * of the floats already stored.
     */
    private void ensureCapacity(int capacity, int component) {
        int curLen = (data == null) ? 0 : (data.length / component);

        if (curLen >= capacity) {
            return;
        }

        int newCapacity = curLen == 0 ? 12 : curLen;

        while (newCapacity < capacity) {
            newCapacity <<= 1;
        }

        float[] narr = new float[((newCapacity) * (component))];

        if (data != null && count > 0) {
            System.arraycopy(data, 0, narr, 0, count * component);
        }

        data = narr;
    }

    private void appendFloats4(float x, float y, float z, float w) {
        // The store is widened before reserveSlot, so the returned offset is computed with the
        // final stride of 4.
        if (components < 4) {
            setComponents(4);
        }

        int index = reserveSlot();
        data[index] = x;
        data[index + 1] = y;
        data[index + 2] = z;
        data[index + 3] = w;
    }

    private void appendFloats3(float x, float y, float z) {
        if (components < 3) {
            setComponents(3);
        }

        int index = reserveSlot();
        data[index] = x;
        data[index + 1] = y;
        data[index + 2] = z;
        // Zeroes w when the store is 4 wide, because a reused slot (past count after removeAt or a
        // shrinking setCount) can still hold old floats.
        for (int j = 3; j < components; ++j) {
            data[index + j] = 0;
        }
    }

    private void appendFloats2(float x, float y) {
        int index = reserveSlot();
        data[index] = x;
        data[index + 1] = y;
        for (int j = 2; j < components; ++j) {
            data[index + j] = 0;
        }
    }

    /**
     * Neither index is checked against count or the stride; a componentIndex of getComponents() or
     * more lands in the following vector.
     */
    public final void setComponent(int vectorIndex, int componentIndex, float value) {
        int di = vectorIndex * components;
        data[di + componentIndex] = value;
    }

    // 
    //             Writes <paramref name="w"/> at offset 3 of the vector when it is non-zero and
    //             the store has fewer than 4 components.
    // 
    public final void setW(int vectorIndex, float w) {
        if (w == 0 || components == 4) {
            return;
        }

        // setComponents re-packs before the offset is computed, so di uses the 4-wide stride.
        setComponents(4);
        int di = vectorIndex * components;
        data[di + 3] = w;
    }

    public final void setVector3(int index, FVector3 value) {
        this.setVector3Floats(index, value.x, value.y, value.z);
    }

    public final void setVector2(int index, float x, float y) {
        int di = index * components;
        data[di] = x;
        data[di + 1] = y;
    }

    /**
     * A non-zero z widens the store to at least 3; in a 4-wide store the w slot keeps its old
     * value on both paths.
     */
    public final void setVector3Floats(int index, float x, float y, float z) {
        boolean hasZ = z != 0;

        if (hasZ) {
            setComponents(3);
            int di = index * components;
            data[di] = x;
            data[di + 1] = y;
            data[di + 2] = z;
        } else {
            int di = index * components;
            data[di] = x;
            data[di + 1] = y;
            // A store that already has z takes the new zero rather than keeping the old value.
            if (components > 2)
                data[di + 2] = z;
        }
    }

    /**
     * Unlike setVector3Floats, the zero-w and zero-z branches clear every component past the ones
     * given, so the slot reads back as exactly (x, y, z, w) at any stride.
     */
    public final void setVector4Floats(int index, float x, float y, float z, float w) {
        boolean hasW = w != 0.0;
        boolean hasZ = z != 0.0;

        if (hasW) {
            setComponents(4);
            int di = index * components;
            data[di] = x;
            data[di + 1] = y;
            data[di + 2] = z;
            data[di + 3] = w;
        } else if (hasZ) {
            setComponents(3);
            int di = index * components;
            data[di] = x;
            data[di + 1] = y;
            data[di + 2] = z;
            for (int j = 3; j < components; ++j) {
                data[di + j] = 0;
            }
        } else {
            int di = index * components;
            data[di] = x;
            data[di + 1] = y;
            for (int j = 2; j < components; ++j) {
                data[di + j] = 0;
            }
        }
    }

    public final FVector2 getVector2(int index) {
        int di = index * components;
        return new FVector2(data[di], data[di + 1]);
    }

    public final FVector3 getVector3(int index) {
        int di = index * components;
        // In a 2-wide store z reads as 0, and in a 4-wide store w is dropped.
        return new FVector3(data[di], data[di + 1], components == 2 ? 0.0f : data[di + 2]);
    }

    public final FVector4 getVector4(int index) {
        int di = index * components;
        float x = data[di];
        float y = data[di + 1];
        float z = 0;
        float w = 0;

        if (components == 3) {
            z = data[di + 2];
        } else if (components == 4) {
            z = data[di + 2];
            w = data[di + 3];
        }
        return new FVector4(x, y, z, w);
    }

    /**
     * destination needs at least 4 entries; all four are always written, and components the stride
     * lacks are padded with 0.
     */
    public final void readInto(int index, float[] destination) {
        int di = index * components;
        destination[0] = data[di];
        destination[1] = data[di + 1];

        float z = 0, w = 0;
        if (components == 3) {
            z = data[di + 2];
        } else if (components == 4) {
            z = data[di + 2];
            w = data[di + 3];
        }
        destination[2] = z;
        destination[3] = w;
    }

    @Override
    public final void clear() {
        count = 0;
        components = 2;
    }

    public final boolean addVector4(FVector4 item) {
        this.addFloats4(item.x, item.y, item.z, item.w);

        return true;
    }

    public final void addVector3(FVector3 item) {
        this.addFloats3(item.x, item.y, item.z);
    }

    public final void addVector2(FVector2 item) {
        this.appendFloats2(item.x, item.y);
    }

    public final void setLength(int value) {
        this.setCount(value);
    }

    @Override
    public final int indexOf(Object item) {
        // Items whose w, or z, cannot be stored at this stride are rejected before scanning. The
        // comparison uses exact float equality on the stored components only, so in a 2-wide store
        // (1,2,0,0) matches a stored (1,2). The item has to be an FVector4.
        if (((FVector4) item).w != 0 && components != 4) {
            return -1;
        }
        if (((FVector4) item).z != 0 && components == 2) {
            return -1;
        }
        int i = 0;
        if (components == 2) {
            for (int index = 0; index < count; index++, i += 2) {
                if (data[i] == ((FVector4) item).x && data[i + 1] == ((FVector4) item).y) {
                    return index;
                }
            }
        } else if (components == 3) {
            for (int index = 0; index < count; index++, i += 3) {
                if (data[i] == ((FVector4) item).x && data[i + 1] == ((FVector4) item).y && data[i + 2] == ((FVector4) item).z) {
                    return index;
                }
            }
        } else if (components == 4) {
            for (int index = 0; index < count; index++, i += 4) {
                if (data[i] == ((FVector4) item).x && data[i + 1] == ((FVector4) item).y && data[i + 2] == ((FVector4) item).z
                        && data[i + 3] == ((FVector4) item).w) {
                    return index;
                }
            }
        }
        return -1;
    }

    @Override
    public final boolean contains(Object item) {
        return indexOf((FVector4) item) != -1;
    }

    @Override
    public final boolean remove(Object item) {
        int num = this.indexOf((FVector4) item);
        if (num != -1) {
            this.removeAt(num);
        }
        return num != -1;
    }

    /**
     * dest is first widened to at least this store's stride. A single block copy is only valid
     * when the strides match; otherwise each vector is copied component by component into the
     * wider dest slot, and dest's extra components are not written.
     */
    public final void copyTo(int start, int len, CurveData dest, int startIndex) {
        dest.setComponents(this.components);
        dest.reserve(startIndex + len);

        if (dest.components == this.components) {
            System.arraycopy(this.data, start * this.components, dest.data, startIndex * this.components, len * this.components);
        } else {
            for (int index = 0; index < len; index++) {
                int srcIdx = (start + index) * this.components;
                int destIdx = (startIndex + index) * dest.components;
                for (int j = 0; j < this.components; j++) {
                    dest.data[destIdx++] = this.data[srcIdx++];
                }
            }
        }

        // dest.count only grows, so copying into the middle of dest keeps its tail
        if (startIndex + len > dest.count) {
            dest.count = startIndex + len;
        }
    }

    public final FVector4 getVector(int index) {
        return getVector4(index);
    }

    public final FVector4 replaceVector4(int index, FVector4 value) {
        FVector4 previous = this.getVector4(index);
        // The write goes through setVector4Floats, so a non-zero z or w in value widens the whole
        // store.
        if (index >= 0 && index < this.count) {
            this.setVector4Floats(index, value.x, value.y, value.z, value.w);
            return previous;
        }
        throw new IndexOutOfBoundsException();
    }

    // 
    //             Assign values from another CurveData by sharing its data array instead of copying it
    // 
    final void assignFrom(CurveData other) {
        this.count = other.count;
        this.components = other.components;
        // After this both stores hold the same array, so writes through either one show in the
        // other until one of them reallocates.
        this.data = other.data;
    }

    public final ListHolder asList() {
        return new ListHolder(this);
    }

    /**
     * Rotates each vector as a 4-component value. The results are written back through
     * replaceVector4, so a result with a non-zero z or w widens the store.
     */
    final void transform(Quaternion rotation) {
        for (int i = 0; i < this.count; ++i) {
            this.replaceVector4(i, Quaternion.mul(rotation, this.getVector4(i)));
        }
    }

    public final void insert(int index, FVector4 item) {
        if (index < 0 || index > count) {
            throw new IndexOutOfBoundsException();
        }

        // Inserting at the tail is an append, so the append path picks the stride.
        if (index == count) {
            // The new entry will be added at the tail
            this.addVector4(item);
            return;
        }

        boolean hasW = item.w != 0;
        boolean hasZ = item.z != 0;

        // Widening happens before reserve and before the shift, so every offset below uses the
        // final stride.
        if (hasW && components != 4) {
            this.setComponents(4);
        } else if (hasZ && components == 2) {
            this.setComponents(3);
        }

        reserve(count + 1);

        int di = index * components;
        // didd is the start of the following slot. The tail of (count - index) vectors moves there
        // in one overlapping arraycopy, which System.arraycopy handles as if through a temporary
        // buffer; inserting at 1 of 3 vectors moves vectors 1..2 to 2..3.
        int didd = di + components;
        // Move the other entries
        System.arraycopy(data, di, data, didd, (count - index) * components);

        data[di] = item.x;
        data[di + 1] = item.y;
        if (components > 2) {
            data[di + 2] = item.z;
        }
        if (components == 4) {
            data[di + 3] = item.w;
        }

        count++;
    }

    /**
     * Shifts the later vectors one slot left and decrements count; the floats of the old last slot
     * stay in the array past count.
     */
    public final FVector4 removeAt(int index) {
        FVector4 v = this.getVector4(index);
        if (index < 0 || index >= this.count) {
            throw new IndexOutOfBoundsException();
        }
        if (this.count - 1 > index) {
            int destIndex = index * this.components;
            int srcIndex = components * (index + 1);
            System.arraycopy(data, srcIndex, data, destIndex, (this.count - index - 1) * this.components);
        }
        this.count--;

        return v;
    }

    @Override
    public final int size() {
        return this.count;
    }

    @Override
    public final Iterator<FVector4> iterator() {
        // Iteration goes through StoreIterator, which reads by index; its remove throws
        // UnsupportedOperationException.
        return new StoreIterator(this);
    }

    @Override
    public final Object remove(int index) {
        return removeAt(index);
    }


    @Override
    public final void add(int index, Object element) {
        this.insert(index, (FVector4) element);
    }

    @Override
    public final Object set(int index, Object element) {
        return replaceVector4(index, (FVector4) element);
    }

    @Override
    public final Object get(int index) {
        return this.getVector(index);
    }

    @Override
    public final boolean add(Object value) {
        this.addVector4((FVector4) value);
        return true;
    }

    @Override
    public final Object[] toArray() {
        // Each element's fields are filled from the packed floats; only the components the stride
        // holds are assigned.
        FVector4[] vectors = (FVector4[]) ArrayFactory.fVector4Factory.create(this.count);
        int i = 0;
        int offset = 0;

        if (this.components == 2) {
            while (i < this.count) {
                ((vectors[i]).x) = (this.data[offset]);
                ((vectors[i]).y) = (this.data[offset + 1]);
                ++i;
                offset += 2;
            }
        } else if (this.components == 3) {
            // i is advanced inside the body and offset in the loop update, so both move one vector
            // per pass.
            for (; i < this.count; offset += 3) {
                ((vectors[i]).x) = (this.data[offset]);
                ((vectors[i]).y) = (this.data[offset + 1]);
                ((vectors[i]).z) = (this.data[offset + 2]);
                ++i;
            }
        } else if (this.components == 4) {
            for (; i < this.count; offset += 4) {
                ((vectors[i]).x) = (this.data[offset]);
                ((vectors[i]).y) = (this.data[offset + 1]);
                ((vectors[i]).z) = (this.data[offset + 2]);
                ((vectors[i]).w) = (this.data[offset + 3]);
                ++i;
            }
        }
        return vectors;
    }

    /**
     * Works one step ahead. The constructor already loads vector 0 into current, and each next
     * returns the loaded vector while loading the following one, so hasMore says whether current
     * holds a vector. With count 1, next returns vector 0 and hasNext turns false.
     */
    static final class StoreIterator implements Iterator {
        private int index = -1;
        private CurveData store;

        private FVector4 current;
        private boolean hasMore;

        private FVector4 currentVector() {
            return store.getVector(index);
        }

        public StoreIterator(CurveData s) {
            store = s;
            nextVector();
        }

        private boolean advance() {
            if ((++index) < store.count) {
                return true;
            }
            return false;
        }

        @Override
        public final boolean hasNext() {
            return this.hasMore;
        }

        @Override
        public final void remove() {
            throw new UnsupportedOperationException();
        }

        private FVector4 nextVector() {
            FVector4 v = null;
            if (current != null) {
                // The value returned is a clone of the loaded vector rather than the object kept
                // in current.
                v = current.clone();
            }
            hasMore = advance();
            current = hasMore ? currentVector() : null;
            return Struct.byVal(v);
        }

        @Override
        public final Object next() {
            return nextVector();
        }
    }

}
