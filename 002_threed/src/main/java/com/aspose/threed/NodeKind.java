/*
 * Kinds of 3MF resource, fixed per subclass of ThreeMfResource.
 */
package com.aspose.threed;

enum NodeKind {
    OBJECT,
    COLOR_GROUP,
    MULTI_PROPERTIES,
    COMPOSITE_MATERIALS,
    BASE_MATERIALS,
    TEXTURE2D,
    COLOR,
    MATERIAL,
    TEXTURE2D_GROUP
}
