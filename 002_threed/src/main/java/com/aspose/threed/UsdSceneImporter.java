/*
 * Builds scene objects from a parsed USD layer. importInto gets the crate container from the
 * subclass's createDocument, records the typeName of each prim that has one, reads the root prim's
 * metadata into the scene's asset info, then walks the prim tree from the root with readPrim.
 * readPrim recurses through child prims, gives each Xform child its own node and attaches other
 * prims to the current node, then dispatches on typeName to a reader that builds a camera, light,
 * mesh, point cloud or parametric shape. Most field lookups go through getValue, which scans a
 * prim's null-terminated run in the layer's fieldList and decodes it with the subclass's
 * readValue. Materials and textures are built once per prim and shared through a cache. Material
 * bindings flow down the tree through the inheritedMaterials field, which readPrim saves and
 * restores around each prim.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Base importer that builds a scene from parsed USD data.
 */
abstract class UsdSceneImporter implements Importer {
    /**
     * Receives every entity, child node, material and vertex element created during import. It is
     * set from the context in importInto, so the reader methods only work once that call has
     * started.
     */
    private SceneBuilder builder;
    /**
     * Parsed layer from createDocument. Each prim's fields occupy a run in fieldList that starts
     * at propertyRange.index and ends at the first null entry, and every field scan in this class
     * relies on that terminator.
     */
    private CrateContainer layer;
    /**
     * Keyed by material or shader prim and holding the Material or Texture built for it, so each
     * prim is converted once and repeated bindings yield the same object. It is created in the
     * constructor and not cleared by importInto.
     */
    private HashMap<ElementNode, Object> cache;
    private Logger log;
    /**
     * Import options. When the context supplies options of another kind, a fresh
     * UsdLoadOptionsBase is used, so lenient, embedTextures and the file system take that class's
     * defaults.
     */
    private UsdLoadOptionsBase options;
    /**
     * Targets of the nearest enclosing material:binding seen while walking the tree. readPrim
     * replaces it for a prim's descendants and restores the outer value afterwards, and readMesh
     * starts from it when a mesh has no binding of its own. Null when no ancestor has a binding.
     */
    private ElementNode[] inheritedMaterials;

    /**
     * Material assigned to a subset of a mesh's polygons.
     */
    static final class Subset {
        /**
         * Positions of polygons in the owning mesh, used directly as indexes into readMesh's
         * per-polygon material array, so each must be below the mesh's polygon count.
         */
        private int[] indices;
        /**
         * Already resolved through getMaterial. readGeomSubset only builds a Subset when this and
         * the indices are both non-null.
         */
        private Material material;

        public final int[] getIndices() {
            return indices;
        }

        public final Material getMaterial() {
            return material;
        }

        public Subset(int[] indices, Material material) {
            this.indices = indices;
            this.material = material;
        }
    }

    /**
     * Runs the whole import. The typeName pass must finish before readPrim, because readPrim picks
     * Xform children and readMesh picks GeomSubset children by the typeName of prims not yet
     * visited. A prim at position 0 that has a property range becomes the root. With no root, the
     * import fails with ImportException before any metadata or prim is read.
     */
    @Override
    public final void importInto(ImportContext context) throws Exception {
        this.layer = createDocument(context);
        this.builder = context.createDocument();
        context.getScene();
        this.log = Logger.getInstance();
        // Options of another type fall back to defaults instead of failing a cast.
        this.options = context.getOptions() instanceof UsdLoadOptionsBase ? (UsdLoadOptionsBase) context.getOptions() : new UsdLoadOptionsBase();
        Scene scene = context.getScene();
        for (int i = 0; i < layer.nodes.size(); i++) {
            ElementNode prim = layer.nodes.get(i);
            // Every prim in the layer is visited here, not only those reachable from the root.
            // Prims without a property range have no fields and keep whatever typeName they
            // already had.
            if (prim != null && prim.propertyRange != null) {
                if (prim.position == 0) {
                    layer.rootNode = prim;
                }
                // Scans this prim's field run up to its null terminator and stops at the first
                // typeName field.
                for (int index = prim.propertyRange.index; layer.fieldList.get(index) != null; index++) {
                    UsdCrateField field = layer.fieldList.get(index);
                    if ("typeName".equals(field.name)) {
                        // The type name may come back as a plain String or wrapped in a TypedValue
                        // whose payload is cast to String. Anything else aborts the import with a
                        // RuntimeException.
                        Object value = readValue(field, 0);
                        if (value instanceof String) {
                            prim.typeName = (String) value;
                        } else {
                            if (!(value instanceof TypedValue)) {
                                throw new RuntimeException("Invalid type name");
                            }
                            prim.typeName = (String) ((TypedValue) value).getValue();
                        }
                        field.value = prim.typeName;
                        break;
                    }
                }
            }
        }
        ElementNode root = layer.rootNode;
        if (root == null) {
            // The message returned here is discarded; throwUnsupported builds its own and throws,
            // so nothing after this block runs without a root.
            ErrorMessages.unsupported();
            throwUnsupported();
        }
        // Metadata comes from the root prim's own fields before any child is read, so settings
        // such as the up axis are in place before the first entity is added.
        readLayerMetadata(root, scene);
        readPrim(scene.rootNode, root);
    }

    public abstract CrateContainer createDocument(ImportContext context) throws IOException, ParseException;

    public abstract Object readValue(UsdCrateField field, int flags) throws IOException;

    /**
     * Turns the forms a path-list field can take into an array of prims. A list-op is flattened by
     * joining explicit, add, prepend and append items in that order, then removing the first equal
     * occurrence of each delete item. For example, explicit [A], prepend [B], append [C] and
     * delete [A] gives [B, C]. Null gives null, and any other type raises ImportException.
     */
    private ElementNode[] toPaths(Object value) throws ImportException {
        if (value == null) {
            return null;
        }
        if (value instanceof ElementNode[]) {
            return (ElementNode[]) value;
        }
        if (value instanceof Object[]) {
            // Arrays.copyOf with a target array type throws ArrayStoreException if an element is
            // not an ElementNode.
            return Arrays.copyOf((Object[]) value, ((Object[]) value).length, ElementNode[].class);
        }
        if (value instanceof ArrayDelta) {
            ArrayDelta listOp = (ArrayDelta) value;
            ArrayList<Object> list = new ArrayList<>();
            if (listOp.getExplicit() != null) {
                list.addAll(Arrays.asList(listOp.getExplicit()));
            }
            if (listOp.getAdd() != null) {
                list.addAll(Arrays.asList(listOp.getAdd()));
            }
            if (listOp.getPrepend() != null) {
                list.addAll(Arrays.asList(listOp.getPrepend()));
            }
            if (listOp.getAppend() != null) {
                list.addAll(Arrays.asList(listOp.getAppend()));
            }
            if (listOp.getDelete() != null) {
                for (int i = 0; i < listOp.getDelete().length; i++) {
                    // List.remove(Object) drops only the first match, so a path listed twice
                    // survives a single delete entry.
                    list.remove(listOp.getDelete()[i]);
                }
            }
            Object[] items = list.toArray(new Object[list.size()]);
            ElementNode[] paths = new ElementNode[items.length];
            for (int i = 0; i < items.length; i++) {
                // Every remaining item must be an ElementNode, or this cast throws
                // ClassCastException.
                paths[i] = (ElementNode) items[i];
            }
            return paths;
        }
        throw new ImportException("Unsupported crate SdfPath list");
    }

    /**
     * Copies layer-level settings from the root prim's fields into the scene's AssetInfo. Each
     * field is decoded with readValue before its name is checked, including the skipped
     * defaultPrim and time-code fields. Unknown names are ignored.
     */
    private void readLayerMetadata(ElementNode root, Scene scene) throws IOException {
        if (root.propertyRange == null) {
            return;
        }
        AssetInfo assetInfo = scene.getAssetInfo();
        for (int index = root.propertyRange.index; layer.fieldList.get(index) != null; index++) {
            UsdCrateField field = layer.fieldList.get(index);
            Object value = readValue(field, 0);
            String name = field.name;
            if ("upAxis".equals(name)) {
                // Only the strings Y and Z change the up vector. Any other axis or a non-string
                // value leaves the scene's existing setting.
                String axis = value instanceof String ? (String) value : null;
                if ("Y".equals(axis)) {
                    assetInfo.setUpVector(Axis.Y_AXIS);
                } else if ("Z".equals(axis)) {
                    assetInfo.setUpVector(Axis.Z_AXIS);
                }
            } else if ("metersPerUnit".equals(name)) {
                // Only a Double is accepted, so a value decoded as a Float or an Integer is
                // ignored.
                if (value instanceof Double) {
                    assetInfo.setUnitScaleFactor(toDouble(value));
                }
            } else if (!"defaultPrim".equals(name) && !"endTimeCode".equals(name) && !"startTimeCode".equals(name)
                    && !"timeCodesPerSecond".equals(name)) {
                if ("customLayerData".equals(name)) {
                    // Each key must be a String or the cast below throws. Values go through
                    // resolveString, and unrecognised keys are skipped.
                    HashMap<?, ?> map = value instanceof HashMap ? (HashMap<?, ?>) value : null;
                    if (map != null) {
                        for (Map.Entry<?, ?> entry : map.entrySet()) {
                            String key = (String) entry.getKey();
                            if ("copyright".equals(key)) {
                                assetInfo.setCopyright(layer.resolveString(entry.getValue()));
                                continue;
                            }
                            if ("creator".equals(key)) {
                                assetInfo.setApplicationName(layer.resolveString(entry.getValue()));
                                continue;
                            }
                            if ("author".equals(key)) {
                                assetInfo.setAuthor(layer.resolveString(entry.getValue()));
                                continue;
                            }
                            if ("keywords".equals(key)) {
                                assetInfo.setKeywords(layer.resolveString(entry.getValue()));
                                continue;
                            }
                            if ("title".equals(key)) {
                                assetInfo.setTitle(layer.resolveString(entry.getValue()));
                                continue;
                            }
                            if ("url".equals(key)) {
                                assetInfo.setUrl(layer.resolveString(entry.getValue()));
                                continue;
                            }
                            if ("revision".equals(key)) {
                                assetInfo.setRevision(layer.resolveString(entry.getValue()));
                                continue;
                            }
                            if ("filename".equals(key)) {
                                assetInfo.setProperty("OriginalFileName", layer.resolveString(entry.getValue()));
                            }
                        }
                    }
                } else if ("documentation".equals(name) || "doc".equals(name)) {
                    // A non-string documentation value sets the comment to null rather than
                    // leaving it unchanged.
                    scene.getAssetInfo().setComment(value instanceof String ? (String) value : null);
                }
            }
        }
    }

    /**
     * Reads one prim into node, then its own type. Fields are handled first: primChildren recurse
     * in listed order, and customData on Xform prims becomes node properties. An Xform child gets
     * a new named child node, and every other child is read into the same node, so its entity
     * lands on the current node. The prim's own type reader runs last, after all descendants. A
     * null node, or a prim without a property range, is skipped entirely.
     */
    private void readPrim(Node node, ElementNode prim) throws IOException {
        if (node != null && prim.propertyRange != null) {
            // a binding applies to the prims under it that have none of their own
            ElementNode[] outerMaterials = inheritedMaterials;
            ElementNode binding = prim.findChild("material:binding");
            if (binding != null) {
                // The binding's targets replace the inherited set only for the recursion below.
                // The outer value is put back before this prim's own type is read.
                inheritedMaterials = toPaths(getValue(binding, "targetPaths", 0));
            }
            for (int index = prim.propertyRange.index; prim.layer.fieldList.get(index) != null; index++) {
                UsdCrateField field = prim.layer.fieldList.get(index);
                // the text parser resolves references to the prims they name; crate references stay unread
                if ("references".equals(field.name) && this instanceof UsdaReader) {
                    // Each referenced prim is read into the current node, as though its contents
                    // sat under this prim.
                    for (ElementNode target : toPaths(readValue(field, 0))) {
                        if (target != null) {
                            readPrim(node, target);
                        }
                    }
                } else if ("primChildren".equals(field.name)) {
                    // Names with no matching child prim are skipped.
                    String[] names = (String[]) readValue(field, 0);
                    for (int i = 0; i < names.length; i++) {
                        ElementNode child = prim.findChild(names[i]);
                        if (child != null) {
                            if ("Xform".equals(child.typeName)) {
                                // The new node carries the child's name and receives the child's
                                // readXform result, so the child's transform applies only to that
                                // subtree.
                                readPrim(builder.addNamedEmptyChild(node, child.name), child);
                            } else {
                                readPrim(node, child);
                            }
                        }
                    }
                } else if ("customData".equals(field.name) && prim.typeName != null && "Xform".equals(prim.typeName)) {
                    HashMap<?, ?> map = (HashMap<?, ?>) readValue(field, 0);
                    for (Map.Entry<?, ?> entry : map.entrySet()) {
                        Object value = entry.getValue();
                        if (value instanceof TypedValue) {
                            TypedValue rep = (TypedValue) value;
                            // TypedValues of kinds 10 and 11 are passed through resolveString, and
                            // every other kind is replaced by its wrapped payload. Plain values
                            // are stored as they are.
                            if (rep.getKind() != 11 && rep.getKind() != 10) {
                                value = rep.getValue();
                            } else {
                                value = layer.resolveString(value);
                            }
                        }
                        // Keys must be Strings, or the cast throws ClassCastException.
                        node.setProperty((String) entry.getKey(), value);
                    }
                }
            }
            // Restored before dispatch, so this prim's own reader sees the binding inherited from
            // above. A mesh's own binding is found again by readMesh among its properties.
            inheritedMaterials = outerMaterials;
            // Dispatches on the type recorded by importInto. Shader, Material, Scope and any
            // unlisted type produce no entity here. Materials are built only when a binding
            // reaches them through getMaterial.
            if (prim.typeName != null) {
                String type = prim.typeName;
                if ("Xform".equals(type)) {
                    readXform(node, prim);
                    return;
                }
                if ("Points".equals(type)) {
                    readPoints(node, prim);
                    return;
                }
                if ("Mesh".equals(type)) {
                    readMesh(node, prim);
                    return;
                }
                if ("Camera".equals(type)) {
                    readCamera(node, prim);
                    return;
                }
                if ("SphereLight".equals(type)) {
                    readSphereLight(node, prim);
                    return;
                }
                if ("DiskLight".equals(type)) {
                    readDiskLight(node, prim);
                    return;
                }
                if ("DirectionalLight".equals(type)) {
                    readDirectionalLight(node, prim);
                    return;
                }
                if ("Sphere".equals(type)) {
                    readSphere(node, prim);
                    return;
                }
                if ("Cylinder".equals(type)) {
                    readCylinder(node, prim);
                    return;
                }
                if ("Cube".equals(type)) {
                    readCube(node, prim);
                    return;
                }
                if ("Torus".equals(type)) {
                    readTorus(node, prim);
                    return;
                }
                if ("Plane".equals(type)) {
                    readPlane(node, prim);
                    return;
                }
                if ("Dish".equals(type)) {
                    readDish(node, prim);
                    return;
                }
                if ("Pyramid".equals(type)) {
                    readPyramid(node, prim);
                    return;
                }
                if ("RectangularTorus".equals(type)) {
                    readRectangularTorus(node, prim);
                    return;
                }
                if (!"Shader".equals(type) && !"Material".equals(type)) {
                    "Scope".equals(type);
                }
            }
            return;
        }
    }

    /**
     * Throws ImportException carrying the shared unsupported-format message.
     */
    private static void throwUnsupported() throws ImportException {
        throw new ImportException(ErrorMessages.unsupported());
    }

    private void readCamera(Node node, ElementNode prim) throws IOException {
        String[] properties = (String[]) getValue(prim, "properties", 0);
        Camera camera = new Camera(prim.name);
        builder.addEntity(node, camera);
        if (properties != null) {
            for (int i = 0; i < properties.length; i++) {
                ElementNode property = prim.findChild(properties[i]);
                if (property != null) {
                    String name = property.name;
                    if ("clippingRange".equals(name)) {
                        // Flag 4 lets a property without a default fall back to its timeSamples
                        // field.
                        Vector2 vector = toVector2(getValue(property, "default", 4));
                        if (vector != null) {
                            Vector2 range = vector.clone();
                            camera.setNearPlane(range.x);
                            camera.setFarPlane(range.y);
                        }
                    } else if ("focalLength".equals(name)) {
                        camera.setFocalLength(toDouble(getValue(property, "default", 4)));
                    } else if ("projection".equals(name)) {
                        // The token is read without fallback flags, and an unrecognised projection
                        // leaves the camera's current projection type.
                        String projection = layer.resolveString(getDefault(property));
                        if ("perspective".equals(projection)) {
                            camera.setProjectionType(ProjectionType.PERSPECTIVE);
                        } else if ("orthographic".equals(projection)) {
                            camera.setProjectionType(ProjectionType.ORTHOGRAPHIC);
                        }
                    } else if (!"horizontalAperture".equals(name) && !"horizontalApertureOffset".equals(name)
                            && !"verticalAperture".equals(name)) {
                        "verticalApertureOffset".equals(name);
                    }
                }
            }
        }
    }

    /**
     * Null stays null. A ValueBuffer contributes only its first object, which must be a Matrix4
     * like a direct value, or the cast throws.
     */
    private static Matrix4 toMatrix(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof ValueBuffer) {
            return Struct.byVal((Matrix4) ((ValueBuffer) value).getObjects()[0]);
        }
        return Struct.byVal((Matrix4) value);
    }

    /**
     * Same unwrapping as toMatrix: null stays null, and a ValueBuffer gives its first object,
     * which must be a Quaternion.
     */
    private static Quaternion toQuaternion(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof ValueBuffer) {
            return Struct.byVal((Quaternion) ((ValueBuffer) value).getObjects()[0]);
        }
        return Struct.byVal((Quaternion) value);
    }

    /**
     * Accepts a Vector3, an FVector3 converted through the Vector3 constructor, or a ValueBuffer
     * whose first object is either one. Other types throw ClassCastException.
     */
    private static Vector3 toVector3(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof ValueBuffer) {
            value = ((ValueBuffer) value).getObjects()[0];
        }
        if (value instanceof FVector3) {
            return new Vector3((FVector3) value);
        }
        return Struct.byVal((Vector3) value);
    }

    /**
     * Same unwrapping as toVector3 for two components: an FVector2 is converted, and a Vector2
     * goes through Struct.byVal.
     */
    private static Vector2 toVector2(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof ValueBuffer) {
            value = ((ValueBuffer) value).getObjects()[0];
        }
        if (value instanceof FVector2) {
            return new Vector2((FVector2) value);
        }
        return Struct.byVal((Vector2) value);
    }

    /**
     * Extracts one int. A ValueBuffer's first object may be an int[] or Integer[], of which
     * element 0 is taken, or a boxed Integer. A TypedValue is unwrapped and must hold an Integer.
     * Null yields 0, so a missing value looks the same as a stored zero, and an empty array in the
     * buffer throws ArrayIndexOutOfBoundsException.
     */
    private static int toInt(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof ValueBuffer) {
            Object first = ((ValueBuffer) value).getObjects()[0];
            if (!(first instanceof int[]) && !(first instanceof Integer[])) {
                return (Integer) first;
            }
            return (first instanceof Integer[] ? ArrayConverter.toPrimitive((Integer[]) first) : (int[]) first)[0];
        }
        if (value instanceof TypedValue) {
            return (Integer) TypedValue.unwrap(value);
        }
        return (Integer) value;
    }

    /**
     * Null yields 0.0, so an absent property sets its target to zero rather than leaving it
     * unchanged. A ValueBuffer's first object must be a Double. Direct values may be any Number,
     * so a Float 2.5f becomes 2.5.
     */
    private static double toDouble(Object value) {
        if (value == null) {
            return 0.0;
        }
        if (value instanceof ValueBuffer) {
            return (Double) ((ValueBuffer) value).getObjects()[0];
        }
        return ((Number) value).doubleValue();
    }

    /**
     * Adds a directional Light to node, then applies color and intensity from the listed
     * properties; specular and any other name are ignored. The light is attached before its
     * properties are read, so it joins the scene even when there is no properties list.
     */
    private void readDirectionalLight(Node node, ElementNode prim) throws IOException {
        String[] properties = (String[]) getValue(prim, "properties", 0);
        Light light = new Light();
        light.setLightType(LightType.DIRECTIONAL);
        builder.addEntity(node, light);
        for (int i = 0; properties != null && i < properties.length; i++) {
            ElementNode property = prim.findChild(properties[i]);
            if (property != null) {
                String name = property.name;
                if ("color".equals(name)) {
                    Vector3 color = toVector3(getValue(property, "default", 4));
                    if (color != null) {
                        light.setColor(color);
                    }
                } else if ("intensity".equals(name)) {
                    light.setIntensity(toDouble(getValue(property, "default", 4)));
                } else {
                    "specular".equals(name);
                }
            }
        }
    }

    /**
     * Builds a spot light. The shaping focus goes to the hot spot and the cone angle to the
     * falloff, both used as read with no unit conversion. The attenuation vector's x, y and z
     * become constant, linear and quadratic attenuation, so (1, 0.5, 0.25) sets them to 1, 0.5 and
     * 0.25.
     */
    private void readDiskLight(Node node, ElementNode prim) throws IOException {
        String[] properties = (String[]) getValue(prim, "properties", 0);
        Light light = new Light();
        light.setLightType(LightType.SPOT);
        builder.addEntity(node, light);
        for (int i = 0; properties != null && i < properties.length; i++) {
            ElementNode property = prim.findChild(properties[i]);
            if (property != null) {
                String name = property.name;
                if ("color".equals(name)) {
                    Vector3 color = toVector3(getValue(property, "default", 4));
                    if (color != null) {
                        light.setColor(color);
                    }
                } else if ("intensity".equals(name)) {
                    light.setIntensity(toDouble(getValue(property, "default", 4)));
                } else if ("inputs:shaping:focus".equals(name)) {
                    light.setHotSpot(toDouble(getValue(property, "default", 4)));
                } else if ("inputs:shaping:cone:angle".equals(name)) {
                    light.setFalloff(toDouble(getValue(property, "default", 4)));
                } else if ("inputs:attenuation".equals(name)) {
                    Vector3 vector = toVector3(getValue(property, "default", 4));
                    if (vector != null) {
                        Vector3 attenuation = vector.clone();
                        light.setConstantAttenuation(attenuation.x);
                        light.setLinearAttenuation(attenuation.y);
                        light.setQuadraticAttenuation(attenuation.z);
                    }
                } else {
                    "specular".equals(name);
                }
            }
        }
    }

    /**
     * Builds a point light with color, intensity and the same attenuation split as readDiskLight.
     * Radius and specular are passed over without effect.
     */
    private void readSphereLight(Node node, ElementNode prim) throws IOException {
        String[] properties = (String[]) getValue(prim, "properties", 0);
        Light light = new Light();
        light.setLightType(LightType.POINT);
        builder.addEntity(node, light);
        if (properties != null) {
            for (int i = 0; i < properties.length; i++) {
                ElementNode property = prim.findChild(properties[i]);
                if (property != null) {
                    String name = property.name;
                    if ("color".equals(name)) {
                        Vector3 color = toVector3(getValue(property, "default", 4));
                        if (color != null) {
                            light.setColor(color);
                        }
                    } else if ("intensity".equals(name)) {
                        light.setIntensity(toDouble(getValue(property, "default", 4)));
                    } else if ("inputs:attenuation".equals(name)) {
                        Vector3 vector = toVector3(getValue(property, "default", 4));
                        if (vector != null) {
                            Vector3 attenuation = vector.clone();
                            light.setConstantAttenuation(attenuation.x);
                            light.setLinearAttenuation(attenuation.y);
                            light.setQuadraticAttenuation(attenuation.z);
                        }
                    } else if (!"radius".equals(name)) {
                        "specular".equals(name);
                    }
                }
            }
        }
    }

    /**
     * Composes the prim's xformOpOrder into one matrix and sets it as node's transform. Ops are
     * multiplied onto the running matrix in listed order as transform × op, and ops that cannot be
     * read are skipped. Without an xformOpOrder default, the node's transform is left as it was.
     * With an order whose ops all fail, identity is set.
     */
    private void readXform(Node node, ElementNode prim) throws IOException {
        String[] order = (String[]) getDefault(prim.findChild("xformOpOrder"));
        if (order == null) {
            return;
        }
        Matrix4 transform = Matrix4.getIdentity();
        Matrix4 op = Matrix4.getIdentity();
        boolean inPivot = false;
        Matrix4 pivotInverse = Matrix4.getIdentity();
        Matrix4 pivot = Matrix4.getIdentity();
        for (int i = 0; i < order.length; i++) {
            String opName = order[i];
            // A name prefixed with !invert! refers to the same attribute but applies its inverse.
            // The eight-character prefix is stripped before the attribute is looked up.
            boolean inverted = opName.startsWith("!invert!");
            if (inverted) {
                opName = opName.substring(8);
            }
            ElementNode attribute = prim.findChild(opName);
            if (attribute != null) {
                Object value = getValue(attribute, "default", 4);
                // the op type ends at the first ':' after "xformOp:"
                int colon = attribute.name.indexOf(':', 9);
                // For xformOp:translate:pivot the colon is found at 17, giving op type
                // xformOp:translate and suffix :pivot. For xformOp:rotateXYZ there is no further
                // colon, so the whole name is the op type and the suffix is null.
                String opType = colon == -1 ? opName : opName.substring(0, colon);
                String suffix = colon == -1 ? null : opName.substring(colon);
                // The suffix keeps its leading colon, so the endsWith check is what matches
                // :pivot. The equals check covers a suffix that is exactly pivot.
                boolean isPivot = suffix != null && (suffix.equals("pivot") || suffix.endsWith(":pivot"));
                if (readXformOp(opType, inverted, value, op)) {
                    // A pivot op adds nothing to the matrix by itself. The plain pivot records the
                    // pivot and its inverse and opens a pivot section, and the !invert! pivot
                    // closes it. Ops in between are applied as pivot × op × inverse pivot rather
                    // than as op alone.
                    if (isPivot) {
                        pivotInverse.copyFrom(op.inverse());
                        pivot.copyFrom(op);
                        inPivot = !inverted;
                    } else if (inPivot) {
                        transform.copyFrom(Matrix4.mul(transform,
                                Matrix4.mul(Matrix4.mul(pivot, op), pivotInverse)));
                    } else {
                        transform.copyFrom(Matrix4.mul(transform, op));
                    }
                }
            }
        }
        node.getTransform().setTransformMatrix(transform);
    }

    /**
     * Converts one op's value into a matrix written into result, and returns true only when result
     * was changed. A null value, an unknown op type, or a value that converts to null returns
     * false and leaves result holding the previous op. Inversion depends on the type: translation
     * is negated, scale is inverted per axis (2, 4, 0.5 becomes 0.5, 0.25, 2, and a zero becomes
     * infinite), angles are negated, and quaternions and matrices are inverted.
     */
    private boolean readXformOp(String opType, boolean inverted, Object value, Matrix4 result) {
        if (value == null) {
            log.warn("Unsupported xform operator " + opType);
            return false;
        }
        Matrix4 matrix = null;
        if (!"xformOp:transform".equals(opType) && !"xformOp:transform:transform".equals(opType)) {
            if ("xformOp:translate".equals(opType)) {
                Vector3 vector = toVector3(value);
                if (vector != null) {
                    Vector3 translation = vector.clone();
                    if (inverted) {
                        translation.copyFrom(Vector3.negative(translation));
                    }
                    matrix = TransformMatrices.translation(translation);
                }
            } else if ("xformOp:scale".equals(opType)) {
                Vector3 vector = toVector3(value);
                if (vector != null) {
                    Vector3 scale = vector.clone();
                    if (inverted) {
                        scale.x = 1.0 / scale.x;
                        scale.y = 1.0 / scale.y;
                        scale.z = 1.0 / scale.z;
                    }
                    matrix = TransformMatrices.scale(scale);
                }
            } else if ("xformOp:rotateX".equals(opType)) {
                // Single-axis angles are in degrees and converted to radians. Inverting negates
                // the angle, so an inverted rotateX of 90 becomes a rotation of -90 degrees.
                double angle = toDouble(value);
                if (inverted) {
                    angle = -angle;
                }
                matrix = TransformMatrices.rotationX(MathUtils.toRadian(angle));
            } else if ("xformOp:rotateY".equals(opType)) {
                double angle = toDouble(value);
                if (inverted) {
                    angle = -angle;
                }
                matrix = TransformMatrices.rotationY(MathUtils.toRadian(angle));
            } else if ("xformOp:rotateZ".equals(opType)) {
                double angle = toDouble(value);
                if (inverted) {
                    angle = -angle;
                }
                matrix = TransformMatrices.rotationZ(MathUtils.toRadian(angle));
            } else if ("xformOp:rotateXYZ".equals(opType)) {
                // The three indices choose which of the X, Y and Z rotations comes first, second
                // and third in the product. rotateXYZ uses 0, 1, 2 and rotateZYX uses 2, 1, 0.
                matrix = eulerRotation(inverted, value, 0, 1, 2);
            } else if ("xformOp:rotateXZY".equals(opType)) {
                matrix = eulerRotation(inverted, value, 0, 2, 1);
            } else if ("xformOp:rotateYXZ".equals(opType)) {
                matrix = eulerRotation(inverted, value, 1, 0, 2);
            } else if ("xformOp:rotateYZX".equals(opType)) {
                matrix = eulerRotation(inverted, value, 1, 2, 0);
            } else if ("xformOp:rotateZXY".equals(opType)) {
                matrix = eulerRotation(inverted, value, 2, 0, 1);
            } else if ("xformOp:rotateZYX".equals(opType)) {
                matrix = eulerRotation(inverted, value, 2, 1, 0);
            } else {
                if (!"xformOp:orient".equals(opType)) {
                    log.warn("Unsupported xform op " + opType);
                    return false;
                }
                Quaternion quaternion = toQuaternion(value);
                if (quaternion != null) {
                    Quaternion rotation = quaternion.clone();
                    if (inverted) {
                        rotation.copyFrom(rotation.inverse());
                    }
                    matrix = TransformMatrices.quaternionToMatrix(rotation);
                }
            }
        } else {
            Matrix4 transform = toMatrix(value);
            if (transform != null) {
                Matrix4 copy = transform.clone();
                if (inverted) {
                    matrix = copy.inverse();
                } else {
                    matrix = Struct.byVal(copy);
                }
            }
        }
        if (matrix != null) {
            result.copyFrom(matrix);
            return true;
        }
        return false;
    }

    /**
     * Builds the per-axis rotations from the vector's angles in degrees and multiplies them in the
     * order the indices give: R[first] × R[second] × R[third]. When inverted, the angles are
     * negated and the order reversed, because the inverse of a product is the product of the
     * inverses in reverse order. An inverted rotateXYZ gives Rz(-z) × Ry(-y) × Rx(-x). A null
     * vector gives null.
     */
    private Matrix4 eulerRotation(boolean inverted, Object value, int first, int second, int third) {
        Vector3 vector = toVector3(value);
        if (vector == null) {
            return null;
        }
        Vector3 angles = vector.clone();
        if (inverted) {
            angles.copyFrom(Vector3.negative(angles));
        }
        Matrix4[] rotations = {TransformMatrices.rotationX(MathUtils.toRadian(angles.x)),
                TransformMatrices.rotationY(MathUtils.toRadian(angles.y)),
                TransformMatrices.rotationZ(MathUtils.toRadian(angles.z))};
        Matrix4 matrix = new Matrix4();
        if (inverted) {
            matrix.copyFrom(Matrix4.mul(Matrix4.mul(rotations[third], rotations[second]), rotations[first]));
        } else {
            matrix.copyFrom(Matrix4.mul(Matrix4.mul(rotations[first], rotations[second]), rotations[third]));
        }
        return matrix;
    }

    /**
     * Reads the named field of a spec; flag 2 falls back to "default", flag 4 to "timeSamples".
     */
    private Object getValue(ElementNode spec, String fieldName, int flags) throws IOException {
        UsdCrateField defaultField = null;
        UsdCrateField namedField = null;
        UsdCrateField timeSamplesField = null;
        // The flags are also passed unchanged to readValue, so one value both chooses the
        // fallbacks here and reaches the decoder.
        boolean useDefault = (flags & 2) != 0;
        boolean useTimeSamples = (flags & 4) != 0;
        if (spec != null && spec.propertyRange != null) {
            for (int index = spec.propertyRange.index; spec.layer.fieldList.get(index) != null; index++) {
                UsdCrateField field = spec.layer.fieldList.get(index);
                // The first field with the requested name wins and ends the scan, and default or
                // timeSamples fields seen before it are then unused. If several fallback fields of
                // one name appear, the last one seen is kept.
                if (java.util.Objects.equals(field.name, fieldName)) {
                    namedField = field;
                    break;
                }
                if (useDefault && "default".equals(field.name)) {
                    defaultField = field;
                } else if (useTimeSamples && "timeSamples".equals(field.name)) {
                    timeSamplesField = field;
                }
            }
            // Precedence is the named field, then default, then timeSamples. Asking for default
            // with flag 4 on an attribute holding only timeSamples decodes the timeSamples field.
            // A null spec, a spec with no fields, or no match returns null.
            if (namedField != null) {
                return readValue(namedField, flags);
            }
            if (defaultField != null) {
                return readValue(defaultField, flags);
            }
            if (timeSamplesField != null) {
                return readValue(timeSamplesField, flags);
            }
            return null;
        }
        return null;
    }

    /**
     * Reads the default field with no fallback flags, so a property that has only timeSamples
     * yields null.
     */
    private Object getDefault(ElementNode spec) throws IOException {
        return getValue(spec, "default", 0);
    }

    /**
     * Only the cache is created here; every other field is assigned in importInto.
     */
    public UsdSceneImporter() {
        try {
            this.cache = new HashMap<>();
            return;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a PointCloud named after the prim from its listed properties and attaches it to node
     * only after all of them are read. Points are appended as CurveData, normals go through
     * readNormals, and primvars go through readPrimvar, in properties order. Every listed name
     * must resolve to a child property.
     */
    private void readPoints(Node node, ElementNode prim) throws IOException {
        String[] properties = (String[]) getValue(prim, "properties", 0);
        PointCloud cloud = new PointCloud(prim.name);
        if (properties != null) {
            for (int i = 0; i < properties.length; i++) {
                ElementNode property = prim.findChild(properties[i]);
                String name = property.name;
                if ("points".equals(name)) {
                    // Flag 1 is passed through to readValue. A null result leaves the cloud
                    // without points and logs a warning.
                    CurveData points = (CurveData) getValue(property, "default", 1);
                    if (points != null) {
                        cloud.controlPoints.appendFrom(points);
                    } else {
                        log.warn("No points on " + prim.name);
                    }
                } else if ("normals".equals(name)) {
                    readNormals(cloud, property);
                } else if (property.name.startsWith("primvars:")) {
                    readPrimvar(cloud, property);
                }
            }
        }
        builder.addEntity(node, cloud);
    }

    /**
     * Builds a Mesh from its listed properties. Polygons are created only when both
     * faceVertexCounts and faceVertexIndices are present; otherwise the mesh is not added to the
     * scene. Materials come from GeomSubset children that carry indices and a material. Without
     * such children they come from the mesh's own material:binding or, failing that, from the
     * inherited one. A mesh with its own xformOpOrder gets a separate node, so its transform does
     * not replace that of the node it is read into.
     */
    private void readMesh(Node node, ElementNode prim) throws IOException {
        String[] properties = (String[]) getValue(prim, "properties", 0);
        if (properties == null) {
            return;
        }
        Mesh mesh = new Mesh(prim.name);
        Node meshNode = null;
        int[] faceVertexCounts = null;
        int[] faceVertexIndices = null;
        // Starts from the inherited binding. A material:binding property on the mesh replaces it
        // wherever that property appears in the list.
        ElementNode[] materials = inheritedMaterials;
        boolean convexShape = false;
        for (int i = 0; i < properties.length; i++) {
            ElementNode property = prim.findChild(properties[i]);
            String name = property.name;
            if ("preliminary:physics:collider:convexShape".equals(name)) {
                convexShape = true;
            } else if ("points".equals(name)) {
                CurveData points = (CurveData) getValue(property, "default", 1);
                if (points != null) {
                    mesh.controlPoints.appendFrom(points);
                } else {
                    log.warn("No points on " + prim.name);
                }
            } else if ("normals".equals(name)) {
                readNormals(mesh, property);
            } else if ("faceVertexCounts".equals(name)) {
                Object value = getValue(property, "default", 4);
                // Counts may arrive as a ValueBuffer whose first object is an int[], as an
                // Integer[] unboxed through ArrayConverter, or directly as an int[].
                faceVertexCounts = value instanceof ValueBuffer ? (int[]) ((ValueBuffer) value).getObjects()[0]
                        : value instanceof Integer[] ? ArrayConverter.toPrimitive((Integer[]) value) : (int[]) value;
            } else if ("faceVertexIndices".equals(name)) {
                Object value = getValue(property, "default", 4);
                faceVertexIndices = value instanceof ValueBuffer ? (int[]) ((ValueBuffer) value).getObjects()[0]
                        : value instanceof Integer[] ? ArrayConverter.toPrimitive((Integer[]) value) : (int[]) value;
            } else if (!"doubleSided".equals(name)) {
                if ("material:binding".equals(name)) {
                    materials = toPaths(getValue(property, "targetPaths", 0));
                } else if ("xformOpOrder".equals(name)) {
                    // A fresh node named after the mesh receives the mesh's transform, and node
                    // itself is left unchanged.
                    meshNode = new Node();
                    meshNode.setName(mesh.getName());
                    readXform(meshNode, prim);
                } else if (property.name.startsWith("primvars:")) {
                    readPrimvar(mesh, property);
                }
            }
        }
        if (faceVertexCounts != null && faceVertexIndices != null) {
            // Each count consumes the next run of indices. Counts [3, 4] with indices [0,1,2,
            // 2,1,3,4] give a triangle from positions 0 to 2 and a quad from positions 3 to 6. The
            // counts must not add up to more indices than exist.
            int offset = 0;
            for (int i = 0; i < faceVertexCounts.length; i++) {
                int count = faceVertexCounts[i];
                mesh.polygons.addPolygonRange(faceVertexIndices, offset, count);
                offset += count;
            }
            // Subsets are read only after the polygons exist, because their indices refer to
            // polygon positions. A GeomSubset lacking indices or a resolvable material is dropped.
            String[] children = (String[]) getValue(prim, "primChildren", 0);
            ArrayList<Subset> subsets = new ArrayList<>();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    ElementNode child = prim.findChild(children[i]);
                    Subset subset;
                    if (child != null && "GeomSubset".equals(child.typeName) && (subset = readGeomSubset(child)) != null) {
                        subsets.add(subset);
                    }
                }
            }
            // Materials go on the same node that will hold the mesh, so the material indices line
            // up with that node's material list.
            Node target = meshNode == null ? node : meshNode;
            // Bound materials are used only when no subset was read; once any subset exists, the
            // binding is ignored.
            if (subsets.isEmpty() && materials != null) {
                // Uses ALL_SAME mapping with one index per bound material, each being the position
                // bindMaterial reports on the node.
                VertexElement element = builder.createVertexElement(mesh, VertexElementType.MATERIAL,
                        MappingMode.ALL_SAME, ReferenceMode.INDEX);
                if (element != null) {
                    for (int i = 0; i < materials.length; i++) {
                        ElementNode material = materials[i];
                        if (material != null) {
                            element.indices.add(bindMaterial(target, material));
                        }
                    }
                }
            } else if (subsets.size() > 1) {
                // Per-polygon mapping. Indices start after the node's existing materials, and each
                // subset takes the next one. Polygons in no subset keep 0, and a polygon listed in
                // several subsets takes the last. With no prior materials, subsets A {0, 2} and B
                // {1} on three polygons give [0, 1, 0].
                int[] polygonMaterials = new int[mesh.getPolygonCount()];
                int materialIndex = target.getMaterials().size();
                for (Subset subset : subsets) {
                    builder.addMaterial(target, subset.getMaterial());
                    int[] indices = subset.getIndices();
                    for (int i = 0; i < indices.length; i++) {
                        polygonMaterials[indices[i]] = materialIndex;
                    }
                    materialIndex++;
                }
                VertexElement element = builder.createVertexElement(mesh, VertexElementType.MATERIAL,
                        MappingMode.POLYGON, ReferenceMode.INDEX);
                if (element != null) {
                    element.indices.appendArray(polygonMaterials);
                }
            } else if (subsets.size() == 1) {
                // A single subset is applied to the whole mesh with ALL_SAME mapping, and its
                // polygon list is not consulted.
                int materialIndex = target.getMaterials().size();
                builder.addMaterial(target, subsets.get(0).getMaterial());
                VertexElement element = builder.createVertexElement(mesh, VertexElementType.MATERIAL,
                        MappingMode.ALL_SAME, ReferenceMode.INDEX);
                if (element != null) {
                    element.indices.add(materialIndex);
                }
            }
            // The mesh goes directly on node, or on its own transform node, which is then attached
            // under node.
            if (meshNode == null) {
                builder.addEntity(node, mesh);
                return;
            }
            builder.addEntity(meshNode, mesh);
            builder.addChild(node, meshNode);
            return;
        }
        if (convexShape) {
            return;
        }
    }

    /**
     * Adds a normal element that holds the attribute's default data as direct values. The
     * interpolation token picks the mapping mode, and a missing token gives CONTROL_POINT. Nothing
     * is added when the attribute has no default or when the builder returns no element.
     */
    private void readNormals(Geometry geometry, ElementNode attribute) throws IOException {
        CurveData normals = (CurveData) getValue(attribute, "default", 0);
        if (normals != null) {
            MappingMode mode = toMappingMode(layer.resolveString(getValue(attribute, "interpolation", 0)));
            VertexElementNormal element = (VertexElementNormal) builder.createVertexElement(geometry,
                    VertexElementType.NORMAL);
            if (element != null) {
                element.mappingMode = mode;
                element.referenceMode = ReferenceMode.DIRECT;
                element.data.appendStore(normals);
            }
        }
    }

    /**
     * Routes a primvars attribute to a vertex element by its name and declared type. An int[]
     * attribute with the indices suffix turns the existing element of the same name into an
     * indexed one. Texture-coordinate names with a two-float array type become UV, displayColor
     * and colorSet names become vertex colours, and normals and tangents become their own types.
     * skel and displayOpacity are ignored, and any other primvar throws ImportException unless
     * options.lenient is set.
     */
    private void readPrimvar(Geometry geometry, ElementNode attribute) throws IOException {
        // attribute names look like "primvars:<name>" or "primvars:<name>:<suffix>"
        int colon = attribute.name.indexOf(':', 10);
        String suffix = colon == -1 ? "" : attribute.name.substring(colon + 1);
        // The name starts after the nine-character primvars: prefix, and the colon search begins
        // one past that. Thus primvars:st:indices gives name st and suffix indices, and
        // primvars:displayColor gives name displayColor with an empty suffix.
        String primvarName = attribute.name.substring(9, 9 + ((colon == -1 ? attribute.name.length() : colon) - 9));
        String typeName = layer.resolveString(getValue(attribute, "typeName", 0));
        if ("int[]".equals(typeName) && "indices".equals(suffix)) {
            // Relies on the value attribute having been read earlier in the same properties pass,
            // since readVertexElement names its element after the primvar. If the indices come
            // first, they are dropped with a warning.
            VertexElement element = geometry.findElementByName(primvarName);
            if (element == null) {
                log.warn("Cannot find vertex element " + primvarName + " on mesh " + geometry.getName());
                return;
            }
            int[] indices = (int[]) getValue(attribute, "default", 0);
            // Indices are applied only if every entry is non-negative; a single negative entry
            // leaves the element with direct references and no indices. An empty or missing list
            // changes nothing.
            if (indices != null && indices.length != 0) {
                boolean valid = true;
                for (int i = 0; i < indices.length; i++) {
                    if (indices[i] < 0) {
                        valid = false;
                        break;
                    }
                }
                if (valid) {
                    element.referenceMode = ReferenceMode.INDEX_TO_DIRECT;
                    element.indices.appendArray(indices);
                }
                return;
            }
        } else {
            if (("texCoord2f[]".equals(typeName) || "float2[]".equals(typeName))
                    && (primvarName.startsWith("st") || primvarName.contains("uv") || primvarName.contains("UV"))) {
                readVertexElement(geometry, attribute, primvarName, VertexElementType.UV);
                return;
            }
            if ("displayColor".equals(primvarName) || primvarName.startsWith("colorSet")) {
                readVertexElement(geometry, attribute, primvarName, VertexElementType.VERTEX_COLOR);
                return;
            }
            if ("normals".equals(primvarName)) {
                readVertexElement(geometry, attribute, primvarName, VertexElementType.NORMAL);
                return;
            }
            if ("tangents".equals(primvarName)) {
                readVertexElement(geometry, attribute, primvarName, VertexElementType.TANGENT);
                return;
            }
            if (!"skel".equals(primvarName) && !"displayOpacity".equals(primvarName) && !options.lenient) {
                throwUnsupported();
            }
        }
    }

    /**
     * Creates a vertex element of the given type named after the primvar, so a later indices
     * attribute can find it, and fills it with the attribute's data as direct values. A
     * ValueBuffer contributes only its first object, and an empty one adds nothing.
     */
    private void readVertexElement(Geometry geometry, ElementNode attribute, String name, VertexElementType type)
            throws IOException {
        Object value = getValue(attribute, "default", 4);
        CurveData data;
        if (value instanceof ValueBuffer) {
            ValueBuffer samples = (ValueBuffer) value;
            if (samples.getObjects().length == 0) {
                return;
            }
            data = (CurveData) samples.getObjects()[0];
        } else {
            data = (CurveData) value;
        }
        if (data == null) {
            return;
        }
        String interpolation = layer.resolveString(getValue(attribute, "interpolation", 0));
        MappingMode mappingMode;
        // A single value without an interpolation token is treated as constant for the whole
        // geometry, so a displayColor with one colour and no token maps ALL_SAME. Otherwise a
        // missing token means CONTROL_POINT.
        if (interpolation == null && data.size() == 1) {
            mappingMode = MappingMode.ALL_SAME;
        } else {
            mappingMode = toMappingMode(interpolation);
        }
        VertexElementFVector element = (VertexElementFVector) builder.createVertexElement(geometry, type);
        if (element != null) {
            element.setName(name);
            element.mappingMode = mappingMode;
            element.referenceMode = ReferenceMode.DIRECT;
            element.data.appendStore(data);
        }
    }

    /**
     * Resolves the material prim through the cache and returns its index on node. Only slot 0 is
     * checked for an existing copy. With node materials [M], binding M returns 0 without adding
     * anything, binding N appends it and returns 1, and binding N again appends another entry and
     * returns 2.
     */
    private int bindMaterial(Node node, ElementNode materialPrim) throws IOException {
        Material material = getMaterial(materialPrim);
        if (!node.getMaterials().isEmpty() && node.getMaterials().get(0) == material) {
            return 0;
        }
        builder.addMaterial(node, material);
        return node.getMaterials().size() - 1;
    }

    /**
     * Maps an interpolation token to a mapping mode: faceVarying to POLYGON_VERTEX, vertex and
     * varying to CONTROL_POINT, constant to ALL_SAME, and uniform to POLYGON. Null also yields
     * CONTROL_POINT. Any other token throws UnsupportedOperationException, which ends the import
     * regardless of options.lenient.
     */
    private static MappingMode toMappingMode(String interpolation) {
        if (interpolation == null) {
            return MappingMode.CONTROL_POINT;
        }
        if ("faceVarying".equals(interpolation)) {
            return MappingMode.POLYGON_VERTEX;
        }
        if (!"vertex".equals(interpolation) && !"varying".equals(interpolation)) {
            if ("constant".equals(interpolation)) {
                return MappingMode.ALL_SAME;
            }
            if ("uniform".equals(interpolation)) {
                return MappingMode.POLYGON;
            }
            throw new UnsupportedOperationException("Unimplemented interpolation");
        }
        return MappingMode.CONTROL_POINT;
    }

    /**
     * Reads a GeomSubset prim into its polygon indices and material. Indices and the binding are
     * read with flag 2, so a property without the named field falls back to its default, and only
     * the first binding target is used. elementType and familyName are not interpreted, and the
     * indices are later used as polygon positions. Returns null unless both indices and a material
     * were found.
     */
    private Subset readGeomSubset(ElementNode subsetPrim) throws IOException {
        String[] properties = (String[]) getValue(subsetPrim, "properties", 0);
        if (properties == null) {
            return null;
        }
        int[] indices = null;
        Material material = null;
        for (int i = 0; i < properties.length; i++) {
            ElementNode property = subsetPrim.findChild(properties[i]);
            if (property != null) {
                String name = property.name;
                if ("indices".equals(name)) {
                    indices = (int[]) getValue(property, "default", 2);
                } else if ("material:binding".equals(name)) {
                    ElementNode[] targets = toPaths(getValue(property, "targetPaths", 2));
                    if (targets != null && targets.length > 0) {
                        material = getMaterial(targets[0]);
                    }
                } else if ("elementType".equals(name)) {
                    getValue(property, "Token", 2);
                } else {
                    "familyName".equals(name);
                }
            }
        }
        if (indices != null && material != null) {
            return new Subset(indices, material);
        }
        return null;
    }

    /**
     * Appends every non-null target of a binding property to node's materials through
     * bindMaterial, discarding the returned indices. Because non-Xform prims share their parent's
     * node, materials bound by sibling shapes accumulate on the same node.
     */
    private void bindMaterials(ElementNode binding, Node node) throws IOException {
        ElementNode[] targets = toPaths(getValue(binding, "targetPaths", 0));
        if (targets != null) {
            for (int i = 0; i < targets.length; i++) {
                ElementNode target = targets[i];
                if (target != null) {
                    bindMaterial(node, target);
                }
            }
        }
    }

    /**
     * Adds a Sphere to node, sets its radius from the properties, binds any materials to node,
     * then applies customData. customData values are cast without unwrapping, so each must already
     * be the exact boxed type or the cast throws ClassCastException. That means Integer for
     * segment counts, Double for the phi and theta values, and Boolean for the shadow and
     * visibility flags. Unknown keys are ignored.
     */
    private void readSphere(Node node, ElementNode prim) throws IOException {
        String[] properties = (String[]) getValue(prim, "properties", 0);
        Sphere sphere = new Sphere();
        builder.addEntity(node, sphere);
        if (properties != null) {
            for (int i = 0; i < properties.length; i++) {
                ElementNode property = prim.findChild(properties[i]);
                if (property != null) {
                    String name = property.name;
                    if ("radius".equals(name)) {
                        sphere.setRadius(toDouble(getValue(property, "default", 4)));
                    } else if ("material:binding".equals(name)) {
                        bindMaterials(property, node);
                    }
                }
            }
        }
        HashMap<?, ?> map = (HashMap<?, ?>) getValue(prim, "customData", 0);
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                String key = (String) entry.getKey();
                if ("heightSegments".equals(key)) {
                    sphere.setHeightSegments((Integer) entry.getValue());
                    continue;
                }
                if ("widthSegments".equals(key)) {
                    sphere.setWidthSegments((Integer) entry.getValue());
                    continue;
                }
                if ("phiStart".equals(key)) {
                    sphere.setPhiStart((Double) entry.getValue());
                    continue;
                }
                if ("phiLength".equals(key)) {
                    sphere.setPhiLength((Double) entry.getValue());
                    continue;
                }
                if ("thetaStart".equals(key)) {
                    sphere.setThetaStart((Double) entry.getValue());
                    continue;
                }
                if ("thetaLength".equals(key)) {
                    sphere.setThetaLength((Double) entry.getValue());
                    continue;
                }
                if ("castShadows".equals(key)) {
                    sphere.setCastShadows((Boolean) entry.getValue());
                    continue;
                }
                if ("receiveShadows".equals(key)) {
                    sphere.setReceiveShadows((Boolean) entry.getValue());
                    continue;
                }
                if ("visible".equals(key)) {
                    sphere.visible = (Boolean) entry.getValue();
                }
            }
        }
    }

    /**
     * A radius property sets both ends. Because customData is applied afterwards, radiusTop or
     * radiusBottom there override it, so radius 1 with radiusTop 0.5 gives a top of 0.5 and a
     * bottom of 1. The axis property is ignored. Offset and shear keys must already be Vector3 and
     * Vector2 instances.
     */
    private void readCylinder(Node node, ElementNode prim) throws IOException {
        String[] properties = (String[]) getValue(prim, "properties", 0);
        Cylinder cylinder = new Cylinder();
        builder.addEntity(node, cylinder);
        for (int i = 0; properties != null && i < properties.length; i++) {
            ElementNode property = prim.findChild(properties[i]);
            if (property != null) {
                String name = property.name;
                if ("radius".equals(name)) {
                    double radius = toDouble(getValue(property, "default", 4));
                    cylinder.setRadiusBottom(radius);
                    cylinder.setRadiusTop(radius);
                } else if ("height".equals(name)) {
                    cylinder.setHeight(toDouble(getValue(property, "default", 4)));
                } else if (!"axis".equals(name) && "material:binding".equals(name)) {
                    bindMaterials(property, node);
                }
            }
        }
        HashMap<?, ?> map = (HashMap<?, ?>) getValue(prim, "customData", 0);
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                String key = (String) entry.getKey();
                if ("fanCylinder".equals(key)) {
                    cylinder.setGenerateFanCylinder((Boolean) entry.getValue());
                    continue;
                }
                if ("heightSegments".equals(key)) {
                    cylinder.setHeightSegments((Integer) entry.getValue());
                    continue;
                }
                if ("openEnded".equals(key)) {
                    cylinder.setOpenEnded((Boolean) entry.getValue());
                    continue;
                }
                if ("offsetBottom".equals(key)) {
                    cylinder.setOffsetBottom((Vector3) entry.getValue());
                    continue;
                }
                if ("offsetTop".equals(key)) {
                    cylinder.setOffsetTop((Vector3) entry.getValue());
                    continue;
                }
                if ("radialSegments".equals(key)) {
                    cylinder.setRadialSegments((Integer) entry.getValue());
                    continue;
                }
                if ("radiusTop".equals(key)) {
                    cylinder.setRadiusTop((Double) entry.getValue());
                    continue;
                }
                if ("radiusBottom".equals(key)) {
                    cylinder.setRadiusBottom((Double) entry.getValue());
                    continue;
                }
                if ("shearTop".equals(key)) {
                    cylinder.setShearTop((Vector2) entry.getValue());
                    continue;
                }
                if ("shearBottom".equals(key)) {
                    cylinder.setShearBottom((Vector2) entry.getValue());
                    continue;
                }
                if ("thetaStart".equals(key)) {
                    cylinder.setThetaStart((Double) entry.getValue());
                    continue;
                }
                if ("thetaLength".equals(key)) {
                    cylinder.setThetaLength((Double) entry.getValue());
                    continue;
                }
                if ("castShadows".equals(key)) {
                    cylinder.setCastShadows((Boolean) entry.getValue());
                    continue;
                }
                if ("receiveShadows".equals(key)) {
                    cylinder.setReceiveShadows((Boolean) entry.getValue());
                    continue;
                }
                if ("visible".equals(key)) {
                    cylinder.visible = (Boolean) entry.getValue();
                }
            }
        }
    }

    /**
     * size sets all three extents to one value, and customData length, width or height applied
     * later overrides each one separately. For example, size 2 with width 3 gives width 3, height
     * 2 and length 2.
     */
    private void readCube(Node node, ElementNode prim) throws IOException {
        String[] properties = (String[]) getValue(prim, "properties", 0);
        Box box = new Box();
        builder.addEntity(node, box);
        if (properties != null) {
            for (int i = 0; i < properties.length; i++) {
                ElementNode property = prim.findChild(properties[i]);
                if (property != null) {
                    String name = property.name;
                    if ("size".equals(name)) {
                        double size = toDouble(getValue(property, "default", 4));
                        box.setHeight(size);
                        box.setWidth(size);
                        box.setLength(size);
                    } else if ("material:binding".equals(name)) {
                        bindMaterials(property, node);
                    }
                }
            }
        }
        HashMap<?, ?> map = (HashMap<?, ?>) getValue(prim, "customData", 0);
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                String key = (String) entry.getKey();
                if ("length".equals(key)) {
                    box.setLength((Double) entry.getValue());
                    continue;
                }
                if ("lengthSegments".equals(key)) {
                    box.setLengthSegments((Integer) entry.getValue());
                    continue;
                }
                if ("width".equals(key)) {
                    box.setWidth((Double) entry.getValue());
                    continue;
                }
                if ("widthSegments".equals(key)) {
                    box.setWidthSegments((Integer) entry.getValue());
                    continue;
                }
                if ("height".equals(key)) {
                    box.setHeight((Double) entry.getValue());
                    continue;
                }
                if ("heightSegments".equals(key)) {
                    box.setHeightSegments((Integer) entry.getValue());
                    continue;
                }
                if ("castShadows".equals(key)) {
                    box.setCastShadows((Boolean) entry.getValue());
                    continue;
                }
                if ("receiveShadows".equals(key)) {
                    box.setReceiveShadows((Boolean) entry.getValue());
                    continue;
                }
                if ("visible".equals(key)) {
                    box.visible = (Boolean) entry.getValue();
                }
            }
        }
    }

    /**
     * Dimensions come only from customData; among the listed properties, only material:binding is
     * acted on. As with the other shapes, values are cast to exact boxed types.
     */
    private void readTorus(Node node, ElementNode prim) throws IOException {
        String[] properties = (String[]) getValue(prim, "properties", 0);
        Torus torus = new Torus();
        builder.addEntity(node, torus);
        for (int i = 0; properties != null && i < properties.length; i++) {
            ElementNode property = prim.findChild(properties[i]);
            if (property != null && "material:binding".equals(property.name)) {
                bindMaterials(property, node);
            }
        }
        HashMap<?, ?> map = (HashMap<?, ?>) getValue(prim, "customData", 0);
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object value = entry.getValue();
                String key = (String) entry.getKey();
                if ("radius".equals(key)) {
                    torus.setRadius((Double) value);
                    continue;
                }
                if ("radialSegments".equals(key)) {
                    torus.setRadialSegments((Integer) value);
                    continue;
                }
                if ("arc".equals(key)) {
                    torus.setArc((Double) value);
                    continue;
                }
                if ("tube".equals(key)) {
                    torus.setTube((Double) value);
                    continue;
                }
                if ("tubularSegments".equals(key)) {
                    torus.setTubularSegments((Integer) value);
                    continue;
                }
                if ("castShadows".equals(key)) {
                    torus.setCastShadows((Boolean) entry.getValue());
                    continue;
                }
                if ("receiveShadows".equals(key)) {
                    torus.setReceiveShadows((Boolean) entry.getValue());
                    continue;
                }
                if ("visible".equals(key)) {
                    torus.visible = (Boolean) entry.getValue();
                }
            }
        }
    }

    /**
     * Built like readTorus: materials come from properties, and dimensions, segment counts and the
     * up vector come from customData cast to exact types.
     */
    private void readPlane(Node node, ElementNode prim) throws IOException {
        String[] properties = (String[]) getValue(prim, "properties", 0);
        Plane plane = new Plane();
        builder.addEntity(node, plane);
        for (int i = 0; properties != null && i < properties.length; i++) {
            ElementNode property = prim.findChild(properties[i]);
            if (property != null && "material:binding".equals(property.name)) {
                bindMaterials(property, node);
            }
        }
        HashMap<?, ?> map = (HashMap<?, ?>) getValue(prim, "customData", 0);
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object value = entry.getValue();
                String key = (String) entry.getKey();
                if ("width".equals(key)) {
                    plane.setWidth((Double) value);
                    continue;
                }
                if ("widthSegments".equals(key)) {
                    plane.setWidthSegments((Integer) value);
                    continue;
                }
                if ("length".equals(key)) {
                    plane.setLength((Double) value);
                    continue;
                }
                if ("lengthSegments".equals(key)) {
                    plane.setLengthSegments((Integer) value);
                    continue;
                }
                if ("up".equals(key)) {
                    plane.setUp((Vector3) value);
                    continue;
                }
                if ("castShadows".equals(key)) {
                    plane.setCastShadows((Boolean) entry.getValue());
                    continue;
                }
                if ("receiveShadows".equals(key)) {
                    plane.setReceiveShadows((Boolean) entry.getValue());
                    continue;
                }
                if ("visible".equals(key)) {
                    plane.visible = (Boolean) entry.getValue();
                }
            }
        }
    }

    /**
     * Built like readTorus, with height, radius and segment counts taken only from customData.
     */
    private void readDish(Node node, ElementNode prim) throws IOException {
        String[] properties = (String[]) getValue(prim, "properties", 0);
        Dish dish = new Dish();
        builder.addEntity(node, dish);
        for (int i = 0; properties != null && i < properties.length; i++) {
            ElementNode property = prim.findChild(properties[i]);
            if (property != null && "material:binding".equals(property.name)) {
                bindMaterials(property, node);
            }
        }
        HashMap<?, ?> map = (HashMap<?, ?>) getValue(prim, "customData", 0);
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object value = entry.getValue();
                String key = (String) entry.getKey();
                if ("height".equals(key)) {
                    dish.setHeight((Double) value);
                    continue;
                }
                if ("heightSegments".equals(key)) {
                    dish.setHeightSegments((Integer) value);
                    continue;
                }
                if ("widthSegments".equals(key)) {
                    dish.setWidthSegments((Integer) value);
                    continue;
                }
                if ("radius".equals(key)) {
                    dish.setRadius((Double) value);
                    continue;
                }
                if ("castShadows".equals(key)) {
                    dish.setCastShadows((Boolean) entry.getValue());
                    continue;
                }
                if ("receiveShadows".equals(key)) {
                    dish.setReceiveShadows((Boolean) entry.getValue());
                    continue;
                }
                if ("visible".equals(key)) {
                    dish.visible = (Boolean) entry.getValue();
                }
            }
        }
    }

    /**
     * Built like readTorus. The areas must already be Vector2 instances and the bottom offset a
     * Vector3.
     */
    private void readPyramid(Node node, ElementNode prim) throws IOException {
        String[] properties = (String[]) getValue(prim, "properties", 0);
        Pyramid pyramid = new Pyramid();
        builder.addEntity(node, pyramid);
        for (int i = 0; properties != null && i < properties.length; i++) {
            ElementNode property = prim.findChild(properties[i]);
            if (property != null && "material:binding".equals(property.name)) {
                bindMaterials(property, node);
            }
        }
        HashMap<?, ?> map = (HashMap<?, ?>) getValue(prim, "customData", 0);
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object value = entry.getValue();
                String key = (String) entry.getKey();
                if ("bottomArea".equals(key)) {
                    pyramid.setBottomArea((Vector2) value);
                    continue;
                }
                if ("bottomOffset".equals(key)) {
                    pyramid.setBottomOffset((Vector3) value);
                    continue;
                }
                if ("topArea".equals(key)) {
                    pyramid.setTopArea((Vector2) value);
                    continue;
                }
                if ("height".equals(key)) {
                    pyramid.setHeight((Double) value);
                    continue;
                }
                if ("castShadows".equals(key)) {
                    pyramid.setCastShadows((Boolean) entry.getValue());
                    continue;
                }
                if ("receiveShadows".equals(key)) {
                    pyramid.setReceiveShadows((Boolean) entry.getValue());
                    continue;
                }
                if ("visible".equals(key)) {
                    pyramid.visible = (Boolean) entry.getValue();
                }
            }
        }
    }

    /**
     * Built like readTorus, with radii, height, arc, start angle and segment count taken only from
     * customData.
     */
    private void readRectangularTorus(Node node, ElementNode prim) throws IOException {
        String[] properties = (String[]) getValue(prim, "properties", 0);
        RectangularTorus torus = new RectangularTorus();
        builder.addEntity(node, torus);
        for (int i = 0; properties != null && i < properties.length; i++) {
            ElementNode property = prim.findChild(properties[i]);
            if (property != null && "material:binding".equals(property.name)) {
                bindMaterials(property, node);
            }
        }
        HashMap<?, ?> map = (HashMap<?, ?>) getValue(prim, "customData", 0);
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object value = entry.getValue();
                String key = (String) entry.getKey();
                if ("angleStart".equals(key)) {
                    torus.setAngleStart((Double) value);
                    continue;
                }
                if ("innerRadius".equals(key)) {
                    torus.setInnerRadius((Double) value);
                    continue;
                }
                if ("arc".equals(key)) {
                    torus.setArc((Double) value);
                    continue;
                }
                if ("height".equals(key)) {
                    torus.setHeight((Double) value);
                    continue;
                }
                if ("outerRadius".equals(key)) {
                    torus.setOuterRadius((Double) value);
                    continue;
                }
                if ("radialSegments".equals(key)) {
                    torus.setRadialSegments((Integer) value);
                    continue;
                }
                if ("castShadows".equals(key)) {
                    torus.setCastShadows((Boolean) entry.getValue());
                    continue;
                }
                if ("receiveShadows".equals(key)) {
                    torus.setReceiveShadows((Boolean) entry.getValue());
                    continue;
                }
                if ("visible".equals(key)) {
                    torus.visible = (Boolean) entry.getValue();
                }
            }
        }
    }

    /**
     * Memoizes material creation per prim in the shared cache, so every binding to the same prim
     * yields the same Material object, which bindMaterial's identity check depends on. Because
     * textures share the cache, a prim already cached as a Texture returns null here.
     */
    private Material getMaterial(ElementNode materialPrim) throws IOException {
        Object[] result = new Object[1];
        Object value;
        if (!PathUtils.tryGetValue(cache, materialPrim, result)) {
            value = createMaterial(materialPrim);
            cache.put(materialPrim, value);
        } else {
            value = result[0];
        }
        if (value instanceof Material) {
            return (Material) value;
        }
        return null;
    }

    /**
     * Same memoization for shader prims. A prim already cached as a Material returns null here.
     */
    private Texture getTexture(ElementNode shader) throws IOException {
        Object[] result = new Object[1];
        Object value;
        if (!PathUtils.tryGetValue(cache, shader, result)) {
            value = createTexture(shader);
            cache.put(shader, value);
        } else {
            value = result[0];
        }
        if (value instanceof Texture) {
            return (Texture) value;
        }
        return null;
    }

    /**
     * Creates a texture named after the shader prim and sets its file name from inputs:file,
     * reading default or, failing that, timeSamples. Without inputs:file, the texture has no file
     * name. With embedTextures set, the file is read through the options' file system into memory
     * and stored as the texture's content, and try-with-resources closes both streams.
     */
    private Texture createTexture(ElementNode shader) throws IOException {
        ElementNode fileInput = shader.findChild("inputs:file");
        Texture texture = new Texture(shader.name);
        if (fileInput == null) {
            return texture;
        }
        Object value = getValue(fileInput, "default", 4);
        String fileName = layer.resolveString(value);
        texture.setFileName(fileName);
        if (this.options.embedTextures) {
            try (Stream stream = this.options.getFileSystem().readFile(fileName, this.options);
                    MemoryStream buffer = new MemoryStream()) {
                stream.copyTo(buffer);
                texture.setContent(buffer.toArray());
            } catch (Exception e) {
                // unreadable texture files leave the texture without content
            }
        }
        return texture;
    }

    /**
     * Prefers outputs:surface. Otherwise it returns the first child whose key starts with outputs:
     * in the children map's iteration order, or null when there is none.
     */
    private static ElementNode findSurfaceOutput(ElementNode materialPrim) {
        ElementNode output = materialPrim.findChild("outputs:surface");
        if (output != null) {
            return output;
        }
        for (Map.Entry<?, ?> entry : materialPrim.children.entrySet()) {
            if (((String) entry.getKey()).startsWith("outputs:")) {
                return (ElementNode) entry.getValue();
            }
        }
        return null;
    }

    /**
     * Chooses a reader by the output found. No output gives an unnamed default PbrMaterial,
     * outputs:mdl:surface uses the mdl reader, and anything else uses the preview reader. Since
     * findSurfaceOutput prefers outputs:surface, the mdl path is taken only when that output is
     * absent.
     */
    private Material createMaterial(ElementNode materialPrim) throws IOException {
        ElementNode output = findSurfaceOutput(materialPrim);
        if (output == null) {
            return new PbrMaterial();
        }
        if ("outputs:mdl:surface".equals(output.name)) {
            return createMdlMaterial(materialPrim.name, output);
        }
        return createPreviewMaterial(materialPrim.name, output);
    }

    /**
     * Follows the output's first connection to the shader and reads its inputs. Diffuse and
     * emissive colour constants and the metallic and roughness constants go to the material's
     * factors. The metallic, normal-map and diffuse textures go to the MetallicRoughness,
     * NormalMap and DiffuseColor slots. Values use flag 6, so default is preferred and timeSamples
     * is the fallback. Other inputs are ignored, and with no connection the material has only its
     * name.
     */
    private Material createMdlMaterial(String name, ElementNode output) throws IOException {
        PbrMaterial material = new PbrMaterial();
        material.setName(name);
        ElementNode[] sources = toPaths(getValue(output, "connectionPaths", 0));
        if (sources != null && sources.length != 0) {
            // The connected path is a property; its parent prim is treated as the shader whose
            // children are the inputs.
            ElementNode shader = sources[0].parent;
            for (Map.Entry<?, ?> entry : shader.children.entrySet()) {
                ElementNode input = (ElementNode) entry.getValue();
                String inputName = input.name;
                if ("inputs:diffuse_color_constant".equals(inputName)) {
                    Vector3 color = toVector3(getValue(input, "default", 6));
                    if (color != null) {
                        material.setAlbedo(color);
                    }
                    continue;
                }
                if ("inputs:emissive_color".equals(inputName)) {
                    Vector3 color = toVector3(getValue(input, "default", 6));
                    if (color != null) {
                        material.setEmissiveColor(color);
                    }
                    continue;
                }
                if (!"inputs:emissive_intensity".equals(inputName) && !"inputs:enable_emission".equals(inputName)
                        && !"inputs:enable_opacity".equals(inputName)
                        && !"inputs:enable_opacity_texture".equals(inputName)
                        && !"inputs:intensity".equals(inputName)) {
                    if ("inputs:metallic_constant".equals(inputName)) {
                        Object value = getValue(input, "default", 6);
                        if (value != null) {
                            // Constants are applied only when present, so a missing value keeps
                            // the material's default instead of becoming 0.0.
                            material.setMetallicFactor(toDouble(value));
                        }
                        continue;
                    }
                    if ("inputs:metallic_texture".equals(inputName)) {
                        readMdlTexture(material, input, "MetallicRoughness");
                        continue;
                    }
                    if (!"inputs:metallic_texture_influence".equals(inputName)) {
                        if ("inputs:normalmap_texture".equals(inputName)) {
                            readMdlTexture(material, input, "NormalMap");
                            continue;
                        }
                        if (!"inputs:opacity_texture".equals(inputName)
                                && !"inputs:opacity_threshould".equals(inputName)) {
                            if ("inputs:reflection_roughness_constant".equals(inputName)) {
                                Object value = getValue(input, "default", 6);
                                if (value != null) {
                                    material.setRoughnessFactor(toDouble(value));
                                }
                                continue;
                            }
                            if (!"inputs:reflection_roughness_texture_influence".equals(inputName)
                                    && !"inputs:reflection_roughness_texture".equals(inputName)
                                    && !"inputs:reflectionroughness_texture".equals(inputName)
                                    && !"inputs:bump_factor".equals(inputName)
                                    && "inputs:diffuse_texture".equals(inputName)) {
                                readMdlTexture(material, input, "DiffuseColor");
                            }
                        }
                    }
                }
            }
            return material;
        }
        return material;
    }

    /**
     * The decoded value goes through toInt and indexes layer.strings directly. An empty or null
     * name adds no texture, and a field of any other type is ignored. The texture gets only a file
     * name, with no embedded content even when embedTextures is set.
     */
    private void readMdlTexture(PbrMaterial material, ElementNode input, String slot) throws IOException {
        UsdCrateField field = input.findProperty("default");
        // value type 12 holds the texture path as a token index
        if (field != null && (0xff & field.getType()) == 12) {
            int tokenIndex = toInt(readValue(field, 0));
            String fileName = layer.strings[tokenIndex];
            if (fileName != null && fileName.length() != 0) {
                Texture texture = new Texture();
                texture.setFileName(fileName);
                material.setTexture(slot, texture);
            }
            return;
        }
    }

    /**
     * Reads a shader whose inputs may be constants or connections. For each input, the first
     * connection's parent prim becomes a texture through getTexture, so a texture shader shared by
     * several inputs or materials is built once. Connected diffuse colour, normal, occlusion and
     * metallic inputs fill the DiffuseColor, NormalMap, Occlusion and MetallicRoughness slots.
     * Unconnected diffuse, metallic and roughness inputs set the albedo, metallic factor and
     * roughness factor.
     */
    private Material createPreviewMaterial(String name, ElementNode output) throws IOException {
        PbrMaterial material = new PbrMaterial();
        material.setName(name);
        ElementNode[] sources = toPaths(getValue(output, "connectionPaths", 0));
        if (sources != null && sources.length != 0 && sources[0] != null) {
            ElementNode shader = sources[0].parent;
            for (Map.Entry<?, ?> entry : shader.children.entrySet()) {
                ElementNode input = (ElementNode) entry.getValue();
                Texture texture = null;
                if (input.name.startsWith("inputs:")) {
                    ElementNode[] connections = toPaths(getValue(input, "connectionPaths", 0));
                    if (connections != null && connections.length > 0) {
                        texture = getTexture(connections[0].parent);
                    }
                }
                String inputName = input.name;
                if ("inputs:diffuseColor".equals(inputName)) {
                    if (texture != null) {
                        material.setTexture("DiffuseColor", texture);
                        // With a diffuse texture, the albedo is set to white (1, 1, 1) and any
                        // constant on the input is not read.
                        material.setAlbedo(new Vector3(1.0, 1.0, 1.0));
                        continue;
                    }
                    Vector3 color = toVector3(getValue(input, "default", 6));
                    if (color != null) {
                        material.setAlbedo(color);
                    }
                    continue;
                }
                if ("inputs:normal".equals(inputName)) {
                    if (texture != null) {
                        material.setTexture("NormalMap", texture);
                    }
                    continue;
                }
                if ("inputs:occlusion".equals(inputName)) {
                    if (texture != null) {
                        material.setTexture("Occlusion", texture);
                    }
                    continue;
                }
                if ("inputs:metallic".equals(inputName)) {
                    if (texture != null) {
                        material.setTexture("MetallicRoughness", texture);
                        continue;
                    }
                    material.setMetallicFactor(toDouble(getValue(input, "default", 6)));
                    continue;
                }
                Object value;
                // Roughness is taken only as a constant factor, and only when a value is present.
                if ("inputs:roughness".equals(inputName) && (value = getValue(input, "default", 6)) != null) {
                    material.setRoughnessFactor(toDouble(value));
                }
            }
            return material;
        }
        return material;
    }
}
