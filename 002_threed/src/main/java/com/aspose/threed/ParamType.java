/*
 * Lists six parameter kinds: INT, FLOAT, NAME, BOOL, ID_REF and SID_REF.
 */
package com.aspose.threed;

enum ParamType
{
    INT,
    FLOAT,
    NAME,
    BOOL,
    ID_REF,
    SID_REF
}
