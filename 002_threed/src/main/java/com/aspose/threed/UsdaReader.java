/*
 * Imports text USD layers: field values are returned as stored for any query time, and the layer
 * is parsed from the context's stream with its options.
 */
package com.aspose.threed;

import java.io.IOException;

final class UsdaReader extends UsdSceneImporter
{
    @Override
    public final Object readValue(UsdCrateField property, int queryTime)
    {
        return property.value;
    }

    @Override
    public final CrateContainer createDocument(ImportContext context) throws IOException, ParseException
    {
        context.getScene();
        return UsdAsciiParser.parseLayer(Logger.getInstance(), context.getOptions(), context.getStream());
    }
}
