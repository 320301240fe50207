/*
 * Walks a scene's node tree once and gathers descendant nodes, meshes, lights, cameras and
 * materials into maps keyed by generated unique names. Each SceneIndex takes a fresh id from
 * FormatRegistry and stamps it on every object it meets, so an object shared by several nodes is
 * recorded only under its first name. The mesh map also accepts entities that can convert
 * themselves to a mesh, and records both the mesh and the entity it came from.
 */
package com.aspose.threed;

import java.util.HashMap;
import java.util.Map;

final class SceneIndex {

    /**
     * HashMap whose keys come from its own UniqueNameGenerator, seeded with a default name. add
     * derives the name from the object itself, and addWithKey from a separate key object.
     */
    final static class NamedObjectMap<T extends A3DObject> extends HashMap<String, T> {
        UniqueNameGenerator keyGen;

        public NamedObjectMap(String defaultName){
            this.keyGen = new UniqueNameGenerator(defaultName);
        }

        public final void add(T obj){
            String name = keyGen.generateName(obj);
            super.put(name, obj);
        }

        public final void addWithKey(A3DObject key, T obj){
            String name = keyGen.generateName(key, obj);
            super.put(name, obj);
        }
    }

    NamedObjectMap<Light> lights;
    NamedObjectMap<Node> nodes;
    NamedObjectMap<Material> materials;
    NamedObjectMap<Camera> cameras;
    /**
     * Maps a generated mesh name to the mesh and the entity it came from; for a plain Mesh both
     * are the same object.
     */
    HashMap<String, Map.Entry<Mesh, Entity>> meshEntries;
    UniqueNameGenerator meshNameGen;

    private int serialVersion;
    private boolean simpleNames;

    public SceneIndex(Scene scene, boolean simpleNames){
        this.lights = new NamedObjectMap<>("light");
        this.nodes = new NamedObjectMap<>("node");
        this.materials = new NamedObjectMap<>("material");
        this.meshEntries = new HashMap<>();
        this.meshNameGen = new UniqueNameGenerator("mesh");
        this.cameras = new NamedObjectMap<>("camera");
        FormatRegistry.getInstance();
        // A new id for each index means objects stamped by an earlier SceneIndex count as unseen
        // again here.
        this.serialVersion = FormatRegistry.nextId();
        // the flag argument is not used, plain names are always generated
        this.simpleNames = true;
        // Indexing starts below the root, so the root node itself is never added to nodes.
        this.indexNode(scene.rootNode);
    }

    /**
     * Test-and-set: returns true if the object already carries this index's id; otherwise it
     * stamps the id and returns false.
     */
    private boolean markVisited(A3DObject obj) {
        if (obj.serializationVersion == this.serialVersion)
            return true;
        obj.serializationVersion = this.serialVersion;
        return false;
    }

    /**
     * Registers all children of a node, then its entities and materials, and only then recurses,
     * so every child of a node is named before any grandchild. Recursion depth equals tree depth.
     */
    private void indexNode(Node node) {
        Light light;

        int i = 0;
        while (i < node.getChildNodes().size()) {
            Node n = node.getChildNodes().get(i);
            if (!this.markVisited(n)){
                this.nodes.add(n);
            }
            ++i;
        }
        i = 0;
        while (i < node.getEntities().size()) {
            Entity entity = node.getEntities().get(i);
            // Entities of any type other than the four handled below are marked as seen but not
            // recorded.
            if (!this.markVisited(entity)) {
                if (entity instanceof Mesh) {
                    String meshName = this.simpleNames ? this.meshNameGen.generateName((A3DObject)entity) : this.meshNameGen.generateName(node, entity);
                    Mesh mesh = (Mesh)entity;
                    this.meshEntries.put(meshName, KeyValuePair.of(mesh, entity));
                }
                else if (entity instanceof IMeshConvertible) {
                    String meshName = this.simpleNames ? this.meshNameGen.generateName((A3DObject)entity) : this.meshNameGen.generateName(node, entity);
                    IMeshConvertible mc = (IMeshConvertible) entity;
                    Mesh mesh = mc.toMesh();
                    if (mesh != null) {
                        this.meshEntries.put(meshName, KeyValuePair.of(mesh, entity));
                    }
                }
                else if (entity instanceof Light) {
                    light = (Light)entity;
                    if (this.simpleNames) {
                        this.lights.add(light);
                    }
                    else {
                        this.lights.addWithKey(node, light);
                    }
                }
                else if (entity instanceof Camera) {
                    Camera camera = (Camera)entity;
                    if (this.simpleNames) {
                        this.cameras.add(camera);
                    }
                    else {
                        this.cameras.addWithKey(node, camera);
                    }
                }
            }
            ++i;
        }
        i = 0;
        while (i < node.getMaterials().size()) {
            Material mat = node.getMaterials().get(i);
            if (!this.markVisited(mat)) {
                this.materials.add(mat);
            }
            ++i;
        }
        i = 0;
        while (i < node.getChildNodes().size()) {
            this.indexNode(node.getChildNodes().get(i));
            ++i;
        }
    }
}
