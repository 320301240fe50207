/*
 * Builds the name mapper for FBX 7400, which matches the 7300 mapper except for its version number
 * and its schema source, the third resource string. The constructor marks the mapper initialized
 * and registers the metadata template before loading the schema and plain templates. It then pairs
 * each factory with an Fbx-prefixed name, including the LOD group. getTypeName resolves an
 * object's written type name. NURBS surfaces are decided by whether they carry multiplicity, and
 * all other objects by the template registered for their class.
 */
package com.aspose.threed;

import java.io.IOException;

final class Fbx7400NameMapper extends FbxNameMapperBase
{
    /**
     * A NurbsSurface is named FbxNurbs when FbxUtil.hasMultiplicity is true and FbxNurbsSurface
     * otherwise, skipping template lookup. Any other object uses the template registered for
     * obj.getClass(). A null obj passes the instanceof check and throws NullPointerException at
     * getClass.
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
            // The result depends on a constructor pairing for this exact runtime class.
            final PropertyTemplate tmpl = this.findTemplate(obj.getClass());
            return tmpl.getName();
        }
    }
    
    /**
     * IOException from the loading calls propagates, so construction either completes or throws.
     */
    public Fbx7400NameMapper() throws IOException {
        this.setInitialized(true);
        this.version = 7400;
        this.name = "unknown";
        // Registered before loadSchema and loadPlainTemplates, while every other factory is
        // registered after them. Keep that split when editing.
        this.registerTemplate(ArrayFactory.customObjectFactory, "FbxObjectMetaData");
        // The third resource string supplies this version's schema. The 7300 mapper reads the
        // second and the KFbx mappers read the first.
        this.loadSchema(ResourceStrings.getThirdString());
        this.loadPlainTemplates();
        this.registerTemplate(ArrayFactory.bindPointFactory, "FbxAnimCurveNode");
        this.registerTemplate(ArrayFactory.keyframeSequenceFactory, "FbxAnimCurve");
        this.registerTemplate(ArrayFactory.animationNodeFactory, "FbxAnimLayer");
        this.registerTemplate(ArrayFactory.animStackFactory, "FbxAnimStack");
        this.registerTemplate(ArrayFactory.boundaryFactory, "FbxBoundary");
        this.registerTemplate(ArrayFactory.cacheFactory, "FbxCache");
        this.registerTemplate(ArrayFactory.cameraFactory, "FbxCamera");
        this.registerTemplate(ArrayFactory.cameraStereoFactory, "FbxCameraStereo");
        this.registerTemplate(ArrayFactory.cameraSwitcherFactory, "FbxCameraSwitcher");
        this.registerTemplate(FbxUtil.characterFactory, "FbxCharacter");
        // Factory and template names pair as written here, not by likeness: bone to FbxCluster,
        // bindPoint to FbxAnimCurveNode, animationNode to FbxAnimLayer.
        this.registerTemplate(ArrayFactory.boneFactory, "FbxCluster");
        this.registerTemplate(ArrayFactory.constraintFactory, "FbxConstraint");
        this.registerTemplate(ArrayFactory.constraintAimFactory, "FbxConstraintAim");
        this.registerTemplate(ArrayFactory.constraintParentFactory, "FbxConstraintParent");
        this.registerTemplate(ArrayFactory.constraintPositionFactory, "FbxConstraintPosition");
        this.registerTemplate(ArrayFactory.constraintRotationFactory, "FbxConstraintRotation");
        this.registerTemplate(ArrayFactory.constraintScaleFactory, "FbxConstraintScale");
        this.registerTemplate(ArrayFactory.constraintSingleChainIKFactory, "FbxConstraintSingleChainIK");
        this.registerTemplate(ArrayFactory.sceneFactory, "FbxScene");
        this.registerTemplate(ArrayFactory.assetInfoFactory, "FbxDocumentInfo");
        this.registerTemplate(ArrayFactory.geometryFactory, "FbxGeometry");
        this.registerTemplate(FbxGlobalSettings.globalSettingsFactory, "FbxGlobalSettings");
        this.registerTemplate(ArrayFactory.lightFactory, "FbxLight");
        // The LOD group pairing is shared only with the 7300 mapper.
        this.registerTemplate(ArrayFactory.lodGroupFactory, "FbxLODGroup");
        this.registerTemplate(ArrayFactory.markerFactory, "FbxMarker");
        this.registerTemplate(ArrayFactory.meshFactory, "FbxMesh");
        this.registerTemplate(ArrayFactory.nodeFactory, "FbxNode");
        this.registerTemplate(ArrayFactory.nullFactory, "FbxNull");
        this.registerTemplate(ArrayFactory.nurbsCurveFactory, "FbxNurbsCurve");
        this.registerTemplate(FbxUtil.nurbsSurfaceFactory, "FbxNurbsSurface");
        this.registerTemplate(FbxUtil.patchFactory, "FbxPatch");
        this.registerTemplate(ArrayFactory.poseFactory, "FbxPose");
        this.registerTemplate(ArrayFactory.shapeFactory, "FbxShape");
        this.registerTemplate(ArrayFactory.lineFactory, "FbxLine");
        this.registerTemplate(ArrayFactory.skeletonFactory, "FbxSkeleton");
        this.registerTemplate(ArrayFactory.lambertMaterialFactory, "FbxSurfaceLambert");
        this.registerTemplate(ArrayFactory.materialFactory, "FbxSurfaceMaterial");
        this.registerTemplate(ArrayFactory.phongMaterialFactory, "FbxSurfacePhong");
        this.registerTemplate(ArrayFactory.textureFactory, "FbxFileTexture");
        this.registerTemplate(ArrayFactory.proceduralTextureFactory, "FbxProceduralTexture");
        this.registerTemplate(ArrayFactory.layeredTextureFactory, "FbxLayeredTexture");
        this.registerTemplate(ArrayFactory.textureDataFactory, "FbxThumbnail");
        this.registerTemplate(FbxUtil.trimNurbsSurfaceFactory, "FbxTrimNurbsSurface");
        this.registerTemplate(ArrayFactory.vertexCacheDeformerFactory, "FbxVertexCacheDeformer");
        this.registerTemplate(ArrayFactory.videoFactory, "FbxVideo");
        // Morph-target deformer and channel factories use the blend-shape names.
        this.registerTemplate(FbxUtil.morphTargetDeformerFactory, "FbxBlendShape");
        this.registerTemplate(ArrayFactory.skinDeformerFactory, "FbxSkin");
        this.registerTemplate(FbxUtil.morphTargetChannelFactory, "FbxBlendShapeChannel");
        this.registerTemplate(ArrayFactory.displayLayerFactory, "FbxDisplayLayer");
        this.registerTemplate(ArrayFactory.implementationFactory, "FbxImplementation");
        this.registerTemplate(ArrayFactory.bindingTableFactory, "FbxBindingTable");
    }
}
