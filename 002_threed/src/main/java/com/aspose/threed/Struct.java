package com.aspose.threed;

import java.io.Serializable;

/**
 * This interface provides a type can be used by value that making variable copies when using the variable
 * to another function argument or variable.
 *
 * @param <T> Any type that implement the Struct interface.
 */
public interface Struct<T> extends Serializable, Cloneable {
    T clone();

    /**
     * Copy all data from another struct.
     *
     * @param from The source struct
     */
    void copyFrom(T from);

    /**
     * Return a deep copy of the specified struct if the struct is not null.
     *
     * @param value A struct value
     * @param <T>   The struct type
     * @return For a non-null struct, return a deep copied struct. Otherwise - null.
     */
    @SuppressWarnings("unchecked")
    static <T extends Struct<T>> T byVal(T value) {
        // A null value passes through as null instead of throwing.
        if (value == null)
            return null;
        // Returns a separate copy, so changes to the result do not affect the argument.
        return value.clone();
    }
}
