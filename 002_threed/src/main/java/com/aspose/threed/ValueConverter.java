package com.aspose.threed;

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
}
