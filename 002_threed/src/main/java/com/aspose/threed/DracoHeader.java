package com.aspose.threed;

final class DracoHeader{
    private static final byte[] MAGIC = new byte[]{ 'D','R','A','C','O'};

    private byte versionMajor;
    private byte versionMinor;

    public int version;
    public short flags;
    public int geometryType;
    public int method;


    /**
     * Returns null when the five magic bytes cannot be read or do not spell DRACO, so detection
     * fails without an exception.
     */
    public static DracoHeader readHeader(DataReader input) throws DataFormatException{
        byte[] magic = new byte[MAGIC.length];
        if(!input.tryRead(magic)) // not enough data to read, fail to detect
            return null;
        if(ObjectLookup.compareBytes(magic, 0, MAGIC, 0, MAGIC.length) != 0)
            return null;
        DracoHeader dh = new DracoHeader();
        dh.geometryType = -1;
        dh.method = 0;

        dh.versionMajor = input.readByte();
        dh.versionMinor = input.readByte();
        // Packs the version as major * 10 + minor, e.g. 2.2 gives 22.
        dh.version = dh.versionMajor * 10 + (0xFF & dh.versionMinor);

        // Read as unsigned bytes. decodeGeometry treats geometry type 0 as a point cloud and 1 as
        // a mesh.
        dh.geometryType = 0xFF & input.readByte();
        dh.method = 0xFF & input.readByte();
        dh.flags = input.readShort();
        return dh;

    }

}
