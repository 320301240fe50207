/*
 * Writes an external reference node as a U3D block with ID 0xFFFFFF23, holding the name, then the
 * shared node fields, then the path. ExternalReferenceReader.convert reads the same fields in the
 * same order, so the two must change together.
 */
package com.aspose.threed;

final class CameraWriter extends NodeWriterBase implements ValueWriter{

    @Override
    public void write(U3dExporter exporter, Object model, int id) throws Exception
    {
        // The model must be an ExternalReference; any other type fails here with a
        // ClassCastException before a block is opened.
        ExternalReference reference = (ExternalReference)model;
        try (BufferedChunk blk = exporter.newBlock(0xFFFFFF23)) {
            //ID: 0xFFFFFF23
            U3dBinaryWriter writer = blk.encoder;
            writer.writeString(reference.name);
            writeNodeBase(writer, reference);
            writer.writeString(reference.path);
        }
    }
}
