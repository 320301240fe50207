package com.aspose.threed;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a list of polygons of the mesh. 
 */
class PolygonList extends AbstractList<int[]> implements List<int[]>
{
    /**
     * A value of -1 means the maximum size is unknown, and computeMaxSize works it out again on
     * demand. removePolygon and clear reset it to -1.
     */
    private int maxSize = -1;
    /**
     * Holds the vertex indices of all polygons back to back. A polygon is the slice from its
     * offset up to the next polygon's offset, or up to the end for the last polygon.
     */
    IndexList indices;
    //if all the polygon's degree is 3, then offsets should be NULL
    private IndexList offsets;
    //records polygon count
    private int polygonCount;
    /**
     * Maximum polygon size of this mesh.
     */
    /// <summary>
	/// 获取此多边形列表的最大顶点数
	/// </summary>
    final int computeMaxSize()
    {
        if (maxSize == -1)
        {
            int maxSize = 0;
            // A null offsets list means every polygon is a triangle, so the answer is 3 without a
            // scan. An empty list falls through and yields 0.
            if(offsets==null &&indices.size()>0)
            {
                this.maxSize = 3;
            }
            else
            {
                for (int i = 0; i < polygonCount; ++i)
                {
                   int len = computeLength(i);
                    if (len > maxSize)
                        maxSize = len;
                }
                this.maxSize = maxSize;
            }

        }

        // This reads the field, because the local count declared above is out of scope here.
        return maxSize;
    }
    /**
     * Gets the offset of the polygon.
     * @param i Index of the polygon.
     * @return Returns the offset of the polygon in the index list.
     */
	/// <summary>
	/// 获取多边形在索引列表中的偏移量
	/// </summary>
	/// <param name="i">多边形索引</param>
	public final int getOffset(final int i)
    {
        // Without offsets every polygon has 3 vertices, so polygon i starts at i*3. For example,
        // polygon 4 starts at 12.
        if (offsets == null)
        {
            return i * 3;
        }

        return (offsets).values[i];
    }

    /**
     * Gets the length of the polygon with given index.
     * @param index Index of the polygon.
     * @return Returns the length of the polygon.
     */
	/// <summary>
	/// 获取特定下标的多边形的多边形列表中的顶点个数
	/// </summary>
	/// <param name="index">下标</param>
	public final int getLength( int index)
    {
        if (offsets== null)
        {
            return 3;
        }

        if (index < 0)
            throw new IndexOutOfBoundsException();
        if (index >= this.polygonCount)
            throw new IndexOutOfBoundsException();
        return computeLength(index);
    }

    /**
     * Compute polygon's length.
     */
    private int computeLength(int index)
    {
        // The last polygon has no following offset, so it ends at the size of indices. For
        // example, offsets [0, 3] with 7 indices give the last polygon a length of 4.
        if (index == this.polygonCount - 1)
            return this.indices.size()-(offsets).values[index];

        return (offsets).values[index + 1] - (offsets).values[index];
    }

    /**
     * Add a polygon to the current list.
     * @param polygon A polygon represented as a vertex index array.
     * @return Always returns true.
     */
	/// <summary>
	/// 将一个多边形添加到多边形列表的末尾
	/// </summary>
	/// <param name="polygon">表示多边形顶点的int数组</param>
	public final boolean addPolygon(int[] polygon)
    {
        this.addPolygonRange(polygon, 0, polygon.length);
        return true;
    }

    /**
     * Add a polygon which is consisted by subset of the given array.
     * @param indices A valid vertex index array which may contains the subset that forms the polygon.
     * @param offset Offset of the given array.
     * @param size Element count.
     */
	/// <summary>
	/// 将 <paramref name="indices"/> 数组中从 <paramref name="offset"/> 开始
	/// 的 <paramref name="size"/> 个顶点视为一个多边形，并添加到多边形列表的末尾
	/// </summary>
	/// <param name="indices">表示多边形顶点的int数组</param>
	/// <param name="offset">偏移</param>
	/// <param name="size">多边形顶点个数</param>
	public final void addPolygonRange(int[] indices, int offset, int size) {
        this.appendPolygon(indices, offset, size, false);
    }

    /**
     * Append a polygon at the end of the list.
     * @param indices Polygon's vertex indices.
     * @param offset offset of the polygon's first vertex in the given array.
     * @param size the polygon's vertex count
     * @param reverseOrder if this flag is set to true, the vertex order in polygon will be reversed.
     */
    final void appendPolygon(int[] indices, int offset, int size, boolean reverseOrder)
    {
        // Explicit offsets must be built before the new vertices go in, because initOffsets writes
        // i*3 for the polygonCount polygons that already exist.
        if (size != 3 && offsets ==null)
        {
            this.initOffsets();
        }

        // The new polygon's offset is the index count before its vertices are appended.
        if (offsets !=null)
        {
            (offsets).appendInt(this.indices.size());
        }

        this.indices.appendRangeDirected(indices, offset, size, reverseOrder);
        ++this.polygonCount;

        if (this.maxSize != -1 && size > this.maxSize)
            maxSize = size;
    }

    /**
     * Append a polygon from given polygon representation.
     * @param polygon Polygon to add.
     */
	/// <summary>
	/// 将一个 <see cref="OffsetIndex"/> 对象表示的多边形添加到多边形列表的末尾
	/// </summary>
	/// <param name="polygon">表示多边形顶点的 <see cref="OffsetIndex"/> 对象</param>
	public final void addPolygonFrom(OffsetIndex polygon)
    {
        // Triangles go through addTriangle, so a list that holds only triangles keeps offsets
        // null.
        if (polygon.getLength() == 3)
        {
            this.addTriangle(polygon.getAt(0), polygon.getAt(1), polygon.getAt(2));
        }
        else
        {
            int offset = indices.size();
            indices.ensureCapacity(indices.size + polygon.getLength());
            for (int i = 0; i < polygon.getLength(); i++)
            {
                indices.appendInt(polygon.getAt(i));
            }
            // initOffsets runs before polygonCount is incremented, so it covers only the existing
            // triangles. The new polygon's offset is appended right after.
            if (offsets == null)
            {
                this.initOffsets();
            }
            (this.offsets).appendInt(offset);
            ++this.polygonCount;

            if (this.maxSize != -1 && polygon.getLength() > this.maxSize)
                this.maxSize = polygon.getLength();
        }
    }

	/// <summary>
	/// 将一个三角形添加到多边形列表的末尾
	/// </summary>
	/// <param name="v0">第一个顶点的索引</param>
	/// <param name="v1">第二个顶点的索引</param>
	/// <param name="v2">第三个顶点的索引</param>
	public final void addTriangle(int v0, int v1, int v2)
    {
        // A triangle never forces explicit offsets. It only extends them when they are already in
        // use.
        if (offsets != null)
        {
            offsets.appendInt(this.indices.size());
        }
        this.indices.appendInt(v0);
        this.indices.appendInt(v1);
        this.indices.appendInt(v2);
        ++this.polygonCount;

        if (this.maxSize != -1 && 3 > this.maxSize)
            this.maxSize = 3;
    }


	/// <summary>
	/// 将一个四边形添加到多边形列表的末尾
	/// </summary>
	/// <param name="v0">第一个顶点的索引</param>
	/// <param name="v1">第二个顶点的索引</param>
	/// <param name="v2">第三个顶点的索引</param>
	/// <param name="v3">第四个顶点的索引</param>
	public final void addQuad(int v0, int v1, int v2, int v3)
    {
        // A quad always needs explicit offsets.
        if (offsets == null)
        {
            this.initOffsets();
        }
        // This is captured before the vertices are appended, so it is where the quad starts.
        int offset = indices.size();
        this.indices.appendInt(v0);
        this.indices.appendInt(v1);
        this.indices.appendInt(v2);
        this.indices.appendInt(v3);

        (this.offsets).appendInt(offset);
        ++this.polygonCount;

        if (this.maxSize != -1 && 4 > this.maxSize)
            this.maxSize = 4;
    }

    @Override
    public int indexOf(Object e) {
       // A match needs the same length and the same vertex order. The first match is returned, or
       // -1 if there is none. An argument that is not an int[] throws ClassCastException once the
       // list holds a polygon.
       for(int i=0;i<this.size();i++)
       {
           boolean found = true;
          int[] arr1 = (int[])e;
          if(this.getLength(i)==arr1.length)
          {
              int offset=this.getOffset(i);
              for(int j=0;j<arr1.length;j++) {
                  if(arr1[j]!=this.indices.values[offset+j])
                  {
                      found = false;
                      break;
                  }
              }
          }
          else
          {
              found = false;
          }
          if(found)
          {
              return i;
          }
       }
       return -1;
    }

    /**
     * Initialize the offsets.
     */
    private void initOffsets()
    {
        // Every polygon present so far is a triangle, so polygon i starts at i*3. For example, two
        // triangles give offsets [0, 3].
        this.offsets = new IndexList();
        offsets .setLengthWith(this.polygonCount, 0);
        for (int i = 0; i < this.polygonCount; i++)
        {
            this.offsets .replace(i, i * 3);
        }
    }

    /**
     * Clone this polygon list.
     * @return  Returns the cloned polygon list.
     */
	/// <summary>
	/// 克隆此对象
	/// </summary>
	public final PolygonList copy()
    {
        PolygonList pl = new PolygonList();
        pl.maxSize = maxSize;
        pl.indices = indices.copy();
        // A null offsets list stays null, so the copy keeps the triangle-only layout.
        if (offsets != null)
        {
            pl.offsets = offsets.copy();
        }
        pl.polygonCount = polygonCount;
        return pl;
    }

    /**
     * Gets the polygon with the given index.
     * @param index Index of the polygon
     * @return Returns the vertices' indices that form this polygon.
     */
	/// <summary>
	/// 获取特定下标的多边形
	/// </summary>
	/// <param name="index">下标</param>
	/// <returns>表示多边形顶点的int数组</returns>
	public final int[] getPolygon(int index)
    {
        int length = this.getLength(index);
        int offset = this.getOffset(index);
        int[] polygon = new int[length];
        indices.copyRangeTo(offset, polygon, 0, length);
        return polygon;
    }

    /**
     * Add polygons to the list.
     * @param polygons polygones to append.
     */
	/// <summary>
	/// 将一组多边形添加到多边形列表末尾
	/// </summary>
	/// <param name="polygons">多边形</param>
	public final void addPolygons(ArrayList<int[]> polygons)
    {
        for (int i = 0; i < polygons.size(); i++)
        {
            this.addPolygon(polygons.get(i));
        }
    }

    /**
     * Assign this PolygonList with the given one.
     * @param pl The PolygonList to copy.
     */
    public final void copyFrom(PolygonList pl)
    {
        this.maxSize = pl.maxSize;
        if (pl.indices != null)
        {
            if (indices == null)
                indices = new IndexList();
            indices.assignFrom(pl.indices);
        }
        this.polygonCount = pl.polygonCount;
        if (pl.offsets != null)
        {
            offsets = new IndexList();
            offsets.assignFrom(pl.offsets);
        }
        else
        {
            offsets = null;
        }
    }

    final OffsetIndex getPolygonView(int i)
    {
        int length = this.getLength(i);
        int offset = this.getOffset(i);
        return OffsetIndex.wrapRange(indices.values, offset, length);
    }

    final int copyPolygon(int i, int[] target)
    {
        int length = this.getLength(i);
        int offset = this.getOffset(i);
        System.arraycopy(indices.values, offset, target, 0, length);
        return length;
    }

    /**
     * Set a triangle's vertices
     * @param index Index of the triangle.
     * @param v0 First vertex index.
     * @param v1 Second vertex index.
     * @param v2 Third vertex index.
     */
    final int setTriangle(int index, int v0, int v1, int v2)
    {
        // Only the triangle-only layout guarantees three slots at the offset.
        if (offsets != null)
        {
            throw new IllegalStateException("This operation only works for a triangle");
        }
        int offset = this.getOffset(index);
        indices.values[offset ] = v0;
        indices.values[offset +1] = v1;
        indices.values[offset +2] = v2;
        return 3;
    }

    final int replacePolygon(int index, int[] polygon)
    {
        int len = this.getLength(index);
        // A polygon of the same length is overwritten in place. Otherwise it is removed and
        // reinserted, which shifts the later offsets. The old length is returned.
        if (polygon.length == len)
        {
            int offset = this.getOffset(index);
            System.arraycopy(polygon, 0, indices.values, offset, len);
        }
        else
        {
            this.removePolygon(index);
            this.insertPolygon(index, polygon);
        }
        return len;
    }


    final void truncateIndices(int len)
    {
        indices.resize(len);
    }

    final int getIndex(int index)
    {
        return indices.values[index];
    }

    /**
     * Get the vertex of the polygon in the given index.
     * @param index Index of the polygon.
     * @param i Index of the vertex within the polygon.
     * @return Return the given vertex's index.
     */
	/// <summary>
	/// 获取一个多边形的顶点
	/// </summary>
	/// <param name="index">多边形的下标</param>
	/// <param name="i">多边形顶点的下标</param>
	/// <returns>返回顶点索引</returns>
	public final int getVertex( int index,  int i)
    {
        int length = this.getLength(index);
        int offset = this.getOffset(index);
        if (i < 0 || i >= length)
        {
            throw new IndexOutOfBoundsException();
        }
        return indices.values[offset + i];
    }

    public PolygonList()
    {
        this.indices = new IndexList();
    }

    private void insertPolygon(int index, int[] polygon)
    {
        // Inserting at the end is a plain append.
        if (index == this.size())
        {
            this.addPolygon(polygon);
            return;
        }

        if (index < 0 || index > this.size())
            throw new IndexOutOfBoundsException();
        // A non-triangle forces explicit offsets. A triangle inserted into a triangle-only list
        // keeps the i*3 layout valid.
        if (polygon.length != 3 && offsets == null)
        {
            initOffsets();
        }
        int offset = 0;
        // The new polygon starts where the previous one ends, or at 0 for the first position.
        if (index > 0)
        {
            offset = getOffset(index - 1) + getLength(index - 1);
        }
        // The count is raised first so the shift loop reaches the last polygon. For example,
        // offsets [0, 3, 7] with a quad inserted at 1 become [0, 3, 3, 7], then [0, 3, 7, 11].
        ++this.polygonCount; ///需要先加一再处理后面的offset
        if (offsets != null)
        {
            offsets.insertInt(index, offset);
            for (int i = index + 1; i < this.polygonCount; i++) ///调整后面的多边形的offset记录
            {
                offsets.replace(i, (offsets).values[i] + polygon.length);
            }
        }


        this.indices.insertArray(offset, polygon);
        if (maxSize != -1 && polygon.length > maxSize)
        {
            maxSize = polygon.length;
        }
    }

    private int[] removePolygon(int index)
    {
        int[] polygon = getPolygon(index);
        int len = getLength(index);
        int offset = getOffset(index);
        // Removing a polygon of the maximum size may lower the maximum, so the cache is cleared.
        // In the triangle-only layout the maximum stays 3.
        if (len == this.maxSize)
        {
            if (offsets != null)
                this.maxSize = -1;
        }
        this.indices.removeRange(offset, offset + len);
        --this.polygonCount;

        // Later polygons move back by len. For example, offsets [0, 3, 7] with polygon 1 of length
        // 4 removed become [0, 7], then [0, 3].
        if (offsets != null)
        {
            offsets.removeAt(index);
            for (int i = index; i < this.polygonCount; i++)
            {
                offsets.replace(i, (offsets).values[i] - len);
            }
         }
         return polygon;

    }

    @Override
    public int size() {
        return this.polygonCount;
    }

    @Override
    public Iterator<int[]> iterator() {
        return new PolygonList.PolygonIterator(this);
    }

    /// <summary>
    /// 从多边形列表中删除特定位置的多边形
    /// </summary>
    @Override
    public int[] remove(int index) {
        return removePolygon(index);
    }

    /// <summary>
    /// 将一个多边形插入到多边形列表的 <paramref name="index"/> 位置
    /// </summary>
    /// <param name="index">位置</param>
    /// <param name="polygon">多边形</param>
    @Override
    public void add(int index, int[] polygon) {
        this.insertPolygon(index, polygon);
    }

    /// <summary>
    /// 替换多边形列表中特定位置的多边形
    /// </summary>
    /// <param name="index">位置</param>
    /// <param name="polygon">多边形</param>
    /// <returns>返回被替换的多边形</returns>
    @Override
    public int[] set(int index, int[] polygon) {
        // This local name shadows the field, so this.indices below refers to the field.
        int[] indices = polygon;
        // The old vertices are copied before any change so they can be returned.
        int[] replaced = getPolygon(index);
        if (indices.length == getLength(index))
        {
            int offset = getOffset(index);
            for (int i = offset, j = 0; i < offset + indices.length; ++i, ++j)
            {
                this.indices.replace(i, indices[j]);
            }
        }
        else
        {
            removePolygon(index);
            this.insertPolygon(index, indices);
        }
        return replaced;
    }

    /// <summary>
    /// 获取多边形列表中特定位置的多边形
    /// </summary>
    /// <returns>多边形</returns>
    @Override
    public int[] get(int index) {
        return getPolygon(index);
    }

    /// <summary>
    /// 将一个多边形添加到多边形列表的末尾
    /// </summary>
    /// <param name="value">多边形</param>
    @Override
    public boolean add(int[] value) {
        return addPolygon(value);
    }


    /// <summary>
    /// 克隆此对象
    /// </summary>
    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    @Override
    public boolean remove(Object o) {
        int index = indexOf((int[])o);
        if(index==-1)
        {
            return false;
        }
        this.removePolygon(index);
        return true;
    }

    /**
     * The iterator prefetches: 'next' holds the polygon that next() will return, and hasMore says
     * whether one was loaded. Each polygon is a fresh copy from getPolygon, and remove is not
     * supported.
     */
    static final class PolygonIterator implements Iterator<int[]> {
        private PolygonList owner;

        public PolygonIterator(PolygonList owner) {
            this.owner = owner;
            // Field initializers run before this body, so index is -1 here and this first call
            // loads polygon 0.
            nextPolygon();
        }

        private int index = -1;
        private int[] current;
        private boolean advance() {
            index++;
            if (index >= this.owner.size())
                return false;
            this.current = this.owner.getPolygon(index);
            return true;
        }

        private boolean hasMore;

        @Override
        public final boolean hasNext()

        {
            return hasMore;
        }

        @Override
        public final void remove() {
            throw new UnsupportedOperationException();
        }

        private int[] next;

        private int[] nextPolygon() {
            int[] val = next;
            this.hasMore = this.advance();
            next = this.hasMore ? this.current : null;
            return val;
        }

        @Override
        public final int[] next() {
            return this.nextPolygon();
        }
    }

    @Override
    public void clear() {
        // Setting offsets to null returns the list to the triangle-only layout.
        this.maxSize = -1;
        this.indices.clear();
        this.polygonCount = 0;
        this.offsets = null;
    }

    @Override
    public boolean contains(Object o) {
        int index = indexOf((int[])o);
        if(index!=-1)
        {
            return true;
        }
        return false;
    }

}
