/*
 * Reads Wavefront OBJ text one keyword line at a time and turns it into scene nodes. importInto
 * reads each line with readKeyword, then sends positions, normals, texture coordinates, faces and
 * group and material changes into an ObjMeshBuilder. Materials come from mtllib files, which
 * loadMaterials parses into a name map that later usemtl lines consult. When the stream ends,
 * buildObjects makes one mesh per group that has faces, through createMesh, and may make a point
 * cloud from the raw positions. The read buffers and the vertex pool are instance state, so one
 * importer must not run two imports at once.
 */
package com.aspose.threed;
import com.aspose.threed.utils.AsposeUtils;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * This importer supports reading Wavefront OBJ files.
 */
final class ObjImporter implements Importer
{
    /**
     * Shared by createMesh for positions, UVs and normals in turn; each use starts with reset on
     * the matching source list.
     */
    private VertexRemapper vertexPool;
    /**
     * readChar pops from here before reading the stream; readKeyword pushes at most one character
     * per call.
     */
    private char[] pushback;
    private int pushbackCount;
    private int[] indexBuffer;
    /**
     * Keywords longer than this buffer are cut at 10 bytes.
     */
    private byte[] keywordBuffer;
    /**
     * Keyword arguments are copied here and wrapped without copying, so an argument stays valid
     * only until the next readKeyword call.
     */
    private char[] lineBuffer;
    private Utf8TextReader reader;
    private com.aspose.threed.SceneBuilder sceneBuilder;
    
    public ObjImporter() {
        super();
        this.vertexPool = new VertexRemapper();
        this.pushback = new char[10];
        this.indexBuffer = new int[10];
        this.keywordBuffer = new byte[10];
        this.lineBuffer = new char[4096];
    }
    
    /**
     * Quotes are removed only when the first and last characters are the same quote and the text
     * is at least two long: "\"box\"" gives box, while a lone quote character is returned as is.
     */
    private static String unquote(final CharSequence input) {
        if (input.length() == 0) {
            return "";
        }
        String name = null;
        final char startQuote = input.charAt(0);
        final char endQuote = input.charAt(input.length() - 1);
        if (input.length() >= 2 && (startQuote == '\'' || startQuote == '\"') && startQuote == endQuote) {
            name = ValueHelpers.asString(input.subSequence(1, 1 + input.length() - 2));
        }
        else {
            name = ValueHelpers.asString(input);
        }
        return name;
    }
    
    /**
     * Groups without faces produce no node; each mesh node is named after its group and gets the
     * group's materials in list order.
     */
    private void buildObjects(final ObjMeshBuilder builder, final Scene scene) throws ImportException {
        for (final MeshImportState group : builder.groups) {
            final Mesh mesh = group.vertexBuffers.isEmpty() ? null : this.createMesh(builder, group);
            if (mesh != null) {
                final Node node = this.sceneBuilder.addNamedChild(scene.getRootNode(), group.name, mesh);
                if (group.materials.isEmpty()) {
                    continue;
                }
                for (final Material material : group.materials) {
                    this.sceneBuilder.addMaterial(node, material);
                }
            }
        }
        // If the last group has no faces but positions were read, every position becomes a point
        // cloud under the root, even positions that earlier groups used.
        if (builder.currentGroup == null || builder.currentGroup.vertexBuffers.isEmpty()) {
            final PointCloud cloud = (builder.vertices.size() == 0) ? null : this.createPointCloud(builder);
            if (cloud != null) {
                this.sceneBuilder.addChildWithEntity(scene.getRootNode(), cloud);
            }
        }
    }
    
    /**
     * Builds a mesh from one group's faces, then adds a per-polygon material element and
     * per-corner UV and normal elements when the data allows it.
     */
    private Mesh createMesh(final ObjMeshBuilder builder, final MeshImportState group) throws ImportException {
        Mesh mesh = new Mesh();
        Vector4[] array = null;
        final FaceVertex minPosition = Struct.byVal(group.minPosition);
        // When this test holds, indices go through vertexPool, which keeps only the referenced
        // positions; otherwise the group's position range is copied as one block and indices are
        // shifted.
        if (group.minPosition.vertexIndex - 1 < group.maxTexCoord.vertexIndex || group.maxPosition.vertexIndex - 1 >= group.minTexCoord.vertexIndex) {
            this.vertexPool.reset(builder.vertices);
            if (builder.vertices.size() == 0) {
                throw new ImportException(StringTable.getString7());
            }
            for (int i = 0; i < group.vertexBuffers.size(); ++i) {
                final FaceVertex[] vertexBuffer = group.vertexBuffers.get(i);
                final int polygonSize = vertexBuffer.length;
                int[] indexBuffer = this.ensureIndexCapacity(polygonSize);
                for (int j = 0; j < polygonSize; ++j) {
                    int vertexIndex = vertexBuffer[j].vertexIndex;
                    if (vertexIndex > 0) {
                        --vertexIndex;
                    }
                    else {
                        // Non-positive indices are counted back from group.vertexTotal +
                        // group.normalTotal: -1 with a sum of 10 becomes 9.
                        vertexIndex = group.vertexTotal + group.normalTotal + vertexIndex;
                    }
                    indexBuffer[j] = this.vertexPool.remapIndex(vertexIndex);
                }
                // The reused index buffer can be longer than this polygon, so the explicit count
                // limits what is added.
                mesh.polygons.addPolygonRange(indexBuffer, 0, polygonSize);
            }
            array = this.vertexPool.toVector4Array();
            mesh.controlPoints.setFromVectors(array);
        }
        else {
            // Copies positions minPosition-1 through maxPosition-1: with min 5 and max 8, source
            // entries 4 to 7 become control points 0 to 3.
            final CurveData vertexList = CurveData.ofVector4(0);
            mesh.controlPoints.clear();
            copyRange(builder.vertices, vertexList, group.minPosition.vertexIndex - 1, group.maxPosition.vertexIndex - 1);
            mesh.controlPoints.appendFrom(vertexList);
            for (int i = 0; i < group.vertexBuffers.size(); ++i) {
                final FaceVertex[] vertexBuffer = group.vertexBuffers.get(i);
                final int polygonSize = vertexBuffer.length;
                final int[] indexBuffer = this.ensureIndexCapacity(polygonSize);
                for (int j = 0; j < polygonSize; ++j) {
                    // Continuing that example, face index 6 becomes 6 - 5 = 1, which is source
                    // entry 5 and is now control point 1.
                    indexBuffer[j] = vertexBuffer[j].vertexIndex - minPosition.vertexIndex;
                }
                mesh.polygons.addPolygonRange(indexBuffer, 0, polygonSize);
            }
        }
        // A material element is added only for groups with more than one material; group.indices
        // supplies one material index per polygon.
        if (group.materials.size() > 1) {
            final VertexElementMaterial vertexElementMaterial = (VertexElementMaterial)this.sceneBuilder.createVertexElement(mesh, VertexElementType.MATERIAL, MappingMode.POLYGON, ReferenceMode.INDEX);
            vertexElementMaterial.indices.addAll(group.indices);
        }
        // UVs come from builder.normals, which holds the vt lines; one index per polygon corner
        // points into the element's data.
        if (group.minPosition.texCoordIndex > 0 && builder.normals.size() > 0) {
            final VertexElementUV vertexElementUV = ((VertexElementUV)this.sceneBuilder.createVertexElement(mesh, VertexElementType.UV, MappingMode.POLYGON_VERTEX, ReferenceMode.INDEX_TO_DIRECT));
            vertexElementUV.indices.ensureCapacity(group.vertexOffset);
            // As with positions, the pool path keeps only the referenced entries, and the other
            // path copies the group's contiguous range.
            if (group.minPosition.texCoordIndex - 1 < group.maxTexCoord.texCoordIndex || group.maxPosition.texCoordIndex - 1 >= group.minTexCoord.texCoordIndex) {
                this.vertexPool.reset(builder.normals);
                for (int i = 0; i < group.vertexBuffers.size(); ++i) {
                    final FaceVertex[] vertexBuffer = group.vertexBuffers.get(i);
                    for (int j = 0; j < vertexBuffer.length; ++j) {
                        int texCoordIndex = vertexBuffer[j].texCoordIndex;
                        if (texCoordIndex > 0) {
                            --texCoordIndex;
                        }
                        else {
                            // A relative index of -1 with normalOffset + texCoordOffset of 8
                            // resolves to 7.
                            texCoordIndex = group.normalOffset + group.texCoordOffset + texCoordIndex;
                        }
                        final int remapIndex = this.vertexPool.remapIndex(texCoordIndex);
                        vertexElementUV.indices.appendInt(remapIndex);
                    }
                }
                // The data is filled only after every index is remapped, so the indices and data
                // describe the same compacted set.
                vertexElementUV.data.assignFrom(this.vertexPool.buildMesh2());
            }
            else {
                // With a texCoordIndex range of 3 to 6, entries 2 to 5 are copied and corner index
                // 4 becomes 4 - 3 = 1.
                copyRange(builder.normals, vertexElementUV.data, group.minPosition.texCoordIndex - 1, group.maxPosition.texCoordIndex - 1);
                for (int i = 0; i < group.vertexBuffers.size(); ++i) {
                    final FaceVertex[] vertexBuffer = group.vertexBuffers.get(i);
                    for (int j = 0; j < vertexBuffer.length; ++j) {
                        final int texCoordIndex = vertexBuffer[j].texCoordIndex - minPosition.texCoordIndex;
                        vertexElementUV.indices.appendInt(texCoordIndex);
                    }
                }
            }
        }
        // Normals come from builder.indices, which holds the vn lines, and follow the same
        // two-path scheme as UVs.
        if (group.minPosition.normalIndex > 0 && builder.indices.size() > 0) {
            final VertexElementNormal vertexElementNormal = (VertexElementNormal)this.sceneBuilder.createVertexElement(mesh, VertexElementType.NORMAL, MappingMode.POLYGON_VERTEX, ReferenceMode.INDEX_TO_DIRECT);
            vertexElementNormal.indices.ensureCapacity(group.vertexOffset);
            if (group.minPosition.normalIndex - 1 < group.maxTexCoord.normalIndex || group.maxPosition.normalIndex - 1 >= group.minTexCoord.normalIndex) {
                this.vertexPool.reset(builder.indices);
                for (int i = 0; i < group.vertexBuffers.size(); ++i) {
                    final FaceVertex[] vertexBuffer = group.vertexBuffers.get(i);
                    for (int j = 0; j < vertexBuffer.length; ++j) {
                        int normalIndex = vertexBuffer[j].normalIndex;
                        // Relative vn indices resolve against group.texCoordTotal + group.faceCount.
                        if (normalIndex > 0) {
                            --normalIndex;
                        }
                        else {
                            normalIndex = group.texCoordTotal + group.faceCount + normalIndex;
                        }
                        final int remapIndex = this.vertexPool.remapIndex(normalIndex);
                        vertexElementNormal.indices.appendInt(remapIndex);
                    }
                }
                vertexElementNormal.data.assignFrom(this.vertexPool.buildMesh3());
            }
            else {
                // The range is inclusive at both ends, as copyRange computes the length as end -
                // start + 1.
                copyRange(builder.indices, vertexElementNormal.data, group.minPosition.normalIndex - 1, group.maxPosition.normalIndex - 1);
                for (int i = 0; i < group.vertexBuffers.size(); ++i) {
                    final FaceVertex[] vertexBuffer = group.vertexBuffers.get(i);
                    for (int j = 0; j < vertexBuffer.length; ++j) {
                        final int normalIndex = vertexBuffer[j].normalIndex - minPosition.normalIndex;
                        vertexElementNormal.indices.appendInt(normalIndex);
                    }
                }
            }
        }
        return mesh;
    }
    
    /**
     * Positions become control points; if any vn lines were read, they are attached directly, one
     * per control point.
     */
    private PointCloud createPointCloud(final ObjMeshBuilder builder) {
        final PointCloud pointCloud = new PointCloud();
        pointCloud.controlPoints.appendFrom(builder.vertices);
        if (builder.indices.size() > 0) {
            final VertexElementNormal vertexElementNormal = (VertexElementNormal)this.sceneBuilder.createVertexElement(pointCloud, VertexElementType.NORMAL, MappingMode.CONTROL_POINT, ReferenceMode.DIRECT);
            vertexElementNormal.data.appendStore(builder.indices);
        }
        return pointCloud;
    }
    
    /**
     * The buffer only grows and is shared by every polygon, so its contents are overwritten on
     * each call.
     */
    private int[] ensureIndexCapacity(final int size) {
        if (size > this.indexBuffer.length) {
            this.indexBuffer = new int[size];
        }
        return this.indexBuffer;
    }
    
    /**
     * Replaces the destination contents with source entries start through end inclusive, for
     * example 4 entries when start is 4 and end is 7.
     */
    private static void copyRange(final CurveData source, final CurveData destination, final int start, final int end) {
        final int length = end - start + 1;
        destination.clear();
        destination.setComponents(source.getComponents());
        source.copyTo(start, length, destination, 0);
    }
    
    /**
     * Returns -1 at the end of the stream, the same as the reader.
     */
    private int readChar() throws IOException {
        if (this.pushbackCount == 0) {
            return this.reader.read();
        }
        return this.pushback[--this.pushbackCount];
    }
    
    /**
     * Returns -1 at the end of input, 0 for an unrecognised keyword, and otherwise the code that
     * importInto's switch handles; the rest of the line, with trailing whitespace trimmed, goes
     * into argument[0].
     */
    private int readKeyword(final Utf8TextReader source, final CharSequence[] argument) throws IOException {
        int ch;
        while (true) {
            ch = this.readChar();
            if (ch != -1 && Character.isWhitespace((char)ch)) {
                continue;
            }
            if (ch == -1) {
                argument[0] = "";
                return -1;
            }
            // Character 35 is '#'; a comment line is skipped through its newline, and the scan for
            // a keyword starts again.
            if (ch != 35) {
                break;
            }
            // skip the rest of a comment line
            while (ch != -1 && ch != 10) {
                ch = this.readChar();
            }
        }
        int keywordLength = 0;
        // The keyword ends at the first whitespace or at the end of input.
        while (ch != -1 && !Character.isWhitespace((char)ch) && keywordLength < this.keywordBuffer.length) {
            this.keywordBuffer[keywordLength++] = (byte)ch;
            ch = this.readChar();
        }
        // skip blanks after the keyword and push back the first character of the argument
        do {
            // A newline that already ends the keyword is not read past; pushing it back makes the
            // argument empty. For "g\n" the argument is "", and for "v 1 2 3" the '1' is pushed
            // back and the argument is "1 2 3".
            if (ch != 10) {
                ch = this.readChar();
            }
            if (ch == 10 || ch != -1 && !Character.isWhitespace((char)ch)) {
                this.pushback[this.pushbackCount++] = (char)ch;
                break;
            }
        } while (ch != -1);
        // The argument holds at most 4096 characters and stops at the newline, which is consumed.
        ch = this.readChar();
        int lineLength = 0;
        int limit = this.lineBuffer.length;
        while (ch != -1 && ch != 10 && lineLength < limit) {
            this.lineBuffer[lineLength++] = (char)ch;
            ch = this.readChar();
        }
        while (lineLength > 0 && Character.isWhitespace(this.lineBuffer[lineLength - 1])) {
            --lineLength;
        }
        argument[0] = CharBuffer.wrap(this.lineBuffer, 0, 0 + lineLength);
        // The codes are g 2, o 3, v 4, vn 5, vt 6, usemtl 9, mtllib 1 and f 8; importInto has no
        // case for 0, so other keywords are skipped.
        int keyword = 0;
        if (ValueHelpers.compareBytes(this.keywordBuffer, "g", keywordLength) == 0) {
            keyword = 2;
        }
        else if (ValueHelpers.compareBytes(this.keywordBuffer, "o", keywordLength) == 0) {
            keyword = 3;
        }
        else if (ValueHelpers.compareBytes(this.keywordBuffer, "v", keywordLength) == 0) {
            keyword = 4;
        }
        else if (ValueHelpers.compareBytes(this.keywordBuffer, "vn", keywordLength) == 0) {
            keyword = 5;
        }
        else if (ValueHelpers.compareBytes(this.keywordBuffer, "vt", keywordLength) == 0) {
            keyword = 6;
        }
        else if (ValueHelpers.compareBytes(this.keywordBuffer, "usemtl", keywordLength) == 0) {
            keyword = 9;
        }
        else if (ValueHelpers.compareBytes(this.keywordBuffer, "mtllib", keywordLength) == 0) {
            keyword = 1;
        }
        else if (ValueHelpers.compareBytes(this.keywordBuffer, "f", keywordLength) == 0) {
            keyword = 8;
        }
        return keyword;
    }
    
    private static Pattern whitespacePattern = Pattern.compile("\\s+", 0);
    
    /**
     * Fills materials from an MTL file; if config is null or openFile returns no stream, nothing
     * is added and no error is raised.
     */
    private void loadMaterials(final HashMap<String, Material> materials, final String fileName, final IOConfig config) throws IOException {
        final Stream stream = config == null ? null : config.openFile(fileName);
        final String[] lastKeyValue = new String[1];
        final String[] keyword = new String[1];
        if (stream == null) {
            return;
        }
        config.setEncoding(StandardCharsets.UTF_8);
        try (final Utf8TextReader reader = new Utf8TextReader(stream)) {
            PhongMaterial current = null;
            while (!reader.endOfStream()) {
                final String line = reader.readLine();
                final boolean readNextKeyValue = readNextKeyValue(line, lastKeyValue, keyword);
                if (!readNextKeyValue) {
                    continue;
                }
                final String key = lastKeyValue[0];
                final String value = keyword[0];
                final String lowerCase = key.toLowerCase();
                // newmtl starts a material and registers it under its name, so a later duplicate
                // name replaces the earlier map entry; property lines before any newmtl are
                // ignored because current is null.
                if ("newmtl".equals(lowerCase)) {
                    current = new PhongMaterial(value);
                    materials.put(value, current);
                }
                else if ("illum".equals(lowerCase)) {
                    continue;
                }
                else if ("kd".equals(lowerCase)) {
                    if (current != null) {
                        current.setDiffuseColor(ValueHelpers.parseVector3(value));
                    }
                }
                else if ("ka".equals(lowerCase)) {
                    if (current != null) {
                        current.setAmbientColor(ValueHelpers.parseVector3(value));
                    }
                }
                else if ("ks".equals(lowerCase)) {
                    if (current != null) {
                        current.setSpecularColor(ValueHelpers.parseVector3(value));
                    }
                }
                else if ("tf".equals(lowerCase)) {
                    if (current != null) {
                        current.setTransparentColor(ValueHelpers.parseVector3(value));
                    }
                }
                else if ("map_kd".equals(lowerCase)) {
                    if (current != null) {
                        final Texture texture = new Texture("");
                        texture.setFileName(config.resolveFileName(value, value));
                        current.setTexture("DiffuseColor", texture);
                    }
                }
                else if ("map_ns".equals(lowerCase) || "map_ks".equals(lowerCase)) {
                    // Unlike map_kd, these keys also skip an empty file name.
                    final boolean hasValue = value != null && value.length() != 0;
                    if (!hasValue || current == null) {
                        continue;
                    }
                    final Texture texture = new Texture("");
                    texture.setFileName(config.resolveFileName(value, value));
                    current.setTexture("SpecularColor", texture);
                }
                else if ("map_ke".equals(lowerCase)) {
                    loadTexture(config, current, value, "EmissiveColor");
                }
                else if ("map_pr".equals(lowerCase)) {
                    loadTexture(config, current, value, "MetallicRoughness");
                }
                else if ("map_pm".equals(lowerCase)) {
                    loadTexture(config, current, value, "MetallicRoughness");
                }
                else if ("map_bump".equals(lowerCase) || "norm".equals(lowerCase) || "bump".equals(lowerCase)) {
                    loadTexture(config, current, value, "NormalMap");
                }
                else if ("ns".equals(lowerCase)) {
                    if (current == null) {
                        continue;
                    }
                    current.setShininess(ValueHelpers.parseDouble(value));
                }
                else if ("pm".equals(lowerCase) || "pr".equals(lowerCase)) {
                    continue;
                }
                "ni".equals(lowerCase);
            }
        }
    }
    
    private static void loadTexture(final IOConfig config, final PhongMaterial material, final String fileName, final String slot) {
        if (material != null) {
            final Texture texture = new Texture("");
            texture.setFileName(config.resolveFileName(fileName, fileName));
            material.setTexture(slot, texture);
        }
    }
    
    /**
     * Splits a line into K[0] and V[0] at the first space and returns false for null or for lines
     * left empty after removing comments. For "Kd  0.5\t0.5 0.5 # red", runs of whitespace
     * collapse to one space, the comment is removed, and the result is K "Kd" and V "0.5 0.5 0.5".
     */
    private static boolean readNextKeyValue(final String line, final String[] K, final String[] V) {
        boolean found;
        K[0] = "";
        V[0] = "";
        if (line == null) {
            found = false;
        }
        else {
            // Because whitespace is collapsed first, the single-space search below separates the
            // key from the value.
            String s = ObjImporter.whitespacePattern.matcher(line).replaceAll(" ").trim();
            int index = s.indexOf(35);
            // Only the first '#' is checked, so a special value stops any later '#' from being
            // treated as a comment.
            if (index != -1) {
                // "#IND" and "#QNAN" are numeric values, not comments
                final boolean isSpecialValue = ValueHelpers.regionMatches(s, index, "#IND", false) || ValueHelpers.regionMatches(s, index, "#QNAN", false);
                if (isSpecialValue) {
                    index = -1;
                }
            }
            if (index != -1) {
                s = TextHelper.trimEnd(s.substring(0, index));
            }
            if (s == null || s.length() == 0) {
                found = false;
            }
            else {
                final int separator = s.indexOf(32);
                if (separator == -1) {
                    K[0] = s;
                }
                else {
                    K[0] = s.substring(0, separator);
                    V[0] = s.substring(separator + 1);
                }
                found = true;
            }
        }
        return found;
    }
    
    @Override
    public final void importInto(final ImportContext context) throws IOException {
        // The reader is set up for UTF-8 whatever encoding the config had before.
        context.getConfig().setEncoding(StandardCharsets.UTF_8);
        this.reader = new Utf8TextReader(context.getStream());
        final Scene scene = context.getScene();
        final IOConfig config = context.getConfig();
        final ObjImporter instance = this;
        final HashMap<String, Material> hashMap = new HashMap<String, Material>();
        // Options come from the config through the OBJ option factory, and they decide material
        // loading and normal normalisation below.
        final ObjLoadOptions safeOptions = IOConfig.resolve(ObjLoadOptions.objLoadOptionsFactory, config);
        final CharSequence[] array = new CharSequence[1];
        final Material[] candidate = new Material[1];
        instance.sceneBuilder = com.aspose.threed.SceneBuilder.create(scene, safeOptions);
        final ObjMeshBuilder builder = new ObjMeshBuilder();
        final boolean normalizeNormal = safeOptions.getNormalizeNormal();
        scene.getAssetInfo().setAxisSystem(ObjFormat.defaultAxisSystem);
        // The loop ends either at end of stream or when readKeyword finds only whitespace and
        // comments left.
        while (!instance.reader.endOfStream()) {
            int readKeyword = instance.readKeyword(instance.reader, array);
            final CharSequence charSequence = array[0];
            if (-1 == readKeyword) {
                break;
            }
            // Cancellation is checked once per keyword line, so a long single line is read in full
            // before the check.
            Cancellation.checkCancelled(config.cancellationToken);
            switch (readKeyword) {
                // An mtllib line must come before the usemtl lines that name its materials,
                // because only loaded materials are in hashMap.
                case 1:
                    if (safeOptions.getEnableMaterials()) {
                        instance.loadMaterials(hashMap, unquote(charSequence), config);
                        continue;
                    }
                    continue;
                case 2:
                // g and o are handled the same way: each starts a new group named by its unquoted
                // argument.
                case 3: {
                    builder.beginGroup(unquote(charSequence));
                    continue;
                }
                case 4: {
                    // Positions that appear before any g or o line go into an unnamed group.
                    if (builder.currentGroup == null) {
                        builder.beginGroup("");
                    }
                    builder.vertices.addVector4(ValueHelpers.parseFVector4(charSequence));
                    continue;
                }
                case 5: {
                    final FVector3 normal = ValueHelpers.parseFVector3(charSequence);
                    if (normalizeNormal) {
                        normal.copyFrom(normal.normalize());
                    }
                    // vn normals are stored in builder.indices, which createMesh and
                    // createPointCloud read as normals.
                    builder.indices.addVector3(normal);
                    continue;
                }
                case 6: {
                    // vt coordinates are stored in builder.normals, which createMesh reads as UVs.
                    builder.normals.addVector2(ValueHelpers.parseFVector2(charSequence));
                    continue;
                }
                case 8: {
                    // The face argument is split on single spaces, and each element is passed on
                    // for ObjMeshBuilder.addFace to parse.
                    final String[] elements = ValueHelpers.asString(charSequence).split("[ ]");
                    builder.addFace(elements);
                    continue;
                }
                // usemtl changes the current group's material and does nothing when no group
                // exists yet.
                case 9: {
                    final String name = unquote(charSequence);
                    AsposeUtils.lookup(hashMap, name, candidate);
                    final Material material = candidate[0];
                    final Integer[] existing = new Integer[1];
                    if (builder.currentGroup != null) {
                        int size;
                        // The first use of a name in a group appends its material and records its
                        // position; with materials A and B already used, usemtl A sets
                        // materialCount to 0.
                        if (!AsposeUtils.lookup(builder.currentGroup.materialIndexByName, name, existing)) {
                            if (existing[0] != null) {
                                existing[0].intValue();
                            }
                            size = builder.currentGroup.materials.size();
                            builder.currentGroup.materialIndexByName.put(name, size);
                            builder.currentGroup.materials.add(material);
                        }
                        else {
                            size = existing[0] == null ? 0 : existing[0].intValue();
                        }
                        builder.currentGroup.materialCount = size;
                    }
                    continue;
                }
            }
        }
        // The last open group is closed before objects are built, so its faces are counted in
        // buildObjects.
        builder.endGroup();
        instance.buildObjects(builder, scene);
    }
}
