/*
 * Reads a property group as a U3D list block: a string, two ints, a float, then an unsigned count
 * of entries. Values are read only to move through the stream and are not kept; convert runs load
 * and passes its input through unchanged.
 */
package com.aspose.threed;

final class ListReader implements U3dBlockReader, U3dChainBlockReader {
    @Override
    public final Object convert(U3dLoadContext ctx, PropertyGroup property, Object inputData) throws
            Exception {
        this.load(ctx, property);
        return inputData;
    }

    @Override
    public final void load(U3dLoadContext ctx, PropertyGroup property) throws Exception {
        U3dBinaryReader reader = ctx.header.openReader(property);
        reader.readString();
        reader.readInt();
        reader.readInt();
        reader.readFloat();
        int blocks = reader.readInt();
        // The count is treated as unsigned, so a negative int stands for a count above 2^31.
        for (int i = 0; i < ((0xFFFFFFFFL) & blocks); i++) {
            readEntry(reader);
        }
    }

    private static void readEntry(U3dBinaryReader reader) throws Exception {
        // Each entry is a count, then that many values decoded with argument 67, then count - 1
        // values decoded with argument 68; a count of 0 reads nothing more.
        int entryCount = reader.decodeLarge(66);
        int[] encodedField = new int[entryCount];
        for (int i = 0; i < ((0xFFFFFFFFL) & entryCount); i++) {
            encodedField[i] = reader.decodeLarge(67);
        }
        int[] deltaField = new int[entryCount > 0 ? entryCount - 1 : 0];
        for (int i = 0; i < entryCount - 1; i++) {
            deltaField[i] = reader.decodeLarge(68);
        }
    }
}
