package com.aspose.threed;

import java.io.IOException;

/**
 * Default FBX object type names.
 */
class ObjectTypeNames extends FbxNameMapperBase {

    /**
     * Runs the shared registrations for every version. Subclasses run their constructor after this
     * one, so they can change baseId without registering the types again.
     */
    public ObjectTypeNames() throws IOException {
        setInitialized(true);
        // Written as the FBXVersion value in the export header.
        this.baseId = 7500;
        this.prefix = "";
        // The metadata type is registered before the resource is loaded. Every other type is
        // registered after it, so keep this order when adding entries.
        this.register(ArrayFactories.customObjectFactory, "FbxObjectMetaData");
        this.loadResource(ResourceStrings.getFourthString());
        this.register(ArrayFactories.bindPointFactory, "FbxAnimCurveNode");
        this.register(ArrayFactories.keyframeSequenceFactory, "FbxAnimCurve");
        this.register(ArrayFactories.animationNodeFactory, "FbxAnimLayer");
        this.register(ArrayFactories.animStackFactory, "FbxAnimStack");
        this.register(ArrayFactories.boundaryFactory, "FbxBoundary");
        this.register(ArrayFactories.cacheFactory, "FbxCache");
        this.register(ArrayFactories.cameraFactory, "FbxCamera");
        this.register(ArrayFactories.cameraStereoFactory, "FbxCameraStereo");
        this.register(ArrayFactories.cameraSwitcherFactory, "FbxCameraSwitcher");
        this.register(ArrayFactories.characterFactory, "FbxCharacter");
        // Skin clusters map to the bone factory. Morph targets and channels below map to the blend
        // shape names, so the FBX names do not follow the factory names.
        this.register(ArrayFactories.boneFactory, "FbxCluster");
        this.register(ArrayFactories.constraintFactory, "FbxConstraint");
        this.register(ArrayFactories.constraintAimFactory, "FbxConstraintAim");
        this.register(ArrayFactories.constraintParentFactory, "FbxConstraintParent");
        this.register(ArrayFactories.constraintPositionFactory, "FbxConstraintPosition");
        this.register(ArrayFactories.constraintRotationFactory, "FbxConstraintRotation");
        this.register(ArrayFactories.constraintScaleFactory, "FbxConstraintScale");
        this.register(ArrayFactories.constraintSingleChainIKFactory, "FbxConstraintSingleChainIK");
        this.register(ArrayFactories.sceneFactory, "FbxScene");
        this.register(ArrayFactories.assetInfoFactory, "FbxDocumentInfo");
        this.register(ArrayFactories.geometryFactory, "FbxGeometry");
        this.register(ArrayFactories.globalSettingsFactory, "FbxGlobalSettings");
        this.register(ArrayFactories.lightFactory, "FbxLight");
        this.register(ArrayFactories.lodGroupFactory, "FbxLODGroup");
        this.register(ArrayFactories.markerFactory, "FbxMarker");
        this.register(ArrayFactories.meshFactory, "FbxMesh");
        this.register(ArrayFactories.nodeFactory, "FbxNode");
        this.register(ArrayFactories.nullFactory, "FbxNull");
        this.register(ArrayFactories.nurbsCurveFactory, "FbxNurbsCurve");
        this.register(ArrayFactories.nurbsSurfaceFactory, "FbxNurbsSurface");
        this.register(ArrayFactories.patchFactory, "FbxPatch");
        this.register(ArrayFactories.poseFactory, "FbxPose");
        this.register(ArrayFactories.shapeFactory, "FbxShape");
        this.register(ArrayFactories.lineFactory, "FbxLine");
        this.register(ArrayFactories.skeletonFactory, "FbxSkeleton");
        this.register(ArrayFactories.lambertMaterialFactory, "FbxSurfaceLambert");
        this.register(ArrayFactories.materialFactory, "FbxSurfaceMaterial");
        this.register(ArrayFactories.phongMaterialFactory, "FbxSurfacePhong");
        this.register(ArrayFactories.textureFactory, "FbxFileTexture");
        this.register(ArrayFactories.proceduralTextureFactory, "FbxProceduralTexture");
        this.register(ArrayFactories.layeredTextureFactory, "FbxLayeredTexture");
        this.register(ArrayFactories.textureDataFactory, "FbxThumbnail");
        this.register(ArrayFactories.trimNurbsSurfaceFactory, "FbxTrimNurbsSurface");
        this.register(ArrayFactories.vertexCacheDeformerFactory, "FbxVertexCacheDeformer");
        this.register(ArrayFactories.videoFactory, "FbxVideo");
        this.register(ArrayFactories.morphTargetDeformerFactory, "FbxBlendShape");
        this.register(ArrayFactories.skinDeformerFactory, "FbxSkin");
        this.register(ArrayFactories.morphTargetChannelFactory, "FbxBlendShapeChannel");
        this.register(ArrayFactories.displayLayerFactory, "FbxDisplayLayer");
        this.register(ArrayFactories.implementationFactory, "FbxImplementation");
        this.register(ArrayFactories.bindingTableFactory, "FbxBindingTable");
    }

    @Override
    public final String getFbxTypeName(A3DObject obj) {
        if (obj instanceof NurbsSurface) {
            NurbsSurface surface = (NurbsSurface) obj;
            // Surfaces with multiplicity are written as "FbxNurbs". Those without it are written
            // as "FbxNurbsSurface".
            if (FbxUtil.hasMultiplicity(surface))
                return "FbxNurbs";
            return "FbxNurbsSurface";
        }
        PropertyTemplate template = getTemplate(obj.getClass());
        return template.getName();
    }
}
