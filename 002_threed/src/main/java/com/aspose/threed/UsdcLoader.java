/*
 * Binary USD loader that hands the parsing to a UsdcReader. createDocument builds that reader over
 * the context stream and returns the parsed crate. readValue reuses the same reader, so it can
 * only be called after createDocument.
 */
package com.aspose.threed;

import java.io.IOException;

final class UsdcLoader extends UsdSceneImporter {
    private UsdcReader parser;

    @Override
    public final CrateContainer createDocument(ImportContext context) throws IOException {
        this.parser = new UsdcReader(context.getStream());
        return this.parser.read();
    }

    @Override
    public final Object readValue(UsdCrateField og, int valuePosition) throws IOException {
        return this.parser.readValue(og, valuePosition);
    }
}
