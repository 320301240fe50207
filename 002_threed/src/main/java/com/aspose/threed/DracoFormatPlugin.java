/*
 * Registers the Draco format with the library. It supplies the importer, the exporter through
 * createLoader, and the detector added to the shared detector list on load. It also serves glTF as
 * the Draco codec, decoding KHR_draco_mesh_compression buffer data and creating one primitive
 * encoder per glTF save.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

final class DracoFormatPlugin extends FileFormatHandler implements FormatProvider, ImportSupport, GltfPlugin.DracoCodec {

    public DracoFormatPlugin() {
        super(FileFormatType.DRACO);
    }

    @Override
    public final Importer getImporter(FileFormat format) {
        return new DracoImporter();
    }


    @Override
    public final TextureExporter createLoader(FileFormat format) {
        return new DracoExporter();
    }

    @Override
    public final void onLoad(ArrayList<FormatDetector> detectors) {
        detectors.add(new DracoFormatDetector());
    }

    @Override
    public final Geometry decode(ArrayList<Accessor> accessors, Gltf2Mesh.Primitive prim, byte[] content, HashMap<String, Object> dracoAttrs) throws IOException, DataFormatException {
        return DracoImporter.decodeGltf(accessors, prim, content, dracoAttrs);
    }

    @Override
    public final GltfPlugin.DracoEncoder newEncoder(GltfSceneWriter writer, GltfSaveOptions options, Scene scene) throws IOException {
        return new DracoExporter.GltfPrimitiveEncoder(writer, options, scene);
    }
}
