/*
 * Holds the lookup tables and value conversions used to read and write scene files. A static
 * initializer fills five maps: object classes to group/type keys and back, keys to format
 * handlers, property type names to DataType values, and version numbers to name mappers. typeOf
 * turns a scene object into its key, and getHandler resolves a key to a handler, falling back to a
 * group-level key and then a default. getDataType, readValue, toFbxValues and applyProperty move
 * property values between reader items and model objects. The write* helpers unpack flat
 * WeightList data into curves and point collectors.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Every member is static. The maps are private and are filled only from the static initializer
 * path, so after the class loads they are only read.
 */
final class FbxUtil
{
    /**
     * Maps an element class to its key. registerType keeps the first key registered for a class,
     * and typeOf finds the entry by walking up the superclass chain.
     */
    private static HashMap<Class<?>, TypeKey> typeByClass = new HashMap<Class<?>, TypeKey>();
    /**
     * Maps a key back to its element class. Each registerType call overwrites this entry, so for a
     * repeated key the last registration wins.
     */
    private static HashMap<TypeKey, Class<?>> classByType = new HashMap<TypeKey, Class<?>>();
    /**
     * Filled by registerHandlers from each handler's supported keys and read by getHandler. A key
     * claimed by two handlers belongs to whichever was registered later.
     */
    private static HashMap<TypeKey, FormatHandler> handlerByType = new HashMap<TypeKey, FormatHandler>();
    /**
     * Serves as the fallback in getHandler(key). It is also the first entry registered in
     * registerHandlers, so any handler later in the list that declares the same keys replaces it.
     */
    private static FormatHandler defaultHandler = new DefaultFormatHandler();
    /**
     * Maps a property type name to its DataType for getDataType. Many names are aliases for the
     * same DataType.
     */
    private static HashMap<String, DataType> dataTypesByName = new HashMap<String, DataType>();

    /**
     * Maps version keys computed as major * 1000 + minor * 100 to name mappers, the same formula
     * findVersionHandler uses. For example, 7400 stands for major 7, minor 4.
     */
    private static HashMap<Integer, FbxNameMapperBase> versionHandlers = new HashMap<Integer, FbxNameMapperBase>();

    /**
     * Returns the constant false, so any branch a caller guards with this check is never taken.
     */
    public static boolean isLegacyMode()
    {
        return false;
    }

    /**
     * Walks a fixed array of handlers and files every key each handler reports under that handler.
     * HashMap.put replaces an existing entry, so the array order decides which handler owns a key
     * claimed twice. It runs once from the static initializer, after defaultHandler has been
     * assigned.
     */
    private static void registerHandlers()
    {
        for (FormatHandler handler :
                new FormatHandler[]
                        {
                                FbxUtil.defaultHandler,
                                new CharacterHandler(),
                                new ConstraintHandler(),
                                new ParentChildConstraintType(),
                                new ScaleFromScalesConstraintType(),
                                new RotationFromRotationsConstraintType(),
                                new LightHandler(),
                                new MaterialHandler(),
                                new TextureHandler(),
                                new SkeletonHandler(),
                                new DeformerHandler(),
                                new MeshSerializer(),
                                new CacheHandler(),
                                new NodeHandler(),
                                new BoundaryHandler(),
                                new ObjectHandler(),
                                new MorphTargetHandler(),
                                new NurbsCurveHandler(),
                                new NurbsSurfaceHandler(),
                                new ProceduralTextureSerializer(),
                                new LodGroupHandler(),
                                new NullNodeAttributeSerializer(),
                                new TextureDataHandler(),
                                new PropertyHandler(),
                                new ClusterHandler(),
                                new AnimationHandler(),
                                new CurveHandler(),
                                new ShapeNodeSerializer(),
                                new LayerHandler(),
                                new BindPoseHandler(),
                                new ThumbnailSerializer(),
                                new PatchSerializer(),
                                new PoseSerializer(),
                                new ImplementationHandler(),
                                new BindingTableHandler(),
                                new SceneInfoHandler(),
                                new VideoHandler(),
                                new DefaultHandler(),
                                new CameraSwitcherSerializer(),
                                new ConstraintType<Constraint>(Constraint.class, ""),


                                new NodeAttributeSerializer(),
                                new TrimmedNurbsSerializer(),
                                new PhongMaterialHandler(),
                                new AnimationStackHandler(),
                                new CacheSerializer(),
                                new CharacterSerializer(),
                                new DisplayLayerHandler(),
                                new AssetInfoSerializer(),
                        }
                )
        {
            // getSupportedTypes returns the keys the handler declares. A handler may report
            // several keys, and each one is registered separately.
            for (TypeKey key : handler.getSupportedTypes())
            {
                try
                {
                    handlerByType.put(key, handler);
                }
                catch (Exception ex)
                {
                    // Any failure while storing an entry becomes an unchecked exception naming the
                    // key. Because this runs during class initialization, the failure aborts
                    // loading of the class.
                    throw new RuntimeException("Cannot register " + key);
                }
            }
        }
    }

    /**
     * The one-element array is an out slot that tryGet fills on a hit. Names missing from
     * dataTypesByName raise UnsupportedOperationException rather than returning null. For example,
     * "ColorRGB" returns DOUBLE3 and an unknown "Foo" throws.
     */
    public static DataType getDataType(String typeName)
    {
        DataType[] type = new DataType[1];
        if (PathUtils.tryGet(dataTypesByName, typeName, type))
        {
            return type[0];
        }
        throw new UnsupportedOperationException("Unsupported data type " + typeName);
    }

    /**
     * Same as the two-argument overload with defaultHandler as the fallback. The result is
     * non-null for any non-null key.
     */
    static FormatHandler getHandler(TypeKey key)
    {
        return getHandler(key, defaultHandler);
    }

    // The class registered for the key, or null.
    static Class<?> classOf(TypeKey key)
    {
        // A key registered more than once returns the class from the last registerType call.
        return classByType.get(key);
    }

    /**
     * Resolves in three steps: the exact key, then the key's group with an empty type name, then
     * the supplied fallback. A null key returns null without consulting the map. For example,
     * ("Geometry", "Mesh") with no exact entry is retried as ("Geometry", "").
     */
    static FormatHandler getHandler(TypeKey key, FormatHandler fallback)
    {
        if (key == null)
            return null;
        FormatHandler[] handler = new FormatHandler[1];
        if (PathUtils.tryGet(handlerByType, key, handler))
        {
            return handler[0];
        }
        // Builds a group-level key so one handler registered for a whole group can serve every
        // type name within it.
        TypeKey keyWithoutType = new TypeKey(key.getGroupName(),"");
        FormatHandler[] groupHandler = new FormatHandler[1];
        if (PathUtils.tryGet(handlerByType, keyWithoutType, groupHandler))
        {
            return groupHandler[0];
        }
        return fallback;
    }

    /**
     * Returns null for a null object or for a class with no registered ancestor.
     */
    public static TypeKey typeOf(A3DObject obj)
    {
        if (obj == null)
            return null;
        // CustomObject carries its own group and type names and bypasses the class table entirely.
        if (obj instanceof CustomObject)
        {
            CustomObject custom = (CustomObject)obj;
            return new TypeKey(custom.groupName, custom.typeName);
        }
        Class<?> cls = obj.getClass();
        TypeKey[] found = new TypeKey[1];
        // Starts at the runtime class and moves to superclasses until a registered class is found
        // or Object's null superclass ends the loop. A subclass of a registered class therefore
        // shares that class's key.
        do
        {
            if (PathUtils.tryGet(typeByClass, cls, found))
            {
                break;
            }
            cls = cls.getSuperclass();
        } while (cls != null);

        TypeKey key = found[0];
        // found[0] stays null when no class in the chain was registered.
        if (key == null)
            return null;

        // Skeleton is registered under several type names, so the type name is chosen from the
        // skeleton's current type: SkeletonType.SKELETON gives "Root" and any other value gives
        // "LimbNode". The group from the table is kept.
        if (obj instanceof Skeleton)
        {
            Skeleton skeleton = obj instanceof Skeleton ? (Skeleton)obj : null;
            String name = skeleton.getType() == SkeletonType.SKELETON ? "Root" : "LimbNode";
            key = new TypeKey(key.getGroupName(), name);
        }
        return key;
    }

    /**
     * Records the factory's element class under the given key in both directions. Registering one
     * class under many keys keeps its first key in typeByClass, while every key still resolves
     * back to the class.
     */
    private static <T extends A3DObject> void registerType(ArrayFactory<T> factory, String groupName,
                                                           String typeName)
    {
        Class<?> cls = factory.elementType();
        TypeKey key = new TypeKey(groupName, typeName);
        try
        {
            // The first registration of a class wins here. nurbsSurfaceFactory is registered first
            // as ("Geometry", "Nurb") and then as ("Geometry", "NurbsSurface"), so NurbsSurface
            // maps to the "Nurb" key while both keys map back to NurbsSurface.
            if (!typeByClass.containsKey(cls))
            {
                typeByClass.put(cls, key);
            }
            // Always overwritten, so classByType holds the latest class for a repeated key.
            classByType.put(key, cls);
        }
        catch (Exception ex)
        {
            throw new RuntimeException("Cannot register type " + factory.elementType());
        }
    }

    /**
     * Turns the property kind bits into letters, always in the order A, +, U, H: bit 4 is A, 8 is
     * +, 2 is U and 0x10 is H. applyProperty builds the same bits from letters, so "UA" parses to
     * 6 and prints back as "AU". Other bits are ignored, and 0 gives an empty string.
     */
    public static String flagsToString(byte flags)
    {
        StringBuilder sb = new StringBuilder();
        if ((flags & 4) != 0)
            sb.append("A");
        if ((flags & 8) != 0)
            sb.append("+");
        if ((flags & 2) != 0)
            sb.append("U");
        if ((flags & 0x10) != 0)
            sb.append("H");
        return sb.toString();
    }

    /**
     * Treats arr as a one-element in/out slot and writes newValue only when the caller left it
     * null, so names the caller already set are kept.
     */
    private static void setDefault(String[] arr, String newValue)
    {
        if (arr[0] == null)
        {
            arr[0] = newValue;
        }
    }

    /**
     * Fills the scalar and array type names for dt, leaving any slot the caller pre-filled
     * untouched. For example, DOUBLE3 yields "Vector3D" and "Vector", and INT yields "int" and
     * "Integer".
     */
    public static void setTypeNames(DataType dt, String[] typeName, String[] arrayTypeName)
    {
        switch (dt)
        {
            case UNDEFINED:
                setDefault(typeName, "Compound");
                setDefault(arrayTypeName, "");
                return;
            case INT:
                setDefault(typeName, "int");
                setDefault(arrayTypeName, "Integer");
                return;
            case SHORT:
                setDefault(typeName, "Short");
                setDefault(arrayTypeName, "");
                return;
            case STRING:
                setDefault(typeName, "KString");
                setDefault(arrayTypeName, "");
                return;
            case DATE_TIME:
                setDefault(typeName, "DateTime");
                setDefault(arrayTypeName, "");
                return;
            case FLOAT:
                setDefault(typeName, "Float");
                setDefault(arrayTypeName, "");
                return;
            case DOUBLE:
                setDefault(typeName, "double");
                setDefault(arrayTypeName, "Number");
                return;
            case U_LONG_LONG:
                setDefault(typeName, "ULongLong");
                setDefault(arrayTypeName, "");
                return;
            case TIME:
                setDefault(typeName, "KTime");
                setDefault(arrayTypeName, "");
                return;
            case ENUM:
                setDefault(typeName, "enum");
                setDefault(arrayTypeName, "");
                return;
            case DOUBLE2:
                setDefault(typeName, "Vector2D");
                setDefault(arrayTypeName, "Vector");
                return;
            case DOUBLE3:
                setDefault(typeName, "Vector3D");
                setDefault(arrayTypeName, "Vector");
                return;
            case DOUBLE4:
                setDefault(typeName, "Vector4D");
                setDefault(arrayTypeName, "Vector");
                return;
            case BOOL:
                setDefault(typeName, "bool");
                setDefault(arrayTypeName, "");
                return;
            case REFERENCE:
                setDefault(typeName, "object");
                setDefault(arrayTypeName, "");
                return;
            case BLOB:
                setDefault(typeName, "Blob");
                setDefault(arrayTypeName, "");
                return;
            case DOUBLE4X4:
                setDefault(typeName, "matrix4x4");
                setDefault(arrayTypeName, "Matrix");
                return;
            case DISTANCE:
                setDefault(typeName, "Distance");
                setDefault(arrayTypeName, "");
                return;
            // DataType values without a case here, such as CHAR, LONG_LONG, HALF_FLOAT or U_INT,
            // throw instead of receiving names.
            default:
                throw new UnsupportedOperationException("Unsupported property type " + dt);
        }
    }

    /**
     * Converts a model value into the flat item list written for a property of the given type
     * name. The type names are tested in sequence, and the first match decides the shape. A name
     * matching none of the tests yields a one-item array holding v unchanged.
     */
    public static Object[] toFbxValues(String dataType, Object v)
    {
        // Reference and compound properties carry no inline value items, so the result is an empty
        // array.
        if ("object".equals(dataType) || "Reference".equals(dataType) || "Compound".equals(dataType))
        {
            return new Object[]{};
        }
        if ("int".equals(dataType) || "Integer".equals(dataType))
        {
            // Unboxes v as an Integer. A value of any other class fails the cast.
            return new Object[]{(int)v};
        }
        if ("KString".equals(dataType))
        {
            // A null string is written as an empty string so the item list always has one entry.
            return new Object[]{v == null ? "" : (String)v};
        }
        if ("DateTime".equals(dataType))
        {
            Calendar calendar = (Calendar)v;
            String text = "";
            if (calendar != null)
            {
                // Uses the same pattern text that readValue parses, converted by ArrayConverter
                // for SimpleDateFormat, so written dates can be read back. A null calendar becomes
                // an empty string.
                text = new SimpleDateFormat(ArrayConverter.toJavaDateFormat("dd/MM/yyyy HH:mm:ss.fff"))
                        .format(calendar.getTime());
            }
            return new Object[]{text};
        }
        if ("Float".equals(dataType) || "float".equals(dataType))
        {
            // PathUtils.toNumber lets any numeric box be accepted, and it is narrowed to float.
            return new Object[]{PathUtils.toNumber(v).floatValue()};
        }
        if ("double".equals(dataType) ||
                "Roll".equals(dataType) ||
                "Number".equals(dataType) ||
                "OpticalCenterX".equals(dataType) ||
                "OpticalCenterY".equals(dataType) ||
                "FieldOfView".equals(dataType) ||
                "FieldOfViewX".equals(dataType) ||
                "FieldOfViewY".equals(dataType) ||
                "Weight".equals(dataType) ||
                "Visibility".equals(dataType) ||
                "Cone angle".equals(dataType))
        {
            // These names all carry one double. A null value is written as 0.0 instead of failing.
            return new Object[]{v == null ? 0d : PathUtils.toNumber(v).doubleValue()};
        }
        if ("ULongLong".equals(dataType))
        {
            return new Object[]{PathUtils.toNumber(v).longValue()};
        }
        if ("KTime".equals(dataType))
        {
            // Scales seconds by the same constant readValue divides by and truncates to long. For
            // example, 2.0 becomes 92372316000.
            return new Object[]{(long)(4.6186158e10 * PathUtils.toNumber(v).doubleValue())};
        }
        if ("enum".equals(dataType))
        {
            Class<?> typeInfo = v != null ? v.getClass() : null;
            Object value = v;
            // An Enum instance is written as its ordinal. Any other value, including a plain
            // Integer or null, passes through unchanged.
            if (typeInfo != null && Enum.class.isAssignableFrom(typeInfo))
            {
                value = ((Enum<?>) v).ordinal();
            }

            return new Object[]{value};
        }
        if ("Double2".equals(dataType) || "Vector2D".equals(dataType))
        {
            // Struct.byVal yields the value form of the vector, and its components become two
            // items in x, y order.
            Vector2 v2 = Struct.byVal((Vector2)v);
            return new Object[]{v2.x, v2.y};
        }
        if ("Vector".equals(dataType) || "Vector3D".equals(dataType) ||
                "Color".equals(dataType) || "ColorRGB".equals(dataType) ||
                "Lcl Translation".equals(dataType) ||
                "Lcl Scaling".equals(dataType) ||
                "Lcl Rotation".equals(dataType))
        {
            Vector3 v3 = Struct.byVal((Vector3)v);
            return new Object[]{v3.x, v3.y, v3.z};
        }
        if ("ColorRGBA".equals(dataType) || "ColorAndAlpha".equals(dataType) ||
                "Vector4D".equals(dataType) || "Vector4".equals(dataType))
        {
            Vector4 v4 = Struct.byVal((Vector4)v);
            return new Object[]{v4.x, v4.y, v4.z, v4.w};
        }
        if ("matrix4x4".equals(dataType))
        {
            Matrix4 m4 = Struct.byVal((Matrix4)v);
            // Each matrix element becomes its own boxed item, in the order Matrix4.toArray returns
            // them.
            double[] data = m4.toArray();
            Object[] v4 = new Object[data.length];
            for (int i = 0; i < v4.length; i++)
            {
                v4[i] = data[i];
            }
            return v4;
        }
        if (("bool".equals(dataType) || "Bool".equals(dataType)) ||
                "Action".equals(dataType) ||
                "Visibility Inheritance".equals(dataType))
        {
            // Booleans are written as 1 or 0.
            return new Object[]{(boolean)v ? 1 : 0};
        }
        if ("Blob".equals(dataType))
        {
            if (v == null)
                return new Object[]{0};
            // Only the blob's byte length is emitted, as the single item. A Byte[] is converted to
            // a primitive array first, and a null blob reports length 0.
            byte[] buffer = (v instanceof Byte[]) ? ArrayConverter.toPrimitive((Byte[])v)  : (byte[])v;
            return new Object[]{buffer.length};
        }
        if ("Distance".equals(dataType))
        {
            LabeledFloat lf = Struct.byVal((LabeledFloat)v);
            // Emits two items, the float value followed by its label. readValue for DISTANCE reads
            // the same pair.
            return new Object[]{lf.getValue(), lf.getLabel()};
        }
        return new Object[]{v};
    }

    /**
     * Joins the group and type with "::". For example, ("Geometry", "Mesh") gives
     * "Geometry::Mesh", and unqualify reverses it.
     */
    public static String qualify(String group, String typeName)
    {
        return group + "::" + typeName;
    }

    /**
     * Returns everything after the first "::". "Geometry::Mesh" gives "Mesh", "a::b::c" gives
     * "b::c", and null or text without the separator gives an empty string.
     */
    public static String unqualify(String typeName)
    {
        if (typeName == null)
            return "";
        int pos = typeName.indexOf("::");
        if (pos == -1)
            return "";
        return typeName.substring(pos + 2);
    }

    /**
     * Builds the model value for a property whose items start at index. Multi-item types read
     * consecutive items: DOUBLE2 reads 2, DOUBLE3 reads 3, DOUBLE4 reads 4, DISTANCE reads 2 and
     * DOUBLE4X4 reads 16. BLOB ignores index and reads the reader's children instead.
     */
    public static Object readValue(int index, DataType type, PropertyReader property) throws IOException
    {
        // Acts as the out slot parseDateInto fills when parsing succeeds.
        Calendar[] tmpCalendar = new Calendar[1];
        switch (type)
        {
            case UNDEFINED:
                return null;
            case INT:
                return property.getInt(index);
            case SHORT:
                // Goes through toNumber so any stored numeric box can be narrowed to short.
                return PathUtils.toNumber(property.getValue(index)).shortValue();
            case STRING:
                return property.getString(index);
            case DATE_TIME:
                String dateTime = property.getString(index);
                // A missing or empty date string reads as null rather than as an error.
                if (dateTime == null || dateTime.length() == 0)
                    return null;
                // Uses the same pattern toFbxValues writes. Text that fails to parse also yields
                // null.
                if (ArrayConverter.parseDateInto(dateTime, "dd/MM/yyyy HH:mm:ss.fff", tmpCalendar))
                   return tmpCalendar[0];
                return null;
            case FLOAT:
                return property.getFloat(index);
            case DOUBLE:
                return property.getDouble(index);
            case U_LONG_LONG:
                return PathUtils.toNumber(property.getValue(index)).longValue();
            case TIME:
                // Inverse of the KTime write in toFbxValues. For example, 92372316000 reads back
                // as 2.0.
                return ((double)property.getLong(index)) / 4.6186158e10;
            case DOUBLE2:
                // The two doubles are read in argument order, so items index and index + 1 become
                // x and y.
                return new Vector2(
                        property.getDouble(index),
                        property.getDouble(index + 1)
                );
            case DOUBLE3:
                return new Vector3(
                        property.getDouble(index),
                        property.getDouble(index + 1),
                        property.getDouble(index + 2)
                );
            case DOUBLE4:
                return new Vector4(
                        property.getDouble(index),
                        property.getDouble(index + 1),
                        property.getDouble(index + 2),
                        property.getDouble(index + 3)
                );
            case ENUM:
                // An enum is read as its raw int. Mapping it to a Java enum is left to the caller.
                return property.getInt(index);
            case BOOL:
                return property.getBool(index);
            case BLOB:
                // Concatenates the items of every child named "BinaryData" into one byte array, in
                // child order. A reader with no such child yields an empty array.
                try (MemoryStream ms = new MemoryStream())
                {
                    for (Enumerator propEnum = property.enumerator(); propEnum.moveNext(); )
                    {
                        PropertyReader prop = (PropertyReader) propEnum.getCurrent();
                        // Other children are skipped, so only BinaryData contributes bytes.
                        if ("BinaryData".equals(prop.getName()))
                        {
                            //calculate capacity
                            int capacity = 0;

                            // Item sizes are summed first so the stream is sized once: byte arrays
                            // count their length and strings count their character count.
                            for (int i = 0; i < prop.getCount(); i++)
                            {
                                Object value = prop.getValue(i);
                                if ((value instanceof byte[])||(value instanceof Byte[]))
                                {
                                    byte[] byteValue = (value instanceof Byte[]) ? ArrayConverter.toPrimitive((Byte[])value)  : ((byte[])value);
                                    capacity += byteValue.length;
                                }
                                else
                                    capacity += ((String)value).length();
                            }
                            ms.setCapacity(capacity); // ensure enough space to store.
                            for (int i = 0; i < prop.getCount(); i++)
                            {
                                Object value = prop.getValue(i);
                                // Strings are turned into bytes by ArrayConverter.toBytes, and
                                // Byte[] values are unboxed before being written.
                                byte[] byteValue = (value instanceof byte[] || (value instanceof Byte[])) ? ((value instanceof Byte[]) ? ArrayConverter.toPrimitive((Byte[])value) : ((byte[])value)) : ArrayConverter.toBytes((String)value);
                                ms.write(byteValue, 0, byteValue.length);
                            }
                        }
                    }

                    return ms.toArray();
                }
            case DOUBLE4X4:
                // A 4x4 matrix always consumes 16 consecutive doubles starting at index.
                double[] m44 = new double[16];
                for (int i = 0; i < m44.length; i++)
                {
                    m44[i] = property.getDouble(i + index);
                }
                return new Matrix4(m44);
            case DISTANCE:
                // The float value comes first, then its label, which is the order toFbxValues
                // writes them.
                return LabeledFloat.create(property.getFloat(index), property.getString(index + 1));
            case U_INT:
                // Reads as long and then narrows. The top unsigned values wrap negative, so
                // 4294967295 becomes -1.
                return (int) PathUtils.toNumber(property.getValue(index)).longValue();
            case U_CHAR:
                // byteValue narrows the same way, so 255 reads as -1.
                return PathUtils.toNumber(property.getValue(index)).byteValue();
            case U_SHORT:
                return PathUtils.toNumber(property.getValue(index)).shortValue();
            case REFERENCE:
                return null;
            // Types without a case, such as CHAR, LONG_LONG and HALF_FLOAT, throw here even though
            // getDataType can return them.
            default:
                throw new IllegalStateException("Not supported type " + type);
        }
    }


    /**
     * Uses the list's full size as the element count.
     */
    public static void writeFloat2s(CurveData curve, WeightList weights)
    {
        writeFloat2s(curve, weights, weights.size());
    }

    /**
     * Writes count / 2 pairs and drops an odd trailing value. For example, count 5 writes two
     * pairs from data[0..3] and ignores data[4]. count, not the length of data, bounds how far the
     * array is read.
     */
    public static void writeFloat2s(CurveData curve, WeightList weights, int count)
    {
        int index = 0;
        int length = count / 2;

        curve.setLength(length);
        for (int i = 0; i < length; i++)
        {
            // Java evaluates the arguments left to right, so each call takes data[index] then
            // data[index + 1] as one pair.
            curve.setVector2(i, (float)weights.data[index++], (float)weights.data[index++]);
        }
    }

    public static void writeDouble3s(PointCollector points, final WeightList weights)
    {
        writeDouble3s(points, weights, weights.size());
    }

    /**
     * Sets the collector's count to count / 3 before writing, then writes consecutive triples. A
     * count of 7 gives two points and skips the last value.
     */
    public static void writeDouble3s(PointCollector points, final WeightList weights, int count)
    {
        int index = 0;
        int length = count / 3;
        points.setCount(length);
        for (int i = 0; i < length; i++)
        {
            points.setPoint3d(i,
                    weights.data[index++],
                    weights.data[index++],
                    weights.data[index++]);
        }
    }

    public static void writeFloat3s(CurveData curve, WeightList weights)
    {
        writeFloat3s(curve, weights, weights.size());
    }

    /**
     * Same as writeDouble3s but narrows to floats and writes into a curve. It sets three
     * components before storing any vector.
     */
    public static void writeFloat3s(CurveData curve, WeightList weights, int count)
    {
        int index = 0;
        int length = count / 3;
        curve.setLength(length);
        // The component count is set before the loop so each setVector3Floats call writes into a
        // three-wide layout.
        curve.setComponents(3);

        for (int i = 0; i < length; i++)
        {
            curve.setVector3Floats(i,
                    (float)weights.data[index++],
                    (float)weights.data[index++],
                    (float)weights.data[index++]);
        }
    }

    public static void writeDouble4s(PointCollector collector, final WeightList weights)
    {
        writeDouble4s(collector, weights, weights.size());
    }

    /**
     * Stores count / 4 quadruples. Values left over when count is not a multiple of four are
     * ignored.
     */
    public static void writeDouble4s(PointCollector collector, final WeightList weights, int count)
    {
        int index = 0;
        int length = count / 4;
        collector.setCount(length);

        for (int i = 0; i < length; i++)
        {
            collector.setPoint4d(i,
                    weights.data[index++],
                    weights.data[index++],
                    weights.data[index++],
                    weights.data[index++]);
        }
    }

    public static void writeFloat4s(CurveData curve, WeightList weights)
    {
        writeFloat4s(curve, weights, weights.size());
    }

    /**
     * Curve counterpart of writeDouble4s. It sets four components and then writes float quadruples
     * taken in data order.
     */
    public static void writeFloat4s(CurveData curve, WeightList weights, int count)
    {
        int index = 0;
        int length = count / 4;
        curve.setLength(length);
        curve.setComponents(4);

        for (int i = 0; i < length; i++)
        {
            curve.setVector4Floats(i,
                    (float)weights.data[index++],
                    (float)weights.data[index++],
                    (float)weights.data[index++],
                    (float)weights.data[index++]);
        }
    }

    /**
     * Handles both shapes a reader can have: a single item that is already a double array, or one
     * scalar item per element. A single scalar item falls through to the loop and yields a
     * one-element array.
     */
    public static double[] readDoubles(PropertyReader props)
    {
        // A lone array item is returned as is or unboxed, and is not read element by element.
        if (props.getCount() == 1 && (props.getValue(0) instanceof double[] || props.getValue(0) instanceof Double[]))
        {
            if (props.getValue(0) instanceof Double[])
                return ArrayConverter.toPrimitive((Double[])props.getValue(0));
            return (double[])props.getValue(0);
        }
        // Otherwise each item is read through getDouble, so the result length equals the item
        // count, and zero items give an empty array.
        double[] result = new double[props.getCount()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = props.getDouble(i);
        }
        return result;
    }

    /**
     * Integer counterpart of readDoubles with the same two paths: a lone int[] or Integer[] item,
     * or one getInt call per item.
     */
    public static int[] readInts(PropertyReader props)
    {
        if (props.getCount() == 1 && (props.getValue(0) instanceof int[] || props.getValue(0) instanceof Integer[]))
        {
            if (props.getValue(0) instanceof Integer[])
                return ArrayConverter.toPrimitive((Integer[])props.getValue(0));
            return (int[])props.getValue(0);
        }
        int[] result = new int[props.getCount()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = props.getInt(i);
        }
        return result;
    }

    /**
     * Compares two property values of the given type. Doubles and vector components use the
     * tolerance in ValueHelpers.isApproxEqual, and enums compare as ints. Every other type defers
     * to PathUtils.objectsEqual.
     */
    public static boolean valuesEqual(DataType type, Object a, Object b)
    {
        switch (type)
        {
            case DOUBLE:
                // Both arguments must be Double boxes for these casts to succeed.
                return ValueHelpers.isApproxEqual((double)a, (double)b);
            case ENUM:
                // Enum values are expected as Integer boxes, the form readValue produces for ENUM.
                if ((int)a == (int)b)
                    return true;
                return false;
            case DOUBLE2:
            {
                Vector2 u = Struct.byVal((Vector2)a);
                Vector2 v = Struct.byVal((Vector2)b);
                if (ValueHelpers.isApproxEqual(u.x, v.x) && ValueHelpers.isApproxEqual(u.y, v.y))
                {
                    return true;
                }
                return false;
            }
            case DOUBLE3:
            {
                Vector3 u = Struct.byVal((Vector3)a);
                Vector3 v = Struct.byVal((Vector3)b);
                if (ValueHelpers.isApproxEqual(u.x, v.x) && ValueHelpers.isApproxEqual(u.y, v.y) &&
                        ValueHelpers.isApproxEqual(u.z, v.z))
                {
                    return true;
                }
                return false;
            }
            case DOUBLE4:
            {
                Vector4 u = Struct.byVal((Vector4)a);
                Vector4 v = Struct.byVal((Vector4)b);
                if (ValueHelpers.isApproxEqual(u.x, v.x) && ValueHelpers.isApproxEqual(u.y, v.y) &&
                        ValueHelpers.isApproxEqual(u.z, v.z) && ValueHelpers.isApproxEqual(u.w, v.w))
                {
                    return true;
                }
                return false;
            }
            default:
                // All other types fall back to PathUtils.objectsEqual.
                return PathUtils.objectsEqual(a,b);
        }
    }

    /**
     * Laid out in argument order, this matrix exchanges the second and third rows and columns and
     * negates one of those two entries, leaving the first and last rows as identity.
     */
    static final Matrix4 zFlipMatrix = new Matrix4(
            1.0,
            0.0,
            0.0,
            0.0,
            0.0,
            0.0,
            -1.0,
            0.0,
            0.0,
            1.0,
            0.0,
            0.0,
            0.0,
            0.0,
            0.0,
            1.0);

    /**
     * Both this method and duplicateVector3 delegate to Struct.byVal, so the two behave
     * identically.
     */
    public static Vector3 copyVector3(Vector3 data)
    {
        return Struct.byVal(data);
    }

    public static Vector3 duplicateVector3(Vector3 data)
    {
        return Struct.byVal(data);
    }

    /**
     * Returns the larger of max and every value among the first size() entries of the list. For
     * example, values {3, 9, 2} with max -1 give 9, and an empty list returns max unchanged.
     */
    public static int maxOf(final IndexList src, int max)
    {
        int r = max;

        int[] values = src.values;

        for (int i = 0; i < src.size(); i++)
        {
            if (values[i] > r)
            {
                r = values[i];
            }
        }
        return r;
    }

    /**
     * Copies one parsed property record onto node. The result is true on every path that returns.
     */
    public static boolean applyProperty(A3DObject node, FbxPropertyRecord fbxProp, boolean legacyEnabled, FbxNameMapperBase nameMapper)
    {
        // The light shadow-color case is tried first, and when it applies nothing else is written.
        if (FbxNameMapperBase.applyLightShadowColor(node, fbxProp))
            return true;
        Property prop;
        // A record with a template is written through that template, and no flags or extras are
        // recorded.
        if (fbxProp.template != null)
        {
            fbxProp.template.writeValue(node,fbxProp.value);
        }
        else
        {
            // Reuses an existing property of the same name or creates one, so repeated records for
            // a name update the same property.
            if ((prop = node.findProperty(fbxProp.propertyName)) == null)
            {
                prop =  node.getProperties().createProperty(fbxProp.propertyName);
            }

            prop.setValue(fbxProp.value);
            // Subtype letters become the kind bits read by flagsToString. For example, "A+" gives
            // 4 | 8 = 12.
            byte flags = 0;
            if(fbxProp.subtype != null && fbxProp.subtype.length() != 0)
            {
                for (int i = 0; i < fbxProp.subtype.length(); i++)
                {
                    char flag = fbxProp.subtype.charAt(i);
                    switch (flag)
                    {
                        // L and N are accepted but add no bit.
                        case 'L':
                        case 'N':
                            break;
                        case 'U':
                            flags |= 2;
                            break;
                        case 'A':
                            flags |= 4;
                            break;
                        case '+':
                            flags |= 8;
                            break;
                        case 'H':
                            flags |= 0x10;
                            break;
                        // Any other letter aborts with an exception, so one unknown flag stops the
                        // whole property from being applied.
                        default:
                            throw new UnsupportedOperationException("Not supported property flag " + flag);
                    }
                }
            }
            // Stored after the value, so kind is 0 when the subtype is null or empty.
            prop.kind = flags;
            // The source type name and label are kept as extras under the "fbx:" keys, so they are
            // available when the property is written again.
            prop.setExtra("fbx:typeName",fbxProp.propertyType);
            prop.setExtra("fbx:label",fbxProp.label);
            // The enum values are stored only when present, so properties without them get no
            // "fbx:extraData" entry.
            if (fbxProp.enumValues!=null)
            {
                prop.setExtra("fbx:extraData",fbxProp.enumValues);
            }
        }
        return true;
    }

    /**
     * Maps a Java class to a DataType. Exact matches against boxed or primitive types and the
     * listed value classes are tried first, then Enum subclasses, then A3DObject subclasses. Null
     * or any other class gives UNDEFINED. The first matching test wins, so byte and Byte return
     * CHAR, short returns SHORT, int returns INT and long returns LONG_LONG.
     */
    public static DataType dataTypeOfClass(Class<?> cls)
    {
        if (cls == null)
            return DataType.UNDEFINED;
        if (cls == byte.class || cls == Byte.class)
            return DataType.CHAR;
        if (cls == byte.class || cls == Byte.class)
            return DataType.U_CHAR;
        if (cls == short.class || cls == Short.class)
            return DataType.SHORT;
        if (cls == short.class || cls == Short.class)
            return DataType.U_SHORT;
        if (cls == int.class || cls == Integer.class)
            return DataType.INT;
        if (cls == int.class || cls == Integer.class)
            return DataType.U_INT;
        if (cls == long.class || cls == Long.class)
            return DataType.LONG_LONG;
        if (cls == long.class || cls == Long.class)
            return DataType.U_LONG_LONG;
        if (cls == float.class || cls == Float.class)
            return DataType.FLOAT;
        if (cls == double.class || cls == Double.class)
            return DataType.DOUBLE;
        if (cls == boolean.class || cls == Boolean.class)
            return DataType.BOOL;
        if (cls == String.class)
            return DataType.STRING;
        if (cls == Vector2.class)
            return DataType.DOUBLE2;
        if (cls == Vector3.class)
            return DataType.DOUBLE3;
        if (cls == Vector4.class)
            return DataType.DOUBLE4;
        if (cls == Matrix4.class)
            return DataType.DOUBLE4X4;
        if (cls == Utilities.class)
            return DataType.TIME;
        if (cls == Calendar.class)
            return DataType.DATE_TIME;
        if (cls == LabeledFloat.class)
            return DataType.DISTANCE;
        if (cls == byte[].class || cls == Byte[].class)
            return DataType.BLOB;
        // Checked after the exact matches, so any enum class maps to ENUM.
        if (Enum.class.isAssignableFrom(cls))
            return DataType.ENUM;
        // Any scene object class becomes a REFERENCE.
        if (A3DObject.class.isAssignableFrom(cls))
            return DataType.REFERENCE;
        return DataType.UNDEFINED;
    }

    /**
     * An unnamed or empty-named clip gets a generated name from its object id. For example, id 42
     * gives "Clip_42".
     */
    static String clipName(AnimationClip clip)
    {
        if (clip.getName() == null || clip.getName().length() == 0)
        {
            return "Clip_" + clip._objectId + "";
        }
        return clip.getName();
    }

    /**
     * True only when both the U and V multiplicity lists are non-empty.
     */
    static boolean hasMultiplicity(NurbsSurface s)
    {
        return !(s.getU().getMultiplicity().isEmpty() || s.getV().getMultiplicity().isEmpty());
    }

    /**
     * True when either direction's multiplicity list is empty.
     */
    static boolean lacksMultiplicity(NurbsSurface s)
    {
        return !FbxUtil.hasMultiplicity(s);
    }

    /**
     * Inverse of the key formula in findVersionHandler. For example, 7400 gives 7.4, and 7410 also
     * gives 7.4 because 7410 / 100 % 10 is 4.
     */
    static Version toVersion(int version)
    {
        int major = version / 1000;
        int minor = version / 100 % 10;
        return new Version(major, minor);
    }

    /**
     * Each of these factories is assigned once in the static blocks below and is used by
     * registerType to learn an element class.
     */
    public static final ArrayFactory<CharacterNode> characterFactory;
    public static final ArrayFactory<Patch> patchFactory;

    public static final ArrayFactory<NurbsSurface> nurbsSurfaceFactory;
    public static final ArrayFactory<MorphTargetDeformer> morphTargetDeformerFactory;
    public static final ArrayFactory<MorphTargetChannel> morphTargetChannelFactory;

    public static final ArrayFactory<TrimmedNurbsGeometry> trimNurbsSurfaceFactory;

    static {
        // Creates arrays of the given size, reports its element class, and copies an Object[] into
        // a typed array.
        trimNurbsSurfaceFactory = new ArrayFactory<TrimmedNurbsGeometry>() {
            @Override
            public final Object createArray(int k) {
                return new TrimmedNurbsGeometry[k];
            }

            @Override
            public final Class<TrimmedNurbsGeometry> elementType() {
                return TrimmedNurbsGeometry.class;
            }

            // Casts each element into a new typed array. An element of another class throws
            // ClassCastException, and null elements are kept.
            @Override
            public final Object[] copyOf(Object[] source) {
                TrimmedNurbsGeometry[] trimmedNurbsGeometries = new TrimmedNurbsGeometry[source.length];
                for (int i = 0; i < source.length; i++) {
                    trimmedNurbsGeometries[i] = (TrimmedNurbsGeometry) source[i];
                }
                return trimmedNurbsGeometries;
            }
        };
    }

    static {
        // Besides arrays and copies, this factory and the next two also construct new elements
        // through newElement.
        nurbsSurfaceFactory = new ArrayFactory<NurbsSurface>() {
            @Override
            public final Object createArray(int k) {
                return new NurbsSurface[k];
            }

            @Override
            public final Class<NurbsSurface> elementType() {
                return NurbsSurface.class;
            }

            // Returns a fresh, default-constructed surface on every call.
            @Override
            public final Object newElement() {
                return new NurbsSurface();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                NurbsSurface[] nurbsSurfaces = new NurbsSurface[source.length];
                for (int i = 0; i < source.length; i++) {
                    nurbsSurfaces[i] = (NurbsSurface) source[i];
                }
                return nurbsSurfaces;
            }
        };
        morphTargetDeformerFactory = new ArrayFactory<MorphTargetDeformer>() {
            @Override
            public final Object createArray(int k) {
                return new MorphTargetDeformer[k];
            }

            @Override
            public final Class<MorphTargetDeformer> elementType() {
                return MorphTargetDeformer.class;
            }

            @Override
            public final Object newElement() {
                return new MorphTargetDeformer();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                MorphTargetDeformer[] morphTargetDeformers = new MorphTargetDeformer[source.length];
                for (int i = 0; i < source.length; i++) {
                    morphTargetDeformers[i] = (MorphTargetDeformer) source[i];
                }
                return morphTargetDeformers;
            }
        };
        morphTargetChannelFactory = new ArrayFactory<MorphTargetChannel>() {
            @Override
            public final Object createArray(int k) {
                return new MorphTargetChannel[k];
            }

            @Override
            public final Class<MorphTargetChannel> elementType() {
                return MorphTargetChannel.class;
            }

            @Override
            public final Object newElement() {
                return new MorphTargetChannel();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                MorphTargetChannel[] morphTargetChannels = new MorphTargetChannel[source.length];
                for (int i = 0; i < source.length; i++) {
                    morphTargetChannels[i] = (MorphTargetChannel) source[i];
                }
                return morphTargetChannels;
            }
        };
    }

    static {
        // Factory for character nodes, which registerType files under two keys.
        characterFactory = new ArrayFactory<CharacterNode>() {
            @Override
            public final Object createArray(int k) {
                return new CharacterNode[k];
            }

            @Override
            public final Class<CharacterNode> elementType() {
                return CharacterNode.class;
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                CharacterNode[] characterNodes = new CharacterNode[source.length];
                for (int i = 0; i < source.length; i++) {
                    characterNodes[i] = (CharacterNode) source[i];
                }
                return characterNodes;
            }
        };
        patchFactory = new ArrayFactory<Patch>() {
            @Override
            public final Object createArray(int k) {
                return new Patch[k];
            }

            @Override
            public final Class<Patch> elementType() {
                return Patch.class;
            }

            @Override
            public final Object newElement() {
                return new Patch();
            }

            @Override
            public final Object[] copyOf(Object[] source) {
                Patch[] patchArr = new Patch[source.length];
                for (int i = 0; i < source.length; i++) {
                    patchArr[i] = (Patch) source[i];
                }
                return patchArr;
            }
        };
    }

    /**
     * Must stay after the static blocks that assign the factory fields, because static
     * initializers run in source order and moving this block earlier would hand null factories to
     * registerType.
     */
    static
    {
        // The catch for IOException is needed because a call inside this block declares that
        // checked exception. It is rethrown unchecked, which fails class initialization.
        try {
            registerType(
                    ArrayFactory.sceneFactory, "Document", "");
            registerType(
                    ArrayFactory.nodeFactory, "Model", "");
            registerType(
                    ArrayFactory.bindPointFactory, "AnimationCurveNode", "");
            registerType(
                    ArrayFactory.animationNodeFactory, "AnimationLayer", "");
            registerType(
                    ArrayFactory.keyframeSequenceFactory, "AnimationCurve", "");
            registerType(
                    ArrayFactory.animStackFactory, "AnimationStack", "");
            registerType(
                    ArrayFactory.constraintFactory, "Constraint", "");
            // Character is registered twice. typeByClass keeps ("Character", ""), and
            // ("Constraint", "Character") also maps back to the same class.
            registerType(
                    characterFactory, "Character", "");
            // constraints
            registerType(
                    characterFactory, "Constraint", "Character");
            registerType(
                    ArrayFactory.constraintAimFactory, "Constraint", "Aim");
            registerType(
                    ArrayFactory.constraintPositionFactory, "Constraint", "Position From Positions");
            registerType(
                    ArrayFactory.constraintParentFactory, "Constraint", "Parent-Child");
            registerType(
                    ArrayFactory.constraintScaleFactory, "Constraint", "Scale From Scales");
            registerType(
                    ArrayFactory.constraintRotationFactory, "Constraint", "Rotation From Rotations");
            registerType(
                    ArrayFactory.constraintSingleChainIKFactory, "Constraint", "Single Chain IK");
            //geometries
            registerType(
                    ArrayFactory.meshFactory, "Geometry", "Mesh");
            registerType(
                    ArrayFactory.shapeFactory, "Geometry", "Shape");
            registerType(
                    ArrayFactory.boundaryFactory, "Geometry", "Boundary");
            registerType(
                    ArrayFactory.lineFactory, "Geometry", "Line");
            registerType(
                    patchFactory, "Geometry", "Patch");
            registerType(
                    ArrayFactory.nurbsCurveFactory, "Geometry", "NurbsCurve");
            // Both surface names map back to NurbsSurface. Since "Nurb" is registered first,
            // typeOf reports that key for a surface.
            registerType(
                    nurbsSurfaceFactory, "Geometry", "Nurb");
            registerType(
                    nurbsSurfaceFactory, "Geometry", "NurbsSurface");
            registerType(
                    trimNurbsSurfaceFactory, "Geometry", "TrimNurbsSurface");
            registerType(
                    ArrayFactory.proceduralTextureFactory, "ProceduralTexture", "");
            //node attributes
            registerType(
                    ArrayFactory.skeletonFactory, "NodeAttribute", "LimbNode");
            // Four node-attribute names all resolve to the skeleton class. typeOf picks "Root" or
            // "LimbNode" by skeleton type regardless of which key typeByClass holds.
            registerType(
                    ArrayFactory.skeletonFactory, "NodeAttribute", "Root");
            registerType(
                    ArrayFactory.skeletonFactory, "NodeAttribute", "Limb");
            registerType(
                    ArrayFactory.skeletonFactory, "NodeAttribute", "Effector");
            // BindPose is registered first, so typeByClass keeps that key for the pose class,
            // while RestPose still resolves to it.
            registerType(
                    ArrayFactory.poseFactory, "Pose", "BindPose");
            registerType(
                    ArrayFactory.poseFactory, "Pose", "RestPose");
            registerType(
                    ArrayFactory.skinDeformerFactory, "Deformer", "Skin");
            registerType(
                    ArrayFactory.vertexCacheDeformerFactory, "Deformer", "VertexCacheDeformer");
            registerType(
                    ArrayFactory.boneFactory, "Deformer", "Cluster");
            registerType(
                    ArrayFactory.cacheFactory, "Cache", "");
            registerType(
                    ArrayFactory.cameraFactory, "NodeAttribute", "Camera");
            registerType(
                    ArrayFactory.cameraSwitcherFactory, "NodeAttribute", "CameraSwitcher");
            registerType(
                    ArrayFactory.cameraStereoFactory, "NodeAttribute", "CameraStereo");
            registerType(
                    ArrayFactory.lightFactory, "NodeAttribute", "Light");
            registerType(
                    ArrayFactory.lodGroupFactory, "NodeAttribute", "LodGroup");
            registerType(
                    ArrayFactory.markerFactory, "NodeAttribute", "Marker");
            registerType(
                    ArrayFactory.nullFactory, "NodeAttribute", "Null");
            registerType(
                    ArrayFactory.lambertMaterialFactory, "Material", "SurfaceLambert");
            registerType(
                    ArrayFactory.materialFactory, "Material", "SurfaceMaterial");
            registerType(
                    ArrayFactory.phongMaterialFactory, "Material", "SurfacePhong");
            registerType(
                    ArrayFactory.customObjectFactory, "ObjectMetaData", "ObjectMetaData");
            registerType(
                    ArrayFactory.videoFactory, "Video", "Clip");
            registerType(
                    ArrayFactory.textureFactory, "Texture", "");
            registerType(
                    ArrayFactory.layeredTextureFactory, "LayeredTexture", "");
            registerType(
                    morphTargetDeformerFactory, "Deformer", "BlendShape");
            registerType(
                    morphTargetChannelFactory, "Deformer", "BlendShapeChannel");
            registerType(
                    ArrayFactory.displayLayerFactory, "CollectionExclusive", "DisplayLayer");
            registerType(
                    ArrayFactory.textureDataFactory, "Thumbnail", "");
            registerType(
                    ArrayFactory.assetInfoFactory, "SceneInfo", "UserData");
            registerType(
                    ArrayFactory.implementationFactory, "Implementation", "");
            registerType(ArrayFactory.bindingTableFactory, "BindingTable", "");
            // register all format handlers
            registerHandlers();

            // Type-name table for getDataType. Lookups are exact and case-sensitive, so "Bool" and
            // "bool" each need their own entry.
            dataTypesByName.put("Action", DataType.BOOL);
            dataTypesByName.put("Alias", DataType.ENUM);
            dataTypesByName.put("Blob", DataType.BLOB);
            dataTypesByName.put("Bool", DataType.BOOL);
            dataTypesByName.put("Camera Index", DataType.INT);
            dataTypesByName.put("Byte", DataType.CHAR);
            dataTypesByName.put("charptr", DataType.STRING);
            // Several spellings share one type, for example "Color", "ColorRGB" and "Vector" all
            // map to DOUBLE3.
            dataTypesByName.put("Color", DataType.DOUBLE3);
            dataTypesByName.put("ColorRGB", DataType.DOUBLE3);
            dataTypesByName.put("ColorRGBA", DataType.DOUBLE4);
            dataTypesByName.put("ColorAndAlpha", DataType.DOUBLE4);
            dataTypesByName.put("Compound", DataType.UNDEFINED);
            dataTypesByName.put("Cone angle", DataType.DOUBLE);
            dataTypesByName.put("DateTime", DataType.DATE_TIME);
            dataTypesByName.put("Distance", DataType.DISTANCE);
            dataTypesByName.put("Vector2", DataType.DOUBLE2);
            dataTypesByName.put("Vector2D", DataType.DOUBLE2);
            dataTypesByName.put("Vector", DataType.DOUBLE3);
            dataTypesByName.put("Vector4", DataType.DOUBLE4);
            dataTypesByName.put("Vector4D", DataType.DOUBLE4);
            dataTypesByName.put("Matrix", DataType.DOUBLE4X4);
            dataTypesByName.put("Number", DataType.DOUBLE);
            dataTypesByName.put("Enum", DataType.ENUM);
            dataTypesByName.put("event", DataType.UNDEFINED);

            dataTypesByName.put("FieldOfView", DataType.DOUBLE);
            dataTypesByName.put("FieldOfViewX", DataType.DOUBLE);
            dataTypesByName.put("FieldOfViewY", DataType.DOUBLE);

            dataTypesByName.put("Float", DataType.FLOAT);
            dataTypesByName.put("Fog", DataType.DOUBLE);

            dataTypesByName.put("HSB", DataType.DOUBLE3);
            dataTypesByName.put("HalfFloat", DataType.HALF_FLOAT);

            dataTypesByName.put("IK Reach Rotation", DataType.DOUBLE);
            dataTypesByName.put("IK Reach Translation", DataType.DOUBLE);
            dataTypesByName.put("Integer", DataType.INT);
            dataTypesByName.put("Intensity", DataType.DOUBLE);

            dataTypesByName.put("LayerElementBinormal", DataType.DOUBLE4);
            dataTypesByName.put("LayerElementCrease", DataType.DOUBLE);
            dataTypesByName.put("LayerElementHole", DataType.BOOL);
            dataTypesByName.put("LayerElementMaterial", DataType.REFERENCE);
            dataTypesByName.put("LayerElementNormal", DataType.DOUBLE4);
            dataTypesByName.put("LayerElementPolygonGroup", DataType.INT);
            dataTypesByName.put("LayerElementSmoothing", DataType.INT);
            dataTypesByName.put("LayerElementTangent", DataType.DOUBLE4);
            dataTypesByName.put("LayerElementTexture", DataType.REFERENCE);
            dataTypesByName.put("LayerElementUV", DataType.DOUBLE2);
            dataTypesByName.put("LayerElementUndefined", DataType.UNDEFINED);
            dataTypesByName.put("LayerElementUserData", DataType.REFERENCE);
            dataTypesByName.put("LayerElementVertexColor", DataType.DOUBLE4);
            dataTypesByName.put("LayerElementVisibility", DataType.BOOL);

            dataTypesByName.put("Lcl Quaternion", DataType.DOUBLE4);
            dataTypesByName.put("Lcl Rotation", DataType.DOUBLE3);
            dataTypesByName.put("Lcl Scaling", DataType.DOUBLE3);
            dataTypesByName.put("Lcl Translation", DataType.DOUBLE3);

            dataTypesByName.put("LongLong", DataType.LONG_LONG);
            dataTypesByName.put("Look at", DataType.DOUBLE3);

            dataTypesByName.put("Ambient", DataType.DOUBLE3);
            dataTypesByName.put("AmbientFactor", DataType.DOUBLE);
            dataTypesByName.put("Bump", DataType.DOUBLE);
            dataTypesByName.put("Unknown Factor", DataType.DOUBLE);
            dataTypesByName.put("Unknown texture", DataType.DOUBLE3);
            dataTypesByName.put("Diffuse", DataType.DOUBLE3);
            dataTypesByName.put("DiffuseFactor", DataType.DOUBLE);
            dataTypesByName.put("Displacement", DataType.DOUBLE3);
            dataTypesByName.put("Emissive", DataType.DOUBLE3);
            dataTypesByName.put("EmissiveFactor", DataType.DOUBLE);
            dataTypesByName.put("NormalMap", DataType.DOUBLE3);
            dataTypesByName.put("Reflection", DataType.DOUBLE3);
            dataTypesByName.put("ReflectionFactor", DataType.DOUBLE);
            dataTypesByName.put("Shininess", DataType.DOUBLE);
            dataTypesByName.put("Specular", DataType.DOUBLE3);
            dataTypesByName.put("SpecularFactor", DataType.DOUBLE);
            dataTypesByName.put("TransparencyFactor", DataType.DOUBLE);
            dataTypesByName.put("Transparent", DataType.DOUBLE3);
            dataTypesByName.put("VectorDisplacement", DataType.DOUBLE3);
            dataTypesByName.put("Occlusion", DataType.DOUBLE);

            dataTypesByName.put("OpticalCenterX", DataType.DOUBLE);
            dataTypesByName.put("OpticalCenterY", DataType.DOUBLE);
            dataTypesByName.put("Orientation", DataType.DOUBLE3);
            dataTypesByName.put("Presets", DataType.ENUM);

            dataTypesByName.put("Quaternion", DataType.DOUBLE4);

            dataTypesByName.put("Real", DataType.DOUBLE);
            dataTypesByName.put("Reference", DataType.REFERENCE);
            dataTypesByName.put("object", DataType.REFERENCE);
            dataTypesByName.put("ReferenceProperty", DataType.REFERENCE);
            dataTypesByName.put("Roll", DataType.DOUBLE);
            dataTypesByName.put("Rotation", DataType.DOUBLE3);
            dataTypesByName.put("Matrix Rotation", DataType.DOUBLE4X4);

            dataTypesByName.put("Scaling", DataType.DOUBLE3);
            dataTypesByName.put("Matrix Scaling", DataType.DOUBLE4X4);
            dataTypesByName.put("Scaling UV", DataType.DOUBLE3);
            dataTypesByName.put("Shape", DataType.DOUBLE);
            dataTypesByName.put("Short", DataType.SHORT);
            dataTypesByName.put("Statistics", DataType.STRING);
            dataTypesByName.put("KString", DataType.STRING);
            dataTypesByName.put("stringlist", DataType.ENUM);

            dataTypesByName.put("TextLine", DataType.STRING);
            dataTypesByName.put("TextureRotation", DataType.DOUBLE3);
            dataTypesByName.put("TimeCode", DataType.DOUBLE3);
            // "Time" and "KTime" both read as TIME, which readValue divides by the same scale
            // toFbxValues multiplies by.
            dataTypesByName.put("Time", DataType.TIME);
            dataTypesByName.put("TimeWarp", DataType.DOUBLE);
            dataTypesByName.put("Matrix Transformation", DataType.DOUBLE4X4);
            dataTypesByName.put("Translation", DataType.DOUBLE3);
            dataTypesByName.put("Matrix Translation", DataType.DOUBLE4X4);
            dataTypesByName.put("Translation UV", DataType.DOUBLE3);

            dataTypesByName.put("UByte", DataType.U_CHAR);
            dataTypesByName.put("UInteger", DataType.U_INT);
            dataTypesByName.put("ULongLong", DataType.U_LONG_LONG);
            dataTypesByName.put("UShort", DataType.U_SHORT);
            dataTypesByName.put("", DataType.UNDEFINED);
            dataTypesByName.put("Units", DataType.STRING);
            dataTypesByName.put("Url", DataType.STRING);
            dataTypesByName.put("Visibility", DataType.DOUBLE);
            dataTypesByName.put("Visibility Inheritance", DataType.BOOL);

            dataTypesByName.put("Warning", DataType.STRING);
            dataTypesByName.put("Web", DataType.STRING);
            dataTypesByName.put("Weight", DataType.DOUBLE);

            dataTypesByName.put("XRefUrl", DataType.STRING);

            dataTypesByName.put("BaseURI", DataType.STRING);

            //Primitive data types
            dataTypesByName.put("int", DataType.INT);
            dataTypesByName.put("enum", DataType.ENUM);
            dataTypesByName.put("bool", DataType.BOOL);
            dataTypesByName.put("Vector3D", DataType.DOUBLE3);
            dataTypesByName.put("double", DataType.DOUBLE);
            dataTypesByName.put("float", DataType.FLOAT);
            dataTypesByName.put("matrix4x4", DataType.DOUBLE4X4);
            dataTypesByName.put("Double4x4", DataType.DOUBLE4X4);
            dataTypesByName.put("KTime", DataType.TIME);

            // Keys follow major * 1000 + minor * 100. Neighbouring versions get separate instances
            // of the same mapper class.
            versionHandlers.put(6000, new Fbx6100PropertyTypes());
            versionHandlers.put(6100, new Fbx6100PropertyTypes());
            versionHandlers.put(7000, new Fbx7200NameMapper());
            versionHandlers.put(7100, new Fbx7200NameMapper());
            versionHandlers.put(7200, new Fbx7200NameMapper());
            versionHandlers.put(7300, new Fbx7300NameMapper(

            ));
            versionHandlers.put(7400, new Fbx7400NameMapper());
            versionHandlers.put(7500, new ObjectTypeNames());
            versionHandlers.put(7600, new ObjectTypeNames());
            versionHandlers.put(7700, new ObjectTypeNames7700());
            versionHandlers.put(7800, new ObjectTypeNames7700());
            versionHandlers.put(7900, new ObjectTypeNames7700());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Looks up the name mapper for a version. The return value of tryGet is not checked and the
     * slot starts null, so an unregistered version such as 8.0 (key 8000) gives the caller null.
     */
    public static FbxNameMapperBase findVersionHandler(Version version)
    {
        // Minor versions are scaled by 100 to match the table keys. For example, 7.3 becomes 7300.
        int key = version.getMajor() * 1000 + version.getMinor() * 100;
        FbxNameMapperBase[] mapper = new FbxNameMapperBase[1];
        PathUtils.tryGet(versionHandlers,key,mapper);
        return mapper[0];
    }

    /**
     * Returns the first non-null string among the first four items.
     */
    public static String firstNonNull(String ... items)
    {
        // Reads exactly items[0] through items[3], so callers must pass at least four items or the
        // index runs past the end of the array and throws.
        for(int i = 0;i < 4;i++)
        {
            if (items[i] != null)
            {
                return items[i];
            }
        }
        return null;
    }
}
