/*
 * Reads and writes marker node attributes as MarkerEntity. The TypeFlags property is consumed on
 * read and always written as Marker.
 */
package com.aspose.threed;

import java.io.IOException;

final class MarkerHandler extends ObjectSerializer {

    public MarkerHandler() {
        // Registers MarkerEntity under the NodeAttribute class with the Marker subtype.
        super(MarkerEntity.class, "NodeAttribute", "Marker");
    }

    @Override
    public A3DObject createObject(Scene scene, TypeKey id, String type) {
        return new MarkerEntity(type);
    }

    @Override
    public boolean readProperties(FbxSceneReader context, A3DObject obj, PropertyReader key) throws IOException {
        if ("TypeFlags".equals(key.getName())) {
            // Force set to "Marker"
            return true;
        }
        return super.readProperties(context, obj, key);
    }

    @Override
    protected void writeProperties(ExportContext context, A3DObject obj, FbxWriter key) throws IOException {
        MarkerEntity marker = (MarkerEntity) obj;
        // TypeFlags goes first, before the general properties.
        key.writeProperty("TypeFlags", "Marker");
        context.writeProperties(key, marker);
    }
}
