/*
 * Holds the top-level glTF JSON content and turns it into a Scene. loadFields fills the lists
 * built in the constructor, and writeTo writes them back. importScene runs in a fixed order: it
 * loads the buffers, builds the cameras, turns each mesh's primitives into entities and materials,
 * and creates a scene Node per glTF node. It then links children, attaches entities, materials and
 * skin deformers, adds the chosen glTF scene's roots under the scene root, and builds the
 * animations last. Each step stores its result on the glTF object (camera, node, entities,
 * materials, texture fields) so later steps can find it by index. One converter per import
 * performs every attachment, and entityCache lets primitives with equal accessor keys share one
 * Entity.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Root object of a glTF document; reads the JSON content and imports it into a scene.
 */
final class Gltf2Document extends GltfObject {
    /**
     * Set only by onExtensionsLoaded from the "KHR_materials_common" extension. createNode looks
     * up a node's light index in its lights list. While this is null, no node gets a light.
     */
    private LightsCommonExtension materialsCommon;

    /**
     * Holds the lights list of the KHR_materials_common extension. The list is created by its
     * field initializer before loadFields runs, and readObjectList fills that same instance.
     */
    static class LightsCommonExtension extends GltfObject {
        @Override
        public final void loadFields(HashMap<String, Object> obj) {
            super.loadFields(obj);
            // Lights are read into the existing list, so a later lookup by index in createNode
            // sees them in JSON order.
            ExtensibleProperty.readObjectList(GltfFactories.gltf2Light, obj, "lights", lights);
            this.loadName(obj);
        }

        /**
         * The lights
         */
        private ArrayList<Gltf2Light> lights = new ArrayList<Gltf2Light>();

    }

    /**
     * Specular-glossiness material parameters. Any factor missing from the JSON keeps its default:
     * diffuse (1,1,1,1), specular (1,1,1) and glossiness 1. createMeshEntities reads this object,
     * through the material's specularGlossiness field, to build a PbrSpecularMaterial.
     */
    static class PbrSpecularGlossinessExtension extends GltfObject {
        @Override
        public final void writeTo(JsonWriter jw) throws IOException {
            // The three factors are always written. The two texture references go through
            // writeOptional, unlike the factors.
            jw.beginObject();
            writeVec4(jw, "diffuseFactor", diffuseFactor);
            writeOptional(jw, "diffuseTexture", diffuseTexture);
            writeVec3(jw, "specularFactor", specularFactor);
            writeDouble(jw, "glossinessFactor", glossinessFactor);
            writeOptional(jw, "specularGlossinessTexture", specularGlossinessTexture);
            jw.endObject();
        }

        /**
         * With the default diffuse alpha of 1.0, a BLEND material built from this extension gets
         * transparency 1 - 1.0 = 0.
         */
        private Tuple4<Double, Double, Double, Double> diffuseFactor = Tuple4.quad(1.0, 1.0, 1.0, 1.0);
        private GltfTextureInfo diffuseTexture;
        private double glossinessFactor = 1;
        private Tuple3<Double, Double, Double> specularFactor = Tuple3.triple(1.0, 1.0, 1.0);
        private GltfTextureInfo specularGlossinessTexture;

        /**
         * Gets the diffuse color of the material 
         */
        public final Tuple4<Double, Double, Double, Double> getDiffuseFactor() {
            return diffuseFactor;
        }

        /**
         * Sets the diffuse color of the material 
         */
        public final void setDiffuseFactor(Tuple4<Double, Double, Double, Double> value) {
            diffuseFactor = value;
        }

        /**
         * Gets the reference of diffuse texture 
         */
        public final GltfTextureInfo getDiffuseTexture() {
            return diffuseTexture;
        }

        /**
         * Sets the reference of diffuse texture 
         */
        public final void setDiffuseTexture(GltfTextureInfo value) {
            diffuseTexture = value;
        }

        /**
         * Gets the glossiness factor of the material 
         */
        public final double getGlossinessFactor() {
            return glossinessFactor;
        }

        /**
         * Sets the glossiness factor of the material 
         */
        public final void setGlossinessFactor(double value) {
            glossinessFactor = value;
        }

        /**
         * Gets the specular color factor of the material 
         */
        public final Tuple3<Double, Double, Double> getSpecularFactor() {
            return specularFactor;
        }

        /**
         * Sets specular color factor of the material 
         */
        public final void setSpecularFactor(Tuple3<Double, Double, Double> value) {
            specularFactor = value;
        }

        /**
         * Gets the reference of specular glossiness texture 
         */
        public final GltfTextureInfo getSpecularGlossinessTexture() {
            return specularGlossinessTexture;
        }

        /**
         * Sets the reference of specular glossiness texture 
         */
        public final void setSpecularGlossinessTexture(GltfTextureInfo value) {
            specularGlossinessTexture = value;
        }

        @Override
        public final void loadFields(HashMap<String, Object> obj) {
            // Each holder is seeded with the current field before its reader runs, so a key absent
            // from the JSON leaves the default or earlier value in place. The raw Tuple4 and
            // Tuple3 arrays match the reader signatures.
            Tuple4[] diffuseFactors = new Tuple4[1];
            GltfTextureInfo[] diffuseTextures = new GltfTextureInfo[1];
            double[] glossinessFactors = new double[1];
            Tuple3[] specularFactors = new Tuple3[1];
            GltfTextureInfo[] specularGlossinessTextures = new GltfTextureInfo[1];
            super.loadFields(obj);
            diffuseFactors[0] = diffuseFactor;
            ExtensibleProperty.readQuad(obj, "diffuseFactor", diffuseFactors);
            diffuseFactor = diffuseFactors[0];
            diffuseTextures[0] = diffuseTexture;
            ExtensibleProperty.readObject(GltfFactories.gltfTextureInfo, obj, "diffuseTexture", diffuseTextures);
            diffuseTexture = diffuseTextures[0];
            glossinessFactors[0] = glossinessFactor;
            ExtensibleProperty.readDouble(obj, "glossinessFactor", glossinessFactors);
            glossinessFactor = glossinessFactors[0];
            specularFactors[0] = specularFactor;
            ExtensibleProperty.readVec3(obj, "specularFactor", specularFactors);
            specularFactor = specularFactors[0];
            specularGlossinessTextures[0] = specularGlossinessTexture;
            ExtensibleProperty.readObject(GltfFactories.gltfTextureInfo, obj, "specularGlossinessTexture", specularGlossinessTextures);
            specularGlossinessTexture = specularGlossinessTextures[0];
            this.loadName(obj);
        }

    }

    /**
     * Passed to GltfBitReader.applySemanticData for every vertex attribute that applyAttributes
     * imports.
     */
    private GltfLoadOptions loadOptions;

    public final GltfLoadOptions getLoadOptions() {
        return loadOptions;
    }

    public final void setLoadOptions(GltfLoadOptions value) {
        loadOptions = value;
    }

    /**
     * Scene whose structural metadata is attached to imported meshes 
     */
    private Scene targetScene;

    /**
     * attachStructuralMetadata reads the metadata through this field, not through the scene given
     * to importScene. It must be set before importScene for feature ids to be attached to property
     * tables.
     */
    public final void setTargetScene(Scene value) {
        targetScene = value;
    }

    /**
     * Whether the asset uses draco mesh compression 
     */
    private boolean dracoCompressed = false;
    /**
     * Every list below is indexed by the integer references that appear in the JSON, and the
     * import steps resolve those indices against them.
     */
    private ArrayList<Accessor> accessors;

    /**
     * Keyframe animations 
     */
    private ArrayList<Gltf2Animation> animations;

    /**
     * Asset information 
     */
    private Asset asset;
    private ArrayList<Gltf2BufferView> bufferViews;
    private ArrayList<Buffer> buffers;
    private ArrayList<GltfCamera> cameras;
    private ArrayList<String> extensionsRequired;
    private ArrayList<String> extensionsUsed;
    private ArrayList<Gltf2Image> images;
    private ArrayList<GltfMaterial> materials;

    /**
     * Meshes 
     */
    private ArrayList<Gltf2Mesh> meshes;
    private ArrayList<Gltf2Node> nodes;
    private ArrayList<GltfSampler> samplers;

    /**
     * Index of the default scene 
     */
    private Integer sceneIndex;
    /**
     * assignSceneRoots picks one of these by sceneIndex, or uses the single entry when the index
     * does not resolve.
     */
    private ArrayList<GltfScene> scenes;
    private ArrayList<GltfSkin> skins;
    private ArrayList<GltfTexture> textures;

    /**
     * Called after the extensions are loaded 
     *
     * @param source
     */
    @Override
    protected final void onExtensionsLoaded(HashMap<String, Object> source) {
        // The base class handles the generic extensions first. Only then is the
        // KHR_materials_common object read, into a holder seeded with the current value, so an
        // absent extension keeps whatever materialsCommon held.
        LightsCommonExtension[] commons = new LightsCommonExtension[1];
        super.onExtensionsLoaded(source);
        commons[0] = materialsCommon;
        ExtensibleProperty.readObject(GltfFactories.lightsCommonExtension, source, "KHR_materials_common", commons);
        materialsCommon = commons[0];
    }

    /**
     * Keyed by a primitive's accessor key, and kept for the whole document rather than per mesh.
     * Any later primitive, in any mesh, whose key equals a cached one reuses that same Entity
     * instance. The constructor assigns this field again, so the map starts empty either way.
     */
    private HashMap<MeshPrimitiveKey, Entity> entityCache = new HashMap<MeshPrimitiveKey, Entity>(); 

    /**
     * Created at the start of importScene. createNode, applyAttributes and the linking steps all
     * attach through it, so none of them may run before importScene has set it.
     */
    private SceneBuilder converter;

    /**
     * The holder arrays node and mesh0 are reused by every lookup in the linking pass below. Each
     * successful lookup overwrites them before they are read.
     */
    public final void importScene(Logger logger, Scene scene, IOConfig options) throws IOException, ParseException, com.aspose.threed.DataFormatException {
        Gltf2Node[] node = new Gltf2Node[1];
        Gltf2Mesh[] mesh0 = new Gltf2Mesh[1];
        // A new builder per call means each import attaches into the scene passed in this time.
        converter = SceneBuilder.create(scene, options);
        applyExtrasTo(scene);
        if (asset != null)
            asset.applyExtrasTo(scene.getAssetInfo());

        // The flag is set before any mesh is processed, because createMeshEntities only tries
        // Draco decoding when it is true. Once set, it stays true for this document.
        for (String ext : extensionsUsed) {
            if (PathUtils.areEqual(ext, "KHR_draco_mesh_compression")) {
                dracoCompressed = true;
            }
        }

        // The live lists are stored as scene properties, and only when they are non-empty. With no
        // extensions, neither property is set.
        if (extensionsUsed.size() != 0)
            scene.setProperty("gltf:extensionsUsed", extensionsUsed);
        if (extensionsRequired.size() != 0)
            scene.setProperty("gltf:extensionsRequired", extensionsRequired);
        copyExtensions(scene, this);
        // Structural metadata is loaded before any mesh entity is created. When targetScene is
        // this scene, attachStructuralMetadata can then find the property tables while the meshes
        // are built.
        if (extensions != null) {
            for (Map.Entry<String, Object> e : extensions.entrySet()) {
                if ("EXT_structural_metadata".equals(e.getKey())) {
                    new StructuralMetadataReader(this, options, scene, logger).load((HashMap<String, Object>)e.getValue());
                }
            }
        }

        // All buffers are loaded up front, before cameras, meshes or textures read from them. The
        // cancellation token is checked once per buffer, as in the loops below.
        for (Buffer buffer : buffers) {
            Cancellation.checkCancelled(options.cancellationToken);
            buffer.loadData(this);
        }

        //cameras are created before the nodes that reference them
        for (GltfCamera c : cameras) {
            Cancellation.checkCancelled(options.cancellationToken);
            Camera camera = new Camera();
            Camera cameraResult = null;
            c.applyExtrasTo(camera);

            if ("perspective".equals(c.getType())) {
                if (c.getPerspective() != null) {
                    GltfCamera.PerspectiveCamera pc = c.getPerspective();
                    camera.setProjectionType(ProjectionType.PERSPECTIVE);
                    camera.setAspectRatio(pc.getAspectRatio());
                    // The glTF yfov value is converted to degrees before it is stored as the field
                    // of view.
                    camera.setFieldOfView(MathUtils.toDegree(pc.getYfov()));
                    camera.setFarPlane(pc.getZfar());
                    camera.setNearPlane(pc.getZnear());
                    cameraResult = camera;
                }
            } else if ("orthographic".equals(c.getType())) {
                if (c.getOrthographic() != null) {
                    GltfCamera.OrthographicCamera oc = c.getOrthographic();
                    camera.setProjectionType(ProjectionType.ORTHOGRAPHIC);
                    // xmag and ymag become the two components of the magnification vector.
                    camera.setMagnification(new Vector2(oc.getXmag(), oc.getYmag()));
                    camera.setFarPlane(oc.getZfar());
                    camera.setNearPlane(oc.getZnear());
                    cameraResult = camera;
                }
            }
            c.camera = cameraResult;
        }

        // An unnamed mesh is named after its position, so the third mesh without a name becomes
        // "Mesh #2". The arrays from createMeshEntities are stored on the mesh, and the entities
        // array is indexed like getPrimitives().
        for (int i = 0; i < meshes.size(); i++) {
            Gltf2Mesh m = meshes.get(i);
            if (m.getName() == null)
                m.setName("Mesh #" + i);
            Cancellation.checkCancelled(options.cancellationToken);
            Map.Entry<Material[], Entity[]> result = createMeshEntities(m);
            m.materials = result.getKey();
            m.entities = result.getValue();
        }

        // Every node is created before any parent-child link is made, so a child index may point
        // to a node later in the list. Unnamed nodes get "Node #i", for example "Node #0" for the
        // first.
        for (int i = 0; i < nodes.size(); i++) {
            Gltf2Node n = nodes.get(i);
            Cancellation.checkCancelled(options.cancellationToken);
            if (n.getName() == null)
                n.setName("Node #" + i);
            n.node = createNode(n);
        }
        // Child indices that do not resolve, and children without a scene node, are skipped
        // silently.
        for (Gltf2Node current : nodes) {
            if (current.node == null)
                continue;
            for (Integer ci : current.getChildren()) {
                int childIndex = ci;
                Cancellation.checkCancelled(options.cancellationToken);
                if (current.node != null) {
                    Gltf2Node t = null;
                    if (ExtensibleProperty.tryGetItemAt(GltfFactories.gltf2Node, nodes, childIndex, node)) {
                        t = node[0];
                        if (t.node != null)
                            converter.addChild(current.node, t.node);
                    }
                }
            }
            Gltf2Mesh m;
            // When the mesh index resolves, all of the mesh's materials are added to the node
            // first. Then each non-null primitive entity is added, so the entity order follows the
            // primitive order.
            if (ExtensibleProperty.tryGetItem(GltfFactories.gltf2Mesh, meshes, current.getMesh(), mesh0)) {
                m = mesh0[0];
                if (m.materials != null) {
                    for (Material mat : m.materials) {
                        converter.addMaterial(current.node, mat);
                    }
                }
                if (m.entities != null) {
                    for (int pi = 0; pi < m.entities.length; pi++) {
                        Entity e = m.entities[pi];
                        if (e == null)
                            continue;
                        converter.addEntity(current.node, e);
                        // A skin deformer is built per primitive that is a Geometry, only when the
                        // node names a skin.
                        if (current.getSkin() != null && e instanceof Geometry) {
                            Geometry g = (Geometry)e;
                            //Skin
                            try
                            {
                                // pi indexes both m.entities and the primitives, since
                                // createMeshEntities sizes the entity array by the primitive
                                // count.
                                SkinDeformer deformer = createSkinDeformer(skins.get(current.getSkin()), m.getPrimitives().get(pi));
                                g.deformers.add(deformer);
                            }
                            catch (Exception e1)
                            {
                                // Any exception while building the deformer is logged and that
                                // primitive is left without skinning, and the import continues.
                                logger.error("Failed to import skin deformer.");
                            }
                        }
                    }
                }
            }
        }
        // Roots are attached only after the full hierarchy exists. Animations come last because
        // they bind to each target node's scene node.
        assignSceneRoots(scene);
        createAnimations(scene);
    }

    /**
     * Builds one Bone per skin joint. Each bone's node is the joint's scene node, and its
     * transform is the inverse bind matrix with the same position. Joint and weight arrays are
     * then read in JOINTS_n and WEIGHTS_n pairs and summed into per-vertex bone weights.
     */
    private SkinDeformer createSkinDeformer(GltfSkin skin, Gltf2Mesh.Primitive p) throws IOException {
        Skeleton s = new Skeleton("", SkeletonType.SKELETON);
        Node sn = new Node("", s);
        Integer[] indices = new Integer[1];
        Integer[] iws = new Integer[1];
        Integer[] ixs = new Integer[1];
        sn.getEntities().add(s);
        SkinDeformer skinDeformer = new SkinDeformer();
        // An exception thrown while reading the matrices propagates to importScene, which logs it
        // and skips this deformer.
        Accessor accessor = accessors.get(skin.getInverseBindMatrices());
        Matrix4[] matrices = accessor.readMatrices(this);
        for (int j = 0; j < skin.getJoints().size(); j++) {
            Bone b = new Bone();
            b.setNode(nodes.get(skin.getJoints().get(j)).node);
            // The joint's scene node gets a new bone Skeleton as its entity.
            b.getNode().setEntity(new Skeleton("", SkeletonType.BONE));
            b.setTransform(matrices[j]);
            skinDeformer.getBones().add(b);
        }
        ArrayList<int[]> jointArrays = new ArrayList<int[]>();
        ArrayList<float[]> weightArrays = new ArrayList<float[]>();
        // Pairs are read starting at index 0 and stop at the first missing JOINTS_n or at a
        // JOINTS_n without a matching WEIGHTS_n. For example, with JOINTS_0, WEIGHTS_0 and
        // JOINTS_1 only, one group is read.
        for (int index = 0; PathUtils.tryGetValue(p.getAttributes(), "JOINTS_" + index, indices); index++) {
            Integer jointIndex = indices[0];
            if (!PathUtils.tryGetValue(p.getAttributes(), "WEIGHTS_" + index, iws)) 
                break; 
            Integer weightIndex = iws[0];
            int[] joints = accessors.get(jointIndex).readInts(this);
            float[] weights = accessors.get(weightIndex).readFloats(this);
            jointArrays.add(joints);
            weightArrays.add(weights);
        }
        // Weights are only applied when the primitive has a POSITION accessor, whose count gives
        // the vertex count of every bone.
        if (PathUtils.tryGetValue(p.getAttributes(), "POSITION", ixs)) {
            Integer index = ixs[0];
            Accessor a = accessors.get(index);
            int controlPointCount = a.getCount();
            for (int j = 0; j < skinDeformer.getBones().size(); j++) {
                Bone bone = skinDeformer.getBones().get(j);
                bone.setVertexCount(controlPointCount);
            }
            // each group of joint/weight attributes holds four joints per vertex; a weight goes to the bone its joint names
            for (int group = 0; group < weightArrays.size(); group++) {
                int[] joints = jointArrays.get(group);
                float[] weights = weightArrays.get(group);
                // The flattened arrays hold four entries per vertex, so entry w belongs to vertex
                // w >> 2. For example, entry 9 is slot 1 of vertex 2. The bound controlPointCount
                // << 2 caps the entries at 400 for 100 vertices. Weights are added, not replaced,
                // so a joint that appears twice for one vertex gets the sum of both weights.
                for (int w = 0; w < weights.length && w < (controlPointCount << 2); w++) {
                    Bone bone = skinDeformer.getBones().get(joints[w]);
                    bone.setWeight(w >> 2, bone.getWeight(w >> 2) + weights[w]);
                }
            }
        }
        return skinDeformer;
    }

    /**
     * Each glTF animation becomes one clip, with one animation node of the same name. Unnamed or
     * empty-named animations become "Animation_i". Each channel binds a node's transform property
     * or morph weights to keys read from its sampler, and paths other than the four handled are
     * ignored.
     */
    private void createAnimations(Scene scene) throws IOException {
        if (animations == null || animations.isEmpty())
            return;
        for (int i = 0; i < animations.size(); i++) {
            Gltf2Animation anim = animations.get(i);
            String name = anim.getName();
            if (name == null || name.length() == 0)
                name = "Animation_" + i;
            AnimationClip clip = scene.createAnimationClip(name);
            AnimationNode acn = clip.createAnimationNode(name);
            for (Gltf2Animation.AnimationChannel c0 : anim.getChannels()) {
                if (c0.getTarget().getNode() == null || c0.getSampler() == null)
                    continue; //incomplete channel, skip it
                int nodeIndex = c0.getTarget().getNode();
                int samplerIndex = c0.getSampler();
                // Node and sampler indices must both fall within their lists, so a channel
                // pointing at node 5 of a three-node document is skipped.
                if (nodeIndex >= 0 && nodeIndex < nodes.size() && samplerIndex >= 0 && samplerIndex < anim.getSamplers().size()) {
                    Gltf2Animation.AnimationSampler sampler = anim.getSamplers().get(samplerIndex);
                    Gltf2Node target = nodes.get(nodeIndex);
                    String path = c0.getTarget().getPath();
                    if ("translation".equals(path)) {
                        // translation, scale and rotation bind to the target node's transform
                        // properties "Translation", "Scaling" and "Rotation". Rotation is read as
                        // four components, and the others as three.
                        addAnimationChannels(clip, acn.createBindPoint(target.node.getTransform(), "Translation"), "vec3", sampler);
                    } else if ("scale".equals(path)) {
                        addAnimationChannels(clip, acn.createBindPoint(target.node.getTransform(), "Scaling"), "vec3", sampler);
                    } else if ("rotation".equals(path)) {
                        addAnimationChannels(clip, acn.createBindPoint(target.node.getTransform(), "Rotation"), "quat", sampler);
                    } else if ("weights".equals(path)) {
                        //morph
                        addMorphWeightAnimation(clip, acn, target, sampler);
                    }
                }
            }
        }
    }

    /**
     * Try split morph weight animations
     *
     * @param clip
     * @param acn
     * @param target
     * @param sampler
     */
    private void addMorphWeightAnimation(AnimationClip clip, AnimationNode acn, Gltf2Node target, Gltf2Animation.AnimationSampler sampler) throws IOException {
        // Nodes without a mesh have no morph targets to drive, so the channel is ignored.
        if (target.getMesh() == null)
            return;
        Accessor input = accessors.get(sampler.getInput());
        Accessor output = accessors.get(sampler.getOutput());
        float[] _is = input.readFloatScalars(this);
        float[] os = output.readFloatScalars(this);
        Gltf2Mesh mesh = meshes.get(target.getMesh());
        ArrayList<Gltf2Mesh.Primitive> ps = mesh.getPrimitives();
        // A CUBICSPLINE output holds in-tangents, values and out-tangents of the channels per key; the key takes the values.
        int step = "CUBICSPLINE".equals(sampler.getInterpolation()) ? 3 : 1;
        // cv is the number of weights per key. For example, 10 times with 30 LINEAR outputs give
        // cv 3, and 10 times with 90 CUBICSPLINE outputs also give 3 once step 3 is divided out.
        int cv = os.length / step / _is.length;
        ArrayList<MorphTargetChannel> cs = new ArrayList<MorphTargetChannel>();
        // The clip's stop time grows to the last key time when that time is later. For example,
        // stop 2.0 and a last key at 3.5 give 3.5.
        if (_is.length > 0) {
            if (_is[_is.length - 1] > clip.getStop())
                clip.setStop(_is[_is.length - 1]);
        }
        for (int pi = 0; pi < ps.size(); pi++) {
            Gltf2Mesh.Primitive p = ps.get(pi);
            // mesh.entities follows the primitive order set by createMeshEntities. Primitives that
            // did not produce a Geometry, or that have no morph targets, are skipped.
            Geometry geo = (Geometry)((mesh.entities[pi] instanceof Geometry) ? mesh.entities[pi] : null);
            if (geo == null || p.getTargets().isEmpty())
                continue;
            cs.clear();
            //the keys drive the channels createMeshEntities made from the morph targets
            for (Deformer d : geo.deformers)
                if (d instanceof MorphTargetDeformer)
                    cs.addAll(((MorphTargetDeformer) d).getChannels());
            // Channels come only from targets that had a POSITION attribute. A primitive whose
            // targets lack it ends up with fewer channels than cv and is left unanimated.
            if (cs.size() != cv) {
                //invalid morph target setting
                continue; //skip this animation
            }
            // One bind point and one keyframe sequence are created per morph channel, each on the
            // "ChannelWeight" property.
            KeyframeSequence[] ss = new KeyframeSequence[cv];
            for (int i = 0; i < cv; i++) {
                BindPoint bp = acn.createBindPoint(cs.get(i), "ChannelWeight");
                ss[i] = bp.createKeyframeSequence("ChannelWeight");
            }
            for (int i = 0; i < _is.length; i++) {
                float time = _is[i];
                for (int channel = 0; channel < cv; channel++) {
                    // The weight for key i and a channel is the middle element of the key's step
                    // block. For CUBICSPLINE with cv 2, key 1 reads indices 8 and 9 and skips the
                    // in-tangents at 6 and 7. For LINEAR, step / 2 is 0, so the index is simply i
                    // * cv + channel.
                    float weight = os[(i * step + step / 2) * cv + channel];
                    // A STEP key holds its value until the next key.
                    ss[channel].add(time, weight, "STEP".equals(sampler.getInterpolation()) ? Interpolation.CONSTANT : Interpolation.LINEAR);
                }
            }
        }
    }

    /**
     * Reads the key times, extends the clip's stop time to the last key, and dispatches on the
     * type name to the keyframe builder with the matching component count. Any other type name
     * adds no keys.
     */
    private void addAnimationChannels(AnimationClip clip, BindPoint bp, String _type, Gltf2Animation.AnimationSampler sampler) throws IOException {
        Accessor input = accessors.get(sampler.getInput());
        Accessor output = accessors.get(sampler.getOutput());
        float[] _is = input.readFloatScalars(this);
        if (_is.length > 0) {
            if (_is[_is.length - 1] > clip.getStop())
                clip.setStop(_is[_is.length - 1]);
        }
        // A CUBICSPLINE output holds in-tangent, value and out-tangent per key; the key takes the value.
        int step = "CUBICSPLINE".equals(sampler.getInterpolation()) ? 3 : 1;
        if ("quat".equals(_type)) {
            addQuatKeyframes(bp, _is, output, step);
        } else if ("vec4".equals(_type)) {
            addVec4Keyframes(bp, _is, output, step);
        } else if ("vec3".equals(_type)) {
            addVec3Keyframes(bp, _is, output, step);
        } else if ("vec2".equals(_type)) {
            addVec2Keyframes(bp, _is, output, step);
        }
        // A STEP key holds its value until the next key.
        if ("STEP".equals(sampler.getInterpolation()))
            for (AnimationChannel c : bp.channels.values())
                if (c.getKeyframeSequence() != null)
                    for (KeyFrame k : c.getKeyframeSequence().getKeyFrames())
                        k.setInterpolation(Interpolation.CONSTANT);
    }

    /**
     * The key count is the smaller of the time count and the output count divided by step. Each
     * key takes the middle vector of its block, so CUBICSPLINE key 2 reads vector 7. Sequences are
     * attached only when at least one key exists, leaving the channels untouched for empty data.
     */
    private void addVec4Keyframes(BindPoint bp, float[] _is, Accessor output, int step) throws IOException {
        CurveData output1 = output.getData(this, 0);
        int inputCount = _is.length;
        // For example, 10 times and 28 CUBICSPLINE vectors give 28 / 3 = 9 keys, and the tenth
        // time is unused.
        int outputCount = output1.size() / step;
        int keyCount = Math.min(inputCount, outputCount);
        if (keyCount > 0) {
            AnimationChannel x = bp.getChannel("X");
            AnimationChannel y = bp.getChannel("Y");
            AnimationChannel z = bp.getChannel("Z");
            AnimationChannel w = bp.getChannel("W");
            KeyframeSequence sx = new KeyframeSequence();
            KeyframeSequence sy = new KeyframeSequence();
            KeyframeSequence sz = new KeyframeSequence();
            KeyframeSequence sw = new KeyframeSequence();
            for (int j = 0; j < keyCount; j++) {
                FVector4 v = output1.getVector(j * step + step / 2);
                float time = _is[j];
                sx.add(time, v.x);
                sy.add(time, v.y);
                sz.add(time, v.z);
                sw.add(time, v.w);
            }
            x.setKeyframeSequence(sx);
            y.setKeyframeSequence(sy);
            z.setKeyframeSequence(sz);
            w.setKeyframeSequence(sw);
        }
    }

    /**
     * Same key selection as the four-component case, for the X, Y and Z channels of the bind
     * point, such as a translation or a scale.
     */
    private void addVec3Keyframes(BindPoint bp, float[] _is, Accessor output, int step) throws IOException {
        CurveData output1 = output.getData(this, 0);
        int inputCount = _is.length;
        int outputCount = output1.size() / step;
        int keyCount = Math.min(inputCount, outputCount);
        if (keyCount > 0) {
            AnimationChannel x = bp.getChannel("X");
            AnimationChannel y = bp.getChannel("Y");
            AnimationChannel z = bp.getChannel("Z");
            KeyframeSequence sx = new KeyframeSequence();
            KeyframeSequence sy = new KeyframeSequence();
            KeyframeSequence sz = new KeyframeSequence();
            for (int j = 0; j < keyCount; j++) {
                FVector4 v = output1.getVector(j * step + step / 2);
                float time = _is[j];
                sx.add(time, v.x);
                sy.add(time, v.y);
                sz.add(time, v.z);
            }
            x.setKeyframeSequence(sx);
            y.setKeyframeSequence(sy);
            z.setKeyframeSequence(sz);
        }
    }

    /**
     * Z and W are also fetched from the bind point, but only X and Y receive keyframe sequences.
     */
    private void addVec2Keyframes(BindPoint bp, float[] _is, Accessor output, int step) throws IOException {
        CurveData output1 = output.getData(this, 0);
        int inputCount = _is.length;
        int outputCount = output1.size() / step;
        int keyCount = Math.min(inputCount, outputCount);
        if (keyCount > 0) {
            AnimationChannel x = bp.getChannel("X");
            AnimationChannel y = bp.getChannel("Y");
            bp.getChannel("Z");
            bp.getChannel("W");
            KeyframeSequence sx = new KeyframeSequence();
            KeyframeSequence sy = new KeyframeSequence();
            for (int j = 0; j < keyCount; j++) {
                FVector4 v = output1.getVector(j * step + step / 2);
                float time = _is[j];
                sx.add(time, v.x);
                sy.add(time, v.y);
            }
            x.setKeyframeSequence(sx);
            y.setKeyframeSequence(sy);
        }
    }

    /**
     * Used for rotations. The vector components x, y, z and w go to the channels of the same
     * names, in the component order the output accessor stores.
     */
    private void addQuatKeyframes(BindPoint bp, float[] _is, Accessor output, int step) throws IOException {
        CurveData output1 = output.getData(this, 0);
        int inputCount = _is.length;
        int outputCount = output1.size() / step;
        int keyCount = Math.min(inputCount, outputCount);
        if (keyCount > 0) {
            AnimationChannel x = bp.getChannel("X");
            AnimationChannel y = bp.getChannel("Y");
            AnimationChannel z = bp.getChannel("Z");
            AnimationChannel w = bp.getChannel("W");
            KeyframeSequence sx = new KeyframeSequence();
            KeyframeSequence sy = new KeyframeSequence();
            KeyframeSequence sz = new KeyframeSequence();
            KeyframeSequence sw = new KeyframeSequence();
            for (int j = 0; j < keyCount; j++) {
                FVector4 v = output1.getVector(j * step + step / 2);
                float time = _is[j];
                sx.add(time, v.x);
                sy.add(time, v.y);
                sz.add(time, v.z);
                sw.add(time, v.w);
            }
            x.setKeyframeSequence(sx);
            y.setKeyframeSequence(sy);
            z.setKeyframeSequence(sz);
            w.setKeyframeSequence(sw);
        }
    }

    /**
     * Uses the scene at sceneIndex. When that index does not resolve, it falls back to the only
     * scene if exactly one exists. With zero or several scenes and no valid index, no node is
     * placed under the scene root.
     */
    private void assignSceneRoots(Scene scene) {
        GltfScene gs = null;
        GltfScene[] ss = { gs };
        Gltf2Node n = null;
        Gltf2Node[] ns = { n };
        if (!ExtensibleProperty.tryGetItem(GltfFactories.gltfScene, scenes, sceneIndex, ss)) {
            if (scenes.size() == 1)
                gs = scenes.get(0);
            else
                return;
        } else
            gs = ss[0];
        for (Integer i : gs.getNodes()) {
            int j = i;
            n = null;
            // Root indices that do not resolve, or nodes without a scene node, are skipped.
            if (ExtensibleProperty.tryGetItemAt(GltfFactories.gltf2Node, nodes, j, ns)) {
                n = ns[0];
                if (n.node != null)
                    converter.addChild(scene.getRootNode(), n.node);
            }
        }
    }

    /**
     * The source's own extensions map is stored as the "gltf:extensions" property, and only when
     * it has at least one entry.
     */
    private static void copyExtensions(A3DObject target, GltfObject source) {
        if (source.extensions != null && source.extensions.size() > 0)
            target.setProperty("gltf:extensions", source.extensions);
    }

    /**
     * Create the scene node for a glTF node and attach its camera
     *
     * @param n
     * @return
     */
    private Node createNode(Gltf2Node n) {
        // The name was already defaulted in importScene, so every node reaching here is named.
        Node sn = new Node(n.getName());
        GltfCamera camera = null;
        GltfCamera[] cs = { camera };
        copyExtensions(sn, n);
        n.applyExtrasTo(sn);
        //build transform
        if (n.hasMatrix && n.getMatrix() != null) {
            // A matrix takes precedence over translation, rotation and scale, and only when
            // hasMatrix is set and the matrix is present.
            sn.getTransform().setTransformMatrix(n.getMatrix());
        } else {
            // Each of the translation, scale and rotation parts is applied only when present. A
            // missing part leaves that part of the new node's transform as it was.
            Tuple3<Double, Double, Double> translation = n.getTranslation();
            if (translation != null) {
                sn.getTransform().setTranslation(new Vector3(translation.getFirst(), translation.getSecond(), translation.getThird()));
            }
            Tuple3<Double, Double, Double> scaling = n.getScale();
            if (scaling != null) {
                sn.getTransform().setScaling(new Vector3(scaling.getFirst(), scaling.getSecond(), scaling.getThird()));
            }
            Tuple4<Double, Double, Double, Double> xyzw = n.getRotation();
            if (xyzw != null) {
                // The glTF tuple is stored x, y, z, w, while this constructor takes w first. So
                // (0, 0, 0, 1) becomes Quaternion(1, 0, 0, 0).
                Quaternion rotation = new Quaternion(xyzw.getFourth(), xyzw.getFirst(), xyzw.getSecond(), xyzw.getThird());
                sn.getTransform().setRotation(rotation);
            }
        }
        //camera
        if (n.getCamera() != null && n.getCamera() != -1) {
            if (ExtensibleProperty.tryGetItem(GltfFactories.gltfCamera, cameras, n.getCamera(), cs)) {
                camera = cs[0];
                if (camera.camera != null)
                    converter.addEntity(sn, camera.camera);
            }
        } else if (n.getCameraName() != null) {
            //otherwise the camera is referenced by name
            for (GltfCamera cc : cameras) {
                if (PathUtils.areEqual(cc.getName(),n.getCameraName())) {
                    converter.addEntity(sn, cc.camera);
                }
            }
        }
        //light, named by its index in the document's KHR_materials_common lights
        Gltf2Light[] ls = new Gltf2Light[1];
        // A light is created only when materialsCommon exists and the node's light index resolves
        // in its list. toLight is called per node, so each node gets its own Light.
        Light light = materialsCommon != null && ExtensibleProperty.tryGetItem(GltfFactories.gltf2Light, materialsCommon.lights, n.getLight(), ls) ? ls[0].toLight() : null;
        if (light != null)
            converter.addEntity(sn, light);
        return sn;
    }

    /**
     * Create entities for specified mesh
     *
     * @param mesh
     * @return
     */
    private Map.Entry<Material[], Entity[]> createMeshEntities(Gltf2Mesh mesh) throws IOException, com.aspose.threed.DataFormatException {
        // Returns one entity per primitive together with a deduplicated material array. A null
        // primitive, or one whose data cannot be read, leaves its slot null. The primitive mode
        // selects the entity kind: 0 makes a PointCloud, 3 a Line and 4 a triangle Mesh, while
        // Draco data takes precedence over the mode.
        Entity[] entities = new Entity[mesh.getPrimitives().size()];
        ArrayList<Material> material = new ArrayList<Material>();
        for (int i = 0; i < entities.length; i++) {
            Gltf2Mesh.Primitive p = mesh.getPrimitives().get(i);
            if (p == null)
                continue;
            Entity entity = null;
            MeshPrimitiveKey key = p.getAccessor();
            Entity[] cached = new Entity[1];
            // On a cache hit, the shared instance is reused without adding morph deformers or
            // extensions again. The material index set later in this loop is applied to that same
            // shared instance.
            if (!PathUtils.tryGetValue(entityCache, key, cached))
            {
                if (dracoCompressed && p.extensions != null && p.extensions.containsKey("KHR_draco_mesh_compression"))
                {
                    // Draco decoding applies only when the document uses the extension and this
                    // primitive carries it. A null result leaves the slot empty.
                    entity = createDracoGeometry(p);
                }
                else if (p.getMode() == 3)
                {
                    PointCollector points;
                    Integer[] posIndices = new Integer[1];
                    // Without a resolvable POSITION accessor, no Line is created.
                    if (PathUtils.tryGetValue(p.getAttributes(), "POSITION", posIndices))
                    {
                        Integer posIndex = posIndices[0];
                        Accessor[] ao = new Accessor[1];
                        if (ExtensibleProperty.tryGetItem(GltfFactories.accessor,accessors,posIndex,ao))
                        {
                            Accessor a = ao[0];
                            points = new PointCollector();
                            points.appendFrom(a.getData(this, 1));
                        }
                        else
                        {
                            points = null;
                        }
                    }
                    else
                    {
                        points = null;
                    }
                    entity = (points != null) ? Line.fromPoints(points) : null;
                }
                else if (p.getMode() == 4)
                {
                    int[] indices = null;
                    Accessor[] ao = new Accessor[1];
                    // Without a resolvable index accessor, the vertices are numbered in order. For
                    // example, an attribute count of 6 gives indices 0 to 5.
                    if (ExtensibleProperty.tryGetItem(GltfFactories.accessor, accessors, p.getIndices(), ao))
                    {
                        Accessor a = ao[0];
                        indices = a.readIntScalars(this);
                    }
                    else
                    {
                        //implicitly reference
                        indices = createSequentialIndices(p);
                    }
                    if (indices != null)
                    {
                        Mesh trisMesh = new Mesh();
                        mesh.applyExtrasTo(trisMesh);
                        trisMesh.setName(p.getName());
                        // Attributes are applied before the metadata step, because
                        // attachStructuralMetadata looks for the user-data vertex elements that
                        // applyAttributes creates.
                        applyAttributes(trisMesh, p);
                        GltfBitReader.createPolygons(trisMesh, indices);
                        attachStructuralMetadata(p, trisMesh);
                        entity = trisMesh;
                    }
                }
                else if (p.getMode() == 0)
                {
                    //points
                    PointCloud pcs = new PointCloud();
                    mesh.applyExtrasTo(pcs);
                    pcs.setName(p.getName());
                    applyAttributes(pcs, p);
                    entity = pcs;
                }
                // Only successful entities are cached. A failed key is tried again by the next
                // primitive with the same key.
                if (entity != null)
                {
                    copyExtensions(entity, mesh);
                    entityCache.put(key,entity);
                }
                // Targets without POSITION are skipped, but t still counts them when picking a
                // weight. With 3 targets and mesh weights [0.5], the channels get 0.5, 0 and 0.
                if (entity instanceof Geometry && !p.getTargets().isEmpty())
                {
                    //bake each morph target into a Shape of one channel, weighted as the mesh's weights say (0 when absent)
                    MorphTargetDeformer deformer = new MorphTargetDeformer();
                    for (int t = 0; t < p.getTargets().size(); t++) {
                        Integer[] poss = { null };
                        if (PathUtils.tryGetValue((HashMap<String, Integer>)(HashMap) p.getTargets().get(t), "POSITION", poss)) {
                            Shape sn = new Shape("");
                            // Each target's POSITION data becomes the Shape's control points
                            // without any adjustment.
                            sn.controlPoints.appendFrom(accessors.get(poss[0].intValue()).getData(this, 1.0));
                            for (int k = 0; k < sn.controlPoints.size(); k++)
                                sn.indices.appendInt(k); //one index per point, as Shape.fromControlPoints gives
                            MorphTargetChannel c0 = new MorphTargetChannel();
                            c0.targets.add(sn); //don't do any adjustment, import as is.
                            c0.setChannelWeight(t < mesh.getWeights().size() ? mesh.getWeights().get(t) : 0);
                            deformer.getChannels().add(c0);
                        }
                    }
                    // The deformer is attached only when at least one target produced a channel.
                    if (!deformer.getChannels().isEmpty())
                        ((Geometry)entity).deformers.add(deformer);
                }
            }
            else{
                entity = cached[0];
            }
            entities[i] = entity;
            //entity is ready, create material for it
            int materialIndex = -1;
            GltfMaterial m = null;
            GltfMaterial[] ms = { m };
            // Materials are built only when the primitive's material index resolves. Otherwise the
            // entity keeps no material index.
            if (ExtensibleProperty.tryGetItem(GltfFactories.gltfMaterial, materials, p.getMaterial(), ms))
            {
                m = ms[0];
                PbrMaterial pm = new PbrMaterial();
                m.applyExtrasTo(pm);
                pm.setName(m.getName());
                if (m.getPbrMetallicRoughness() != null)
                {
                    pm.setAlbedo(GltfBitReader.toVector3Tuple4(m.getPbrMetallicRoughness().getBaseColorFactor()));
                    pm.setMetallicFactor(m.getPbrMetallicRoughness().getMetallicFactor());
                    pm.setRoughnessFactor(m.getPbrMetallicRoughness().getRoughnessFactor());
                    pm.setAlbedoTexture(getTexture(m.getPbrMetallicRoughness().getBaseColorTexture()));
                    pm.setMetallicRoughness(getTexture(m.getPbrMetallicRoughness().getMetallicRoughnessTexture()));
                }
                pm.setNormalTexture(getTexture(m.getNormalTexture()));
                pm.setOcclusionTexture(getTexture(m.getOcclusionTexture()));
                pm.setEmissiveTexture(getTexture(m.getEmissiveTexture()));
                pm.setEmissiveColor(GltfBitReader.toVector3(m.getEmissiveFactor()));
                // Culling is turned off exactly when the glTF material is double-sided.
                pm.culling = !m.isDoubleSided();
                if ("BLEND".equals(m.getAlphaMode()))
                {
                    if (m.getPbrMetallicRoughness() != null)
                    {
                        // BLEND maps base-color alpha to transparency, so alpha 0.25 gives 0.75.
                        // Other alpha modes leave the transparency unset.
                        double alpha = m.getPbrMetallicRoughness().getBaseColorFactor().getFourth();
                        pm.setTransparency(1-alpha);
                    }
                }
                PbrSpecularMaterial sm;
                Material fallback = pm;
                // With specular-glossiness data, the PbrSpecularMaterial becomes the one
                // registered, and the metallic-roughness material is kept as its fallback.
                if (m.specularGlossiness != null)
                {
                    // the specular-glossiness material is used, with the metallic-roughness one as its fallback
                    PbrSpecularGlossinessExtension sgx = m.specularGlossiness;
                    sm = new PbrSpecularMaterial();
                    m.applyExtrasTo(sm);
                    sm.setName(m.getName());
                    sm.setDiffuse(GltfBitReader.toVector3Tuple4(sgx.getDiffuseFactor()));
                    sm.setDiffuseTexture(getTexture(sgx.getDiffuseTexture()));
                    sm.setEmissiveColor(GltfBitReader.toVector3(m.getEmissiveFactor()));
                    sm.setEmissiveTexture(getTexture(m.getEmissiveTexture()));
                    sm.setGlossinessFactor(sgx.getGlossinessFactor());
                    sm.setNormalTexture(getTexture(m.getNormalTexture()));
                    sm.setSpecular(GltfBitReader.toVector3(sgx.getSpecularFactor()));
                    sm.setSpecularGlossinessTexture(getTexture(sgx.getSpecularGlossinessTexture()));
                    sm.setTexture("Occlusion",getTexture(m.getOcclusionTexture()));
                    sm.culling = !m.isDoubleSided();
                    if ("BLEND".equals(m.getAlphaMode()))
                    {
                        // Transparency comes from the extension's diffuse alpha rather than from
                        // the base color.
                        sm.setTransparency(1-sgx.getDiffuseFactor().getFourth());
                    }
                    sm.fallback = pm;
                    fallback = sm;
                }
                copyExtensions(fallback, m);
                int materialIdx;
                // An equal material already in the list is reused by index. Otherwise the new one
                // is appended at the old list size, so with two listed the new index is 2.
                if ((materialIdx = material.indexOf(fallback)) != -1)
                {
                    materialIndex = materialIdx;
                }
                else
                {
                    materialIndex = material.size();
                    material.add(fallback);
                }
            }
            // Applied to the entity in this slot, which may be a cached instance shared with other
            // primitives.
            if (materialIndex != -1 && entities[i] instanceof Geometry)
            {
                Geometry.setAllSameMaterialIndex((Geometry)entities[i], materialIndex);
            }
        }
        return KeyValuePair.of(material.toArray(new Material[material.size()]), entities);
    }

    /**
     * Create a decoded geometry instance with a decoded Draco primitive, the decoded geometry could be a
     * PointCloud or Mesh instance depending on the decoded type.
     *
     * @param prim
     * @return
     */
    private Geometry createDracoGeometry(Gltf2Mesh.Primitive prim) throws IOException, com.aspose.threed.DataFormatException {
        // Returns null when the primitive lacks the extension or its bufferView index is outside
        // the list. Otherwise the compressed bytes of that buffer view are handed to the Draco
        // decoder along with the accessors, the primitive and the extension's attribute map.
        final String DRACO_EXTENSION_NAME = "KHR_draco_mesh_compression";
        Object[] exts = new Object[1];
        if (!PathUtils.tryGetValue(prim.extensions,DRACO_EXTENSION_NAME,exts))
            return null;
        Object ext = exts[0];
        HashMap<String, Object> dracoExt = (HashMap<String, Object>)ext;
        int bufferViewIndex = PathUtils.asInteger(dracoExt.get("bufferView"));
        HashMap<String, Object> dracoAttrs = (HashMap<String, Object>)dracoExt.get("attributes");
        HashMap<Integer, Accessor> accessorMap = new HashMap<Integer, Accessor>();
        for (Map.Entry<String, Integer> entry : prim.getAttributes().entrySet())
        {
            String attrKey = entry.getKey();
            if (entry.getValue() == null)
                continue;
            int semantic = getAttributeId(attrKey);
            if (semantic != -1)
            {
                int accessorId = entry.getValue();
                if (accessorId < 0 || accessorId >= accessors.size())
                    continue;
                accessorMap.put(semantic,accessors.get(accessorId));
            }

        }
        if (bufferViewIndex < 0 || bufferViewIndex >= bufferViews.size())
            return null;
        Gltf2BufferView bv = bufferViews.get(bufferViewIndex);
        // loadBuffer attaches the buffer and checks the view's byte range. It throws
        // ImportException when the buffer index does not resolve or the range is out of bounds, so
        // copyBytes only runs on a validated view.
        bv.loadBuffer(this);
        byte[] content = bv.copyBytes();
        return GltfPlugin.draco().decode(accessors, prim, content, dracoAttrs);
    }

    /**
     * The first four names must match exactly, while the last four are matched by prefix, so
     * "TEXCOORD_1" and "TEXCOORD_0" both give 4. Any other name gives -1, which callers treat as
     * skip.
     */
    static int getAttributeId(String attrName)
    {
        if ("POSITION".equals(attrName))
        {
            return 0;
        }
        else if ("NORMAL".equals(attrName))
        {
            return 1;
        }
        else if ("TANGENT".equals(attrName))
        {
            return 2;
        }
        else if ("BINORMAL".equals(attrName))
        {
            return 3;
        }
        else if (attrName.startsWith("COLOR"))
        {
            return 7;
        }
        else if (attrName.startsWith("TEXCOORD"))
        {
            return 4;
        }
        else if (attrName.startsWith("JOINTS"))
        {
            return 6;
        }
        else if (attrName.startsWith("WEIGHTS"))
        {
            return 5;
        }
        //invalid type
        return -1;
    }

    /**
     * Attach the property tables of the scene's structural metadata to the feature id user data elements of the mesh,
     * as referenced by the primitive's EXT_mesh_features extension
     * @param prim
     * @param resultMesh
     */
    private void attachStructuralMetadata(Gltf2Mesh.Primitive prim, Mesh resultMesh)
    {
        // Runs only when the primitive's EXT_mesh_features extension has a featureIds value that
        // is an Object[]. For each feature id that has both "attribute" and "propertyTable", it
        // attaches the chosen property table to every user-data vertex element named after the
        // attribute.
        Object[] exts = new Object[1];
        Object f;
        Object[] fs = new Object[1];
        // a primitive has mesh features defined
        if(prim.extensions != null
                && PathUtils.tryGetValue(prim.extensions,"EXT_mesh_features",exts)
                && PathUtils.tryGetValue((HashMap<String,Object>)exts[0],"featureIds",fs)
                && (f = fs[0]) instanceof Object[])
        {
            Object[] fids = (Object[])f;
            StructuralMetadata sm = StructuralMetadata.from(targetScene);
            // no valid metadata storage
            if (sm == null)
                return;
            for (int i = 0; i < fids.length; i++)
            {
                Object fid = fids[i];
                HashMap<String,Object> hfid = (HashMap<String,Object>)fid;
                if(hfid.containsKey("attribute") && hfid.containsKey("propertyTable"))
                {
                    int ai = PathUtils.asInteger(hfid.get("attribute"));
                    int pi = PathUtils.asInteger(hfid.get("propertyTable"));
                    // For example, attribute 0 gives the element name "_FEATURE_ID_0".
                    String feature_name = "_FEATURE_ID_" + ai;

                    // search user data element in mesh
                    for (VertexElement e : resultMesh.getVertexElements())
                    {
                        VertexElement ve;
                        // only UserData element is valid for
                        if((ve=e) instanceof VertexElementUserData &&
                                PathUtils.areEqual(ve.getName(), feature_name)
                                && pi >= 0 && pi < sm.getPropertyTables().size())
                        {
                            // The table index must fall within the metadata's property tables,
                            // otherwise the element is left unattached.
                            StructuralMetadata.PropertyTable pt = sm.getPropertyTables().get(pi);
                            pt.attach((VertexElementUserData)ve);
                        }
                    }
                }
            }
        }
    }

    /**
     * Create sequential vertex indices for a primitive without an index accessor, using the count of its
     * first resolvable attribute accessor
     *
     * @param prim
     * @return
     */
    private int[] createSequentialIndices(Gltf2Mesh.Primitive prim)
    {
        // Uses the first attribute, in the map's iteration order, whose accessor resolves, and
        // numbers its elements 0 to count - 1. Returns null when no attribute resolves, and the
        // triangle primitive then produces no entity.
        Accessor acc;
        Accessor[] accs = new Accessor[1];
        for (Map.Entry<String,Integer> entry : prim.getAttributes().entrySet())
        {
            if (entry.getValue() == null)
                continue;

            if (ExtensibleProperty.tryGetItemAt(GltfFactories.accessor,accessors,entry.getValue().intValue(),accs))
            {
                acc = accs[0];
                int[] indices = new int[acc.getCount()];
                for (int i = 0; i < indices.length; i++)
                {
                    indices[i] = i;
                }
                return indices;
            }
        }
        return null;
    }

    /**
     * Apply attributes in glTF primitive(vertex element) to the created geometry
     *
     * @param geo
     * @param prim
     */
    private void applyAttributes(Geometry geo, Gltf2Mesh.Primitive prim) throws IOException {
        // Each attribute whose name parses to a semantic and whose accessor resolves is read with
        // that semantic's default component and applied to the geometry.
        Accessor acc;
        Accessor[] accs = new Accessor[1];
        for (Map.Entry<String,Integer> entry : prim.getAttributes().entrySet())
        {
            VertexFieldSemantic fieldSemantic;
            if ((fieldSemantic = GltfBitReader.parseSemantic(entry.getKey())) != null)
            {
                if(ExtensibleProperty.tryGetItem(GltfFactories.accessor,accessors,entry.getValue(),accs))
                {
                    acc = accs[0];
                    CurveData elementArray = acc.getData(this, GltfBitReader.getDefaultComponent(fieldSemantic));
                    if (elementArray != null)
                    {
                        GltfBitReader.applySemanticData(converter, loadOptions, geo, fieldSemantic, elementArray, null, entry.getKey());
                    }
                    else if (fieldSemantic == VertexFieldSemantic.USER_DATA &&
                            PathUtils.areEqual(acc.getType(),"SCALAR"))
                    {
                        // user data maybe a scalar type attribute, so try import
                        int[] int_array = null;
                        float[] float_array = null;
                        switch (acc.getComponentType())
                        {
                            // integer component types
                            case 5120:
                            case 5121:
                            case 5122:
                            case 5123:
                            case 5124:
                                int_array = acc.readIntScalars(this);
                                GltfBitReader.addUserDataElement(converter, geo, int_array, null, entry.getKey());
                                break;
                            case 5126:
                                float_array = acc.readFloatScalars(this);
                                GltfBitReader.addUserDataElement(converter, geo, float_array, null, entry.getKey());
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null for a missing reference or an unresolved texture index. The scene texture is
     * built once per glTF texture and cached on it, so every material using that texture shares
     * one instance.
     */
    private TextureBase getTexture(GltfTextureInfo ti) throws IOException {
        GltfTexture t;
        GltfTexture[] ts = new GltfTexture[1];
        if (ti == null)
            return null;
        if (!ExtensibleProperty.tryGetItemAt(GltfFactories.gltfTexture, textures, ti.getIndex(), ts))
            return null;
        t = ts[0];
        if (t.texture == null)
        {
            t.texture = loadTexture(t);
        }
        return t.texture;
    }

    /**
     * Load texture from Image source
     *
     * @param t
     * @return
     */
    private TextureBase loadTexture(GltfTexture t) throws IOException {
        // Sampler and image are both optional, and a missing one leaves the holder null. The
        // texture is stored on t before its filters and content are filled in.
        GltfSampler sampler = null;
        GltfSampler[] gs = { sampler };
        Gltf2Image ii = null;
        Gltf2Image[] iis = { ii };
        TextureFilter[] tfs = new TextureFilter[1];
        TextureFilter[] magTfs = new TextureFilter[1];
        Gltf2BufferView bv = null;
        Gltf2BufferView[] bvs = { bv };
        String mimeType = null;
        String[] mts = { mimeType };
        if (t.texture != null)
            return t.texture;
        ExtensibleProperty.tryGetItem(GltfFactories.gltfSampler, samplers, t.getSampler(), gs);
        sampler = gs[0];
        ExtensibleProperty.tryGetItem(GltfFactories.gltf2Image, images, t.getSource(), iis);
        ii = iis[0];
        Texture sceneTexture = null;
        copyExtensions(sceneTexture = new Texture(), t);
        t.applyExtrasTo(sceneTexture);
        t.texture = sceneTexture;
        if (sampler != null)
        {
            // The min-filter call also writes the mip filter into tfs, which is read on the next
            // line.
            sceneTexture.setMinFilter(GltfBitReader.fromGlFilter(sampler.getMinFilter(), tfs));
            sceneTexture.setMipFilter(tfs[0]);
            sceneTexture.setMagFilter(GltfBitReader.fromGlFilter(sampler.getMagFilter(), magTfs));
            sceneTexture.setWrapModeU((GltfBitReader.fromGlWrapMode(sampler.getWrapS())));
            sceneTexture.setWrapModeV((GltfBitReader.fromGlWrapMode(sampler.getWrapT())));
        }
        if (ii != null)
        {
            // A bufferView takes precedence over the uri. A "data:" uri is decoded into content,
            // and any other uri, even null, is kept as a file name.
            if (ii.getBufferView() != null)
            {
                if (ExtensibleProperty.tryGetItem(GltfFactories.gltf2BufferView,bufferViews, ii.getBufferView(), bvs))
                {
                    bv = bvs[0];
                    bv.loadBuffer(this);
                    sceneTexture.setContent(bv.copyBytes());
                }
            }
            else
            {
                if (ii.getUri() != null && ii.getUri().startsWith("data:"))
                {
                    // decode from data URI
                    sceneTexture.setContent(GltfBitReader.decodeDataUri(ii.getUri(), mts));
                }
                else // file name
                {
                    sceneTexture.setFileName(ii.getUri());
                }
            }
        }
        return sceneTexture;
    }

    /**
     * Add used extension to current scene
     *
     * @param name
     */
    public final void addExtensionUsed(String name) {
        // Keeps the list free of duplicates, so a name added twice appears once.
        if (extensionsUsed.contains(name))
            return;
        extensionsUsed.add(name);
    }

    /**
     * Add extensions required to open current file
     *
     * @param name
     */
    public final void addExtensionRequired(String name) {
        if (extensionsRequired.contains(name))
            return;
        extensionsRequired.add(name);
    }

    /**
     * Every list starts empty and sceneIndex starts null. loadFields fills these same instances,
     * and importScene can iterate them even when the JSON lacks a key.
     */
    public Gltf2Document() {
        try {
            entityCache = new HashMap<MeshPrimitiveKey, Entity>();
            accessors = new ArrayList<Accessor>();
            animations = new ArrayList<Gltf2Animation>();
            bufferViews = new ArrayList<Gltf2BufferView>();
            buffers = new ArrayList<Buffer>();
            cameras = new ArrayList<GltfCamera>();
            extensionsRequired = new ArrayList<String>();
            extensionsUsed = new ArrayList<String>();
            images = new ArrayList<Gltf2Image>();
            materials = new ArrayList<GltfMaterial>();
            meshes = new ArrayList<Gltf2Mesh>();
            nodes = new ArrayList<Gltf2Node>();
            samplers = new ArrayList<GltfSampler>();
            sceneIndex = null;
            scenes = new ArrayList<GltfScene>();
            skins = new ArrayList<GltfSkin>();
            textures = new ArrayList<GltfTexture>();
        } catch (Exception e1) {
            throw new RuntimeException(e1);
        }
    }

    /**
     * Empty lists, and a null asset or scene index, are left out of the output. The keys are
     * written in this fixed order.
     */
    @Override
    public final void writeTo(JsonWriter jw) throws IOException {
        jw.beginObject();
        writeListIfNotEmpty(jw, "extensionsUsed", extensionsUsed);
        writeListIfNotEmpty(jw, "extensionsRequired", extensionsRequired);
        writeListIfNotEmpty(jw, "accessors", accessors);
        writeListIfNotEmpty(jw, "animations", animations);
        writeOptional(jw, "asset", asset);
        writeListIfNotEmpty(jw, "buffers", buffers);
        writeListIfNotEmpty(jw, "bufferViews", bufferViews);
        writeListIfNotEmpty(jw, "cameras", cameras);
        writeListIfNotEmpty(jw, "images", images);
        writeListIfNotEmpty(jw, "materials", materials);
        writeListIfNotEmpty(jw, "meshes", meshes);
        writeListIfNotEmpty(jw, "nodes", nodes);
        writeListIfNotEmpty(jw, "samplers", samplers);
        writeOptional(jw, "scene", sceneIndex);
        writeListIfNotEmpty(jw, "scenes", scenes);
        writeListIfNotEmpty(jw, "skins", skins);
        writeListIfNotEmpty(jw, "textures", textures);
        writeExtensions(jw);
        jw.endObject();
    }

    /**
     * Gets the array of accessors 
     */
    public final ArrayList<Accessor> getAccessors() {
        // The getters return the live lists, so callers' changes show up in import and in writeTo.
        return accessors;
    }

    /**
     * Gets the array of keyframe animations 
     */
    public final ArrayList<Gltf2Animation> getAnimations() {
        return animations;
    }

    /**
     * Gets the asset information 
     */
    public final Asset getAsset() {
        return asset;
    }

    public final void setAsset(Asset value) {
        asset = value;
    }

    /**
     * Gets the array of buffer views 
     */
    public final ArrayList<Gltf2BufferView> getBufferViews() {
        return bufferViews;
    }

    /**
     * Gets the array of buffers 
     */
    public final ArrayList<Buffer> getBuffers() {
        return buffers;
    }

    /**
     * Gets the array of cameras 
     */
    public final ArrayList<GltfCamera> getCameras() {
        return cameras;
    }

    /**
     * Gets the extensions required to load this asset 
     */
    public final ArrayList<String> getExtensionsRequired() {
        return extensionsRequired;
    }

    /**
     * Gets the array of extensions used in this asset 
     */
    public final ArrayList<String> getExtensionsUsed() {
        return extensionsUsed;
    }

    /**
     * Gets the array of images 
     */
    public final ArrayList<Gltf2Image> getImages() {
        return images;
    }

    /**
     * Gets the array of materials 
     */
    public final ArrayList<GltfMaterial> getMaterials() {
        return materials;
    }

    public final ArrayList<Gltf2Mesh> getMeshes() {
        return meshes;
    }

    public final ArrayList<Gltf2Node> getNodes() {
        return nodes;
    }

    public final ArrayList<GltfSampler> getSamplers() {
        return samplers;
    }

    /**
     * Sets the index of the default scene 
     */
    public final void setSceneIndex(Integer value) {
        // A value that does not resolve to a scene makes assignSceneRoots fall back to a single
        // scene or attach none.
        sceneIndex = value;
    }

    /**
     * Gets the array of scenes 
     */
    public final ArrayList<GltfScene> getScenes() {
        return scenes;
    }

    public final ArrayList<GltfTexture> getTextures() {
        return textures;
    }

    /**
     * The base fields are loaded first, then each top-level key is read into the list built in the
     * constructor, in JSON order. Scalar fields use holders seeded with their current value, so a
     * missing "asset" or "scene" keeps the earlier value.
     */
    @Override
    public final void loadFields(HashMap<String, Object> obj) {
        Asset[] assets = new Asset[1];
        Integer[] sceneIndices = new Integer[1];
        super.loadFields(obj);
        // Accessors
        ExtensibleProperty.readObjectList(GltfFactories.accessor, obj, "accessors", accessors);
        // Animations
        ExtensibleProperty.readObjectList(GltfFactories.gltf2Animation, obj, "animations", animations);
        // Asset information
        assets[0] = asset;
        ExtensibleProperty.readObject(GltfFactories.asset, obj, "asset", assets);
        asset = assets[0];
        // Buffer Views
        ExtensibleProperty.readObjectList(GltfFactories.gltf2BufferView, obj, "bufferViews", bufferViews);
        // Buffers
        ExtensibleProperty.readObjectList(GltfFactories.buffer, obj, "buffers", buffers);
        // Cameras
        ExtensibleProperty.readObjectList(GltfFactories.gltfCamera, obj, "cameras", cameras);
        // Extensions Required
        ExtensibleProperty.readStringList(obj, "extensionsRequired", extensionsRequired);
        // Extensions Used
        ExtensibleProperty.readStringList(obj, "extensionsUsed", extensionsUsed);
        // Images
        ExtensibleProperty.readObjectList(GltfFactories.gltf2Image, obj, "images", images);
        // Materials
        ExtensibleProperty.readObjectList(GltfFactories.gltfMaterial, obj, "materials", materials);
        // Meshes
        ExtensibleProperty.readObjectList(GltfFactories.gltf2Mesh, obj, "meshes", meshes);
        // Nodes
        ExtensibleProperty.readObjectList(GltfFactories.gltf2Node, obj, "nodes", nodes);
        // Samplers
        ExtensibleProperty.readObjectList(GltfFactories.gltfSampler, obj, "samplers", samplers);
        // "scene"
        sceneIndices[0] = sceneIndex;
        // A document without "scene" leaves sceneIndex null, and assignSceneRoots then uses the
        // only scene if there is exactly one.
        ExtensibleProperty.readIntBoxed(obj, "scene", sceneIndices);
        sceneIndex = sceneIndices[0];
        // Scenes
        ExtensibleProperty.readObjectList(GltfFactories.gltfScene, obj, "scenes", scenes);
        // Skins
        ExtensibleProperty.readObjectList(GltfFactories.gltfSkin, obj, "skins", skins);
        // Textures
        ExtensibleProperty.readObjectList(GltfFactories.gltfTexture, obj, "textures", textures);
        this.loadName(obj);
    }

}
