package com.aspose.threed;

/**
 * Represents a boolean operation type
 */
public enum BooleanOperation {
    /**
     * Add
     */
    ADD,
    /**
     * Subtract
     */
    SUB,
    /**
     * Intersect
     */
    INTERSECT
}
