/*
 * Decodes one material block into a U3dShader, registers it by name in the load context, then
 * reads as many ShaderLayer records as its flags imply.
 */
package com.aspose.threed;

/**
 * Reads a material section; field order must mirror U3dShaderWriter.write.
 */
final class U3dShaderReader implements U3dBlockReader {

    @Override
    public final void load(U3dLoadContext context, PropertyGroup properties) {
        U3dBinaryReader reader = context.header.openReader(properties);
        String name = reader.readString();
        U3dShader material = new U3dShader();
        material.name = name;
        // The entry in shadersByName is the same instance that the reads below go on to fill.
        context.shadersByName.put(name, material);
        material.type = reader.readInt();
        material.shininess = reader.readFloat();
        material.sourceFormat = reader.readInt();
        material.targetFormat = reader.readInt();
        material.channelCount = reader.readInt();
        material.flags = reader.readInt();
        material.mode = reader.readInt();
        material.materialName = reader.readString();
        // layer count is the position of the highest set bit in flags
        int bit = 0;
        for (int i = 0; i < 32; i++) {
            if ((material.flags & (1 << i)) != 0) {
                bit = i + 1;
            }
        }
        material.layers = new ShaderLayer[bit];
        for (int i = 0; i < material.layers.length; i++) {
            ShaderLayer layer = new ShaderLayer();
            layer.name = reader.readString();
            layer.weight = reader.readFloat();
            // Masking with 0xFF reads each byte as 0 to 255.
            layer.mode = reader.readByte() & 0xFF;
            layer.blendMode = reader.readByte() & 0xFF;
            layer.threshold = reader.readFloat();
            layer.layerFlags = reader.readByte() & 0xFF;
            // Matrices are copied into the layer's own matrix objects rather than assigned.
            layer.matrix.copyFrom(reader.readMatrix4());
            layer.uvMatrix.copyFrom(reader.readMatrix4());
            layer.channel = reader.readByte() & 0xFF;
            material.layers[i] = layer;
        }
    }
}
