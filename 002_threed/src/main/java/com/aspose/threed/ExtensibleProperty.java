/*
 * Base type for glTF-style JSON objects: it keeps a name, a raw "extras" value, an optional
 * extensions map and a target object whose dynamic properties become the written "extras". Loading
 * works on an already parsed JSON tree, where objects arrive as HashMap<String, Object> and arrays
 * as Object[] or a List. The static read helpers look up one key with FileExtensions.tryGetValue,
 * check its shape and convert it, returning false on a missing or misshaped value and handing
 * results back through one-element arrays or caller-owned collections. The write helpers emit a
 * key followed by exactly one value into an object the caller has already opened on the
 * JsonWriter. Subclasses supply writeTo and may override loadFields and onExtensionsLoaded.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This ExtensibleProperty class acts as the base type for all extensible
 * properties, it used to load and save its properties to the JSON file.
 *
 * Represents the extensible property.
 */
abstract class ExtensibleProperty implements INamedObject
{
    /**
     * Gets or sets the reference of a tag object associated with this object,
     * it's not written into the glTF file.
     */
    Object tag;

    /**
     * Get or sets the reference of A3DObject instance, it's used to store the extra
     * data.
     */
    A3DObject target;

    /**
     * Hold the extensions.
     */
    HashMap<String, Object> extensions;

    /**
     * Gets the name of property.
     */
    @Override
    public String getName()
    {
        return name;
    }
    /**
     * Set through setName, by loadName when the fields hold a string "name", and by readObjectMap,
     * which uses the map key before calling loadFields.
     */
    private String name;

    public final void setName(String value)
    {
        name = value;
    }

    /**
     * Raw value of the "extras" key as parsed. It is kept untyped; applyExtrasTo only uses it when
     * it is a HashMap.
     */
    Object extras;

    /**
     * The map is created lazily, so extensions stays null until the first add or a successful
     * load. Putting an existing key replaces its earlier value.
     */
    public final void addExtension(String key, Object value)
    {
        if (extensions == null)
        {
            extensions = new HashMap<String, Object>();
        }
        extensions.put(key, value);
    }

    /**
     * The box starts as null and the result of tryGetValue is not checked for "extras", so this
     * assignment runs on every call and replaces any earlier extras value.
     */
    public void loadFields(HashMap<String, Object> fields)
    {
        Object[] extrasBox = new Object[1];
        Object[] extensionsBox = new Object[1];
        FileExtensions.tryGetValue(fields, "extras", extrasBox);
        extras = extrasBox[0];
        // Extensions are replaced only when the key exists. If its value is not an object, the
        // field becomes null, which also drops entries added earlier through addExtension.
        if (FileExtensions.tryGetValue(fields, "extensions", extensionsBox))
        {
            Object value = extensionsBox[0];
            extensions = value instanceof HashMap ? (HashMap<String, Object>) value : null;
            if (extensions != null)
            {
                onExtensionsLoaded(extensions);
            }
        }
    }

    /**
     * Hook that runs after loadFields has stored a non-null extensions map. It receives the same
     * map that is held in the field. The base version does nothing.
     */
    protected void onExtensionsLoaded(HashMap<String, Object> extensions)
    {
    }

    /**
     * Writes into a JSON object the caller has already opened. An extensions map that is null or
     * empty emits no "extensions" key at all. Each entry goes through writeValue, so entries with
     * null values are skipped inside the object.
     */
    protected final void writeExtensions(JsonWriter jw) throws IOException
    {
        if (extensions != null && extensions.size() != 0)
        {
            jw.writeString("extensions");
            jw.beginObject();
            for (Map.Entry<String, Object> entry : extensions.entrySet())
            {
                writeValue(jw, entry.getKey(), entry.getValue());
            }

            jw.endObject();
        }
        // Write the extras properties of the target object.
        if (target != null && target.hasProperties())
        {
            // This first pass only decides whether any property passes the name filter, so that an
            // "extras" key is not written for a target with no qualifying properties.
            boolean hasGltfExtrasFlag = false;
            for (int i = 0; i < target.getProperties().size(); i++)
            {
                Property p = target.getProperties().get(i);
                boolean flag = p.getName() != null && p.getName().length() != 0;
                // Ignore nameless properties and those prefixed with "gltf:"
                if (flag && p instanceof DynamicProperty && !p.getName().startsWith("gltf:"))
                {
                    // At least one extras property needs to be written.
                    hasGltfExtrasFlag = true;
                }
            }
            // Runs whenever the target has properties, whether or not an "extras" object is
            // written afterwards.
            LicenseValidator.validate();

            // If only nameless or "gltf:" extras exist, no "extras" key is emitted, even though
            // hasProperties() returned true.
            if (hasGltfExtrasFlag)
            {
                jw.writeString("extras");
                jw.beginObject();
                // Once the object is started, this loop writes every ExtrasProperty whose value is
                // not null, with the same name filter as the first pass.
                for (Property p : target.getProperties())
                {
                    if (p instanceof DynamicProperty && p.getName() != null && p.getName().length() != 0 && !p.getName().startsWith("gltf:"))
                    {
                        writeValue(jw, p.getName(), p.getValue());
                    }

                }
                jw.endObject();
            }
        }
    }

    /**
     * Each extras entry becomes a property on obj under the same key. Any exception from
     * setProperty is caught and ignored; it ends the loop, so entries that come later in HashMap
     * iteration order are not applied.
     */
    public final void applyExtrasTo(A3DObject obj)
    {
        HashMap<String, Object> h = this.extras instanceof HashMap ? (HashMap<String, Object>) this.extras : null;
        if (h == null)
            return;
        try
        {
            for (Map.Entry<String, Object> e : h.entrySet())
            {
                obj.setProperty(e.getKey(), e.getValue());
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Base version writes nothing. writeChild, writeMap, writeList and writeValue write the key
     * first and then call this, so an override is expected to emit the single JSON value for that
     * key.
     */
    public void writeTo(JsonWriter jw) throws IOException
    {
    }

    /**
     * A null index gives false with val[0] set to null. Otherwise the boxed index is unboxed and
     * checked by tryGetItemAt.
     */
    protected static <T> boolean tryGetItem(ArrayFactory<T> factory, java.util.List<T> list, Integer index, T[] val)
    {
        if (index == null)
        {
            val[0] = null;
            return false;
        }
        return tryGetItemAt(factory, list, (int) index, val);
    }

    /**
     * val[0] is cleared first, so every failing call leaves it null. Only 0 to size-1 is valid:
     * for a list of two items, index 2 or -1 returns false.
     */
    protected static <T> boolean tryGetItemAt(ArrayFactory<T> factory, java.util.List<T> list, int index, T[] val)
    {
        val[0] = null;

        if (index < 0 || index >= list.size())
        {
            return false;
        }
        val[0] = list.get(index);
        return true;
    }

    /**
     * A null value writes neither the key nor a value. Otherwise it behaves like writeValue,
     * including the writeTo dispatch for property objects.
     */
    protected final <T> void writeOptional(JsonWriter writer, String key, T val) throws IOException
    {
        if (val == null)
        {
            return;
        }
        writeValue(writer, key, val);
    }

    /**
     * Writes the child property to writer if it's not null.
     */
    protected static void writeChild(JsonWriter writer, String key, ExtensibleProperty p) throws IOException
    {
        // A null child writes nothing, not even the key, so the surrounding object stays well
        // formed.
        if (p == null)
        {
            return;
        }
        writer.writeString(key);
        p.writeTo(writer);
    }

    /**
     * Writes the key and then a three-element array in first, second, third order. For example (1,
     * 2, 3) becomes "key": [1, 2, 3]. A null tuple emits nothing.
     */
    protected static void writeVec3(JsonWriter writer, String key, Tuple3<Double, Double, Double> v) throws IOException
    {
        if (v == null)
        {
            return;
        }
        writer.writeString(key);
        writer.beginArray(3);
        writer.writeDouble(v.getFirst());
        writer.writeDouble(v.getSecond());
        writer.writeDouble(v.getThird());
        writer.endArray();
    }

    /**
     * Same layout as writeVec3 with two elements, in first, second order. Its counterpart reader
     * is readVec2.
     */
    protected static void writeVec2(JsonWriter writer, String key, Tuple2<Double, Double> v) throws IOException
    {
        if (v == null)
        {
            return;
        }
        writer.writeString(key);
        writer.beginArray(2);
        writer.writeDouble(v.getFirst());
        writer.writeDouble(v.getSecond());
        writer.endArray();
    }

    /**
     * Four-element array in first to fourth order, the layout readQuad accepts on load.
     */
    protected static void writeVec4(JsonWriter writer, String key, Tuple4<Double, Double, Double, Double> v) throws IOException
    {
        if (v == null)
        {
            return;
        }
        writer.writeString(key);
        writer.beginArray(4);
        writer.writeDouble(v.getFirst());
        writer.writeDouble(v.getSecond());
        writer.writeDouble(v.getThird());
        writer.writeDouble(v.getFourth());
        writer.endArray();
    }

    /**
     * A single integer is stored wrapped in a one-element array, for example 5 becomes [5], which
     * is the shape readScalarInt expects.
     */
    protected static void writeScalarInt(JsonWriter writer, String key, Tuple1<Integer> v) throws IOException
    {
        if (v == null)
        {
            return;
        }
        writer.writeString(key);
        writer.beginArray(1);
        writer.writeInt(v.getValue());
        writer.endArray();
    }

    /**
     * Emits the 16 values in the order Matrix4.toArray returns them. readMatrix reads back exactly
     * 16 numbers and passes them to the Matrix4(double[]) constructor.
     */
    protected static void writeMatrix(JsonWriter writer, String key, Matrix4 m) throws IOException
    {
        if (m == null)
        {
            return;
        }
        writer.writeString(key);
        writer.beginArray(16);
        double[] matrixArray = m.toArray();
        for (int i = 0; i < matrixArray.length; i++)
        {
            writer.writeDouble(matrixArray[i]);
        }
        writer.endArray();
    }

    /**
     * Primitive values cannot be null, so unlike the object writers this always emits both the key
     * and the value.
     */
    protected static void writeDouble(JsonWriter writer, String key, double value) throws IOException
    {
        writer.writeString(key);
        writer.writeDouble(value);
    }

    protected static void writeBoolean(JsonWriter jw, String key, boolean v) throws IOException
    {
        jw.writeString(key);
        jw.writeBoolean(v);
    }

    /**
     * A null string writes neither key nor value. writeStringMap relies on this to drop null
     * entries.
     */
    protected static void writeString(JsonWriter writer, String key, String v) throws IOException
    {
        if (v == null)
        {
            return;
        }
        writer.writeString(key);
        writer.writeString(v);
    }

    /**
     * Saves each entry of the specified map under its key, property objects are saved by their writeTo().
     */
    protected static void writeMap(JsonWriter writer, String key, java.util.Map<?, ?> map) throws IOException
    {
        // A null map writes nothing, while an empty map writes "key": {}. Every key is cast to
        // String, so a map with non-String keys throws ClassCastException.
        if (map == null)
        {
            return;
        }
        writer.writeString(key);
        writer.beginObject();
        for (Object k : map.keySet())
        {
            String s = (String) k;
            writer.writeString(s);
            Object obj = map.get(s);
            if (obj instanceof ExtensibleProperty)
            {
                ((ExtensibleProperty) obj).writeTo(writer);
            }
            else
            {
                writer.write(obj);
            }
        }
        writer.endObject();
    }

    /**
     * Only save the specified list to the file when it contains at least one item.
     */
    protected final void writeListIfNotEmpty(JsonWriter writer, String key, java.util.List<?> list) throws IOException
    {
        // Unlike writeList, which writes [] for an empty list, this emits nothing for a null or
        // empty list.
        if (list != null && !list.isEmpty())
        {
            writeList(writer, key, list);
        }
    }

    /**
     * Saves the specified list as an array under the given key.
     */
    protected static void writeList(JsonWriter writer, String key, java.util.List<?> list) throws IOException
    {
        if (list == null)
        {
            return;
        }
        writer.writeString(key);
        // How items are written depends only on the first element. When it is an
        // ExtensibleProperty, every item is cast to that type and written with writeTo. Otherwise
        // every item goes to writer.write.
        writer.beginArray(-1);
        if (!list.isEmpty())
        {
            if (list.get(0) instanceof ExtensibleProperty)
            {
                for (Object item : list)
                {
                    ((ExtensibleProperty) item).writeTo(writer);
                }
            }
            else
            {
                for (Object item : list)
                {
                    writer.write(item);
                }
            }
        }
        writer.endArray();
    }

    /**
     * Saves the specified string map as an object, entries with null values are skipped.
     */
    protected final void writeStringMap(JsonWriter writer, String key, HashMap<String, String> map) throws IOException
    {
        // The braces are written even when every value is null, giving "key": {} in that case.
        if (map == null)
        {
            return;
        }
        writer.writeString(key);
        writer.beginObject();

        for (Map.Entry<String, String> kv : map.entrySet())
        {
            writeString(writer, kv.getKey(), kv.getValue());
        }
        writer.endObject();
    }

    protected static void writeInt(JsonWriter writer, String key, int value) throws IOException
    {
        writer.writeString(key);
        writer.writeInt(value);
    }

    protected static void writeDoubleList(JsonWriter writer, String key, ArrayList<Double> list) throws IOException
    {
        if (list == null)
        {
            return;
        }
        writer.writeString(key);
        // Unlike writeList, the element count is known here and passed to beginArray.
        writer.beginArray(list.size());
        for (int i = 0; i < list.size(); i++)
        {
            writer.writeDouble(list.get(i));
        }
        writer.endArray();
    }

    /**
     * This method only will save the specified item when it is not null.
     */
    protected static void writeValue(JsonWriter writer, String key, Object value) throws IOException
    {
        // Null values skip both the key and the value. Property objects write themselves through
        // writeTo, and any other value goes to writer.write.
        if (value == null)
        {
            return;
        }
        writer.writeString(key);
        if (value instanceof ExtensibleProperty)
        {
            ((ExtensibleProperty) value).writeTo(writer);
        }
        else
        {
            writer.write(value);
        }
    }

    /**
     * Reads the "name" field in the specified HashMap as the name of object.
     */
    protected void loadName(HashMap<String, Object> fields)
    {
        Object[] box = new Object[1];
        // The name changes only when the key exists and holds a String. Otherwise the current name
        // is kept.
        boolean extracted = FileExtensions.tryGetValue(fields, "name", box);
        Object obj = box[0];
        if (extracted && obj instanceof String)
        {
            this.setName((String) obj);
        }
    }

    /**
     * Read a sequence of strings for the property with specified key in fields
     */
    public static boolean readStringList(HashMap<String, Object> fields, String key, ArrayList<String> list)
    {
        // The list is cleared only when the key exists. If its value is not an array, the cleared
        // list stays empty and the call returns false. Elements are converted with toString and
        // nulls stay null, so ["a", null] becomes "a", null.
        Object[] box = new Object[1];
        if (!FileExtensions.tryGetValue(fields, key, box))
        {
            return false;
        }
        Object[] arr = box[0] instanceof Object[] ? (Object[]) box[0] : null;
        list.clear();
        if (arr == null)
        {
            return false;
        }
        for (int i = 0; i < arr.length; i++)
        {
            list.add(arr[i] == null ? null : arr[i].toString());
        }
        return true;
    }

    /**
     * Read and call factory to create objects to initializes the list.
     */
    public static <T extends ExtensibleProperty> boolean readObjectList(ArrayFactory<T> factory, HashMap<String, Object> fields, String key, ArrayList<T> list)
    {
        // A missing key leaves the list untouched. Array elements that are not objects are added
        // as null, so list positions match array positions. Every other element gets a new
        // instance from the factory, filled by loadFields.
        Object[] box = new Object[1];
        if (!FileExtensions.tryGetValue(fields, key, box))
        {
            return false;
        }
        Object[] arr = box[0] instanceof Object[] ? (Object[]) box[0] : null;
        list.clear();
        if (arr == null)
        {
            return false;
        }
        for (int i = 0; i < arr.length; i++)
        {
            HashMap<String, Object> hash = arr[i] instanceof HashMap ? (HashMap<String, Object>) arr[i] : null;
            if (hash == null)
            {
                list.add(null);
            }
            else
            {
                T obj = factory.create();
                obj.loadFields(hash);
                list.add(obj);
            }
        }
        return true;
    }

    /**
     * val[0] is set only on success. A present key whose value is not an object returns false and
     * leaves val untouched.
     */
    public static <T extends ExtensibleProperty> boolean readObject(ArrayFactory<T> factory, HashMap<String, Object> fields, String key, T[] val)
    {
        Object[] box = new Object[1];
        if (!FileExtensions.tryGetValue(fields, key, box))
        {
            return false;
        }
        HashMap<String, Object> hash = box[0] instanceof HashMap ? (HashMap<String, Object>) box[0] : null;
        if (hash != null)
        {
            val[0] = factory.create();
            val[0].loadFields(hash);
            return true;
        }
        return false;
    }

    /**
     * Read a 4x4 matrix from an array of numbers.
     */
    public static boolean readMatrixRef(HashMap<String, Object> fields, String key, Matrix4[] val)
    {
        // Reads into a scratch matrix first. val[0] is null on failure, and the return value is
        // simply whether it was set.
        Matrix4 tmp = new Matrix4();
        if (readMatrix(fields, key, tmp))
        {
            val[0] = Struct.byVal(tmp);
        }
        else
        {
            val[0] = null;
        }
        return val[0] != null;
    }

    /**
     * Exactly 16 array entries are required; for example a 12-entry array returns false and leaves
     * val unchanged. An entry that toNumber cannot convert stays 0 in the buffer.
     */
    public static boolean readMatrix(HashMap<String, Object> fields, String key, Matrix4 val)
    {
        Object[] box = new Object[1];
        if (!FileExtensions.tryGetValue(fields, key, box))
        {
            return false;
        }

        Object[] arr = box[0] instanceof Object[] ? (Object[]) box[0] : null;

        if (arr == null || arr.length != 16)
        {
            return false;
        }

        double[] resultBuffer = new double[16];
        for (int i = 0; i < arr.length; i++)
        {
            Number v = FileExtensions.toNumber(arr[i]);
            if (v != null)
            {
                resultBuffer[i] = v.doubleValue();
            }
        }
        val.copyFrom(new Matrix4(resultBuffer));
        return true;
    }

    /**
     * Read a number of double type for the property specified by key in fields and save it to val.
     */
    public static boolean readDouble(HashMap<String, Object> fields, String key, double[] val)
    {
        // isConvertible is checked before toNumber is used. A missing or non-numeric value returns
        // false and leaves val[0] unchanged.
        Object[] box = new Object[1];
        boolean extracted = FileExtensions.tryGetValue(fields, key, box);
        Object obj = box[0];
        if (!extracted || !FileExtensions.isConvertible(obj))
        {
            return false;
        }
        else
        {
            val[0] = FileExtensions.toNumber(obj).doubleValue();
            return true;
        }
    }

    /**
     * Boxed wrapper around readDouble. val[0] is written only on success, so a null the caller
     * placed there survives a missing key.
     */
    public static boolean readDoubleBoxed(HashMap<String, Object> fields, String key, Double[] val)
    {
        double[] value = new double[1];
        value[0] = 0;
        if (readDouble(fields, key, value))
        {
            val[0] = value[0];
            return true;
        }
        return false;
    }

    /**
     * Read an integer for the property specified by key in fields and save it to val.
     */
    public static boolean readInt(HashMap<String, Object> fields, String key, int[] val)
    {
        // intValue drops any fraction: if the parsed number is the Double 2.7, the stored value is
        // 2.
        Object[] box = new Object[1];
        if (!FileExtensions.tryGetValue(fields, key, box))
        {
            return false;
        }
        Object obj = box[0];
        if (!FileExtensions.isConvertible(obj))
        {
            return false;
        }
        else
        {
            val[0] = FileExtensions.toNumber(obj).intValue();
            return true;
        }
    }

    /**
     * Boxed wrapper around readInt. val[0] is only written when readInt succeeds.
     */
    public static boolean readIntBoxed(HashMap<String, Object> fields, String key, Integer[] val)
    {
        int[] value = new int[1];
        value[0] = 0;
        if (readInt(fields, key, value))
        {
            val[0] = value[0];
            return true;
        }
        return false;
    }

    /**
     * Read a string for the property specified by key in fields and save it to val.
     */
    public static boolean readString(HashMap<String, Object> fields, String key, String[] val)
    {
        // When the key exists but holds a non-string, val[0] is set to null before returning
        // false. It is left unchanged only when the key is missing.
        Object[] box = new Object[1];
        if (!FileExtensions.tryGetValue(fields, key, box))
        {
            return false;
        }
        Object obj = box[0];
        val[0] = obj instanceof String ? (String) obj : null;
        if (val[0] == null)
        {
            return false;
        }
        return true;
    }

    /**
     * Read Tuple4<Double, Double, Double, Double> from the 4 doubles in the property specified by key in fields.
     */
    public static boolean readQuad(HashMap<String, Object> fields, String key, Tuple4<Double, Double, Double, Double>[] val)
    {
        // The value may be parsed as a List or as an Object[]. Any other shape, or a length other
        // than 4, returns false.
        Object[] box = new Object[1];
        if (!FileExtensions.tryGetValue(fields, key, box))
        {
            return false;
        }
        java.util.List<Object> list = box[0] instanceof java.util.List
            ? (java.util.List<Object>) box[0]
            : box[0] instanceof Object[] ? java.util.Arrays.asList((Object[]) box[0]) : null;

        if (list == null || list.size() != 4)
        {
            return false;
        }
        else
        {
            double x = FileExtensions.toNumber(list.get(0)).doubleValue();
            double y = FileExtensions.toNumber(list.get(1)).doubleValue();
            double z = FileExtensions.toNumber(list.get(2)).doubleValue();
            double w = FileExtensions.toNumber(list.get(3)).doubleValue();
            val[0] = new Tuple4<>(x, y, z, w);
            return true;
        }
    }

    /**
     * Read Tuple3<Double, Double, Double> from the 3 doubles in the property specified by key in fields.
     */
    public static boolean readVec3(HashMap<String, Object> fields, String key, Tuple3<Double, Double, Double>[] val)
    {
        // Exactly three entries are required. Entries that are not numbers are read as 0 through
        // readNumberAt, so [1, "x", 3] gives (1, 0, 3).
        Object[] box = new Object[1];
        if (!FileExtensions.tryGetValue(fields, key, box))
        {
            return false;
        }
        java.util.List<Object> list = box[0] instanceof java.util.List
            ? (java.util.List<Object>) box[0]
            : box[0] instanceof Object[] ? java.util.Arrays.asList((Object[]) box[0]) : null;

        if (list == null || list.size() != 3)
        {
            return false;
        }
        else
        {
            double x = readNumberAt(list, 0);
            double y = readNumberAt(list, 1);
            double z = readNumberAt(list, 2);
            val[0] = new Tuple3<>(x, y, z);
            return true;
        }
    }

    /**
     * Falls back to 0 when toNumber returns null for the element.
     */
    private static double readNumberAt(java.util.List<Object> list, int index)
    {
        Number n = FileExtensions.toNumber(list.get(index));
        if (n == null)
        {
            return 0;
        }
        else
        {
            return n.doubleValue();
        }
    }

    /**
     * Read Tuple2<Double, Double> from the 2 doubles in the property specified by key in fields.
     */
    public static boolean readVec2(HashMap<String, Object> fields, String key, Tuple2<Double, Double>[] val)
    {
        // Exactly two entries are required. Both List and Object[] values are accepted.
        Object[] box = new Object[1];
        if (!FileExtensions.tryGetValue(fields, key, box))
        {
            return false;
        }
        java.util.List<Object> list = box[0] instanceof java.util.List
            ? (java.util.List<Object>) box[0]
            : box[0] instanceof Object[] ? java.util.Arrays.asList((Object[]) box[0]) : null;

        if (list == null || list.size() != 2)
        {
            return false;
        }

        double x = FileExtensions.toNumber(list.get(0)).doubleValue();
        double y = FileExtensions.toNumber(list.get(1)).doubleValue();
        val[0] = new Tuple2<>(x, y);
        return true;
    }

    /**
     * Read Vector4 from 4 doubles in the property specified by key and use 1.0 for the value of the component w.
     */
    public static boolean readVector4(HashMap<String, Object> fields, String key, Vector4[] val)
    {
        // At least three entries are required. w stays 1.0 when there are only three, and entries
        // past the fourth are ignored: [1, 2, 3] gives (1, 2, 3, 1), and [1, 2, 3, 4, 5] gives (1,
        // 2, 3, 4).
        Object[] box = new Object[1];
        if (!FileExtensions.tryGetValue(fields, key, box))
        {
            return false;
        }
        java.util.List<Object> list = box[0] instanceof java.util.List
            ? (java.util.List<Object>) box[0]
            : box[0] instanceof Object[] ? java.util.Arrays.asList((Object[]) box[0]) : null;
        if (list == null || list.size() < 3)
        {
            return false;
        }

        double x = FileExtensions.toNumber(list.get(0)).doubleValue();
        double y = FileExtensions.toNumber(list.get(1)).doubleValue();
        double z = FileExtensions.toNumber(list.get(2)).doubleValue();
        double w = 1.0;
        if (list.size() > 3)
        {
            w = FileExtensions.toNumber(list.get(3)).doubleValue();
        }
        val[0] = new Vector4(x, y, z, w);
        return true;
    }

    /**
     * The map is cleared only when the value is an object. Unlike readObjectList, entries that are
     * not objects are skipped instead of being stored as null. setName runs before loadFields, so
     * an override that reads a "name" field can replace the name taken from the key.
     */
    public static <T extends ExtensibleProperty> boolean readObjectMap(ArrayFactory<T> factory, HashMap<String, Object> fields, String key, HashMap<String, T> map)
    {
        Object[] box = new Object[1];
        if (!FileExtensions.tryGetValue(fields, key, box))
        {
            return false;
        }

        HashMap<String, Object> hash = box[0] instanceof HashMap ? (HashMap<String, Object>) box[0] : null;
        if (hash == null)
        {
            return false;
        }

        map.clear();
        for (Map.Entry<String, Object> item : hash.entrySet())
        {
            HashMap<String, Object> h = item.getValue() instanceof HashMap ? (HashMap<String, Object>) item.getValue() : null;
            if (h == null)
            {
                continue;
            }
            T obj = factory.create();
            obj.setName(item.getKey());
            obj.loadFields(h);
            map.put(item.getKey(), obj);
        }

        return true;
    }

    /**
     * Loads each value in the specified object and adds each recognized pair of key-value into map.
     */
    private static void readIntMap(Object obj, HashMap<String, Integer> map)
    {
        // A non-map input adds nothing. Values that toNumber cannot convert are skipped, numbers
        // are truncated by intValue, and existing keys in the map are overwritten.
        HashMap<String, Object> fields = obj instanceof HashMap ? (HashMap<String, Object>) obj : null;
        if (fields == null)
        {
            return;
        }
        for (Map.Entry<String, Object> entry : fields.entrySet())
        {
            Number num = FileExtensions.toNumber(entry.getValue());
            if (num == null)
            {
                continue;
            }
            map.put(entry.getKey(), num.intValue());
        }
    }

    /**
     * Reads a single integer stored as a one-element array in the property specified by key.
     */
    public static boolean readScalarInt(HashMap<String, Object> fields, String key, Tuple1<Integer>[] val)
    {
        // Expects the one-element array layout produced by writeScalarInt. Any other length
        // returns false.
        Object[] box = new Object[1];
        if (!FileExtensions.tryGetValue(fields, key, box))
        {
            return false;
        }
        java.util.List<Object> list = box[0] instanceof java.util.List
            ? (java.util.List<Object>) box[0]
            : box[0] instanceof Object[] ? java.util.Arrays.asList((Object[]) box[0]) : null;
        if (list == null || list.size() != 1)
        {
            return false;
        }
        val[0] = new Tuple1<>(FileExtensions.toNumber(list.get(0)).intValue());
        return true;
    }

    /**
     * Reads a sequence of integers specified by the property of key in fields into the specified list.
     */
    public static boolean readIntList(HashMap<String, Object> fields, String key, ArrayList<Integer> list)
    {
        // The list is cleared only when the value is an array. Entries that are not numbers become
        // null, so positions match the source, unlike readIntMap, which skips such entries.
        Object[] box = new Object[1];
        if (!FileExtensions.tryGetValue(fields, key, box))
        {
            return false;
        }
        Object[] obj = box[0] instanceof Object[] ? (Object[]) (box[0]) : null;
        if (obj == null)
        {
            return false;
        }
        list.clear();
        for (int i = 0; i < obj.length; i++)
        {
            Number n = FileExtensions.toNumber(obj[i]);
            if (n == null)
            {
                list.add(null);
            }
            else
            {
                list.add(n.intValue());
            }
        }
        return true;
    }

    /**
     * Reads 16 doubles for the property specified by key into list.
     */
    public static boolean readDoubleList(HashMap<String, Object> fields, String key, ArrayList<Double> list)
    {
        // Exactly 16 entries are required. The list is not cleared, so the values are appended
        // after any existing content. Entries that are not numbers are added as 0.0.
        Object[] box = new Object[1];
        if (!FileExtensions.tryGetValue(fields, key, box))
        {
            return false;
        }

        Object[] obj = box[0] instanceof Object[] ? (Object[]) (box[0]) : null;
        if (obj == null || obj.length != 16)
        {
            return false;
        }
        for (int i = 0; i < obj.length; i++)
        {
            Number n = FileExtensions.toNumber(obj[i]);
            if (n == null)
            {
                list.add(0d);
            }
            else
            {
                list.add(n.doubleValue());
            }
        }
        return true;
    }

    /**
     * Reads a list of HashMap<String, Int> stored in the value specified by key.
     * Each entry in the list will be assigned to an HashMap<String, Int> and
     * then add it into itn.
     */
    public static boolean readIntMapList(HashMap<String, Object> fields, String key, ArrayList<HashMap<String, Integer>> itn)
    {
        Object[] box = new Object[1];
        // Cleared before the lookup, so a missing key returns false with itn left empty.
        itn.clear();
        if (!FileExtensions.tryGetValue(fields, key, box))
        {
            return false;
        }
        java.util.List<Object> list = box[0] instanceof java.util.List
            ? (java.util.List<Object>) box[0]
            : box[0] instanceof Object[] ? java.util.Arrays.asList((Object[]) box[0]) : null;
        if (list != null)
        {
            for (Object obj : list)
            {
                // A null or non-object element becomes null and readIntMap ignores it, so an empty
                // map is still added at that position.
                HashMap<String, Object> fs = obj instanceof HashMap ? (HashMap<String, Object>) obj : null;
                HashMap<String, Integer> map = new HashMap<String, Integer>();
                readIntMap(fs, map);
                itn.add(map);
            }

            return true;
        }
        // Reached only when the value is not a List. Here, elements that are not objects are
        // skipped, so [{a:1}, 5, {b:2}] gives two maps, while the List branch above would give
        // three.
        Object[] array = box[0] instanceof Object[] ? (Object[]) box[0] : null;
        if (array != null)
        {
            for (int i = 0; i < array.length; i++)
            {
                HashMap<String, Object> fs = array[i] instanceof HashMap ? (HashMap<String, Object>) array[i] : null;
                if (fs == null)
                {
                    continue;
                }
                HashMap<String, Integer> map = new HashMap<String, Integer>();
                readIntMap(fs, map);
                itn.add(map);
            }
            return true;
        }
        return false;
    }

    /**
     * Read all entries in the HashMap object stored in the value identified by key into map.
     * Values that are not strings are stored as null.
     */
    public static boolean readStringMap(HashMap<String, Object> fields, String key, HashMap<String, String> map)
    {
        // A missing key or a non-object value returns false and leaves the map untouched.
        // Otherwise the map is cleared and then refilled.
        Object[] box = new Object[1];
        if (!FileExtensions.tryGetValue(fields, key, box))
        {
            return false;
        }
        HashMap<String, Object> obj = box[0] instanceof HashMap ? (HashMap<String, Object>) box[0] : null;
        if (obj == null)
        {
            return false;
        }

        map.clear();
        for (Map.Entry<String, Object> item : obj.entrySet())
        {
            map.put(item.getKey(), item.getValue() instanceof String ? (String) item.getValue() : null);
        }
        return true;
    }

    /**
     * Reads the numeric entries of the object stored under key into itm.
     */
    public static boolean readIntMapInto(HashMap<String, Object> fields, String key, HashMap<String, Integer> itm)
    {
        Object[] box = new Object[1];
        // itm is cleared before the lookup. The result is true whenever the key exists, even if
        // its value is not an object, in which case itm stays empty.
        itm.clear();
        if (!FileExtensions.tryGetValue(fields, key, box))
        {
            return false;
        }
        readIntMap(box[0], itm);
        return true;
    }

    public static boolean readBoolean(HashMap<String, Object> fields, String key, boolean[] val)
    {
        // The value must pass isConvertible before toBoolean is used. Otherwise val[0] keeps its
        // previous value and the call returns false.
        Object[] box = new Object[1];
        if (!FileExtensions.tryGetValue(fields, key, box))
        {
            return false;
        }
        Object obj = box[0];
        if (!FileExtensions.isConvertible(obj))
        {
            return false;
        }
        val[0] = FileExtensions.toBoolean(obj);
        return true;
    }
}
