package com.aspose.threed;

import java.io.IOException;

/**
 * Name mapper for FBX 7300. It uses Fbx-prefixed names, is the first version here with an LOD
 * group mapping, and takes its root name from the second resource string.
 */
final class Fbx7300NameMapper extends FbxNameMapperBase
{
    /**
     * A NurbsSurface with multiplicity is named FbxNurbs; one without it is named FbxNurbsSurface.
     * Every other object takes its name from the template registered for its class.
     */
    @Override
    public final String getTypeName(final A3DObject obj) {
        if (obj instanceof NurbsSurface) {
            final NurbsSurface surface = (NurbsSurface)obj;
            if (FbxUtil.hasMultiplicity(surface)) {
                return "FbxNurbs";
            }
            return "FbxNurbsSurface";
        }
        else {
            final PropertyTemplate tmpl = this.findTemplate(obj.getClass());
            return tmpl.getName();
        }
    }
    
    public Fbx7300NameMapper() throws IOException {
        this.setInitialized(true);
        this.version = 7300;
        this.defaultName = "unknown";
        this.addMapping(ArrayFactory.customObjectFactory, "FbxObjectMetaData");
        // Each mapper version reads its own root-name resource.
        this.setRootName(ResourceStrings.getSecondString());
        this.addMapping(ArrayFactory.bindPointFactory, "FbxAnimCurveNode");
        this.addMapping(ArrayFactory.keyframeSequenceFactory, "FbxAnimCurve");
        this.addMapping(ArrayFactory.animationNodeFactory, "FbxAnimLayer");
        this.addMapping(ArrayFactory.animStackFactory, "FbxAnimStack");
        this.addMapping(ArrayFactory.boundaryFactory, "FbxBoundary");
        this.addMapping(ArrayFactory.cacheFactory, "FbxCache");
        this.addMapping(ArrayFactory.cameraFactory, "FbxCamera");
        this.addMapping(ArrayFactory.cameraStereoFactory, "FbxCameraStereo");
        this.addMapping(ArrayFactory.cameraSwitcherFactory, "FbxCameraSwitcher");
        this.addMapping(ArrayFactory.characterFactory, "FbxCharacter");
        this.addMapping(ArrayFactory.boneFactory, "FbxCluster");
        this.addMapping(ArrayFactory.constraintFactory, "FbxConstraint");
        this.addMapping(ArrayFactory.constraintAimFactory, "FbxConstraintAim");
        this.addMapping(ArrayFactory.constraintParentFactory, "FbxConstraintParent");
        this.addMapping(ArrayFactory.constraintPositionFactory, "FbxConstraintPosition");
        this.addMapping(ArrayFactory.constraintRotationFactory, "FbxConstraintRotation");
        this.addMapping(ArrayFactory.constraintScaleFactory, "FbxConstraintScale");
        this.addMapping(ArrayFactory.constraintSingleChainIKFactory, "FbxConstraintSingleChainIK");
        this.addMapping(ArrayFactory.sceneFactory, "FbxScene");
        this.addMapping(ArrayFactory.assetInfoFactory, "FbxDocumentInfo");
        this.addMapping(ArrayFactory.geometryFactory, "FbxGeometry");
        this.addMapping(ArrayFactory.globalSettingsFactory, "FbxGlobalSettings");
        this.addMapping(ArrayFactory.lightFactory, "FbxLight");
        // Not present in the 6100 and 7200 mappers.
        this.addMapping(ArrayFactory.lodGroupFactory, "FbxLODGroup");
        this.addMapping(ArrayFactory.markerFactory, "FbxMarker");
        this.addMapping(ArrayFactory.meshFactory, "FbxMesh");
        this.addMapping(ArrayFactory.nodeFactory, "FbxNode");
        this.addMapping(ArrayFactory.nullFactory, "FbxNull");
        this.addMapping(ArrayFactory.nurbsCurveFactory, "FbxNurbsCurve");
        this.addMapping(ArrayFactory.nurbsSurfaceFactory, "FbxNurbsSurface");
        this.addMapping(ArrayFactory.patchFactory, "FbxPatch");
        this.addMapping(ArrayFactory.poseFactory, "FbxPose");
        this.addMapping(ArrayFactory.shapeFactory, "FbxShape");
        this.addMapping(ArrayFactory.lineFactory, "FbxLine");
        this.addMapping(ArrayFactory.skeletonFactory, "FbxSkeleton");
        this.addMapping(ArrayFactory.lambertMaterialFactory, "FbxSurfaceLambert");
        this.addMapping(ArrayFactory.materialFactory, "FbxSurfaceMaterial");
        this.addMapping(ArrayFactory.phongMaterialFactory, "FbxSurfacePhong");
        this.addMapping(ArrayFactory.textureFactory, "FbxFileTexture");
        this.addMapping(ArrayFactory.proceduralTextureFactory, "FbxProceduralTexture");
        this.addMapping(ArrayFactory.layeredTextureFactory, "FbxLayeredTexture");
        this.addMapping(ArrayFactory.textureDataFactory, "FbxThumbnail");
        this.addMapping(ArrayFactory.trimNurbsSurfaceFactory, "FbxTrimNurbsSurface");
        this.addMapping(ArrayFactory.vertexCacheDeformerFactory, "FbxVertexCacheDeformer");
        this.addMapping(ArrayFactory.videoFactory, "FbxVideo");
        this.addMapping(ArrayFactory.morphTargetDeformerFactory, "FbxBlendShape");
        this.addMapping(ArrayFactory.skinDeformerFactory, "FbxSkin");
        this.addMapping(ArrayFactory.morphTargetChannelFactory, "FbxBlendShapeChannel");
        this.addMapping(ArrayFactory.displayLayerFactory, "FbxDisplayLayer");
        this.addMapping(ArrayFactory.implementationFactory, "FbxImplementation");
        this.addMapping(ArrayFactory.bindingTableFactory, "FbxBindingTable");
    }
}
