/*
 * Registers the glTF format with the format machinery. onLoad adds a GltfFormatDetector after the
 * base detectors. getImporter chooses a text or binary reader by content type, and createLoader
 * picks the exporter by major version 1 or 2. Draco compression is reached only through the
 * registry lookup in draco(), via the DracoCodec and DracoEncoder interfaces. alignTo lets writers
 * pad streams to a boundary.
 */
package com.aspose.threed;

import com.aspose.threed.utils.MemoryStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

final class GltfPlugin extends FileFormatHandler implements FormatProvider, ImportSupport {
   static final byte[] SPACE_PADDING = new byte[]{32, 32, 32, 32};
   static final byte[] ZERO_PADDING = new byte[4];

   /**
    * Pads the stream with zero bytes up to a multiple of alignment and returns its new length.
    */
   static long alignTo(MemoryStream stream, int alignment) {
      // The outer modulo makes padding 0 when the length is already aligned. Length 10 with
      // alignment 4 gives (4 - 2) % 4 = 2 bytes, and length 12 gives (4 - 0) % 4 = 0. Padding is
      // written from the four-byte ZERO_PADDING, so the alignment must stay within 4.
      int padding = (int) ((alignment - stream.getLength() % alignment) % alignment);
      stream.write(ZERO_PADDING, 0, padding);
      return stream.getLength();
   }

   /**
    * KHR_draco_mesh_compression, done by the Draco plugin: glTF reaches it through the registry, so
    * glTF works without the Draco format as long as no file asks for the extension.
    */
   interface DracoCodec {
      Geometry decode(ArrayList<Accessor> accessors, Gltf2Mesh.Primitive prim, byte[] content, HashMap<String, Object> dracoAttrs) throws IOException, DataFormatException;

      DracoEncoder newEncoder(GltfSceneWriter writer, GltfSaveOptions options, Scene scene) throws IOException;
   }

   interface DracoEncoder {
      Gltf2Mesh.Primitive createDracoPrimitive(Entity entity) throws IOException, InterruptedException, DataFormatException;
   }

   static DracoCodec draco() {
      // The Draco handler is looked up on each call. If it is absent or does not implement
      // DracoCodec, UnsupportedOperationException is thrown.
      FileFormatHandler plugin = FormatRegistry.getInstance().findPlugin(FileFormatType.DRACO);
      if (!(plugin instanceof DracoCodec))
         throw new UnsupportedOperationException("KHR_draco_mesh_compression needs the Draco format");
      return (DracoCodec) plugin;
   }

   public GltfPlugin() {
      super(FileFormatType.GLTF);
   }

   @Override
   public final void onLoad(ArrayList<FormatDetector> detectors) {
      super.onLoad(detectors);
      detectors.add(new GltfFormatDetector());
   }

   @Override
   public final Importer getImporter(FileFormat format) {
      // ASCII content gets the JSON reader; any other content type gets the binary reader.
      return (Importer)(format.getContentType() == FileContentType.ASCII ? new GltfReader() : new GltfBinaryReader());
   }

   @Override
   public final TextureExporter createLoader(FileFormat format) {
      // Major versions other than 1 and 2 are rejected with UnsupportedOperationException.
      if (format.getVersion().getMajor() == 1) {
         return new GltfExporter();
      } else if (format.getVersion().getMajor() == 2) {
         return new GltfSceneWriter();
      } else {
         throw new UnsupportedOperationException("Not supported file type");
      }
   }

   @Override
   public final LoadOptions createLoadOptions(FileFormat format) {
      return new GltfLoadOptions();
   }

   @Override
   public final SaveOptions createSaveOptions(FileFormat format) {
      return new GltfSaveOptions(format);
   }
}
