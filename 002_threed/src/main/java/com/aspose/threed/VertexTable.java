/*
 * Stores per-vertex attributes for an entity, with count vertices per attribute. addAttribute
 * appends to attributes and records the position both in the attribute and in the bucket for its
 * element type, which lookupIndex and findFirstAttribute read. compact merges vertices whose index
 * in every attribute is equal. It does this by hashing VertexKey values, which read the live
 * attributes of their owner table, and then rewrites each attribute in place through remap.
 */
package com.aspose.threed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/** Vertex info hold by entity.
 *
 */
class VertexTable
{


    /**
     * Attributes in insertion order; an attribute's position here is stored in its own index and in the
     * bucket for its element type.
     */
    private ArrayList<PointAttribute> attributes;
    /**
     * Returned as the live list by getChannels. Nothing here adds to it.
     */
    private ArrayList<ObjectIdMap> channels;
    /**
     Gets a list of texture channel used in this entity.
     */
    final ArrayList<ObjectIdMap> getChannels()
    {
        return channels;
    }

    /**
     * One list of attribute positions per element type, created on first use. There are five
     * types, so element types must lie in 0 to 4.
     */
    private IntList[] buckets;
    /**
     * Vertex count shared by all attributes. compact lowers it, and addPolygon copies it into new
     * entries.
     */
    private int count;
    /**
     Gets vertex data count of each channel.
     */
    public final int getCount()
    {
        return count;
    }
    public final void setCount(int value)
    {
        count = value;
    }

    public VertexTable()
    {
        attributes = new ArrayList<PointAttribute>();
        channels = new ArrayList<ObjectIdMap>();
        buckets = new IntList[5];
    }

    public final int getIndex(int channel)
    {
        // Position of the first attribute of this element type, or -1 if there is none.
        return lookupIndex(channel, 0);
    }

    /**
     * Returns -1 for a type outside the buckets, a type with no attributes, or a position outside
     * the bucket.
     */
    private int lookupIndex(int type, int index)
    {
        if (type >=0 && type < buckets.length)
        {
            IntList list=buckets[type];
            if (list==null)
                return -1;
            if (index >=0 && index < list.getSize())
                return list.elements[index];
            return -1;
        }
        return -1;
    }

    private PointAttribute findEntry(int type, int index)
    {
        int idx = lookupIndex(type, 0);
        if (idx == -1)
            return null;
        return attributes.get(idx);
    }

    public final PointAttribute findFirstAttribute(int vertexElementType)
    {
        return findEntry(vertexElementType, 0);
    }

    public final int getAttributeCount()
    {
        return attributes.size();
    }

    public final PointAttribute getAttribute(int index)
    {
        return attributes.get(index);
    }

    /** Append vertex information to table.
     * @param v value to add.
     * @return index of value in entity.
     */
    public int addAttribute(PointAttribute v)
    {
        attributes.add(v);
        // An element type of 5 or more fails here with ArrayIndexOutOfBoundsException, after the
        // attribute has already been added to the list.
        IntList list = buckets[v.getElementType()];
        if (list == null)
        {
            list = new IntList();
            buckets[v.getElementType()] = list;
        }
        int index = attributes.size() - 1;
        list.add(index);
        // The index is stored as a short, so positions above 32767 wrap.
        v.setIndex((short)index);
        return index;
    }


    /**
     Add polygon record to vertex table.
     @param fl Polygon record to add
     @param smoothing Whether there is smoothing vertex
     @param materialIndex Polygon material id.
     @return Surface id that added to vertex table.
     */
    public final int addPolygon(FaceRecord fl,boolean smoothing,int materialIndex)

    {
        // A total of -1 adds nothing and returns -1. Otherwise the record must also be a
        // PointAttribute or the cast throws.
        int total = fl.getTotal();
        if (total == -1)
        {
            return -1;
        }
        int sf = addAttribute((PointAttribute) fl);
        PointAttribute entry = getAttribute(sf);
        entry.setSmoothing(smoothing);
        entry.setCount(count);
        // Material index 0 or below leaves the entry's material index as it was.
        if (materialIndex > 0)
            entry.setMaterialIndex(materialIndex);
        return sf;
    }


    /**
     Close all modifications;
     */
    public final void finishAll()
    {
        // A table with no vertices leaves every attribute unfinished.
        if (count == 0)
        {
            return;
        }
        for (int i = 0; i < attributes.size(); ++i)
        {
            attributes.get(i).finish();
        }
    }

    /**
     Compact vertex table. Merge same vertex
     */
    public final void compact()
    {
        HashMap<VertexKey, Integer> h = new HashMap<VertexKey, Integer>();

        int compactCount = 0;
        // remapping maps each old vertex to its merged index, and newVertices lists the first old
        // vertex of each merged group in order.
        int[] remapping = new int[count];
        IntList newVertices = new IntList();
        Integer[] found = new Integer[1];
        {
            VertexKey key;
            for (int oldVertex = 0; oldVertex < count; ++oldVertex)
            {
                key = new VertexKey(this, oldVertex);

                // Example with one attribute whose indices for vertices 0, 1 and 2 are 5, 7 and 5.
                // The result is remapping [0,1,0], newVertices [0,1] and compactCount 2.
                if (FileExtensions.tryGetValue(h, key, found))
                {
                    remapping[oldVertex] = (found[0] == null) ? 0 : found[0];
                }
                else
                {
                    if (found[0] != null)
                    {
                        found[0].intValue();
                    }
                    h.put(Struct.byVal(key), compactCount);
                    remapping[oldVertex] = compactCount++;
                    newVertices.add(oldVertex);
                }
            }
        }

        // No duplicates means the attributes are left untouched.
        if (compactCount == count)
        {
            return;
        }

        remap(remapping, newVertices);
        count = compactCount;
    }


    /**
     * Identifies a vertex by its table and number. Equality, ordering and hash all come from that
     * vertex's index in each attribute of the owner table, so keys reflect the attributes as they
     * are at the moment of comparison.
     */
    final static class VertexKey implements Struct, Serializable, Comparable
    {
        private VertexTable owner;
        private int index;
        static final long serialVersionUID = -56332720L;


        /**
         Initialization constructor.
         @param output Base vertex table.
         @param entryIndex Vertex to 'load'.
         */
        public VertexKey(VertexTable output, int entryIndex)
        {
            this.owner = output;
            index = entryIndex;
        }

        @Override
        public final boolean equals(Object obj)
        {
            if (!(obj instanceof VertexKey))
                return false;
            if (compareKeys((VertexKey)obj) == 0)
            {
                return true;
            }
            return false;
        }

        private int compareKeys(VertexKey other)
        {
            // Lexicographic over attributes in insertion order, with both indices read through
            // this key's owner.
            for (int j = 0; j < owner.attributes.size(); ++j)
            {
                PointAttribute lhs = owner.attributes.get(j);
                int p1 = lhs.indexAt(index);
                int p2 = lhs.indexAt(other.index);
                if (p1 < p2)
                {
                    return -1;
                }
                if (p1 > p2)
                {
                    return 1;
                }
            }
            return 0;
        }

        @Override
        public final String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append(String.format("p: "));
            for (int j = 0; j < owner.attributes.size(); ++j)
            {
                PointAttribute lhs = owner.attributes.get(j);
                int p1 = lhs.indexAt(index);
                if (j > 0)
                {
                    sb.append("/");
                }
                sb.append(p1);
            }
            return sb.toString();
        }

        public VertexKey() {

        }
        private VertexKey(VertexKey value){this.owner = value.owner;this.index = value.index;}

        @Override
        public final int hashCode()
        {
            int h = 0;
            for (int j = 0; j < owner.attributes.size(); ++j)
            {
                PointAttribute lhs = owner.attributes.get(j);
                int plainIndex = lhs.indexAt(index);
                // Shift binds tighter than xor. Indices (3,5) give h = 12 and then (24 ^ 20) = 12.
                // Equal keys have the same per-attribute indices and so the same hash.
                h = h << 1 ^ plainIndex << 2;
            }
            return h;
        }
        @Override
        public final Object clone() {
            return new VertexKey(this);
        }

        @Override
            public final int compareTo(Object o) {
            // An argument that is not a VertexKey throws ClassCastException.
            return compareKeys((VertexKey)o);
        }

        @Override
        public final void copyFrom(Object source) {
            VertexKey _this = this;
            VertexKey value = (VertexKey)source;
            // A null source leaves this key unchanged.
            if (value != null){ _this.owner = value.owner;_this.index = value.index;}
        }

    }


    /**
     Remap vertex to new buffer
    
     @param remapping   vertex remapping info.
     @param newVertices new vertex indexes.
     */
    void remap(int[] remapping, IntList newVertices)
    {
        // newVertices is increasing and the merged indices rise 0, 1, 2 and so on, so each target
        // slot is at or below the old vertex it copies. Writing in place therefore never
        // overwrites a slot that is still to be read. With newVertices [0,1], slots 0 and 1 take
        // the indices of vertices 0 and 1, and every attribute is cut to a count of 2.
        int maxMappedIndex = 0;
        for (int i1 = 0; i1 < newVertices.getSize(); ++i1)
        {
            int oldVertex = newVertices.elements[i1];
            int mpi = remapping[oldVertex];
            if (mpi >= maxMappedIndex)
            {
                for (int j = 0; j < attributes.size(); ++j)
                {
                    attributes.get(j).setIndexAt(mpi, attributes.get(j).indexAt(newVertices.elements[i1]));
                }
                maxMappedIndex = mpi + 1;
            }
        }

        for (int i = 0; i < attributes.size(); ++i)
        {
            attributes.get(i).setCount(maxMappedIndex);
        }
    }


    /**
     * Linear search that returns the first attribute with the channel id, or null if none has it.
     */
    final PointAttribute findByKey(int channelIdentifier)
    {
        PointAttribute key;
        for (int i = 0; i < attributes.size(); ++i)
        {
            key = attributes.get(i);
            if (key.getChannelId() == channelIdentifier)
                return key;
        }
        return null;
    }
}
