/*
 * Stores four-component points packed into one double array, four doubles per point, with count
 * saying how many are live, and exposes them as a raw List of Vector4 that copies values out on
 * every read. Three-component input takes defaultW as w, which ofOnes and ofZeros set to 1 or 0;
 * this covers setPoint3, addPoint3, add of a Vector3 and appendFrom of a CurveData without four
 * components. Capacity grows through ensureCapacity and resize independently of count. assignFrom
 * and assignRaw share the source's array rather than copying it, so writes through either
 * collector reach the same storage until one of them reallocates.
 */
package com.aspose.threed;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

/**
 * Provide a simple list for Vector4 elements
 */
class PointCollector extends AbstractList implements List
{
    /**
     * Shared zero-length starting array; ensureCapacity sees its length 0 and starts growth at 4.
     */
    private static double[] EMPTY = new double[0];
    /**
     * 列表
     */
    double[] data;
    /**
     * 数量
     */
    int count;
    /**
     * 仅使用三点坐标时使用
     */
    double defaultW;

    public PointCollector()
    {
        this.data = EMPTY;
    }

    /**
     * 初始化并指向
     */
    public PointCollector(int capacity, double defaultW)
    {
        this.data = EMPTY;
        // capacity counts points, so the array gets capacity * 4 doubles while count stays 0.
        this.resize(capacity);
        this.defaultW = defaultW;
    }

    /**
     * 创建defaultW为1的列表
     */
    public static PointCollector ofOnes()
    {
        PointCollector goal = new PointCollector();
        goal.defaultW = 1.0;
        return goal;
    }

    /**
     * 创建defaultW为0的列表
     */
    public static PointCollector ofZeros()
    {
        PointCollector goal = new PointCollector();
        goal.defaultW = 0.0;
        return goal;
    }

    /**
     * 通过向量数组添加（开辟实例）
     */
    final void setFromVectors(Vector4[] source)
    {
        // The new array fits exactly source.length points, dropping any earlier contents and spare
        // capacity.
        this.data = new double[source.length << 2];
        int goal = 0;
        for (int x = 0; x < source.length; x++)
        {
            Vector4 point = source[x];
            this.data[goal++] = point.x;
            this.data[goal++] = point.y;
            this.data[goal++] = point.z;
            this.data[goal++] = point.w;
        }

        this.count = source.length;
    }

    /**
     * 覆写参数
     */
    final void assignFrom(PointCollector source)
    {
        // defaultW is kept, not taken from source.
        this.data = source.data;
        this.count = source.count;
    }

    /**
     * 重新申请内存并复制原有数据
     */
    private void resize(int capacity)
    {
        // capacity counts points; the old values that fit are kept, so a smaller capacity
        // truncates.
        double[] fs = new double[capacity << 2];
        if (this.data != null && this.data.length > 0)
        {
            System.arraycopy(this.data, 0, fs, 0, Math.min(fs.length, this.data.length));
        }

        this.data = fs;
    }

    /**
     * 若内存容量不足，重新申请
     */
    final void ensureCapacity(int capacity)
    {
        // Growth happens only when the array holds fewer than capacity * 4 doubles. newSize starts
        // as the array length doubled, or 4 from an empty array, and is raised to capacity if
        // smaller. resize then allocates newSize * 4 doubles: from empty, capacity 1 gives 16
        // doubles, room for 4 points.
        if (this.data.length < capacity << 2)
        {
            int newSize = this.data.length == 0 ? 4 : this.data.length << 1;
            if (newSize < capacity)
            {
                newSize = capacity;
            }

            this.resize(newSize);
        }
    }

    @Override
    public int indexOf(Object item)
    {
        if (!(item instanceof Vector4))
        {
            return -1;
        }
        Vector4 p = (Vector4) item;

        for (int i = 0; i < this.count; i++)
        {
            // Matches with exact double equality on all four components, so a point differing only
            // in w or by rounding is not found; the first match wins.
            if (this.data[(i << 2)] == p.x &&
                this.data[(i << 2) + 1] == p.y &&
                this.data[(i << 2) + 2] == p.z &&
                this.data[(i << 2) + 3] == p.w)
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * 检查index是否非法
     */
    private void checkIndex(int index)
    {
        if (index < 0 || index >= this.count)
        {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * 获取一个元素
     */
    public final Vector4 getVector(int index)
    {
        // Returns a fresh Vector4, so changing it does not alter the stored point.
        this.checkIndex(index);
        index <<= 2;
        return new Vector4(
            this.data[index],
            this.data[index + 1],
            this.data[index + 2],
            this.data[index + 3]);
    }

    /**
     * 获取一个元素并写入goal
     */
    private void readInto(int index, Vector4 goal)
    {
        // Writes into the caller's vector instead of allocating, letting transformRange reuse one
        // scratch vector.
        this.checkIndex(index);
        index <<= 2;
        goal.x = this.data[index];
        goal.y = this.data[index + 1];
        goal.z = this.data[index + 2];
        goal.w = this.data[index + 3];
    }

    /**
     * 设置一个元素返回旧元素
     */
    public final Vector4 setVector(int index, Vector4 value)
    {
        this.checkIndex(index);
        // The index is checked before null, so a bad index throws IndexOutOfBoundsException even
        // for a null value; the old point is copied out before it is overwritten.
        if (value == null)
        {
            throw new IllegalArgumentException();
        }
        //取旧数据
        Vector4 oldValue = this.getVector(index);

        //修改坐标
        this.writeRaw(index, value.x, value.y, value.z, value.w);

        return oldValue;
    }

    /**
     * 根据index设置一个点
     */
    final void setPoint3(int index, Vector3 v)
    {
        this.checkIndex(index);
        // w is replaced by defaultW, whatever it held before.
        this.writeRaw(index, v.x, v.y, v.z, this.defaultW);
    }

    final void setPoint3d(int index, double x, double y, double z)
    {
        this.checkIndex(index);
        this.writeRaw(index, x, y, z, this.defaultW);
    }

    /**
     * 设置四点坐标
     */
    final void setPoint4d(int index, double x, double y, double z, double w)
    {
        this.checkIndex(index);
        this.writeRaw(index, x, y, z, w);
    }

    /**
     * 用源列表重写data及count
     */
    final void assignRaw(PointCollector source)
    {
        this.data = source.data;
        this.count = source.count;
    }

    /**
     * 添加List<Vector4>
     */
    public final void appendAll(PointCollector points)
    {
        // Room for both lists is ensured first, then the source's live doubles go right after this
        // list's: appending 2 points to 3 starts the copy at double 12 and leaves count 5.
        this.ensureCapacity(this.size() + points.size());
        System.arraycopy(points.data, 0, this.data, (this.count << 2),
            (points.size() << 2));
        this.count += points.size();
    }

    /**
     * 添加一个Vector4并返回是否添加成功
     */
    public final boolean addVector(Vector4 item)
    {
        // Capacity grows before the null check, so a null item may still enlarge the array before
        // the exception.
        this.ensureCapacity(this.size() + 1);
        if (item == null)
        {
            throw new IllegalArgumentException();
        }

        this.writeRaw(this.count, item.x, item.y, item.z, item.w);
        this.count++;
        return true;
    }

    /**
     * 添加一个三点坐标并返回是否添加成功
     */
    public final boolean addPoint3(double x, double y, double z)
    {
        // With ofOnes, (x, y, z) is stored as (x, y, z, 1).
        return this.addPoint4d(x, y, z, this.defaultW);
    }

    /**
     * 添加一个四点坐标
     */
    final boolean addPoint4d(double x, double y, double z, double w)
    {
        this.ensureCapacity(this.size() + 1);
        this.writeRaw(this.count, x, y, z, w);
        this.count++;
        return true;
    }

    /**
     * 添加一个三点向量并返回是否添加成功
     */
    public final boolean addPoint3Vector(Vector3 item)
    {
        if (item == null)
        {
            throw new IllegalArgumentException();
        }

        return this.addPoint3(item.x, item.y, item.z);
    }

    /**
     * 修改该元素
     */
    private final void writeRaw(int index, double x, double y, double z, double w)
    {
        // No index check here; setters check against count first, and add paths write at count
        // after ensureCapacity.
        index <<= 2;
        this.data[index++] = x;
        this.data[index++] = y;
        this.data[index++] = z;
        this.data[index] = w;
    }

    @Override
    public void clear()
    {
        // Only count is reset; the array keeps its size and its old values until they are
        // overwritten.
        this.count = 0;
    }

    @Override
    public boolean contains(Object item)
    {
        if (this.indexOf(item) != -1)
        {
            return true;
        }

        return false;
    }

    /**
     * Null entries are filled with new Vector4 instances and existing ones are overwritten in
     * place, starting at array[arrayIndex]. The array must hold at least arrayIndex + count entries.
     */
    public final void copyTo(Vector4[] array, int arrayIndex)
    {
        int j = 0;
        for (int i = 0; i < this.count; i++)
        {
            // j walks the packed array four doubles per point, in step with i.
            int arrayCurrent = i + arrayIndex;
            Vector4 xyz2 = array[arrayCurrent];
            if (xyz2 == null)
            {
                xyz2 = array[arrayCurrent] = new Vector4();
            }

            xyz2.x = this.data[j++];
            xyz2.y = this.data[j++];
            xyz2.z = this.data[j++];
            xyz2.w = this.data[j++];
        }
    }

    /**
     * 覆写列表元素
     */
    final void copyRangeTo(PointCollector dst, int arrayIndex, int count)
    {
        int j = 0;
        // Copies this list's first count points into dst from point arrayIndex on, converted here
        // to a double offset; dst's array must be large enough, and dst.count is not changed.
        arrayIndex <<= 2;
        for (int i = 0; i < count; i++,
            arrayIndex += 4, j += 4)
        {
            dst.data[arrayIndex] = this.data[j];
            dst.data[arrayIndex + 1] = this.data[j + 1];
            dst.data[arrayIndex + 2] = this.data[j + 2];
            dst.data[arrayIndex + 3] = this.data[j + 3];
        }

    }

    @Override
    public boolean remove(Object item)
    {
        // Only the first exact match found by indexOf is removed.
        int i = this.indexOf(item);
        if (i == -1)
        {
            return false;
        }

        this.removeAt(i);
        return true;
    }

    /**
     * 复制一份PointCollector的一切
     */
    public final PointCollector copy()
    {
        // The new array holds exactly size() points and only live doubles are copied, so the copy
        // shares no storage with this list.
        PointCollector dist = new PointCollector(this.size(), this.defaultW);
        if (this.count > 0)
        {
            System.arraycopy(this.data, 0, dist.data, 0, this.count << 2);
        }
        dist.count = this.count;

        return dist;
    }

    /**
     * 更改容量和数量
     */
    final void setCount(int i)
    {
        // Raising count exposes whatever the array holds at those slots, zeros in newly grown
        // space; lowering it just hides points.
        this.ensureCapacity(i);
        this.count = i;
    }

    private Vector4 removeAt(int index)
    {
        Vector4 item = this.getVector(index);
        this.checkIndex(index);
        // The tail shifts left by one point: removing index 1 of 4 moves 8 doubles from offset 8
        // to offset 4.
        System.arraycopy(this.data, (index + 1) << 2, this.data, index <<
            2, ((this.count - index - 1) << 2));
        this.count--;
        return item;
    }

    @Override
    public int size()
    {
        return this.count;
    }

    @Override
    public Iterator<Vector4> iterator()
    {
        return new VectorIterator();
    }

    /**
     * 交换此类i，j地址的数据
     */
    private void swap(int i, int j)
    {
        // i and j are point indices, turned into offsets of their four doubles; neither is checked
        // against count.
        i <<= 2;
        j <<= 2;
        double x = this.data[i];
        double y = this.data[i + 1];
        double z = this.data[i + 2];
        double w = this.data[i + 3];

        this.data[i] = this.data[j];
        this.data[i + 1] = this.data[j + 1];
        this.data[i + 2] = this.data[j + 2];
        this.data[i + 3] = this.data[j + 3];
        this.data[j] = x;
        this.data[j + 1] = y;
        this.data[j + 2] = z;
        this.data[j + 3] = w;
    }

    /**
     * These accessors skip checkIndex, so only the array bounds limit index; they keep x and y, or
     * x, y and z, and drop the rest.
     */
    public final Vector2 getVector2(int index)
    {
        //index*4
        index <<= 2;
        double x = this.data[index];
        double y = this.data[index + 1];
        return new Vector2(x, y);
    }

    public final Vector3 getVector3(int index)
    {
        index <<= 2;
        double x = this.data[index];
        double y = this.data[index + 1];
        double z = this.data[index + 2];
        return new Vector3(x, y, z);
    }

    /**
     * Each double is narrowed to float.
     */
    final FVector2 getFVector2(int index)
    {
        index <<= 2;
        double x = this.data[index];
        double y = this.data[index + 1];
        return new FVector2((float) x, (float) y);
    }

    final FVector3 getFVector3(int index)
    {
        index <<= 2;
        double x = this.data[index];
        double y = this.data[index + 1];
        double z = this.data[index + 2];
        return new FVector3((float) x, (float) y, (float) z);
    }

    final FVector4 getFVector4(int index)
    {
        index <<= 2;
        double x = this.data[index];
        double y = this.data[index + 1];
        double z = this.data[index + 2];
        double w = this.data[index + 3];
        return new FVector4((float) x, (float) y, (float) z, (float) w);
    }

    /**
     *  以m的参数调整当前
     */
    final void transform(Matrix4 m)
    {
        this.transformRange(m, 0, this.count);
    }

    /**
     * 用m变换从start开始的count个元素，并赋值回去
     */
    final void transformRange(Matrix4 m, int start, int count) {
        // Each point is a row vector times m, so x' = m00*x + m10*y + m20*z + m30*w and likewise
        // for each column. The m30-m32 terms scale with w, so a point with w 1 is translated and
        // one with w 0 is not.
        int end = start + count;
        double x, y, z, w;
        Vector4 p = new Vector4();
        for (int i = start; i < end; i++) {
            // readInto checks each index, so a range past count throws partway, with earlier
            // points already transformed.
            this.readInto(i, p);

            //点=原始四点坐标*修改对象参数
            x = m.m00 * p.x + m.m10 * p.y + m.m20 * p.z + m.m30 * p.w;
            y = m.m01 * p.x + m.m11 * p.y + m.m21 * p.z + m.m31 * p.w;
            z = m.m02 * p.x + m.m12 * p.y + m.m22 * p.z + m.m32 * p.w;
            w = m.m03 * p.x + m.m13 * p.y + m.m23 * p.z + m.m33 * p.w;

            this.setPoint4d(i, x, y, z, w);
        }
    }

    /**
     * 反转从start开始的count个元素的顺序
     */
    final void reverseRange(int start, int count)
    {
        // Swaps pairs from both ends inward: count 5 from start 2 swaps points 2 and 6, then 3 and
        // 5, leaving 4 in place.
        for (int i = 0; i < count / 2; i++)
        {
            this.swap(i + start, start + count - i - 1);
        }
    }

    /**
     * 添加参数的内容
     */
    public final void appendFrom(CurveData source)
    {
        // One scratch array is reused, and each float is widened to double. Sources without a w
        // component take defaultW.
        float[] coords = new float[4];
        for (int i = 0; i < source.size(); i++)
        {
            source.readInto(i, coords);
            this.addPoint4d(coords[0], coords[1], coords[2], source.getComponents() == 4 ? coords[3] : this.defaultW);
        }
    }

    @Override
    public Object remove(int index)
    {
        return this.removeAt(index);
    }

    @Override
    public void add(int index, Object element)
    {
        // The cast runs before the bounds check, so a non-Vector4 element throws
        // ClassCastException even at a bad index.
        Vector4 elem = (Vector4) element;
        // The index may equal count, which appends at the end. The tail moves right by one element
        // before the write.
        if (index < 0 || index > this.count)
        {
            throw new IndexOutOfBoundsException();
        }
        this.ensureCapacity(this.count + 1);
        System.arraycopy(this.data, index << 2, this.data, (index + 1) <<
            2, ((this.count - index) << 2));
        this.writeRaw(index, elem.x, elem.y, elem.z, elem.w);
        this.count++;
    }

    @Override
    public Object set(int index, Object element)
    {
        return this.setVector(index, (Vector4) element);
    }

    @Override
    public Object get(int i)
    {
        return this.getVector(i);
    }

    @Override
    public boolean add(Object obj)
    {
        // A Vector3 gets defaultW as w; any other type is cast to Vector4 and throws
        // ClassCastException if it is not one.
        return obj instanceof Vector3 ? this.addPoint3Vector((Vector3) obj) : this.addVector((Vector4) obj);
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Returns an independent copy via copy, not Object.clone.
        return this.copy();
    }

    /**
     * hasNext reads owner.count each time, so points added or removed during iteration change the
     * walk; remove throws IllegalStateException.
     */
    final class VectorIterator implements Iterator<Vector4>
    {
        {
            this.owner = PointCollector.this;
        }

        private int cursor;
        private PointCollector owner;

        VectorIterator()
        {
        }

        @Override
        public final boolean hasNext()
        {
            if (this.cursor < this.owner.count)
            {
                return true;
            }

            return false;
        }

        @Override
        public final void remove()
        {
            throw new IllegalStateException();
        }

        @Override
        public final Vector4 next()
        {
            // getVector checks the index, so next past the end throws IndexOutOfBoundsException
            // rather than NoSuchElementException.
            return this.owner.getVector(this.cursor++);
        }
    }
}
