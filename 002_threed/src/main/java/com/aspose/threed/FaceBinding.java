/*
 * Holds one material binding for a mesh: polygon ranges paired with the shader source node that
 * colours them. MeshNode fills these during import and reads them back when it binds materials.
 */
package com.aspose.threed;

/**
 * {@link MeshNode}的材质绑定
 */
final class FaceBinding {
    private ComponentRange[] polygons;
    private SourceNode shader;

    public final ComponentRange[] getPolygons() {
        return this.polygons;
    }

    public final void setPolygons(ComponentRange[] value) {
        this.polygons = value;
    }

    public final SourceNode getShader() {
        return this.shader;
    }

    public final void setShader(SourceNode value) {
        this.shader = value;
    }
}
