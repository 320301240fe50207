/*
 * Serializes a U3dShader as one exporter block, passing -173 to newBlock, with the header fields
 * followed by each layer record.
 */
package com.aspose.threed;

/**
 * Writes a material section in the order U3dShaderReader reads it.
 */
final class U3dShaderWriter {
    public static void write(U3dExporter exporter, Object section) throws Exception {
        // section must be a U3dShader, or the cast throws ClassCastException.
        U3dShader material = (U3dShader) section;
        // try-with-resources closes the block even if a write throws.
        try (BufferedChunk block = exporter.newBlock(-173)) {
            U3dBinaryWriter writer = block.encoder;
            writer.writeString(material.name);
            writer.writeUInt32(material.type);
            writer.writeFloat(material.shininess);
            writer.writeUInt32(material.sourceFormat);
            writer.writeUInt32(material.targetFormat);
            writer.writeUInt32(material.channelCount);
            writer.writeUInt32(material.flags);
            writer.writeUInt32(material.mode);
            writer.writeString(material.materialName);
            // No layer count is written, because the reader derives it from the highest set bit of
            // flags. Two layers therefore need flags of 2 or 3 to read back.
            for (ShaderLayer layer : material.layers) {
                writer.writeString(layer.name);
                writer.writeFloat(layer.weight);
                // The byte casts keep the low 8 bits and the reader masks them back to 0 to 255,
                // so values outside that range do not round-trip.
                writer.writeByte((byte) layer.mode);
                writer.writeByte((byte) layer.blendMode);
                writer.writeFloat(layer.threshold);
                writer.writeByte((byte) layer.layerFlags);
                writer.writeMatrix4(layer.matrix);
                writer.writeMatrix4(layer.uvMatrix);
                writer.writeByte((byte) layer.channel);
            }
        }
    }
}
