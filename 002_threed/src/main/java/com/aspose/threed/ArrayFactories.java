package com.aspose.threed;

/**
 * Shared {@link ArrayFactory} instances, one per element type.
 */
final class ArrayFactories {
    /**
     * Fields with initializers run in textual order before the static block, so every factory
     * declared up here already exists when the block starts. If any construction here or in the
     * block throws, class initialization fails: the first use raises ExceptionInInitializerError
     * and every later use raises NoClassDefFoundError.
     */
    public static final ArrayFactory<Cancellation> cancellationFactory = new ArrayFactory<Cancellation>() {
        // Unlike the value factories below, this createArray leaves every slot null. A caller that
        // needs Cancellation objects in the slots must put them there, for example with
        // newElement().
        @Override
        public final Object createArray(int k) {
            // k must not be negative: a negative k throws NegativeArraySizeException, and k = 0
            // gives an empty array.
            return new Cancellation[k];
        }

        // Returns the element class, not the array class: Cancellation.class rather than
        // Cancellation[].class.
        @Override
        public final Class<Cancellation> elementType() {
            return Cancellation.class;
        }

        // newElement builds a fresh Cancellation even though createArray and copyOf never create
        // one, so the three methods do not share one fill rule for this type.
        @Override
        public final Object newElement() {
            return new Cancellation();
        }

        // Copies references only. The returned array is new, but element i is the same
        // Cancellation object as arg0[i], so a change made through one array shows through the
        // other.
        @Override
        public final Object[] copyOf(Object[] arg0) {
            // A null arg0 throws NullPointerException here at arg0.length. An empty input gives an
            // empty Cancellation[] rather than null.
            Cancellation[] cancellations = new Cancellation[arg0.length];
            for (int i = 0; i < arg0.length; i++) {
                // An element that is not a Cancellation throws ClassCastException at this cast,
                // and the partly filled array is dropped. A null element passes the cast and stays
                // null.
                cancellations[i] = (Cancellation) arg0[i];
            }
            return cancellations;
        }
    };
    /**
     * Value factory for Vector4. createArray(k) makes k separate default instances, newElement
     * makes one more, and copyOf routes every element through Struct.byVal.
     */
    public static final ArrayFactory<Vector4> vector4Factory = new ArrayFactory<Vector4>() {
        @Override
        public final Object createArray(int k) {
            // The declared return type is Object, so a caller's cast must match the runtime class
            // Vector4[]. Casting it to another array type throws ClassCastException.
            Vector4[] vector4s = new Vector4[k];
            // Every slot gets its own default Vector4, so the array never holds nulls.
            // createArray(3) returns three distinct objects, not one shared instance, so element i
            // can be written without a null check.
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
            // Each call yields a new default instance. Callers that reuse the result share it,
            // because nothing here caches or pools it.
            return new Vector4();
        }

        // Value-style copy. Each element goes through Struct.byVal instead of being stored as it
        // is, which sets these factories apart from the reference factories further down.
        @Override
        public final Object[] copyOf(Object[] arg0) {
            // Length is kept: a 2-element input gives a 2-element Vector4[], and an empty input
            // gives an empty array. A null arg0 throws NullPointerException here.
            Vector4[] vector4s = new Vector4[arg0.length];
            for (int i = 0; i < arg0.length; i++) {
                // An element that is not a Vector4 fails this cast with ClassCastException before
                // Struct.byVal is reached, and no array is returned.
                vector4s[i] = Struct.byVal((Vector4) arg0[i]);
            }
            return vector4s;
        }
    };
    /**
     * Value factory for FVector2, following the same pattern as fVector3Factory: pre-filled arrays
     * from createArray and Struct.byVal in copyOf.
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
        public final Object[] copyOf(Object[] arg0) {
            FVector2[] fVector2s = new FVector2[arg0.length];
            for (int i = 0; i < arg0.length; i++) {
                fVector2s[i] = Struct.byVal((FVector2) arg0[i]);
            }
            return fVector2s;
        }
    };
    /**
     * Value factory for Matrix4. createArray(4) constructs four default Matrix4 objects up front,
     * one per slot, and none of them are shared.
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
        public final Object[] copyOf(Object[] arg0) {
            Matrix4[] matrix4s = new Matrix4[arg0.length];
            for (int i = 0; i < arg0.length; i++) {
                // Each matrix passes through Struct.byVal. The cast precedes the call, so a
                // non-Matrix4 element throws ClassCastException first.
                matrix4s[i] = Struct.byVal((Matrix4) arg0[i]);
            }
            return matrix4s;
        }
    };
    /**
     * Value factory for Vector3. Pre-filled arrays, a fresh default element per newElement call,
     * and element-wise Struct.byVal on copy.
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
        public final Object[] copyOf(Object[] arg0) {
            Vector3[] vector3s = new Vector3[arg0.length];
            for (int i = 0; i < arg0.length; i++) {
                vector3s[i] = Struct.byVal((Vector3) arg0[i]);
            }
            return vector3s;
        }
    };
    /**
     * Value factory for Interval. createArray fills every slot with its own default Interval;
     * copyOf maps each input element through Struct.byVal.
     */
    public static final ArrayFactory<Interval> intervalFactory = new ArrayFactory<Interval>() {
        @Override
        public final Object createArray(int k) {
            Interval[] intervals = new Interval[k];
            for (int i = 0; i < intervals.length; i++) {
                intervals[i] = new Interval();
            }
            return intervals;
        }

        @Override
        public final Class<Interval> elementType() {
            return Interval.class;
        }

        @Override
        public final Object newElement() {
            return new Interval();
        }

        @Override
        public final Object[] copyOf(Object[] arg0) {
            Interval[] intervals = new Interval[arg0.length];
            for (int i = 0; i < arg0.length; i++) {
                intervals[i] = Struct.byVal((Interval) arg0[i]);
            }
            return intervals;
        }
    };
    /**
     * Value factory for IndexTriple2. createArray(k) gives k distinct default triples, and copyOf
     * hands each input element to Struct.byVal.
     */
    public static final ArrayFactory<IndexTriple2> indexTriple2Factory = new ArrayFactory<IndexTriple2>() {
        @Override
        public final Object createArray(int k) {
            IndexTriple2[] indexTriple2s = new IndexTriple2[k];
            for (int i = 0; i < indexTriple2s.length; i++) {
                indexTriple2s[i] = new IndexTriple2();
            }
            return indexTriple2s;
        }

        @Override
        public final Class<IndexTriple2> elementType() {
            return IndexTriple2.class;
        }

        @Override
        public final Object newElement() {
            return new IndexTriple2();
        }

        @Override
        public final Object[] copyOf(Object[] arg0) {
            IndexTriple2[] indexTriple2s = new IndexTriple2[arg0.length];
            for (int i = 0; i < arg0.length; i++) {
                indexTriple2s[i] = Struct.byVal((IndexTriple2) arg0[i]);
            }
            return indexTriple2s;
        }
    };
    /**
     * Value factory for ShortStruct6: pre-filled createArray, fresh newElement, Struct.byVal per
     * element in copyOf.
     */
    public static final ArrayFactory<ShortStruct6> shortStruct6Factory = new ArrayFactory<ShortStruct6>() {
        @Override
        public final Object createArray(int k) {
            ShortStruct6[] shortStruct6s = new ShortStruct6[k];
            for (int i = 0; i < shortStruct6s.length; i++) {
                shortStruct6s[i] = new ShortStruct6();
            }
            return shortStruct6s;
        }

        @Override
        public final Class<ShortStruct6> elementType() {
            return ShortStruct6.class;
        }

        @Override
        public final Object newElement() {
            return new ShortStruct6();
        }

        @Override
        public final Object[] copyOf(Object[] arg0) {
            ShortStruct6[] shortStruct6s = new ShortStruct6[arg0.length];
            for (int i = 0; i < arg0.length; i++) {
                shortStruct6s[i] = Struct.byVal((ShortStruct6) arg0[i]);
            }
            return shortStruct6s;
        }
    };
    /**
     * Value factory for ElementRecord. The copy loop's bound and the new array's length both come
     * from arg0.length, so the output is never shorter or longer than the input.
     */
    public static final ArrayFactory<ElementRecord> elementRecordFactory = new ArrayFactory<ElementRecord>() {
        @Override
        public final Object createArray(int k) {
            ElementRecord[] elementRecords = new ElementRecord[k];
            for (int i = 0; i < elementRecords.length; i++) {
                elementRecords[i] = new ElementRecord();
            }
            return elementRecords;
        }

        @Override
        public final Class<ElementRecord> elementType() {
            return ElementRecord.class;
        }

        @Override
        public final Object newElement() {
            return new ElementRecord();
        }

        @Override
        public final Object[] copyOf(Object[] arg0) {
            ElementRecord[] elementRecords = new ElementRecord[arg0.length];
            for (int i = 0; i < arg0.length; i++) {
                elementRecords[i] = Struct.byVal((ElementRecord) arg0[i]);
            }
            return elementRecords;
        }
    };
    /**
     * Value factory for the top-level IntPair. This is a different type from CornerTable.IntPair,
     * which has its own factory further down; an array from one cannot hold elements of the other.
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
        public final Object[] copyOf(Object[] arg0) {
            IntPair[] intPairs = new IntPair[arg0.length];
            for (int i = 0; i < arg0.length; i++) {
                intPairs[i] = Struct.byVal((IntPair) arg0[i]);
            }
            return intPairs;
        }
    };
    /**
     * Value factory for Quaternion. Each slot gets whatever state the no-argument Quaternion
     * constructor gives it; this factory sets no fields itself.
     */
    public static final ArrayFactory<Quaternion> quaternionFactory = new ArrayFactory<Quaternion>() {
        @Override
        public final Object createArray(int k) {
            Quaternion[] quaternions = new Quaternion[k];
            for (int i = 0; i < quaternions.length; i++) {
                quaternions[i] = new Quaternion();
            }
            return quaternions;
        }

        @Override
        public final Class<Quaternion> elementType() {
            return Quaternion.class;
        }

        @Override
        public final Object newElement() {
            return new Quaternion();
        }

        @Override
        public final Object[] copyOf(Object[] arg0) {
            Quaternion[] quaternions = new Quaternion[arg0.length];
            for (int i = 0; i < arg0.length; i++) {
                quaternions[i] = Struct.byVal((Quaternion) arg0[i]);
            }
            return quaternions;
        }
    };
    /**
     * Keyframe is used raw throughout this factory. createArray and newElement build it with the
     * diamond, and elementType returns the raw Keyframe.class because type arguments are not kept
     * at run time.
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

        // The return type is the raw Class<Keyframe>. A Class object for a parameterized Keyframe
        // does not exist, so callers cannot tell element type arguments apart through this method.
        @Override
        public final Class<Keyframe> elementType() {
            return Keyframe.class;
        }

        @Override
        public final Object newElement() {
            return new Keyframe<>();
        }

        @Override
        public final Object[] copyOf(Object[] arg0) {
            Keyframe[] keyframes = new Keyframe[arg0.length];
            for (int i = 0; i < arg0.length; i++) {
                // The raw cast is unchecked for type arguments. Any Keyframe passes, whatever it
                // was parameterized with, and only non-Keyframe elements throw ClassCastException.
                keyframes[i] = Struct.byVal((Keyframe) arg0[i]);
            }
            return keyframes;
        }
    };
    /**
     * Value factory for the nested FontFile.TableDirectory.TableRecord. The qualified name is
     * needed everywhere here because the type is nested three levels deep.
     */
    public static final ArrayFactory<FontFile.TableDirectory.TableRecord> tableRecordFactory = new ArrayFactory<FontFile.TableDirectory.TableRecord>() {
        @Override
        public final Object createArray(int k) {
            FontFile.TableDirectory.TableRecord[] tableRecords = new FontFile.TableDirectory.TableRecord[k];
            for (int i = 0; i < tableRecords.length; i++) {
                tableRecords[i] = new FontFile.TableDirectory.TableRecord();
            }
            return tableRecords;
        }

        @Override
        public final Class<FontFile.TableDirectory.TableRecord> elementType() {
            return FontFile.TableDirectory.TableRecord.class;
        }

        @Override
        public final Object newElement() {
            return new FontFile.TableDirectory.TableRecord();
        }

        @Override
        public final Object[] copyOf(Object[] arg0) {
            FontFile.TableDirectory.TableRecord[] tableRecords = new FontFile.TableDirectory.TableRecord[arg0.length];
            for (int i = 0; i < arg0.length; i++) {
                // Each record goes through Struct.byVal; the cast to TableRecord comes first, so a
                // wrong element type fails with ClassCastException.
                tableRecords[i] = Struct.byVal((FontFile.TableDirectory.TableRecord) arg0[i]);
            }
            return tableRecords;
        }
    };
    /**
     * Value factory for BitTreeDecoder. createArray(k) constructs k independent decoders, so state
     * held in one slot is not visible through another.
     */
    public static final ArrayFactory<BitTreeDecoder> bitTreeDecoderFactory = new ArrayFactory<BitTreeDecoder>() {
        @Override
        public final Object createArray(int k) {
            BitTreeDecoder[] bitTreeDecoders = new BitTreeDecoder[k];
            for (int i = 0; i < bitTreeDecoders.length; i++) {
                bitTreeDecoders[i] = new BitTreeDecoder();
            }
            return bitTreeDecoders;
        }

        @Override
        public final Class<BitTreeDecoder> elementType() {
            return BitTreeDecoder.class;
        }

        @Override
        public final Object newElement() {
            return new BitTreeDecoder();
        }

        @Override
        public final Object[] copyOf(Object[] arg0) {
            BitTreeDecoder[] bitTreeDecoders = new BitTreeDecoder[arg0.length];
            for (int i = 0; i < arg0.length; i++) {
                bitTreeDecoders[i] = Struct.byVal((BitTreeDecoder) arg0[i]);
            }
            return bitTreeDecoders;
        }
    };
    /**
     * Value factory for BitModel. Each slot receives its own BitModel, so createArray(2) yields
     * two objects that can be changed separately.
     */
    public static final ArrayFactory<BitModel> bitModelFactory = new ArrayFactory<BitModel>() {
        @Override
        public final Object createArray(int k) {
            BitModel[] bitModelArr = new BitModel[k];
            for (int i = 0; i < bitModelArr.length; i++) {
                bitModelArr[i] = new BitModel();
            }
            return bitModelArr;
        }

        @Override
        public final Class<BitModel> elementType() {
            return BitModel.class;
        }

        @Override
        public final Object newElement() {
            return new BitModel();
        }

        @Override
        public final Object[] copyOf(Object[] arg0) {
            BitModel[] bitModelArr = new BitModel[arg0.length];
            for (int i = 0; i < arg0.length; i++) {
                bitModelArr[i] = Struct.byVal((BitModel) arg0[i]);
            }
            return bitModelArr;
        }
    };
    /**
     * Value factory for LzmaDecoder.LiteralCoder.ProbabilityTable. Every slot is filled with a new
     * table, so no slot starts null.
     */
    public static final ArrayFactory<LzmaDecoder.LiteralCoder.ProbabilityTable> probabilityTableFactory = new ArrayFactory<LzmaDecoder.LiteralCoder.ProbabilityTable>() {
        @Override
        public final Object createArray(int k) {
            LzmaDecoder.LiteralCoder.ProbabilityTable[] probabilityTables = new LzmaDecoder.LiteralCoder.ProbabilityTable[k];
            for (int i = 0; i < probabilityTables.length; i++) {
                probabilityTables[i] = new LzmaDecoder.LiteralCoder.ProbabilityTable();
            }
            return probabilityTables;
        }

        @Override
        public final Class<LzmaDecoder.LiteralCoder.ProbabilityTable> elementType() {
            return LzmaDecoder.LiteralCoder.ProbabilityTable.class;
        }

        @Override
        public final Object newElement() {
            return new LzmaDecoder.LiteralCoder.ProbabilityTable();
        }

        @Override
        public final Object[] copyOf(Object[] arg0) {
            LzmaDecoder.LiteralCoder.ProbabilityTable[] probabilityTables = new LzmaDecoder.LiteralCoder.ProbabilityTable[arg0.length];
            for (int i = 0; i < arg0.length; i++) {
                probabilityTables[i] = Struct.byVal((LzmaDecoder.LiteralCoder.ProbabilityTable) arg0[i]);
            }
            return probabilityTables;
        }
    };
    /**
     * Value factory for VertexDeclaration.SemanticSlot, following the pre-fill and Struct.byVal
     * pattern of the other value factories.
     */
    public static final ArrayFactory<VertexDeclaration.SemanticSlot> semanticSlotFactory = new ArrayFactory<VertexDeclaration.SemanticSlot>() {
        @Override
        public final Object createArray(int k) {
            VertexDeclaration.SemanticSlot[] semanticSlots = new VertexDeclaration.SemanticSlot[k];
            for (int i = 0; i < semanticSlots.length; i++) {
                semanticSlots[i] = new VertexDeclaration.SemanticSlot();
            }
            return semanticSlots;
        }

        @Override
        public final Class<VertexDeclaration.SemanticSlot> elementType() {
            return VertexDeclaration.SemanticSlot.class;
        }

        @Override
        public final Object newElement() {
            return new VertexDeclaration.SemanticSlot();
        }

        @Override
        public final Object[] copyOf(Object[] arg0) {
            VertexDeclaration.SemanticSlot[] semanticSlots = new VertexDeclaration.SemanticSlot[arg0.length];
            for (int i = 0; i < arg0.length; i++) {
                semanticSlots[i] = Struct.byVal((VertexDeclaration.SemanticSlot) arg0[i]);
            }
            return semanticSlots;
        }
    };
    /**
     * Integer slots stay null after createArray, and this factory does not override newElement, so
     * the ArrayFactory default applies to it.
     */
    public static final ArrayFactory<Integer> integerFactory = new ArrayFactory<Integer>() {
        @Override
        public final Object createArray(int k) {
            return new Integer[k];
        }

        @Override
        public final Class<Integer> elementType() {
            return Integer.class;
        }

        // No Struct.byVal here. Integer objects cannot be changed, so sharing them between the
        // input and the copy cannot let one array alter the other's values.
        @Override
        public final Object[] copyOf(Object[] arg0) {
            Integer[] integers = new Integer[arg0.length];
            for (int i = 0; i < arg0.length; i++) {
                // A null element is kept as null. Unboxing happens only where a caller reads it
                // into an int, and a null would throw NullPointerException there.
                integers[i] = (Integer) arg0[i];
            }
            return integers;
        }
    };
    /**
     * Value factory for CornerTable.IntPair, kept apart from intPairFactory because the two
     * IntPair types are unrelated classes with the same simple name.
     */
    public static final ArrayFactory<CornerTable.IntPair> cornerIntPairFactory = new ArrayFactory<CornerTable.IntPair>() {
        @Override
        public final Object createArray(int k) {
            CornerTable.IntPair[] intPairs = new CornerTable.IntPair[k];
            for (int i = 0; i < intPairs.length; i++) {
                intPairs[i] = new CornerTable.IntPair();
            }
            return intPairs;
        }

        @Override
        public final Class<CornerTable.IntPair> elementType() {
            return CornerTable.IntPair.class;
        }

        @Override
        public final Object newElement() {
            return new CornerTable.IntPair();
        }

        @Override
        public final Object[] copyOf(Object[] arg0) {
            CornerTable.IntPair[] intPairs = new CornerTable.IntPair[arg0.length];
            for (int i = 0; i < arg0.length; i++) {
                // Casting to CornerTable.IntPair, not the top-level IntPair; an element of the
                // other IntPair type throws ClassCastException.
                intPairs[i] = Struct.byVal((CornerTable.IntPair) arg0[i]);
            }
            return intPairs;
        }
    };
    /**
     * These finals have no initializer, so the static block below must assign each one exactly
     * once. Adding a field here without a matching assignment there, or assigning one twice, stops
     * the class from compiling.
     */
    public static final ArrayFactory<RansDecoder.SymbolRange> symbolRangeFactory;
    public static final ArrayFactory<LzmaBase.ProbRange> probRangeFactory;
    public static final ArrayFactory<TokenParser.Token> tokenFactory;
    public static final ArrayFactory<MeshTopology.Entry> meshTopologyEntryFactory;
    public static final ArrayFactory<A3dwSaveOptions> a3dwSaveOptionsFactory;
    public static final ArrayFactory<RvmSaveOptions> rvmSaveOptionsFactory;
    public static final ArrayFactory<RvmLoadOptions> rvmLoadOptionsFactory;
    public static final ArrayFactory<ColladaSaveOptions> colladaSaveOptionsFactory;
    public static final ArrayFactory<ColladaLoadOptions> colladaLoadOptionsFactory;
    public static final ArrayFactory<ColladaElement> colladaElementFactory;
    public static final ArrayFactory<Animation> animationFactory;
    public static final ArrayFactory<DracoSaveOptions> dracoSaveOptionsFactory;
    public static final ArrayFactory<CustomObject> customObjectFactory;
    public static final ArrayFactory<BindPoint> bindPointFactory;
    public static final ArrayFactory<KeyframeSequence> keyframeSequenceFactory;
    public static final ArrayFactory<AnimationNode> animationNodeFactory;
    public static final ArrayFactory<AnimationClip> animationClipFactory;
    public static final ArrayFactory<CurveGeometry> curveGeometryFactory;
    public static final ArrayFactory<CacheObject> cacheObjectFactory;
    public static final ArrayFactory<Camera> cameraFactory;
    public static final ArrayFactory<StereoCamera> stereoCameraFactory;
    public static final ArrayFactory<CameraSwitcher> cameraSwitcherFactory;
    public static final ArrayFactory<CharacterNode> characterNodeFactory;
    public static final ArrayFactory<Bone> boneFactory;
    public static final ArrayFactory<Constraint> constraintFactory;
    public static final ArrayFactory<AimConstraint> aimConstraintFactory;
    public static final ArrayFactory<ParentChildConstraint> parentChildConstraintFactory;
    public static final ArrayFactory<PositionFromPositionsConstraint> positionFromPositionsConstraintFactory;
    public static final ArrayFactory<RotationFromRotationsConstraint> rotationFromRotationsConstraintFactory;
    public static final ArrayFactory<ScaleFromScalesConstraint> scaleFromScalesConstraintFactory;
    public static final ArrayFactory<InverseKinematicsChain> inverseKinematicsChainFactory;
    public static final ArrayFactory<Scene> sceneFactory;
    public static final ArrayFactory<AssetInfo> assetInfoFactory;
    public static final ArrayFactory<Geometry> geometryFactory;
    public static final ArrayFactory<FbxGlobalSettings> fbxGlobalSettingsFactory;
    public static final ArrayFactory<Light> lightFactory;
    public static final ArrayFactory<GeometryRecord> geometryRecordFactory;
    public static final ArrayFactory<Mesh> meshFactory;
    public static final ArrayFactory<Node> nodeFactory;
    public static final ArrayFactory<NullNodeAttribute> nullNodeAttributeFactory;
    public static final ArrayFactory<NurbsCurve> nurbsCurveFactory;
    public static final ArrayFactory<NurbsSurface> nurbsSurfaceFactory;
    public static final ArrayFactory<Patch> patchFactory;
    public static final ArrayFactory<Pose> poseFactory;
    public static final ArrayFactory<Shape> shapeFactory;
    public static final ArrayFactory<Line> lineFactory;
    public static final ArrayFactory<Skeleton> skeletonFactory;
    public static final ArrayFactory<LambertMaterial> lambertMaterialFactory;
    public static final ArrayFactory<Material> materialFactory;
    public static final ArrayFactory<PhongMaterial> phongMaterialFactory;
    public static final ArrayFactory<Texture> textureFactory;
    public static final ArrayFactory<ProceduralTexture> proceduralTextureFactory;
    public static final ArrayFactory<TextureList> textureListFactory;
    public static final ArrayFactory<TextureData> textureDataFactory;
    public static final ArrayFactory<TrimmedNurbsGeometry> trimmedNurbsGeometryFactory;
    public static final ArrayFactory<VertexDeformer> vertexDeformerFactory;
    public static final ArrayFactory<FileTexture> fileTextureFactory;
    public static final ArrayFactory<MorphTargetDeformer> morphTargetDeformerFactory;
    public static final ArrayFactory<SkinDeformer> skinDeformerFactory;
    public static final ArrayFactory<MorphTargetChannel> morphTargetChannelFactory;
    public static final ArrayFactory<NodeGroup> nodeGroupFactory;
    public static final ArrayFactory<ShaderMaterialImpl> shaderMaterialImplFactory;
    public static final ArrayFactory<ShaderDefinition> shaderDefinitionFactory;
    public static final ArrayFactory<NodeAttribute> nodeAttributeFactory;
    public static final ArrayFactory<FbxLoadOptions> fbxLoadOptionsFactory;
    public static final ArrayFactory<GltfLoadOptions> gltfLoadOptionsFactory;
    public static final ArrayFactory<Html5SaveOptions> html5SaveOptionsFactory;
    public static final ArrayFactory<ObjSaveOptions> objSaveOptionsFactory;
    public static final ArrayFactory<ObjLoadOptions> objLoadOptionsFactory;
    public static final ArrayFactory<PdfSaveOptions> pdfSaveOptionsFactory;
    public static final ArrayFactory<PdfLoadOptions> pdfLoadOptionsFactory;
    public static final ArrayFactory<PlySaveOptions> plySaveOptionsFactory;
    public static final ArrayFactory<PlyLoadOptions> plyLoadOptionsFactory;
    public static final ArrayFactory<JtLoadOptions> jtLoadOptionsFactory;
    public static final ArrayFactory<StlSaveOptions> stlSaveOptionsFactory;
    public static final ArrayFactory<StlLoadOptions> stlLoadOptionsFactory;
    public static final ArrayFactory<U3dSaveOptions> u3dSaveOptionsFactory;
    public static final ArrayFactory<U3dLoadOptions> u3dLoadOptionsFactory;
    public static final ArrayFactory<UsdLoadOptionsBase> usdLoadOptionsBaseFactory;
    public static final ArrayFactory<UsdSaveOptions> usdSaveOptionsFactory;
    public static final ArrayFactory<Discreet3dsSaveOptions> discreet3dsSaveOptionsFactory;
    public static final ArrayFactory<Discreet3dsLoadOptions> discreet3dsLoadOptionsFactory;
    public static final ArrayFactory<Microsoft3MFSaveOptions> microsoft3MFSaveOptionsFactory;
    public static final ArrayFactory<ColladaSource> colladaSourceFactory;
    public static final ArrayFactory<GeometryData> geometryDataFactory;
    public static final ArrayFactory<CameraElement> cameraElementFactory;
    public static final ArrayFactory<LightNode> lightNodeFactory;
    public static final ArrayFactory<Translation> translationFactory;
    public static final ArrayFactory<EffectInstance> effectInstanceFactory;
    public static final ArrayFactory<ColladaNodes> colladaNodesFactory;
    public static final ArrayFactory<NodeReader> nodeReaderFactory;
    public static final ArrayFactory<ControllerElement> controllerElementFactory;
    public static final ArrayFactory<AnimationClipElement> animationClipElementFactory;
    public static final ArrayFactory<ImageReference> imageReferenceFactory;
    public static final ArrayFactory<ColladaVertices> colladaVerticesFactory;
    public static final ArrayFactory<Boolean> booleanFactory;
    public static final ArrayFactory<Double> doubleFactory;
    public static final ArrayFactory<UsdPoints.Primvar.Element> usdPointsPrimvarElementFactory;
    public static final ArrayFactory<UsdPoints.Attribute> usdPointsAttributeFactory;
    public static final ArrayFactory<UsdPoints.Primvar> usdPointsPrimvarFactory;
    public static final ArrayFactory<UsdMesh.Face> usdMeshFaceFactory;
    public static final ArrayFactory<UsdShader.Parameter> usdShaderParameterFactory;
    public static final ArrayFactory<UsdCamera.Projection> usdCameraProjectionFactory;
    public static final ArrayFactory<UsdMaterial> usdMaterialFactory;
    public static final ArrayFactory<UsdStage.Setting> usdStageSettingFactory;
    public static final ArrayFactory<UsdAttribute> usdAttributeFactory;
    public static final ArrayFactory<UsdPrim> usdPrimFactory;
    public static final ArrayFactory<UsdRelationship> usdRelationshipFactory;
    public static final ArrayFactory<UsdReference> usdReferenceFactory;
    public static final ArrayFactory<UsdVariantSet> usdVariantSetFactory;
    public static final ArrayFactory<UsdLayer> usdLayerFactory;
    public static final ArrayFactory<UsdMesh> usdMeshFactory;
    public static final ArrayFactory<UsdShader> usdShaderFactory;
    public static final ArrayFactory<UsdXform> usdXformFactory;
    public static final ArrayFactory<UsdCamera> usdCameraFactory;
    public static final ArrayFactory<UsdLight> usdLightFactory;
    public static final ArrayFactory<UsdSkeleton> usdSkeletonFactory;
    public static final ArrayFactory<UsdSkinBinding> usdSkinBindingFactory;
    public static final ArrayFactory<UsdAnimation> usdAnimationFactory;
    public static final ArrayFactory<UsdCurves> usdCurvesFactory;
    public static final ArrayFactory<UsdPoints> usdPointsFactory;
    public static final ArrayFactory<UsdScope> usdScopeFactory;
    public static final ArrayFactory<UsdPrim.Property.Value> usdPrimPropertyValueFactory;
    public static final ArrayFactory<UsdPrim.Property> usdPrimPropertyFactory;
    public static final ArrayFactory<UsdPrim.Child> usdPrimChildFactory;
    public static final ArrayFactory<UsdRelationship.Target> usdRelationshipTargetFactory;
    public static final ArrayFactory<UsdLayer.SubLayer> usdLayerSubLayerFactory;
    public static final ArrayFactory<UsdLayer.Metadata> usdLayerMetadataFactory;
    public static final ArrayFactory<UsdMaterial.Input> usdMaterialInputFactory;
    public static final ArrayFactory<UsdMaterial.Output> usdMaterialOutputFactory;
    public static final ArrayFactory<UsdMaterial.Connection> usdMaterialConnectionFactory;
    public static final ArrayFactory<UsdMaterial.Binding> usdMaterialBindingFactory;
    public static final ArrayFactory<UsdXform.Operation> usdXformOperationFactory;
    public static final ArrayFactory<CratePath> cratePathFactory;
    public static final ArrayFactory<CrateFile.Section.Header> crateSectionHeaderFactory;
    public static final ArrayFactory<CrateFile.Section.Item> crateSectionItemFactory;
    public static final ArrayFactory<CrateField> crateFieldFactory;
    public static final ArrayFactory<CrateFile.Section> crateSectionFactory;
    public static final ArrayFactory<CratePayload.Asset> cratePayloadAssetFactory;
    public static final ArrayFactory<CrateTableOfContents> crateTableOfContentsFactory;
    public static final ArrayFactory<CrateSpec.Body> crateSpecBodyFactory;
    public static final ArrayFactory<CrateDictionary.Key> crateDictionaryKeyFactory;
    public static final ArrayFactory<CrateDictionary.Value> crateDictionaryValueFactory;
    public static final ArrayFactory<CrateDictionary.Pair> crateDictionaryPairFactory;
    public static final ArrayFactory<CrateListOp.Item> crateListOpItemFactory;
    public static final ArrayFactory<CrateFieldSet.Entry> crateFieldSetEntryFactory;
    public static final ArrayFactory<CrateFieldSet.Index> crateFieldSetIndexFactory;
    public static final ArrayFactory<CrateTimeSamples> crateTimeSamplesFactory;
    public static final ArrayFactory<CrateSpec.Header> crateSpecHeaderFactory;
    public static final ArrayFactory<CratePayload> cratePayloadFactory;
    public static final ArrayFactory<CrateListOp> crateListOpFactory;
    public static final ArrayFactory<CrateVariant> crateVariantFactory;
    public static final ArrayFactory<CrateFieldSet> crateFieldSetFactory;
    public static final ArrayFactory<CrateFile> crateFileFactory;
    public static final ArrayFactory<CrateDictionary> crateDictionaryFactory;
    public static final ArrayFactory<CrateBootstrap> crateBootstrapFactory;
    public static final ArrayFactory<CrateReference> crateReferenceFactory;
    public static final ArrayFactory<CrateValueRep> crateValueRepFactory;
    public static final ArrayFactory<CrateTable> crateTableFactory;
    public static final ArrayFactory<CrateToken> crateTokenFactory;
    public static final ArrayFactory<CrateSublayer> crateSublayerFactory;
    public static final ArrayFactory<CrateTable.Row.Cell> crateTableRowCellFactory;
    public static final ArrayFactory<CrateTable.Row> crateTableRowFactory;
    public static final ArrayFactory<CrateTable.Column> crateTableColumnFactory;
    public static final ArrayFactory<CrateTimeSamples.Times> crateTimeSamplesTimesFactory;
    public static final ArrayFactory<CrateTimeSamples.Values> crateTimeSamplesValuesFactory;
    public static final ArrayFactory<CrateTimeSamples.Offsets> crateTimeSamplesOffsetsFactory;
    public static final ArrayFactory<CrateTimeSamples.Range> crateTimeSamplesRangeFactory;

    static {
        // Factories built here without being stored are created and dropped as they are.
        new ArrayFactory<VertexKey>() {
            @Override
            public final Object createArray(int k) {
                VertexKey[] vertexKeys = new VertexKey[k];
                for (int i = 0; i < vertexKeys.length; i++) {
                    vertexKeys[i] = new VertexKey();
                }
                return vertexKeys;
            }

            @Override
            public final Class<VertexKey> elementType() {
                return VertexKey.class;
            }

            @Override
            public final Object newElement() {
                return new VertexKey();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                VertexKey[] vertexKeys = new VertexKey[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    vertexKeys[i] = Struct.byVal((VertexKey) arg0[i]);
                }
                return vertexKeys;
            }
        };
        // Value factory for RansDecoder.SymbolRange, assigned in the static block rather than at
        // its declaration. createArray fills every slot with a default SymbolRange.
        symbolRangeFactory = new ArrayFactory<RansDecoder.SymbolRange>() {
            @Override
            public final Object createArray(int k) {
                RansDecoder.SymbolRange[] symbolRanges = new RansDecoder.SymbolRange[k];
                for (int i = 0; i < symbolRanges.length; i++) {
                    symbolRanges[i] = new RansDecoder.SymbolRange();
                }
                return symbolRanges;
            }

            @Override
            public final Class<RansDecoder.SymbolRange> elementType() {
                return RansDecoder.SymbolRange.class;
            }

            @Override
            public final Object newElement() {
                return new RansDecoder.SymbolRange();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                RansDecoder.SymbolRange[] symbolRanges = new RansDecoder.SymbolRange[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    symbolRanges[i] = Struct.byVal((RansDecoder.SymbolRange) arg0[i]);
                }
                return symbolRanges;
            }
        };
        // Value factory for LzmaBase.ProbRange. Pre-filled arrays, and each copied element goes
        // through Struct.byVal.
        probRangeFactory = new ArrayFactory<LzmaBase.ProbRange>() {
            @Override
            public final Object createArray(int k) {
                LzmaBase.ProbRange[] probRanges = new LzmaBase.ProbRange[k];
                for (int i = 0; i < probRanges.length; i++) {
                    probRanges[i] = new LzmaBase.ProbRange();
                }
                return probRanges;
            }

            @Override
            public final Class<LzmaBase.ProbRange> elementType() {
                return LzmaBase.ProbRange.class;
            }

            @Override
            public final Object newElement() {
                return new LzmaBase.ProbRange();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                LzmaBase.ProbRange[] probRanges = new LzmaBase.ProbRange[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    probRanges[i] = Struct.byVal((LzmaBase.ProbRange) arg0[i]);
                }
                return probRanges;
            }
        };
        new ArrayFactory<RangeModel.Entry>() {
            @Override
            public final Object createArray(int k) {
                RangeModel.Entry[] entries = new RangeModel.Entry[k];
                for (int i = 0; i < entries.length; i++) {
                    entries[i] = new RangeModel.Entry();
                }
                return entries;
            }

            @Override
            public final Class<RangeModel.Entry> elementType() {
                return RangeModel.Entry.class;
            }

            @Override
            public final Object newElement() {
                return new RangeModel.Entry();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                RangeModel.Entry[] entries = new RangeModel.Entry[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    entries[i] = Struct.byVal((RangeModel.Entry) arg0[i]);
                }
                return entries;
            }
        };
        // Value factory for TokenParser.Token. Slots start as default tokens, not null, and copies
        // go through Struct.byVal.
        tokenFactory = new ArrayFactory<TokenParser.Token>() {
            @Override
            public final Object createArray(int k) {
                TokenParser.Token[] tokens = new TokenParser.Token[k];
                for (int i = 0; i < tokens.length; i++) {
                    tokens[i] = new TokenParser.Token();
                }
                return tokens;
            }

            @Override
            public final Class<TokenParser.Token> elementType() {
                return TokenParser.Token.class;
            }

            @Override
            public final Object newElement() {
                return new TokenParser.Token();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                TokenParser.Token[] tokens = new TokenParser.Token[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    tokens[i] = Struct.byVal((TokenParser.Token) arg0[i]);
                }
                return tokens;
            }
        };
        // Value factory for MeshTopology.Entry, the last value-style factory stored in a field;
        // the stored factories after it hold reference types.
        meshTopologyEntryFactory = new ArrayFactory<MeshTopology.Entry>() {
            @Override
            public final Object createArray(int k) {
                MeshTopology.Entry[] entries = new MeshTopology.Entry[k];
                for (int i = 0; i < entries.length; i++) {
                    entries[i] = new MeshTopology.Entry();
                }
                return entries;
            }

            @Override
            public final Class<MeshTopology.Entry> elementType() {
                return MeshTopology.Entry.class;
            }

            @Override
            public final Object newElement() {
                return new MeshTopology.Entry();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                MeshTopology.Entry[] entries = new MeshTopology.Entry[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    entries[i] = Struct.byVal((MeshTopology.Entry) arg0[i]);
                }
                return entries;
            }
        };
        new ArrayFactory<Primitive.Entry>() {
            @Override
            public final Object createArray(int k) {
                Primitive.Entry[] entries = new Primitive.Entry[k];
                for (int i = 0; i < entries.length; i++) {
                    entries[i] = new Primitive.Entry();
                }
                return entries;
            }

            @Override
            public final Class<Primitive.Entry> elementType() {
                return Primitive.Entry.class;
            }

            @Override
            public final Object newElement() {
                return new Primitive.Entry();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                Primitive.Entry[] entries = new Primitive.Entry[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    entries[i] = Struct.byVal((Primitive.Entry) arg0[i]);
                }
                return entries;
            }
        };
        new ArrayFactory<Double>() {
            @Override
            public final Object createArray(int k) {
                return new double[k];
            }

            @Override
            public final Class<Double> elementType() {
                return double.class;
            }
        };
        // From here to the end of the block, stored factories hold reference types. createArray
        // returns an all-null A3dwSaveOptions[k], and copyOf copies references, so input and copy
        // share the same options objects.
        a3dwSaveOptionsFactory = new ArrayFactory<A3dwSaveOptions>() {
            @Override
            public final Object createArray(int k) {
                // Slots start null. Only newElement creates an A3dwSaveOptions, so code that reads
                // slots straight after createArray must handle null.
                return new A3dwSaveOptions[k];
            }

            @Override
            public final Class<A3dwSaveOptions> elementType() {
                return A3dwSaveOptions.class;
            }

            @Override
            public final Object newElement() {
                return new A3dwSaveOptions();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                // A null arg0 throws NullPointerException here. A zero-length input gives a
                // zero-length A3dwSaveOptions[].
                A3dwSaveOptions[] options = new A3dwSaveOptions[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    // A wrong element type fails here with ClassCastException. A null element is
                    // copied as null.
                    options[i] = (A3dwSaveOptions) arg0[i];
                }
                return options;
            }
        };
        // Reference factory for RvmSaveOptions. createArray returns null slots, newElement builds
        // a fresh instance, and copyOf shares the same objects.
        rvmSaveOptionsFactory = new ArrayFactory<RvmSaveOptions>() {
            @Override
            public final Object createArray(int k) {
                return new RvmSaveOptions[k];
            }

            @Override
            public final Class<RvmSaveOptions> elementType() {
                return RvmSaveOptions.class;
            }

            @Override
            public final Object newElement() {
                return new RvmSaveOptions();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                RvmSaveOptions[] options = new RvmSaveOptions[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    options[i] = (RvmSaveOptions) arg0[i];
                }
                return options;
            }
        };
        // Reference factory for RvmLoadOptions. A copy made with copyOf refers to the same option
        // objects, so changing one affects both arrays.
        rvmLoadOptionsFactory = new ArrayFactory<RvmLoadOptions>() {
            @Override
            public final Object createArray(int k) {
                return new RvmLoadOptions[k];
            }

            @Override
            public final Class<RvmLoadOptions> elementType() {
                return RvmLoadOptions.class;
            }

            @Override
            public final Object newElement() {
                return new RvmLoadOptions();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                RvmLoadOptions[] options = new RvmLoadOptions[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    options[i] = (RvmLoadOptions) arg0[i];
                }
                return options;
            }
        };
        // Reference factory for ColladaSaveOptions, with the null-slot createArray and
        // reference-sharing copyOf used by the other options factories.
        colladaSaveOptionsFactory = new ArrayFactory<ColladaSaveOptions>() {
            @Override
            public final Object createArray(int k) {
                return new ColladaSaveOptions[k];
            }

            @Override
            public final Class<ColladaSaveOptions> elementType() {
                return ColladaSaveOptions.class;
            }

            @Override
            public final Object newElement() {
                return new ColladaSaveOptions();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                ColladaSaveOptions[] options = new ColladaSaveOptions[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    options[i] = (ColladaSaveOptions) arg0[i];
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
            public final Object[] copyOf(Object[] arg0) {
                ColladaLoadOptions[] options = new ColladaLoadOptions[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    options[i] = (ColladaLoadOptions) arg0[i];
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

            @Override
            public final Class<ColladaElement> elementType() {
                return ColladaElement.class;
            }

            @Override
            public final Object newElement() {
                return new ColladaElement();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                ColladaElement[] elements = new ColladaElement[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    elements[i] = (ColladaElement) arg0[i];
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

            @Override
            public final Object newElement() {
                return new Animation();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                Animation[] animations = new Animation[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    animations[i] = (Animation) arg0[i];
                }
                return animations;
            }
        };
        // Reference factory for DracoSaveOptions. Elements are shared between the input and the
        // result of copyOf.
        dracoSaveOptionsFactory = new ArrayFactory<DracoSaveOptions>() {
            @Override
            public final Object createArray(int k) {
                return new DracoSaveOptions[k];
            }

            @Override
            public final Class<DracoSaveOptions> elementType() {
                return DracoSaveOptions.class;
            }

            @Override
            public final Object newElement() {
                return new DracoSaveOptions();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                DracoSaveOptions[] options = new DracoSaveOptions[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    options[i] = (DracoSaveOptions) arg0[i];
                }
                return options;
            }
        };
        // Reference factory for CustomObject. newElement returns a new object on each call; copies
        // share their elements with the source.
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
            public final Object[] copyOf(Object[] arg0) {
                CustomObject[] objects = new CustomObject[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    objects[i] = (CustomObject) arg0[i];
                }
                return objects;
            }
        };
        // Reference factory for BindPoint with no newElement override, so the ArrayFactory default
        // applies. createArray leaves every slot null.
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
            public final Object[] copyOf(Object[] arg0) {
                BindPoint[] points = new BindPoint[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    points[i] = (BindPoint) arg0[i];
                }
                return points;
            }
        };
        // Reference factory for KeyframeSequence. Unlike keyframeFactory, slots start null and
        // copies share their elements.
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
            public final Object[] copyOf(Object[] arg0) {
                KeyframeSequence[] sequences = new KeyframeSequence[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    sequences[i] = (KeyframeSequence) arg0[i];
                }
                return sequences;
            }
        };
        // Reference factory for AnimationNode. copyOf rejects non-AnimationNode elements with
        // ClassCastException and keeps nulls.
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
            public final Object[] copyOf(Object[] arg0) {
                AnimationNode[] animationNodes = new AnimationNode[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    animationNodes[i] = (AnimationNode) arg0[i];
                }
                return animationNodes;
            }
        };
        // Reference factory for AnimationClip: null-filled arrays, fresh instances from
        // newElement, shared elements on copy.
        animationClipFactory = new ArrayFactory<AnimationClip>() {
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
            public final Object[] copyOf(Object[] arg0) {
                AnimationClip[] animationClips = new AnimationClip[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    animationClips[i] = (AnimationClip) arg0[i];
                }
                return animationClips;
            }
        };
        // Reference factory for CurveGeometry with no newElement override. Created arrays hold
        // only nulls.
        curveGeometryFactory = new ArrayFactory<CurveGeometry>() {
            @Override
            public final Object createArray(int k) {
                return new CurveGeometry[k];
            }

            @Override
            public final Class<CurveGeometry> elementType() {
                return CurveGeometry.class;
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CurveGeometry[] geometries = new CurveGeometry[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    geometries[i] = (CurveGeometry) arg0[i];
                }
                return geometries;
            }
        };
        // Reference factory for CacheObject, again without a newElement override; createArray
        // allocates the array and nothing else.
        cacheObjectFactory = new ArrayFactory<CacheObject>() {
            @Override
            public final Object createArray(int k) {
                return new CacheObject[k];
            }

            @Override
            public final Class<CacheObject> elementType() {
                return CacheObject.class;
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CacheObject[] objects = new CacheObject[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    objects[i] = (CacheObject) arg0[i];
                }
                return objects;
            }
        };
        // Reference factory for Camera. A Camera[] accepts any element assignable to Camera, and
        // copyOf keeps each element's runtime class.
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
            public final Object[] copyOf(Object[] arg0) {
                Camera[] cameras = new Camera[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    cameras[i] = (Camera) arg0[i];
                }
                return cameras;
            }
        };
        // Reference factory for StereoCamera, with no newElement override, so the ArrayFactory
        // default applies.
        stereoCameraFactory = new ArrayFactory<StereoCamera>() {
            @Override
            public final Object createArray(int k) {
                return new StereoCamera[k];
            }

            @Override
            public final Class<StereoCamera> elementType() {
                return StereoCamera.class;
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                StereoCamera[] stereoCameras = new StereoCamera[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    stereoCameras[i] = (StereoCamera) arg0[i];
                }
                return stereoCameras;
            }
        };
        // Reference factory for CameraSwitcher without newElement. Slots start null, and copies
        // share their elements.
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
            public final Object[] copyOf(Object[] arg0) {
                CameraSwitcher[] cameraSwitchers = new CameraSwitcher[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    cameraSwitchers[i] = (CameraSwitcher) arg0[i];
                }
                return cameraSwitchers;
            }
        };
        // Reference factory for CharacterNode without newElement. copyOf returns a CharacterNode[]
        // even when arg0 is a plain Object[].
        characterNodeFactory = new ArrayFactory<CharacterNode>() {
            @Override
            public final Object createArray(int k) {
                return new CharacterNode[k];
            }

            @Override
            public final Class<CharacterNode> elementType() {
                return CharacterNode.class;
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CharacterNode[] characterNodes = new CharacterNode[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    characterNodes[i] = (CharacterNode) arg0[i];
                }
                return characterNodes;
            }
        };
        // Reference factory for Bone. newElement builds a fresh Bone, while createArray and copyOf
        // construct none.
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
            public final Object[] copyOf(Object[] arg0) {
                Bone[] bones = new Bone[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    bones[i] = (Bone) arg0[i];
                }
                return bones;
            }
        };
        // Reference factory for Constraint with no newElement override. Its copyOf accepts any
        // element assignable to Constraint.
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
            public final Object[] copyOf(Object[] arg0) {
                Constraint[] constraints = new Constraint[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    constraints[i] = (Constraint) arg0[i];
                }
                return constraints;
            }
        };
        // Reference factory for AimConstraint. Copies share constraints with their source rather
        // than duplicating them.
        aimConstraintFactory = new ArrayFactory<AimConstraint>() {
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
            public final Object[] copyOf(Object[] arg0) {
                AimConstraint[] constraints = new AimConstraint[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    constraints[i] = (AimConstraint) arg0[i];
                }
                return constraints;
            }
        };
        // Reference factory for ParentChildConstraint, with the same null-slot and shared-element
        // rules as the other constraint factories.
        parentChildConstraintFactory = new ArrayFactory<ParentChildConstraint>() {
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
            public final Object[] copyOf(Object[] arg0) {
                ParentChildConstraint[] constraints = new ParentChildConstraint[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    constraints[i] = (ParentChildConstraint) arg0[i];
                }
                return constraints;
            }
        };
        // Reference factory for PositionFromPositionsConstraint. newElement is overridden here,
        // unlike constraintFactory.
        positionFromPositionsConstraintFactory = new ArrayFactory<PositionFromPositionsConstraint>() {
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
            public final Object[] copyOf(Object[] arg0) {
                PositionFromPositionsConstraint[] positionFromPositionsConstraints = new PositionFromPositionsConstraint[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    positionFromPositionsConstraints[i] = (PositionFromPositionsConstraint) arg0[i];
                }
                return positionFromPositionsConstraints;
            }
        };
        // Reference factory for RotationFromRotationsConstraint: null-filled createArray,
        // shared-element copyOf.
        rotationFromRotationsConstraintFactory = new ArrayFactory<RotationFromRotationsConstraint>() {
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
            public final Object[] copyOf(Object[] arg0) {
                RotationFromRotationsConstraint[] rotationFromRotationsConstraints = new RotationFromRotationsConstraint[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    rotationFromRotationsConstraints[i] = (RotationFromRotationsConstraint) arg0[i];
                }
                return rotationFromRotationsConstraints;
            }
        };
        // Reference factory for ScaleFromScalesConstraint, with the same behaviour as the other
        // two constraint factories around it.
        scaleFromScalesConstraintFactory = new ArrayFactory<ScaleFromScalesConstraint>() {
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
            public final Object[] copyOf(Object[] arg0) {
                ScaleFromScalesConstraint[] scaleFromScalesConstraints = new ScaleFromScalesConstraint[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    scaleFromScalesConstraints[i] = (ScaleFromScalesConstraint) arg0[i];
                }
                return scaleFromScalesConstraints;
            }
        };
        // Reference factory for InverseKinematicsChain. Only newElement constructs a chain; copyOf
        // keeps the same chain objects.
        inverseKinematicsChainFactory = new ArrayFactory<InverseKinematicsChain>() {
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
            public final Object[] copyOf(Object[] arg0) {
                InverseKinematicsChain[] inverseKinematicsChains = new InverseKinematicsChain[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    inverseKinematicsChains[i] = (InverseKinematicsChain) arg0[i];
                }
                return inverseKinematicsChains;
            }
        };
        // Reference factory for Scene. copyOf shares Scene objects, so a copied array is a second
        // view of the same scenes, not a set of new ones.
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
            public final Object[] copyOf(Object[] arg0) {
                Scene[] scenes = new Scene[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    scenes[i] = (Scene) arg0[i];
                }
                return scenes;
            }
        };
        // Reference factory for AssetInfo. Slots start null after createArray; newElement supplies
        // a fresh instance.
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
            public final Object[] copyOf(Object[] arg0) {
                AssetInfo[] assetInfos = new AssetInfo[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    assetInfos[i] = (AssetInfo) arg0[i];
                }
                return assetInfos;
            }
        };
        // Reference factory for Geometry with no newElement override, so the ArrayFactory default
        // applies. createArray leaves all k slots null.
        geometryFactory = new ArrayFactory<Geometry>() {
            @Override
            public final Object createArray(int k) {
                return new Geometry[k];
            }

            @Override
            public final Class<Geometry> elementType() {
                return Geometry.class;
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                // A Geometry[] accepts any element whose class is assignable to Geometry, so
                // copyOf keeps each element's own runtime class. Only values that are not Geometry
                // at all are rejected, with ClassCastException.
                Geometry[] geometries = new Geometry[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    geometries[i] = (Geometry) arg0[i];
                }
                return geometries;
            }
        };
        // Reference factory for FbxGlobalSettings with no newElement override. copyOf keeps
        // element identity.
        fbxGlobalSettingsFactory = new ArrayFactory<FbxGlobalSettings>() {
            @Override
            public final Object createArray(int k) {
                return new FbxGlobalSettings[k];
            }

            @Override
            public final Class<FbxGlobalSettings> elementType() {
                return FbxGlobalSettings.class;
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                FbxGlobalSettings[] fbxGlobalSettingsList = new FbxGlobalSettings[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    fbxGlobalSettingsList[i] = (FbxGlobalSettings) arg0[i];
                }
                return fbxGlobalSettingsList;
            }
        };
        // Reference factory for Light. A Light[] accepts subclass instances, and copyOf keeps them
        // as they are.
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
            public final Object[] copyOf(Object[] arg0) {
                Light[] lights = new Light[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    lights[i] = (Light) arg0[i];
                }
                return lights;
            }
        };
        // Reference factory for GeometryRecord without newElement. createArray(0) gives an empty
        // GeometryRecord[], never null.
        geometryRecordFactory = new ArrayFactory<GeometryRecord>() {
            @Override
            public final Object createArray(int k) {
                return new GeometryRecord[k];
            }

            @Override
            public final Class<GeometryRecord> elementType() {
                return GeometryRecord.class;
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                GeometryRecord[] geometryRecords = new GeometryRecord[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    geometryRecords[i] = (GeometryRecord) arg0[i];
                }
                return geometryRecords;
            }
        };
        // Reference factory for Mesh. Meshes are shared between input and copy, so a change made
        // through either array is visible through the other.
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
            public final Object[] copyOf(Object[] arg0) {
                Mesh[] meshArr = new Mesh[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    meshArr[i] = (Mesh) arg0[i];
                }
                return meshArr;
            }
        };
        // Reference factory for Node. createArray gives null slots, and newElement a fresh Node on
        // each call.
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
            public final Object[] copyOf(Object[] arg0) {
                Node[] nodes = new Node[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    nodes[i] = (Node) arg0[i];
                }
                return nodes;
            }
        };
        // Reference factory for NullNodeAttribute with no newElement override, so the ArrayFactory
        // default applies.
        nullNodeAttributeFactory = new ArrayFactory<NullNodeAttribute>() {
            @Override
            public final Object createArray(int k) {
                return new NullNodeAttribute[k];
            }

            @Override
            public final Class<NullNodeAttribute> elementType() {
                return NullNodeAttribute.class;
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                NullNodeAttribute[] nullNodeAttributes = new NullNodeAttribute[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    nullNodeAttributes[i] = (NullNodeAttribute) arg0[i];
                }
                return nullNodeAttributes;
            }
        };
        // Reference factory for NurbsCurve. Elements keep their identity through copyOf.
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
            public final Object[] copyOf(Object[] arg0) {
                NurbsCurve[] nurbsCurves = new NurbsCurve[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    nurbsCurves[i] = (NurbsCurve) arg0[i];
                }
                return nurbsCurves;
            }
        };
        // Reference factory for NurbsSurface, with the same rules as nurbsCurveFactory: null
        // slots, fresh newElement, shared elements on copy.
        nurbsSurfaceFactory = new ArrayFactory<NurbsSurface>() {
            @Override
            public final Object createArray(int k) {
                return new NurbsSurface[k];
            }

            @Override
            public final Class<NurbsSurface> elementType() {
                return NurbsSurface.class;
            }

            @Override
            public final Object newElement() {
                return new NurbsSurface();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                NurbsSurface[] nurbsSurfaces = new NurbsSurface[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    nurbsSurfaces[i] = (NurbsSurface) arg0[i];
                }
                return nurbsSurfaces;
            }
        };
        // Reference factory for Patch. copyOf throws ClassCastException for an element that is not
        // a Patch.
        patchFactory = new ArrayFactory<Patch>() {
            @Override
            public final Object createArray(int k) {
                return new Patch[k];
            }

            @Override
            public final Class<Patch> elementType() {
                return Patch.class;
            }

            @Override
            public final Object newElement() {
                return new Patch();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                Patch[] patchArr = new Patch[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    patchArr[i] = (Patch) arg0[i];
                }
                return patchArr;
            }
        };
        // Reference factory for Pose. Slots from createArray are null; newElement constructs a
        // Pose.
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
            public final Object[] copyOf(Object[] arg0) {
                Pose[] poses = new Pose[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    poses[i] = (Pose) arg0[i];
                }
                return poses;
            }
        };
        // Reference factory for Shape. A Shape[] accepts subclasses of Shape, and copyOf keeps
        // each runtime class.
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
            public final Object[] copyOf(Object[] arg0) {
                Shape[] shapes = new Shape[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    shapes[i] = (Shape) arg0[i];
                }
                return shapes;
            }
        };
        // Reference factory for Line: null-filled createArray and reference copy.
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
            public final Object[] copyOf(Object[] arg0) {
                Line[] lines = new Line[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    lines[i] = (Line) arg0[i];
                }
                return lines;
            }
        };
        // Reference factory for Skeleton. Copies share skeleton objects with their source.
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
            public final Object[] copyOf(Object[] arg0) {
                Skeleton[] skeletons = new Skeleton[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    skeletons[i] = (Skeleton) arg0[i];
                }
                return skeletons;
            }
        };
        // Reference factory for LambertMaterial. newElement builds a fresh material; copyOf does
        // not.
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
            public final Object[] copyOf(Object[] arg0) {
                LambertMaterial[] lambertMaterials = new LambertMaterial[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    lambertMaterials[i] = (LambertMaterial) arg0[i];
                }
                return lambertMaterials;
            }
        };
        // Reference factory for Material with no newElement override. Its copyOf accepts any
        // element assignable to Material.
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
            public final Object[] copyOf(Object[] arg0) {
                Material[] materials = new Material[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    materials[i] = (Material) arg0[i];
                }
                return materials;
            }
        };
        // Reference factory for PhongMaterial, with the null-slot and shared-element rules of
        // lambertMaterialFactory.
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
            public final Object[] copyOf(Object[] arg0) {
                PhongMaterial[] phongMaterials = new PhongMaterial[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    phongMaterials[i] = (PhongMaterial) arg0[i];
                }
                return phongMaterials;
            }
        };
        // Reference factory for Texture. Textures are shared, not duplicated, when an array is
        // copied.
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
            public final Object[] copyOf(Object[] arg0) {
                Texture[] textures = new Texture[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    textures[i] = (Texture) arg0[i];
                }
                return textures;
            }
        };
        // Reference factory for ProceduralTexture with no newElement override.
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
            public final Object[] copyOf(Object[] arg0) {
                ProceduralTexture[] proceduralTextures = new ProceduralTexture[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    proceduralTextures[i] = (ProceduralTexture) arg0[i];
                }
                return proceduralTextures;
            }
        };
        // Reference factory for TextureList. createArray leaves slots null; newElement builds a
        // TextureList.
        textureListFactory = new ArrayFactory<TextureList>() {
            @Override
            public final Object createArray(int k) {
                return new TextureList[k];
            }

            @Override
            public final Class<TextureList> elementType() {
                return TextureList.class;
            }

            @Override
            public final Object newElement() {
                return new TextureList();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                TextureList[] textureLists = new TextureList[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    textureLists[i] = (TextureList) arg0[i];
                }
                return textureLists;
            }
        };
        // Reference factory for TextureData. copyOf shares elements, so texture data is not
        // duplicated by copying an array.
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
            public final Object[] copyOf(Object[] arg0) {
                TextureData[] textureDataArr = new TextureData[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    textureDataArr[i] = (TextureData) arg0[i];
                }
                return textureDataArr;
            }
        };
        // Reference factory for TrimmedNurbsGeometry without newElement; created arrays hold only
        // nulls.
        trimmedNurbsGeometryFactory = new ArrayFactory<TrimmedNurbsGeometry>() {
            @Override
            public final Object createArray(int k) {
                return new TrimmedNurbsGeometry[k];
            }

            @Override
            public final Class<TrimmedNurbsGeometry> elementType() {
                return TrimmedNurbsGeometry.class;
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                TrimmedNurbsGeometry[] trimmedNurbsGeometries = new TrimmedNurbsGeometry[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    trimmedNurbsGeometries[i] = (TrimmedNurbsGeometry) arg0[i];
                }
                return trimmedNurbsGeometries;
            }
        };
        // Reference factory for VertexDeformer with no newElement override. copyOf accepts any
        // element assignable to VertexDeformer.
        vertexDeformerFactory = new ArrayFactory<VertexDeformer>() {
            @Override
            public final Object createArray(int k) {
                return new VertexDeformer[k];
            }

            @Override
            public final Class<VertexDeformer> elementType() {
                return VertexDeformer.class;
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                VertexDeformer[] vertexDeformers = new VertexDeformer[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    vertexDeformers[i] = (VertexDeformer) arg0[i];
                }
                return vertexDeformers;
            }
        };
        // Reference factory for FileTexture, also without a newElement override.
        fileTextureFactory = new ArrayFactory<FileTexture>() {
            @Override
            public final Object createArray(int k) {
                return new FileTexture[k];
            }

            @Override
            public final Class<FileTexture> elementType() {
                return FileTexture.class;
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                FileTexture[] fileTextures = new FileTexture[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    fileTextures[i] = (FileTexture) arg0[i];
                }
                return fileTextures;
            }
        };
        // Reference factory for MorphTargetDeformer. newElement is overridden, unlike
        // vertexDeformerFactory.
        morphTargetDeformerFactory = new ArrayFactory<MorphTargetDeformer>() {
            @Override
            public final Object createArray(int k) {
                return new MorphTargetDeformer[k];
            }

            @Override
            public final Class<MorphTargetDeformer> elementType() {
                return MorphTargetDeformer.class;
            }

            @Override
            public final Object newElement() {
                return new MorphTargetDeformer();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                MorphTargetDeformer[] morphTargetDeformers = new MorphTargetDeformer[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    morphTargetDeformers[i] = (MorphTargetDeformer) arg0[i];
                }
                return morphTargetDeformers;
            }
        };
        // Reference factory for SkinDeformer. Elements keep their identity through copyOf.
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
            public final Object[] copyOf(Object[] arg0) {
                SkinDeformer[] skinDeformers = new SkinDeformer[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    skinDeformers[i] = (SkinDeformer) arg0[i];
                }
                return skinDeformers;
            }
        };
        // Reference factory for MorphTargetChannel: null slots, fresh newElement, shared elements
        // on copy.
        morphTargetChannelFactory = new ArrayFactory<MorphTargetChannel>() {
            @Override
            public final Object createArray(int k) {
                return new MorphTargetChannel[k];
            }

            @Override
            public final Class<MorphTargetChannel> elementType() {
                return MorphTargetChannel.class;
            }

            @Override
            public final Object newElement() {
                return new MorphTargetChannel();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                MorphTargetChannel[] morphTargetChannels = new MorphTargetChannel[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    morphTargetChannels[i] = (MorphTargetChannel) arg0[i];
                }
                return morphTargetChannels;
            }
        };
        // Reference factory for NodeGroup with no newElement override.
        nodeGroupFactory = new ArrayFactory<NodeGroup>() {
            @Override
            public final Object createArray(int k) {
                return new NodeGroup[k];
            }

            @Override
            public final Class<NodeGroup> elementType() {
                return NodeGroup.class;
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                NodeGroup[] nodeGroups = new NodeGroup[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    nodeGroups[i] = (NodeGroup) arg0[i];
                }
                return nodeGroups;
            }
        };
        // Reference factory for ShaderMaterialImpl without newElement; createArray allocates only
        // the array.
        shaderMaterialImplFactory = new ArrayFactory<ShaderMaterialImpl>() {
            @Override
            public final Object createArray(int k) {
                return new ShaderMaterialImpl[k];
            }

            @Override
            public final Class<ShaderMaterialImpl> elementType() {
                return ShaderMaterialImpl.class;
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                ShaderMaterialImpl[] shaderMaterialImpls = new ShaderMaterialImpl[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    shaderMaterialImpls[i] = (ShaderMaterialImpl) arg0[i];
                }
                return shaderMaterialImpls;
            }
        };
        // Reference factory for ShaderDefinition, with no newElement override either.
        shaderDefinitionFactory = new ArrayFactory<ShaderDefinition>() {
            @Override
            public final Object createArray(int k) {
                return new ShaderDefinition[k];
            }

            @Override
            public final Class<ShaderDefinition> elementType() {
                return ShaderDefinition.class;
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                ShaderDefinition[] shaderDefinitions = new ShaderDefinition[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    shaderDefinitions[i] = (ShaderDefinition) arg0[i];
                }
                return shaderDefinitions;
            }
        };
        // Reference factory for NodeAttribute without newElement. A NodeAttribute[] holds any
        // subclass, and copyOf keeps each as it is.
        nodeAttributeFactory = new ArrayFactory<NodeAttribute>() {
            @Override
            public final Object createArray(int k) {
                return new NodeAttribute[k];
            }

            @Override
            public final Class<NodeAttribute> elementType() {
                return NodeAttribute.class;
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                NodeAttribute[] nodeAttributes = new NodeAttribute[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    nodeAttributes[i] = (NodeAttribute) arg0[i];
                }
                return nodeAttributes;
            }
        };
        // Reference factory for FbxLoadOptions. Copies share option objects with their source.
        fbxLoadOptionsFactory = new ArrayFactory<FbxLoadOptions>() {
            @Override
            public final Object createArray(int k) {
                return new FbxLoadOptions[k];
            }

            @Override
            public final Class<FbxLoadOptions> elementType() {
                return FbxLoadOptions.class;
            }

            @Override
            public final Object newElement() {
                return new FbxLoadOptions();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                FbxLoadOptions[] fbxLoadOptions = new FbxLoadOptions[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    fbxLoadOptions[i] = (FbxLoadOptions) arg0[i];
                }
                return fbxLoadOptions;
            }
        };
        // Reference factory for GltfLoadOptions, with the same null-slot and shared-copy rules as
        // the other options factories.
        gltfLoadOptionsFactory = new ArrayFactory<GltfLoadOptions>() {
            @Override
            public final Object createArray(int k) {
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
            public final Object[] copyOf(Object[] arg0) {
                GltfLoadOptions[] gltfLoadOptions = new GltfLoadOptions[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    gltfLoadOptions[i] = (GltfLoadOptions) arg0[i];
                }
                return gltfLoadOptions;
            }
        };
        // Reference factory for Html5SaveOptions. newElement constructs a fresh instance on each
        // call.
        html5SaveOptionsFactory = new ArrayFactory<Html5SaveOptions>() {
            @Override
            public final Object createArray(int k) {
                return new Html5SaveOptions[k];
            }

            @Override
            public final Class<Html5SaveOptions> elementType() {
                return Html5SaveOptions.class;
            }

            @Override
            public final Object newElement() {
                return new Html5SaveOptions();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                Html5SaveOptions[] html5SaveOptions = new Html5SaveOptions[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    html5SaveOptions[i] = (Html5SaveOptions) arg0[i];
                }
                return html5SaveOptions;
            }
        };
        // Reference factory for ObjSaveOptions. copyOf keeps each element's identity.
        objSaveOptionsFactory = new ArrayFactory<ObjSaveOptions>() {
            @Override
            public final Object createArray(int k) {
                return new ObjSaveOptions[k];
            }

            @Override
            public final Class<ObjSaveOptions> elementType() {
                return ObjSaveOptions.class;
            }

            @Override
            public final Object newElement() {
                return new ObjSaveOptions();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                ObjSaveOptions[] objSaveOptions = new ObjSaveOptions[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    objSaveOptions[i] = (ObjSaveOptions) arg0[i];
                }
                return objSaveOptions;
            }
        };
        // Reference factory for ObjLoadOptions: null-filled arrays and reference copies.
        objLoadOptionsFactory = new ArrayFactory<ObjLoadOptions>() {
            @Override
            public final Object createArray(int k) {
                return new ObjLoadOptions[k];
            }

            @Override
            public final Class<ObjLoadOptions> elementType() {
                return ObjLoadOptions.class;
            }

            @Override
            public final Object newElement() {
                return new ObjLoadOptions();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                ObjLoadOptions[] objLoadOptions = new ObjLoadOptions[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    objLoadOptions[i] = (ObjLoadOptions) arg0[i];
                }
                return objLoadOptions;
            }
        };
        // Reference factory for PdfSaveOptions. createArray(k) leaves all k slots null.
        pdfSaveOptionsFactory = new ArrayFactory<PdfSaveOptions>() {
            @Override
            public final Object createArray(int k) {
                return new PdfSaveOptions[k];
            }

            @Override
            public final Class<PdfSaveOptions> elementType() {
                return PdfSaveOptions.class;
            }

            @Override
            public final Object newElement() {
                return new PdfSaveOptions();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                PdfSaveOptions[] pdfSaveOptions = new PdfSaveOptions[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    pdfSaveOptions[i] = (PdfSaveOptions) arg0[i];
                }
                return pdfSaveOptions;
            }
        };
        // Reference factory for PdfLoadOptions. A wrong element type fails copyOf with
        // ClassCastException.
        pdfLoadOptionsFactory = new ArrayFactory<PdfLoadOptions>() {
            @Override
            public final Object createArray(int k) {
                return new PdfLoadOptions[k];
            }

            @Override
            public final Class<PdfLoadOptions> elementType() {
                return PdfLoadOptions.class;
            }

            @Override
            public final Object newElement() {
                return new PdfLoadOptions();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                PdfLoadOptions[] pdfLoadOptions = new PdfLoadOptions[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    pdfLoadOptions[i] = (PdfLoadOptions) arg0[i];
                }
                return pdfLoadOptions;
            }
        };
        // Reference factory for PlySaveOptions. Elements are shared between input and copy.
        plySaveOptionsFactory = new ArrayFactory<PlySaveOptions>() {
            @Override
            public final Object createArray(int k) {
                return new PlySaveOptions[k];
            }

            @Override
            public final Class<PlySaveOptions> elementType() {
                return PlySaveOptions.class;
            }

            @Override
            public final Object newElement() {
                return new PlySaveOptions();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                PlySaveOptions[] plySaveOptions = new PlySaveOptions[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    plySaveOptions[i] = (PlySaveOptions) arg0[i];
                }
                return plySaveOptions;
            }
        };
        // Reference factory for PlyLoadOptions, with the same rules as plySaveOptionsFactory.
        plyLoadOptionsFactory = new ArrayFactory<PlyLoadOptions>() {
            @Override
            public final Object createArray(int k) {
                return new PlyLoadOptions[k];
            }

            @Override
            public final Class<PlyLoadOptions> elementType() {
                return PlyLoadOptions.class;
            }

            @Override
            public final Object newElement() {
                return new PlyLoadOptions();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                PlyLoadOptions[] plyLoadOptions = new PlyLoadOptions[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    plyLoadOptions[i] = (PlyLoadOptions) arg0[i];
                }
                return plyLoadOptions;
            }
        };
        // Reference factory for JtLoadOptions. Only newElement creates an instance.
        jtLoadOptionsFactory = new ArrayFactory<JtLoadOptions>() {
            @Override
            public final Object createArray(int k) {
                return new JtLoadOptions[k];
            }

            @Override
            public final Class<JtLoadOptions> elementType() {
                return JtLoadOptions.class;
            }

            @Override
            public final Object newElement() {
                return new JtLoadOptions();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                JtLoadOptions[] jtLoadOptions = new JtLoadOptions[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    jtLoadOptions[i] = (JtLoadOptions) arg0[i];
                }
                return jtLoadOptions;
            }
        };
        // Reference factory for StlSaveOptions: null slots after createArray, shared elements
        // after copyOf.
        stlSaveOptionsFactory = new ArrayFactory<StlSaveOptions>() {
            @Override
            public final Object createArray(int k) {
                return new StlSaveOptions[k];
            }

            @Override
            public final Class<StlSaveOptions> elementType() {
                return StlSaveOptions.class;
            }

            @Override
            public final Object newElement() {
                return new StlSaveOptions();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                StlSaveOptions[] stlSaveOptions = new StlSaveOptions[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    stlSaveOptions[i] = (StlSaveOptions) arg0[i];
                }
                return stlSaveOptions;
            }
        };
        // Reference factory for StlLoadOptions. newElement gives a fresh instance per call.
        stlLoadOptionsFactory = new ArrayFactory<StlLoadOptions>() {
            @Override
            public final Object createArray(int k) {
                return new StlLoadOptions[k];
            }

            @Override
            public final Class<StlLoadOptions> elementType() {
                return StlLoadOptions.class;
            }

            @Override
            public final Object newElement() {
                return new StlLoadOptions();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                StlLoadOptions[] stlLoadOptions = new StlLoadOptions[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    stlLoadOptions[i] = (StlLoadOptions) arg0[i];
                }
                return stlLoadOptions;
            }
        };
        // Reference factory for U3dSaveOptions. copyOf keeps element identity and order.
        u3dSaveOptionsFactory = new ArrayFactory<U3dSaveOptions>() {
            @Override
            public final Object createArray(int k) {
                return new U3dSaveOptions[k];
            }

            @Override
            public final Class<U3dSaveOptions> elementType() {
                return U3dSaveOptions.class;
            }

            @Override
            public final Object newElement() {
                return new U3dSaveOptions();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                U3dSaveOptions[] u3dSaveOptions = new U3dSaveOptions[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    u3dSaveOptions[i] = (U3dSaveOptions) arg0[i];
                }
                return u3dSaveOptions;
            }
        };
        // Reference factory for U3dLoadOptions, with the same null-slot rule as
        // u3dSaveOptionsFactory.
        u3dLoadOptionsFactory = new ArrayFactory<U3dLoadOptions>() {
            @Override
            public final Object createArray(int k) {
                return new U3dLoadOptions[k];
            }

            @Override
            public final Class<U3dLoadOptions> elementType() {
                return U3dLoadOptions.class;
            }

            @Override
            public final Object newElement() {
                return new U3dLoadOptions();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                U3dLoadOptions[] u3dLoadOptions = new U3dLoadOptions[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    u3dLoadOptions[i] = (U3dLoadOptions) arg0[i];
                }
                return u3dLoadOptions;
            }
        };
        // Reference factory for UsdLoadOptionsBase. newElement constructs UsdLoadOptionsBase
        // itself, while copyOf accepts any element assignable to it.
        usdLoadOptionsBaseFactory = new ArrayFactory<UsdLoadOptionsBase>() {
            @Override
            public final Object createArray(int k) {
                return new UsdLoadOptionsBase[k];
            }

            @Override
            public final Class<UsdLoadOptionsBase> elementType() {
                return UsdLoadOptionsBase.class;
            }

            @Override
            public final Object newElement() {
                return new UsdLoadOptionsBase();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdLoadOptionsBase[] usdLoadOptionsBase = new UsdLoadOptionsBase[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    usdLoadOptionsBase[i] = (UsdLoadOptionsBase) arg0[i];
                }
                return usdLoadOptionsBase;
            }
        };
        // Reference factory for UsdSaveOptions: null-filled createArray and reference copy.
        usdSaveOptionsFactory = new ArrayFactory<UsdSaveOptions>() {
            @Override
            public final Object createArray(int k) {
                return new UsdSaveOptions[k];
            }

            @Override
            public final Class<UsdSaveOptions> elementType() {
                return UsdSaveOptions.class;
            }

            @Override
            public final Object newElement() {
                return new UsdSaveOptions();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdSaveOptions[] usdSaveOptions = new UsdSaveOptions[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    usdSaveOptions[i] = (UsdSaveOptions) arg0[i];
                }
                return usdSaveOptions;
            }
        };
        // Reference factory for Discreet3dsSaveOptions. Copies share option objects with their
        // source.
        discreet3dsSaveOptionsFactory = new ArrayFactory<Discreet3dsSaveOptions>() {
            @Override
            public final Object createArray(int k) {
                return new Discreet3dsSaveOptions[k];
            }

            @Override
            public final Class<Discreet3dsSaveOptions> elementType() {
                return Discreet3dsSaveOptions.class;
            }

            @Override
            public final Object newElement() {
                return new Discreet3dsSaveOptions();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                Discreet3dsSaveOptions[] discreet3dsSaveOptions = new Discreet3dsSaveOptions[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    discreet3dsSaveOptions[i] = (Discreet3dsSaveOptions) arg0[i];
                }
                return discreet3dsSaveOptions;
            }
        };
        // Reference factory for Discreet3dsLoadOptions, with the same rules as
        // discreet3dsSaveOptionsFactory.
        discreet3dsLoadOptionsFactory = new ArrayFactory<Discreet3dsLoadOptions>() {
            @Override
            public final Object createArray(int k) {
                return new Discreet3dsLoadOptions[k];
            }

            @Override
            public final Class<Discreet3dsLoadOptions> elementType() {
                return Discreet3dsLoadOptions.class;
            }

            @Override
            public final Object newElement() {
                return new Discreet3dsLoadOptions();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                Discreet3dsLoadOptions[] discreet3dsLoadOptions = new Discreet3dsLoadOptions[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    discreet3dsLoadOptions[i] = (Discreet3dsLoadOptions) arg0[i];
                }
                return discreet3dsLoadOptions;
            }
        };
        // Reference factory for Microsoft3MFSaveOptions. createArray returns null slots;
        // newElement builds an instance.
        microsoft3MFSaveOptionsFactory = new ArrayFactory<Microsoft3MFSaveOptions>() {
            @Override
            public final Object createArray(int k) {
                return new Microsoft3MFSaveOptions[k];
            }

            @Override
            public final Class<Microsoft3MFSaveOptions> elementType() {
                return Microsoft3MFSaveOptions.class;
            }

            @Override
            public final Object newElement() {
                return new Microsoft3MFSaveOptions();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                Microsoft3MFSaveOptions[] microsoft3MFSaveOptions = new Microsoft3MFSaveOptions[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    microsoft3MFSaveOptions[i] = (Microsoft3MFSaveOptions) arg0[i];
                }
                return microsoft3MFSaveOptions;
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

            @Override
            public final Object[] copyOf(Object[] arg0) {
                ColladaSource[] colladaSources = new ColladaSource[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    colladaSources[i] = (ColladaSource) arg0[i];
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
                return new GeometryData();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                GeometryData[] geometryData = new GeometryData[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    geometryData[i] = (GeometryData) arg0[i];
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

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CameraElement[] cameraElements = new CameraElement[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    cameraElements[i] = (CameraElement) arg0[i];
                }
                return cameraElements;
            }
        };
        // Reference factory for LightNode. copyOf throws ClassCastException for a non-LightNode
        // element.
        lightNodeFactory = new ArrayFactory<LightNode>() {
            @Override
            public final Object createArray(int k) {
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
            public final Object[] copyOf(Object[] arg0) {
                LightNode[] lightNodes = new LightNode[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    lightNodes[i] = (LightNode) arg0[i];
                }
                return lightNodes;
            }
        };
        // Reference factory for Translation. Slots start null after createArray.
        translationFactory = new ArrayFactory<Translation>() {
            @Override
            public final Object createArray(int k) {
                return new Translation[k];
            }

            @Override
            public final Class<Translation> elementType() {
                return Translation.class;
            }

            @Override
            public final Object newElement() {
                return new Translation();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                Translation[] translations = new Translation[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    translations[i] = (Translation) arg0[i];
                }
                return translations;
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
                return EffectInstance.class;
            }

            @Override
            public final Object newElement() {
                return new EffectInstance();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                EffectInstance[] effectInstances = new EffectInstance[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    effectInstances[i] = (EffectInstance) arg0[i];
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
                return new ColladaNodes();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                ColladaNodes[] colladaNodesArr = new ColladaNodes[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    colladaNodesArr[i] = (ColladaNodes) arg0[i];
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

            @Override
            public final Object[] copyOf(Object[] arg0) {
                NodeReader[] nodeReaders = new NodeReader[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    nodeReaders[i] = (NodeReader) arg0[i];
                }
                return nodeReaders;
            }
        };
        // Reference factory for ControllerElement. copyOf keeps element identity.
        controllerElementFactory = new ArrayFactory<ControllerElement>() {
            @Override
            public final Object createArray(int k) {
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
            public final Object[] copyOf(Object[] arg0) {
                ControllerElement[] controllerElements = new ControllerElement[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    controllerElements[i] = (ControllerElement) arg0[i];
                }
                return controllerElements;
            }
        };
        // Reference factory for AnimationClipElement, with the same rules as the other Collada
        // element factories here.
        animationClipElementFactory = new ArrayFactory<AnimationClipElement>() {
            @Override
            public final Object createArray(int k) {
                return new AnimationClipElement[k];
            }

            @Override
            public final Class<AnimationClipElement> elementType() {
                return AnimationClipElement.class;
            }

            @Override
            public final Object newElement() {
                return new AnimationClipElement();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                AnimationClipElement[] animationClipElements = new AnimationClipElement[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    animationClipElements[i] = (AnimationClipElement) arg0[i];
                }
                return animationClipElements;
            }
        };
        // Reference factory for ImageReference. createArray(k) leaves all k slots null.
        imageReferenceFactory = new ArrayFactory<ImageReference>() {
            @Override
            public final Object createArray(int k) {
                return new ImageReference[k];
            }

            @Override
            public final Class<ImageReference> elementType() {
                return ImageReference.class;
            }

            @Override
            public final Object newElement() {
                return new ImageReference();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                ImageReference[] imageReferences = new ImageReference[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    imageReferences[i] = (ImageReference) arg0[i];
                }
                return imageReferences;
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
            public final Object[] copyOf(Object[] arg0) {
                ColladaVertices[] colladaVerticesArr = new ColladaVertices[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    colladaVerticesArr[i] = (ColladaVertices) arg0[i];
                }
                return colladaVerticesArr;
            }
        };
        // Boolean slots stay null after createArray; there is no false default. copyOf shares the
        // boxed values, which cannot be changed, so sharing them leaks no state.
        booleanFactory = new ArrayFactory<Boolean>() {
            @Override
            public final Object createArray(int k) {
                return new Boolean[k];
            }

            @Override
            public final Class<Boolean> elementType() {
                return Boolean.class;
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                Boolean[] boolArr = new Boolean[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    // A null element is copied as null. Unboxing it into a boolean elsewhere would
                    // throw NullPointerException.
                    boolArr[i] = (Boolean) arg0[i];
                }
                return boolArr;
            }
        };
        // elementType here reports the box class Double.class, not double.class, and createArray
        // returns Double[] with null slots rather than zeros.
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
            public final Object[] copyOf(Object[] arg0) {
                Double[] dArr = new Double[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    // A Float or Integer element fails this cast with ClassCastException, because
                    // no numeric conversion takes place; only Double instances and nulls are
                    // accepted.
                    dArr[i] = (Double) arg0[i];
                }
                return dArr;
            }
        };
        // Reference factory for UsdPoints.Primvar.Element. Slots start null; newElement builds one
        // element.
        usdPointsPrimvarElementFactory = new ArrayFactory<UsdPoints.Primvar.Element>() {
            @Override
            public final Object createArray(int k) {
                return new UsdPoints.Primvar.Element[k];
            }

            @Override
            public final Class<UsdPoints.Primvar.Element> elementType() {
                return UsdPoints.Primvar.Element.class;
            }

            @Override
            public final Object newElement() {
                return new UsdPoints.Primvar.Element();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdPoints.Primvar.Element[] elements = new UsdPoints.Primvar.Element[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    elements[i] = (UsdPoints.Primvar.Element) arg0[i];
                }
                return elements;
            }
        };
        // Reference factory for UsdPoints.Attribute: null-filled createArray, shared-element
        // copyOf.
        usdPointsAttributeFactory = new ArrayFactory<UsdPoints.Attribute>() {
            @Override
            public final Object createArray(int k) {
                return new UsdPoints.Attribute[k];
            }

            @Override
            public final Class<UsdPoints.Attribute> elementType() {
                return UsdPoints.Attribute.class;
            }

            @Override
            public final Object newElement() {
                return new UsdPoints.Attribute();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdPoints.Attribute[] attributes = new UsdPoints.Attribute[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    attributes[i] = (UsdPoints.Attribute) arg0[i];
                }
                return attributes;
            }
        };
        // Reference factory for UsdPoints.Primvar. Copying an array does not duplicate the
        // primvars it holds.
        usdPointsPrimvarFactory = new ArrayFactory<UsdPoints.Primvar>() {
            @Override
            public final Object createArray(int k) {
                return new UsdPoints.Primvar[k];
            }

            @Override
            public final Class<UsdPoints.Primvar> elementType() {
                return UsdPoints.Primvar.class;
            }

            @Override
            public final Object newElement() {
                return new UsdPoints.Primvar();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdPoints.Primvar[] primvars = new UsdPoints.Primvar[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    primvars[i] = (UsdPoints.Primvar) arg0[i];
                }
                return primvars;
            }
        };
        // Reference factory for UsdMesh.Face. A wrong element type fails copyOf with
        // ClassCastException.
        usdMeshFaceFactory = new ArrayFactory<UsdMesh.Face>() {
            @Override
            public final Object createArray(int k) {
                return new UsdMesh.Face[k];
            }

            @Override
            public final Class<UsdMesh.Face> elementType() {
                return UsdMesh.Face.class;
            }

            @Override
            public final Object newElement() {
                return new UsdMesh.Face();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdMesh.Face[] faces = new UsdMesh.Face[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    faces[i] = (UsdMesh.Face) arg0[i];
                }
                return faces;
            }
        };
        // Reference factory for UsdShader.Parameter. Elements keep their identity through copyOf.
        usdShaderParameterFactory = new ArrayFactory<UsdShader.Parameter>() {
            @Override
            public final Object createArray(int k) {
                return new UsdShader.Parameter[k];
            }

            @Override
            public final Class<UsdShader.Parameter> elementType() {
                return UsdShader.Parameter.class;
            }

            @Override
            public final Object newElement() {
                return new UsdShader.Parameter();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdShader.Parameter[] parameters = new UsdShader.Parameter[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    parameters[i] = (UsdShader.Parameter) arg0[i];
                }
                return parameters;
            }
        };
        // Reference factory for UsdCamera.Projection, with the same null-slot and shared-copy
        // rules.
        usdCameraProjectionFactory = new ArrayFactory<UsdCamera.Projection>() {
            @Override
            public final Object createArray(int k) {
                return new UsdCamera.Projection[k];
            }

            @Override
            public final Class<UsdCamera.Projection> elementType() {
                return UsdCamera.Projection.class;
            }

            @Override
            public final Object newElement() {
                return new UsdCamera.Projection();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdCamera.Projection[] projections = new UsdCamera.Projection[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    projections[i] = (UsdCamera.Projection) arg0[i];
                }
                return projections;
            }
        };
        // Reference factory for UsdMaterial. newElement constructs a fresh material on each call.
        usdMaterialFactory = new ArrayFactory<UsdMaterial>() {
            @Override
            public final Object createArray(int k) {
                return new UsdMaterial[k];
            }

            @Override
            public final Class<UsdMaterial> elementType() {
                return UsdMaterial.class;
            }

            @Override
            public final Object newElement() {
                return new UsdMaterial();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdMaterial[] materials = new UsdMaterial[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    materials[i] = (UsdMaterial) arg0[i];
                }
                return materials;
            }
        };
        // Reference factory for UsdStage.Setting. createArray leaves every slot null.
        usdStageSettingFactory = new ArrayFactory<UsdStage.Setting>() {
            @Override
            public final Object createArray(int k) {
                return new UsdStage.Setting[k];
            }

            @Override
            public final Class<UsdStage.Setting> elementType() {
                return UsdStage.Setting.class;
            }

            @Override
            public final Object newElement() {
                return new UsdStage.Setting();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdStage.Setting[] settings = new UsdStage.Setting[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    settings[i] = (UsdStage.Setting) arg0[i];
                }
                return settings;
            }
        };
        // Reference factory for UsdAttribute: shared elements on copy, fresh instance from
        // newElement.
        usdAttributeFactory = new ArrayFactory<UsdAttribute>() {
            @Override
            public final Object createArray(int k) {
                return new UsdAttribute[k];
            }

            @Override
            public final Class<UsdAttribute> elementType() {
                return UsdAttribute.class;
            }

            @Override
            public final Object newElement() {
                return new UsdAttribute();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdAttribute[] attributes = new UsdAttribute[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    attributes[i] = (UsdAttribute) arg0[i];
                }
                return attributes;
            }
        };
        // Reference factory for UsdPrim. copyOf accepts any element assignable to UsdPrim and
        // keeps its runtime class.
        usdPrimFactory = new ArrayFactory<UsdPrim>() {
            @Override
            public final Object createArray(int k) {
                return new UsdPrim[k];
            }

            @Override
            public final Class<UsdPrim> elementType() {
                return UsdPrim.class;
            }

            @Override
            public final Object newElement() {
                return new UsdPrim();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdPrim[] prims = new UsdPrim[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    prims[i] = (UsdPrim) arg0[i];
                }
                return prims;
            }
        };
        // Reference factory for UsdRelationship. Elements are shared between input and copy.
        usdRelationshipFactory = new ArrayFactory<UsdRelationship>() {
            @Override
            public final Object createArray(int k) {
                return new UsdRelationship[k];
            }

            @Override
            public final Class<UsdRelationship> elementType() {
                return UsdRelationship.class;
            }

            @Override
            public final Object newElement() {
                return new UsdRelationship();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdRelationship[] relationships = new UsdRelationship[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    relationships[i] = (UsdRelationship) arg0[i];
                }
                return relationships;
            }
        };
        // Reference factory for UsdReference, with null slots after createArray.
        usdReferenceFactory = new ArrayFactory<UsdReference>() {
            @Override
            public final Object createArray(int k) {
                return new UsdReference[k];
            }

            @Override
            public final Class<UsdReference> elementType() {
                return UsdReference.class;
            }

            @Override
            public final Object newElement() {
                return new UsdReference();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdReference[] references = new UsdReference[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    references[i] = (UsdReference) arg0[i];
                }
                return references;
            }
        };
        // Reference factory for UsdVariantSet. Copies share the variant sets they hold.
        usdVariantSetFactory = new ArrayFactory<UsdVariantSet>() {
            @Override
            public final Object createArray(int k) {
                return new UsdVariantSet[k];
            }

            @Override
            public final Class<UsdVariantSet> elementType() {
                return UsdVariantSet.class;
            }

            @Override
            public final Object newElement() {
                return new UsdVariantSet();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdVariantSet[] variantSets = new UsdVariantSet[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    variantSets[i] = (UsdVariantSet) arg0[i];
                }
                return variantSets;
            }
        };
        // Reference factory for UsdLayer. newElement builds a fresh layer; copyOf never does.
        usdLayerFactory = new ArrayFactory<UsdLayer>() {
            @Override
            public final Object createArray(int k) {
                return new UsdLayer[k];
            }

            @Override
            public final Class<UsdLayer> elementType() {
                return UsdLayer.class;
            }

            @Override
            public final Object newElement() {
                return new UsdLayer();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdLayer[] layers = new UsdLayer[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    layers[i] = (UsdLayer) arg0[i];
                }
                return layers;
            }
        };
        // Reference factory for UsdMesh: null-filled arrays and reference copies.
        usdMeshFactory = new ArrayFactory<UsdMesh>() {
            @Override
            public final Object createArray(int k) {
                return new UsdMesh[k];
            }

            @Override
            public final Class<UsdMesh> elementType() {
                return UsdMesh.class;
            }

            @Override
            public final Object newElement() {
                return new UsdMesh();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdMesh[] meshes = new UsdMesh[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    meshes[i] = (UsdMesh) arg0[i];
                }
                return meshes;
            }
        };
        // Reference factory for UsdShader. copyOf keeps element identity and order.
        usdShaderFactory = new ArrayFactory<UsdShader>() {
            @Override
            public final Object createArray(int k) {
                return new UsdShader[k];
            }

            @Override
            public final Class<UsdShader> elementType() {
                return UsdShader.class;
            }

            @Override
            public final Object newElement() {
                return new UsdShader();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdShader[] shaders = new UsdShader[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    shaders[i] = (UsdShader) arg0[i];
                }
                return shaders;
            }
        };
        // Reference factory for UsdXform, with slots null after createArray.
        usdXformFactory = new ArrayFactory<UsdXform>() {
            @Override
            public final Object createArray(int k) {
                return new UsdXform[k];
            }

            @Override
            public final Class<UsdXform> elementType() {
                return UsdXform.class;
            }

            @Override
            public final Object newElement() {
                return new UsdXform();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdXform[] xforms = new UsdXform[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    xforms[i] = (UsdXform) arg0[i];
                }
                return xforms;
            }
        };
        // Reference factory for UsdCamera. Cameras are shared, not duplicated, by copyOf.
        usdCameraFactory = new ArrayFactory<UsdCamera>() {
            @Override
            public final Object createArray(int k) {
                return new UsdCamera[k];
            }

            @Override
            public final Class<UsdCamera> elementType() {
                return UsdCamera.class;
            }

            @Override
            public final Object newElement() {
                return new UsdCamera();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdCamera[] cameras = new UsdCamera[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    cameras[i] = (UsdCamera) arg0[i];
                }
                return cameras;
            }
        };
        // Reference factory for UsdLight. A wrong element type fails copyOf with
        // ClassCastException.
        usdLightFactory = new ArrayFactory<UsdLight>() {
            @Override
            public final Object createArray(int k) {
                return new UsdLight[k];
            }

            @Override
            public final Class<UsdLight> elementType() {
                return UsdLight.class;
            }

            @Override
            public final Object newElement() {
                return new UsdLight();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdLight[] lights = new UsdLight[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    lights[i] = (UsdLight) arg0[i];
                }
                return lights;
            }
        };
        // Reference factory for UsdSkeleton. newElement gives a fresh skeleton on each call.
        usdSkeletonFactory = new ArrayFactory<UsdSkeleton>() {
            @Override
            public final Object createArray(int k) {
                return new UsdSkeleton[k];
            }

            @Override
            public final Class<UsdSkeleton> elementType() {
                return UsdSkeleton.class;
            }

            @Override
            public final Object newElement() {
                return new UsdSkeleton();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdSkeleton[] skeletons = new UsdSkeleton[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    skeletons[i] = (UsdSkeleton) arg0[i];
                }
                return skeletons;
            }
        };
        // Reference factory for UsdSkinBinding: null slots and shared elements.
        usdSkinBindingFactory = new ArrayFactory<UsdSkinBinding>() {
            @Override
            public final Object createArray(int k) {
                return new UsdSkinBinding[k];
            }

            @Override
            public final Class<UsdSkinBinding> elementType() {
                return UsdSkinBinding.class;
            }

            @Override
            public final Object newElement() {
                return new UsdSkinBinding();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdSkinBinding[] skinBindings = new UsdSkinBinding[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    skinBindings[i] = (UsdSkinBinding) arg0[i];
                }
                return skinBindings;
            }
        };
        // Reference factory for UsdAnimation. Copies share elements with their source.
        usdAnimationFactory = new ArrayFactory<UsdAnimation>() {
            @Override
            public final Object createArray(int k) {
                return new UsdAnimation[k];
            }

            @Override
            public final Class<UsdAnimation> elementType() {
                return UsdAnimation.class;
            }

            @Override
            public final Object newElement() {
                return new UsdAnimation();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdAnimation[] animations = new UsdAnimation[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    animations[i] = (UsdAnimation) arg0[i];
                }
                return animations;
            }
        };
        // Reference factory for UsdCurves. createArray(k) allocates the array only.
        usdCurvesFactory = new ArrayFactory<UsdCurves>() {
            @Override
            public final Object createArray(int k) {
                return new UsdCurves[k];
            }

            @Override
            public final Class<UsdCurves> elementType() {
                return UsdCurves.class;
            }

            @Override
            public final Object newElement() {
                return new UsdCurves();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdCurves[] curves = new UsdCurves[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    curves[i] = (UsdCurves) arg0[i];
                }
                return curves;
            }
        };
        // Reference factory for UsdPoints. Elements keep their identity through copyOf.
        usdPointsFactory = new ArrayFactory<UsdPoints>() {
            @Override
            public final Object createArray(int k) {
                return new UsdPoints[k];
            }

            @Override
            public final Class<UsdPoints> elementType() {
                return UsdPoints.class;
            }

            @Override
            public final Object newElement() {
                return new UsdPoints();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdPoints[] points = new UsdPoints[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    points[i] = (UsdPoints) arg0[i];
                }
                return points;
            }
        };
        // Reference factory for UsdScope, with the same null-slot and shared-copy rules as the
        // other Usd factories.
        usdScopeFactory = new ArrayFactory<UsdScope>() {
            @Override
            public final Object createArray(int k) {
                return new UsdScope[k];
            }

            @Override
            public final Class<UsdScope> elementType() {
                return UsdScope.class;
            }

            @Override
            public final Object newElement() {
                return new UsdScope();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdScope[] scopes = new UsdScope[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    scopes[i] = (UsdScope) arg0[i];
                }
                return scopes;
            }
        };
        // Reference factory for UsdPrim.Property.Value. Slots start null; newElement builds one
        // value.
        usdPrimPropertyValueFactory = new ArrayFactory<UsdPrim.Property.Value>() {
            @Override
            public final Object createArray(int k) {
                return new UsdPrim.Property.Value[k];
            }

            @Override
            public final Class<UsdPrim.Property.Value> elementType() {
                return UsdPrim.Property.Value.class;
            }

            @Override
            public final Object newElement() {
                return new UsdPrim.Property.Value();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdPrim.Property.Value[] values = new UsdPrim.Property.Value[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    values[i] = (UsdPrim.Property.Value) arg0[i];
                }
                return values;
            }
        };
        // Reference factory for UsdPrim.Property. Copies share properties with their source.
        usdPrimPropertyFactory = new ArrayFactory<UsdPrim.Property>() {
            @Override
            public final Object createArray(int k) {
                return new UsdPrim.Property[k];
            }

            @Override
            public final Class<UsdPrim.Property> elementType() {
                return UsdPrim.Property.class;
            }

            @Override
            public final Object newElement() {
                return new UsdPrim.Property();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdPrim.Property[] properties = new UsdPrim.Property[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    properties[i] = (UsdPrim.Property) arg0[i];
                }
                return properties;
            }
        };
        // Reference factory for UsdPrim.Child: null-filled createArray and reference copy.
        usdPrimChildFactory = new ArrayFactory<UsdPrim.Child>() {
            @Override
            public final Object createArray(int k) {
                return new UsdPrim.Child[k];
            }

            @Override
            public final Class<UsdPrim.Child> elementType() {
                return UsdPrim.Child.class;
            }

            @Override
            public final Object newElement() {
                return new UsdPrim.Child();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdPrim.Child[] children = new UsdPrim.Child[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    children[i] = (UsdPrim.Child) arg0[i];
                }
                return children;
            }
        };
        // Reference factory for UsdRelationship.Target. copyOf keeps element identity.
        usdRelationshipTargetFactory = new ArrayFactory<UsdRelationship.Target>() {
            @Override
            public final Object createArray(int k) {
                return new UsdRelationship.Target[k];
            }

            @Override
            public final Class<UsdRelationship.Target> elementType() {
                return UsdRelationship.Target.class;
            }

            @Override
            public final Object newElement() {
                return new UsdRelationship.Target();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdRelationship.Target[] targets = new UsdRelationship.Target[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    targets[i] = (UsdRelationship.Target) arg0[i];
                }
                return targets;
            }
        };
        // Reference factory for UsdLayer.SubLayer, with null slots after createArray.
        usdLayerSubLayerFactory = new ArrayFactory<UsdLayer.SubLayer>() {
            @Override
            public final Object createArray(int k) {
                return new UsdLayer.SubLayer[k];
            }

            @Override
            public final Class<UsdLayer.SubLayer> elementType() {
                return UsdLayer.SubLayer.class;
            }

            @Override
            public final Object newElement() {
                return new UsdLayer.SubLayer();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdLayer.SubLayer[] subLayers = new UsdLayer.SubLayer[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    subLayers[i] = (UsdLayer.SubLayer) arg0[i];
                }
                return subLayers;
            }
        };
        // Reference factory for UsdLayer.Metadata. Elements are shared between input and copy.
        usdLayerMetadataFactory = new ArrayFactory<UsdLayer.Metadata>() {
            @Override
            public final Object createArray(int k) {
                return new UsdLayer.Metadata[k];
            }

            @Override
            public final Class<UsdLayer.Metadata> elementType() {
                return UsdLayer.Metadata.class;
            }

            @Override
            public final Object newElement() {
                return new UsdLayer.Metadata();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdLayer.Metadata[] metadataArr = new UsdLayer.Metadata[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    metadataArr[i] = (UsdLayer.Metadata) arg0[i];
                }
                return metadataArr;
            }
        };
        // Reference factory for UsdMaterial.Input. newElement constructs a fresh input per call.
        usdMaterialInputFactory = new ArrayFactory<UsdMaterial.Input>() {
            @Override
            public final Object createArray(int k) {
                return new UsdMaterial.Input[k];
            }

            @Override
            public final Class<UsdMaterial.Input> elementType() {
                return UsdMaterial.Input.class;
            }

            @Override
            public final Object newElement() {
                return new UsdMaterial.Input();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdMaterial.Input[] inputs = new UsdMaterial.Input[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    inputs[i] = (UsdMaterial.Input) arg0[i];
                }
                return inputs;
            }
        };
        // Reference factory for UsdMaterial.Output, with the same rules as
        // usdMaterialInputFactory.
        usdMaterialOutputFactory = new ArrayFactory<UsdMaterial.Output>() {
            @Override
            public final Object createArray(int k) {
                return new UsdMaterial.Output[k];
            }

            @Override
            public final Class<UsdMaterial.Output> elementType() {
                return UsdMaterial.Output.class;
            }

            @Override
            public final Object newElement() {
                return new UsdMaterial.Output();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdMaterial.Output[] outputs = new UsdMaterial.Output[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    outputs[i] = (UsdMaterial.Output) arg0[i];
                }
                return outputs;
            }
        };
        // Reference factory for UsdMaterial.Connection. Copying does not duplicate the
        // connections.
        usdMaterialConnectionFactory = new ArrayFactory<UsdMaterial.Connection>() {
            @Override
            public final Object createArray(int k) {
                return new UsdMaterial.Connection[k];
            }

            @Override
            public final Class<UsdMaterial.Connection> elementType() {
                return UsdMaterial.Connection.class;
            }

            @Override
            public final Object newElement() {
                return new UsdMaterial.Connection();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdMaterial.Connection[] connections = new UsdMaterial.Connection[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    connections[i] = (UsdMaterial.Connection) arg0[i];
                }
                return connections;
            }
        };
        // Reference factory for UsdMaterial.Binding: null slots and shared elements.
        usdMaterialBindingFactory = new ArrayFactory<UsdMaterial.Binding>() {
            @Override
            public final Object createArray(int k) {
                return new UsdMaterial.Binding[k];
            }

            @Override
            public final Class<UsdMaterial.Binding> elementType() {
                return UsdMaterial.Binding.class;
            }

            @Override
            public final Object newElement() {
                return new UsdMaterial.Binding();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdMaterial.Binding[] bindings = new UsdMaterial.Binding[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    bindings[i] = (UsdMaterial.Binding) arg0[i];
                }
                return bindings;
            }
        };
        // Reference factory for UsdXform.Operation. copyOf keeps operations in input order, with
        // the same objects.
        usdXformOperationFactory = new ArrayFactory<UsdXform.Operation>() {
            @Override
            public final Object createArray(int k) {
                return new UsdXform.Operation[k];
            }

            @Override
            public final Class<UsdXform.Operation> elementType() {
                return UsdXform.Operation.class;
            }

            @Override
            public final Object newElement() {
                return new UsdXform.Operation();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                UsdXform.Operation[] operations = new UsdXform.Operation[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    operations[i] = (UsdXform.Operation) arg0[i];
                }
                return operations;
            }
        };
        // Reference factory for CratePath. createArray leaves every slot null; newElement builds a
        // CratePath.
        cratePathFactory = new ArrayFactory<CratePath>() {
            @Override
            public final Object createArray(int k) {
                return new CratePath[k];
            }

            @Override
            public final Class<CratePath> elementType() {
                return CratePath.class;
            }

            @Override
            public final Object newElement() {
                return new CratePath();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CratePath[] paths = new CratePath[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    paths[i] = (CratePath) arg0[i];
                }
                return paths;
            }
        };
        // Reference factory for CrateFile.Section.Header. Elements are shared between input and
        // copy.
        crateSectionHeaderFactory = new ArrayFactory<CrateFile.Section.Header>() {
            @Override
            public final Object createArray(int k) {
                return new CrateFile.Section.Header[k];
            }

            @Override
            public final Class<CrateFile.Section.Header> elementType() {
                return CrateFile.Section.Header.class;
            }

            @Override
            public final Object newElement() {
                return new CrateFile.Section.Header();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateFile.Section.Header[] headers = new CrateFile.Section.Header[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    headers[i] = (CrateFile.Section.Header) arg0[i];
                }
                return headers;
            }
        };
        // Reference factory for CrateFile.Section.Item, with null slots after createArray.
        crateSectionItemFactory = new ArrayFactory<CrateFile.Section.Item>() {
            @Override
            public final Object createArray(int k) {
                return new CrateFile.Section.Item[k];
            }

            @Override
            public final Class<CrateFile.Section.Item> elementType() {
                return CrateFile.Section.Item.class;
            }

            @Override
            public final Object newElement() {
                return new CrateFile.Section.Item();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateFile.Section.Item[] items = new CrateFile.Section.Item[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    items[i] = (CrateFile.Section.Item) arg0[i];
                }
                return items;
            }
        };
        // Reference factory for CrateField. A wrong element type fails copyOf with
        // ClassCastException.
        crateFieldFactory = new ArrayFactory<CrateField>() {
            @Override
            public final Object createArray(int k) {
                return new CrateField[k];
            }

            @Override
            public final Class<CrateField> elementType() {
                return CrateField.class;
            }

            @Override
            public final Object newElement() {
                return new CrateField();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateField[] fields = new CrateField[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    fields[i] = (CrateField) arg0[i];
                }
                return fields;
            }
        };
        // Reference factory for CrateFile.Section. Copies share sections with their source.
        crateSectionFactory = new ArrayFactory<CrateFile.Section>() {
            @Override
            public final Object createArray(int k) {
                return new CrateFile.Section[k];
            }

            @Override
            public final Class<CrateFile.Section> elementType() {
                return CrateFile.Section.class;
            }

            @Override
            public final Object newElement() {
                return new CrateFile.Section();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateFile.Section[] sections = new CrateFile.Section[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    sections[i] = (CrateFile.Section) arg0[i];
                }
                return sections;
            }
        };
        // Reference factory for CratePayload.Asset: fresh newElement, shared elements on copy.
        cratePayloadAssetFactory = new ArrayFactory<CratePayload.Asset>() {
            @Override
            public final Object createArray(int k) {
                return new CratePayload.Asset[k];
            }

            @Override
            public final Class<CratePayload.Asset> elementType() {
                return CratePayload.Asset.class;
            }

            @Override
            public final Object newElement() {
                return new CratePayload.Asset();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CratePayload.Asset[] assets = new CratePayload.Asset[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    assets[i] = (CratePayload.Asset) arg0[i];
                }
                return assets;
            }
        };
        // Reference factory for CrateTableOfContents. createArray(k) gives k null slots.
        crateTableOfContentsFactory = new ArrayFactory<CrateTableOfContents>() {
            @Override
            public final Object createArray(int k) {
                return new CrateTableOfContents[k];
            }

            @Override
            public final Class<CrateTableOfContents> elementType() {
                return CrateTableOfContents.class;
            }

            @Override
            public final Object newElement() {
                return new CrateTableOfContents();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateTableOfContents[] tablesOfContents = new CrateTableOfContents[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    tablesOfContents[i] = (CrateTableOfContents) arg0[i];
                }
                return tablesOfContents;
            }
        };
        // Reference factory for CrateSpec.Body. Elements keep their identity through copyOf.
        crateSpecBodyFactory = new ArrayFactory<CrateSpec.Body>() {
            @Override
            public final Object createArray(int k) {
                return new CrateSpec.Body[k];
            }

            @Override
            public final Class<CrateSpec.Body> elementType() {
                return CrateSpec.Body.class;
            }

            @Override
            public final Object newElement() {
                return new CrateSpec.Body();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateSpec.Body[] bodies = new CrateSpec.Body[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    bodies[i] = (CrateSpec.Body) arg0[i];
                }
                return bodies;
            }
        };
        // Reference factory for CrateDictionary.Key, with null-filled arrays.
        crateDictionaryKeyFactory = new ArrayFactory<CrateDictionary.Key>() {
            @Override
            public final Object createArray(int k) {
                return new CrateDictionary.Key[k];
            }

            @Override
            public final Class<CrateDictionary.Key> elementType() {
                return CrateDictionary.Key.class;
            }

            @Override
            public final Object newElement() {
                return new CrateDictionary.Key();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateDictionary.Key[] keys = new CrateDictionary.Key[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    keys[i] = (CrateDictionary.Key) arg0[i];
                }
                return keys;
            }
        };
        // Reference factory for CrateDictionary.Value. Copies share their values with the source.
        crateDictionaryValueFactory = new ArrayFactory<CrateDictionary.Value>() {
            @Override
            public final Object createArray(int k) {
                return new CrateDictionary.Value[k];
            }

            @Override
            public final Class<CrateDictionary.Value> elementType() {
                return CrateDictionary.Value.class;
            }

            @Override
            public final Object newElement() {
                return new CrateDictionary.Value();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateDictionary.Value[] values = new CrateDictionary.Value[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    values[i] = (CrateDictionary.Value) arg0[i];
                }
                return values;
            }
        };
        // Reference factory for CrateDictionary.Pair. newElement builds a fresh pair on each call.
        crateDictionaryPairFactory = new ArrayFactory<CrateDictionary.Pair>() {
            @Override
            public final Object createArray(int k) {
                return new CrateDictionary.Pair[k];
            }

            @Override
            public final Class<CrateDictionary.Pair> elementType() {
                return CrateDictionary.Pair.class;
            }

            @Override
            public final Object newElement() {
                return new CrateDictionary.Pair();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateDictionary.Pair[] pairs = new CrateDictionary.Pair[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    pairs[i] = (CrateDictionary.Pair) arg0[i];
                }
                return pairs;
            }
        };
        // Reference factory for CrateListOp.Item: null slots and reference copies.
        crateListOpItemFactory = new ArrayFactory<CrateListOp.Item>() {
            @Override
            public final Object createArray(int k) {
                return new CrateListOp.Item[k];
            }

            @Override
            public final Class<CrateListOp.Item> elementType() {
                return CrateListOp.Item.class;
            }

            @Override
            public final Object newElement() {
                return new CrateListOp.Item();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateListOp.Item[] items = new CrateListOp.Item[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    items[i] = (CrateListOp.Item) arg0[i];
                }
                return items;
            }
        };
        // Reference factory for CrateFieldSet.Entry. copyOf keeps entry identity and order.
        crateFieldSetEntryFactory = new ArrayFactory<CrateFieldSet.Entry>() {
            @Override
            public final Object createArray(int k) {
                return new CrateFieldSet.Entry[k];
            }

            @Override
            public final Class<CrateFieldSet.Entry> elementType() {
                return CrateFieldSet.Entry.class;
            }

            @Override
            public final Object newElement() {
                return new CrateFieldSet.Entry();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateFieldSet.Entry[] entries = new CrateFieldSet.Entry[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    entries[i] = (CrateFieldSet.Entry) arg0[i];
                }
                return entries;
            }
        };
        // Reference factory for CrateFieldSet.Index, with slots null after createArray.
        crateFieldSetIndexFactory = new ArrayFactory<CrateFieldSet.Index>() {
            @Override
            public final Object createArray(int k) {
                return new CrateFieldSet.Index[k];
            }

            @Override
            public final Class<CrateFieldSet.Index> elementType() {
                return CrateFieldSet.Index.class;
            }

            @Override
            public final Object newElement() {
                return new CrateFieldSet.Index();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateFieldSet.Index[] indices = new CrateFieldSet.Index[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    indices[i] = (CrateFieldSet.Index) arg0[i];
                }
                return indices;
            }
        };
        // Reference factory for CrateTimeSamples. Elements are shared between input and copy.
        crateTimeSamplesFactory = new ArrayFactory<CrateTimeSamples>() {
            @Override
            public final Object createArray(int k) {
                return new CrateTimeSamples[k];
            }

            @Override
            public final Class<CrateTimeSamples> elementType() {
                return CrateTimeSamples.class;
            }

            @Override
            public final Object newElement() {
                return new CrateTimeSamples();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateTimeSamples[] timeSamples = new CrateTimeSamples[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    timeSamples[i] = (CrateTimeSamples) arg0[i];
                }
                return timeSamples;
            }
        };
        // Reference factory for CrateSpec.Header, with the same rules as crateSpecBodyFactory.
        crateSpecHeaderFactory = new ArrayFactory<CrateSpec.Header>() {
            @Override
            public final Object createArray(int k) {
                return new CrateSpec.Header[k];
            }

            @Override
            public final Class<CrateSpec.Header> elementType() {
                return CrateSpec.Header.class;
            }

            @Override
            public final Object newElement() {
                return new CrateSpec.Header();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateSpec.Header[] headers = new CrateSpec.Header[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    headers[i] = (CrateSpec.Header) arg0[i];
                }
                return headers;
            }
        };
        // Reference factory for CratePayload. newElement constructs a fresh payload per call.
        cratePayloadFactory = new ArrayFactory<CratePayload>() {
            @Override
            public final Object createArray(int k) {
                return new CratePayload[k];
            }

            @Override
            public final Class<CratePayload> elementType() {
                return CratePayload.class;
            }

            @Override
            public final Object newElement() {
                return new CratePayload();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CratePayload[] payloads = new CratePayload[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    payloads[i] = (CratePayload) arg0[i];
                }
                return payloads;
            }
        };
        // Reference factory for CrateListOp: null-filled createArray, shared-element copyOf.
        crateListOpFactory = new ArrayFactory<CrateListOp>() {
            @Override
            public final Object createArray(int k) {
                return new CrateListOp[k];
            }

            @Override
            public final Class<CrateListOp> elementType() {
                return CrateListOp.class;
            }

            @Override
            public final Object newElement() {
                return new CrateListOp();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateListOp[] listOps = new CrateListOp[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    listOps[i] = (CrateListOp) arg0[i];
                }
                return listOps;
            }
        };
        // Reference factory for CrateVariant. A wrong element type fails copyOf with
        // ClassCastException.
        crateVariantFactory = new ArrayFactory<CrateVariant>() {
            @Override
            public final Object createArray(int k) {
                return new CrateVariant[k];
            }

            @Override
            public final Class<CrateVariant> elementType() {
                return CrateVariant.class;
            }

            @Override
            public final Object newElement() {
                return new CrateVariant();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateVariant[] variants = new CrateVariant[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    variants[i] = (CrateVariant) arg0[i];
                }
                return variants;
            }
        };
        // Reference factory for CrateFieldSet. Copies share field sets with their source.
        crateFieldSetFactory = new ArrayFactory<CrateFieldSet>() {
            @Override
            public final Object createArray(int k) {
                return new CrateFieldSet[k];
            }

            @Override
            public final Class<CrateFieldSet> elementType() {
                return CrateFieldSet.class;
            }

            @Override
            public final Object newElement() {
                return new CrateFieldSet();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateFieldSet[] fieldSets = new CrateFieldSet[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    fieldSets[i] = (CrateFieldSet) arg0[i];
                }
                return fieldSets;
            }
        };
        // Reference factory for CrateFile. createArray allocates only the array; no CrateFile is
        // built.
        crateFileFactory = new ArrayFactory<CrateFile>() {
            @Override
            public final Object createArray(int k) {
                return new CrateFile[k];
            }

            @Override
            public final Class<CrateFile> elementType() {
                return CrateFile.class;
            }

            @Override
            public final Object newElement() {
                return new CrateFile();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateFile[] files = new CrateFile[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    files[i] = (CrateFile) arg0[i];
                }
                return files;
            }
        };
        // Reference factory for CrateDictionary. Elements keep their identity through copyOf.
        crateDictionaryFactory = new ArrayFactory<CrateDictionary>() {
            @Override
            public final Object createArray(int k) {
                return new CrateDictionary[k];
            }

            @Override
            public final Class<CrateDictionary> elementType() {
                return CrateDictionary.class;
            }

            @Override
            public final Object newElement() {
                return new CrateDictionary();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateDictionary[] dictionaries = new CrateDictionary[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    dictionaries[i] = (CrateDictionary) arg0[i];
                }
                return dictionaries;
            }
        };
        // Reference factory for CrateBootstrap, with null slots after createArray.
        crateBootstrapFactory = new ArrayFactory<CrateBootstrap>() {
            @Override
            public final Object createArray(int k) {
                return new CrateBootstrap[k];
            }

            @Override
            public final Class<CrateBootstrap> elementType() {
                return CrateBootstrap.class;
            }

            @Override
            public final Object newElement() {
                return new CrateBootstrap();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateBootstrap[] bootstraps = new CrateBootstrap[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    bootstraps[i] = (CrateBootstrap) arg0[i];
                }
                return bootstraps;
            }
        };
        // Reference factory for CrateReference. newElement gives a fresh reference per call.
        crateReferenceFactory = new ArrayFactory<CrateReference>() {
            @Override
            public final Object createArray(int k) {
                return new CrateReference[k];
            }

            @Override
            public final Class<CrateReference> elementType() {
                return CrateReference.class;
            }

            @Override
            public final Object newElement() {
                return new CrateReference();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateReference[] references = new CrateReference[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    references[i] = (CrateReference) arg0[i];
                }
                return references;
            }
        };
        // Reference factory for CrateValueRep: shared elements on copy.
        crateValueRepFactory = new ArrayFactory<CrateValueRep>() {
            @Override
            public final Object createArray(int k) {
                return new CrateValueRep[k];
            }

            @Override
            public final Class<CrateValueRep> elementType() {
                return CrateValueRep.class;
            }

            @Override
            public final Object newElement() {
                return new CrateValueRep();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateValueRep[] valueReps = new CrateValueRep[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    valueReps[i] = (CrateValueRep) arg0[i];
                }
                return valueReps;
            }
        };
        // Reference factory for CrateTable. Copying an array of tables does not duplicate the
        // tables.
        crateTableFactory = new ArrayFactory<CrateTable>() {
            @Override
            public final Object createArray(int k) {
                return new CrateTable[k];
            }

            @Override
            public final Class<CrateTable> elementType() {
                return CrateTable.class;
            }

            @Override
            public final Object newElement() {
                return new CrateTable();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateTable[] tables = new CrateTable[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    tables[i] = (CrateTable) arg0[i];
                }
                return tables;
            }
        };
        // Reference factory for CrateToken, with null slots after createArray.
        crateTokenFactory = new ArrayFactory<CrateToken>() {
            @Override
            public final Object createArray(int k) {
                return new CrateToken[k];
            }

            @Override
            public final Class<CrateToken> elementType() {
                return CrateToken.class;
            }

            @Override
            public final Object newElement() {
                return new CrateToken();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateToken[] tokens = new CrateToken[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    tokens[i] = (CrateToken) arg0[i];
                }
                return tokens;
            }
        };
        // Reference factory for CrateSublayer. copyOf keeps element identity.
        crateSublayerFactory = new ArrayFactory<CrateSublayer>() {
            @Override
            public final Object createArray(int k) {
                return new CrateSublayer[k];
            }

            @Override
            public final Class<CrateSublayer> elementType() {
                return CrateSublayer.class;
            }

            @Override
            public final Object newElement() {
                return new CrateSublayer();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateSublayer[] sublayers = new CrateSublayer[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    sublayers[i] = (CrateSublayer) arg0[i];
                }
                return sublayers;
            }
        };
        // Reference factory for CrateTable.Row.Cell. newElement constructs a fresh cell per call.
        crateTableRowCellFactory = new ArrayFactory<CrateTable.Row.Cell>() {
            @Override
            public final Object createArray(int k) {
                return new CrateTable.Row.Cell[k];
            }

            @Override
            public final Class<CrateTable.Row.Cell> elementType() {
                return CrateTable.Row.Cell.class;
            }

            @Override
            public final Object newElement() {
                return new CrateTable.Row.Cell();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateTable.Row.Cell[] cells = new CrateTable.Row.Cell[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    cells[i] = (CrateTable.Row.Cell) arg0[i];
                }
                return cells;
            }
        };
        // Reference factory for CrateTable.Row: null-filled arrays and reference copies.
        crateTableRowFactory = new ArrayFactory<CrateTable.Row>() {
            @Override
            public final Object createArray(int k) {
                return new CrateTable.Row[k];
            }

            @Override
            public final Class<CrateTable.Row> elementType() {
                return CrateTable.Row.class;
            }

            @Override
            public final Object newElement() {
                return new CrateTable.Row();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateTable.Row[] rows = new CrateTable.Row[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    rows[i] = (CrateTable.Row) arg0[i];
                }
                return rows;
            }
        };
        // Reference factory for CrateTable.Column. Elements are shared between input and copy.
        crateTableColumnFactory = new ArrayFactory<CrateTable.Column>() {
            @Override
            public final Object createArray(int k) {
                return new CrateTable.Column[k];
            }

            @Override
            public final Class<CrateTable.Column> elementType() {
                return CrateTable.Column.class;
            }

            @Override
            public final Object newElement() {
                return new CrateTable.Column();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateTable.Column[] columns = new CrateTable.Column[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    columns[i] = (CrateTable.Column) arg0[i];
                }
                return columns;
            }
        };
        // Reference factory for CrateTimeSamples.Times, with slots null after createArray.
        crateTimeSamplesTimesFactory = new ArrayFactory<CrateTimeSamples.Times>() {
            @Override
            public final Object createArray(int k) {
                return new CrateTimeSamples.Times[k];
            }

            @Override
            public final Class<CrateTimeSamples.Times> elementType() {
                return CrateTimeSamples.Times.class;
            }

            @Override
            public final Object newElement() {
                return new CrateTimeSamples.Times();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateTimeSamples.Times[] times = new CrateTimeSamples.Times[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    times[i] = (CrateTimeSamples.Times) arg0[i];
                }
                return times;
            }
        };
        // Reference factory for CrateTimeSamples.Values. Copies share their elements with the
        // source.
        crateTimeSamplesValuesFactory = new ArrayFactory<CrateTimeSamples.Values>() {
            @Override
            public final Object createArray(int k) {
                return new CrateTimeSamples.Values[k];
            }

            @Override
            public final Class<CrateTimeSamples.Values> elementType() {
                return CrateTimeSamples.Values.class;
            }

            @Override
            public final Object newElement() {
                return new CrateTimeSamples.Values();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateTimeSamples.Values[] values = new CrateTimeSamples.Values[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    values[i] = (CrateTimeSamples.Values) arg0[i];
                }
                return values;
            }
        };
        // Reference factory for CrateTimeSamples.Offsets: fresh newElement, shared-element copyOf.
        crateTimeSamplesOffsetsFactory = new ArrayFactory<CrateTimeSamples.Offsets>() {
            @Override
            public final Object createArray(int k) {
                return new CrateTimeSamples.Offsets[k];
            }

            @Override
            public final Class<CrateTimeSamples.Offsets> elementType() {
                return CrateTimeSamples.Offsets.class;
            }

            @Override
            public final Object newElement() {
                return new CrateTimeSamples.Offsets();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateTimeSamples.Offsets[] offsets = new CrateTimeSamples.Offsets[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    offsets[i] = (CrateTimeSamples.Offsets) arg0[i];
                }
                return offsets;
            }
        };
        // Reference factory for CrateTimeSamples.Range, the last stored factory that is tied to
        // one element type; the two after it hold plain Object.
        crateTimeSamplesRangeFactory = new ArrayFactory<CrateTimeSamples.Range>() {
            @Override
            public final Object createArray(int k) {
                return new CrateTimeSamples.Range[k];
            }

            @Override
            public final Class<CrateTimeSamples.Range> elementType() {
                return CrateTimeSamples.Range.class;
            }

            @Override
            public final Object newElement() {
                return new CrateTimeSamples.Range();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                CrateTimeSamples.Range[] ranges = new CrateTimeSamples.Range[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    ranges[i] = (CrateTimeSamples.Range) arg0[i];
                }
                return ranges;
            }
        };
        new ArrayFactory<int[]>() {
            @Override
            public final Object createArray(int k) {
                return new int[k][];
            }

            @Override
            public final Class<int[]> elementType() {
                return int[].class;
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                int[][] intArrays = new int[arg0.length][];
                for (int i = 0; i < arg0.length; i++) {
                    intArrays[i] = (int[]) arg0[i];
                }
                return intArrays;
            }
        };
        new ArrayFactory<VertexElementTangent>() {
            @Override
            public final Object createArray(int k) {
                return new VertexElementTangent[k];
            }

            @Override
            public final Class<VertexElementTangent> elementType() {
                return VertexElementTangent.class;
            }

            @Override
            public final Object newElement() {
                return new VertexElementTangent();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                VertexElementTangent[] tangents = new VertexElementTangent[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    tangents[i] = (VertexElementTangent) arg0[i];
                }
                return tangents;
            }
        };
        new ArrayFactory<VertexElementBinormal>() {
            @Override
            public final Object createArray(int k) {
                return new VertexElementBinormal[k];
            }

            @Override
            public final Class<VertexElementBinormal> elementType() {
                return VertexElementBinormal.class;
            }

            @Override
            public final Object newElement() {
                return new VertexElementBinormal();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                VertexElementBinormal[] binormals = new VertexElementBinormal[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    binormals[i] = (VertexElementBinormal) arg0[i];
                }
                return binormals;
            }
        };
        new ArrayFactory<Cylinder>() {
            @Override
            public final Object createArray(int k) {
                return new Cylinder[k];
            }

            @Override
            public final Class<Cylinder> elementType() {
                return Cylinder.class;
            }

            @Override
            public final Object newElement() {
                return new Cylinder();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                Cylinder[] cylinders = new Cylinder[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    cylinders[i] = (Cylinder) arg0[i];
                }
                return cylinders;
            }
        };
        new ArrayFactory<Box>() {
            @Override
            public final Object createArray(int k) {
                return new Box[k];
            }

            @Override
            public final Class<Box> elementType() {
                return Box.class;
            }

            @Override
            public final Object newElement() {
                return new Box();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                Box[] boxes = new Box[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    boxes[i] = (Box) arg0[i];
                }
                return boxes;
            }
        };
        new ArrayFactory<Plane>() {
            @Override
            public final Object createArray(int k) {
                return new Plane[k];
            }

            @Override
            public final Class<Plane> elementType() {
                return Plane.class;
            }

            @Override
            public final Object newElement() {
                return new Plane();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                Plane[] planes = new Plane[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    planes[i] = (Plane) arg0[i];
                }
                return planes;
            }
        };
        new ArrayFactory<Pyramid>() {
            @Override
            public final Object createArray(int k) {
                return new Pyramid[k];
            }

            @Override
            public final Class<Pyramid> elementType() {
                return Pyramid.class;
            }

            @Override
            public final Object newElement() {
                return new Pyramid();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                Pyramid[] pyramids = new Pyramid[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    pyramids[i] = (Pyramid) arg0[i];
                }
                return pyramids;
            }
        };
        new ArrayFactory<Dish>() {
            @Override
            public final Object createArray(int k) {
                return new Dish[k];
            }

            @Override
            public final Class<Dish> elementType() {
                return Dish.class;
            }

            @Override
            public final Object newElement() {
                return new Dish();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                Dish[] dishes = new Dish[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    dishes[i] = (Dish) arg0[i];
                }
                return dishes;
            }
        };
        new ArrayFactory<RectangularTorus>() {
            @Override
            public final Object createArray(int k) {
                return new RectangularTorus[k];
            }

            @Override
            public final Class<RectangularTorus> elementType() {
                return RectangularTorus.class;
            }

            @Override
            public final Object newElement() {
                return new RectangularTorus();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                RectangularTorus[] toruses = new RectangularTorus[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    toruses[i] = (RectangularTorus) arg0[i];
                }
                return toruses;
            }
        };
        new ArrayFactory<Sphere>() {
            @Override
            public final Object createArray(int k) {
                return new Sphere[k];
            }

            @Override
            public final Class<Sphere> elementType() {
                return Sphere.class;
            }

            @Override
            public final Object newElement() {
                return new Sphere();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                Sphere[] spheres = new Sphere[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    spheres[i] = (Sphere) arg0[i];
                }
                return spheres;
            }
        };
        new ArrayFactory<Torus>() {
            @Override
            public final Object createArray(int k) {
                return new Torus[k];
            }

            @Override
            public final Class<Torus> elementType() {
                return Torus.class;
            }

            @Override
            public final Object newElement() {
                return new Torus();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                Torus[] toruses = new Torus[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    toruses[i] = (Torus) arg0[i];
                }
                return toruses;
            }
        };
        new ArrayFactory<PointCloud>() {
            @Override
            public final Object createArray(int k) {
                return new PointCloud[k];
            }

            @Override
            public final Class<PointCloud> elementType() {
                return PointCloud.class;
            }

            @Override
            public final Object newElement() {
                return new PointCloud();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                PointCloud[] clouds = new PointCloud[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    clouds[i] = (PointCloud) arg0[i];
                }
                return clouds;
            }
        };
    }
}
