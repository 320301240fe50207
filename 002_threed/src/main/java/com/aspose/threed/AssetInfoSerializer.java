/*
 * Fills the scene's single AssetInfo from scene-info records during FBX reading. createObject
 * hands back the AssetInfo the scene already owns, and readProperties is then called once per
 * property record. Type and Version are accepted but dropped, and MetaData children set text
 * fields. Thumbnail is decoded by the registered thumbnail serializer, and every other name goes
 * to the base ObjectSerializer.
 */
package com.aspose.threed;

import java.io.IOException;

final class AssetInfoSerializer extends ObjectSerializer<AssetInfo> {

    public AssetInfoSerializer() {
        super(AssetInfo.class, "SceneInfo", "UserData");
    }

    /**
     * Create the corresponding managed A3DObject instance before invoking the readProperties method
     *
     * @return A3DObject
     */
    @Override
    public final A3DObject createObject(Scene scene, TypeKey key, String name) {
        // No new object is made, so every later readProperties call writes into the scene's own
        // AssetInfo.
        return scene.getAssetInfo();
    }

    /**
     * Read native record properties into JavaObject
     *
     * @return false if the subclass doesn't have a specific retrieve logic and let the invoker to recursively
     */
    @Override
    public final boolean readProperties(FbxSceneReader context, A3DObject obj, PropertyReader reader) throws IOException {

        AssetInfo assetInfo = (AssetInfo) obj;
        String name = reader.getName();
        // These fall through to the final return true, so they count as handled and are not passed
        // to the base class.
        if ("Type".equals(name) || "Version".equals(name)) {
            // ignored

        } else if ("MetaData".equals(name)) {
            Enumerator enumerator = reader.enumerator();
            while (enumerator.moveNext()) {
                // Each child contributes its first string argument; children with other names are
                // skipped.
                PropertyReader r = (PropertyReader) enumerator.getCurrent();
                String subName = r.getName();
                if ("Title".equals(subName)) {
                    assetInfo.setTitle(r.getString(0));
                } else if ("Subject".equals(subName)) {
                    assetInfo.setSubject(r.getString(0));
                } else if ("Author".equals(subName)) {
                    assetInfo.setAuthor(r.getString(0));
                } else if ("Keywords".equals(subName)) {
                    assetInfo.setKeywords(r.getString(0));
                } else if ("Revision".equals(subName)) {
                    assetInfo.setRevision(r.getString(0));
                } else if ("Comment".equals(subName)) {
                    assetInfo.setComment(r.getString(0));
                }
            }
        } else if ("Thumbnail".equals(name)) {
            //Read thumbnail image
            ThumbnailSerializer ss = (ThumbnailSerializer) FbxUtil.getHandler(new TypeKey("Thumbnail", ""));
            assetInfo.thumbnail = (TextureData) ss.readObject(context, reader);
            return true;
        } else {
            return super.readProperties(context, obj, reader);
        }
        return true;
    }
}
