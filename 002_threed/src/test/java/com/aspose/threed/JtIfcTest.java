/*
 * Builds IFC scenes from inline STEP text and JT files from hand-packed little-endian byte
 * buffers, then opens each through Scene.open without naming a format and checks the node tree,
 * meshes, materials and transforms. IFC strings all start with HEADER and reach the importer as
 * US-ASCII bytes. The JT writers nest: partition, string and shape writers append elements through
 * element, end closes an element list, and minimalJt deflates a finished LSG buffer and wraps it
 * in a header, TOC and segment header at fixed offsets 105 and 137. triangleJt and twoShapesJt81
 * splice that output with extra shape segments, and find and firstMesh walk the loaded tree
 * depth-first.
 */
package com.aspose.threed;

import static org.junit.jupiter.api.Assertions.*;

import com.aspose.threed.utils.MemoryStream;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.Deflater;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** IFC (STEP physical file) written by hand, detected by content; a malformed one; minimal JT 9 and JT 8.1 files. */
class JtIfcTest {
    /**
     * Shared STEP header that ends by opening DATA; each IFC test appends its entities plus ENDSEC
     * and END-ISO-10303-21, except the truncated one, which leaves both off.
     */
    private static final String HEADER = "ISO-10303-21;\nHEADER;\n"
            + "FILE_DESCRIPTION(('ViewDefinition [CoordinationView]'),'2;1');\n"
            + "FILE_NAME('wall.ifc','2024-01-01T00:00:00',('a'),('b'),'hand','hand','');\n"
            + "FILE_SCHEMA(('IFC2X3'));\nENDSEC;\nDATA;\n";

    /** Site > storey > wall; the wall is a 4 x 0.2 rectangle extruded 3 up. */
    private static final String WALL = HEADER
            + "#1=IFCPROJECT('p',$,'Project',$,$,$,$,$,$);\n"
            + "#2=IFCCARTESIANPOINT((0.,0.,0.));\n"
            + "#3=IFCAXIS2PLACEMENT3D(#2,$,$);\n"
            + "#4=IFCLOCALPLACEMENT($,#3);\n"
            + "#5=IFCSITE('s',$,'Site',$,$,#4,$,$,.ELEMENT.,$,$,$,$,$);\n"
            + "#6=IFCLOCALPLACEMENT(#4,#3);\n"
            + "#7=IFCBUILDINGSTOREY('b',$,'Storey',$,$,#6,$,$,.ELEMENT.,0.);\n"
            + "#8=IFCLOCALPLACEMENT(#6,#3);\n"
            + "#9=IFCRECTANGLEPROFILEDEF(.AREA.,$,$,4.,0.2);\n"
            + "#10=IFCDIRECTION((0.,0.,1.));\n"
            + "#11=IFCEXTRUDEDAREASOLID(#9,#3,#10,3.);\n"
            + "#12=IFCSHAPEREPRESENTATION($,'Body','SweptSolid',(#11));\n"
            + "#13=IFCPRODUCTDEFINITIONSHAPE($,$,(#12));\n"
            + "#14=IFCWALL('w',$,'Wall',$,$,#8,#13,$);\n"
            + "#15=IFCRELAGGREGATES('r1',$,$,$,#1,(#5));\n"
            + "#16=IFCRELAGGREGATES('r2',$,$,$,#5,(#7));\n"
            + "#17=IFCRELCONTAINEDINSPATIALSTRUCTURE('r3',$,$,$,(#14),#7);\n"
            + "ENDSEC;\nEND-ISO-10303-21;\n";

    /**
     * Encodes the text as US-ASCII and opens it without naming a format, so the importer must
     * recognise IFC from the content; parse failures propagate to the caller.
     */
    private static Scene open(String content) throws IOException {
        Scene scene = new Scene();
        scene.open(new MemoryStream(content.getBytes(StandardCharsets.US_ASCII)));
        return scene;
    }

    /**
     * Depth-first pre-order search that checks the node itself before its children and returns the
     * first match, or null when no node in the subtree has the name.
     */
    private static Node find(Node node, String name) {
        if (name.equals(node.getName()))
            return node;
        for (Node child : node.getChildNodes()) {
            Node found = find(child, name);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * Returns the mesh of the first entity that can convert itself, checking this node's own
     * entities before descending into children in order; null if the subtree has none, and every
     * call converts afresh through toMesh.
     */
    private static Mesh firstMesh(Node node) {
        for (Entity e : node.getEntities())
            if (e instanceof IMeshConvertible)
                return ((IMeshConvertible) e).toMesh();
        for (Node child : node.getChildNodes()) {
            Mesh m = firstMesh(child);
            if (m != null)
                return m;
        }
        return null;
    }

    @Test
    void handWrittenIfcOpensWithHierarchyAndSolid() throws IOException {
        Scene scene = open(WALL);
        Node wall = find(scene.getRootNode(), "Wall");
        assertNotNull(wall);
        // The relationship entities #15 to #17 put Wall inside Storey, so the wall node's parent
        // must be the storey node.
        assertEquals("Storey", wall.getParentNode().getName());
        Mesh mesh = firstMesh(wall);
        assertNotNull(mesh);
        // the extruded box spans the profile (4 x 0.2) and the depth (3)
        BoundingBox box = mesh.getBoundingBox();
        // All three placements reuse #3 at the origin, so only the extents are compared, not the
        // position.
        assertEquals(4.0, box.getMaximum().x - box.getMinimum().x, 1e-6);
        assertEquals(0.2, box.getMaximum().y - box.getMinimum().y, 1e-6);
        assertEquals(3.0, box.getMaximum().z - box.getMinimum().z, 1e-6);
    }

    @ParameterizedTest // a unit tetrahedron of a proxy placed at y = 5, as a faceted brep and as a face or shell based surface model
    @ValueSource(strings = {"#17=IFCCLOSEDSHELL((#13,#14,#15,#16));\n#18=IFCFACETEDBREP(#17);\n#19=IFCSHAPEREPRESENTATION($,'Body','Brep',(#18));\n",
            "#17=IFCCONNECTEDFACESET((#13,#14,#15,#16));\n#18=IFCFACEBASEDSURFACEMODEL((#17));\n#19=IFCSHAPEREPRESENTATION($,'Body','SurfaceModel',(#18));\n",
            "#17=IFCOPENSHELL((#13,#14,#15,#16));\n#18=IFCSHELLBASEDSURFACEMODEL((#17));\n#19=IFCSHAPEREPRESENTATION($,'Body','SurfaceModel',(#18));\n"})
    void tetrahedronIsSavedAtItsPlacement(String shape) throws IOException {
        // Four triangular faces over the unit tetrahedron's corners, then the parameter's
        // representation (which fills #17 to #19), then a proxy placed by #21 at (0, 5, 0) and
        // contained in a site.
        Scene scene = open(HEADER
                + "#1=IFCCARTESIANPOINT((0.,0.,0.));\n#2=IFCCARTESIANPOINT((1.,0.,0.));\n"
                + "#3=IFCCARTESIANPOINT((0.,1.,0.));\n#4=IFCCARTESIANPOINT((0.,0.,1.));\n"
                + "#5=IFCPOLYLOOP((#1,#3,#2));\n#6=IFCPOLYLOOP((#1,#2,#4));\n"
                + "#7=IFCPOLYLOOP((#1,#4,#3));\n#8=IFCPOLYLOOP((#2,#3,#4));\n"
                + "#9=IFCFACEOUTERBOUND(#5,.T.);\n#10=IFCFACEOUTERBOUND(#6,.T.);\n"
                + "#11=IFCFACEOUTERBOUND(#7,.T.);\n#12=IFCFACEOUTERBOUND(#8,.T.);\n"
                + "#13=IFCFACE((#9));\n#14=IFCFACE((#10));\n#15=IFCFACE((#11));\n#16=IFCFACE((#12));\n"
                + shape + "#20=IFCPRODUCTDEFINITIONSHAPE($,$,(#19));\n"
                + "#21=IFCCARTESIANPOINT((0.,5.,0.));\n#22=IFCAXIS2PLACEMENT3D(#21,$,$);\n#23=IFCLOCALPLACEMENT($,#22);\n"
                + "#24=IFCBUILDINGELEMENTPROXY('x',$,'Proxy',$,$,#23,#20,$,$);\n#25=IFCPROJECT('p',$,'Project',$,$,$,$,$,$);\n"
                + "#26=IFCSITE('s',$,'Site',$,$,$,$,$,.ELEMENT.,$,$,$,$,$);\n#27=IFCRELAGGREGATES('r1',$,$,$,#25,(#26));\n"
                + "#28=IFCRELCONTAINEDINSPATIALSTRUCTURE('r2',$,$,$,(#24),#26);\nENDSEC;\nEND-ISO-10303-21;\n");
        MemoryStream out = new MemoryStream();
        // Saving as ASCII STL writes the placement into the vertex coordinates themselves.
        scene.save(out, FileFormat.STLASCII);
        String stl = new String(out.toArray(), StandardCharsets.US_ASCII);
        // Captures the first two numbers after each vertex keyword, x and y; only y is checked.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("vertex\\s+(\\S+)\\s+(\\S+)").matcher(stl);
        int n = 0;
        // The tetrahedron's y spans 0 to 1 locally, so after the shift every y must lie in [5, 6],
        // written as |y - 5.5| <= 0.5 plus a small tolerance; the failure message carries the
        // whole STL.
        for (; m.find(); n++)
            assertTrue(Math.abs(Double.parseDouble(m.group(2)) - 5.5) <= 0.5 + 1e-6, stl);
        // Four triangles of three vertices give 12 matches, so a variant that wrote no facets
        // fails here instead of passing the empty loop.
        assertEquals(12, n, stl);
    }

    @Test
    void polygonalFaceSetKeepsEveryCornerOfAQuad() throws IOException {
        // IFCINDEXEDPOLYGONALFACE uses 1-based indices 1 to 4, which should come out as control
        // points 0 to 3.
        Scene scene = open(HEADER
                + "#1=IFCCARTESIANPOINTLIST3D(((0.,0.,0.),(1.,0.,0.),(1.,1.,0.),(0.,1.,0.)));\n"
                + "#2=IFCINDEXEDPOLYGONALFACE((1,2,3,4));\n#3=IFCPOLYGONALFACESET(#1,.T.,(#2),$);\n"
                + "#4=IFCSHAPEREPRESENTATION($,'Body','Tessellation',(#3));\n#5=IFCPRODUCTDEFINITIONSHAPE($,$,(#4));\n"
                + "#6=IFCCARTESIANPOINT((0.,0.,0.));\n#7=IFCAXIS2PLACEMENT3D(#6,$,$);\n#8=IFCLOCALPLACEMENT($,#7);\n"
                + "#9=IFCBUILDINGELEMENTPROXY('x',$,'Proxy',$,$,#8,#5,$,$);\n#10=IFCPROJECT('p',$,'Project',$,$,$,$,$,$);\n"
                + "#11=IFCSITE('s',$,'Site',$,$,$,$,$,.ELEMENT.,$,$,$,$,$);\n#12=IFCRELAGGREGATES('r1',$,$,$,#10,(#11));\n"
                + "#13=IFCRELCONTAINEDINSPATIALSTRUCTURE('r2',$,$,$,(#9),#11);\nENDSEC;\nEND-ISO-10303-21;\n");
        Mesh mesh = firstMesh(find(scene.getRootNode(), "Proxy"));
        // A single polygon with four corners shows the quad was not split into triangles on
        // import.
        assertEquals(1, mesh.getPolygonCount());
        assertArrayEquals(new int[] {0, 1, 2, 3}, mesh.getPolygons().get(0));
    }

    @Test
    void bsplineSurfaceItemOpensWithItsControlPoints() throws IOException {
        // a bilinear patch over the unit square: degree 1 both ways, a 2 x 2 grid of control points
        Scene scene = open(HEADER
                + "#1=IFCCARTESIANPOINT((0.,0.,0.));\n#2=IFCCARTESIANPOINT((0.,1.,0.));\n"
                + "#3=IFCCARTESIANPOINT((1.,0.,0.));\n#4=IFCCARTESIANPOINT((1.,1.,0.));\n"
                + "#5=IFCBSPLINESURFACEWITHKNOTS(1,1,((#1,#2),(#3,#4)),.UNSPECIFIED.,.F.,.F.,.F.,(2),(2),(0.,1.),(0.,1.),.UNSPECIFIED.);\n"
                + "#6=IFCSHAPEREPRESENTATION($,'Body','AdvancedSurface',(#5));\n#7=IFCPRODUCTDEFINITIONSHAPE($,$,(#6));\n"
                + "#8=IFCCARTESIANPOINT((0.,0.,0.));\n#9=IFCAXIS2PLACEMENT3D(#8,$,$);\n#10=IFCLOCALPLACEMENT($,#9);\n"
                + "#11=IFCBUILDINGELEMENTPROXY('x',$,'Proxy',$,$,#10,#7,$,$);\n#12=IFCPROJECT('p',$,'Project',$,$,$,$,$,$);\n"
                + "#13=IFCSITE('s',$,'Site',$,$,$,$,$,.ELEMENT.,$,$,$,$,$);\n#14=IFCRELAGGREGATES('r1',$,$,$,#12,(#13));\n"
                + "#15=IFCRELCONTAINEDINSPATIALSTRUCTURE('r2',$,$,$,(#11),#13);\nENDSEC;\nEND-ISO-10303-21;\n");
        // One-element array so the lambda can store into it; the visitor returns true on every
        // node so the walk continues, and the last NurbsSurface seen wins.
        NurbsSurface[] surface = new NurbsSurface[1];
        find(scene.getRootNode(), "Proxy").accept(node -> {
            if (node.getEntity() instanceof NurbsSurface)
                surface[0] = (NurbsSurface) node.getEntity();
            return true;
        });
        // The 2 x 2 grid gives four control points; index 3 is #4, the last point of the second
        // row, so rows are flattened in file order and each point gets w = 1.
        assertEquals(4, surface[0].getControlPoints().size());
        assertEquals(new Vector4(1, 1, 0, 1), surface[0].getControlPoints().get(3));
    }

    @Test
    void truncatedDataSectionIsAnImportError() {
        // The data section never reaches ENDSEC or the end marker, and opening must fail with
        // ImportException instead of returning a partial scene.
        assertThrows(ImportException.class, () -> open(HEADER + "#1=IFCWALL('w',$,'Wall',$,$,$,$,$);\n"));
    }

    // JT object type ids (public JT format): partition node, string property atom
    private static final int PARTITION = 0x10dd103e, STRING_ATOM = 0x10dd106e;

    /**
     * Writes a 16-byte GUID whose first field is data1 in the buffer's byte order, followed by
     * fixed trailing fields; data1 == -1 instead writes sixteen 0xFF bytes, the marker end uses to
     * close an element list.
     */
    private static void guid(ByteBuffer b, int data1) {
        if (data1 == -1) {
            b.put(new byte[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1});
            return;
        }
        b.putInt(data1).putShort((short) 0x2ac8).putShort((short) 0x11d1);
        b.put(new byte[] {(byte) 0x9b, 0x6b, 0x00, (byte) 0x80, (byte) 0xc7, (byte) 0xbb, 0x59, (byte) 0x97});
    }

    /**
     * Every JT buffer is a fixed-capacity heap buffer in little-endian order; writing past
     * capacity throws BufferOverflowException, so the sizes passed here bound each payload.
     */
    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Element header (length, object type id, base type) followed by the element's data. */
    private static void element(ByteBuffer b, int type, ByteBuffer data) {
        // The length counts the 16-byte GUID, the 1-byte base type and the data, but not the
        // length field itself: 17 + data bytes.
        b.putInt(17 + data.position());
        guid(b, type);
        // Copies bytes 0 up to the data buffer's position, so data must be written from the start
        // and never flipped.
        b.put((byte) 0).put(data.array(), 0, data.position());
    }

    private static void partition(ByteBuffer b, int id, int... children) {
        // Data here is 14 bytes of base node, 6 plus 4 per child of group node, 8 of flags and
        // name, 28 of floats and 24 of count ranges, well under 200.
        ByteBuffer d = le(200);
        d.putInt(id).putShort((short) 1).putInt(0).putInt(0); // base node: id, version, flags, no attributes
        d.putShort((short) 1).putInt(children.length); // group node: version, children
        for (int c : children)
            d.putInt(c);
        d.putInt(0).putInt(0); // partition flags, empty file name
        // Floats 0 to 2 are 0 and 3 to 6 are 1, a box from the origin to (1, 1, 1) with area 1.
        for (int i = 0; i < 7; i++)
            d.putFloat(i < 3 ? 0 : 1); // bounding box, area
        for (int i = 0; i < 6; i++)
            d.putInt(0); // vertex, node, polygon count ranges
        element(b, PARTITION, d);
    }

    private static void string(ByteBuffer b, int id, String value) {
        ByteBuffer d = le(100);
        // Id, version, state flags, version, then the char count and each char as two
        // little-endian bytes (a UTF-16 code unit).
        d.putInt(id).putShort((short) 1).putInt(0).putShort((short) 1).putInt(value.length());
        for (char c : value.toCharArray())
            d.putChar(c);
        element(b, STRING_ATOM, d);
    }

    private static void end(ByteBuffer b) {
        // An end marker is only the length 16 and the all-0xFF GUID, with no base type byte.
        b.putInt(16);
        guid(b, -1);
    }

    /** Header, a one-entry TOC and a zlib-compressed LSG segment: two nested partitions named by property atoms. */
    private static byte[] minimalJt() {
        // The two end markers split the LSG into its node elements and its property atom elements;
        // the property table follows the second.
        ByteBuffer lsg = le(1000);
        // Partition 1 lists 2 as its only child; partition 2 has none.
        partition(lsg, 1, 2);
        partition(lsg, 2);
        end(lsg);
        string(lsg, 10, "JT_PROP_NAME");
        string(lsg, 11, "Top");
        string(lsg, 12, "Child");
        end(lsg);
        lsg.putShort((short) 1).putInt(2); // property table: version, two elements
        // Each table entry is a node id, pairs of key and value atom ids, and a 0 that ends the
        // pairs: node 1 maps JT_PROP_NAME (10) to Top (11), node 2 maps it to Child (12).
        lsg.putInt(1).putInt(10).putInt(11).putInt(0);
        lsg.putInt(2).putInt(10).putInt(12).putInt(0);
        return minimalJt(lsg);
    }

    private static byte[] minimalJt(ByteBuffer lsg) {
        // Defaults to a JT 9.5 version string.
        return minimalJt("Version 9.5 JT", lsg);
    }

    private static byte[] minimalJt(String version, ByteBuffer lsg) {
        // Compresses the used part of the LSG buffer in one deflate call after finish(); n is the
        // compressed byte count.
        Deflater deflater = new Deflater();
        deflater.setInput(lsg.array(), 0, lsg.position());
        deflater.finish();
        byte[] zip = new byte[1000];
        int n = deflater.deflate(zip);
        int lsgId = 0x12345678;
        // The file ends at 137 + 33 + n = 170 + n bytes, inside the 200 + n capacity.
        ByteBuffer f = le(200 + n);
        // The version text is left-justified to 75 characters and followed by five more, an
        // 80-byte header string.
        f.put(String.format("%-75s \n\r\n ", version).getBytes(StandardCharsets.US_ASCII));
        // 80 + 1 + 4 + 4 bytes plus the 16-byte GUID below end at 105, the TOC offset written
        // here.
        f.put((byte) 0).putInt(0).putInt(105); // little endian, reserved, TOC offset
        guid(f, lsgId);
        f.putInt(1); // TOC: one entry, segment at 137, LSG type in the attributes
        guid(f, lsgId);
        // A TOC entry is 16 + 12 = 28 bytes, so after the 4-byte count the segment starts at 105 +
        // 4 + 28 = 137; its length 33 + n is the 24-byte segment header plus 9 bytes of flag,
        // length and algorithm plus n.
        f.putInt(137).putInt(33 + n).putInt(1 << 24);
        guid(f, lsgId); // segment header: id, type, length
        f.putInt(1).putInt(33 + n);
        // The stored length n + 1 counts the algorithm byte along with the compressed data.
        f.putInt(2).putInt(n + 1).put((byte) 2).put(zip, 0, n); // zlib: flag, length, algorithm, data
        // Trims the backing array to the bytes actually written.
        return java.util.Arrays.copyOf(f.array(), f.position());
    }

    private static void ints(ByteBuffer b, int... v) { // Int32 compressed data packet, codec "none"
        b.putInt(v.length);
        // An empty packet is only its zero count, with no codec byte.
        if (v.length > 0)
            b.put((byte) 0);
        for (int x : v)
            b.putInt(x);
    }

    /** A partition holding a tri-strip set shape node whose triangle lives in a shape LOD segment. */
    private static byte[] triangleJt() {
        // Node elements: partition 1 with child 3, then shape node 3 built inline below.
        ByteBuffer lsg = le(2000);
        partition(lsg, 1, 3);
        ByteBuffer d = le(200);
        d.putInt(3).putShort((short) 1).putInt(0).putInt(0).putShort((short) 1); // base node, base shape version
        for (int i = 0; i < 13; i++)
            d.putFloat(i < 3 ? 0 : 1); // bounding boxes, area
        for (int i = 0; i < 7; i++)
            d.putInt(0); // count ranges, compressed size
        d.putFloat(0).putShort((short) 1).putLong(1).putInt(0); // quality; vertex shape version, binding, quantization
        // 0x10dd1077 is the same shape node type that shape81 writes for JT 8.1.
        element(lsg, 0x10dd1077, d);
        end(lsg);
        string(lsg, 10, "JT_PROP_NAME");
        string(lsg, 11, "Top");
        string(lsg, 12, "Shape");
        string(lsg, 13, "JT_LLPROP_SHAPEIMPL");
        // Late-loaded atom 14: its data names segment GUID 0x7777, the one the TOC gives the shape
        // segment, and payload object id 20, the id the shape LOD element below starts with.
        d = le(100);
        d.putInt(14).putShort((short) 1).putInt(0).putShort((short) 1);
        guid(d, 0x7777);
        d.putInt(6).putInt(20).putInt(0); // segment type, payload object id, reserved
        // The header is written by hand because this type's GUID does not share guid()'s fixed
        // trailing bytes.
        lsg.putInt(17 + d.position()).putInt(0xe0b05be5).putShort((short) 0xfbbd).putShort((short) 0x11d1);
        lsg.put(new byte[] {(byte) 0xa3, (byte) 0xa7, 0, (byte) 0xaa, 0, (byte) 0xd1, 0x09, 0x54}).put((byte) 0);
        lsg.put(d.array(), 0, d.position());
        end(lsg);
        lsg.putShort((short) 1).putInt(2);
        lsg.putInt(1).putInt(10).putInt(11).putInt(0);
        // Node 3 maps JT_PROP_NAME to Shape (12) and JT_LLPROP_SHAPEIMPL (13) to late-loaded atom
        // 14.
        lsg.putInt(3).putInt(10).putInt(12).putInt(13).putInt(14).putInt(0);
        // shape LOD: one polygon of three vertices in the dual VF mesh, coordinates as lossless floats
        d = le(1000);
        d.putInt(20).putShort((short) 1).putShort((short) 1).putLong(1).putShort((short) 1).putInt(0).putShort((short) 1);
        for (int i = 0; i < 8; i++)
            ints(d, 1, 1, 1); // face degrees per context
        ints(d, 3); // vertex valences
        ints(d, 0); // vertex groups
        ints(d, 0); // vertex flags
        for (int i = 0; i < 8; i++)
            ints(d, 1, 1, 1); // face attribute masks
        ints(d);
        ints(d);
        d.putInt(0); // high degree masks
        ints(d);
        ints(d);
        d.putInt(0).putLong(1).putInt(0).putInt(3).putInt(3); // hash, binding, quantization, vertex and attribute counts
        d.putInt(3).put((byte) 3);
        for (int i = 0; i < 3; i++)
            d.putFloat(0).putFloat(0).put((byte) 0);
        // Each row holds one axis across the three vertices, so the vertices are (0, 0, 0), (1, 0,
        // 0) and (0, 2, 0), as the test's extents of 1 in x and 2 in y require.
        float[][] xyz = {{0, 1, 0}, {0, 0, 2}, {0, 0, 0}};
        for (float[] c : xyz) {
            int[] a = new int[3], m = new int[3];
            for (int i = 0; i < 3; i++) {
                // The unsigned shift keeps the sign and 8 exponent bits, the mask the 23 mantissa
                // bits: 1.0f gives 127 and 0, 2.0f gives 128 and 0, 0.0f gives 0 and 0.
                a[i] = Float.floatToIntBits(c[i]) >>> 23;
                m[i] = Float.floatToIntBits(c[i]) & 0x7fffff;
            }
            ints(d, a);
            ints(d, m);
        }
        d.putInt(0);
        ByteBuffer shape = le(1100);
        element(shape, 0x10dd10ab, d);
        // jt is a complete one-segment file; its first 105 bytes and its LSG segment from 137 on
        // are reused below.
        byte[] jt = minimalJt(lsg), s = java.util.Arrays.copyOf(shape.array(), shape.position());
        // header, a two-entry TOC (the LSG now after the shape segment), the shape segment, the LSG segment
        ByteBuffer all = le(jt.length + s.length + 100);
        all.put(jt, 0, 105);
        // The LSG segment runs from 137 to the end of jt; a two-entry TOC of 4 + 2 * 28 bytes ends
        // at 165, where the shape segment goes.
        int lsgLen = jt.length - 137, shapeOfs = 105 + 4 + 56;
        all.putInt(2);
        guid(all, 0x12345678);
        // The LSG entry is listed first but points past the shape segment, at 165 + 24 + s.length.
        all.putInt(shapeOfs + 24 + s.length).putInt(lsgLen).putInt(1 << 24);
        guid(all, 0x7777);
        all.putInt(shapeOfs).putInt(24 + s.length).putInt(6 << 24);
        guid(all, 0x7777);
        // Shape segment header of GUID, type 6 and length 24 + s.length, then the element itself.
        all.putInt(6).putInt(24 + s.length).put(s);
        all.put(jt, 137, lsgLen);
        return java.util.Arrays.copyOf(all.array(), all.position());
    }

    /** JT 8.1 layout: no version fields in LSG data; flags, inhibit flags and bindings are 32-bit. */
    private static void shape81(ByteBuffer lsg, int id, int... attributes) {
        // The attribute ids listed here are the ids attribute81 gives the material and transform
        // elements, which is how a shape is tied to them.
        ByteBuffer d = le(200);
        d.putInt(id).putInt(0).putInt(attributes.length); // base node: id, flags, attributes
        for (int a : attributes)
            d.putInt(a);
        for (int i = 0; i < 13; i++)
            d.putFloat(i < 3 ? 0 : 1); // bounding boxes, area
        for (int i = 0; i < 7; i++)
            d.putInt(0); // count ranges, size
        d.putFloat(0).putInt(0).putInt(0).putInt(0).putInt(0); // compression level, three bindings, quantization
        element(lsg, 0x10dd1077, d);
    }

    private static void attribute81(ByteBuffer lsg, int type, int id, int mask, float... values) {
        ByteBuffer d = le(100);
        // Only the low 16 bits of mask are written; the float values follow directly.
        d.putInt(id).put((byte) 0).putInt(0).putShort((short) mask); // id, state and inhibit flags; data flags or mask
        for (float v : values)
            d.putFloat(v);
        element(lsg, type, d);
    }

    private static void string81(ByteBuffer lsg, int id, String value) {
        ByteBuffer d = le(100);
        d.putInt(id).putInt(0).putInt(value.length()); // id, state flags, string
        for (char c : value.toCharArray())
            d.putChar(c);
        element(lsg, STRING_ATOM, d);
    }

    /**
     * Tri-strip set shape LOD element: one strip over three lossless raw vertices (x, 0, 0), (0, 1, 0), (0, 0, 2), each with
     * normal (0, 0, 1) when normals is set.
     */
    private static byte[] triangle81(float x, boolean normals) {
        // d holds the LOD data and shape the wrapped element; the two capacities bound them.
        ByteBuffer d = le(200), shape = le(300);
        d.putShort((short) 1).putInt(0).putInt(0).putShort((short) 1); // base shape LOD version, bindings, quantization; version
        d.putShort((short) 1).put((byte) (normals ? 1 : 0)).put(new byte[6]); // compressed rep: version, three bindings, quantization of 0 bits (lossless)
        d.put((byte) 0).putInt(2).putInt(0).putInt(3); // primitive list indices: null codec, one strip 0..3
        // Three vertices of three floats are 36 bytes; a normal interleaved before each position
        // doubles it to 72.
        int size = normals ? 72 : 36;
        d.putInt(size).putInt(-size); // raw size, stored uncompressed
        // Only x varies between calls, so both shapes built from this have the same byte length.
        float[] points = {x, 0, 0, 0, 1, 0, 0, 0, 2};
        for (int i = 0; i < 9; i += 3) {
            if (normals)
                d.putFloat(0).putFloat(0).putFloat(1);
            d.putFloat(points[i]).putFloat(points[i + 1]).putFloat(points[i + 2]);
        }
        element(shape, 0x10dd10ab, d);
        return java.util.Arrays.copyOf(shape.array(), shape.position());
    }

    /** JT 8.1: partition "Top" holding shapes "A" (material 20, moved by (5, 0, 0)) and "B" (material 21). */
    private static byte[] twoShapesJt81(boolean normals) {
        ByteBuffer lsg = le(3000), d = le(100);
        // Partition 1 has no attribute ids, children 2 and 3, and zero flags and name length.
        d.putInt(1).putInt(0).putInt(0).putInt(2).putInt(2).putInt(3).putInt(0).putInt(0); // base, children, flags, name
        for (int i = 0; i < 13; i++)
            d.putFloat(i > 2 && i < 7 ? 1 : 0); // bounding box, area, count ranges
        element(lsg, PARTITION, d);
        // Shape A refers to material 20 and transform 22, B to material 21 only.
        shape81(lsg, 2, 20, 22);
        shape81(lsg, 3, 21);
        // The fifth value, 0.25 here and 0.5 for material 21, is what the test reads back as the
        // diffuse red channel.
        attribute81(lsg, 0x10dd1030, 20, 0, 1, 1, 1, 1, 0.25f, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 1, 10);
        attribute81(lsg, 0x10dd1030, 21, 0, 1, 1, 1, 1, 0.5f, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 1, 10);
        attribute81(lsg, 0x10dd1083, 22, 0xe, 5, 0, 0); // geometric transform: translation only
        end(lsg);
        String[] atoms = {"JT_PROP_NAME", "Top", "A", "B", "JT_LLPROP_SHAPEIMPL"};
        for (int i = 0; i < atoms.length; i++)
            string81(lsg, 10 + i, atoms[i]);
        for (int i = 0; i < 2; i++) { // late-loaded atoms 15, 16: id, state flags, shape segment id and type
            // 17 + 28 covers GUID and base type plus id, flags, segment GUID and segment type.
            lsg.putInt(17 + 28).putInt(0xe0b05be5).putShort((short) 0xfbbd).putShort((short) 0x11d1);
            lsg.put(new byte[] {(byte) 0xa3, (byte) 0xa7, 0, (byte) 0xaa, 0, (byte) 0xd1, 0x09, 0x54, 0});
            lsg.putInt(15 + i).putInt(0);
            guid(lsg, 0x7777 + i);
            lsg.putInt(6);
        }
        end(lsg);
        // Three table entries: node 1 named Top, node 2 named A with shape data in atom 15
        // (segment 0x7777), node 3 named B with atom 16 (segment 0x7778).
        lsg.putShort((short) 1).putInt(3);
        lsg.putInt(1).putInt(10).putInt(11).putInt(0);
        lsg.putInt(2).putInt(10).putInt(12).putInt(14).putInt(15).putInt(0);
        lsg.putInt(3).putInt(10).putInt(13).putInt(14).putInt(16).putInt(0);
        // s is A's triangle with x = 1; B's, with x = -1, is built in the loop below and has the
        // same length.
        byte[] jt = minimalJt("Version 8.1 JT", lsg), s = triangle81(1, normals);
        // header, a three-entry TOC (LSG first), the two shape segments, the LSG segment
        ByteBuffer all = le(jt.length + 500);
        // Three 28-byte TOC entries after the 4-byte count end at 105 + 4 + 84 = 193, where A's
        // segment starts; each shape segment is a 24-byte header plus the element.
        int lsgLen = jt.length - 137, ofs = 105 + 4 + 3 * 28, segLen = 24 + s.length;
        all.put(jt, 0, 105).putInt(3);
        guid(all, 0x12345678);
        // The LSG entry comes first in the TOC but its segment follows both shape segments, at 193
        // + 2 * segLen.
        all.putInt(ofs + 2 * segLen).putInt(lsgLen).putInt(1 << 24);
        for (int i = 0; i < 2; i++) {
            guid(all, 0x7777 + i);
            all.putInt(ofs + i * segLen).putInt(segLen).putInt(6 << 24);
        }
        for (int i = 0; i < 2; i++) {
            guid(all, 0x7777 + i);
            // Segment 0x7777 gets the x = 1 triangle for A and 0x7778 the x = -1 one for B.
            all.putInt(6).putInt(segLen).put(i == 0 ? s : triangle81(-1, normals));
        }
        all.put(jt, 137, lsgLen);
        return java.util.Arrays.copyOf(all.array(), all.position());
    }

    @Test
    void jt81TwoShapesOpenWithMaterialsAndTransform() throws IOException {
        Scene scene = new Scene();
        // No format is named, so the JT reader must be picked from the bytes.
        scene.open(new MemoryStream(twoShapesJt81(false)));
        Node a = find(scene.getRootNode(), "A"), b = find(scene.getRootNode(), "B");
        assertEquals("Top", b.getParentNode().getName());
        assertEquals(3, ((Mesh) a.getEntity()).getControlPoints().size());
        assertEquals(1, ((Mesh) b.getEntity()).getPolygonCount());
        // B's first vertex is (-1, 0, 0) from triangle81(-1, ...), so vertices keep their stored
        // order.
        assertEquals(-1, ((Mesh) b.getEntity()).getControlPoints().get(0).x, 1e-6);
        assertEquals(0.25, ((LambertMaterial) a.getMaterial()).getDiffuseColor().x, 1e-6);
        assertEquals(0.5, ((LambertMaterial) b.getMaterial()).getDiffuseColor().x, 1e-6);
        // Attribute 22's values 5, 0, 0 come back as A's node translation.
        assertEquals(new Vector3(5, 0, 0), a.getTransform().getTranslation());
    }

    @Test
    void jt81ShapeWithNormalsKeepsOneNormalPerVertex() throws IOException {
        Scene scene = new Scene();
        scene.open(new MemoryStream(twoShapesJt81(true)));
        Mesh a = (Mesh) find(scene.getRootNode(), "A").getEntity();
        assertEquals(3, a.getControlPoints().size());
        // With normals set, triangle81 stores one normal per vertex, so three normals, each (0, 0,
        // 1).
        List<FVector4> normals = ((VertexElementNormal) a.getElement(VertexElementType.NORMAL)).getData();
        assertEquals(3, normals.size());
        for (FVector4 n : normals)
            assertEquals(1, n.z, 1e-6);
    }

    @Test
    void jtTriangleComesBackFromItsShapeSegment() throws IOException {
        Scene scene = new Scene();
        scene.open(new MemoryStream(triangleJt()));
        Node shape = find(scene.getRootNode(), "Shape");
        assertEquals("Top", shape.getParentNode().getName());
        Mesh mesh = (Mesh) shape.getEntity();
        assertEquals(3, mesh.getControlPoints().size());
        assertEquals(1, mesh.getPolygonCount());
        BoundingBox box = mesh.getBoundingBox();
        // The per-axis packets give vertices (0, 0, 0), (1, 0, 0) and (0, 2, 0), hence extents 1
        // and 2.
        assertEquals(1.0, box.getMaximum().x - box.getMinimum().x, 1e-6);
        assertEquals(2.0, box.getMaximum().y - box.getMinimum().y, 1e-6);
    }

    @Test
    void minimalJtOpensItsPartitionTree() throws IOException {
        Scene scene = new Scene();
        // The LSG tree is partition 1 (Top) over partition 2 (Child).
        scene.open(new MemoryStream(minimalJt()));
        Node top = find(scene.getRootNode(), "Top");
        assertNotNull(top);
        assertEquals("Child", top.getChildNodes().get(0).getName());
        // Besides naming the node, the name atom stays readable as a node property.
        assertEquals("Top", top.getProperty("JT_PROP_NAME"));
    }
}
