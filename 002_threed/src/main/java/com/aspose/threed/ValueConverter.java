/*
 * Reads and writes a named value on objects through reflection, either directly on a declared
 * field or through a get/set method pair. Both accessors convert enums: values read out become
 * their ordinal integers, and Integer values written into an enum-typed member become the constant
 * at that ordinal. getFieldAccessor and findAccessor build the accessors and return null when no
 * matching field or getter exists.
 */
package com.aspose.threed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Provide api to access value on target object
 */
interface ValueConverter {
    /**
     * @return The type of the value
     */
    Class<?> getType();

    /**
     * Assign value to the target.
     */
    void setValue(Object targetType, Object value);

    /**
     * Get a value from target
     */
    Object getValue(Object targetType);

    abstract static class PropertyAccessor
            implements ValueConverter
    {
        /**
         * Returns the ordinal for enum values, so the third constant reads as 2. Every other value
         * passes through unchanged.
         */
        protected static Object unwrapEnum(Object value)
        {
            if (value instanceof Enum) {
                return ((Enum) value).ordinal();
            }
            return value;
        }

        protected final Object toEnumConstant(Object value)
        {
            // Only a boxed Integer is converted, and only when the member type is an enum, so 1
            // becomes the second constant. An ordinal outside the constant array throws
            // ArrayIndexOutOfBoundsException.
            if (value != null && Integer.class == value.getClass() && getType().isEnum()) {
                return getType().getEnumConstants()[(int) value];
            }
            return value;
        }
    }

    static final class FieldAccessor
            extends PropertyAccessor
    {
        private Field field;

        public FieldAccessor(Field f)
        {
            field = f;
            // getDeclaredField can return non-public fields, and setAccessible lets get and set
            // reach them.
            field.setAccessible(true);
        }

        @Override
        public final Class<?> getType()
        {
            return field.getType();
        }

        @Override
        public final void setValue(Object obj, Object value)
        {
            try {
                value = toEnumConstant(value);
                field.set(obj, value);
            }
            catch (IllegalAccessException e) {
                throw new RuntimeException("Cannot update field ", e);
            }
        }

        @Override
        public final Object getValue(Object obj)
        {
            try {
                return unwrapEnum(field.get(obj));
            }
            catch (IllegalAccessException e) {
                throw new RuntimeException("Cannot read field ", e);
            }
        }
    }

    static final class MethodAccessor
            extends PropertyAccessor
    {
        private Class<?> type;
        private Method getter;
        private Method setter;

        public MethodAccessor(String name, Class<?> type, Method getter, Method setter)
        {
            this.type = type;
            this.getter = getter;
            this.setter = setter;
        }

        @Override
        public final Class<?> getType()
        {
            return type;
        }

        @Override
        public final void setValue(Object obj, Object value)
        {
            // A property found with a getter but no one-argument setter is read-only, so any write
            // fails here.
            if (this.setter == null)
                throw new RuntimeException("Cannot set value on read-only property");
            try {
                value = toEnumConstant(value);
                setter.invoke(obj, value);
            }
            catch (Exception e) {
                // Reflection failures, including exceptions thrown inside the setter, are rethrown
                // wrapped in RuntimeException.
                throw new RuntimeException("Cannot set value", e);
            }
        }

        @Override
        public final Object getValue(Object obj)
        {
            try {
                return unwrapEnum(getter.invoke(obj));
            }
            catch (Exception e) {
                throw new RuntimeException("Cannot get value", e);
            }
        }
    }

    public static ValueConverter getFieldAccessor(Class<?> type, String name)
    {
        try {
            // getDeclaredField only finds fields declared on this exact class, not inherited ones.
            Field field = type.getDeclaredField(name);
            return new FieldAccessor(field);
        }
        catch ( NoSuchFieldException e)
        {
            return null;
        }
    }

    public static ValueConverter findAccessor(final Class<?> type, String property) {
        // Builds the accessor names by prefixing get and upper-casing the first letter, so radius
        // gives getRadius and then setRadius by changing only the first character. The property
        // name must be non-empty.
        char[] chars = new char[3 + property.length()];
        chars[0] = 'g';
        chars[1] = 'e';
        chars[2] = 't';
        chars[3] = Character.toUpperCase(property.charAt(0));
        for (int i = 1; i < property.length(); i++)
            chars[i + 3] = property.charAt(i);
        String getter = new String(chars);
        chars[0] = 's';
        String setter = new String(chars);
        Method get = null, set = null;
        // getMethods lists public methods, including inherited ones. The getter must take no
        // parameters and the setter exactly one, and when several methods match, the last one seen
        // wins.
        Method[] ms = type.getMethods();
        for (int i = 0; i < ms.length; i++) {
            Method m = ms[i];
            Class<?>[] ps = m.getParameterTypes();
            if (ps.length == 0 && m.getName().equals(getter))
                get = m;
            else if (ps.length == 1 && m.getName().equals(setter))
                set = m;
        }
        if (get == null)
            return null;
        // The accessor's value type is the getter's return type.
        return new MethodAccessor(property, get.getReturnType(), get, set);
    }

}
