/*
 * Writes a scene object as one buffered chunk of type -223, holding its name string followed by
 * the common node data from writeNodeBase.
 */
package com.aspose.threed;

final class ElementWriter extends NodeWriterBase implements ValueWriter {
   @Override
   public final void write(U3dExporter exporter, Object node, int count) throws Exception {
      SceneObject entity = (SceneObject)node;

      try (BufferedChunk c = new BufferedChunk(-223, exporter)) {
         c.encoder.writeString(entity.name);
         this.writeNodeBase(c.encoder, entity);
      }

   }
}
