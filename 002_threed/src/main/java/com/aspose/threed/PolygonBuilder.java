package com.aspose.threed;

public final class PolygonBuilder {

    private final Mesh mesh;

    public PolygonBuilder(Mesh mesh) {
        this.mesh = mesh;
    }

    private final IndexList vertices = new IndexList(10);

    public final void begin() {
        // Clearing here starts each polygon empty; end() leaves the list as it is.
        this.vertices.clear();
    }

    public final void addVertex(int index) {
        this.vertices.appendInt(index);
    }

    public final void end() {
        // Fewer than three vertices form no polygon and are dropped without error.
        if (this.vertices.size() < 3)
            return;
        // A triangle goes through the three-index call; larger polygons are passed as an array.
        if (this.vertices.size() == 3) {
            this.mesh.createPolygon(this.vertices.values[0], this.vertices.values[1], this.vertices.values[2]);
            return;
        }
        this.mesh.addPolygon(this.vertices.toIntArray());
    }

}
