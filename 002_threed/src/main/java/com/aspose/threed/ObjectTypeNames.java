/*
 * Maps library objects to FBX type names for version 7500 output. The constructor fills a template
 * registry from a schema resource, a set of plain templates and an explicit list of
 * factory-to-name registrations. getTypeName answers lookups against that registry, except for
 * NURBS surfaces, which are named by their multiplicity.
 */
package com.aspose.threed;

import java.io.IOException;

/**
 * Default FBX object type names.
 */
class ObjectTypeNames extends FbxNameMapperBase {

    /**
     * Registration runs in a fixed sequence: the FbxObjectMetaData template before the schema is
     * loaded, the plain templates after it, then one template for each factory for the remaining
     * FBX classes.
     */
    public ObjectTypeNames() throws IOException {
        setInitialized(true);
        // Set here with an empty name; a subclass constructor such as ObjectTypeNames7700 runs
        // afterwards and can overwrite the version.
        this.version = 7500;
        this.name = "";
        this.registerTemplate(ArrayFactory.customObjectFactory, "FbxObjectMetaData");
        // Reading the schema can throw IOException, which propagates out of the constructor.
        this.loadSchema(ResourceStrings.getFourthString());
        this.loadPlainTemplates();
        // Several factories are registered under FBX names that differ from their own names, such
        // as bindPointFactory for FbxAnimCurveNode and boneFactory for FbxCluster, so each pairing
        // has to be kept exactly as listed.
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
        this.registerTemplate(FbxUtil.morphTargetDeformerFactory, "FbxBlendShape");
        this.registerTemplate(ArrayFactory.skinDeformerFactory, "FbxSkin");
        this.registerTemplate(FbxUtil.morphTargetChannelFactory, "FbxBlendShapeChannel");
        this.registerTemplate(ArrayFactory.displayLayerFactory, "FbxDisplayLayer");
        this.registerTemplate(ArrayFactory.implementationFactory, "FbxImplementation");
        this.registerTemplate(ArrayFactory.bindingTableFactory, "FbxBindingTable");
    }

    @Override
    public final String getTypeName(A3DObject obj) {
        // A surface for which FbxUtil.hasMultiplicity is true is named FbxNurbs; any other surface
        // is FbxNurbsSurface.
        if (obj instanceof NurbsSurface) {
            NurbsSurface surface = (NurbsSurface) obj;
            if (FbxUtil.hasMultiplicity(surface))
                return "FbxNurbs";
            return "FbxNurbsSurface";
        }
        // Every other object is named by the template found for its exact runtime class, as
        // returned by getClass.
        PropertyTemplate template = findTemplate(obj.getClass());
        return template.getName();
    }
}
