package com.aspose.threed;

/**
 * Object that has a name.
 */
public interface INamedObject {
    /**
     * Gets the name of the object.
     */
    String getName();
}
