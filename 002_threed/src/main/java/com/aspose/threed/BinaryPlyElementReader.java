/*
 * Reads the rows of one PLY element from a binary body into a geometry. The constructor sets the
 * reader's byte order once for every later read. writeByte then maps each semantic to its property
 * column and creates normal, UV and colour vertex elements only for an element that carries
 * positions. It reads each row's scalar and list properties in declared order, appends control
 * points and vertex data, and builds polygons from POLYGON lists. Flipping is applied once the
 * element's rows are all read.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads the elements of a binary PLY body, in either byte order, into the geometry: the binary
 * counterpart of PlyElementReader, with the same property semantics.
 */
final class BinaryPlyElementReader implements IntWriter {
    private final BinaryReader reader;
    private final PlyLoadOptions options;
    private final ArrayList<PlyElement> elements;
    private final Geometry geometry;

    public BinaryPlyElementReader(BinaryReader reader, PlyEncoding format, PlyLoadOptions options, ArrayList<PlyElement> elements, Geometry geometry) {
        this.reader = reader;
        // Any encoding other than BINARY_LITTLE_ENDIAN turns little-endian reading off.
        reader.setLittleEndian(format == PlyEncoding.BINARY_LITTLE_ENDIAN);
        this.options = options;
        this.elements = elements;
        this.geometry = geometry;
    }

    private VertexElement createVertexElement(VertexElementType t, PlyElement e) {
        // Each attribute is mapped per control point with direct reference, so one entry per row
        // is expected and the data is reserved to the row count up front.
        VertexElementFVector vert = (VertexElementFVector) this.geometry.createElement(t, MappingMode.CONTROL_POINT, ReferenceMode.DIRECT);
        vert.data.reserve(e.getIndex());
        return vert;
    }

    /**
     * Reads the rows of the element at the given index into the geometry.
     */
    @Override
    public final void writeByte(int value) throws IOException {
        PlyElement e = elements.get(value);
        int n = e.properties.size();
        // Property index of each semantic, -1 where the element has none.
        int[] at = new int[PlySemantic.values().length];
        Arrays.fill(at, -1);
        for (int i = 0; i < n; i++)
            at[e.properties.get(i).getSemantic().ordinal()] = i;
        // An element without an x position gets no control points or vertex attributes; a face
        // element holding only an index list just yields polygons.
        boolean position = at[PlySemantic.POSITIONX.ordinal()] >= 0;
        VertexElementNormal normal = null;
        VertexElementUV uv = null;
        VertexElementVertexColor color = null;
        if (position) {
            geometry.controlPoints.ensureCapacity(e.getIndex());
            if (at[PlySemantic.NORMALX.ordinal()] >= 0)
                normal = (VertexElementNormal) createVertexElement(VertexElementType.NORMAL, e);
            if (at[PlySemantic.TEXCOORDU.ordinal()] >= 0)
                uv = (VertexElementUV) createVertexElement(VertexElementType.UV, e);
            if (at[PlySemantic.COLORR.ordinal()] >= 0)
                color = (VertexElementVertexColor) createVertexElement(VertexElementType.VERTEX_COLOR, e);
        }
        double[] row = new double[n];
        for (int m = 0; m < e.getIndex(); m++) {
            Cancellation.checkCancelled(options.cancellationToken);
            // Checked before every row, so a body cut short raises ImportException rather than
            // leaving the rows unread.
            if (reader.isAtEnd())
                throw new ImportException(ErrorMessages.getString36());
            int[] polygon = null;
            for (int i = 0; i < n; i++) {
                PlyProperty p = e.properties.get(i);
                if (!p.isList()) {
                    row[i] = readValue(p.getDataType());
                    continue;
                }
                // The length uses the count type and the items use the data type; with a uchar
                // count, the bytes 3 0 1 2 give size 3 and items {0, 1, 2}.
                int size = (int) readValue(p.getCountType());
                // A signed count type can decode a negative length, which is rejected here.
                if (size < 0)
                    throw new ImportException(ErrorMessages.getString36());
                int[] items = new int[size];
                for (int k = 0; k < size; k++)
                    items[k] = (int) readValue(p.getDataType());
                // Lists with other semantics are still read so the stream stays aligned, then
                // dropped.
                if (p.getSemantic() == PlySemantic.POLYGON)
                    polygon = items;
            }
            if (position)
                geometry.controlPoints.addVector(new Vector4(get(row, at, PlySemantic.POSITIONX), get(row, at, PlySemantic.POSITIONY), get(row, at, PlySemantic.POSITIONZ), 1.0));
            if (normal != null)
                normal.data.addVector3(new FVector3((float) get(row, at, PlySemantic.NORMALX), (float) get(row, at, PlySemantic.NORMALY), (float) get(row, at, PlySemantic.NORMALZ)));
            if (uv != null)
                uv.data.addVector3(new FVector3((float) get(row, at, PlySemantic.TEXCOORDU), (float) get(row, at, PlySemantic.TEXCOORDV), (float) get(row, at, PlySemantic.TEXCOORDW)));
            if (color != null) {
                // Channels are divided by 255, e.g. 255 gives 1.0 and 128 about 0.502; without an
                // alpha column the colour is opaque.
                float alpha = at[PlySemantic.COLORA.ordinal()] >= 0 ? (float) get(row, at, PlySemantic.COLORA) / 255.0f : 1.0f;
                color.data.addVector4(new FVector4((float) get(row, at, PlySemantic.COLORR) / 255.0f, (float) get(row, at, PlySemantic.COLORG) / 255.0f, (float) get(row, at, PlySemantic.COLORB) / 255.0f, alpha));
            }
            // Polygon lists are kept only when the geometry is a Mesh.
            if (polygon != null && geometry instanceof Mesh)
                ((Mesh) geometry).createPolygon(polygon);
        }
        // Only the element holding the positions flips, so a file with faces is not flipped twice.
        if (options.getFlipCoordinateSystem() && position) {
            // Runs after the row loop, so the points and normals of the whole element pass through
            // the FLIP_X matrix together.
            TransformMatrices.transformPoints(geometry.controlPoints, TransformMatrices.FLIP_X);
            if (normal != null)
                TransformMatrices.transformVectors(normal.data, TransformMatrices.FLIP_X);
        }
    }

    /**
     * Returns 0.0 for a semantic the element lacks, which lets callers read optional components
     * without checks.
     */
    private static double get(double[] row, int[] at, PlySemantic semantic) {
        int i = at[semantic.ordinal()];
        return i < 0 ? 0.0 : row[i];
    }

    /**
     * Every PLY type is widened to double. The masks keep unsigned types non-negative, so the byte
     * 0xFF reads as 255 for U_CHAR but -1 for CHAR. U_INT is masked as a long, so all ones gives
     * 4294967295. Any type without its own case, DOUBLE included, is read as an 8-byte double.
     */
    private double readValue(PlyDataType type) throws IOException {
        switch (type) {
            case CHAR:
                return reader.readByte();
            case U_CHAR:
                return reader.readByte() & 0xff;
            case SHORT:
                return reader.readShort();
            case U_SHORT:
                return reader.readUShort() & 0xffff;
            case INT:
                return reader.readInt();
            case U_INT:
                return reader.readUInt() & 0xffffffffL;
            case INT64:
                return reader.readLong();
            case FLOAT:
                return reader.readFloat();
            default:
                return reader.readDouble();
        }
    }
}
