/*
 * Reads a PLY stream into a geometry. readHeader consumes the text header, recording the encoding
 * and each element with its properties in order. createGeometry picks a mesh if any integer list
 * property exists and a point cloud otherwise. readGeometry then hands the elements to an ASCII or
 * binary element reader and drives it once per element index in header order, and importInto
 * attaches the result under the scene's root node as a child named model.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

final class PlyImporter implements Importer {
    /** Turns the load options a caller passes into PLY options, defaults when they are not. */
    static final ArrayFactory<PlyLoadOptions> PLY_LOAD_OPTIONS_FACTORY = new ArrayFactory<PlyLoadOptions>() {
        @Override
        public final Object newElement() {
            return new PlyLoadOptions();
        }

        @Override
        public final Class<PlyLoadOptions> elementType() {
            return PlyLoadOptions.class;
        }
    };

    @Override
    public final void importInto(ImportContext context) throws IOException {
        Geometry geo = readGeometry(context.getStream(), context.getOptions());
        AssetInfo assetConfig = context.getScene().getAssetInfo();
        // The scene always takes the plugin's default axis system, whatever the file holds.
        assetConfig.setAxisSystem(PlyPlugin.DEFAULT_AXIS_SYSTEM);
        context.getScene().rootNode.createChildNode("model", geo);
    }

    public final Geometry readGeometry(Stream arStream, LoadOptions loadOptions) throws IOException {
        // The header and body share this reader, so body parsing starts right after the end_header
        // line.
        reader = new BinaryReader(arStream, StandardCharsets.US_ASCII);
        if (!this.readHeader()) {
            throw new ImportException("The input stream is not a valid PLY format.");
        }
        Geometry geo = this.createGeometry();
        PlyLoadOptions arPlyLoadOptions = IOConfig.resolve(PLY_LOAD_OPTIONS_FACTORY, loadOptions);
        // The elements list is filled by readHeader and never cleared, so an instance reads a
        // single stream; a second call would append to the first call's elements.
        IntWriter el;
        if (format == PlyEncoding.ASCII) {
            el = new PlyElementReader(reader, arPlyLoadOptions, elements, geo);
        } else
            el = new BinaryPlyElementReader(reader, format, arPlyLoadOptions, elements, geo);
        for (int i = 0; i < elements.size(); i++) {
            Cancellation.checkCancelled(arPlyLoadOptions.cancellationToken);
            // Each call passes one element index, in header order, with a cancellation check
            // before each element.
            el.writeByte(i);
        }
        return geo;
    }

    // A list property of an integer type marks face data, so the result is a mesh
    private Geometry createGeometry() {
        // For example, "property list uchar int vertex_indices" counts once and gives a Mesh,
        // while a header with only float x, y and z gives a PointCloud.
        int polygonCount = 0;
        for (int i = 0; i < elements.size(); i++) {
            PlyElement elem = elements.get(i);
            for (int j = 0; j < elem.properties.size(); j++) {
                PlyProperty property = elem.properties.get(j);
                if (property.isList() && isIntegerType(property.getDataType())) {
                    polygonCount++;
                }
            }
        }
        if (polygonCount == 0) {
            return new PointCloud();
        } else
            return new Mesh();
    }

    /**
     * INT64, FLOAT and DOUBLE count as non-integer here, so a header whose only list holds int64
     * indices yields a point cloud.
     */
    private static boolean isIntegerType(PlyDataType dataType) {
        switch (dataType) {
            case CHAR:
            case U_CHAR:
            case SHORT:
            case U_SHORT:
            case INT:
            case U_INT:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns false only when the first line is not exactly "ply"; reaching the end of the stream
     * before end_header still returns true with whatever was parsed.
     */
    private boolean readHeader() throws IOException {
        String line = this.reader.readLine();
        if (!"ply".equals(line)) {
            return false;
        }
        boolean headerEnded = false;
        PlyElement elem = null;
        String[] segs;
        while (!headerEnded) {
            line = this.reader.readLine();
            if (null == line) break;
            // end_header is matched by prefix before splitting, so the loop ends on that line.
            if (line.startsWith("end_header")) break;
            segs = ValueHelpers.split(line);
            if (segs.length == 0) continue;
            // Keywords not listed here, such as obj_info, are ignored.
            switch (segs[0]) {
                case "end_header":
                    headerEnded = true;
                    break;
                case "comment":
                    break;
                case "format":
                    // A header without a format line keeps the ASCII default; any other format
                    // value throws ImportException.
                    if ("ascii".equals(segs[1])) {
                        format = PlyEncoding.ASCII;
                    } else if ("binary_little_endian".equals(segs[1])) {
                        format = PlyEncoding.BINARY_LITTLE_ENDIAN;
                    } else if ("binary_big_endian".equals(segs[1])) {
                        format = PlyEncoding.BINARY_BIG_ENDIAN;
                    } else
                        throw new ImportException("Unsupported ply format " + segs[1]);
                    break;
                case "element":
                    elem = new PlyElement();
                    // For "element vertex 8" the third token, 8, is parsed with a default of 0 and
                    // stored as the element's index; the name token is not kept.
                    elem.setIndex(ValueHelpers.parseInt(segs[2], 0));
                    elements.add(elem);
                    break;
                case "property":
                    PlyProperty prop = new PlyProperty();
                    // The list form "property list uchar int vertex_indices" gives count type
                    // uchar, data type int and name vertex_indices; the plain form "property float
                    // x" gives data type float and name x.
                    if ("list".equals(segs[1])) {
                        prop.setList(true);
                        prop.setCountType(parseDataType(segs[2]));
                        prop.setDataType(parseDataType(segs[3]));
                        prop.setName(segs[4]);
                    } else {
                        prop.setList(false);
                        prop.setDataType(parseDataType(segs[1]));
                        prop.setName(segs[2]);
                    }
                    // A property that appears before any element line is parsed but dropped;
                    // otherwise its index is its position within the element.
                    if (elem != null) {
                        prop.setIndex(elem.properties.size());
                        elem.addProperty(prop);
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * The sized names and the classic names map to the same type, so int32 and int both give INT;
     * int64 has only one spelling, and any unknown name throws.
     */
    private static PlyDataType parseDataType(String type) throws ImportException {
        if ("int8".equals(type) || "char".equals(type)) {
            return PlyDataType.CHAR;
        }
        if ("uint8".equals(type) || "uchar".equals(type)) {
            return PlyDataType.U_CHAR;
        }
        if ("int16".equals(type) || "short".equals(type)) {
            return PlyDataType.SHORT;
        }
        if ("uint16".equals(type) || "ushort".equals(type)) {
            return PlyDataType.U_SHORT;
        }
        if ("int32".equals(type) || "int".equals(type)) {
            return PlyDataType.INT;
        }
        if ("uint32".equals(type) || "uint".equals(type)) {
            return PlyDataType.U_INT;
        }
        if ("int64".equals(type)) {
            return PlyDataType.INT64;
        }
        if ("float32".equals(type) || "float".equals(type)) {
            return PlyDataType.FLOAT;
        }
        if ("float64".equals(type)) {
            return PlyDataType.DOUBLE;
        }
        if ("double".equals(type)) {
            return PlyDataType.DOUBLE;
        }
        throw new ImportException("Invalid PLY data type " + type);
    }

    private BinaryReader reader;
    private ArrayList<PlyElement> elements;
    /**
     * This value is used when the header has no format line.
     */
    private PlyEncoding format = PlyEncoding.ASCII;

    public PlyImporter() {
        try {
            elements = (new ArrayList<PlyElement>());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
