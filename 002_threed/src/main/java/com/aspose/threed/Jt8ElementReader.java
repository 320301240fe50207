/*
 * Reads JT 8 element records from a JtBinaryReader into the visited element objects, with one
 * visit overload per element type. Each overload first reads its base type's fields, by delegating
 * to the base overload or to readNodeBase, readObjectId or readAtomBase, and then reads its own
 * fields in stream order. Many values are read only to move past them. Shape LOD elements go
 * through readGeometryHeader, a version short and readGeometryData, which builds a
 * MeshElementsBuilder and attaches it as the node's parent. Every integer array read uses the one
 * PrimaryTables instance created in the constructor.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;

import java.io.IOException;
import java.util.Calendar;

final class Jt8ElementReader extends JtElementVisitor {
    /**
     * The id is read as an int and stored as the element's index; every base reader begins with
     * it.
     */
    private static void readObjectId(JtElement node, JtBinaryReader reader) throws IOException {
        node.index = reader.readInt();
    }

    /**
     * Graph nodes share this prefix: the object id, the flags as an unsigned int, then the
     * attribute id array. Each graph-node overload runs it before its own fields, either directly
     * or through a base overload.
     */
    private void readNodeBase(JtGraphNode node, JtBinaryReader reader) throws IOException {
        readObjectId(node, reader);
        node.flags = reader.readUInt();
        node.attributeIds = reader.readInts();
    }

    @Override
    public final void visit(ElementGroup node, JtBinaryReader reader) throws IOException {
        readNodeBase(node, reader);
        node.indices = reader.readInts();
    }

    @Override
    public final void visit(PartitionNodeElement node, JtBinaryReader reader) throws IOException {
        visit((ElementGroup)node, reader);
        // The flags, name, area and three int pairs are read only to advance the stream; only the
        // boxes are kept.
        int flags = reader.readInt();
        String name = reader.readString();
        node.boundingBox.copyFrom(reader.readBoundingBox());
        float area = reader.readFloat();
        int[] vpn = reader.readIntPair();
        int[] vgn = reader.readIntPair();
        int[] tsg = reader.readIntPair();
        // Bit 0 of the partition flags says whether a transformed bounding box follows the three
        // int pairs.
        if ((flags & 0x01) != 0) {
            node.transformedBox.copyFrom(reader.readBoundingBox());
        }
    }

    @Override
    public final void visit(JtMetaDataNodeElement node, JtBinaryReader reader) throws IOException {
        visit((ElementGroup)node, reader);
        short primitiveCount = reader.readShort();
    }

    @Override
    public final void visit(LodGroupElement node, JtBinaryReader reader) throws IOException {
        visit((ElementGroup)node, reader);
        float[] lodMulti = reader.readFloats();
        int lodNumPolyMin = reader.readInt();
    }

    @Override
    public final void visit(RangeLodNode node, JtBinaryReader reader) throws IOException {
        // Delegation runs from RangeLodNode through LodGroupElement and ElementGroup to
        // readNodeBase, so the base fields come first in the stream.
        visit((LodGroupElement)node, reader);
        float[] lodRangeLimits = reader.readFloats();
        node.position.copyFrom(reader.readVector3());
    }

    @Override
    public final void visit(BaseShapeElement node, JtBinaryReader reader) throws IOException {
        readNodeBase(node, reader);
        // Of the shape header, only the two boxes are kept. The area, the three int pairs, the LOD
        // count and the reduction factor are consumed and dropped.
        node.boundingBox.copyFrom(reader.readBoundingBox());
        node.shapeBounds.copyFrom(reader.readBoundingBox());
        float area = reader.readFloat();
        int[] vpn = reader.readIntPair();
        int[] vgn = reader.readIntPair();
        int[] tsg = reader.readIntPair();
        int numberLODs = reader.readInt();
        float reductionFactor = reader.readFloat();
    }

    @Override
    public final void visit(VertexShapeElement node, JtBinaryReader reader) throws IOException {
        visit((BaseShapeElement)node, reader);
        int vertexBindings = reader.readInt();
        int numberOfTextureCoord = reader.readInt();
        int numberOfVertexSets = reader.readInt();
        // readFaceFlags consumes four bytes here, and its result is not kept.
        IntHolder polyFlags = readFaceFlags(reader);
    }

    @Override
    public final void visit(InstanceNode node, JtBinaryReader reader) throws IOException {
        readNodeBase(node, reader);
        node.childIndex = reader.readInt();
    }

    @Override
    public final void visit(JtPolylineSetShapeElement node, JtBinaryReader reader) throws IOException {
        visit((VertexShapeElement)node, reader);
        float compressionLevel = reader.readFloat();
    }

    @Override
    public final void visit(JtBRepElement element, JtBinaryReader reader) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void visit(JtXtBRepElement node, JtBinaryReader reader) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void visit(PartNodeElement node, JtBinaryReader reader) throws IOException {
        visit((JtMetaDataNodeElement)node, reader);
        short groupLayer = reader.readShort();
        int shapeLodLevel = reader.readInt();
    }

    @Override
    public final void visit(BoundingBoxEntity node, JtBinaryReader reader) throws IOException {
        // The short before the box is read and discarded.
        short compressedBox = reader.readShort();
        node.boundingBox.copyFrom(reader.readBoundingBox());
    }

    @Override
    public final void visit(JtAttributeElement node, JtBinaryReader reader) throws IOException {
        // Attribute elements start with the object id, then one byte and an unsigned int that are
        // consumed and dropped.
        readObjectId(node, reader);
        int rs = reader.readByte();
        int cr = reader.readUInt();
    }

    @Override
    public final void visit(JtMaterialElement node, JtBinaryReader reader) throws IOException {
        visit((JtAttributeElement)node, reader);
        // Only the low 16 bits are kept. Bits 0x02, 0x04 and 0x08 mark ambient, specular and
        // emissive stored as one float v, which is expanded to (v, v, v, 1); otherwise a full
        // Vector4 is read. Diffuse is always a Vector4.
        node.flags = 0xffff & reader.readUShort();
        if ((node.flags & 0x02) == 0x02) {
            float ambient = reader.readFloat();
            node.ambient.copyFrom(new Vector4(ambient, ambient, ambient, 1));
        } else {
            node.ambient.copyFrom(reader.readVector4());
        }
        node.diffuse.copyFrom(reader.readVector4());
        if ((node.flags & 0x04) == 0x04) {
            float specular = reader.readFloat();
            node.specular.copyFrom(new Vector4(specular, specular, specular, 1));
        } else {
            node.specular.copyFrom(reader.readVector4());
        }
        if ((node.flags & 0x08) == 0x08) {
            float emissive = reader.readFloat();
            node.emissive.copyFrom(new Vector4(emissive, emissive, emissive, 1));
        } else {
            node.emissive.copyFrom(reader.readVector4());
        }
        node.shininess = reader.readFloat();
    }

    @Override
    public final void visit(TransformMatrixElement node, JtBinaryReader reader) throws IOException {
        visit((JtAttributeElement)node, reader);
        int flags = 0xffff & reader.readUShort();
        // The matrix starts as identity, so elements whose bit is clear keep their identity
        // values.
        double[] m = new double[16];
        m[0] = 1;
        m[5] = 1;
        m[10] = 1;
        m[15] = 1;
        // each set bit, starting from the highest, marks a stored matrix element
        for (int i = 0; i < 16; ++i) {
            if ((flags & 0x8000) != 0) {
                m[i] = reader.readFloat();
            }
            flags = flags << 1;
        }
        node.matrix.copyFrom(new Matrix4(m));
    }

    @Override
    public final void visit(JtLineStyleElement node, JtBinaryReader reader) throws IOException {
        visit((JtAttributeElement)node, reader);
        byte version = reader.readByte();
        float creaseAngle = reader.readFloat();
    }

    @Override
    public final void visit(VisitorElement node, JtBinaryReader reader) throws IOException {
        // Reads only the object id.
        readObjectId(node, reader);
    }

    @Override
    public final void visit(JtPointSetShapeLodElement node, JtBinaryReader reader) throws IOException {
        // All four shape LOD overloads read the same way: the header, a version short, then the
        // geometry data.
        this.readGeometryHeader(node, reader);
        short version = reader.readShort();
        readGeometryData(node, reader);
    }

    private void readGeometryData(ParentedObject node, JtBinaryReader reader) throws IOException {
        MeshElementsBuilder m = new MeshElementsBuilder();
        // The mesh builder is attached as the node's parent before it is filled.
        node.parent = m;
        short version = reader.readShort();
        m.normalBinding = 0xff & reader.readByte();
        m.uvBinding = 0xff & reader.readByte();
        m.colorBinding = 0xff & reader.readByte();
        // The first face-flag byte selects the layout. A value of 0 means packed per-vertex
        // records; any other value means separately coded arrays.
        m.polygons = readFaceFlags(reader);
        // Control point indices come before either layout and use the STRIDE1 predictor.
        m.controlPointIndices = reader.readIntArray(decoder, PredictorKind.STRIDE1);
        if (m.polygons.value == 0) {
            readCompressedData(m, reader);
        } else {
            readGeometryArrays(m, reader);
        }
    }

    private void readGeometryArrays(MeshElementsBuilder m, JtBinaryReader reader) throws IOException {
        // readNormalData fills controlPoints from three quantized coordinate arrays. Each later
        // block is present only when its binding byte is non-zero: normalBinding adds normals,
        // uvBinding adds uvs, and colorBinding adds a block that is read and discarded.
        readNormalData(m, reader);
        if (m.normalBinding != 0) {
            readCompressedBlock(m, reader);
        }
        if (m.uvBinding != 0) {
            readColorArray(m, reader);
        }
        if (m.colorBinding != 0) {
            readIndexTable(reader);
        }
        // The polygon indices always close the record, after the optional blocks.
        m.polygonIndices = reader.readIntArray(decoder, PredictorKind.STRIP_INDEX);
    }


    private void readCompressedBlock(MeshElementsBuilder m, JtBinaryReader reader) throws IOException {
        byte vertexSwap = reader.readByte();
        int scanAlternateColors = reader.readInt();
        int[] codes0 = reader.readIntArrayCopy(decoder, PredictorKind.LAG1);
        int[] codes1 = reader.readIntArrayCopy(decoder, PredictorKind.LAG1);
        int[] codes2 = reader.readIntArrayCopy(decoder, PredictorKind.LAG1);
        int[] codes3 = reader.readIntArrayCopy(decoder, PredictorKind.LAG1);
        OctahedralNormalDecoder u = new OctahedralNormalDecoder(0xff & vertexSwap);
        // scanAlternateColors is the expected code count. If it differs from the length of the
        // first, third or fourth code array, normals stay unset and the method returns without an
        // error.
        if (scanAlternateColors != codes0.length || scanAlternateColors != codes2.length || scanAlternateColors != codes3.length) {
            return;
        }
        m.normals = u.decodeNormals(codes0, codes1, codes2, codes3);
    }

    private void readColorArray(MeshElementsBuilder m, JtBinaryReader reader) throws IOException {
        FixedPointQuantizer[] fpProducers = readPointPair(reader);
        byte componentCount = reader.readByte();
        int[] ds = reader.readIntArrayCopy(decoder, PredictorKind.LAG1);
        int[] ds1 = reader.readIntArrayCopy(decoder, PredictorKind.LAG1);
        // Each array is dequantized by its own range; u comes from the first and v from the
        // second, paired by index.
        float[] a = fpProducers[0].dequantize(ds);
        float[] b = fpProducers[1].dequantize(ds1);
        m.uvs = CurveData.ofVector2(a.length);
        for (int i = 0; i < a.length; ++i) {
            m.uvs.addFloats2(a[i], b[i]);
        }
    }

    private FixedPointQuantizer[] readPointPair(JtBinaryReader reader) throws IOException {
        FixedPointQuantizer a = this.readPoint(reader);
        FixedPointQuantizer b = this.readPoint(reader);
        return new FixedPointQuantizer[]{a, b};
    }

    /**
     * A quantization range is an origin float, a length float and a precision byte read as
     * unsigned, nine bytes in all.
     */
    private static FixedPointQuantizer readPoint(JtBinaryReader reader) throws IOException {
        float origin = reader.readFloat();
        float length = reader.readFloat();
        byte precision = reader.readByte();
        return new FixedPointQuantizer(origin, length, 0xff & precision);
    }

    private void readIndexTable(JtBinaryReader reader) throws IOException {
        // Everything read here is discarded and only moves the stream past the block. An id byte
        // of 0 means one array without prediction; any other id means four LAG1 arrays follow.
        readIndexHeader(reader);
        byte vertexSwap = reader.readByte();
        byte scanAlternateColors = reader.readByte();
        byte id = reader.readByte();
        if (id == 0) {
            int[] v = reader.readIntArrayCopy(decoder, PredictorKind.NULL);
        } else {
            int[] v = reader.readIntArrayCopy(decoder, PredictorKind.LAG1);
            int[] dims = reader.readIntArrayCopy(decoder, PredictorKind.LAG1);
            int[] v1 = reader.readIntArrayCopy(decoder, PredictorKind.LAG1);
            int[] v2 = reader.readIntArrayCopy(decoder, PredictorKind.LAG1);
        }
    }

    private void readIndexHeader(JtBinaryReader reader) throws IOException {
        // Type 1 carries four one-byte bit fields; any other type carries four quantization
        // ranges, 36 bytes in all.
        byte dataType = reader.readByte();
        if (dataType == 0x01) {
            byte bitFieldNormal = reader.readByte();
            byte bitFieldAmbient = reader.readByte();
            byte bitFieldDiffuse = reader.readByte();
            byte bitFieldSpecular = reader.readByte();
        } else {
            FixedPointQuantizer ambientRanges = this.readPoint(reader);
            FixedPointQuantizer diffuseRanges = this.readPoint(reader);
            FixedPointQuantizer specularRanges = this.readPoint(reader);
            FixedPointQuantizer emissionRanges = this.readPoint(reader);
        }
    }

    private void readNormalData(MeshElementsBuilder m, JtBinaryReader reader) throws IOException {
        FixedPointQuantizer[] fpProducers = readPointTriple(reader);
        int numCodes = reader.readInt();
        int[] ds1 = reader.readIntArrayCopy(decoder, PredictorKind.LAG1);
        int[] ds2 = reader.readIntArrayCopy(decoder, PredictorKind.LAG1);
        int[] ds3 = reader.readIntArrayCopy(decoder, PredictorKind.LAG1);
        float[] x = fpProducers[0].dequantize(ds1);
        float[] y = fpProducers[1].dequantize(ds2);
        float[] z = fpProducers[2].dequantize(ds3);
        // numCodes must lie between 0 and the shortest decoded array length. Longer arrays are
        // allowed, and their extra entries are ignored.
        if (numCodes < 0 || numCodes > x.length || numCodes > y.length || numCodes > z.length) {
            throw new IOException("Invalid number of vertex coordinates.");
        }
        m.controlPoints = CurveData.ofVector3(10);
        m.controlPoints.setCount(numCodes);
        for (int i = 0; i < numCodes; ++i) {
            m.controlPoints.setVector3Floats(i, x[i], y[i], z[i]);
        }
    }

    private FixedPointQuantizer[] readPointTriple(JtBinaryReader reader) throws IOException {
        FixedPointQuantizer a = this.readPoint(reader);
        FixedPointQuantizer b = this.readPoint(reader);
        FixedPointQuantizer c = this.readPoint(reader);
        return new FixedPointQuantizer[]{a, b, c};
    }

    private static void readCompressedData(MeshElementsBuilder m, JtBinaryReader reader) throws IOException {
        int v1 = reader.readInt();
        int v2 = reader.readInt();
        byte[] compressed;
        // A positive v2 is the byte count of deflated data that is then inflated. A zero or
        // negative v2 means -v2 bytes stored as they are. v1 is the size of the unpacked data.
        if (v2 > 0) {
            byte[] vv = reader.readBytes(v2);
            compressed = CompressionUtil.inflate(vv);
        } else {
            compressed = reader.readBytes(-v2);
        }
        // size in bytes of one vertex record
        int componentCount = 12;
        // Channels that are not bound stay null.
        m.normals = null;
        m.uvs = null;
        m.colors = null;
        // A position takes 12 bytes, normals 12, uvs 8 and colors 12. With normals and uvs bound,
        // a record is 32 bytes, so v1 = 320 gives 10 vertices; integer division drops any
        // remainder.
        if (m.normalBinding != 0) {
            componentCount += 12;
        }
        if (m.uvBinding != 0) {
            componentCount += 8;
        }
        if (m.colorBinding != 0) {
            componentCount += 12;
        }
        int vertexCount = v1 / componentCount;
        if (m.normalBinding != 0) {
            m.normals = CurveData.ofVector3(10);
            m.normals.setCount(vertexCount);
        }
        if (m.uvBinding != 0) {
            m.uvs = CurveData.ofVector2(vertexCount);
        }
        if (m.colorBinding != 0) {
            m.colors = CurveData.ofVector3(vertexCount);
        }
        m.controlPoints = CurveData.ofVector3(10);
        m.controlPoints.setCount(vertexCount);
        // The inner reader shares the outer reader's context and is closed when the loop ends or
        // throws.
        try (JtBinaryReader tmpReader = new JtBinaryReader(new MemoryStream(compressed), reader.getContext())) {
            // Within each record the order is uv, color, normal, then position. This differs from
            // the order the sizes were summed in, but only the total matters there.
            for (int i = 0; i < vertexCount; ++i) {
                if (m.uvBinding != 0) {
                    m.uvs.addVector2(tmpReader.readVector2());
                }
                if (m.colorBinding != 0) {
                    m.colors.addVector3(tmpReader.readVector3());
                }
                if (m.normalBinding != 0) {
                    m.normals.setVector3(i, tmpReader.readVector3());
                }
                m.controlPoints.setVector3(i, tmpReader.readVector3());
            }
        }
    }

    private static IntHolder readFaceFlags(JtBinaryReader reader) throws IOException {
        IntHolder polyFlags = new IntHolder();
        // Only the first byte is kept, read as unsigned; the other three are consumed.
        polyFlags.value = 0xff & reader.readByte();
        byte bytes = reader.readByte();
        byte poolsGuid = reader.readByte();
        byte referenceID = reader.readByte();
        return polyFlags;
    }

    private void readGeometryHeader(ParentedObject node, JtBinaryReader reader) throws IOException {
        // Reads a flag, an int and four face-flag bytes, all discarded; node is not touched.
        boolean vertexSwap = reader.readFlag() != 0;
        int guidMostSig = reader.readInt();
        IntHolder polyFlags = readFaceFlags(reader);
    }

    @Override
    public final void visit(JtPolylineSetShapeLodElement node, JtBinaryReader reader) throws IOException {
        this.readGeometryHeader(node, reader);
        short version = reader.readShort();
        readGeometryData(node, reader);
    }

    @Override
    public final void visit(JtPolygonSetLodElement node, JtBinaryReader reader) throws IOException {
        this.readGeometryHeader(node, reader);
        short version = reader.readShort();
        readGeometryData(node, reader);
    }

    @Override
    public final void visit(JtTriStripSetShapeLodElement node, JtBinaryReader reader) throws IOException {
        this.readGeometryHeader(node, reader);
        short version = reader.readShort();
        readGeometryData(node, reader);
    }

    private PrimaryTables decoder;

    /**
     * A failure constructing PrimaryTables becomes an unchecked RuntimeException, so the visitor
     * cannot exist without its decoder tables.
     */
    public Jt8ElementReader() {
        try {
            decoder = new PrimaryTables();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Property atoms start with the object id and an int count that is read and dropped.
     */
    private void readAtomBase(PostActionBase element, JtBinaryReader reader) throws IOException {
        readObjectId(element, reader);
        int objectCount = reader.readInt();
    }

    @Override
    public final void visit(ObjectReferenceElement element, JtBinaryReader reader) throws IOException {
        readAtomBase(element, reader);
        element.objectId = reader.readInt();
    }

    @Override
    public final void visit(Vector4Element element, JtBinaryReader reader) {
        // Vector4 atoms stop reading with IllegalStateException instead of being skipped.
        throw new IllegalStateException("Unsupported property atom types in Siemens JT 8.");
    }

    @Override
    public final void visit(StringListElement element, JtBinaryReader reader) {
    }

    @Override
    public final void visit(DateElement element, JtBinaryReader reader) throws IOException {
        readAtomBase(element, reader);
        // Six shorts in turn: year, month, day, hour, minute and second. Fields not set here, such
        // as milliseconds, keep the values from Calendar.getInstance.
        short year = reader.readShort();
        short month = reader.readShort();
        short day = reader.readShort();
        short hour = reader.readShort();
        short minute = reader.readShort();
        short second = reader.readShort();
        Calendar c = Calendar.getInstance();
        c.set(year, month + 1 - 1, day, hour, minute, second);
        element.value = c;
    }

    @Override
    public final void visit(FloatElement element, JtBinaryReader reader) throws IOException {
        readAtomBase(element, reader);
        element.value = reader.readFloat();
    }

    @Override
    public final void visit(JtLateLoadedPropertyElement element, JtBinaryReader reader) throws IOException {
        readAtomBase(element, reader);
        // The GUID is kept; the int after it is consumed and dropped.
        element.uuid = reader.readGuid();
        int bitMask = reader.readInt();
    }

    @Override
    public final void visit(IntElement element, JtBinaryReader reader) throws IOException {
        readAtomBase(element, reader);
        element.value = reader.readInt();
    }

    @Override
    public final void visit(StringElement element, JtBinaryReader reader) throws IOException {
        readAtomBase(element, reader);
        element.value = reader.readString();
    }

    @Override
    public final void visit(ExtraDataMap data, JtBinaryReader reader) throws IOException {
        // Entries run until a null or empty key. Each key is followed by a type byte and then its
        // value.
        do {
            String key = reader.readString();
            Object val = null;
            if (key == null || key.length() == 0) {
                break;
            }
            byte type = reader.readByte();
            // A type outside 1 to 4 reads no value and stores the key with null.
            switch (type) {
                case 1: // string
                    val = reader.readString();
                    break;
                case 2: // int
                    val = reader.readInt();
                    break;
                case 3: // float
                    val = reader.readFloat();
                    break;
                case 4: // DateTime
                    // Same six-short layout as in the DateElement record.
                    short year = reader.readShort();
                    short month = reader.readShort();
                    short day = reader.readShort();
                    short hour = reader.readShort();
                    short minute = reader.readShort();
                    short second = reader.readShort();
                    Calendar c = Calendar.getInstance();
                    c.set(year, month + 1 - 1, day, hour, minute, second);
                    val = c;
                    break;
            }
            data.entries.put(key, val);
        } while (true);
    }
}
