/*
 * Reads the EXT_structural_metadata extension of a glTF 2 document into a StructuralMetadata
 * object attached to the scene. load takes the schema either inline or from the file named by
 * schemaUri, then builds enum types, then class types whose properties may refer to those enums,
 * then property tables whose columns are decoded from the document's buffer views. Each column is
 * decoded by a reader chosen from the property's element type, and array properties are cut into
 * per-row arrays either by an offsets buffer or into rows of equal width. Unknown enums, classes
 * or table properties are logged to the warnings logger and skipped, while bad types, counts,
 * buffer views or offsets throw.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the document, IO config, target scene and logger for one import; all four are set once in
 * the constructor and only read afterwards.
 */
final class StructuralMetadataReader {

    /**
     * Receives the error messages for references that are skipped rather than treated as fatal.
     */
    private Logger warnings;
    private Scene scene;
    /**
     * Supplies buffer views by index when property table columns are decoded.
     */
    private Gltf2Document asset;
    /**
     * Used only to open the external schema file named by schemaUri.
     */
    private IOConfig config;

    public StructuralMetadataReader(Gltf2Document asset, IOConfig config, Scene scene, Logger warnings) {
        this.asset = asset;
        this.warnings = warnings;
        this.scene = scene;
        this.config = config;
    }

    /**
     * Steps run in a fixed order: enums first so that enum-typed class properties can find them,
     * classes next so that property tables can find their class, then tables. The schema must be
     * present inline or by URI, otherwise an ImportException is thrown before anything is attached
     * to the scene.
     */
    public void load(HashMap<String, Object> extension) throws IOException, ParseException {
        HashMap<String, Object> metadata;
        Object[] tmp = new Object[1];
        // An inline schema takes precedence, so schemaUri is only consulted when the schema key is
        // absent.
        if (FileExtensions.tryGetValue(extension, "schema", tmp)) {
          metadata = (HashMap<String, Object>)tmp[0];
        } else if (FileExtensions.tryGetValue(extension, "schemaUri", tmp)) {
            String schemaUri = (String)tmp[0];
            // The URI is resolved through the IO config; a null stream becomes an ImportException
            // naming the URI.
            Stream stream = config.openFile(schemaUri);
            if (stream == null) {
                throw new ImportException(String.format("Schema %s is not defined for the EXT_structural_metadata extension", tmp[0]));
            }
            // The whole stream is read, decoded as UTF-8 and parsed as JSON, and the top-level
            // value must be an object for the cast to succeed.
            metadata = (HashMap<String, Object>)JsonParser.parse(StandardCharsets.UTF_8.decode(ByteBuffer.wrap(ValueHelpers.readAll(stream, true))).toString());
        } else {
            throw new ImportException("Schema is not defined for the EXT_structural_metadata extension");
        }
        metadata.get("id");
        StructuralMetadata structural = new StructuralMetadata();
        // The metadata is attached before it is filled, so enums, classes and tables added below
        // land in the same instance the scene already holds.
        structural.attach(scene);
        Object[] enumsOut = new Object[1];
        if (FileExtensions.tryGetValue(metadata, "enums", enumsOut)) {
            HashMap<String, Object> items = (HashMap<String, Object>)enumsOut[0];
            for (Map.Entry<String, Object> item : items.entrySet()) {
                HashMap<String, Object> enumType = (HashMap<String, Object>)item.getValue();
                ArrayList<StructuralMetadata.EnumValue> enumValues = new ArrayList<>();
                for (Object jsonEnumValue : (Object[])enumType.get("values")) {
                    HashMap<String, Object> enumValue = (HashMap<String, Object>)jsonEnumValue;
                    String name = (String)enumValue.get("name");
                    // Enum values are stored as Java ints taken from the JSON number.
                    int value = FileExtensions.asInteger(enumValue.get("value")).intValue();
                    enumValues.add(new StructuralMetadata.EnumValue(name, value));
                }
                StructuralMetadata.EnumType enumtype = new StructuralMetadata.EnumType(item.getKey(), enumValues);
                // Keyed by the JSON key, which is the name a property's enumType field must use to
                // find it.
                structural.getEnums().put(item.getKey(), enumtype);
            }
        }
        Object[] classesOut = new Object[1];
        if (FileExtensions.tryGetValue(metadata, "classes", classesOut)) {
            HashMap<String, Object> classItems = (HashMap<String, Object>)classesOut[0];
            for (Map.Entry<String, Object> classItem : classItems.entrySet()) {
                HashMap<String, Object> classType = (HashMap<String, Object>)classItem.getValue();
                // getValue yields null for absent keys, so name, description, properties and count
                // are all optional on a class.
                String name = (String)getValue(classType, "name");
                String description = (String)getValue(classType, "description");
                Object propertyItems = getValue(classType, "properties");
                ArrayList<StructuralMetadata.Property> allProperties = new ArrayList<>();
                Object countValue = getValue(classType, "count");
                // size stays null when the class has no count, and the same value is passed to
                // every property of the class.
                Integer size = null;
                if (countValue != null) {
                    size = FileExtensions.asInteger(countValue).intValue();
                }
                // A class whose properties entry is absent or not an object ends up with an empty
                // property list.
                if (propertyItems instanceof HashMap) {
                    HashMap<String, Object> props = (HashMap<String, Object>)propertyItems;
                    for (Map.Entry<String, Object> property : props.entrySet()) {
                        HashMap<String, Object> propertyType = (HashMap<String, Object>)property.getValue();
                        String propertyName = (String)getValue(propertyType, "name");
                        String propertyDescription = (String)getValue(propertyType, "description");
                        String type = (String)getValue(propertyType, "type");
                        String componentType = (String)getValue(propertyType, "componentType");
                        String enumType = (String)getValue(propertyType, "enumType");
                        boolean isArray = FileExtensions.asBooleanOr(Boolean.FALSE, getValue(propertyType, "array"));
                        boolean isNormalized = FileExtensions.asBooleanOr(Boolean.FALSE, getValue(propertyType, "normalized"));
                        // Enum-typed properties bypass the type switch below; the enum must
                        // already be in the enums map built above, otherwise the property is
                        // logged and left out of the class, so tables never read a column for it.
                        if (enumType != null) {
                            StructuralMetadata.EnumType[] tmpEnumType = new StructuralMetadata.EnumType[1];
                            if (!FileExtensions.tryGetValue(structural.getEnums(), enumType, tmpEnumType)) {
                                warnings.error(String.format("Undefined enum type %s in EXT_structural_metadata", enumType));
                                continue;
                            }
                            allProperties.add(new StructuralMetadata.Property(property.getKey(), propertyName, propertyDescription, tmpEnumType[0], isArray, size));
                            continue;
                        }
                        Class<?> valueType = null;

                        // a missing type or component type ends in the default branch
                        switch (type == null ? "" : type) {
                            // Both spellings of the string type map to String.
                            case "string":
                            case "STRING":
                                valueType = String.class;
                                break;
                            case "BOOLEAN":
                                valueType = boolean.class;
                                break;
                            case "ENUM":
                                valueType = Enum.class;
                                break;
                            case "SCALAR":
                                // Signed and unsigned component types of the same width map to the
                                // same Java primitive, e.g. UINT16 and INT16 both give short.
                                switch (componentType == null ? "" : componentType) {
                                    case "INT8":
                                        valueType = Byte.TYPE;
                                        break;
                                    case "UINT8":
                                        valueType = Byte.TYPE;
                                        break;
                                    case "INT16":
                                        valueType = Short.TYPE;
                                        break;
                                    case "UINT16":
                                        valueType = Short.TYPE;
                                        break;
                                    case "INT32":
                                        valueType = Integer.TYPE;
                                        break;
                                    case "UINT32":
                                        valueType = Integer.TYPE;
                                        break;
                                    case "INT64":
                                        valueType = Long.TYPE;
                                        break;
                                    case "UINT64":
                                        valueType = Long.TYPE;
                                        break;
                                    case "FLOAT32":
                                        valueType = Float.TYPE;
                                        break;
                                    case "FLOAT64":
                                        valueType = Double.TYPE;
                                        break;
                                    case "string":
                                        valueType = String.class;
                                        break;
                                    default:
                                        throw new IllegalStateException(String.format("Invalid component type %s", componentType));
                                }
                                break;
                            case "VEC2":
                                switch (componentType == null ? "" : componentType) {
                                    case "FLOAT32":
                                        valueType = FVector2.class;
                                        break;
                                    case "FLOAT64":
                                        valueType = Vector2.class;
                                        break;
                                    default:
                                        throw new IllegalStateException(String.format("Invalid component type %s", componentType));
                                }
                                break;
                            case "VEC3":
                                switch (componentType == null ? "" : componentType) {
                                    case "FLOAT32":
                                        valueType = FVector3.class;
                                        break;
                                    case "FLOAT64":
                                        valueType = Vector3.class;
                                        break;
                                    default:
                                        throw new IllegalStateException(String.format("Invalid component type %s", componentType));
                                }
                                break;
                            case "VEC4":
                                switch (componentType == null ? "" : componentType) {
                                    case "FLOAT32":
                                        valueType = FVector4.class;
                                        break;
                                    case "FLOAT64":
                                        valueType = Vector4.class;
                                        break;
                                    default:
                                        throw new IllegalStateException(String.format("Invalid component type %s", componentType));
                                }
                                break;
                            case "MAT3":
                                switch (componentType == null ? "" : componentType) {
                                    case "FLOAT32":
                                        valueType = Matrix3.class;
                                        break;
                                    case "FLOAT64":
                                        valueType = Matrix3.class;
                                        break;
                                    default:
                                        throw new IllegalStateException(String.format("Invalid component type %s", componentType));
                                }
                                break;
                            case "MAT4":
                                switch (componentType == null ? "" : componentType) {
                                    case "FLOAT32":
                                        valueType = FMatrix4.class;
                                        break;
                                    case "FLOAT64":
                                        valueType = Matrix4.class;
                                        break;
                                    default:
                                        throw new IllegalStateException(String.format("Invalid component type %s", componentType));
                                }
                                break;
                            default:
                                throw new IllegalStateException(String.format("Invalid component type %s", componentType));
                        }
                        // Array properties are recorded as the matching array class, e.g. SCALAR
                        // FLOAT32 with array true becomes float[].class; the table reader detects
                        // this with isArray and recovers the element type with getComponentType.
                        if (isArray) {
                            valueType = Array.newInstance(valueType, 0).getClass();
                        }
                        allProperties.add(new StructuralMetadata.Property(property.getKey(), propertyName, propertyDescription, valueType, isNormalized, size));
                    }
                }
                StructuralMetadata.ClassType cls = new StructuralMetadata.ClassType(classItem.getKey(), name, description, allProperties);
                structural.getClasses().put(classItem.getKey(), cls);
            }
        }
        Object[] tablesOut = new Object[1];
        StructuralMetadata.ClassType[] classOut = new StructuralMetadata.ClassType[1];
        Object[] payloadOut = new Object[1];
        // Property tables are read from the extension object itself, not from the schema.
        if (FileExtensions.tryGetValue(extension, "propertyTables", tablesOut)) {
            for (Object tmpItem: (Object[])tablesOut[0]) {
                HashMap<String, Object> propertyTableItem = (HashMap<String, Object>)tmpItem;
                String propertyTableName = (String)propertyTableItem.get("name");
                String className = (String)propertyTableItem.get("class");
                // count is the table's row count; it drives equal-width row splitting when a
                // property has no arrayOffsets.
                int count = FileExtensions.asInteger(propertyTableItem.get("count")).intValue();
                if (count < 0) {
                    throw new IllegalStateException("Invalid row count in property table");
                }
                HashMap<String, Object> properties = (HashMap<String, Object>)propertyTableItem.get("properties");
                // A table naming an unknown class is logged and skipped as a whole, so it is never
                // added to the metadata.
                if (!FileExtensions.tryGetValue(structural.getClasses(), className, classOut)) {
                    warnings.error(String.format("Property table used undefined class `%s`", className));
                    continue;
                }
                StructuralMetadata.ClassType cls = classOut[0];
                StructuralMetadata.PropertyTable table = new StructuralMetadata.PropertyTable(propertyTableName, cls);
                // Columns are driven by the class's properties, so table entries without a
                // matching class property are ignored and class properties missing from the table
                // are logged and skipped.
                for (StructuralMetadata.Property prop : cls.getProperties()) {
                    if (!FileExtensions.tryGetValue(properties, prop.getName(), payloadOut)) {
                        warnings.error(String.format("Property %s is not defined in propertyTable.", prop.getName()));
                        continue;
                    }
                    HashMap<String, Object> propertyPayload = (HashMap<String, Object>)payloadOut[0];
                    // Both entries hold buffer view indices; values is required, while
                    // arrayOffsets is optional and only matters for array properties.
                    Gltf2BufferView valueBuffer = getBufferView(asset, propertyPayload, "values");
                    Gltf2BufferView arrayOffsetBuffer = getBufferView(asset, propertyPayload, "arrayOffsets");
                    Object valueSegment;
                    if (valueBuffer == null) {
                        throw new IllegalStateException("Invalid buffer view definition in property table");
                    }
                    // prefixSum marks an array property whose rows are separate arrays rather than
                    // single values.
                    boolean prefixSum = prop.getType().isArray();
                    Class<?> elementType = prefixSum ? prop.getType().getComponentType() : prop.getType();
                    // Without offsets the rows are equal-width slices, so the row count is checked
                    // against the values buffer's bit count, the most elements any reader here
                    // produces from it; e.g. a 4-byte buffer allows at most 32 rows.
                    if (prefixSum && arrayOffsetBuffer == null && count > valueBuffer.getByteLength() * 8L) {
                        throw new IllegalStateException("Row count exceeds the values buffer in property table");
                    }
                    // Both primitive and boxed element types are accepted; types with no branch
                    // here, such as long, double or the matrix types, reach the final branch and
                    // throw.
                    if (elementType == boolean.class || elementType == Boolean.class) {
                        valueSegment = readBooleans(prop, prefixSum, valueBuffer, count, arrayOffsetBuffer);
                    } else if (elementType == byte.class || elementType == Byte.class) {
                        valueSegment = sliceBytes(valueBuffer.copyBytes(), prefixSum ? new byte[arrayCount(prefixSum, count, arrayOffsetBuffer)][] : null, count, arrayOffsetBuffer);
                    } else if (elementType == String.class) {
                        valueSegment = readStrings(prop, prefixSum, valueBuffer, count, arrayOffsetBuffer, propertyPayload);
                    } else if (elementType == float.class || elementType == Float.class) {
                        // Float columns are widened to double, so the stored column is double[] or
                        // double[][].
                        valueSegment = sliceDoubles(toDoubleArray(valueBuffer.asSegment().toDoubles()), prefixSum ? new double[arrayCount(prefixSum, count, arrayOffsetBuffer)][] : null, count, arrayOffsetBuffer);
                    } else if (elementType == short.class || elementType == Short.class) {
                        valueSegment = sliceShorts(valueBuffer.asSegment().toInts().toArray(), prefixSum ? new short[arrayCount(prefixSum, count, arrayOffsetBuffer)][] : null, count, arrayOffsetBuffer);
                    } else if (elementType == int.class || elementType == Integer.class) {
                        valueSegment = sliceInts(valueBuffer.asSegment().toLongs().toArray(), prefixSum ? new int[arrayCount(prefixSum, count, arrayOffsetBuffer)][] : null, count, arrayOffsetBuffer);
                    } else if (elementType == Vector2.class || elementType == FVector2.class) {
                        valueSegment = sliceObjects(toVector2Array(valueBuffer.asSegment().toDoubles()), prefixSum ? new Vector2[arrayCount(prefixSum, count, arrayOffsetBuffer)][] : null, count, arrayOffsetBuffer);
                    } else if (elementType == Vector3.class || elementType == FVector3.class) {
                        valueSegment = sliceObjects(toVector3Array(valueBuffer.asSegment().toDoubles()), prefixSum ? new Vector3[arrayCount(prefixSum, count, arrayOffsetBuffer)][] : null, count, arrayOffsetBuffer);
                    } else if (elementType == Vector4.class || elementType == FVector4.class) {
                        valueSegment = sliceObjects(toVector4Array(valueBuffer.asSegment().toDoubles()), prefixSum ? new Vector4[arrayCount(prefixSum, count, arrayOffsetBuffer)][] : null, count, arrayOffsetBuffer);
                    } else if (elementType == Enum.class) {
                        valueSegment = readEnums(prop, prop.array, valueBuffer, count, arrayOffsetBuffer);
                    } else {
                        throw new IllegalStateException("Unsupported data type");
                    }
                    // The decoded column, flat for scalar properties or one array per row for
                    // array properties, is stored under its property.
                    table.addValue(prop, valueSegment);
                }
                // A table is only added after all its columns are decoded; an exception in any
                // column aborts the whole load.
                structural.getPropertyTables().add(table);
            }
        }
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value, so callers
     * cannot tell these apart.
     */
    private static Object getValue(HashMap<String, Object> item, String key) {
        Object[] tmp = new Object[1];
        if (!FileExtensions.tryGetValue(item, key, tmp)) {
            return null;
        }
        return tmp[0];
    }

    /**
     * Copies each float into a double array of the same length.
     */
    private static double[] toDoubleArray(FloatView nb) {
        double[] output = new double[nb.length()];
        for (int i = 0; i < output.length; i++) {
            output[i] = nb.get(i);
        }
        return output;
    }

    /**
     * Groups consecutive floats into pairs, e.g. 6 floats become 3 vectors from elements (0,1),
     * (2,3) and (4,5).
     */
    private static Vector2[] toVector2Array(FloatView nb) {
        int j = 0;
        Vector2[] output = (Vector2[])ArrayFactory.vector2Factory.create(nb.length() / 2);
        for (int i = 0; i < nb.length(); i += 2) {
            output[j++] = new Vector2(nb.get(i), nb.get(i + 1));
        }
        return output;
    }

    /**
     * Groups consecutive floats into triples, e.g. 9 floats become 3 vectors.
     */
    private static Vector3[] toVector3Array(FloatView nb) {
        int j = 0;
        Vector3[] output = (Vector3[])ArrayFactory.vector3Factory.create(nb.length() / 3);
        for (int i = 0; i < nb.length(); i += 3) {
            output[j++] = new Vector3(nb.get(i), nb.get(i + 1), nb.get(i + 2));
        }
        return output;
    }

    /**
     * Groups consecutive floats into quadruples, e.g. 8 floats become 2 vectors.
     */
    private static Vector4[] toVector4Array(FloatView nb) {
        int j = 0;
        Vector4[] output = (Vector4[])ArrayFactory.vector4Factory.create(nb.length() / 4);
        for (int i = 0; i < nb.length(); i += 4) {
            output[j++] = new Vector4(nb.get(i), nb.get(i + 1), nb.get(i + 2), nb.get(i + 3));
        }
        return output;
    }

    /**
     * Returns null when the key is absent, its value is not a number, or the index is outside the
     * document's buffer views, e.g. index 3 with only 3 views. The buffer is loaded before the
     * view is returned so callers can read its bytes at once.
     */
    private static Gltf2BufferView getBufferView(Gltf2Document asset, HashMap<String, Object> item, String key) throws IOException {
        Object[] tmp = new Object[1];
        if (!FileExtensions.tryGetValue(item, key, tmp)) {
            return null;
        }
        int bufferViewIdx;
        if (FileExtensions.isNumber(tmp[0]) && (bufferViewIdx = FileExtensions.asInteger(tmp[0]).intValue()) >= 0 && bufferViewIdx < asset.getBufferViews().size()) {
            Gltf2BufferView bv = asset.getBufferViews().get(bufferViewIdx);
            bv.loadBuffer(asset);
            return bv;
        }
        return null;
    }

    /**
     * A null output means the property is not an array, so the flat data is returned unchanged.
     * Otherwise row i runs from offset i to offset i+1 when offsets exist, or takes the next block
     * of equal width, e.g. 6 elements over 3 rows give rows [0,2), [2,4) and [4,6).
     */
    private <T> Object sliceObjects(Object data, T[][] output, int rows, Gltf2BufferView offsetAccessor) {
        if (output == null) return data;
        if (offsetAccessor != null) {
            OffsetIndex index = offsetsOf(offsetAccessor);
            for (int i = 0; i < output.length; i++) {
                int start = index.getAt(i);
                output[i] = (T[])ValueHelpers.copyOfRange(data, start, sliceLength(data, index, i));
            }
        } else {
            // The width is found by integer division, so leftover elements are not placed in any
            // row, e.g. 7 elements over 3 rows give width 2 and element 6 is unused.
            int cols = columnsOf(data, rows);
            for (int i = 0; i < output.length; i++) {
                output[i] = (T[])ValueHelpers.copyOfRange(data, i * cols, cols);
            }
        }
        return output;
    }

    /**
     * Unpacks bits least significant first, e.g. byte 0x05 gives true, false, true and then five
     * false. The flat result holds 8 entries per byte, so padding bits in the last byte are
     * included.
     */
    private Object readBooleans(StructuralMetadata.Property property, boolean prefixSum, Gltf2BufferView value, int rows, Gltf2BufferView offsetAccessor) {
        ByteSlice src = value.asSegment();
        boolean[] output = new boolean[src.length() << 3];
        int idx = 0;
        for (int i = 0; i < src.length(); i++) {
            int b = src.byteAt(i) & 0xff;
            for (int j = 0; j < 8; j++) {
                output[idx++] = (b & 0x1) == 0x1;
                b >>= 1;
            }
        }
        // The flat booleans are split into rows the same way sliceObjects splits other columns.
        boolean[][] arrayOutput = prefixSum ? new boolean[arrayCount(prefixSum, rows, offsetAccessor)][] : null;
        if (arrayOutput == null) return output;
        if (offsetAccessor != null) {
            OffsetIndex index = offsetsOf(offsetAccessor);
            for (int i = 0; i < arrayOutput.length; i++) {
                int start = index.getAt(i);
                arrayOutput[i] = (boolean[])ValueHelpers.copyOfRange(output, start, sliceLength(output, index, i));
            }
        } else {
            int cols = columnsOf(output, rows);
            for (int i = 0; i < arrayOutput.length; i++) {
                arrayOutput[i] = (boolean[])ValueHelpers.copyOfRange(output, i * cols, cols);
            }
        }
        return arrayOutput;
    }

    /**
     * Returns -1 when the property is not an array. With offsets, the row count comes from the
     * offsets buffer at 4 bytes per offset with one more offset than rows, e.g. 20 bytes give 5
     * offsets and 4 rows, and the table count is not used.
     */
    private static int arrayCount(boolean prefixSum, int rows, Gltf2BufferView offsetAccessor) {
        return !prefixSum ? -1 : (offsetAccessor == null ? rows : offsetAccessor.getByteLength() / 4 - 1);
    }

    /**
     * The offsets are read through the view's toLongs conversion, and each row's bounds come from
     * getAt.
     */
    private static OffsetIndex offsetsOf(Gltf2BufferView offsetAccessor) {
        return offsetAccessor.asSegment().toLongs();
    }

    /**
     * Row i spans from offset i up to offset i+1. Starts below zero, ends before the start or ends
     * past the data length throw; e.g. offsets [0,3,3,7] over 7 elements give lengths 3, 0 and 4.
     */
    private static int sliceLength(Object data, OffsetIndex index, int i) {
        int start = index.getAt(i);
        int end = index.getAt(i + 1);
        if (start < 0 || end < start || end > Array.getLength(data)) {
            throw new IllegalStateException("Invalid array offset in property table");
        }
        return end - start;
    }

    /**
     * A row count of zero or less gives width 0, which avoids division by zero and yields empty
     * rows.
     */
    private static int columnsOf(Object data, int rows) {
        return rows <= 0 ? 0 : Array.getLength(data) / rows;
    }

    /**
     * stringOffsets holds one more byte offset than there are strings, and each byte range is
     * decoded as UTF-8; e.g. bytes "abcde" with offsets [0,2,5] give "ab" and "cde". For array
     * properties, arrayOffsets then counts strings, not bytes, when grouping them into rows.
     */
    private Object readStrings(StructuralMetadata.Property property, boolean prefixSum, Gltf2BufferView value, int rows, Gltf2BufferView offsetAccessor, HashMap<String, Object> item) throws IOException {
        Gltf2BufferView stringOffsetBufferView = getBufferView(asset, item, "stringOffsets");
        // stringOffsets is required here; the view returned for it is used without a null check.
        OffsetIndex stringIndex = offsetsOf(stringOffsetBufferView);
        byte[] raw = value.copyBytes();
        String[] output = new String[stringIndex.length() - 1];
        for (int i = 0; i < output.length; i++) {
            int len = sliceLength(raw, stringIndex, i);
            output[i] = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(raw, stringIndex.getAt(i), len)).toString();
        }
        String[][] arrayOutput = prefixSum ? new String[arrayCount(prefixSum, rows, offsetAccessor)][] : null;
        return sliceObjects(output, arrayOutput, rows, offsetAccessor);
    }

    /**
     * Values are read as shorts and resolved through the property's enum type. Results for values
     * 0 to 19 are cached in a 20-slot table, so a column like [1,1,1] calls findValue once; any
     * other value is looked up again each time it occurs.
     */
    private Object readEnums(StructuralMetadata.Property property, boolean prefixSum, Gltf2BufferView value, int rows, Gltf2BufferView offsetAccessor) {
        ShortView enumValues = value.asSegment().toInts();
        StructuralMetadata.EnumValue[] output = new StructuralMetadata.EnumValue[enumValues.length()];
        StructuralMetadata.EnumValue[] enums = new StructuralMetadata.EnumValue[20];
        for (int i = 0; i < output.length; i++) {
            short idx = enumValues.getShort(i);
            StructuralMetadata.EnumValue tmp;
            if (idx >= 0 && idx < enums.length) {
                tmp = enums[idx];
                if (tmp == null) {
                    tmp = property.getEnumType().findValue(idx);
                    enums[idx] = tmp;
                }
            } else {
                tmp = property.getEnumType().findValue(idx);
            }
            output[i] = tmp;
        }
        StructuralMetadata.EnumValue[][] arrayOutput = prefixSum ? new StructuralMetadata.EnumValue[arrayCount(prefixSum, rows, offsetAccessor)][] : null;
        return sliceObjects(output, arrayOutput, rows, offsetAccessor);
    }

    /**
     * A null output returns the flat doubles; otherwise rows are cut by offsets or by equal width,
     * as in sliceObjects.
     */
    private Object sliceDoubles(Object data, double[][] output, int rows, Gltf2BufferView offsetAccessor) {
        if (output != null) {
            if (offsetAccessor != null) {
                OffsetIndex index = offsetsOf(offsetAccessor);
                for (int i = 0; i < output.length; i++) {
                    int start = index.getAt(i);
                    output[i] = (double[])ValueHelpers.copyOfRange(data, start, sliceLength(data, index, i));
                }
            } else {
                int cols = columnsOf(data, rows);
                for (int i = 0; i < output.length; i++) {
                    output[i] = (double[])ValueHelpers.copyOfRange(data, i * cols, cols);
                }
            }
            return output;
        }
        return data;
    }

    /**
     * Same row splitting as sliceDoubles, with each row copied as a short array.
     */
    private Object sliceShorts(Object data, short[][] output, int rows, Gltf2BufferView offsetAccessor) {
        if (output != null) {
            if (offsetAccessor != null) {
                OffsetIndex index = offsetsOf(offsetAccessor);
                for (int i = 0; i < output.length; i++) {
                    int start = index.getAt(i);
                    output[i] = (short[])ValueHelpers.copyOfRange(data, start, sliceLength(data, index, i));
                }
            } else {
                int cols = columnsOf(data, rows);
                for (int i = 0; i < output.length; i++) {
                    output[i] = (short[])ValueHelpers.copyOfRange(data, i * cols, cols);
                }
            }
            return output;
        }
        return data;
    }

    /**
     * Same row splitting as sliceDoubles, with each row copied as an int array.
     */
    private Object sliceInts(Object data, int[][] output, int rows, Gltf2BufferView offsetAccessor) {
        if (output != null) {
            if (offsetAccessor != null) {
                OffsetIndex index = offsetsOf(offsetAccessor);
                for (int i = 0; i < output.length; i++) {
                    int start = index.getAt(i);
                    output[i] = (int[])ValueHelpers.copyOfRange(data, start, sliceLength(data, index, i));
                }
            } else {
                int cols = columnsOf(data, rows);
                for (int i = 0; i < output.length; i++) {
                    output[i] = (int[])ValueHelpers.copyOfRange(data, i * cols, cols);
                }
            }
            return output;
        }
        return data;
    }

    /**
     * Same row splitting as sliceDoubles over the raw bytes copied from the values buffer, so one
     * element is one byte.
     */
    private Object sliceBytes(Object data, byte[][] output, int rows, Gltf2BufferView offsetAccessor) {
        if (output != null) {
            if (offsetAccessor != null) {
                OffsetIndex index = offsetsOf(offsetAccessor);
                for (int i = 0; i < output.length; i++) {
                    int start = index.getAt(i);
                    output[i] = (byte[])ValueHelpers.copyOfRange(data, start, sliceLength(data, index, i));
                }
            } else {
                int cols = columnsOf(data, rows);
                for (int i = 0; i < output.length; i++) {
                    output[i] = (byte[])ValueHelpers.copyOfRange(data, i * cols, cols);
                }
            }
            return output;
        }
        return data;
    }
}
