/*
 * Builds the name mapper for FBX 7300 with Fbx-prefixed template names, loading its schema from
 * the second resource string. The constructor marks the mapper initialized and registers the
 * metadata template before the schema and plain templates load. It then pairs the rest of the
 * factories with names, including an LOD group entry that the KFbx mappers lack. getTypeName turns
 * a scene object into its written type name. NURBS surfaces are named by a multiplicity check, and
 * every other object by its registered template.
 */
package com.aspose.threed;

import java.io.IOException;

final class Fbx7300NameMapper extends FbxNameMapperBase
{
    /**
     * A NurbsSurface is named without template lookup: FbxNurbs when FbxUtil.hasMultiplicity
     * reports true, and FbxNurbsSurface otherwise. Every other object is named through the
     * template registered for obj.getClass(). A null obj therefore throws NullPointerException at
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
            // This only works for classes paired with a factory in the constructor below.
            final PropertyTemplate tmpl = this.findTemplate(obj.getClass());
            return tmpl.getName();
        }
    }
    
    /**
     * IOException from schema or template loading propagates to the caller.
     */
    public Fbx7300NameMapper() throws IOException {
        this.setInitialized(true);
        this.version = 7300;
        this.name = "unknown";
        // The metadata template is registered ahead of loadSchema. All other factories come after
        // loadPlainTemplates, and this order should be kept when adding entries.
        this.registerTemplate(ArrayFactory.customObjectFactory, "FbxObjectMetaData");
        // The second resource string holds the schema for this version. The 7200 mapper reads the
        // first and the 7400 mapper the third.
        this.loadSchema(ResourceStrings.getSecondString());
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
        // Pairings do not follow the names: the bone factory maps to FbxCluster, bindPointFactory
        // to FbxAnimCurveNode and animationNodeFactory to FbxAnimLayer.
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
        // This LOD group pairing is absent from the 6100 and 7200 mappers, so only the
        // Fbx-prefixed mappers can name LOD groups.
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
        // The texture-data factory is tied to the thumbnail template name.
        this.registerTemplate(ArrayFactory.textureDataFactory, "FbxThumbnail");
        this.registerTemplate(FbxUtil.trimNurbsSurfaceFactory, "FbxTrimNurbsSurface");
        this.registerTemplate(ArrayFactory.vertexCacheDeformerFactory, "FbxVertexCacheDeformer");
        this.registerTemplate(ArrayFactory.videoFactory, "FbxVideo");
        this.registerTemplate(FbxUtil.morphTargetDeformerFactory, "FbxBlendShape");
        this.registerTemplate(ArrayFactory.skinDeformerFactory, "FbxSkin");
        this.registerTemplate(FbxUtil.morphTargetChannelFactory, "FbxBlendShapeChannel");
        this.registerTemplate(ArrayFactory.displayLayerFactory, "FbxDisplayLayer");
        this.registerTemplate(ArrayFactory.implementationFactory, "FbxImplementation");
        this.registerTemplate(ArrayFactory.bindingTableFactory, "FbxBindingTable");
    }
}
