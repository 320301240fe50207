/*
 * Converts a StructuralMetadata model into nested maps and lists that hold a schema (classes and
 * enums) and property tables. The binary data for each table column is written through the
 * GltfSceneWriter as buffer views. buildMetadata walks classes first, then enums, then tables, and
 * calls encodeProperty for each table column. encodeProperty picks a byte layout from the column's
 * runtime array type, fills a MemoryStream and asks the encoder for buffer view references. Tables
 * are checked against the classes map built in the first pass, so the class pass must run before
 * the table pass.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;

import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Construct EXT_structural_metadata related JSON object
 */
final class StructuralMetadataWriter {

    /**
     * Receives an error for each unsupported property type and for each table that is left out.
     */
    private Logger logger;
    /**
     * Turns finished byte blocks into buffer view references that are stored in the JSON maps.
     */
    private GltfSceneWriter encoder;

    public StructuralMetadataWriter(Logger logger, GltfSceneWriter encoder) {
        this.logger = logger;
        this.encoder = encoder;
    }

    /**
     * Returns the root map, with the schema always present and its id fixed. When the model has no
     * classes, the method returns right after the schema id, so enums and property tables are not
     * written even if the model has them.
     */
    public final Object buildMetadata(StructuralMetadata metadata) throws IOException {
        Map<String, Object> root = new HashMap<>();
        Map<String, Object> sch;
        Map<String, Object> classes, properties;
        Map<String, Object> e, c, p, i, enumMembers, table;
        List<Object> m;
        List<Object> r;
        boolean t;
        StructuralMetadata.Property property;
        int count;
        // One-slot holder that PathUtils.tryGetValue fills with a column's value; it is reused for
        // every column of every table.
        Object[] w;
        StructuralMetadata.ClassType ct;

        sch = new HashMap<>();
        w = new Object[1];
        root.put("schema", sch);
        sch.put("id", "metadata");
        // The table pass later reads the classes map, and this early return means it only runs
        // when that map has been created.
        if (metadata.getClasses().size() == 0)
            return root;
        classes = new HashMap<String, Object>();
        sch.put("classes", classes);
        // Each class is stored under its key in the model's map, while its name is written only as
        // the optional "name" field.
        for (Map.Entry<String, StructuralMetadata.ClassType> e0 : metadata.getClasses().entrySet()) {
            ct = e0.getValue();
            c = new HashMap<>();
            properties = new HashMap<String, Object>();
            c.put("properties", properties);
            // Null and empty names or descriptions are left out rather than written as empty
            // strings.
            if (ct.getName() != null && ct.getName().length() != 0)
                c.put("name", ct.getName());
            if (ct.getDescription() != null && ct.getDescription().length() != 0)
                c.put("description", ct.getDescription());
            // Set when any property of this class has no component type; one such property drops
            // the whole class from the schema.
            t = false;
            for (StructuralMetadata.Property property0 : ct.getProperties()) {
                property = property0;
                p = new HashMap<>();
                // Properties are keyed by name, so a later property with the same name replaces
                // the earlier entry.
                properties.put(property.getName(), p);
                p.put("name", property.getName());
                if (property.getDescription() != null && property.getDescription().length() != 0)
                    p.put("description", property.getDescription());
                // "array" and "normalized" are written for every property, even when false.
                p.put("array", property.array);
                p.put("normalized", property.getNormalized());
                // The model's componentType becomes the JSON "type" field, and its accessorType
                // becomes the JSON "componentType" field.
                if (property.componentType != null) {
                    p.put("type", property.componentType);
                    if (property.accessorType != null)
                        p.put("componentType", property.accessorType);
                    if (property.getEnumType() != null)
                        p.put("enumType", property.getEnumType().getName());
                } else {
                    // The property map is already in place, but because the flag is set the class
                    // will not be added to the schema below.
                    t = true;
                    logger.error("Unsupported property data type " + property.getType().getSimpleName());
                }
            }
            // Classes that contain an unsupported property are built but discarded here, so tables
            // that refer to them are skipped later.
            if (!t) {
                classes.put(e0.getKey(), c);
            }
        }
        // Unlike classes, the enum collection is checked for null before use.
        if (metadata.getEnums() != null && metadata.getEnums().size() > 0) {
            enumMembers = new HashMap<String, Object>();
            sch.put("enums", enumMembers);
            for (Map.Entry<String, StructuralMetadata.EnumType> e0 : metadata.getEnums().entrySet()) {
                e = new HashMap<String, Object>();
                m = new ArrayList<Object>();
                e.put("name", e0.getValue().getName());
                e.put("values", m);
                // Each enum is keyed by its map key, and its values are listed in the enum's own
                // iteration order.
                enumMembers.put(e0.getKey(), e);
                for (StructuralMetadata.EnumValue ev : e0.getValue().getValues()) {
                    i = new HashMap<>();
                    i.put("value", ev.getValue());
                    i.put("name", ev.getName());
                    m.add(i);
                }
            }
        }
        if (!metadata.getPropertyTables().isEmpty()) {
            r = new ArrayList<>();
            root.put("propertyTables", r);
            for (StructuralMetadata.PropertyTable propertyTable : metadata.getPropertyTables()) {
                // The lookup uses the metaclass's name, not the key it was stored under, so a
                // table is only exported when that name equals the class's key in the schema.
                if (!classes.containsKey(propertyTable.getMetaClass().getName())) {
                    // This property is excluded
                    logger.error("Property " + propertyTable.getName() + " is not exported due to malformed metaclass definition.");
                    continue;
                }
                table = new HashMap<String, Object>();
                r.add(table);
                table.put("name", propertyTable.getName());
                table.put("class", propertyTable.getMetaClass().getName());
                properties = new HashMap<String, Object>();
                table.put("properties", properties);
                // -1 means no row count is known yet; the first array-valued column sets it, and
                // later columns are not compared against it.
                count = -1;
                for (StructuralMetadata.Property property0 : propertyTable.getMetaClass().getProperties()) {
                    property = property0;
                    // Columns with no entry in the table, a null value or a non-array value are
                    // skipped silently.
                    if (!PathUtils.tryGetValue(propertyTable.getValues(), property.getName(), w)) continue;
                    Object tempObj = w[0];
                    if (tempObj == null) continue;
                    if (tempObj == null) continue;
                    if (!w[0].getClass().isArray()) continue;
                    // For a nested array this is the number of outer rows; for example, an
                    // int[3][2] column gives count 3.
                    if (count == -1)
                        count = Array.getLength(w[0]);
                    // A null result leaves the column out, but the count taken from it is still
                    // kept.
                    Object encoded = encodeProperty(property, w[0]);
                    if (encoded != null)
                        properties.put(property.getName(), encoded);
                }
                // A table with no usable columns gets no "count" field at all.
                if (count != -1)
                    table.put("count", count);
            }
        }
        return root;
    }

    /**
     * Returns a map with a "values" buffer view, plus "stringOffsets" for strings and
     * "arrayOffsets" for ragged nested arrays. It returns null for any value type it does not
     * handle, and in that case nothing is sent to the encoder.
     */
    private Object encodeProperty(StructuralMetadata.Property property, Object value) throws IOException {
        float[][] fv2;
        double[][] dv2;
        String[][] sv;
        String[] strings;
        int[][] iv2;
        short[][] sv2;
        long[][] lv2;
        MemoryStream valueStream, offsetsStream;
        StreamDataOutput offsetsWriter;
        byte[] temp, valueBytes;
        FVector2[][] fv;
        Vector2[][] vv;
        FVector3[][] fv3;
        Vector3[][] vv3;
        FVector4[][] fv4;
        Vector4[][] vv4;
        boolean[][] bv;
        byte[][] bv2;
        float[] fv21;
        double[] dv21;
        int[] iv21;
        short[] sv21;
        long[] lv21;
        StructuralMetadata.EnumValue[][] eva;
        Map<String, Object> result = new HashMap<String, Object>();
        // All element bytes go into this one stream; valueWriter below writes typed numbers into
        // the same stream.
        valueStream = new MemoryStream();
        bv2 = null;
        StreamDataOutput valueWriter = new StreamDataOutput(valueStream);
        // byte[][], byte[] and Byte[] are all turned into rows of bytes; a single flat array
        // becomes one row.
        if (value instanceof byte[][]) {
            bv2 = (byte[][]) value;
        } else if (value instanceof byte[]) {
            bv2 = new byte[1][];
            bv2[0] = (byte[]) value;
        } else if (value instanceof Byte[]) {
            bv2 = new byte[1][];
            bv2[0] = ArrayConverter.toPrimitive(((Byte[]) value));
        }
        // Rows are joined with no separators, so for byte[][] only arrayOffsets can show where
        // each row ends.
        if (bv2 != null) {
            for (int i = 0; i < bv2.length; i++) {
                valueStream.write(bv2[i]);
            }
        } else if ((fv2 = value instanceof float[][] ? (float[][]) value : null) != null) {
            for (int i = 0; i < fv2.length; i++)
                for (int j = 0; j < fv2[i].length; j++)
                    valueWriter.writeFloat(fv2[i][j]);
        } else if ((fv21 = value instanceof float[] ? (float[]) value : null) != null || (value instanceof Float[]) && (fv21 = ArrayConverter.toPrimitive((Float[]) value)) != null) {
            for (int i = 0; i < fv21.length; i++)
                valueWriter.writeFloat(fv21[i]);
        } else if ((dv2 = value instanceof double[][] ? (double[][]) value : null) != null) {
            for (int i = 0; i < dv2.length; i++)
                for (int j = 0; j < dv2[i].length; j++)
                    valueWriter.writeDouble(dv2[i][j]);
        } else if ((dv21 = value instanceof double[] ? (double[]) value : null) != null || (value instanceof Double[]) && (dv21 = ArrayConverter.toPrimitive((Double[]) value)) != null) {
            for (int i = 0; i < dv21.length; i++)
                valueWriter.writeDouble(dv21[i]);
        } else if ((eva = (property.getEnumType() != null && value instanceof StructuralMetadata.EnumValue[][]) ? (StructuralMetadata.EnumValue[][]) value : null) != null) {
            writeEnumValueGrid(valueWriter, eva);
        } else if (property.getEnumType() != null && value instanceof StructuralMetadata.EnumValue[]) {
            writeEnumValues(valueWriter, (StructuralMetadata.EnumValue[]) value);
        } else if ((iv2 = value instanceof int[][] ? (int[][]) value : null) != null) {
            for (int i = 0; i < iv2.length; i++)
                for (int j = 0; j < iv2[i].length; j++)
                    valueWriter.writeInt(iv2[i][j]);
        } else if ((iv21 = value instanceof int[] ? (int[]) value : null) != null || (value instanceof Integer[]) && (iv21 = ArrayConverter.toPrimitive((Integer[]) value)) != null) {
            for (int i = 0; i < iv21.length; i++)
                valueWriter.writeInt(iv21[i]);
        } else if ((sv2 = value instanceof short[][] ? (short[][]) value : null) != null) {
            for (int i = 0; i < sv2.length; i++)
                for (int j = 0; j < sv2[i].length; j++)
                    valueWriter.writeShort(sv2[i][j]);
        } else if ((sv21 = value instanceof short[] ? (short[]) value : null) != null || (value instanceof Short[]) && (sv21 = ArrayConverter.toPrimitive((Short[]) value)) != null) {
            for (int i = 0; i < sv21.length; i++)
                valueWriter.writeShort(sv21[i]);
        } else if ((lv2 = value instanceof long[][] ? (long[][]) value : null) != null) {
            for (int i = 0; i < lv2.length; i++) {
                for (int j = 0; j < lv2[i].length; j++)
                    valueWriter.writeLong(lv2[i][j]);
            }
        } else if ((lv21 = value instanceof long[] ? (long[]) value : null) != null || (value instanceof Long[]) && (lv21 = ArrayConverter.toPrimitive((Long[]) value)) != null) {
            for (int i = 0; i < lv21.length; i++)
                valueWriter.writeLong(lv21[i]);
        } else if ((fv = value instanceof FVector2[][] ? (FVector2[][]) value : null) != null) {
            writeVector2fGrid(valueWriter, fv);
        } else if (value instanceof FVector2[]) {
            writeVector2fArray(value, valueWriter);
        } else if ((fv3 = value instanceof FVector3[][] ? (FVector3[][]) value : null) != null) {
            writeVector3fGrid(valueWriter, fv3);
        } else if (value instanceof FVector3[]) {
            writeVector3fArray(value, valueWriter);
        } else if ((fv4 = value instanceof FVector4[][] ? (FVector4[][]) value : null) != null) {
            writeVector4fGrid(valueWriter, fv4);
        } else if (value instanceof FVector4[]) {
            writeVector4fArray(value, valueWriter);
        } else if ((vv = value instanceof Vector2[][] ? (Vector2[][]) value : null) != null) {
            writeVector2dGrid(valueWriter, vv);
        } else if (value instanceof Vector2[]) {
            writeVector2dArray(value, valueWriter);
        } else if ((vv3 = value instanceof Vector3[][] ? (Vector3[][]) value : null) != null) {
            writeVector3dGrid(valueWriter, vv3);
        } else if (value instanceof Vector3[]) {
            writeVector3dArray(value, valueWriter);
        } else if ((vv4 = value instanceof Vector4[][] ? (Vector4[][]) value : null) != null) {
            writeVector4dGrid(valueWriter, vv4);
        } else if (value instanceof Vector4[]) {
            writeVector4dArray(value, valueWriter);
        } else if ((bv = value instanceof boolean[][] ? (boolean[][]) value : null) != null) {
            writeBitGrid(valueWriter, bv);
        } else if ((value instanceof boolean[]) || (value instanceof Boolean[])) {
            writeBooleanArray(value, valueWriter);
        } else if ((sv = value instanceof String[][] ? (String[][]) value : null) != null) {
            // pos is a running byte offset into the UTF-8 value bytes. For {"ab","c"} the offsets
            // are 0, 2, 3.
            int pos = 0;
            offsetsStream = new MemoryStream();
            offsetsWriter = new StreamDataOutput(offsetsStream);
            for (int i = 0; i < sv.length; i++) {
                for (int j = 0; j < sv[i].length; j++) {
                    offsetsWriter.writeInt(pos);
                    temp = StreamDataOutput.toBytes(StandardCharsets.UTF_8.encode(sv[i][j]));
                    valueWriter.write(temp);
                    pos += temp.length;
                }
            }
            // This closing offset marks the end of the last string, so n strings give n + 1
            // offsets.
            offsetsWriter.writeInt(pos);
            result.put("stringOffsets", encoder.writeBufferViewBytes(offsetsStream.toArray()));
        } else if (value instanceof String[]) {
            int pos = 0;
            offsetsStream = new MemoryStream();
            offsetsWriter = new StreamDataOutput(offsetsStream);
            strings = (String[]) value;
            for (int i = 0; i < strings.length; i++) {
                offsetsWriter.writeInt(pos);
                temp = StreamDataOutput.toBytes(StandardCharsets.UTF_8.encode(strings[i]));
                valueWriter.write(temp);
                pos += temp.length;
            }
            offsetsWriter.writeInt(pos);
            // Flat string arrays send the offsets stream itself, while the grid branch above sends
            // a byte copy of it.
            result.put("stringOffsets", encoder.writeBufferViewStream(offsetsStream));
        } else
            return null;
        // Offsets are computed from the original value, so they count elements per row (strings,
        // vectors, numbers), not bytes.
        if ((valueBytes = buildArrayOffsets(value)) != null) {
            result.put("arrayOffsets", encoder.writeBufferViewBytes(valueBytes));
        }
        // The values buffer view is created last, after any string or array offsets buffer views
        // for this column.
        result.put("values", encoder.writeBufferViewStream(valueStream));
        return result;
    }

    /**
     * Each enum value is cast to 16 bits, so values outside the short range wrap around; for
     * example, 70000 is written as 4464.
     */
    private static void writeEnumValueGrid(StreamDataOutput valueWriter, StructuralMetadata.EnumValue[][] eva) throws IOException {
        for (int i = 0; i < eva.length; i++) {
            for (int j = 0; j < eva[i].length; j++) {
                valueWriter.writeShort((short) eva[i][j].getValue());
            }
        }
    }

    private static void writeEnumValues(StreamDataOutput valueWriter, StructuralMetadata.EnumValue[] value) throws IOException {
        for (int i = 0; i < value.length; i++) {
            valueWriter.writeShort((short) value[i].getValue());
        }
    }

    /**
     * Grid helpers flatten rows in row-major order with no row markers; the row bounds come only
     * from buildArrayOffsets.
     */
    private static void writeVector2fGrid(StreamDataOutput valueWriter, FVector2[][] fv) throws IOException {
        for (int i = 0; i < fv.length; i++) {
            for (int j = 0; j < fv[i].length; j++) {
                valueWriter.writeFloat(fv[i][j].x);
                valueWriter.writeFloat(fv[i][j].y);
            }
        }
    }

    /**
     * The cast to FVector2[] relies on the caller's instanceof check.
     */
    private static void writeVector2fArray(Object value, StreamDataOutput valueWriter) throws IOException {
        FVector2[] vv = (FVector2[]) value;
        for (int i = 0; i < vv.length; i++) {
            valueWriter.writeFloat(vv[i].x);
            valueWriter.writeFloat(vv[i].y);
        }
    }

    private static void writeVector3fGrid(StreamDataOutput valueWriter, FVector3[][] fv3) throws IOException {
        for (int i = 0; i < fv3.length; i++) {
            for (int j = 0; j < fv3[i].length; j++) {
                valueWriter.writeFloat(fv3[i][j].x);
                valueWriter.writeFloat(fv3[i][j].y);
                valueWriter.writeFloat(fv3[i][j].z);
            }
        }
    }

    private static void writeVector3fArray(Object value, StreamDataOutput valueWriter) throws IOException {
        FVector3[] vv3 = (FVector3[]) value;
        for (int i = 0; i < vv3.length; i++) {
            valueWriter.writeFloat(vv3[i].x);
            valueWriter.writeFloat(vv3[i].y);
            valueWriter.writeFloat(vv3[i].z);
        }
    }

    private static void writeVector4fGrid(StreamDataOutput valueWriter, FVector4[][] fv4) throws IOException {
        for (int i = 0; i < fv4.length; i++) {
            for (int j = 0; j < fv4[i].length; j++) {
                valueWriter.writeFloat(fv4[i][j].x);
                valueWriter.writeFloat(fv4[i][j].y);
                valueWriter.writeFloat(fv4[i][j].z);
                valueWriter.writeFloat(fv4[i][j].w);
            }
        }
    }

    private static void writeVector4fArray(Object value, StreamDataOutput valueWriter) throws IOException {
        FVector4[] vv4 = (FVector4[]) value;
        for (int i = 0; i < vv4.length; i++) {
            valueWriter.writeFloat(vv4[i].x);
            valueWriter.writeFloat(vv4[i].y);
            valueWriter.writeFloat(vv4[i].z);
            valueWriter.writeFloat(vv4[i].w);
        }
    }

    /**
     * Double components are narrowed to float, so precision beyond float range is lost on export.
     */
    private static void writeVector2dGrid(StreamDataOutput valueWriter, Vector2[][] vv) throws IOException {
        for (int i = 0; i < vv.length; i++) {
            for (int j = 0; j < vv[i].length; j++) {
                valueWriter.writeFloat((float) vv[i][j].x);
                valueWriter.writeFloat((float) vv[i][j].y);
            }
        }
    }

    private static void writeVector2dArray(Object value, StreamDataOutput valueWriter) throws IOException {
        Vector2[] vvec = (Vector2[]) value;
        for (int i = 0; i < vvec.length; i++) {
            valueWriter.writeFloat((float) vvec[i].x);
            valueWriter.writeFloat((float) vvec[i].y);
        }
    }

    private static void writeVector3dGrid(StreamDataOutput valueWriter, Vector3[][] vv3) throws IOException {
        for (int i = 0; i < vv3.length; i++) {
            for (int j = 0; j < vv3[i].length; j++) {
                valueWriter.writeFloat((float) vv3[i][j].x);
                valueWriter.writeFloat((float) vv3[i][j].y);
                valueWriter.writeFloat((float) vv3[i][j].z);
            }
        }
    }

    private static void writeVector3dArray(Object value, StreamDataOutput valueWriter) throws IOException {
        Vector3[] vvec3 = (Vector3[]) value;
        for (int i = 0; i < vvec3.length; i++) {
            valueWriter.writeFloat((float) vvec3[i].x);
            valueWriter.writeFloat((float) vvec3[i].y);
            valueWriter.writeFloat((float) vvec3[i].z);
        }
    }

    private static void writeVector4dGrid(StreamDataOutput valueWriter, Vector4[][] vv4) throws IOException {
        for (int i = 0; i < vv4.length; i++) {
            for (int j = 0; j < vv4[i].length; j++) {
                valueWriter.writeFloat((float) vv4[i][j].x);
                valueWriter.writeFloat((float) vv4[i][j].y);
                valueWriter.writeFloat((float) vv4[i][j].z);
                valueWriter.writeFloat((float) vv4[i][j].w);
            }
        }
    }

    private static void writeVector4dArray(Object value, StreamDataOutput valueWriter) throws IOException {
        Vector4[] vvec4 = (Vector4[]) value;
        for (int i = 0; i < vvec4.length; i++) {
            valueWriter.writeFloat((float) vvec4[i].x);
            valueWriter.writeFloat((float) vvec4[i].y);
            valueWriter.writeFloat((float) vvec4[i].z);
            valueWriter.writeFloat((float) vvec4[i].w);
        }
    }

    /**
     * Packs bits LSB-first into one continuous stream across all rows, so a row can start in the
     * middle of a byte. For rows {true},{false,true} the bits are 1, 0, 1, which gives the byte 5.
     */
    private static void writeBitGrid(StreamDataOutput valueWriter, boolean[][] bv) throws IOException {
        byte current = 0;
        int len = 0;
        for (int i = 0; i < bv.length; i++) {
            for (int j = 0; j < bv[i].length; j++) {
                if (bv[i][j]) {
                    // The compound assignment narrows the int back to byte, so setting bit 7 makes
                    // the byte negative without losing the bit.
                    current |= (1 << len);
                }
                // The eighth bit completes a byte, which is written out before the counter and
                // accumulator are reset.
                if (len == 7) {
                    valueWriter.writeByte(current);
                    len = 0;
                    current = 0;
                } else {
                    len++;
                }
            }
        }
        // A final partial byte is written with its high bits zero; empty input writes no bytes.
        if (len > 0) {
            valueWriter.writeByte(current);
        }
    }

    /**
     * Uses the same LSB-first packing as writeBitGrid on a single array; exactly eight values give
     * exactly one byte with no trailing byte.
     */
    private static void writeBooleanArray(Object value, StreamDataOutput valueWriter) throws IOException {
        boolean[] bv = (value instanceof Boolean[]) ? ArrayConverter.toPrimitive((Boolean[]) value) : (boolean[]) value;
        byte current = 0;
        int len = 0;
        for (int i = 0; i < bv.length; i++) {
            if (bv[i])
                current |= (byte) (1 << (len & 7));
            if (len == 7) {
                valueWriter.writeByte(current);
                len = 0;
                current = 0;
                continue;
            }
            len++;
        }
        if (len > 0)
            valueWriter.writeByte(current);
    }


    /**
     * Builds n + 1 cumulative element offsets, starting at 0, for a nested array of n rows. For
     * {{1,2},{3}} the offsets are 0, 2, 3, which is 12 bytes.
     */
    private static byte[] buildArrayOffsets(Object value) {
        // Flat arrays, and arrays whose first element is null, get no offsets; the check looks
        // only at element 0.
        if (Array.getLength(value) > 0 && (Array.get(value, 0) == null || !Array.get(value, 0).getClass().isArray()))
            return null;
        int pos = 0;
        int length = -1;
        boolean sameLength = true;
        // Four bytes per offset, with one extra slot for the leading zero.
        byte[] buffer = new byte[(1 + Array.getLength(value)) * 4];
        int arg = 4;
        ByteConverter.INSTANCE.writeInt(buffer, 0, pos);
        for (int i = 0; i < Array.getLength(value); i++) {
            int len = Array.getLength(Array.get(value, i));
            pos += len;
            ByteConverter.INSTANCE.writeInt(buffer,arg, pos);
            arg += 4;
            // The first row's length is the reference, and any different length marks the array as
            // ragged.
            if (length == -1) {
                length = len;
            } else if (length != len) {
                sameLength = false;
            }
        }
        // Fixed-length arrays need no offsets
        if (sameLength)
            return null;
        return buffer;
    }


}
