/*
 * Writes a CameraObject as one buffered chunk in the field order the reader expects, with the
 * projection-dependent value chosen by projection type. Both trailing list counts are written as
 * zero, so no list entries follow.
 */
package com.aspose.threed;

final class ElementRecordWriter extends NodeWriterBase implements ValueWriter {
    @Override
    public final void write(U3dExporter exporter, Object obj, int size) throws Exception {
        final CameraObject camera = (CameraObject) obj;
        // try-with-resources closes the chunk after the body, also when a write throws.
        try (BufferedChunk chunk = new BufferedChunk(-220, exporter)) {
            U3dBinaryWriter writer = chunk.encoder;

            writer.writeString(camera.name);
            this.writeNodeBase(writer, camera);
            writer.writeString(camera.resourceName);
            writer.writeInt32(camera.projectionType);
            // Near and far planes, field of view and ortho size are narrowed to float.
            writer.writeFloat((float) camera.nearPlane);
            writer.writeFloat((float) camera.farPlane);
            switch (camera.projectionType) {
                case 0:
                    writer.writeFloat((float) camera.fieldOfView);
                    break;
                case 2:
                    writer.writeFloat((float) camera.orthoSize);
                    break;
                case 4:
                    writer.writeVector3(camera.up);
                    break;
                case 6:
                    writer.writeVector3(camera.position);
                    break;
            }

            writer.writeFloat(camera.width);
            writer.writeFloat(camera.height);
            writer.writeFloat(camera.zoomX);
            writer.writeFloat(camera.zoomY);
            writer.writeInt32(0);
            writer.writeInt32(0);
        }
    }
}
