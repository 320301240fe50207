/*
 * Roles a PLY property can take; every property starts as UNDEFINED.
 */
package com.aspose.threed;

enum PlySemantic {
    UNDEFINED, POSITIONX, POSITIONY, POSITIONZ, NORMALX, NORMALY, NORMALZ, TEXCOORDU, TEXCOORDV, TEXCOORDW, TEXCOORD, COLORR, COLORG, COLORB, COLORA, POLYGON;
}
