package com.aspose.threed;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class represent the EXT_structural_metadata extension
 * <p>
 * EXT_structural_metadata extension defines a metadata schema that can be referenced by scene nodes and mesh primitives.
 */
public class StructuralMetadata {
    /**
     * This class describes a metadata class
     * <p>
     * A class describes a group of properties.
     */
    public static class ClassType {
        private String name;

        /**
         * Return the internal name of the metadata class
         */
        public String getName() {
            return name;
        }

        /**
         * Return the human-readable string of the metadata class
         */
        public String getDisplayName() {
            return displayName;
        }

        /**
         * Set the human-readable string of the metadata class
         */
        public void setDisplayName(String value) {
            displayName = value;
        }

        private String displayName;

        /**
         * Returns the description of the metadata class
         */
        public String getDescription() {
            return description;
        }

        /**
         * Set the description of the metadata class
         */
        public void setDescription(String value) {
            description = value;
        }

        private String description;

        /**
         * Return the properties of this metadata class
         */
        public List<Property> getProperties() {
            return properties;
        }

        /**
         * Return the metadata class name
         */
        @Override
        public String toString() {
            return this.getName();
        }

        private ArrayList<Property> properties;

        /**
         * Create a metadata class
         *
         * @param name        the internal name, cannot be empty
         * @param displayName the human-readable name
         * @param description the description
         * @param properties  the property list
         */
        public ClassType(String name, String displayName, String description, ArrayList<Property> properties) {
            // Null and empty names are both rejected. No other characters are checked.
            if (name == null || name.length() == 0)
                throw new IllegalArgumentException("Class name cannot be empty");
            this.name = name;
            this.setDescription(description);
            this.setDisplayName(displayName);
            // The list is stored by reference. Changes made through the caller's list and through
            // getProperties() are shared. A null list makes findProperty and the add methods
            // throw.
            this.properties = properties;
        }

        /**
         * Linear scan that returns the first property with a matching name, or null.
         */
        final Property findProperty(String name) {
            for (Property prop : this.properties) {
                if (java.util.Objects.equals(prop.getName(), name))
                    return prop;
            }
            return null;
        }

        /**
         * Add a property with specified name, enumeration type and whether to create an array
         * <p>
         * The enumeration type is created by {@link StructuralMetadata#createEnum(String)}.
         *
         * @param name  the property name
         * @param type  the enumeration type
         * @param array whether the property is an array
         * @param count the array element count, or null
         * @return the created property
         */
        public Property addProperty(String name, EnumType type, boolean array, Integer count) {
            // The name is also used as the display name and the description.
            return this.addProperty(name, name, name, type, array, count);
        }

        public Property addProperty(String name, EnumType type, boolean array) {
            return this.addProperty(name, type, array, null);
        }

        public Property addProperty(String name, String displayName, String description, EnumType type, boolean array, Integer count) {
            Property property = new Property(name, displayName, description, type, array, count);
            this.addProperty(property);
            return property;
        }

        public Property addProperty(String name, String displayName, String description, EnumType type, boolean array) {
            return this.addProperty(name, displayName, description, type, array, null);
        }

        /**
         * Add a property with specified name, human-readable name, description and a Java type.
         * <p>
         * {@code Vector2}, {@code Vector3}, {@code Vector4}, {@code FVector2}, {@code FVector3} and {@code
         * FVector4} will be mapped to a vector-based type with 2, 3 and 4 elements. Unsupported types will cause an {@code
         * IllegalArgumentException}.
         *
         * @param name        the property name
         * @param displayName the human-readable name
         * @param description the description
         * @param type        the Java type of the property
         * @param normalized  whether the property is stored in normalized form
         * @param count       the array element count, or null
         * @return the created property
         */
        public Property addProperty(String name, String displayName, String description, Class<?> type, boolean normalized, Integer count) {
            Property property = new Property(name, displayName, description, type, normalized, count);
            this.addProperty(property);
            return property;
        }

        public Property addProperty(String name, String displayName, String description, Class<?> type) {
            return this.addProperty(name, displayName, description, type, false, null);
        }

        /**
         * Overloaded method of {@link ClassType#addProperty(String, String, String, Class, boolean, Integer)}
         *
         * @param name        the property name
         * @param displayName the human-readable name
         * @param description the description
         * @param type        the Java type of the property
         * @param normalized  whether the property is stored in normalized form
         * @return the created property
         */
        public Property addProperty(String name, String displayName, String description, Class<?> type, boolean normalized) {
            return this.addProperty(name, displayName, description, type, normalized, null);
        }

        /**
         * Add a property with specified name and the type.
         *
         * @param name the property name
         * @param type the Java type of the property
         * @return the created property
         */
        public Property addProperty(String name, Class<?> type) {
            Property property = new Property(name, type);
            this.addProperty(property);
            return property;
        }

        /**
         * Rejects null, and rejects a property whose name is already present in this class.
         */
        public void addProperty(Property property) {
            if (property == null)
                throw new IllegalArgumentException("Argument property cannot be null");
            if (this.findProperty(property.getName()) != null)
                throw new IllegalArgumentException("The specified property has been already added.");
            this.properties.add(property);
        }
    }

    /**
     * This class describes a metadata class property
     * <p>
     * Note that the name, display name and description doesn't have exact same data.
     */
    public static class Property {
        private String name;

        /**
         * Return the name of this property.
         * <p>
         * Note that the name cannot be empty.
         */
        public String getName() {
            return name;
        }

        private String displayName;

        /**
         * Return the human-readable string of this property
         */
        public String getDisplayName() {
            return displayName;
        }

        /**
         * Set the human-readable string of this property
         */
        public void setDisplayName(String value) {
            displayName = value;
        }

        private String description;

        /**
         * Get the description of this property
         */
        public String getDescription() {
            return description;
        }

        /**
         * Set the description for this property
         */
        public void setDescription(String value) {
            description = value;
        }

        private Class<?> type;

        /**
         * Get the Java type of this property.
         *
         * @return the property&#39;s type
         */
        public Class<?> getType() {
            return this.type;
        }

        private EnumType enumType;

        /**
         * Get the enumeration type if this property is an enum-based property.
         */
        public EnumType getEnumType() {
            return enumType;
        }

        /**
         * Set the enumeration type, only meaningful when this property is an enum-based property.
         */
        public void setEnumType(EnumType value) {
            enumType = value;
        }

        private boolean normalized;

        /**
         * This indicates whether the property is stored in normalized form.
         */
        public boolean getNormalized() {
            return normalized;
        }

        /**
         * Set whether the property is stored in the normalized form.
         */
        public void setNormalized(boolean value) {
            normalized = value;
        }

        private Integer count;

        /**
         * Return the element count if this property is an array.
         * <p>
         * If this property is not an array, null is returned.
         *
         * @return If this property is an array, return the element count. Or null.
         */
        public Integer getCount() {
            return count;
        }

        /**
         * Set the array element count for this property.
         *
         * @param value the element count to set, null to indicate this is a scalar property.
         */
        public void setCount(Integer value) {
            count = value;
        }

        String componentType;
        boolean array;
        String accessorType;

        /**
         * Create a metadata class property
         *
         * @param name        The name of this property
         * @param displayName The human-readable string of this property
         * @param description the description
         * @param type        the Java type of the property
         * @param normalized  whether the property is stored in normalized form
         * @param count       the array element count, or null
         */
        public Property(String name, String displayName, String description, Class<?> type, boolean normalized, Integer count) {
            // Names must be non-empty. A null type is rejected before the type mapping below
            // dereferences it.
            if (name == null || name.length() == 0)
                throw new IllegalArgumentException("Property name cannot be empty");
            if (type == null)
                throw new IllegalArgumentException("Argument type cannot be null");
            this.name = name;
            this.setDisplayName(displayName);
            this.setDescription(description);
            this.type = type;
            // Only one array level is unwrapped. For example, float[] gives element type float,
            // array true, SCALAR and FLOAT32.
            this.array = type.isArray();
            this.setNormalized(normalized);
            this.setCount(count);
            String ct = null;
            Class<?> eleType = this.getType().isArray() ? this.getType().getComponentType() : this.getType();
            this.array = this.getType().isArray();
            // Double and float vector types map to the same FLOAT32 component type. For example,
            // Vector3[] gives VEC3 with array true.
            if (eleType == com.aspose.threed.Vector2.class) {
                ct = "VEC2";
                this.accessorType = "FLOAT32";
            } else if (eleType == com.aspose.threed.Vector3.class) {
                ct = "VEC3";
                this.accessorType = "FLOAT32";
            } else if (eleType == com.aspose.threed.Vector4.class) {
                ct = "VEC4";
                this.accessorType = "FLOAT32";
            }
            if (eleType == com.aspose.threed.FVector2.class) {
                ct = "VEC2";
                this.accessorType = "FLOAT32";
            } else if (eleType == com.aspose.threed.FVector3.class) {
                ct = "VEC3";
                this.accessorType = "FLOAT32";
            } else if (eleType == com.aspose.threed.FVector4.class) {
                ct = "VEC4";
                this.accessorType = "FLOAT32";
            } else if (eleType == boolean.class || eleType == Boolean.class) {
                ct = "BOOLEAN";
                this.accessorType = null;
            } else if (eleType == String.class) {
                ct = "string";
                this.accessorType = "string";
            } else if (eleType == float.class || eleType == Float.class) {
                ct = "SCALAR";
                this.accessorType = "FLOAT32";
            } else if (eleType == double.class || eleType == Double.class) {
                ct = "SCALAR";
                this.accessorType = "FLOAT64";
            } else if (eleType == byte.class || eleType == Byte.class) {
                ct = "SCALAR";
                this.accessorType = "INT8";
            } else if (eleType == byte.class || eleType == Byte.class) {
                ct = "SCALAR";
                this.accessorType = "INT8";
            } else if (eleType == short.class || eleType == Short.class) {
                ct = "SCALAR";
                this.accessorType = "INT16";
            } else if (eleType == short.class || eleType == Short.class) {
                ct = "SCALAR";
                this.accessorType = "INT16";
            } else if (eleType == int.class || eleType == Integer.class) {
                ct = "SCALAR";
                this.accessorType = "INT32";
            } else if (eleType == int.class || eleType == Integer.class) {
                ct = "SCALAR";
                this.accessorType = "INT32";
            } else if (eleType == long.class || eleType == Long.class) {
                ct = "SCALAR";
                this.accessorType = "INT64";
            } else if (eleType == long.class || eleType == Long.class) {
                ct = "SCALAR";
                this.accessorType = "INT64";
            }
            // Any element type not matched above, including nested arrays such as float[][], ends
            // up here.
            if (ct == null)
                throw new IllegalArgumentException("Unsupported property type");
            this.componentType = ct;
        }

        public Property(String name, String displayName, String description, EnumType type, boolean array, Integer count) {
            if (name == null || name.length() == 0)
                throw new IllegalArgumentException("Property name cannot be empty");
            this.name = name;
            this.setDisplayName(displayName);
            this.setDescription(description);
            // Enum properties record Enum.class, or Enum[].class when array is true. componentType
            // is always ENUM.
            this.type = Enum.class;
            if (array) {
                // A zero-length array instance is created only to obtain the array class.
                this.type = Array.newInstance(this.getType(), 0).getClass();
            }
            this.array = array;
            this.componentType = "ENUM";
            // The enum type is not checked for null.
            this.setEnumType(type);
            this.setNormalized(false);
            this.setCount(count);
        }

        public Property(String name, Class<?> type) {
            this(name, name, name, type, false, null);
        }

        /**
         * Returns the name of the property
         */
        @Override
        public String toString() {
            return this.getName();
        }
    }

    /**
     * This class describes a metadata enumeration
     */
    public static class EnumType {
        private String name;

        /**
         * Get the enumeration values defined in this class
         */
        public List<EnumValue> getValues() {
            return values;
        }

        /**
         * Get the internal name of this enumeration
         */
        public String getName() {
            return name;
        }

        private ArrayList<EnumValue> values;

        public EnumType(String name, ArrayList<EnumValue> values) {
            if (name == null || name.length() == 0)
                throw new IllegalArgumentException("Enum type name cannot be empty");
            this.name = name;
            // The list is stored by reference, so values added by addValue appear in the caller's
            // list as well.
            this.values = values;
        }

        @Override
        public String toString() {
            return new StringBuilder("Enum ").append(this.getName()).toString();
        }

        /**
         * Add a value to this enumeration
         *
         * @param name  the name of the value
         * @param value the integer value
         * @return the created enumeration value
         */
        public EnumValue addValue(String name, int value) {
            // Neither duplicate names nor duplicate values are rejected. findValue returns the
            // first match.
            EnumValue val = new EnumValue(name, value);
            this.values.add(val);
            return val;
        }

        /**
         * The id is widened to int before the comparison. Values outside the short range can never
         * be found here.
         */
        final EnumValue findValue(short id) {
            for (int i = 0; i < this.values.size(); i++) {
                if (this.values.get(i).getValue() == id)
                    return this.values.get(i);
            }
            return null;
        }
    }

    /**
     * Represent an enumeration value of metadata enumeration
     */
    public static class EnumValue {
        /**
         * Return the name of the enumeration value
         */
        public String getName() {
            return name;
        }

        private String name;

        /**
         * Return the value of this enumeration value
         */
        public int getValue() {
            return value;
        }

        private int value;

        public EnumValue(String name, int value) {
            if (name == null || name.length() == 0)
                throw new IllegalArgumentException("Enum value name cannot be empty");
            this.name = name;
            this.value = value;
        }

        /**
         * Returns the name of this enumeration value.
         */
        @Override
        public String toString() {
            return this.getName();
        }
    }

    /**
     * This class represent a metadata table linked with the 3D object.
     * <p>
     * A table instance has the data matching its metadata class.
     */
    public static class PropertyTable {
        /**
         * Return the name of this property table
         */
        public String getName() {
            return name;
        }

        private String name;

        /**
         * Return the metadata class this table linked to
         */
        public ClassType getMetaClass() {
            return metaClass;
        }

        private ClassType metaClass;

        /**
         * Return the metadata values defined in this property table.
         */
        public java.util.HashMap<String, Object> getValues() {
            return values;
        }

        private HashMap<String, Object> values = new HashMap<String, Object>();

        /**
         * The name is not validated and may be null or empty.
         */
        public PropertyTable(String name, ClassType mclass) {

            this.name = name;
            this.metaClass = mclass;
        }

        public Object getValue(String name) {
            Object[] result = new Object[1];
            // Returns null when the name has no stored value.
            if (FileExtensions.tryGetValue(getValues(), name, result))
                return result[0];
            return null;
        }

        public void addValue(Property prop, Object value) {
            if (prop == null)
                throw new IllegalArgumentException("Argument prop cannot be null");
            if (value == null)
                throw new IllegalArgumentException("Argument value cannot be null");
            // The value is stored under the property name, and it replaces any earlier value for
            // that name.
            this.checkValue(prop, value);
            this.getValues().put(prop.getName(), value);
        }

        public void addValue(String propName, Object value) {
            if (propName == null || propName.length() == 0)
                throw new IllegalArgumentException("Argument propName cannot be null");
            if (value == null)
                throw new IllegalArgumentException("Argument value cannot be null");
            // Throws when the name is not a property of this table's metadata class.
            Property prop = this.getMetaClass().findProperty(propName);
            if (prop == null)
                throw new IllegalArgumentException("Cannot find specified property");
            this.checkValue(prop, value);
            this.getValues().put(prop.getName(), value);
        }

        /**
         * Counts the nesting depth of array types. For example, int[][] gives 2 and String gives
         * 0.
         */
        private int arrayDimension(Class<?> cls) {
            if (cls.isArray())
                return 1 + arrayDimension(cls.getComponentType());
            return 0;
        }

        private void checkValue(Property prop, Object value) {
            if (value == null)
                throw new IllegalArgumentException("Argument value cannot be null");
            Class<?> vt = value.getClass();
            if (!vt.isArray())
                throw new IllegalArgumentException("Value must be in array type");
            // A value holds one entry per element, so it needs one more array level than the
            // property type. A float property takes float[], and a float[] property takes
            // float[][]. An enum property (Enum.class) takes any one-level array.
            if (this.arrayDimension(vt) != this.arrayDimension(prop.getType()) + 1)
                throw new IllegalArgumentException("Value's array dimension unmatched");
        }

        public static PropertyTable from(VertexElementUserData userData) {
            return fromElement(userData);
        }

        static PropertyTable fromElement(VertexElement userData) {
            if (userData == null)
                throw new IllegalArgumentException("Argument userData cannot be null");
            // Element data without a property collection simply has no table.
            if (userData.properties == null)
                return null;
            Object existingMetadata = userData.properties.get("EXT_structural_metadata");
            // A value of another type under this key is treated as absent, not as an error.
            if (existingMetadata == null || !(existingMetadata instanceof PropertyTable))
                return null;
            return (PropertyTable) existingMetadata;
        }

        public void attach(VertexElementUserData userData) {
            if (userData == null)
                throw new IllegalArgumentException("Argument userData cannot be null");
            // The collection is created only when needed, so elements without metadata keep a null
            // collection.
            if (userData.properties == null) {
                userData.properties = new PropertyCollection(null);
            }
            // Replaces any table already attached to the same element.
            userData.properties.set("EXT_structural_metadata", this);
        }
    }

    private HashMap<String, ClassType> classes;

    /**
     * Return the metadata class list. Each of the class represents a closely related set of properties.
     */
    public java.util.HashMap<String, ClassType> getClasses() {
        return classes;
    }

    private HashMap<String, EnumType> enums;

    /**
     * The enumeration list, keyed by enumeration name.
     */
    public java.util.HashMap<String, EnumType> getEnums() {
        return enums;
    }

    private ArrayList<PropertyTable> propertyTables;

    /**
     * The metadata value list.
     */
    public java.util.ArrayList<PropertyTable> getPropertyTables() {
        return propertyTables;
    }

    /**
     * Create a metadata class with specified name
     *
     * @param name the class name
     * @return the created metadata class
     */
    public ClassType createClass(String name) {
        if (name == null || name.length() == 0)
            throw new IllegalArgumentException("Invalid class name");
        // Class names must be unique within this metadata object.
        if (this.getClasses().containsKey(name))
            throw new IllegalArgumentException("The class name has been already used.");
        // The display name defaults to the class name, the description to null, and the class
        // starts with an empty property list of its own.
        ClassType cls = new ClassType(name, name, null, new ArrayList());
        this.getClasses().put(name, cls);
        return cls;
    }

    /**
     * Create a metadata enumeration class with specified name.
     *
     * @param name the enumeration name
     * @return the created enumeration
     */
    public EnumType createEnum(String name) {
        if (name == null || name.length() == 0)
            throw new IllegalArgumentException("Invalid enum name");
        // Enum names must be unique within this metadata object.
        if (this.getEnums().containsKey(name))
            throw new IllegalArgumentException("The enum name has been already used.");
        EnumType enumType = new EnumType(name, new ArrayList<EnumValue>());
        this.getEnums().put(name, enumType);
        return enumType;
    }

    /**
     * Create a metadata table storage for associating values of the specified metadata class.
     *
     * @param name  the table name
     * @param clazz the metadata class
     * @return the created property table
     */
    public PropertyTable createPropertyTable(String name, ClassType clazz) {
        // The table name is not checked. Tables with the same name can coexist, and they are kept
        // in the order they were created.
        if (clazz == null)
            throw new IllegalArgumentException("Metaclass is not specified");
        PropertyTable table = new PropertyTable(name, clazz);
        this.getPropertyTables().add(table);
        return table;
    }

    /**
     * Attach this metadata object into the scene graph object.
     *
     * @param scene the target scene
     */
    public void attach(Scene scene) {
        // Replaces any metadata object already stored on the scene under this key.
        scene.setProperty("gltf:structural_metadata", this);
    }

    public static StructuralMetadata from(Scene scene) {
        Object metadata = scene.getProperty("gltf:structural_metadata");
        // instanceof is false for null, so a scene without metadata, or with another value under
        // the key, returns null.
        if (!(metadata instanceof StructuralMetadata))
            return null;
        return (StructuralMetadata) metadata;
    }

    public StructuralMetadata() {

        // All three collections exist from construction, so the getters return live, non-null
        // collections that callers may modify directly.
        this.classes = new HashMap<String, ClassType>();
        this.enums = new HashMap<String, EnumType>();
        this.propertyTables = new ArrayList<PropertyTable>();
    }
}
