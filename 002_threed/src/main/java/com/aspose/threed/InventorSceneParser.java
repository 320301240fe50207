/*
 * Reads a brace-and-bracket token stream describing a scene and turns it into a tree of nodes,
 * meshes, materials, lights and cameras. importInto reads one top-level object through
 * readNodeObject, and dispatchNode sends each node keyword to its own parse method. Each group
 * body pushes a fresh NodeData as the shared state, attachChild stores every parsed result on that
 * current NodeData, and the body's closing token pops state back to its parent. DEF stores parsed
 * objects in namedObjects for later USE lookups. When parsing ends, buildNode walks the NodeData
 * tree and creates Node objects through the SceneBuilder.
 */
package com.aspose.threed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Token codes used below: 1 and 2 open and close a node body, 3 and 4 open and close a list,
 * 8 separates list items, 15 is an identifier.
 */
class InventorSceneParser extends PushbackTokenParser implements Importer {
    /**
     * The NodeData whose body is being parsed; attachChild and most field parsers write into it.
     * It is null until the first group body opens, and nextToken moves it down one level on entry
     * and back up through parent on exit.
     */
    private NodeData state;

    /**
     * Objects registered by DEF and looked up by USE. The map is created once in the constructor
     * and never cleared, so names stay visible across every group of an import; a repeated name
     * replaces the earlier entry.
     */
    private HashMap<String, Object> namedObjects;

    /**
     * Reads exactly one top-level object. A group becomes a node tree under the scene root, and a
     * bare entity gets a new child node of its own; any other result, such as null, adds nothing.
     */
    @Override
    public final void importInto(ImportContext context) throws IOException, ParseException {
        // The builder must be set before parsing because parseIndexedFaceSet and bindElement
        // create vertex elements through it while tokens are still being read.
        this.builder = context.createDocument();
        context.getOptions().setEncoding(StandardCharsets.UTF_8);
        try (Utf8TextReader br = new Utf8TextReader(context.getStream())) {
            // The numeric tokenizer wraps the UTF-8 reader; the try-with-resources closes the
            // reader even when parsing throws.
            this.setTokenizer(new NumericTokenReader(br));
            Object tsi;
            if ((tsi = this.readNodeObject()) instanceof NodeData) {
                context.getScene().getRootNode().addChildNode(this.buildNode((NodeData) tsi));
            } else if (tsi instanceof Entity) {
                context.getScene().getRootNode().createChildNode((Entity) tsi);
            }
        }
    }

    /**
     * Set by importInto and used both during parsing for vertex elements and afterwards by
     * buildNode for entities, materials and children.
     */
    private SceneBuilder builder;

    /**
     * Converts one NodeData and its subtree into Nodes recursively, so the depth of recursion
     * equals the nesting depth of the group bodies.
     */
    private Node buildNode(NodeData source) {
        Node result = new Node();
        if (source.entity != null) {
            this.builder.addEntity(result, source.entity);
            // Materials are searched from this node up through its parents and the first non-null
            // list wins, so a shape in a nested group with no Material of its own takes its
            // nearest ancestor's materials. The break stops the walk after that list; materials
            // further up are not added.
            NodeData materialNode = source;
            while (materialNode != null) {
                if (materialNode.materials != null) {
                    for (int i = 0; i < materialNode.materials.size(); i++)
                        this.builder.addMaterial(result, materialNode.materials.get(i));
                    break;
                }
                materialNode = materialNode.parent;
            }
        }
        result.setName(source.name);
        if (source.transform != null) {
            // The transform is written as one matrix built by toMatrix from whatever the
            // Transform, Translation, Rotation, Scale or MatrixTransform parsers stored on the
            // node.
            result.getTransform().setTransformMatrix(source.transform.toMatrix());
        }
        if (source.children != null) {
            // Children are built and added in the order they were attached, which keeps the file's
            // sibling order.
            for (int i = 0; i < source.children.size(); i++) {
                Node childNode = this.buildNode(source.children.get(i));
                this.builder.addChild(result, childNode);
            }
        }
        return result;
    }

    /**
     * Parses a group body such as Separator or Group: it opens a child context, attaches every
     * nested object to it, then restores the outer context. The pop happens before returning, so
     * when the caller passes the result to attachChild it lands in the parent's child list and not
     * in itself.
     */
    private NodeData nextToken() throws IOException, ParseException {
        this.expectToken(1);
        // The new NodeData is made current for the whole body; the pop below reads its parent
        // field to return to the enclosing context.
        this.state = new NodeData(this.state);
        while (!this.tryMatch(2)) {
            String fd = this.readIdentifier();
            // renderCulling, whichChild, range and center are read only to step past their values;
            // each uses a different reader because the value shapes differ (identifier, number,
            // bracketed index list, three numbers).
            if ("renderCulling".equals(fd)) {
                String val = this.readIdentifier();
                continue;
            } else if ("whichChild".equals(fd)) {
                this.readDouble();
                continue;
            } else if ("range".equals(fd)) {
                PolygonList pl = this.parseIndexArray();
                continue;
            } else if ("center".equals(fd)) {
                Vector3 center = this.readVector3();
                continue;
            }
            // Any other identifier is taken as a nested node keyword. Results of null, as from
            // USE, Info or the property parsers, are ignored by attachChild.
            this.attachChild(this.dispatchNode(fd));
        }
        NodeData sp = this.state;
        this.state = this.state.parent;
        return sp;
    }

    private Object readNodeObject() throws IOException, ParseException {
        // Every object, top-level or nested through DEF, must start with an identifier token (code
        // 15), which becomes the keyword passed to dispatchNode.
        TokenParser.Token tk = this.expectToken(15);
        return this.dispatchNode(tk.toString());
    }

    /**
     * Maps a node keyword to its parser. Transform, Translation, Rotation, Scale, MatrixTransform,
     * Info, Coordinate3, Normal and TextureCoordinate2 write into the current state and mostly
     * return null, while shapes, materials, lights, cameras and groups return an object for the
     * caller to attach.
     */
    private Object dispatchNode(String token) throws IOException, ParseException {
        if ("USE".equals(token)) {
            return this.parseUse();
        } else if ("DEF".equals(token)) {
            // Define a new object
            return this.parseDef();
        } else if ("Transform".equals(token)) {
            // Transform writes its fields straight into the current node's transform object and
            // returns that same object, so a Transform needs an open group body to have a current
            // state.
            return this.parseTransform(this.state.getTransform());
        } else if ("MatrixTransform".equals(token)) {
            return this.parseMatrixTransform();
        } else if ("Translation".equals(token)) {
            return this.parseTranslation();
        } else if ("Rotation".equals(token)) {
            return this.parseRotation();
        } else if ("Scale".equals(token)) {
            return this.parseScale();
        } else if ("Separator".equals(token) || "Group".equals(token) || "LOD".equals(token) || "TransformSeparator".equals(token)) {
            // All four grouping keywords are parsed the same way; LOD ranges and levels become
            // ordinary children.
            return this.nextToken();
        } else if ("Info".equals(token)) {
            return this.parseInfo();
        } else if ("Material".equals(token)) {
            return this.parseMaterial();
        } else if ("MaterialBinding".equals(token)) {
            return this.parseMaterialBinding();
        } else if ("Coordinate3".equals(token)) {
            return this.parseCoordinate3();
        } else if ("Normal".equals(token)) {
            return this.parseNormal();
        } else if ("TextureCoordinate2".equals(token)) {
            return this.parseTextureCoordinate2();
        } else if ("NormalBinding".equals(token)) {
            return this.parseNormalBinding();
        } else if ("ShapeHints".equals(token)) {
            return this.parseShapeHints();
        } else if ("IndexedFaceSet".equals(token)) {
            return this.parseIndexedFaceSet();
        } else if ("IndexedLineSet".equals(token)) {
            return this.parseIndexedLineSet();
        } else if ("Cylinder".equals(token)) {
            return this.parseCylinder();
        } else if ("Cube".equals(token)) {
            return this.parseCube();
        } else if ("Cone".equals(token)) {
            return this.parseCone();
        } else if ("Sphere".equals(token)) {
            return this.parseSphere();
        } else if ("Texture2Transform".equals(token)) {
            return this.parseTexture2Transform();
        } else if ("Texture2".equals(token)) {
            return this.parseTexture2();
        } else if ("PointLight".equals(token)) {
            return this.parsePointLight();
        } else if ("DirectionalLight".equals(token)) {
            return this.parseDirectionalLight();
        } else if ("SpotLight".equals(token)) {
            return this.parseSpotLight();
        } else if ("WWWInline".equals(token)) {
            return this.parseWWWInline();
        } else if ("WWWAnchor".equals(token)) {
            return this.parseWWWAnchor();
        } else if ("AsciiText".equals(token)) {
            return this.parseAsciiText();
        } else if ("FontStyle".equals(token)) {
            return this.parseFontStyle();
        } else if ("PerspectiveCamera".equals(token)) {
            return this.parsePerspectiveCamera();
        } else if ("OrthographicCamera".equals(token)) {
            return this.parseOrthographicCamera();
        } else {
            // Unknown keywords go to throwUnexpectedToken; the null below is only reached if that
            // call returns.
            this.throwUnexpectedToken();
        }
        return null;
    }

    /**
     * Builds a perspective camera from its body. Fields with no branch here consume nothing, so a
     * body should hold only position, orientation, focalDistance and heightAngle.
     */
    private Object parsePerspectiveCamera() throws IOException, ParseException {
        Camera ca = new Camera();
        ca.setProjectionType(ProjectionType.PERSPECTIVE);
        this.expectToken(1);
        while (!this.tryMatch(2)) {
            String id = this.readIdentifier();
            if ("position".equals(id)) {
                // Read to keep the parse aligned; a camera has no position of its own (its node has).
                this.readVector3();
            } else if ("orientation".equals(id)) {
                ca.setDirection(this.readViewDirection());
            } else if ("focalDistance".equals(id)) {
                // Read to keep the parse aligned; the camera keeps no focal distance.
                this.readDouble();
            } else if ("heightAngle".equals(id)) {
                // heightAngle is passed through MathUtils.toDegree before becoming the field of
                // view.
                double ag = MathUtils.toDegree(this.readDouble());
                ca.setFieldOfView(ag);
            }
        }
        return ca;
    }

    /**
     * Same layout as the perspective camera, except that height sets the orthographic height in
     * place of heightAngle.
     */
    private Object parseOrthographicCamera() throws IOException, ParseException {
        Camera ca = new Camera();
        ca.setProjectionType(ProjectionType.ORTHOGRAPHIC);
        this.expectToken(1);
        while (!this.tryMatch(2)) {
            String id = this.readIdentifier();
            if ("position".equals(id)) {
                // Read to keep the parse aligned; a camera has no position of its own (its node has).
                this.readVector3();
            } else if ("orientation".equals(id)) {
                ca.setDirection(this.readViewDirection());
            } else if ("focalDistance".equals(id)) {
                // Read to keep the parse aligned; the camera keeps no focal distance.
                this.readDouble();
            } else if ("height".equals(id)) {
                // ortho height
                ca.setOrthoHeight(this.readDouble());
            }
        }
        return ca;
    }

    /**
     * Reads an orientation field, an axis and an angle, and gives the default view direction
     * (0, 0, -1) rotated by it.
     */
    private Vector3 readViewDirection() throws IOException, ParseException {
        // The four values are the rotation axis x, y, z followed by the angle.
        double rx = this.readDouble();
        double ry = this.readDouble();
        double rz = this.readDouble();
        double angle = this.readDouble();
        // The axis is normalized before the quaternion is built, so an axis such as (0, 2, 0)
        // gives the same rotation as (0, 1, 0).
        return Quaternion.mul(Quaternion.fromAngleAxis(angle, new Vector3(rx, ry, rz).normalize()), new Vector3(0, 0, -1));
    }

    /**
     * Consumes a font style body and returns null, so nothing is attached; only size, family and
     * style are accepted, any other field goes to throwUnexpectedToken.
     */
    private Object parseFontStyle() throws IOException, ParseException {
        this.expectToken(1);
        while (!this.tryMatch(2)) {
            String id = this.readIdentifier();
            if ("size".equals(id)) {
                double size = this.readDouble();
            } else if ("family".equals(id)) {
                // SERIF/SANS/TYPEWRITER
                String fam = this.readIdentifier();
            } else if ("style".equals(id)) {
                // NONE/BOLD/ITALIC
                String style = this.readIdentifier();
            } else {
                this.throwUnexpectedToken();
            }
        }
        return null;
    }

    private Object parseNormalBinding() throws IOException, ParseException {
        // The method reference points to the public apply() at the end of this class, which reads
        // one binding identifier per value field.
        this.parseField("value", this::apply);
        // DEFAULT
        // OVERALL
        // PER_PART
        // PER_PART_INDEXED
        // PER_FACE
        // PER_FACE_INDEXED
        // PER_VERTEX
        // PER_VERTEX_INDEXED
        return null;
    }

    private Object parseMaterialBinding() throws IOException, ParseException {
        // The binding value is read so that parsing stays aligned with the stream; it is not
        // stored, and null is returned so nothing is attached.
        this.parseField("value", new FieldCallback() {
            @Override
            public final void apply() {
                try {
                    NodeData context = InventorSceneParser.this.state;
                    String binding = InventorSceneParser.this.readIdentifier();
                } catch (IOException e) {
                    // FieldCallback.apply declares no checked exceptions, so read errors are
                    // rethrown wrapped in RuntimeException and reach importInto's caller in that
                    // form.
                    throw new RuntimeException(e);
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return null;
    }

    /**
     * Only radius changes the sphere; parts is consumed, and an unknown field goes to
     * throwUnexpectedToken.
     */
    private Sphere parseSphere() throws IOException, ParseException {
        Sphere sphere = new Sphere();
        this.expectToken(1);
        while (!this.tryMatch(2)) {
            String fn = this.readIdentifier();
            if ("parts".equals(fn)) {
                // ALL - The sphere has all three parts (front, side and end caps).
                // SIDES - The sphere has only one part (side).
                this.readIdentifier();
            } else if ("radius".equals(fn)) {
                double radius = this.readDouble();
                sphere.setRadius(radius);
            } else {
                this.throwUnexpectedToken();
            }
        }
        return sphere;
    }

    private Cylinder parseCylinder() throws IOException, ParseException {
        Cylinder cylinder = new Cylinder();
        // Defaults used when a field is absent: radius 1 and height 2. One radius sets both ends,
        // so the result is a straight cylinder.
        double r = 1;
        double h = 2;
        this.expectToken(1);
        while (!this.tryMatch(2)) {
            String fn = this.readIdentifier();
            if ("parts".equals(fn)) {
                // ALL - The cylinder has all three parts (top, side, and bottom).
                // SIDES - The cylinder has only one part (side).
                // BOTTOM - The cylinder has only one part (bottom).
                // TOP - The cylinder has only one part (top).
                this.readIdentifier();
            } else if ("radius".equals(fn)) {
                r = this.readDouble();
            } else if ("height".equals(fn)) {
                h = this.readDouble();
            } else {
                this.throwUnexpectedToken();
            }
        }
        cylinder.setRadiusBottom(r);
        cylinder.setRadiusTop(r);
        cylinder.setHeight(h);
        return cylinder;
    }

    private Box parseCube() throws IOException, ParseException {
        // Each dimension defaults to 2 and is replaced only by its own field, so a body with just
        // width 4 gives a 4 by 2 by 2 box.
        Box box = new Box();
        box.setWidth(2);
        box.setHeight(2);
        box.setLength(2);
        this.expectToken(1);
        while (!this.tryMatch(2)) {
            String fn = this.readIdentifier();
            if ("parts".equals(fn)) {
                // ALL box.
                // TOP/BOTTOM box.
                // FRONT/BACK box.
                // LEFT/RIGHT box.
                this.readIdentifier();
            } else if ("width".equals(fn)) {
                box.setWidth(this.readDouble());
            } else if ("height".equals(fn)) {
                box.setHeight(this.readDouble());
            } else if ("depth".equals(fn)) {
                // depth maps onto the box's length.
                box.setLength(this.readDouble());
            } else {
                this.throwUnexpectedToken();
            }
        }
        return box;
    }

    private Cylinder parseCone() throws IOException, ParseException {
        Cylinder cone = new Cylinder();
        // Defaults: bottom radius 1, height 2, top radius 0. The "radius" field sets the top
        // radius.
        double bottomRadius = 1;
        double h = 2;
        double tr = 0;
        this.expectToken(1);
        while (!this.tryMatch(2)) {
            String fn = this.readIdentifier();
            if ("parts".equals(fn)) {
                // ALL - The cone has all three parts (side and bottom).
                // SIDES - The cone has only one part (side).
                // BOTTOM - The cone has only one part (bottom).
                this.readIdentifier();
            } else if ("bottomRadius".equals(fn)) {
                bottomRadius = this.readDouble();
            } else if ("height".equals(fn)) {
                h = this.readDouble();
            } else if ("radius".equals(fn)) {
                tr = this.readDouble();
            } else {
                this.throwUnexpectedToken();
            }
        }
        // For example, a body holding only height 3 gives bottom radius 1, top radius 0 and height
        // 3, a pointed cone.
        cone.setRadiusBottom(bottomRadius);
        cone.setRadiusTop(tr);
        cone.setHeight(h);
        return cone;
    }

    /**
     * Attaches the object registered under the name to the current node; the same instance is
     * attached again, not a copy. An unknown name adds nothing.
     */
    private Object parseUse() throws IOException, ParseException {
        String ref = this.readIdentifier();
        Object[] target = new Object[1];
        if (PathUtils.tryGet(this.namedObjects, ref, target)) {
            this.attachChild(target[0]);
        }
        // Returning null keeps the caller's attachChild from adding the object a second time.
        return null;
    }

    /**
     * Routes a parsed object to its slot on the current node by type. Materials accumulate in
     * order, while UvSet and entity slots are replaced, so the last Texture2Transform or shape in
     * a body wins.
     */
    private void attachChild(Object tugData) {
        if (tugData == null)
            return;
        if (tugData instanceof NodeData) {
            this.state.addChild((NodeData) tugData);
        } else if (tugData instanceof Material) {
            if (this.state.materials == null) {
                this.state.materials = new ArrayList<Material>();
            }
            this.state.materials.add((Material) tugData);
        } else if (tugData instanceof UvSet) {
            this.state.uvs = (UvSet) tugData;
        } else if (tugData instanceof Texture && this.state.materials != null) {
            // apply this texture to material
            Material mat = this.state.materials.get(this.state.materials.size() - 1);
            mat.setTexture("DiffuseColor", (Texture) tugData);
        } else if (tugData instanceof InventorTransform) {
            // Transform fields are copied into the node's existing transform object rather than
            // replacing it.
            this.state.getTransform().copyFrom((InventorTransform) tugData);
        } else if (tugData instanceof Entity) {
            this.state.entity = (Entity) tugData;
        }
    }

    /**
     * Parses the object after the name and registers it, even when it is null, then returns it so
     * the caller attaches it as well.
     */
    private Object parseDef() throws IOException, ParseException {
        String name = this.readIdentifier();
        Object tugData = this.readNodeObject();
        this.namedObjects.put(name, tugData);
        return tugData;
    }

    /**
     * Builds a texture from its body, then applies the UV transform stored on the current node, so
     * a Texture2Transform must come earlier in the same group to affect it.
     */
    private Texture parseTexture2() throws IOException, ParseException {
        this.expectToken(1);
        Texture texture2 = new Texture();
        while (!this.tryMatch(2)) {
            String fn = this.readIdentifier();
            if ("filename".equals(fn)) {
                texture2.setFileName(this.readString());
            } else if ("wrapS".equals(fn)) {
                texture2.setWrapModeU(this.readWrapMode());
            } else if ("wrapT".equals(fn)) {
                texture2.setWrapModeV(this.readWrapMode());
            } else {
                this.throwUnexpectedToken();
            }
        }
        if (this.state.uvs != null) {
            // The UvSet slots map as primary to UV translation, secondary to UV scale and tertiary
            // to UV rotation.
            if (this.state.uvs.uvPrimary != null)
                texture2.setUVTranslation(this.state.uvs.uvPrimary);
            if (this.state.uvs.uvSecondary != null)
                texture2.setUVScale(this.state.uvs.uvSecondary);
            if (this.state.uvs.uvTertiary != null) {
                Vector2 rotation = (this.state.uvs.uvTertiary == null) ? null : this.state.uvs.uvTertiary.clone();
                // The rotation was stored in the x component by parseTexture2Transform; it becomes
                // the x of a Vector3 with z set to 0.
                texture2.setUVRotation(new Vector3(rotation.x, rotation.y, 0.0D));
            }
        }
        return texture2;
    }

    /**
     * Collects texture transform fields into one UvSet. center and translation both write
     * uvPrimary, so whichever comes later wins; for example, center 0.5 0.5 alone leaves uvPrimary
     * at (-0.5, -0.5).
     */
    private UvSet parseTexture2Transform() throws IOException, ParseException {
        this.expectToken(1);
        UvSet uvSet = new UvSet();
        while (!this.tryMatch(2)) {
            String fn = this.readIdentifier();
            if ("center".equals(fn)) {
                double x = this.readDouble();
                double y = this.readDouble();
                uvSet.uvPrimary = new Vector2(-x, -y);
            } else if ("scaleFactor".equals(fn)) {
                uvSet.uvSecondary = this.readVector2();
            } else if ("rotation".equals(fn)) {
                // The single rotation value goes into x; y stays 0.
                uvSet.uvTertiary = new Vector2(this.readDouble(), 0);
            } else if ("translation".equals(fn)) {
                uvSet.uvPrimary = this.readVector2();
            } else {
                this.throwUnexpectedToken();
            }
        }
        return uvSet;
    }

    /**
     * Consumes shape hints and returns null; none of the values affect the result.
     */
    private Object parseShapeHints() throws IOException, ParseException {
        this.expectToken(1);
        while (!this.tryMatch(2)) {
            String fn = this.readIdentifier();
            if ("creaseAngle".equals(fn)) {
                double angle = this.readDouble();
            } else if ("vertexOrdering".equals(fn)) {
                String val = this.readIdentifier();
            } else if ("faceType".equals(fn)) {
                String val = this.readIdentifier();
            } else if ("shapeType".equals(fn)) {
                String val = this.readIdentifier();
            } else {
                this.throwUnexpectedToken();
            }
        }
        return null;
    }

    private Object parseCoordinate3() throws IOException, ParseException {
        // Coordinate3 points are kept in translationCurve, which findCoordinateNode and
        // parseIndexedFaceSet read back as the mesh's control points.
        this.state.translationCurve = this.parseVec3Array("point");
        return null;
    }

    private Object parseNormal() throws IOException, ParseException {
        // Normal vectors are kept in rotationCurve and bound as mesh normals by
        // parseIndexedFaceSet.
        this.state.rotationCurve = this.parseVec3Array("vector");
        return null;
    }

    private Object parseTextureCoordinate2() throws IOException, ParseException {
        // Texture coordinates are kept in scaleCurve and bound as the mesh's UV element.
        this.state.scaleCurve = this.parseVec2Array("point");
        return null;
    }

    /**
     * Consumes a line set body and returns null, so no entity is produced. coordIndex is read item
     * by item, with -1 skipped; the other index fields go through parseIndexArray. A field name
     * with no branch here consumes nothing.
     */
    private PolygonList parseIndexedLineSet() throws IOException, ParseException {
        this.expectToken(1);
        while (!this.tryMatch(2)) {
            String fn = this.readIdentifier();
            if ("coordIndex".equals(fn)) {
                this.expectToken(3);
                if (this.tryMatch(4)) {
                    continue;
                }
                IndexList iList = null;
                do {
                    int a = this.readInt();
                    // Inside the do-while, continue jumps to the tryMatch(8) test, so a -1 is
                    // skipped and reading goes on with the next item.
                    if (a == -1)
                        continue;
                    if (iList == null)
                        iList = new IndexList();
                    iList.appendInt(a);
                } while (this.tryMatch(8));
                this.expectToken(4);
            } else if ("materialIndex".equals(fn) || "normalIndex".equals(fn) || "textureCoordIndex".equals(fn)) {
                PolygonList list = this.parseIndexArray();
            }
        }
        return null;
    }

    /**
     * Reads a bracketed index list where -1 ends each polygon.
     */
    private PolygonList parseIndexArray() throws IOException, ParseException {
        // Example: [0, 1, 2, -1, 2, 3, 4] yields two polygons, (0, 1, 2) and (2, 3, 4). Items must
        // be comma-separated (token 8); the loop stops at the first item not followed by one and
        // then needs the closing bracket.
        PolygonList list = new PolygonList();
        // Scratch buffer for the polygon being read; it starts at 100 slots and doubles whenever
        // it fills.
        int[] cc = new int[100];
        int len = 0;
        this.expectToken(3);
        if (this.tryMatch(4)) {
        } else {
            do {
                int a = this.readInt();
                if (a == -1) {
                    // Only non-empty polygons are added, so repeated -1 values such as 0, 1, 2,
                    // -1, -1 create no empty polygon.
                    if (len != 0) {
                        list.addPolygonRange(cc, 0, len);
                    }
                    len = 0;
                } else {
                    if (len == cc.length) {
                        cc = Arrays.copyOf(cc, cc.length * 2);
                    }
                    cc[len++] = a;
                }
            } while (this.tryMatch(8));
            // the last polygon may end without -1
            if (len != 0) {
                list.addPolygonRange(cc, 0, len);
            }
            this.expectToken(4);
        }
        return list;
    }

    /**
     * Returns the nearest node, starting at the current one and walking up through parent, that
     * holds Coordinate3 points, or null if none does.
     */
    private NodeData findCoordinateNode() {
        // Enumerate parent chains, find if the current node has coordinate.
        NodeData c = this.state;
        while (c != null) {
            if (c.translationCurve != null)
                return c;
            c = c.parent;
        }
        return null;
    }

    /**
     * Builds or extends a mesh from coordIndex plus the nearest Coordinate3 points. A missing
     * coordIndex raises ImportException; no coordinates anywhere up the chain gives null, so
     * nothing is attached.
     */
    private Object parseIndexedFaceSet() throws IOException, ParseException {
        PolygonList coordIndex = null;
        PolygonList normalIndex = null, texIndex = null;
        this.expectToken(1);
        while (!this.tryMatch(2)) {
            String fn = this.readIdentifier();
            if ("coordIndex".equals(fn)) {
                coordIndex = this.parseIndexArray();
            } else if ("normalIndex".equals(fn)) {
                normalIndex = this.parseIndexArray();
            } else if ("materialIndex".equals(fn)) {
                this.parseIndexArray();
            } else if ("textureCoordIndex".equals(fn)) {
                texIndex = this.parseIndexArray();
            } else {
                this.throwUnexpectedToken();
            }
        }
        if (coordIndex == null)
            throw new ImportException("The Indexed face set contains no valid polygons");
        NodeData coordContext = this.findCoordinateNode();
        if (coordContext != null && coordContext.translationCurve != null) {
            // When the current node already holds a Mesh, new polygons are appended to it without
            // adding control points again, so several face sets in one group share one mesh and
            // the same coordinate list.
            Mesh mesh = (this.state.entity instanceof Mesh) ? (Mesh) this.state.entity : null;
            if (mesh == null) {
                mesh = new Mesh();
                mesh.controlPoints.appendFrom(coordContext.translationCurve);
            }
            for (int i = 0; i < coordIndex.size(); i++) {
                int offset = coordIndex.getOffset(i);
                int len = coordIndex.getLength(i);
                // Polygons are copied by offset and length from the index buffer, keeping the
                // index values exactly as they appear in the file.
                mesh.polygons.addPolygonRange(coordIndex.indices.values, offset, len);
            }
            if (this.state.materials != null) {
                // apply material to this part
                VertexElementMaterial matElem = (VertexElementMaterial) mesh.getElement(VertexElementType.MATERIAL);
                if (matElem == null) {
                    matElem = (VertexElementMaterial) this.builder.createVertexElement(mesh, VertexElementType.MATERIAL, MappingMode.POLYGON, ReferenceMode.INDEX);
                }
                int matIndex = this.state.materials.size() - 1;
                for (int i = 0; i < coordIndex.size(); i++) {
                    matElem.indices.appendInt(matIndex);
                }
            }
            // Normals and UVs are taken from the same node that supplied the coordinates, not from
            // the nearest node that has them.
            if (coordContext.rotationCurve != null) {
                // Apply normal to mesh
                this.bindElement(mesh, VertexElementType.NORMAL, coordContext.rotationCurve, normalIndex);
            }
            if (coordContext.scaleCurve != null) {
                this.bindElement(mesh, VertexElementType.UV, coordContext.scaleCurve, texIndex);
            }
            return mesh;
        }
        return null;
    }

    /**
     * Creates the vertex element on first use, copying the source data once. Later calls for the
     * same mesh only append indices; the data and reference mode from the first call stay.
     */
    private void bindElement(Mesh mesh, VertexElementType elemType, CurveData source, PolygonList index) {
        VertexElementFVector elem = (VertexElementFVector) mesh.getElement(elemType);
        if (elem == null) {
            elem = (VertexElementFVector) this.builder.createVertexElement(mesh, elemType);
            // Without an index list the data is addressed directly; with one, each polygon corner
            // picks a data entry by index.
            elem.referenceMode = index == null ? ReferenceMode.DIRECT : ReferenceMode.INDEX_TO_DIRECT;
            elem.data.appendStore(source);
        }
        if (index != null) {
            for (int i = 0; i < index.size(); i++) {
                int offset = index.getOffset(i);
                int len = index.getLength(i);
                elem.indices.appendRange(index.indices.values, offset, len);
            }
        }
    }

    /**
     * Reads the named field either as one bare pair or as a comma-separated bracketed list of
     * pairs; each pair is stored as a three-float entry with z set to 0. Repeating the field
     * appends to the same result.
     */
    private CurveData parseVec2Array(String name) throws IOException, ParseException {
        CurveData result = CurveData.ofVector2(10);
        this.parseField(name, new FieldCallback() {
            @Override
            public final void apply() {
                try {
                    if (!InventorSceneParser.this.tryMatch(3)) {
                        // single vec2
                        float vx = InventorSceneParser.this.readFloat();
                        float vy = InventorSceneParser.this.readFloat();
                        result.addFloats3(vx, vy, 0);
                        return;
                    }
                    // An empty list [] adds nothing.
                    if (InventorSceneParser.this.tryMatch(4))
                        return;
                    do {
                        float vx = InventorSceneParser.this.readFloat();
                        float vy = InventorSceneParser.this.readFloat();
                        result.addFloats3(vx, vy, 0);
                    } while (InventorSceneParser.this.tryMatch(8));
                    InventorSceneParser.this.expectToken(4);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return result;
    }

    /**
     * Same layout as parseVec2Array, with three floats per entry.
     */
    private CurveData parseVec3Array(String name) throws IOException, ParseException {
        CurveData result = CurveData.ofVector3(10);
        this.parseField(name, new FieldCallback() {
            @Override
            public final void apply() {
                try {
                    if (!InventorSceneParser.this.tryMatch(3)) {
                        // single vec3
                        float vx = InventorSceneParser.this.readFloat();
                        float vy = InventorSceneParser.this.readFloat();
                        float vz = InventorSceneParser.this.readFloat();
                        result.addFloats3(vx, vy, vz);
                        return;
                    }
                    if (InventorSceneParser.this.tryMatch(4))
                        return;
                    do {
                        float vx = InventorSceneParser.this.readFloat();
                        float vy = InventorSceneParser.this.readFloat();
                        float vz = InventorSceneParser.this.readFloat();
                        result.addFloats3(vx, vy, vz);
                    } while (InventorSceneParser.this.tryMatch(8));
                    InventorSceneParser.this.expectToken(4);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return result;
    }

    /**
     * Starts from ambient 0.2, diffuse 0.8, shininess 0.2 and transparency 0, then overrides each
     * field present in the body.
     */
    private PhongMaterial parseMaterial() throws IOException, ParseException {
        this.expectToken(1);
        PhongMaterial mat = new PhongMaterial();
        mat.ambient.copyFrom(new Vector3(0.2D, 0.2D, 0.2D));
        mat.diffuse.copyFrom(new Vector3(0.8D, 0.8D, 0.8D));
        mat.setShininess(0.2D);
        mat._transparencyFactor = 0.0D;
        while (!this.tryMatch(2)) {
            String fn = this.readIdentifier();
            if ("ambientColor".equals(fn)) {
                Vector3 val = this.readVector3();
                mat.ambient.copyFrom(val);
            } else if ("diffuseColor".equals(fn)) {
                Vector3 val = this.readVector3();
                mat.diffuse.copyFrom(val);
            } else if ("emissiveColor".equals(fn)) {
                Vector3 val = this.readVector3();
                mat.emissive.copyFrom(val);
            } else if ("specularColor".equals(fn)) {
                Vector3 val = this.readVector3();
                mat.specular.copyFrom(val);
            } else if ("shininess".equals(fn)) {
                // shininess and transparency accept one value, bare or in brackets; only the first
                // number is read.
                this.tryMatch(3);
                mat.setShininess(this.readDouble());
                this.tryMatch(4);
            } else if ("transparency".equals(fn)) {
                this.tryMatch(3);
                mat._transparencyFactor = this.readDouble();
                this.tryMatch(4);
            } else {
                this.throwUnexpectedToken();
            }
        }
        return mat;
    }

    /**
     * Unlike readVector3, this accepts no surrounding brackets.
     */
    private Vector2 readVector2() throws IOException, ParseException {
        double x = this.readDouble();
        double y = this.readDouble();
        return new Vector2(x, y);
    }

    private Vector3 readVector3() throws IOException, ParseException {
        // the three components may be wrapped in brackets
        this.tryMatch(3);
        double x = this.readDouble();
        double y = this.readDouble();
        double z = this.readDouble();
        this.tryMatch(4);
        return new Vector3(x, y, z);
    }

    private boolean readBoolean() throws IOException, ParseException {
        String b = this.readIdentifier();
        // Only the exact identifier TRUE gives true; FALSE, true or anything else gives false.
        return "TRUE".equals(b);
    }

    private WrapMode readWrapMode() throws IOException, ParseException {
        String wp = this.readIdentifier();
        // REPEAT maps to WRAP and CLAMP to CLAMP; anything else goes to throwUnexpectedToken, and
        // CLAMP is the fallback if that call returns.
        if ("REPEAT".equals(wp))
            return WrapMode.WRAP;
        if ("CLAMP".equals(wp))
            return WrapMode.CLAMP;
        this.throwUnexpectedToken();
        return WrapMode.CLAMP;
    }

    private Object parseInfo() throws IOException, ParseException {
        this.parseField("string", new FieldCallback() {
            @Override
            public final void apply() {
                try {
                    // Info names the current node, so an Info inside a group names that group; a
                    // later string replaces an earlier one.
                    InventorSceneParser.this.state.name = InventorSceneParser.this.readString();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return null;
    }

    /**
     * Parses a body made only of repeats of one field name, running the callback once per
     * occurrence; any other identifier goes to throwUnexpectedToken. The callback reads the value
     * itself.
     */
    private void parseField(String fieldName, FieldCallback fd) throws IOException, ParseException {
        this.expectToken(1);
        while (!this.tryMatch(2)) {
            String id = this.readIdentifier();
            if (PathUtils.objectsEqual(id, fieldName))
                fd.apply();
            else
                this.throwUnexpectedToken();
        }
    }

    private Object parseTranslation() throws IOException, ParseException {
        this.parseField("translation", new FieldCallback() {
            @Override
            public final void apply() {
                try {
                    // Translation, Rotation and Scale write one component of the current node's
                    // transform and return null, so the change is kept through the shared state
                    // and not through attachChild.
                    InventorSceneParser.this.state.getTransform().translation = InventorSceneParser.this.readVector3();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return null;
    }

    private Object parseRotation() throws IOException, ParseException {
        this.parseField("rotation", new FieldCallback() {
            @Override
            public final void apply() {
                try {
                    double rx = InventorSceneParser.this.readDouble();
                    double ry = InventorSceneParser.this.readDouble();
                    double rz = InventorSceneParser.this.readDouble();
                    double angle = InventorSceneParser.this.readDouble();
                    // The axis is used as read, without the normalization readViewDirection
                    // applies.
                    InventorSceneParser.this.state.getTransform().preRotation = Quaternion.fromAngleAxis(angle, new Vector3(rx, ry, rz));
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return null;
    }

    private Object parseScale() throws IOException, ParseException {
        this.parseField("scaleFactor", new FieldCallback() {
            @Override
            public final void apply() {
                try {
                    InventorSceneParser.this.state.getTransform().scaling = InventorSceneParser.this.readVector3();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return null;
    }

    private Object parseMatrixTransform() throws IOException, ParseException {
        this.parseField("matrix", new FieldCallback() {
            @Override
            public final void apply() {
                try {
                    // Sixteen numbers are read bare, in file order, and passed to the Matrix4
                    // constructor as one array.
                    double[] matrix = new double[16];
                    for (int i = 0; i < 16; i++)
                        matrix[i] = InventorSceneParser.this.readDouble();
                    InventorSceneParser.this.state.getTransform().matrix = new Matrix4(matrix);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return null;
    }

    /**
     * Writes each field into the given transform and returns that same object. rotation becomes
     * preRotation, scaleOrientation postRotation and center pivotOffset.
     */
    private InventorTransform parseTransform(InventorTransform initial) throws IOException, ParseException {
        this.expectToken(1);
        while (!this.tryMatch(2)) {
            String fn = this.readIdentifier();
            if ("rotation".equals(fn)) {
                double rx = this.readDouble();
                double ry = this.readDouble();
                double rz = this.readDouble();
                double angle = this.readDouble();
                initial.preRotation = Quaternion.fromAngleAxis(angle, new Vector3(rx, ry, rz));
            } else if ("scaleFactor".equals(fn)) {
                // Struct.byVal stores a value copy of the read vector.
                initial.scaling = Struct.byVal(this.readVector3());
            } else if ("scaleOrientation".equals(fn)) {
                double rx = this.readDouble();
                double ry = this.readDouble();
                double rz = this.readDouble();
                double angle = this.readDouble();
                initial.postRotation = Quaternion.fromAngleAxis(angle, new Vector3(rx, ry, rz));
            } else if ("center".equals(fn)) {
                initial.pivotOffset = this.readVector3();
            } else if ("translation".equals(fn)) {
                initial.translation = this.readVector3();
            } else {
                this.throwUnexpectedToken();
            }
        }
        return initial;
    }

    /**
     * location is read to keep the parse aligned but is not applied to the light.
     */
    private Light parseDirectionalLight() throws IOException, ParseException {
        boolean cast = true;
        double intensity = 1.0D;
        Vector3 color = new Vector3(1.0D, 1.0D, 1.0D);
        Vector3 location = new Vector3(0, 0, 1);
        Vector3 dir = new Vector3(0, 0, -1);
        this.expectToken(1);
        while (!this.tryMatch(2)) {
            String fd = this.readIdentifier();
            if ("on".equals(fd)) {
                cast = this.readBoolean();
            } else if ("intensity".equals(fd))
                intensity = this.readDouble();
            else if ("color".equals(fd)) {
                color.copyFrom(this.readVector3());
            } else if ("location".equals(fd)) {
                location.copyFrom(this.readVector3());
            } else if ("direction".equals(fd)) {
                dir.copyFrom(this.readVector3());
            } else {
                this.throwUnexpectedToken();
            }
        }
        Light l = new Light();
        l.setLightType(LightType.DIRECTIONAL);
        l.setColor(color);
        l.setCastLight(cast);
        // Intensity is scaled by 100, so an intensity of 0.5 becomes 50.
        l.setIntensity(intensity * 100);
        l.setDirection(dir);
        return l;
    }

    /**
     * Same layout as the directional light, without a direction; location is read but not applied.
     */
    private Light parsePointLight() throws IOException, ParseException {
        boolean cast = true;
        double intensity = 1.0D;
        Vector3 color = new Vector3(1.0D, 1.0D, 1.0D);
        Vector3 location = new Vector3(0, 0, 1);
        this.expectToken(1);
        while (!this.tryMatch(2)) {
            String fd = this.readIdentifier();
            if ("on".equals(fd)) {
                cast = this.readBoolean();
            } else if ("intensity".equals(fd)) {
                intensity = this.readDouble();
            } else if ("color".equals(fd)) {
                color.copyFrom(this.readVector3());
            } else if ("location".equals(fd)) {
                location.copyFrom(this.readVector3());
            } else {
                this.throwUnexpectedToken();
            }
        }
        Light l = new Light();
        l.setLightType(LightType.POINT);
        l.setColor(color);
        l.setCastLight(cast);
        l.setIntensity(intensity * 100);
        return l;
    }

    private Light parseSpotLight() throws IOException, ParseException {
        boolean cast = true;
        double intensity = 1.0D;
        Vector3 color = new Vector3(1.0D, 1.0D, 1.0D);
        Vector3 location = new Vector3(0, 0, 1);
        Vector3 dir = new Vector3(0, 0, -1);
        // Default cutoff angle when cutOffAngle is absent; it goes through MathUtils.toDegree
        // along with any value read from the file.
        double hotPos = 0.785398D;
        this.expectToken(1);
        while (!this.tryMatch(2)) {
            String fd = this.readIdentifier();
            if ("on".equals(fd)) {
                cast = this.readBoolean();
            } else if ("intensity".equals(fd)) {
                intensity = this.readDouble();
            } else if ("color".equals(fd)) {
                color.copyFrom(this.readVector3());
            } else if ("location".equals(fd)) {
                location.copyFrom(this.readVector3());
            } else if ("direction".equals(fd)) {
                dir.copyFrom(this.readVector3());
            } else if ("dropOffRate".equals(fd)) {
                // dropOffRate is read to keep the parse aligned and is not applied.
                double p = this.readDouble();
            } else if ("cutOffAngle".equals(fd)) {
                hotPos = this.readDouble();
            } else {
                this.throwUnexpectedToken();
            }
        }
        Light l = new Light();
        l.setLightType(LightType.SPOT);
        l.setColor(color);
        l.setCastLight(cast);
        l.setIntensity(intensity * 100);
        l.setDirection(dir);
        l.setHotSpot(MathUtils.toDegree(hotPos));
        return l;
    }

    /**
     * Consumes the body and returns null; only name, bboxSize and bboxCenter are accepted.
     */
    private Object parseWWWInline() throws IOException, ParseException {
        // Do not support WWW* Token
        this.expectToken(1);
        while (!this.tryMatch(2)) {
            String fn = this.readIdentifier();
            if ("name".equals(fn)) {
                String nm = this.readString();
            } else if ("bboxSize".equals(fn)) {
                Vector3 bbSize = this.readVector3();
            } else if ("bboxCenter".equals(fn)) {
                Vector3 bbCenter = this.readVector3();
            } else {
                this.throwUnexpectedToken();
            }
        }
        return null;
    }

    /**
     * Consumes the body and returns null; only name, description and map are accepted.
     */
    private Object parseWWWAnchor() throws IOException, ParseException {
        // Do not support WWW* Token
        this.expectToken(1);
        while (!this.tryMatch(2)) {
            String fn = this.readIdentifier();
            if ("name".equals(fn)) {
                String nm = this.readString();
            } else if ("description".equals(fn)) {
                String nm = this.readString();
            } else if ("map".equals(fn)) {
                String nm = this.readIdentifier();
            } else {
                this.throwUnexpectedToken();
            }
        }
        return null;
    }

    /**
     * Consumes the text fields and returns null, so no text geometry is created.
     */
    private Object parseAsciiText() throws IOException, ParseException {
        // Do not support AsciiText tokens.
        this.expectToken(1);
        while (!this.tryMatch(2)) {
            String fn = this.readIdentifier();
            if ("string".equals(fn)) {
                String ft = this.readString();
            } else if ("spacing".equals(fn)) {
                double ft = this.readDouble();
            } else if ("justification".equals(fn)) {
                String ft = this.readIdentifier();
            } else if ("width".equals(fn)) {
                double ft = this.readDouble();
            } else {
                this.throwUnexpectedToken();
            }
        }
        return null;
    }

    public InventorSceneParser() {
        try {
            // The map is the only state set up here; builder and the tokenizer are set per import
            // by importInto.
            this.namedObjects = new HashMap<String, Object>();
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Reads a NormalBinding value; the resulting mapping mode is not applied.
     */
    public void apply() {
        // Public because parseNormalBinding uses it through a method reference as its
        // FieldCallback. OVERALL, DEFAULT and PER_PART values map to ALL_SAME, PER_FACE values to
        // POLYGON and PER_VERTEX values to POLYGON_VERTEX; an unknown value goes to
        // throwUnexpectedToken.
        try {
            NodeData context = this.state;
            MappingMode tst;
            String binding = this.readIdentifier();
            if ("OVERALL".equals(binding)) {
                tst = MappingMode.ALL_SAME;
            } else if ("DEFAULT".equals(binding) || "PER_PART".equals(binding) || "PER_PART_INDEXED".equals(binding)) {
                tst = MappingMode.ALL_SAME;
            } else if ("PER_FACE".equals(binding) || "PER_FACE_INDEXED".equals(binding)) {
                tst = MappingMode.POLYGON;
            } else if ("PER_VERTEX".equals(binding) || "PER_VERTEX_INDEXED".equals(binding)) {
                tst = MappingMode.POLYGON_VERTEX;
            } else {
                this.throwUnexpectedToken();
                tst = MappingMode.ALL_SAME;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * apply declares no checked exceptions, so each implementation above wraps IOException and
     * ParseException in RuntimeException.
     */
    interface FieldCallback {
        void apply();
    }
}
