package com.aspose.threed;

import java.util.HashMap;

final class U3dLoadContext {
    U3dImporter header;
    Scene scene;
    SceneBuilder factory;
    U3dLoadOptions options;

    HashMap<String, MaterialRecord> materialsByName = new HashMap<String, MaterialRecord>();
    HashMap<String, VertexData> texturesByName = new HashMap<String, VertexData>();
    HashMap<String, TextureDefinition> groupsByName = new HashMap<String, TextureDefinition>();

    HashMap<String, MaterialDefinition> imagesByName = new HashMap<String, MaterialDefinition>();
    HashMap<String, Light> lightsByName = new HashMap<String, Light>();
    HashMap<String, SkinData2> animationsByName = new HashMap<String, SkinData2>();
    HashMap<String, SceneObject> objectsByName = new HashMap<String, SceneObject>();
    private HashMap<Integer, ObjectWriter> objectCache = new HashMap<Integer, ObjectWriter>();
    int version;
    int flags;

    /**
     * Register newly created SceneObject
     * so it can be referenced by other objects
     *
     * @param sceneObject The object to register under its name
     */
    public final void registerObject(SceneObject sceneObject) {
        objectsByName.put(sceneObject.name, sceneObject);
    }

    public final ObjectWriter getObject(int id) {
        ObjectWriter[] block = new ObjectWriter[1];
        if (FileExtensions.tryGet(objectCache, id, block)) {
            return block[0];
        }
        return ObjectLookup.createByCode(id);
    }

    public final void putObject(int id, ObjectWriter block) {
        objectCache.put(id, block);
    }
}
