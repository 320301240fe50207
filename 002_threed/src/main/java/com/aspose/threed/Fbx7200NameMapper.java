package com.aspose.threed;

import java.io.IOException;

/**
 * Name mapper for FBX 7200. It uses the same KFbx names and the same root-name resource as the
 * 6100 mapper and has no LOD group mapping.
 */
final class Fbx7200NameMapper extends FbxNameMapperBase
{
    /**
     * A NurbsSurface is always named KFbxNurbsSurface here, whatever its multiplicity. The 7300
     * and 7400 mappers choose between two names. Every other object takes its name from the
     * template registered for its class.
     */
    @Override
    public final String getTypeName(final A3DObject obj) {
        if (obj instanceof NurbsSurface) {
            return "KFbxNurbsSurface";
        }
        final PropertyTemplate tmpl = this.findTemplate(obj.getClass());
        return tmpl.getName();
    }
    
    public Fbx7200NameMapper() throws IOException {
        // Marked initialized before any mapping is added, as in the 7300 and 7400 mappers.
        this.setInitialized(true);
        this.version = 7200;
        this.defaultName = "unknown";
        this.addMapping(ArrayFactory.customObjectFactory, "KFbxObjectMetaData");
        // Uses the same root-name resource as the 6100 mapper.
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
}
