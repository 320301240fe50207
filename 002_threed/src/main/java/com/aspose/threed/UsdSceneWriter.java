/*
 * writeScene resets its per-call state, then walks the node tree depth first through writeNode.
 * writeNode adds an Xform prim and passes each mesh to writeMesh, which sends the node's materials
 * to writeMaterial. writeMaterial caches each material's prim and places it under a Materials
 * scope that is created on first use. Every helper only adds pending records to ElementNode specs;
 * once the whole tree exists, buildFields turns each spec's records into a run in layer.fieldList,
 * and a USDA or USDC writer then serialises the layer.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds a crate container from a scene and writes it as text (USDA) or as a binary crate (USDC,
 * also inside USDZ). Each node becomes an Xform prim holding its transform matrix, each entity a
 * Mesh prim under it, and each material a UsdPreviewSurface network under /Materials. The
 * textures the materials name are listed in textures, with the asset path written for each.
 */
final class UsdSceneWriter extends TextureExporter {
    /**
     * Pairs of asset path and texture gathered by writeMaterial. The list is cleared at each
     * writeScene, so it holds only the last scene's textures.
     */
    ArrayList<Tuple2<String, Texture>> textures = new ArrayList<Tuple2<String, Texture>>();
    private CrateContainer layer;
    private ElementNode materialScope;
    /**
     * Keyed by the material before conversion, so the converter runs only on a cache miss.
     */
    private HashMap<Material, ElementNode> materials;
    private MaterialConverter converter;

    @Override
    public final void writeScene(Scene scene, Stream stream, SaveOptions options) throws Exception {
        // All per-scene state is reset here, so one writer can be used for several scenes.
        this.layer = new CrateContainer();
        this.materials = new HashMap<Material, ElementNode>();
        this.materialScope = null;
        this.textures.clear();
        this.converter = options instanceof UsdSaveOptions ? ((UsdSaveOptions) options).getMaterialConverter() : null;
        ElementNode root = this.layer.addNode("", 0);
        root.flags = 7;
        // Only a Z-axis up vector writes "Z"; every other axis writes "Y".
        root.addRecord("upAxis", 11, false).value = scene.getAssetInfo().getUpVector() == Axis.Z_AXIS ? "Z" : "Y";
        ArrayList<String> children = new ArrayList<String>();
        for (Node node : scene.getRootNode().getChildNodes())
            writeNode(root, node, children);
        // The scope is listed after the nodes. It exists only if some mesh had a material, since
        // writeMaterial is reached only from writeMesh.
        if (this.materialScope != null)
            children.add(this.materialScope.name);
        root.addRecord("primChildren", 41, false).value = children.toArray(new String[0]);
        // Fields are built only after the whole tree is done, because writeMaterial keeps editing
        // the scope's primChildren record for as long as new materials appear.
        for (ElementNode node : this.layer.nodes)
            buildFields(node);
        this.layer.strings = new String[0];
        // Any format other than USDA goes through the binary crate writer.
        UsdWriter writer = options.getFileFormat() == FileFormat.USDA ? new UsdaWriter() : new UsdcWriter();
        writer.writeLayer(stream, this.layer);
    }

    /**
     * Turns a spec's pending records into its run of fields, ended by null, as the readers build
     * them.
     */
    private void buildFields(ElementNode node) {
        ArrayList<UsdCrateField> fields = new ArrayList<UsdCrateField>();
        // lastEntry is the newest record (writeMaterial relies on this too) and next leads to
        // older ones, so inserting each at index 0 yields the records oldest first.
        for (PropertyNode entry = node.lastEntry; entry != null; entry = entry.next)
            fields.add(0, UsdCrateField.create(entry.key, (byte) entry.kind, entry.value));
        // The records are cleared so they cannot be turned into fields a second time.
        node.lastEntry = null;
        // The range starts at the current end of fieldList, which is the index of this spec's
        // first field.
        node.propertyRange = new SpecEntry(node, this.layer.fieldList.size(), node.flags);
        this.layer.fieldList.addAll(fields);
        // The null ends this spec's run.
        this.layer.fieldList.add(null);
        this.layer.fieldSets.addAll(fields);
    }

    private ElementNode addPrim(ElementNode parent, String name, String typeName, List<String> siblings) {
        // Names must be unique among siblings, so a repeated or empty name gets a numeric suffix.
        String base = name == null || name.isEmpty() ? typeName : name.replaceAll("[^A-Za-z0-9_]", "_");
        if (Character.isDigit(base.charAt(0)))
            base = "_" + base;
        String unique = base;
        // Uniqueness is checked against parent.children, which addChild fills, and not against the
        // siblings list.
        for (int i = 1; parent.children.containsKey(unique); i++)
            unique = base + "_" + i;
        ElementNode prim = addChild(parent, unique, 1, 6);
        prim.addRecord("specifier", 42, false).value = new TypedValue(42, 0);
        prim.addRecord("typeName", 11, false).value = typeName;
        // The caller writes this list as the parent's primChildren, so it must be the list kept
        // for that parent.
        siblings.add(unique);
        return prim;
    }

    /**
     * Links the spec into the parent by order (childList) and by name (children). addPrim makes
     * names unique before calling this; attribute callers pass fixed, distinct names.
     */
    private ElementNode addChild(ElementNode parent, String name, int kind, int specType) {
        ElementNode node = this.layer.addNode(name, kind);
        node.flags = specType;
        node.parent = parent;
        parent.childList.add(node);
        parent.children.put(name, node);
        return node;
    }

    private ElementNode addAttribute(ElementNode prim, List<String> properties, String name, String typeName, int type, Object value) {
        ElementNode attribute = addChild(prim, name, 3, 1);
        // A null value writes no default, as for outputs that only carry a connection. A type name
        // ending in [] marks the default as an array.
        if (value != null)
            attribute.addRecord("default", type, typeName.endsWith("[]")).value = value;
        attribute.addRecord("typeName", 11, false).value = typeName;
        // The name joins the caller's properties list, which the caller later writes as the prim's
        // properties record.
        properties.add(name);
        return attribute;
    }

    private void writeNode(ElementNode parent, Node node, List<String> siblings) {
        ElementNode prim = addPrim(parent, node.getName(), "Xform", siblings);
        ArrayList<String> properties = new ArrayList<String>();
        ArrayList<String> children = new ArrayList<String>();
        addAttribute(prim, properties, "xformOp:transform", "matrix4d", 15, node.getTransform().getTransformMatrix());
        // The op order names the single transform op and also gets a variability record.
        addAttribute(prim, properties, "xformOpOrder", "token[]", 11, new String[] {"xformOp:transform"})
                .addRecord("variability", 44, false).value = new TypedValue(44, 1);
        for (Entity entity : node.getEntities()) {
            // Entities that are not IMeshConvertible write nothing. Each mesh binds all of the
            // node's materials.
            if (entity instanceof IMeshConvertible)
                writeMesh(prim, ((IMeshConvertible) entity).toMesh(), node.getMaterials(), children);
        }
        for (Node child : node.getChildNodes())
            writeNode(prim, child, children);
        // primChildren is written after the recursion, so it lists the node's meshes and then its
        // child nodes, in that order.
        prim.addRecord("primChildren", 41, false).value = children.toArray(new String[0]);
        prim.addRecord("properties", 41, false).value = properties.toArray(new String[0]);
    }

    private void writeMesh(ElementNode parent, Mesh mesh, List<Material> nodeMaterials, List<String> siblings) {
        ElementNode prim = addPrim(parent, mesh.getName(), "Mesh", siblings);
        ArrayList<String> properties = new ArrayList<String>();
        // Control points drop their w component and are narrowed to float.
        CurveData points = CurveData.ofVector3(mesh.getControlPoints().size());
        for (Vector4 p : mesh.getControlPoints())
            points.addFloats3((float) p.x, (float) p.y, (float) p.z);
        int[] counts = new int[mesh.getPolygonCount()];
        IndexList indices = new IndexList();
        // Each polygon adds its vertex count and appends its indices: a triangle and a quad give
        // counts [3, 4] and seven indices.
        for (int i = 0; i < counts.length; i++) {
            int[] polygon = mesh.getPolygons().get(i);
            counts[i] = polygon.length;
            indices.appendArray(polygon);
        }
        // OR-ing in 0x80 sets the array bit that UsdCrateField.create reads back; 24 | 0x80 is
        // 0x98.
        addAttribute(prim, properties, "points", "point3f[]", 24 | 0x80, points);
        addAttribute(prim, properties, "faceVertexCounts", "int[]", 3 | 0x80, counts);
        addAttribute(prim, properties, "faceVertexIndices", "int[]", 3 | 0x80, indices.toIntArray());
        // Plain normals take no indices, so indexed ones go as the primvar, which does.
        VertexElement normals = mesh.getElement(VertexElementType.NORMAL);
        writeVertexElement(prim, properties, normals, normals != null && normals.referenceMode == ReferenceMode.INDEX_TO_DIRECT
                ? "primvars:normals" : "normals", "normal3f[]", 24 | 0x80);
        // UVs are always written as primvars:st.
        writeVertexElement(prim, properties, mesh.getElement(VertexElementType.UV), "primvars:st", "texCoord2f[]", 20 | 0x80);
        ArrayList<Object> targets = new ArrayList<Object>();
        for (Material material : nodeMaterials)
            targets.add(writeMaterial(material));
        // A mesh on a node without materials gets no binding.
        if (!targets.isEmpty()) {
            ElementNode binding = addChild(prim, "material:binding", 3, 8);
            // There is one target per material on the node; a material seen before returns its
            // cached prim, so it is not written again.
            binding.addRecord("targetPaths", 34, false).value = new ArrayDelta(targets.toArray());
            properties.add(binding.name);
        }
        // Mesh prims have no child prims.
        prim.addRecord("primChildren", 41, false).value = new String[0];
        prim.addRecord("properties", 41, false).value = properties.toArray(new String[0]);
    }

    /**
     * Writes a vertex element's data under the name with the interpolation of its mapping, and the
     * indices of an indexed one under "name:indices", as the importer reads them.
     */
    private void writeVertexElement(ElementNode prim, List<String> properties, VertexElement element, String name, String typeName, int type) {
        // A missing element adds nothing, so its name does not appear in properties.
        if (element == null)
            return;
        MappingMode mode = element.mappingMode;
        // POLYGON_VERTEX maps to faceVarying, POLYGON to uniform, ALL_SAME to constant, and every
        // other mode to vertex. The element must be a VertexElementFVector, or the cast throws
        // ClassCastException.
        addAttribute(prim, properties, name, typeName, type, ((VertexElementFVector) element).data).addRecord("interpolation", 11, false).value =
                mode == MappingMode.POLYGON_VERTEX ? "faceVarying" : mode == MappingMode.POLYGON ? "uniform" : mode == MappingMode.ALL_SAME ? "constant" : "vertex";
        if (element.referenceMode == ReferenceMode.INDEX_TO_DIRECT)
            addAttribute(prim, properties, name + ":indices", "int[]", 3 | 0x80, element.indices.toIntArray());
    }

    private ElementNode connect(ElementNode input, ElementNode output) {
        input.addRecord("connectionPaths", 34, false).value = new ElementNode[] {output};
        return input;
    }

    /**
     * A Material prim whose surface output connects to a UsdPreviewSurface shader; the diffuse
     * texture, when there is one, is a UsdUVTexture shader feeding the shader's diffuse input.
     */
    private ElementNode writeMaterial(Material material) {
        // A repeated material returns its existing prim, so a shared material is defined only
        // once.
        ElementNode found = this.materials.get(material);
        if (found != null)
            return found;
        // The converter changes only what is written; the cache still uses the original material
        // as the key.
        Material source = this.converter != null ? this.converter.call(material) : material;
        if (this.materialScope == null) {
            // The scope is created on first use with a throwaway siblings list, because writeScene
            // adds its name to the root's children itself.
            this.materialScope = addPrim(this.layer.rootNode, "Materials", "Scope", new ArrayList<String>());
            this.materialScope.addRecord("primChildren", 41, false).value = new String[0];
        }
        // The scope's newest record is its primChildren record, so its array is copied, extended
        // by addPrim and stored back. This holds only while no other record is added to the scope.
        ArrayList<String> scopeChildren = new ArrayList<String>(java.util.Arrays.asList((String[]) this.materialScope.lastEntry.value));
        ElementNode prim = addPrim(this.materialScope, source.getName(), "Material", scopeChildren);
        this.materialScope.lastEntry.value = scopeChildren.toArray(new String[0]);
        this.materials.put(material, prim);
        ArrayList<String> shaders = new ArrayList<String>();
        ArrayList<String> properties = new ArrayList<String>();
        ArrayList<String> inputs = new ArrayList<String>();
        ElementNode shader = addPrim(prim, "PreviewSurface", "Shader", shaders);
        addAttribute(shader, inputs, "info:id", "token", 11, "UsdPreviewSurface").addRecord("variability", 44, false).value = new TypedValue(44, 1);
        // Only a PbrMaterial's albedo or a LambertMaterial's diffuse color gives a default; other
        // materials write inputs:diffuseColor with no value.
        Vector3 color = source instanceof PbrMaterial ? ((PbrMaterial) source).getAlbedo()
                : source instanceof LambertMaterial ? ((LambertMaterial) source).getDiffuseColor() : null;
        ElementNode diffuse = addAttribute(shader, inputs, "inputs:diffuseColor", "color3f", 24, color == null ? null : new FVector3(color));
        if (source instanceof PbrMaterial) {
            addAttribute(shader, inputs, "inputs:metallic", "float", 8, (float) ((PbrMaterial) source).getMetallicFactor());
            addAttribute(shader, inputs, "inputs:roughness", "float", 8, (float) ((PbrMaterial) source).getRoughnessFactor());
        }
        // Only a Texture in the DiffuseColor slot that getTextureName names is written; any other
        // texture base is ignored.
        TextureBase texture = source.getTexture("DiffuseColor");
        String fileName = texture instanceof Texture ? getTextureName((Texture) texture) : null;
        if (fileName != null) {
            // Only the file-name part is kept as the asset path: a name ending in
            // textures/wood.png gives "wood.png".
            String assetPath = PathUtils.getFileName(fileName);
            this.textures.add(new Tuple2<String, Texture>(assetPath, (Texture) texture));
            ArrayList<String> textureInputs = new ArrayList<String>();
            ElementNode reader = addPrim(prim, "diffuseTexture", "Shader", shaders);
            addAttribute(reader, textureInputs, "info:id", "token", 11, "UsdUVTexture").addRecord("variability", 44, false).value = new TypedValue(44, 1);
            addAttribute(reader, textureInputs, "inputs:file", "asset", 12, assetPath);
            // The texture's rgb output has no default, only a connection into the diffuse input.
            connect(diffuse, addAttribute(reader, textureInputs, "outputs:rgb", "float3", 24, null));
            reader.addRecord("primChildren", 41, false).value = new String[0];
            reader.addRecord("properties", 41, false).value = textureInputs.toArray(new String[0]);
        }
        ElementNode shaderOutput = addAttribute(shader, inputs, "outputs:surface", "token", 11, null);
        shader.addRecord("primChildren", 41, false).value = new String[0];
        shader.addRecord("properties", 41, false).value = inputs.toArray(new String[0]);
        // Connecting the material's surface output to the shader's output completes the network.
        connect(addAttribute(prim, properties, "outputs:surface", "token", 11, null), shaderOutput);
        // The shader names are written last, so they include the texture reader when there is one.
        prim.addRecord("primChildren", 41, false).value = shaders.toArray(new String[0]);
        prim.addRecord("properties", 41, false).value = properties.toArray(new String[0]);
        return prim;
    }
}
