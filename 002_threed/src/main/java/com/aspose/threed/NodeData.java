/*
 * Mutable scene tree node that links to its parent and creates its child list and transform only
 * when first needed. It also carries optional translation, rotation and scale curves, an entity,
 * materials and UVs.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class NodeData {
    public String name;
    public NodeData parent;
    public CurveData translationCurve;
    public CurveData rotationCurve;
    public CurveData scaleCurve;
    public ArrayList<NodeData> children;
    public InventorTransform transform;
    public Entity entity;
    public ArrayList<Material> materials;
    public UvSet uvs;

    /**
     * Never returns null, and repeated calls return the same instance.
     */
    public final InventorTransform getTransform() {
        if (this.transform == null) {
            this.transform = new InventorTransform();
        }
        return this.transform;
    }

    public final void addChild(NodeData child) {
        if (this.children == null) {
            this.children = new ArrayList<NodeData>();
        }
        this.children.add(child);
    }

    public NodeData(NodeData parent) {
        MappingMode mode = MappingMode.CONTROL_POINT;
        this.parent = parent;
    }
}
