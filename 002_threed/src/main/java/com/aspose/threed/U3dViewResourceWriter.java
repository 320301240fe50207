/*
 * Writes a view resource as a block of kind -174: its name, its pass count, then each pass's
 * fields, in the order U3dViewResourceReader reads them.
 */
package com.aspose.threed;

final class U3dViewResourceWriter extends NodeWriterBase {
    public static void write(U3dExporter exporter, Object o) throws Exception {
        U3dViewResource view = (U3dViewResource) o;
        BufferedChunk chunk = exporter.newBlock(-174);
        try {
            U3dBinaryWriter writer = chunk.encoder;
            writer.writeString(view.name);
            // The count comes before the passes so the reader knows how many to read.
            writer.writeUInt32(view.renderPasses.length);
            U3dRenderPass[] passes = view.renderPasses;
            int passCount = passes.length;
            for (int i = 0; i < passCount; ++i) {
                U3dRenderPass pass = passes[i];
                writer.writeString(pass.name);
                writer.writeUInt32(pass.lowerBound);
                writer.writeUInt32(pass.upperBound);
                writer.writeVector4(pass.position);
                writer.writeFloat(pass.offset);
                writer.writeFloat(pass.tolerance);
            }
        } catch (Throwable throwable) {
            // On failure the chunk is still closed; an error from close is attached as suppressed,
            // so the original error is the one thrown.
            try {
                chunk.close();
            } catch (Throwable throwable2) {
                throwable.addSuppressed(throwable2);
            }
            throw throwable;
        }
        // This close runs only on success; the catch path has already closed the chunk.
        chunk.close();
    }
}
