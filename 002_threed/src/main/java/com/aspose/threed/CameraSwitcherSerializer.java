/*
 * Maps FBX NodeAttribute objects of subtype CameraSwitcher to CameraSwitcher entities. Reading
 * consumes Version and Name without storing them, takes the first value of CameraId, CameraName
 * and CameraIndexName, and passes any other property to the base reader. Writing emits the general
 * properties, then Version 100, Name, the two numbers and the index name.
 */
package com.aspose.threed;

import java.io.IOException;

final class CameraSwitcherSerializer extends ObjectSerializer {
    public CameraSwitcherSerializer() {
        super(CameraSwitcher.class, "NodeAttribute", "CameraSwitcher");
    }

    @Override
    public final A3DObject createObject(Scene scene, TypeKey typeKey, String name) {
        return new CameraSwitcher(name);
    }

    @Override public final boolean readProperties(FbxSceneReader ctx, A3DObject obj, PropertyReader node) throws IOException {
        CameraSwitcher cs = (CameraSwitcher) obj;
        String key = node.getName();
        if ("Version".equals(key))
            return true;
        else if ("Name".equals(key))
            return true;
        else if ("CameraId".equals(key)) {
            cs.cameraId = node.getInt(0);
            return true;
        } else if ("CameraName".equals(key)) {
            cs.cameraName = node.getInt(0);
            return true;
        } else if ("CameraIndexName".equals(key)) {
            cs.cameraIndexName = node.getString(0);
            return true;
        } else
            return super.readProperties(ctx, obj, node);
    }

    @Override
    protected final void writeProperties(ExportContext ctx, A3DObject obj, FbxWriter pw) throws IOException {
        CameraSwitcher node = (CameraSwitcher) obj;
        ctx.writeProperties(pw, node);
        pw.writeProperty("Version", 100);
        // Name comes from the parent node as a qualified "Model" name, or is null when the
        // switcher has no parent node.
        pw.writeProperty("Name", node.getParentNode() == null ? null : FbxUtil.qualify("Model", node.getParentNode().getName()));
        pw.writeProperty("CameraId", node.cameraId);
        pw.writeProperty("CameraName", node.cameraName);
        // A null or empty index name is written as an empty value list instead of a string.
        if (node.cameraIndexName == null || node.cameraIndexName.length() == 0)
            pw.writeProperty("CameraIndexName", new Object[0]);
        else
            pw.writeProperty("CameraIndexName", node.cameraIndexName);
    }
}
