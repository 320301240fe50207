/*
 * A growable list of primitive doubles exposed through the List<Double> interface. data holds the
 * values and size counts how many are in use, so slots past size are spare capacity; values are
 * boxed only at the List boundary. wrap and setArray adopt the caller's array without copying, so
 * later writes show on both sides. A RefCountNode tracker is created in both constructors, and
 * removeRange and assignFrom increment it.
 */
package com.aspose.threed;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

final class WeightList extends AbstractList<Double> implements List<Double>{
    /**
     * A shared zero-length array, so an empty list allocates nothing until its first add.
     */
    private static double[] EMPTY = new double[0];
    /**
     * The array holding the objects
     */
    double[] data;

    /**
     * The current size of the array; this is the first unused slot.
     */
    int size;
    /**
     * Creates a new empty list.
     */
    public WeightList() {
        initFields();
    }

    /**
     * Creates a new list with the specified capacity.
     *
     * @param capacity the initial capacity of this list.
     */
    public WeightList(int capacity) {
        initFields();
        this.data = new double[capacity];
    }

    /**
     * Copies and widens each float into a new array, and the list's size equals the input length.
     */
    public static WeightList fromFloats(float[] floats){
        WeightList wl = new WeightList();
        wl.data = new double[floats.length];
        for(int i=0;i<floats.length;i++){
            wl.data[i]= floats[i];
        }
        wl.size = floats.length;
        return wl;
    }

    public static WeightList wrap(double[] data){
        WeightList wl = new WeightList();
        wl.data = data;
        wl.size = data.length;
        return wl;
    }

    RefCountNode changeTracker;

    /**
     * Returns the tracker, creating it first if it is null.
     */
    final RefCountNode increment(){
        if(changeTracker == null){
            changeTracker = new RefCountNode();
        }
        return changeTracker;
    }

    final void setArray(double[] arr){
        this.data = arr;
        this.size = arr.length;
    }

    private void ensureCapacity(int minCapacity) {
        if (data.length < minCapacity) {
            // Growth doubles the capacity, starting at 4 when empty, but never goes below the
            // request: capacity 4 asked for 9 grows to 9, and asked for 6 grows to 8.
            int newCapacity = data.length == 0 ? 4 : (data.length << 1);
            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }
            double[] arr = new double[newCapacity];
            if (this.data.length > 0)
                System.arraycopy(this.data, 0, arr, 0, Math.min(arr.length, this.data.length));
            this.data = arr;
        }
    }

    @Override
    public final int indexOf(Object toFind){
        int end = size;
        int i=0;
        for(;i<end;i++){
            // Values compare with ==, so NaN is never found and -0.0 matches 0.0; toFind must be a
            // Number.
            if(data[i]!=((Number)toFind).doubleValue())
                continue;
            break;
        }
        if(i<end)
            return i;
        return -1;
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= size)
            throw new IndexOutOfBoundsException();
    }

    private Double getBoxed(int i){
        return data[i];
    }

    public final double replaceAt(int i, double value){
        int index = i;
        double old = this.data[index];
        this.data[index] = value;
        return old;
    }

    public final void addAll(WeightList other){
        double[] arr = other.data;
        int addSize = other.size;
        ensureCapacity(size() + addSize);
        System.arraycopy(arr, 0, data, size, addSize);
        size += addSize;
    }

    public final boolean append(double element) {
        ensureCapacity(size() + 1);
        data[size++] = element;
        return true;
    }

    @Override
    public final void removeRange(int start, int end){
        // end is exclusive, as for AbstractList. A zero count returns before any index check, even
        // for an out-of-range start. Negative counts are rejected.
        int count = end - start;
        if(count == 0)
            return;
        else if(count < 0)
            throw new IllegalArgumentException("Invalid length to remove");

        if(start < 0 || start>= this.size)
            throw new IndexOutOfBoundsException();
        // For example size 5, start 1, end 3: elements 3 and 4 move to slots 1 and 2, and size
        // becomes 3.
        int shift = start + count;
        if(shift > this.size)
            throw new IndexOutOfBoundsException();
        System.arraycopy(this.data, shift, this.data, start, this.size - start - count);
        this.size -= count;
        this.changeTracker.increment();
    }

    @Override
    public final void clear() {
        // Only size is reset; the array keeps its capacity and the tracker is not incremented.
        size = 0;
    }

    @Override
    public final boolean contains(Object obj){
        return indexOf(obj) != -1;
    }

    private void copyTo(double[] arr, int startIndex){
        System.arraycopy(data, 0, arr, 0, size);
    }

    public final void assignFrom(WeightList other){
        // Copies other's first size values, and the array grows only when it is too small.
        ensureCapacity(other.size);
        this.size = other.size;
        System.arraycopy(other.data, 0, this.data, 0, this.size);
        this.changeTracker.increment();
    }

    @Override
    public final boolean remove(Object obj){
        int index = indexOf(obj);
        if(index == -1)
            return false;
        removeAt(index);
        return true;
    }

    public final void resizeZeroed(int count){
        resize(count, 0 );
    }

    /**
     * Growing fills the new slots with 0; shrinking just lowers size and leaves the old values in
     * the array.
     */
    public final void resize(int count, double elem){
        ensureCapacity(count);
        for(int i=this.size;i<count;i++){
            data[i]=0;
        }
        this.size = count;
    }

    /**
     * Returns a new array holding just the first size values.
     */
    public final double[] getRefCount(){
        double[] arr = new double[size()];
        copyTo(arr, 0);
        return arr;
    }

    private void initFields() {
        try{
            this.data = EMPTY;
            changeTracker = new RefCountNode();
        }catch(Exception e){
            throw new RuntimeException(e);
        }
    }

    public final Double removeAt(int index){
        double obj = getBoxed(index);
        checkIndex(index);
        // Shifts the later values left by one before size shrinks.
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        size--;
        return obj;
    }
    @Override
    public final int size(){
        return size;
    }

    @Override
    public final Iterator<Double> iterator(){
        // Boxes the whole backing array, spare capacity included, and then iterates only the first
        // size values.
        return new ArrayIterator<Double>(ArrayConverter.box(data), 0, size);
    }

    @Override
    public final Double remove(int i){
        return removeAt(i);
    }
    @Override
    public final void add(int that, Double o){
        int index = that;
        // Inserting at index size appends, and any later values shift right by one.
        if (index < 0 || index > size)
            throw new IndexOutOfBoundsException();
        ensureCapacity(size + 1);
        System.arraycopy(data, index, data, index + 1, size - index);
        data[index] = o.doubleValue();
        ++size;
    }

    @Override
    public final Double set(int that, Double value){
        int index = that;
        Double old = data[index];
        data[index]= value.doubleValue();
        return old;
    }

    @Override
    public final Double get(int that){
        return getBoxed(that);
    }

    @Override
    public final boolean add(Double obj){
        return append(obj);
    }

    @Override
    public final Object[] toArray(){
        Double[] arr = new Double[this.size()];
        for(int i=0;i<this.size;i++)
            arr[i]= this.data[i];
        return arr;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException{
        // The clone gets its own array, with capacity equal to the current size, and a fresh
        // tracker.
        WeightList clone = new WeightList(this.size());
        if(this.size > 0)
            System.arraycopy(this.data, 0, clone.data, 0, this.size());
        clone.size = this.size;
        return clone;
    }
}
