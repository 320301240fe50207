/*
 * Tests that turn 2D profiles, curves, NURBS surfaces and text into meshes by linear extrusion or
 * sweeping, and check vertex and polygon counts, bounding boxes and rejected inputs. Caps of
 * profiles with holes are checked with assertClosed and with BooleanTest.volume from the same
 * package. Some tests read font files from fixed system paths, so they need those fonts to be
 * installed. The last tests round-trip textures through TextureCodec and build a point cloud from
 * an extruded mesh.
 */
package com.aspose.threed;

import static org.junit.jupiter.api.Assertions.*;

import com.aspose.threed.utils.MemoryStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;

class ShapesTest {

    @Test
    void profilesExtrudeAndSweepToMeshes() {
        // a 2 x 2 rectangle: 5 outline points (mid-edge start) in 2 rings, 5 side quads and 2 caps
        RectangleShape rect = new RectangleShape();
        // 7 polygons are 5 side quads plus 2 caps; point 9 is the last point of the second ring,
        // at the extrusion height of 3.
        Mesh box = new LinearExtrusion(rect, 3).toMesh();
        assertEquals(10, box.getControlPoints().size());
        assertEquals(7, box.getPolygonCount());
        assertEquals(3, box.getControlPoints().get(9).z, 1e-9);

        HollowRectangleShape hollow = new HollowRectangleShape();
        hollow.setXDim(4);
        hollow.setYDim(2);
        hollow.setWallThickness(0.5);
        hollow.setRoundingRadius(0.25);
        for (Profile p : new Profile[] {hollow, new LShape(), new ZShape(), new EllipseShape(),
                new MirroredProfile(new LShape()), new HollowCircleShape()}) {
            // The simple class name is the assertion message, so a failure names the profile that
            // caused it.
            assertTrue(new LinearExtrusion(p, 1).toMesh().getPolygonCount() > 4, p.getClass().getSimpleName());
        }

        // Points are homogeneous with w = 1; the path runs up z to 2, then slants to (2,0,4).
        Line path = Line.fromPoints(Arrays.asList(new Vector4(0, 0, 0, 1), new Vector4(0, 0, 2, 1), new Vector4(2, 0, 4, 1)));
        SweptAreaSolid pipe = new SweptAreaSolid();
        pipe.setShape(new CircleShape(0.5));
        pipe.setDirectrix(path);
        Mesh tube = pipe.toMesh();
        // one ring per directrix point
        assertEquals(0, tube.getControlPoints().size() % 3);
        // The last ring surrounds (2,0,4) at radius 0.5, so its points lie within 0.6 of z = 4.
        assertEquals(4, tube.getControlPoints().get(tube.getControlPoints().size() - 1).z, 0.6);
    }

    @Test
    void refusedDimensions() {
        // A zero radius is refused as soon as it is set.
        assertThrows(IllegalArgumentException.class, () -> new CircleShape().setRadius(0));
        HollowRectangleShape hollow = new HollowRectangleShape();
        // The setter accepts a wall this thick; the IllegalArgumentException comes only when the
        // mesh is built.
        hollow.setWallThickness(3);
        assertThrows(IllegalArgumentException.class, () -> new LinearExtrusion(hollow, 1).toMesh());
        // A missing profile or sweep input is a state error, not an argument error.
        assertThrows(IllegalStateException.class, () -> new LinearExtrusion(null, 1).toMesh());
        assertThrows(IllegalStateException.class, () -> new SweptAreaSolid().toMesh());
        assertThrows(IllegalArgumentException.class, () -> new CompositeCurve().addSegment(null));
    }

    @Test
    void capsOfProfilesWithHolesLeaveTheHolesOpen() throws Exception {
        HollowCircleShape ring = new HollowCircleShape();
        ring.setRadius(2);
        ring.setWallThickness(0.5);
        Mesh tube = new LinearExtrusion(ring, 1).toMesh();
        assertClosed(tube, "hollow circle");
        // Ring area times height 1: pi * (2^2 - 1.5^2) = pi * (4 - 2.25).
        assertEquals(Math.PI * (4 - 2.25), BooleanTest.volume(tube), 0.01);

        // a 4 x 4 square with a 2 x 2 hole running the same way round
        ArbitraryProfile frame = new ArbitraryProfile(Line.fromPoints(square(2)));
        frame.getHoles().add(Line.fromPoints(square(1)));
        Mesh framed = new LinearExtrusion(frame, 1).toMesh();
        assertClosed(framed, "arbitrary profile");
        // 4 x 4 less the 2 x 2 hole gives 16 - 4 = 12, times height 1.
        assertEquals(12, BooleanTest.volume(framed), 1e-9);

        HollowRectangleShape hollow = new HollowRectangleShape();
        hollow.setXDim(4);
        hollow.setYDim(2);
        hollow.setWallThickness(0.5);
        Mesh pipe = new LinearExtrusion(hollow, 1).toMesh();
        assertClosed(pipe, "hollow rectangle");
        // 4 x 2 less a 3 x 1 hole: each wall is 0.5 thick
        assertEquals(5, BooleanTest.volume(pipe), 1e-9, "hollow rectangle");

        Text o = new Text();
        o.setFont(FontFile.fromFile("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"));
        o.setContent("o");
        o.setFontSize(10);
        Mesh glyph = new LinearExtrusion(o, 1).toMesh();
        assertClosed(glyph, "glyph o");
        assertTrue(BooleanTest.volume(glyph) > 0, "glyph o");
    }

    /**
     * A closed square of side 2 * half, counterclockwise, whose last point repeats the first.
     */
    private static List<Vector4> square(double half) {
        return Arrays.asList(new Vector4(-half, -half, 0, 1), new Vector4(half, -half, 0, 1),
                new Vector4(half, half, 0, 1), new Vector4(-half, half, 0, 1), new Vector4(-half, -half, 0, 1));
    }

    /** Every edge is used twice, once in each direction. */
    private static void assertClosed(Mesh mesh, String what) {
        // Each key is a directed edge (from, to), taken in winding order around every polygon, and
        // its value counts how often it occurs.
        Map<List<Integer>, Integer> edges = new HashMap<>();
        for (int[] f : mesh.getPolygons()) {
            for (int i = 0; i < f.length; i++)
                edges.merge(Arrays.asList(f[i], f[(i + 1) % f.length]), 1, Integer::sum);
        }
        // A directed edge seen twice means two faces are wound the same way across it, and a
        // missing reverse means an open border; either one fails the check.
        edges.forEach((e, n) -> assertTrue(n == 1 && Integer.valueOf(1).equals(edges.get(Arrays.asList(e.get(1), e.get(0)))), what));
    }

    @Test
    void circleTrimmedByPointsKeepsOneHalf() {
        TrimmedCurve half = new TrimmedCurve();
        half.setBasisCurve(new Circle(2));
        half.setFirst(new EndPoint(new Vector3(2, 0, 0)));
        half.setSecond(new EndPoint(new Vector3(-2, 0, 0)));
        BoundingBox box = new LinearExtrusion(new ArbitraryProfile(half), 1).toMesh().getBoundingBox();
        // not in the same direction as the circle, so clockwise through the lower half
        assertEquals(0, box.getMaximum().y, 1e-9);
        // The looser tolerance allows for the arc being sampled at points rather than being exact
        // at its lowest point.
        assertEquals(-2, box.getMinimum().y, 0.05);
    }

    @Test
    void segmentedBoxHoldsOnlyTheControlPointsItUses() {
        Box box = new Box(1, 1, 1);
        box.setLengthSegments(2);
        box.setWidthSegments(3);
        box.setHeightSegments(4);
        Mesh mesh = box.toMesh();
        Set<Integer> used = new HashSet<>();
        for (int[] f : mesh.getPolygons()) {
            for (int i : f)
                used.add(i);
        }
        // each face is a grid of (segments + 1) x (segments + 1) points: 2 * (3*5 + 4*3 + 4*5)
        assertEquals(94, used.size());
        // With 94 both used and stored, no stored control point is left unused; since that total
        // adds up each face's grid separately, faces do not share their edge points.
        assertEquals(94, mesh.getControlPoints().size());
    }

    @Test
    void curvesAndNurbsToMeshes() {
        // a disc with a square hole made of a composite of lines, moved by a transformed curve
        ArbitraryProfile disc = new ArbitraryProfile(new Circle(3));
        // Two polylines that each trace half of the 2 x 2 square, each starting where the previous
        // one ends.
        CompositeCurve square = new CompositeCurve();
        square.addSegment(Line.fromPoints(Arrays.asList(new Vector4(-1, -1, 0, 1), new Vector4(1, -1, 0, 1), new Vector4(1, 1, 0, 1))));
        square.addSegment(Line.fromPoints(Arrays.asList(new Vector4(1, 1, 0, 1), new Vector4(-1, 1, 0, 1), new Vector4(-1, -1, 0, 1))));
        // Moved 0.5 along x, the hole's farthest corner is sqrt(1.5^2 + 1^2), about 1.8 from the
        // centre, inside the radius-3 disc.
        disc.getHoles().add(new TransformedCurve(square, Matrix4.translate(0.5, 0, 0)));
        Mesh ring = new LinearExtrusion(disc, 1).toMesh();
        assertTrue(ring.getPolygonCount() > 20);

        NurbsSurface surface = new NurbsSurface();
        for (NurbsDirection d : new NurbsDirection[] {surface.getU(), surface.getV()}) {
            // Order 2 with 2 control points gives a linear direction whose knot vector needs order
            // + count = 4 entries.
            d.setOrder(2);
            d.setCount(2);
            d.getKnotVectors().addAll(Arrays.asList(0.0, 0.0, 1.0, 1.0));
        }
        for (int i = 0; i < 4; i++)
            surface.getControlPoints().add(new Vector4(i / 2, i % 2, 0, 1));
        Mesh patch = surface.toMesh();
        // 121 = 11 x 11 points and 100 = 10 x 10 quads, the surface being sampled in 10 steps each
        // way.
        assertEquals(121, patch.getControlPoints().size());
        assertEquals(100, patch.getPolygonCount());
    }

    @Test
    void textWithTrueTypeAndCffFontsToMesh() throws Exception {
        // fonts from Debian's fonts-dejavu-core (TrueType) and fonts-urw-base35 (CFF outlines)
        for (String font : new String[] {"/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf",
                "/usr/share/fonts/opentype/urw-base35/NimbusSans-Regular.otf"}) {
            Text text = new Text();
            text.setFont(FontFile.fromFile(font));
            text.setContent("Ao");
            text.setFontSize(10);
            Mesh mesh = new LinearExtrusion(text, 1).toMesh();
            assertTrue(mesh.getPolygonCount() > 20, font);
            BoundingBox box = mesh.getBoundingBox();
            // Two glyphs at size 10 should span more than 5 units in x.
            assertTrue(box.getMaximum().x > box.getMinimum().x + 5, font);
        }
        // Sixteen zero bytes are not a font, and parsing them fails with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> FontFile.parse(new byte[16]));
    }

    @Test
    void textureCodecRoundTrips() throws Exception {
        // Three bytes per pixel, so 2 x 2 gives 12 bytes of data.
        TextureData tex = new TextureData(2, 2, PixelFormat.R8G8B8);
        Arrays.fill(tex.getData(), (byte) 0x40);
        tex.getData()[0] = (byte) 0xFF;
        assertTrue(Arrays.asList(TextureCodec.getSupportedEncoderFormats()).contains("png"));
        for (String format : new String[] {"png", "jpg"}) {
            MemoryStream ms = new MemoryStream();
            TextureCodec.encode(tex, ms, format);
            // No format is passed to decode, so it must tell PNG from JPEG by the bytes
            // themselves.
            TextureData back = TextureCodec.decode(new MemoryStream(ms.toArray()), false);
            assertEquals(2, back.getWidth());
            assertEquals(2, back.getHeight());
        }
        // uncompressed 24-bit TGA, 2 x 1, bottom-up, pixels in BGR order
        byte[] tga = {0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 1, 0, 24, 0, 0, 0, (byte) 0xFF, 0, (byte) 0xFF, 0};
        // The header fields alone must be enough to decode this array as TGA.
        TextureData fromTga = TextureCodec.decode(new MemoryStream(tga), false);
        assertEquals(2, fromTga.getWidth());
        assertEquals(1, fromTga.getHeight());
    }

    @Test
    void pointCloudFromGeometry() {
        Mesh mesh = new LinearExtrusion(new RectangleShape(), 1).toMesh();
        PointCloud cloud = PointCloud.fromGeometry(mesh);
        assertTrue(cloud.getControlPoints().size() > 0);
        // The two-argument overload refuses 1 as its second argument for this mesh.
        assertThrows(IllegalArgumentException.class, () -> PointCloud.fromGeometry(mesh, 1));
    }
}
