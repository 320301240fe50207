/*
 * Turns a mesh source node into a scene Node: names are mirrored onto the node, property paths set
 * visibility and transform, and build attaches the node to the scene graph.
 */
package com.aspose.threed;

/**
 * This element translate to an object in 3D
 */
final class MeshElement extends SourceNode {
    /**
     * The translated node of this element
     */
    private Node node;

    public final Node getNode() {
        return this.node;
    }

    public MeshElement() {
        super("mesh");
        // The node exists from construction, so properties can be applied before build.
        this.node = new Node();
    }

    @Override
    public final void setName(String value) {
        super.setName(value);
        this.node.setName(value);
    }

    /**
     * Set properties of this mesh element
     */
    @Override
    public final void setProperty(ObjectPath path, Object value) {
        // Only the first segment is inspected; a non-string segment leaves cap null and matches no
        // key, as does ro.
        Object p = path.getSegment(0);
        String cap = p instanceof String ? (String) p : null;

        if ("v".equals(cap)) {
            boolean visible = PathUtils.toBoolean(value);
            this.node.setVisible(visible);
        } else if ("t".equals(cap)) {
            // t, r and s values must already be Vector3 instances or the cast throws.
            this.node.getTransform().setTranslation((Vector3) value);
        } else if ("r".equals(cap)) {
            //rotation
            this.node.getTransform().setEulerAngles((Vector3) value);
        } else if ("s".equals(cap)) {
            //scale
            this.node.getTransform().setScaling((Vector3) value);
        } else if ("ro".equals(cap)) {
            //rotate order
        }


    }

    /**
     * Convert the node to final scene graph
     */
    @Override
    public final void build(MayaCommandImporter importer) {
        // Top-level elements go under the scene root, children of a MeshElement under its node;
        // any other parent leaves the node unattached.
        if (this.getParent() == null) {
            importer.getInfo().addChild(importer.getScene().rootNode, this.node);
        } else if (this.getParent() instanceof MeshElement) {
            MeshElement me = (MeshElement) this.getParent();
            importer.getInfo().addChild(me.node, this.node);
        }
    }
}
