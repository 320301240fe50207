package com.aspose.threed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BooleanTest {

    @BeforeAll
    static void evaluationMode() {
        // unlicensed, a boolean result is marked and throws unless the caller suppresses that
        assertThrows(TrialException.class, () -> Mesh.union(new Box(1, 1, 1).toMesh(), new Box(1, 1, 1).toMesh()));
        TrialException.setSuppressTrialException(true);
    }

    /** Checks the result is closed and manifold, its bounds (min x y z, max x y z) and its volume. */
    private static void assertSolid(Mesh mesh, double volume, double... bounds) {
        assertTrue(mesh.isManifold());
        BoundingBox box = mesh.getBoundingBox();
        Vector3 lo = box.getMinimum(), hi = box.getMaximum();
        assertArrayEquals(bounds, new double[] {lo.x, lo.y, lo.z, hi.x, hi.y, hi.z}, 1e-5);
        assertEquals(volume, volume(mesh), 1e-4);
    }

    /** Signed volume by the divergence theorem, each polygon fanned into triangles. */
    static double volume(Mesh mesh) {
        List<Vector4> p = mesh.getControlPoints();
        double v = 0;
        for (int[] f : mesh.getPolygons()) {
            for (int i = 1; i + 1 < f.length; i++) {
                Vector4 a = p.get(f[0]), b = p.get(f[i]), c = p.get(f[i + 1]);
                v += (a.x * (b.y * c.z - b.z * c.y) - a.y * (b.x * c.z - b.z * c.x) + a.z * (b.x * c.y - b.y * c.x)) / 6;
            }
        }
        return v;
    }

    @Test
    void booleansOfBoxesOverlappingAtACorner() {
        Mesh a = new Box(2, 2, 2).toMesh();
        Mesh b = new Box(2, 2, 2).toMesh();
        Matrix4 shift = Matrix4.translate(1, 1, 1);
        assertSolid(Mesh.doBoolean(BooleanOperation.ADD, a, null, b, shift), 15, -1, -1, -1, 2, 2, 2);
        assertSolid(Mesh.doBoolean(BooleanOperation.SUB, a, null, b, shift), 7, -1, -1, -1, 1, 1, 1);
        assertSolid(Mesh.doBoolean(BooleanOperation.INTERSECT, a, null, b, shift), 1, 0, 0, 0, 1, 1, 1);
    }

    @Test
    void barThroughABox() {
        Mesh cube = new Box(2, 2, 2).toMesh();
        Mesh bar = new Box(4, 1, 1).toMesh();
        assertSolid(Mesh.union(cube, bar), 10, -1, -1, -2, 1, 1, 2);
        // the difference is a cube with a square tunnel
        assertSolid(Mesh.difference(cube, bar), 6, -1, -1, -1, 1, 1, 1);
        assertSolid(Mesh.intersect(cube, bar), 2, -0.5, -0.5, -1, 0.5, 0.5, 1);
    }

    @Test
    void halfSpaceCutsAwayWhatLiesBehindIt() {
        HalfSpace half = new HalfSpace();
        half.setNormal(new Vector3(0, 1, 0));
        half.setPosition(new Vector3(0, 0.5, 0));
        BooleanOperator cut = new BooleanOperator();
        cut.setFirst(BooleanOperand.of(new Box(2, 2, 2)));
        cut.setSecond(BooleanOperand.of(half));
        assertSolid(cut.toMesh(), 2, -1, 0.5, -1, 1, 1, 1);
    }

    @Test
    void booleansWithCurvedMeshes() {
        // the points a sphere and a torus repeat on their seams and poles must weld, or the meshes are open
        Mesh box = new Box(2, 2, 2).toMesh(), sphere = new Sphere(1.2).toMesh(), torus = new Torus().toMesh();
        Mesh union = Mesh.union(box, sphere);
        assertTrue(union.isManifold());
        assertTrue(volume(union) > 8 && volume(union) < 8 + volume(sphere));
        // what the union adds to the box is the part of the sphere outside it
        assertEquals(volume(sphere) - volume(Mesh.intersect(box, sphere)), volume(union) - 8, 1e-4);
        Mesh ring = Mesh.intersect(box, torus);
        assertTrue(ring.isManifold());
        assertTrue(volume(ring) > 0 && volume(ring) < volume(torus));
    }

    @Test
    void manifoldTellsClosedFromOpen() {
        assertTrue(new Box().toMesh().isManifold());
        assertFalse(new Plane().toMesh().isManifold());
    }
}
