/*
 * Holds one shared ArrayFactory per glTF JSON object type, which the loaders hand to
 * ExtensibleProperty readers such as readObjectList, readObjectMap and readObject, and which
 * supplies new instances through newElement. Every factory but one comes from the of helper, which
 * wraps a no-argument constructor reference and overrides only newElement. The GltfLoadOptions
 * factory instead spells out array creation, element type, element creation and copying itself.
 * All fields are static finals set once during class initialization, so every caller shares the
 * same factory instances.
 */
package com.aspose.threed;

import java.util.function.Supplier;

/**
 * Factories for the glTF JSON object types, as ExtensibleProperty's readers and lookups take them.
 */
final class GltfFactories {
    /**
     * Only newElement is overridden here, so createArray, elementType and copyOf fall back to what
     * ArrayFactory itself provides.
     */
    private static <T> ArrayFactory<T> of(Supplier<T> supplier) {
        return new ArrayFactory<T>() {
            @Override
            public final Object newElement() {
                // The supplier runs on each call, so with a constructor reference such as
                // Accessor::new each call returns a distinct new object rather than a cached one.
                return supplier.get();
            }
        };
    }

    // Reference factory for GltfLoadOptions, with the same null-slot and shared-copy rules as
    // the other options factories.
    static final ArrayFactory<GltfLoadOptions> gltfLoadOptions = new ArrayFactory<GltfLoadOptions>() {
        @Override
        public final Object createArray(int k) {
            // Builds a GltfLoadOptions[] of length k whose slots all start null. A negative k
            // makes Java throw NegativeArraySizeException.
            return new GltfLoadOptions[k];
        }

        @Override
        public final Class<GltfLoadOptions> elementType() {
            return GltfLoadOptions.class;
        }

        @Override
        public final Object newElement() {
            return new GltfLoadOptions();
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            // The result has the same length as source and a runtime type of GltfLoadOptions[],
            // not Object[]. A null source throws NullPointerException when its length is read.
            GltfLoadOptions[] gltfLoadOptions = new GltfLoadOptions[source.length];
            for (int i = 0; i < source.length; i++) {
                // Only references are copied, so the new array holds the same option objects and
                // null slots stay null. An element that is not a GltfLoadOptions makes the cast
                // throw ClassCastException, and the partly filled copy is never returned.
                gltfLoadOptions[i] = (GltfLoadOptions) source[i];
            }
            return gltfLoadOptions;
        }
    };

    /**
     * Each factory below pairs one glTF type with its no-argument constructor through of. The
     * compiler checks through Supplier<T> that the constructor's class matches the field's type
     * argument.
     */
    static final ArrayFactory<Accessor> accessor = of(Accessor::new);
    static final ArrayFactory<Accessor.AccessorSparse> accessorSparse = of(Accessor.AccessorSparse::new);
    static final ArrayFactory<Accessor.AccessorSparse.AccessorSparseIndices> accessorSparseIndices = of(Accessor.AccessorSparse.AccessorSparseIndices::new);
    static final ArrayFactory<Accessor.AccessorSparse.AccessorSparseValues> accessorSparseValues = of(Accessor.AccessorSparse.AccessorSparseValues::new);
    static final ArrayFactory<Gltf2Animation> gltf2Animation = of(Gltf2Animation::new);
    static final ArrayFactory<Gltf2Animation.AnimationChannel> gltf2AnimationChannel = of(Gltf2Animation.AnimationChannel::new);
    static final ArrayFactory<Gltf2Animation.AnimationChannel.AnimationChannelTarget> animationChannelTarget = of(Gltf2Animation.AnimationChannel.AnimationChannelTarget::new);
    static final ArrayFactory<Gltf2Animation.AnimationSampler> gltf2AnimationSampler = of(Gltf2Animation.AnimationSampler::new);
    static final ArrayFactory<Asset> asset = of(Asset::new);
    static final ArrayFactory<Buffer> buffer = of(Buffer::new);
    static final ArrayFactory<Gltf2BufferView> gltf2BufferView = of(Gltf2BufferView::new);
    static final ArrayFactory<GltfCamera> gltfCamera = of(GltfCamera::new);
    static final ArrayFactory<GltfCamera.OrthographicCamera> orthographicCamera = of(GltfCamera.OrthographicCamera::new);
    static final ArrayFactory<GltfCamera.PerspectiveCamera> perspectiveCamera = of(GltfCamera.PerspectiveCamera::new);
    static final ArrayFactory<Gltf2Image> gltf2Image = of(Gltf2Image::new);
    static final ArrayFactory<GltfMaterial> gltfMaterial = of(GltfMaterial::new);
    static final ArrayFactory<GltfMaterial.NormalTextureInfo> normalTextureInfo = of(GltfMaterial.NormalTextureInfo::new);
    static final ArrayFactory<GltfMaterial.OcclusionTextureInfo> occlusionTextureInfo = of(GltfMaterial.OcclusionTextureInfo::new);
    static final ArrayFactory<GltfMaterial.PbrMetallicRoughness> pbrMetallicRoughness = of(GltfMaterial.PbrMetallicRoughness::new);
    static final ArrayFactory<GltfTextureInfo> gltfTextureInfo = of(GltfTextureInfo::new);
    static final ArrayFactory<Gltf2Document.PbrSpecularGlossinessExtension> pbrSpecularGlossinessExtension = of(Gltf2Document.PbrSpecularGlossinessExtension::new);
    static final ArrayFactory<Gltf2Document.LightsCommonExtension> lightsCommonExtension = of(Gltf2Document.LightsCommonExtension::new);
    static final ArrayFactory<Gltf2Light> gltf2Light = of(Gltf2Light::new);
    static final ArrayFactory<Gltf2Light.AmbientLight> gltf2AmbientLight = of(Gltf2Light.AmbientLight::new);
    static final ArrayFactory<Gltf2Light.DirectionalLight> gltf2DirectionalLight = of(Gltf2Light.DirectionalLight::new);
    static final ArrayFactory<Gltf2Light.PointLight> gltf2PointLight = of(Gltf2Light.PointLight::new);
    static final ArrayFactory<Gltf2Light.SpotLight> gltf2SpotLight = of(Gltf2Light.SpotLight::new);
    static final ArrayFactory<Gltf2Mesh> gltf2Mesh = of(Gltf2Mesh::new);
    /**
     * Gltf2Mesh.Primitive and GltfMesh.Primitive are distinct classes. GltfMesh.loadFields passes
     * gltfPrimitive, not this factory, to readObjectList.
     */
    static final ArrayFactory<Gltf2Mesh.Primitive> gltf2Primitive = of(Gltf2Mesh.Primitive::new);
    static final ArrayFactory<Gltf2Node> gltf2Node = of(Gltf2Node::new);
    static final ArrayFactory<Gltf2Node.KhrMaterialsCommonExtension> khrMaterialsCommonExtension = of(Gltf2Node.KhrMaterialsCommonExtension::new);
    static final ArrayFactory<GltfSampler> gltfSampler = of(GltfSampler::new);
    static final ArrayFactory<GltfScene> gltfScene = of(GltfScene::new);
    static final ArrayFactory<GltfSkin> gltfSkin = of(GltfSkin::new);
    static final ArrayFactory<GltfTexture> gltfTexture = of(GltfTexture::new);
    static final ArrayFactory<GltfAccessor> gltfAccessor = of(GltfAccessor::new);
    static final ArrayFactory<GltfAnimation> gltfAnimation = of(GltfAnimation::new);
    static final ArrayFactory<GltfAnimation.GltfAnimationChannel> gltfAnimationChannel = of(GltfAnimation.GltfAnimationChannel::new);
    static final ArrayFactory<GltfAnimation.GltfAnimationChannel.GltfAnimationTarget> gltfAnimationTarget = of(GltfAnimation.GltfAnimationChannel.GltfAnimationTarget::new);
    static final ArrayFactory<GltfAnimation.GltfAnimationSampler> gltfAnimationSampler = of(GltfAnimation.GltfAnimationSampler::new);
    static final ArrayFactory<GltfAsset> gltfAsset = of(GltfAsset::new);
    static final ArrayFactory<GltfAsset.GltfProfile> gltfProfile = of(GltfAsset.GltfProfile::new);
    static final ArrayFactory<GltfBuffer> gltfBuffer = of(GltfBuffer::new);
    static final ArrayFactory<GltfBufferView> gltfBufferView = of(GltfBufferView::new);
    static final ArrayFactory<Image> image = of(Image::new);
    static final ArrayFactory<Image.BinaryGltfExtension> binaryGltfExtension = of(Image.BinaryGltfExtension::new);
    static final ArrayFactory<ImageSource> imageSource = of(ImageSource::new);
    static final ArrayFactory<MaterialsCommon> materialsCommon = of(MaterialsCommon::new);
    static final ArrayFactory<MaterialsCommon.CommonMaterialValues> commonMaterialValues = of(MaterialsCommon.CommonMaterialValues::new);
    static final ArrayFactory<GltfDocument.CommonMaterials> commonMaterials = of(GltfDocument.CommonMaterials::new);
    static final ArrayFactory<GltfMesh> gltfMesh = of(GltfMesh::new);
    /**
     * GltfMesh.loadFields uses this factory to fill its primitives list in place, so it must build
     * GltfMesh.Primitive and not the Gltf2 variant.
     */
    static final ArrayFactory<GltfMesh.Primitive> gltfPrimitive = of(GltfMesh.Primitive::new);
    static final ArrayFactory<GltfNode> gltfNode = of(GltfNode::new);
    static final ArrayFactory<GltfNode.KhrLightExtension> khrLightExtension = of(GltfNode.KhrLightExtension::new);
    static final ArrayFactory<GltfLight> gltfLight = of(GltfLight::new);
    /**
     * These four GltfLight factories share simple names with the Gltf2Light ones above but build
     * different classes, so the field name, not the simple class name, tells which family is
     * built.
     */
    static final ArrayFactory<GltfLight.AmbientLight> ambientLight = of(GltfLight.AmbientLight::new);
    static final ArrayFactory<GltfLight.DirectionalLight> directionalLight = of(GltfLight.DirectionalLight::new);
    static final ArrayFactory<GltfLight.PointLight> pointLight = of(GltfLight.PointLight::new);
    static final ArrayFactory<GltfLight.SpotLight> spotLight = of(GltfLight.SpotLight::new);
    static final ArrayFactory<GltfProgram> gltfProgram = of(GltfProgram::new);
    static final ArrayFactory<NodeList> nodeList = of(NodeList::new);
    static final ArrayFactory<SkinData> skinData = of(SkinData::new);
    static final ArrayFactory<GltfTechnique> gltfTechnique = of(GltfTechnique::new);
    /**
     * GltfTechnique.loadFields passes this factory to readObjectMap, which fills the technique's
     * existing parameters map.
     */
    static final ArrayFactory<GltfTechnique.TechniqueParameter> techniqueParameter = of(GltfTechnique.TechniqueParameter::new);
    /**
     * TechniqueStates.loadFields and GltfTechnique.loadFields use this factory with readObject for
     * the states object. The TechniqueStates constructor is package-private, and a constructor
     * reference from this same package can still call it.
     */
    static final ArrayFactory<GltfTechnique.TechniqueStates> techniqueStates = of(GltfTechnique.TechniqueStates::new);
    /**
     * TechniqueStates.loadFields uses this factory for the functions object. Each new
     * StateFunctions starts with its constructor's default values, which keys missing from the
     * JSON leave in place.
     */
    static final ArrayFactory<GltfTechnique.TechniqueStates.StateFunctions> stateFunctions = of(GltfTechnique.TechniqueStates.StateFunctions::new);
    static final ArrayFactory<TextureInfo> textureInfo = of(TextureInfo::new);
    static final ArrayFactory<TextureSampler> textureSampler = of(TextureSampler::new);
}
