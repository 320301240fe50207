/*
 * Reads a scene object from a U3D block. It opens a reader on the resource, reads the name string
 * and then the common node data, and registers the new object with the load context. convert
 * returns the object, while load runs the same path with no source object and discards the result.
 */
package com.aspose.threed;

final class NodeSerializer extends NodeLoaderBase implements U3dBlockReader, U3dChainBlockReader {
   @Override
   public final void load(U3dLoadContext context, PropertyGroup resource) {
      this.convert(context, resource, (Object)null);
   }

   @Override
   public final Object convert(U3dLoadContext context, PropertyGroup resource, Object from) {
      U3dBinaryReader reader = context.header.openReader(resource);
      SceneObject node = new SceneObject();
      node.name = reader.readString();
      this.readNodeBase(node, reader);
      context.registerObject(node);
      return node;
   }
}
