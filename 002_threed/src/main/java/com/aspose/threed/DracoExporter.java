package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;

final class DracoExporter extends TextureExporter {
    @Override
    public final void writeScene(Scene scene, Stream stream, SaveOptions options) throws IOException, DataFormatException {
        DracoSaveOptions draco = IOConfig.resolve(DracoSaveOptions.dracoSaveOptionsFactory, options);
        // Scale stays 1 unless unit scaling is requested, in which case the scene's unit scale
        // factor goes into the vertex table.
        double scale = 1;
        if (draco.getApplyUnitScale())
        {
            scale = scene.getAssetInfo().getUnitScaleFactor();
        }

        VertexTable vt = FileFormat.DRACO.createEncoderFromScene(scene, draco.getPointCloud(), scale);
        // The whole encoded file is built in memory and written with a single call.
        byte[] buffer = DracoFormat.serializeEncoder(vt, draco);

        stream.write(buffer, 0, buffer.length);
    }
}
