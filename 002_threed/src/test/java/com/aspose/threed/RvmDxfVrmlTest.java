/*
 * Checks the RVM writer and reader in text and binary form, together with an optional attribute
 * file, and the DXF and VRML 1.0 readers, mostly from hand-written text opened from memory. The
 * open helper names no format, so every text must be recognised by its content; findMesh then
 * searches the resulting node tree. Tests pin exact results such as placements, colours and face
 * indices. Two of them use a 30-second preemptive timeout, so a reader stuck in a loop fails
 * instead of hanging the run. Malformed input must end in ImportException, whose cause depends on
 * which reader failed.
 */
package com.aspose.threed;

import static org.junit.jupiter.api.Assertions.*;

import com.aspose.threed.utils.MemoryStream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** RVM (save and open, text and binary), DXF and VRML 1.0 (open). */
class RvmDxfVrmlTest {
    @TempDir
    Path dir;

    /**
     * Wraps the US-ASCII bytes in a MemoryStream and opens them without naming a format, so
     * detection by content chooses the reader.
     */
    private static Scene open(String text) throws IOException {
        Scene scene = new Scene();
        scene.open(new MemoryStream(text.getBytes(StandardCharsets.US_ASCII)));
        return scene;
    }

    /**
     * Searches depth first, checking each node before its children, and returns the first Mesh
     * entity found, or null when the subtree has none.
     */
    private static Mesh findMesh(Node node) {
        if (node.getEntity() instanceof Mesh)
            return (Mesh) node.getEntity();
        for (Node child : node.getChildNodes()) {
            Mesh mesh = findMesh(child);
            if (mesh != null)
                return mesh;
        }
        return null;
    }

    @Test
    void rvmTextAndBinaryRoundTrip() throws Exception {
        Scene scene = new Scene();
        // One primitive and one mesh: the Box must come back as a Box with its three lengths and
        // its node's translation, and the mesh must keep its 6 faces and 8 points.
        Node box = scene.getRootNode().createChildNode("box", new Box(1, 2, 3));
        box.getTransform().setTranslation(3, 0, 0);
        scene.getRootNode().createChildNode("mesh", new Box(2, 2, 2).toMesh());
        for (FileFormat format : new FileFormat[] {FileFormat.RVM_TEXT, FileFormat.RVM_BINARY}) {
            // The content type in the file name keeps the text and binary files apart; reading
            // back relies on detection rather than the format.
            Path file = dir.resolve("scene-" + format.getContentType() + ".rvm");
            scene.save(file.toString(), format);
            Scene back = Scene.fromFile(file.toString());
            assertEquals(2, back.getRootNode().getChildNodes().size());
            Node boxBack = back.getRootNode().getChild("box");
            Box b = (Box) boxBack.getEntity();
            assertEquals(1, b.getLength(), 1e-5);
            assertEquals(2, b.getWidth(), 1e-5);
            assertEquals(3, b.getHeight(), 1e-5);
            assertEquals(3, boxBack.getTransform().getTranslation().x, 1e-5);
            Mesh mesh = (Mesh) back.getRootNode().getChild("mesh").getEntity();
            assertEquals(6, mesh.getPolygonCount());
            assertEquals(8, mesh.getControlPoints().size());
        }
    }

    @Test
    void rvmAttributeFileIsWrittenBesideTheRvm() throws Exception {
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("pipe", new Box()).setProperty("rvm:OWNER", "/SITE-A");
        RvmSaveOptions options = new RvmSaveOptions();
        options.setExportAttributes(true);
        // Saving into a subdirectory shows that the .att file is written next to the .rvm, with
        // the same base name.
        Path out = Files.createDirectories(dir.resolve("out"));
        scene.save(out.resolve("plant.rvm").toString(), options);
        assertTrue(Files.exists(out.resolve("plant.att")));
    }

    @Test
    void rvmAttributeNamesEndBeforeTheNameEndMarker() throws Exception {
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("pipe", new Box());
        Path rvm = dir.resolve("plant.rvm");
        scene.save(rvm.toString(), FileFormat.RVM_TEXT);
        // The first line declares NEW as block start, END as block end and := as name end, so
        // OWNER := /SITE-A gives the node pipe an attribute read as rvm:OWNER with value /SITE-A.
        Files.write(dir.resolve("plant.att"), ("CADC_Attributes_File v1.0 , start: NEW , end: END , name_end: := , sep: &end&\n"
                + "NEW pipe\nOWNER := /SITE-A\nEND\n").getBytes(StandardCharsets.US_ASCII));
        Node pipe = Scene.fromFile(rvm.toString()).getRootNode().getChild("pipe");
        assertEquals("/SITE-A", pipe.getProperty("rvm:OWNER"));
    }

    @Test
    void rvmAttributeFileSkipsTextOutsideItsBlocks() throws Exception {
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("pipe", new Box());
        Path rvm = dir.resolve("plant.rvm");
        scene.save(rvm.toString(), FileFormat.RVM_TEXT);
        // The line written by hand sits before any NEW block and must be passed over.
        Files.write(dir.resolve("plant.att"), ("CADC_Attributes_File v1.0 , start: NEW , end: END , name_end: := , sep: &end&\n"
                + "written by hand\nNEW pipe\nOWNER := /SITE-A\nEND\n").getBytes(StandardCharsets.US_ASCII));
        // If the reader stops advancing on the stray line, the timeout fails the test instead of
        // hanging it.
        Scene back = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> Scene.fromFile(rvm.toString()));
        assertEquals("/SITE-A", back.getRootNode().getChild("pipe").getProperty("rvm:OWNER"));
    }

    @Test
    void rvmGroupWithTwoPrimitivesPlacesEachOnce() throws Exception {
        // one group holding two spheres, moved by 5 and by 7 along x
        String sphere = "PRIM\n 1 1\n 9\n1 0 0 %s\n0 1 0 0\n0 0 1 0\n-1 -1 -1\n1 1 1\n1\n";
        // The %s fills the fourth column of the first matrix row, which is the primitive's x
        // translation.
        Scene rvm = open("HEAD\n 1 1\nby hand\nnote\ndate\nauthor\nMODL\n 1 1\nproject\n/SAMPLE\n"
                + "CNTB\n 1 1\npipe\n 0 0 0\n 3\n" + String.format(sphere, 5) + String.format(sphere, 7)
                + "CNTE\n 1 1\nEND:\n 1 1\n");
        Node pipe = rvm.getRootNode().getChild("pipe");
        assertEquals(2, pipe.getChildNodes().size());
        // Each sphere's global x is its own 5 or 7, not the sum 12, so each placement is applied
        // exactly once.
        assertEquals(5, pipe.getChildNodes().get(0).getGlobalTransform().getTranslation().x, 1e-6);
        assertEquals(7, pipe.getChildNodes().get(1).getGlobalTransform().getTranslation().x, 1e-6);
    }

    @Test
    void rvmPyramidKeepsItsHorizontalBottomOffset() throws Exception {
        Scene scene = new Scene();
        // The pyramid gets a bottom offset of (1, 0, 2); only its horizontal x and z parts are
        // checked after a text RVM round trip through memory.
        Pyramid pyramid = new Pyramid(4, 4, 2, 2, 3);
        pyramid.setBottomOffset(new Vector3(1, 0, 2));
        scene.getRootNode().createChildNode("pyramid", pyramid);
        MemoryStream ms = new MemoryStream();
        scene.save(ms, FileFormat.RVM_TEXT);
        Pyramid back = (Pyramid) open(new String(ms.toArray(), StandardCharsets.US_ASCII)).getRootNode().getChild("pyramid").getEntity();
        assertEquals(1, back.getBottomOffset().x, 1e-5);
        assertEquals(2, back.getBottomOffset().z, 1e-5);
    }

    @Test
    void rvmExporterWithoutOptionsWritesUtf8() throws Exception {
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("box", new Box(1, 2, 3));
        MemoryStream ms = new MemoryStream();
        // With null save options, the output must still decode as UTF-8 and begin with the HEAD
        // block.
        new RvmExporter(new RvmTextWriter()).writeScene(scene, ms, null);
        assertTrue(new String(ms.toArray(), StandardCharsets.UTF_8).startsWith("HEAD"));
    }

    @Test
    void trimTrailingSpacesKeepsASingleFirstCharacter() {
        // A single character followed by spaces keeps that character, and two characters followed
        // by one space keep both.
        assertEquals("a", ObjectLookup.trimTrailingSpaces("a  "));
        assertEquals("ab", ObjectLookup.trimTrailingSpaces("ab "));
    }

    @Test
    void rvmTextWithoutModelSectionIsRefused() {
        // The text stops after the HEAD block with no MODL section; the timeout turns a reader
        // that loops at the end of input into a failure.
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> assertThrows(ImportException.class,
                () -> open("HEAD\n 1 1\nby hand\nnote\ndate\nauthor\n")));
    }

    @Test
    void rvmTextIsWrittenWithDotsWhateverTheLocale() throws Exception {
        // The previous default is captured before the switch to Germany and restored in finally,
        // before the assertions run.
        Locale before = Locale.getDefault();
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("box", new Box(1, 2, 3)).getTransform().setTranslation(0.5, 0, 0);
        MemoryStream ms = new MemoryStream();
        try {
            Locale.setDefault(Locale.GERMANY);
            scene.save(ms, FileFormat.RVM_TEXT);
        } finally {
            Locale.setDefault(before);
        }
        String text = new String(ms.toArray(), StandardCharsets.US_ASCII);
        // Under a German default, locale-sensitive formatting would write 0.5 as 0,5000000; the
        // text must hold the dotted form and never the comma form.
        assertTrue(text.contains("0.5000000"), text);
        assertFalse(text.contains("0,5000000"), text);
    }

    @Test
    void dxfLayerColourOneIsRed() throws Exception {
        // Layer walls carries colour 1 in group 62, and the polyline lies on that layer, so its
        // node's Lambert material must be pure red.
        Scene dxf = open("0\nSECTION\n2\nTABLES\n0\nTABLE\n2\nLAYER\n70\n1\n0\nLAYER\n5\n10\n100\nAcDbSymbolTableRecord\n"
                + "100\nAcDbLayerTableRecord\n2\nwalls\n70\n0\n62\n1\n6\nCONTINUOUS\n0\nENDTAB\n0\nENDSEC\n"
                + "0\nSECTION\n2\nENTITIES\n0\nPOLYLINE\n8\nwalls\n66\n1\n70\n8\n0\nVERTEX\n8\nwalls\n10\n0\n20\n0\n30\n0\n"
                + "0\nSEQEND\n0\nENDSEC\n0\nEOF\n");
        Node node = dxf.getRootNode().getChildNodes().get(0);
        Vector3 red = ((LambertMaterial) node.getMaterial()).getDiffuseColor();
        assertEquals(new Vector3(1, 0, 0), red);
    }

    @Test
    void dxfPolyfaceMeshHoldsItsVerticesAndFaces() throws Exception {
        // The POLYLINE header declares 4 vertices in group 71 and 2 faces in group 72.
        StringBuilder text = new StringBuilder("0\nSECTION\n2\nENTITIES\n0\nPOLYLINE\n8\n0\n66\n1\n10\n0\n20\n0\n30\n0\n70\n64\n71\n4\n72\n2\n");
        // Four vertices with flag 192 place the corners of a unit square in the x-y plane at z 0.
        for (String xy : new String[] {"0\n20\n0", "1\n20\n0", "1\n20\n1", "0\n20\n1"})
            text.append("0\nVERTEX\n8\n0\n10\n").append(xy).append("\n30\n0\n70\n192\n");
        // Two face records; the second has an invisible edge from its vertex 3.
        text.append("0\nVERTEX\n8\n0\n10\n0\n20\n0\n30\n0\n70\n128\n71\n1\n72\n2\n73\n3\n");
        // Face indices are 1-based: 1 2 3 becomes {0, 1, 2}, and 1 -3 4 becomes {0, 2, 3}; the
        // minus sign only marks the edge as hidden.
        text.append("0\nVERTEX\n8\n0\n10\n0\n20\n0\n30\n0\n70\n128\n71\n1\n72\n-3\n73\n4\n");
        Mesh mesh = findMesh(open(text.append("0\nSEQEND\n0\nENDSEC\n0\nEOF\n").toString()).getRootNode());
        assertEquals(4, mesh.getControlPoints().size());
        assertEquals(2, mesh.getPolygonCount());
        assertArrayEquals(new int[] {0, 1, 2}, mesh.getPolygons().get(0));
        assertArrayEquals(new int[] {0, 2, 3}, mesh.getPolygons().get(1));
    }

    @Test
    void dxfR2000ObjectsSectionIsReadPastGroupsItsReadersLeave() throws Exception {
        // As ezdxf writes them: a MATERIAL with 73 after 44, an MLEADERSTYLE without 340 and 293, with 141 after 294.
        Scene dxf = open("0\nSECTION\n2\nENTITIES\n0\n3DFACE\n5\n2F\n100\nAcDbEntity\n8\n0\n100\nAcDbFace\n"
                + "10\n0\n20\n0\n30\n0\n11\n1\n21\n0\n31\n0\n12\n1\n22\n1\n32\n0\n13\n1\n23\n1\n33\n0\n0\nENDSEC\n"
                + "0\nSECTION\n2\nOBJECTS\n0\nMATERIAL\n5\n21\n100\nAcDbMaterial\n1\nGlobal\n44\n0.5\n73\n0\n45\n1\n"
                + "0\nMLEADERSTYLE\n5\n2C\n100\nAcDbMLeaderStyle\n170\n2\n171\n1\n172\n0\n90\n2\n41\n0\n173\n1\n91\n0\n"
                + "92\n-2\n290\n1\n42\n2\n291\n1\n43\n8\n3\nStandard\n44\n4\n93\n0\n292\n0\n294\n1\n141\n0\n177\n0\n"
                + "0\nENDSEC\n0\nEOF\n");
        // The 3DFACE from the ENTITIES section must still become a single-face mesh once the
        // OBJECTS section has been read to its end.
        assertEquals(1, findMesh(dxf.getRootNode()).getPolygonCount());
    }

    @Test
    void dxfR2000PolylineWith2dVerticesKeepsItsPoints() throws Exception {
        // A POLYLINE marked AcDb2dPolyline whose vertices are AcDb2dVertex records; groups 10, 20
        // and 30 give each point's x, y and z.
        StringBuilder text = new StringBuilder("0\nSECTION\n2\nENTITIES\n0\nPOLYLINE\n100\nAcDbEntity\n8\n0\n"
                + "100\nAcDb2dPolyline\n66\n1\n10\n0\n20\n0\n30\n0\n70\n0\n");
        for (String xy : new String[] {"0\n20\n0", "2\n20\n0", "2\n20\n3"})
            text.append("0\nVERTEX\n100\nAcDbEntity\n8\n0\n100\nAcDbVertex\n100\nAcDb2dVertex\n10\n").append(xy).append("\n30\n0\n");
        Mesh line = findMesh(open(text.append("0\nSEQEND\n0\nENDSEC\n0\nEOF\n").toString()).getRootNode());
        assertEquals(3, line.getControlPoints().size());
        // The third vertex (2, 3) must come back with z 0 and w 1.
        assertEquals(new Vector4(2, 3, 0, 1), line.getControlPoints().get(2));
    }

    @Test
    void handWrittenFilesAreDetectedByContent() throws Exception {
        // A text RVM file: one group holding a sphere of radius 2.5 moved by 5 along x, colour 3.
        Scene rvm = open("HEAD\n 1 1\nby hand\nnote\ndate\nauthor\nMODL\n 1 1\nproject\n/SAMPLE\n"
                + "CNTB\n 1 1\npipe\n 0 0 0\n 3\nPRIM\n 1 1\n 9\n1 0 0 5\n0 1 0 0\n0 0 1 0\n-1 -1 -1\n1 1 1\n2.5\n"
                + "CNTE\n 1 1\nEND:\n 1 1\n");
        Node pipe = rvm.getRootNode().getChild("pipe");
        // With a single primitive, the group's own node holds the sphere and its placement,
        // whereas the two-primitive case above creates child nodes.
        assertEquals(2.5, ((Sphere) pipe.getEntity()).getRadius(), 1e-6);
        assertEquals(5, pipe.getTransform().getTranslation().x, 1e-6);
        Vector3 orange = ((LambertMaterial) pipe.getMaterial()).getDiffuseColor();
        // The colour is checked only as red near 1 and blue at 0.
        assertEquals(1, orange.x, 0.01);
        assertEquals(0, orange.z, 1e-6);

        // A DXF file with one 3DFACE whose last two corners are equal: a triangle.
        Scene dxf = open("0\nSECTION\n2\nENTITIES\n0\n3DFACE\n8\n0\n10\n0\n20\n0\n30\n0\n11\n1\n21\n0\n31\n0\n"
                + "12\n1\n22\n1\n32\n0\n13\n1\n23\n1\n33\n0\n0\nENDSEC\n0\nEOF\n");
        Mesh face = findMesh(dxf.getRootNode());
        assertEquals(1, face.getPolygonCount());
        // Corners 3 and 4 are both (1, 1, 0), so the duplicate is dropped and three points remain.
        assertEquals(3, face.getControlPoints().size());

        // A VRML 1.0 file: a separator inside a separator holding one triangle.
        Scene wrl = open("#VRML V1.0 ascii\nSeparator {\n Separator {\n"
                + "  Coordinate3 { point [ 0 0 0, 1 0 0, 0 1 0 ] }\n"
                + "  IndexedFaceSet { coordIndex [ 0, 1, 2, -1 ] }\n }\n}\n");
        // The outer Separator becomes a node under the root, and the inner Separator becomes its
        // first child, holding the mesh.
        Node outer = wrl.getRootNode().getChildNodes().get(0);
        Mesh tri = (Mesh) outer.getChildNodes().get(0).getEntity();
        assertEquals(1, tri.getPolygonCount());
        assertEquals(3, tri.getControlPoints().size());
    }

    @Test
    void vrmlCameraTextureTransformAndConeKeepTheirFields() throws Exception {
        // A camera turned a quarter about y, a texture transform with its one-number rotation, and a cone.
        Scene wrl = open("#VRML V1.0 ascii\nSeparator {\n"
                + " Separator { PerspectiveCamera { position 0 0 5 orientation 0 1 0 1.5707963 heightAngle 0.785398 } }\n"
                + " Separator { Material { diffuseColor 1 1 1 }\n"
                + "  Texture2Transform { rotation 0.5 scaleFactor 2 2 }\n  Texture2 { filename \"a.png\" }\n"
                + "  Cone { bottomRadius 1 height 2 } }\n}\n");
        Node outer = wrl.getRootNode().getChildNodes().get(0);
        // A VRML camera looks along -z by default; a quarter turn about y maps (0, 0, -1) to (-1,
        // 0, 0).
        Vector3 direction = ((Camera) outer.getChildNodes().get(0).getEntity()).getDirection();
        assertEquals(-1, direction.x, 1e-6);
        assertEquals(0, direction.z, 1e-6);
        Node coneNode = outer.getChildNodes().get(1);
        // The Cone is read as a Cylinder whose top radius is 0.
        assertEquals(0, ((Cylinder) coneNode.getEntity()).getRadiusTop(), 1e-6);
        // The single rotation value 0.5 from Texture2Transform ends up in the x component of the
        // diffuse texture's UV rotation.
        assertEquals(0.5, coneNode.getMaterial().getTexture("DiffuseColor").getUVRotation().x, 1e-6);
    }

    @Test
    void malformedFilesEndInTheReadersException() {
        // Starts like a text RVM file, but the first line is not HEAD.
        ImportException rvm = assertThrows(ImportException.class, () -> open("HEADER\n 1 1\n"));
        // Errors detected by the RVM and DXF readers themselves carry no cause, while the VRML
        // error wraps the parser's exception.
        assertNull(rvm.getCause());
        // A 3DFACE holding a group (40) that a face has not.
        ImportException dxf = assertThrows(ImportException.class,
                () -> open("0\nSECTION\n2\nENTITIES\n0\n3DFACE\n10\n0\n20\n0\n30\n0\n40\n1\n0\nENDSEC\n0\nEOF\n"));
        assertNull(dxf.getCause());
        // An unknown VRML node ends in the parser's ParseException.
        ImportException wrl = assertThrows(ImportException.class,
                () -> open("#VRML V1.0 ascii\nSeparator { Bogus { } }\n"));
        assertInstanceOf(ParseException.class, wrl.getCause());
    }

    @Test
    void dxfR12FilesWithoutHandlesOpen() throws Exception {
        // As Blender writes R12 without $HANDLING: table records hold no handle (group 5).
        String head = "0\nSECTION\n2\nHEADER\n9\n$ACADVER\n1\nAC1009\n0\nENDSEC\n0\nSECTION\n2\nTABLES\n"
                + "0\nTABLE\n2\nLTYPE\n70\n1\n0\nLTYPE\n2\nCONTINUOUS\n70\n64\n3\nSolid line\n72\n65\n73\n0\n40\n0.0\n0\nENDTAB\n"
                + "0\nTABLE\n2\nLAYER\n70\n1\n0\nLAYER\n2\nCube\n70\n0\n62\n7\n6\nCONTINUOUS\n0\nENDTAB\n0\nENDSEC\n"
                + "0\nSECTION\n2\nENTITIES\n";
        // A polyface of three vertices and one face on layer Cube, whose table record has no
        // handle.
        StringBuilder polyface = new StringBuilder(head + "0\nPOLYLINE\n8\nCube\n66\n1\n70\n64\n71\n3\n72\n1\n");
        for (String xy : new String[] {"1\n20\n2", "2\n20\n2", "2\n20\n3"})
            polyface.append("0\nVERTEX\n8\nCube\n10\n").append(xy).append("\n30\n3\n70\n192\n");
        polyface.append("0\nVERTEX\n8\nCube\n10\n0\n20\n0\n30\n0\n70\n128\n71\n1\n72\n2\n73\n3\n0\nSEQEND\n0\nENDSEC\n0\nEOF\n");
        Mesh mesh = findMesh(open(polyface.toString()).getRootNode());
        // The third vertex (2, 3, 3) must come through with w 1.
        assertEquals(new Vector4(2, 3, 3, 1), mesh.getControlPoints().get(2));
        assertArrayEquals(new int[] {0, 1, 2}, mesh.getPolygons().get(0));
        Mesh faces = findMesh(open(head + "0\n3DFACE\n8\nCube\n10\n0\n20\n0\n30\n0\n11\n1\n21\n0\n31\n0\n"
                + "12\n1\n22\n1\n32\n0\n13\n0\n23\n1\n33\n0\n0\nENDSEC\n0\nEOF\n").getRootNode());
        // Four distinct corners keep all four indices, unlike the earlier face whose last two
        // corners were equal.
        assertArrayEquals(new int[] {0, 1, 2, 3}, faces.getPolygons().get(0));
    }

    @Test
    void dxfBlockOf3dFacesTakesTheInsertTranslation() throws Exception {
        // Block B2F, a unit square of 3DFACE, inserted at (10,0,0), and at (0,10,0) scaled (2,3,4) and turned 90 degrees.
        Scene dxf = open("0\nSECTION\n2\nBLOCKS\n0\nBLOCK\n8\n0\n2\nB2F\n70\n0\n10\n0\n20\n0\n30\n0\n0\n3DFACE\n8\n0\n"
                + "10\n0\n20\n0\n30\n0\n11\n1\n21\n0\n31\n0\n12\n1\n22\n1\n32\n0\n13\n0\n23\n1\n33\n0\n0\nENDBLK\n0\nENDSEC\n"
                + "0\nSECTION\n2\nENTITIES\n0\nINSERT\n8\n0\n2\nB2F\n10\n10\n20\n0\n30\n0\n0\nINSERT\n8\n0\n2\nB2F\n"
                + "10\n0\n20\n10\n30\n0\n41\n2\n42\n3\n43\n4\n50\n90\n0\nENDSEC\n0\nEOF\n");
        // mergeMesh combines both inserted copies into one mesh in world positions, with the first
        // insert's points first.
        Mesh world = PolygonModifier.mergeMesh(dxf);
        // The first insert only shifts x by 10. The second applies scale, then the 90-degree turn,
        // then the move by (0, 10): for example, corner (1, 1) becomes (2, 3), then (-3, 2), then
        // (-3, 12).
        double[][] expected = {{10, 0}, {11, 0}, {11, 1}, {10, 1}, {0, 10}, {0, 12}, {-3, 12}, {-3, 10}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], world.getControlPoints().get(i).x, 1e-9);
            assertEquals(expected[i][1], world.getControlPoints().get(i).y, 1e-9);
        }
    }
}
