/*
 * Routes every addition of children, entities, materials and vertex elements to a scene through
 * four abstract hooks, which the convenience methods call. create picks the subclass:
 * DirectSceneBuilder adds any non-null item, while TrialSceneBuilder caps how many items are
 * added. When a cap is hit it drops the item and writes an empty string into trialFlags[0].
 * trialFlags is the scene's own raiseTrialExceptions array, so those writes are seen through the
 * scene.
 */
package com.aspose.threed;

/// <summary>
/// Base class about add object to Scene
/// </summary>
abstract class SceneBuilder {

    public SceneBuilder(Scene scene) {
        this.trialFlags = scene.raiseTrialExceptions;
    }

    Object[] trialFlags;

    public abstract void addVertexElement(Geometry geo, VertexElement e);


    public abstract void addChild(Node parent, Node child);

    public abstract void addMaterial(Node n, Material material) ;

    public abstract void addEntity(Node node, Entity entity);

    public final Node addChildWithEntity(Node parent, Entity e) {
        // Goes through addNamedChild with an empty name, so the trial child cap also applies and
        // the entity may end up on a node that is not in the tree.
        Node child = addEmptyChild(parent);
        addEntity(child, e);
        return child;
    }

    public final Node addNamedChild(Node parent, String name, Entity e) {
        // The node is returned even when addChild refused it, so it may not be in the tree.
        Node node = new Node(name);
        addChild(parent, node);
        if (e != null) {
            addEntity(node, e);
        }
        return node;
    }
    public final Node addNamedEmptyChild(Node parent, String name) {
        return addNamedChild(parent, name, (Entity)null);
    }

    public final Node addEmptyChild(Node parent) {
        return addNamedChild(parent, "", (Entity)null);
    }

    public final VertexElement createVertexElement(Geometry geo, VertexElementType elementType, MappingMode mappingMode,
                                                   ReferenceMode referenceMode) {
        // The element is attached before the modes are set; they change the same object already on
        // the geometry.
        VertexElement e = createVertexElement(geo, elementType);
        e.mappingMode = mappingMode;
        e.referenceMode = referenceMode;
        return e;
    }

    public final VertexElement createVertexElement(Geometry geo, VertexElementType elementType) {
        VertexElement e = VertexElement.create(elementType);
        addVertexElement(geo, e);
        return e;
    }

    public final VertexElementUV createUvElement(Geometry geo, TextureMapping mapping) {
        VertexElementUV e = new VertexElementUV(mapping);
        addVertexElement(geo, e);
        return e;
    }

    static final class DirectSceneBuilder extends SceneBuilder {

        @Override
        public final void addVertexElement(Geometry geo, VertexElement e) {
            if (e != null) {
                geo.vertexElements.add(e);
            }
        }

        @Override
        public final void addChild(Node parent, Node child) {
            if (child != null) {
                parent.addChildNode(child);
            }
        }

        @Override
        public final void addMaterial(Node n, Material material) {
            if (material != null) {
                n.getMaterials().add(material);
            }
        }

        @Override
        public final void addEntity(Node node, Entity e) {
            if (e != null) {
                node.addEntity(e);
            }
        }

        public DirectSceneBuilder(Scene scene) {
            super(scene);
        }
    }

    static final class TrialSceneBuilder extends SceneBuilder {

        @Override
        public final void addVertexElement(Geometry geo, VertexElement e) {
            // Any element is added while the geometry holds fewer than two; after that only
            // material elements.
            if (geo.vertexElements.size() < 2 || (e.getVertexElementType() == VertexElementType.MATERIAL && e != null)) {
                geo.vertexElements.add(e);
            } else {
                this.trialFlags[0] = "";
            }
        }

        @Override
        public final void addChild(Node parent, Node child) {
            if (child == null) {
                return;
            }
            // A parent keeps at most five children; the sixth is refused.
            if (parent.getChildNodes().size() < 5) {
                parent.addChildNode(child);
            } else {
                this.trialFlags[0] = "";
            }
        }

        @Override
        public final void addMaterial(Node n, Material material) {
            if (material == null) {
                return;
            }
            // Only the first material is kept.
            if (n.getMaterials().size() <= 0) {
                n.getMaterials().add(material);
            } else {
                this.trialFlags[0] = "";
            }
        }

        @Override
        public final void addEntity(Node node, Entity entity) {
            if (entity == null) {
                return;
            }
            // At most two entities per node.
            if (node.getEntities().size() < 2) {
                node.addEntity(entity);
            } else {
                this.trialFlags[0] = "";
            }
        }

        public TrialSceneBuilder(Scene scene) {
            super(scene);
        }
    }

    /**
     * Returns the license value as an int: the scene's ventureLicense wins over the options'
     * licenseInfo when both are set, and 0 is returned when neither holds an Integer.
     */
    static int resolveLicenseValue(Scene scene, IOConfig options) {
        Object osVar = null;
        if (options != null && options.licenseInfo != null)
            osVar = options.licenseInfo.value;
        if (scene != null && scene.ventureLicense != null)
            osVar = scene.ventureLicense.value;
        if (osVar instanceof Integer)
            return (Integer) osVar;
        return 0;
    }

    public static SceneBuilder create(Scene s, IOConfig ioConfig) {
        int flags = resolveLicenseValue(s, ioConfig);
        boolean licensed = false;
        // Any one of the three conditions selects the direct builder.
        if (LicenseChecker.getLicenseState(s) == LicenseState.LICENSED || flags == 2 || MeteringService.getStatus() == 1) {
            licensed = true;
        }
        return licensed ? new DirectSceneBuilder(s) : (SceneBuilder) new TrialSceneBuilder(s);
    }


}
