/*
 * Reads a camera record from a block into a CameraObject and registers it with the load context
 * right after its name. Fields follow a fixed order: names, projection type, near and far planes,
 * one projection-dependent value, size and zoom, then two count-prefixed lists that are read and
 * dropped. ElementRecordWriter emits the same order, so both must change together.
 */
package com.aspose.threed;

final class ElementRecordReader extends NodeLoaderBase implements U3dBlockReader, U3dChainBlockReader {
    @Override
    public final void load(U3dLoadContext context, PropertyGroup group) {
        // load drops the returned object; convert has already registered it with the context.
        this.convert(context, group, null);
    }

    @Override
    public final Object convert(U3dLoadContext context, PropertyGroup group, Object args) {
        U3dBinaryReader reader = context.header.openReader(group);
        CameraObject resource = new CameraObject();
        resource.name = reader.readString();
        context.registerObject(resource);
        readNodeBase(resource, reader);
        resource.resourceName = reader.readString();

// Projection type
        resource.projectionType = reader.readInt();
// projection nearPlane
        resource.nearPlane = reader.readFloat();
// projection farPlane
        resource.farPlane = reader.readFloat();
        // Only projection types 0, 2, 4 and 6 carry one extra value; any other type reads nothing
        // here and goes straight to width.
        switch (resource.projectionType) {
            case 0:
                resource.fieldOfView = reader.readFloat();
                break;
            case 2:
                resource.orthoSize = reader.readFloat();
                break;
            case 4:
                resource.up.copyFrom(reader.readVector3());
                break;
            case 6:
                resource.position.copyFrom(reader.readVector3());
                break;
        }

        resource.width = reader.readFloat();
        resource.height = reader.readFloat();
        resource.zoomX = reader.readFloat();
        resource.zoomY = reader.readFloat();
        // The following entries are read and discarded; counts are unsigned
        int renderAttributeCount = reader.readInt();
        // Each entry is a string, two floats and three 2D vectors, all read only to move the
        // reader past them.
        for (int i = 0; i < (0xffffffffL & renderAttributeCount); ++i) {
            reader.readString();
            reader.readFloat();
            reader.readFloat();
            reader.readVector2();
            reader.readVector2();
            reader.readVector2();
        }
        int renderAttributeCount2 = reader.readInt();
        for (int i = 0; i < (0xffffffffL & renderAttributeCount2); ++i) {
            reader.readString();
            reader.readFloat();
            reader.readFloat();
            reader.readVector2();
            reader.readVector2();
            reader.readVector2();
        }

        return resource;
    }

}
