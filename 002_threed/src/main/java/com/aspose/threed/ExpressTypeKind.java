/*
 * Thirteen constants naming kinds of types, from REAL through ARRAY.
 */
package com.aspose.threed;

enum ExpressTypeKind {
    REAL,
    STRING,
    INTEGER,
    BOOLEAN,
    LOGICAL,
    ENTITY,
    ENUMERATION,
    SELECT,
    OPTIONAL,
    ALIAS,
    SET,
    LIST,
    ARRAY
}
