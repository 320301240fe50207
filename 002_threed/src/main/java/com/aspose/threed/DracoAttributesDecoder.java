/*
 * Reads a table of point-attribute descriptors from a Draco stream, registers each with the
 * VertexTable, and keeps two maps: from entry position to the mapper's id, and from id back to
 * position. Subclasses supply readTable and may override readExtra and finish, which read runs in
 * that order. init must run before readEntries, because readEntries takes the file version from
 * the decoder and registers with the mapper.
 */
package com.aspose.threed;

import java.util.Arrays;

abstract class DracoAttributesDecoder
{
	private int[] indexes = new int[0];

    private IntList lookup;
    private DracoPointCloudDecoder decoder;
    private VertexTable mapper;

	public DracoAttributesDecoder()
    {
        try
        {
            lookup = new IntList();
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }
	
    public final void init(DracoPointCloudDecoder decoder, VertexTable mapper)
    {
        this.mapper = mapper;
        this.decoder = decoder;
    }

    public void readEntries(DataReader s) throws DataFormatException
    {
        int nrentries;
        // Files older than version 20 store the entry count as a fixed int, and newer ones as a
        // varint. A count of zero or less is rejected.
        if (decoder.getFileVersion() < 20)
            nrentries = s.readInt();
        else
            nrentries = DracoHeader.readVarInt(s);
        if (nrentries <= 0)
            throw new DataFormatException();
        // grow the index array as entries are actually read from the stream
        indexes = new int[Math.min(nrentries, 1024)];
        VertexTable mapper = this.mapper;
        int version = this.decoder.getFileVersion();
        for (int i = 0; i < nrentries; i++)
        {
            if (i == indexes.length)
            {
                int newSize = (int) Math.min((long) nrentries, 2L * indexes.length);
                indexes = Arrays.copyOf(indexes, newSize);
            }
            // Each byte is masked to the range 0 to 255. Any nonzero normalized byte means true,
            // and the stride is the component count times the size of one component.
            int attributeType = s.readByte() & 0xFF;
            int dataType = s.readByte() & 0xFF;
            int componentCount = s.readByte() & 0xFF;
            int normalized = s.readByte() & 0xFF;
            PointAttribute desc = new PointAttribute();
            desc.setAttributeType(attributeType);
            desc.setComponentCount(componentCount);
            desc.setDataType(dataType);
            desc.setNormalized(normalized > 0);
            desc.setByteStride(componentCount * DracoHeader.componentSize(dataType));

            short v;
            if (version < 13)
                v = s.readShort();
            else
                v = DracoHeader.readVarShort(s);
            int id = mapper.addAttribute(desc);
            desc.setIndex(v);
            indexes[i] = id;
            // lookup index
            if (id >= this.lookup.getSize())
            {
                this.lookup.fill(id + 1, -1);
            }
            // If two entries map to the same id, the later position wins. Ids that were never seen
            // keep the -1 fill, and lookupIndex also returns -1 past the list's end.
            this.lookup.elements[id] = i;
        }
    }
    
    public void read(DataReader s) throws DataFormatException
    {
        // read table data
        readTable(s);
        // read extra data
        readExtra(s);
        // finalize table data
        finish();
    }
    
    protected void finish() throws DataFormatException
    {
    }

    protected void readExtra(DataReader s) throws DataFormatException
    {
    }

    protected abstract void readTable(DataReader s) throws DataFormatException;
    
    public final int getIndex(int index)
    {
        return indexes[index];
    }
    
    public final int size()
    {
        return indexes.length;
    }


    public final DracoPointCloudDecoder getDecoder()
    {
        return decoder;
    }

    public abstract PointAttribute getAttribute(int index);
    

    protected final int lookupIndex(int id)
    {
        if (id >= this.lookup.getSize())
            return -1;
        return this.lookup.elements[id];
    }
}
