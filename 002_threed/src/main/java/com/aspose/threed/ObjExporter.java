/*
 * Writes a scene as Wavefront OBJ text, and can also write a companion MTL material library.
 * writeScene first walks the node tree to collect visible, non-excluded nodes with an exportable
 * entity. It then writes each used material once and finally writes every collected node through
 * writeNode. An ExportContext carries running 1-based bases for positions, normals and texture
 * coordinates, plus a smoothing-group counter, from one object to the next. Each object's face
 * indices therefore point past everything written before it, so objects must be written in the
 * same order their faces are numbered. The shared lineBuffer is scratch space for every float
 * line.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

final class ObjExporter extends TextureExporter {
    /**
     * Forced onto the caller's save options before any text is written.
     */
    static private Charset UTF8 = Charset.forName("utf-8");
    /**
     * Cleared at the start of every float-line writer and refilled there, so one exporter must not
     * write two scenes at once.
     */
    private StringBuilder lineBuffer;

    @Override
    public final void writeScene(Scene scene, Stream stream, SaveOptions saveOptions) throws IOException {
        List<Node> nodes = new ArrayList<Node>();
        // The visitor checks for cancellation at each node, and every branch returns true.
        scene.rootNode.accept(new NodeVisitor() {
            public final boolean call(Node node) {
                Cancellation.checkCancelled(saveOptions.cancellationToken);
                if (node.excluded || !node.getVisible()) {
                    return true;
                }
                if (hasExportableEntity(node)) {
                    nodes.add(node);
                }
                return true;
            }

            // Returns true at the first non-excluded entity that is a point cloud, a triangle mesh
            // or mesh-convertible; a node with no entities gives false.
            private boolean hasExportableEntity(Node node) {
                for (int i = 0; i < node.getEntities().size(); i++) {
                    Entity entity;
                    if (((entity = node.getEntities().get(i)).excluded)) {
                        continue;
                    }
                    if (entity instanceof PointCloud || entity instanceof TriMesh || entity instanceof IMeshConvertible) {
                        return true;
                    }
                }
                return false;
            }
        });
        saveOptions.setEncoding(UTF8);
        TextEmitter emitter = new AsciiWriter(stream);
        IOConfig config = saveOptions;
        ExportContext context = new ExportContext();
        context.scene = scene;
        // A fresh id from the registry stamps each material as it is listed. A material already
        // carrying this id or a later one is skipped, so a material shared by nodes A and B is
        // written once: A stamps it, and B's check of id >= id then skips it.
        context.materialVersion = FormatRegistry.getInstance().nextId();
        context.options = IOConfig.resolve(ObjSaveOptions.objSaveOptionsFactory, config);
        // The context is new, so this name is still null and is always derived here. With no file
        // name it becomes "material.lib"; otherwise the output name's extension is replaced, so
        // "scene.obj" gives "scene.mtl".
        if (context.materialLibName == null || context.materialLibName.length() == 0) {
            if (config.getFileName() == null || config.getFileName().length() == 0) {
                context.materialLibName = "material.lib";
            } else {
                context.materialLibName = PathUtils.getFileNameWithoutExtension(config.getFileName()) + ".mtl";
            }
        }
        // This conversion matrix is used only by writeGeometry; writeTriMesh applies its own flip
        // when the same option is set.
        if (context.options.getFlipCoordinateSystem()) {
            context.flipMatrix = TransformMatrices.conversionMatrix(scene.getAssetInfo().getAxisSystem(), context.options.getAxisSystem());
        }
        // The verbose header goes at the top of the OBJ file, before any mtllib line.
        if (context.options.getVerbose()) {
            Calendar calendar = Calendar.getInstance();
            emitter.write("# Aspose.3D Wavefront OBJ Exporter");
            emitter.writeNewLine();
            emitter.write("# Copyright 2004-2025 Example Corp.");
            emitter.writeNewLine();
            emitter.write(String.format("# File created: %s", calendar.toString()));
            emitter.writeNewLine();
            emitter.writeNewLine();
        }
        if (context.options.getEnableMaterials()) {
            List<Material> usedMaterialList = new ArrayList<Material>();
            for (Node node : nodes) {
                Cancellation.checkCancelled(saveOptions.cancellationToken);
                for (int i = 0; i < node.getMaterials().size(); i++) {
                    Material material;
                    // Null material slots are skipped, as are materials already stamped in this
                    // export.
                    if ((material = node.getMaterials().get(i)) == null || material.serializationVersion >= context.materialVersion) {
                        continue;
                    }
                    material.serializationVersion = context.materialVersion;
                    usedMaterialList.add(material);
                }
            }
            // The mtllib line is written only when there is at least one material and
            // writeMaterials actually produced the library file.
            if (!usedMaterialList.isEmpty() && writeMaterials(usedMaterialList, context, saveOptions)) {
                emitter.write(String.format("mtllib %s", context.materialLibName));
                emitter.writeNewLine();
            }
        }
        // Nodes are written in the order the visitor found them, and each writeNode call advances
        // the context's bases.
        for (Node node : nodes) {
            Cancellation.checkCancelled(saveOptions.cancellationToken);
            writeNode(node, emitter, context);
        }
        emitter.finish();
    }

    /**
     * Returns false without writing anything in three cases: the point-cloud option is set; the
     * root has exactly one child and its entity is a point cloud; or no stream can be created (a
     * null config or a null stream). Otherwise it writes one newmtl block per material into a
     * separate stream named materialLibName. That stream is closed by try-with-resources.
     */
    private boolean writeMaterials(List<Material> usedMaterials, ExportContext context, IOConfig ioConfig) throws IOException {
        if (context.options.getPointCloud()) {
            return false;
        }
        if (context.scene.rootNode.getChildNodes().size() == 1 && context.scene.rootNode.getChildNodes().get(0).getEntity() instanceof PointCloud) {
            return false;
        }
        Stream stream;
        if ((stream = ioConfig == null ? null : ioConfig.createStream(context.materialLibName)) == null) {
            return false;
        }
        int i = 0;
        try (AsciiWriter writer = new AsciiWriter(stream)) {
            Calendar calendar = Calendar.getInstance();
            writer.write("# Aspose.3D Wavefront OBJ Exporter");
            writer.writeNewLine();
            writer.write("# Copyright 2004-2025 Example Corp.");
            writer.writeNewLine();
            writer.write(String.format("# File created: %s", calendar.toString()));
            writer.writeNewLine();
            writer.writeNewLine();
            for (Material material : usedMaterials) {
                String materialName = materialName(material);
                writer.write(String.format("newmtl %s", materialName));
                writer.writeNewLine();
                // Lambert colours give the ambient, diffuse and emissive lines; the Phong and PBR
                // checks that follow run independently of this one.
                if (material instanceof LambertMaterial) {
                    LambertMaterial lambert = (LambertMaterial) material;
                    writeVector3Line(writer, "\tKa", lambert.getAmbientColor());
                    writeVector3Line(writer, "\tKd", lambert.getDiffuseColor());
                    writeVector3Line(writer, "\tKe", lambert.getEmissiveColor());
                }
                // Every material gets illumination model 2, whatever its type.
                writer.write("	illum 2");
                writer.writeNewLine();
                PhongMaterial phong;
                if ((phong = (material instanceof PhongMaterial) ? (PhongMaterial) material : null) != null) {
                    writeVector3Line(writer, "\tKs", phong.getSpecularColor());
                    writeFloatLine(writer, "\tNs", phong.getShininess());
                }
                PbrMaterial pbr;
                // A PBR material writes Kd and Ke from its albedo and emissive colour, and adds
                // roughness (Pr) and metalness (Pm).
                if ((pbr = (material instanceof PbrMaterial) ? (PbrMaterial) material : null) != null) {
                    writeVector3Line(writer, "\tKd", pbr.getAlbedo());
                    writeVector3Line(writer, "\tKe", pbr.getEmissiveColor());
                    writeFloatLine(writer, "\tPr", pbr.getRoughnessFactor());
                    writeFloatLine(writer, "\tPm", pbr.getMetallicFactor());
                }
                // d is the opacity, 1 minus the transparency factor, and Tr is the factor itself;
                // a factor of 0.25 gives "d 0.75" and "Tr 0.25".
                writeFloatLine(writer, "\td", 1 - material._transparencyFactor);
                writeFloatLine(writer, "\tTr", material._transparencyFactor);
                // Each texture line is omitted when the slot holds no Texture or the texture has
                // no name, and only the file-name part of the path is written.
                writeTextureLine(writer, material, "map_Kd", "DiffuseColor");
                writeTextureLine(writer, material, "map_Ka", "AmbientColor");
                writeTextureLine(writer, material, "map_Ks", "SpecularColor");
                writeTextureLine(writer, material, "map_Ke", "EmissiveColor");
                // Pr and Pm both read the same MetallicRoughness slot, so one texture file can
                // appear on both lines.
                writeTextureLine(writer, material, "map_Pr", "MetallicRoughness");
                writeTextureLine(writer, material, "map_Pm", "MetallicRoughness");
                writeTextureLine(writer, material, "norm", "NormalMap");
                i++;
            }
        }
        if (i >= 0) {
            return true;
        }
        return false;
    }

    private void writeVector3Line(TextEmitter emitter, String s, Vector3 v) throws IOException {
        // The double components are narrowed to float before formatting.
        writeFloat3Line(emitter, s, (float) v.x, (float) v.y, (float) v.z);
    }

    /**
     * Write a simple float triple like "v 0.0 0.0 0.0" into the file
     */
    private void writeFloat3Line(TextEmitter emitter, String prefix, float x, float y, float z) throws IOException {
        // The prefix and separator go straight to the emitter, while the numbers are built in
        // lineBuffer and written in one call. Float.toString renders 1f as "1.0" and 0.5f as
        // "0.5".
        lineBuffer.setLength(0);
        emitter.write(prefix);
        emitter.writeChar(' ');
        lineBuffer.append(Float.toString(x));
        lineBuffer.append(' ');
        lineBuffer.append(Float.toString(y));
        lineBuffer.append(' ');
        lineBuffer.append(Float.toString(z));
        emitter.write(lineBuffer);
        emitter.writeNewLine();
    }

    /**
     * Narrows the value to float, so a shininess of 20.0 with prefix "\tNs" becomes "\tNs 20.0".
     */
    private void writeFloatLine(TextEmitter emitter, String prefix, double value) throws IOException {
        lineBuffer.setLength(0);
        emitter.write(prefix);
        emitter.writeChar(' ');
        lineBuffer.append(Float.toString((float) value));
        emitter.write(lineBuffer);
        emitter.writeNewLine();
    }

    private void writeTextureLine(TextEmitter emitter, Material material, String type, String textureName) throws IOException {
        TextureBase textureBase;
        Texture texture;
        if ((texture = ((textureBase = material.getTexture(textureName)) instanceof Texture) ? (Texture) textureBase : null) == null) {
            return;
        }
        String path;
        if ((path = getTextureName(texture)) == null || path.length() == 0) {
            return;
        }
        path = PathUtils.getFileName(path);
        emitter.write(String.format("\t%s %s", type, path));
        emitter.writeNewLine();
    }

    /**
     * entityCount counts only entities that are actually written, and from the second one on it
     * adds a suffix. A node "box" with two meshes gives groups "box" and "box-2". An unnamed node
     * uses "obj_" plus its hash code.
     */
    private void writeNode(Node node, TextEmitter emitter, ExportContext context) throws IOException {
        int entityCount = 0;
        for (Entity entity : node.getEntities()) {
            if (entity.excluded) {
                continue;
            }
            Entity e;
            // Triangle meshes are written directly, with no check for an empty mesh.
            if ((e = entity) instanceof TriMesh) {
                entityCount++;
                String nodeName;
                if ((nodeName = node.getName()) == null || nodeName.length() == 0) {
                    nodeName = "obj_" + Objects.hashCode(node);
                }
                if (entityCount > 1) {
                    nodeName += "-" + entityCount;
                }
                writeTriMesh(node, (TriMesh) e, nodeName, emitter, context);
            } else {
                Geometry geometry;
                // Other entities are used as Geometry when they are one; otherwise a
                // mesh-convertible entity is converted with toMesh.
                if ((geometry = (e instanceof Geometry) ? (Geometry) e : null) == null && e instanceof IMeshConvertible) {
                    geometry = ((IMeshConvertible) e).toMesh();
                }
                // An entity that is neither geometry nor convertible, or has no control points,
                // is skipped; the node's later entities are still written.
                if (geometry == null || geometry.controlPoints.size() == 0) {
                    continue;
                }
                entityCount++;
                String nodeName;
                if ((nodeName = node.getName()) == null || nodeName.length() == 0) {
                    nodeName = "obj_" + Objects.hashCode(node);
                }
                if (entityCount > 1) {
                    nodeName += "-" + entityCount;
                }
                writeGeometry(node, geometry, nodeName, emitter, context);
            }
        }
    }

    /**
     * Writes every vertex position, then the normals and UVs if the vertex declaration has them,
     * one entry per vertex in the same order. It then writes a group line, an optional usemtl
     * line, a smoothing line and one triangle per three face indices. Positions here are not
     * multiplied by the unit scale, unlike in writeGeometry.
     */
    private void writeTriMesh(Node node, TriMesh triMesh, String nodeName, TextEmitter emitter, ExportContext context) throws IOException {
        emitter.writeNewLine();
        VertexField positionField, normalField, uvField;
        if (context.options.getVerbose()) {
            emitter.write("#");
            emitter.writeNewLine();
            emitter.write("# object " + nodeName);
            emitter.writeNewLine();
            emitter.write("#");
            emitter.writeNewLine();
        }
        emitter.writeNewLine();
        Matrix4 transform = node.evaluateGlobalTransform(true);
        TransformMatrices.decomposeRotation(transform);
        if (context.options.getFlipCoordinateSystem()) {
            // The flip option here applies the fixed X-axis flip rather than the context's
            // axis-conversion matrix.
            transform.copyFrom(Matrix4.mul(TransformMatrices.FLIP_X, transform));
        }
        // One Vertex cursor is reused throughout: setting its index moves it to that vertex before
        // each read.
        Vertex vertex = triMesh.storage.vertexAt(0);
        positionField = triMesh.decl.findField(VertexFieldSemantic.POSITION);
        normalField = triMesh.decl.findField(VertexFieldSemantic.NORMAL);
        uvField = triMesh.decl.findField(VertexFieldSemantic.UV);
        for (int i = 0; i < triMesh.getVerticesCount(); i++) {
            vertex.index = i;
            FVector3 position = Matrix4.mul(transform, vertex.readFVector3(positionField));

            writeFloat3Line(emitter, "v", position.x, position.y, position.z);
        }
        if (normalField != null) {
            // Normals go through the inverse transpose with w set to 0, so translation is dropped,
            // and are then normalized.
            Matrix4 normalTransform = transform.inverse().transpose();
            for (int i = 0; i < triMesh.getVerticesCount(); i++) {
                vertex.index = i;
                FVector3 normal = new FVector3(new Vector3(Matrix4.mul(normalTransform, new Vector4(new Vector3(vertex.readFVector3(normalField)), 0))).normalize());

                writeFloat3Line(emitter, "vn", normal.x, normal.y, normal.z);
            }
        }
        if (uvField != null) {
            for (int i = 0; i < triMesh.getVerticesCount(); i++) {
                FVector2 uv;
                vertex.index = i;
                uv = vertex.readFVector2(uvField);
                // The third texture-coordinate component is always written as 0.
                writeFloat3Line(emitter, "vt", uv.x, uv.y, 0);
            }
        }
        if (context.options.getVerbose()) {
            emitter.write(String.format("# %d vertices", triMesh.getVerticesCount()));
            emitter.writeNewLine();
        }
        emitter.writeNewLine();
        emitter.write("g ");
        emitter.write(nodeName);
        emitter.writeNewLine();
        Material material;
        if ((material = node.getMaterial()) != null) {
            String materialName = materialName(material);
            emitter.write("usemtl ");
            emitter.write(materialName);
            emitter.writeNewLine();
        }
        // The counter makes successive groups 1, 2, 4 and so on. Java masks the shift count to
        // five bits, so the 32nd object gets 1 << 31, which is negative, and the 33rd gets 1
        // again.
        int smoothId = (1 << context.smoothingGroup++);
        emitter.write("s ");
        emitter.writeInt(smoothId);
        emitter.writeNewLine();
        // Integer division drops a trailing one or two indices that do not form a full triangle.
        int polygonCount = triMesh.faceIndices.size() / 3;
        int pos = 0;
        for (int i = 0; i < polygonCount; i++) {
            emitter.write("f");
            for (int j = 0; j < 3; j++) {
                // Positions, normals and UVs are per vertex and written in the same order, so one
                // local index fills every slot, offset by each kind's own base. Indices are 1-based
                // because the bases start at 1.
                int localIndex = triMesh.faceIndices.values[pos++];
                int vertexIndex = localIndex + context.vertexBase;
                emitter.writeChar(' ');
                emitter.writeInt(vertexIndex);
                emitter.writeChar('/');
                // With no UV field the slot after the slash stays empty. Local index 0 with all
                // bases at 1 gives " 1/1/1" when UVs and normals exist, " 1//1" with normals only,
                // and " 1/" with neither.
                if (uvField != null) {
                    emitter.writeInt(localIndex + context.texCoordBase);
                }
                if (normalField != null) {
                    emitter.write("/");
                    emitter.writeInt(localIndex + context.normalBase);
                }
            }
            emitter.writeNewLine();
        }
        if (context.options.getVerbose()) {
            emitter.write(String.format("#%d polygons", polygonCount));
            emitter.writeNewLine();
        }
        emitter.writeNewLine();
        // The bases advance only after the faces are written, and normal and UV bases move only
        // when this mesh wrote those lines.
        context.vertexBase += triMesh.getVerticesCount();
        if (normalField != null) {
            context.normalBase += triMesh.getVerticesCount();
        }
        if (uvField != null) {
            context.texCoordBase += triMesh.getVerticesCount();
        }
    }

    /**
     * Writes the group line first, then the control points transformed by the node's global
     * transform (and the context flip matrix, if set) and multiplied by the unit scale when that
     * option is on. Next come the expanded normals and diffuse UVs. Faces are written only for a
     * Mesh when the point-cloud option is off, so other geometry produces vertex lines only.
     */
    private void writeGeometry(Node node, Geometry geometry, String nodeName, TextEmitter emitter, ExportContext context) throws IOException {
        emitter.write("g ");
        emitter.write(nodeName);
        emitter.writeNewLine();
        emitter.writeNewLine();
        if (context.options.getVerbose()) {
            emitter.write("#");
            emitter.writeNewLine();
            emitter.write("# object " + nodeName);
            emitter.writeNewLine();
            emitter.write("#");
            emitter.writeNewLine();
        }

        emitter.writeNewLine();
        Matrix4 transform = node.evaluateGlobalTransform(true);
        TransformMatrices.decomposeRotation(transform);
        if (context.flipMatrix != null) {
            transform.copyFrom(Matrix4.mul(context.flipMatrix, transform));
        }
        boolean serializeW = context.options.getSerializeW();
        // An identity transform skips the per-point matrix multiplication.
        boolean isIdentity = transform.isIdentity();
        Vector4 v = new Vector4();
        // The scale factor applies to x, y and z but never to w.
        double scaleFactor = context.options.getApplyUnitScale() ? context.scene.getAssetInfo().getUnitScaleFactor() : 1;
        for (int i = 0; i < geometry.controlPoints.size(); i++) {
            v.copyFrom(geometry.controlPoints.getVector(i));
            if (!isIdentity) {
                v.copyFrom(Matrix4.mul(transform, v));
            }
            if (serializeW) {
                writeFloat4Line(emitter, "v",
                        (float) (v.x * scaleFactor), (float) (v.y * scaleFactor), (float) (v.z * scaleFactor),
                        (float) v.w);
            } else {
                writeFloat3Line(emitter, "v",
                        (float) (v.x * scaleFactor), (float) (v.y * scaleFactor), (float) (v.z * scaleFactor));
            }
        }
        if (context.options.getVerbose()) {
            emitter.write(String.format("# %d vertices", geometry.controlPoints.size()));
            emitter.writeNewLine();
        }
        emitter.writeNewLine();
        VertexElement normalsNormalsElement = geometry.getElement(VertexElementType.NORMAL);
        // The normal element is used only if it is a VertexElementNormal. buildVertexData returns
        // null when the element is missing, the geometry is not a Mesh, or the indices cannot be
        // expanded, and a null result writes no lines.
        IndexedVertices normalElementData = buildVertexData(geometry, normalsNormalsElement instanceof VertexElementNormal ? (VertexElementNormal) normalsNormalsElement : null);
        IndexedVertices uvsData = buildVertexData(geometry, geometry.getVertexElementOfUV(TextureMapping.DIFFUSE));
        // Normals get the inverse transpose of the position transform; UVs pass a null matrix and
        // are written unchanged.
        writeElementData(emitter, normalElementData, "vn", "vertex normals", transform.inverse().transpose(), context);
        writeElementData(emitter, uvsData, "vt", "texture coords", null, context);
        Mesh mesh;
        if ((mesh = (geometry instanceof Mesh) ? (Mesh) geometry : null) != null && !context.options.getPointCloud()) {
            VertexElement materialElement;
            // Faces are split by material only when the material element has indices and is not
            // mapped ALL_SAME.
            if ((materialElement = mesh.getElement(VertexElementType.MATERIAL)) != null && materialElement.indices.size() > 0 && materialElement.mappingMode != MappingMode.ALL_SAME) {
                // Counts polygons per material index, and the array grows whenever an index
                // reaches its length. Indices [0, 2, 0] give counts [2, 0, 1] and a maximum of 2,
                // so groups are written for materials 0 and 2 and material 1 is skipped.
                int[] partitionSizes = new int[materialElement.indices.size()];
                int maxMaterialIndex = 0;
                for (int i = 0; i < materialElement.indices.size(); i++) {
                    int materialIndex;
                    if ((materialIndex = materialElement.indices.values[i]) > maxMaterialIndex) {
                        maxMaterialIndex = materialIndex;
                    }
                    if (materialIndex >= partitionSizes.length) {
                        partitionSizes = Arrays.copyOf(partitionSizes, materialIndex + 1);
                    }
                    partitionSizes[materialIndex]++;
                }
                for (int i = 0; i <= maxMaterialIndex; i++) {
                    if (partitionSizes[i] == 0) {
                        continue;
                    }
                    String partitionMeshName = nodeName + "_" + i;
                    writeMeshGroups(emitter, context, node, mesh, i, normalElementData, uvsData);
                }
            } else {
                // Index -1 writes every polygon in one group, using the node's own material.
                writeMeshGroups(emitter, context, node, mesh, -1, normalElementData, uvsData);
            }
        }
        // The normal and UV bases advance by the number of distinct data vectors written, not by
        // the expanded per-corner count.
        context.vertexBase += geometry.controlPoints.count;
        if (uvsData != null) {
            context.texCoordBase += uvsData.vertices.size();
        }
        if (normalElementData != null) {
            context.normalBase += normalElementData.vertices.size();
        }
    }

    private void writeElementData(TextEmitter fs, IndexedVertices data, String name, String desc, Matrix4 normalTransform, ExportContext context) throws IOException {
        // A missing element writes nothing, not even the trailing blank line.
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.vertices.size(); i++) {
            // data.vertices is the element's own data, so each vector is turned as it is written:
            // by the inverse transpose of the positions' transform, without translation, to unit length.
            FVector3 v = normalTransform != null ? new FVector3(new Vector3(Matrix4.mul(normalTransform, new Vector4(new Vector3(data.vertices.getVector3(i)), 0))).normalize()) : data.vertices.getVector3(i);
            writeFloat3Line(fs, name, v.x, v.y, v.z);
        }
        if (context.options.getVerbose()) {
            fs.write(String.format("# %d %s", data.vertices.size(), desc));
            fs.writeNewLine();
        }
        fs.writeNewLine();
    }

    /**
     * index selects which polygons to write: -1 means all of them, and any other value means only
     * polygons whose material index matches. posBase tracks each polygon's first position in the
     * expanded normal and UV index arrays.
     */
    private void writeMeshGroups(TextEmitter emitter, ExportContext context, Node node, Mesh mesh, int index, IndexedVertices normals, IndexedVertices texCoords) throws IOException {
        VertexElement materialElement = mesh.getElement(VertexElementType.MATERIAL);
        // An index inside the node's material list picks that material; -1 or an index out of
        // range falls back to the node's single material.
        Material material =
                (index >= 0 && index < node.getMaterials().size()) ? node.getMaterials().get(index) :
                        node.getMaterial();
        if (material != null) {
            String materialName = materialName(material);
            emitter.write(String.format("usemtl %s", materialName));
            emitter.writeNewLine();
        }
        int smoothId = (1 << context.smoothingGroup++);
        emitter.write("s ");
        emitter.writeInt(smoothId);
        emitter.writeNewLine();
        int posBase = 0;
        // The buffer is sized to the largest polygon and reused for every polygon.
        int[] indices = new int[mesh.polygons.computeMaxSize()];
        for (int i = 0; i < mesh.polygons.size(); i++) {
            int count = mesh.polygons.copyPolygon(i, indices);
            int vertexIndex, text, norm;
            // Skipped polygons still advance posBase, because the expanded indices cover every
            // polygon in order. With polygons of 3 and 4 corners, the second one reads entries 3
            // to 6 whether or not the first was written.
            if (index != -1 && materialElement.indices.values[i] != index) {
                posBase += count;
                continue;
            }
            emitter.write("f");
            for (int j = 0; j < count; j++) {
                emitter.writeChar(' ');
                emitter.writeInt(indices[j] + context.vertexBase);
                // The slash is written only when UVs or normals exist; with normals but no UVs a
                // corner reads "v//n".
                if (texCoords != null || normals != null) {
                    emitter.writeChar('/');
                    vertexIndex = posBase + j;
                    if (texCoords != null) {
                        text = texCoords.indices[vertexIndex] + context.texCoordBase;
                        emitter.writeInt(text);
                    }
                    if (normals != null) {
                        // A corner past the end of the expanded normal indices gets no normal
                        // part.
                        if (vertexIndex < normals.indices.length) {
                            emitter.writeChar('/');
                            norm = normals.indices[vertexIndex] + context.normalBase;
                            emitter.writeInt(norm);
                        }

                    }
                }
            }

            emitter.writeNewLine();
            posBase += count;
        }
        if (context.options.getVerbose()) {
            // The verbose count is the mesh's total polygon count, even when this group wrote only
            // some of them.
            emitter.write(String.format("#%d polygons", mesh.polygons.size()));
            emitter.writeNewLine();
        }
        emitter.writeNewLine();
    }

    /**
     * Works like writeFloat3Line but adds w as a fourth component.
     */
    private void writeFloat4Line(TextEmitter emitter, String prefix, float x, float y, float z, float w) throws IOException {
        lineBuffer.setLength(0);
        emitter.write(prefix);
        emitter.writeChar(' ');
        lineBuffer.append(Float.toString(x));
        lineBuffer.append(' ');
        lineBuffer.append(Float.toString(y));
        lineBuffer.append(' ');
        lineBuffer.append(Float.toString(z));
        lineBuffer.append(' ');
        lineBuffer.append(Float.toString(w));
        emitter.write(lineBuffer);
        emitter.writeNewLine();
    }

    /**
     * A null material gives null, and a material with no name gives "mat_" plus its hash code. The
     * same call names both newmtl and usemtl, so the two lines agree within one export.
     */
    private static String materialName(Material mat) {
        if (mat == null) {
            return null;
        }
        return mat.getName() == null || mat.getName().length() == 0 ? "mat_" + Objects.hashCode(mat) : mat.getName();
    }

    /**
     * Returns null for a missing element, for geometry that is not a Mesh, or when the indices
     * cannot be expanded. Otherwise it pairs the element's data with indices that writeMeshGroups
     * reads by position in the polygon-corner sequence.
     */
    private static IndexedVertices buildVertexData(Geometry geom, VertexElementFVector element) {
        if (element == null) {
            return null;
        }
        Mesh mesh;
        if ((mesh = (geom instanceof Mesh) ? (Mesh) geom : null) == null) {
            return null;
        }
        int[] indices;
        if ((indices = ElementMapper.expandIndices((VertexElement) element, mesh)) == null) {
            return null;
        }
        return new IndexedVertices(element.data, indices);
    }

    public ObjExporter() {
        try {
            this.lineBuffer = new StringBuilder();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Holds the state that is shared across objects in one export.
     */
    final static class ExportContext {
        int vertexBase;
        int normalBase;
        int texCoordBase;
        ObjSaveOptions options;
        int smoothingGroup;
        int materialVersion;
        String materialLibName;
        Scene scene;
        Matrix4 flipMatrix;

        ExportContext() {
            flipMatrix = null;
            // The bases start at 1 because OBJ indices are 1-based, so a mesh's local index 0 is
            // written as 1 plus everything written before it.
            this.vertexBase = this.normalBase = this.texCoordBase = 1;
            this.smoothingGroup = 0;
            this.materialVersion = 0;
        }
    }

    /**
     * vertices holds the element's data, and each entry of indices names the data entry used by
     * one polygon corner.
     */
    final static class IndexedVertices {
        CurveData vertices;
        int[] indices;

        IndexedVertices(CurveData store, int[] indices) {
            this.vertices = store;
            this.indices = indices;
        }
    }
}
