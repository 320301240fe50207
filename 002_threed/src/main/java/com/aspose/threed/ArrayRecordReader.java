/*
 * Reads one block through the context header's reader and keeps nothing: a string, two ints and a
 * float, then an unsigned record count followed by that many string, int, float, float records,
 * then a closing float; convert runs this load and hands the given object back unchanged.
 */
package com.aspose.threed;

final class ArrayRecordReader
    implements U3dBlockReader, U3dChainBlockReader
{
    @Override
    public final Object convert(U3dLoadContext ctx, PropertyGroup propertyGroup, Object o)
    {
        load(ctx, propertyGroup);
        return o;
    }

    @Override
    public final void load(U3dLoadContext ctx, PropertyGroup parser)
    {
        U3dBinaryReader reader;
        (reader = ctx.header.openReader(parser)).readString();
        reader.readInt32();
        reader.readInt32();
        reader.readFloat();
        int count = reader.readInt32();
        // the record count is treated as unsigned
        for(int i = 0; i < (0xffffffffL & count); i++)
        {
            readRecord(reader);
        }

        reader.readFloat();
    }

    private static void readRecord(U3dBinaryReader parser)
    {
        parser.readString();
        parser.readInt32();
        parser.readFloat();
        parser.readFloat();
    }
}
