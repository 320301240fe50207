/*
 * Serializes a U3dClodMesh as a mesh declaration block: name, position argument, counts, shading
 * descriptions and resolution values. These are followed by quality settings and quantization
 * scales derived from the save options and the mesh extent. The inverse of each scale is stored
 * back on the mesh before writeScales runs, and the field order matches what MeshNodeParser reads.
 */
package com.aspose.threed;

final class MeshNodeWriter extends NodeWriterBase implements ValueWriter {
    @Override
    public void write(U3dExporter exporter, Object node, int pos) throws Exception {
        U3dClodMesh mesh = (U3dClodMesh) node;
        try (BufferedChunk buffer = exporter.newBlock(-207)) {
            U3dBinaryWriter writer = buffer.encoder;
            writer.writeString(mesh.name);
            writer.writeInt32(pos);
            ElementCounts limits = mesh.counts;
            writer.writeUInt32(mesh.attributes);
            writer.writeUInt32(limits.faceTotal);
            writer.writeUInt32(limits.currentFrame);
            writer.writeUInt32(limits.normalTotal);
            writer.writeUInt32(limits.colorTotal);
            writer.writeUInt32(limits.specularTotal);
            writer.writeUInt32(limits.uvTotal);
            writer.writeUInt32(limits.materialTotal);
            // Each shading is written as flags (bit 0 diffuse, bit 1 specular), then the texture
            // layer count, one index per layer, and finally its own index.
            for (int i = 0; i < (0xFFFFFFFFL & limits.materialTotal); i++) {
                U3dShadingDescription shape = mesh.shadings[i];
                int flags = 0;
                if (shape.hasDiffuseColors) {
                    flags |= 1;
                }
                if (shape.hasSpecularColors) {
                    flags |= (1 << 1);
                }
                writer.writeUInt32(flags);
                writer.writeUInt32(shape.textureLayerCount);
                for (int j = 0; j < (0xFFFFFFFFL & shape.textureLayerCount); j++) {
                    writer.writeUInt32(shape.indices[j]);
                }
                writer.writeUInt32(shape.index);
            }
            writer.writeUInt32(mesh.minResolution);
            writer.writeUInt32(mesh.capacity);
            U3dSaveOptions saveOptions = exporter.saveOptions;
            // quality 1000 selects a fixed scale, otherwise the scale grows exponentially with the quality
            float baseScale;
            if (1000 == saveOptions.positionQuality) {
                baseScale = (float) Math.pow(2, 18);
            } else {
                // Quality 455 gives 1.0076537604105040^1000, about 2048, while the fixed 1000 case
                // gives 262144.
                baseScale = (float) Math.pow(1.0076537604105040, (saveOptions.positionQuality + 545.0));
            }
            PointCollector controlPoints = mesh.mesh.controlPoints;
            int controlPointCount = mesh.mesh.controlPoints.count;
            BoundingBox aabb = BoundingBox.fromPoints(mesh.mesh.controlPoints);
            Vector3 minVM = aabb.getMinimum();
            Vector3 maxVM = aabb.getMaximum();
            Vector3 centerVM = Vector3.mul(Vector3.add(minVM, maxVM), 0.5);

            float maxDistSquared = 0;
            for (int i = 0; i < controlPointCount; i++) {
                // The spread is measured from the bounding box center, not from the origin.
                Vector3 dirVM = Vector3.sub(new Vector3(controlPoints.getVector(i)), centerVM);
                maxDistSquared = Math.max((float) dirVM.dot(dirVM), maxDistSquared);
            }
            float positionScale;
            if (maxDistSquared > 0) {
                // Dividing by the largest distance normalizes the scale to the mesh size: a
                // farthest point 4 units from the center at quality 1000 gives 65536. A single
                // point, or points that all coincide, give zero distance and keep the base scale.
                positionScale = baseScale / (float) Math.sqrt(maxDistSquared);
            } else {
                positionScale = baseScale;
            }

            float maxPoint = (float) Math.max(Math.max(Math.max(
                    Math.max(Math.max(Math.abs(maxVM.x), Math.abs(maxVM.y)), Math.abs(maxVM.z)), Math.abs(minVM.x)), Math.abs(minVM.y)), Math.abs(minVM.z));
            // This also caps the scale so the largest absolute coordinate times it stays within
            // about 4.29e9. If every coordinate is zero, the division gives infinity and min keeps
            // the scale unchanged.
            positionScale = Math.min(positionScale, 4.2949668E09F / maxPoint);

            float normalScale;
            if (1000 == saveOptions.normalQuality) {
                normalScale = (float) Math.pow(2, 14);
            } else {
                // Normals and texture coordinates share one base and offset, and diffuse and
                // specular colors share another; all four equal 16384 at quality 1000.
                normalScale = (float) Math.pow(1.0048638204237854, (saveOptions.normalQuality + 857.0));
            }
            float uvScale;
            if (1000 == saveOptions.uvQuality) {
                uvScale = (float) Math.pow(2, 14);
            } else {
                uvScale = (float) Math.pow(1.0048638204237854, (saveOptions.uvQuality + 857.0));
            }
            float diffuseScale;
            if (1000 == saveOptions.colorQuality) {
                diffuseScale = (float) Math.pow(2, 14);
            } else {
                diffuseScale = (float) Math.pow(1.0022294514890520, (saveOptions.colorQuality + 1741.0));
            }
            float specularScale;
            if (1000 == saveOptions.specularQuality) {
                specularScale = (float) Math.pow(2, 14);
            } else {
                specularScale = (float) Math.pow(1.0022294514890520, (saveOptions.specularQuality + 1741.0));
            }
            mesh.positionInverseQuant = 1.0f / positionScale;
            mesh.normalInverseQuant = 1.0f / normalScale;
            mesh.textureCoordInverseQuant = 1.0f / uvScale;
            mesh.diffuseInverseQuant = 1.0f / diffuseScale;
            mesh.specularInverseQuant = 1.0f / specularScale;
            // Only three of the five quality values are written; the color qualities appear only
            // through their scales.
            writer.writeUInt32(saveOptions.positionQuality);
            writer.writeUInt32(saveOptions.normalQuality);
            writer.writeUInt32(saveOptions.uvQuality);
            writeScales(mesh, writer);
            writer.writeFloat(mesh.normalCrease);
            writer.writeFloat(mesh.reflectivity);
            writer.writeFloat(mesh.transparency);
            // Closes the declaration with a zero 32-bit value.
            writer.writeUInt32(0);
        }
    }
}
