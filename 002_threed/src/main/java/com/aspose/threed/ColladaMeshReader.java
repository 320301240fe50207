/*
 * Builds meshes and lines from a COLLADA mesh element. readSources walks its children once,
 * reading sources and vertices through the document and turning each primitive element into a
 * PrimitiveSet. The first attachEntities call converts every collected set with readEntities and
 * caches the result; later calls attach the same cached entities to other nodes. During
 * conversion, polygon-type sets that share a position key and input layout merge into one Mesh.
 * All line-type sets go into one Line. Each mesh polygon gets a material index from a name table
 * kept by the reader.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.xml.stream.XMLStreamException;

final class ColladaMeshReader extends SidValueHolder {
    private ColladaReader document;
    /**
     * Primitive sets are kept in document order. They are filled by readSources and consumed by
     * readEntities.
     */
    private TemplateList<PrimitiveSet> primitives;
    private ColladaVertices vertices;
    /**
     * A material's index is its position in this list. materialIndices maps each name back to that
     * index, and readEntities rebuilds both tables.
     */
    ArrayList<String> materialNames;
    HashMap<String, Integer> materialIndices;
    /**
     * This stays null until the first attachEntities call.
     */
    private ArrayList<Entity> entities;
    /**
     * Pairs an input with the offset it is read at in a p stream. Inputs expanded from a VERTEX
     * input take the VERTEX input's offset. buildInputs fills in source.
     */
    static final class SourceKey implements Comparable {
        public final ColladaInput input;
        public final int offset;
        public ColladaSource source;

        public SourceKey(ColladaInput  input) {
            this.input = input;
            this.offset = input.offset;
        }

        public SourceKey(ColladaInput  input, int offset) {
            this.input = input;
            this.offset = offset;
        }

        @Override
        public final int hashCode() {
            // The hash combines the input's offset, semantic and source name, the same fields
            // compareTo orders by.
            StructHashBuilder n;
            (n=new StructHashBuilder()).append(this.input.offset);
            n.append(this.input.semantic);
            n.append(this.input.source);
            return n.hashCode();
        }

        @Override
        public final int compareTo(final Object o) {
            final ColladaMeshReader.SourceKey other = (ColladaMeshReader.SourceKey)o;
            return (((new CompareChain().compare(this.input.offset, other.input.offset).compare(this.input.semantic, other.input.semantic))).compare(this.input.source, other.input.source)).result();
        }
    }

    /**
     * Identifies a mesh by its position key and full input list. In readEntities, primitive sets
     * with equal keys add their polygons to the same Mesh.
     */
    static final class PrimitiveKey implements Comparable {
        private SourceKey key;
        private SourceKey[] sources;

        public PrimitiveKey(SourceKey  key, SourceKey[] sources) {
            this.key = key;
            this.sources = sources;
        }

        @Override
        public final boolean equals(Object obj)
        {
            if (!(obj instanceof PrimitiveKey))
                return false;
            if (this.compareWith((PrimitiveKey)obj) == 0)
                return true;
            return false;
        }

        /**
         * The chain compares the keys, then the list lengths, then the sources pairwise. Because
         * the lengths are compared before the elements, lists of different lengths never compare
         * equal.
         */
        private int compareWith(PrimitiveKey other) {
            CompareChain n;
            (n=new CompareChain().compare(this.key, other.key)).compare(this.sources.length, other.sources.length);
            final int max = Math.min(this.sources.length, other.sources.length);
            int i = 0;
            while (i < max) {
                n.compare(this.sources[i], other.sources[i]);
                ++i;
            }
            return n.result();
        }

        @Override
        public final int hashCode() {
            // Hashes the key and then each source in order, the same values compareWith uses.
            final StructHashBuilder b1 = new StructHashBuilder().append(this.key);
            int i = 0;
            while (i < this.sources.length) {
                b1.append(this.sources[i]);
                ++i;
            }
            return b1.hashCode();
        }

        @Override
        public final int compareTo(final Object o) {
            return this.compareWith((PrimitiveKey)o);
        }
    }

    public ColladaMeshReader(ColladaReader document) {
        try {
            this.primitives = new TemplateList<>();
            this.materialNames = new ArrayList<>();
            this.materialIndices = new HashMap<>();
        }
        catch (Exception x) {
            throw new RuntimeException(x);
        }
        // vertices stays null until a vertices child is read.
        this.document = document;
    }

    /**
     * The boolean passed to readPrimitives is true for element types where each p holds one
     * primitive (linestrips, polygons, trifans, tristrips). It is false where a single p holds the
     * whole set. Unknown children are skipped by nextChild.
     */
    public final void readSources(ColladaReader reader, StreamXmlReader xml) throws XMLStreamException {
        xml.enterChildren();
        while (xml.hasMoreChildren()) {
            final String g;
            if ("source".equals(g = xml.getName())) {
                final ColladaSource colladaSource;
                (colladaSource = this.document.readElement(ColladaTypes.colladaSourceFactory, xml)).read(reader, xml);
            }
            else if ("vertices".equals(g)) {
                // If several vertices elements appear, the last one is used for VERTEX inputs that
                // name no source.
                this.vertices = this.document.readElement(ColladaTypes.colladaVerticesFactory, xml);
                this.vertices.read(reader, xml);
            }
            else if ("lines".equals(g)) {
                this.readPrimitives(xml, PrimitiveType.LINES, false);
            }
            else if ("linestrips".equals(g)) {
                this.readPrimitives(xml, PrimitiveType.LINESTRIPS, true);
            }
            else if ("polygons".equals(g)) {
                this.readPrimitives(xml, PrimitiveType.POLYGONS, true);
            }
            else if ("polylist".equals(g)) {
                this.readPrimitives(xml, PrimitiveType.POLYLIST, false);
            }
            else if ("triangles".equals(g)) {
                this.readPrimitives(xml, PrimitiveType.TRIANGLES, false);
            }
            else if ("trifans".equals(g)) {
                this.readPrimitives(xml, PrimitiveType.TRIANGLE_FANS, true);
            }
            else if ("tristrips".equals(g)) {
                this.readPrimitives(xml, PrimitiveType.TRIANGLE_STRIPS, true);
            }
            xml.nextChild();
        }
    }

    // When perPrimitiveIndices is set, every <p> element holds one primitive and the vertex counts are derived from them.
    private void readPrimitives(final StreamXmlReader xml, final PrimitiveType type, final boolean perPrimitiveIndices) throws XMLStreamException {
        final PrimitiveSet primitiveSet = new PrimitiveSet();
        final int[][] indicesOut;
        final int[][] vcountsOut;
        (indicesOut = new int[1][])[0] = null;
        (vcountsOut = new int[1][])[0] = null;
        primitiveSet.type = type;
        xml.getAttribute("name");
        primitiveSet.count = ValueHelpers.parseInt(xml.getAttribute("count"), 0);
        primitiveSet.material = xml.getAttribute("material");
        // The set is registered before its children are read and is filled in place afterwards.
        this.primitives.add(primitiveSet);
        ArrayList<int[]> list;
        IndexList indexList;
        if (perPrimitiveIndices) {
            indexList = new IndexList();
            list = new ArrayList<>();
        }
        else {
            indexList = null;
            list = null;
        }
        int max = 0;
        xml.enterChildren();
        while (xml.hasMoreChildren()) {
            final String elementName;
            if ("input".equals(elementName = xml.getName())) {
                final ColladaInput colladaInput;
                (colladaInput = new ColladaInput()).parse(xml);
                primitiveSet.inputs.add(colladaInput);
                // The highest offset determines how many ints make up one vertex: max + 1. The
                // per-primitive counts below rely on every input element appearing before the p
                // elements.
                max = Math.max(max, colladaInput.offset);
            }
            else if ("p".equals(elementName)) {
                xml.readIntArray(indicesOut);
                if (indicesOut[0] != null) {
                    if (perPrimitiveIndices) {
                        // For example, inputs at offsets 0, 1 and 2 mean 3 ints per vertex, so a p
                        // of 12 ints is recorded as a 4-vertex primitive.
                        indexList.appendInt(indicesOut[0].length / (max + 1));
                        list.add(indicesOut[0]);
                    }
                    else {
                        // When one p holds the whole set, a later p replaces an earlier one.
                        primitiveSet.indices = new int[][] { indicesOut[0] };
                    }
                }
            }
            else if ("vcount".equals(elementName)) {
                xml.readIntArray(vcountsOut);
                primitiveSet.vcounts = vcountsOut[0];
            }
            xml.nextChild();
        }
        if (perPrimitiveIndices) {
            // Each p becomes one row of indices. The derived counts replace any vcount element
            // read above.
            primitiveSet.indices = list.toArray(new int[list.size()][]);
            primitiveSet.vcounts = indexList.toIntArray();
        }
    }

    /**
     * Expands the set's inputs into SourceKeys, returns them through inputsOut[0], resolves each
     * key's source, and returns the POSITION key. It returns null when there is none, and if there
     * are several, the last one is returned.
     */
    private SourceKey buildInputs(final PrimitiveSet primitiveSet, final SourceKey[][] inputsOut) throws IOException, XMLStreamException {
        SourceKey positionKey = null;
        final ArrayList<SourceKey> list = new ArrayList<>();
        for (final ColladaInput colladaInput : primitiveSet.inputs) {
            if ("VERTEX".equals(colladaInput.semantic)) {
                // A VERTEX input expands to the inputs of the referenced vertices element, sharing its offset.
                ColladaVertices vertexSet;
                // A named source is resolved as a vertices element. A null or empty name falls
                // back to this mesh's vertices element. If neither exists, the VERTEX input
                // contributes no keys.
                if (colladaInput.source != null && colladaInput.source.length() != 0) {
                    vertexSet = this.document.resolve(ColladaTypes.colladaVerticesFactory, colladaInput.source);
                }
                else {
                    vertexSet = this.vertices;
                }
                if (vertexSet != null) {
                    for (final ColladaInput vertexInput : vertexSet.inputs) {
                        list.add(new SourceKey(vertexInput, colladaInput.offset));
                    }
                }
                continue;
            }
            list.add(new SourceKey(colladaInput));
        }
        inputsOut[0] = list.toArray(new SourceKey[list.size()]);
        for (int i = 0; i < inputsOut[0].length; ++i) {
            final SourceKey key;
            if ("POSITION".equals((key = inputsOut[0][i]).input.semantic)) {
                positionKey = key;
            }
            // Resolution may give null. getVertexElement then returns null for that key, and
            // readEntities skips the set if it is the position key.
            key.source = this.document.resolve(ColladaTypes.colladaSourceFactory, key.input.source);
        }
        return positionKey;
    }

    /**
     * Maps a semantic to an element type: MORPH_WEIGHT and WEIGHT both become WEIGHT, the three
     * tangent semantics become TANGENT, and UV and TEXCOORD become UV. If an element of that type
     * already exists it is returned, so a second input of the same type, such as another TEXCOORD
     * set, appends its indices to the first one's element. Unknown semantics or unresolved sources
     * give null.
     */
    private VertexElement getVertexElement(final Geometry geometry, final SourceKey sourceKey) {
        if (sourceKey.source != null) {
            final String semantic;
            VertexElementType vertexElementType;
            if ((semantic = sourceKey.input.semantic) != null) {
                if ("BINORMAL".equals(semantic)) {
                    vertexElementType = VertexElementType.BINORMAL;
                }
                else if ("COLOR".equals(semantic)) {
                    vertexElementType = VertexElementType.VERTEX_COLOR;
                }
                else if ("MORPH_WEIGHT".equals(semantic)) {
                    vertexElementType = VertexElementType.WEIGHT;
                }
                else if ("NORMAL".equals(semantic)) {
                    vertexElementType = VertexElementType.NORMAL;
                }
                else if ("OUT_TANGENT".equals(semantic) || "IN_TANGENT".equals(semantic) || "TANGENT".equals(semantic)) {
                    vertexElementType = VertexElementType.TANGENT;
                }
                else if ("UV".equals(semantic) || "TEXCOORD".equals(semantic)) {
                    vertexElementType = VertexElementType.UV;
                }
                else if ("WEIGHT".equals(semantic)) {
                    vertexElementType = VertexElementType.WEIGHT;
                }
                else {
                    vertexElementType = null;
                }
            }
            else {
                vertexElementType = null;
            }
            if (vertexElementType != null) {
                VertexElement vertexElement;
                if ((vertexElement = geometry.getElement(vertexElementType)) != null) {
                    return vertexElement;
                }
                final ColladaSource source = sourceKey.source;
                // A new element is mapped per polygon vertex and indexes into its data. The data
                // is filled from the source here, and the callers append one index per corner.
                vertexElement = this.document.resolver.createVertexElement(geometry, vertexElementType, MappingMode.POLYGON_VERTEX, ReferenceMode.INDEX_TO_DIRECT);
                switch (vertexElementType) {
                    case BINORMAL:
                    case VERTEX_COLOR:
                    case NORMAL:
                    case TANGENT: {
                        source.applyPoints(((VertexElementFVector)vertexElement).data, false);
                        break;
                    }
                    case WEIGHT: {
                        source.applyDoubleValues(((VertexElementWeight)vertexElement).data);
                        break;
                    }
                    case UV: {
                        source.applyPoints(((VertexElementUV)vertexElement).data, false);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                return vertexElement;
            }
        }
        return null;
    }

    /**
     * Only the first index row is read, and count * 2 vertices are taken from it, two per segment.
     * For example, count 2 with a stride of 2 reads the positions at indices[offset + 0, 2, 4, 6].
     * All of them are appended to the line as a single index array.
     */
    private Entity readLines(final Line line, final PrimitiveSet primitiveSet, final SourceKey[] inputs, final SourceKey positionKey) {
        if (primitiveSet.indices == null || primitiveSet.indices.length == 0) {
            return line;
        }
        int n = 0;
        final int stride = primitiveSet.getStride();
        final IndexList list = new IndexList();
        int i = 0;
        while (i < primitiveSet.count * 2) {
            for (int j = 0; j < inputs.length; ++j) {
                final SourceKey input = inputs[j];
                final int index = primitiveSet.indices[0][input.offset + n];
                if (input == positionKey) {
                    list.appendInt(index);
                }
                else {
                    VertexElement vertexElement = null;
                    if (null != null) {
                        vertexElement.indices.appendInt(index);
                    }
                }
            }
            n += stride;
            ++i;
        }
        line.segments.add(list.toIntArray());
        line.lineStrip = false;
        return line;
    }

    /**
     * Each p row is one strip with indices.length / stride vertices. Each strip's position indices
     * become one segment of the line.
     */
    private Entity readLineStrips(final Line line, final PrimitiveSet primitiveSet, final SourceKey[] inputs, final SourceKey positionKey) {
        if (primitiveSet.indices == null || primitiveSet.indices.length == 0) {
            return line;
        }
        final int stride = primitiveSet.getStride();
        for (int k = 0; k < primitiveSet.indices.length; ++k) {
            final int[] indices = primitiveSet.indices[k];
            int n = 0;
            final IndexList list = new IndexList();
            int i = 0;
            while (i < indices.length / stride) {
                for (int j = 0; j < inputs.length; ++j) {
                    final SourceKey input = inputs[j];
                    final int index = indices[input.offset + n];
                    if (input == positionKey) {
                        list.appendInt(index);
                    }
                    else {
                        VertexElement vertexElement = null;
                        if (null != null) {
                            vertexElement.indices.appendInt(index);
                        }
                    }
                }
                n += stride;
                ++i;
            }
            line.segments.add(list.toIntArray());
        }
        line.lineStrip = true;
        return line;
    }

    /**
     * Each index row becomes one polygon with row length / (max offset + 1) corners. For example,
     * 9 ints with offsets 0, 1 and 2 give a triangle. Trifans also come here, so a fan is added as
     * a single polygon with all its vertices.
     */
    private Geometry addPolygons(final Mesh mesh, final PrimitiveSet primitiveSet, final SourceKey[] inputs, final SourceKey positionKey) {
        final int stride = primitiveSet.getStride();
        int max = 0;
        int i = 0;
        while (i < primitiveSet.inputs.size()) {
            max = Math.max(primitiveSet.inputs.get(i).offset, max);
            ++i;
        }
        final int j = max + 1;
        for (int n2 = 0; n2 < primitiveSet.indices.length; ++n2) {
            final int[] indices = primitiveSet.indices[n2];
            final int[] polygon = new int[indices.length / j];
            int n = 0;
            for (int k = 0; k < polygon.length; ++k) {
                for (int l = 0; l < inputs.length; ++l) {
                    final SourceKey input = inputs[l];
                    final int index = indices[input.offset + n];
                    if (input == positionKey) {
                        polygon[k] = index;
                    }
                    else {
                        VertexElement vertexElement;
                        // Every non-position input appends one index per corner, which keeps each
                        // element's indices in step with the mesh's polygon corners.
                        if ((vertexElement = this.getVertexElement(mesh, input)) != null) {
                            vertexElement.indices.appendInt(index);
                        }
                    }
                }
                n += stride;
            }
            mesh.addPolygon(polygon);
        }
        return mesh;
    }

    private Geometry addPolylist(final Mesh mesh, final PrimitiveSet primitiveSet, final SourceKey[] inputs, final SourceKey positionKey) {
        int n = 0;
        // With no positive count, no vcounts or no index row, nothing is added and null is
        // returned. readEntities ignores the result.
        if (primitiveSet.count <= 0 || primitiveSet.vcounts == null || primitiveSet.indices == null || primitiveSet.indices.length == 0)
            return null;
        final int stride = primitiveSet.getStride();
        final int[] indices = primitiveSet.indices[0];
        // At most min(count, vcounts.length) polygons are read.
        final int count = Math.min(primitiveSet.count, primitiveSet.vcounts.length);
        int i = 0;
        while (i < count) {
            final int n2 = primitiveSet.vcounts[i];
            // Reading stops at the first negative vcount, or at the first polygon that would run
            // past the index array. The check uses long arithmetic so it cannot overflow. For
            // example, with stride 2, vcounts [3, 4] and 12 ints, the first polygon uses 6 ints,
            // the second would reach 6 + 8 = 14 > 12, so only one polygon is added.
            if (n2 < 0 || (long) n + (long) n2 * stride > indices.length) {
                break;
            }
            final int[] polygon = new int[n2];
            for (int j = 0; j < n2; ++j) {
                for (int k = 0; k < inputs.length; ++k) {
                    final SourceKey input = inputs[k];
                    final int index = indices[input.offset + n];
                    if (input == positionKey) {
                        polygon[j] = index;
                    }
                    else {
                        VertexElement vertexElement;
                        if ((vertexElement = this.getVertexElement(mesh, input)) != null) {
                            vertexElement.indices.appendInt(index);
                        }
                    }
                }
                n += stride;
            }
            mesh.addPolygon(polygon);
            ++i;
        }
        return mesh;
    }

    private Geometry addTriangles(final Mesh mesh, final PrimitiveSet primitiveSet, final SourceKey[] inputs, final SourceKey positionKey) {
        int n = 0;
        final int stride = primitiveSet.getStride();
        if (primitiveSet.indices == null || primitiveSet.indices.length == 0) {
            return null;
        }
        final int[] polygon = new int[3];
        final int[] indices = primitiveSet.indices[0];
        // Triangles are read while three whole vertices remain, and trailing ints are ignored. For
        // example, stride 3 with 20 ints gives two triangles using 18 ints. The stride > 0 test
        // stops the loop from spinning when the stride is zero.
        while (stride > 0 && (long) n + (long) polygon.length * stride <= indices.length) {
            for (int i = 0; i < polygon.length; ++i) {
                for (int j = 0; j < inputs.length; ++j) {
                    final SourceKey input = inputs[j];
                    final int index = indices[input.offset + n];
                    if (input == positionKey) {
                        polygon[i] = index;
                    }
                    else {
                        VertexElement vertexElement;
                        if ((vertexElement = this.getVertexElement(mesh, input)) != null) {
                            vertexElement.indices.appendInt(index);
                        }
                    }
                }
                n += stride;
            }
            mesh.addPolygon(polygon);
            if (n >= indices.length) {
                break;
            }
            continue;
        }
        return mesh;
    }

    private Geometry addTriangleStrips(final Mesh mesh, final PrimitiveSet primitiveSet, final SourceKey[] inputs, final SourceKey positionKey) {
        if (primitiveSet.indices == null || primitiveSet.indices.length == 0)
            return mesh;
        final int stride = primitiveSet.getStride();
        int i = 0;
        while (i < primitiveSet.indices.length) {
            final int[] indices;
            // A strip of v vertices gives v − 2 triangles. For example, 5 vertices give 3.
            final int n = (indices = primitiveSet.indices[i]).length / stride - 2;
            for (int j = 0; j < n; ++j) {
                final int[] polygon = new int[3];
                // Triangle j starts at vertex j, so consecutive triangles share two vertices:
                // (0,1,2), (1,2,3), (2,3,4) before the winding swap.
                int n2 = stride * j;
                for (int k = 0; k < polygon.length; ++k) {
                    for (int l = 0; l < inputs.length; ++l) {
                        final SourceKey input;
                        final int index = indices[(input = inputs[l]).offset + n2];
                        if (input == positionKey) {
                            polygon[k] = index;
                        }
                        else {
                            VertexElement vertexElement;
                            if ((vertexElement = this.getVertexElement(mesh, input)) != null) {
                                vertexElement.indices.appendInt(index);
                            }
                        }
                    }
                    n2 += stride;
                }
                // Every odd triangle of a strip has reversed winding, so swap two corners.
                if ((j & 0x1) == 0x1) {
                    final int n4 = polygon[1];
                    polygon[1] = polygon[2];
                    polygon[2] = n4;
                }
                mesh.addPolygon(polygon);
            }
            ++i;
        }
        return mesh;
    }

    private ArrayList<Entity> readEntities() throws IOException, XMLStreamException {
        final ArrayList<Entity> list = new ArrayList<>();
        Line line = null;
        Mesh mesh = null;
        final LinkedHashMap<PrimitiveKey, Mesh> meshes = new LinkedHashMap<>();
        final SourceKey[][] inputsOut = new SourceKey[1][];
        final Mesh[] meshOut = new Mesh[1];
        final Integer[] materialIndexOut = new Integer[1];
        // The material tables are cleared, so indices restart at 0 for this conversion.
        this.materialNames.clear();
        this.materialIndices.clear();
        for (int i = 0; i < this.primitives.size; ++i) {
            final PrimitiveSet primitiveSet;
            final PrimitiveType type = (primitiveSet = this.primitives.get(i)).type;
            final SourceKey positionKey = this.buildInputs(primitiveSet, inputsOut);
            final SourceKey[] inputs = inputsOut[0];
            // A set whose POSITION key is missing or has no resolved source adds nothing.
            if (positionKey != null && positionKey.source != null) {
                if (type == PrimitiveType.LINES || type == PrimitiveType.LINESTRIPS) {
                    try {
                        // All line sets share one Line, whose control points come from the first
                        // line set's position source.
                        if (line == null) {
                            line = new Line();
                            positionKey.source.applyVectors(line.controlPoints, false);
                        }
                        switch (type) {
                            case LINES: {
                                this.readLines(line, primitiveSet, inputs, positionKey);
                                break;
                            }
                            case LINESTRIPS: {
                                this.readLineStrips(line, primitiveSet, inputs, positionKey);
                                break;
                            }
                        }
                    }
                    catch (Exception ex) {}
                }
                if (type == PrimitiveType.POLYGONS || type == PrimitiveType.POLYLIST || type == PrimitiveType.TRIANGLE_FANS || type == PrimitiveType.TRIANGLE_STRIPS || type == PrimitiveType.TRIANGLES) {
                    final PrimitiveKey primitiveKey;
                    // A new Mesh gets a per-polygon material element and the control points of its
                    // position source. The LinkedHashMap keeps meshes in creation order for the
                    // output.
                    if (!FileExtensions.tryGetValue(meshes, primitiveKey = new PrimitiveKey(positionKey, inputs), meshOut)) {
                        mesh = new Mesh();
                        this.document.resolver.createVertexElement(mesh, VertexElementType.MATERIAL, MappingMode.POLYGON, ReferenceMode.INDEX);
                        positionKey.source.applyVectors(mesh.controlPoints, false);
                        meshes.put(primitiveKey, mesh);
                    }
                    else {
                        mesh = meshOut[0];
                    }
                    final VertexElementMaterial vertexElementMaterial = (VertexElementMaterial)mesh.getElement(VertexElementType.MATERIAL);
                    // The polygon count before this set is recorded, so the material loop below
                    // tags only the polygons this set adds.
                    final int polygonCount = mesh.getPolygonCount();
                    switch (type) {
                        case TRIANGLE_FANS:
                        case POLYGONS: {
                            this.addPolygons(mesh, primitiveSet, inputs, positionKey);
                            break;
                        }
                        case POLYLIST: {
                            this.addPolylist(mesh, primitiveSet, inputs, positionKey);
                            break;
                        }
                        case TRIANGLES: {
                            this.addTriangles(mesh, primitiveSet, inputs, positionKey);
                            break;
                        }
                        case TRIANGLE_STRIPS: {
                            this.addTriangleStrips(mesh, primitiveSet, inputs, positionKey);
                            break;
                        }
                    }
                    final int newPolygonCount = mesh.getPolygonCount();
                    int materialIndex = 0;
                    // A material name gets the next free index the first time it is seen. Sets
                    // without a material use 0. For example, materials a, b, a give indices 0, 1,
                    // 0.
                    if (primitiveSet.material != null && primitiveSet.material.length() != 0) {
                        if (!FileExtensions.tryGetValue(this.materialIndices, primitiveSet.material, materialIndexOut)) {
                            if (materialIndexOut[0] != null) {
                                materialIndexOut[0].intValue();
                            }
                            materialIndex = this.materialNames.size();
                            this.materialNames.add(primitiveSet.material);
                            this.materialIndices.put(primitiveSet.material, materialIndex);
                        }
                        else {
                            materialIndex = ((materialIndexOut[0] == null) ? 0 : materialIndexOut[0]);
                        }
                    }
                    int j = polygonCount;
                    while (j < newPolygonCount) {
                        vertexElementMaterial.getIndices().add(materialIndex);
                        ++j;
                    }
                }
            }
        }
        // A Line or Mesh with no control points is left out of the result.
        if (line != null && !line.getControlPoints().isEmpty())
            list.add(line);
        for (final Mesh m : meshes.values()) {
            if (!m.getControlPoints().isEmpty())
                list.add(m);
        }
        return list;
    }

    /**
     * Entities are built on the first call only. Every later call attaches the same entity objects
     * to the given node.
     */
    public final void attachEntities(ColladaReader reader, Node node) throws IOException, XMLStreamException {
        if (this.entities == null) {
            this.entities = this.readEntities();
        }
        for (final Entity entity : this.entities) {
            reader.resolver.addEntity(node, entity);
        }
    }
}
