/*
 * Sixteen static ArrayFactory constants, each bound to one element type, are built by the static
 * block when the class is first initialized and are never reassigned. Each factory is an anonymous
 * subclass with up to four methods. createArray(k) returns a typed array of k null slots as an
 * Object, and elementType returns the class literal. newElement runs the no-argument constructor,
 * and copyOf turns an Object[] into a new array of the exact element type holding the same
 * references. Code that holds only an ArrayFactory can thus make, fill and copy arrays whose
 * runtime type matches the element type, and the last factory overrides only the first three
 * methods.
 */
package com.aspose.threed;

/**
 * The COLLADA element factories, by which the reader creates and resolves elements of a type.
 */
final class ColladaTypes {
    /**
     * All sixteen fields are final and each is assigned exactly once in the static block below, in
     * the same order as they are declared.
     */
    public static final ArrayFactory<ColladaSaveOptions> colladaSaveOptionsFactory;
    public static final ArrayFactory<ColladaLoadOptions> colladaLoadOptionsFactory;
    public static final ArrayFactory<ColladaElement> colladaElementFactory;
    public static final ArrayFactory<Animation> animationFactory;
    public static final ArrayFactory<ColladaSource> colladaSourceFactory;
    public static final ArrayFactory<GeometryData> geometryDataFactory;
    public static final ArrayFactory<CameraElement> cameraElementFactory;
    public static final ArrayFactory<LightNode> lightNodeFactory;
    public static final ArrayFactory<EffectInstance> effectInstanceFactory;
    public static final ArrayFactory<ColladaNodes> colladaNodesFactory;
    public static final ArrayFactory<NodeReader> nodeReaderFactory;
    public static final ArrayFactory<ControllerElement> controllerElementFactory;
    public static final ArrayFactory<ColladaAnimationClip> animationClipElementFactory;
    public static final ArrayFactory<ImageRef> imageReferenceFactory;
    public static final ArrayFactory<ColladaVertices> colladaVerticesFactory;
    public static final ArrayFactory<ProfileCommonParser> profileCommonParserFactory;

    static {
        // Reference factory for ColladaSaveOptions, with the null-slot createArray and
        // reference-sharing copyOf used by the other options factories.
        colladaSaveOptionsFactory = new ArrayFactory<ColladaSaveOptions>() {
            // createArray returns Object rather than T[] so one signature serves every element
            // type, and callers cast the result; createArray(0) gives an empty array and a
            // negative k throws NegativeArraySizeException.
            @Override
            public final Object createArray(int k) {
                return new ColladaSaveOptions[k];
            }

            @Override
            public final Class<ColladaSaveOptions> elementType() {
                return ColladaSaveOptions.class;
            }

            // Each call constructs a distinct ColladaSaveOptions with its no-argument constructor;
            // nothing is cached or shared between calls.
            @Override
            public final Object newElement() {
                return new ColladaSaveOptions();
            }

            // copyOf allocates an array of the same length and casts each slot in index order; for
            // example, source [a, null] gives a new ColladaSaveOptions[2] holding a and null,
            // because a null passes the cast, while a null source throws NullPointerException at
            // source.length.
            @Override
            public final Object[] copyOf(Object[] source) {
                ColladaSaveOptions[] options = new ColladaSaveOptions[source.length];
                for (int i = 0; i < source.length; i++) {
                    options[i] = (ColladaSaveOptions) source[i];
                }
                return options;
            }
        };
        // Reference factory for ColladaLoadOptions. Only newElement constructs an instance;
        // createArray and copyOf never do.
        colladaLoadOptionsFactory = new ArrayFactory<ColladaLoadOptions>() {
            @Override
            public final Object createArray(int k) {
                return new ColladaLoadOptions[k];
            }

            @Override
            public final Class<ColladaLoadOptions> elementType() {
                return ColladaLoadOptions.class;
            }

            @Override
            public final Object newElement() {
                return new ColladaLoadOptions();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                // Writing to a slot of the returned array does not change source, but any change
                // made to a shared ColladaLoadOptions object is seen through both arrays.
                ColladaLoadOptions[] options = new ColladaLoadOptions[source.length];
                for (int i = 0; i < source.length; i++) {
                    options[i] = (ColladaLoadOptions) source[i];
                }
                return options;
            }
        };
        // Reference factory for ColladaElement. copyOf gives a new array whose elements are the
        // same ColladaElement objects as the input.
        colladaElementFactory = new ArrayFactory<ColladaElement>() {
            @Override
            public final Object createArray(int k) {
                // The result's runtime type is ColladaElement[]. Storing an object of another type
                // through an Object[] view of it throws ArrayStoreException.
                return new ColladaElement[k];
            }

            // elementType returns the class literal, so every call yields the same Class object,
            // and it equals the component type of the arrays that createArray and copyOf build.
            @Override
            public final Class<ColladaElement> elementType() {
                return ColladaElement.class;
            }

            @Override
            public final Object newElement() {
                return new ColladaElement();
            }

            // A source element whose runtime class is neither ColladaElement nor a subclass throws
            // ClassCastException in the loop, and the partly filled array is dropped; a subclass
            // instance passes the cast and keeps its own class.
            @Override
            public final Object[] copyOf(Object[] source) {
                ColladaElement[] elements = new ColladaElement[source.length];
                for (int i = 0; i < source.length; i++) {
                    elements[i] = (ColladaElement) source[i];
                }
                return elements;
            }
        };
        // Reference factory for Animation. createArray(k) allocates only the array; each slot
        // stays null until filled.
        animationFactory = new ArrayFactory<Animation>() {
            @Override
            public final Object createArray(int k) {
                return new Animation[k];
            }

            @Override
            public final Class<Animation> elementType() {
                return Animation.class;
            }

            // newElement returns Object, so a caller must cast to Animation; the cast always holds
            // because this body only returns new Animation().
            @Override
            public final Object newElement() {
                return new Animation();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                // Because the array is allocated as Animation[], the returned Object[] has
                // Animation[] as its runtime class, and the caller can cast it back to
                // Animation[].
                Animation[] animations = new Animation[source.length];
                for (int i = 0; i < source.length; i++) {
                    animations[i] = (Animation) source[i];
                }
                return animations;
            }
        };
        // Reference factory for ColladaSource. Elements keep their identity through copyOf.
        colladaSourceFactory = new ArrayFactory<ColladaSource>() {
            @Override
            public final Object createArray(int k) {
                return new ColladaSource[k];
            }

            @Override
            public final Class<ColladaSource> elementType() {
                return ColladaSource.class;
            }

            @Override
            public final Object newElement() {
                return new ColladaSource();
            }

            // Lengths are kept: copyOf of an empty source returns a new, empty ColladaSource[]
            // rather than the source array itself.
            @Override
            public final Object[] copyOf(Object[] source) {
                ColladaSource[] colladaSources = new ColladaSource[source.length];
                for (int i = 0; i < source.length; i++) {
                    colladaSources[i] = (ColladaSource) source[i];
                }
                return colladaSources;
            }
        };
        // Reference factory for GeometryData. A created array holds nulls until filled.
        geometryDataFactory = new ArrayFactory<GeometryData>() {
            @Override
            public final Object createArray(int k) {
                return new GeometryData[k];
            }

            @Override
            public final Class<GeometryData> elementType() {
                return GeometryData.class;
            }

            @Override
            public final Object newElement() {
                // Two newElement calls give two separate GeometryData objects, so filling slots
                // with fresh elements never puts one object in two places.
                return new GeometryData();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                GeometryData[] geometryData = new GeometryData[source.length];
                for (int i = 0; i < source.length; i++) {
                    geometryData[i] = (GeometryData) source[i];
                }
                return geometryData;
            }
        };
        // Reference factory for CameraElement: fresh newElement, shared elements on copy.
        cameraElementFactory = new ArrayFactory<CameraElement>() {
            @Override
            public final Object createArray(int k) {
                return new CameraElement[k];
            }

            @Override
            public final Class<CameraElement> elementType() {
                return CameraElement.class;
            }

            @Override
            public final Object newElement() {
                return new CameraElement();
            }

            // The loop runs over source.length slots, so the copy has exactly as many slots as the
            // input; for a source of length 3 it casts source[0], source[1] and source[2] in that
            // order.
            @Override
            public final Object[] copyOf(Object[] source) {
                CameraElement[] cameraElements = new CameraElement[source.length];
                for (int i = 0; i < source.length; i++) {
                    cameraElements[i] = (CameraElement) source[i];
                }
                return cameraElements;
            }
        };
        // Reference factory for LightNode. copyOf throws ClassCastException for a non-LightNode
        // element.
        lightNodeFactory = new ArrayFactory<LightNode>() {
            @Override
            public final Object createArray(int k) {
                // createArray(2) returns a LightNode[2] whose two slots are null, and a caller
                // must fill them, for example with newElement, before reading elements from them.
                return new LightNode[k];
            }

            @Override
            public final Class<LightNode> elementType() {
                return LightNode.class;
            }

            @Override
            public final Object newElement() {
                return new LightNode();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                LightNode[] lightNodes = new LightNode[source.length];
                for (int i = 0; i < source.length; i++) {
                    lightNodes[i] = (LightNode) source[i];
                }
                return lightNodes;
            }
        };
        // Reference factory for EffectInstance. Elements are shared between the input and the
        // copy.
        effectInstanceFactory = new ArrayFactory<EffectInstance>() {
            @Override
            public final Object createArray(int k) {
                return new EffectInstance[k];
            }

            @Override
            public final Class<EffectInstance> elementType() {
                // The result is always EffectInstance.class, never the class of some element, so
                // an array holding subclass instances still reports this type.
                return EffectInstance.class;
            }

            @Override
            public final Object newElement() {
                return new EffectInstance();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                EffectInstance[] effectInstances = new EffectInstance[source.length];
                for (int i = 0; i < source.length; i++) {
                    effectInstances[i] = (EffectInstance) source[i];
                }
                return effectInstances;
            }
        };
        // Reference factory for ColladaNodes: null-filled arrays and reference copies.
        colladaNodesFactory = new ArrayFactory<ColladaNodes>() {
            @Override
            public final Object createArray(int k) {
                return new ColladaNodes[k];
            }

            @Override
            public final Class<ColladaNodes> elementType() {
                return ColladaNodes.class;
            }

            @Override
            public final Object newElement() {
                // Each call builds a ColladaNodes through its no-argument constructor, so whatever
                // state that constructor sets is the starting state of each new element.
                return new ColladaNodes();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                ColladaNodes[] colladaNodesArr = new ColladaNodes[source.length];
                for (int i = 0; i < source.length; i++) {
                    colladaNodesArr[i] = (ColladaNodes) source[i];
                }
                return colladaNodesArr;
            }
        };
        // Reference factory for NodeReader. newElement constructs a fresh reader on each call.
        nodeReaderFactory = new ArrayFactory<NodeReader>() {
            @Override
            public final Object createArray(int k) {
                return new NodeReader[k];
            }

            @Override
            public final Class<NodeReader> elementType() {
                return NodeReader.class;
            }

            @Override
            public final Object newElement() {
                return new NodeReader();
            }

            // Readers are shared rather than copied, so any state a NodeReader holds is the same
            // object through the source array and through the copy.
            @Override
            public final Object[] copyOf(Object[] source) {
                NodeReader[] nodeReaders = new NodeReader[source.length];
                for (int i = 0; i < source.length; i++) {
                    nodeReaders[i] = (NodeReader) source[i];
                }
                return nodeReaders;
            }
        };
        // Reference factory for ControllerElement. copyOf keeps element identity.
        controllerElementFactory = new ArrayFactory<ControllerElement>() {
            @Override
            public final Object createArray(int k) {
                // createArray constructs no elements, so its cost does not depend on
                // ControllerElement's constructor; for k = 4 it gives four null slots.
                return new ControllerElement[k];
            }

            @Override
            public final Class<ControllerElement> elementType() {
                return ControllerElement.class;
            }

            @Override
            public final Object newElement() {
                return new ControllerElement();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                ControllerElement[] controllerElements = new ControllerElement[source.length];
                for (int i = 0; i < source.length; i++) {
                    controllerElements[i] = (ControllerElement) source[i];
                }
                return controllerElements;
            }
        };
        // Reference factory for ColladaAnimationClip, with the same rules as the other Collada
        // element factories here.
        animationClipElementFactory = new ArrayFactory<ColladaAnimationClip>() {
            @Override
            public final Object createArray(int k) {
                return new ColladaAnimationClip[k];
            }

            @Override
            public final Class<ColladaAnimationClip> elementType() {
                return ColladaAnimationClip.class;
            }

            @Override
            public final Object newElement() {
                return new ColladaAnimationClip();
            }

            // For example, a source Object[] holding clips c1 and c2 gives a new
            // ColladaAnimationClip[2] with c1 at index 0 and c2 at index 1, the same objects
            // rather than clones.
            @Override
            public final Object[] copyOf(Object[] source) {
                ColladaAnimationClip[] animationClips = new ColladaAnimationClip[source.length];
                for (int i = 0; i < source.length; i++) {
                    animationClips[i] = (ColladaAnimationClip) source[i];
                }
                return animationClips;
            }
        };
        // Reference factory for ImageRef. createArray(k) leaves all k slots null.
        imageReferenceFactory = new ArrayFactory<ImageRef>() {
            @Override
            public final Object createArray(int k) {
                return new ImageRef[k];
            }

            @Override
            public final Class<ImageRef> elementType() {
                return ImageRef.class;
            }

            // newElement always returns a newly constructed ImageRef and never null.
            @Override
            public final Object newElement() {
                return new ImageRef();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                ImageRef[] imageRefs = new ImageRef[source.length];
                for (int i = 0; i < source.length; i++) {
                    imageRefs[i] = (ImageRef) source[i];
                }
                return imageRefs;
            }
        };
        // Reference factory for ColladaVertices. Copies share their elements with the source.
        colladaVerticesFactory = new ArrayFactory<ColladaVertices>() {
            @Override
            public final Object createArray(int k) {
                return new ColladaVertices[k];
            }

            @Override
            public final Class<ColladaVertices> elementType() {
                return ColladaVertices.class;
            }

            @Override
            public final Object newElement() {
                return new ColladaVertices();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                // Casting slot by slot means a source element of the wrong type fails with
                // ClassCastException at the index where it sits.
                ColladaVertices[] colladaVerticesArr = new ColladaVertices[source.length];
                for (int i = 0; i < source.length; i++) {
                    colladaVerticesArr[i] = (ColladaVertices) source[i];
                }
                return colladaVerticesArr;
            }
        };
        // This factory overrides createArray, elementType and newElement but not copyOf, so a
        // copyOf call on it runs whatever ArrayFactory itself defines.
        profileCommonParserFactory = new ArrayFactory<ProfileCommonParser>() {
            @Override
            public final Object createArray(int k) {
                return new ProfileCommonParser[k];
            }

            @Override
            public final Class<ProfileCommonParser> elementType() {
                return ProfileCommonParser.class;
            }

            @Override
            public final Object newElement() {
                return new ProfileCommonParser();
            }
        };
    }
}
