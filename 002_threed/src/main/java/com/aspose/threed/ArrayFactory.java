/*
 * Keeps one shared factory per element type for making single elements, typed arrays and array
 * copies, so generic code can build a real T[] without knowing T at run time. Each constant is an
 * anonymous subclass that overrides createArray and elementType, and newElement or copyOf where it
 * needs them; create, newArray, wrap and isAssignableTo reach the element type only through those
 * overrides. The vector, matrix, TriangleIndices, IntPair and Keyframe factories pre-fill new
 * arrays with fresh defaults and copy through Struct.byVal. All the rest leave new slots null and
 * copy references. Fields declared without a value are set by the two static blocks at the end.
 */
package com.aspose.threed;

import java.lang.reflect.Array;

/**
 * The base createArray, newElement and elementType throw, so they must be overridden before use;
 * create and newArray go through them.
 */
class ArrayFactory<T>
{
    /**
     * Integer arrays from this factory start as all nulls. With no newElement override, create()
     * reaches the base method and throws NotImplementedException.
     */
    public static final ArrayFactory<Integer> integerFactory = new ArrayFactory<Integer>() {
        @Override
        public final Object createArray(int k) {
            // No element is allocated, so create(3) returns {null, null, null}.
            return new Integer[k];
        }

        @Override
        public final Class<Integer> elementType() {
            return Integer.class;
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            Integer[] integers = new Integer[source.length];
            for (int i = 0; i < source.length; i++) {
                // The cast checks each element, so a Double in the source throws
                // ClassCastException, while a null passes through as null.
                integers[i] = (Integer) source[i];
            }
            return integers;
        }
    };
    /**
     * Value factory for FVector3. Every slot of a new array holds its own default instance, so
     * callers can write fields through arr[i] at once without a null check. newElement gives one
     * more such default.
     */
    public static final ArrayFactory<FVector3> fVector3Factory = new ArrayFactory<FVector3>() {
        @Override
        public final Object createArray(int k) {
            FVector3[] fVector3s = new FVector3[k];
            // Each slot gets a separate object. One shared instance would make a write through one
            // index show at every index.
            for (int i = 0; i < fVector3s.length; i++) {
                fVector3s[i] = new FVector3();
            }
            return fVector3s;
        }

        @Override
        public final Class<FVector3> elementType() {
            return FVector3.class;
        }

        // Lets create() return a new FVector3 instead of throwing.
        @Override
        public final Object newElement() {
            return new FVector3();
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            FVector3[] fVector3s = new FVector3[source.length];
            for (int i = 0; i < source.length; i++) {
                // Each element goes through Struct.byVal rather than being stored directly. A
                // source element that is not an FVector3 throws ClassCastException at the cast.
                fVector3s[i] = Struct.byVal((FVector3) source[i]);
            }
            return fVector3s;
        }
    };
    /**
     * Vector3 counterpart of the FVector3 factory: create(2) gives a Vector3[2] holding two
     * separate default vectors, and create() gives one default vector.
     */
    public static final ArrayFactory<Vector3> vector3Factory = new ArrayFactory<Vector3>() {
        @Override
        public final Object createArray(int k) {
            Vector3[] vector3s = new Vector3[k];
            for (int i = 0; i < vector3s.length; i++) {
                vector3s[i] = new Vector3();
            }
            return vector3s;
        }

        @Override
        public final Class<Vector3> elementType() {
            return Vector3.class;
        }

        @Override
        public final Object newElement() {
            return new Vector3();
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            Vector3[] vector3s = new Vector3[source.length];
            for (int i = 0; i < source.length; i++) {
                vector3s[i] = Struct.byVal((Vector3) source[i]);
            }
            return vector3s;
        }
    };
    /**
     * Same value-factory shape for FVector2. copyOf keeps the source length and order, with one
     * Struct.byVal result per index.
     */
    public static final ArrayFactory<FVector2> fVector2Factory = new ArrayFactory<FVector2>() {
        @Override
        public final Object createArray(int k) {
            FVector2[] fVector2s = new FVector2[k];
            for (int i = 0; i < fVector2s.length; i++) {
                fVector2s[i] = new FVector2();
            }
            return fVector2s;
        }

        @Override
        public final Class<FVector2> elementType() {
            return FVector2.class;
        }

        @Override
        public final Object newElement() {
            return new FVector2();
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            FVector2[] fVector2s = new FVector2[source.length];
            for (int i = 0; i < source.length; i++) {
                fVector2s[i] = Struct.byVal((FVector2) source[i]);
            }
            return fVector2s;
        }
    };
    /**
     * Value factory for FVector4. newArray(0) returns an empty FVector4[], because the fill loop
     * does not run.
     */
    public static final ArrayFactory<FVector4> fVector4Factory = new ArrayFactory<FVector4>() {
        @Override
        public final Object createArray(int k) {
            FVector4[] fVector4s = new FVector4[k];
            for (int i = 0; i < fVector4s.length; i++) {
                fVector4s[i] = new FVector4();
            }
            return fVector4s;
        }

        @Override
        public final Class<FVector4> elementType() {
            return FVector4.class;
        }

        @Override
        public final Object newElement() {
            return new FVector4();
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            FVector4[] fVector4s = new FVector4[source.length];
            for (int i = 0; i < source.length; i++) {
                fVector4s[i] = Struct.byVal((FVector4) source[i]);
            }
            return fVector4s;
        }
    };
    /**
     * Value factory for Vector2, which PolygonData uses for its projected-point buffer. Because
     * createArray pre-fills every slot, PolygonData can assign points[i].x and points[i].y right
     * after allocating.
     */
    public static final ArrayFactory<Vector2> vector2Factory = new ArrayFactory<Vector2>() {
        @Override
        public final Object createArray(int k) {
            Vector2[] vector2s = new Vector2[k];
            for (int i = 0; i < vector2s.length; i++) {
                vector2s[i] = new Vector2();
            }
            return vector2s;
        }

        @Override
        public final Class<Vector2> elementType() {
            return Vector2.class;
        }

        @Override
        public final Object newElement() {
            return new Vector2();
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            Vector2[] vector2s = new Vector2[source.length];
            for (int i = 0; i < source.length; i++) {
                vector2s[i] = Struct.byVal((Vector2) source[i]);
            }
            return vector2s;
        }
    };

    /**
     * Value factory for Matrix4. Each slot of a new Matrix4 array gets its own new Matrix4(), with
     * whatever default state that constructor sets up.
     */
    public static final ArrayFactory<Matrix4> matrix4Factory = new ArrayFactory<Matrix4>() {
        @Override
        public final Object createArray(int k) {
            Matrix4[] matrix4s = new Matrix4[k];
            for (int i = 0; i < matrix4s.length; i++) {
                matrix4s[i] = new Matrix4();
            }
            return matrix4s;
        }

        @Override
        public final Class<Matrix4> elementType() {
            return Matrix4.class;
        }

        @Override
        public final Object newElement() {
            return new Matrix4();
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            Matrix4[] matrix4s = new Matrix4[source.length];
            for (int i = 0; i < source.length; i++) {
                matrix4s[i] = Struct.byVal((Matrix4) source[i]);
            }
            return matrix4s;
        }
    };
    /**
     * Value factory for Vector4. It matches the other vector factories in createArray, elementType
     * and newElement.
     */
    public static final ArrayFactory<Vector4> vector4Factory = new ArrayFactory<Vector4>() {
        @Override
        public final Object createArray(int k) {
            Vector4[] vector4s = new Vector4[k];
            for (int i = 0; i < vector4s.length; i++) {
                vector4s[i] = new Vector4();
            }
            return vector4s;
        }

        @Override
        public final Class<Vector4> elementType() {
            return Vector4.class;
        }

        @Override
        public final Object newElement() {
            return new Vector4();
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            // Length is kept: a 2-element input gives a 2-element Vector4[], and an empty input
            // gives an empty array. A null source throws NullPointerException here.
            Vector4[] vector4s = new Vector4[source.length];
            for (int i = 0; i < source.length; i++) {
                vector4s[i] = Struct.byVal((Vector4) source[i]);
            }
            return vector4s;
        }
    };
    /**
     * Value factory for TriangleIndices. createArray(k) gives k distinct default triples, and copyOf
     * hands each input element to Struct.byVal.
     */
    public static final ArrayFactory<TriangleIndices> triangleIndicesFactory = new ArrayFactory<TriangleIndices>() {
        @Override
        public final Object createArray(int k) {
            TriangleIndices[] triangleIndices = new TriangleIndices[k];
            for (int i = 0; i < triangleIndices.length; i++) {
                triangleIndices[i] = new TriangleIndices();
            }
            return triangleIndices;
        }

        @Override
        public final Class<TriangleIndices> elementType() {
            return TriangleIndices.class;
        }

        // Lets create() return a default TriangleIndices instead of throwing
        // NotImplementedException.
        @Override
        public final Object newElement() {
            return new TriangleIndices();
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            TriangleIndices[] triangleIndices = new TriangleIndices[source.length];
            for (int i = 0; i < source.length; i++) {
                triangleIndices[i] = Struct.byVal((TriangleIndices) source[i]);
            }
            return triangleIndices;
        }
    };
    /**
     * Value factory for IntPair. create(4) returns an IntPair[4] with four separate default pairs,
     * and create() returns one default pair.
     */
    public static final ArrayFactory<IntPair> intPairFactory = new ArrayFactory<IntPair>() {
        @Override
        public final Object createArray(int k) {
            IntPair[] intPairs = new IntPair[k];
            for (int i = 0; i < intPairs.length; i++) {
                intPairs[i] = new IntPair();
            }
            return intPairs;
        }

        @Override
        public final Class<IntPair> elementType() {
            return IntPair.class;
        }

        @Override
        public final Object newElement() {
            return new IntPair();
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            IntPair[] intPairs = new IntPair[source.length];
            for (int i = 0; i < source.length; i++) {
                intPairs[i] = Struct.byVal((IntPair) source[i]);
            }
            return intPairs;
        }
    };
    /**
     * Reference factory for Geometry. New arrays are left full of nulls, and with no newElement
     * override create() throws NotImplementedException. copyOf is shallow: it puts the same
     * Geometry objects into a fresh Geometry[] and rejects other types with ClassCastException.
     */
    public static final ArrayFactory<Geometry> geometryFactory = new ArrayFactory<Geometry>() {
        @Override
        public final Object createArray(int k) {
            return new Geometry[k];
        }

        @Override
        public final Class<Geometry> elementType() {
            return Geometry.class;
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            Geometry[] geometries = new Geometry[source.length];
            for (int i = 0; i < source.length; i++) {
                geometries[i] = (Geometry) source[i];
            }
            return geometries;
        }
    };

    /**
     * Goes through newElement, so for a factory that does not override it this throws
     * NotImplementedException. The cast to T is unchecked under erasure and is not verified at
     * this point.
     */
    public T create()
    {
        return (T) newElement();
    }

    /**
     * Returns the array as Object, so callers cast to the concrete array type, as PolygonData does
     * with (Vector2[]) vector2Factory.create(10).
     */
    public Object create(int length)
    {
        return createArray(length);
    }

    /**
     * Gives the same array as create(int), typed as T[]. The unchecked cast holds at run time
     * because each override builds an array of the real element type, for example a Node[] for
     * nodeFactory.
     */
    public T[] newArray(int length)
    {
        return (T[]) createArray(length);
    }

    /** The elements copied into an array of the element type. */
    public T[] wrap(Object[] elements)
    {
        // Array.newInstance builds an array whose runtime class is elementType()[]. A factory
        // without an elementType override throws NotImplementedException here, and a null input
        // throws NullPointerException at elements.length.
        T[] result = (T[]) Array.newInstance(elementType(), elements.length);
        // System.arraycopy copies references only. It throws ArrayStoreException if an element is
        // not an instance of the element type; null elements are allowed.
        System.arraycopy(elements, 0, result, 0, elements.length);
        return result;
    }

    /**
     * Default for factories that have no single-element constructor; create() ends here and throws
     * for them.
     */
    public Object newElement()
    {
        throw new NotImplementedException();
    }

    /**
     * Every factory in this class overrides createArray, so this throw is reached only by other
     * subclasses or by direct instances.
     */
    public Object createArray(int length)
    {
        throw new NotImplementedException();
    }

    /**
     * Every factory in this class overrides elementType, which wrap and isAssignableTo depend on.
     */
    public Class<T> elementType()
    {
        throw new NotImplementedException();
    }

    /**
     * Fallback copy for factories that do not override it, such as videoFactory and the other
     * factories in its group except markerFactory.
     */
    public Object[] copyOf(Object[] src)
    {
        // An empty input is returned as is, not copied, so the caller gets back the very same
        // array object.
        if (src.length == 0)
        {
            return (T[]) src;
        }
        // The array class comes from the first element, not from elementType(). A null first
        // element throws NullPointerException, and a later element that is not an instance of that
        // class makes the store below throw ArrayStoreException. For {lodGroupA, lodGroupB} the
        // result is a LodGroup[2] holding the same two objects.
        T[] copy = (T[]) Array.newInstance(src[0].getClass(), src.length);
        for (int i = 0; i < src.length; i++)
        {
            copy[i] = (T) src[i];
        }

        return copy;
    }

    /**
     * True when values of the given class can be stored in this factory's arrays, that is, when
     * type is elementType() or a subtype of it. For nodeFactory, Node.class gives true and
     * Object.class gives false.
     */
    public final boolean isAssignableTo(Class<?> type)
    {
        return elementType().isAssignableFrom(type);
    }

    /**
     * Value factory for the raw Keyframe type. New arrays hold separate new Keyframe<>()
     * instances. copyOf passes each element through Struct.byVal after a raw cast, so the type
     * parameter is not checked.
     */
    public static final ArrayFactory<Keyframe> keyframeFactory = new ArrayFactory<Keyframe>() {
        @Override
        public final Object createArray(int k) {
            Keyframe[] keyframes = new Keyframe[k];
            for (int i = 0; i < keyframes.length; i++) {
                keyframes[i] = new Keyframe<>();
            }
            return keyframes;
        }

        @Override
        public final Class<Keyframe> elementType() {
            return Keyframe.class;
        }

        @Override
        public final Object newElement() {
            return new Keyframe<>();
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            Keyframe[] keyframes = new Keyframe[source.length];
            for (int i = 0; i < source.length; i++) {
                keyframes[i] = Struct.byVal((Keyframe) source[i]);
            }
            return keyframes;
        }
    };
    /**
     * These fields have no inline initializer; the static blocks at the end of the class assign
     * them. Java runs static initializers and static blocks in textual order, so these fields stay
     * null until those blocks run, and any earlier initializer that read one of them would get
     * null.
     */
    public static final ArrayFactory<CustomObject> customObjectFactory;
    public static final ArrayFactory<BindPoint> bindPointFactory;
    public static final ArrayFactory<KeyframeSequence> keyframeSequenceFactory;
    public static final ArrayFactory<AnimationNode> animationNodeFactory;
    public static final ArrayFactory<AnimationClip> animStackFactory;
    public static final ArrayFactory<Camera> cameraFactory;
    public static final ArrayFactory<StereoCamera> cameraStereoFactory;
    public static final ArrayFactory<CameraSwitcher> cameraSwitcherFactory;
    public static final ArrayFactory<Bone> boneFactory;
    public static final ArrayFactory<Constraint> constraintFactory;
    public static final ArrayFactory<AimConstraint> constraintAimFactory;
    public static final ArrayFactory<ParentChildConstraint> constraintParentFactory;
    public static final ArrayFactory<PositionFromPositionsConstraint> constraintPositionFactory;
    public static final ArrayFactory<RotationFromRotationsConstraint> constraintRotationFactory;
    public static final ArrayFactory<ScaleFromScalesConstraint> constraintScaleFactory;
    public static final ArrayFactory<InverseKinematicsChain> constraintSingleChainIKFactory;
    public static final ArrayFactory<Scene> sceneFactory;
    public static final ArrayFactory<AssetInfo> assetInfoFactory;
    public static final ArrayFactory<Light> lightFactory;
    public static final ArrayFactory<Mesh> meshFactory;
    public static final ArrayFactory<Node> nodeFactory;
    public static final ArrayFactory<NullNodeAttribute> nullFactory;
    public static final ArrayFactory<NurbsCurve> nurbsCurveFactory;
    public static final ArrayFactory<Pose> poseFactory;
    public static final ArrayFactory<Shape> shapeFactory;
    public static final ArrayFactory<Line> lineFactory;
    public static final ArrayFactory<Skeleton> skeletonFactory;
    public static final ArrayFactory<LambertMaterial> lambertMaterialFactory;
    public static final ArrayFactory<Material> materialFactory;
    public static final ArrayFactory<PhongMaterial> phongMaterialFactory;
    public static final ArrayFactory<Texture> textureFactory;
    public static final ArrayFactory<ProceduralTexture> proceduralTextureFactory;
    public static final ArrayFactory<TextureData> textureDataFactory;
    public static final ArrayFactory<SkinDeformer> skinDeformerFactory;
    public static final ArrayFactory<CacheObject> cacheFactory;
    public static final ArrayFactory<VertexDeformer> vertexCacheDeformerFactory;
    public static final ArrayFactory<Double> doubleFactory;

    /**
     * Assigned in the first of the two static blocks at the end of the class.
     */
    public static final ArrayFactory<CurveGeometry> boundaryFactory;
    // Reference factories for the FBX objects kept only to be read and written again.
    public static final ArrayFactory<Video> videoFactory = new ArrayFactory<Video>() {
        // Like the others in this group, videoFactory overrides only createArray and elementType.
        // New arrays hold nulls, create() throws NotImplementedException, and copyOf falls back to
        // the base copy keyed on the first element's class.
        @Override
        public final Object createArray(int k) {
            return new Video[k];
        }

        @Override
        public final Class<Video> elementType() {
            return Video.class;
        }
    };
    /**
     * Reference factory with the same two overrides as videoFactory; create(2) returns a
     * LodGroup[2] of nulls.
     */
    public static final ArrayFactory<LodGroup> lodGroupFactory = new ArrayFactory<LodGroup>() {
        @Override
        public final Object createArray(int k) {
            return new LodGroup[k];
        }

        @Override
        public final Class<LodGroup> elementType() {
            return LodGroup.class;
        }
    };
    /**
     * LayeredTexture arrays start null-filled, so newArray(n) gives a LayeredTexture[] that
     * callers fill with existing objects.
     */
    public static final ArrayFactory<LayeredTexture> layeredTextureFactory = new ArrayFactory<LayeredTexture>() {
        @Override
        public final Object createArray(int k) {
            return new LayeredTexture[k];
        }

        @Override
        public final Class<LayeredTexture> elementType() {
            return LayeredTexture.class;
        }
    };
    /**
     * DisplayLayer factory. copyOf uses the base method, so an empty input comes back as the same
     * array.
     */
    public static final ArrayFactory<DisplayLayer> displayLayerFactory = new ArrayFactory<DisplayLayer>() {
        @Override
        public final Object createArray(int k) {
            return new DisplayLayer[k];
        }

        @Override
        public final Class<DisplayLayer> elementType() {
            return DisplayLayer.class;
        }
    };
    /**
     * Implementation factory. isAssignableTo(Implementation.class) is true, and wrap builds an
     * Implementation[] through elementType().
     */
    public static final ArrayFactory<Implementation> implementationFactory = new ArrayFactory<Implementation>() {
        @Override
        public final Object createArray(int k) {
            return new Implementation[k];
        }

        @Override
        public final Class<Implementation> elementType() {
            return Implementation.class;
        }
    };
    /**
     * BindingTable factory, the last of the group that relies on the base copyOf.
     */
    public static final ArrayFactory<BindingTable> bindingTableFactory = new ArrayFactory<BindingTable>() {
        @Override
        public final Object createArray(int k) {
            return new BindingTable[k];
        }

        @Override
        public final Class<BindingTable> elementType() {
            return BindingTable.class;
        }
    };
    // Reference factory for MarkerEntity, the FBX "Marker" node attribute.
    public static final ArrayFactory<MarkerEntity> markerFactory = new ArrayFactory<MarkerEntity>() {
        // Unlike the group above, this factory overrides copyOf, so even an empty input yields a
        // new MarkerEntity[] rather than the input itself.
        @Override
        public final Object createArray(int k) {
            return new MarkerEntity[k];
        }

        @Override
        public final Class<MarkerEntity> elementType() {
            return MarkerEntity.class;
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            // Arrays.copyOf keeps the length and copies references. It throws ArrayStoreException
            // if a non-null element is not a MarkerEntity.
            return java.util.Arrays.copyOf(source, source.length, MarkerEntity[].class);
        }
    };

    static {
        // CurveGeometry reference factory: null-filled arrays, no newElement, and a shallow
        // element-by-element copyOf that throws ClassCastException on any other element type.
        boundaryFactory = new ArrayFactory<CurveGeometry>() {
            @Override
            public final Object createArray(int k) {
                return new CurveGeometry[k];
            }

            @Override
            public final Class<CurveGeometry> elementType() {
                return CurveGeometry.class;
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                CurveGeometry[] geometries = new CurveGeometry[source.length];
                for (int i = 0; i < source.length; i++) {
                    geometries[i] = (CurveGeometry) source[i];
                }
                return geometries;
            }
        };
    }

    static {
        // Reference-style factory that still overrides newElement. create() returns a new
        // CustomObject, create(3) returns three nulls, and copyOf reuses the same objects.
        customObjectFactory = new ArrayFactory<CustomObject>() {
            @Override
            public final Object createArray(int k) {
                return new CustomObject[k];
            }

            @Override
            public final Class<CustomObject> elementType() {
                return CustomObject.class;
            }

            @Override
            public final Object newElement() {
                return new CustomObject();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                CustomObject[] objects = new CustomObject[source.length];
                for (int i = 0; i < source.length; i++) {
                    objects[i] = (CustomObject) source[i];
                }
                return objects;
            }
        };
        // BindPoint factory without newElement, so only arrays can be made. copyOf puts the same
        // BindPoint references into a new BindPoint[].
        bindPointFactory = new ArrayFactory<BindPoint>() {
            @Override
            public final Object createArray(int k) {
                return new BindPoint[k];
            }

            @Override
            public final Class<BindPoint> elementType() {
                return BindPoint.class;
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                BindPoint[] points = new BindPoint[source.length];
                for (int i = 0; i < source.length; i++) {
                    points[i] = (BindPoint) source[i];
                }
                return points;
            }
        };
        // create() builds a KeyframeSequence through its no-argument constructor; new arrays hold
        // nulls and copies are shallow.
        keyframeSequenceFactory = new ArrayFactory<KeyframeSequence>() {
            @Override
            public final Object createArray(int k) {
                return new KeyframeSequence[k];
            }

            @Override
            public final Class<KeyframeSequence> elementType() {
                return KeyframeSequence.class;
            }

            @Override
            public final Object newElement() {
                return new KeyframeSequence();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                KeyframeSequence[] sequences = new KeyframeSequence[source.length];
                for (int i = 0; i < source.length; i++) {
                    sequences[i] = (KeyframeSequence) source[i];
                }
                return sequences;
            }
        };
        // Same shape for AnimationNode: a new AnimationNode() for one element, null slots for
        // arrays, and shared references in copies.
        animationNodeFactory = new ArrayFactory<AnimationNode>() {
            @Override
            public final Object createArray(int k) {
                return new AnimationNode[k];
            }

            @Override
            public final Class<AnimationNode> elementType() {
                return AnimationNode.class;
            }

            @Override
            public final Object newElement() {
                return new AnimationNode();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                AnimationNode[] animationNodes = new AnimationNode[source.length];
                for (int i = 0; i < source.length; i++) {
                    animationNodes[i] = (AnimationNode) source[i];
                }
                return animationNodes;
            }
        };
        // The element type is AnimationClip. create() returns a new AnimationClip, and copyOf of a
        // two-clip array gives a new AnimationClip[2] pointing at the same two clips.
        animStackFactory = new ArrayFactory<AnimationClip>() {
            @Override
            public final Object createArray(int k) {
                return new AnimationClip[k];
            }

            @Override
            public final Class<AnimationClip> elementType() {
                return AnimationClip.class;
            }

            @Override
            public final Object newElement() {
                return new AnimationClip();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                AnimationClip[] animationClips = new AnimationClip[source.length];
                for (int i = 0; i < source.length; i++) {
                    animationClips[i] = (AnimationClip) source[i];
                }
                return animationClips;
            }
        };
        // Camera factory: create() returns a new Camera, and isAssignableTo(Camera.class) is true.
        cameraFactory = new ArrayFactory<Camera>() {
            @Override
            public final Object createArray(int k) {
                return new Camera[k];
            }

            @Override
            public final Class<Camera> elementType() {
                return Camera.class;
            }

            @Override
            public final Object newElement() {
                return new Camera();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                Camera[] cameras = new Camera[source.length];
                for (int i = 0; i < source.length; i++) {
                    cameras[i] = (Camera) source[i];
                }
                return cameras;
            }
        };
        // StereoCamera factory without newElement, so it offers arrays and shallow copies only.
        cameraStereoFactory = new ArrayFactory<StereoCamera>() {
            @Override
            public final Object createArray(int k) {
                return new StereoCamera[k];
            }

            @Override
            public final Class<StereoCamera> elementType() {
                return StereoCamera.class;
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                StereoCamera[] stereoCameras = new StereoCamera[source.length];
                for (int i = 0; i < source.length; i++) {
                    stereoCameras[i] = (StereoCamera) source[i];
                }
                return stereoCameras;
            }
        };
        // CameraSwitcher factory without newElement, so create() throws NotImplementedException.
        cameraSwitcherFactory = new ArrayFactory<CameraSwitcher>() {
            @Override
            public final Object createArray(int k) {
                return new CameraSwitcher[k];
            }

            @Override
            public final Class<CameraSwitcher> elementType() {
                return CameraSwitcher.class;
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                CameraSwitcher[] cameraSwitchers = new CameraSwitcher[source.length];
                for (int i = 0; i < source.length; i++) {
                    cameraSwitchers[i] = (CameraSwitcher) source[i];
                }
                return cameraSwitchers;
            }
        };
        // Bone factory with a newElement override, giving a fresh Bone on each create() call.
        boneFactory = new ArrayFactory<Bone>() {
            @Override
            public final Object createArray(int k) {
                return new Bone[k];
            }

            @Override
            public final Class<Bone> elementType() {
                return Bone.class;
            }

            @Override
            public final Object newElement() {
                return new Bone();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                Bone[] bones = new Bone[source.length];
                for (int i = 0; i < source.length; i++) {
                    bones[i] = (Bone) source[i];
                }
                return bones;
            }
        };
        // Constraint factory without newElement; only arrays, shallow copies and type checks are
        // available.
        constraintFactory = new ArrayFactory<Constraint>() {
            @Override
            public final Object createArray(int k) {
                return new Constraint[k];
            }

            @Override
            public final Class<Constraint> elementType() {
                return Constraint.class;
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                Constraint[] constraints = new Constraint[source.length];
                for (int i = 0; i < source.length; i++) {
                    constraints[i] = (Constraint) source[i];
                }
                return constraints;
            }
        };
        // AimConstraint factory. newElement returns a new AimConstraint, and copyOf throws
        // ClassCastException for any element that is not an AimConstraint.
        constraintAimFactory = new ArrayFactory<AimConstraint>() {
            @Override
            public final Object createArray(int k) {
                return new AimConstraint[k];
            }

            @Override
            public final Class<AimConstraint> elementType() {
                return AimConstraint.class;
            }

            @Override
            public final Object newElement() {
                return new AimConstraint();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                AimConstraint[] constraints = new AimConstraint[source.length];
                for (int i = 0; i < source.length; i++) {
                    constraints[i] = (AimConstraint) source[i];
                }
                return constraints;
            }
        };
        // ParentChildConstraint factory with single-element creation and a shallow typed copy.
        constraintParentFactory = new ArrayFactory<ParentChildConstraint>() {
            @Override
            public final Object createArray(int k) {
                return new ParentChildConstraint[k];
            }

            @Override
            public final Class<ParentChildConstraint> elementType() {
                return ParentChildConstraint.class;
            }

            @Override
            public final Object newElement() {
                return new ParentChildConstraint();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                ParentChildConstraint[] constraints = new ParentChildConstraint[source.length];
                for (int i = 0; i < source.length; i++) {
                    constraints[i] = (ParentChildConstraint) source[i];
                }
                return constraints;
            }
        };
        // PositionFromPositionsConstraint factory; create() gives a new instance and create(n)
        // gives n nulls.
        constraintPositionFactory = new ArrayFactory<PositionFromPositionsConstraint>() {
            @Override
            public final Object createArray(int k) {
                return new PositionFromPositionsConstraint[k];
            }

            @Override
            public final Class<PositionFromPositionsConstraint> elementType() {
                return PositionFromPositionsConstraint.class;
            }

            @Override
            public final Object newElement() {
                return new PositionFromPositionsConstraint();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                PositionFromPositionsConstraint[] positionFromPositionsConstraints = new PositionFromPositionsConstraint[source.length];
                for (int i = 0; i < source.length; i++) {
                    positionFromPositionsConstraints[i] = (PositionFromPositionsConstraint) source[i];
                }
                return positionFromPositionsConstraints;
            }
        };
        // RotationFromRotationsConstraint factory, following the same pattern as the position one
        // above.
        constraintRotationFactory = new ArrayFactory<RotationFromRotationsConstraint>() {
            @Override
            public final Object createArray(int k) {
                return new RotationFromRotationsConstraint[k];
            }

            @Override
            public final Class<RotationFromRotationsConstraint> elementType() {
                return RotationFromRotationsConstraint.class;
            }

            @Override
            public final Object newElement() {
                return new RotationFromRotationsConstraint();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                RotationFromRotationsConstraint[] rotationFromRotationsConstraints = new RotationFromRotationsConstraint[source.length];
                for (int i = 0; i < source.length; i++) {
                    rotationFromRotationsConstraints[i] = (RotationFromRotationsConstraint) source[i];
                }
                return rotationFromRotationsConstraints;
            }
        };
        // ScaleFromScalesConstraint factory, following the same pattern again.
        constraintScaleFactory = new ArrayFactory<ScaleFromScalesConstraint>() {
            @Override
            public final Object createArray(int k) {
                return new ScaleFromScalesConstraint[k];
            }

            @Override
            public final Class<ScaleFromScalesConstraint> elementType() {
                return ScaleFromScalesConstraint.class;
            }

            @Override
            public final Object newElement() {
                return new ScaleFromScalesConstraint();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                ScaleFromScalesConstraint[] scaleFromScalesConstraints = new ScaleFromScalesConstraint[source.length];
                for (int i = 0; i < source.length; i++) {
                    scaleFromScalesConstraints[i] = (ScaleFromScalesConstraint) source[i];
                }
                return scaleFromScalesConstraints;
            }
        };
        // InverseKinematicsChain factory held in constraintSingleChainIKFactory; create() returns
        // a new chain.
        constraintSingleChainIKFactory = new ArrayFactory<InverseKinematicsChain>() {
            @Override
            public final Object createArray(int k) {
                return new InverseKinematicsChain[k];
            }

            @Override
            public final Class<InverseKinematicsChain> elementType() {
                return InverseKinematicsChain.class;
            }

            @Override
            public final Object newElement() {
                return new InverseKinematicsChain();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                InverseKinematicsChain[] inverseKinematicsChains = new InverseKinematicsChain[source.length];
                for (int i = 0; i < source.length; i++) {
                    inverseKinematicsChains[i] = (InverseKinematicsChain) source[i];
                }
                return inverseKinematicsChains;
            }
        };
        // Scene factory: create() constructs a new Scene, and create(1) returns a Scene[1] holding
        // null.
        sceneFactory = new ArrayFactory<Scene>() {
            @Override
            public final Object createArray(int k) {
                return new Scene[k];
            }

            @Override
            public final Class<Scene> elementType() {
                return Scene.class;
            }

            @Override
            public final Object newElement() {
                return new Scene();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                Scene[] scenes = new Scene[source.length];
                for (int i = 0; i < source.length; i++) {
                    scenes[i] = (Scene) source[i];
                }
                return scenes;
            }
        };
        // AssetInfo factory with a no-argument newElement and a shallow copyOf.
        assetInfoFactory = new ArrayFactory<AssetInfo>() {
            @Override
            public final Object createArray(int k) {
                return new AssetInfo[k];
            }

            @Override
            public final Class<AssetInfo> elementType() {
                return AssetInfo.class;
            }

            @Override
            public final Object newElement() {
                return new AssetInfo();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                AssetInfo[] assetInfos = new AssetInfo[source.length];
                for (int i = 0; i < source.length; i++) {
                    assetInfos[i] = (AssetInfo) source[i];
                }
                return assetInfos;
            }
        };
        // Light factory. copyOf keeps null elements, since casting null to Light succeeds.
        lightFactory = new ArrayFactory<Light>() {
            @Override
            public final Object createArray(int k) {
                return new Light[k];
            }

            @Override
            public final Class<Light> elementType() {
                return Light.class;
            }

            @Override
            public final Object newElement() {
                return new Light();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                Light[] lights = new Light[source.length];
                for (int i = 0; i < source.length; i++) {
                    lights[i] = (Light) source[i];
                }
                return lights;
            }
        };
        // Mesh factory. copyOf(new Object[]{m}) returns a Mesh[1] whose only element is m itself.
        meshFactory = new ArrayFactory<Mesh>() {
            @Override
            public final Object createArray(int k) {
                return new Mesh[k];
            }

            @Override
            public final Class<Mesh> elementType() {
                return Mesh.class;
            }

            @Override
            public final Object newElement() {
                return new Mesh();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                Mesh[] meshArr = new Mesh[source.length];
                for (int i = 0; i < source.length; i++) {
                    meshArr[i] = (Mesh) source[i];
                }
                return meshArr;
            }
        };
        // Node factory with newElement, so generic code can make default nodes through create().
        nodeFactory = new ArrayFactory<Node>() {
            @Override
            public final Object createArray(int k) {
                return new Node[k];
            }

            @Override
            public final Class<Node> elementType() {
                return Node.class;
            }

            @Override
            public final Object newElement() {
                return new Node();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                Node[] nodes = new Node[source.length];
                for (int i = 0; i < source.length; i++) {
                    nodes[i] = (Node) source[i];
                }
                return nodes;
            }
        };
        // NullNodeAttribute factory held in nullFactory. It has no newElement override, so
        // create() throws.
        nullFactory = new ArrayFactory<NullNodeAttribute>() {
            @Override
            public final Object createArray(int k) {
                return new NullNodeAttribute[k];
            }

            @Override
            public final Class<NullNodeAttribute> elementType() {
                return NullNodeAttribute.class;
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                NullNodeAttribute[] nullNodeAttributes = new NullNodeAttribute[source.length];
                for (int i = 0; i < source.length; i++) {
                    nullNodeAttributes[i] = (NullNodeAttribute) source[i];
                }
                return nullNodeAttributes;
            }
        };
        // NurbsCurve factory that creates new curves through the no-argument constructor.
        nurbsCurveFactory = new ArrayFactory<NurbsCurve>() {
            @Override
            public final Object createArray(int k) {
                return new NurbsCurve[k];
            }

            @Override
            public final Class<NurbsCurve> elementType() {
                return NurbsCurve.class;
            }

            @Override
            public final Object newElement() {
                return new NurbsCurve();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                NurbsCurve[] nurbsCurves = new NurbsCurve[source.length];
                for (int i = 0; i < source.length; i++) {
                    nurbsCurves[i] = (NurbsCurve) source[i];
                }
                return nurbsCurves;
            }
        };
        // Pose factory with newElement and a shallow copy.
        poseFactory = new ArrayFactory<Pose>() {
            @Override
            public final Object createArray(int k) {
                return new Pose[k];
            }

            @Override
            public final Class<Pose> elementType() {
                return Pose.class;
            }

            @Override
            public final Object newElement() {
                return new Pose();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                Pose[] poses = new Pose[source.length];
                for (int i = 0; i < source.length; i++) {
                    poses[i] = (Pose) source[i];
                }
                return poses;
            }
        };
        // Shape factory with newElement and a shallow copy.
        shapeFactory = new ArrayFactory<Shape>() {
            @Override
            public final Object createArray(int k) {
                return new Shape[k];
            }

            @Override
            public final Class<Shape> elementType() {
                return Shape.class;
            }

            @Override
            public final Object newElement() {
                return new Shape();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                Shape[] shapes = new Shape[source.length];
                for (int i = 0; i < source.length; i++) {
                    shapes[i] = (Shape) source[i];
                }
                return shapes;
            }
        };
        // Line factory. An empty source to copyOf gives a new empty Line[].
        lineFactory = new ArrayFactory<Line>() {
            @Override
            public final Object createArray(int k) {
                return new Line[k];
            }

            @Override
            public final Class<Line> elementType() {
                return Line.class;
            }

            @Override
            public final Object newElement() {
                return new Line();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                Line[] lines = new Line[source.length];
                for (int i = 0; i < source.length; i++) {
                    lines[i] = (Line) source[i];
                }
                return lines;
            }
        };
        // Skeleton factory with newElement and a shallow copy.
        skeletonFactory = new ArrayFactory<Skeleton>() {
            @Override
            public final Object createArray(int k) {
                return new Skeleton[k];
            }

            @Override
            public final Class<Skeleton> elementType() {
                return Skeleton.class;
            }

            @Override
            public final Object newElement() {
                return new Skeleton();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                Skeleton[] skeletons = new Skeleton[source.length];
                for (int i = 0; i < source.length; i++) {
                    skeletons[i] = (Skeleton) source[i];
                }
                return skeletons;
            }
        };
        // LambertMaterial factory: create() returns a new LambertMaterial.
        lambertMaterialFactory = new ArrayFactory<LambertMaterial>() {
            @Override
            public final Object createArray(int k) {
                return new LambertMaterial[k];
            }

            @Override
            public final Class<LambertMaterial> elementType() {
                return LambertMaterial.class;
            }

            @Override
            public final Object newElement() {
                return new LambertMaterial();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                LambertMaterial[] lambertMaterials = new LambertMaterial[source.length];
                for (int i = 0; i < source.length; i++) {
                    lambertMaterials[i] = (LambertMaterial) source[i];
                }
                return lambertMaterials;
            }
        };
        // Material factory without newElement, so create() throws NotImplementedException, while
        // the LambertMaterial and PhongMaterial factories can create elements.
        materialFactory = new ArrayFactory<Material>() {
            @Override
            public final Object createArray(int k) {
                return new Material[k];
            }

            @Override
            public final Class<Material> elementType() {
                return Material.class;
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                Material[] materials = new Material[source.length];
                for (int i = 0; i < source.length; i++) {
                    materials[i] = (Material) source[i];
                }
                return materials;
            }
        };
        // PhongMaterial factory with newElement and a shallow copy.
        phongMaterialFactory = new ArrayFactory<PhongMaterial>() {
            @Override
            public final Object createArray(int k) {
                return new PhongMaterial[k];
            }

            @Override
            public final Class<PhongMaterial> elementType() {
                return PhongMaterial.class;
            }

            @Override
            public final Object newElement() {
                return new PhongMaterial();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                PhongMaterial[] phongMaterials = new PhongMaterial[source.length];
                for (int i = 0; i < source.length; i++) {
                    phongMaterials[i] = (PhongMaterial) source[i];
                }
                return phongMaterials;
            }
        };
        // Texture factory with newElement; new arrays hold nulls.
        textureFactory = new ArrayFactory<Texture>() {
            @Override
            public final Object createArray(int k) {
                return new Texture[k];
            }

            @Override
            public final Class<Texture> elementType() {
                return Texture.class;
            }

            @Override
            public final Object newElement() {
                return new Texture();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                Texture[] textures = new Texture[source.length];
                for (int i = 0; i < source.length; i++) {
                    textures[i] = (Texture) source[i];
                }
                return textures;
            }
        };
        // ProceduralTexture factory without newElement.
        proceduralTextureFactory = new ArrayFactory<ProceduralTexture>() {
            @Override
            public final Object createArray(int k) {
                return new ProceduralTexture[k];
            }

            @Override
            public final Class<ProceduralTexture> elementType() {
                return ProceduralTexture.class;
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                ProceduralTexture[] proceduralTextures = new ProceduralTexture[source.length];
                for (int i = 0; i < source.length; i++) {
                    proceduralTextures[i] = (ProceduralTexture) source[i];
                }
                return proceduralTextures;
            }
        };
        // TextureData factory with newElement and a shallow copy.
        textureDataFactory = new ArrayFactory<TextureData>() {
            @Override
            public final Object createArray(int k) {
                return new TextureData[k];
            }

            @Override
            public final Class<TextureData> elementType() {
                return TextureData.class;
            }

            @Override
            public final Object newElement() {
                return new TextureData();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                TextureData[] textureDataArr = new TextureData[source.length];
                for (int i = 0; i < source.length; i++) {
                    textureDataArr[i] = (TextureData) source[i];
                }
                return textureDataArr;
            }
        };
        // SkinDeformer factory: create() returns a new SkinDeformer.
        skinDeformerFactory = new ArrayFactory<SkinDeformer>() {
            @Override
            public final Object createArray(int k) {
                return new SkinDeformer[k];
            }

            @Override
            public final Class<SkinDeformer> elementType() {
                return SkinDeformer.class;
            }

            @Override
            public final Object newElement() {
                return new SkinDeformer();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                SkinDeformer[] skinDeformers = new SkinDeformer[source.length];
                for (int i = 0; i < source.length; i++) {
                    skinDeformers[i] = (SkinDeformer) source[i];
                }
                return skinDeformers;
            }
        };
        // CacheObject factory held in cacheFactory, without newElement.
        cacheFactory = new ArrayFactory<CacheObject>() {
            @Override
            public final Object createArray(int k) {
                return new CacheObject[k];
            }

            @Override
            public final Class<CacheObject> elementType() {
                return CacheObject.class;
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                CacheObject[] objects = new CacheObject[source.length];
                for (int i = 0; i < source.length; i++) {
                    objects[i] = (CacheObject) source[i];
                }
                return objects;
            }
        };
        // VertexDeformer factory held in vertexCacheDeformerFactory, without newElement.
        vertexCacheDeformerFactory = new ArrayFactory<VertexDeformer>() {
            @Override
            public final Object createArray(int k) {
                return new VertexDeformer[k];
            }

            @Override
            public final Class<VertexDeformer> elementType() {
                return VertexDeformer.class;
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                VertexDeformer[] vertexDeformers = new VertexDeformer[source.length];
                for (int i = 0; i < source.length; i++) {
                    vertexDeformers[i] = (VertexDeformer) source[i];
                }
                return vertexDeformers;
            }
        };
        // Double factory. Arrays start as nulls rather than 0.0, there is no newElement, and
        // copyOf throws ClassCastException for a non-Double element such as an Integer.
        doubleFactory = new ArrayFactory<Double>() {
            @Override
            public final Object createArray(int k) {
                return new Double[k];
            }

            @Override
            public final Class<Double> elementType() {
                return Double.class;
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                Double[] dArr = new Double[source.length];
                for (int i = 0; i < source.length; i++) {
                    dArr[i] = (Double) source[i];
                }
                return dArr;
            }
        };
    }
}
