/*
 * Builds the name mapper for FBX 7200 using KFbx-prefixed template names. It loads the same first
 * resource schema as the 6100 mapper and registers the same factory pairs. It differs from 6100 in
 * two ways: it marks itself initialized through setInitialized, and it overrides getTypeName.
 * getTypeName resolves an object's written type name from the templates registered here, with a
 * fixed answer for NURBS surfaces.
 */
package com.aspose.threed;

import java.io.IOException;

final class Fbx7200NameMapper extends FbxNameMapperBase
{
    /**
     * A NurbsSurface always gets KFbxNurbsSurface, whatever its multiplicity, so it never reaches
     * template lookup. The 7300 and 7400 mappers instead split NURBS surfaces into two names. For
     * any other object, the template is found from obj.getClass(). A null obj fails the instanceof
     * test and then throws NullPointerException at getClass.
     */
    @Override
    public final String getTypeName(final A3DObject obj) {
        if (obj instanceof NurbsSurface) {
            return "KFbxNurbsSurface";
        }
        // The result depends on a template having been registered for this runtime class in the
        // constructor. A type with no pairing there has no name to return.
        final PropertyTemplate tmpl = this.findTemplate(obj.getClass());
        return tmpl.getName();
    }
    
    /**
     * Any IOException from the loading steps propagates, and no mapper is produced.
     */
    public Fbx7200NameMapper() throws IOException {
        // Marked initialized up front, rather than setting hasLabel and writable to false as the
        // 6100 mapper does.
        this.setInitialized(true);
        this.version = 7200;
        this.name = "unknown";
        // The metadata template is registered before the schema and plain templates are loaded.
        // Every other factory is registered afterwards.
        this.registerTemplate(ArrayFactory.customObjectFactory, "KFbxObjectMetaData");
        // Uses the same schema source as the 6100 mapper, so both resolve the same KFbx names.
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
        this.registerTemplate(FbxUtil.characterFactory, "KFbxCharacter");
        // The bone factory is paired with the cluster template, the bind-point factory with the
        // curve-node template and the animation-node factory with the layer template. Lookups
        // follow these pairings, not any likeness between the names.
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
        // No LOD group factory is registered between the light and marker entries, so LOD groups
        // have no template in this mapper.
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
        this.registerTemplate(ArrayFactory.textureDataFactory, "KFbxThumbnail");
        this.registerTemplate(FbxUtil.trimNurbsSurfaceFactory, "KFbxTrimNurbsSurface");
        this.registerTemplate(ArrayFactory.vertexCacheDeformerFactory, "KFbxVertexCacheDeformer");
        this.registerTemplate(ArrayFactory.videoFactory, "KFbxVideo");
        // Morph-target deformer and channel factories map to the blend-shape names, with the skin
        // deformer registered between them.
        this.registerTemplate(FbxUtil.morphTargetDeformerFactory, "KFbxBlendShape");
        this.registerTemplate(ArrayFactory.skinDeformerFactory, "KFbxSkin");
        this.registerTemplate(FbxUtil.morphTargetChannelFactory, "KFbxBlendShapeChannel");
        this.registerTemplate(ArrayFactory.displayLayerFactory, "KFbxDisplayLayer");
        this.registerTemplate(ArrayFactory.implementationFactory, "KFbxImplementation");
        this.registerTemplate(ArrayFactory.bindingTableFactory, "KFbxBindingTable");
    }
}
