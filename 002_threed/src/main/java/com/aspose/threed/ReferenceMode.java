package com.aspose.threed;

/** Controls how the mapping elements are mapped to control points */
public enum ReferenceMode
{
    /** Index based and can be accessed directly by a direct index */
    DIRECT,
    /** Index based and should be accessed with an index on the IndexArray */
    INDEX,
    /** This kind of mapping mode is a mixture of no-index mapping mode and index mapping mode. E.g. a polygon group */
    INDEX_TO_DIRECT
}
