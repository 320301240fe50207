/*
 * Builds the name mapper for FBX 6100, which pairs each object factory with a template name and
 * classifies named properties into value types. The constructor first sets its flags and version,
 * then registers the metadata template. Next it loads the schema from the first resource string
 * and the plain templates. Only after that does it register the remaining factories. dataTypeOf is
 * a fixed name table with no schema lookup: known array-like properties are DOUBLE or INT, and
 * every other name is REFERENCE.
 */
package com.aspose.threed;

import java.io.IOException;

/**
 * Name mapper for FBX 6100 that uses KFbx-prefixed type names. The 7300 and 7400 mappers use
 * Fbx-prefixed names instead. Unlike the 7x00 mappers, this one sets hasLabel and writable to false
 * rather than calling setInitialized.
 */
final class Fbx6100PropertyTypes extends FbxNameMapperBase
{
    /**
     * Any IOException raised during loading reaches the caller, so no partly built mapper is
     * returned.
     */
    public Fbx6100PropertyTypes() throws IOException {
        this.hasLabel = false;
        this.writable = false;
        this.version = 6100;
        this.name = "unknown";
        // This is the only factory registered before loadSchema and loadPlainTemplates. All the
        // others follow the plain-template load, so keep this order when adding entries.
        this.registerTemplate(ArrayFactory.customObjectFactory, "KFbxObjectMetaData");
        this.loadSchema(ResourceStrings.getFirstString());
        this.loadPlainTemplates();
        this.registerTemplate(ArrayFactory.bindPointFactory, "KFbxAnimCurveNode");
        this.registerTemplate(ArrayFactory.keyframeSequenceFactory, "KFbxAnimCurve");
        this.registerTemplate(ArrayFactory.animationNodeFactory, "KFbxAnimLayer");
        this.registerTemplate(ArrayFactory.animStackFactory, "KFbxAnimStack");
        this.registerTemplate(ArrayFactory.boundaryFactory, "KFbxBoundary");
        this.registerTemplate(ArrayFactory.cacheFactory, "KFbxCache");
        this.registerTemplate(ArrayFactory.cameraFactory, "KFbxCamera");
        this.registerTemplate(ArrayFactory.cameraStereoFactory, "KFbxCameraStereo");
        this.registerTemplate(ArrayFactory.cameraSwitcherFactory, "KFbxCameraSwitcher");
        // Factories held in FbxUtil and FbxGlobalSettings go through the same registerTemplate
        // call as the ArrayFactory ones. Where a factory lives has no effect on the mapping.
        this.registerTemplate(FbxUtil.characterFactory, "KFbxCharacter");
        // Factory names and template names do not line up one to one. The bone factory maps to
        // KFbxCluster, bindPointFactory to KFbxAnimCurveNode and animationNodeFactory to
        // KFbxAnimLayer, so any lookup relies on the pairing written here.
        this.registerTemplate(ArrayFactory.boneFactory, "KFbxCluster");
        this.registerTemplate(ArrayFactory.constraintFactory, "KFbxConstraint");
        this.registerTemplate(ArrayFactory.constraintAimFactory, "KFbxConstraintAim");
        this.registerTemplate(ArrayFactory.constraintParentFactory, "KFbxConstraintParent");
        this.registerTemplate(ArrayFactory.constraintPositionFactory, "KFbxConstraintPosition");
        this.registerTemplate(ArrayFactory.constraintRotationFactory, "KFbxConstraintRotation");
        this.registerTemplate(ArrayFactory.constraintScaleFactory, "KFbxConstraintScale");
        this.registerTemplate(ArrayFactory.constraintSingleChainIKFactory, "KFbxConstraintSingleChainIK");
        this.registerTemplate(ArrayFactory.sceneFactory, "KFbxScene");
        this.registerTemplate(ArrayFactory.assetInfoFactory, "KFbxDocumentInfo");
        this.registerTemplate(ArrayFactory.geometryFactory, "KFbxGeometry");
        this.registerTemplate(FbxGlobalSettings.globalSettingsFactory, "KFbxGlobalSettings");
        // Unlike the 7300 and 7400 mappers, this one registers no LOD group factory between the
        // light and marker entries.
        this.registerTemplate(ArrayFactory.lightFactory, "KFbxLight");
        this.registerTemplate(ArrayFactory.markerFactory, "KFbxMarker");
        this.registerTemplate(ArrayFactory.meshFactory, "KFbxMesh");
        this.registerTemplate(ArrayFactory.nodeFactory, "KFbxNode");
        this.registerTemplate(ArrayFactory.nullFactory, "KFbxNull");
        this.registerTemplate(ArrayFactory.nurbsCurveFactory, "KFbxNurbsCurve");
        this.registerTemplate(FbxUtil.nurbsSurfaceFactory, "KFbxNurbsSurface");
        this.registerTemplate(FbxUtil.patchFactory, "KFbxPatch");
        this.registerTemplate(ArrayFactory.poseFactory, "KFbxPose");
        this.registerTemplate(ArrayFactory.shapeFactory, "KFbxShape");
        this.registerTemplate(ArrayFactory.lineFactory, "KFbxLine");
        this.registerTemplate(ArrayFactory.skeletonFactory, "KFbxSkeleton");
        this.registerTemplate(ArrayFactory.lambertMaterialFactory, "KFbxSurfaceLambert");
        this.registerTemplate(ArrayFactory.materialFactory, "KFbxSurfaceMaterial");
        this.registerTemplate(ArrayFactory.phongMaterialFactory, "KFbxSurfacePhong");
        this.registerTemplate(ArrayFactory.textureFactory, "KFbxFileTexture");
        this.registerTemplate(ArrayFactory.proceduralTextureFactory, "KFbxProceduralTexture");
        this.registerTemplate(ArrayFactory.layeredTextureFactory, "KFbxLayeredTexture");
        // The texture-data factory is paired with the thumbnail template name, not with a texture
        // name.
        this.registerTemplate(ArrayFactory.textureDataFactory, "KFbxThumbnail");
        this.registerTemplate(FbxUtil.trimNurbsSurfaceFactory, "KFbxTrimNurbsSurface");
        this.registerTemplate(ArrayFactory.vertexCacheDeformerFactory, "KFbxVertexCacheDeformer");
        this.registerTemplate(ArrayFactory.videoFactory, "KFbxVideo");
        this.registerTemplate(FbxUtil.morphTargetDeformerFactory, "KFbxBlendShape");
        this.registerTemplate(ArrayFactory.skinDeformerFactory, "KFbxSkin");
        this.registerTemplate(FbxUtil.morphTargetChannelFactory, "KFbxBlendShapeChannel");
        this.registerTemplate(ArrayFactory.displayLayerFactory, "KFbxDisplayLayer");
        this.registerTemplate(ArrayFactory.implementationFactory, "KFbxImplementation");
        this.registerTemplate(ArrayFactory.bindingTableFactory, "KFbxBindingTable");
    }
    
    /**
     * Matching is exact and case-sensitive, and the constant is always on the left of equals, so a
     * null name just falls through to REFERENCE. For example, "Vertices" gives DOUBLE,
     * "PolygonVertexIndex" gives INT, and "vertices" or null gives REFERENCE.
     */
    @Override
    public final DataType dataTypeOf(final String propName) {
        // Coordinates, normals, tangents, weights, UVs, matrices, knot vectors and colors are all
        // read as doubles.
        if ("Vertices".equals(propName) || "Normals".equals(propName) || "NormalsW".equals(propName) || "Binormals".equals(propName) || "BinormalsW".equals(propName) || "Tangents".equals(propName) || "TangentsW".equals(propName) || "Weights".equals(propName) || "UV".equals(propName) || "Points".equals(propName) || "Key".equals(propName) || "Matrix".equals(propName) || "Transform".equals(propName) || "TransformLink".equals(propName) || "KnotVectorU".equals(propName) || "KnotVectorV".equals(propName) || "KnotVector".equals(propName) || "Colors".equals(propName)) {
            return DataType.DOUBLE;
        }
        // Index lists, smoothing and visibility data, NURBS orders and multiplicities, and
        // dimension and step values are integers. Anything not named in either list is treated as
        // a reference.
        return ("Materials".equals(propName) || "TextureId".equals(propName) || "Indexes".equals(propName) || "Edges".equals(propName) || "Smoothing".equals(propName) || "Visibility".equals(propName) || "PolygonVertexIndex".equals(propName) || "NormalsIndex".equals(propName) || "UVIndex".equals(propName) || "PolygonGroup".equals(propName) || "ColorIndex".equals(propName) || "NurbVersion".equals(propName) || "SurfaceDisplay".equals(propName) || "NurbOrder".equals(propName) || "NurbsSurfaceOrder".equals(propName) || "MultiplicityU".equals(propName) || "MultiplicityV".equals(propName) || "Dimensions".equals(propName) || "Dimension".equals(propName) || "Step".equals(propName)) ? DataType.INT : DataType.REFERENCE;
    }
}
