package com.aspose.threed;

import java.io.IOException;

/**
 * Name mapper for FBX 6100 that uses KFbx-prefixed type names. The 7300 and 7400 mappers use
 * Fbx-prefixed names instead. Unlike the 7x00 mappers, this one sets strict and compact to false
 * rather than calling setInitialized.
 */
final class Fbx6100PropertyTypes extends FbxNameMapperBase
{
    public Fbx6100PropertyTypes() throws IOException {
        this.strict = false;
        this.compact = false;
        this.version = 6100;
        this.defaultName = "unknown";
        this.addMapping(ArrayFactory.customObjectFactory, "KFbxObjectMetaData");
        // Same root-name resource as the 7200 mapper; 7300 and 7400 each use a different one.
        this.setRootName(ResourceStrings.getFirstString());
        this.addMapping(ArrayFactory.bindPointFactory, "KFbxAnimCurveNode");
        this.addMapping(ArrayFactory.keyframeSequenceFactory, "KFbxAnimCurve");
        this.addMapping(ArrayFactory.animationNodeFactory, "KFbxAnimLayer");
        this.addMapping(ArrayFactory.animStackFactory, "KFbxAnimStack");
        this.addMapping(ArrayFactory.boundaryFactory, "KFbxBoundary");
        this.addMapping(ArrayFactory.cacheFactory, "KFbxCache");
        this.addMapping(ArrayFactory.cameraFactory, "KFbxCamera");
        this.addMapping(ArrayFactory.cameraStereoFactory, "KFbxCameraStereo");
        this.addMapping(ArrayFactory.cameraSwitcherFactory, "KFbxCameraSwitcher");
        this.addMapping(ArrayFactory.characterFactory, "KFbxCharacter");
        // The names belong to the format, not to the factories. For example, bone objects map to
        // KFbxCluster and bindPoint objects to KFbxAnimCurveNode.
        this.addMapping(ArrayFactory.boneFactory, "KFbxCluster");
        this.addMapping(ArrayFactory.constraintFactory, "KFbxConstraint");
        this.addMapping(ArrayFactory.constraintAimFactory, "KFbxConstraintAim");
        this.addMapping(ArrayFactory.constraintParentFactory, "KFbxConstraintParent");
        this.addMapping(ArrayFactory.constraintPositionFactory, "KFbxConstraintPosition");
        this.addMapping(ArrayFactory.constraintRotationFactory, "KFbxConstraintRotation");
        this.addMapping(ArrayFactory.constraintScaleFactory, "KFbxConstraintScale");
        this.addMapping(ArrayFactory.constraintSingleChainIKFactory, "KFbxConstraintSingleChainIK");
        this.addMapping(ArrayFactory.sceneFactory, "KFbxScene");
        this.addMapping(ArrayFactory.assetInfoFactory, "KFbxDocumentInfo");
        this.addMapping(ArrayFactory.geometryFactory, "KFbxGeometry");
        this.addMapping(ArrayFactory.globalSettingsFactory, "KFbxGlobalSettings");
        // There is no LOD group mapping at this version; the 7300 and 7400 mappers add
        // FbxLODGroup.
        this.addMapping(ArrayFactory.lightFactory, "KFbxLight");
        this.addMapping(ArrayFactory.markerFactory, "KFbxMarker");
        this.addMapping(ArrayFactory.meshFactory, "KFbxMesh");
        this.addMapping(ArrayFactory.nodeFactory, "KFbxNode");
        this.addMapping(ArrayFactory.nullFactory, "KFbxNull");
        this.addMapping(ArrayFactory.nurbsCurveFactory, "KFbxNurbsCurve");
        this.addMapping(ArrayFactory.nurbsSurfaceFactory, "KFbxNurbsSurface");
        this.addMapping(ArrayFactory.patchFactory, "KFbxPatch");
        this.addMapping(ArrayFactory.poseFactory, "KFbxPose");
        this.addMapping(ArrayFactory.shapeFactory, "KFbxShape");
        this.addMapping(ArrayFactory.lineFactory, "KFbxLine");
        this.addMapping(ArrayFactory.skeletonFactory, "KFbxSkeleton");
        this.addMapping(ArrayFactory.lambertMaterialFactory, "KFbxSurfaceLambert");
        this.addMapping(ArrayFactory.materialFactory, "KFbxSurfaceMaterial");
        this.addMapping(ArrayFactory.phongMaterialFactory, "KFbxSurfacePhong");
        this.addMapping(ArrayFactory.textureFactory, "KFbxFileTexture");
        this.addMapping(ArrayFactory.proceduralTextureFactory, "KFbxProceduralTexture");
        this.addMapping(ArrayFactory.layeredTextureFactory, "KFbxLayeredTexture");
        this.addMapping(ArrayFactory.textureDataFactory, "KFbxThumbnail");
        this.addMapping(ArrayFactory.trimNurbsSurfaceFactory, "KFbxTrimNurbsSurface");
        this.addMapping(ArrayFactory.vertexCacheDeformerFactory, "KFbxVertexCacheDeformer");
        this.addMapping(ArrayFactory.videoFactory, "KFbxVideo");
        this.addMapping(ArrayFactory.morphTargetDeformerFactory, "KFbxBlendShape");
        this.addMapping(ArrayFactory.skinDeformerFactory, "KFbxSkin");
        this.addMapping(ArrayFactory.morphTargetChannelFactory, "KFbxBlendShapeChannel");
        this.addMapping(ArrayFactory.displayLayerFactory, "KFbxDisplayLayer");
        this.addMapping(ArrayFactory.implementationFactory, "KFbxImplementation");
        this.addMapping(ArrayFactory.bindingTableFactory, "KFbxBindingTable");
    }
    
    /**
     * Property names are matched exactly and are case-sensitive. Names in the first list are
     * DOUBLE and names in the second list are INT. Every other name, including null, is REFERENCE.
     */
    @Override
    public final DataType getPropertyType(final String propName) {
        if ("Vertices".equals(propName) || "Normals".equals(propName) || "NormalsW".equals(propName) || "Binormals".equals(propName) || "BinormalsW".equals(propName) || "Tangents".equals(propName) || "TangentsW".equals(propName) || "Weights".equals(propName) || "UV".equals(propName) || "Points".equals(propName) || "Key".equals(propName) || "Matrix".equals(propName) || "Transform".equals(propName) || "TransformLink".equals(propName) || "KnotVectorU".equals(propName) || "KnotVectorV".equals(propName) || "KnotVector".equals(propName) || "Colors".equals(propName)) {
            return DataType.DOUBLE;
        }
        return ("Materials".equals(propName) || "TextureId".equals(propName) || "Indexes".equals(propName) || "Edges".equals(propName) || "Smoothing".equals(propName) || "Visibility".equals(propName) || "PolygonVertexIndex".equals(propName) || "NormalsIndex".equals(propName) || "UVIndex".equals(propName) || "PolygonGroup".equals(propName) || "ColorIndex".equals(propName) || "NurbVersion".equals(propName) || "SurfaceDisplay".equals(propName) || "NurbOrder".equals(propName) || "NurbsSurfaceOrder".equals(propName) || "MultiplicityU".equals(propName) || "MultiplicityV".equals(propName) || "Dimensions".equals(propName) || "Dimension".equals(propName) || "Step".equals(propName)) ? DataType.INT : DataType.REFERENCE;
    }
}
