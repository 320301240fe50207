/*
 * Writes a scene or a single geometry as PLY. The output is a text header declaring a vertex
 * element with position columns, optional normal, UV and color columns and, for meshes, a face
 * element, followed by an ASCII or binary body. writeScene resolves the options, builds a point
 * cloud or one merged mesh from the whole scene, and may set an axis-conversion matrix that
 * writeGeometry then applies to positions and normals. The header and both body writers include
 * each optional column only when the data is present and property names are configured, so the
 * declared columns match the written ones.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

final class PlyExporter extends TextureExporter {
    /**
     * Stays null unless writeScene found flipCoordinate on with a target axis system; it stays on
     * the instance and is applied by every later writeGeometry call.
     */
    private Matrix4 axisConversion = null;

    /** Turns the save options a caller passes into PLY options, defaults when they are not. */
    static final ArrayFactory<PlySaveOptions> PLY_SAVE_OPTIONS_FACTORY = new ArrayFactory<PlySaveOptions>() {
        @Override
        public final Object newElement() {
            return new PlySaveOptions();
        }

        @Override
        public final Class<PlySaveOptions> elementType() {
            return PlySaveOptions.class;
        }
    };

    @Override
    public final void writeScene(Scene scene, Stream output, SaveOptions plySaveOptions) throws IOException {
        PlySaveOptions arPlySaveOptions = IOConfig.resolve(PLY_SAVE_OPTIONS_FACTORY, plySaveOptions);
        if (arPlySaveOptions.getFlipCoordinate() && arPlySaveOptions.getAxisSystem() != null) {
            // Maps from the scene's own axis system to the requested one.
            axisConversion = TransformMatrices.conversionMatrix(scene.getAssetInfo().getAxisSystem(), arPlySaveOptions.getAxisSystem());
        }
        Geometry geometry = null;
        // Otherwise the scene's meshes are merged into one geometry, so a single vertex element
        // and a single face element can describe them.
        if (arPlySaveOptions.getPointCloud()) {
            geometry = PolygonModifier.toPointCloud(scene);
        } else {
            geometry = PolygonModifier.mergeMesh(scene);
        }
        // When the scene yields no geometry, nothing at all is written, not even a header.
        if (geometry != null)
            writeGeometry(geometry, output, arPlySaveOptions);
    }

    /**
     * Point clouds are written as they are and anything convertible to a mesh is converted first;
     * other entities throw IllegalStateException. The options are used directly, without the
     * resolution that writeScene performs.
     */
    public final void writeEntity(Entity entity, Stream stream, PlySaveOptions saveOptions) throws IOException {
        if (entity instanceof PointCloud) {
            writeGeometry((PointCloud) entity, stream, saveOptions);
        } else if (entity instanceof IMeshConvertible) {
            writeGeometry(((IMeshConvertible) entity).toMesh(), stream, saveOptions);
        } else
            throw new IllegalStateException("Invalid entity to encode");
    }

    public final void writeGeometry(Geometry geometry, Stream stream, PlySaveOptions saveOptions) throws IOException {
        String format = saveOptions.isBinary() ? "binary_little_endian" : "ascii";
        List<Vector4> controlPoints = geometry.getControlPoints();
        // The body writers read these by control-point index i, so each mapped attribute is used
        // as one vector per vertex; a null result means the attribute is absent and its columns
        // are left out.
        CurveData uvs = ElementMapper.mapElement(geometry, VertexElementType.UV);
        CurveData colors = ElementMapper.mapElement(geometry, VertexElementType.VERTEX_COLOR);
        CurveData normals = ElementMapper.mapElement(geometry, VertexElementType.NORMAL);

        try (AsciiWriter arAsciiWriter = new AsciiWriter(stream)) {
            // Header lines end in a bare LF whatever the platform separator is.
            arAsciiWriter.setNewLine("\n");
            arAsciiWriter.print("ply");
            arAsciiWriter.println();
            arAsciiWriter.print(String.format("format %s 1.0", format));
            arAsciiWriter.println();
            arAsciiWriter.print(String.format("comment Exported by Aspose.3D %s", "25.11.0"));
            arAsciiWriter.println();
            arAsciiWriter.print(String.format("element %s %d", saveOptions.getVertexElement(), controlPoints.size()));
            arAsciiWriter.println();
            Tuple3<String, String, String> positions = saveOptions.getPositionProperties();
            // Without configured names, the position columns fall back to x, y and z.
            if (positions == null)
                positions = Tuple3.triple("x", "y", "z");
            arAsciiWriter.print(String.format("property float %s", positions.getFirst()));
            arAsciiWriter.println();
            arAsciiWriter.print(String.format("property float %s", positions.getSecond()));
            arAsciiWriter.println();
            arAsciiWriter.print(String.format("property float %s", positions.getThird()));
            arAsciiWriter.println();
            // Normals need both the data and configured names; the body writers repeat this exact
            // test, so changing it here must be mirrored there or the columns will not line up.
            if (normals != null && saveOptions.getNormalProperties() != null) {
                arAsciiWriter.print(String.format("property float %s", saveOptions.getNormalProperties().getFirst()));
                arAsciiWriter.println();
                arAsciiWriter.print(String.format("property float %s", saveOptions.getNormalProperties().getSecond()));
                arAsciiWriter.println();
                arAsciiWriter.print(String.format("property float %s", saveOptions.getNormalProperties().getThird()));
                arAsciiWriter.println();
            }
            if (uvs != null && saveOptions.getUvProperties() != null) {
                arAsciiWriter.print(String.format("property float %s", saveOptions.getUvProperties().getFirst()));
                arAsciiWriter.println();
                arAsciiWriter.print(String.format("property float %s", saveOptions.getUvProperties().getSecond()));
                arAsciiWriter.println();
            }
            // Colors are declared as three uchar columns, with no alpha.
            if (colors != null && saveOptions.getColorProperties() != null) {
                arAsciiWriter.print(String.format("property uchar %s", saveOptions.getColorProperties().getFirst()));
                arAsciiWriter.println();
                arAsciiWriter.print(String.format("property uchar %s", saveOptions.getColorProperties().getSecond()));
                arAsciiWriter.println();
                arAsciiWriter.print(String.format("property uchar %s", saveOptions.getColorProperties().getThird()));
                arAsciiWriter.println();
            }
            // Only meshes get a face element; its list count is a uchar, which is why the binary
            // body rejects polygons with more than 255 corners.
            if (geometry instanceof Mesh) {
                Mesh mesh = (Mesh) geometry;
                arAsciiWriter.print(String.format("element %s %d", saveOptions.getFaceElement(), mesh.getPolygonCount()));
                arAsciiWriter.println();
                arAsciiWriter.print(String.format("property list uchar int %s", saveOptions.getFaceProperty()));
                arAsciiWriter.println();
            }
            arAsciiWriter.print("end_header");
            arAsciiWriter.println();
            // The binary body is written straight to the underlying stream, so the header text
            // buffered in the writer must be flushed first to land before it.
            arAsciiWriter.flush();

            // Conversion runs after the header because it changes values, not counts; positions
            // are transformed in an array copy that replaces the list, and the mapped normals go
            // through the same matrix.
            if (axisConversion != null) {
                Vector4[] temp = geometry.getControlPoints().toArray(new Vector4[geometry.getControlPoints().size()]);
                TransformMatrices.transformVector4s(temp, this.axisConversion);
                controlPoints = Arrays.asList(temp);
                if (normals != null) {
                    TransformMatrices.transformVectors(normals, axisConversion);
                }
            }
            if (saveOptions.isBinary()) {
                writeBinaryBody(stream, saveOptions, geometry, controlPoints, normals, uvs, colors);
            } else {
                writeAsciiBody(arAsciiWriter, saveOptions, geometry, controlPoints, normals, uvs, colors);
            }
        }
    }

    /**
     * Each vertex is written as three float positions, then optional three float normal, two float
     * UV and three byte color columns. Each polygon follows as a one-byte corner count and then
     * four-byte int indices.
     */
    private static void writeBinaryBody(Stream output, PlySaveOptions saveOptions, Geometry geometry, List<Vector4> controlPoints, CurveData normals, CurveData uvs, CurveData colors) throws IOException {
        try (StreamDataOutput dataOutput = new StreamDataOutput(output)) {
            int vertexCount = geometry.getControlPoints().size();
            boolean saveNormal, saveUV, saveVertexColor;
            saveNormal = normals != null && saveOptions.getNormalProperties() != null;
            saveUV = uvs != null && saveOptions.getUvProperties() != null;
            saveVertexColor = colors != null && saveOptions.getColorProperties() != null;
            for (int i = 0; i < vertexCount; i++) {
                // Cancellation is checked once per vertex, so a cancelled save can stop partway
                // through the body.
                Cancellation.checkCancelled(saveOptions.cancellationToken);
                Vector4 vertex = controlPoints.get(i);
                dataOutput.writeFloat((float) vertex.x);
                dataOutput.writeFloat((float) vertex.y);
                dataOutput.writeFloat((float) vertex.z);
                if (saveNormal) {
                    FVector4 normal = normals.getVector(i);
                    dataOutput.writeFloat(normal.x);
                    dataOutput.writeFloat(normal.y);
                    dataOutput.writeFloat(normal.z);
                }
                if (saveUV) {
                    FVector4 uv = uvs.getVector(i);
                    dataOutput.writeFloat(uv.x);
                    dataOutput.writeFloat(uv.y);
                }
                if (saveVertexColor) {
                    FVector4 color = colors.getVector(i);
                    // Each channel is scaled by 255 and narrowed: 1.0 gives 255, stored as byte -1
                    // whose bits read as 0xFF for a uchar; 0.5 gives 127.5, which truncates to
                    // 127.
                    dataOutput.writeByte((byte) (color.x * 0xff));
                    dataOutput.writeByte((byte) (color.y * 0xff));
                    dataOutput.writeByte((byte) (color.z * 0xff));
                }
            }
            if (geometry instanceof Mesh) {
                Mesh mesh = (Mesh) geometry;
                int count = mesh.getPolygonCount();
                for (int i = 0; i < count; i++) {
                    int[] indices = mesh.polygons.getPolygon(i);
                    // The count goes out as one unsigned byte, so a polygon of 256 corners or more
                    // throws here.
                    if (indices.length > 0xff)
                        throw new IllegalStateException("Polygon has more than 255 vertices");
                    dataOutput.writeByte((byte) indices.length);
                    for (int j = 0; j < indices.length; j++) {
                        dataOutput.writeInt(indices[j]);
                    }
                }
            }
        }
    }

    /**
     * Emits one line per vertex in the same column order as the binary body, then one line per
     * polygon holding its corner count and indices; for example, a triangle over vertices 0, 1 and
     * 2 becomes "3 0 1 2".
     */
    private static void writeAsciiBody(AsciiWriter writer, PlySaveOptions saveOptions, Geometry geometry, List<Vector4> controlPoints, CurveData normals, CurveData uvs, CurveData colors) throws IOException {
        int vertexCount = geometry.getControlPoints().size();
        boolean saveNormal, saveUV, saveVertexColor;
        saveNormal = normals != null && saveOptions.getNormalProperties() != null;
        saveUV = uvs != null && saveOptions.getUvProperties() != null;
        saveVertexColor = colors != null && saveOptions.getColorProperties() != null;
        for (int i = 0; i < vertexCount; i++) {
            Cancellation.checkCancelled(saveOptions.cancellationToken);
            Vector4 vertex = controlPoints.get(i);
            // Locale.ROOT keeps the decimal separator a dot; %f prints six decimals, so 0.5
            // becomes 0.500000.
            writer.print(String.format(Locale.ROOT, "%f %f %f", vertex.x, vertex.y, vertex.z));
            if (saveNormal) {
                FVector4 normal = normals.getVector(i);
                writer.print(String.format(Locale.ROOT, " %f %f %f", normal.x, normal.y, normal.z));
            }
            if (saveUV) {
                FVector4 uv = uvs.getVector(i);
                writer.print(String.format(Locale.ROOT, " %f %f", uv.x, uv.y));
            }
            if (saveVertexColor) {
                FVector4 color = colors.getVector(i);
                // uchar values are written unsigned (0..255)
                writer.print(String.format(" %d %d %d", ((byte) (color.x * 0xff)) & 0xff, ((byte) (color.y * 0xff)) & 0xff, ((byte) (color.z * 0xff)) & 0xff));
            }
            writer.println();
        }
        if (geometry instanceof Mesh) {
            Mesh mesh = (Mesh) geometry;
            int count = mesh.getPolygonCount();
            for (int i = 0; i < count; i++) {
                int[] indices = mesh.polygons.getPolygon(i);
                writer.print(indices.length);
                for (int j = 0; j < indices.length; j++) {
                    writer.print(' ');
                    writer.print(indices[j]);
                }
                writer.println();
            }
        }
    }
}
