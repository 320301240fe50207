/*
 * Holds the state shared while one U3D file is read: the importer, target scene, scene builder and
 * load options. It keeps name-keyed tables of resources, groups, shaders, lights, views and scene
 * objects, so later blocks can look up objects declared earlier by name. It also keeps a cache of
 * block readers keyed by integer block code. getObject returns a reader stored with putObject when
 * one exists, and otherwise creates a new one through createByCode without caching it.
 */
package com.aspose.threed;
import com.aspose.threed.utils.AsposeUtils;

import java.util.HashMap;

final class U3dLoadContext {
    U3dImporter header;
    Scene scene;
    SceneBuilder factory;
    U3dLoadOptions options;

    /**
     * HashMap.put replaces an entry on a duplicate key, so in each name table the last object
     * registered under a name wins.
     */
    HashMap<String, U3dResource> modelResourcesByName = new HashMap<String, U3dResource>();
    HashMap<String, U3dMaterialResource> materialResourcesByName = new HashMap<String, U3dMaterialResource>();
    HashMap<String, TextureDefinition> groupsByName = new HashMap<String, TextureDefinition>();

    HashMap<String, U3dShader> shadersByName = new HashMap<String, U3dShader>();
    HashMap<String, Light> lightsByName = new HashMap<String, Light>();
    HashMap<String, U3dViewResource> viewsByName = new HashMap<String, U3dViewResource>();
    HashMap<String, SceneObject> objectsByName = new HashMap<String, SceneObject>();
    /**
     * Reached only through getObject and putObject, so a reader is reused only after it has been
     * stored explicitly.
     */
    private HashMap<Integer, U3dBlockReader> objectCache = new HashMap<Integer, U3dBlockReader>();
    int version;
    int flags;

    /**
     * Register newly created SceneObject
     * so it can be referenced by other objects
     *
     * @param sceneObject The object to register under its name
     */
    public final void registerObject(SceneObject sceneObject) {
        // Keyed by the object's name: a second object with the same name replaces the first, and a
        // null name becomes the single null key.
        objectsByName.put(sceneObject.name, sceneObject);
    }

    public final U3dBlockReader getObject(int id) {
        // One-element array used as an out parameter that tryGet fills when the code is cached.
        U3dBlockReader[] block = new U3dBlockReader[1];
        if (AsposeUtils.tryGet(objectCache, id, block)) {
            return block[0];
        }
        // The new reader is not stored, so each call for an unregistered code returns a separate
        // instance.
        return createByCode(id);
    }

    public final void putObject(int id, U3dBlockReader block) {
        objectCache.put(id, block);
    }

    /**
     * Maps a block code to a new reader instance. For example, -223 gives a NodeSerializer, and
     * any unlisted code such as 5 gives a NoOpListener, so unknown blocks still get a reader
     * instead of an error.
     */
    public static U3dBlockReader createByCode(int code) {
        U3dBlockReader listener;
        switch (code) {
            case -234:
                listener = new ExtensionHeaderReader();
                break;
            case -223:
                listener = new NodeSerializer();
                break;
            case -222:
                listener = new SkinnedMeshReader();
                break;
            case -221:
                listener = new ExternalReferenceReader();
                break;
            case -220:
                listener = new ElementRecordReader();
                break;
            case -207:
                listener = new MeshNodeParser();
                break;
            case -202:
                listener = new U3dPointSetDeclarationReader();
                break;
            case -201:
                listener = new MeshHeaderReader();
                break;
            case -197:
                listener = new MeshGeometryReader();
                break;
            case -196:
                listener = new ClodMeshReader();
                break;
            case -194:
                listener = new PointSetContinuationReader();
                break;
            case -193:
                listener = new U3dLineSetDecoder();
                break;
            case -189:
                listener = new ArrayRecordReader();
                break;
            case -188:
                listener = new ListReader();
                break;
            case -187:
                listener = new ShadingModifierDecoder();
                break;
            case -175:
                listener = new LightReader();
                break;
            case -174:
                listener = new U3dViewResourceReader();
                break;
            case -173:
                listener = new U3dShaderReader();
                break;
            case -172:
                listener = new U3dMaterialResourceReader();
                break;
            case -171:
                listener = new TextureLoader();
                break;
            case -170:
                listener = new CompressedKeyframeDecoder();
                break;
            case -164:
                listener = new TextureContentLoader();
                break;
            default:
                listener = new NoOpListener();
        }
        return listener;
    }
}
