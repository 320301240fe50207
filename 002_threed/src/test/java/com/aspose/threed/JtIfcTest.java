package com.aspose.threed;

import static org.junit.jupiter.api.Assertions.*;

import com.aspose.threed.utils.MemoryStream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** IFC (STEP physical file) written by hand, detected by content; a malformed one. */
class JtIfcTest {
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

    private static Scene open(String content) throws IOException {
        Scene scene = new Scene();
        scene.open(new MemoryStream(content.getBytes(StandardCharsets.US_ASCII)));
        return scene;
    }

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
        assertEquals("Storey", wall.getParentNode().getName());
        Mesh mesh = firstMesh(wall);
        assertNotNull(mesh);
        // the extruded box spans the profile (4 x 0.2) and the depth (3)
        BoundingBox box = mesh.getBoundingBox();
        assertEquals(4.0, box.getMaximum().x - box.getMinimum().x, 1e-6);
        assertEquals(0.2, box.getMaximum().y - box.getMinimum().y, 1e-6);
        assertEquals(3.0, box.getMaximum().z - box.getMinimum().z, 1e-6);
    }

    @Test
    void truncatedDataSectionIsAnImportError() {
        assertThrows(ImportException.class, () -> open(HEADER + "#1=IFCWALL('w',$,'Wall',$,$,$,$,$);\n"));
    }
}
