package com.aspose.threed;

final class U3dViewResourceWriter extends NodeWriterBase {
    public static void write(U3dExporter exporter, Object o) throws Exception {
        U3dViewResource skin = (U3dViewResource) o;
        BufferedChunk chunk = exporter.newBlock(-174);
        try {
            U3dBinaryWriter writer = chunk.encoder;
            writer.writeString(skin.name);
            writer.writeUInt32(skin.renderPasses.length);
            U3dRenderPass[] linkRegions = skin.renderPasses;
            int linkRegionCount = linkRegions.length;
            for (int i = 0; i < linkRegionCount; ++i) {
                U3dRenderPass region = linkRegions[i];
                writer.writeString(region.name);
                writer.writeUInt32(region.lowerBound);
                writer.writeUInt32(region.upperBound);
                writer.writeVector4(region.position);
                writer.writeFloat(region.offset);
                writer.writeFloat(region.tolerance);
            }
        } catch (Throwable throwable) {
            try {
                chunk.close();
            } catch (Throwable throwable2) {
                throwable.addSuppressed(throwable2);
            }
            throw throwable;
        }
        chunk.close();
    }
}
