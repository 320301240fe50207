/*
 * Lists the tags that identify each kind of element entry, from attribute data and its index lists
 * to user data parts, version, name, and the mapping and reference type fields.
 */
package com.aspose.threed;

enum ElementTag {
    COLORS,
    VISIBILITY,
    HOLE,
    EDGE_CREASE,
    VERTEX_CREASE,
    SMOOTHING,
    UV,
    BINORMALS,
    BINORMALS_INDEX,
    BINORMALSW,
    TANGENTS,
    TANGENTS_INDEX,
    TANGENTSW,
    NORMALS,
    NORMALSW,
    /**
     * User data's id
     */
    USER_DATA_ID,
    /**
     * User data's index
     */
    USER_DATA_INDEX,
    /**
     * User data's array
     */
    USER_DATA_ARRAY,
    NORMALS_INDEX,
    UV_INDEX,
    POLYGON_GROUP,
    MATERIALS,
    COLOR_INDEX,
    VERSION,
    NAME,
    MAPPING_INFORMATION_TYPE,
    /**
     * Reference type
     */
    REFERENCE_INFORMATION_TYPE
}
