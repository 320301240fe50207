/*
 * Keeps one static ArrayFactory for each of many element types, each built as an anonymous class.
 * Each factory can allocate an array of its type, report the element class, make one new element
 * and copy an array. Two patterns recur. For most types in the field initializers and the first
 * part of the static block, createArray fills every slot with a new instance and copyOf passes
 * each element through Struct.byVal. For the rest, createArray leaves slots null and copyOf copies
 * references into a new array of the exact component type. Field initializers run first in textual
 * order, then the static block assigns each blank final field once, so every stored factory exists
 * when class initialization finishes.
 */
package com.aspose.threed;

/**
 * Shared {@link ArrayFactory} instances, one per element type.
 */
final class ArrayFactories {
    /**
     * This factory breaks the pattern of the other field initializers. It allocates with null
     * slots and copies references, so createArray(3) gives a Cancellation[3] of three nulls, and
     * copyOf on an array of two objects returns a new Cancellation[2] holding those same two
     * objects. newElement is the only method here that builds a Cancellation.
     */
    public static final ArrayFactory<Cancellation> cancellationFactory = new ArrayFactory<Cancellation>() {
        // The Object result has the runtime type Cancellation[], so callers can cast it to that
        // type. A k of 0 gives an empty array, and a negative k throws NegativeArraySizeException.
        @Override
        public final Object createArray(int k) {
            return new Cancellation[k];
        }

        // Reports the exact class whose arrays createArray builds, so code that holds only the
        // factory can learn the element type without an array in hand.
        @Override
        public final Class<Cancellation> elementType() {
            return Cancellation.class;
        }

        // Each call returns a distinct, newly constructed object; nothing is cached or shared
        // between calls.
        @Override
        public final Object newElement() {
            return new Cancellation();
        }

        // The result is sized from the input and typed as Cancellation[], whatever the runtime
        // type of arg0, so a plain Object[] input still yields a Cancellation[]. A null arg0
        // throws NullPointerException when its length is read.
        @Override
        public final Object[] copyOf(Object[] arg0) {
            Cancellation[] cancellations = new Cancellation[arg0.length];
            for (int i = 0; i < arg0.length; i++) {
                // This is a reference copy: the new array and arg0 share each Cancellation, so
                // state changed on an element is seen through both arrays, while replacing a slot
                // in one array leaves the other untouched. A null slot stays null, and an element
                // of another type throws ClassCastException.
                cancellations[i] = (Cancellation) arg0[i];
            }
            return cancellations;
        }
    };
    /**
     * First of the pre-filling factories. Every slot of a created array holds its own Interval,
     * and copyOf routes each element through Struct.byVal instead of storing the source reference.
     */
    public static final ArrayFactory<Interval> intervalFactory = new ArrayFactory<Interval>() {
        // Unlike the Cancellation factory, this allocation does not leave nulls. createArray(2)
        // returns an Interval[2] holding two separate new Interval objects, so writing to one
        // leaves the other unchanged.
        @Override
        public final Object createArray(int k) {
            Interval[] intervals = new Interval[k];
            // The loop bound is the new array's own length, which equals k, so every index from 0
            // to k-1 is filled. With k of 0 the body never runs and an empty Interval[] comes
            // back.
            for (int i = 0; i < intervals.length; i++) {
                intervals[i] = new Interval();
            }
            return intervals;
        }

        @Override
        public final Class<Interval> elementType() {
            return Interval.class;
        }

        // Builds an Interval the same way createArray fills each slot, with the no-argument
        // constructor, so a lone element matches the ones a fresh array starts with.
        @Override
        public final Object newElement() {
            return new Interval();
        }

        // The result length always equals arg0.length, and its component type is Interval even
        // when arg0 is typed Object[]. A null arg0 throws NullPointerException before any element
        // is touched.
        @Override
        public final Object[] copyOf(Object[] arg0) {
            Interval[] intervals = new Interval[arg0.length];
            for (int i = 0; i < arg0.length; i++) {
                // Each element goes through Struct.byVal rather than being stored as is, which is
                // what separates this factory from the reference factories in the static block
                // that assign arg0[i] directly. The cast throws ClassCastException if a slot holds
                // something other than an Interval.
                intervals[i] = Struct.byVal((Interval) arg0[i]);
            }
            return intervals;
        }
    };
    /**
     * Follows the same pattern as intervalFactory, for Quaternion. createArray(4) returns four
     * separate default-constructed quaternions, newElement returns one more, and copyOf builds a
     * Quaternion[] of the same length whose entries come from Struct.byVal.
     */
    public static final ArrayFactory<Quaternion> quaternionFactory = new ArrayFactory<Quaternion>() {
        @Override
        public final Object createArray(int k) {
            Quaternion[] quaternions = new Quaternion[k];
            // Each index from 0 to k-1 receives its own instance, so two slots never alias one
            // Quaternion. Filling slot 0 and leaving slot 1 at its default is safe.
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
                // Struct.byVal is called once per element, after the cast, in index order. A
                // source of length 3 causes three calls, for indices 0, 1 and 2.
                quaternions[i] = Struct.byVal((Quaternion) arg0[i]);
            }
            return quaternions;
        }
    };
    /**
     * Pre-filling factory for BitTreeDecoder. Arrays come back with a new decoder in each slot,
     * and copies route every element through Struct.byVal.
     */
    public static final ArrayFactory<BitTreeDecoder> bitTreeDecoderFactory = new ArrayFactory<BitTreeDecoder>() {
        @Override
        public final Object createArray(int k) {
            BitTreeDecoder[] bitTreeDecoders = new BitTreeDecoder[k];
            for (int i = 0; i < bitTreeDecoders.length; i++) {
                // Each slot is built with the no-argument constructor, so any further setup a
                // decoder needs is left to the caller once the array exists.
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
                // The copy never stores arg0[i] directly. The element is cast, passed to
                // Struct.byVal, and whatever that returns is placed at the same index of the new
                // BitTreeDecoder[].
                bitTreeDecoders[i] = Struct.byVal((BitTreeDecoder) arg0[i]);
            }
            return bitTreeDecoders;
        }
    };
    /**
     * Pre-filling factory for BitModel, with the same four methods as the Interval and Quaternion
     * factories. createArray(5) returns a BitModel[5] in which all five slots hold distinct new
     * BitModel objects.
     */
    public static final ArrayFactory<BitModel> bitModelFactory = new ArrayFactory<BitModel>() {
        @Override
        public final Object createArray(int k) {
            BitModel[] bitModelArr = new BitModel[k];
            for (int i = 0; i < bitModelArr.length; i++) {
                // Because every slot is constructed here, code reading bitModelArr[i] right after
                // allocation never sees null for any i below k.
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
                // For a source of length 2, the result is a new BitModel[2] whose two entries are
                // the Struct.byVal results for the two source elements, kept in the same order.
                bitModelArr[i] = Struct.byVal((BitModel) arg0[i]);
            }
            return bitModelArr;
        }
    };
    /**
     * Pre-filling factory for the nested type LzmaDecoder.LiteralCoder.ProbabilityTable. Arrays
     * start with a new table in every slot, and copies pass each table through Struct.byVal.
     */
    public static final ArrayFactory<LzmaDecoder.LiteralCoder.ProbabilityTable> probabilityTableFactory = new ArrayFactory<LzmaDecoder.LiteralCoder.ProbabilityTable>() {
        @Override
        public final Object createArray(int k) {
            LzmaDecoder.LiteralCoder.ProbabilityTable[] probabilityTables = new LzmaDecoder.LiteralCoder.ProbabilityTable[k];
            for (int i = 0; i < probabilityTables.length; i++) {
                // The nested type is constructed with its no-argument constructor once per index,
                // so createArray(3) builds three tables and returns them in a ProbabilityTable[3].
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
                // The cast uses the full nested name, so only instances of
                // LzmaDecoder.LiteralCoder.ProbabilityTable, or of a subclass, pass. Any other
                // element throws ClassCastException.
                probabilityTables[i] = Struct.byVal((LzmaDecoder.LiteralCoder.ProbabilityTable) arg0[i]);
            }
            return probabilityTables;
        }
    };
    /**
     * Pre-filling factory for CornerTable.IntPair. createArray fills every slot with a new pair,
     * newElement makes one more, and copyOf passes each pair through Struct.byVal.
     */
    public static final ArrayFactory<CornerTable.IntPair> cornerIntPairFactory = new ArrayFactory<CornerTable.IntPair>() {
        @Override
        public final Object createArray(int k) {
            CornerTable.IntPair[] intPairs = new CornerTable.IntPair[k];
            for (int i = 0; i < intPairs.length; i++) {
                // With k of 4, four IntPair objects are constructed here, one per slot, and none
                // is shared between slots.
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
                // The copy keeps the source order, so the Struct.byVal result for element i lands
                // at index i of the new CornerTable.IntPair[].
                intPairs[i] = Struct.byVal((CornerTable.IntPair) arg0[i]);
            }
            return intPairs;
        }
    };
    /**
     * The fields from here down have no initializer. Java requires the static block to assign each
     * one exactly once before class initialization ends, so a field added here without a matching
     * assignment, or assigned twice, fails to compile.
     */
    public static final ArrayFactory<RansDecoder.SymbolRange> symbolRangeFactory;
    public static final ArrayFactory<LzmaBase.ProbRange> probRangeFactory;
    public static final ArrayFactory<TokenParser.Token> tokenFactory;
    public static final ArrayFactory<MeshTopology.Entry> meshTopologyEntryFactory;
    public static final ArrayFactory<GeometryRecord> geometryRecordFactory;
    public static final ArrayFactory<TextureList> textureListFactory;
    public static final ArrayFactory<FileTexture> fileTextureFactory;
    public static final ArrayFactory<NodeGroup> nodeGroupFactory;
    public static final ArrayFactory<ShaderMaterialImpl> shaderMaterialImplFactory;
    public static final ArrayFactory<ShaderDefinition> shaderDefinitionFactory;
    public static final ArrayFactory<NodeAttribute> nodeAttributeFactory;
    public static final ArrayFactory<FbxLoadOptions> fbxLoadOptionsFactory;
    public static final ArrayFactory<PdfSaveOptions> pdfSaveOptionsFactory;
    public static final ArrayFactory<PdfLoadOptions> pdfLoadOptionsFactory;
    public static final ArrayFactory<PlySaveOptions> plySaveOptionsFactory;
    public static final ArrayFactory<PlyLoadOptions> plyLoadOptionsFactory;
    public static final ArrayFactory<JtLoadOptions> jtLoadOptionsFactory;
    public static final ArrayFactory<StlSaveOptions> stlSaveOptionsFactory;
    public static final ArrayFactory<StlLoadOptions> stlLoadOptionsFactory;
    public static final ArrayFactory<UsdLoadOptionsBase> usdLoadOptionsBaseFactory;
    public static final ArrayFactory<UsdSaveOptions> usdSaveOptionsFactory;
    public static final ArrayFactory<Translation> translationFactory;
    /**
     * Declared with the wrapper type, so arrays from this factory hold Boolean references that
     * start as null, not false.
     */
    public static final ArrayFactory<Boolean> booleanFactory;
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
            // Pre-fills like the field initializers above. createArray(3) returns a VertexKey[3]
            // with three distinct new keys, and k of 0 returns an empty VertexKey[].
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

            // Returns a VertexKey[] of the input's length with each element passed through
            // Struct.byVal. A null arg0 throws NullPointerException when its length is read.
            @Override
            public final Object[] copyOf(Object[] arg0) {
                VertexKey[] vertexKeys = new VertexKey[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    vertexKeys[i] = Struct.byVal((VertexKey) arg0[i]);
                }
                return vertexKeys;
            }
        };
        // First blank final assigned in this block, and it pre-fills. createArray(2) yields a
        // RansDecoder.SymbolRange[2] holding two separate SymbolRange objects, and copyOf routes
        // each element through Struct.byVal.
        symbolRangeFactory = new ArrayFactory<RansDecoder.SymbolRange>() {
            @Override
            public final Object createArray(int k) {
                RansDecoder.SymbolRange[] symbolRanges = new RansDecoder.SymbolRange[k];
                // Slots are filled in index order from 0 to k-1 with the no-argument constructor,
                // so no slot of the returned array is null.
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
                    // A source of length 4 gives four Struct.byVal calls. Their results fill a new
                    // SymbolRange[4] at matching indices, leaving the source array itself
                    // unchanged.
                    symbolRanges[i] = Struct.byVal((RansDecoder.SymbolRange) arg0[i]);
                }
                return symbolRanges;
            }
        };
        // Pre-filling factory for LzmaBase.ProbRange. createArray builds one ProbRange per slot,
        // newElement builds one more, and copyOf passes each element through Struct.byVal.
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
                    // Each source element is cast to LzmaBase.ProbRange before Struct.byVal. A
                    // slot holding another type throws ClassCastException, and the partly filled
                    // result is discarded.
                    probRanges[i] = Struct.byVal((LzmaBase.ProbRange) arg0[i]);
                }
                return probRanges;
            }
        };
        // Pre-filling factory for RangeModel.Entry. createArray(3) returns three new entries, and
        // copyOf builds a RangeModel.Entry[] of the same length from Struct.byVal results.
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
                    // Index i of the copy holds the Struct.byVal result for arg0[i], so order is
                    // kept, and an empty source gives an empty RangeModel.Entry[].
                    entries[i] = Struct.byVal((RangeModel.Entry) arg0[i]);
                }
                return entries;
            }
        };
        // Pre-filling factory for TokenParser.Token. A created array holds a new Token at every
        // index, and copies route tokens through Struct.byVal rather than sharing references.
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
                    // The copy is built slot by slot in index order. For a source of three tokens,
                    // the result is a new Token[3] with the three Struct.byVal results in the same
                    // order.
                    tokens[i] = Struct.byVal((TokenParser.Token) arg0[i]);
                }
                return tokens;
            }
        };
        // Pre-filling factory for MeshTopology.Entry. createArray fills each slot with a new
        // entry, and copyOf passes every entry through Struct.byVal.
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
                    // The result is a new MeshTopology.Entry[] even when arg0 is typed Object[],
                    // so callers can cast it to the entry array type without a ClassCastException.
                    entries[i] = Struct.byVal((MeshTopology.Entry) arg0[i]);
                }
                return entries;
            }
        };
        // Pre-filling factory for Primitive.Entry. createArray(2) yields two separate new entries,
        // and copyOf builds a Primitive.Entry[] of the same length from Struct.byVal results.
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
                    // Each element is cast to Primitive.Entry first, so an element of another type
                    // throws ClassCastException and stops the copy at that index.
                    entries[i] = Struct.byVal((Primitive.Entry) arg0[i]);
                }
                return entries;
            }
        };
        // Unlike every other factory here, createArray returns a primitive double[] whose slots
        // start at 0.0, not an array of Double references. elementType reports double.class, the
        // primitive type, which Java types as Class<Double>. The array is not an Object[], and
        // this factory overrides neither newElement nor copyOf.
        new ArrayFactory<Double>() {
            @Override
            public final Object createArray(int k) {
                // createArray(3) gives a double[3] holding {0.0, 0.0, 0.0}. A caller must cast the
                // result to double[], since casting it to Double[] or Object[] throws
                // ClassCastException.
                return new double[k];
            }

            // The primitive class double.class, not Double.class, is returned, so a caller
            // comparing it against Double.class gets false.
            @Override
            public final Class<Double> elementType() {
                return double.class;
            }
        };
        // From here to the end of the block, stored factories hold reference types.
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

            // Copies references only: the result is a new GeometryRecord[] of the same length
            // whose slots point at the same records as arg0.
            @Override
            public final Object[] copyOf(Object[] arg0) {
                GeometryRecord[] geometryRecords = new GeometryRecord[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    // A null slot stays null, and a subclass instance passes the cast and is kept
                    // as is. Changes made to a record through the copy are seen through the source
                    // array too.
                    geometryRecords[i] = (GeometryRecord) arg0[i];
                }
                return geometryRecords;
            }
        };
        // Reference factory for TextureList that also has newElement. createArray(3) gives three
        // null slots, newElement returns one new TextureList, and copyOf shares the source
        // elements.
        textureListFactory = new ArrayFactory<TextureList>() {
            @Override
            public final Object createArray(int k) {
                return new TextureList[k];
            }

            @Override
            public final Class<TextureList> elementType() {
                return TextureList.class;
            }

            // This is the only method of this factory that constructs a TextureList. The arrays
            // from createArray stay null until a caller stores into them.
            @Override
            public final Object newElement() {
                return new TextureList();
            }

            @Override
            public final Object[] copyOf(Object[] arg0) {
                TextureList[] textureLists = new TextureList[arg0.length];
                for (int i = 0; i < arg0.length; i++) {
                    // Only the reference is copied, so the copy and the source both point at the
                    // same TextureList for each index.
                    textureLists[i] = (TextureList) arg0[i];
                }
                return textureLists;
            }
        };
        // Reference factory for FileTexture with no newElement override. createArray(2) returns a
        // FileTexture[2] of nulls, and copyOf fills a new FileTexture[] with the source's
        // references.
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
                    // A FileTexture shared this way is one object, so changing it through the copy
                    // also changes what the source array sees.
                    fileTextures[i] = (FileTexture) arg0[i];
                }
                return fileTextures;
            }
        };
        // Reference factory for NodeGroup without newElement. Allocated arrays start all null, and
        // copies hold the same NodeGroup objects as the source.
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
                    // For a source of length 3, the result is a new NodeGroup[3]. Swapping two of
                    // its slots does not reorder the source.
                    nodeGroups[i] = (NodeGroup) arg0[i];
                }
                return nodeGroups;
            }
        };
        // Reference factory for ShaderMaterialImpl without newElement. createArray(k) gives k
        // nulls, and copyOf copies references into a new ShaderMaterialImpl[].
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
                    // The cast fails with ClassCastException for any element not assignable to
                    // ShaderMaterialImpl, and null elements pass through unchanged.
                    shaderMaterialImpls[i] = (ShaderMaterialImpl) arg0[i];
                }
                return shaderMaterialImpls;
            }
        };
        // Reference factory for ShaderDefinition without newElement. Arrays start with null in
        // every slot, and copies share the definitions held by the source.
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
                    // The copy has the same length as arg0 and the component type
                    // ShaderDefinition, even if the source was typed as a wider Object[].
                    shaderDefinitions[i] = (ShaderDefinition) arg0[i];
                }
                return shaderDefinitions;
            }
        };
        // Reference factory for NodeAttribute without newElement. createArray(4) returns four
        // nulls, and copyOf returns a new NodeAttribute[] pointing at the source's attributes.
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
                    // Instances of any class assignable to NodeAttribute pass the cast and are
                    // stored by reference, keeping their runtime class.
                    nodeAttributes[i] = (NodeAttribute) arg0[i];
                }
                return nodeAttributes;
            }
        };
        // Reference factory for FbxLoadOptions that can also build one options object through
        // newElement. createArray leaves every slot null.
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
                    // A shallow copy, so setting a property on fbxLoadOptions[i] afterwards is
                    // visible through arg0[i], which is the same object.
                    fbxLoadOptions[i] = (FbxLoadOptions) arg0[i];
                }
                return fbxLoadOptions;
            }
        };
        // Reference factory for PdfSaveOptions. createArray(2) gives two nulls, newElement gives
        // one new PdfSaveOptions, and copyOf shares the source elements.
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
                    // The copied slots point at the source's options objects; only the array
                    // holding them is new.
                    pdfSaveOptions[i] = (PdfSaveOptions) arg0[i];
                }
                return pdfSaveOptions;
            }
        };
        // Reference factory for PdfLoadOptions, following the same pattern: null-filled arrays, a
        // new instance from newElement, and reference copies.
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
                    // An empty source returns an empty PdfLoadOptions[], since the loop body never
                    // runs when arg0.length is 0.
                    pdfLoadOptions[i] = (PdfLoadOptions) arg0[i];
                }
                return pdfLoadOptions;
            }
        };
        // Reference factory for PlySaveOptions. Arrays start null, newElement builds one instance,
        // and copyOf keeps the same objects at the same indices.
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
                    // A ClassCastException here means the source held an element that is not a
                    // PlySaveOptions or a subclass of it.
                    plySaveOptions[i] = (PlySaveOptions) arg0[i];
                }
                return plySaveOptions;
            }
        };
        // Reference factory for PlyLoadOptions. createArray(3) returns a PlyLoadOptions[3] of
        // nulls, and newElement is the only method that constructs an instance.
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
                    // References are copied one by one, so a source of length 3 produces a new
                    // array holding the same three objects in the same order.
                    plyLoadOptions[i] = (PlyLoadOptions) arg0[i];
                }
                return plyLoadOptions;
            }
        };
        // Reference factory for JtLoadOptions, following the same pattern as the other options
        // factories: null slots from createArray, a fresh instance from newElement, and shallow
        // copies.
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
                    // The result is a JtLoadOptions[] of the input length, sharing each element
                    // with the source.
                    jtLoadOptions[i] = (JtLoadOptions) arg0[i];
                }
                return jtLoadOptions;
            }
        };
        // Reference factory for StlSaveOptions. Allocated arrays hold nulls, and copyOf places the
        // source's references into a new StlSaveOptions[].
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
                    // Null source slots are copied as null. Non-null ones must be StlSaveOptions
                    // instances or the cast throws.
                    stlSaveOptions[i] = (StlSaveOptions) arg0[i];
                }
                return stlSaveOptions;
            }
        };
        // Reference factory for StlLoadOptions. createArray(0) gives an empty StlLoadOptions[],
        // newElement builds one instance, and copies share elements with the source.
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
                    // Each copied slot points at the same StlLoadOptions as the source slot at the
                    // same index.
                    stlLoadOptions[i] = (StlLoadOptions) arg0[i];
                }
                return stlLoadOptions;
            }
        };
        // Reference factory typed on UsdLoadOptionsBase. newElement builds that exact class, while
        // copyOf also accepts subclass instances and keeps their runtime class, because it stores
        // references rather than new objects.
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
                    // A subclass element passes the cast unchanged, so the copy can hold objects
                    // whose class is narrower than UsdLoadOptionsBase.
                    usdLoadOptionsBase[i] = (UsdLoadOptionsBase) arg0[i];
                }
                return usdLoadOptionsBase;
            }
        };
        // Reference factory for UsdSaveOptions: null-filled arrays, a new instance from
        // newElement, and reference copies of the same length as the source.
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
                    // Mutating usdSaveOptions[i] after the copy changes the object that arg0[i]
                    // refers to, since the two slots are the same reference.
                    usdSaveOptions[i] = (UsdSaveOptions) arg0[i];
                }
                return usdSaveOptions;
            }
        };
        // Reference factory for Translation. createArray(2) gives a Translation[2] of nulls,
        // unlike the pre-filling factories, so callers must store an element before reading one.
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
                    // Shallow copy: each Translation is shared between arg0 and the result, and
                    // only the array is new.
                    translations[i] = (Translation) arg0[i];
                }
                return translations;
            }
        };
        // Wrapper-typed factory with no newElement override. createArray(3) gives {null, null,
        // null}, and copyOf copies Boolean references, so an unboxed read of a null slot throws
        // NullPointerException.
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
                    // Boolean values cannot be changed in place, so sharing references here makes
                    // the copy independent of later element changes in the source; only slot
                    // reassignments matter.
                    boolArr[i] = (Boolean) arg0[i];
                }
                return boolArr;
            }
        };
        // Reference factory for UsdPoints.Primvar.Element. Arrays start null, newElement builds
        // one element, and copyOf keeps the source elements by reference.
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
                    // The cast names the nested type in full, so an element of another nested
                    // class with the same simple name fails here.
                    elements[i] = (UsdPoints.Primvar.Element) arg0[i];
                }
                return elements;
            }
        };
        // Reference factory for UsdPoints.Attribute, with null-filled arrays, one new instance per
        // newElement call, and shallow copies.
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
                    // The result length matches arg0.length, and each slot refers to the same
                    // attribute object as the source slot.
                    attributes[i] = (UsdPoints.Attribute) arg0[i];
                }
                return attributes;
            }
        };
        // Reference factory for UsdPoints.Primvar. createArray(2) returns two nulls, and copyOf
        // places the source's primvars into a new UsdPoints.Primvar[].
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
                    // Null slots survive the copy as null, and non-null ones keep their identity.
                    primvars[i] = (UsdPoints.Primvar) arg0[i];
                }
                return primvars;
            }
        };
        // Reference factory for UsdMesh.Face. Allocated arrays hold null faces until filled,
        // newElement builds one face, and copies share faces with the source.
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
                    // For a source of four faces, the copy is a new UsdMesh.Face[4] with the same
                    // four objects at indices 0 to 3.
                    faces[i] = (UsdMesh.Face) arg0[i];
                }
                return faces;
            }
        };
        // Reference factory for UsdShader.Parameter, following the same null-fill, newElement and
        // reference-copy pattern as the other Usd factories.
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
                    // Changing a parameter through the copy also changes it as seen from arg0,
                    // because both arrays point at one object per index.
                    parameters[i] = (UsdShader.Parameter) arg0[i];
                }
                return parameters;
            }
        };
        // Reference factory for UsdCamera.Projection. createArray leaves every slot null,
        // newElement constructs one projection, and copyOf stores references.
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
                    // An element that is not a UsdCamera.Projection throws ClassCastException and
                    // ends the copy at that index.
                    projections[i] = (UsdCamera.Projection) arg0[i];
                }
                return projections;
            }
        };
        // Reference factory for UsdMaterial. createArray(3) gives three null materials, and copies
        // share each material object with their source.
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
                    // The result is a UsdMaterial[], whatever the runtime type of arg0, so it can
                    // be cast straight to that array type.
                    materials[i] = (UsdMaterial) arg0[i];
                }
                return materials;
            }
        };
        // Reference factory for UsdStage.Setting, with null-filled arrays and reference copies;
        // newElement is the one method that builds a setting.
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
                    // Each setting is shared between the source and the copy, while the two arrays
                    // themselves are distinct.
                    settings[i] = (UsdStage.Setting) arg0[i];
                }
                return settings;
            }
        };
        // Reference factory for UsdAttribute. createArray(0) gives an empty UsdAttribute[],
        // newElement gives one attribute, and copyOf keeps the source's references.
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
                    // A source of length 1 gives a new UsdAttribute[1] holding the same attribute
                    // object.
                    attributes[i] = (UsdAttribute) arg0[i];
                }
                return attributes;
            }
        };
        // Reference factory for UsdPrim. createArray(4) yields a UsdPrim[4] of nulls, and copyOf
        // returns a new array whose slots hold the same four objects, so editing a prim through
        // either array shows in both.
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
                    // Subclass instances pass this cast and are kept with their own runtime class,
                    // since no new UsdPrim is built here.
                    prims[i] = (UsdPrim) arg0[i];
                }
                return prims;
            }
        };
        // Reference factory for UsdRelationship. Arrays start null, newElement builds one
        // relationship, and copies share relationships with the source.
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
                    // Only the array is new; each slot still refers to the relationship object
                    // held at the same index of arg0.
                    relationships[i] = (UsdRelationship) arg0[i];
                }
                return relationships;
            }
        };
        // Reference factory for UsdReference, with null-filled arrays from createArray and
        // element-sharing copies from copyOf.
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
                    // Null entries are copied as null, and each non-null entry must be a
                    // UsdReference or the cast throws.
                    references[i] = (UsdReference) arg0[i];
                }
                return references;
            }
        };
        // Reference factory for UsdVariantSet. createArray(2) returns two nulls, and newElement
        // constructs a single new variant set on each call.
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
                    // Copying two variant sets gives a new UsdVariantSet[2] that refers to the
                    // same two objects in the same order.
                    variantSets[i] = (UsdVariantSet) arg0[i];
                }
                return variantSets;
            }
        };
        // Reference factory for UsdLayer. Created arrays hold nulls, and copyOf returns a new
        // UsdLayer[] sharing each layer with the source.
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
                    // A layer changed after the copy is changed for both arrays, since both slots
                    // point at one object.
                    layers[i] = (UsdLayer) arg0[i];
                }
                return layers;
            }
        };
        // Reference factory for UsdMesh. createArray(3) gives three null meshes, newElement builds
        // one mesh, and copyOf keeps references.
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
                    // The result keeps the source order and length, and a mesh is never duplicated
                    // here.
                    meshes[i] = (UsdMesh) arg0[i];
                }
                return meshes;
            }
        };
        // Reference factory for UsdShader, following the null-fill and reference-copy pattern,
        // with newElement as the one way to construct a shader.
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
                    // An element of another type throws ClassCastException at its index, and null
                    // elements pass through.
                    shaders[i] = (UsdShader) arg0[i];
                }
                return shaders;
            }
        };
        // Reference factory for UsdXform. Arrays start null, and copies share each transform
        // object with their source.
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
                    // For an empty source, a zero-length UsdXform[] comes back without any casts
                    // being made.
                    xforms[i] = (UsdXform) arg0[i];
                }
                return xforms;
            }
        };
        // Reference factory for UsdCamera. createArray(1) returns a single null slot, and
        // newElement returns one new camera.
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
                    // Each camera is shared between arg0 and the copy, so state set on one is seen
                    // through the other.
                    cameras[i] = (UsdCamera) arg0[i];
                }
                return cameras;
            }
        };
        // Reference factory for UsdLight, with null slots from createArray, one new light per
        // newElement call, and reference copies.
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
                    // The copy is a UsdLight[] of the input length whose slots point at the same
                    // light objects.
                    lights[i] = (UsdLight) arg0[i];
                }
                return lights;
            }
        };
        // Reference factory for UsdSkeleton. createArray(2) yields two nulls, and copyOf preserves
        // each skeleton's identity.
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
                    // Reassigning skeletons[i] later does not touch arg0, but mutating the object
                    // at that index affects both arrays.
                    skeletons[i] = (UsdSkeleton) arg0[i];
                }
                return skeletons;
            }
        };
        // Reference factory for UsdSkinBinding, following the same pattern: null-filled arrays, a
        // new binding from newElement, and shallow copies.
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
                    // Null bindings stay null in the copy, and non-null bindings are stored as the
                    // same object.
                    skinBindings[i] = (UsdSkinBinding) arg0[i];
                }
                return skinBindings;
            }
        };
        // Reference factory for UsdAnimation. Created arrays hold nulls, and copies share the
        // animation objects.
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
                    // A source of length 3 gives a new UsdAnimation[3] with the same three
                    // animation references in order.
                    animations[i] = (UsdAnimation) arg0[i];
                }
                return animations;
            }
        };
        // Reference factory for UsdCurves. createArray leaves every slot null, and newElement
        // constructs one curves object per call.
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
                    // The cast requires each element to be a UsdCurves or a subclass; anything
                    // else throws ClassCastException.
                    curves[i] = (UsdCurves) arg0[i];
                }
                return curves;
            }
        };
        // Reference factory for UsdPoints. Arrays start null, newElement builds one, and copyOf
        // gives a new array that shares each element.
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
                    // Each UsdPoints object appears in both the source and the copy at the same
                    // index.
                    points[i] = (UsdPoints) arg0[i];
                }
                return points;
            }
        };
        // Reference factory for UsdScope, with null slots, a new scope from newElement, and
        // reference copies.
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
                    // Only references are copied, so an empty source gives an empty UsdScope[] and
                    // a one-element source gives an array sharing that one scope.
                    scopes[i] = (UsdScope) arg0[i];
                }
                return scopes;
            }
        };
        // Reference factory for the doubly nested UsdPrim.Property.Value. createArray(3) returns
        // three null values, and copyOf stores the source's value objects.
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
                    // The cast names the full nested path, so it only accepts
                    // UsdPrim.Property.Value instances or nulls.
                    values[i] = (UsdPrim.Property.Value) arg0[i];
                }
                return values;
            }
        };
        // Reference factory for UsdPrim.Property. Arrays from createArray start null, and copies
        // share each property with the source.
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
                    // The copy's length equals arg0.length, and index i refers to the same
                    // property as arg0[i].
                    properties[i] = (UsdPrim.Property) arg0[i];
                }
                return properties;
            }
        };
        // Reference factory for UsdPrim.Child, following the same pattern: null slots, a new child
        // from newElement, and reference copies.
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
                    // Changing a child through the copy changes the same object seen through the
                    // source.
                    children[i] = (UsdPrim.Child) arg0[i];
                }
                return children;
            }
        };
        // Reference factory for UsdRelationship.Target. createArray(2) gives two null targets, and
        // newElement builds one target per call.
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
                    // Targets are shared, not cloned, so each slot of the copy is the very object
                    // in arg0 at that index.
                    targets[i] = (UsdRelationship.Target) arg0[i];
                }
                return targets;
            }
        };
        // Reference factory for UsdLayer.SubLayer. Allocated arrays hold nulls, and copyOf keeps
        // the source's sublayer references.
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
                    // Order is kept: the sublayer at index 0 of arg0 is at index 0 of the result.
                    subLayers[i] = (UsdLayer.SubLayer) arg0[i];
                }
                return subLayers;
            }
        };
        // Reference factory for UsdLayer.Metadata, with null-filled arrays and shallow copies;
        // newElement is the one method that constructs metadata.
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
                    // A non-Metadata element throws ClassCastException here, and null elements are
                    // copied as null.
                    metadataArr[i] = (UsdLayer.Metadata) arg0[i];
                }
                return metadataArr;
            }
        };
        // Reference factory for UsdMaterial.Input. createArray(4) returns four nulls, and copies
        // share each input object with their source.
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
                    // The result is a new UsdMaterial.Input[] of the same length, holding the same
                    // inputs.
                    inputs[i] = (UsdMaterial.Input) arg0[i];
                }
                return inputs;
            }
        };
        // Reference factory for UsdMaterial.Output, following the same null-fill, newElement and
        // reference-copy pattern as UsdMaterial.Input.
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
                    // Each output in the copy is the same object as in arg0, so mutations are
                    // visible through both arrays.
                    outputs[i] = (UsdMaterial.Output) arg0[i];
                }
                return outputs;
            }
        };
        // Reference factory for UsdMaterial.Connection. Arrays start null, and newElement builds
        // one connection per call.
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
                    // A source of length 2 gives a new UsdMaterial.Connection[2] sharing both
                    // connection objects.
                    connections[i] = (UsdMaterial.Connection) arg0[i];
                }
                return connections;
            }
        };
        // Reference factory for UsdMaterial.Binding, with null-filled arrays from createArray and
        // element-sharing copies from copyOf.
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
                    // Null bindings are copied as null, and non-null ones must be
                    // UsdMaterial.Binding instances.
                    bindings[i] = (UsdMaterial.Binding) arg0[i];
                }
                return bindings;
            }
        };
        // Reference factory for UsdXform.Operation. createArray(3) gives three null operations,
        // and copyOf keeps the source's references in order.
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
                    // Operations are not duplicated, so reordering the copy leaves arg0 untouched
                    // while editing an operation affects both.
                    operations[i] = (UsdXform.Operation) arg0[i];
                }
                return operations;
            }
        };
        // First of the Crate factories, all reference-style. createArray(2) returns a CratePath[2]
        // of nulls, newElement builds one path, and copyOf shares paths with the source.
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
                    // Each copied path is the same object as the source's path at that index.
                    paths[i] = (CratePath) arg0[i];
                }
                return paths;
            }
        };
        // Reference factory for CrateFile.Section.Header. Arrays start null, and copies share
        // header objects with the source.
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
                    // The cast checks the full nested type, so only CrateFile.Section.Header
                    // instances or nulls are accepted.
                    headers[i] = (CrateFile.Section.Header) arg0[i];
                }
                return headers;
            }
        };
        // Reference factory for CrateFile.Section.Item, following the same null-fill and
        // reference-copy pattern, with newElement building one item.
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
                    // For a source of five items, the copy is a new CrateFile.Section.Item[5]
                    // pointing at the same five items.
                    items[i] = (CrateFile.Section.Item) arg0[i];
                }
                return items;
            }
        };
        // Reference factory for CrateField. createArray leaves every slot null, and newElement
        // constructs one field per call.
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
                    // Fields are shared, so a field changed after the copy is changed in both
                    // arrays.
                    fields[i] = (CrateField) arg0[i];
                }
                return fields;
            }
        };
        // Reference factory for CrateFile.Section. createArray(0) gives an empty array, and copyOf
        // stores the source's sections by reference.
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
                    // A non-Section element throws ClassCastException at its index, and the result
                    // built so far is discarded.
                    sections[i] = (CrateFile.Section) arg0[i];
                }
                return sections;
            }
        };
        // Reference factory for CratePayload.Asset, with null slots from createArray and shallow
        // copies from copyOf.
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
                    // The copy keeps the source length and order, and each asset stays one shared
                    // object.
                    assets[i] = (CratePayload.Asset) arg0[i];
                }
                return assets;
            }
        };
        // Reference factory for CrateTableOfContents. Arrays start null, newElement builds one
        // table of contents, and copies share elements.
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
                    // Index i of the result refers to the same CrateTableOfContents as arg0[i].
                    tablesOfContents[i] = (CrateTableOfContents) arg0[i];
                }
                return tablesOfContents;
            }
        };
        // Reference factory for CrateSpec.Body, following the same null-fill and reference-copy
        // pattern as the other Crate factories.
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
                    // Bodies are not duplicated; the copy only holds new references to the
                    // existing objects.
                    bodies[i] = (CrateSpec.Body) arg0[i];
                }
                return bodies;
            }
        };
        // Reference factory for CrateDictionary.Key. createArray(3) returns three null keys, and
        // newElement builds one key per call.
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
                    // Shared keys mean that changing a key through the copy also changes it for
                    // the source array.
                    keys[i] = (CrateDictionary.Key) arg0[i];
                }
                return keys;
            }
        };
        // Reference factory for CrateDictionary.Value. Arrays hold nulls until filled, and copies
        // share value objects with the source.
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
                    // Null values stay null, and any element not assignable to
                    // CrateDictionary.Value throws ClassCastException.
                    values[i] = (CrateDictionary.Value) arg0[i];
                }
                return values;
            }
        };
        // Reference factory for CrateDictionary.Pair, with null-filled arrays and reference
        // copies; newElement constructs a single pair.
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
                    // A source of length 2 gives a new CrateDictionary.Pair[2] whose slots hold
                    // the same two pairs.
                    pairs[i] = (CrateDictionary.Pair) arg0[i];
                }
                return pairs;
            }
        };
        // Reference factory for CrateListOp.Item. createArray leaves slots null, and copies keep
        // item identity.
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
                    // The result is typed CrateListOp.Item[] whatever arg0's runtime type, so it
                    // can be cast to that array type directly.
                    items[i] = (CrateListOp.Item) arg0[i];
                }
                return items;
            }
        };
        // Reference factory for CrateFieldSet.Entry. Arrays start null, newElement builds one
        // entry, and copyOf shares entries with the source.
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
                    // Entry order is kept, and each entry is the same object in both arrays.
                    entries[i] = (CrateFieldSet.Entry) arg0[i];
                }
                return entries;
            }
        };
        // Reference factory for CrateFieldSet.Index, following the null-fill and reference-copy
        // pattern used throughout this part of the block.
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
                    // An empty source gives an empty CrateFieldSet.Index[], since no cast or
                    // assignment runs.
                    indices[i] = (CrateFieldSet.Index) arg0[i];
                }
                return indices;
            }
        };
        // Reference factory for CrateTimeSamples. createArray(2) returns two nulls, and newElement
        // constructs one time-samples object.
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
                    // Each element is shared with arg0, so only slot reassignments differ between
                    // the two arrays afterwards.
                    timeSamples[i] = (CrateTimeSamples) arg0[i];
                }
                return timeSamples;
            }
        };
        // Reference factory for CrateSpec.Header, with null slots, one new header per newElement
        // call, and shallow copies.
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
                    // The nested type here is CrateSpec.Header, distinct from
                    // CrateFile.Section.Header, so mixing the two in one source array makes this
                    // cast throw.
                    headers[i] = (CrateSpec.Header) arg0[i];
                }
                return headers;
            }
        };
        // Reference factory for CratePayload. Arrays start null, and copies share each payload
        // with the source.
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
                    // A source of three payloads gives a new CratePayload[3] holding the same
                    // three objects in order.
                    payloads[i] = (CratePayload) arg0[i];
                }
                return payloads;
            }
        };
        // Reference factory for CrateListOp. createArray leaves every slot null, and newElement
        // builds one list operation per call.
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
                    // Copied references point at the same CrateListOp objects, so changes to them
                    // are visible through both arrays.
                    listOps[i] = (CrateListOp) arg0[i];
                }
                return listOps;
            }
        };
        // Reference factory for CrateVariant, following the same pattern: null-filled arrays, a
        // new instance from newElement, and reference copies.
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
                    // Any element that is not a CrateVariant throws ClassCastException, and nulls
                    // are copied unchanged.
                    variants[i] = (CrateVariant) arg0[i];
                }
                return variants;
            }
        };
        // Reference factory for CrateFieldSet. createArray(4) gives four null slots, and copyOf
        // shares field sets with the source.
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
                    // The result has the input's length and keeps each field set at the same
                    // index.
                    fieldSets[i] = (CrateFieldSet) arg0[i];
                }
                return fieldSets;
            }
        };
        // Reference factory for CrateFile. Arrays start null, newElement builds one CrateFile, and
        // copies share files with the source.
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
                    // Only the array is new; the CrateFile objects in it are the ones held by
                    // arg0.
                    files[i] = (CrateFile) arg0[i];
                }
                return files;
            }
        };
        // Reference factory for CrateDictionary, with null-filled arrays from createArray and
        // element-sharing copies from copyOf.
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
                    // A dictionary changed after copying is changed for both arrays, since each
                    // slot points at one shared object.
                    dictionaries[i] = (CrateDictionary) arg0[i];
                }
                return dictionaries;
            }
        };
        // Reference factory for CrateBootstrap. createArray(1) returns one null slot, and
        // newElement builds one bootstrap per call.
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
                    // The copy is typed CrateBootstrap[] and holds the source's references in
                    // order.
                    bootstraps[i] = (CrateBootstrap) arg0[i];
                }
                return bootstraps;
            }
        };
        // Reference factory for CrateReference, following the null-fill and reference-copy pattern
        // of the other Crate factories.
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
                    // Null references are copied as null, and non-null elements must be
                    // CrateReference instances.
                    references[i] = (CrateReference) arg0[i];
                }
                return references;
            }
        };
        // Reference factory for CrateValueRep. Arrays start null, and copies share each value
        // representation with the source.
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
                    // For a source of length 3, the result is a new CrateValueRep[3] with the same
                    // three objects.
                    valueReps[i] = (CrateValueRep) arg0[i];
                }
                return valueReps;
            }
        };
        // Reference factory for CrateTable. createArray leaves slots null, and newElement
        // constructs one table per call.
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
                    // Tables are shared, so edits to a table through the copy show up through arg0
                    // as well.
                    tables[i] = (CrateTable) arg0[i];
                }
                return tables;
            }
        };
        // Reference factory for CrateToken, with null-filled arrays and shallow copies; newElement
        // builds one token.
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
                    // A non-CrateToken element throws ClassCastException at its index, and the
                    // copy is abandoned.
                    tokens[i] = (CrateToken) arg0[i];
                }
                return tokens;
            }
        };
        // Reference factory for CrateSublayer. Arrays start null, and copies keep each sublayer's
        // identity.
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
                    // The result length equals arg0.length, and each slot refers to the matching
                    // source sublayer.
                    sublayers[i] = (CrateSublayer) arg0[i];
                }
                return sublayers;
            }
        };
        // Reference factory for the doubly nested CrateTable.Row.Cell. createArray(3) gives three
        // null cells, and copyOf shares cells with the source.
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
                    // The cast requires CrateTable.Row.Cell exactly or a subclass, so a row or
                    // column object in the source throws ClassCastException.
                    cells[i] = (CrateTable.Row.Cell) arg0[i];
                }
                return cells;
            }
        };
        // Reference factory for CrateTable.Row, following the same null-fill, newElement and
        // reference-copy pattern.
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
                    // Rows are copied by reference, so a row's contents changed through the copy
                    // are changed for the source too.
                    rows[i] = (CrateTable.Row) arg0[i];
                }
                return rows;
            }
        };
        // Reference factory for CrateTable.Column. Arrays start null, and newElement builds one
        // column per call.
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
                    // An empty source returns an empty CrateTable.Column[], and otherwise each
                    // column keeps its index.
                    columns[i] = (CrateTable.Column) arg0[i];
                }
                return columns;
            }
        };
        // Reference factory for CrateTimeSamples.Times, with null slots from createArray and
        // element-sharing copies.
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
                    // Each Times object is shared between arg0 and the copy at the same index.
                    times[i] = (CrateTimeSamples.Times) arg0[i];
                }
                return times;
            }
        };
        // Reference factory for CrateTimeSamples.Values. createArray(2) returns two nulls, and
        // newElement constructs one values object.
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
                    // The copy is typed CrateTimeSamples.Values[], and every slot points at the
                    // source's object for that index.
                    values[i] = (CrateTimeSamples.Values) arg0[i];
                }
                return values;
            }
        };
        // Reference factory for CrateTimeSamples.Offsets, following the same pattern as the other
        // CrateTimeSamples factories.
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
                    // Null offsets stay null, and any other type in the source throws
                    // ClassCastException.
                    offsets[i] = (CrateTimeSamples.Offsets) arg0[i];
                }
                return offsets;
            }
        };
        // Last stored factory in the block, a reference factory for CrateTimeSamples.Range. Arrays
        // start null, and copies share range objects.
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
                    // For two ranges, the result is a new CrateTimeSamples.Range[2] holding the
                    // same two objects in order.
                    ranges[i] = (CrateTimeSamples.Range) arg0[i];
                }
                return ranges;
            }
        };
        // Factory for arrays of int arrays. createArray(3) returns an int[3][] whose three rows
        // are null rather than zero-length arrays. There is no newElement override.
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
                    // Rows are copied by reference, so writing intArrays[0][1] changes the same
                    // row that arg0[0] refers to; only the outer array is new.
                    intArrays[i] = (int[]) arg0[i];
                }
                return intArrays;
            }
        };
        // Reference-style factory for VertexElementTangent. createArray leaves slots null,
        // newElement builds one tangent element, and copyOf shares elements with the source.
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
                    // Each tangent element in the copy is the same object as in arg0, kept in the
                    // same order.
                    tangents[i] = (VertexElementTangent) arg0[i];
                }
                return tangents;
            }
        };
        // Reference-style factory for VertexElementBinormal, following the same pattern as the
        // tangent factory: null slots, one new element per newElement call, and shallow copies.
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
                    // A non-binormal element throws ClassCastException here, and null slots are
                    // copied as null.
                    binormals[i] = (VertexElementBinormal) arg0[i];
                }
                return binormals;
            }
        };
        // Reference-style factory for Cylinder. createArray(2) returns two null slots, and
        // newElement constructs one Cylinder.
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
                    // Cylinders are shared between the arrays, so changing one through the copy is
                    // seen through arg0.
                    cylinders[i] = (Cylinder) arg0[i];
                }
                return cylinders;
            }
        };
        // Reference-style factory for Box, with null-filled arrays, a new Box from newElement, and
        // reference copies.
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
                    // The result is a Box[] of the input length whose slots point at the same
                    // boxes.
                    boxes[i] = (Box) arg0[i];
                }
                return boxes;
            }
        };
        // Reference-style factory for Plane. Arrays start null, and copies keep each plane's
        // identity.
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
                    // Only Plane instances, subclasses of it, or nulls pass the cast; anything
                    // else throws ClassCastException.
                    planes[i] = (Plane) arg0[i];
                }
                return planes;
            }
        };
        // Reference-style factory for Pyramid. createArray leaves every slot null, and newElement
        // builds one pyramid per call.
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
                    // For three pyramids, the copy is a new Pyramid[3] holding the same three
                    // objects.
                    pyramids[i] = (Pyramid) arg0[i];
                }
                return pyramids;
            }
        };
        // Reference-style factory for Dish, following the null-fill, newElement and reference-copy
        // pattern of the other shape factories.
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
                    // Each dish is shared, so only slot reassignments differ between the copy and
                    // arg0.
                    dishes[i] = (Dish) arg0[i];
                }
                return dishes;
            }
        };
        // Reference-style factory for RectangularTorus. Arrays start null, and copyOf stores the
        // source's references in a new RectangularTorus[].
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
                    // A Torus instance in the source passes this cast only if Torus is assignable
                    // to RectangularTorus; otherwise it throws ClassCastException.
                    toruses[i] = (RectangularTorus) arg0[i];
                }
                return toruses;
            }
        };
        // Reference-style factory for Sphere. createArray(4) gives four nulls, and newElement
        // returns one new sphere.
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
                    // Sphere references are copied in order, so index i in the result is the same
                    // sphere as arg0[i].
                    spheres[i] = (Sphere) arg0[i];
                }
                return spheres;
            }
        };
        // Reference-style factory for Torus, with null-filled arrays and shallow copies;
        // newElement builds one torus per call.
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
                    // An empty source yields an empty Torus[], and a null slot stays null.
                    toruses[i] = (Torus) arg0[i];
                }
                return toruses;
            }
        };
        // Last factory in the block, reference-style for PointCloud. createArray leaves slots
        // null, newElement constructs one point cloud, and copyOf shares clouds with the source.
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
                    // Each point cloud is one shared object, so editing it through the copy also
                    // changes what arg0 holds at that index.
                    clouds[i] = (PointCloud) arg0[i];
                }
                return clouds;
            }
        };
    }
}
