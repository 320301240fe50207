package com.aspose.threed;

/**
 * Indicates the property element's data.
 */
enum ElementKind  {
    VECTOR,
    OBJECT
}
