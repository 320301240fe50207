/*
 * Reads a U3D block back into an ExternalReference: the name string, the shared node fields, then
 * the path string, matching the order CameraWriter writes them. The built object is registered
 * with the load context, and convert also returns it for chained readers.
 */
package com.aspose.threed;

final class ExternalReferenceReader extends NodeLoaderBase implements U3dBlockReader,U3dChainBlockReader {

    @Override
    public void load(U3dLoadContext context, PropertyGroup prop) {
        // The returned object is dropped; the reference is still kept because convert registers it
        // with the context.
        convert(context, prop, null);
    }

    @Override
    public Object convert(U3dLoadContext context, PropertyGroup prop, Object model) {
        U3dBinaryReader reader = context.header.openReader(prop);
        ExternalReference reference = new ExternalReference();
        reference.name = reader.readString();
        readNodeBase(reference, reader);
        reference.path = reader.readString();
        // Registration makes the reference reachable after load returns, since load itself
        // discards the return value.
        context.registerObject(reference);
        return reference;
    }
}
