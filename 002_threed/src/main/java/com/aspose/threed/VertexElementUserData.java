/*
 * Holds user data as an untyped object beside the inherited indices, mapping mode, reference mode
 * and name. dataCount and getElement branch on the runtime type of that object. getElement wraps
 * recognized data in one of three nested view classes, each built from this element's mapping
 * mode, reference mode, indices, name and properties. Per-value editing, distinct counting and
 * cloning of the views all throw UnsupportedOperationException.
 */
package com.aspose.threed;

import java.util.List;

/**
 * The user data element.
 */
public class VertexElementUserData extends VertexElement {

    /**
     * Presents Vector4 data through CurveData as a float-vector element; properties are assigned
     * after the base constructor runs.
     */
    static final class Vector4Element extends VertexElementFVector {
        public Vector4Element(VertexElementUserData e, CurveData t, PropertyCollection properties) {
            super(VertexElementType.USER_DATA, e.mappingMode, e.referenceMode, e.indices, t);
            this.properties = properties;
            setName(e.getName());
        }

        @Override
        public final VertexElement clone(boolean cloneDirect, boolean cloneIndice) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Presents integer data as an int-based element that keeps the given IndexList by reference as
     * its data.
     */
    static final class IntElement extends VertexElementIntsTemplate {
        public IntElement(VertexElementUserData e, IndexList t, PropertyCollection properties) {
            super(VertexElementType.USER_DATA, e.mappingMode, e.referenceMode, e.indices, t);
            this.setName(e.getName());
            this.properties = properties;
        }

        @Override
        public final VertexElement clone(boolean cloneDirect, boolean cloneIndice) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Presents double data as a double-based element over the given WeightList.
     */
    static final class DoubleElement extends VertexElementDoublesTemplate {

        public DoubleElement(VertexElementUserData e, WeightList t, PropertyCollection properties) {
            super(VertexElementType.USER_DATA, e.mappingMode, e.referenceMode, e.indices, t);
            this.setName(e.getName());
            this.properties = properties;
        }

        @Override
        public final VertexElement clone(boolean cloneDirect, boolean cloneIndice) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Any object may be stored here; for a type that dataCount does not recognize it returns 0,
     * and getElement returns null.
     */
    private Object data;

    /**
     * Gets the backup data.
     */
    public Object getData() {
        return data;
    }

    /**
     * Sets the backup data.
     */
    public void setData(Object value) {
        this.data = value;
    }

    public VertexElementUserData() {
        super(VertexElementType.USER_DATA);
    }

    /**
     * Only sets the data to null, leaving indices in place, whereas the other elements also clear
     * their indices.
     */
    @Override
    public void clear() {
        this.setData(null);
    }

    /**
     * Checks types in a fixed order: int arrays, IndexList, double arrays, WeightList, float
     * arrays, Vector4[], then PointCollector. An Integer[] of length 3 gives 3, while null or a
     * String gives 0.
     */
    @Override
    final int dataCount() {
        if (this.getData() == null)
            return 0;
        if (this.getData() instanceof int[] || this.getData() instanceof Integer[]) {
            return this.getData() instanceof Integer[] ? ((Integer[]) this.getData()).length : ((int[]) this.getData()).length;
        }
        if (this.getData() instanceof IndexList)
            return ((IndexList) this.getData()).size();

        if (this.getData() instanceof double[] || this.getData() instanceof Double[]) {
            return this.getData() instanceof Double[] ? ((Double[]) this.getData()).length : ((double[]) this.getData()).length;
        }
        if (this.getData() instanceof WeightList)
            return ((WeightList) this.getData()).size();
        if (this.getData() instanceof float[] || this.getData() instanceof Float[]) {
            return this.getData() instanceof Float[] ? ((Float[]) this.getData()).length : ((float[]) this.getData()).length;
        }
        if (this.getData() instanceof Vector4[]) {
            return ((Vector4[]) this.getData()).length;
        }
        if (this.getData() instanceof PointCollector)
            return ((PointCollector) this.getData()).size();
        return 0;
    }

    /**
     * The single-value operations below are not supported for raw user data and always throw.
     */
    @Override
    final void removeAt(int vertexIdx) {
        throw new UnsupportedOperationException();
    }

    @Override
    final int distinctCount() {
        throw new UnsupportedOperationException();
    }

    @Override
    final int appendElement(VertexElement source, int srcIdx) {
        throw new UnsupportedOperationException();
    }

    @Override
    final void copyElement(int sourceIdx, VertexElement sourceElement, int targetIdx) {
        throw new UnsupportedOperationException();
    }

    /**
     * When cloneDirect is set, the data object is shared rather than copied, so changes to a
     * mutable array show in both elements.
     */
    @Override
    public VertexElement clone(boolean cloneDirect, boolean cloneIndice) {
        VertexElementUserData r = new VertexElementUserData();
        r.setMappingMode(this.getMappingMode());
        r.setReferenceMode(this.getReferenceMode());
        r.setName(this.getName());
        if (cloneDirect)
            r.setData(this.getData());
        if (cloneIndice) {
            IndexList dst = r.indices;
            List<Integer> src = this.getIndices();
            // An IndexList source is appended in one call from its backing array, limited to its
            // size. Any other list is copied item by item after room is reserved.
            if (src instanceof IndexList) {
                IndexList list = (IndexList) src;
                dst.appendRange(list.values, 0, list.size);
            } else {
                dst.ensureCapacity(dst.size() + src.size());
                for (int i = 0; i < src.size(); i++) {
                    dst.appendBoxed(src.get(i));
                }
            }
        }
        return r;
    }

    /**
     * Returns null for a null or empty name, for null data or for an unmatched type. The name is
     * only tested for emptiness and is not otherwise used. Float arrays are counted by dataCount
     * but have no branch here, so they also give null.
     */
    final VertexElement getElement(String name) {
        boolean emptyName = name == null || name.length() == 0;
        if (!emptyName && this.getData() != null) {
            if (this.getData() instanceof Vector4[]) {
                return new Vector4Element(this, new CurveData((Vector4[]) this.getData()), this.properties);
            }
            if (this.getData() instanceof PointCollector) {
                return new Vector4Element(this, new CurveData((PointCollector) this.getData()), this.properties);
            }
            if (this.getData() instanceof IndexList) {
                return new IntElement(this, (IndexList) this.getData(), this.properties);
            }
            // An Integer[] is first converted to primitive ints by ArrayConverter, while an int[]
            // is wrapped directly; the double branch below follows the same pattern with
            // WeightList.
            if (this.getData() instanceof int[] || this.getData() instanceof Integer[]) {
                return new IntElement(this, IndexList.wrap(this.getData() instanceof Integer[] ? ArrayConverter.toPrimitiveInts((Integer[]) this.getData()) : (int[]) this.getData()), this.properties);
            }
            if (this.getData() instanceof WeightList) {
                return new DoubleElement(this, (WeightList) this.getData(), this.properties);
            }
            if (this.getData() instanceof double[] || this.getData() instanceof Double[]) {
                return new DoubleElement(this, WeightList.wrap(this.getData() instanceof Double[] ? ArrayConverter.toPrimitiveDoubles((Double[]) this.getData()) : (double[]) this.getData()), this.properties);
            }
        }
        return null;
    }
}
