/*
 * Value kinds a parameter may have: integers, floats, names, booleans, ID_REF and SID_REF.
 */
package com.aspose.threed;

enum ValueType {
    INT,
    FLOAT,
    NAME,
    BOOL,
    ID_REF,
    SID_REF
}
