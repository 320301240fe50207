/*
 * A small value record that describes one indexed change: a face, a vertex slot within that face,
 * the kind of index array, and the two values to write when moving forward or back. Records are
 * compared, hashed and copied field by field. Arrays of them come from elementRecordFactory, whose
 * createArray fills every slot with a new instance. U3dClodMesh.seekFrame reads these records from
 * each resolution frame and applies them.
 */
package com.aspose.threed;

final class ElementRecord implements Struct, java.io.Serializable
{
	public int faceIndex;
	public int vertexIndex;
	public int kind;
	public int groupIndex; // value applied when stepping forward
	public int oppositeIndex; // value applied when stepping back
	static final long serialVersionUID = 1993980291L;

    /**
     * The public constructor leaves groupIndex at 0, while create sets it to -1.
     */
    public static ElementRecord create()
    {
        ElementRecord instance = new ElementRecord();
        instance.groupIndex = -1;
        return instance;
    }

    /**
     * Builds the array through elementRecordFactory, then sets groupIndex to -1 on each element to
     * match create(). The loop dereferences every slot, so the factory must return a filled array.
     * The length is compared as an unsigned value.
     */
    public static ElementRecord[] createArray(int length)
    {
        ElementRecord[] instances = (ElementRecord[]) elementRecordFactory.create(length);
        for (int i = 0; i < (length & 0xFFFFFFFFL); i++)
        {
            instances[i].groupIndex = -1;
        }
        return instances;
    }

	public ElementRecord()
	{
	}

	/**
	 * Copy constructor used by clone; it copies all five fields.
	 */
	private ElementRecord(ElementRecord source)
	{
		this.faceIndex = source.faceIndex;
		this.vertexIndex = source.vertexIndex;
		this.kind = source.kind;
		this.groupIndex = source.groupIndex;
		this.oppositeIndex = source.oppositeIndex;
	}

    @Override
    public final int hashCode()
    {
        HashCodeBuilder hash = new HashCodeBuilder();
        hash.append(this.faceIndex);
        hash.append(this.vertexIndex);
        hash.append(this.kind);
        hash.append(this.groupIndex);
        hash.append(this.oppositeIndex);
        return hash.hashCode();
    }

    @Override
    public final boolean equals(Object other)
    {
	    if (!(other instanceof ElementRecord))
	    {
	    	return false;
	    }
        ElementRecord rhs = (ElementRecord)other;
        if (this.faceIndex != rhs.faceIndex)
        {
        	return false;
        }
        if (this.vertexIndex != rhs.vertexIndex)
        {
        	return false;
        }
        if (this.kind != rhs.kind)
        {
        	return false;
        }
        if (this.groupIndex != rhs.groupIndex)
        {
        	return false;
        }
        if (this.oppositeIndex != rhs.oppositeIndex)
        {
        	return false;
        }
        return true;
    }

    @Override
    public final Object clone()
    {
        return new ElementRecord(this);
    }

    /**
     * A null argument leaves this record unchanged, and any argument that is not an ElementRecord
     * fails the cast.
     */
    @Override
    public final void copyFrom(Object obj)
    {
        ElementRecord other = (ElementRecord)obj;
	    ElementRecord that = this;
        if (other != null)
        {
            that.faceIndex = other.faceIndex;
            that.vertexIndex = other.vertexIndex;
            that.kind = other.kind;
            that.groupIndex = other.groupIndex;
            that.oppositeIndex = other.oppositeIndex;
        }
    }
    /**
     * createArray fills each slot with a new record rather than leaving nulls, and copyOf passes
     * each source element through Struct.byVal before storing it.
     */
    public static final ArrayFactory<ElementRecord> elementRecordFactory = new ArrayFactory<ElementRecord>() {
        @Override
        public final Object createArray(int k) {
            ElementRecord[] elementRecords = new ElementRecord[k];
            for (int i = 0; i < elementRecords.length; i++) {
                elementRecords[i] = new ElementRecord();
            }
            return elementRecords;
        }

        @Override
        public final Class<ElementRecord> elementType() {
            return ElementRecord.class;
        }

        @Override
        public final Object newElement() {
            return new ElementRecord();
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            ElementRecord[] elementRecords = new ElementRecord[source.length];
            for (int i = 0; i < source.length; i++) {
                elementRecords[i] = Struct.byVal((ElementRecord) source[i]);
            }
            return elementRecords;
        }
    };
}
