/*
 * Links the FBX "Cache" object type to CacheObject. Reading creates a CacheObject and discards its
 * Version entry, and writing emits Version 100 followed by the object's general properties.
 */
package com.aspose.threed;

import java.io.IOException;

final class CacheSerializer extends ObjectSerializer {
    public CacheSerializer() {
        super(CacheObject.class, "Cache");
    }

    @Override
    public final A3DObject createObject(Scene scene, TypeKey typeKey, String name) {
        return new CacheObject(name);
    }

    @Override public final boolean readProperties(FbxSceneReader ctx, A3DObject obj, PropertyReader node) throws IOException {
        // Version is not kept on the object, because writeProperties always emits 100.
        if ("Version".equals(node.getName())) // Cache node version, should equal to 100.
            return true;
        return super.readProperties(ctx, obj, node);
    }

    @Override
    protected final void writeProperties(ExportContext ctx, A3DObject obj, FbxWriter pw) throws IOException {
        CacheObject cache = (CacheObject) obj;
        pw.writeProperty("Version", 100);
        ctx.writeProperties(pw, cache);
    }
}
